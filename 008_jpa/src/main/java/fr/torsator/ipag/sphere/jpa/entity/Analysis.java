/*
 * JPA entity for a row of the analysis table that owns no foreign keys; its three collections are
 * the inverse sides of links held by AnalysisParameter, AnalysisReducedData and Candidate rows.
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
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * An analysis of reduced data with its parameters and candidates.
 */
@Entity
@Table(name = "analysis")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Analysis.findAll", query = "SELECT x FROM Analysis x"),
    @NamedQuery(name = "Analysis.findById", query = "SELECT x FROM Analysis x WHERE x.id = :id")})
public class Analysis implements Serializable {

    private static final long serialVersionUID = 1L;
    // Assigned by the database identity column on insert, so it is null on a new instance.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;
    // Inverse side: the foreign key lives in the analysis field of AnalysisParameter, so adding to
    // this collection alone saves no link; set that field on each parameter.
    @OneToMany(mappedBy = "analysis")
    private Collection<AnalysisParameter> analysisParameterCollection;
    @OneToMany(mappedBy = "analysis")
    private Collection<AnalysisReducedData> analysisReducedDataCollection;
    // mappedBy names the field Candidate actually declares, analysisId, which holds an Analysis
    // entity rather than a number.
    @OneToMany(mappedBy = "analysisId")
    private Collection<Candidate> candidateCollection;

    public Analysis() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    // The three collections are transient for JAXB, so the XML form of an analysis is just its id.
    @XmlTransient
    public Collection<AnalysisParameter> getAnalysisParameterCollection() {
        return analysisParameterCollection;
    }

    // Replaces the collection reference rather than merging; the owning fields on the children
    // still decide what is stored.
    public void setAnalysisParameterCollection(Collection<AnalysisParameter> analysisParameterCollection) {
        this.analysisParameterCollection = analysisParameterCollection;
    }

    @XmlTransient
    public Collection<AnalysisReducedData> getAnalysisReducedDataCollection() {
        return analysisReducedDataCollection;
    }

    public void setAnalysisReducedDataCollection(Collection<AnalysisReducedData> analysisReducedDataCollection) {
        this.analysisReducedDataCollection = analysisReducedDataCollection;
    }

    @XmlTransient
    public Collection<Candidate> getCandidateCollection() {
        return candidateCollection;
    }

    public void setCandidateCollection(Collection<Candidate> candidateCollection) {
        this.candidateCollection = candidateCollection;
    }

    @Override
    public int hashCode() {
        // Hashes by id only, so the hash of a new analysis changes from 0 once it is persisted.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Analysis)) {
            return false;
        }
        Analysis other = (Analysis) object;
        // A null id equals only another null id, so two unsaved analyses compare equal.
        return this.id != null ? this.id.equals(other.id) : other.id == null;
    }

    @Override
    public String toString() {
        return "Analysis[ id=" + id + " ]";
    }

}
