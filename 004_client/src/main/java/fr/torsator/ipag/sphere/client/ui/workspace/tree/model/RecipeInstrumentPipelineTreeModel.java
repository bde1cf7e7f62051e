/*
 * Builds the recipe pipeline tree by gathering every workspace into one hidden recipe workspace
 * node instead of giving each workspace its own node. preUpdate clears the hidden node and the
 * root, then reapplies the current sorter and filter. Each createWorkspaceNode call then adds that
 * workspace's recipe nodes to the hidden node. postUpdate moves the hidden node's children under
 * the root. Workspace and group insertion do nothing, so nothing is attached through them.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree.model;

import fr.torsator.ipag.sphere.api.BreakableVisitor;
import fr.torsator.ipag.sphere.api.Filter;
import fr.torsator.ipag.sphere.api.Visitable;
import fr.torsator.ipag.sphere.client.ui.workspace.SortAction;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.EntityMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.FilteredNodeException;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.RecipeWorkspaceMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.WorkspaceGroupMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.WorkspaceMutableTreeNode;
import fr.torsator.ipag.sphere.common.util.CircularQueue;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;
import fr.torsator.ipag.sphere.jpa.entity.WorkspaceGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecipeInstrumentPipelineTreeModel extends
		AbstractVisitableWorkspaceTreeModel {
	private static final Logger LOG = LoggerFactory
			.getLogger(RecipeInstrumentPipelineTreeModel.class);
	private static final String NAME = "pipeline.instrument.recipe";
	private static final String RECIPES_ROOT_NAME = "Recipes";
	/**
	 * Collects the recipe nodes whose children become the root's children in postUpdate; workflow
	 * subclasses swap it through setHiddenNode.
	 */
	private RecipeWorkspaceMutableTreeNode hiddenNode;

	/**
	 * Returns true for any node that is not a WorkspaceMutableTreeNode, and for a workspace node
	 * only when isRecipeWorkspaceNode holds.
	 */
	protected static final Filter<EntityMutableTreeNode> RECIPE_FILTER = new Filter<EntityMutableTreeNode>() {
		@Override
		public boolean filter(final EntityMutableTreeNode filterable) {
			boolean filtered = true;

			if (filterable instanceof WorkspaceMutableTreeNode) {
				filtered = ((WorkspaceMutableTreeNode) filterable)
						.isRecipeWorkspaceNode();
			}

			return filtered;
		}

		public boolean isActive() {
			return true;
		}

		@Override
		public String toString() {
			return "RecipeFilter:only recipe workspaces";
		}
	};

	public RecipeInstrumentPipelineTreeModel() {
		this(NAME, RECIPE_FILTER);
	}

	public RecipeInstrumentPipelineTreeModel(final String name) {
		this(name, RECIPE_FILTER);
	}

	RecipeInstrumentPipelineTreeModel(final String name,
			final Filter modelFilter) {
		super(name, modelFilter);
		// The anonymous Workspace always reports itself as a recipe workspace. The hidden node
		// takes the sorter and filter the superclass holds at this point, and preUpdate reapplies
		// the current ones later.
		final Workspace hiddenRecipeWorkspace = new Workspace(
				"<hidden>") {
			@Override
			public boolean isRecipeWorkspace() {
				return true;
			}
		};
		this.hiddenNode = new RecipeWorkspaceMutableTreeNode(
				hiddenRecipeWorkspace, getSorter(), getFilter());
	}

	final RecipeWorkspaceMutableTreeNode getHiddenNode() {
		return this.hiddenNode;
	}

	final void setHiddenNode(final RecipeWorkspaceMutableTreeNode hiddenNode) {
		this.hiddenNode = hiddenNode;
	}

	/**
	 * createWorkspaceNode always hands back the shared hidden node, so nothing is attached here;
	 * its children reach the root only in postUpdate.
	 */
	@Override
	public void insertWorkspaceNode(final EntityMutableTreeNode parentNode,
			final WorkspaceMutableTreeNode newNode)
			throws FilteredNodeException {
		// do NOT call superclass
	}

	/**
	 * Returns the group node without attaching it anywhere.
	 */
	@Override
	public Visitable<BreakableVisitor> insertWorkspaceGroupNode(
			final EntityMutableTreeNode parentNode,
			final WorkspaceGroupMutableTreeNode newNode)
			throws FilteredNodeException {
		// do NOT call superclass
		return newNode;
	}

	/**
	 * Ignores parentNode and returns the same hidden node on every call, so each workspace's
	 * recipe nodes pile up in it until postUpdate.
	 */
	@Override
	public WorkspaceMutableTreeNode createWorkspaceNode(
			final EntityMutableTreeNode parentNode, final Workspace w) {
		this.hiddenNode.createRecipeNodes(w);
		return this.hiddenNode;
	}

	@Override
	public WorkspaceGroupMutableTreeNode createWorkspaceGroupNode(
			final EntityMutableTreeNode parentNode,
			final WorkspaceGroup newGroup) throws FilteredNodeException {
		// do NOT call superclass
		return new WorkspaceGroupMutableTreeNode(this, newGroup);
	}

	/**
	 * Empties the hidden node first so recipes from an earlier update are not moved to the root
	 * again. It then detaches the root's children before the superclass clear.
	 */
	@Override
	public void clear() {
		this.hiddenNode.clear();
		EntityMutableTreeNode entityRoot = (EntityMutableTreeNode) this.root;
		entityRoot.removeAllChildren();
		super.clear();
	}

	@Override
	public void preUpdate() {
		clear();
		SortAction.Sorter sorter = getSorter();
		this.hiddenNode.setSorter(sorter);
		Filter filter = getFilter();
		this.hiddenNode.setFilter(filter);
	}

	/**
	 * The children are copied into a list before the loop because removeFromParent changes the
	 * hidden node's children during iteration. The index returned by the model's insert feeds
	 * nodesWereInserted. A failure on one child is logged at debug level, and the remaining
	 * children are still moved.
	 */
	@Override
	public void postUpdate() {
		EntityMutableTreeNode entityRoot = (EntityMutableTreeNode) this.root;
		final Enumeration<TreeNode> pipelineChildrenEnumeration = this.hiddenNode
				.children();
		final ArrayList<TreeNode> pipelineChildren = Collections
				.list(pipelineChildrenEnumeration);

		for (TreeNode node : pipelineChildren) {
			try {
				EntityMutableTreeNode pipelineChild = (EntityMutableTreeNode) node;
				pipelineChild.removeFromParent();
				int index = insert(entityRoot, pipelineChild);
				this.nodesWereInserted(entityRoot, new int[] { index });
			} catch (final Exception ex) {
				LOG.debug(ex.getMessage());
			}
		}
	}

	/**
	 * Offers only the alphabetical sorters.
	 */
	@Override
	public CircularQueue<SortAction.Sorter> getSorters() {
		return SortAction.Sorter.getAlphabeticalSorters();
	}

	@Override
	String getRootName() {
		return RECIPES_ROOT_NAME;
	}
}
