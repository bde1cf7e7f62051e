/*
 * Maps one step of a workflow: its step number, the recipe it runs, its workflow, an optional
 * custom frame type, and a many-to-many from the table to itself through workflow_recipe_link. The
 * owning collection lists the steps this one follows: each link row pairs this id as
 * workflow_recipe_id with a predecessor as previous_workflow_recipe_id. workflowRecipeCollection1
 * is the inverse view, the steps that list this one as a predecessor. The recipe and both graph
 * collections are left out of XML, and equality rests on the id alone.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.io.Serializable;
import java.util.Collection;
import java.util.ArrayList;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A step of a workflow: a recipe at a given step, linked to the steps it follows.
 */
@Entity
@Table(name = "workflow_recipe")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "WorkflowRecipe.findAll", query = "SELECT x FROM WorkflowRecipe x"),
    @NamedQuery(name = "WorkflowRecipe.findById", query = "SELECT x FROM WorkflowRecipe x WHERE x.id = :id")})
public class WorkflowRecipe implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;
    @Basic(optional = false)
    @Column(name = "step")
    private Short step;
    @JoinColumn(name = "recipe_id", referencedColumnName = "id")
    @ManyToOne
    private Recipe recipeId;
    @JoinColumn(name = "workflow_id", referencedColumnName = "id")
    @ManyToOne
    private Workflow workflowId;
    @JoinColumn(name = "custom_frame_type_id", referencedColumnName = "id")
    @ManyToOne
    private FrameType customFrameTypeId;
    @JoinTable(name = "workflow_recipe_link", joinColumns = {
        @JoinColumn(name = "workflow_recipe_id", referencedColumnName = "id")}, inverseJoinColumns = {
        @JoinColumn(name = "previous_workflow_recipe_id", referencedColumnName = "id")})
    @ManyToMany
    private Collection<WorkflowRecipe> workflowRecipeCollection = new ArrayList<>();
    // Inverse side of the link table: JPA ignores changes made here when writing. It has no
    // initializer, so it stays null on a step built with new until set or loaded.
    @ManyToMany(mappedBy = "workflowRecipeCollection")
    private Collection<WorkflowRecipe> workflowRecipeCollection1;

    public WorkflowRecipe() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Short getStep() {
        return step;
    }

    public void setStep(Short step) {
        this.step = step;
    }

    // The recipe is kept out of this entity's XML; the workflow and frame type getters carry no
    // such mark.
    @XmlTransient
    public Recipe getRecipeId() {
        return recipeId;
    }

    public void setRecipeId(Recipe recipeId) {
        this.recipeId = recipeId;
    }

    public Workflow getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(Workflow workflowId) {
        this.workflowId = workflowId;
    }

    public FrameType getCustomFrameTypeId() {
        return customFrameTypeId;
    }

    public void setCustomFrameTypeId(FrameType customFrameTypeId) {
        this.customFrameTypeId = customFrameTypeId;
    }

    // Keeps the link graph out of XML, which would otherwise follow predecessor links from step to
    // step.
    @XmlTransient
    public Collection<WorkflowRecipe> getWorkflowRecipeCollection() {
        return workflowRecipeCollection;
    }

    public void setWorkflowRecipeCollection(Collection<WorkflowRecipe> workflowRecipeCollection) {
        this.workflowRecipeCollection = workflowRecipeCollection;
    }

    @XmlTransient
    public Collection<WorkflowRecipe> getWorkflowRecipeCollection1() {
        return workflowRecipeCollection1;
    }

    public void setWorkflowRecipeCollection1(Collection<WorkflowRecipe> workflowRecipeCollection1) {
        this.workflowRecipeCollection1 = workflowRecipeCollection1;
    }

    @Override
    public int hashCode() {
        // Unsaved steps all hash to 0 until the insert assigns an id.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof WorkflowRecipe)) {
            return false;
        }
        WorkflowRecipe other = (WorkflowRecipe) object;
        // Steps with null ids compare equal, so two new steps placed in one link collection count
        // as duplicates for equals-based lookups.
        return this.id != null ? this.id.equals(other.id) : other.id == null;
    }

    @Override
    public String toString() {
        return "WorkflowRecipe[ id=" + id + " ]";
    }

}
