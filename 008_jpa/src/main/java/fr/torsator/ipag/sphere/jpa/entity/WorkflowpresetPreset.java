/*
 * Maps one row of the workflowpreset_preset table, which places a preset into a workflow preset at
 * a numbered step. The row is identified by the embedded three-part key. The two many-to-one
 * relations reuse the same workflowpreset_id and preset_id columns read-only, so the key alone
 * decides what is written, and the relation objects only reflect it after loading. Each named
 * query filters on one key component, and equality and hashing follow the key.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This entity represents the composition of a workflow preset.
 */
@Entity
@Table(name = "workflowpreset_preset")
@XmlRootElement
@NamedQueries({
    // Each query matches one key component only; findByStep, for example, returns the rows at that
    // step across every workflow preset.
    @NamedQuery(name = "WorkflowpresetPreset.findAll", query = "SELECT w FROM WorkflowpresetPreset w"),
    @NamedQuery(name = "WorkflowpresetPreset.findByWorkflowpresetId", query = "SELECT w FROM WorkflowpresetPreset w WHERE w.workflowpresetPresetPK.workflowpresetId = :workflowpresetId"),
    @NamedQuery(name = "WorkflowpresetPreset.findByPresetId", query = "SELECT w FROM WorkflowpresetPreset w WHERE w.workflowpresetPresetPK.presetId = :presetId"),
    @NamedQuery(name = "WorkflowpresetPreset.findByStep", query = "SELECT w FROM WorkflowpresetPreset w WHERE w.workflowpresetPresetPK.step = :step")})
public class WorkflowpresetPreset implements Serializable {
    private static final long serialVersionUID = 1L;
    @EmbeddedId
    protected WorkflowpresetPresetPK workflowpresetPresetPK;
    // This column is also part of the embedded key, so the relation is marked non-insertable and
    // non-updatable; setPreset does not change the stored preset_id, which only the key's presetId
    // sets.
    @JoinColumn(name = "preset_id", referencedColumnName = "id", insertable = false, updatable = false)
    @ManyToOne(optional = false)
    private Preset preset;
    @JoinColumn(name = "workflowpreset_id", referencedColumnName = "id", insertable = false, updatable = false)
    @ManyToOne(optional = false)
    private Workflowpreset workflowpreset;

    public WorkflowpresetPreset() {
    }

    public WorkflowpresetPreset(WorkflowpresetPresetPK workflowpresetPresetPK) {
        this.workflowpresetPresetPK = workflowpresetPresetPK;
    }

    // Convenience constructor that builds the key; the relation fields stay null until the entity
    // is loaded or they are set.
    public WorkflowpresetPreset(int workflowpresetId, int presetId, short step) {
        this.workflowpresetPresetPK = new WorkflowpresetPresetPK(workflowpresetId, presetId, step);
    }

    public WorkflowpresetPresetPK getWorkflowpresetPresetPK() {
        return workflowpresetPresetPK;
    }

    public void setWorkflowpresetPresetPK(WorkflowpresetPresetPK workflowpresetPresetPK) {
        this.workflowpresetPresetPK = workflowpresetPresetPK;
    }

    public Preset getPreset() {
        return preset;
    }

    public void setPreset(Preset preset) {
        this.preset = preset;
    }

    public Workflowpreset getWorkflowpreset() {
        return workflowpreset;
    }

    public void setWorkflowpreset(Workflowpreset workflowpreset) {
        this.workflowpreset = workflowpreset;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (workflowpresetPresetPK != null ? workflowpresetPresetPK.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof WorkflowpresetPreset)) {
            return false;
        }
        WorkflowpresetPreset other = (WorkflowpresetPreset) object;
        // Two instances are equal when both keys are null or the keys are equal, so the relation
        // fields play no part.
        if ((this.workflowpresetPresetPK == null && other.workflowpresetPresetPK != null) || (this.workflowpresetPresetPK != null && !this.workflowpresetPresetPK.equals(other.workflowpresetPresetPK))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "fr.torsator.ipag.sphere.jpa.entity.WorkflowpresetPreset[ workflowpresetPresetPK=" + workflowpresetPresetPK + " ]";
    }
    
}
