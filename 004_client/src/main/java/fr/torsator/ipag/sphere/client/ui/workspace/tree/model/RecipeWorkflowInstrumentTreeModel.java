/*
 * Builds a Workflows tree by merging the hidden workflow node's contents into the root instead of
 * moving its children wholesale. postUpdate passes each child of the hidden node to
 * insertPipelineNode, which moves that child's non-workflow children under the root. Where the
 * root already holds a matching child, insertPipelineNode merges one more level through
 * insertPipelineChildrenNodes. Each hidden child is then detached. preUpdate also gives the root
 * the model's sorter and filter, because insertion here goes through the node's own insert.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree.model;

import fr.torsator.ipag.sphere.api.Filter;
import fr.torsator.ipag.sphere.client.ui.workspace.SortAction;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.EntityMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.FilteredNodeException;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.RecipeWorkflowWorkspaceMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.WorkflowMutableTreeNode;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RecipeWorkflowInstrumentTreeModel extends RecipeInstrumentPipelineTreeModel {
	private static final Logger LOG = LoggerFactory.getLogger(RecipeWorkflowInstrumentTreeModel.class);
	private static final String NAME = "instrument.workflow.recipe";
	private static final String WORKFLOWS_ROOT_NAME = "Workflows";

    public RecipeWorkflowInstrumentTreeModel() {
        super(NAME);

        final Workspace hiddenRecipeWorkspace = new Workspace("<hidden>") {
            @Override
            public boolean isRecipeWorkspace() {
                return true;
            }
        };

        this.setHiddenNode(new RecipeWorkflowWorkspaceMutableTreeNode(hiddenRecipeWorkspace, this.getSorter(), this.getFilter()));
    }

    @Override
    String getRootName() {
        return WORKFLOWS_ROOT_NAME;
    }

    /**
     * Acts only when the current-pipeline filter accepts newNode. Example: newNode has children W
     * (a workflow node), X and Y, and the root already holds a child matching X. W is skipped, X's
     * children are merged into the existing child, and Y is moved under the root with an insertion
     * event at its returned index.
     */
    private void insertPipelineNode(final EntityMutableTreeNode parentNode,
			final EntityMutableTreeNode newNode) throws FilteredNodeException {
		if (RecipeInstrumentCurrentPipelineTreeModel.RECIPE_FILTER_CURRENT_PIPELINE
				.filter(newNode)) {
			final Enumeration<TreeNode> childrenEnumeration = newNode.children();
			// The list copy lets childNode.removeFromParent change newNode's children while the
			// loop runs.
			final ArrayList<TreeNode> pipelineChildren = Collections
					.list(childrenEnumeration);

			for (final TreeNode node : pipelineChildren) {
				final EntityMutableTreeNode childNode = (EntityMutableTreeNode) node;
				// A FilteredNodeException from one child is swallowed so the remaining children
				// are still processed.
				try {
					if (childNode instanceof WorkflowMutableTreeNode) {
						// do NOT add workflow nodes: skip them
						continue;
					} else {
						final EntityMutableTreeNode alreadyChildNode = parentNode
								.getChild(childNode);
						if (alreadyChildNode == null) {
							childNode.removeFromParent();
							int index = parentNode.insert(childNode);
							this.nodesWereInserted(parentNode,
									new int[] { index });
						}
						else { //at least process the children of the existing node:
							insertPipelineChildrenNodes(alreadyChildNode, childNode);
						}
					}
				} catch (final FilteredNodeException e) {
				}
			}
		}
	}

	/**
	 * Merges one level only: children of newNode that parentNode does not already contain are
	 * moved under it, and deeper levels of a matching child are not merged further. Nothing
	 * happens when newNode does not pass the model filter.
	 */
	private void insertPipelineChildrenNodes(final EntityMutableTreeNode parentNode,
										final EntityMutableTreeNode newNode) throws FilteredNodeException {
		if (newNode.pass(getFilter())) {
			final Enumeration<TreeNode> pipelineChildrenEnumeration = newNode.children();
			final ArrayList<TreeNode> pipelineChildren = Collections.list(pipelineChildrenEnumeration);

			for (final TreeNode node : pipelineChildren) {
				final EntityMutableTreeNode childNode = (EntityMutableTreeNode) node;
				try {
					if (childNode instanceof WorkflowMutableTreeNode || childNode == null) {
						// do NOT add workflow nodes: skip them
						continue;
					}
					else if (!parentNode.containsChild(childNode)) {
						childNode.removeFromParent();
						int index = parentNode.insert(childNode);
						this.nodesWereInserted(parentNode, new int[] { index });
					}
				} catch (final FilteredNodeException e) {
				}
			}
		}
	}

	@Override
	public void preUpdate() {
		super.preUpdate();

		EntityMutableTreeNode entityRoot = (EntityMutableTreeNode) this.root;
		final SortAction.Sorter sorter = getSorter();
		entityRoot.setSorter(sorter);
		final Filter filter = getFilter();
		entityRoot.setFilter(filter);
	}

	/**
	 * Each hidden child is detached after merging. If merging throws, the exception is logged at
	 * debug level and the loop goes on. That child then stays in the hidden node until the next
	 * clear.
	 */
	@Override
	public void postUpdate() {
		EntityMutableTreeNode entityRoot = (EntityMutableTreeNode) this.root;

		final Enumeration<TreeNode> pipelineChildrenEnumeration = this.getHiddenNode().children();
		final ArrayList<TreeNode> pipelineChildren = Collections.list(pipelineChildrenEnumeration);
		for (final TreeNode node : pipelineChildren) {
			try {
				EntityMutableTreeNode pipelineChild = (EntityMutableTreeNode) node;
				insertPipelineNode(entityRoot, pipelineChild);
				pipelineChild.removeFromParent();
			} catch (final Exception ex) {
				LOG.debug(ex.getMessage());
			}
		}
	}
}
