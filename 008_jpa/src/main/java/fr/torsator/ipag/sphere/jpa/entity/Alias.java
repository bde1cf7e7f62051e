/*
 * JPA entity for a row of the alias table, linked to one MainStar and one StarCatalog, with
 * identity and equality based only on the database id.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Another name of a main star in a catalog. name holds the alias bytes for exact matching.
 */
@Entity
@Table(name = "alias")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Alias.findAll", query = "SELECT x FROM Alias x"),
    @NamedQuery(name = "Alias.findById", query = "SELECT x FROM Alias x WHERE x.id = :id")})
public class Alias implements Serializable {

    private static final long serialVersionUID = 1L;
    // Null until the provider inserts the row, because the database assigns the value through its
    // identity column.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;
    @Column(name = "alias")
    private String alias;
    // Raw bytes kept alongside the alias text, so a lookup can compare bytes rather than strings.
    @Column(name = "name")
    private byte[] name;
    @JoinColumn(name = "star_id", referencedColumnName = "id")
    @ManyToOne
    private MainStar star;
    @JoinColumn(name = "catalog_id", referencedColumnName = "id")
    @ManyToOne
    private StarCatalog catalog;

    public Alias() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public byte[] getName() {
        return name;
    }

    public void setName(byte[] name) {
        this.name = name;
    }

    // Marked transient for JAXB, so the XML form of an alias carries only its id, alias and name.
    @XmlTransient
    public MainStar getStar() {
        return star;
    }

    public void setStar(MainStar star) {
        this.star = star;
    }

    @XmlTransient
    public StarCatalog getCatalog() {
        return catalog;
    }

    public void setCatalog(StarCatalog catalog) {
        this.catalog = catalog;
    }

    @Override
    public int hashCode() {
        // Two unsaved aliases both hash to 0, and the hash changes once an id is assigned; an
        // alias put into a HashSet before it is persisted cannot be found there afterwards.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Alias)) {
            return false;
        }
        Alias other = (Alias) object;
        // A null id equals only another null id, so any two unsaved aliases compare equal; a
        // subclass instance with the same id also compares equal, because the test uses
        // instanceof.
        return this.id != null ? this.id.equals(other.id) : other.id == null;
    }

    @Override
    public String toString() {
        return "Alias[ id=" + id + " ]";
    }

}
