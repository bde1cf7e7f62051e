package fr.torsator.ipag.sphere.client.ui.workspace;

import com.sun.jersey.api.client.ClientResponse;

import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.AbstractBrowseWorkspaceTree;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.EntityMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.TreeWebServiceCaller;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.WorkspaceGroupMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.BrowseWorkspaceTreeSelectionModel;
import fr.torsator.ipag.sphere.jpa.entity.Instrument;
import fr.torsator.ipag.sphere.jpa.entity.Pipeline;
import fr.torsator.ipag.sphere.jpa.entity.Recipe;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;
import fr.torsator.ipag.sphere.jpa.entity.WorkspaceGroup;
import fr.torsator.ipag.sphere.jpa.util.Recipes;
import fr.torsator.ipag.sphere.jpa.util.WorkspaceGroups;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;

import javax.swing.KeyStroke;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** handler for pasting copied nodes into the selected node
 * 
 * The action
 *  - merges the copied workspace groups and workspaces into the database
 *  - copies or moves a copied recipe to the selected instrument through the web service,
 *    and notifies the tree with the resulting recipe
 * 
 * @see TreeWebServiceCaller
 * @see MergeToDatabaseAction
*/
@SuppressWarnings("serial")
public class PasteAction extends MergeToDatabaseAction
{
	/** logger */
	private static final Logger LOG = LoggerFactory.getLogger(PasteAction.class);
    
	/** the paste action uses CTRL-V */
	private static final KeyStroke ACCELERATOR = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
    
	/** factory method to get the registered singleton action for a given tree */
	public static PasteAction getInstance(
			final AbstractBrowseWorkspaceTree tree, final String session)
	{
		// The action is looked up under the "Paste" key, so each tree holds at most one instance.
		// A later call with another session gets the first instance back unchanged.
		PasteAction action = (PasteAction)tree.getRegisteredAction("Paste");
		if (action == null)
		{
			action = new PasteAction(tree, session);
			tree.registerAction("Paste", action);
		}
		return action;
	}
	/** constructor of a new paste action
	 * 
	 * the action is registered in the tree input and action map with its accelerator
	 * 
	 * @param tree the workspace tree the action pastes into
	 * @param session the website http session
	 */
	PasteAction(
			final AbstractBrowseWorkspaceTree tree, final String session)
	{
		super("Paste", tree, session);

        this.putValue(ACCELERATOR_KEY, ACCELERATOR);

        // The accelerator key value only labels menus; these input map and action map entries make
        // CTRL-V fire the action on the tree itself. Both entries must use the same "Paste" key.
        tree.getInputMap().put(ACCELERATOR, "Paste");
        tree.getActionMap().put("Paste", this);
	}

	/** delegates the sender acceptance to the parent action */
	@Override
	public boolean accept(
			final Object sender)
	{
		return super.accept(sender);
	}

	/** actual event handler 
	 * 
	 * merges the copy model selected workspace groups and workspaces into the selection,
	 * then copies or moves the copied recipe to the selected instrument
	 */
	@Override
	public void actionPerformed(
			final ActionEvent event)
	{
		BrowseWorkspaceTreeSelectionModel copyModel = getTree().getCopyModel();
		BrowseWorkspaceTreeSelectionModel pasteModel = (BrowseWorkspaceTreeSelectionModel)getTree().getSelectionModel();

		WorkspaceGroups newUserWorkspaces = pasteModel.getModifiedWorkspaceGroups(copyModel);
		Collection<Workspace> newWorkspaces = pasteModel.getModifiedWorkspaces(copyModel);
		
		// Source and target are stored before any paste step runs, so they are already set for the
		// merges below and for the parent handler.
		this.putValue("source", copyModel);
		this.putValue("target", pasteModel);
		
		if (newUserWorkspaces != null && !newUserWorkspaces.isEmpty())
		{
			paste(newUserWorkspaces);
		}
		if (!newWorkspaces.isEmpty())
		{
			paste(newWorkspaces);
		}
		
		Recipe copyRecipe = copyModel.getSelectedRecipe();
		Instrument instrument = pasteModel.getSelectedInstrument();
		Pipeline parentPipeline = pasteModel.getParentPipeline();
		// A recipe is pasted only when both a copied recipe and a target instrument are selected.
		// The CUT mark chooses a move instead of a copy.
		if (copyRecipe != null && instrument != null)
		{
			Workspace pasteWorkspace = pasteModel.getParentWorkspace();

			// copy recipe produces a new Recipe instance, used as actionEvent result
			paste(pasteWorkspace, copyRecipe, parentPipeline, instrument,
					copyModel.isMarkedFor(BrowseWorkspaceTreeSelectionModel.MarkedFor.CUT));
		}
		
		// The parent handler runs last. The recipe worker is a SwingWorker started with execute,
		// so its reply may arrive after this returns.
		super.actionPerformed(event);
	}

	/** sends a copy (or move) recipe request to the website service */
	protected void paste(
			final Workspace workspace, final Recipe copyRecipe, final Pipeline parentPipeline, final Instrument instrument,
			final boolean isCut)
	{
		if (copyRecipe == null)
			return;

		// The target recipe carries only the destination pipeline and instrument. pasteRecipe
		// replaces it with the recipe the server returns.
		Recipe pasteRecipe = new Recipe(parentPipeline, instrument, null);
		// This requires a parent workspace with an id; a null workspace or id throws here.
		Recipes copy = new Recipes(workspace.getId().intValue(), copyRecipe, pasteRecipe);

		if (isCut)
			new MoveRecipeWorker(getTree()).doPost(copy).execute();
		else
			new CopyRecipeWorker(getTree()).doPost(copy).execute();
	}
	
	/** sends a copy request to the website service */
	protected void paste(
			final WorkspaceGroups workspaceGroups)
	{
		try
		{
			merge(workspaceGroups);
		}
		catch (MergeToDatabaseException ex)
		{
			LOG.warn("cannot paste: "+ex.getMessage());
			LOG.debug("cannot paste: "+ex.getMessage(), ex);
		}
	}
	
	/** sends a copy request to a website service for each workspace */
	protected void paste(
			final Collection<Workspace> workspaces)

	{
		for (Workspace w: workspaces)
			try
			{
				// Each workspace is merged on its own, so one failed merge is logged and the
				// others are still pasted.
				merge(w);
			}
			catch (MergeToDatabaseException ex)
			{
				LOG.warn("cannot paste: "+ex.getMessage());
				LOG.debug("cannot paste: "+ex.getMessage(), ex);
			}

	}
	
	/**
	 * Set the enabled state of this action from the current selection and the copied nodes
	 * 
	 * @return true if enabled
	 */
	public boolean setEnabled(final BrowseWorkspaceTreeSelectionModel selectionModel, final BrowseWorkspaceTreeSelectionModel copyModel)
	{
		// Enabled only with exactly one target node and at least one copied node.
		boolean isEnabled = selectionModel.isSingleSelection() && !copyModel.isSelectionEmpty();
		if (isEnabled)
		{
			// Under single selection the lead path is expected to be set and to end in an
			// EntityMutableTreeNode.
			EntityMutableTreeNode selectionNode = (EntityMutableTreeNode)selectionModel.getLeadSelectionPath().getLastPathComponent();
			
			isEnabled &= !(selectionNode.getUserObject() instanceof WorkspaceGroup &&
					selectionNode.getId() == 1);
			// user can't paste into the workspace group with id 1
			
			isEnabled &= (selectionNode.getId() > 0);
			// user can't paste node if the lead selection is not a server managed node (with an id > 0)
			
			if (isEnabled && this.getTree().getRoot() == selectionNode)
				// only workspace groups can be pasted into the root node
				isEnabled = copyModel.isSingleTypeSelection(WorkspaceGroupMutableTreeNode.class);
			
			// limit the depth of the pasted workspace groups
			if (isEnabled && copyModel.isSingleTypeSelection(WorkspaceGroupMutableTreeNode.class))
			{
				int longestCopiedPathDepth = copyModel.getSelectionPathDepth();
				int selectedPathCount = selectionModel.getLeadSelectionPath().getPathCount();
				// The path count includes the root. For example, pasting groups of copied depth 1
				// under a node with path count 2 gives 3 and is allowed; under path count 3 it
				// gives 4 and is refused.
				isEnabled = (selectedPathCount + longestCopiedPathDepth) <= 3;
			}
			
		}
	
		// The result also drives the Swing enabled state, so menus and CTRL-V follow it.
		super.setEnabled(isEnabled);
	
		return isEnabled;
	}
	
	static class MoveRecipeWorker extends CopyRecipeWorker
	{
		MoveRecipeWorker(ActionListener listener)
		{
			super(listener);
			// This replaces the copy URL set by the parent constructor; all response handling is
			// shared with the copy worker.
			this.setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")
		    		+"/process/move_recipe");
		}
	}
	static class CopyRecipeWorker extends TreeWebServiceCaller<Recipes, Recipe>
	{

		/** listener notified with the pasted recipe */
		private final ActionListener listener;
		
		CopyRecipeWorker(final ActionListener listener)
		{
		    super();
	  	    this.listener = listener;

	   		this.setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")
		    		+"/process/copy_recipe");
	  	    this.getEntityAs(Recipe.class);
	  	    this.contentType("application/xml");
	  	    this.accept("application/xml");
		}
		
		@Override
		public void done() 
		{
		    // Only a 200 status with a body updates the trees; any other status is only logged at
		    // debug level.
		    if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode())
		    {
				if (response != null)
					pasteRecipe(send, response);
				else
					LOG.warn("unexpected null response.");
		    }
		    else
		    	handleError();
		}

		void handleError()
		{
			log.debug(clientResponse.getStatusInfo().getStatusCode()+": "+clientResponse.getStatusInfo());
			log.debug(errorResponse);
		}

		String getActionCommand() {
			return "Paste";
		}

		void pasteRecipe(
				final Recipes sendRecipes, final Recipe responseRecipe)
		{
			// refresh the trees
			MergeToDatabaseAction.refresh(components, true);
			// notify listener with the returned instance
			sendRecipes.setTargetRecipe(responseRecipe);
			// The listener is the tree the worker was built with. It receives the Recipes bean,
			// now holding the server's recipe as target, with command "Paste".
			listener.actionPerformed(new ActionEvent(sendRecipes, ActionEvent.ACTION_PERFORMED, getActionCommand()));
		}
		
	}
}
