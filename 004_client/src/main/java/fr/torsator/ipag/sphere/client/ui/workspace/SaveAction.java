/*
 * Sends the recipes gathered from the selected workspace tree nodes to the server's modify_recipes
 * endpoint as XML. actionPerformed collects every recipe under each selected container node into a
 * set, wraps them in Recipes, and a SaveWorker posts them. The worker's done shows an error dialog
 * for a non-OK status and then always refreshes through MergeToDatabaseAction. One action is kept
 * per tree in the tree's registry under "Save". The constructor also records the newest action in
 * the static INSTANCE and puts it into the tree's action map.
 */
package fr.torsator.ipag.sphere.client.ui.workspace;

import com.sun.jersey.api.client.ClientResponse;

import fr.torsator.ipag.sphere.api.Container;
import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.AbstractBrowseWorkspaceTree;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.InstrumentMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.PipelineMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.RecipeMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.TreeWebServiceCaller;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.AbstractVisitableWorkspaceTreeModel;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.BrowseWorkspaceTreeSelectionModel;
import fr.torsator.ipag.sphere.jpa.entity.Recipe;
import fr.torsator.ipag.sphere.jpa.util.Recipes;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.tree.TreePath;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Saves the recipes contained in the selected tree nodes to the server.
 */
public class SaveAction extends AbstractAction {
  private static final Logger LOG = LoggerFactory.getLogger(SaveAction.class);

  private static final String COMMIT_DIALOG_TITLE = "Commit message";
  private static final String COMMIT_ERROR_MSG = "Sorry commit cannot be performed:\ncommit message should not be empty";
  private static final String COMMIT_ERROR_TITLE = "Commit not performed";

  private static SaveAction INSTANCE;

  private final AbstractBrowseWorkspaceTree tree;
  private final AbstractVisitableWorkspaceTreeModel treeModel;
  private final String session;
  
  // not yet used.
  private static JTextArea COMMIT_TEXT_AREA;

  /**
   * Creates and registers the action only when the tree has none yet; otherwise it returns the
   * existing one unchanged.
   */
  public static SaveAction getInstance(AbstractBrowseWorkspaceTree tree, String session) {
    AbstractAction registeredAction = tree.getRegisteredAction("Save");
    if (registeredAction == null) {
      registeredAction = new SaveAction(tree, session);
      tree.registerAction("Save", registeredAction);
    }
    return (SaveAction) registeredAction;
  }

  /**
   * Returns the most recently constructed SaveAction, whichever tree it belongs to, or null if
   * none has been built.
   */
  public static SaveAction getInstance() {    
    return INSTANCE;
  }

  SaveAction(AbstractBrowseWorkspaceTree tree, String session) {
    super("Save");
    // Each new tree's action overwrites this static reference, so getInstance() follows the last
    // tree set up.
    INSTANCE = this;
    tree.getActionMap().put("Save", this);
    // The tree model must be an AbstractVisitableWorkspaceTreeModel, or construction fails with a
    // ClassCastException.
    this.treeModel = (AbstractVisitableWorkspaceTreeModel) tree.getModel();
    this.tree = tree;
    this.session = session;
  }

  @Override
  public boolean accept(Object sender) {
    return super.accept(sender);
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    BrowseWorkspaceTreeSelectionModel target = (BrowseWorkspaceTreeSelectionModel) tree.getSelectionModel();

    // Collecting into a set means a recipe reachable from several selected nodes is sent once, as
    // judged by Recipe's equals and hashCode.
    Set<Recipe> selectedRecipes = new HashSet<Recipe>();
    TreePath[] selectionPaths = target.getSelectionPaths();
    for(TreePath p : selectionPaths) {
      // Every selected node must implement Container<Recipe>; any other node type makes this cast
      // fail.
      Container<Recipe> recipeContainerNode = (Container<Recipe>) p.getLastPathComponent();
      selectedRecipes.addAll(recipeContainerNode.getAllElements());
    }

    save(selectedRecipes);
  }

  /**
   * Reports whether the selection holds only recipe, pipeline or instrument nodes; it returns the
   * value and leaves the action's own enabled state to the caller.
   */
  public boolean setEnabled(BrowseWorkspaceTreeSelectionModel selectionModel) {
    boolean isEnabled = selectionModel.isSingleTypeSelection(RecipeMutableTreeNode.class, PipelineMutableTreeNode.class, InstrumentMutableTreeNode.class);
    return isEnabled;
  }
  
  /**
   * Lets other code save a single recipe through the same worker path, without using the tree
   * selection.
   */
  public static void save(Recipe recipe) {
    save(Collections.singleton(recipe));
  }
  
  private static void save(Set<Recipe> recipes) {
    // The set is copied into a list, so the order sent follows the set's iteration order.
    Recipes toBeSavedRecipes = new Recipes(new ArrayList(recipes));

    // A fresh worker is built for each save: doPost supplies the body, and execute starts the
    // call, whose result is handled in done.
    new SaveWorker().doPost(toBeSavedRecipes).execute();
  }

  static class SaveWorker extends TreeWebServiceCaller<Recipes, Recipes> {

    SaveWorker() {
      // The server URL preference is read each time a worker is built, so a changed preference
      // applies to the next save.
      setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/process/modify_recipes");
      getEntityAs(Recipes.class);
      contentType(MediaType.APPLICATION_XML);
      accept(MediaType.APPLICATION_XML);
    }

    @Override
    public void done() {
      LOG.debug("saved done with at url {} send = {} ; client response = {}", url, send, clientResponse);
      if (clientResponse != null) {
        if (clientResponse.getStatus() != ClientResponse.Status.OK.getStatusCode()) {
          final Response.StatusType statusInfo = clientResponse.getStatusInfo();
          // the error response has the form "<reason>:<detail>", only the detail is displayed when present.
          final String[] splittedErrorMessage = errorResponse == null ? new String[0] : errorResponse.split(":");
          // The dialog title is the HTTP status info text, and the dialog is owned by the main
          // application frame.
          JOptionPane.showMessageDialog(SphereApp.getFrame(), splittedErrorMessage.length > 1 ? splittedErrorMessage[1] : (errorResponse == null ? "" : errorResponse), statusInfo.toString(), JOptionPane.ERROR_MESSAGE);
        }
      } else {
        // With no response at all, no dialog appears; only this warning is logged.
        LOG.warn("unexpected null response.");
      }

      // The refresh runs on success, on error and on a null response alike, using the worker's
      // components.
      MergeToDatabaseAction.refresh(components);
    }

  }

}
