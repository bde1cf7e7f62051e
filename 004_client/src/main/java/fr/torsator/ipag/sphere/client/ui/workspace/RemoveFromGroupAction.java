package fr.torsator.ipag.sphere.client.ui.workspace;

import fr.torsator.ipag.sphere.client.ui.workspace.tree.AbstractBrowseWorkspaceTree;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.EntityMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.WorkspaceGroupMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.WorkspaceMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.BrowseWorkspaceTreeSelectionModel;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;
import fr.torsator.ipag.sphere.jpa.entity.WorkspaceGroup;
import fr.torsator.ipag.sphere.jpa.util.WorkspaceGroups;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This action removes workspaces from a group.
 *
 * The selected node type is {@link fr.torsator.ipag.sphere.client.ui.workspace.tree.WorkspaceMutableTreeNode}.
 */
public class RemoveFromGroupAction extends MergeToDatabaseAction {

    /** class logger */
    private static final Logger LOG = LoggerFactory.getLogger(RemoveFromGroupAction.class);
    /** supported accelerator keystroke */
    private static final KeyStroke ACCELERATOR = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);

    /**
     * Returns the action instance registered in the given tree, creating and
     * registering it if needed.
     *
     * @param tree current tree instance to obtain or create an associated action.
     * @param session current session
     *
     * @return the {@link RemoveFromGroupAction} instance to use.
     */
    public static RemoveFromGroupAction getInstance(final AbstractBrowseWorkspaceTree tree, String session) {
        // One instance per tree: the action is looked up by its name in the tree's registry, so
        // repeated calls return the same object and the constructor's key binding is made only
        // once per tree.
        AbstractAction registeredAction = tree.getRegisteredAction("Remove from group");
        if (registeredAction == null) {
            registeredAction = new RemoveFromGroupAction(tree, session);
            tree.registerAction("Remove from group", registeredAction);
        }

        // The cast holds only while nothing else is registered under "Remove from group" on this
        // tree.
        return (RemoveFromGroupAction) registeredAction;
    }

    /**
     * Creates a new RemoveFromGroupAction object.
     *
     * @param tree BrowseWorkspaceTree associated to this action
     * @param session current session
     */
    RemoveFromGroupAction(final AbstractBrowseWorkspaceTree tree, String session) {
        super("Remove from group", tree, session);

        // configure accelerator
        this.putValue(ACCELERATOR_KEY, ACCELERATOR);
        // The input map key and the action map key must be the same string, or the Delete key
        // finds no action. RemoveFromWorkspaceAction binds the same plain Delete key, so on a
        // shared tree the constructor that runs last owns it.
        tree.getInputMap().put(ACCELERATOR, "Remove from group");
        tree.getActionMap().put("Remove from group", this);
    }

    /**
     * This chooses which object will be casted to the action.
     *
     * @param sender the object casted by the user
     *
     * @return true if user policy is ok with casting, false if not.
     */
    @Override
    public boolean accept(final Object sender) {
        return super.accept(sender);
    }

    /**
     * Remove selected workspaces from their group node.
     *
     * One can select :
     * 		- a group: nothing is removed.
     * 		- workspaces: the selected workspaces are removed from their group.
     *
     * @param event action event
     */
    @Override
    public void actionPerformed(final ActionEvent event) {
        // the lead selection path tells the kind of the selected nodes:
        final BrowseWorkspaceTreeSelectionModel target = (BrowseWorkspaceTreeSelectionModel) getTree().getSelectionModel();

        // Assumes a lead selection path exists. Only the lead node's type picks the branch; the
        // other selected paths are not looked at here.
        final DefaultMutableTreeNode targetPathTreeNode =
                (DefaultMutableTreeNode) target.getLeadSelectionPath().getLastPathComponent();

        // Only workspace and group nodes are handled.
        if (targetPathTreeNode instanceof WorkspaceGroupMutableTreeNode) {
            final WorkspaceGroupMutableTreeNode targetWorkspaceGroupNode = (WorkspaceGroupMutableTreeNode) targetPathTreeNode;
            this.remove(targetWorkspaceGroupNode);
        } else if (targetPathTreeNode instanceof WorkspaceMutableTreeNode) {
            final WorkspaceMutableTreeNode targetWorkspaceNode = (WorkspaceMutableTreeNode) targetPathTreeNode;
            // The whole selection is processed, not just the lead node. Every path is cast to a
            // workspace node in getModifiedGroups, so this relies on setEnabled allowing only
            // single-type workspace selections.
            this.remove(target.getSelectionPaths());
        } // else : recipe: not handled
    }

    /**
     * Group removal is not performed: only the group id is read.
     *
     * @param toBeDeletedNode the selected group node
     */
    private void remove(final WorkspaceGroupMutableTreeNode toBeDeletedNode) {
        final WorkspaceGroup workspaceGroup = toBeDeletedNode.getEntity();
        final String groupName = workspaceGroup.getId().toString();
    }

    /**
     * Remove all selected workspace elements.
     *
     * @param paths the selected workspace paths
     */
    private void remove(final TreePath[] paths) {

        // Entities are edited in memory first, then all touched groups go to the database in one
        // merge.
        final Collection<WorkspaceGroup> modifiedGroups = getModifiedGroups(paths);

        final WorkspaceGroups workspaceGroups = new WorkspaceGroups(modifiedGroups);

        remove(workspaceGroups);
    }

    /**
     * Removes the workspaces of the given paths from their parent groups.
     *
     * @param paths the selected workspace paths
     * @return the modified groups
     */
    public static Collection<WorkspaceGroup> getModifiedGroups(final TreePath[] paths) {
        // Example: three selected workspaces of group A and one of group B yield a set of two
        // groups, so two groups are merged. This relies on WorkspaceGroup equality.
        final Collection<WorkspaceGroup> modifiedGroups = new HashSet<WorkspaceGroup>();

        for (final TreePath p : paths) {
            // Every path must end with a workspace node; any other node type throws
            // ClassCastException.
            final WorkspaceMutableTreeNode toBeDeletedNode =
                    (WorkspaceMutableTreeNode) p.getLastPathComponent();

            final WorkspaceGroup parentGroup = removeNode(toBeDeletedNode);
            if (parentGroup != null) {
                // use a set because multiple nodes whith same parent can be
                // deleted
                modifiedGroups.add(parentGroup);
            }
        }
        return modifiedGroups;
    }

    /**
     * Removes the workspace entity from its parent group's collection and returns that group, or
     * null when the node has no parent. The tree node itself stays attached.
     */
    protected static WorkspaceGroup removeNode(final WorkspaceMutableTreeNode toBeDeletedNode) {
        WorkspaceGroup parentGroup = null;
        // remove only from an existing parent group node
        final WorkspaceGroupMutableTreeNode parentGroupNode = (WorkspaceGroupMutableTreeNode) toBeDeletedNode.getParent();
        if (parentGroupNode != null) {
            final Workspace workspace = toBeDeletedNode.getEntity();

            parentGroup = parentGroupNode.getEntity();
            final Collection<Workspace> workspaceCollection = parentGroup.getWorkspaceCollection();
            // With a null collection nothing is removed, but the group is still returned and
            // merged.
            if (workspaceCollection != null) {
                workspaceCollection.remove(workspace);
            }
        }
        return parentGroup;
    }

    /**
     * Merges the modified workspace groups to the database.
     */
    protected void remove(final WorkspaceGroups modifiedWorkspaceGroups) {

        // On failure the message is only logged. The in-memory removals stay and the tree is not
        // reloaded.
        try {
            this.merge(modifiedWorkspaceGroups);
        } catch (final MergeToDatabaseException ex) {
            LOG.warn("cannot remove: " + ex.getMessage());
            LOG.debug("cannot remove: " + ex.getMessage(), ex);
        }
    }

    /**
     * Configure the selected node type to enable the action.
     *
     * @param selectionModel selection model of the current tree
     */
    public boolean setEnabled(final BrowseWorkspaceTreeSelectionModel selectionModel) {
        // remove allowed for workspace selection only
        boolean isEnabled = selectionModel.isSingleTypeSelection(WorkspaceMutableTreeNode.class);

        // One selected workspace whose parent has id 1 disables the action for the whole
        // selection.
        if (isEnabled) {
            // disable if a parent group has id 1
            final TreePath[] selectionPaths = selectionModel.getSelectionPaths();
            for (final TreePath p : selectionPaths) {
                // The parent must be an entity node with a non-null id.
                final EntityMutableTreeNode parentNode = (EntityMutableTreeNode) p.getParentPath().getLastPathComponent();
                isEnabled &= (parentNode.getId().intValue() != 1);

                if (!isEnabled) {
                    break; // exit loop early
                }
            }
        }


        // this is important: call parent implementation to configure action properly
        super.setEnabled(isEnabled);

        return isEnabled;
    }
}
