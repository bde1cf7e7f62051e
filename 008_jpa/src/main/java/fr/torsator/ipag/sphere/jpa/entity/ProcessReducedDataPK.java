/*
 * Composite key embedded in ProcessReducedData, holding the required process_id and
 * reduced_data_id columns as ints. Equality compares both ids, and the hash is their sum.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Primary key of the link table between Processes and ReducedData
 *
 * @see ProcessReducedData
 * 
 * 
 */
@Embeddable
public class ProcessReducedDataPK implements Serializable {
    @Basic(optional = false)
    @Column(name = "process_id")
    private int processId;
    @Basic(optional = false)
    @Column(name = "reduced_data_id")
    private int reducedDataId;

    public ProcessReducedDataPK() {
    }

    /**
     * Process id comes first and reduced data id second, matching the order used by
     * ProcessReducedData(int, int).
     */
    public ProcessReducedDataPK(int processId, int reducedDataId) {
        this.processId = processId;
        this.reducedDataId = reducedDataId;
    }

    public int getProcessId() {
        return processId;
    }

    public void setProcessId(int processId) {
        this.processId = processId;
    }

    public int getReducedDataId() {
        return reducedDataId;
    }

    public void setReducedDataId(int reducedDataId) {
        this.reducedDataId = reducedDataId;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // Adding the ids makes mirrored pairs share a hash, for example (4, 9) and (9, 4) both
        // give 13; equals below separates them.
        hash += processId;
        hash += reducedDataId;
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof ProcessReducedDataPK)) {
            return false;
        }
        ProcessReducedDataPK other = (ProcessReducedDataPK) object;
        // Both fields must match for equality. The instanceof check above also rejects null, since
        // instanceof is false for null.
        if (this.processId != other.processId) {
            return false;
        }
        if (this.reducedDataId != other.reducedDataId) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "fr.torsator.ipag.sphere.jpa.entity.ProcessReducedDataPK[ processId=" + processId + ", reducedDataId=" + reducedDataId + " ]";
    }

}
