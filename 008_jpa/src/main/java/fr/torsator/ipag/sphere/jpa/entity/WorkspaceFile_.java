/*
 * A JPA static metamodel for WorkspaceFile. It exposes the key, the source column and both
 * many-to-one links as typed attributes for criteria queries, and the persistence provider fills
 * them.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(WorkspaceFile.class)
public class WorkspaceFile_ {
	public static volatile SingularAttribute<WorkspaceFile, Workspace> workspace;
    public static volatile SingularAttribute<WorkspaceFile, File> file;
    public static volatile SingularAttribute<WorkspaceFile, WorkspaceFilePK> workspaceFilePK;
    public static volatile SingularAttribute<WorkspaceFile, String> source;
}
