/*
 * Maps a row of the instrument table: a generated id, a required name, optional acronym and mode,
 * and the inverse side of the link to the recipes written for it. It takes part in the
 * SphereEntity contract but accepts no children. Named queries list all instruments or select one
 * by id or by exact name. Equality and hashing use the id only.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import fr.torsator.ipag.sphere.jpa.entity.query.InstrumentJQLQuery;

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
 * An instrument recipes are written for.
 */
@Entity
@Table(name = "instrument")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Instrument.findAll", query = "SELECT x FROM Instrument x"),
    @NamedQuery(name = "Instrument.findById", query = "SELECT x FROM Instrument x WHERE x.id = :id"),
    @NamedQuery(name = "Instrument.findByName", query = "SELECT x FROM Instrument x WHERE x.name = :name")})
public class Instrument implements Serializable, SphereEntity {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;
    // Marked non-optional, unlike acronym and mode, so a persisted Instrument is expected to carry
    // a name.
    @Basic(optional = false)
    @Column(name = "name")
    private String name;
    @Column(name = "acronym")
    private String acronym;
    @Column(name = "mode")
    private String mode;
    // mappedBy makes Recipe.instrumentId the owning side: adding a Recipe to this collection alone
    // writes no foreign key, and the Recipe's instrumentId must be set for the link to be stored.
    @OneToMany(mappedBy = "instrumentId")
    private Collection<Recipe> recipeCollection;

    // Keep-alive validation query of the persistence unit.
    public static final InstrumentJQLQuery QUERY = InstrumentJQLQuery.getInstance();

    // JPA needs this no-argument constructor to build instances when it loads rows.
    public Instrument() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAcronym() {
        return acronym;
    }

    public void setAcronym(String acronym) {
        this.acronym = acronym;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    // @XmlTransient keeps the recipe list out of the XML form of this @XmlRootElement class, which
    // then holds id, name, acronym and mode.
    @XmlTransient
    public Collection<Recipe> getRecipeCollection() {
        return recipeCollection;
    }

    public void setRecipeCollection(Collection<Recipe> recipeCollection) {
        this.recipeCollection = recipeCollection;
    }

    // Has no children in the entity tree: nothing is attached or detached.
    @Override
    public <E extends SphereEntity> boolean add(E child) {
        return false;
    }

    // Like add, answers false for any argument, null included, and leaves recipeCollection as it
    // was.
    @Override
    public <E extends SphereEntity> boolean remove(E child) {
        return false;
    }

    @Override
    public int hashCode() {
        // Id 3 hashes to 3; an unsaved instrument with a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Instrument)) {
            return false;
        }
        Instrument other = (Instrument) object;
        // Ids 3 and 3 give true whatever the names; a null id matches only another null id, so two
        // unsaved instruments compare equal.
        return this.id != null ? this.id.equals(other.id) : other.id == null;
    }

    @Override
    public String toString() {
        return "Instrument[ id=" + id + " ]";
    }

}
