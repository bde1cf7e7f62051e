/*
 * Maps one row of session_log, recording a time, client IP and origin text for a User linked
 * through user_id. Beyond getters and setters, it has only id-based equality, hashing and text
 * form.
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

/**
 * A login record of a user.
 */
@Entity
@Table(name = "session_log")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "SessionLog.findAll", query = "SELECT x FROM SessionLog x"),
    @NamedQuery(name = "SessionLog.findById", query = "SELECT x FROM SessionLog x WHERE x.id = :id")})
public class SessionLog implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;
    // Stored with both date and time (TIMESTAMP).
    @Column(name = "date")
    @Temporal(TemporalType.TIMESTAMP)
    private Date date;
    @Column(name = "ip")
    private String ip;
    // The column name is quoted because from is an SQL keyword; the quotes make it a delimited
    // identifier.
    @Column(name = "\"from\"")
    private String from;
    // Owning side of the relation whose inverse is User.sessionLogCollection, so setting this
    // field is what writes user_id.
    @JoinColumn(name = "user_id", referencedColumnName = "id")
    @ManyToOne
    private User userId;

    public SessionLog() {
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

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    // Not hidden from XML, so a marshalled log entry carries its User, whose sessionLogCollection
    // is itself excluded.
    public User getUserId() {
        return userId;
    }

    public void setUserId(User userId) {
        this.userId = userId;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof SessionLog)) {
            return false;
        }
        SessionLog other = (SessionLog) object;
        // Equal by id; unsaved entries with null ids are equal to each other and all hash to 0.
        return this.id != null ? this.id.equals(other.id) : other.id == null;
    }

    @Override
    public String toString() {
        return "SessionLog[ id=" + id + " ]";
    }

}
