/*
 * Maps one row of the person table, holding a database-generated id and a name, with named queries
 * to list all people or select by id or by name. Equality and hashing use the id only.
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
 * The author of a recipe.
 */
@Entity
@Table(name = "person")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Person.findAll", query = "SELECT x FROM Person x"),
    @NamedQuery(name = "Person.findById", query = "SELECT x FROM Person x WHERE x.id = :id"),
    @NamedQuery(name = "Person.findByName", query = "SELECT x FROM Person x WHERE x.name = :name")})
public class Person implements Serializable {

    private static final long serialVersionUID = 1L;
    // The database assigns the id on insert (IDENTITY), so a new Person has a null id until then.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;
    @Column(name = "name")
    private String name;

    public Person() {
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
        // Unsaved instances all hash to 0 and the hash changes when the id is set, so add a Person
        // to hash sets only after persisting.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Person)) {
            return false;
        }
        Person other = (Person) object;
        // Equal ids mean equal objects, and two null ids also compare equal.
        return this.id != null ? this.id.equals(other.id) : other.id == null;
    }

    @Override
    public String toString() {
        return "Person[ id=" + id + " ]";
    }

}
