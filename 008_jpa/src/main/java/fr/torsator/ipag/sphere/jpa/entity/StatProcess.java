/*
 * Maps one row of the stat_process table to a JPA entity whose fields hold a process type, a
 * calendar date, integer counters, BigInteger size figures and three status strings. A caller
 * loads or creates instances through an EntityManager, usually by one of the named queries
 * declared on the class, and reads or writes each column through getters and setters that store
 * the given reference unchanged. Identity rests on the generated key alone: equals, hashCode and
 * toString look only at id, so two instances with the same id count as the same row whatever their
 * other values.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.io.Serializable;
import java.math.BigInteger;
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

/**
 * Entity class StatProcess (stat_process table)
 *
 */
@Entity
@Table(name = "stat_process")
@XmlRootElement
@NamedQueries({
    // Every named query selects whole entities and filters on one attribute with an equality test,
    // binding a parameter named after that attribute, e.g.
    // createNamedQuery("StatProcess.findByType") followed by setParameter("type", value). The JPQL
    // uses Java field names, not column names, so renaming a field means editing the matching
    // query string too.
    @NamedQuery(name = "StatProcess.findAll", query = "SELECT s FROM StatProcess s"),
    @NamedQuery(name = "StatProcess.findById", query = "SELECT s FROM StatProcess s WHERE s.id = :id"),
    @NamedQuery(name = "StatProcess.findByType", query = "SELECT s FROM StatProcess s WHERE s.type = :type"),
    @NamedQuery(name = "StatProcess.findByDate", query = "SELECT s FROM StatProcess s WHERE s.date = :date"),
    @NamedQuery(name = "StatProcess.findByOutputCount", query = "SELECT s FROM StatProcess s WHERE s.outputCount = :outputCount"),
    @NamedQuery(name = "StatProcess.findByExtraOutputCount", query = "SELECT s FROM StatProcess s WHERE s.extraOutputCount = :extraOutputCount"),
    @NamedQuery(name = "StatProcess.findByTotalOutputCount", query = "SELECT s FROM StatProcess s WHERE s.totalOutputCount = :totalOutputCount"),
    @NamedQuery(name = "StatProcess.findByProcessCount", query = "SELECT s FROM StatProcess s WHERE s.processCount = :processCount"),
    @NamedQuery(name = "StatProcess.findByUsedProcessCount", query = "SELECT s FROM StatProcess s WHERE s.usedProcessCount = :usedProcessCount"),
    @NamedQuery(name = "StatProcess.findByTemporaryProcessCount", query = "SELECT s FROM StatProcess s WHERE s.temporaryProcessCount = :temporaryProcessCount"),
    @NamedQuery(name = "StatProcess.findByOutputSize", query = "SELECT s FROM StatProcess s WHERE s.outputSize = :outputSize"),
    @NamedQuery(name = "StatProcess.findByOutputFsSize", query = "SELECT s FROM StatProcess s WHERE s.outputFsSize = :outputFsSize"),
    @NamedQuery(name = "StatProcess.findByOutputExtSize", query = "SELECT s FROM StatProcess s WHERE s.outputExtSize = :outputExtSize"),
    @NamedQuery(name = "StatProcess.findByOutputDelSize", query = "SELECT s FROM StatProcess s WHERE s.outputDelSize = :outputDelSize"),
    @NamedQuery(name = "StatProcess.findByExtraOutputSize", query = "SELECT s FROM StatProcess s WHERE s.extraOutputSize = :extraOutputSize"),
    @NamedQuery(name = "StatProcess.findByExtraOutputFsSize", query = "SELECT s FROM StatProcess s WHERE s.extraOutputFsSize = :extraOutputFsSize"),
    @NamedQuery(name = "StatProcess.findByExtraOutputExtSize", query = "SELECT s FROM StatProcess s WHERE s.extraOutputExtSize = :extraOutputExtSize"),
    @NamedQuery(name = "StatProcess.findByExtraOutputDelSize", query = "SELECT s FROM StatProcess s WHERE s.extraOutputDelSize = :extraOutputDelSize"),
    @NamedQuery(name = "StatProcess.findByTotalOutputSize", query = "SELECT s FROM StatProcess s WHERE s.totalOutputSize = :totalOutputSize"),
    @NamedQuery(name = "StatProcess.findByTotalOutputFsSize", query = "SELECT s FROM StatProcess s WHERE s.totalOutputFsSize = :totalOutputFsSize"),
    @NamedQuery(name = "StatProcess.findByTotalOutputExtSize", query = "SELECT s FROM StatProcess s WHERE s.totalOutputExtSize = :totalOutputExtSize"),
    @NamedQuery(name = "StatProcess.findByTotalOutputDelSize", query = "SELECT s FROM StatProcess s WHERE s.totalOutputDelSize = :totalOutputDelSize"),
    @NamedQuery(name = "StatProcess.findByTemporarySize", query = "SELECT s FROM StatProcess s WHERE s.temporarySize = :temporarySize"),
    @NamedQuery(name = "StatProcess.findByTemporaryFsSize", query = "SELECT s FROM StatProcess s WHERE s.temporaryFsSize = :temporaryFsSize"),
    @NamedQuery(name = "StatProcess.findByTemporaryExtSize", query = "SELECT s FROM StatProcess s WHERE s.temporaryExtSize = :temporaryExtSize"),
    @NamedQuery(name = "StatProcess.findByProcessStatus", query = "SELECT s FROM StatProcess s WHERE s.processStatus = :processStatus"),
    @NamedQuery(name = "StatProcess.findByProcessValidationStatus", query = "SELECT s FROM StatProcess s WHERE s.processValidationStatus = :processValidationStatus"),
    @NamedQuery(name = "StatProcess.findByProcessOutputStatus", query = "SELECT s FROM StatProcess s WHERE s.processOutputStatus = :processOutputStatus")})
public class StatProcess implements Serializable {

	// Fixed version number for Java serialization; changing it makes instances serialized under
	// the old value fail to deserialize with an InvalidClassException.
	private static final long serialVersionUID = 1L;

	// The database fills this key through an identity column on insert, so a newly constructed
	// entity has a null id until the provider writes back the generated value once the insert is
	// flushed.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Basic(optional = false)
	@Column(name = "id")
	private Integer id;

	// Plain string with no check in this class; findByType matches it by exact equality.
	@Column(name = "type")
	private String type;

	// TemporalType.DATE keeps only the day part, so the time of day in a Date set here is not
	// stored and values read back represent the day only; findByDate compares on the day as well.
	@Column(name = "date")
	@Temporal(TemporalType.DATE)
	private Date date;

	// Counters are Integer rather than int so a NULL column reads back as null; callers that unbox
	// them must handle that case.
	@Column(name = "output_count")
	private Integer outputCount;

	@Column(name = "extra_output_count")
	private Integer extraOutputCount;

	@Column(name = "total_output_count")
	private Integer totalOutputCount;

	@Column(name = "process_count")
	private Integer processCount;

	@Column(name = "used_process_count")
	private Integer usedProcessCount;

	@Column(name = "temporary_process_count")
	private Integer temporaryProcessCount;

	// Sizes use BigInteger, so they hold values past the long range without overflow. The entity
	// does no arithmetic on them, and the total_* fields are whatever the caller sets, not sums
	// computed here.
	@Column(name = "output_size")
	private BigInteger outputSize;

	@Column(name = "output_fs_size")
	private BigInteger outputFsSize;

	@Column(name = "output_ext_size")
	private BigInteger outputExtSize;

	@Column(name = "output_del_size")
	private BigInteger outputDelSize;

	@Column(name = "extra_output_size")
	private BigInteger extraOutputSize;

	@Column(name = "extra_output_fs_size")
	private BigInteger extraOutputFsSize;

	@Column(name = "extra_output_ext_size")
	private BigInteger extraOutputExtSize;

	@Column(name = "extra_output_del_size")
	private BigInteger extraOutputDelSize;

	@Column(name = "total_output_size")
	private BigInteger totalOutputSize;

	@Column(name = "total_output_fs_size")
	private BigInteger totalOutputFsSize;

	@Column(name = "total_output_ext_size")
	private BigInteger totalOutputExtSize;

	@Column(name = "total_output_del_size")
	private BigInteger totalOutputDelSize;

	@Column(name = "temporary_size")
	private BigInteger temporarySize;

	@Column(name = "temporary_fs_size")
	private BigInteger temporaryFsSize;

	@Column(name = "temporary_ext_size")
	private BigInteger temporaryExtSize;

	// Status values are plain strings with no enumeration or validation in this class; whatever is
	// set is written as given.
	@Column(name = "process_status")
	private String processStatus;

	@Column(name = "process_validation_status")
	private String processValidationStatus;

	@Column(name = "process_output_status")
	private String processOutputStatus;

	// No-argument constructor needed by the JPA provider to materialize rows, and used by callers
	// building a new row before persist.
	public StatProcess() {
	}

	// Builds an instance carrying only a key, with every other field null; since equals looks only
	// at id, it serves for comparisons against loaded entities.
	public StatProcess(Integer id) {
		this.id = id;
	}

	public Integer getId() {
		return id;
	}

	// Changing id changes the results of equals and hashCode, so it must not change while the
	// instance sits in a HashSet or serves as a HashMap key.
	public void setId(Integer id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Date getDate() {
		return date;
	}

	// The Date reference is stored as given, so later mutation of the caller's Date object also
	// changes this entity's value.
	public void setDate(Date date) {
		this.date = date;
	}

	public Integer getOutputCount() {
		return outputCount;
	}

	public void setOutputCount(Integer outputCount) {
		this.outputCount = outputCount;
	}

	public Integer getExtraOutputCount() {
		return extraOutputCount;
	}

	public void setExtraOutputCount(Integer extraOutputCount) {
		this.extraOutputCount = extraOutputCount;
	}

	public Integer getTotalOutputCount() {
		return totalOutputCount;
	}

	public void setTotalOutputCount(Integer totalOutputCount) {
		this.totalOutputCount = totalOutputCount;
	}

	public Integer getProcessCount() {
		return processCount;
	}

	public void setProcessCount(Integer processCount) {
		this.processCount = processCount;
	}

	public Integer getUsedProcessCount() {
		return usedProcessCount;
	}

	public void setUsedProcessCount(Integer usedProcessCount) {
		this.usedProcessCount = usedProcessCount;
	}

	public Integer getTemporaryProcessCount() {
		return temporaryProcessCount;
	}

	public void setTemporaryProcessCount(Integer temporaryProcessCount) {
		this.temporaryProcessCount = temporaryProcessCount;
	}

	public BigInteger getOutputSize() {
		return outputSize;
	}

	public void setOutputSize(BigInteger outputSize) {
		this.outputSize = outputSize;
	}

	public BigInteger getOutputFsSize() {
		return outputFsSize;
	}

	public void setOutputFsSize(BigInteger outputFsSize) {
		this.outputFsSize = outputFsSize;
	}

	public BigInteger getOutputExtSize() {
		return outputExtSize;
	}

	public void setOutputExtSize(BigInteger outputExtSize) {
		this.outputExtSize = outputExtSize;
	}

	public BigInteger getOutputDelSize() {
		return outputDelSize;
	}

	public void setOutputDelSize(BigInteger outputDelSize) {
		this.outputDelSize = outputDelSize;
	}

	public BigInteger getExtraOutputSize() {
		return extraOutputSize;
	}

	public void setExtraOutputSize(BigInteger extraOutputSize) {
		this.extraOutputSize = extraOutputSize;
	}

	public BigInteger getExtraOutputFsSize() {
		return extraOutputFsSize;
	}

	public void setExtraOutputFsSize(BigInteger extraOutputFsSize) {
		this.extraOutputFsSize = extraOutputFsSize;
	}

	public BigInteger getExtraOutputExtSize() {
		return extraOutputExtSize;
	}

	public void setExtraOutputExtSize(BigInteger extraOutputExtSize) {
		this.extraOutputExtSize = extraOutputExtSize;
	}

	public BigInteger getExtraOutputDelSize() {
		return extraOutputDelSize;
	}

	public void setExtraOutputDelSize(BigInteger extraOutputDelSize) {
		this.extraOutputDelSize = extraOutputDelSize;
	}

	public BigInteger getTotalOutputSize() {
		return totalOutputSize;
	}

	public void setTotalOutputSize(BigInteger totalOutputSize) {
		this.totalOutputSize = totalOutputSize;
	}

	public BigInteger getTotalOutputFsSize() {
		return totalOutputFsSize;
	}

	public void setTotalOutputFsSize(BigInteger totalOutputFsSize) {
		this.totalOutputFsSize = totalOutputFsSize;
	}

	public BigInteger getTotalOutputExtSize() {
		return totalOutputExtSize;
	}

	public void setTotalOutputExtSize(BigInteger totalOutputExtSize) {
		this.totalOutputExtSize = totalOutputExtSize;
	}

	public BigInteger getTotalOutputDelSize() {
		return totalOutputDelSize;
	}

	public void setTotalOutputDelSize(BigInteger totalOutputDelSize) {
		this.totalOutputDelSize = totalOutputDelSize;
	}

	public BigInteger getTemporarySize() {
		return temporarySize;
	}

	public void setTemporarySize(BigInteger temporarySize) {
		this.temporarySize = temporarySize;
	}

	public BigInteger getTemporaryFsSize() {
		return temporaryFsSize;
	}

	public void setTemporaryFsSize(BigInteger temporaryFsSize) {
		this.temporaryFsSize = temporaryFsSize;
	}

	public BigInteger getTemporaryExtSize() {
		return temporaryExtSize;
	}

	public void setTemporaryExtSize(BigInteger temporaryExtSize) {
		this.temporaryExtSize = temporaryExtSize;
	}

	public String getProcessStatus() {
		return processStatus;
	}

	public void setProcessStatus(String processStatus) {
		this.processStatus = processStatus;
	}

	public String getProcessValidationStatus() {
		return processValidationStatus;
	}

	public void setProcessValidationStatus(String processValidationStatus) {
		this.processValidationStatus = processValidationStatus;
	}

	public String getProcessOutputStatus() {
		return processOutputStatus;
	}

	public void setProcessOutputStatus(String processOutputStatus) {
		this.processOutputStatus = processOutputStatus;
	}

	@Override
	public int hashCode() {
		// The hash comes from id alone: Integer.hashCode returns the int value, so id 42 gives 42
		// and a null id gives 0. Equal ids therefore always give equal hashes, as equals requires.
		int hash = 0;
		hash += (id != null ? id.hashCode() : 0);
		return hash;
	}

	@Override
	public boolean equals(Object object) {
		// TODO: Warning - this method won't work in the case the id fields are
		// not set
		if (!(object instanceof StatProcess)) {
			// Also covers a null argument, since instanceof is false for null.
			return false;
		}
		StatProcess other = (StatProcess) object;
		// Ids compare with Integer.equals: 5 and 5 match, while 5 and 7 or 5 and null do not;
		// every other mapped field is ignored.
		if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Prints only the fully qualified class name and id, e.g. id 12 gives
		// fr.torsator.ipag.sphere.jpa.entity.StatProcess[ id=12 ] and a null id prints id=null.
		return "fr.torsator.ipag.sphere.jpa.entity.StatProcess[ id=" + id + " ]";
	}

}
