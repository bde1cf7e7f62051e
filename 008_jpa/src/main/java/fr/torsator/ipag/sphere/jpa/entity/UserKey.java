/*
 * Maps one row of user_key: an alias, type and key string for a User linked through user_id, with
 * creation, last-login and expiration times and the last login IP. The key string is left out of
 * the XML form. Equality, hashing and the text form use only the generated id.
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
 * An access key of a user.
 */
@Entity
@Table(name = "user_key")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "UserKey.findAll", query = "SELECT x FROM UserKey x"),
    @NamedQuery(name = "UserKey.findById", query = "SELECT x FROM UserKey x WHERE x.id = :id")})
public class UserKey implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;
    @Column(name = "alias")
    private String alias;
    @Column(name = "type")
    private String type;
    // key is a keyword in several SQL dialects, so the column name is quoted to make it a
    // delimited identifier.
    @Column(name = "\"key\"")
    private String key;
    @Column(name = "last_login_ip")
    private String lastLoginIp;
    // All three dates keep date and time (TIMESTAMP); the mapping does not check expirationDate
    // against date or the current time.
    @Column(name = "date")
    @Temporal(TemporalType.TIMESTAMP)
    private Date date;
    @Column(name = "last_login_date")
    @Temporal(TemporalType.TIMESTAMP)
    private Date lastLoginDate;
    @Column(name = "expiration_date")
    @Temporal(TemporalType.TIMESTAMP)
    private Date expirationDate;
    // Owning side of the relation mirrored by User.userKeyCollection, so user_id is written from
    // this field.
    @JoinColumn(name = "user_id", referencedColumnName = "id")
    @ManyToOne
    private User userId;

    public UserKey() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    // XmlTransient drops the key from marshalled XML and ignores it when reading XML, so a key can
    // only be set through setKey.
    @XmlTransient
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLastLoginIp() {
        return lastLoginIp;
    }

    public void setLastLoginIp(String lastLoginIp) {
        this.lastLoginIp = lastLoginIp;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getLastLoginDate() {
        return lastLoginDate;
    }

    public void setLastLoginDate(Date lastLoginDate) {
        this.lastLoginDate = lastLoginDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    // Not hidden from XML, so a marshalled key includes its User, whose userKeyCollection is
    // itself excluded.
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
        if (!(object instanceof UserKey)) {
            return false;
        }
        UserKey other = (UserKey) object;
        // Equal by id; two keys not yet inserted both have null ids and compare equal.
        return this.id != null ? this.id.equals(other.id) : other.id == null;
    }

    @Override
    public String toString() {
        return "UserKey[ id=" + id + " ]";
    }

}
