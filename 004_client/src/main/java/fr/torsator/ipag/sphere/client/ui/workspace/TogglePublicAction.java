/*
 * Flips the public flag of the workspace or workspace group at the tree's lead selection and saves
 * it through the inherited merge. If the merge fails, the flag is restored. getInstance finds or
 * creates the single action registered on a tree under "Toggle public". Creating the action binds
 * Ctrl+P on the tree to it. setEnabled renames the action "Set public" or "Unset public" to match
 * the selected node, and rebinds Ctrl+P to that name. After toggling, actionPerformed hands the
 * event to the parent class.
 */
package fr.torsator.ipag.sphere.client.ui.workspace;

import fr.torsator.ipag.sphere.api.Publiable;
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
 * Instances of this class are acting as an interface between the {@link Publiable Publiables} (database entities) and the database
 * (instances of {@link MergeToDatabaseAction}).
 */
public class TogglePublicAction extends MergeToDatabaseAction {

    private static final Logger LOG = LoggerFactory.getLogger(TogglePublicAction.class);

    /**
     * Used as the input-map key each time, so every rebind replaces the previous Ctrl+P entry.
     */
    private static final KeyStroke ACCELERATOR = KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK);

    /**
     * Overwritten by each construction, so it names the last instance built for any tree, or null
     * before the first.
     */
    private static TogglePublicAction INSTANCE;

    public static TogglePublicAction getInstance() {
        return INSTANCE;
    }

    /**
     * Builds and registers a new action only when the tree's registry returns null for "Toggle
     * public"; otherwise the existing action and its original session are returned.
     */
    public static TogglePublicAction getInstance(final AbstractBrowseWorkspaceTree tree, final String session) {
        AbstractAction registeredAction = tree.getRegisteredAction("Toggle public");
        if (registeredAction == null) {
            registeredAction = new TogglePublicAction(tree, session);
            tree.registerAction("Toggle public", registeredAction);
        }
        return (TogglePublicAction) registeredAction;
    }

    // only one instance of this class can exist for one kind of tree, in order to avoid conflicting action names in the action map.
    TogglePublicAction(final AbstractBrowseWorkspaceTree tree, final String session) {
        // This constructor is package-private, so code in this package can build an instance
        // without the registry lookup; each construction still replaces INSTANCE and rebinds
        // Ctrl+P on the given tree.
        super("Toggle public", tree, session);
        putValue(Action.ACCELERATOR_KEY, ACCELERATOR);
        INSTANCE = this;
        tree.getInputMap().put(ACCELERATOR, "Toggle public");
        tree.getActionMap().put("Toggle public", this);
    }

    @Override
    public boolean accept(final Object sender) {
        return super.accept(sender);
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        // Requires the tree's selection model to be a BrowseWorkspaceTreeSelectionModel and a lead
        // selection path to exist; only the last node of that path is toggled.
        final BrowseWorkspaceTreeSelectionModel target = (BrowseWorkspaceTreeSelectionModel) getTree().getSelectionModel();
        final DefaultMutableTreeNode targetPathTreeNode = (DefaultMutableTreeNode) target.getLeadSelectionPath().getLastPathComponent();

        // Nodes that are neither group nor workspace nodes are skipped, but the parent's
        // actionPerformed still runs below.
        if (targetPathTreeNode instanceof WorkspaceGroupMutableTreeNode) {
            final WorkspaceGroupMutableTreeNode targetWorkspaceGroupNode = (WorkspaceGroupMutableTreeNode) targetPathTreeNode;
            togglePublic(targetWorkspaceGroupNode);
        } else if (targetPathTreeNode instanceof WorkspaceMutableTreeNode) {
            final WorkspaceMutableTreeNode targetWorkspaceNode = (WorkspaceMutableTreeNode) targetPathTreeNode;
            togglePublic(targetWorkspaceNode);
        }
        super.actionPerformed(event);
    }

    private void togglePublic(final WorkspaceMutableTreeNode node) {
        final Workspace workspace = node.getEntity();
        togglePublic(workspace);
    }

    private void togglePublic(final WorkspaceGroupMutableTreeNode node) {
        final WorkspaceGroup workspaceGroup = node.getEntity();
        togglePublic(workspaceGroup);
    }

    /**
     * Chooses the overload by runtime type. Any other Publiable is only logged at debug level and
     * stays unchanged.
     */
    public void togglePublic(final Publiable userObject) {
        if (userObject instanceof Workspace) {
            togglePublic((Workspace) userObject);
        } else if (userObject instanceof WorkspaceGroup) {
            togglePublic((WorkspaceGroup) userObject);
        } else {
            LOG.debug("toggle public operation not supported for " + userObject.toString());
        }
    }

    /**
     * The group is changed before the merge so the new state is what gets written. On
     * MergeToDatabaseException the old value returns: false turns true, then back to false if
     * saving fails. Other exceptions are not caught and leave the flag changed.
     */
    protected void togglePublic(final WorkspaceGroup workspaceGroup) {
        final boolean previousPublic = workspaceGroup.isPublic();
        workspaceGroup.setPublic(!previousPublic);
        try {
            merge(workspaceGroup);
        } catch (MergeToDatabaseException ex) {
            LOG.debug("unexpected error: " + ex.getMessage(), ex);
            workspaceGroup.setPublic(previousPublic);
        }
    }

    /**
     * Mirrors the group version for one workspace: flip, merge, restore on
     * MergeToDatabaseException.
     */
    protected void togglePublic(final Workspace workspace) {
        final boolean previousPublic = workspace.isPublic();
        workspace.setPublic(!previousPublic);
        try {
            merge(workspace);
        } catch (MergeToDatabaseException ex) {
            LOG.debug("unexpected error: " + ex.getMessage(), ex);
            workspace.setPublic(previousPublic);
        }
    }

    /**
     * The result is true only for a single selection whose node answers canPubly. The label is set
     * from the node's isPublic even when canPubly is false: a public node shows "Unset public", a
     * private one "Set public". Without a single selection the label and bindings keep their
     * previous values. The result is also passed to setEnabled(boolean).
     */
    public boolean setEnabled(final BrowseWorkspaceTreeSelectionModel selectionModel) {
        boolean isEnabled = selectionModel.isSingleSelection();
        if (isEnabled) {
            final EntityMutableTreeNode toBePubliedNode = (EntityMutableTreeNode) selectionModel.getLeadSelectionPath()
                    .getLastPathComponent();
            isEnabled = toBePubliedNode.canPubly();
            if (toBePubliedNode.isPublic()) {
                putValue(Action.NAME, "Unset public");
                // Rebinds Ctrl+P to the new label and maps that label to this action, so the key
                // keeps reaching this instance; older action-map names are not removed.
                getTree().getInputMap().put(ACCELERATOR, "Unset public");
                getTree().getActionMap().put("Unset public", this);
            } else {
                putValue(Action.NAME, "Set public");
                getTree().getInputMap().put(ACCELERATOR, "Set public");
                getTree().getActionMap().put("Set public", this);
            }
        }
        super.setEnabled(isEnabled);
        return isEnabled;
    }

}
