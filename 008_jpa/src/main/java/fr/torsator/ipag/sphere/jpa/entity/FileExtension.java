/*
 * JPA entity for a row of the file_extension table: it belongs to one File through file_id and is
 * the inverse side of the FileExtensionKeyword rows that point back to it. Identity and equality
 * use only the database id.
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
 * An extension (HDU) of a file, holding its header keywords.
 */
@Entity
@Table(name = "file_extension")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "FileExtension.findAll", query = "SELECT x FROM FileExtension x"),
    @NamedQuery(name = "FileExtension.findById", query = "SELECT x FROM FileExtension x WHERE x.id = :id")})
public class FileExtension implements Serializable {

    private static final long serialVersionUID = 1L;
    // Filled by the database identity column on insert, so null on a new instance.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;
    // Owning side of File.fileExtensionCollection; holds the File entity itself despite the Id
    // suffix.
    @JoinColumn(name = "file_id", referencedColumnName = "id")
    @ManyToOne
    private File fileId;
    // Inverse side: FileExtensionKeyword.fileExtension owns the foreign key, so keywords must set
    // that field to be stored with this extension.
    @OneToMany(mappedBy = "fileExtension")
    private Collection<FileExtensionKeyword> fileExtensionKeywordCollection;

    public FileExtension() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    // Both getters are transient for JAXB, so the XML form of an extension is just its id.
    @XmlTransient
    public File getFileId() {
        return fileId;
    }

    public void setFileId(File fileId) {
        this.fileId = fileId;
    }

    @XmlTransient
    public Collection<FileExtensionKeyword> getFileExtensionKeywordCollection() {
        return fileExtensionKeywordCollection;
    }

    public void setFileExtensionKeywordCollection(Collection<FileExtensionKeyword> fileExtensionKeywordCollection) {
        this.fileExtensionKeywordCollection = fileExtensionKeywordCollection;
    }

    @Override
    public int hashCode() {
        // Hash depends only on id and changes from 0 after persist.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof FileExtension)) {
            return false;
        }
        FileExtension other = (FileExtension) object;
        // A null id equals only a null id, so unsaved extensions compare equal.
        return this.id != null ? this.id.equals(other.id) : other.id == null;
    }

    @Override
    public String toString() {
        return "FileExtension[ id=" + id + " ]";
    }

}
