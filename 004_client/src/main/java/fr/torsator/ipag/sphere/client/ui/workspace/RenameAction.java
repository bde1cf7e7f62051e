package fr.torsator.ipag.sphere.client.ui.workspace;

import fr.torsator.ipag.sphere.api.Identifiable;
import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.AbstractBrowseWorkspaceTree;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.EntityMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.RecipeMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.WorkspaceGroupMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.WorkspaceMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.BrowseWorkspaceTreeSelectionModel;
import fr.torsator.ipag.sphere.jpa.entity.Recipe;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;
import fr.torsator.ipag.sphere.jpa.entity.WorkspaceGroup;
import fr.torsator.ipag.sphere.jpa.util.Recipes;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This action renames the entities by merging them to the database.
 *
 * The selected node type is a recipe, workspace or workspace group node.
 */
public class RenameAction extends MergeToDatabaseAction {

    /** class logger */
    private static final Logger LOG = LoggerFactory.getLogger(RenameAction.class);
    /** keystroke accelerator keystroke to launch this action */
    private final static KeyStroke ACCELERATOR = KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK);
    /** Instance of this class */
    private static RenameAction INSTANCE;

    /**
     * One instance per tree, looked up by name. Each construction also replaces the static
     * INSTANCE.
     */
    public static RenameAction getInstance(AbstractBrowseWorkspaceTree tree, String session) {
        AbstractAction registeredAction = tree.getRegisteredAction("Rename...");
        if (registeredAction == null) {
            registeredAction = new RenameAction(tree, session);
            tree.registerAction("Rename...", registeredAction);
        }

        return (RenameAction) registeredAction;
    }

    /**
     * Returns the most recently constructed instance across all trees, or null before any has been
     * built.
     */
    public static RenameAction getInstance() {
        return INSTANCE;
    }

    /**
     * Creates a new RenameAction object.
     *
     * @param tree browse workspace tree containing this action
     * @param session current user sesssion
     */
    RenameAction(final AbstractBrowseWorkspaceTree tree, String session) {
        super("Rename...", tree, session);
        // Overwritten by every new RenameAction. With several trees, getInstance() gives the last
        // one built, not necessarily this tree's.
        INSTANCE = this;

        // configure accelerator
        this.putValue(ACCELERATOR_KEY, ACCELERATOR);
        // Ctrl+R goes through the tree's input map. RunRecipeAction's Alt+R is only set as a
        // property, not bound here.
        tree.getInputMap().put(ACCELERATOR, "Rename...");
        tree.getActionMap().put("Rename...", this);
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
     * Ask for a new name and, if it differs, rename the selected entity in the database.
     *
     * @param event action event
     */
    @Override
    public void actionPerformed(final ActionEvent event) {
        // As the action is enabled single selection, then
        // target node is the lead selection path:
        final BrowseWorkspaceTreeSelectionModel target = (BrowseWorkspaceTreeSelectionModel) getTree().getSelectionModel();
        // Only the lead node is renamed; setEnabled allows only a single selection.
        final DefaultMutableTreeNode targetPathTreeNode = (DefaultMutableTreeNode) target.getLeadSelectionPath().getLastPathComponent();

        // The parent workspace is read before the dialog and is used only when the node is a
        // recipe.
        final Workspace parentWorkspace = target.getParentWorkspace();

        // The node's user object must implement Identifiable, or the cast fails.
        final Identifiable userObject = (Identifiable) targetPathTreeNode.getUserObject();

        final String previousName = userObject.getName();

        // Checked before asking for a name, so a recipe open in an editor never gets a dialog.
        // Other entity types always pass.
        if (!canRename(userObject)) {
            final String msg = String.format("Please close the %s editor before renaming the recipe", previousName);
            JOptionPane.showMessageDialog(this.getTree(), msg,
                "Cannot rename recipe in edition mode", JOptionPane.WARNING_MESSAGE);
            return;
        }

        // Returns null when the dialog is cancelled; nothing changes then.
        final Object newName = JOptionPane.showInputDialog(this.getTree(),
                "Name :", "Rename", JOptionPane.PLAIN_MESSAGE, SphereApp.getIcon("package_add"),
                null, previousName);

        if (newName != null) {
            // Surrounding blanks are dropped. Example: "  abc " for a node named "abc" counts as
            // unchanged and does nothing.
            final String trimNewName = newName.toString().trim();

            if (previousName.equals(trimNewName) == false) {
                // Workspaces and groups get the new name on the entity before the merge, so the
                // catch puts the previous name back. The error goes only to the debug log, with no
                // dialog.
                try {
                    // call method that will rename the recipe, workspace or workspace group
                    setName(userObject, trimNewName, parentWorkspace);
                } catch (final MergeToDatabaseException ex) {
                    // unexpected error:
                    userObject.setName(previousName);

                    LOG.debug("unexpected error: " + ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * Verifies if a recipe can be renamed: If the recipe is being edited, it cannot be renamed
     *
     * @param userObject the recipe to rename
     * @return true if the recipe can be renamed
     */
    private boolean canRename(final Identifiable userObject) {
        // check if recipe is being edited
        boolean canRename = true;
        if (userObject instanceof Recipe) {
            canRename = canRename((Recipe) userObject);
        }
        return canRename;
    }

    /**
     * Check if a recipe is being edited.
     *
     * @param recipe the recipe to rename
     * @return true if a recipe can be renamed, false if it is being edited
     */
    private boolean canRename(final Recipe recipe) {
        final boolean canRename = !SphereApp.isEditing(recipe);
        return canRename;
    }

    /**
     * Set the name of the userObject to the new value.
     *
     * A recipe is renamed in the given workspace; a workspace or a workspace group
     * gets the new name and is merged to the database.
     *
     * @param userObject the node entity to rename
     * @param trimNewName new name of the node
     * @param parentWorkspace the parent workspace of the node (only used if the node is a recipe)
     * @throws MergeToDatabaseException Exception
     */
    private void setName(final Identifiable userObject, final String trimNewName, final Workspace parentWorkspace) throws MergeToDatabaseException {
        // A recipe is not renamed in place: a new recipe is posted. Workspaces and groups are
        // renamed on the entity, then merged.
        if (userObject instanceof Recipe) {
            // rename in the given workspace
            rename((Recipe) userObject, trimNewName, parentWorkspace);
        } else if (userObject instanceof Workspace) {
            userObject.setName(trimNewName);
            // rename a workspace
            rename((Workspace) userObject);
        } else if (userObject instanceof WorkspaceGroup) {
            userObject.setName(trimNewName);
            // rename a workspace group
            rename((WorkspaceGroup) userObject);
        } else {
            LOG.debug("rename operation not supported for " + userObject);
        }
    }

    /**
     * Merge the renamed entity to the database.
     *
     * user object must be initialized with the new name
     *
     * @param userObject the entity to merge
     * @throws MergeToDatabaseException Exception
     */
    public void rename(final Identifiable userObject) throws MergeToDatabaseException {
        // No name is set here; the entity must already carry its new name.
        if (userObject instanceof Workspace) {
            rename((Workspace) userObject);
        } else if (userObject instanceof WorkspaceGroup) {
            rename((WorkspaceGroup) userObject);
        } else if (userObject instanceof Recipe) {
            rename((Recipe) userObject, userObject.getName(),
                    ((BrowseWorkspaceTreeSelectionModel) getTree().getSelectionModel()).getParentWorkspace());
        } else {
            LOG.debug("rename operation not supported for " + userObject);
        }
    }

    /**
     * Merge the the workspace group to the database
     *
     * @param workspaceGroup the workspace group to merge to the database
     * @throws MergeToDatabaseException Exception
     */
    protected void rename(final WorkspaceGroup workspaceGroup) throws MergeToDatabaseException {
        this.merge(workspaceGroup);
    }

    /**
     * Merge the workspace to the database
     *
     * @param workspace the workspace to merge to the database
     * @throws MergeToDatabaseException Exception
     */
    protected void rename(final Workspace workspace) throws MergeToDatabaseException {
        this.merge(workspace);
    }

    /**
     * Renames a recipe to a newName name in a given workspace by posting it to the server
     * with a {@link RenameRecipeWorker}.
     *
     * @param recipe the recipe to rename
     * @param newName the new name
     * @param parentWorkspace the workspace it belongs to
     * @throws MergeToDatabaseException Exception
     */
    protected void rename(final Recipe recipe, final String newName, final Workspace parentWorkspace) throws MergeToDatabaseException {
        // A null recipe is ignored without any message.
        if (recipe == null) {
            return;
        }

        // Same pipeline and instrument ids with the new name. The original recipe object keeps its
        // old name.
        final Recipe targetRecipe = new Recipe(recipe.getPipelineId(), recipe.getInstrumentId(), newName);

        // When no parent workspace is known, 2 is passed as the workspace id. Nothing in this body
        // throws MergeToDatabaseException; a failed post is reported by
        // RenameRecipeWorker.handleError.
        final Recipes recipes = new Recipes((parentWorkspace != null) ? parentWorkspace.getId().intValue(): 2, recipe, targetRecipe);

        // do post as merge to database:
        new RenameRecipeWorker(this.getTree()).doPost(recipes).execute();
    }

    /**
     * Enable or disable this action when the selection changes in the tree.
     *
     * This action is available only when the selection contains a single recipe,
     * workspace or workspace group node
     *
     * @param selectionModel browse workspace tree selection model
     */
    public boolean setEnabled(final BrowseWorkspaceTreeSelectionModel selectionModel) {
        // Exactly one selected node, of one of the three listed types.
        boolean isEnabled = selectionModel.isSingleSelection(
                RecipeMutableTreeNode.class,
                WorkspaceMutableTreeNode.class,
                WorkspaceGroupMutableTreeNode.class
        );

        // disable if the root or a node with id 1 is selected:
        if (isEnabled) {
            final EntityMutableTreeNode toBeRenamedNode = (EntityMutableTreeNode) selectionModel.getLeadSelectionPath().getLastPathComponent();

            // The root node and a node with id 1 cannot be renamed. Its id must be non-null.
            isEnabled = this.getTree().getRoot() != toBeRenamedNode;
            isEnabled &= toBeRenamedNode.getId().intValue() != 1;
        }

        // this is important: call parent implementation to configure action properly
        super.setEnabled(isEnabled);

        return isEnabled;
    }

    /**
     * This worker renames the recipe.
     *
     * On error: display the reason (error message):
     */
    static class RenameRecipeWorker extends PasteAction.MoveRecipeWorker {

        /**
         * Creates a new RenameRecipeWorker object
         *
         * @param listener listener used to know if an error occurs
         */
        RenameRecipeWorker(final ActionListener listener) {
            super(listener);
        }

        @Override
        String getActionCommand() {
            // Identifies this worker's operation as the rename action.
            return "Rename...";
        }

        @Override
        void handleError() {
            // The parent handling runs first; errorResponse is read afterwards.
            super.handleError();

            String msg = "Unable to rename";
            // A plain substring match on the server's error text. Only "Duplicate entry" gets the
            // specific message; anything else shows the generic one.
            if(errorResponse.contains("Duplicate entry")){
                msg += ": the name is already assigned to recipe in the same pipeline.";
            }

            JOptionPane.showMessageDialog(this.getSourceComponent(),
            msg,
            "Rename recipe error",
            JOptionPane.WARNING_MESSAGE,
            SphereApp.getIcon("warning"));
        }
    }
}
