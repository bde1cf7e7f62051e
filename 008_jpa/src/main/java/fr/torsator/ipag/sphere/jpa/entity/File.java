/*
 * JPA entity for a row of the file table: a file name and type with foreign keys to RawData,
 * ReducedData and Storage, plus the inverse collection of its FileExtension rows. Within this
 * package, the simple name File refers to this class, so code that also needs java.io.File must
 * write one of them with its full name. Identity and equality use only the database id.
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
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A data file known to the server, with its FITS extensions.
 */
@Entity
@Table(name = "file")
@XmlRootElement
@NamedQueries({
    // findByFilename compares the whole stored filename; nothing here makes filename unique, so
    // more than one row may match.
    @NamedQuery(name = "File.findAll", query = "SELECT x FROM File x"),
    @NamedQuery(name = "File.findById", query = "SELECT x FROM File x WHERE x.id = :id"),
    @NamedQuery(name = "File.findByFilename", query = "SELECT x FROM File x WHERE x.filename = :filename")})
public class File implements Serializable {

    private static final long serialVersionUID = 1L;
    // Assigned by the database identity column on insert, null before.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;
    @Column(name = "filename")
    private String filename;
    @Column(name = "filetype")
    private String filetype;
    // These three fields hold the linked entities themselves, loaded through their _id columns
    // despite the Id suffix.
    @JoinColumn(name = "raw_data_id", referencedColumnName = "id")
    @ManyToOne
    private RawData rawDataId;
    @JoinColumn(name = "reduced_data_id", referencedColumnName = "id")
    @ManyToOne
    private ReducedData reducedDataId;
    @JoinColumn(name = "storage_id", referencedColumnName = "id")
    @ManyToOne
    private Storage storageId;
    // Inverse side: FileExtension.fileId owns the foreign key, so a new extension is stored with
    // its file only when that field is set.
    @OneToMany(mappedBy = "fileId")
    private Collection<FileExtension> fileExtensionCollection;

    public File() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFiletype() {
        return filetype;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    // This getter and the three below are transient for JAXB, so the XML form of a file carries
    // only id, filename and filetype.
    @XmlTransient
    public RawData getRawDataId() {
        return rawDataId;
    }

    public void setRawDataId(RawData rawDataId) {
        this.rawDataId = rawDataId;
    }

    @XmlTransient
    public ReducedData getReducedDataId() {
        return reducedDataId;
    }

    public void setReducedDataId(ReducedData reducedDataId) {
        this.reducedDataId = reducedDataId;
    }

    @XmlTransient
    public Storage getStorageId() {
        return storageId;
    }

    public void setStorageId(Storage storageId) {
        this.storageId = storageId;
    }

    @XmlTransient
    public Collection<FileExtension> getFileExtensionCollection() {
        return fileExtensionCollection;
    }

    // Replaces the reference; the fileId field on each extension still decides which rows belong
    // to this file.
    public void setFileExtensionCollection(Collection<FileExtension> fileExtensionCollection) {
        this.fileExtensionCollection = fileExtensionCollection;
    }

    @Override
    public int hashCode() {
        // Hash depends only on id and changes from 0 once the file is persisted.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof File)) {
            return false;
        }
        File other = (File) object;
        // A null id equals only a null id, so two unsaved files compare equal.
        return this.id != null ? this.id.equals(other.id) : other.id == null;
    }

    @Override
    public String toString() {
        return "File[ id=" + id + " ]";
    }

}
