/*
 * Maps one row of analysis_reduced_data, a join entity linking an Analysis to a ReducedData with a
 * required inOut marker. The composite AnalysisReducedDataPK is the identity, and the two
 * many-to-one links reuse its columns as read-only, so the key ids decide what is stored. Equality
 * and hashing rest on the key alone. The named queries filter on either key part through the
 * embedded path, or on inOut.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@Table(name = "analysis_reduced_data")
@XmlRootElement
@NamedQueries({
    // Key-part filters go through the embedded path analysisReducedDataPK, so analysisId and
    // reducedDataId are bound as int ids.
    @NamedQuery(name = "AnalysisReducedData.findAll", query = "SELECT a FROM AnalysisReducedData a"),
    @NamedQuery(name = "AnalysisReducedData.findByAnalysisId", query = "SELECT a FROM AnalysisReducedData a WHERE a.analysisReducedDataPK.analysisId = :analysisId"),
    @NamedQuery(name = "AnalysisReducedData.findByReducedDataId", query = "SELECT a FROM AnalysisReducedData a WHERE a.analysisReducedDataPK.reducedDataId = :reducedDataId"),
    @NamedQuery(name = "AnalysisReducedData.findByInOut", query = "SELECT a FROM AnalysisReducedData a WHERE a.inOut = :inOut")})
public class AnalysisReducedData implements Serializable {
    private static final long serialVersionUID = 1L;
    // The only writable source of analysis_id and reduced_data_id.
    @EmbeddedId
    protected AnalysisReducedDataPK analysisReducedDataPK;
    // Declared non-optional, so it has to be set before the row is persisted.
    @Basic(optional = false)
    @Column(name = "in_out")
    private String inOut;
    // Insertable and updatable false: reassigning this reference alone does not change
    // analysis_id; change the key instead.
    @JoinColumn(name = "analysis_id", referencedColumnName = "id", insertable = false, updatable = false)
    @ManyToOne(optional = false)
    private Analysis analysis;
    // Same read-only rule as analysis: reduced_data_id comes from the key.
    @JoinColumn(name = "reduced_data_id", referencedColumnName = "id", insertable = false, updatable = false)
    @ManyToOne(optional = false)
    private ReducedData reducedData;

    public AnalysisReducedData() {
    }

    public AnalysisReducedData(AnalysisReducedDataPK analysisReducedDataPK) {
        this.analysisReducedDataPK = analysisReducedDataPK;
    }

    public AnalysisReducedData(AnalysisReducedDataPK analysisReducedDataPK, String inOut) {
        this.analysisReducedDataPK = analysisReducedDataPK;
        this.inOut = inOut;
    }

    // Leaves inOut null, so setInOut must follow before a persist because that column is
    // non-optional.
    public AnalysisReducedData(int analysisId, int reducedDataId) {
        this.analysisReducedDataPK = new AnalysisReducedDataPK(analysisId, reducedDataId);
    }

    public AnalysisReducedDataPK getAnalysisReducedDataPK() {
        return analysisReducedDataPK;
    }

    public void setAnalysisReducedDataPK(AnalysisReducedDataPK analysisReducedDataPK) {
        this.analysisReducedDataPK = analysisReducedDataPK;
    }

    public String getInOut() {
        return inOut;
    }

    public void setInOut(String inOut) {
        this.inOut = inOut;
    }

    public Analysis getAnalysis() {
        return analysis;
    }

    public void setAnalysis(Analysis analysis) {
        this.analysis = analysis;
    }

    public ReducedData getReducedData() {
        return reducedData;
    }

    public void setReducedData(ReducedData reducedData) {
        this.reducedData = reducedData;
    }

    // Derived only from the key, 0 when it is null; do not change the key while the entity sits in
    // a hash-based collection.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (analysisReducedDataPK != null ? analysisReducedDataPK.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // Also returns false for null, since instanceof is false for null.
        if (!(object instanceof AnalysisReducedData)) {
            return false;
        }
        AnalysisReducedData other = (AnalysisReducedData) object;
        // Null keys on both sides count as equal; a null key never matches a set one.
        if ((this.analysisReducedDataPK == null && other.analysisReducedDataPK != null) || (this.analysisReducedDataPK != null && !this.analysisReducedDataPK.equals(other.analysisReducedDataPK))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "fr.torsator.ipag.sphere.jpa.entity.AnalysisReducedData[ analysisReducedDataPK=" + analysisReducedDataPK + " ]";
    }
    
}
