/*
 * Maps a row of not_star: a generated id, a required identifier, a fix text and a nullable
 * differentialTracking flag, with named queries for all rows, by id or by exact identifier. A
 * shared empty instance marks a lookup with no result, and a static helper cleans up identifier
 * text. Equality and hashing use the id only.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An observed target known not to be a star; its identifier is stored normalized.
 */
@Entity
@Table(name = "not_star")
@XmlRootElement
@NamedQueries({
    // findByIdentifier compares the text exactly, so a caller's value needs the same normalize
    // step as the stored one to match.
    @NamedQuery(name = "NotStar.findAll", query = "SELECT x FROM NotStar x"),
    @NamedQuery(name = "NotStar.findById", query = "SELECT x FROM NotStar x WHERE x.id = :id"),
    @NamedQuery(name = "NotStar.findByIdentifier", query = "SELECT x FROM NotStar x WHERE x.identifier = :identifier")})
public class NotStar implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;
    @Basic(optional = false)
    @Column(name = "identifier")
    private String identifier;
    @Column(name = "fix")
    private String fix;
    // The Boolean wrapper allows null as a third state, distinct from false.
    @Column(name = "differential_tracking")
    private Boolean differentialTracking;

    // Returned by lookups that find nothing.
    public static final NotStar NULL = new NotStar();

    public NotStar() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getFix() {
        return fix;
    }

    public void setFix(String fix) {
        this.fix = fix;
    }

    public Boolean getDifferentialTracking() {
        return differentialTracking;
    }

    public void setDifferentialTracking(Boolean differentialTracking) {
        this.differentialTracking = differentialTracking;
    }

    // Identifier form used for storage and lookups: trimmed, inner blanks collapsed to one space.
    public static String normalize(String identifier) {
        // Example: "  ab \t  cd \n" trims to "ab \t  cd", then collapses to "ab cd"; a string of
        // only blanks gives "", and null comes back as null.
        return identifier == null ? null : identifier.trim().replaceAll("\\s+", " ");
    }

    @Override
    public int hashCode() {
        // Id 5 hashes to 5; a null id, as in the NULL marker, hashes to 0.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof NotStar)) {
            return false;
        }
        NotStar other = (NotStar) object;
        // The NULL marker has a null id, so it equals any other NotStar whose id is null; an
        // identity check (==) is what tells the marker apart.
        return this.id != null ? this.id.equals(other.id) : other.id == null;
    }

    @Override
    public String toString() {
        return "NotStar[ id=" + id + " ]";
    }

}
