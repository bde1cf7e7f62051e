/*
 * Maps a row of maintenance_helper_data: a generated id, a bare integer itemId, and the owning
 * many-to-one link to its MaintenanceHelper through maintenance_helper_id. Named queries return
 * all rows or one by id. Equality and hashing use the id only.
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
 * An item touched by a maintenance helper.
 */
@Entity
@Table(name = "maintenance_helper_data")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "MaintenanceHelperData.findAll", query = "SELECT x FROM MaintenanceHelperData x"),
    @NamedQuery(name = "MaintenanceHelperData.findById", query = "SELECT x FROM MaintenanceHelperData x WHERE x.id = :id")})
public class MaintenanceHelperData implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;
    // A plain Integer column, not a relation, so no foreign key or join follows from it.
    @Column(name = "item_id")
    private Integer itemId;
    // Owning side of MaintenanceHelper's data list: setting this field writes
    // maintenance_helper_id, and the helper's in-memory collection only reflects it if it is
    // updated too.
    @JoinColumn(name = "maintenance_helper_id", referencedColumnName = "id")
    @ManyToOne
    private MaintenanceHelper maintenanceHelperId;

    public MaintenanceHelperData() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getItemId() {
        return itemId;
    }

    public void setItemId(Integer itemId) {
        this.itemId = itemId;
    }

    // Excluded from XML, so the XML form carries id and itemId only.
    @XmlTransient
    public MaintenanceHelper getMaintenanceHelperId() {
        return maintenanceHelperId;
    }

    public void setMaintenanceHelperId(MaintenanceHelper maintenanceHelperId) {
        this.maintenanceHelperId = maintenanceHelperId;
    }

    @Override
    public int hashCode() {
        // Id 8 hashes to 8; a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof MaintenanceHelperData)) {
            return false;
        }
        MaintenanceHelperData other = (MaintenanceHelperData) object;
        // Ids 8 and 8 are equal whatever their itemId; a null id matches only a null id.
        return this.id != null ? this.id.equals(other.id) : other.id == null;
    }

    @Override
    public String toString() {
        return "MaintenanceHelperData[ id=" + id + " ]";
    }

}
