package fr.torsator.ipag.sphere.jpa.entity;

import fr.torsator.ipag.sphere.jpa.util.SphereJPA;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.TypedQuery;
import javax.xml.bind.annotation.XmlRootElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entity for one alias row. The UTF-8 bytes of a name are the key, and oid groups every name of
 * one star.
 */
@Entity
@Table(name = "alternative_star_name2")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "AlternativeStarName.findAll", query = "SELECT a FROM AlternativeStarName a"),
    @NamedQuery(name = "AlternativeStarName.findByName", query = "SELECT a FROM AlternativeStarName a WHERE a.name = :name"),
    @NamedQuery(name = "AlternativeStarName.findByAlias", query = "SELECT a FROM AlternativeStarName a WHERE a.alias = :alias"),
    @NamedQuery(name = "AlternativeStarName.findByOid", query = "SELECT a FROM AlternativeStarName a WHERE a.oid = :oid")})
public class AlternativeStarName implements Serializable {
    private static final Logger LOG = LoggerFactory.getLogger(AlternativeStarName.class);
    private static final long serialVersionUID = 1L;
    
    // Shared placeholder instance with name "null" and oid -1. Its setters change it for every
    // holder.
    public static final AlternativeStarName NULL = new AlternativeStarName("null",-1);
    
    // Key stored as UTF-8 bytes, in a VARBINARY column since MySQL cannot key a BLOB. alias holds
    // the same text as a String, and every constructor and setter keeps the two in step.
    @Id
    @Basic(optional = false)
    @Lob
    @Column(name = "name", columnDefinition = "VARBINARY(255)")
    private byte[] name;
    @Column(name = "alias")
    private String alias;
    @Basic(optional = false)
    @Column(name = "oid")
    private int oid;
    @JoinColumn(name = "star_id", referencedColumnName = "id")
    @ManyToOne(optional = false)
    private Star starId;

    public AlternativeStarName() {
    }

    // The array is kept as given, not copied, and alias is its UTF-8 decoding.
    public AlternativeStarName(byte[] name) {
        this.name = name;
        this.alias = new String(name, StandardCharsets.UTF_8);
    }
    
    public AlternativeStarName(byte[] name, int oid) {
        this.name = name;
        this.alias = new String(name, StandardCharsets.UTF_8);
        this.oid = oid;
    }

    // name must not be null, or getBytes throws NullPointerException.
    public AlternativeStarName(String name) {
        this.name = name.getBytes(StandardCharsets.UTF_8);
        this.alias = name;
    }
    
    public AlternativeStarName(String name, int oid) {
        this.name = name.getBytes(StandardCharsets.UTF_8);
        this.alias = name;
        this.oid = oid;
    }

    // oid is taken from the star, so this name joins that star's alias group. star must not be
    // null.
    public AlternativeStarName(String name, Star star) {
        this.name = name.getBytes(StandardCharsets.UTF_8);
        this.alias = name;
        this.oid = star.getOid();
        this.starId = star;
    }
    
    // Identity first. Otherwise two names count as equal when their name bytes are the same.
    @Override
    public boolean equals(Object o){
        boolean equals = super.equals(o);
        if(!equals && o!=null && o instanceof AlternativeStarName){
            equals = this.equals((AlternativeStarName)o);
        }
        return equals;
    }
    
    public boolean equals(AlternativeStarName alias){
        boolean equals = alias != null && Arrays.equals(this.name, alias.name);
        return equals;
    }

    public String getName() {
        return new String(name, StandardCharsets.UTF_8);
    }

    // Rewrites both name and alias, so this changes the key.
    public void setName(String name) {
        this.name = name.getBytes(StandardCharsets.UTF_8);
        this.alias = name;
    }

    public String getAlias() {
        return alias;
    }

    // Same effect as setName: the key bytes are rebuilt from the alias text.
    public void setAlias(String alias) {
        this.name = alias.getBytes(StandardCharsets.UTF_8);
        this.alias = alias;
    }

    public int getOid() {
        return oid;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    public Star getStarId() {
        return starId;
    }

    public void setStarId(Star starId) {
        this.starId = starId;
    }

    // Hashes the array contents, since a byte array's own hashCode is identity-based. A null name
    // gives 0.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (name != null ? Arrays.hashCode(name) : 0);
        return hash;
    }

    /**
     * Search with this name the Alias register to find the star ID then search the corresponding
     * list of all possible name for this start
     * @param jpa jpa instance
     * @param starName star name to search
     * @return List of AlternativeStarName or empty if not found
     */
    public static List<AlternativeStarName> getAliases(SphereJPA jpa, String starName){
        List<AlternativeStarName> result = new ArrayList<>();
        TypedQuery<AlternativeStarName> queryAlias = jpa.createNamedQuery(AlternativeStarName.class,"AlternativeStarName.findByName");
        // The key column holds bytes, so the name is encoded as UTF-8 to match.
        queryAlias.setParameter("name", starName.getBytes(StandardCharsets.UTF_8));
        try{
            // getSingleResult throws when no row or several rows match. The catch turns that into
            // an empty list.
            AlternativeStarName alternativeStar = queryAlias.getSingleResult();
            if(alternativeStar!=null){
                int starOid = alternativeStar.getOid();
                // A second lookup by oid returns every name of that star, the matched row
                // included.
                result = getAliases(jpa, starOid); // get all star alternative names
            }
        }catch(Exception ex){
            LOG.debug(ex.getMessage());
        }
        return result;
    }
    
    // Same name lookup as getAliases, but returns the Star rows sharing the found oid. Any failure
    // gives an empty list.
    public static List<Star> getAliasStars(SphereJPA jpa, String starName){
        List<Star> result = new ArrayList<>();
        TypedQuery<AlternativeStarName> queryAlias = jpa.createNamedQuery(AlternativeStarName.class,"AlternativeStarName.findByName");
        queryAlias.setParameter("name", starName.getBytes(StandardCharsets.UTF_8));
        try{
            AlternativeStarName alternativeStar = queryAlias.getSingleResult();
            if(alternativeStar!=null){
                int starOid = alternativeStar.getOid();
                result = getAliasStars(jpa, starOid); // get all stars sharing this oid
            }
        }catch(Exception ex){
            LOG.debug(ex.getMessage());
        }
        return result;
    }
    
    /**
     * Search with this OID the Alias register corresponding to this star
     * list of all possible name for this start
     * @param jpa jpa instance
     * @param oid star oid to search
     * @return List of AlternativeStarName or empty if not found
     */
    public static List<AlternativeStarName> getAliases(SphereJPA jpa, long oid){
        List<AlternativeStarName> alternativeStars = new ArrayList<>();
        TypedQuery<AlternativeStarName> queryAlias = jpa.createNamedQuery(AlternativeStarName.class,"AlternativeStarName.findByOid");
        queryAlias.setParameter("oid", oid);
        try{
            // An empty list, not an exception, when no row has this oid. Query failures are logged
            // at debug and also give an empty list.
            alternativeStars = queryAlias.getResultList();
        }catch(Exception ex){
            LOG.debug(ex.getMessage());
        }
        return alternativeStars;
    }
    
    public static List<Star> getAliasStars(SphereJPA jpa, long oid){
        List<Star> result = new ArrayList<>();
        TypedQuery<Star> queryAliases = jpa.createNamedQuery(Star.class,"Star.findByOid");
        try{
            // Binding sits inside the try, so a parameter error also ends in an empty list.
            queryAliases.setParameter("oid", oid);
            result = queryAliases.getResultList();
        }catch(Exception ex){
            LOG.debug(ex.getMessage());
        }
        return result;
    }
        

    @Override
    public String toString() {
        return "fr.torsator.ipag.sphere.jpa.entity.AlternativeStarName[ name=" + this.getName() + " ]";
    }
    
}
