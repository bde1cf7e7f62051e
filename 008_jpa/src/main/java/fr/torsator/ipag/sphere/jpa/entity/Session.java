/*
 * Maps one row of the session table: a session string, client IP, origin text, last action and the
 * creation_date and until_date times, linked to a User through user_id. Equality, hashing and the
 * text form rest on the database-generated id.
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
 * A web session of a user.
 */
@Entity
@Table(name = "session")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Session.findAll", query = "SELECT x FROM Session x"),
    @NamedQuery(name = "Session.findById", query = "SELECT x FROM Session x WHERE x.id = :id")})
public class Session implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;
    @Column(name = "session")
    private String session;
    @Column(name = "ip")
    private String ip;
    // from is an SQL keyword, so the column name is wrapped in double quotes, making it a
    // delimited identifier the database accepts as a column name.
    @Column(name = "\"from\"")
    private String from;
    @Column(name = "last_action")
    private String lastAction;
    // Both dates keep date and time (TIMESTAMP); the mapping does not require untilDate to follow
    // creationDate.
    @Column(name = "creation_date")
    @Temporal(TemporalType.TIMESTAMP)
    private Date creationDate;
    @Column(name = "until_date")
    @Temporal(TemporalType.TIMESTAMP)
    private Date untilDate;
    // Owning side of the relation that User.sessionCollection mirrors through mappedBy userId, so
    // user_id is written only from this field.
    @JoinColumn(name = "user_id", referencedColumnName = "id")
    @ManyToOne
    private User userId;

    public Session() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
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

    public String getLastAction() {
        return lastAction;
    }

    public void setLastAction(String lastAction) {
        this.lastAction = lastAction;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Date getUntilDate() {
        return untilDate;
    }

    public void setUntilDate(Date untilDate) {
        this.untilDate = untilDate;
    }

    // Not marked XmlTransient, so the XML form of a Session includes its User; User hides its
    // sessionCollection from XML, so the output does not loop back.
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
        if (!(object instanceof Session)) {
            return false;
        }
        Session other = (Session) object;
        // Equal by id only; two unsaved sessions, both with null ids, compare equal.
        return this.id != null ? this.id.equals(other.id) : other.id == null;
    }

    @Override
    public String toString() {
        return "Session[ id=" + id + " ]";
    }

}
