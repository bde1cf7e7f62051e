/*
 * Builds the menu shown for recipe nodes of a browse workspace tree: a new-recipe entry, the base
 * menu's entries, then edit and run, removal, commit and refresh groups split by separators.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree;

import java.awt.Component;

public class RecipeTreeMenu extends BrowseWorkspaceTreeMenu {

	/**
	 * @param tree
	 * @param session
	 */
	RecipeTreeMenu(AbstractBrowseWorkspaceTree tree, String session) {

		super(tree, session);
	}

	@Override
	protected void initMenu() {

		// default actions
		
		add(newRecipeAction);
		addSeparator();
		// The inherited entries sit between the new-recipe entry and the edit and run group.
		super.initMenu();
		addSeparator();
		add(editRecipeAction);
		add(runRecipeAction);
		add(runWorkflowAction);
		addSeparator();
		add(removeFromWorkspaceAction);
		add(deleteAction);
		addSeparator();
		add(commitAction);
		addSeparator();
		add(refreshAction);
		add(reloadAction);
		
	}
	
	/* (non-Javadoc)
	 * @see fr.torsator.ipag.sphere.client.ui.workspace.tree.BrowseWorkspaceTreeMenu#show(java.awt.Component, int, int)
	 */
	@Override
	public void show(Component invoker, int x, int y) {

		super.show(invoker, x, y);
	}

}
