/*
 * Maps one row of perf_server to an object with a database-generated id, a few text and numeric
 * columns, and two inverse lists of the perf recipes and perf processes that point at this server.
 * Three named queries fetch all servers or filter by id or by name. Identity, hashing and the text
 * form all rest on the id alone, and both child lists are kept out of XML output.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.io.Serializable;
import java.util.Collection;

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
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A computing server whose performance is recorded.
 */
@Entity
@Table(name = "perf_server")
@XmlRootElement
@NamedQueries({
    // findByName filters on a column this mapping does not mark unique, so it can yield several
    // rows; use getResultList unless the database guarantees one.
    @NamedQuery(name = "PerfServer.findAll", query = "SELECT x FROM PerfServer x"),
    @NamedQuery(name = "PerfServer.findById", query = "SELECT x FROM PerfServer x WHERE x.id = :id"),
    @NamedQuery(name = "PerfServer.findByName", query = "SELECT x FROM PerfServer x WHERE x.name = :name")})
public class PerfServer implements Serializable {

    private static final long serialVersionUID = 1L;
    // IDENTITY lets the database assign the id on insert, so it stays null on a new object until
    // the insert is flushed.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;
    @Column(name = "name")
    private String name;
    @Column(name = "type")
    private String type;
    // isUsed and status are kept as raw column text, not booleans or enums; nothing here checks
    // their values.
    @Column(name = "is_used")
    private String isUsed;
    @Column(name = "status")
    private String status;
    @Column(name = "cores")
    private Integer cores;
    @Column(name = "memory")
    private Integer memory;
    @Column(name = "memcore")
    private Integer memcore;
    // mappedBy makes PerfRecipe.perfServer, and below PerfProcess.perfServer, the owning side: the
    // foreign key is written from there, so adding to these collections alone stores nothing.
    @OneToMany(mappedBy = "perfServer")
    private Collection<PerfRecipe> perfRecipeCollection;
    @OneToMany(mappedBy = "perfServer")
    private Collection<PerfProcess> perfProcessCollection;

    public PerfServer() {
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIsUsed() {
        return isUsed;
    }

    public void setIsUsed(String isUsed) {
        this.isUsed = isUsed;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getCores() {
        return cores;
    }

    public void setCores(Integer cores) {
        this.cores = cores;
    }

    public Integer getMemory() {
        return memory;
    }

    public void setMemory(Integer memory) {
        this.memory = memory;
    }

    public Integer getMemcore() {
        return memcore;
    }

    public void setMemcore(Integer memcore) {
        this.memcore = memcore;
    }

    @XmlTransient
    public Collection<PerfRecipe> getPerfRecipeCollection() {
        return perfRecipeCollection;
    }

    public void setPerfRecipeCollection(Collection<PerfRecipe> perfRecipeCollection) {
        this.perfRecipeCollection = perfRecipeCollection;
    }

    @XmlTransient
    public Collection<PerfProcess> getPerfProcessCollection() {
        return perfProcessCollection;
    }

    public void setPerfProcessCollection(Collection<PerfProcess> perfProcessCollection) {
        this.perfProcessCollection = perfProcessCollection;
    }

    @Override
    public int hashCode() {
        // The hash comes from the id only, so every unsaved server hashes to 0 and the hash
        // changes once the id is assigned; an instance put in a hash set before persisting can no
        // longer be found there afterwards.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof PerfServer)) {
            return false;
        }
        PerfServer other = (PerfServer) object;
        // Two instances are equal when their ids are equal, including when both ids are null.
        return this.id != null ? this.id.equals(other.id) : other.id == null;
    }

    @Override
    public String toString() {
        return "PerfServer[ id=" + id + " ]";
    }

}
