/*
 * Swing tree model for workspace-related entities that keeps its nodes ordered by a shared sorter,
 * restricts them with a filter, and notifies tree listeners after each insertion or removal. The
 * constructor fixes the model name, picks the preferred sorter for that name and builds a
 * ProjectMutableTreeNode root, and setSorter and setFilter later push new settings down to that
 * root. Every insertion goes through insert, which lets the parent node place the child according
 * to the sorter and filter, and then reports the resulting index with nodesWereInserted.
 * Subclasses decide how workspace and group nodes are built.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree.model;

import fr.torsator.ipag.sphere.api.BreakableVisitor;
import fr.torsator.ipag.sphere.api.Filter;
import fr.torsator.ipag.sphere.api.Visitable;
import fr.torsator.ipag.sphere.api.Visitor;
import fr.torsator.ipag.sphere.client.ui.workspace.SortAction;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.EntityMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.FilteredNodeException;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.ProjectMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.RecipeMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.WorkspaceGroupMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.WorkspaceMutableTreeNode;
import fr.torsator.ipag.sphere.common.util.CircularQueue;
import fr.torsator.ipag.sphere.common.util.SphereStringUtils;
import fr.torsator.ipag.sphere.jpa.entity.Recipe;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;
import fr.torsator.ipag.sphere.jpa.entity.WorkspaceGroup;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public abstract class AbstractVisitableWorkspaceTreeModel extends
		DefaultTreeModel implements Visitable<Visitor> {

	// =================================================================== //
	// CONSTANTS
	// =================================================================== //
	private static final String DEFAULT_ROOT_NAME = "SPHERE";

	// =================================================================== //
	// FIELDS
	// =================================================================== //
	private final String name;
	private final Filter<EntityMutableTreeNode> modelFilter;

	// =================================================================== //
	// CONSTRUCTORS
	// =================================================================== //
	AbstractVisitableWorkspaceTreeModel(String name, Filter modelFilter) {

		// No root exists yet; initRoot sets it once name, sorter and filter are assigned, because
		// the root node is created with those values.
		super(null);

		this.name = name;

		// default sorter is preferred sorter if previously defined for this
		// model.
		this.sorter = SortAction.Sorter.getPreferredSorter(name);

		this.modelFilter = modelFilter;
		// The active filter starts as the model filter alone, and setFilter later composes further
		// filters on top of it.
		this.filter = (Filter<EntityMutableTreeNode>) modelFilter;
		this.initRoot();
	}

	public String getName() {
		return name;
	}

	/**
	 * Visiting starts at the root, so the root must be Visitable.
	 */
	@SuppressWarnings("unchecked")
	@Override
	final public void accept(Visitor v) {
		((Visitable<Visitor>) root).accept(v);
	}

	abstract public WorkspaceGroupMutableTreeNode createWorkspaceGroupNode(
			EntityMutableTreeNode parentNode, WorkspaceGroup group)
			throws FilteredNodeException;

	/**
	 * The returned index is the position the parent node chose from the current sorter and filter,
	 * and callers use it for change notification.
	 */
	final int insert(EntityMutableTreeNode parentNode,
			EntityMutableTreeNode childNode) throws FilteredNodeException {
		return parentNode.insert(childNode, sorter, filter);
	}

	private Visitable<BreakableVisitor> insertWorkspaceGroupNode(
			EntityMutableTreeNode parentNode, WorkspaceGroup newGroup)
			throws FilteredNodeException {

		WorkspaceGroupMutableTreeNode newNode = createWorkspaceGroupNode(
				parentNode, newGroup);
		return insertWorkspaceGroupNode(parentNode, newNode);
	}

	public Visitable<BreakableVisitor> insertWorkspaceGroupNode(
			EntityMutableTreeNode parentNode, WorkspaceGroupMutableTreeNode newNode)
			throws FilteredNodeException {

		int index = insert(parentNode, newNode);
		nodesWereInserted(parentNode, new int[] { index });

		return newNode;
	}

	public abstract WorkspaceMutableTreeNode createWorkspaceNode(
			EntityMutableTreeNode parentNode, Workspace workspace);

	final public void insertWorkspaceNode(EntityMutableTreeNode parentNode,
			Workspace newWorkspace) throws FilteredNodeException {

		WorkspaceMutableTreeNode newNode = createWorkspaceNode(parentNode, newWorkspace);
		insertWorkspaceNode(parentNode, newNode);
	}

	public void insertWorkspaceNode(EntityMutableTreeNode parentNode,
			WorkspaceMutableTreeNode newNode) throws FilteredNodeException {

		int index = insert(parentNode, newNode);
		nodesWereInserted(parentNode, new int[] { index });
	}

	final public void insertRecipeNode(EntityMutableTreeNode parentNode,
			Recipe newRecipe) throws FilteredNodeException {

		// Recipe nodes are built here directly with the model's sorter and filter instead of
		// through a factory method.
		RecipeMutableTreeNode newNode = new RecipeMutableTreeNode(newRecipe,
				sorter, filter);
		int index = insert(parentNode, newNode);

		nodesWereInserted(parentNode, new int[] { index });
	}

	final public void insertWorkspaceNodes(EntityMutableTreeNode parentNode,
			Collection<Workspace> newWorkspaces) throws FilteredNodeException {

		int[] indices = new int[newWorkspaces.size()];

		int i = 0;
		for (Workspace w : newWorkspaces) {

			// Nodes are built directly here, not through createWorkspaceNode, so an override of
			// that method does not affect this batch path.
			WorkspaceMutableTreeNode newNode = new WorkspaceMutableTreeNode(w,
					sorter, filter);
			int index = insert(parentNode, newNode);

			// Each insertion can shift the earlier ones: any earlier index at or after the new
			// position moves up by one. For example, A lands at 0, giving [0]; B then lands at 0,
			// so A becomes 1 and the array is [1, 0], which sorts to [0, 1].
			for (int j = 0; j < i; j++) {
				if (indices[j] >= index) {
					indices[j]++;
				}
			}
			indices[i++] = index;
		}

		// Tree listeners expect the indices in ascending order.
		Arrays.sort(indices);
		nodesWereInserted(parentNode, indices);
	}

	// falls back to reloading the parent when the change notification fails
	final public void refreshNode(DefaultMutableTreeNode targetNode) {

		try {
			nodeChanged(targetNode);
		} catch (Exception e) {
			reload(targetNode.getParent());
		}
	}

	final public void removeNode(DefaultMutableTreeNode targetNode) {
		removeNode((DefaultMutableTreeNode) targetNode.getParent(), targetNode);
	}

	final public void removeNode(DefaultMutableTreeNode parentNode,
			DefaultMutableTreeNode targetNode) {
		// The index must be read before removal, because once the node is detached the parent no
		// longer reports its position.
		int index = parentNode.getIndex(targetNode);
		parentNode.remove(targetNode);
		nodesWereRemoved(parentNode, new int[] { index },
				new Object[] { targetNode });
	}

	final public void removeNodes(DefaultMutableTreeNode parentNode,
			Collection<? extends DefaultMutableTreeNode> targetNodes) {

		int toBeRemovedNodes = targetNodes.size();
		int[] indices = new int[toBeRemovedNodes];
		Object[] nodes = new Object[toBeRemovedNodes];

		Iterator<? extends DefaultMutableTreeNode> nodeIterator = targetNodes
				.iterator();

		// Every index is read before any removal, so each one counts all the original children.
		// Tree listeners expect the indices in ascending order.
		for (int i = 0; i < toBeRemovedNodes; i++) {

			DefaultMutableTreeNode n = nodeIterator.next();
			indices[i] = parentNode.getIndex(n);
		}

		Arrays.sort(indices);
		// Removal runs from the highest index down so that lower indices still point at the same
		// children. For indices [1, 3], child 3 goes first and then child 1, and nodes[i] stays
		// aligned with indices[i] for the event.
		for (int i = toBeRemovedNodes - 1; i >= 0; i--) {
			nodes[i] = parentNode.getChildAt(indices[i]);
			parentNode.remove(indices[i]);
		}

		nodesWereRemoved(parentNode, indices, nodes);
	}

	public void clear() {

		// After the root's children are cleared, reload tells listeners that the whole structure
		// changed.
		getProjectRoot().clear();
		reload();
	}

	// =================================================================== //
	// INIT
	// =================================================================== //
	String getRootName() {
		// Package-private, so a subclass in this package can give the root another label.
		return DEFAULT_ROOT_NAME;
	}

	private void initRoot() {

		String modelName = getName();

		String rootName = getRootName();
		ProjectMutableTreeNode rootNode = new ProjectMutableTreeNode(modelName,
				rootName, sorter, filter);
		setRoot(rootNode);
	}

	// =================================================================== //
	// FILTER
	// =================================================================== //
	private Filter<EntityMutableTreeNode> filter;

	public final Filter<EntityMutableTreeNode> getFilter() {
		return filter;
	}

	public final void setFilter(Filter<EntityMutableTreeNode> filter) {

		// The model filter is composed with the given one instead of being replaced, and the
		// result is handed to the root node so it can apply it.
		this.filter = Filter.compose(modelFilter, filter);
		getProjectRoot().setFilter(this.filter);
	}

	// =================================================================== //
	// SORTER
	// =================================================================== //
	private SortAction.Sorter sorter;

	public final SortAction.Sorter getSorter() {
		return sorter;
	}

	ProjectMutableTreeNode getProjectRoot() {
		return ((ProjectMutableTreeNode) getRoot());
	}

	public final void setSorter(SortAction.Sorter comparator) {
		this.sorter = comparator;
		// The root is given the same sorter, which keeps the node and model settings in step.
		getProjectRoot().setSorter(comparator);
	}

	/**
	 * Empty hooks that subclasses can override around an update.
	 */
	public void preUpdate() {
	}

	public void postUpdate() {
	}

	public CircularQueue<SortAction.Sorter> getSorters() {
		return SortAction.Sorter.getSorters();
	}

	@Override
	public String toString() {

		String modelName = getName();
		return formatName(modelName);
	}

	// "a.b" becomes "A / B"
	static String formatName(String name) {

		// The dot is escaped because split takes a regular expression; each segment is then
		// capitalized, and the segments are joined with a spaced slash.
		String[] split = name.split("\\.");
		String[] capitalized = new String[split.length];

		for (int i = 0; i < split.length; i++) {
			capitalized[i] = SphereStringUtils.capitalize(split[i]);
		}

		return SphereStringUtils
				.arrayToDelimitedString(capitalized, " / ");
	}
}
