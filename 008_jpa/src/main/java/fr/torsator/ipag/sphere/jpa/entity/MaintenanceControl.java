/*
 * Maps a row of maintenance_control: a generated id, a timer file name, a start timestamp and a
 * status text, plus many-to-one links to the Batch and the User it concerns through batch_id and
 * user_id. Named queries return all rows or one by id; there is no lookup by name. Equality and
 * hashing use the id only.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.io.Serializable;
import java.util.Date;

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
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Control record of a maintenance run.
 */
@Entity
@Table(name = "maintenance_control")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "MaintenanceControl.findAll", query = "SELECT x FROM MaintenanceControl x"),
    @NamedQuery(name = "MaintenanceControl.findById", query = "SELECT x FROM MaintenanceControl x WHERE x.id = :id")})
public class MaintenanceControl implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;
    @Column(name = "timer_filename")
    private String timerFilename;
    // TIMESTAMP keeps both the date and the time of day in start_time, where a DATE mapping would
    // keep only the day.
    @Column(name = "start_time")
    @Temporal(TemporalType.TIMESTAMP)
    private Date startTime;
    @Column(name = "status")
    private String status;
    // This side owns the foreign key, so setting batchId here is what writes batch_id; a null
    // Batch leaves the column null.
    @JoinColumn(name = "batch_id", referencedColumnName = "id")
    @ManyToOne
    private Batch batchId;
    // Owns user_id in the same way; the User is loaded with the record by default, as for any
    // @ManyToOne.
    @JoinColumn(name = "user_id", referencedColumnName = "id")
    @ManyToOne
    private User userId;

    public MaintenanceControl() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTimerFilename() {
        return timerFilename;
    }

    public void setTimerFilename(String timerFilename) {
        this.timerFilename = timerFilename;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    // @XmlTransient drops the batch from the XML form, while getUserId below has no such mark, so
    // the user is marshalled along with the record.
    @XmlTransient
    public Batch getBatchId() {
        return batchId;
    }

    public void setBatchId(Batch batchId) {
        this.batchId = batchId;
    }

    public User getUserId() {
        return userId;
    }

    public void setUserId(User userId) {
        this.userId = userId;
    }

    @Override
    public int hashCode() {
        // Id 4 hashes to 4; a record not yet saved hashes to 0.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof MaintenanceControl)) {
            return false;
        }
        MaintenanceControl other = (MaintenanceControl) object;
        // Ids 4 and 4 are equal even with different statuses; a null id equals only another null
        // id.
        return this.id != null ? this.id.equals(other.id) : other.id == null;
    }

    @Override
    public String toString() {
        return "MaintenanceControl[ id=" + id + " ]";
    }

}
