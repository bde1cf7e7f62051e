/*
 * Maps one row of recipe_keyword, linking a recipe, a header keyword and a frame type with a
 * direction, a description and an optional flag. All three links are owning many-to-one foreign
 * keys set through this entity. The recipe is left out of XML while the keyword and frame type are
 * kept, and equality and hashing rest on the generated id.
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
 * A header keyword a recipe reads or writes.
 */
@Entity
@Table(name = "recipe_keyword")
@XmlRootElement
@NamedQueries({
    // Only findAll and findById are defined; lookups by recipe or keyword need a query of their
    // own.
    @NamedQuery(name = "RecipeKeyword.findAll", query = "SELECT x FROM RecipeKeyword x"),
    @NamedQuery(name = "RecipeKeyword.findById", query = "SELECT x FROM RecipeKeyword x WHERE x.id = :id")})
public class RecipeKeyword implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;
    // in_out and is_optional are stored as raw text; nothing here parses or checks their values.
    @Column(name = "in_out")
    private String inOut;
    @Column(name = "description")
    private String description;
    @Column(name = "is_optional")
    private String isOptional;
    // This entity owns recipe_id, keyword_id and frame_type_id: setting these fields and saving is
    // what changes the stored links, and null stores none.
    @JoinColumn(name = "recipe_id", referencedColumnName = "id")
    @ManyToOne
    private Recipe recipeId;
    @JoinColumn(name = "keyword_id", referencedColumnName = "id")
    @ManyToOne
    private Keyword keywordId;
    @JoinColumn(name = "frame_type_id", referencedColumnName = "id")
    @ManyToOne
    private FrameType frameTypeId;

    public RecipeKeyword() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getInOut() {
        return inOut;
    }

    public void setInOut(String inOut) {
        this.inOut = inOut;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIsOptional() {
        return isOptional;
    }

    public void setIsOptional(String isOptional) {
        this.isOptional = isOptional;
    }

    // XmlTransient drops the recipe from the XML form; the keyword and frame type getters stay
    // visible.
    @XmlTransient
    public Recipe getRecipeId() {
        return recipeId;
    }

    public void setRecipeId(Recipe recipeId) {
        this.recipeId = recipeId;
    }

    public Keyword getKeywordId() {
        return keywordId;
    }

    public void setKeywordId(Keyword keywordId) {
        this.keywordId = keywordId;
    }

    public FrameType getFrameTypeId() {
        return frameTypeId;
    }

    public void setFrameTypeId(FrameType frameTypeId) {
        this.frameTypeId = frameTypeId;
    }

    @Override
    public int hashCode() {
        // Unsaved keywords all hash to 0 and equal one another; the hash changes when the id is
        // assigned.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof RecipeKeyword)) {
            return false;
        }
        RecipeKeyword other = (RecipeKeyword) object;
        return this.id != null ? this.id.equals(other.id) : other.id == null;
    }

    @Override
    public String toString() {
        return "RecipeKeyword[ id=" + id + " ]";
    }

}
