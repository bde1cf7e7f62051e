/*
 * Embeddable composite key made of three non-null int columns naming a process, a file and a frame
 * type. equals compares all three ints, and hashCode sums them, which gives the key value
 * semantics.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class ProcessCustomFrameTypePK implements Serializable {
	/**
	 * Primitive ints default to 0, so a key made with the no-argument constructor holds (0, 0, 0)
	 * until its setters run.
	 */
	@Basic(optional = false)
	@Column(name = "process_id")
	private int processId;
	@Basic(optional = false)
	@Column(name = "file_id")
	private int fileId;
	@Basic(optional = false)
	@Column(name = "frame_type_id")
	private int frameTypeId;

	public ProcessCustomFrameTypePK() {
	}

	public ProcessCustomFrameTypePK(int processId, int fileId, int frameTypeId) {
		this.processId = processId;
		this.fileId = fileId;
		this.frameTypeId = frameTypeId;
	}

	public int getProcessId() {
		return processId;
	}

	public void setProcessId(int processId) {
		this.processId = processId;
	}

	public int getFileId() {
		return fileId;
	}

	public void setFileId(int fileId) {
		this.fileId = fileId;
	}

	public int getFrameTypeId() {
		return frameTypeId;
	}

	public void setFrameTypeId(int frameTypeId) {
		this.frameTypeId = frameTypeId;
	}

	/**
	 * Sums the three ids, with int overflow wrapping. For example, (1, 2, 3) and (3, 2, 1) both
	 * hash to 6 yet are unequal, and equals tells them apart by comparing each field.
	 */
	@Override
	public int hashCode() {
		int hash = 0;
		hash += processId;
		hash += fileId;
		hash += frameTypeId;
		return hash;
	}

	@Override
	public boolean equals(Object object) {
		// TODO: Warning - this method won't work in the case the id fields are not set
		if (!(object instanceof ProcessCustomFrameTypePK)) {
			return false;
		}
		ProcessCustomFrameTypePK other = (ProcessCustomFrameTypePK) object;
		if (this.processId != other.processId) {
			return false;
		}
		if (this.fileId != other.fileId) {
			return false;
		}
		if (this.frameTypeId != other.frameTypeId) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "fr.torsator.ipag.sphere.jpa.entity.ProcessCustomFrameTypePK[ processId=" + processId + ", fileId=" + fileId + ", frameTypeId=" + frameTypeId + " ]";
	}
	
}
