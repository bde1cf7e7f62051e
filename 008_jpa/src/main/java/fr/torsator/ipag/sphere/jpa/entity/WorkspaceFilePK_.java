/*
 * A JPA static metamodel for WorkspaceFilePK. The persistence provider fills these attributes so
 * that criteria queries can refer to the key's fields with type checking.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(WorkspaceFilePK.class)
public class WorkspaceFilePK_ {
	public static volatile SingularAttribute<WorkspaceFilePK, Integer> workspaceId;
	public static volatile SingularAttribute<WorkspaceFilePK, Integer> fileId;
}
