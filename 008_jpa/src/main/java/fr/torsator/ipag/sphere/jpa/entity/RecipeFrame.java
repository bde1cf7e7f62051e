/*
 * Maps one row of recipe_frame, describing a frame a recipe uses: its direction, format,
 * description, whether it is optional, how many may be given, its position, and links to the
 * recipe and the frame type. Both links are owning many-to-one foreign keys. The recipe is left
 * out of XML output while the frame type is kept, and identity rests on the generated id.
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
 * A frame a recipe takes in or gives out.
 */
@Entity
@Table(name = "recipe_frame")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "RecipeFrame.findAll", query = "SELECT x FROM RecipeFrame x"),
    @NamedQuery(name = "RecipeFrame.findById", query = "SELECT x FROM RecipeFrame x WHERE x.id = :id")})
public class RecipeFrame implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;
    // in_out and is_optional hold raw column text; nothing here parses or checks them.
    @Column(name = "in_out")
    private String inOut;
    @Column(name = "format")
    private String format;
    @Column(name = "description")
    private String description;
    @Column(name = "is_optional")
    private String isOptional;
    // minNum and maxNum are nullable Integer bounds, and nothing here checks that minNum does not
    // exceed maxNum.
    @Column(name = "min_num")
    private Integer minNum;
    @Column(name = "max_num")
    private Integer maxNum;
    // ORDER is a reserved SQL word, so the column name is quoted to reach the database as an
    // identifier instead of a keyword.
    @Column(name = "\"order\"")
    private Short order;
    // Owning sides of the recipe_id and frame_type_id foreign keys; the setters decide what is
    // stored, and null stores no link.
    @JoinColumn(name = "recipe_id", referencedColumnName = "id")
    @ManyToOne
    private Recipe recipeId;
    @JoinColumn(name = "frame_type_id", referencedColumnName = "id")
    @ManyToOne
    private FrameType frameTypeId;

    public RecipeFrame() {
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

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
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

    public Integer getMinNum() {
        return minNum;
    }

    public void setMinNum(Integer minNum) {
        this.minNum = minNum;
    }

    public Integer getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(Integer maxNum) {
        this.maxNum = maxNum;
    }

    public Short getOrder() {
        return order;
    }

    public void setOrder(Short order) {
        this.order = order;
    }

    // Only the recipe link is hidden from XML; getFrameTypeId below is still serialized.
    @XmlTransient
    public Recipe getRecipeId() {
        return recipeId;
    }

    public void setRecipeId(Recipe recipeId) {
        this.recipeId = recipeId;
    }

    public FrameType getFrameTypeId() {
        return frameTypeId;
    }

    public void setFrameTypeId(FrameType frameTypeId) {
        this.frameTypeId = frameTypeId;
    }

    @Override
    public int hashCode() {
        // Hash and equality use the id only, so unsaved frames all hash to 0 and equal each other
        // until the database assigns ids.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof RecipeFrame)) {
            return false;
        }
        RecipeFrame other = (RecipeFrame) object;
        return this.id != null ? this.id.equals(other.id) : other.id == null;
    }

    @Override
    public String toString() {
        return "RecipeFrame[ id=" + id + " ]";
    }

}
