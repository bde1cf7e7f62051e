/*
 * Ctrl+M action, registered once per tree under "Merge", that acts on the lead selected tree node.
 * For a workspace node it removes the workspace from its parent group and sends that group through
 * the inherited merge path, then refreshes the tree on success. setEnabled decides availability
 * from the current selection and the copy selection, and applies the result to the action.
 */
package fr.torsator.ipag.sphere.client.ui.workspace;

import fr.torsator.ipag.sphere.client.ui.workspace.tree.AbstractBrowseWorkspaceTree;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.EntityMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.WorkspaceGroupMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.WorkspaceMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.BrowseWorkspaceTreeSelectionModel;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;
import fr.torsator.ipag.sphere.jpa.entity.WorkspaceGroup;
import fr.torsator.ipag.sphere.jpa.util.WorkspaceGroups;
import fr.torsator.ipag.sphere.object.SimpleBean;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
public class MergeWorkspaceGroupsAction extends MergeToDatabaseAction {

    private static final Logger LOG = LoggerFactory.getLogger(PasteAction.class);
    private static final KeyStroke ACCELERATOR = KeyStroke.getKeyStroke(KeyEvent.VK_M, KeyEvent.CTRL_DOWN_MASK);

    /**
     * Returns the tree's registered "Merge" action, creating and registering it on first use, so
     * later calls reuse the first session; the cast assumes nothing else was registered under that
     * name.
     */
    public static MergeWorkspaceGroupsAction getInstance(AbstractBrowseWorkspaceTree tree, String session) {
        AbstractAction registeredAction = tree.getRegisteredAction("Merge");
        if (registeredAction == null) {
            registeredAction = new MergeWorkspaceGroupsAction(tree, session);
            tree.registerAction("Merge", registeredAction);
        }
        return (MergeWorkspaceGroupsAction) registeredAction;
    }

    /**
     * Binds Ctrl+M in the tree's input map to the action name and the name to this action, so the
     * key fires it while the tree has focus.
     */
    MergeWorkspaceGroupsAction(AbstractBrowseWorkspaceTree tree, String session) {
        super("Merge", tree, session);
        putValue(ACCELERATOR_KEY, ACCELERATOR);
        tree.getInputMap().put(ACCELERATOR, getValue(NAME));
        tree.getActionMap().put(getValue(NAME), this);
    }

    @Override
    public boolean accept(Object sender) {
        return super.accept(sender);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        BrowseWorkspaceTreeSelectionModel target = (BrowseWorkspaceTreeSelectionModel) getTree().getSelectionModel();
        // Assumes a lead selection path exists; with an empty selection getLeadSelectionPath
        // returns null and this line throws.
        DefaultMutableTreeNode targetPathTreeNode = (DefaultMutableTreeNode) target.getLeadSelectionPath().getLastPathComponent();
        if (targetPathTreeNode instanceof WorkspaceGroupMutableTreeNode) {
            WorkspaceGroupMutableTreeNode targetWorkspaceGroupNode = (WorkspaceGroupMutableTreeNode) targetPathTreeNode;
            merge(targetWorkspaceGroupNode);
        } else if (targetPathTreeNode instanceof WorkspaceMutableTreeNode) {
            WorkspaceMutableTreeNode targetWorkspaceNode = (WorkspaceMutableTreeNode) targetPathTreeNode;
            merge(targetWorkspaceNode);
        }
        super.actionPerformed(event);
    }

    private void merge(WorkspaceGroupMutableTreeNode toBeDeletedNode) {
        WorkspaceGroup workspaceGroup = toBeDeletedNode.getEntity();
        String id = workspaceGroup.getId().toString();
        SimpleBean sBean = new SimpleBean();
        sBean.setString(id);
    }

    /**
     * Assumes a workspace node's parent is a group node, otherwise the cast throws
     * ClassCastException.
     */
    private void merge(WorkspaceMutableTreeNode toBeDeletedNode) {
        WorkspaceGroupMutableTreeNode parentGroupNode = (WorkspaceGroupMutableTreeNode) toBeDeletedNode.getParent();
        Workspace workspace = toBeDeletedNode.getEntity();
        WorkspaceGroup parentGroup = parentGroupNode.getEntity();
        // The workspace is removed from the in-memory group before posting, so the group sent to
        // the server no longer lists it.
        parentGroup.getWorkspaceCollection().remove(workspace);
        Collection<WorkspaceGroup> modifiedGroups = new HashSet<WorkspaceGroup>();
        modifiedGroups.add(parentGroup);
        WorkspaceGroups workspaceGroups = new WorkspaceGroups(modifiedGroups);
        merge(workspaceGroups);
    }

    @Override
    protected void merge(WorkspaceGroups modifiedWorkspaceGroups) {
        try {
            super.merge(modifiedWorkspaceGroups);
            // Reached only when the merge did not throw; a failure skips this extra tree refresh.
            refresh(Collections.<CursorModifiable>singleton(getTree()));
        } catch (MergeToDatabaseException ex) {
            LOG.warn("cannot merge: " + ex.getMessage());
            LOG.debug("cannot merge: " + ex.getMessage(), ex);
        }
    }

    /**
     * Enables only for a single selected group node that is neither the tree root nor group 1, and
     * whose depth leaves room for the copied items.
     */
    public boolean setEnabled(BrowseWorkspaceTreeSelectionModel selectionModel, BrowseWorkspaceTreeSelectionModel copyModel) {
        boolean isEnabled = selectionModel.isSingleSelection(WorkspaceGroupMutableTreeNode.class);
        if (isEnabled) {
            EntityMutableTreeNode targetNode = (EntityMutableTreeNode) selectionModel.getLeadSelectionPath().getLastPathComponent();
            isEnabled = !(getTree().getRoot() == targetNode);
            isEnabled &= !(targetNode.getId() == 1); // group 1 is excluded
        }
        if (isEnabled) {
            int longestCopiedPathDepth = copyModel.getSelectionPathDepth();
            int selectedPathCount = selectionModel.getLeadSelectionPath().getPathCount();
            // Depth limit example: a selected path of 3 nodes with copied depth 1 gives 4 and
            // enables; with copied depth 2 the total is 5 and disables.
            isEnabled = (selectedPathCount + longestCopiedPathDepth) <= 4;
        }
        super.setEnabled(isEnabled);
        return isEnabled;
    }
}
