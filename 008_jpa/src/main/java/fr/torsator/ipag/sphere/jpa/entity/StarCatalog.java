/*
 * JPA entity for rows of star_catalog, also exposed to JAXB, linked many-to-many to MainStarSystem
 * through a join table and one-to-many to Alias. Lookups go through the static findAll and
 * findByIdentifier, which hand off to one shared StarCatalogJQLQuery running the named queries
 * declared on the class. Equality and hashing rest only on the database-generated id, and the NULL
 * constant stands for a missing catalog in lookup results.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import fr.torsator.ipag.sphere.jpa.entity.query.StarCatalogJQLQuery;
import fr.torsator.ipag.sphere.jpa.util.SphereJPA;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@Entity
@Table(name = "star_catalog")
@XmlRootElement
@NamedQueries({
    // StarCatalogJQLQuery looks these names up by string, so renaming one here needs the same
    // change there; findByIdentifier matches exactly, which is why that caller normalizes the
    // identifier first.
    @NamedQuery(name = "StarCatalog.findAll", query = "SELECT s FROM StarCatalog s"),
    @NamedQuery(name = "StarCatalog.findById", query = "SELECT s FROM StarCatalog s WHERE s.id = :id"),
    @NamedQuery(name = "StarCatalog.findByIdentifier", query = "SELECT s FROM StarCatalog s WHERE s.identifier = :identifier"),
    @NamedQuery(name = "StarCatalog.findByPattern", query = "SELECT s FROM StarCatalog s WHERE s.pattern = :pattern"),
    @NamedQuery(name = "StarCatalog.findByPreference", query = "SELECT s FROM StarCatalog s WHERE s.preference = :preference")
})
public class StarCatalog implements Serializable {

    // This is the owning side of the link through star_system_catalog. The cascade carries
    // persist and merge, but not remove, on to the linked systems. The set starts empty so that addStarSystem
    // works on new instances.
    @JoinTable(name = "star_system_catalog", joinColumns = @JoinColumn(name = "catalog_id", referencedColumnName = "id"), inverseJoinColumns = @JoinColumn(name = "system_id", referencedColumnName = "id"))
    @ManyToMany(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH})
    private Collection<MainStarSystem> starSystemCollection = new HashSet<>();

    private static final long serialVersionUID = 1L;

    // Sentinel returned by StarCatalogJQLQuery when no catalog matches: id -1, identifier "null",
    // empty pattern. It is one shared instance, so a change through its setters is seen by every
    // holder.
    public static final StarCatalog NULL = new StarCatalog(-1, "null", "");
    // The query class holds no per-call state, so one instance serves every static lookup.
    private static final StarCatalogJQLQuery QUERY = new StarCatalogJQLQuery();

    // With IDENTITY the id stays null until the row is inserted, and equals and hashCode results
    // change once it is set.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;
    @Basic(optional = false)
    @Column(name = "identifier")
    private String identifier;
    @Basic(optional = false)
    @Column(name = "name")
    private String name;
    @Basic(optional = false)
    @Column(name = "definition")
    private String definition;
    @Lob
    @Basic(optional = false)
    @Column(name = "note")
    private String note;
    @Lob
    @Basic(optional = false)
    @Column(name = "pattern")
    private String pattern;
    @Column(name = "preference")
    private Integer preference;
    @Column(name = "vizier_source")
    private String vizierSource;

    // Alias holds the foreign key through its catalog field; with CascadeType.ALL, persisting,
    // merging or removing a catalog does the same to its aliases. Unlike starSystemCollection it
    // has no initializer, so it is null on an instance made with new until set.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "catalog")
    private Collection<Alias> aliasCollection;

    public StarCatalog() {
    }

    // The chain runs through the public constructors down to the no-argument one, so the field
    // initializer still gives starSystemCollection an empty set.
    private StarCatalog(Integer id, String identifier, String pattern) {
        this(identifier, pattern);
        this.id = id;
    }

    public StarCatalog(String identifier) {
        this();
        this.identifier = identifier;
    }

    public StarCatalog(String identifier, String pattern) {
        this(identifier);
        this.pattern = pattern;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public Integer getPreference() {
        return preference;
    }

    public void setPreference(Integer preference) {
        this.preference = preference;
    }

    public String getVizierSource() {
        return vizierSource;
    }

    public void setVizierSource(String vizierSource) {
        this.vizierSource = vizierSource;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // Only the id feeds the hash, so every unsaved catalog hashes to 0.
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof StarCatalog)) {
            return false;
        }
        StarCatalog other = (StarCatalog) object;
        // Two catalogs with null ids count as equal: new StarCatalog("A") equals new
        // StarCatalog("B"), so a HashSet of unsaved catalogs keeps just one of them.
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Shows only the identifier, so NULL prints as StarCatalog[null].
        return "StarCatalog[" + identifier + "]";
    }

    @XmlTransient
    public Collection<Alias> getAliasCollection() {
        return aliasCollection;
    }

    public void setAliasCollection(Collection<Alias> aliasCollection) {
        this.aliasCollection = aliasCollection;
    }

    public static StarCatalogJQLQuery getQuery() {
        return QUERY;
    }

    public static List<StarCatalog> findAll(SphereJPA jpa) {
        return getQuery().findAll(jpa);
    }

    public static StarCatalog findByIdentifier(SphereJPA jpa, String identifier) {
        return getQuery().findByIdentifier(jpa, identifier);
    }

    @XmlTransient
    public Collection<MainStarSystem> getStarSystemCollection() {
        return this.starSystemCollection;
    }

    // Returns false when the set already holds an equal system. Only this side changes: because it
    // owns the join table, the link row is written from this set, while the system's own
    // starCatalogCollection stays as it was in memory.
    public boolean addStarSystem(MainStarSystem system) {
        return starSystemCollection.add(system);
    }

    // Replaces the set wholesale; a null argument makes a later addStarSystem throw
    // NullPointerException.
    public void setStarSystemCollection(Collection<MainStarSystem> starSystemCollection) {
        this.starSystemCollection = starSystemCollection;
    }

}
