/*
 * Composite primary key for a workflowpreset_preset row, made of the workflow preset id, the
 * preset id and the step, none of them nullable. Because the step is part of the key, one preset
 * may sit in the same workflow preset at several steps, each as its own row. Equality compares all
 * three fields, and the hash is their plain sum.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Primary key of the WorkflowpresetPreset entity.
 */
@Embeddable
public class WorkflowpresetPresetPK implements Serializable {
    @Basic(optional = false)
    @Column(name = "workflowpreset_id")
    private int workflowpresetId;
    @Basic(optional = false)
    @Column(name = "preset_id")
    private int presetId;
    @Basic(optional = false)
    @Column(name = "step")
    private short step;

    /**
     * No-argument constructor that JPA needs to instantiate the embeddable before filling its
     * fields.
     */
    public WorkflowpresetPresetPK() {
    }

    public WorkflowpresetPresetPK(int workflowpresetId, int presetId, short step) {
        this.workflowpresetId = workflowpresetId;
        this.presetId = presetId;
        this.step = step;
    }

    public int getWorkflowpresetId() {
        return workflowpresetId;
    }

    public void setWorkflowpresetId(int workflowpresetId) {
        this.workflowpresetId = workflowpresetId;
    }

    public int getPresetId() {
        return presetId;
    }

    public void setPresetId(int presetId) {
        this.presetId = presetId;
    }

    public short getStep() {
        return step;
    }

    public void setStep(short step) {
        this.step = step;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // Summing means keys that reorder the same numbers share a hash: (1, 2, 3) and (3, 2, 1)
        // both give 6, and equals still tells them apart. The int sum wraps silently on overflow.
        hash += workflowpresetId;
        hash += presetId;
        hash += (int) step;
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof WorkflowpresetPresetPK)) {
            return false;
        }
        WorkflowpresetPresetPK other = (WorkflowpresetPresetPK) object;
        if (this.workflowpresetId != other.workflowpresetId) {
            return false;
        }
        if (this.presetId != other.presetId) {
            return false;
        }
        if (this.step != other.step) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "fr.torsator.ipag.sphere.jpa.entity.WorkflowpresetPresetPK[ workflowpresetId=" + workflowpresetId + ", presetId=" + presetId + ", step=" + step + " ]";
    }
    
}
