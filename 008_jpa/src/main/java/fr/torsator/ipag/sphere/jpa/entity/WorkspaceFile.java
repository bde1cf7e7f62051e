/*
 * A JPA entity for the workspace_file table that links one workspace to one file and adds a
 * free-text source column. Its identity is the embedded WorkspaceFilePK, which holds the
 * workspace_id and file_id columns. The file and workspace associations map those same two columns
 * as read-only, so the key, not the associations, is what decides the row's link when it is
 * written. Equality and hashing depend only on the key. The named queries select by either part of
 * the key or by source.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@Table(name = "workspace_file")
@XmlRootElement
@NamedQueries({ 
	@NamedQuery(name = "WorkspaceFile.findAll", query = "SELECT w FROM WorkspaceFile w"),
	@NamedQuery(name = "WorkspaceFile.findByWorkspaceId", query = "SELECT w FROM WorkspaceFile w WHERE w.workspaceFilePK.workspaceId = :workspaceId"),
	@NamedQuery(name = "WorkspaceFile.findByFileId", query = "SELECT w FROM WorkspaceFile w WHERE w.workspaceFilePK.fileId = :fileId"), 
	@NamedQuery(name = "WorkspaceFile.findBySource", query = "SELECT w FROM WorkspaceFile w WHERE w.source = :source") })
public class WorkspaceFile implements Serializable {
	private static final long serialVersionUID = 1L;
	
	// Must be set before persisting, through a constructor or setWorkspaceFilePK, because no
	// generation strategy fills it.
	@EmbeddedId
	protected WorkspaceFilePK workspaceFilePK;
	// attributes
	@Column(name = "source")
	private String source;
	// With insertable and updatable false, setFile never changes file_id: a row created as new
	// WorkspaceFile(3, 7) keeps file 7 even if setFile is given another file.
	@JoinColumn(name = "file_id", referencedColumnName = "id", insertable = false, updatable = false)
	// column file
	@ManyToOne(optional = false)
	private File file;
	// Read-only for the same reason as file: workspace_id is written only from
	// workspaceFilePK.workspaceId.
	@JoinColumn(name = "workspace_id", referencedColumnName = "id", insertable = false, updatable = false)
	// column workspace
	@ManyToOne(optional = false)
	private Workspace workspace;
	
	/* ************************************************
	 * JPA ENTITY
	 * *********************************************** */
	/* *************************************************
	 * Constructor(s)
	 * ************************************************ */
	
	public WorkspaceFile() {
	}
	
	public WorkspaceFile(WorkspaceFilePK workspaceFilePK) {
		this.workspaceFilePK = workspaceFilePK;
	}

	// Builds the key from the two raw ids; the file and workspace references stay null until the
	// provider loads them.
	public WorkspaceFile(int workspaceId, int fileId) {
		this.workspaceFilePK = new WorkspaceFilePK(workspaceId, fileId);
	}

	/* *************************************************
	 * Javabean API
	 * ************************************************ */
	public WorkspaceFilePK getWorkspaceFilePK() {
		return workspaceFilePK;
	}

	public void setWorkspaceFilePK(WorkspaceFilePK workspaceFilePK) {
		this.workspaceFilePK = workspaceFilePK;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public Workspace getWorkspace() {
		return workspace;
	}

	public void setWorkspace(Workspace workspace) {
		this.workspace = workspace;
	}
	
	/* *************************************************
	 * Object
	 * ************************************************ */
	@Override
	public int hashCode() {
		int hash = 0;
		// An entity with no key hashes to 0, so it stays consistent with equals, which treats two
		// keyless instances as equal.
		hash += (workspaceFilePK != null ? workspaceFilePK.hashCode() : 0);
		return hash;
	}

	@Override
	public boolean equals(Object object) {
		// TODO: Warning - this method won't work in the case the id fields are
		// not set
		if (!(object instanceof WorkspaceFile)) {
			return false;
		}
		WorkspaceFile other = (WorkspaceFile) object;
		// Two keyless instances pass this test and are equal; otherwise the keys are compared
		// field by field through WorkspaceFilePK.equals.
		if ((this.workspaceFilePK == null && other.workspaceFilePK != null)
				|| (this.workspaceFilePK != null && !this.workspaceFilePK
						.equals(other.workspaceFilePK))) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "fr.torsator.ipag.sphere.jpa.entity.WorkspaceFile[ workspaceFilePK="
				+ workspaceFilePK + " ]";
	}
}
