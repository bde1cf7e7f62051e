/*
 * Deletes the lead-selected workspace group, workspace or recipe through a web service, then
 * updates the tree. Group and workspace nodes post their id in a SimpleBean to a workspace
 * service, and recipes post a Recipes wrapper to a process service. Each post runs in a
 * SphereWorker. When the workspace worker gets an OK response, it turns the returned ids into
 * integers and removes the matching nodes with FastDeleterVisitor, then refreshes. When the recipe
 * worker gets an OK response, it reloads instead. Both workers then send a "Delete" ActionEvent to
 * the tree, and the recipe worker also sends it to the application. One instance per tree is
 * shared through the tree's action registry.
 */
package fr.torsator.ipag.sphere.client.ui.workspace;

import com.sun.jersey.api.client.ClientResponse;

import fr.torsator.ipag.sphere.api.BreakableVisitor;
import fr.torsator.ipag.sphere.api.Deletable;
import fr.torsator.ipag.sphere.api.Indexed;
import fr.torsator.ipag.sphere.api.Visitable;
import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.AbstractBrowseWorkspaceTree;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.EntityMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.RecipeMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.WorkspaceGroupMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.WorkspaceMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.AbstractVisitableWorkspaceTreeModel;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.BrowseWorkspaceTreeSelectionModel;
import fr.torsator.ipag.sphere.client.worker.SphereWorker;
import fr.torsator.ipag.sphere.jpa.entity.Recipe;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;
import fr.torsator.ipag.sphere.jpa.entity.WorkspaceGroup;
import fr.torsator.ipag.sphere.jpa.util.Recipes;
import fr.torsator.ipag.sphere.object.SimpleBean;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>DeleteAction is to be called on any workspace tree's entity node. It
 * posts the entity's id, or the recipe, to the matching delete web
 * service.</p>
 * 
 */
public class DeleteAction extends AbstractAction {

	private static final Logger LOG =
		LoggerFactory.getLogger(DeleteAction.class);
	
	/**
	 * Shift+Delete is both the displayed accelerator and the input-map binding for "Delete".
	 */
	private static final KeyStroke ACCELERATOR =
		KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.SHIFT_DOWN_MASK);

	/*------------
	 * attributes
	 */
	private final AbstractBrowseWorkspaceTree tree;
	/**
	 * Read from the tree once, at construction, and handed to every workspace delete worker.
	 */
	private AbstractVisitableWorkspaceTreeModel treeModel;
	private final String session;
	
	/*-------------
	 * constructor
	 */
	/**
	 * <p>Allows to create registered actions across classes.</p>
	 * 
	 * @param tree
	 * @return a shareable instance
	 */
	public static DeleteAction getInstance(
		AbstractBrowseWorkspaceTree tree,
		String session
	) {
		// The session argument only matters when this call creates the instance; later calls
		// return the registered action with its original session.
		AbstractAction instance = tree.getRegisteredAction("Delete");
		
		if (instance==null) {
			instance = new DeleteAction(tree, session);
			tree.registerAction("Delete", instance);
		}
		
		return (DeleteAction) instance;
	}
	
	DeleteAction(
		AbstractBrowseWorkspaceTree tree,
		String session
	) {
		super("Delete");
		this.treeModel =
			(AbstractVisitableWorkspaceTreeModel) tree.getModel();
		
		this.tree = tree;
		this.session = session;
		
		putValue(ACCELERATOR_KEY, ACCELERATOR);
		tree.getInputMap().put(ACCELERATOR, "Delete");
		tree.getActionMap().put("Delete", this);		
	}
	
	@Override
	public boolean accept(Object sender) {
		return super.accept(sender);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// The code assumes that a lead selection path exists, as setEnabled only enables the
		// action for a single selection.
		BrowseWorkspaceTreeSelectionModel selectionModel =
			(BrowseWorkspaceTreeSelectionModel) tree.getSelectionModel();
		
		DefaultMutableTreeNode targetPathTreeNode = (DefaultMutableTreeNode)
			selectionModel.getLeadSelectionPath().getLastPathComponent();
		
		WorkspaceGroupMutableTreeNode targetWorkspaceGroupNode = null;
		WorkspaceMutableTreeNode targetWorkspaceNode = null;
		RecipeMutableTreeNode targetRecipeNode = null;
		
		// Each node type goes to its own delete overload; a lead node of any other type makes this
		// a no-op.
		if (targetPathTreeNode instanceof WorkspaceGroupMutableTreeNode) {
			
			targetWorkspaceGroupNode =
				(WorkspaceGroupMutableTreeNode) targetPathTreeNode;
			
			delete(targetWorkspaceGroupNode);
			
		} else if (targetPathTreeNode instanceof WorkspaceMutableTreeNode) {
			
			targetWorkspaceNode =
				(WorkspaceMutableTreeNode) targetPathTreeNode;
			
			delete(targetWorkspaceNode);
			
		} else if (targetPathTreeNode instanceof RecipeMutableTreeNode) {
			
			targetRecipeNode =
				(RecipeMutableTreeNode) targetPathTreeNode;
			
			delete(targetRecipeNode);
		}
	}


	private void delete(WorkspaceGroupMutableTreeNode toBeDeletedNode) {
		WorkspaceGroup workspaceGroup = toBeDeletedNode.getEntity();
		
		// The id is sent as text inside a SimpleBean; the service name chosen here picks the
		// workspace web service endpoint.
		String id = workspaceGroup.getId().toString();
		
		doDelete(toBeDeletedNode, id, "delete_user_workspace_group");
	}
	
	private void delete(WorkspaceMutableTreeNode toBeDeletedNode) {
		Workspace workspace = toBeDeletedNode.getEntity();
		
		String id = workspace.getId().toString();
		
		doDelete(toBeDeletedNode, id, "delete_user_workspace");
	}
	
	private void delete(RecipeMutableTreeNode toBeDeletedNode) {
		Recipe recipe = toBeDeletedNode.getEntity();
		
		// The recipe is sent whole, wrapped in a Recipes object, rather than as an id.
		Recipes toBeDeletedRecipes = new Recipes(recipe);
		
		new DeleteRecipeWorker(session, toBeDeletedNode)
			.setUrl(tree.getProcessWebServiceUrl("delete_recipe"))
			.doPost(toBeDeletedRecipes)
			.execute();
	}

	private void doDelete(
		DefaultMutableTreeNode toBeDeletedNode,
		String id,
		String deleteWebServiceName
	) {
		// Builds the workspace worker with the node to remove, resolves the service URL, sets the
		// id as the post body and starts the worker.
		SimpleBean sBean = new SimpleBean();
		
		sBean.setString(id);
				
		new DeleteWorkspaceWorker(treeModel, session, toBeDeletedNode)
			.setUrl(tree.getWorkspaceWebServiceUrl(deleteWebServiceName))
			.doPost(sBean)
			.execute();
	}
	
	public boolean setEnabled(BrowseWorkspaceTreeSelectionModel selectionModel) {
		boolean isEnabled = false;
		
		// Enabled only for a single selection whose node is not the tree root and whose
		// canDelete() returns true.
		isEnabled = selectionModel.isSingleSelection();
		
		if (isEnabled) {
			EntityMutableTreeNode target = (EntityMutableTreeNode)
				selectionModel.getLeadSelectionPath().getLastPathComponent();

			isEnabled = tree.getRoot() != target;

			isEnabled &= target.canDelete();
		}
		
		super.setEnabled(isEnabled);
		
		return isEnabled;
	}
	
	/**
	 * Folds canDelete() over every visited node; any node that is not Deletable forces false.
	 */
	protected static class EnablerVisitor
		implements BreakableVisitor<Visitable,Boolean> {
		
		private Boolean enable = true;
		
		EnablerVisitor() {
		}
		
		public void visit(Visitable v, Boolean arg) {
			try {
				// The non-short-circuit & still calls canDelete() after the result is already
				// false; once false, it stays false.
				enable = enable & ((Deletable)v).canDelete();
			
			} catch (ClassCastException ccE) {
				enable = false;
			}
		}
		
		public Boolean getArg() { return enable; }
		/**
		 * Reports that the visit may stop as soon as one node cannot be deleted.
		 */
		public boolean canBreakVisit() { return !enable; }
		
		public boolean enable() { return enable; }
	}
	
	/**
	 * <p>Explores the tree to remove the node matching the Indexed entity of
	 * the workspace or workspaceGroup to be deleted.</p>
	 */
	protected static class DeleterVisitor implements BreakableVisitor {
		
		private final AbstractVisitableWorkspaceTreeModel treeModel;
		
		private Indexed toBeDeleted;
		
		DeleterVisitor(AbstractVisitableWorkspaceTreeModel treeModel) {
			this.treeModel = treeModel;
		}
		
		private boolean isToBeDeletedNode(Visitable v) {
			// A node matches only when both the id and the entity type agree, so a workspace and a
			// group that share id 7 are not confused: the user object's class must be assignable
			// from the target entity's class.
			int currentId = ((Indexed)v).getId();
			boolean isSameId = currentId == toBeDeleted.getId();
			boolean isSameType = false;
			
			if (isSameId) {
				Class<? extends Object> currentObjectClass =
					((DefaultMutableTreeNode)v).getUserObject().getClass();
	
				isSameType = currentObjectClass.isAssignableFrom(
					toBeDeleted.getClass()
				);	
			}
			
			return isSameType && isSameId;
		}
		
		/**
		 * @param toBeDeleted
		 */
		public void delete(Indexed toBeDeleted) {
			this.toBeDeleted = toBeDeleted;
		
			treeModel.accept(this);
		}
		
		@Override
		public void visit(Visitable v, Object arg) {

			if (isToBeDeletedNode(v)) {
				DefaultMutableTreeNode targetNode =
					(DefaultMutableTreeNode) v;
				DefaultMutableTreeNode parentNode =
					(DefaultMutableTreeNode) targetNode.getParent();
				// The child index is read before the removal, because the model event needs the
				// position the node held.
				int index = parentNode.getIndex(targetNode);
				
				parentNode.remove(targetNode);
				
				treeModel.nodesWereRemoved(
					parentNode,
					new int[]{index},
					new Object[]{targetNode}
				);
				
			}
		}

		@Override
		public Object getArg() {
			return null;
		}

		@Override
		public boolean canBreakVisit() {
			// The visit never stops early, so every node matching the entity is removed, not just
			// the first.
			return false;
		}
	}
	
	
	/**
	 * Removes matching nodes only under the groups that the server reported as changed, one node
	 * per group.
	 */
	private static class FastDeleterVisitor implements BreakableVisitor<EntityMutableTreeNode,Collection<Integer>> {
		
		private final Collection<Integer> modifiedGroups;
		private final AbstractVisitableWorkspaceTreeModel treeModel;
		private final Indexed toBeDeleted;
		
		FastDeleterVisitor(
			AbstractVisitableWorkspaceTreeModel treeModel,
			Indexed toBeDeleted
		) {
			this.treeModel = treeModel;
			this.toBeDeleted = toBeDeleted;
			this.modifiedGroups = new HashSet<Integer>();
		}
		
		private void setModifiedGroups(Collection<Integer> modifiedGroups) {
			// Clearing first replaces any earlier set of ids instead of merging with it.
			this.modifiedGroups.clear();
			this.modifiedGroups.addAll(modifiedGroups);
		}
		
		private boolean isToBeDeletedNode(Visitable v) {
			int currentId = ((Indexed)v).getId();
			boolean isSameId = currentId == toBeDeleted.getId();
			boolean isSameType = false;
			
			if (isSameId) {
				Class<? extends Object> currentObjectClass =
					((DefaultMutableTreeNode)v).getUserObject().getClass();
	
				isSameType = currentObjectClass.isAssignableFrom(
					toBeDeleted.getClass()
				);	
			}
			
			return isSameType && isSameId;
		}
		
		@Override
		public void visit(EntityMutableTreeNode v, Collection toBeDeletedGroups) {
			// Example: with groups {3, 8}, a workspace node under group 3 is removed and group 3
			// leaves the collection, while a copy of that node under group 5 stays. Each group
			// therefore loses at most one matching child.
			if (isToBeDeletedNode(v)) {
				EntityMutableTreeNode parentNode = (EntityMutableTreeNode)v.getParent();
				
				Integer groupId = parentNode.getId();
				
				if (toBeDeletedGroups.contains(groupId)) {
					toBeDeletedGroups.remove(groupId);
					treeModel.removeNode(v);
				}
			}		
		}

		@Override
		public Collection<Integer> getArg() {
			return modifiedGroups;
		}

		@Override
		public boolean canBreakVisit() {
			// True when no changed groups are left to handle.
			return modifiedGroups.isEmpty();
		}
	}
	
	/**
	 * Refresh goes through the shared RefreshAction and reload through the shared ReloadAction;
	 * each then revalidates the tree's layout.
	 */
	protected void refresh() {
		RefreshAction
			.getInstance(tree, session)
			.refresh();
		
		tree.validate();
	}
	
	protected void reload() {
		ReloadAction
			.getInstance(tree, session)
			.reload();
		
		tree.validate();
	}

	class DeleteWorkspaceWorker
		extends SphereWorker<SimpleBean, SimpleBean> {
		private final String session;
		private final AbstractVisitableWorkspaceTreeModel treeModel;
		private final FastDeleterVisitor deleter;
		
		DeleteWorkspaceWorker(
			AbstractVisitableWorkspaceTreeModel treeModel,
			String session,
			DefaultMutableTreeNode toBeDeletedNode
		) {
			this.treeModel = treeModel;
			this.session = session;
			
			// The node's user object must be the Indexed entity, because FastDeleterVisitor
			// matches on its id and class.
			Indexed toBeDeletedWorkspace =
				(Indexed) toBeDeletedNode.getUserObject();
			
			deleter = 
				new FastDeleterVisitor(treeModel, toBeDeletedWorkspace);
			
			// Both request and response are XML, and the reply is read as a SimpleBean whose list
			// carries the changed group ids.
			getEntityAs(SimpleBean.class);
			this.contentType(MediaType.APPLICATION_XML);
			this.accept(MediaType.APPLICATION_XML);
		}
		
		@Override
		protected String getSession() {
			// An explicit session passed to the worker wins; a null session falls back to the
			// worker's default.
			String currentSession = session;
			if (this.session == null) {
				currentSession = super.getSession();
			}
			
			return currentSession;
		}
		
		public void done() {
			// Only HTTP 200 counts as success; any other status shows errorResponse in a warning
			// dialog and leaves the tree untouched.
			if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
				deleter.setModifiedGroups(toIntegerSet(response.getList()));
				
				// Nodes are removed before the refresh, so the refresh works on the already-pruned
				// tree.
				treeModel.accept(deleter);
				
				DeleteAction.this.refresh();
				// The server response becomes the event source, so tree listeners can read the
				// reply.
				DeleteAction.this.tree.actionPerformed(
					new ActionEvent(
						response,
						ActionEvent.ACTION_PERFORMED,
						"Delete"
					)
				);
				
			} else {
				JOptionPane.showMessageDialog(
					this.getSourceComponent(),
					errorResponse,
					"Delete workspace error",
					JOptionPane.WARNING_MESSAGE,
					SphereApp.getIcon("package_delete")
				);
			}
		}
		
		/**
		 * Strings that are not numbers are logged and skipped, and duplicates collapse; for
		 * example, ["4","x","4"] gives {4}.
		 */
		private Set<Integer> toIntegerSet(Collection<String> idStrings) {
			Set<Integer> ids = new HashSet<Integer>(idStrings.size());
			
			for (String idString : idStrings) {
				try {
					Integer id = Integer.valueOf(idString);
					ids.add(id);
				} catch (NumberFormatException e) {
					LOG.debug("unexpected id not an integer: " + idString);
				}
			}
			
			return ids;
		}
	}
	
	class DeleteRecipeWorker	extends SphereWorker<Recipes, Recipes> {
		private final String session;
		
		DeleteRecipeWorker(
			String session,
			DefaultMutableTreeNode toBeDeletedNode
		) {
			this.session = session;
			
			// The recipe reply is read back as Recipes, in XML both ways.
			getEntityAs(Recipes.class);
			this.contentType(MediaType.APPLICATION_XML);
			this.accept(MediaType.APPLICATION_XML);
		}
		
		@Override
		protected String getSession() {
			String currentSession = session;
			if (this.session == null) {
				currentSession = super.getSession();
			}
			
			return currentSession;
		}
		
		public void done() {
			if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
				// A recipe delete reloads the tree instead of pruning nodes, then sends the same
				// "Delete" event first to the application and then to the tree.
				DeleteAction.this.reload();
				
				ActionEvent deleteEvent =
					new ActionEvent(
						response,
						ActionEvent.ACTION_PERFORMED,
						"Delete"
					);
				
				SphereApp.getInstance().actionPerformed(deleteEvent);
				DeleteAction.this.tree.actionPerformed(deleteEvent);
				
			} else {
				JOptionPane.showMessageDialog(
					this.getSourceComponent(),
					errorResponse,
					"Delete recipe error",
					JOptionPane.WARNING_MESSAGE,
					SphereApp.getIcon("package_delete")
				);
			}
		}
	}
}
