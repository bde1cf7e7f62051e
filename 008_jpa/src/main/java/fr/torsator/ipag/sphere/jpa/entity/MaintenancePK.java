/*
 * Embeddable composite key of four non-optional columns: a timestamp, a type text, an int id and a
 * variable name. Equality and hashing cover all four fields, so two keys match only when every
 * part matches, as a JPA key class needs for lookups and caching.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Composite primary key of maintenance: the date, type, id and variable of a change.
 */
@Embeddable
public class MaintenancePK implements Serializable {
    @Basic(optional = false)
    @Column(name = "date")
    @Temporal(TemporalType.TIMESTAMP)
    private Date date;
    @Basic(optional = false)
    @Column(name = "type")
    private String type;
    /**
     * Declared int, not Integer, so a key made with the no-argument constructor has id 0 rather
     * than null.
     */
    @Basic(optional = false)
    @Column(name = "id")
    private int id;
    @Basic(optional = false)
    @Column(name = "variable")
    private String variable;

    public MaintenancePK() {
    }

    public MaintenancePK(Date date, String type, int id, String variable) {
        this.date = date;
        this.type = type;
        this.id = id;
        this.variable = variable;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getVariable() {
        return variable;
    }

    public void setVariable(String variable) {
        this.variable = variable;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal keys get equal hashes; a null
        // date or type counts as 0 in the mix.
        return Objects.hash(date, type, id, variable);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof MaintenancePK)) {
            return false;
        }
        MaintenancePK other = (MaintenancePK) object;
        // Two keys with the same date, type and id 5 but variables "a" and "b" are different; the
        // dates compare by their millisecond value.
        return id == other.id && Objects.equals(date, other.date) && Objects.equals(type, other.type)
                && Objects.equals(variable, other.variable);
    }

    @Override
    public String toString() {
        return "MaintenancePK[ date=" + date + ", type=" + type + ", id=" + id + ", variable=" + variable + " ]";
    }

}
