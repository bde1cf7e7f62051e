/*
 * Maps one row of raw_data: a type, two timestamps, the frame type and user it belongs to, and the
 * attribute caches, files and processes tied to it. The frame type and user are owning many-to-one
 * links written through this entity's foreign keys, while the three collections are inverse sides
 * written from the other entities. Only findAll and findById are defined as named queries, and
 * equality and hashing use the generated id.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Raw data: files as taken at the telescope.
 */
@Entity
@Table(name = "raw_data")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "RawData.findAll", query = "SELECT x FROM RawData x"),
    @NamedQuery(name = "RawData.findById", query = "SELECT x FROM RawData x WHERE x.id = :id")})
public class RawData implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;
    @Column(name = "type")
    private String type;
    // date and obsDate are separate timestamp columns, each keeping date and time of day; neither
    // is mapped as required.
    @Column(name = "date")
    @Temporal(TemporalType.TIMESTAMP)
    private Date date;
    @Column(name = "obs_date")
    @Temporal(TemporalType.TIMESTAMP)
    private Date obsDate;
    // Owning many-to-one links: setFrameTypeId and setUserId fill the frame_type_id and user_id
    // columns on save, and null stores no link.
    @JoinColumn(name = "frame_type_id", referencedColumnName = "id")
    @ManyToOne
    private FrameType frameTypeId;
    @JoinColumn(name = "user_id", referencedColumnName = "id")
    @ManyToOne
    private User userId;
    // Attribute caches and files own the rawDataId foreign key, so a link is changed from their
    // side; adding here alone stores nothing.
    @OneToMany(mappedBy = "rawDataId")
    private Collection<AttributeCache> attributeCacheCollection;
    // Process owns this many-to-many through its rawDataCollection, so the join rows are written
    // from Process; changing this list alone is not saved.
    @ManyToMany(mappedBy = "rawDataCollection")
    private Collection<Process> processCollection;
    @OneToMany(mappedBy = "rawDataId")
    private Collection<File> fileCollection;

    public RawData() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getObsDate() {
        return obsDate;
    }

    public void setObsDate(Date obsDate) {
        this.obsDate = obsDate;
    }

    // Unlike the collections, the frame type and user getters carry no XmlTransient, so both are
    // included when a RawData is written as XML.
    public FrameType getFrameTypeId() {
        return frameTypeId;
    }

    public void setFrameTypeId(FrameType frameTypeId) {
        this.frameTypeId = frameTypeId;
    }

    public User getUserId() {
        return userId;
    }

    public void setUserId(User userId) {
        this.userId = userId;
    }

    @XmlTransient
    public Collection<AttributeCache> getAttributeCacheCollection() {
        return attributeCacheCollection;
    }

    public void setAttributeCacheCollection(Collection<AttributeCache> attributeCacheCollection) {
        this.attributeCacheCollection = attributeCacheCollection;
    }

    @XmlTransient
    public Collection<Process> getProcessCollection() {
        return processCollection;
    }

    public void setProcessCollection(Collection<Process> processCollection) {
        this.processCollection = processCollection;
    }

    @XmlTransient
    public Collection<File> getFileCollection() {
        return fileCollection;
    }

    public void setFileCollection(Collection<File> fileCollection) {
        this.fileCollection = fileCollection;
    }

    @Override
    public int hashCode() {
        // An unsaved RawData hashes to 0 and equals any other unsaved one; both change once the id
        // is assigned.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof RawData)) {
            return false;
        }
        RawData other = (RawData) object;
        return this.id != null ? this.id.equals(other.id) : other.id == null;
    }

    @Override
    public String toString() {
        return "RawData[ id=" + id + " ]";
    }

}
