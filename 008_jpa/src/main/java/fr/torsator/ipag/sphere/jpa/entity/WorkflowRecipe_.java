/*
 * Static JPA metamodel for WorkflowRecipe, with typed handles for its step number and its links to
 * Recipe, Workflow and FrameType.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import javax.persistence.metamodel.CollectionAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(WorkflowRecipe.class)
public class WorkflowRecipe_ {

	public static volatile SingularAttribute<WorkflowRecipe, FrameType> customFrameTypeId;
	/**
	 * Both collection attributes point back to WorkflowRecipe itself, so the entity relates to
	 * other rows of its own type through two separate mappings.
	 */
	public static volatile CollectionAttribute<WorkflowRecipe, WorkflowRecipe> workflowRecipeCollection1;
	public static volatile SingularAttribute<WorkflowRecipe, Short> step;
	public static volatile CollectionAttribute<WorkflowRecipe, WorkflowRecipe> workflowRecipeCollection;
	public static volatile SingularAttribute<WorkflowRecipe, Integer> id;
	public static volatile SingularAttribute<WorkflowRecipe, Recipe> recipeId;
	public static volatile SingularAttribute<WorkflowRecipe, Workflow> workflowId;

}
