/*
 * An embeddable composite key for workspace_file that holds the workspace id and the file id as
 * primitive ints. A field that was never set is 0, not null. Two keys are equal exactly when both
 * ids match.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class WorkspaceFilePK implements Serializable {
	@Basic(optional = false)
	@Column(name = "workspace_id")
	private int workspaceId;
	@Basic(optional = false)
	@Column(name = "file_id")
	private int fileId;

	public WorkspaceFilePK() {
	}

	public WorkspaceFilePK(int workspaceId, int fileId) {
		this.workspaceId = workspaceId;
		this.fileId = fileId;
	}

	public int getWorkspaceId() {
		return workspaceId;
	}

	public void setWorkspaceId(int workspaceId) {
		this.workspaceId = workspaceId;
	}

	public int getFileId() {
		return fileId;
	}

	public void setFileId(int fileId) {
		this.fileId = fileId;
	}

	@Override
	public int hashCode() {
		int hash = 0;
		// The hash is the sum of the ids, so (1, 2) and (2, 1) both hash to 3; equals still
		// separates them because it compares each field.
		hash += workspaceId;
		hash += fileId;
		return hash;
	}

	@Override
	public boolean equals(Object object) {
		// TODO: Warning - this method won't work in the case the id fields are
		// not set
		if (!(object instanceof WorkspaceFilePK)) {
			return false;
		}
		WorkspaceFilePK other = (WorkspaceFilePK) object;
		// The ids are compared in order and the first mismatch returns false, so equals never
		// throws on a key that was never set.
		if (this.workspaceId != other.workspaceId) {
			return false;
		}
		if (this.fileId != other.fileId) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "fr.torsator.ipag.sphere.jpa.entity.WorkspaceFilePK[ workspaceId="
				+ workspaceId + ", fileId=" + fileId + " ]";
	}

}
