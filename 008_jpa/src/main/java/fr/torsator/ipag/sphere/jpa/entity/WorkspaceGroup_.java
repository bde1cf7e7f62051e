/*
 * A JPA static metamodel for WorkspaceGroup, filled by the persistence provider for use in
 * criteria queries. The three child collections are collection attributes, and the columns and the
 * author and parent references are singular attributes. The boolean columns autoImport and
 * isPublic appear under their wrapper type Boolean, so criteria comparisons on them take Boolean
 * values.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.util.Date;

import javax.persistence.metamodel.CollectionAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(WorkspaceGroup.class)
public class WorkspaceGroup_ { 
	public static volatile SingularAttribute<WorkspaceGroup, String> comments;
    /**
     * The children of a group: the inverse of parentId below, so a criteria join through it
     * reaches the groups whose parent is the starting group.
     */
    public static volatile CollectionAttribute<WorkspaceGroup, WorkspaceGroup> workspaceGroupCollection;
    public static volatile CollectionAttribute<WorkspaceGroup, User> userCollection;
    public static volatile CollectionAttribute<WorkspaceGroup, Workspace> workspaceCollection;
    public static volatile SingularAttribute<WorkspaceGroup, Boolean> autoImport;
    public static volatile SingularAttribute<WorkspaceGroup, String> name;
    public static volatile SingularAttribute<WorkspaceGroup, Boolean> isPublic;
    public static volatile SingularAttribute<WorkspaceGroup, Integer> id;
    public static volatile SingularAttribute<WorkspaceGroup, Date> creationDate;
    public static volatile SingularAttribute<WorkspaceGroup, User> authorId;
    public static volatile SingularAttribute<WorkspaceGroup, WorkspaceGroup> parentId;
}
