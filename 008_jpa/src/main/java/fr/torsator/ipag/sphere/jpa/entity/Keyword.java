/*
 * Maps a row of the keyword table: a generated id, a required name, free-text description and
 * type, and two inverse one-to-many links, to RecipeKeyword rows through their keywordId field and
 * to FileExtensionKeyword rows through their keyword field. Named queries fetch all keywords or
 * one by id or by exact name. Equality and hashing rest on the id only.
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
 * A header keyword name.
 */
@Entity
@Table(name = "keyword")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Keyword.findAll", query = "SELECT x FROM Keyword x"),
    @NamedQuery(name = "Keyword.findById", query = "SELECT x FROM Keyword x WHERE x.id = :id"),
    @NamedQuery(name = "Keyword.findByName", query = "SELECT x FROM Keyword x WHERE x.name = :name")})
public class Keyword implements Serializable {

    private static final long serialVersionUID = 1L;
    // The database fills id on insert, so a new Keyword has a null id, and therefore a hash of 0,
    // until it is saved.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;
    @Basic(optional = false)
    @Column(name = "name")
    private String name;
    @Column(name = "description")
    private String description;
    @Column(name = "type")
    private String type;
    // Inverse side: the link is stored only from RecipeKeyword.keywordId, so changes made only to
    // this collection are not written to the database.
    @OneToMany(mappedBy = "keywordId")
    private Collection<RecipeKeyword> recipeKeywordCollection;
    // Same rule for FileExtensionKeyword, whose owning field is named keyword rather than
    // keywordId.
    @OneToMany(mappedBy = "keyword")
    private Collection<FileExtensionKeyword> fileExtensionKeywordCollection;

    public Keyword() {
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    // Both collection getters are @XmlTransient, so the XML form of a Keyword carries only id,
    // name, description and type.
    @XmlTransient
    public Collection<RecipeKeyword> getRecipeKeywordCollection() {
        return recipeKeywordCollection;
    }

    public void setRecipeKeywordCollection(Collection<RecipeKeyword> recipeKeywordCollection) {
        this.recipeKeywordCollection = recipeKeywordCollection;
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
        // Id 12 hashes to 12; a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Keyword)) {
            return false;
        }
        Keyword other = (Keyword) object;
        // Ids 12 and 12 are equal even with different names; 12 against a null id is not.
        return this.id != null ? this.id.equals(other.id) : other.id == null;
    }

    @Override
    public String toString() {
        return "Keyword[ id=" + id + " ]";
    }

}
