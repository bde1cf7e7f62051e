/*
 * Maps a row of the launcher table: a generated id, name, label, three flag columns kept as String
 * values, and two inverse one-to-many links to the Batch and Process rows that point at this
 * launcher through their launcherId field. Named queries return all launchers or select one by id
 * or by exact name. Equality and hashing depend on the id only.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.io.Serializable;
import java.util.Collection;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A way of running processes and batches (local, grid, ...).
 */
@Entity
@Table(name = "launcher")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Launcher.findAll", query = "SELECT x FROM Launcher x"),
    @NamedQuery(name = "Launcher.findById", query = "SELECT x FROM Launcher x WHERE x.id = :id"),
    @NamedQuery(name = "Launcher.findByName", query = "SELECT x FROM Launcher x WHERE x.name = :name")})
public class Launcher implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;
    @Column(name = "name")
    private String name;
    @Column(name = "label")
    private String label;
    // The is_grid, is_dev and is_used columns are mapped as String, not Boolean; this class
    // neither converts nor checks their values, so callers compare the stored text.
    @Column(name = "is_grid")
    private String isGrid;
    @Column(name = "is_dev")
    private String isDev;
    @Column(name = "is_used")
    private String isUsed;
    // Inverse side: Batch.launcherId holds the foreign key, so setting that field on a Batch is
    // what links it; adding here alone writes nothing.
    @OneToMany(mappedBy = "launcherId")
    private Collection<Batch> batchCollection;
    // Process resolves to the entity class in this package, which takes precedence over
    // java.lang.Process without any import; its launcherId field owns this link.
    @OneToMany(mappedBy = "launcherId")
    private Collection<Process> processCollection;

    public Launcher() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getIsGrid() {
        return isGrid;
    }

    public void setIsGrid(String isGrid) {
        this.isGrid = isGrid;
    }

    public String getIsDev() {
        return isDev;
    }

    public void setIsDev(String isDev) {
        this.isDev = isDev;
    }

    public String getIsUsed() {
        return isUsed;
    }

    public void setIsUsed(String isUsed) {
        this.isUsed = isUsed;
    }

    // Excluded from XML, as is the process list, so the XML form holds only id, name, label and
    // the three flag texts.
    @XmlTransient
    public Collection<Batch> getBatchCollection() {
        return batchCollection;
    }

    public void setBatchCollection(Collection<Batch> batchCollection) {
        this.batchCollection = batchCollection;
    }

    @XmlTransient
    public Collection<Process> getProcessCollection() {
        return processCollection;
    }

    public void setProcessCollection(Collection<Process> processCollection) {
        this.processCollection = processCollection;
    }

    @Override
    public int hashCode() {
        // Id 2 hashes to 2; a null id gives 0.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Launcher)) {
            return false;
        }
        Launcher other = (Launcher) object;
        // Ids 2 and 2 are equal even if their labels differ; a null id equals only another null
        // id.
        return this.id != null ? this.id.equals(other.id) : other.id == null;
    }

    @Override
    public String toString() {
        return "Launcher[ id=" + id + " ]";
    }

}
