package fr.torsator.ipag.sphere.client.ui.workspace.tree;

import fr.torsator.ipag.sphere.api.Container;
import fr.torsator.ipag.sphere.jpa.entity.Recipe;

/**
 * 
 * This interface is intended to be implemented by nodes which has a {@link WorkspaceMutableTreeNode} ancestor and which
 * are containing {@link Recipe} children.
 *
 */
public interface RecipeContainerWorkspaceChildNode 
extends 
	Container<Recipe> {

	/**
	 * @return the workspace tree node this node is a child (direct or indirect) of.
	 */
	public fr.torsator.ipag.sphere.client.ui.workspace.tree.WorkspaceMutableTreeNode getParentWorkspaceNode();


}
