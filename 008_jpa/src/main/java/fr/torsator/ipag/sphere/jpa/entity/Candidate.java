/*
 * JPA entity for a row of the candidate table, holding foreign keys to one Star and one Analysis;
 * it owns the link that Analysis.candidateCollection maps.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.io.Serializable;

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
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A companion candidate found near a star by an analysis.
 */
@Entity
@Table(name = "candidate")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Candidate.findAll", query = "SELECT x FROM Candidate x"),
    @NamedQuery(name = "Candidate.findById", query = "SELECT x FROM Candidate x WHERE x.id = :id")})
public class Candidate implements Serializable {

    private static final long serialVersionUID = 1L;
    // Filled by the database identity column on insert, null before that.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;
    // Holds the Star entity itself, loaded through the star_id column, despite the Id suffix.
    @JoinColumn(name = "star_id", referencedColumnName = "id")
    @ManyToOne
    private Star starId;
    // Owning side of Analysis.candidateCollection: setting this field is what writes analysis_id.
    @JoinColumn(name = "analysis_id", referencedColumnName = "id")
    @ManyToOne
    private Analysis analysisId;

    public Candidate() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    // Both references are transient for JAXB, so the XML form of a candidate carries only its id.
    @XmlTransient
    public Star getStarId() {
        return starId;
    }

    public void setStarId(Star starId) {
        this.starId = starId;
    }

    @XmlTransient
    public Analysis getAnalysisId() {
        return analysisId;
    }

    public void setAnalysisId(Analysis analysisId) {
        this.analysisId = analysisId;
    }

    @Override
    public int hashCode() {
        // Hash depends only on id, so it changes from 0 once a new candidate is persisted.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Candidate)) {
            return false;
        }
        Candidate other = (Candidate) object;
        // A null id equals only a null id, so two unsaved candidates compare equal.
        return this.id != null ? this.id.equals(other.id) : other.id == null;
    }

    @Override
    public String toString() {
        return "Candidate[ id=" + id + " ]";
    }

}
