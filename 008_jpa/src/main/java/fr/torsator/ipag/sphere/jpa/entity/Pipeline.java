/*
 * Maps one row of the pipeline table and plugs it into the SphereEntity contract, where its name
 * is the version column: getName and setName read and write the same field as getVersion and
 * setVersion. The deprecated flag is nullable in storage, and isDeprecated turns it into a plain
 * boolean. Recipes, processes and workflows that reference the pipeline are exposed as inverse
 * collections hidden from XML, and identity rests on the generated id alone.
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
 * An installed version of the data reduction pipeline. Its name is its version.
 */
@Entity
@Table(name = "pipeline")
@XmlRootElement
@NamedQueries({
    // findByVersion is also the lookup by SphereEntity name, since both map to the version column.
    @NamedQuery(name = "Pipeline.findAll", query = "SELECT x FROM Pipeline x"),
    @NamedQuery(name = "Pipeline.findById", query = "SELECT x FROM Pipeline x WHERE x.id = :id"),
    @NamedQuery(name = "Pipeline.findByVersion", query = "SELECT x FROM Pipeline x WHERE x.version = :version")})
public class Pipeline implements Serializable, SphereEntity {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;
    // version is mapped non-optional, so a Pipeline whose version or name was never set, or was
    // set to null, may be refused by the provider on persist.
    @Basic(optional = false)
    @Column(name = "version")
    private String version;
    @Column(name = "type")
    private String type;
    @Column(name = "directory")
    private String directory;
    @Column(name = "lib_directory")
    private String libDirectory;
    @Column(name = "build")
    private String build;
    @Column(name = "notes")
    private String notes;
    @Column(name = "is_current_version")
    private String isCurrentVersion;
    // Boolean rather than boolean, so a null column reads back as null; use isDeprecated when a
    // yes or no answer is needed.
    @Column(name = "deprecated")
    private Boolean deprecated;
    // TIMESTAMP keeps both the date and the time of day of the install.
    @Column(name = "install_date")
    @Temporal(TemporalType.TIMESTAMP)
    private Date installDate;
    // Each list is the inverse side of a many-to-one on the child, keyed by the field named in
    // mappedBy; processes link through Process.dataPipelineId rather than pipelineId. The foreign
    // keys are written from the child side, so set the child's field to change a link.
    @OneToMany(mappedBy = "pipelineId")
    private Collection<Recipe> recipeCollection;
    @OneToMany(mappedBy = "dataPipelineId")
    private Collection<Process> processCollection;
    @OneToMany(mappedBy = "pipelineId")
    private Collection<Workflow> workflowCollection;

    public Pipeline() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public String getLibDirectory() {
        return libDirectory;
    }

    public void setLibDirectory(String libDirectory) {
        this.libDirectory = libDirectory;
    }

    public String getBuild() {
        return build;
    }

    public void setBuild(String build) {
        this.build = build;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getIsCurrentVersion() {
        return isCurrentVersion;
    }

    public void setIsCurrentVersion(String isCurrentVersion) {
        this.isCurrentVersion = isCurrentVersion;
    }

    public Boolean getDeprecated() {
        return deprecated;
    }

    public void setDeprecated(Boolean deprecated) {
        this.deprecated = deprecated;
    }

    public Date getInstallDate() {
        return installDate;
    }

    public void setInstallDate(Date installDate) {
        this.installDate = installDate;
    }

    @XmlTransient
    public Collection<Recipe> getRecipeCollection() {
        return recipeCollection;
    }

    public void setRecipeCollection(Collection<Recipe> recipeCollection) {
        this.recipeCollection = recipeCollection;
    }

    @XmlTransient
    public Collection<Process> getProcessCollection() {
        return processCollection;
    }

    public void setProcessCollection(Collection<Process> processCollection) {
        this.processCollection = processCollection;
    }

    @XmlTransient
    public Collection<Workflow> getWorkflowCollection() {
        return workflowCollection;
    }

    public void setWorkflowCollection(Collection<Workflow> workflowCollection) {
        this.workflowCollection = workflowCollection;
    }

    // A null flag counts as not deprecated.
    @XmlTransient
    public boolean isDeprecated() {
        // Comparing against Boolean.TRUE avoids unboxing, which would throw NullPointerException
        // on a null flag.
        return Boolean.TRUE.equals(deprecated);
    }

    // XmlTransient keeps name out of the XML form; the version value still appears through
    // getVersion.
    @XmlTransient
    @Override
    public String getName() {
        return version;
    }

    @Override
    public void setName(String name) {
        // Renaming a pipeline changes its version string, and with it what findByVersion matches.
        this.version = name;
    }

    // Has no children in the entity tree: nothing is attached or detached.
    @Override
    public <E extends SphereEntity> boolean add(E child) {
        return false;
    }

    @Override
    public <E extends SphereEntity> boolean remove(E child) {
        return false;
    }

    @Override
    public int hashCode() {
        // Hash and equality use the id only: unsaved pipelines all hash to 0 and equal each other,
        // and the hash shifts once the database assigns the id.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Pipeline)) {
            return false;
        }
        Pipeline other = (Pipeline) object;
        return this.id != null ? this.id.equals(other.id) : other.id == null;
    }

    @Override
    public String toString() {
        return "Pipeline[ id=" + id + " ]";
    }

}
