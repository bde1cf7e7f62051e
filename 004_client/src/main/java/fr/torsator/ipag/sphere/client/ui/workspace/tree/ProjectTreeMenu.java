/*
 * Builds the menu shown for project nodes of a browse workspace tree: a new-group entry, the base
 * menu's entries, then sort, filter and refresh groups.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree;

import java.awt.Component;

public class ProjectTreeMenu extends BrowseWorkspaceTreeMenu {

	/**
	 * @param tree
	 * @param session
	 */
	ProjectTreeMenu(AbstractBrowseWorkspaceTree tree, String session) {

		super(tree, session);
	}

	@Override
	protected void initMenu() {

		// default actions
		
		add(newWorkspaceGroupAction);
		addSeparator();
		super.initMenu();
		addSeparator();
		add(sortAction);
		add(filterAction);
		// The view-as entry is added only when the inherited isAdmin flag is set at the time the
		// menu is built.
		if (isAdmin) {
			add(viewAsAction);
		}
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
