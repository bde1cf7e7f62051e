/*
 * Embeddable composite key for analysis_parameter, pairing an analysis id with a parameter id.
 * Identity is by value on both ints, and JPA relies on these equals and hashCode methods to match
 * entity instances.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class AnalysisParameterPK implements Serializable {
    @Basic(optional = false)
    @Column(name = "analysis_id")
    private int analysisId;
    @Basic(optional = false)
    @Column(name = "parameter_id")
    private int parameterId;

    public AnalysisParameterPK() {
    }

    public AnalysisParameterPK(int analysisId, int parameterId) {
        this.analysisId = analysisId;
        this.parameterId = parameterId;
    }

    public int getAnalysisId() {
        return analysisId;
    }

    public void setAnalysisId(int analysisId) {
        this.analysisId = analysisId;
    }

    public int getParameterId() {
        return parameterId;
    }

    public void setParameterId(int parameterId) {
        this.parameterId = parameterId;
    }

    @Override
    public int hashCode() {
        // The two ids are summed, so swapped pairs collide: (1, 2) and (2, 1) both hash to 3 yet
        // are unequal under equals.
        int hash = 0;
        hash += analysisId;
        hash += parameterId;
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof AnalysisParameterPK)) {
            return false;
        }
        AnalysisParameterPK other = (AnalysisParameterPK) object;
        if (this.analysisId != other.analysisId) {
            return false;
        }
        if (this.parameterId != other.parameterId) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "fr.torsator.ipag.sphere.jpa.entity.AnalysisParameterPK[ analysisId=" + analysisId + ", parameterId=" + parameterId + " ]";
    }
    
}
