package fr.torsator.ipag.sphere.client.ui.workspace;

import com.sun.jersey.api.client.ClientResponse;

import fr.torsator.ipag.sphere.api.Container;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.AbstractBrowseWorkspaceTree;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.InstrumentMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.PipelineMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.RecipeMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.TreeWebServiceCaller;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.AbstractVisitableWorkspaceTreeModel;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.BrowseWorkspaceTreeSelectionModel;
import fr.torsator.ipag.sphere.common.util.SphereStringUtils;
import fr.torsator.ipag.sphere.jpa.entity.Recipe;
import fr.torsator.ipag.sphere.jpa.util.GitCommitQuery;
import fr.torsator.ipag.sphere.jpa.util.GitStatus;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.tree.TreePath;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The commit Action to be performed
 */
@SuppressWarnings("UnusedDeclaration")
public class CommitAction extends AbstractAction {

    final private static Logger LOG = LoggerFactory.getLogger(CommitAction.class);

    private static final String COMMIT_DIALOG_TITLE = "Commit message";
    private static final String COMMIT_ERROR_MSG = "Sorry commit cannot be performed:\ncommit message should not be empty";
    private static final String COMMIT_ERROR_TITLE = "Commit not performed";

    /**
     * Holds the most recently constructed action; with several trees, getInstance() returns the
     * last one built.
     */
    private static CommitAction INSTANCE;

    private final AbstractBrowseWorkspaceTree tree;
    private final AbstractVisitableWorkspaceTreeModel treeModel;
    private final String session;

    /* Reference to the previous commit messages for the last Commit Dialog */
    private static String previousMessage = "";

    /* commit message text area */
    private static JTextArea COMMIT_TEXT_AREA;

    /**
     * Lazy Instantiates the action
     * If an action instance for this ID has already been registered, retrieve it.
     * If not, create a new one and register it.
     *
     * @param tree the tree this action is made for
     * @param session the session, if needed
     * @return the action instance
     */
    public static CommitAction getInstance(AbstractBrowseWorkspaceTree tree, String session) {
        // Only the first call per tree creates the action; later calls return the registered one
        // and ignore the session argument.
        AbstractAction registeredAction = tree.getRegisteredAction("Commit");
        if (registeredAction == null) {
            registeredAction = new CommitAction(tree, session);
            tree.registerAction("Commit", registeredAction);
        }
        return (CommitAction) registeredAction;
    }

    public static CommitAction getInstance() {
        return INSTANCE;
    }

    /**
     * Creates the action.
     *
     * @param tree the tree on which the action is applied
     * @param session the current session (if any)
     */
    CommitAction(AbstractBrowseWorkspaceTree tree, String session) {
        super("Commit");
        INSTANCE = this;
        // Also binds the action in the tree's action map under the same "Commit" key.
        tree.getActionMap().put("Commit", this);
        // The tree's model must be an AbstractVisitableWorkspaceTreeModel or construction throws
        // ClassCastException.
        treeModel = (AbstractVisitableWorkspaceTreeModel) tree.getModel();
        this.tree = tree;
        this.session = session;
    }

    /**
     * Tell if the sender is accepted by this action or not.
     * @param sender the sender item
     * @return true if the sender is accepted
     */
    @Override
    public boolean accept(Object sender) {
        return super.accept(sender);
    }

    /**
     * The commit action to be performed.
     * @param event the original event which triggered the call
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        BrowseWorkspaceTreeSelectionModel target = (BrowseWorkspaceTreeSelectionModel) tree.getSelectionModel();

        // collect recipes for commit
        Set<Recipe> selectedRecipes = new HashSet<Recipe>();

        // each selection path ends with a recipe container: commit all of its recipes
        TreePath[] selectionPaths = target.getSelectionPaths();
        // Recipes go into a set, so one reached through several selected containers is committed
        // once.
        for (TreePath p : selectionPaths) {
            Container<Recipe> recipeContainerNode = (Container<Recipe>) p.getLastPathComponent();
            selectedRecipes.addAll(recipeContainerNode.getAllElements());
        }

        // Commit message
        if (COMMIT_TEXT_AREA == null) {
            initCommitTextArea();
        }

        int ret = JOptionPane.showConfirmDialog(tree,
                new JScrollPane(COMMIT_TEXT_AREA), COMMIT_DIALOG_TITLE,
                JOptionPane.OK_CANCEL_OPTION);

        // Cancelling or closing the dialog sends nothing.
        if (ret == JOptionPane.OK_OPTION) {

            String commitMessage = COMMIT_TEXT_AREA.getText();

            if (SphereStringUtils.hasText(commitMessage.toString())) {

                // The trimmed message is both remembered and sent.
                String trimCommitMessageNewName = commitMessage.toString().trim();

                previousMessage = trimCommitMessageNewName;

                this.commit(previousMessage, selectedRecipes);

            } else {
                // A message without text sends no commit and shows this error instead.
                JOptionPane.showMessageDialog(tree, COMMIT_ERROR_MSG, COMMIT_ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
            }

        }
    }

    private static void initCommitTextArea() {
        COMMIT_TEXT_AREA = new JTextArea("");
        COMMIT_TEXT_AREA.setColumns(30);
        COMMIT_TEXT_AREA.setRows(10);
        COMMIT_TEXT_AREA.setLineWrap(true); // no horiz scroll bar
        COMMIT_TEXT_AREA.setWrapStyleWord(true);// wrap at words, not in the middle of a word!
        // Fixes the area at its preferred size for 30 columns by 10 rows before it goes into the
        // dialog's scroll pane.
        COMMIT_TEXT_AREA.setSize(COMMIT_TEXT_AREA.getPreferredSize().width, COMMIT_TEXT_AREA.getPreferredSize().height);
    }

    /**
     * Tells whether the action applies to the current selection
     *
     * @param selectionModel Tree selection model to check
     * @return true if the selection holds only recipes, pipelines or instruments
     */
    public boolean setEnabled(BrowseWorkspaceTreeSelectionModel selectionModel) {
        // Only computes the answer; unlike the other actions it does not change the action's
        // enabled state.
        boolean isEnabled = selectionModel.isSingleTypeSelection(RecipeMutableTreeNode.class, PipelineMutableTreeNode.class,
				InstrumentMutableTreeNode.class);
        return isEnabled;
    }

    private void commit(final String message, Set<Recipe> commitingRecipes) {
        // A null message returns without sending any request.
        if (message == null) {
            return;
        }

        GitCommitQuery query = new GitCommitQuery(message, commitingRecipes);

        // Posts asynchronously; the outcome is handled in CommitWorker.done().
        new CommitWorker().doPost(query).execute();
    }

    
    /**
     * Posts a GitCommitQuery as XML to the server's "/process/push_recipes" service and expects a
     * GitStatus back.
     */
    static class CommitWorker extends TreeWebServiceCaller<GitCommitQuery, GitStatus> {

    	CommitWorker() {
            // The server URL is read once, when the worker is built.
            setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/process/push_recipes");
            getEntityAs(GitStatus.class);
            contentType(MediaType.APPLICATION_XML);
            accept(MediaType.APPLICATION_XML);
        }
        
		@Override
		public void done() {
            // OK with a body refreshes the tree, OK without one only logs a warning, and any other
            // status is logged at debug level.
            if (this.clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                
                if (this.response != null) {
                	this.pushRecipes(this.send, this.response);
                }
                else{
                	LOG.warn("unexpected null response.");
                }
                
            } else {
                log.debug(clientResponse.getStatusInfo().getStatusCode() + ": " + clientResponse.getStatusInfo());
                log.debug(errorResponse);
            }
        }
        
        /**
         * Both arguments are unused; only the tree refresh happens.
         */
        private void pushRecipes(GitCommitQuery sendQuery, GitStatus responseStatus) {

            // refresh the tree model: i.e. refresh the displayed tree
            MergeToDatabaseAction.refresh(this.components);
        }
    }
}
