package fr.torsator.ipag.sphere.client.ui.workspace;

import fr.torsator.ipag.sphere.api.AutoImportable;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.AbstractBrowseWorkspaceTree;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.EntityMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.WorkspaceGroupMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.WorkspaceMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.BrowseWorkspaceTreeSelectionModel;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;
import fr.torsator.ipag.sphere.jpa.entity.WorkspaceGroup;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances of this class are acting as an interface between the {@link AutoImportable AutoImportables} (database entities) and the
 * database (instances of {@link MergeToDatabaseAction}).
 */
public class ToggleAutoImportAction extends MergeToDatabaseAction {

    private static final Logger LOG = LoggerFactory.getLogger(ToggleAutoImportAction.class);

    private static final KeyStroke ACCELERATOR = KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK);

    /**
     * Set by the constructor, so it holds the most recently built instance across all trees; it is
     * null until one is built.
     */
    private static ToggleAutoImportAction INSTANCE;

    /**
     * Creates nothing, so it returns null before any call to getInstance(tree, session) has built
     * an action.
     */
    public static ToggleAutoImportAction getInstance() {
        return INSTANCE;
    }

    /**
     * Reuses whatever this tree has registered under "Toggle auto import"; a later call with a
     * different session gets the first instance with its original session.
     */
    public static ToggleAutoImportAction getInstance(final AbstractBrowseWorkspaceTree tree, final String session) {
        AbstractAction registeredAction = tree.getRegisteredAction("Toggle auto import");
        if (registeredAction == null) {
            registeredAction = new ToggleAutoImportAction(tree, session);
            tree.registerAction("Toggle auto import", registeredAction);
        }
        return (ToggleAutoImportAction) registeredAction;
    }

    // only one instance of this class can exist for one kind of tree, in order to avoid conflicting action names in the action map.
    private ToggleAutoImportAction(final AbstractBrowseWorkspaceTree tree, final String session) {
        super("Toggle auto import", tree, session);
        INSTANCE = this;
        putValue(Action.ACCELERATOR_KEY, ACCELERATOR);
        tree.getInputMap().put(ACCELERATOR, "Toggle auto import");
        tree.getActionMap().put("Toggle auto import", this);
    }

    @Override
    public boolean accept(final Object sender) {
        return super.accept(sender);
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        // Expects a BrowseWorkspaceTreeSelectionModel with a lead selection path; the toggle acts
        // on that path's last node, which is the one setEnabled examined.
        final BrowseWorkspaceTreeSelectionModel target = (BrowseWorkspaceTreeSelectionModel) getTree().getSelectionModel();
        final DefaultMutableTreeNode targetPathTreeNode = (DefaultMutableTreeNode) target.getLeadSelectionPath().getLastPathComponent();

        // A node of any other type gets no toggle but still goes on to the parent's
        // actionPerformed.
        if (targetPathTreeNode instanceof WorkspaceGroupMutableTreeNode) {
            final WorkspaceGroupMutableTreeNode targetWorkspaceGroupNode = (WorkspaceGroupMutableTreeNode) targetPathTreeNode;
            toggleAutoImport(targetWorkspaceGroupNode);
        } else if (targetPathTreeNode instanceof WorkspaceMutableTreeNode) {
            final WorkspaceMutableTreeNode targetWorkspaceNode = (WorkspaceMutableTreeNode) targetPathTreeNode;
            toggleAutoImport(targetWorkspaceNode);
        }
        super.actionPerformed(event);
    }

    private void toggleAutoImport(final WorkspaceMutableTreeNode node) {
        final Workspace workspace = node.getEntity();
        toggleAutoImport(workspace);
    }

    private void toggleAutoImport(final WorkspaceGroupMutableTreeNode node) {
        final WorkspaceGroup workspaceGroup = node.getEntity();
        toggleAutoImport(workspaceGroup);
    }

    /**
     * Dispatches by runtime type. An AutoImportable that is neither a Workspace nor a
     * WorkspaceGroup only produces a debug log and is left unchanged.
     */
    public void toggleAutoImport(final AutoImportable userObject) {
        if (userObject instanceof Workspace) {
            toggleAutoImport((Workspace) userObject);
        } else if (userObject instanceof WorkspaceGroup) {
            toggleAutoImport((WorkspaceGroup) userObject);
        } else {
            LOG.debug("toggle public operation not supported for " + userObject.toString());
        }
    }

    /**
     * Flips the flag before merging, so the merge writes the new value. If merge throws
     * MergeToDatabaseException the old value is restored: a group at true becomes false, and after
     * a failed merge it is true again. Other exceptions propagate with the flag left flipped.
     */
    protected void toggleAutoImport(final WorkspaceGroup workspaceGroup) {
        final boolean previousAutoImport = workspaceGroup.isAutoImport();
        workspaceGroup.setAutoImport(!previousAutoImport);
        try {
            merge(workspaceGroup);
        } catch (MergeToDatabaseException ex) {
            LOG.debug("unexpected error: " + ex.getMessage(), ex);
            workspaceGroup.setAutoImport(previousAutoImport);
        }
    }

    /**
     * Same flip, merge and restore as the group version, applied to a single workspace.
     */
    protected void toggleAutoImport(final Workspace workspace) {
        final boolean previousAutoImport = workspace.isAutoImport();
        workspace.setAutoImport(!previousAutoImport);
        try {
            merge(workspace);
        } catch (MergeToDatabaseException ex) {
            LOG.debug("unexpected error: " + ex.getMessage(), ex);
            workspace.setAutoImport(previousAutoImport);
        }
    }

    /**
     * Enables the action only for a single selection whose node answers canAutoImport. With a
     * single selection, the label follows the node's current state even when the node cannot be
     * auto-imported: an auto-imported node shows "Unset auto import", any other shows "Set auto
     * import". With no single selection the label is left as it was. Returns the value passed to
     * setEnabled(boolean).
     */
    public boolean setEnabled(final BrowseWorkspaceTreeSelectionModel selectionModel) {
        boolean isEnabled = selectionModel.isSingleSelection();
        if (isEnabled) {
            final EntityMutableTreeNode toBeImportedNode = (EntityMutableTreeNode) selectionModel.getLeadSelectionPath()
                    .getLastPathComponent();
            isEnabled = toBeImportedNode.canAutoImport();
            if (toBeImportedNode.isAutoImport()) {
                putValue(Action.NAME, "Unset auto import");
                getTree().getInputMap().put(ACCELERATOR, "Unset auto import");
                getTree().getActionMap().put("Unset auto import", this);
            } else {
                putValue(Action.NAME, "Set auto import");
                getTree().getInputMap().put(ACCELERATOR, "Set auto import");
                getTree().getActionMap().put("Set auto import", this);
            }
        }
        super.setEnabled(isEnabled);
        return isEnabled;
    }

}
