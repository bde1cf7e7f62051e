/*
 * Represents one recipe entity as a leaf of the workspace tree, optionally tagged with a workflow
 * step. The step picks which renderer is built and is compared first when ordering recipe nodes,
 * with ties going to the inherited comparison. Adding or removing children is only logged, and the
 * parent workspace node is found by asking the parent container.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree;

import fr.torsator.ipag.sphere.api.Filter;
import fr.torsator.ipag.sphere.api.Indexed;
import fr.torsator.ipag.sphere.client.ui.workspace.SortAction;
import fr.torsator.ipag.sphere.jpa.entity.Recipe;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * each instance of {@link RecipeMutableTreeNode} represents a {@link Recipe} entity node of a tree
 */
public final class RecipeMutableTreeNode 
extends EntityMutableTreeNode<Recipe>
implements
	TreeRenderable,
	NodeContainer,
	RecipeContainerWorkspaceChildNode {

	/**
	 * format = id, name
	 */
	private final static String TO_STRING_PATTERN = "{1}";
	/**
	 * format = id, name
	 */
	private final static MessageFormat TO_STRING_FORMAT = new MessageFormat(TO_STRING_PATTERN);

	/**
	 * a {@link TreeCellRenderer}
	 */
	private final EntityTreeCellRenderer renderer;
	/**
	 * step de la recette
	 */
	private final short step;

	/**
	 * @param r
	 */
	public RecipeMutableTreeNode(Recipe r, SortAction.Sorter sorter, Filter filter) {

		super(r, sorter, filter);
		// -1 is the step of a recipe created without one, so it sorts before any non-negative
		// step: -1 against 2 gives a negative comparison.
		this.step = (short) -1;
		renderer = new RecipeMutableTreeRenderer(toString());
	}

	/**
	 * @param r
	 */
	protected RecipeMutableTreeNode(Recipe r, short step, SortAction.Sorter sorter, Filter filter) {

		super(r, sorter,filter);
		this.step = step;
		renderer = new StepRecipeMutableTreeRenderer(toString(), step);
	}

	@Override
	protected int compare(EntityMutableTreeNode other, java.util.Comparator comparator) {

		int comparison = 0;
		// try to downcast other node to RecipeMutableTreeNode and cross the 2 step values
		// in case of failure, let the super method handle
		if (other instanceof RecipeMutableTreeNode)
			comparison = compare((RecipeMutableTreeNode) other, comparator);
		else
			comparison = super.compare(other, comparator);
		return comparison;
	}

	/**
	 * Orders by step first, so steps 1 and 3 give a negative result whatever the names; equal
	 * steps, including two -1 values, fall back to the superclass comparison with the given
	 * comparator.
	 */
	protected int compare(RecipeMutableTreeNode other, java.util.Comparator comparator) {

		// compare step values...
		int comparison = Short.compare(step, other.step);
		// ... in case of equality, don't 'reinvent the wheel', delegate to superclass
		// node-wise comparison
		if (comparison == 0)
			comparison = super.compare(other, comparator);
		return comparison;
	}

	public boolean equals(Indexed node2, short step) {
		// True only when the inherited equality holds and the step also matches, so the same
		// recipe at two workflow steps counts as two different nodes.
		return equals(node2) && this.step == step;
	}

	@Override
	public DecorableTreeCellRenderer getTreeRenderer() {

		return renderer;
	}

	@Override
	protected MessageFormat getToStringFormat() {

		return TO_STRING_FORMAT;
	}

	@Override
	public boolean canContain(Object node) {

		return false;
	}

	@Override
	public boolean canDelete() {

		boolean canDelete = true;

		return canDelete;
	}

	@Override
	public void add(MutableTreeNode node) {

		// Recipe nodes stay leaves: the node passed in is logged at debug level and never
		// attached.
		LOG.debug(String.format("unexpected %s node to be added to recipe leaf %s", node.toString(), toString()));
	}

	@Override
	public void remove(MutableTreeNode node) {

		LOG.debug(String.format("unexpected %s node to be removed from recipe leaf %s", node.toString(), toString()));
	}

	@Override
	public boolean setMain(boolean isMain) {
	return false;
	}

	@Override
	public Collection<Recipe> getAllElements() {

		return Collections.singleton(getEntity());
	}

	@Override
	public WorkspaceMutableTreeNode getParentWorkspaceNode() {

		TreeNode parentNode = getParent();
		WorkspaceMutableTreeNode parentWorkspaceNode = null;
		// With no parent the result is null; otherwise the parent is cast to
		// RecipeContainerWorkspaceChildNode, so a parent of any other type throws
		// ClassCastException.
		if (parentNode !=null)
			parentWorkspaceNode = ((RecipeContainerWorkspaceChildNode) getParent()).getParentWorkspaceNode();
		return parentWorkspaceNode;
	}

	@Override
	String getBeanParamName() {
		return "recipe_id";
	}

	@Override
	public boolean isRunnable() {
		return true;
	}

	@Override
	public boolean isValidable() {
		return true;
	}

}
