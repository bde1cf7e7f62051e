/*
 * A JPA static metamodel for Workspace that the persistence provider fills for criteria queries.
 * It lists the workspace's columns, its author, and its collections: star occurrences, groups,
 * users, recipes, batches, processes and workspace-file links.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.util.Date;

import javax.persistence.metamodel.CollectionAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Workspace.class)
public class Workspace_ { 
	public static volatile SingularAttribute<Workspace, String> comments;
    public static volatile CollectionAttribute<Workspace, StarOccurrence> starOccurrenceCollection;
    public static volatile CollectionAttribute<Workspace, WorkspaceGroup> workspaceGroupCollection;
    public static volatile CollectionAttribute<Workspace, User> userCollection;
    /**
     * autoImport and isPublic are typed String here, unlike the Boolean attributes of
     * WorkspaceGroup_, so criteria expressions built from them compare String values.
     */
    public static volatile SingularAttribute<Workspace, String> autoImport;
    public static volatile SingularAttribute<Workspace, Date> creationDate;
    public static volatile SingularAttribute<Workspace, User> userId;
    public static volatile CollectionAttribute<Workspace, Recipe> recipeCollection;
    public static volatile CollectionAttribute<Workspace, Batch> batchCollection;
    public static volatile SingularAttribute<Workspace, String> name;
    public static volatile SingularAttribute<Workspace, String> isPublic;
    /**
     * Reaches WorkspaceFile rows, the join entity that pairs this workspace with files and their
     * source.
     */
    public static volatile CollectionAttribute<Workspace, WorkspaceFile> workspaceFileCollection;
    public static volatile SingularAttribute<Workspace, Integer> id;
    public static volatile CollectionAttribute<Workspace, Process> processCollection;
}
