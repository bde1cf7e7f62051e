/*
 * Builds a right-click menu for the workspace tree that holds one action object per operation and
 * keeps their enabled state in step with the tree's selection. The constructor reads the admin
 * right, fetches the actions from their factories, adds the first menu items, runs an initial
 * enable pass and then registers on the selection model, so each later selection change runs the
 * same pass again. The paste and merge checks compare the selection depth with the copied depth
 * and cache both counts in fields.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree;

import fr.torsator.ipag.sphere.client.ui.workspace.BrowseDataAction;
import fr.torsator.ipag.sphere.client.ui.workspace.BrowseProcessAction;
import fr.torsator.ipag.sphere.client.ui.workspace.CommitAction;
import fr.torsator.ipag.sphere.client.ui.workspace.CopyAction;
import fr.torsator.ipag.sphere.client.ui.workspace.CutAction;
import fr.torsator.ipag.sphere.client.ui.workspace.DeleteAction;
import fr.torsator.ipag.sphere.client.ui.workspace.EditRecipeAction;
import fr.torsator.ipag.sphere.client.ui.workspace.FilterAction;
import fr.torsator.ipag.sphere.client.ui.workspace.MergeWorkspaceGroupsAction;
import fr.torsator.ipag.sphere.client.ui.workspace.NewRecipeAction;
import fr.torsator.ipag.sphere.client.ui.workspace.NewWorkspaceAction;
import fr.torsator.ipag.sphere.client.ui.workspace.NewWorkspaceGroupAction;
import fr.torsator.ipag.sphere.client.ui.workspace.PasteAction;
import fr.torsator.ipag.sphere.client.ui.workspace.RefreshAction;
import fr.torsator.ipag.sphere.client.ui.workspace.ReloadAction;
import fr.torsator.ipag.sphere.client.ui.workspace.RemoveFromGroupAction;
import fr.torsator.ipag.sphere.client.ui.workspace.RemoveFromWorkspaceAction;
import fr.torsator.ipag.sphere.client.ui.workspace.RenameAction;
import fr.torsator.ipag.sphere.client.ui.workspace.RunRecipeAction;
import fr.torsator.ipag.sphere.client.ui.workspace.RunWorkflowAction;
import fr.torsator.ipag.sphere.client.ui.workspace.SetMainAction;
import fr.torsator.ipag.sphere.client.ui.workspace.SetModelAction;
import fr.torsator.ipag.sphere.client.ui.workspace.ShareAction;
import fr.torsator.ipag.sphere.client.ui.workspace.SortAction;
import fr.torsator.ipag.sphere.client.ui.workspace.ToggleAutoImportAction;
import fr.torsator.ipag.sphere.client.ui.workspace.TogglePublicAction;
import fr.torsator.ipag.sphere.client.ui.workspace.ViewAsAction;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.BrowseWorkspaceTreeSelectionModel;
import fr.torsator.ipag.sphere.client.util.SphereAccessRights;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Abstract, so a concrete subtype supplies the tree-specific menu; being protected, initMenu can
 * be overridden there to add more items.
 */
@SuppressWarnings("serial")
public abstract class BrowseWorkspaceTreeMenu extends JPopupMenu implements TreeSelectionListener {

    Action openAction;
    CopyAction copyAction;
    CutAction cutAction;
    PasteAction pasteAction;
    RenameAction renameAction;
    BrowseDataAction browseDataAction;
    BrowseProcessAction browseProcessAction;
    EditRecipeAction editRecipeAction;
    RunRecipeAction runRecipeAction;
    RunWorkflowAction runWorkflowAction;

    RemoveFromGroupAction removeFromGroupAction;
    RemoveFromWorkspaceAction removeFromWorkspaceAction;
    DeleteAction deleteAction;

    RefreshAction refreshAction;
    ReloadAction reloadAction;

    TogglePublicAction togglePublicAction;
    ToggleAutoImportAction toggleAutoImportAction;

    ShareAction shareAction;

    SetMainAction setMainAction;

    NewWorkspaceAction newWorkspaceAction;
    NewWorkspaceGroupAction newWorkspaceGroupAction;
    NewRecipeAction newRecipeAction;
    MergeWorkspaceGroupsAction mergeAction;

    ViewAsAction viewAsAction;

    FilterAction filterAction;
    SortAction sortAction;
    
    SetModelAction setModelAction;
    CommitAction commitAction;

    /**
     * The tree and session are handed to the action factories in initActions; several factories
     * take only the tree.
     */
    final AbstractBrowseWorkspaceTree tree;
    final String session;
    /**
     * True when the user holds select access on the "adminPanel" right; read once in the
     * constructor.
     */
    final boolean isAdmin;

    /**
     * The steps run in a fixed order: isAdmin must be set before initActions, which creates
     * viewAsAction only for admins; the actions must exist before initMenu adds them; and the
     * first setEnable pass runs before the listener is added, so the menu starts out matching the
     * current selection.
     */
    BrowseWorkspaceTreeMenu(AbstractBrowseWorkspaceTree tree, String session) {
        super();
        this.tree = tree;
        this.session = session;
        this.isAdmin = SphereAccessRights.getInstance().hasAccessRight("adminPanel", SphereAccessRights.AccessRight.select);
        initActions();
        initMenu();
        // The tree's selection model must be a BrowseWorkspaceTreeSelectionModel, otherwise this
        // cast throws ClassCastException.
        BrowseWorkspaceTreeSelectionModel selectionModel = (BrowseWorkspaceTreeSelectionModel) tree.getSelectionModel();
        setEnable(selectionModel);
        selectionModel.addTreeSelectionListener(this);
    }

    /**
     * Fills the action fields from each action class's getInstance factory; the menu keeps
     * whatever objects those factories return.
     */
    private void initActions() {
        refreshAction = RefreshAction.getInstance(tree, session);
        reloadAction = ReloadAction.getInstance(tree, session);

        copyAction = CopyAction.getInstance(tree, session);
        deleteAction = DeleteAction.getInstance(tree, session);
        removeFromGroupAction = RemoveFromGroupAction.getInstance(tree, session);
        removeFromWorkspaceAction = RemoveFromWorkspaceAction.getInstance(tree, session);
        togglePublicAction = TogglePublicAction.getInstance(tree, session);
        toggleAutoImportAction = ToggleAutoImportAction.getInstance(tree, session);

        shareAction = ShareAction.getInstance(tree, session);

        setMainAction = SetMainAction.getInstance(tree);

        newWorkspaceAction = NewWorkspaceAction.getInstance(tree, session);
        newWorkspaceGroupAction = NewWorkspaceGroupAction.getInstance(tree, session);
        newRecipeAction = NewRecipeAction.getInstance(tree, session);
        mergeAction = MergeWorkspaceGroupsAction.getInstance(tree, session);

        browseDataAction = BrowseDataAction.getInstance(tree);
        browseProcessAction = BrowseProcessAction.getInstance(tree);
        editRecipeAction = EditRecipeAction.getInstance(tree, session);
        runRecipeAction = RunRecipeAction.getInstance(tree, session);
        runWorkflowAction = RunWorkflowAction.getInstance(tree, session);

        cutAction = CutAction.getInstance(tree);
        pasteAction = PasteAction.getInstance(tree, session);
        renameAction = RenameAction.getInstance(tree, session);

        // For non-admins viewAsAction stays null.
        if (isAdmin) {
            viewAsAction = ViewAsAction.getInstance(tree, session);
        }

        filterAction = FilterAction.getInstance(tree);
        sortAction = SortAction.getInstance(tree);
        
        setModelAction = SetModelAction.getInstance(tree, session);
        commitAction = CommitAction.getInstance(tree, session);
    }

    /**
     * Adds only copy, cut, paste and rename, in that order.
     */
    protected void initMenu() {

        add(copyAction);
        add(cutAction);
        add(pasteAction);
        this.add(renameAction);

    }

    @Override
    public void show(Component invoker, int x, int y) {
        super.show(invoker, x, y);
    }
    
    /**
     * Hands the selection model to each action's own setEnabled overload, so most actions settle
     * their enabled state from the selection; it runs once at construction and again on each
     * selection event that passes the check in valueChanged.
     */
    private void setEnable(BrowseWorkspaceTreeSelectionModel selection) {
        copyAction.setEnabled(selection);
        cutAction.setEnabled(selection);

        togglePublicAction.setEnabled(selection);
        toggleAutoImportAction.setEnabled(selection);

        // Paste is the only action here that also receives the tree's copy model.
        pasteAction.setEnabled(selection, tree.getCopyModel());

        deleteAction.setEnabled(selection);
        removeFromWorkspaceAction.setEnabled(selection);
        removeFromGroupAction.setEnabled(selection);
        renameAction.setEnabled(selection);
        // Merge is switched off on every pass, whatever the selection.
        mergeAction.setEnabled(false);
        this.newWorkspaceAction.setEnabled(selection);
        newWorkspaceGroupAction.setEnabled(selection);
        newRecipeAction.setEnabled(selection);

        // setMainAction is null-checked here, while the other actions are called directly.
        if (setMainAction != null) {
            setMainAction.setEnabled(selection);
        }

        this.browseProcessAction.setEnabled(selection);
        this.browseDataAction.setEnabled(selection);
        boolean enabled = false;
        editRecipeAction.setEnabled(selection);
        runRecipeAction.setEnabled(selection);
        runWorkflowAction.setEnabled(selection);

    }
    
    /**
     * Calls enablePaste first, which also refreshes the two cached counts, then requires their sum
     * to be at most 4.
     */
    private boolean enableMerge() {
        boolean isEnabled = enablePaste();
        if (isEnabled) {
            isEnabled &= selectedPathCount + longestCopiedPathDepth <= 4;
        }
        return isEnabled;
    }

    /**
     * Paste is allowed only when the copy model is not empty, the selection model reports a single
     * selection, and the lead path's node count plus the copied path depth is at most 3. Example:
     * a lead path of 2 nodes with a copied depth of 1 gives 3, so paste is enabled; a copied depth
     * of 2 gives 4 and disables it. A lead selection path is required, because getPathCount is
     * called on it before anything else is checked.
     */
    protected boolean enablePaste() {
        this.longestCopiedPathDepth = tree.getCopyModel().getSelectionPathDepth();
        BrowseWorkspaceTreeSelectionModel selection = (BrowseWorkspaceTreeSelectionModel) tree.getSelectionModel();
        this.selectedPathCount = selection.getLeadSelectionPath().getPathCount();
        boolean isEnabled = !tree.getCopyModel().isSelectionEmpty() && ((BrowseWorkspaceTreeSelectionModel) tree.getSelectionModel()).isSingleSelection();
        if (isEnabled) {
            isEnabled &= selectedPathCount + longestCopiedPathDepth <= 3;

        }
        return isEnabled;
    }

    /**
     * Static, so the last handled event is shared by all menu instances; the two int fields are
     * written by enablePaste and read by enableMerge.
     */
    private static TreeSelectionEvent PREVIOUS_EVENT;
    private int longestCopiedPathDepth;
    private int selectedPathCount;

    /**
     * Skips an event object identical to the last one handled, then reruns the enable pass on the
     * model that fired the event, which must be a BrowseWorkspaceTreeSelectionModel.
     */
    @Override
    public void valueChanged(TreeSelectionEvent e) {
        if (e != PREVIOUS_EVENT) {
            PREVIOUS_EVENT = e;
            BrowseWorkspaceTreeSelectionModel source = (BrowseWorkspaceTreeSelectionModel) e.getSource();
            setEnable(source);
        }
    }

}
