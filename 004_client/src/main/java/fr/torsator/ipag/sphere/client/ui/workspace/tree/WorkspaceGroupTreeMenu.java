/*
 * Context menu for workspace group nodes, with creation actions, the parent menu's entries, merge,
 * toggles, delete and reload, split by separators.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree;

import java.awt.Component;

public class WorkspaceGroupTreeMenu extends BrowseWorkspaceTreeMenu {
    WorkspaceGroupTreeMenu(AbstractBrowseWorkspaceTree tree, String session) {
        super(tree, session);
    }

    @Override
    protected void initMenu(){
        add(newWorkspaceAction);
        add(newWorkspaceGroupAction);
        addSeparator();
        // The parent's entries sit between creation and merge, so moving this call changes the
        // menu order.
        super.initMenu();
        add(mergeAction);
        addSeparator();
        add(togglePublicAction);
        add(toggleAutoImportAction);
        addSeparator();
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
