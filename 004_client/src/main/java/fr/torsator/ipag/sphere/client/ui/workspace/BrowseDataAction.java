/*
 * Opens a "Browse Data" tab for the one workspace selected in a browse-workspace tree. getInstance
 * keeps a single instance per tree by registering it on the tree under its own name.
 * setEnabled(selectionModel) turns the action on only for a single, non-recipe workspace node.
 * actionPerformed then reads that tree's lead selection, takes the workspace id and name from the
 * node's user object, and hands them to a new BrowseDataPanel.
 */
package fr.torsator.ipag.sphere.client.ui.workspace;

import fr.torsator.ipag.sphere.api.IndexedIdentifiable;
import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.ui.BrowseDataPanel;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.AbstractBrowseWorkspaceTree;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.WorkspaceMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.BrowseWorkspaceTreeSelectionModel;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;

@SuppressWarnings("unused")
public  class BrowseDataAction extends AbstractAction {

        private final AbstractBrowseWorkspaceTree tree;

        public static BrowseDataAction getInstance(AbstractBrowseWorkspaceTree tree) {
            // The lookup key must be the same string used at registration below; otherwise every
            // call would build and register a new action.
            AbstractAction registeredAction = tree.getRegisteredAction("Browse Data");
            if (registeredAction == null) {
                registeredAction = new BrowseDataAction(tree);
                tree.registerAction("Browse Data", registeredAction);
            }
            // The cast relies on "Browse Data" being registered only by this class; any other
            // action stored under that key would throw ClassCastException here.
            return (BrowseDataAction) registeredAction;
        }

        /** Creates the action */
        BrowseDataAction(AbstractBrowseWorkspaceTree tree) {
            super("Browse Data");
            this.tree = tree;
            // Alt+D triggers the action wherever the accelerator is installed.
            putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke('D', InputEvent.ALT_DOWN_MASK));
        }

        @Override
        public boolean accept(Object sender) {
            return super.accept(sender);
        }

        @Override
        public void actionPerformed(ActionEvent event)
        {
            browseData();
        }

        public boolean setEnabled(BrowseWorkspaceTreeSelectionModel selectionModel) {
            // Both checks must hold: exactly one node is selected, and it is a workspace node.
            boolean ret = selectionModel.isSingleTypeSelection(WorkspaceMutableTreeNode.class)
                    && selectionModel.isSingleSelection();
            if (ret) {
                WorkspaceMutableTreeNode w = (WorkspaceMutableTreeNode) selectionModel.getSelectionPath().getLastPathComponent();
                // Recipe workspaces are excluded even when they are the single selection.
                ret = ! w.getEntity().isRecipeWorkspace();
            }
            // Calls the inherited setEnabled(boolean) so that bound buttons and menu items update,
            // and also returns the result to the caller.
            setEnabled(ret);
            return ret;
        }

        private void browseData() {

            BrowseWorkspaceTreeSelectionModel target = (BrowseWorkspaceTreeSelectionModel) tree.getSelectionModel();
            // Because setEnabled allows only a single selection, the lead path is that selected
            // workspace node.
            DefaultMutableTreeNode targetPathTreeNode = (DefaultMutableTreeNode) target.getLeadSelectionPath().getLastPathComponent();
            IndexedIdentifiable userObject = (IndexedIdentifiable) targetPathTreeNode.getUserObject();
            Integer workspaceId = userObject.getId();
            // The Integer id is widened to Long for the panel; a null id stays null instead of
            // being unboxed, which would throw NullPointerException. For example, 42 becomes 42L.
            Long longWorkspaceId = null;
            if (workspaceId != null){
                longWorkspaceId = (long) workspaceId;
            }

            String wname = userObject.getName();
            // The new panel goes into a tab titled "Browse Data" with the "database" icon, added
            // to the application's main panel.
            SphereApp.addTab("Browse Data", SphereApp.getIcon("database"),
                    new BrowseDataPanel(longWorkspaceId, wname), null, SphereApp.getMainPanel());
        }

    }
