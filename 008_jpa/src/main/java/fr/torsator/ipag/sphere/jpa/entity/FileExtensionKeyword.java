/*
 * JPA entity for a row of the file_extension_keyword table: a string value tied to one
 * FileExtension and one Keyword. It is the owning side of
 * FileExtension.fileExtensionKeywordCollection. A static helper forwards a bulk keyword update to
 * a FileExtensionKeywordMySQLQuery held in a static field and shared by every call.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import fr.torsator.ipag.sphere.jpa.entity.query.FileExtensionKeywordMySQLQuery;
import fr.torsator.ipag.sphere.jpa.util.SphereJPA;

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
 * The value of a header keyword in a file extension.
 */
@Entity
@Table(name = "file_extension_keyword")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "FileExtensionKeyword.findAll", query = "SELECT x FROM FileExtensionKeyword x"),
    @NamedQuery(name = "FileExtensionKeyword.findById", query = "SELECT x FROM FileExtensionKeyword x WHERE x.id = :id")})
public class FileExtensionKeyword implements Serializable {

    private static final long serialVersionUID = 1L;
    // Assigned by the database identity column on insert, null before.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;
    // Setting this field is what writes file_extension_id and adds the row to its extension's
    // keyword collection.
    @JoinColumn(name = "file_extension_id", referencedColumnName = "id")
    @ManyToOne
    private FileExtension fileExtension;
    // Not transient for JAXB, unlike the extension, so the keyword is written into the XML form.
    @JoinColumn(name = "keyword_id", referencedColumnName = "id")
    @ManyToOne
    private Keyword keyword;
    // Stored as text whatever the keyword's type, so callers convert it themselves.
    @Column(name = "core_value")
    private String coreValue;

    // One query object, created when the class is loaded, serves every call to
    // updateTargetKeywords.
    private static final FileExtensionKeywordMySQLQuery QUERY = new FileExtensionKeywordMySQLQuery();

    public FileExtensionKeyword() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @XmlTransient
    public FileExtension getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(FileExtension fileExtension) {
        this.fileExtension = fileExtension;
    }

    public Keyword getKeyword() {
        return keyword;
    }

    public void setKeyword(Keyword keyword) {
        this.keyword = keyword;
    }

    public String getCoreValue() {
        return coreValue;
    }

    public void setCoreValue(String coreValue) {
        this.coreValue = coreValue;
    }

    // Uses no instance state: it passes the given SphereJPA and AttributeCache straight to the
    // shared query object.
    public static void updateTargetKeywords(SphereJPA sphereJPA, AttributeCache ac) {
        QUERY.updateTargetKeywordsFromAttributeCache(sphereJPA, ac);
    }

    @Override
    public int hashCode() {
        // Hash depends only on id and changes from 0 after persist.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof FileExtensionKeyword)) {
            return false;
        }
        FileExtensionKeyword other = (FileExtensionKeyword) object;
        // A null id equals only a null id, so unsaved rows compare equal.
        return this.id != null ? this.id.equals(other.id) : other.id == null;
    }

    @Override
    public String toString() {
        return "FileExtensionKeyword[ id=" + id + " ]";
    }

}
