/*
 * Maps a workflow preset row: a name, the workflow it belongs to, and two inverse one-to-many
 * collections, the batches run with it and its WorkflowpresetPreset entries. Each collection is
 * owned on the other side, under the field named in its mappedBy, so links are written from there.
 * Neither collection goes into XML, and equality rests on the generated id alone.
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
 * A named set of presets for the recipes of a workflow.
 */
@Entity
@Table(name = "workflowpreset")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Workflowpreset.findAll", query = "SELECT x FROM Workflowpreset x"),
    @NamedQuery(name = "Workflowpreset.findById", query = "SELECT x FROM Workflowpreset x WHERE x.id = :id"),
    @NamedQuery(name = "Workflowpreset.findByName", query = "SELECT x FROM Workflowpreset x WHERE x.name = :name")})
public class Workflowpreset implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;
    // Unlike Workflow.name, this column has no optional=false, so a preset may be stored without a
    // name.
    @Column(name = "name")
    private String name;
    @JoinColumn(name = "workflow_id", referencedColumnName = "id")
    @ManyToOne
    private Workflow workflowId;
    // Owned by Batch.workflowpresetId: set that field to link a batch, since adding it here alone
    // stores nothing.
    @OneToMany(mappedBy = "workflowpresetId")
    private Collection<Batch> batchCollection;
    // The owning field is Workflowpreset-typed and named workflowpreset, not workflowpresetId,
    // unlike the other links in these entities.
    @OneToMany(mappedBy = "workflowpreset")
    private Collection<WorkflowpresetPreset> workflowpresetPresetCollection;

    public Workflowpreset() {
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

    public Workflow getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(Workflow workflowId) {
        this.workflowId = workflowId;
    }

    // Batches are left out of the preset's XML.
    @XmlTransient
    public Collection<Batch> getBatchCollection() {
        return batchCollection;
    }

    public void setBatchCollection(Collection<Batch> batchCollection) {
        this.batchCollection = batchCollection;
    }

    // Preset entries are likewise left out of XML.
    @XmlTransient
    public Collection<WorkflowpresetPreset> getWorkflowpresetPresetCollection() {
        return workflowpresetPresetCollection;
    }

    public void setWorkflowpresetPresetCollection(Collection<WorkflowpresetPreset> workflowpresetPresetCollection) {
        this.workflowpresetPresetCollection = workflowpresetPresetCollection;
    }

    @Override
    public int hashCode() {
        // Unsaved presets hash to 0 until the insert assigns an id.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Workflowpreset)) {
            return false;
        }
        Workflowpreset other = (Workflowpreset) object;
        // Equal when both ids match or both are null.
        return this.id != null ? this.id.equals(other.id) : other.id == null;
    }

    @Override
    public String toString() {
        return "Workflowpreset[ id=" + id + " ]";
    }

}
