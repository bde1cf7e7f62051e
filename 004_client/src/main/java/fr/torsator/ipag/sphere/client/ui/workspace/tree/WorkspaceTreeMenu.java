/*
 * Context menu for workspace nodes that extends the browse menu with visibility, import and main
 * toggles, browsing and run commands, removal, and refresh items, with a separator between each
 * group.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree;

import java.awt.Component;

@SuppressWarnings("serial")
public class WorkspaceTreeMenu extends BrowseWorkspaceTreeMenu {

	// =================================================================== //
	// CONSTRUCTOR
	// =================================================================== //
	WorkspaceTreeMenu(AbstractBrowseWorkspaceTree tree, String session) {
		super(tree, session);
	}

	@Override
	protected void initMenu() {
	
		// The base entries are added first, so these commands appear below them.
		super.initMenu();

		// ADDITIONAL COMMANDS
		addSeparator();
		add(togglePublicAction);
		add(toggleAutoImportAction);
		add(setMainAction);
		addSeparator();
		add(browseDataAction);
		add(browseProcessAction);
		add(runRecipeAction);
		add(runWorkflowAction);
		addSeparator();
		add(removeFromGroupAction);
		add(deleteAction);
		addSeparator();
		add(refreshAction);
		add(reloadAction);
	}

	@Override
	public void show(Component invoker, int x, int y) {
	
		super.show(invoker, x, y);
	}
}
