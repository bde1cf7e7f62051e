/*
 * JPA entity for a row of the file_star table, a link row holding foreign keys to one Star and one
 * File, with identity and equality based only on the database id.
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
 * Links a file to a star it shows.
 */
@Entity
@Table(name = "file_star")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "FileStar.findAll", query = "SELECT x FROM FileStar x"),
    @NamedQuery(name = "FileStar.findById", query = "SELECT x FROM FileStar x WHERE x.id = :id")})
public class FileStar implements Serializable {

    private static final long serialVersionUID = 1L;
    // Filled by the database identity column on insert, so null on a new link.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;
    // Both references are owning many-to-one sides, so setting them writes star_id and file_id.
    @JoinColumn(name = "star_id", referencedColumnName = "id")
    @ManyToOne
    private Star star;
    @JoinColumn(name = "file_id", referencedColumnName = "id")
    @ManyToOne
    private File file;

    public FileStar() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    // Only the star is transient for JAXB; getFile is not, so the XML form carries the linked
    // file.
    @XmlTransient
    public Star getStar() {
        return star;
    }

    public void setStar(Star star) {
        this.star = star;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    @Override
    public int hashCode() {
        // Hash depends only on id and changes from 0 once the link is persisted.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof FileStar)) {
            return false;
        }
        FileStar other = (FileStar) object;
        // A null id equals only a null id, so two unsaved links compare equal even when they join
        // different stars and files.
        return this.id != null ? this.id.equals(other.id) : other.id == null;
    }

    @Override
    public String toString() {
        return "FileStar[ id=" + id + " ]";
    }

}
