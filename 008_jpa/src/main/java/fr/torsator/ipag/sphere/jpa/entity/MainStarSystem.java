/*
 * Maps a row of main_star_system, with a generated id and a name, and links it through two
 * many-to-many relations: it owns the join table main_star_system_star that ties systems to
 * MainStar rows, and it is the inverse side of StarCatalog's starSystemCollection. Named queries
 * list all systems or pick one by id or by exact name. Equality and hashing use the id only.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A star system grouping main stars, listed by star catalogs.
 */
@Entity
@Table(name = "main_star_system")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "MainStarSystem.findAll", query = "SELECT x FROM MainStarSystem x"),
    @NamedQuery(name = "MainStarSystem.findById", query = "SELECT x FROM MainStarSystem x WHERE x.id = :id"),
    @NamedQuery(name = "MainStarSystem.findByName", query = "SELECT x FROM MainStarSystem x WHERE x.name = :name")})
public class MainStarSystem implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;
    @Column(name = "name")
    private String name;
    // Inverse side: catalog membership is stored from StarCatalog.starSystemCollection, so edits
    // to this collection alone are not saved; it stays null on a new instance until set or loaded.
    @ManyToMany(mappedBy = "starSystemCollection")
    private Collection<StarCatalog> starCatalogCollection;
    // Owning side: each pair is one join-table row whose system_id refers to this row's id and
    // whose star_id refers to the MainStar's id, written from changes to this field. It starts as
    // an empty HashSet, so stars can be added to a new system without a null check.
    @JoinTable(name = "main_star_system_star", joinColumns = {
        @JoinColumn(name = "system_id", referencedColumnName = "id")}, inverseJoinColumns = {
        @JoinColumn(name = "star_id", referencedColumnName = "id")})
    @ManyToMany
    private Collection<MainStar> mainStarCollection = new HashSet<>();

    public MainStarSystem() {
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

    @XmlTransient
    public Collection<StarCatalog> getStarCatalogCollection() {
        return starCatalogCollection;
    }

    public void setStarCatalogCollection(Collection<StarCatalog> starCatalogCollection) {
        this.starCatalogCollection = starCatalogCollection;
    }

    @XmlTransient
    public Collection<MainStar> getMainStarCollection() {
        return mainStarCollection;
    }

    // Replaces the whole collection; on flush the provider brings the join-table rows in line with
    // the new contents.
    public void setMainStarCollection(Collection<MainStar> mainStarCollection) {
        this.mainStarCollection = mainStarCollection;
    }

    @Override
    public int hashCode() {
        // Id 9 hashes to 9; a system not yet saved has a null id and hashes to 0.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof MainStarSystem)) {
            return false;
        }
        MainStarSystem other = (MainStarSystem) object;
        // Ids 9 and 9 are equal whatever the names; two unsaved systems with null ids also compare
        // equal.
        return this.id != null ? this.id.equals(other.id) : other.id == null;
    }

    @Override
    public String toString() {
        return "MainStarSystem[ id=" + id + " ]";
    }

}
