/*
 * Static JPA metamodel for Workflow, listing its plain string attributes, its Pipeline link and
 * three collection relationships for typed Criteria queries.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import javax.persistence.metamodel.CollectionAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Workflow.class)
public class Workflow_ {

	public static volatile CollectionAttribute<Workflow, Workflowpreset> workflowpresetCollection;
	public static volatile CollectionAttribute<Workflow, Batch> batchCollection;
	public static volatile SingularAttribute<Workflow, String> comments;
	public static volatile SingularAttribute<Workflow, String> name;
	public static volatile SingularAttribute<Workflow, String> multiplepass;
	public static volatile CollectionAttribute<Workflow, WorkflowRecipe> workflowRecipeCollection;
	public static volatile SingularAttribute<Workflow, Integer> id;
	public static volatile SingularAttribute<Workflow, String> type;
	/**
	 * pipelineId holds a Pipeline entity and is single-valued, while the three collections are
	 * multi-valued and need joins.
	 */
	public static volatile SingularAttribute<Workflow, Pipeline> pipelineId;

}
