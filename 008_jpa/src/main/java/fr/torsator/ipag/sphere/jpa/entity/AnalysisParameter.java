/*
 * Maps one row of analysis_parameter, a join entity that attaches a string value to an Analysis
 * and Parameter pair. The composite AnalysisParameterPK is the identity, and the two many-to-one
 * links reuse its columns as read-only, so the ids in the key decide what is written. Equality and
 * hashing rest on the key alone. The named queries filter on either key part through the embedded
 * path, or on value.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.io.Serializable;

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
@Table(name = "analysis_parameter")
@XmlRootElement
@NamedQueries({
    // Queries that filter on a key part go through the embedded path analysisParameterPK, so
    // callers bind int ids, not Analysis or Parameter objects.
    @NamedQuery(name = "AnalysisParameter.findAll", query = "SELECT a FROM AnalysisParameter a"),
    @NamedQuery(name = "AnalysisParameter.findByAnalysisId", query = "SELECT a FROM AnalysisParameter a WHERE a.analysisParameterPK.analysisId = :analysisId"),
    @NamedQuery(name = "AnalysisParameter.findByParameterId", query = "SELECT a FROM AnalysisParameter a WHERE a.analysisParameterPK.parameterId = :parameterId"),
    @NamedQuery(name = "AnalysisParameter.findByValue", query = "SELECT a FROM AnalysisParameter a WHERE a.value = :value")})
public class AnalysisParameter implements Serializable {
    private static final long serialVersionUID = 1L;
    // The only writable source of analysis_id and parameter_id for this row.
    @EmbeddedId
    protected AnalysisParameterPK analysisParameterPK;
    @Column(name = "value")
    private String value;
    // Marked insertable and updatable false, so pointing this at another Analysis without changing
    // the key leaves analysis_id unchanged in the database.
    @JoinColumn(name = "analysis_id", referencedColumnName = "id", insertable = false, updatable = false)
    @ManyToOne(optional = false)
    private Analysis analysis;
    @JoinColumn(name = "parameter_id", referencedColumnName = "id", insertable = false, updatable = false)
    @ManyToOne(optional = false)
    private Parameter parameter;

    public AnalysisParameter() {
    }

    public AnalysisParameter(AnalysisParameterPK analysisParameterPK) {
        this.analysisParameterPK = analysisParameterPK;
    }

    // Builds the key from raw ids; value and both references stay null until set or loaded.
    public AnalysisParameter(int analysisId, int parameterId) {
        this.analysisParameterPK = new AnalysisParameterPK(analysisId, parameterId);
    }

    public AnalysisParameterPK getAnalysisParameterPK() {
        return analysisParameterPK;
    }

    public void setAnalysisParameterPK(AnalysisParameterPK analysisParameterPK) {
        this.analysisParameterPK = analysisParameterPK;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Analysis getAnalysis() {
        return analysis;
    }

    public void setAnalysis(Analysis analysis) {
        this.analysis = analysis;
    }

    public Parameter getParameter() {
        return parameter;
    }

    public void setParameter(Parameter parameter) {
        this.parameter = parameter;
    }

    // Derived only from the key, and 0 when the key is null; changing the key while the entity
    // sits in a hash set strands the entry.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (analysisParameterPK != null ? analysisParameterPK.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // Also covers null, since instanceof is false for null.
        if (!(object instanceof AnalysisParameter)) {
            return false;
        }
        AnalysisParameter other = (AnalysisParameter) object;
        // Two entities with null keys count as equal; a null key never equals a set one.
        if ((this.analysisParameterPK == null && other.analysisParameterPK != null) || (this.analysisParameterPK != null && !this.analysisParameterPK.equals(other.analysisParameterPK))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "fr.torsator.ipag.sphere.jpa.entity.AnalysisParameter[ analysisParameterPK=" + analysisParameterPK + " ]";
    }
    
}
