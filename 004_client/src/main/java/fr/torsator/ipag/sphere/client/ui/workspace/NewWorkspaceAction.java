/*
 * Provides a Swing action, bound to Ctrl+W, that creates a workspace inside a selected workspace
 * group through a web service and then refreshes the workspace trees. Each tree gets its own
 * action through getInstance(tree, session), which binds the key and adds the tree to a static set
 * shared by every instance, so enabling, refreshing and event forwarding span all registered
 * trees. Triggering the action checks the selection and resolves the target group, where a
 * selected workspace leaf stands for its parent group. It then prompts for a name and comments and
 * posts them in a SimpleBean through an inner worker. On an OK response the worker refreshes every
 * registered tree and fires an event on the owning tree; other statuses show a dialog and log at
 * debug level.
 */
package fr.torsator.ipag.sphere.client.ui.workspace;

import com.sun.jersey.api.client.ClientResponse;

import fr.torsator.ipag.sphere.api.BreakableVisitor;
import fr.torsator.ipag.sphere.api.Visitable;
import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.AbstractBrowseWorkspaceTree;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.BrowseProcessWorkspaceTree;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.EntityMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.FilteredNodeException;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.WorkspaceGroupMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.AbstractVisitableWorkspaceTreeModel;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.BrowseWorkspaceTreeSelectionModel;
import fr.torsator.ipag.sphere.client.worker.SphereWorker;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;
import fr.torsator.ipag.sphere.jpa.entity.WorkspaceGroup;
import fr.torsator.ipag.sphere.object.SimpleBean;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
//TODO extends AbstractWorkspaceTreeAction
public class NewWorkspaceAction extends AbstractAction 
{
	private static final Logger LOG = LoggerFactory.getLogger(NewWorkspaceAction.class);
	/**
	 * Ctrl+W; register puts it into each tree's input map under the same "New Workspace" key that
	 * maps to this action.
	 */
	private static final KeyStroke ACCELERATOR = KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK);
	
	private static NewWorkspaceAction INSTANCE = null;
	/**
	 * Keyed by session; a second action created for the same session replaces the earlier entry,
	 * so only the latest one per session is kept here.
	 */
	private static Map<String, NewWorkspaceAction> INSTANCES = new HashMap<String, NewWorkspaceAction>();
	
	/**
	 * The tree this instance was registered with; its selection model decides the target, and the
	 * posted result fires its event on it.
	 */
	private AbstractBrowseWorkspaceTree tree;
	
	/**
	 * Static, so shared by every instance: setEnabled, refresh and fireActionPerformed on any one
	 * action act on trees registered by all of them.
	 */
	private static final Set<AbstractBrowseWorkspaceTree> REGISTERED_TREES = new HashSet<AbstractBrowseWorkspaceTree>();
	private final String session;
	/**
	 * Taken from the tree at registration and used as the POST target for every workspace this
	 * instance creates.
	 */
	private String workspaceWebServiceUrl;
	
	/**
	 * Returns the action of a registered process workspace tree when one exists, otherwise the
	 * action of whichever tree the HashSet iteration yields last; at least one tree must have been
	 * registered first.
	 */
	public static NewWorkspaceAction getInstance()
	{
		//FIXME quick and dirty univoque way to get any NewWorkspaceAction
		//the process workspace tree is preferred when registered
		AbstractBrowseWorkspaceTree searchedTree = null;
		for (AbstractBrowseWorkspaceTree tree : REGISTERED_TREES)
		{
			searchedTree = tree;
			if (tree instanceof BrowseProcessWorkspaceTree) break;
		}
		AbstractAction action = searchedTree.getRegisteredAction("New Workspace");
		return (NewWorkspaceAction) action;
	}
	
	private static NewWorkspaceAction getInstance(String session)
	{
		NewWorkspaceAction action = new NewWorkspaceAction(session);
		INSTANCES.put(session, action);
		return action;
	}
	
	/**
	 * Reuses the action already registered on the tree under "New Workspace"; only when none
	 * exists is a new one built and bound, so repeated calls for the same tree return the same
	 * instance and then ignore the session argument.
	 */
	public static NewWorkspaceAction getInstance(AbstractBrowseWorkspaceTree tree, String session)
	{
		AbstractAction action = tree.getRegisteredAction("New Workspace");
		if (action == null)
		{
			action = getInstance(session);
			((NewWorkspaceAction) action).register(tree);
		}
		return (NewWorkspaceAction) action;
	}
	
	NewWorkspaceAction(String session) {
		super("New Workspace");
		this.session = session;
		
        this.putValue(ACCELERATOR_KEY, ACCELERATOR);
	}

	/**
	 * Binds this action to the tree in four places (key stroke, Swing action map, the tree's own
	 * registry and the shared tree set) and takes the service URL from it; the factory calls it
	 * once, right after construction.
	 */
	private void register(AbstractBrowseWorkspaceTree tree)
	{
		tree.getInputMap().put(ACCELERATOR, "New Workspace");
		tree.getActionMap().put("New Workspace", this);
		tree.registerAction("New Workspace", this);
		workspaceWebServiceUrl = tree.getInsertNewWorkspaceWebServiceUrl();
		
		REGISTERED_TREES.add(tree);
		this.tree = tree;
	}

	@Override
	public boolean accept(Object sender) {
		return super.accept(sender);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// Recomputes enablement from the current selection before acting, so a stale enabled state
		// cannot start a creation.
		BrowseWorkspaceTreeSelectionModel target = (BrowseWorkspaceTreeSelectionModel)tree.getSelectionModel();
        setEnabled(target);
        if(this.isEnabled())
        {
			//Single Selection is OK (enable), we cast to get the selected node
			DefaultMutableTreeNode targetPathTreeNode = (DefaultMutableTreeNode)target.getLeadSelectionPath().getLastPathComponent();
			Object targetNodeObject = targetPathTreeNode.getUserObject();
			WorkspaceGroupMutableTreeNode targetWorkspaceGroupNode;
			// A selected group is the target itself; for any other node the parent is cast to a
			// group, so a selected workspace gets a new sibling.
			if (targetPathTreeNode instanceof WorkspaceGroupMutableTreeNode)
			{
				targetWorkspaceGroupNode = (WorkspaceGroupMutableTreeNode)targetPathTreeNode;
			}
			else //target is a workspace leaf
			{
				targetWorkspaceGroupNode = (WorkspaceGroupMutableTreeNode)targetPathTreeNode.getParent();
			}
			//now create a new workspace
        	newWorkspace(targetWorkspaceGroupNode);
        }
	}
	
	/**
	 * Enabled only for a single selection that is not the root of any registered tree; selecting a
	 * group under a root gives true, selecting any tree's root gives false. The result is also
	 * pushed to the Swing enabled state.
	 */
	public boolean setEnabled(BrowseWorkspaceTreeSelectionModel selectionModel)
	{
		//FIXME create isMultipleSelection in Model
		//Single selection rule
		boolean isEnabled = selectionModel.isSingleSelection();

		if (isEnabled)
		{
			EntityMutableTreeNode selectedNode = (EntityMutableTreeNode)selectionModel.getLeadSelectionPath().getLastPathComponent();
			
			//Can't be added on root node
			//TODO manage multiple roots
			for (AbstractBrowseWorkspaceTree tree : REGISTERED_TREES)
			{
				// Identity comparison against every registered tree's root, so a root in any tree
				// disables the action, not only a root of this one.
				isEnabled &= tree.getRoot() != selectedNode;
			}
		}

		super.setEnabled(isEnabled);

		return isEnabled;
	}

	public void newWorkspace()
	{
		//Insert into the top workspace group (id 1)
		newWorkspace(1);
	}
	
	private void newWorkspace(WorkspaceGroupMutableTreeNode targetWorkspaceGroupNode)
	{
		final WorkspaceGroup targetWorkspaceGroup = (WorkspaceGroup) targetWorkspaceGroupNode.getUserObject();
		newWorkspace(targetWorkspaceGroup.getId());
	}
	
	/**
	 * Collects name and comments from dialogs, then posts one map with keys name, comments and
	 * group; cancelling any dialog aborts without a request.
	 */
	private void newWorkspace(Integer targetWorkspaceGroupId)
	{
		//Ask workspace name
		//TODO create abstract bean 
		SimpleBean sBean = new SimpleBean();
		List<Map<String, String>> mapList = new ArrayList<Map<String,String>>();
		Map<String, String> map = new HashMap<String, String>();
		
		//Create default string
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		// Default name is the current date in yyyy-MM-dd form followed by " Workspace".
		String defaultName = dateFormat.format(cal.getTime()) + " Workspace";
		
		Object newName = JOptionPane.showInputDialog(null, 
				"Workspace name :",
				"New workspace",
				JOptionPane.PLAIN_MESSAGE,
				SphereApp.getIcon("package_add"),
				null, 
				defaultName);
		

		//cancelled
		if (newName == null)
		{
			return;
		}
		//Query workspace name until is != ""
		else if (newName.toString().equals(""))
		{
			while (newName.toString().equals(""))
			{
				 newName = JOptionPane.showInputDialog(null, 
						"Workspace name :\r\n(cannot be empty) :",
						"New workspace",
						JOptionPane.WARNING_MESSAGE,
						SphereApp.getIcon("package_add"),
						null, 
						null);
				 
				if (newName == null)
				{
					return;
				}				 
			}
		}
		map.put("name", newName.toString());
		
		Object comments = JOptionPane.showInputDialog(null, 
				"Comments (facultative) :",
				"New workspace",
				JOptionPane.PLAIN_MESSAGE,
				SphereApp.getIcon("package_add"),
				null, 
				null);
		
		// Cancelling the optional comments dialog still aborts the whole creation; an empty answer
		// is sent as an empty string.
		if (comments == null)
		{
			return;
		}
		map.put("comments", comments.toString());
		
		map.put("group", targetWorkspaceGroupId.toString());
		mapList.add(map);
		sBean.setMapList(mapList);
		// Posts to the URL set in register; the worker's done handles the response.
		new NewWorkspaceWorker(workspaceWebServiceUrl, session).doPost(sBean).execute();
	}
	
	/**
	 * Refreshes every registered tree through its RefreshAction and revalidates it, not only the
	 * tree this action belongs to.
	 */
	protected void refresh()
	{
		//TODO refresh only involved tree, if any
		for (AbstractBrowseWorkspaceTree tree : REGISTERED_TREES)
		{
			RefreshAction.getInstance(tree, session).refresh();
			//Refresh all impacted tree
			tree.validate();
		}
	}
	
	/**
	 * Forwards the event to each registered tree's actionPerformed.
	 */
	protected void fireActionPerformed(ActionEvent event) {
		for (AbstractBrowseWorkspaceTree tree : REGISTERED_TREES)
		{
			tree.actionPerformed(event);
		}
	}
	
	/**
	 * Posts the bean as XML and reads the reply as a Workspace; as a BreakableVisitor it can
	 * insert that workspace under matching group nodes during a tree walk.
	 */
	class NewWorkspaceWorker extends SphereWorker<SimpleBean, Workspace> implements BreakableVisitor
	{
		private final String session;
		/**
		 * Group user objects still waiting for the new workspace; visit removes each once handled,
		 * and canBreakVisit ends the walk when none remain.
		 */
		private final Collection modifiedGroups;
		
		NewWorkspaceWorker(String url, String session)
		{
			this.session = session;
			modifiedGroups = new HashSet();
			
			setUrl(url);
			getEntityAs(Workspace.class);
			contentType(MediaType.APPLICATION_XML);
			accept(MediaType.APPLICATION_XML);
		}
		
		@Override
		protected String getSession()
		{
			// Falls back to the inherited session when none was given.
			return this.session == null ? super.getSession() : this.session;
		}
		
		public void done()
		{
			// Pending groups are dropped whatever the status.
			modifiedGroups.clear();
			
			// On OK, all registered trees are refreshed and an event whose source is the response
			// is fired on this action's own tree.
			if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode())
			{
				NewWorkspaceAction.this.refresh();
				NewWorkspaceAction.this.tree.actionPerformed(new ActionEvent(clientResponse, ActionEvent.ACTION_PERFORMED, "New Workspace"));
			}
			else if (clientResponse.getStatus() == ClientResponse.Status.FORBIDDEN.getStatusCode())
			{
				// A 403 gets a fixed message; the status and server error text go to the debug log
				// only.
				JOptionPane.showMessageDialog(getSourceComponent(),
						"Forbidden operation",
						"New workspace error",
						JOptionPane.WARNING_MESSAGE,
						SphereApp.getIcon("package_delete"));
				NewWorkspaceAction.LOG.debug(clientResponse.getStatusInfo().getStatusCode() + ": " +clientResponse.getStatusInfo());
				NewWorkspaceAction.LOG.debug(errorResponse);
			}
			else
			{
				// Any other status shows the server's error text itself.
				JOptionPane.showMessageDialog(getSourceComponent(),
						errorResponse,
						"New workspace error",
						JOptionPane.WARNING_MESSAGE,
						SphereApp.getIcon("package_delete"));
				NewWorkspaceAction.LOG.debug(clientResponse.getStatusInfo().getStatusCode() + ": " +clientResponse.getStatusInfo());
				NewWorkspaceAction.LOG.debug(errorResponse);
			}
		}
		
		@Override
		public void visit(Visitable visitable, Object arg)
		{
			EntityMutableTreeNode targetNode = (EntityMutableTreeNode)visitable;
			Object userObject = ((DefaultMutableTreeNode)visitable).getUserObject();
			// Only nodes whose user object is pending are handled; others are passed over.
			if (modifiedGroups.contains(userObject))
			{
			    for (AbstractBrowseWorkspaceTree tree : REGISTERED_TREES)
				{
					try
					{
						//Insert the new workspace into each tree model, filtered nodes are only logged
						AbstractVisitableWorkspaceTreeModel treeModel = (AbstractVisitableWorkspaceTreeModel) tree.getModel();
						// Adds the response workspace under the same group node in each registered
						// tree's model; a FilteredNodeException means that model declined the node
						// and is only logged.
						treeModel.insertWorkspaceNode(targetNode, this.response);
					} 
					catch (FilteredNodeException ex)
					{
						NewWorkspaceAction.LOG.debug(ex.getMessage());
					}
				}
			    // Removed after all trees are updated, so a group met again in the walk is not
			    // inserted twice.
			    modifiedGroups.remove(userObject);
			}
		}
		
		@Override
		public Object getArg()
		{
			return null;
		}
		
		@Override
		public boolean canBreakVisit()
		{
			// True once no groups are pending, letting the walk stop early.
			return modifiedGroups.isEmpty();
		}
	}
}
