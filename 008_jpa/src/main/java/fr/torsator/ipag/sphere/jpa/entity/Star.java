/*
 * A JPA entity for table star2, where each row is one star with its catalogue identifiers, ICRS
 * coordinates, spectral and luminosity classes, G/H/K magnitudes and parallax. Named queries fetch
 * stars by id, oid, identifier, group or an RA/Dec window. The copy constructor goes through
 * update, which copies every scalar field except the id and the two collections. findAliases
 * passes this star's oid on to AlternativeStarName. Equality and hashing rest only on the database
 * id.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import fr.torsator.ipag.sphere.jpa.util.SphereJPA;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@Entity
@Table(name = "star2")
@XmlRootElement
@NamedQueries({
    // BETWEEN includes both of its bounds, so with minRa=10 and maxRa=20 a star at raIcrs 20 still
    // matches. GROUP BY s.oid folds rows that share an oid into one result per oid.
    @NamedQuery(name = "Star.findAll", query = "SELECT s FROM Star s")
    , @NamedQuery(name = "Star.findById", query = "SELECT s FROM Star s WHERE s.id = :id")
    , @NamedQuery(name = "Star.findByOid", query = "SELECT s FROM Star s WHERE s.oid = :oid")
    , @NamedQuery(name = "Star.findByIdentifier", query = "SELECT s FROM Star s WHERE s.identifier = :identifier")
    , @NamedQuery(name = "Star.findByCoord", query = "SELECT s FROM Star s WHERE (s.raIcrs BETWEEN :minRa AND :maxRa) AND (s.decIcrs BETWEEN :minDec AND :maxDec) GROUP BY s.oid")
    , @NamedQuery(name = "Star.findByGroupId", query = "SELECT s FROM Star s WHERE s.groupId = :groupId")})
public class Star implements Serializable {
    private static final long serialVersionUID = 1L;
    // With IDENTITY the database assigns the id at insert time, so a new instance keeps a null id
    // until it is persisted and flushed.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;
    @Basic(optional = false)
    @Column(name = "identifier")
    private String identifier;
    @Basic(optional = false)
    @Column(name = "group_id")
    private int groupId;
    // The oid is the value that findByOid, the grouping in findByCoord and findAliases all work
    // on.
    @Basic(optional = false)
    @Column(name = "oid")
    private int oid;
    @Basic(optional = false)
    @Column(name = "simbad_main_identifier")
    private String simbadMainIdentifier;
    @Basic(optional = false)
    @Column(name = "otype")
    private String otype;
    // The coordinates are primitive doubles while their accessors take and return Double, so
    // passing null to setRaIcrs or setDecIcrs throws NullPointerException on unboxing.
    @Basic(optional = false)
    @Column(name = "ra_icrs")
    private double raIcrs;
    @Basic(optional = false)
    @Column(name = "dec_icrs")
    private double decIcrs;
    @Basic(optional = false)
    @Column(name = "spectral_type")
    private String spectralType;
    @Basic(optional = false)
    @Column(name = "simplified_spectral_type")
    private String simplifiedSpectralType;
    @Basic(optional = false)
    @Column(name = "simplified_spectral_type_value")
    private int simplifiedSpectralTypeValue;
    @Basic(optional = false)
    @Column(name = "luminosity")
    private String luminosity;
    @Basic(optional = false)
    @Column(name = "luminosity_value")
    private int luminosityValue;
    // The magnitudes and the parallax are boxed, so in memory they can hold null, unlike the
    // coordinates.
    @Basic(optional = false)
    @Column(name = "mag_g")
    private Double magG;
    @Basic(optional = false)
    @Column(name = "mag_h")
    private Double magH;
    @Basic(optional = false)
    @Column(name = "mag_k")
    private Double magK;
    @Basic(optional = false)
    @Column(name = "parallax")
    private Double parallax;
    // Cascade ALL makes persist, merge and remove on a Star carry over to its FileStar rows.
    // FileStar owns the link through its star field.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "star")
    private Collection<FileStar> fileStarCollection;
    // Candidate owns this link through its starId field, and every cascade operation reaches the
    // candidates too.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "starId")
    private Collection<Candidate> candidateCollection;
    
    // Transient, so it is never stored, yet update still copies it between instances.
    @Transient
    private String preferredIdentifier;
    
    // A shared sentinel with id -1, identifier "null" and group -1. Because equals compares ids,
    // any Star with id -1 equals it. Setters called on it change the one instance for every
    // caller.
    public static final Star NULL = new Star(-1, "null", -1);

    public Star() {
        
    }

    public Star(Integer id) {
        this.id = id;
    }
    
    // The copy keeps a null id and null collections, so persisting it inserts a new row instead of
    // touching the source.
    public Star(Star s) {
        this.update(s);
    }

    public Star(Integer id, String identifier, int groupId) {
        this.id = id;
        this.identifier = identifier;
        this.groupId = groupId;
    }

    // The groupId is set to 0 here, and the id stays null until the entity is persisted.
    public Star(String identifier) {
        this.identifier = identifier;
        this.groupId = 0;
    }

    // Being final, this cannot be overridden while the copy constructor calls it. It copies 17
    // fields by reference and leaves id, fileStarCollection and candidateCollection alone. A null
    // argument throws NullPointerException.
    public final void update(Star f) {
        this.identifier = f.identifier;
        this.groupId = f.groupId;
        this.oid = f.oid;
        this.otype = f.otype;
        this.simbadMainIdentifier = f.simbadMainIdentifier;
        this.raIcrs = f.raIcrs;
        this.decIcrs = f.decIcrs;
        this.spectralType = f.spectralType;
        this.simplifiedSpectralType = f.simplifiedSpectralType;
        this.simplifiedSpectralTypeValue = f.simplifiedSpectralTypeValue;
        this.luminosity = f.luminosity;
        this.luminosityValue = f.luminosityValue;
        this.magG = f.magG;
        this.magH = f.magH;
        this.magK = f.magK;
        this.parallax = f.parallax;
        this.preferredIdentifier = f.preferredIdentifier;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    // The int oid is boxed on the way out. setOid unboxes its argument, so null throws
    // NullPointerException.
    public Integer getOid() {
        return oid;
    }

    public void setOid(Integer oid) {
        this.oid = oid;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getSimbadMainIdentifier() {
        return simbadMainIdentifier;
    }

    public void setSimbadMainIdentifier(String simbadMainIdentifier) {
        this.simbadMainIdentifier = simbadMainIdentifier;
    }

    public String getOtype() {
        return otype;
    }

    public void setOtype(String otype) {
        this.otype = otype;
    }

    public String getPreferredIdentifier() {
        return preferredIdentifier;
    }

    public void setPreferredIdentifier(String preferredIdentifier) {
        this.preferredIdentifier = preferredIdentifier;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public Double getRaIcrs() {
        return raIcrs;
    }

    public void setRaIcrs(Double raIcrs) {
        this.raIcrs = raIcrs;
    }

    public Double getDecIcrs() {
        return decIcrs;
    }

    public void setDecIcrs(Double decIcrs) {
        this.decIcrs = decIcrs;
    }

    public String getSpectralType() {
        return spectralType;
    }

    public void setSpectralType(String spectralType) {
        this.spectralType = spectralType;
    }

    public String getSimplifiedSpectralType() {
        return simplifiedSpectralType;
    }

    public void setSimplifiedSpectralType(String simplifiedSpectralType) {
        this.simplifiedSpectralType = simplifiedSpectralType;
    }

    public int getSimplifiedSpectralTypeValue() {
        return simplifiedSpectralTypeValue;
    }

    public void setSimplifiedSpectralTypeValue(int simplifiedSpectralTypeValue) {
        this.simplifiedSpectralTypeValue = simplifiedSpectralTypeValue;
    }

    public String getLuminosity() {
        return luminosity;
    }

    public void setLuminosity(String luminosity) {
        this.luminosity = luminosity;
    }

    public int getLuminosityValue() {
        return luminosityValue;
    }

    public void setLuminosityValue(int luminosityValue) {
        this.luminosityValue = luminosityValue;
    }

    public Double getMagG() {
        return magG;
    }

    public void setMagG(Double magG) {
        this.magG = magG;
    }

    public Double getMagH() {
        return magH;
    }

    public void setMagH(Double magH) {
        this.magH = magH;
    }

    public Double getMagK() {
        return magK;
    }

    public void setMagK(Double magK) {
        this.magK = magK;
    }

    public Double getParallax() {
        return parallax;
    }

    public void setParallax(Double parallax) {
        this.parallax = parallax;
    }

    @XmlTransient
    public Collection<FileStar> getFileStarCollection() {
        return fileStarCollection;
    }

    public void setFileStarCollection(Collection<FileStar> fileStarCollection) {
        this.fileStarCollection = fileStarCollection;
    }

    @XmlTransient
    public Collection<Candidate> getCandidateCollection() {
        return candidateCollection;
    }

    public void setCandidateCollection(Collection<Candidate> candidateCollection) {
        this.candidateCollection = candidateCollection;
    }

    // The hash is built from the id alone, so every instance with a null id hashes to 0.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Star)) {
            return false;
        }
        Star other = (Star) object;
        // Two stars are equal when both ids are null or both are the same value. Every other field
        // is ignored.
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "Star[" + id + ":" + identifier + "]";
    }
    
    // The alias lookup depends only on oid, so a star whose oid was never set passes 0.
    public List<Star> findAliases(SphereJPA sphereJPA) {
        return AlternativeStarName.getAliasStars(sphereJPA, this.oid);
    }
    
}
