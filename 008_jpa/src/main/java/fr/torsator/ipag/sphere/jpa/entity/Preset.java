/*
 * Maps one row of the preset table: a required name, an is_default text flag and a link to its
 * recipe through the recipe_id foreign key. It takes part in the SphereEntity contract through its
 * own name column, but add and remove refuse every child. Parameter values, workflow-preset links
 * and processes that use the preset are inverse collections hidden from XML, and identity rests on
 * the generated id.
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
 * A named set of parameter values of a recipe.
 */
@Entity
@Table(name = "preset")
@XmlRootElement
@NamedQueries({
    // findByName can match several presets, since nothing in this mapping makes the name unique,
    // not even per recipe.
    @NamedQuery(name = "Preset.findAll", query = "SELECT x FROM Preset x"),
    @NamedQuery(name = "Preset.findById", query = "SELECT x FROM Preset x WHERE x.id = :id"),
    @NamedQuery(name = "Preset.findByName", query = "SELECT x FROM Preset x WHERE x.name = :name")})
public class Preset implements Serializable, SphereEntity {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;
    // name is non-optional, so setName(null) may make the provider reject the row on persist.
    @Basic(optional = false)
    @Column(name = "name")
    private String name;
    // is_default is raw column text; nothing here parses or checks it.
    @Column(name = "is_default")
    private String isDefault;
    // This side owns the recipe_id foreign key, so setRecipeId decides which recipe row the preset
    // points at when saved; null stores no recipe.
    @JoinColumn(name = "recipe_id", referencedColumnName = "id")
    @ManyToOne
    private Recipe recipeId;
    // The first two lists are mapped by a field named preset on the child, the third by
    // Process.presetId; those child fields own the foreign keys, so links change from their side.
    @OneToMany(mappedBy = "preset")
    private Collection<PresetParameter> presetParameterCollection;
    @OneToMany(mappedBy = "preset")
    private Collection<WorkflowpresetPreset> workflowpresetPresetCollection;
    @OneToMany(mappedBy = "presetId")
    private Collection<Process> processCollection;

    public Preset() {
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

    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    // XmlTransient leaves the parent recipe out of the XML form of a preset.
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
    public Collection<WorkflowpresetPreset> getWorkflowpresetPresetCollection() {
        return workflowpresetPresetCollection;
    }

    public void setWorkflowpresetPresetCollection(Collection<WorkflowpresetPreset> workflowpresetPresetCollection) {
        this.workflowpresetPresetCollection = workflowpresetPresetCollection;
    }

    @XmlTransient
    public Collection<Process> getProcessCollection() {
        return processCollection;
    }

    public void setProcessCollection(Collection<Process> processCollection) {
        this.processCollection = processCollection;
    }

    // Has no children in the entity tree: nothing is attached or detached.
    @Override
    public <E extends SphereEntity> boolean add(E child) {
        return false;
    }

    @Override
    public <E extends SphereEntity> boolean remove(E child) {
        return false;
    }

    @Override
    public int hashCode() {
        // Identity follows the id only, so a preset hashes to 0 and equals any other unsaved
        // preset until the database assigns its id.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Preset)) {
            return false;
        }
        Preset other = (Preset) object;
        return this.id != null ? this.id.equals(other.id) : other.id == null;
    }

    @Override
    public String toString() {
        return "Preset[ id=" + id + " ]";
    }

}
