/*
 * Maps a row of maintenance_helper: a generated id, a timestamp, and name, action, type and column
 * type stored as text, plus the inverse one-to-many list of MaintenanceHelperData rows, whose
 * maintenanceHelperId field holds the foreign key. Named queries list all rows or select one by id
 * or by exact name. Equality and hashing use the id only.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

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
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A maintenance action on a column, with the items it touches.
 */
@Entity
@Table(name = "maintenance_helper")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "MaintenanceHelper.findAll", query = "SELECT x FROM MaintenanceHelper x"),
    @NamedQuery(name = "MaintenanceHelper.findById", query = "SELECT x FROM MaintenanceHelper x WHERE x.id = :id"),
    @NamedQuery(name = "MaintenanceHelper.findByName", query = "SELECT x FROM MaintenanceHelper x WHERE x.name = :name")})
public class MaintenanceHelper implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;
    // TIMESTAMP keeps the time of day as well as the date in the date column.
    @Column(name = "date")
    @Temporal(TemporalType.TIMESTAMP)
    private Date date;
    @Column(name = "name")
    private String name;
    // action, type and columnType are free text; nothing here converts or checks their values.
    @Column(name = "action")
    private String action;
    @Column(name = "type")
    private String type;
    @Column(name = "column_type")
    private String columnType;
    // Inverse side: a MaintenanceHelperData row is attached only when its maintenanceHelperId is
    // set, and adding it to this collection alone writes nothing. The field is null on a new
    // instance until set or loaded.
    @OneToMany(mappedBy = "maintenanceHelperId")
    private Collection<MaintenanceHelperData> maintenanceHelperDataCollection;

    public MaintenanceHelper() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getColumnType() {
        return columnType;
    }

    public void setColumnType(String columnType) {
        this.columnType = columnType;
    }

    // Excluded from XML, so the XML form of a helper holds id, date, name, action, type and
    // columnType only.
    @XmlTransient
    public Collection<MaintenanceHelperData> getMaintenanceHelperDataCollection() {
        return maintenanceHelperDataCollection;
    }

    public void setMaintenanceHelperDataCollection(Collection<MaintenanceHelperData> maintenanceHelperDataCollection) {
        this.maintenanceHelperDataCollection = maintenanceHelperDataCollection;
    }

    @Override
    public int hashCode() {
        // Id 6 hashes to 6; a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof MaintenanceHelper)) {
            return false;
        }
        MaintenanceHelper other = (MaintenanceHelper) object;
        // Ids 6 and 6 are equal even with different actions; two null ids are equal, a null id and
        // 6 are not.
        return this.id != null ? this.id.equals(other.id) : other.id == null;
    }

    @Override
    public String toString() {
        return "MaintenanceHelper[ id=" + id + " ]";
    }

}
