/*
 * Recipe workspace tree in which each workspace gets its own
 * RecipeWorkflowWorkspaceMutableTreeNode, built with the model's current sorter and filter.
 * Filtering and group handling come from RecipeWorkspaceTreeModel.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree.model;

import fr.torsator.ipag.sphere.client.ui.workspace.tree.EntityMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.RecipeWorkflowWorkspaceMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.WorkspaceMutableTreeNode;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;

public final class RecipeWorkflowWorkspaceTreeModel extends
		RecipeWorkspaceTreeModel {

	private static final String NAME = "workspace.pipeline.instrument.workflow.recipe";

	public RecipeWorkflowWorkspaceTreeModel() {
		super(NAME);
	}

	/**
	 * parentNode is unused, and a new node is created on each call.
	 */
	@Override
	public WorkspaceMutableTreeNode createWorkspaceNode(
			final EntityMutableTreeNode parentNode, final Workspace w) {
		return new RecipeWorkflowWorkspaceMutableTreeNode(
				w, this.getSorter(), this.getFilter());
	}
}
