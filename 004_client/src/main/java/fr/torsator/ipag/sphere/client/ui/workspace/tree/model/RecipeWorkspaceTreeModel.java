/*
 * Workspace tree that gives every workspace its own RecipeWorkspaceMutableTreeNode and plain group
 * nodes, leaving insertion to the superclass. This is unlike the pipeline models. Both
 * constructors install RECIPE_WORKSPACE_FILTER, whose test is the same as the pipeline model's
 * RECIPE_FILTER.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree.model;

import fr.torsator.ipag.sphere.api.Filter;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.EntityMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.FilteredNodeException;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.RecipeWorkspaceMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.WorkspaceGroupMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.WorkspaceMutableTreeNode;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;
import fr.torsator.ipag.sphere.jpa.entity.WorkspaceGroup;

public class RecipeWorkspaceTreeModel extends
		AbstractVisitableWorkspaceTreeModel {

	private static final String NAME = "workspace.pipeline.instrument.recipe";

	/**
	 * Returns true for any node that is not a WorkspaceMutableTreeNode, and for a workspace node
	 * only when isRecipeWorkspaceNode holds; isActive always returns true.
	 */
	protected static final Filter<EntityMutableTreeNode> RECIPE_WORKSPACE_FILTER = new Filter<EntityMutableTreeNode>() {
		@Override
		public boolean filter(final EntityMutableTreeNode filterable) {
			boolean filtered = true;

			if (filterable instanceof WorkspaceMutableTreeNode) {
				filtered = ((WorkspaceMutableTreeNode) filterable)
						.isRecipeWorkspaceNode();
			}

			return filtered;
		}

		public boolean isActive() {
			return true;
		}

		@Override
		public String toString() {
			return "RecipeFilter:only recipe workspaces";
		}
	};

	public RecipeWorkspaceTreeModel() {
		super(NAME, RECIPE_WORKSPACE_FILTER);
	}

	RecipeWorkspaceTreeModel(final String name) {
		super(name, RECIPE_WORKSPACE_FILTER);
	}

	@Override
	public WorkspaceGroupMutableTreeNode createWorkspaceGroupNode(
			final EntityMutableTreeNode parentNode, final WorkspaceGroup newGroup)
			throws FilteredNodeException {
		return new WorkspaceGroupMutableTreeNode(this, newGroup);
	}

	/**
	 * Each call creates a fresh node and ignores parentNode. The node takes the model's sorter and
	 * filter as they stand at the time of the call.
	 */
	@Override
	public WorkspaceMutableTreeNode createWorkspaceNode(
			final EntityMutableTreeNode parentNode, final Workspace w) {
		return new RecipeWorkspaceMutableTreeNode(w, this.getSorter(), this.getFilter());
	}
}
