/*
 * Provides a Swing action, bound to Ctrl+G, that creates a workspace group under a selected group
 * through a web service, plus a public entry point that asks the service to copy a group into
 * another. Each tree gets one action, created by getInstance(tree, session) and kept in the tree's
 * own registry; the constructor binds the key, and the latest instance is also kept in a static
 * field. Triggering the action resolves the target group, prompts for a name and comments, and
 * posts them through NewWorkspaceGroupWorker, while copyWorkspaceGroup posts through
 * CopyWorkspaceGroupWorker. Both workers, on an OK response, refresh only this action's tree and
 * fire an event on it; other statuses show a dialog and log at debug level.
 */
package fr.torsator.ipag.sphere.client.ui.workspace;

import com.sun.jersey.api.client.ClientResponse;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.AbstractBrowseWorkspaceTree;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.EntityMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.WorkspaceGroupMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.WorkspaceMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.AbstractVisitableWorkspaceTreeModel;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.BrowseWorkspaceTreeSelectionModel;
import fr.torsator.ipag.sphere.client.worker.SphereWorker;
import fr.torsator.ipag.sphere.jpa.entity.WorkspaceGroup;
import fr.torsator.ipag.sphere.object.SimpleBean;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
//TODO extends AbstractWorkspaceTreeAction
public class NewWorkspaceGroupAction extends AbstractAction {
	private static final Logger LOG = LoggerFactory.getLogger(NewWorkspaceGroupAction.class);
	/**
	 * Ctrl+G, placed in the tree's input map by the constructor under "New Workspace Group".
	 */
	private static final KeyStroke ACCELERATOR = KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_DOWN_MASK);
	
	/**
	 * The single tree this action serves: dialogs are parented to it, service URLs come from it,
	 * and refresh touches only it.
	 */
	private final AbstractBrowseWorkspaceTree tree;
	private AbstractVisitableWorkspaceTreeModel treeModel;
	private final String session;
	/**
	 * Overwritten by every constructor call, so it holds the most recently created action, or null
	 * before any exists.
	 */
	private static NewWorkspaceGroupAction INSTANCE = null;
	
	public static NewWorkspaceGroupAction getInstance()
	{
		return INSTANCE;
	}
	
	/**
	 * Creates and registers an action only when the tree has none under "New Workspace Group";
	 * later calls return the existing one and ignore the session argument.
	 */
	public static NewWorkspaceGroupAction getInstance(AbstractBrowseWorkspaceTree tree, String session)
	{
		//One action per tree
		//TODO manage action instance/tree
		AbstractAction action = tree.getRegisteredAction("New Workspace Group");
		if (action == null)
		{
			action = new NewWorkspaceGroupAction(tree, session);
			tree.registerAction("New Workspace Group", action);
		}
		return (NewWorkspaceGroupAction) action;
	}
	
	/**
	 * Lookup only: returns null when getInstance(tree, session) has not yet been called for this
	 * tree.
	 */
	public static NewWorkspaceGroupAction getInstance(AbstractBrowseWorkspaceTree tree)
	{
		//TODO manage action instance/tree
		AbstractAction action = tree.getRegisteredAction("New Workspace Group");
		return (NewWorkspaceGroupAction) action;
	}
	
	/**
	 * Binds the key stroke and action map itself but leaves registerAction to the factory, so an
	 * instance built directly is not found by getRegisteredAction.
	 */
	NewWorkspaceGroupAction(AbstractBrowseWorkspaceTree tree, String session) {
		super("New Workspace Group");
		//TODO to remove
		INSTANCE = this;
		this.treeModel = (AbstractVisitableWorkspaceTreeModel)tree.getModel();
		this.tree = tree;
		this.session = session;
		
        this.putValue(ACCELERATOR_KEY, ACCELERATOR);
		tree.getInputMap().put(ACCELERATOR, "New Workspace Group");
        tree.getActionMap().put("New Workspace Group", this);
	}
	
	@Override
	public boolean accept(Object sender) {
		return super.accept(sender);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// Reads the lead selection directly, so a node must be selected when this runs.
		BrowseWorkspaceTreeSelectionModel target = (BrowseWorkspaceTreeSelectionModel)tree.getSelectionModel();
		
		//Cast to get the selected node
		DefaultMutableTreeNode targetPathTreeNode = (DefaultMutableTreeNode)target.getLeadSelectionPath().getLastPathComponent();
		//A workspace leaf is replaced by its parent group
		if (targetPathTreeNode instanceof WorkspaceMutableTreeNode)
		{
			targetPathTreeNode = (WorkspaceGroupMutableTreeNode)targetPathTreeNode.getParent();
		}
			
			//now create a new workspace group
			newWorkspaceGroup(targetPathTreeNode);
	}
	
	private void newWorkspaceGroup(DefaultMutableTreeNode targetWorkspaceGroupNode)
	{
		//Ask workspace name
		//TODO create abstract bean 
		SimpleBean sBean = new SimpleBean();
		List<Map<String, String>> mapList = new ArrayList<Map<String,String>>();
		Map<String, String> map = new HashMap<String, String>();
		
		//Create default string
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		// Default name is the current date in yyyy-MM-dd form followed by " Workspace group".
		String defaultName = dateFormat.format(cal.getTime()) + " Workspace group";
		
		Object newName = null;
		newName = JOptionPane.showInputDialog(tree, 
				"Workspace group name :",
				"New workspace group",
				JOptionPane.PLAIN_MESSAGE,
				SphereApp.getIcon("package_add"),
				null, 
				defaultName);

		//cancelled
		if (newName == null)
		{
			return;
		}
		//Query new workspace group name until is != ""
		while(newName.equals(""))
		{
			newName = JOptionPane.showInputDialog(tree, 
					"Workspace group name :\r\n(cannot be empty) :",
					"New workspace group",
					JOptionPane.WARNING_MESSAGE,
					SphereApp.getIcon("package_add"),
					null, 
					null);

			//cancelled
			if (newName == null)
			{
				return;
			}
		}
		String name = newName.toString();
		
		//Get comments
		Object commentsInput = JOptionPane.showInputDialog(tree, 
				"Comments (optional) :",
				"New workspace group",
				JOptionPane.PLAIN_MESSAGE,
				SphereApp.getIcon("package_add"),
				null, 
				null);
		
		//cancelled
		if (commentsInput == null)
		{
			return;
		}
		String comments = commentsInput.toString();
		
		//Set root by default (default selection for this tree)
		Integer targetGroupId = 0;
		if (targetWorkspaceGroupNode != tree.getRoot())
		{
			WorkspaceGroupMutableTreeNode targetWorkspaceGroupNodeRoot = (WorkspaceGroupMutableTreeNode)targetWorkspaceGroupNode;
			targetGroupId = targetWorkspaceGroupNodeRoot.getId();
		}
		newWorkspaceGroup(targetGroupId, name, comments);
	}
	
	/**
	 * Wraps name, comments and parent id in a single map under keys name, comments and group, and
	 * posts it as XML to the insert service URL.
	 */
	private void newWorkspaceGroup(Integer parentGroupId, String name, String comments)
	{
		//TODO create abstract bean
		SimpleBean sBean = new SimpleBean();
		List<Map<String, String>> mapList = new ArrayList<Map<String,String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", name);
		map.put("comments", comments);
		map.put("group", parentGroupId.toString());
		mapList.add(map);
		sBean.setMapList(mapList);
		new NewWorkspaceGroupWorker(session).doPost(sBean).execute();
	}
	
	/**
	 * Enabled only for a single selection whose node id is not 1 and whose path has fewer than
	 * three elements. With path [root, A] (count 2) the action is enabled unless A's id is 1,
	 * while [root, A, B] (count 3) disables it. The result is also set as the Swing enabled state.
	 */
	public boolean setEnabled(BrowseWorkspaceTreeSelectionModel selectionModel)
	{
		//FIXME create isMultipleSelection in Model
		//Single selection rule
		boolean isEnabled = selectionModel.isSingleSelection();
		if (isEnabled)
		{
			EntityMutableTreeNode selectedNode = (EntityMutableTreeNode)selectionModel.getLeadSelectionPath().getLastPathComponent();
			//Cannot create group on top group (quick and dirty TODO do it!)
			isEnabled &= selectedNode.getId().intValue() != 1;
			//Subgroup only
			int selectedPathCount = selectionModel.getLeadSelectionPath().getPathCount();
			isEnabled &= selectedPathCount < 3; 
		}

		super.setEnabled(isEnabled);

		return isEnabled;
	}

	/**
	 * Refreshes only this action's tree through its RefreshAction, then revalidates it.
	 */
	protected void refresh()
	{
		RefreshAction.getInstance(tree, session).refresh();
		//Refresh all impacted tree
		tree.validate();
	}
	
	/**
	 * Sends the parent id under "parent" and the group id under "id" to the copy service; the
	 * result handling matches group creation, including the "New Workspace Group" command on the
	 * fired event.
	 */
	public void copyWorkspaceGroup(Integer parentGroupId, Integer groupId) 
	{
		SimpleBean sBean = new SimpleBean();
		List<Map<String, String>> mapList = new ArrayList<Map<String,String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("parent", parentGroupId.toString());
		map.put("id", groupId.toString());
		mapList.add(map);
		sBean.setMapList(mapList);
		new CopyWorkspaceGroupWorker(session).doPost(sBean).execute();		
	}
	
	/**
	 * Posts to the tree's copy_user_workspace_group_in_group service URL, resolved when the worker
	 * is built, and reads the reply as a WorkspaceGroup.
	 */
	class CopyWorkspaceGroupWorker extends SphereWorker<SimpleBean, WorkspaceGroup>
	{
		private final String session;
		
		CopyWorkspaceGroupWorker(String session)
		{
			this.session = session;
			setUrl(NewWorkspaceGroupAction.this.tree.getWorkspaceWebServiceUrl("copy_user_workspace_group_in_group"));
			getEntityAs(WorkspaceGroup.class);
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
			// On OK the tree is refreshed, then an event with the response as its source is fired
			// on it.
			if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode())
			{
				NewWorkspaceGroupAction.this.refresh();
				NewWorkspaceGroupAction.this.tree.actionPerformed(new ActionEvent(clientResponse, ActionEvent.ACTION_PERFORMED, "New Workspace Group"));
			}
			else if (clientResponse.getStatus() == ClientResponse.Status.FORBIDDEN.getStatusCode())
			{
				// A 403 shows a fixed message; the status and server error text go to the debug
				// log only.
				JOptionPane.showMessageDialog(getSourceComponent(),
						"Forbidden operation",
						"New workspace group error",
						JOptionPane.WARNING_MESSAGE,
						SphereApp.getIcon("package_delete"));
				NewWorkspaceGroupAction.LOG.debug(clientResponse.getStatusInfo().getStatusCode() + ": " +clientResponse.getStatusInfo());
				NewWorkspaceGroupAction.LOG.debug(errorResponse);
			}
			else
			{
				// Other statuses show the server's error text itself.
				JOptionPane.showMessageDialog(getSourceComponent(),
						errorResponse,
						"New workspace group error",
						JOptionPane.WARNING_MESSAGE,
						SphereApp.getIcon("package_delete"));
				NewWorkspaceGroupAction.LOG.debug(clientResponse.getStatusInfo().getStatusCode() + ": " +clientResponse.getStatusInfo());
				NewWorkspaceGroupAction.LOG.debug(errorResponse);
			}
		}
	}
	
	/**
	 * Same as the copy worker except that it posts to the insert_user_workspace_group_in_group
	 * service URL.
	 */
	class NewWorkspaceGroupWorker extends SphereWorker<SimpleBean, WorkspaceGroup>
	{
		private final String session;
		
		NewWorkspaceGroupWorker(String session)
		{
			this.session = session;
			setUrl(NewWorkspaceGroupAction.this.tree.getWorkspaceWebServiceUrl("insert_user_workspace_group_in_group"));
			getEntityAs(WorkspaceGroup.class);
			contentType(MediaType.APPLICATION_XML);
			accept(MediaType.APPLICATION_XML);
		}
		
		@Override
		protected String getSession()
		{
			return this.session == null ? super.getSession() : this.session;
		}
		
		/**
		 * Same three-way status handling as the copy worker: refresh and fire on OK, a fixed
		 * message on 403, the server text otherwise.
		 */
		public void done()
		{
			if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode())
			{
				NewWorkspaceGroupAction.this.refresh();
				NewWorkspaceGroupAction.this.tree.actionPerformed(new ActionEvent(clientResponse, ActionEvent.ACTION_PERFORMED, "New Workspace Group"));
			}
			else if (clientResponse.getStatus() == ClientResponse.Status.FORBIDDEN.getStatusCode())
			{
				JOptionPane.showMessageDialog(getSourceComponent(),
						"Forbidden operation",
						"New workspace group error",
						JOptionPane.WARNING_MESSAGE,
						SphereApp.getIcon("package_delete"));
				NewWorkspaceGroupAction.LOG.debug(clientResponse.getStatusInfo().getStatusCode() + ": " +clientResponse.getStatusInfo());
				NewWorkspaceGroupAction.LOG.debug(errorResponse);
			}
			else
			{
				JOptionPane.showMessageDialog(getSourceComponent(),
						errorResponse,
						"New workspace group error",
						JOptionPane.WARNING_MESSAGE,
						SphereApp.getIcon("package_delete"));
				NewWorkspaceGroupAction.LOG.debug(clientResponse.getStatusInfo().getStatusCode() + ": " +clientResponse.getStatusInfo());
				NewWorkspaceGroupAction.LOG.debug(errorResponse);
			}
		}
	}
}
