/*
 * Maps a row of process_custom_frame_type, which ties one Process and one File to a FrameType. The
 * row is keyed by the three ids together through the embedded ProcessCustomFrameTypePK. The key
 * columns are written from that embedded object, while the three ManyToOne fields read the same
 * columns as entity links. equals, hashCode and toString all defer to the key.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@Table(name = "process_custom_frame_type")
@XmlRootElement
@NamedQueries({
    // Queries on one part of the key reach into the embedded id by path, such as
    // p.processCustomFrameTypePK.fileId, and bind an int parameter.
    @NamedQuery(name = "ProcessCustomFrameType.findAll", query = "SELECT p FROM ProcessCustomFrameType p"),
    @NamedQuery(name = "ProcessCustomFrameType.findByProcessId", query = "SELECT p FROM ProcessCustomFrameType p WHERE p.processCustomFrameTypePK.processId = :processId"),
    @NamedQuery(name = "ProcessCustomFrameType.findByFileId", query = "SELECT p FROM ProcessCustomFrameType p WHERE p.processCustomFrameTypePK.fileId = :fileId"),
    @NamedQuery(name = "ProcessCustomFrameType.findByFrameTypeId", query = "SELECT p FROM ProcessCustomFrameType p WHERE p.processCustomFrameTypePK.frameTypeId = :frameTypeId")
})
public class ProcessCustomFrameType implements Serializable {
	private static final long serialVersionUID = 1L;
	@EmbeddedId
	protected ProcessCustomFrameTypePK processCustomFrameTypePK;
	// Setting insertable and updatable to false makes this link read-only. file_id is written from
	// the key, so setFile alone does not change the stored file; the stored value always follows
	// the key's fileId.
	@JoinColumn(name = "file_id", referencedColumnName = "id", insertable = false, updatable = false)
	@ManyToOne(optional = false)
	private File file;
	@JoinColumn(name = "frame_type_id", referencedColumnName = "id", insertable = false, updatable = false)
	@ManyToOne(optional = false)
	private FrameType frameType;
	// process_id uses the same read-only mapping. The matching collection is
	// Process.processCustomFrameTypeCollection, whose cascade reaches this entity.
	@JoinColumn(name = "process_id", referencedColumnName = "id", insertable = false, updatable = false)
	@ManyToOne(optional = false)
	private Process process;

	public ProcessCustomFrameType() {
	}

	public ProcessCustomFrameType(ProcessCustomFrameTypePK processCustomFrameTypePK) {
		this.processCustomFrameTypePK = processCustomFrameTypePK;
	}

	// Builds the key from raw ids, so (4, 9, 2) stores process 4, file 9 and frame type 2. The
	// three links stay null until they are set or loaded.
	public ProcessCustomFrameType(int processId, int fileId, int frameTypeId) {
		this.processCustomFrameTypePK = new ProcessCustomFrameTypePK(processId, fileId, frameTypeId);
	}

	public ProcessCustomFrameTypePK getProcessCustomFrameTypePK() {
		return processCustomFrameTypePK;
	}

	public void setProcessCustomFrameTypePK(ProcessCustomFrameTypePK processCustomFrameTypePK) {
		this.processCustomFrameTypePK = processCustomFrameTypePK;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public FrameType getFrameType() {
		return frameType;
	}

	public void setFrameType(FrameType frameType) {
		this.frameType = frameType;
	}

	public Process getProcess() {
		return process;
	}

	public void setProcess(Process process) {
		this.process = process;
	}

	// The hash is the key's hash, or 0 when there is no key. equals below follows the same rule,
	// so two instances with null keys compare equal.
	@Override
	public int hashCode() {
		int hash = 0;
		hash += (processCustomFrameTypePK != null ? processCustomFrameTypePK.hashCode() : 0);
		return hash;
	}

	@Override
	public boolean equals(Object object) {
		// TODO: Warning - this method won't work in the case the id fields are not set
		if (!(object instanceof ProcessCustomFrameType)) {
			return false;
		}
		ProcessCustomFrameType other = (ProcessCustomFrameType) object;
		if ((this.processCustomFrameTypePK == null && other.processCustomFrameTypePK != null) || (this.processCustomFrameTypePK != null && !this.processCustomFrameTypePK.equals(other.processCustomFrameTypePK))) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "fr.torsator.ipag.sphere.jpa.entity.ProcessCustomFrameType[ processCustomFrameTypePK=" + processCustomFrameTypePK + " ]";
	}
	
}
