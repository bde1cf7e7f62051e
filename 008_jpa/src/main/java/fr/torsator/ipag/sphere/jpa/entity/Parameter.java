/*
 * Maps a row of the parameter table: a generated id; name, description, type, bounds, default and
 * optional flag, all held as text; the owning many-to-one link to its Recipe through recipe_id;
 * and three inverse one-to-many lists of PresetParameter, ProcessParameter and AnalysisParameter
 * rows, each pointing back through a field named parameter. Named queries list all parameters or
 * pick one by id or by exact name. Equality and hashing use the id only.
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
 * A parameter of a recipe.
 */
@Entity
@Table(name = "parameter")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Parameter.findAll", query = "SELECT x FROM Parameter x"),
    @NamedQuery(name = "Parameter.findById", query = "SELECT x FROM Parameter x WHERE x.id = :id"),
    @NamedQuery(name = "Parameter.findByName", query = "SELECT x FROM Parameter x WHERE x.name = :name")})
public class Parameter implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;
    @Column(name = "name")
    private String name;
    @Column(name = "description")
    private String description;
    // type, minValue, maxValue and defaultValue are all String columns; nothing here parses them
    // or checks that a default lies between min and max, so the entity keeps whatever text it is
    // given.
    @Column(name = "type")
    private String type;
    @Column(name = "min_value")
    private String minValue;
    @Column(name = "max_value")
    private String maxValue;
    @Column(name = "default_value")
    private String defaultValue;
    // isOptional is text as well, not Boolean, and no conversion is done on it.
    @Column(name = "is_optional")
    private String isOptional;
    // Owning side: setting recipeId writes recipe_id; a null Recipe leaves the column null and the
    // parameter attached to no recipe.
    @JoinColumn(name = "recipe_id", referencedColumnName = "id")
    @ManyToOne
    private Recipe recipeId;
    // The three collections are inverse sides keyed by each child's parameter field, so only
    // setting that field on the child stores a link; each is null on a new instance until set or
    // loaded.
    @OneToMany(mappedBy = "parameter")
    private Collection<PresetParameter> presetParameterCollection;
    @OneToMany(mappedBy = "parameter")
    private Collection<ProcessParameter> processParameterCollection;
    @OneToMany(mappedBy = "parameter")
    private Collection<AnalysisParameter> analysisParameterCollection;

    public Parameter() {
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

    public String getMinValue() {
        return minValue;
    }

    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getIsOptional() {
        return isOptional;
    }

    public void setIsOptional(String isOptional) {
        this.isOptional = isOptional;
    }

    // The recipe and all three lists are @XmlTransient, so the XML form of a Parameter holds id
    // and its seven text fields only.
    @XmlTransient
    public Recipe getRecipeId() {
        return recipeId;
    }

    public void setRecipeId(Recipe recipeId) {
        this.recipeId = recipeId;
    }

    @XmlTransient
    public Collection<PresetParameter> getPresetParameterCollection() {
        return presetParameterCollection;
    }

    public void setPresetParameterCollection(Collection<PresetParameter> presetParameterCollection) {
        this.presetParameterCollection = presetParameterCollection;
    }

    @XmlTransient
    public Collection<ProcessParameter> getProcessParameterCollection() {
        return processParameterCollection;
    }

    public void setProcessParameterCollection(Collection<ProcessParameter> processParameterCollection) {
        this.processParameterCollection = processParameterCollection;
    }

    @XmlTransient
    public Collection<AnalysisParameter> getAnalysisParameterCollection() {
        return analysisParameterCollection;
    }

    public void setAnalysisParameterCollection(Collection<AnalysisParameter> analysisParameterCollection) {
        this.analysisParameterCollection = analysisParameterCollection;
    }

    @Override
    public int hashCode() {
        // Id 15 hashes to 15; every unsaved parameter, with a null id, hashes to 0.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Parameter)) {
            return false;
        }
        Parameter other = (Parameter) object;
        // Ids 15 and 15 are equal even with different names or recipes; two null ids are equal, a
        // null id and 15 are not.
        return this.id != null ? this.id.equals(other.id) : other.id == null;
    }

    @Override
    public String toString() {
        return "Parameter[ id=" + id + " ]";
    }

}
