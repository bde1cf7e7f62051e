/*
 * Ctrl+R action, registered once per tree under "New Recipe", that asks the user for a name and
 * creates a recipe under the selected instrument. The new recipe is sent as the source of a copy,
 * with a target recipe built from the selected pipeline and instrument, and posted by
 * PasteAction.CopyRecipeWorker within the selection's parent workspace. setEnabled allows it only
 * for a single selected instrument node, and editRecipeDefinition queues a recipe update for an
 * edit panel on the Swing event thread.
 */
package fr.torsator.ipag.sphere.client.ui.workspace;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.ui.EditRecipePanel;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.AbstractBrowseWorkspaceTree;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.InstrumentMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.BrowseWorkspaceTreeSelectionModel;
import fr.torsator.ipag.sphere.client.util.SphereAccessRights;
import fr.torsator.ipag.sphere.jpa.entity.Instrument;
import fr.torsator.ipag.sphere.jpa.entity.Pipeline;
import fr.torsator.ipag.sphere.jpa.entity.Recipe;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;
import fr.torsator.ipag.sphere.jpa.util.Recipes;
import fr.torsator.ipag.sphere.object.recipe.ExecutableRecipe;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
public class NewRecipeAction extends AbstractAction {

    private static final Logger LOG = LoggerFactory.getLogger(NewRecipeAction.class);
    private final AbstractBrowseWorkspaceTree tree;
    private static NewRecipeAction INSTANCE;
    private final String session;

    /**
     * Reuses the tree's registered "New Recipe" action or creates and registers one, so the
     * session of the first call is kept.
     */
    public static NewRecipeAction getInstance(AbstractBrowseWorkspaceTree tree, final String session) {
        AbstractAction registeredAction = tree.getRegisteredAction("New Recipe");
        if (registeredAction == null) {
            registeredAction = new NewRecipeAction(tree, session);
            tree.registerAction("New Recipe", registeredAction);
        }
        return (NewRecipeAction) registeredAction;
    }

    /**
     * Lookup only: returns null when no "New Recipe" action has been registered for this tree yet.
     */
    public static NewRecipeAction getInstance(AbstractBrowseWorkspaceTree tree) {
        AbstractAction registeredAction = tree.getRegisteredAction("New Recipe");
        return (NewRecipeAction) registeredAction;
    }

    NewRecipeAction(AbstractBrowseWorkspaceTree tree, final String session) {
        super("New Recipe");
        this.tree = tree;
        this.session = session;
        // Sets only the action's accelerator property, which components built from the action,
        // such as menu items, show and respond to.
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_DOWN_MASK));
    }

    @Override
    public boolean accept(Object sender) {
        return super.accept(sender);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        String defaultName = Recipe.NEW_RECIPE.getName();
        // Shows the name dialog prefilled with the default recipe name; it returns null when the
        // user cancels.
        Object newName = JOptionPane.showInputDialog(tree, "Name :", "Create new recipe", JOptionPane.PLAIN_MESSAGE, SphereApp.getIcon("package_add"), null, defaultName);
        if (newName != null) {
            // Only surrounding whitespace is trimmed, so an all-space entry becomes an empty name
            // and is still sent.
            String trimNewName = newName.toString().trim();
            newRecipe(trimNewName);
            // The tree is notified only after a recipe request was started, never on cancel.
            tree.actionPerformed(event);
        }
    }

    /**
     * Gathers the parent workspace, selected instrument and parent pipeline from the selection
     * model, then hands the new recipe to paste.
     */
    private void newRecipe(String name) {
        BrowseWorkspaceTreeSelectionModel target = (BrowseWorkspaceTreeSelectionModel) tree.getSelectionModel();
        Recipe newRecipe = new Recipe(0, name, "false");
        Workspace parentWorkspace = target.getParentWorkspace();
        Instrument selectedInstrument = target.getSelectedInstrument();
        Pipeline selectedPipeline = target.getParentPipeline();
        SphereAccessRights.getInstance().getLoggedUser();
        paste(parentWorkspace, newRecipe, selectedPipeline, selectedInstrument);
    }

    /**
     * A null source recipe does nothing; otherwise the source, the target built from pipeline and
     * instrument, and the workspace id are bundled as Recipes for the copy worker.
     */
    protected void paste(Workspace workspace, Recipe copiedRecipe, Pipeline targetPipeline, Instrument targetInstrument) {
        if (copiedRecipe == null) {
            return;
        }
        Recipe targetRecipe = new Recipe(targetPipeline, targetInstrument, null);
        Recipes recipes = new Recipes(workspace.getId(), copiedRecipe, targetRecipe);
        new PasteAction.CopyRecipeWorker(tree).doPost(recipes).execute();
    }

    /**
     * Runs setExecutableRecipe later on the event thread; any exception is logged there and never
     * reaches the caller.
     */
    protected static void editRecipeDefinition(final EditRecipePanel editRecipePanel, final ExecutableRecipe recipe) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                try {
                    editRecipePanel.setExecutableRecipe(recipe);
                } catch (Exception ex) {
                    LOG.error("unexpected error: ", ex.getMessage(), ex);
                }
            }
        });
    }

    /**
     * Enables only when the selection model reports a single selected InstrumentMutableTreeNode,
     * and returns that flag.
     */
    public boolean setEnabled(BrowseWorkspaceTreeSelectionModel selectionModel) {
        boolean isEnabled = selectionModel.isSingleSelection(InstrumentMutableTreeNode.class);
        setEnabled(isEnabled);
        return isEnabled;
    }
}
