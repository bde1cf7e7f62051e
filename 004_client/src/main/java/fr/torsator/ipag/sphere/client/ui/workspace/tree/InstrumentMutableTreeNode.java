/*
 * Groups the recipes and workflows of one instrument under a single tree node. Recipe and workflow
 * nodes are created on first request, cached in two maps keyed by entity, and inserted in sorted
 * position using this node's sorter and filter; later requests for the same entity reuse the
 * cached node. A cached node stays in its map even when the filter kept it out of the tree, so
 * getAllElements still reports its recipes. The node passes a filter only once it has children, so
 * an empty instrument cannot be inserted under a parent.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree;

import fr.torsator.ipag.sphere.api.Container;
import fr.torsator.ipag.sphere.api.Filter;
import fr.torsator.ipag.sphere.api.Indexed;
import fr.torsator.ipag.sphere.client.ui.workspace.SortAction;
import fr.torsator.ipag.sphere.jpa.entity.Instrument;
import fr.torsator.ipag.sphere.jpa.entity.Recipe;
import fr.torsator.ipag.sphere.jpa.entity.Workflow;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.TreeNode;

/**
 * A tree node embedding an instrument, containing its recipe and workflow nodes.
 *
 * @see Instrument
 */
public final class InstrumentMutableTreeNode extends EntityMutableTreeNode<Instrument>
  implements TreeRenderable, NodeContainer, RecipeContainerWorkspaceChildNode
{
  private final static String TO_STRING_PATTERN = "{1}";
  private final static MessageFormat TO_STRING_FORMAT = new MessageFormat(TO_STRING_PATTERN);

  private final InstrumentMutableTreeRenderer renderer;

  private final Map<Recipe, RecipeMutableTreeNode> recipeNodes;
  private final Map<Workflow, WorkflowMutableTreeNode> workflowNodes;

  protected InstrumentMutableTreeNode(Instrument instrument, SortAction.Sorter sorter, Filter filter) {
    super(instrument, sorter, filter);
    // Built after super() so that toString uses this class's "{1}" format, which gives the
    // instrument name alone as the renderer text.
    renderer = new InstrumentMutableTreeRenderer(toString());
    recipeNodes = new HashMap<>();
    workflowNodes = new HashMap<>();
  }

  // returns the node of the recipe, creating and inserting it if not known yet
  protected RecipeMutableTreeNode add(Recipe r) {
    RecipeMutableTreeNode recipeNode = null;
    if (recipeNodes.containsKey(r)) {
      recipeNode = recipeNodes.get(r);
    }
    else {
      recipeNode = new RecipeMutableTreeNode(r, getSorter(), getFilter());
      recipeNodes.put(r, recipeNode);
      // Insertion is attempted only when the node is first created; a filtered recipe stays
      // cached, and later calls return it without trying again.
      try {
        insert(recipeNode);
      }
      catch (FilteredNodeException | IllegalArgumentException e) {
        // the recipe is not displayed in this tree ; nothing to log here
      } catch (Exception ex) {
        LOG.error(String.format("unexpected error when inserting recipe node %s into %s: %s", recipeNode.getName(), this.getName(), ex.getMessage()), ex);
      }
    }
    return recipeNode;
  }

  protected RecipeMutableTreeNode add(Workflow workflow, Recipe r, short step)
  {
    WorkflowMutableTreeNode workflowNode = null;
    if (workflowNodes.containsKey(workflow)) {
      workflowNode = workflowNodes.get(workflow);
    }
    else {
      workflowNode = new WorkflowMutableTreeNode(workflow,  getSorter(), getFilter());
      workflowNodes.put(workflow, workflowNode);
    }
    // The recipe is added to the workflow node before that node is inserted, so the node already
    // holds it when its filter check runs.
    RecipeMutableTreeNode recipeNode = workflowNode.add(r, step);
    // Insertion is tried on every call; once the workflow node is a child, insert rejects it with
    // IllegalArgumentException, which the catch below ignores.
    try {
      insert(workflowNode);
    }
    catch (FilteredNodeException | IllegalArgumentException e) {
      // the workflow is filtered or already inserted ; nothing to log here
    } catch (Exception ex) {
      LOG.error(String.format("unexpected error when inserting workflow node %s into %s: %s", workflowNode.getName(), this.getName(), ex.getMessage()), ex);
    }
    return recipeNode;
  }

  @Override
  public DecorableTreeCellRenderer getTreeRenderer() {
    return renderer;
  }

  protected MessageFormat getToStringFormat() {
    return TO_STRING_FORMAT;
  }

  public boolean canContain(Object node) {
    return false;
  }

  public boolean canDelete() {
    final boolean canDelete = false;
    return canDelete;
  }

  /**
   * Always false here, replacing the child search of EntityMutableTreeNode.
   */
  public boolean containsChild(Indexed id) {
    return false;
  }

  /**
   * Clear all children and underlying data structures.
   */
  protected void clear() {
    // Workflow nodes are cleared before the maps are emptied, since they could no longer be
    // reached afterwards.
    for (WorkflowMutableTreeNode n : workflowNodes.values()) {
      n.clear();
    }
    workflowNodes.clear();
    recipeNodes.clear();
    removeAllChildren();
  }

  /**
   * Browse its children to get all recipes within its group.
   *
   * @return the recipes contained on this node and its descendants
   */
  public Collection<Recipe> getAllElements() {
    Set<Recipe> allElements = new HashSet<>();
    for (Container<Recipe> n : workflowNodes.values()) {
      allElements.addAll(n.getAllElements());
    }
    allElements.addAll(recipeNodes.keySet());
    return allElements;
  }

  @Override
  public WorkspaceMutableTreeNode getParentWorkspaceNode() {
    TreeNode parentNode = getParent();
    WorkspaceMutableTreeNode parentWorkspaceNode = null;
    // Passes the lookup up through container nodes; a parent of any other kind, or no parent at
    // all, gives null.
    if (parentNode != null && parentNode instanceof RecipeContainerWorkspaceChildNode) {
      parentWorkspaceNode = ((RecipeContainerWorkspaceChildNode) parentNode).getParentWorkspaceNode();
    }
    return parentWorkspaceNode;
  }

  /**
   * Ignores the given filter: with no children this node fails, which makes insert throw
   * FilteredNodeException.
   */
  public boolean pass(Filter filter) {
    return !isLeaf();
  }
}
