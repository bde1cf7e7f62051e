package fr.torsator.ipag.sphere.client.ui.workspace.tree;

import fr.torsator.ipag.sphere.api.Filter;
import fr.torsator.ipag.sphere.api.Indexed;
import fr.torsator.ipag.sphere.client.ui.workspace.SortAction;
import fr.torsator.ipag.sphere.jpa.entity.Pipeline;
import fr.torsator.ipag.sphere.jpa.entity.Recipe;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * {@link RecipeWorkspaceMutableTreeNode} extends {@link WorkspaceMutableTreeNode}. Its recipe children are
 * {@link RecipeMutableTreeNode}s grouped under a {@link PipelineMutableTreeNode} per {@link Pipeline}, meaning
 * you never get a direct recipe child but such a child can be indirect.
 */
public class RecipeWorkspaceMutableTreeNode
extends WorkspaceMutableTreeNode
{

	/**
	 * mapping des pipelines et de  leur node associé
	 */
	final Map<Pipeline, PipelineMutableTreeNode> pipelineNodes = new HashMap<>();

	//------------------------------------------------------------- constructors
	/**
	 * for recipe workspace, shows the pipeline on the order they are
	 * returned as a collection
	 * @param w
	 */
	public RecipeWorkspaceMutableTreeNode(Workspace w, SortAction.Sorter sorter, Filter filter) {
		// Children are built only for a recipe workspace; any other workspace starts with no
		// children.
		super(w, sorter, filter);
		
		// for the recipe ws, children have to be added at instanciation
		if (w.isRecipeWorkspace())
			createRecipeNodes(w);
	}
	
	//------------------------------------------------------------- init methods
	public final void createRecipeNodes(Workspace w) {
	
		createRecipeNodes(w, this);
	}
	
	/**
	 * add the {@link Recipe} entities of w to the node parentNode
	 * @param w
	 * @param parentNode
	 */
	private void createRecipeNodes(Workspace w, EntityMutableTreeNode parentNode) {

		// A null recipe collection leaves the node without children.
		Collection<Recipe> recipeCollection = w.getRecipeCollection();
		if (recipeCollection!=null) {
			for (Recipe r : recipeCollection)
				add(r, parentNode);
		}

	}
	
	@Override
	public boolean canContain(Object node) {

		// Only recipe nodes are accepted here, even though the direct children created by this
		// class are pipeline nodes.
		boolean canContain = node instanceof RecipeMutableTreeNode;
		return canContain;
	}
	
	@Override
	public boolean containsChild(Indexed id) {
		
		// Always reports no child, whatever the id.
		return false;
	}
	
	RecipeMutableTreeNode add(Recipe r, EntityMutableTreeNode parentNode) {

		RecipeMutableTreeNode recipeNode = null;
		
		// Lookup relies on Pipeline equals and hashCode. One pipeline node is reused for every
		// recipe of that pipeline until clear().
		Pipeline pipeline = r.getPipelineId();
		PipelineMutableTreeNode pipelineNode;
		// find or create the node corresponding to the pipeline
		if (pipelineNodes.containsKey(pipeline)) 
			pipelineNode = pipelineNodes.get(pipeline);
		else {
			pipelineNode = new PipelineMutableTreeNode(pipeline, getSorter(), getFilter());
			// register the new node
			pipelineNodes.put(pipeline, pipelineNode);
		}
		// add this entity to the pipeline node
		// TODO gaffe au filtrage au niveau pipeline!
		recipeNode = pipelineNode.add(r);
		// add the pipeline node if it is not already attached to parentNode
		if (pipelineNode.getParent() != parentNode) {
			// Inserted only when not already attached, so each pipeline node is attached once. A
			// filtered or rejected insert still leaves it registered in the map.
			try {
				parentNode.insert(pipelineNode);
			} catch (FilteredNodeException | IllegalArgumentException e) {
			// expected exception, just continue
			} catch (Exception ex) {
				LOG.error(String.format("unexpected error when inserting pipeline node %s into %s: %s", pipelineNode.getName(), parentNode.getName(), ex.getMessage()), ex);
			}
		}

		return recipeNode;
	}

	@Override
	public void update(Workspace w) {

		// clear must run before createRecipeNodes; otherwise the old pipeline nodes in the map
		// would be reused and the recipes added twice.
		super.update(w);
		// for the recipe ws, children have to be refreshed
		if (w.isRecipeWorkspace()) {
			clear();
			createRecipeNodes(w);
		}
	}

	// ----------------------------------------------- clearing model method
	/**
	 * clears the pipeline nodes, forgets them and removes all the children of this node
	 */
	public void clear() {

		// Each pipeline node is emptied before the map forgets it and before the children are
		// detached.
		for (PipelineMutableTreeNode node : pipelineNodes.values()) {
			node.clear();
		}
		pipelineNodes.clear();
		removeAllChildren();
	}
	

}
