/*
 * Maps one row of the process table to a JPA entity that can also be bound to XML by JAXB, with
 * named JPQL queries that each select processes by equality on a single column. Scalar fields hold
 * status, validation, timing and observation values plus two large text logs. Foreign keys link a
 * process to a File, Batch, Launcher, Pipeline, Preset, Recipe and User. A process may point at a
 * parent and a top parent process, and the two self-typed collections are the inverse sides of
 * those links. Rows of PerfProcess, ProcessReducedData, ReducedData, ProcessCustomFrameType,
 * ProcessParameter and AttributeCache are reached through collections whose owning side lives in
 * those classes. Equality and hashing rest on the generated id alone.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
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
@Table(name = "process")
@XmlRootElement
@NamedQueries({
    // Each query binds one named parameter, for example Process.findByStatus with :status, and
    // matches by equality. The date queries therefore return only rows holding an identical stored
    // value, and findAll has no filter at all.
    @NamedQuery(name = "Process.findAll", query = "SELECT p FROM Process p"),
    @NamedQuery(name = "Process.findById", query = "SELECT p FROM Process p WHERE p.id = :id"),
    @NamedQuery(name = "Process.findByJobId", query = "SELECT p FROM Process p WHERE p.jobId = :jobId"),
    @NamedQuery(name = "Process.findByUuid", query = "SELECT p FROM Process p WHERE p.uuid = :uuid"),
    @NamedQuery(name = "Process.findByLauncher", query = "SELECT p FROM Process p WHERE p.launcher = :launcher"),
    @NamedQuery(name = "Process.findByStatus", query = "SELECT p FROM Process p WHERE p.status = :status"),
    @NamedQuery(name = "Process.findByPreviousStatus", query = "SELECT p FROM Process p WHERE p.previousStatus = :previousStatus"),
    @NamedQuery(name = "Process.findByIsStandard", query = "SELECT p FROM Process p WHERE p.isStandard = :isStandard"),
    @NamedQuery(name = "Process.findByNeedValidation", query = "SELECT p FROM Process p WHERE p.needValidation = :needValidation"),
    @NamedQuery(name = "Process.findByValidationStatus", query = "SELECT p FROM Process p WHERE p.validationStatus = :validationStatus"),
    @NamedQuery(name = "Process.findByPreviousValidationStatus", query = "SELECT p FROM Process p WHERE p.previousValidationStatus = :previousValidationStatus"),
    @NamedQuery(name = "Process.findByOutputStatus", query = "SELECT p FROM Process p WHERE p.outputStatus = :outputStatus"),
    @NamedQuery(name = "Process.findByReference", query = "SELECT p FROM Process p WHERE p.reference = :reference"),
    @NamedQuery(name = "Process.findByStep", query = "SELECT p FROM Process p WHERE p.step = :step"),
    @NamedQuery(name = "Process.findByStartTime", query = "SELECT p FROM Process p WHERE p.startTime = :startTime"),
    @NamedQuery(name = "Process.findByEndTime", query = "SELECT p FROM Process p WHERE p.endTime = :endTime"),
    @NamedQuery(name = "Process.findByObsDate", query = "SELECT p FROM Process p WHERE p.obsDate = :obsDate"),
    @NamedQuery(name = "Process.findByObsNight", query = "SELECT p FROM Process p WHERE p.obsNight = :obsNight"),
    @NamedQuery(name = "Process.findByObsId", query = "SELECT p FROM Process p WHERE p.obsId = :obsId"),
    @NamedQuery(name = "Process.findByProgId", query = "SELECT p FROM Process p WHERE p.progId = :progId")
})
public class Process implements Serializable {
	
	// This is an optional link, because ManyToOne defaults to optional, so main_file_id may be
	// null and getMainFileId then returns null.
	@JoinColumn(name = "main_file_id", referencedColumnName = "id")
    @ManyToOne
    private File mainFileId;
	
	private static final long serialVersionUID = 1L;
	// Because of IDENTITY generation, the database assigns the id on insert. A new instance
	// therefore keeps a null id until it is persisted and flushed. Since @Id sits on a field, JPA
	// uses field access, so the getter annotations below affect only JAXB.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Basic(optional = false)
	@Column(name = "id")
	private Integer id;
	@Column(name = "job_id")
	private Integer jobId;
	@Column(name = "uuid")
	private String uuid;
	@Column(name = "launcher")
	private String launcher;
	// status, isStandard, needValidation and validationStatus are declared non-optional, so each
	// must hold a value before the entity is flushed.
	@Basic(optional = false)
	@Column(name = "status")
	private String status;
	@Column(name = "previous_status")
	private String previousStatus;
	@Basic(optional = false)
	@Column(name = "is_standard")
	private String isStandard;
	@Basic(optional = false)
	@Column(name = "need_validation")
	private String needValidation;
	@Basic(optional = false)
	@Column(name = "validation_status")
	private String validationStatus;
	@Column(name = "previous_validation_status")
	private String previousValidationStatus;
	@Column(name = "output_status")
	private String outputStatus;
	@Column(name = "reference")
	private String reference;
	@Column(name = "step")
	private Short step;
	@Column(name = "start_time")
	@Temporal(TemporalType.TIMESTAMP)
	private Date startTime;
	@Column(name = "end_time")
	@Temporal(TemporalType.TIMESTAMP)
	private Date endTime;
	@Column(name = "obs_date")
	@Temporal(TemporalType.TIMESTAMP)
	private Date obsDate;
	// This column is stored as a date only, so the time of day on the Date set here is not kept,
	// unlike the three TIMESTAMP fields above.
	@Column(name = "obs_night")
	@Temporal(TemporalType.DATE)
	private Date obsNight;
	@Column(name = "obs_id")
	private String obsId;
	@Column(name = "prog_id")
	private String progId;
	// Mapped as a large object, so the log text is not limited by an ordinary string column
	// length; the same holds for gridLog.
	@Lob
	@Column(name = "log")
	private String log;
	@Lob
	@Column(name = "grid_log")
	private String gridLog;
	// Process owns both many-to-many links because neither has mappedBy. Rows of workspace_process
	// and process_raw_data are written from these collections, with process_id pointing at this
	// row.
	@JoinTable(name = "workspace_process", joinColumns = {
		@JoinColumn(name = "process_id", referencedColumnName = "id")}, inverseJoinColumns = {
		@JoinColumn(name = "workspace_id", referencedColumnName = "id")})
	@ManyToMany
	private Collection<Workspace> workspaceCollection;
	@JoinTable(name = "process_raw_data", joinColumns = {
		@JoinColumn(name = "process_id", referencedColumnName = "id")}, inverseJoinColumns = {
		@JoinColumn(name = "raw_data_id", referencedColumnName = "id")})
	@ManyToMany
	private Collection<RawData> rawDataCollection;
	// cascade ALL carries persist, merge, remove, refresh and detach on a Process to every
	// PerfProcess in the collection. The link itself is stored through the process field of
	// PerfProcess, so adding an element here without setting that field does not save the link.
	@OneToMany(cascade = CascadeType.ALL, mappedBy = "process")
	private Collection<PerfProcess> perfProcessCollection;
	// The same cascade and ownership rule applies here, with the link owned by
	// ProcessReducedData.process.
	@OneToMany(cascade = CascadeType.ALL, mappedBy = "process")
	private Collection<ProcessReducedData> processReducedDataCollection;
	// The same cascade rule applies, but the owning field on ReducedData is named processId.
	@OneToMany(cascade = CascadeType.ALL, mappedBy = "processId")
	private Collection<ReducedData> reducedDataCollection;
	@JoinColumn(name = "batch_id", referencedColumnName = "id")
	@ManyToOne
	private Batch batchId;
	@JoinColumn(name = "launcher_id", referencedColumnName = "id")
	@ManyToOne
	private Launcher launcherId;
	@JoinColumn(name = "data_pipeline_id", referencedColumnName = "id")
	@ManyToOne
	private Pipeline dataPipelineId;
	@JoinColumn(name = "preset_id", referencedColumnName = "id")
	@ManyToOne
	private Preset presetId;
	// This is the inverse side of parentProcessId and lists the processes whose parent_process_id
	// equals this id. With no cascade, saving or removing this Process leaves them untouched.
	@OneToMany(mappedBy = "parentProcessId")
	private Collection<Process> processCollection;
	// A process with no parent keeps null here; the link is stored in this row's own
	// parent_process_id column.
	@JoinColumn(name = "parent_process_id", referencedColumnName = "id")
	@ManyToOne
	private Process parentProcessId;
	// This is the inverse side of topParentProcessId and lists the processes whose
	// top_parent_process_id equals this id.
	@OneToMany(mappedBy = "topParentProcessId")
	private Collection<Process> processCollection1;
	@JoinColumn(name = "top_parent_process_id", referencedColumnName = "id")
	@ManyToOne
	private Process topParentProcessId;
	// This link is required (optional = false), yet no constructor fills it, so callers must set
	// it before the entity is persisted.
	@JoinColumn(name = "recipe_id", referencedColumnName = "id")
	@ManyToOne(optional = false)
	private Recipe recipeId;
	@JoinColumn(name = "user_id", referencedColumnName = "id")
	@ManyToOne
	private User userId;
	@OneToMany(cascade = CascadeType.ALL, mappedBy = "process")
	private Collection<ProcessCustomFrameType> processCustomFrameTypeCollection;
	@OneToMany(cascade = CascadeType.ALL, mappedBy = "process")
	private Collection<ProcessParameter> processParameterCollection;
	// Owned by AttributeCache.parentProcessId and not cascaded, so removing a Process does not
	// remove these rows.
	@OneToMany(mappedBy = "parentProcessId")
	private Collection<AttributeCache> attributeCacheCollection;

	public Process() {
	}

	// Builds an instance carrying only its key, which is enough for equals and hashCode to match a
	// loaded Process with the same id.
	public Process(Integer id) {
		this.id = id;
	}

	// Fills the id and the four non-optional string columns; recipeId must still be set
	// separately.
	public Process(Integer id, String status, String isStandard, String needValidation, String validationStatus) {
		this.id = id;
		this.status = status;
		this.isStandard = isStandard;
		this.needValidation = needValidation;
		this.validationStatus = validationStatus;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getJobId() {
		return jobId;
	}

	public void setJobId(Integer jobId) {
		this.jobId = jobId;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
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

	public String getPreviousStatus() {
		return previousStatus;
	}

	public void setPreviousStatus(String previousStatus) {
		this.previousStatus = previousStatus;
	}

	public String getIsStandard() {
		return isStandard;
	}

	public void setIsStandard(String isStandard) {
		this.isStandard = isStandard;
	}

	public String getNeedValidation() {
		return needValidation;
	}

	public void setNeedValidation(String needValidation) {
		this.needValidation = needValidation;
	}

	public String getValidationStatus() {
		return validationStatus;
	}

	public void setValidationStatus(String validationStatus) {
		this.validationStatus = validationStatus;
	}

	public String getPreviousValidationStatus() {
		return previousValidationStatus;
	}

	public void setPreviousValidationStatus(String previousValidationStatus) {
		this.previousValidationStatus = previousValidationStatus;
	}

	public String getOutputStatus() {
		return outputStatus;
	}

	public void setOutputStatus(String outputStatus) {
		this.outputStatus = outputStatus;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public Short getStep() {
		return step;
	}

	public void setStep(Short step) {
		this.step = step;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public Date getObsDate() {
		return obsDate;
	}

	public void setObsDate(Date obsDate) {
		this.obsDate = obsDate;
	}

	public Date getObsNight() {
		return obsNight;
	}

	public void setObsNight(Date obsNight) {
		this.obsNight = obsNight;
	}

	public String getObsId() {
		return obsId;
	}

	public void setObsId(String obsId) {
		this.obsId = obsId;
	}

	public String getProgId() {
		return progId;
	}

	public void setProgId(String progId) {
		this.progId = progId;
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

	// XmlTransient keeps JAXB from writing this collection and the other annotated ones, so the
	// XML of a Process carries its scalar fields and single-valued links only. Persistence is
	// unaffected.
	@XmlTransient
	public Collection<Workspace> getWorkspaceCollection() {
		return workspaceCollection;
	}

	public void setWorkspaceCollection(Collection<Workspace> workspaceCollection) {
		this.workspaceCollection = workspaceCollection;
	}

	@XmlTransient
	public Collection<RawData> getRawDataCollection() {
		return rawDataCollection;
	}

	public void setRawDataCollection(Collection<RawData> rawDataCollection) {
		this.rawDataCollection = rawDataCollection;
	}

	@XmlTransient
	public Collection<PerfProcess> getPerfProcessCollection() {
		return perfProcessCollection;
	}

	public void setPerfProcessCollection(Collection<PerfProcess> perfProcessCollection) {
		this.perfProcessCollection = perfProcessCollection;
	}

	@XmlTransient
	public Collection<ProcessReducedData> getProcessReducedDataCollection() {
		return processReducedDataCollection;
	}

	public void setProcessReducedDataCollection(Collection<ProcessReducedData> processReducedDataCollection) {
		this.processReducedDataCollection = processReducedDataCollection;
	}

	@XmlTransient
	public Collection<ReducedData> getReducedDataCollection() {
		return reducedDataCollection;
	}

	public void setReducedDataCollection(Collection<ReducedData> reducedDataCollection) {
		this.reducedDataCollection = reducedDataCollection;
	}

	public Batch getBatchId() {
		return batchId;
	}

	public void setBatchId(Batch batchId) {
		this.batchId = batchId;
	}

	public Launcher getLauncherId() {
		return launcherId;
	}

	public void setLauncherId(Launcher launcherId) {
		this.launcherId = launcherId;
	}

	public Pipeline getDataPipelineId() {
		return dataPipelineId;
	}

	public void setDataPipelineId(Pipeline dataPipelineId) {
		this.dataPipelineId = dataPipelineId;
	}

	public Preset getPresetId() {
		return presetId;
	}

	public void setPresetId(Preset presetId) {
		this.presetId = presetId;
	}

	@XmlTransient
	public Collection<Process> getProcessCollection() {
		return processCollection;
	}

	public void setProcessCollection(Collection<Process> processCollection) {
		this.processCollection = processCollection;
	}

	public Process getParentProcessId() {
		return parentProcessId;
	}

	public void setParentProcessId(Process parentProcessId) {
		this.parentProcessId = parentProcessId;
	}

	@XmlTransient
	public Collection<Process> getProcessCollection1() {
		return processCollection1;
	}

	public void setProcessCollection1(Collection<Process> processCollection1) {
		this.processCollection1 = processCollection1;
	}

	public Process getTopParentProcessId() {
		return topParentProcessId;
	}

	public void setTopParentProcessId(Process topParentProcessId) {
		this.topParentProcessId = topParentProcessId;
	}

	public Recipe getRecipeId() {
		return recipeId;
	}

	public void setRecipeId(Recipe recipeId) {
		this.recipeId = recipeId;
	}

	public User getUserId() {
		return userId;
	}

	public void setUserId(User userId) {
		this.userId = userId;
	}

	@XmlTransient
	public Collection<ProcessCustomFrameType> getProcessCustomFrameTypeCollection() {
		return processCustomFrameTypeCollection;
	}

	public void setProcessCustomFrameTypeCollection(Collection<ProcessCustomFrameType> processCustomFrameTypeCollection) {
		this.processCustomFrameTypeCollection = processCustomFrameTypeCollection;
	}

	@XmlTransient
	public Collection<ProcessParameter> getProcessParameterCollection() {
		return processParameterCollection;
	}

	public void setProcessParameterCollection(Collection<ProcessParameter> processParameterCollection) {
		this.processParameterCollection = processParameterCollection;
	}

	@XmlTransient
	public Collection<AttributeCache> getAttributeCacheCollection() {
		return attributeCacheCollection;
	}

	public void setAttributeCacheCollection(Collection<AttributeCache> attributeCacheCollection) {
		this.attributeCacheCollection = attributeCacheCollection;
	}

	// Only id is used: a Process with id 7 hashes to 7, and one with a null id hashes to 0. The
	// hash of a new instance therefore changes once the database assigns its id.
	@Override
	public int hashCode() {
		int hash = 0;
		hash += (id != null ? id.hashCode() : 0);
		return hash;
	}

	// Compares by id alone and ignores every other field. For example, new Process(7) equals a
	// loaded Process with id 7, and two instances whose ids are both null pass both checks and
	// compare equal.
	@Override
	public boolean equals(Object object) {
		// TODO: Warning - this method won't work in the case the id fields are not set
		if (!(object instanceof Process)) {
			return false;
		}
		Process other = (Process) object;
		if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Prints only the id, so logging a Process does not walk any of its relations.
		return "fr.torsator.ipag.sphere.jpa.entity.Process[ id=" + id + " ]";
	}

	public File getMainFileId() {
		return mainFileId;
	}

	public void setMainFileId(File mainFileId) {
		this.mainFileId = mainFileId;
	}
	
}
