/*
 * JPA entity for a row of the executable table, holding a name and a foreign key to the User it
 * belongs to, with a named query to look an executable up by name.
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

/**
 * A program a recipe runs.
 */
@Entity
@Table(name = "executable")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Executable.findAll", query = "SELECT x FROM Executable x"),
    @NamedQuery(name = "Executable.findById", query = "SELECT x FROM Executable x WHERE x.id = :id"),
    @NamedQuery(name = "Executable.findByName", query = "SELECT x FROM Executable x WHERE x.name = :name")})
public class Executable implements Serializable {

    private static final long serialVersionUID = 1L;
    // Assigned by the database identity column on insert, so it is null on a new instance.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;
    @Column(name = "name")
    private String name;
    // Holds the User entity through user_id despite the Id suffix.
    @JoinColumn(name = "user_id", referencedColumnName = "id")
    @ManyToOne
    private User userId;

    public Executable() {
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

    // Unlike the references in the other entities shown, this getter is not transient for JAXB, so
    // the user is written into the XML form.
    public User getUserId() {
        return userId;
    }

    public void setUserId(User userId) {
        this.userId = userId;
    }

    @Override
    public int hashCode() {
        // Hash depends only on id and moves from 0 once the executable is persisted.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Executable)) {
            return false;
        }
        Executable other = (Executable) object;
        // A null id equals only another null id, so unsaved executables compare equal.
        return this.id != null ? this.id.equals(other.id) : other.id == null;
    }

    @Override
    public String toString() {
        return "Executable[ id=" + id + " ]";
    }

}
