/*
 * Maps a row of frame_type to an entity with a database-generated id and a free name column, and
 * declares named queries that list all rows or select one by id or by exact name. Equality and
 * hashing rest on the id alone, so the name plays no part in comparisons.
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
 * A kind of frame (science, dark, flat, ...).
 */
@Entity
@Table(name = "frame_type")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "FrameType.findAll", query = "SELECT x FROM FrameType x"),
    @NamedQuery(name = "FrameType.findById", query = "SELECT x FROM FrameType x WHERE x.id = :id"),
    @NamedQuery(name = "FrameType.findByName", query = "SELECT x FROM FrameType x WHERE x.name = :name")})
public class FrameType implements Serializable {

    private static final long serialVersionUID = 1L;
    // IDENTITY generation leaves id null until the database assigns it on insert, which is why
    // hashCode and equals below handle a null id.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;
    @Column(name = "name")
    private String name;

    public FrameType() {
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

    @Override
    public int hashCode() {
        // Integer.hashCode is the value itself, so id 42 hashes to 42; while id is null the hash
        // is 0.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof FrameType)) {
            return false;
        }
        FrameType other = (FrameType) object;
        // Ids 7 and 7 are equal whatever the names; two null ids are also equal, while null
        // against 7 is not.
        return this.id != null ? this.id.equals(other.id) : other.id == null;
    }

    @Override
    public String toString() {
        return "FrameType[ id=" + id + " ]";
    }

}
