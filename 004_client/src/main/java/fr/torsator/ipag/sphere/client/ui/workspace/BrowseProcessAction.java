/*
 * Opens a "Browse Process" tab for the one workspace selected in a browse-workspace tree. A single
 * instance per tree is reused through the tree's action registry under the key "Browse Processes".
 * Enablement is computed from the selection model: exactly one workspace node, and it must not be
 * a recipe workspace. On activation, the lead selection's user object supplies the id and name
 * passed to a new BrowseProcessPanel.
 */
package fr.torsator.ipag.sphere.client.ui.workspace;

import fr.torsator.ipag.sphere.api.IndexedIdentifiable;
import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.ui.BrowseProcessPanel;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.AbstractBrowseWorkspaceTree;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.WorkspaceMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.BrowseWorkspaceTreeSelectionModel;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;

@SuppressWarnings("unused")
public class BrowseProcessAction extends AbstractAction {

    private final AbstractBrowseWorkspaceTree tree;

    public static BrowseProcessAction getInstance(AbstractBrowseWorkspaceTree tree) {
        // The same key is used on both lookup and registration, so repeated calls on one tree
        // return the same object.
        AbstractAction registeredAction = tree.getRegisteredAction("Browse Processes");
        if (registeredAction == null) {
            registeredAction = new BrowseProcessAction(tree);
            tree.registerAction("Browse Processes", registeredAction);
        }
        // Safe only while "Browse Processes" is registered by this class alone; another action
        // under that key would fail this cast.
        return (BrowseProcessAction) registeredAction;
    }

    /** Creates the action */
    BrowseProcessAction(AbstractBrowseWorkspaceTree tree) {
        super("Browse Processes");
        this.tree = tree;
        // Alt+P is the accelerator.
        putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke('P', InputEvent.ALT_DOWN_MASK));
    }

    /**
     * Tell if the sender is accepted by this action or not.
     * @param sender the sender item
     * @return true if the sender is accepted
     */
    @Override
    public boolean accept(Object sender) {
        return super.accept(sender);
    }

    /**
     * The action to be performed
     * @param event the original event which triggered the call
     */
    @Override
    public void actionPerformed(ActionEvent event)
    {
        browseProcess();
    }

    public boolean setEnabled(BrowseWorkspaceTreeSelectionModel selectionModel) {
        // A multiple selection, or a selection containing non-workspace nodes, disables the
        // action.
        boolean ret = selectionModel.isSingleTypeSelection(WorkspaceMutableTreeNode.class)
                && selectionModel.isSingleSelection();
        if (ret) {
            WorkspaceMutableTreeNode w = (WorkspaceMutableTreeNode) selectionModel.getSelectionPath().getLastPathComponent();
            // Recipe workspaces cannot be browsed for processes.
            ret = ! w.getEntity().isRecipeWorkspace();
        }
        // Updates the Swing enabled property (firing a property change) and returns the same value
        // to the caller.
        setEnabled(ret);
        return ret;
    }

    private void browseProcess() {
        BrowseWorkspaceTreeSelectionModel target = (BrowseWorkspaceTreeSelectionModel) tree.getSelectionModel();
        // The lead selection is the single workspace node that setEnabled required.
        DefaultMutableTreeNode targetPathTreeNode = (DefaultMutableTreeNode) target.getLeadSelectionPath().getLastPathComponent();
        IndexedIdentifiable userObject = (IndexedIdentifiable) targetPathTreeNode.getUserObject();
        Integer workspaceId = userObject.getId();
        // A null id is kept as null rather than cast, since unboxing null would throw
        // NullPointerException; 42 becomes 42L.
        Long longWorkspaceId = null;
        if (workspaceId != null){
            longWorkspaceId = (long) workspaceId;
        }

        String wname = userObject.getName();
        // The tab title is the singular "Browse Process", while the action name is "Browse
        // Processes"; the icon is "cog".
        SphereApp.addTab("Browse Process", SphereApp.getIcon("cog"),
                new BrowseProcessPanel(longWorkspaceId, wname), null, SphereApp.getMainPanel());
    }
}
