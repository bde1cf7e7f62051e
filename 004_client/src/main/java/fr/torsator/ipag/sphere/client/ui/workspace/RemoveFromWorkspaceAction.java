package fr.torsator.ipag.sphere.client.ui.workspace;

import fr.torsator.ipag.sphere.client.ui.workspace.tree.AbstractBrowseWorkspaceTree;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.EntityMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.RecipeContainerWorkspaceChildNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.WorkspaceMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.BrowseWorkspaceTreeSelectionModel;
import fr.torsator.ipag.sphere.jpa.entity.Recipe;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This action removes recipes (retrieved from server) from workspace in the
 * tree.
 *
 * The selected node type is {@link fr.torsator.ipag.sphere.client.ui.workspace.tree.RecipeContainerWorkspaceChildNode}.
 */
public class RemoveFromWorkspaceAction extends MergeToDatabaseAction {

    /** class logger */
    private static final Logger LOG = LoggerFactory.getLogger(RemoveFromWorkspaceAction.class);
    /** supported accelerator keystroke */
    private static final KeyStroke ACCELERATOR = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);

    /**
     * Returns the tree popup menu action instance.
     *
     * Only one instance is registered per kind of tree.
     *
     * @param tree current tree instance to obtain or create an associated action.
     * @param session current session
     *
     * @return the {@link MergeToDatabaseAction} instance to use.
     */
    public static RemoveFromWorkspaceAction getInstance(final AbstractBrowseWorkspaceTree tree, String session) {
        // One instance per tree: it is looked up by name, so the key binding below is made only
        // once per tree.
        AbstractAction registeredAction = tree.getRegisteredAction("Remove from workspace");
        if (registeredAction == null) {
            registeredAction = new RemoveFromWorkspaceAction(tree, session);
            tree.registerAction("Remove from workspace", registeredAction);
        }

        return (RemoveFromWorkspaceAction) registeredAction;
    }

    /**
     * Creates a new RemoveFromWorkspaceAction object.
     *
     * @param tree BrowseWorkspaceTree associated to this action
     * @param session current session
     */
    RemoveFromWorkspaceAction(final AbstractBrowseWorkspaceTree tree, String session) {
        super("Remove from workspace", tree, session);

        // configure accelerator
        this.putValue(ACCELERATOR_KEY, ACCELERATOR);
        // This also binds plain Delete, like RemoveFromGroupAction. On one tree, the last
        // constructor to run keeps the key.
        tree.getInputMap().put(ACCELERATOR, "Remove from workspace");
        tree.getActionMap().put("Remove from workspace", this);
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
     * Remove the recipes of the selected recipe container nodes from their workspace.
     *
     * @param event action event
     */
    @Override
    public void actionPerformed(final ActionEvent event) {

        // Assumes a non-empty selection. Every selected path is processed, not only the lead one.
        final BrowseWorkspaceTreeSelectionModel target = (BrowseWorkspaceTreeSelectionModel) getTree().getSelectionModel();
        final TreePath[] selectionPaths = target.getSelectionPaths();
        // first remove all nodes, then do the delete in db, in order to make only one merge operation for each
        // workspace
        final Set<WorkspaceMutableTreeNode> workspaceNodes = new HashSet<WorkspaceMutableTreeNode>();
        for(final TreePath path:selectionPaths)
        {
            final DefaultMutableTreeNode targetPathTreeNode =
                    (DefaultMutableTreeNode) path.getLastPathComponent();

            // Only recipe container nodes can be deleted:
            if (targetPathTreeNode instanceof RecipeContainerWorkspaceChildNode) {
                final RecipeContainerWorkspaceChildNode targetWorkspaceGroupNode = (RecipeContainerWorkspaceChildNode) targetPathTreeNode;
                // The entity and the tree are changed before any database call. Example: two
                // containers under W1 and one under W2 give a set of two workspaces, so there are
                // two merges.
                final WorkspaceMutableTreeNode preparedRemoveWorkspaceNode = this.prepareRemove(targetWorkspaceGroupNode);
                workspaceNodes.add(preparedRemoveWorkspaceNode);

            }
            else
            {
                // Other node types are skipped silently, apart from a debug line, so a mixed
                // selection still removes its recipe containers.
                LOG.debug("cannot remove from workspace: not a recipe container " + path);
            }
        }

        // now do merge on each workspace
        boolean removeSucceeded = true;
        // Each merge is independent: one failure does not stop the remaining workspaces.
        for(WorkspaceMutableTreeNode n : workspaceNodes)
        {
            try
            {
                this.mergeRemovedRecipes(n);
            }
            catch (final MergeToDatabaseException ex)
            {
                LOG.warn("cannot remove: " + ex.getMessage());
                LOG.debug("cannot remove: " + ex.getMessage(), ex);
                removeSucceeded = false;
            }
        }
        // Merges that succeeded stay in the database. The reload only throws away the detached
        // nodes and in-memory removals, so the view matches the stored state.
        if(!removeSucceeded)
        {
            // Restore all recipes: reload tree from database
            ReloadAction.getInstance(getTree()).reload();
        }
    }

    /**
     * This method removes the recipes of the parent workspace that are in the recipeContainerWorkspaceChildNode.
     * This method does not merge with the database
     *
     * @param recipeContainerWorkspaceChildNode the node to remove
     * @return the workspace node modified
     */
    private WorkspaceMutableTreeNode prepareRemove(final RecipeContainerWorkspaceChildNode recipeContainerWorkspaceChildNode) {

        // The parent workspace node must be non-null; setEnabled disables the action when it is
        // missing.
        final WorkspaceMutableTreeNode parentWorkspaceNode = recipeContainerWorkspaceChildNode.getParentWorkspaceNode();
        final Workspace parentWorkspace = parentWorkspaceNode.getEntity();

        // update workspace
        final Collection<Recipe> toBeRemovedRecipes = recipeContainerWorkspaceChildNode.getAllElements();
        // Only the workspace entity changes here. Nothing reaches the database until
        // mergeRemovedRecipes.
        for (final Recipe r : toBeRemovedRecipes) {
            parentWorkspace.remove(r);
        }
        //remove the recipes from its parent
        final DefaultMutableTreeNode node = (DefaultMutableTreeNode) recipeContainerWorkspaceChildNode;
        // removeFromParent sends no model event. The view is refreshed only by
        // nodeStructureChanged after a successful merge, or by the reload on failure.
        node.removeFromParent();

        return parentWorkspaceNode;
    }

    /**
     * This methods merges the workspace of the removed recipes to the database
     * @param parentWorkspaceNode : the parent node
     * @throws MergeToDatabaseException : Exception
     */
    private void mergeRemovedRecipes(final WorkspaceMutableTreeNode parentWorkspaceNode) throws MergeToDatabaseException {

        final Workspace parentWorkspace = parentWorkspaceNode.getEntity();

        this.merge(parentWorkspace);

        // Runs only after the merge succeeds. It announces the earlier bare node removal so the
        // workspace subtree is redrawn.
        getTreeModel().nodeStructureChanged(parentWorkspaceNode);

    }

    /**
     * Configure the selected node type to enable the action.
     *
     * @param selectionModel selection model of the current tree
     */
    public boolean setEnabled(final BrowseWorkspaceTreeSelectionModel selectionModel) {
        // remove allowed for recipe container selection only
        boolean isEnabled = selectionModel.isSingleTypeSelection(RecipeContainerWorkspaceChildNode.class);

        if (isEnabled) {
            // disable if a parent workspace is missing or has id 2:
            final TreePath[] selectionPaths = selectionModel.getSelectionPaths();
            for (final TreePath p : selectionPaths) {
                final RecipeContainerWorkspaceChildNode node = (RecipeContainerWorkspaceChildNode) p.getLastPathComponent();
                final EntityMutableTreeNode workspaceParentNode = node.getParentWorkspaceNode();

                // A missing parent workspace, or one with id 2, disables the action for the whole
                // selection.
                isEnabled &= (workspaceParentNode != null) && (workspaceParentNode.getId().intValue() != 2);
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
