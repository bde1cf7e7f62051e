/*
 * Maps one row of request_user: the requested login name, password, email, client IP and request
 * time, keyed by a database-generated id. It has no relations to other entities, and equality,
 * hashing and the text form use only the id.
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
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A pending request for a user account.
 */
@Entity
@Table(name = "request_user")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "RequestUser.findAll", query = "SELECT x FROM RequestUser x"),
    @NamedQuery(name = "RequestUser.findById", query = "SELECT x FROM RequestUser x WHERE x.id = :id")})
public class RequestUser implements Serializable {

    private static final long serialVersionUID = 1L;
    // The database generates the id on insert, so it stays null on a new request until its row is
    // stored.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;
    @Column(name = "ident")
    private String ident;
    @Column(name = "password")
    private String password;
    @Column(name = "email")
    private String email;
    // Held as free text; the mapping enforces no address format.
    @Column(name = "request_ip")
    private String requestIp;
    // TIMESTAMP keeps both the date and the time of the request.
    @Column(name = "request_date")
    @Temporal(TemporalType.TIMESTAMP)
    private Date requestDate;

    public RequestUser() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getIdent() {
        return ident;
    }

    public void setIdent(String ident) {
        this.ident = ident;
    }

    // XmlTransient keeps the password out of the XML form and makes JAXB ignore it when reading
    // XML, so it can only be set through setPassword.
    @XmlTransient
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRequestIp() {
        return requestIp;
    }

    public void setRequestIp(String requestIp) {
        this.requestIp = requestIp;
    }

    public Date getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(Date requestDate) {
        this.requestDate = requestDate;
    }

    @Override
    public int hashCode() {
        // An unsaved request hashes to 0; the value changes once the id is generated.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof RequestUser)) {
            return false;
        }
        RequestUser other = (RequestUser) object;
        // Equal by id only, so two unsaved requests with null ids compare equal.
        return this.id != null ? this.id.equals(other.id) : other.id == null;
    }

    @Override
    public String toString() {
        return "RequestUser[ id=" + id + " ]";
    }

}
