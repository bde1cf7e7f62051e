/*
 * Maps one row of storage: a named storage area with its server, paths, space figures, usage flag,
 * maintenance time and substorage number. Files point to it through their storageId field, and
 * fileCollection here mirrors that link without owning it. A findByName query looks areas up by
 * name. As in the other entities, equality, hashing and the text form use only the generated id.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Date;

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
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A storage area holding files.
 */
@Entity
@Table(name = "storage")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Storage.findAll", query = "SELECT x FROM Storage x"),
    @NamedQuery(name = "Storage.findById", query = "SELECT x FROM Storage x WHERE x.id = :id"),
    @NamedQuery(name = "Storage.findByName", query = "SELECT x FROM Storage x WHERE x.name = :name")})
public class Storage implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;
    @Column(name = "name")
    private String name;
    @Column(name = "type")
    private String type;
    @Column(name = "server")
    private String server;
    @Column(name = "path")
    private String path;
    @Column(name = "shared_path")
    private String sharedPath;
    // minSpace and isUsed are held as text rather than numbers or booleans, so any comparison or
    // test has to parse or match the string.
    @Column(name = "min_space")
    private String minSpace;
    @Column(name = "is_used")
    private String isUsed;
    // BigInteger has no upper bound on the Java side, so large free_space values cannot overflow a
    // long.
    @Column(name = "free_space")
    private BigInteger freeSpace;
    // Keeps both date and time; null is allowed because the column is not marked as required.
    @Column(name = "maintenance_on")
    @Temporal(TemporalType.TIMESTAMP)
    private Date maintenanceOn;
    // A Short holds values from -32768 to 32767, or null when unset.
    @Column(name = "substorage")
    private Short substorage;
    // Inverse side keyed on File.storageId: adding a File here does not store the link; setting
    // storageId on the File does.
    @OneToMany(mappedBy = "storageId")
    private Collection<File> fileCollection;

    public Storage() {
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSharedPath() {
        return sharedPath;
    }

    public void setSharedPath(String sharedPath) {
        this.sharedPath = sharedPath;
    }

    public String getMinSpace() {
        return minSpace;
    }

    public void setMinSpace(String minSpace) {
        this.minSpace = minSpace;
    }

    public String getIsUsed() {
        return isUsed;
    }

    public void setIsUsed(String isUsed) {
        this.isUsed = isUsed;
    }

    public BigInteger getFreeSpace() {
        return freeSpace;
    }

    public void setFreeSpace(BigInteger freeSpace) {
        this.freeSpace = freeSpace;
    }

    public Date getMaintenanceOn() {
        return maintenanceOn;
    }

    public void setMaintenanceOn(Date maintenanceOn) {
        this.maintenanceOn = maintenanceOn;
    }

    public Short getSubstorage() {
        return substorage;
    }

    public void setSubstorage(Short substorage) {
        this.substorage = substorage;
    }

    // Hidden from XML, so the XML form of a Storage does not list its files.
    @XmlTransient
    public Collection<File> getFileCollection() {
        return fileCollection;
    }

    public void setFileCollection(Collection<File> fileCollection) {
        this.fileCollection = fileCollection;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Storage)) {
            return false;
        }
        Storage other = (Storage) object;
        // Equal by id only; two unsaved areas, both with null ids, compare equal.
        return this.id != null ? this.id.equals(other.id) : other.id == null;
    }

    @Override
    public String toString() {
        return "Storage[ id=" + id + " ]";
    }

}
