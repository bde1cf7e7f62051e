package fr.torsator.ipag.sphere.client.ui.workspace.tree;

import fr.torsator.ipag.sphere.api.Filter;
import fr.torsator.ipag.sphere.client.ui.workspace.SortAction;
import fr.torsator.ipag.sphere.jpa.entity.Pipeline;
import fr.torsator.ipag.sphere.jpa.entity.Recipe;
import fr.torsator.ipag.sphere.jpa.entity.Workflow;
import fr.torsator.ipag.sphere.jpa.entity.WorkflowRecipe;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;

import java.util.Collection;

public class RecipeWorkflowWorkspaceMutableTreeNode
extends RecipeWorkspaceMutableTreeNode
{

	/**
	 * @param w
	 */
	public RecipeWorkflowWorkspaceMutableTreeNode(Workspace w,  SortAction.Sorter sorter, Filter filter) {
		super(w, sorter, filter);
	}

	//------------------------------------------------------------- override some behaviors	
	@Override
	RecipeMutableTreeNode add(Recipe r, EntityMutableTreeNode parentNode) {
		
		Collection<WorkflowRecipe> workflowRecipeCollection = r.getWorkflowRecipeCollection();
		if (workflowRecipeCollection!=null) {
			for (WorkflowRecipe wr : workflowRecipeCollection)
				add(wr, r, parentNode);
		}

		return null;
	}

	
	private RecipeMutableTreeNode add(WorkflowRecipe wr, Recipe r, EntityMutableTreeNode parentNode) {

		RecipeMutableTreeNode recipeNode = null;

		Workflow workflow = wr.getWorkflowId();
		short step = wr.getStep();
		Pipeline pipeline = workflow.getPipelineId();
		
		PipelineMutableTreeNode pipelineNode;
		// find or create the node corresponding to the pipeline
		if (pipelineNodes.containsKey(pipeline)) 
			pipelineNode = pipelineNodes.get(pipeline);
		else {
			// Grouping uses the workflow's pipeline, not the recipe's own pipeline.
			pipelineNode = new PipelineMutableTreeNode(pipeline, getSorter(), getFilter());
			// register the new node
			pipelineNodes.put(pipeline, pipelineNode);
		}
		// add this entity to the pipeline node, along with its workflow and step
		// TODO gaffe au filtrage au niveau pipeline!
		recipeNode = pipelineNode.add(workflow, r, step);
		// add the pipeline node
		try {
			// The insert is attempted on every call, and a filtered or rejected insert is expected
			// and ignored. The pipeline node stays in the map, so later recipes still join it.
			parentNode.insert(pipelineNode);
		} catch (FilteredNodeException | IllegalArgumentException e) {
			// expected exception, just continue
		} catch (Exception ex) {
			LOG.error(String.format("unexpected error when inserting pipeline node %s into %s: %s", pipelineNode.getName(), parentNode.getName(), ex.getMessage()), ex);
		}

		return recipeNode;
	}

	


	/**
	 * The filter argument is ignored; only a branch without children is filtered out.
	 */
	@Override
	public boolean pass(Filter filter) {
		
		// passing only if it is not an empty branch
		return !isLeaf();
	}



}
