/*
 * Embeddable composite key for analysis_reduced_data, pairing an analysis id with a reduced data
 * id. Identity is by value on both ints, which JPA uses to match entity instances and cache
 * entries.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class AnalysisReducedDataPK implements Serializable {
    @Basic(optional = false)
    @Column(name = "analysis_id")
    private int analysisId;
    @Basic(optional = false)
    @Column(name = "reduced_data_id")
    private int reducedDataId;

    public AnalysisReducedDataPK() {
    }

    public AnalysisReducedDataPK(int analysisId, int reducedDataId) {
        this.analysisId = analysisId;
        this.reducedDataId = reducedDataId;
    }

    public int getAnalysisId() {
        return analysisId;
    }

    public void setAnalysisId(int analysisId) {
        this.analysisId = analysisId;
    }

    public int getReducedDataId() {
        return reducedDataId;
    }

    public void setReducedDataId(int reducedDataId) {
        this.reducedDataId = reducedDataId;
    }

    @Override
    public int hashCode() {
        // Summing the ids makes swapped pairs collide: (3, 5) and (5, 3) both hash to 8 but equals
        // tells them apart.
        int hash = 0;
        hash += analysisId;
        hash += reducedDataId;
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof AnalysisReducedDataPK)) {
            return false;
        }
        AnalysisReducedDataPK other = (AnalysisReducedDataPK) object;
        if (this.analysisId != other.analysisId) {
            return false;
        }
        if (this.reducedDataId != other.reducedDataId) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "fr.torsator.ipag.sphere.jpa.entity.AnalysisReducedDataPK[ analysisId=" + analysisId + ", reducedDataId=" + reducedDataId + " ]";
    }
    
}
