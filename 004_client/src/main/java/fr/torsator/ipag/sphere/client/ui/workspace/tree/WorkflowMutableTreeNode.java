/*
 * A tree node for a workflow whose children are recipe nodes, one per pair of recipe and step. add
 * reuses a child that matches both recipe and step, or else creates and inserts a new one.
 * getAllElements gathers the distinct recipes of the children. pass only lets the node through a
 * filter once it has as many children as the workflow has steps. The node accepts no dropped
 * nodes, is never deletable, and finds its workspace by asking its parent.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree;

import fr.torsator.ipag.sphere.api.Filter;
import fr.torsator.ipag.sphere.api.Indexed;
import fr.torsator.ipag.sphere.client.ui.workspace.SortAction;
import fr.torsator.ipag.sphere.jpa.entity.Recipe;
import fr.torsator.ipag.sphere.jpa.entity.Workflow;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.swing.tree.TreeNode;

public final class WorkflowMutableTreeNode extends EntityMutableTreeNode<Workflow> implements TreeRenderable, NodeContainer, RecipeContainerWorkspaceChildNode {
    private static final String TO_STRING_PATTERN = "{1}";
    private static final MessageFormat TO_STRING_FORMAT = new MessageFormat(TO_STRING_PATTERN);
    /**
     * Built after the superclass constructor has run, from toString at that moment; the renderer
     * reads the live name on each paint.
     */
    private final WorkflowMutableTreeRenderer renderer = new WorkflowMutableTreeRenderer(toString());
    
    protected WorkflowMutableTreeNode(Workflow workflow, SortAction.Sorter sorter, Filter filter) {
        super(workflow, sorter, filter);
    }
    
    /**
     * Matching uses equals(recipe, step), so the same recipe at two steps gives two children. When
     * insert is rejected with FilteredNodeException or IllegalArgumentException, the new node is
     * still returned but may not be a child.
     */
    protected RecipeMutableTreeNode add(Recipe recipe, short step){
        Enumeration<TreeNode> tempChildren = children();
        boolean isAlreadyChild = false;
        RecipeMutableTreeNode recipeNode = null;
        while( tempChildren.hasMoreElements() ){
            // Every child is cast to a recipe node, so any other child type would throw
            // ClassCastException here.
            RecipeMutableTreeNode nextElement = (RecipeMutableTreeNode) tempChildren.nextElement();
            if(nextElement.equals(recipe, step)){
                isAlreadyChild = true;
                recipeNode = nextElement;
                break;
            }
        }
        if(!isAlreadyChild){
            recipeNode = new RecipeMutableTreeNode(recipe, step, getSorter(), getFilter());
            try{
                this.insert(recipeNode);
            }catch(FilteredNodeException|IllegalArgumentException e){
            }catch(Exception ex){
                LOG.error(String.format("unexpected error when inserting recipe node %s into %s: %s", recipeNode.getName(), this.getName(), ex.getMessage()),ex);
            }
        }
        return recipeNode;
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
        boolean canDelete = false;
        
        return canDelete;
    }

    @Override
    public boolean containsChild(Indexed id) {
        return false;
    }

    protected void clear() {
        this.removeAllChildren();
    }

    @Override
    public Collection<Recipe> getAllElements() {
        // A set, so a recipe placed at several steps appears once.
        Set<Recipe> allElements = new HashSet<Recipe>();
        Enumeration<TreeNode> tempChildren = children();
        while(tempChildren.hasMoreElements()){
            RecipeMutableTreeNode nextElement = ( RecipeMutableTreeNode ) tempChildren.nextElement();
            allElements.add(nextElement.getEntity());
        }
        return allElements;
    }

    @Override
    public WorkspaceMutableTreeNode getParentWorkspaceNode() {
        TreeNode parentNode = getParent();
        WorkspaceMutableTreeNode parentWorkspaceNode = null;
        if(parentNode != null){
            // Delegates upward: the parent must implement RecipeContainerWorkspaceChildNode, and a
            // detached node yields null.
            parentWorkspaceNode = ((RecipeContainerWorkspaceChildNode) getParent()).getParentWorkspaceNode();
        }
        return parentWorkspaceNode;
    }
    
    public boolean areStepsComplete(){
        int childCount = getChildCount();
        Workflow workflow = getEntity();
        int stepCount = workflow.getStepCount();
        // Example: a workflow with 3 steps and recipes at steps 1 and 2 gives 2 != 3, so it is
        // incomplete.
        boolean areStepsComplete = childCount == stepCount;
        return areStepsComplete;
    }
    
    @Override
    public boolean pass(Filter filter) {
        // An incomplete workflow fails even when there is no filter; a complete one with a null
        // filter passes.
        return areStepsComplete() && (filter == null ? true : filter.filter(this));
    }

    @Override
    String getBeanParamName() {
        return "workflow_id";
    }

    @Override
    public boolean isRunnable() {
        return true;
    }

}
