/*
 * Implements the tree's "Edit Recipe" action. It takes the recipe node at the lead selection,
 * opens an EditRecipePanel for it, and fills the panel with the recipe's executable definition and
 * script code, fetching from the Sphere server whatever the recipe does not already hold. Two
 * nested SphereWorker subclasses post XML requests to the server URL stored in the preferences.
 * Their done callbacks store the reply on the Recipe entity and hand it back to the static helpers
 * here. Panel updates are queued with SwingUtilities.invokeLater, and one action is kept per tree,
 * registered under its name in the tree's action registry.
 */
package fr.torsator.ipag.sphere.client.ui.workspace;

import com.sun.jersey.api.client.ClientResponse;

import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.api.worker.AbstractSphereWorker;
import fr.torsator.ipag.sphere.client.ui.EditRecipePanel;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.AbstractBrowseWorkspaceTree;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.RecipeMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.BrowseWorkspaceTreeSelectionModel;
import fr.torsator.ipag.sphere.client.worker.SphereWorker;
import fr.torsator.ipag.sphere.common.util.RecipeFolderHandler;
import fr.torsator.ipag.sphere.jpa.entity.Recipe;
import fr.torsator.ipag.sphere.object.ScriptCode;
import fr.torsator.ipag.sphere.object.recipe.ExecutableRecipe;
import fr.torsator.ipag.sphere.object.recipe.RecipeFolder;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.util.Collection;

import javafx.scene.control.Tab;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditRecipeAction extends AbstractAction {

    private final static Logger LOG = LoggerFactory.getLogger(EditRecipeAction.class);

    private final AbstractBrowseWorkspaceTree tree;
    private static EditRecipeAction INSTANCE;
    private final String session;

    /**
     * Returns the action registered on the tree under "Edit Recipe", creating and registering one
     * bound to this session on the first call. Later calls return the existing instance and ignore
     * the session passed in. Any other action registered under that name makes the cast fail.
     */
    public static EditRecipeAction getInstance(AbstractBrowseWorkspaceTree tree, String session) {
        AbstractAction registeredAction = tree.getRegisteredAction("Edit Recipe");
        if (registeredAction == null) {
            registeredAction = new EditRecipeAction(tree, session);
            tree.registerAction("Edit Recipe", registeredAction);
        }
        return (EditRecipeAction) registeredAction;
    }

    /**
     * Lookup only: returns null while no action has been registered on this tree, so the
     * two-argument form must have run first.
     */
    public static EditRecipeAction getInstance(AbstractBrowseWorkspaceTree tree) {
        AbstractAction registeredAction = tree.getRegisteredAction("Edit Recipe");
        return (EditRecipeAction) registeredAction;
    }

    EditRecipeAction(AbstractBrowseWorkspaceTree tree, String session) {
        super("Edit Recipe");
        this.tree = tree;
        this.session = session;
        // Alt+E is stored as the action's accelerator key.
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.ALT_DOWN_MASK));
    }

    @Override
    public boolean accept(Object sender) {
        return super.accept(sender);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // editRecipe only queues the panel work. When this runs on the event dispatch thread, the
        // tree receives this event before the queued task sends it the event carrying the new
        // panel.
        editRecipe();
        tree.actionPerformed(event);
    }

    private void editRecipe() {
        BrowseWorkspaceTreeSelectionModel target = (BrowseWorkspaceTreeSelectionModel) this.tree.getSelectionModel();
        // The lead path must end in a RecipeMutableTreeNode: another node type throws a
        // ClassCastException, and a null lead path throws a NullPointerException, both before
        // anything is queued. setEnabled(selectionModel) keeps the action disabled in those cases.
        final RecipeMutableTreeNode targetRecipeNode = (RecipeMutableTreeNode) target.getLeadSelectionPath().getLastPathComponent();

        Recipe recipe = targetRecipeNode.getEntity();

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    EditRecipePanel editRecipePanel = new EditRecipePanel(recipe);
                    // The tree learns of the new panel through an event whose source is the panel
                    // itself, sent before any definition is loaded into it.
                    EditRecipeAction.this.tree.actionPerformed(new ActionEvent(editRecipePanel, ActionEvent.ACTION_PERFORMED, "Edit Recipe"));
                    EditRecipeAction.editRecipeDefinition(editRecipePanel, targetRecipeNode);
                } catch (Throwable t) {
                    LOG.error(t.getMessage(), t);
                }
            }
        });

    }

    public boolean setEnabled(BrowseWorkspaceTreeSelectionModel selectionModel) {
        // Enabled only for a single selected recipe node whose entity has an executable id. For
        // example, two selected recipes, or one recipe with a null executable id, both give false.
        boolean isEnabled = selectionModel.isSingleSelection(RecipeMutableTreeNode.class);
        if (isEnabled) {
            RecipeMutableTreeNode recipeNode = (RecipeMutableTreeNode) selectionModel.getLeadSelectionPath().getLastPathComponent();
            isEnabled = recipeNode.getEntity().getExecutableId() != null;
        }
        // The result is also applied through Action.setEnabled(boolean), so menu items and key
        // bindings follow it.
        setEnabled(isEnabled);
        return isEnabled;
    }

    /**
     * Retrieves the recipe definition stored in the Sphere Server for this recipe.
     *
     * @param node
     */
    private static void editRecipeDefinition(EditRecipePanel editRecipePanel, RecipeMutableTreeNode node) {
        if (node == null) {
            return;
        }
        editRecipeDefinition(editRecipePanel, node.getEntity());
    }

    /**
     * Retrieves the recipe definition stored in the Sphere Server for this recipe.
     *
     * @param recipe
     */
    public static void editRecipeDefinition(EditRecipePanel editRecipePanel, Recipe recipe) {
        if (recipe == null) {
            return;
        }

        // A recipe with no cached executable recipe starts an asynchronous server fetch. The
        // worker's callback stores the reply on the recipe and comes back through this method,
        // whose else branch then displays it.
        ExecutableRecipe executableRecipe = recipe.getExecutableRecipe();
        if (executableRecipe == null) {
            new BrowseRecipeDefinitionWorker(editRecipePanel)
                .doPost(recipe)
                .execute();
        } else {
            editRecipeDefinition(editRecipePanel, executableRecipe);
        }
    }

    private static void editRecipeDefinition(EditRecipePanel editRecipePanel, Recipe recipe, ExecutableRecipe executableRecipe) {
        // Stamps the recipe's pipeline version onto the definition's sphere and caches the
        // definition on the recipe. It then re-enters the public overload so the panel is filled
        // by its display branch.
        String version = recipe.getPipelineId().getVersion();

        executableRecipe.getSphere().setPipeline(version);

        recipe.setExecutableRecipe(executableRecipe);
        editRecipeDefinition(editRecipePanel, recipe);
    }

    /**
     * Displays the recipe definition stored in this recipe in this recipe panel
     *
     * @param editRecipePanel
     * @param executableRecipe
     */
    private static void editRecipeDefinition(EditRecipePanel editRecipePanel, ExecutableRecipe executableRecipe) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    editRecipePanel.setExecutableRecipe(executableRecipe);
                } catch (Exception ex) {
                    LOG.error("unexpected error: ", ex.getMessage(), ex);
                }
            }
        });
    }

    /**
     * Edits the code for each recipe script displayed in this recipe panel.
     *
     * @param recipe
     * @see editCode(EditRecipePanel editRecipePanel, Recipe recipe, Path
     * relativeScriptFilePath, ScriptCode scriptContent) for callback
     */
    public static void editCode(EditRecipePanel editRecipePanel, Recipe recipe) {
        if (recipe == null) {
            return;
        }
        // One script request is posted per open editor tab, using the tab's title as the script
        // file name. With no open tabs, nothing is requested.
        Collection<Tab> openEditorTabs = editRecipePanel.getController().getOpenEditorTabs();
        for (Tab t : openEditorTabs) {
            new BrowseRecipeScriptWorker(editRecipePanel, recipe)
                .doPost(t.getText())
            .execute();
        }
    }

    /**
     * A callback to edit the code of a recipe found in server response to this
     * client request.
     *
     * @param editRecipePanel
     * @param recipe
     * @param relativeScriptFilePath a relative xml file path
     * @param scriptContent
     */
    private static void editCode(EditRecipePanel editRecipePanel, Recipe recipe, final Path relativeScriptFilePath, final ScriptCode scriptContent) {
        // The fetched code is stored on the recipe under its relative path first, and the panel's
        // tab is then updated on the event dispatch thread.
        recipe.setScriptCode(relativeScriptFilePath, scriptContent);
        recipe.getExecutableRecipe();
        // this one sets a tab for the tab pane
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    editRecipePanel.setExecutableRecipeScriptContent(relativeScriptFilePath, scriptContent);
                } catch (Exception ex) {
                    LOG.error("unexpected error: ", ex.getMessage(), ex);
                }
            }
        });
    }

    private static class BrowseRecipeDefinitionWorker extends SphereWorker<Recipe, ExecutableRecipe> {

        private final EditRecipePanel editRecipePanel;

        BrowseRecipeDefinitionWorker(EditRecipePanel editRecipePanel) {
            this.editRecipePanel = editRecipePanel;
            // The base URL comes from the sphere.server.url.actual preference. Request and reply
            // are both XML, and the reply is read as an ExecutableRecipe.
            setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/process/get_recipe_definition");
            getEntityAs(ExecutableRecipe.class);
            contentType(MediaType.APPLICATION_XML);
            accept(MediaType.APPLICATION_XML);
        }

        @Override
        public void done() {
            // Only a 200 status with a non-null body reaches update. A 200 with no body is logged
            // as a warning; any other status is logged only at debug level, together with the
            // error body.
            if (this.clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                if (response != null) {
                    update(send, response);
                } else {
                    LOG.warn("unexpected null response.");
                }
            } else {
                log.debug(this.clientResponse.getStatusInfo().getStatusCode() + ": " + this.clientResponse.getStatusInfo());
                log.debug(this.errorResponse);
            }
        }

        private void update(Recipe sendRecipe, ExecutableRecipe responseRecipe) {
            // send is the posted Recipe, so its pipeline version is copied onto the returned
            // definition before both go to the three-argument editRecipeDefinition.
            String version = sendRecipe.getPipelineId().getVersion();
            responseRecipe.getSphere().setPipeline(version);

            sendRecipe.setExecutableRecipe(responseRecipe);
            editRecipeDefinition(editRecipePanel, sendRecipe, responseRecipe);
        }
    }

    /**
     * A sphere worker that fetches the script code of a recipe script.
     *
     */
    private static class BrowseRecipeScriptWorker extends SphereWorker<RecipeFolder, ScriptCode> {

        private final EditRecipePanel editRecipePanel;
        /**
         * recipe and relativeScriptFilePath are kept so that done can pass them to editCode. The
         * path is only set by doPost, so each instance must be posted once before it completes.
         */
        private Recipe recipe;
        private Path relativeScriptFilePath;

        /**
         * A worker that posts a relative xml file path to the server and
         * receives in reply a script code.
         *
         * @param editRecipePanel the panel where the edited code will be
         * updated
         * @param recipe
         */
        BrowseRecipeScriptWorker(EditRecipePanel editRecipePanel, Recipe recipe) {
            this.recipe = recipe;
            this.editRecipePanel = editRecipePanel;

            setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/process/get_recipe_script");
            getEntityAs(ScriptCode.class);
            contentType(MediaType.APPLICATION_XML);
            accept(MediaType.APPLICATION_XML);
        }

        public AbstractSphereWorker<RecipeFolder, ScriptCode> doPost(String scriptFileName) {
            // The tab's file name is resolved against the recipe's path; for example, a recipe
            // path recipes/r1 and tab text script.xml give recipes/r1/script.xml. The server is
            // then sent a RecipeFolder built from that path.
            this.relativeScriptFilePath = recipe.getPath().resolve(scriptFileName);
            RecipeFolderHandler recipeFolderHandler = new RecipeFolderHandler();
            RecipeFolder recipeFolder = recipeFolderHandler.instantiate(this.relativeScriptFilePath);
            return super.doPost(recipeFolder);
        }

        @Override
        public void done() {
            // Same status handling as the definition worker; a successful reply is written into
            // the panel tab for the path stored by doPost.
            if (this.clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                if (response != null) {
                    update(response);
                } else {
                    LOG.warn("unexpected null response.");
                }
            } else {
                log.debug(this.clientResponse.getStatusInfo().getStatusCode() + ": " + this.clientResponse.getStatusInfo());
                log.debug(this.errorResponse);
            }
        }

        private void update(ScriptCode scriptContent) {
            editCode(editRecipePanel, recipe, relativeScriptFilePath, scriptContent);
        }

    }
}
