/*
 * Maps one workflow row to a JPA entity that is also a JAXB XML root. It holds plain columns, a
 * many-to-one link to its pipeline, and three inverse one-to-many collections (recipe steps,
 * presets and batches), each owned on the other side by a field named workflowId. The collection
 * getters are marked @XmlTransient, so XML carries none of them. Instead, the post-load callback
 * copies the size of the step collection into stepCount, which does go into XML. Equality rests on
 * the generated id alone, and as a SphereEntity the class turns down every add or remove of a
 * child.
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
import javax.persistence.PostLoad;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A chain of recipes of one pipeline, run as batches.
 */
@Entity
@Table(name = "workflow")
@XmlRootElement
@NamedQueries({
    // Callers bind the :id and :name parameters by these names; findByName matches the whole name
    // exactly, with no pattern.
    @NamedQuery(name = "Workflow.findAll", query = "SELECT x FROM Workflow x"),
    @NamedQuery(name = "Workflow.findById", query = "SELECT x FROM Workflow x WHERE x.id = :id"),
    @NamedQuery(name = "Workflow.findByName", query = "SELECT x FROM Workflow x WHERE x.name = :name")})
public class Workflow implements Serializable, SphereEntity {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;
    @Basic(optional = false)
    @Column(name = "name")
    private String name;
    @Column(name = "type")
    private String type;
    @Column(name = "comments")
    private String comments;
    @Column(name = "multiplepass")
    private String multiplepass;
    @JoinColumn(name = "pipeline_id", referencedColumnName = "id")
    @ManyToOne
    private Pipeline pipelineId;
    // Because of mappedBy, the foreign key is written only from WorkflowRecipe.workflowId: adding
    // a step to this collection alone stores no link, so set the step's workflowId as well.
    @OneToMany(mappedBy = "workflowId")
    private Collection<WorkflowRecipe> workflowRecipeCollection;
    @OneToMany(mappedBy = "workflowId")
    private Collection<Workflowpreset> workflowpresetCollection;
    @OneToMany(mappedBy = "workflowId")
    private Collection<Batch> batchCollection;
    // Not stored: number of recipe steps, counted on load and exported in XML.
    @Transient
    @XmlElement
    private int stepCount;

    public Workflow() {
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getMultiplepass() {
        return multiplepass;
    }

    public void setMultiplepass(String multiplepass) {
        this.multiplepass = multiplepass;
    }

    public Pipeline getPipelineId() {
        return pipelineId;
    }

    public void setPipelineId(Pipeline pipelineId) {
        this.pipelineId = pipelineId;
    }

    @XmlTransient
    public Collection<WorkflowRecipe> getWorkflowRecipeCollection() {
        return workflowRecipeCollection;
    }

    public void setWorkflowRecipeCollection(Collection<WorkflowRecipe> workflowRecipeCollection) {
        this.workflowRecipeCollection = workflowRecipeCollection;
    }

    @XmlTransient
    public Collection<Workflowpreset> getWorkflowpresetCollection() {
        return workflowpresetCollection;
    }

    public void setWorkflowpresetCollection(Collection<Workflowpreset> workflowpresetCollection) {
        this.workflowpresetCollection = workflowpresetCollection;
    }

    @XmlTransient
    public Collection<Batch> getBatchCollection() {
        return batchCollection;
    }

    public void setBatchCollection(Collection<Batch> batchCollection) {
        this.batchCollection = batchCollection;
    }

    @PostLoad
    private void onLoad() {
        // JPA calls this after a load; size() forces a lazily fetched collection (the one-to-many
        // default) to be read. A Workflow built with new is never loaded and keeps 0, and a later
        // setWorkflowRecipeCollection does not change the count.
        stepCount = workflowRecipeCollection == null ? 0 : workflowRecipeCollection.size();
    }

    public int getStepCount() {
        return stepCount;
    }

    // Has no children in the entity tree: nothing is attached or detached.
    @Override
    public <E extends SphereEntity> boolean add(E child) {
        // Always false, whatever the child, so callers treating the result as "attached" see
        // nothing happen.
        return false;
    }

    @Override
    public <E extends SphereEntity> boolean remove(E child) {
        // Always false, mirroring add.
        return false;
    }

    @Override
    public int hashCode() {
        // Every unsaved workflow hashes to 0; the IDENTITY strategy only sets the id on insert, so
        // the hash changes after persist.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Workflow)) {
            return false;
        }
        Workflow other = (Workflow) object;
        // Two workflows with null ids are equal, and one with an id never equals an unsaved one;
        // keep unsaved instances out of hash sets across a persist, since both equality and hash
        // move when the id arrives.
        return this.id != null ? this.id.equals(other.id) : other.id == null;
    }

    @Override
    public String toString() {
        // Shows only the id, so unsaved workflows print as "Workflow[ id=null ]".
        return "Workflow[ id=" + id + " ]";
    }

}
