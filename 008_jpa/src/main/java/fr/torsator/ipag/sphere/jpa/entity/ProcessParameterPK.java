/*
 * Composite primary key embedded in ProcessParameter, holding the required process_id and
 * parameter_id columns as plain ints. Equality compares both ids, and the hash is their sum.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Primary key of the link table between Processes and Parameters
 *
 * @see ProcessParameter
 * 
 */
@Embeddable
public class ProcessParameterPK implements Serializable {
    @Basic(optional = false)
    @Column(name = "process_id")
    private int processId;
    @Basic(optional = false)
    @Column(name = "parameter_id")
    private int parameterId;

    public ProcessParameterPK() {
    }

    /**
     * Process id comes first and parameter id second, matching the order used by the
     * ProcessParameter(int, int) constructor.
     */
    public ProcessParameterPK(int processId, int parameterId) {
        this.processId = processId;
        this.parameterId = parameterId;
    }

    public int getProcessId() {
        return processId;
    }

    public void setProcessId(int processId) {
        this.processId = processId;
    }

    public int getParameterId() {
        return parameterId;
    }

    public void setParameterId(int parameterId) {
        this.parameterId = parameterId;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // Summing makes mirrored pairs collide: (3, 7) and (7, 3) both hash to 10, and equals then
        // tells them apart by comparing each field separately.
        hash += processId;
        hash += parameterId;
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof ProcessParameterPK)) {
            return false;
        }
        ProcessParameterPK other = (ProcessParameterPK) object;
        // Both ids must match. An instance made with the no-argument constructor has both ids at 0
        // and so equals any other such instance.
        if (this.processId != other.processId) {
            return false;
        }
        if (this.parameterId != other.parameterId) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "fr.torsator.ipag.sphere.jpa.entity.ProcessParameterPK[ processId=" + processId + ", parameterId=" + parameterId + " ]";
    }

}
