/*
 * Maps one row of the user table: credentials, profile text, role and status strings, last-login
 * data and creation time, plus a label that is not persisted. Two many-to-many collections declare
 * the workspace_user and workspace_group_user join tables and so own those rows. They are the only
 * collections created non-null, and the add and remove helpers edit just these two. The remaining
 * one-to-many collections are inverse sides mirroring foreign keys held by Workspace,
 * WorkspaceGroup and other entities that point back to a User. Equality, hashing and toString
 * depend only on the generated id.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A user of the server. Owns workspaces and groups (authored collections, suffix 1) and
 * has others shared with him (owning sides of the sharing join tables).
 */
@Entity
@Table(name = "user")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "User.findAll", query = "SELECT x FROM User x"),
    @NamedQuery(name = "User.findById", query = "SELECT x FROM User x WHERE x.id = :id"),
    @NamedQuery(name = "User.findByLogin", query = "SELECT x FROM User x WHERE x.login = :login")})
public class User implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;
    @Basic(optional = false)
    @Column(name = "login")
    private String login;
    @Column(name = "password")
    private String password;
    @Column(name = "email")
    private String email;
    @Column(name = "display")
    private String display;
    @Column(name = "ident")
    private String ident;
    @Column(name = "role")
    private String role;
    @Column(name = "settings")
    private String settings;
    // deleted and restricted are plain strings, not booleans; this class attaches no meaning to
    // their values.
    @Column(name = "deleted")
    private String deleted;
    @Column(name = "restricted")
    private String restricted;
    @Column(name = "last_login_ip")
    private String lastLoginIp;
    @Column(name = "last_login_date")
    @Temporal(TemporalType.TIMESTAMP)
    private Date lastLoginDate;
    @Column(name = "creation_date")
    @Temporal(TemporalType.TIMESTAMP)
    private Date creationDate;
    // This side declares the workspace_user join table, so adding or removing a Workspace here is
    // what inserts or deletes join rows. The field starts as an empty HashSet so the sharing
    // helpers work on a User built with new.
    @JoinTable(name = "workspace_user", joinColumns = {
        @JoinColumn(name = "user_id", referencedColumnName = "id")}, inverseJoinColumns = {
        @JoinColumn(name = "workspace_id", referencedColumnName = "id")})
    @ManyToMany
    private Collection<Workspace> workspaceCollection = new HashSet<>();
    // Inverse side keyed on Workspace.userId, so the link is stored by setting it on the
    // Workspace. This field is null on a User built with new.
    @OneToMany(mappedBy = "userId")
    private Collection<Workspace> workspaceCollection1;
    // Same pattern for groups: this side declares workspace_group_user, so changes here write its
    // rows, and the field also starts as an empty HashSet.
    @JoinTable(name = "workspace_group_user", joinColumns = {
        @JoinColumn(name = "user_id", referencedColumnName = "id")}, inverseJoinColumns = {
        @JoinColumn(name = "workspace_group_id", referencedColumnName = "id")})
    @ManyToMany
    private Collection<WorkspaceGroup> workspaceGroupCollection = new HashSet<>();
    // Inverse side keyed on WorkspaceGroup.authorId rather than userId.
    @OneToMany(mappedBy = "authorId")
    private Collection<WorkspaceGroup> workspaceGroupCollection1;
    // This collection and the eight after it are inverse sides keyed on a userId field in each
    // target entity; all are null on a User built with new, so code must check for null before
    // iterating them.
    @OneToMany(mappedBy = "userId")
    private Collection<Process> processCollection;
    @OneToMany(mappedBy = "userId")
    private Collection<Batch> batchCollection;
    @OneToMany(mappedBy = "userId")
    private Collection<RawData> rawDataCollection;
    @OneToMany(mappedBy = "userId")
    private Collection<ReducedData> reducedDataCollection;
    @OneToMany(mappedBy = "userId")
    private Collection<Session> sessionCollection;
    @OneToMany(mappedBy = "userId")
    private Collection<SessionLog> sessionLogCollection;
    @OneToMany(mappedBy = "userId")
    private Collection<UserKey> userKeyCollection;
    @OneToMany(mappedBy = "userId")
    private Collection<MaintenanceControl> maintenanceControlCollection;
    @OneToMany(mappedBy = "userId")
    private Collection<Executable> executableCollection;
    // Not stored: the name shown for the user, given by the server or User(int, String).
    @Transient
    private String label;

    public User() {
    }

    // Only the id is set, parsed from its text form.
    public User(String id) {
        // Integer.valueOf throws NumberFormatException for null or non-numeric text; every other
        // field stays null, so getLabel on such a User returns null.
        this.id = Integer.valueOf(id);
    }

    public User(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    // Excluded from XML in both directions, so the password never appears in marshalled output and
    // cannot be set from XML.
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

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getIdent() {
        return ident;
    }

    public void setIdent(String ident) {
        this.ident = ident;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getSettings() {
        return settings;
    }

    public void setSettings(String settings) {
        this.settings = settings;
    }

    public String getDeleted() {
        return deleted;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public String getRestricted() {
        return restricted;
    }

    public void setRestricted(String restricted) {
        this.restricted = restricted;
    }

    public String getLastLoginIp() {
        return lastLoginIp;
    }

    public void setLastLoginIp(String lastLoginIp) {
        this.lastLoginIp = lastLoginIp;
    }

    public Date getLastLoginDate() {
        return lastLoginDate;
    }

    public void setLastLoginDate(Date lastLoginDate) {
        this.lastLoginDate = lastLoginDate;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    // Every collection getter is XmlTransient, so the XML form of a User carries only scalar
    // properties; entities that include their User in XML, such as Session, therefore do not loop
    // back.
    @XmlTransient
    public Collection<Workspace> getWorkspaceCollection() {
        return workspaceCollection;
    }

    // Replacing the collection with null makes addSharedWorkspace and removeSharedWorkspace throw
    // NullPointerException.
    public void setWorkspaceCollection(Collection<Workspace> workspaceCollection) {
        this.workspaceCollection = workspaceCollection;
    }

    @XmlTransient
    public Collection<Workspace> getWorkspaceCollection1() {
        return workspaceCollection1;
    }

    public void setWorkspaceCollection1(Collection<Workspace> workspaceCollection1) {
        this.workspaceCollection1 = workspaceCollection1;
    }

    @XmlTransient
    public Collection<WorkspaceGroup> getWorkspaceGroupCollection() {
        return workspaceGroupCollection;
    }

    public void setWorkspaceGroupCollection(Collection<WorkspaceGroup> workspaceGroupCollection) {
        this.workspaceGroupCollection = workspaceGroupCollection;
    }

    @XmlTransient
    public Collection<WorkspaceGroup> getWorkspaceGroupCollection1() {
        return workspaceGroupCollection1;
    }

    public void setWorkspaceGroupCollection1(Collection<WorkspaceGroup> workspaceGroupCollection1) {
        this.workspaceGroupCollection1 = workspaceGroupCollection1;
    }

    @XmlTransient
    public Collection<Process> getProcessCollection() {
        return processCollection;
    }

    public void setProcessCollection(Collection<Process> processCollection) {
        this.processCollection = processCollection;
    }

    @XmlTransient
    public Collection<Batch> getBatchCollection() {
        return batchCollection;
    }

    public void setBatchCollection(Collection<Batch> batchCollection) {
        this.batchCollection = batchCollection;
    }

    @XmlTransient
    public Collection<RawData> getRawDataCollection() {
        return rawDataCollection;
    }

    public void setRawDataCollection(Collection<RawData> rawDataCollection) {
        this.rawDataCollection = rawDataCollection;
    }

    @XmlTransient
    public Collection<ReducedData> getReducedDataCollection() {
        return reducedDataCollection;
    }

    public void setReducedDataCollection(Collection<ReducedData> reducedDataCollection) {
        this.reducedDataCollection = reducedDataCollection;
    }

    @XmlTransient
    public Collection<Session> getSessionCollection() {
        return sessionCollection;
    }

    public void setSessionCollection(Collection<Session> sessionCollection) {
        this.sessionCollection = sessionCollection;
    }

    @XmlTransient
    public Collection<SessionLog> getSessionLogCollection() {
        return sessionLogCollection;
    }

    public void setSessionLogCollection(Collection<SessionLog> sessionLogCollection) {
        this.sessionLogCollection = sessionLogCollection;
    }

    @XmlTransient
    public Collection<UserKey> getUserKeyCollection() {
        return userKeyCollection;
    }

    public void setUserKeyCollection(Collection<UserKey> userKeyCollection) {
        this.userKeyCollection = userKeyCollection;
    }

    @XmlTransient
    public Collection<MaintenanceControl> getMaintenanceControlCollection() {
        return maintenanceControlCollection;
    }

    public void setMaintenanceControlCollection(Collection<MaintenanceControl> maintenanceControlCollection) {
        this.maintenanceControlCollection = maintenanceControlCollection;
    }

    @XmlTransient
    public Collection<Executable> getExecutableCollection() {
        return executableCollection;
    }

    public void setExecutableCollection(Collection<Executable> executableCollection) {
        this.executableCollection = executableCollection;
    }

    // Falls back on the display name, then the login, when no label was given.
    public String getLabel() {
        // For example, with label and display null and login "obs1", the result is "obs1"; once
        // display is set to "Observer", it wins over the login.
        return label != null ? label : display != null ? display : login;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean addSharedWorkspace(Workspace w) {
        // Returns true only when w was absent and got added, so adding the same workspace twice
        // gives true, then false. The contains check keeps duplicates out even if the setter
        // installed a List.
        return !workspaceCollection.contains(w) && workspaceCollection.add(w);
    }

    public boolean removeSharedWorkspace(Workspace w) {
        // Returns true when w was present and removed; false leaves the collection unchanged.
        return workspaceCollection.remove(w);
    }

    public boolean addSharedWorkspaceGroup(WorkspaceGroup g) {
        // Same rule as addSharedWorkspace, applied to workspace groups and the
        // workspace_group_user rows.
        return !workspaceGroupCollection.contains(g) && workspaceGroupCollection.add(g);
    }

    public boolean removeSharedWorkspaceGroup(WorkspaceGroup g) {
        return workspaceGroupCollection.remove(g);
    }

    @Override
    public int hashCode() {
        // An unsaved User hashes to 0 and the hash changes once the id is assigned, so a new User
        // should get its id before being placed in a hash-based collection.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof User)) {
            return false;
        }
        User other = (User) object;
        // Equal when ids match: User("5") equals User(5, "x") because both hold Integer 5, and two
        // users with no id also compare equal.
        return this.id != null ? this.id.equals(other.id) : other.id == null;
    }

    @Override
    public String toString() {
        return "User[ id=" + id + " ]";
    }

}
