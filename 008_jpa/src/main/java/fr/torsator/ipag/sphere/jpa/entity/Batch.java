/*
 * Maps one row of the batch table to a JPA entity that can also be written as XML through JAXB.
 * Batches form a tree through parentBatchId. Each batch links many-to-one to its launcher, user,
 * workflow, preset and workspace. The processes, maintenance controls, child batches and attribute
 * cache rows that point back at a batch are exposed as inverse collections. The named queries give
 * one equality lookup per scalar column, and equals and hashCode compare batches by database id
 * alone.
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
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@Entity
@Table(name = "batch")
@XmlRootElement
@NamedQueries({
    // Each named query binds one parameter named after the attribute, e.g.
    // createNamedQuery("Batch.findByStatus").setParameter("status", value). The value must have
    // the field's type, such as Short for step or Date for startTime.
    @NamedQuery(name = "Batch.findAll", query = "SELECT b FROM Batch b"),
    @NamedQuery(name = "Batch.findById", query = "SELECT b FROM Batch b WHERE b.id = :id"),
    @NamedQuery(name = "Batch.findByLauncher", query = "SELECT b FROM Batch b WHERE b.launcher = :launcher"),
    @NamedQuery(name = "Batch.findByStatus", query = "SELECT b FROM Batch b WHERE b.status = :status"),
    @NamedQuery(name = "Batch.findByStep", query = "SELECT b FROM Batch b WHERE b.step = :step"),
    @NamedQuery(name = "Batch.findByPass", query = "SELECT b FROM Batch b WHERE b.pass = :pass"),
    @NamedQuery(name = "Batch.findByStartTime", query = "SELECT b FROM Batch b WHERE b.startTime = :startTime"),
    @NamedQuery(name = "Batch.findByLastActivity", query = "SELECT b FROM Batch b WHERE b.lastActivity = :lastActivity"),
    @NamedQuery(name = "Batch.findByEndTime", query = "SELECT b FROM Batch b WHERE b.endTime = :endTime"),
    @NamedQuery(name = "Batch.findByObsNight", query = "SELECT b FROM Batch b WHERE b.obsNight = :obsNight"),
    @NamedQuery(name = "Batch.findByMaxStep", query = "SELECT b FROM Batch b WHERE b.maxStep = :maxStep"),
    @NamedQuery(name = "Batch.findByTimeRange", query = "SELECT b FROM Batch b WHERE b.timeRange = :timeRange"),
    @NamedQuery(name = "Batch.findByForceStandard", query = "SELECT b FROM Batch b WHERE b.forceStandard = :forceStandard"),
    @NamedQuery(name = "Batch.findByUseTargetAsObject", query = "SELECT b FROM Batch b WHERE b.useTargetAsObject = :useTargetAsObject"),
    @NamedQuery(name = "Batch.findByPropagateWorkspace", query = "SELECT b FROM Batch b WHERE b.propagateWorkspace = :propagateWorkspace"),
    @NamedQuery(name = "Batch.findByRelaunched", query = "SELECT b FROM Batch b WHERE b.relaunched = :relaunched")})
public class Batch implements Serializable {
    // Version stamp for Java serialisation; a stream written with a different value fails to
    // deserialise into this class.
    private static final long serialVersionUID = 1L;
    // The database assigns the key through an identity column, so a new Batch has a null id until
    // its insert is flushed.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;
    // Free-text launcher column, separate from the launcherId relation below; nothing in this
    // class keeps the two in agreement.
    @Column(name = "launcher")
    private String launcher;
    // Besides id, this is the only scalar column marked non-optional, and the two-argument
    // constructor sets it together with id.
    @Basic(optional = false)
    @Column(name = "status")
    private String status;
    // Short columns hold -32768 to 32767. step, pass, minStep and maxStep share this range, and a
    // null maps to SQL NULL.
    @Column(name = "step")
    private Short step;
    @Column(name = "pass")
    private Short pass;
    // The TIMESTAMP mapping keeps both date and time of day for startTime, lastActivity and
    // endTime.
    @Column(name = "start_time")
    @Temporal(TemporalType.TIMESTAMP)
    private Date startTime;
    @Column(name = "last_activity")
    @Temporal(TemporalType.TIMESTAMP)
    private Date lastActivity;
    @Column(name = "end_time")
    @Temporal(TemporalType.TIMESTAMP)
    private Date endTime;
    // The DATE mapping stores only the calendar day; the time part of the Date is not kept.
    @Column(name = "obs_night")
    @Temporal(TemporalType.DATE)
    private Date obsNight;
    // Despite its name, this is a large text column held as a String, not a Date, so no date
    // conversion happens here.
    @Lob
    @Column(name = "submitted_date")
    private String submittedDate;
    @Column(name = "max_step")
    private Short maxStep;
    @Column(name = "time_range")
    private Integer timeRange;
    // Like the flag-style columns that follow, this is a plain String, and the entity places no
    // limit on its content.
    @Column(name = "force_standard")
    private String forceStandard;
    @Column(name = "use_target_as_object")
    private String useTargetAsObject;
    @Column(name = "propagate_workspace")
    private String propagateWorkspace;
    @Column(name = "relaunched")
    private String relaunched;
    // Lob text column; the whole log is held in a single String field, as is gridLog below.
    @Lob
    @Column(name = "log")
    private String log;
    @Lob
    @Column(name = "grid_log")
    private String gridLog;
    // Inverse side of MaintenanceControl.batchId. The foreign key is written from that side, so
    // adding to this collection alone changes nothing in the database.
    @OneToMany(mappedBy = "batchId")
    private Collection<MaintenanceControl> maintenanceControlCollection;
    // Children in the batch tree, the inverse of parentBatchId below. A child joins this
    // collection in the database by setting its own parentBatchId and being persisted.
    @OneToMany(mappedBy = "parentBatchId")
    private Collection<Batch> batchCollection;
    // Owning side of the self-reference; it writes parent_batch_id and may be null for a root
    // batch.
    @JoinColumn(name = "parent_batch_id", referencedColumnName = "id")
    @ManyToOne
    private Batch parentBatchId;
    // Each join column here writes a foreign key to the referenced entity's id. These relations
    // may be null, except workflowId.
    @JoinColumn(name = "launcher_id", referencedColumnName = "id")
    @ManyToOne
    private Launcher launcherId;
    @JoinColumn(name = "user_id", referencedColumnName = "id")
    @ManyToOne
    private User userId;
    // optional = false: a batch must reference a workflow to be persisted, and the provider may
    // load it with an inner join.
    @JoinColumn(name = "workflow_id", referencedColumnName = "id")
    @ManyToOne(optional = false)
    private Workflow workflowId;
    @JoinColumn(name = "workflowpreset_id", referencedColumnName = "id")
    @ManyToOne
    private Workflowpreset workflowpresetId;
    @JoinColumn(name = "workspace_id", referencedColumnName = "id")
    @ManyToOne
    private Workspace workspaceId;
    // Inverse of Process.batchId, with the same write rule as the collections above.
    @OneToMany(mappedBy = "batchId")
    private Collection<Process> processCollection;
    // Inverse of AttributeCache.parentBatchId, the handle listed in AttributeCache_.
    @OneToMany(mappedBy = "parentBatchId")
    private Collection<AttributeCache> attributeCacheCollection;
    // controlStatus, minStep, ownBatchSource and state are declared after the relations and have
    // no named query of their own.
    @Column(name = "control_status")
    private String controlStatus;
    @Column(name = "min_step")
    private Short minStep;
    @Column(name = "own_batch_source")
    private String ownBatchSource;
    @Lob
    @Column(name = "state")
    private String state;

    // No-argument constructor, which both JPA and JAXB need to instantiate the class.
    public Batch() {
    }

    // Sets only the key, as when referring to an existing row; status stays null until it is set.
    public Batch(Integer id) {
        this.id = id;
    }

    public Batch(Integer id, String status) {
        this.id = id;
        this.status = status;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLauncher() {
        return launcher;
    }

    public void setLauncher(String launcher) {
        this.launcher = launcher;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Short getStep() {
        return step;
    }

    public void setStep(Short step) {
        this.step = step;
    }

    public Short getPass() {
        return pass;
    }

    public void setPass(Short pass) {
        this.pass = pass;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getLastActivity() {
        return lastActivity;
    }

    public void setLastActivity(Date lastActivity) {
        this.lastActivity = lastActivity;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getObsNight() {
        return obsNight;
    }

    public void setObsNight(Date obsNight) {
        this.obsNight = obsNight;
    }

    public String getSubmittedDate() {
        return submittedDate;
    }

    public void setSubmittedDate(String submittedDate) {
        this.submittedDate = submittedDate;
    }

    public Short getMaxStep() {
        return maxStep;
    }

    public void setMaxStep(Short maxStep) {
        this.maxStep = maxStep;
    }

    public Integer getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(Integer timeRange) {
        this.timeRange = timeRange;
    }

    public String getForceStandard() {
        return forceStandard;
    }

    public void setForceStandard(String forceStandard) {
        this.forceStandard = forceStandard;
    }

    public String getUseTargetAsObject() {
        return useTargetAsObject;
    }

    public void setUseTargetAsObject(String useTargetAsObject) {
        this.useTargetAsObject = useTargetAsObject;
    }

    public String getPropagateWorkspace() {
        return propagateWorkspace;
    }

    public void setPropagateWorkspace(String propagateWorkspace) {
        this.propagateWorkspace = propagateWorkspace;
    }

    public String getRelaunched() {
        return relaunched;
    }

    public void setRelaunched(String relaunched) {
        this.relaunched = relaunched;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public String getGridLog() {
        return gridLog;
    }

    public void setGridLog(String gridLog) {
        this.gridLog = gridLog;
    }

    // @XmlTransient keeps this collection out of the XML form. The same annotation sits on each
    // collection getter, while the many-to-one getters are written out.
    @XmlTransient
    public Collection<MaintenanceControl> getMaintenanceControlCollection() {
        return maintenanceControlCollection;
    }

    public void setMaintenanceControlCollection(Collection<MaintenanceControl> maintenanceControlCollection) {
        this.maintenanceControlCollection = maintenanceControlCollection;
    }

    @XmlTransient
    public Collection<Batch> getBatchCollection() {
        return batchCollection;
    }

    public void setBatchCollection(Collection<Batch> batchCollection) {
        this.batchCollection = batchCollection;
    }

    public Batch getParentBatchId() {
        return parentBatchId;
    }

    public void setParentBatchId(Batch parentBatchId) {
        this.parentBatchId = parentBatchId;
    }

    public Launcher getLauncherId() {
        return launcherId;
    }

    public void setLauncherId(Launcher launcherId) {
        this.launcherId = launcherId;
    }

    public User getUserId() {
        return userId;
    }

    public void setUserId(User userId) {
        this.userId = userId;
    }

    public Workflow getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(Workflow workflowId) {
        this.workflowId = workflowId;
    }

    public Workflowpreset getWorkflowpresetId() {
        return workflowpresetId;
    }

    public void setWorkflowpresetId(Workflowpreset workflowpresetId) {
        this.workflowpresetId = workflowpresetId;
    }

    public Workspace getWorkspaceId() {
        return workspaceId;
    }

    public void setWorkspaceId(Workspace workspaceId) {
        this.workspaceId = workspaceId;
    }

    @XmlTransient
    public Collection<Process> getProcessCollection() {
        return processCollection;
    }

    public void setProcessCollection(Collection<Process> processCollection) {
        this.processCollection = processCollection;
    }

    @XmlTransient
    public Collection<AttributeCache> getAttributeCacheCollection() {
        return attributeCacheCollection;
    }

    public void setAttributeCacheCollection(Collection<AttributeCache> attributeCacheCollection) {
        this.attributeCacheCollection = attributeCacheCollection;
    }

    // Derived from id alone: id 7 gives hash 7, and a null id gives 0.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    // Compares by id alone and ignores every other field, so two Batch objects loaded separately
    // for the same row are equal.
    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Batch)) {
            // instanceof is false for null, so equals(null) returns false here.
            return false;
        }
        Batch other = (Batch) object;
        // Returns false when exactly one id is null, or when both are set and differ. For ids 3
        // and 3 it falls through to true.
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    // Prints the fully qualified class name and the id, for example
    // fr.torsator.ipag.sphere.jpa.entity.Batch[ id=12 ], or id=null before the insert.
    @Override
    public String toString() {
        return "fr.torsator.ipag.sphere.jpa.entity.Batch[ id=" + id + " ]";
    }

    public String getControlStatus() {
        return controlStatus;
    }

    public void setControlStatus(String controlStatus) {
        this.controlStatus = controlStatus;
    }

    public Short getMinStep() {
        return minStep;
    }

    public void setMinStep(Short minStep) {
        this.minStep = minStep;
    }

    public String getOwnBatchSource() {
        return ownBatchSource;
    }

    public void setOwnBatchSource(String ownBatchSource) {
        this.ownBatchSource = ownBatchSource;
    }

    // Returns the Lob state text exactly as stored; no parsing or format is applied in this class.
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
    
}
