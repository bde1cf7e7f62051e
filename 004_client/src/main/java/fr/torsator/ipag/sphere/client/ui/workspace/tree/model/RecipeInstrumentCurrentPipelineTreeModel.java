/*
 * A recipe and instrument tree model that shows only current-version pipelines and never shows
 * workflow nodes. preUpdate pushes the model's sorter and filter onto the root. postUpdate drains
 * the hidden node into the root: the children of each pipeline node that passes the filter are
 * merged under the root. A child already present under the root instead receives its own children,
 * one level down. Each insertion fires nodesWereInserted with the new index, so views learn about
 * nodes as they move.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree.model;

import fr.torsator.ipag.sphere.api.Filter;
import fr.torsator.ipag.sphere.client.ui.workspace.SortAction;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.EntityMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.FilteredNodeException;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.PipelineMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.WorkflowMutableTreeNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Version of the {@link AbstractVisitableWorkspaceTreeModel} that only show recipes for
 * the current version of pipelines.
 */


public class RecipeInstrumentCurrentPipelineTreeModel extends RecipeInstrumentPipelineTreeModel {

    /** Class logger. */
    private static final Logger LOG = LoggerFactory.getLogger(RecipeInstrumentCurrentPipelineTreeModel.class);

    static private final String NAME = "instrument.recipe";



    /**
     * Returns {@code true} if the given {@link EntityMutableTreeNode} pass
     * the filter.
     */
    protected static final Filter<EntityMutableTreeNode> RECIPE_FILTER_CURRENT_PIPELINE = new Filter<EntityMutableTreeNode>() {
        // Pipeline nodes pass only when they are the current version, workflow nodes never pass,
        // and any other node passes.
        @Override
        public boolean filter(EntityMutableTreeNode filterable) {
            boolean filtered = true;
            if (filterable instanceof PipelineMutableTreeNode){
                filtered = ((PipelineMutableTreeNode)filterable).isCurrentVersion();
            }
            if (filterable instanceof WorkflowMutableTreeNode){ // do not show the workflow nodes
                filtered = false;
            }
            return filtered;
        }

        public boolean isActive(){
            return true;
        }

        public String toString() {
        	return "RecipeFilter:only recipes in current version pipelines";
        }
    };

    public RecipeInstrumentCurrentPipelineTreeModel() {
        super(NAME, RECIPE_FILTER_CURRENT_PIPELINE);

    }

    /**
     * For subclasses that register under their own name while keeping the current-pipeline filter.
     */
    RecipeInstrumentCurrentPipelineTreeModel(String name) {
        super(name, RECIPE_FILTER_CURRENT_PIPELINE);

    }

    /**
     * Tests the static current-pipeline filter directly, not getFilter. Children are copied to a
     * list first, because detaching them while enumerating newNode's children would disturb the
     * enumeration. A child with no match under parentNode is detached and inserted. A child that
     * already has a match has its own children merged into that match instead. A
     * FilteredNodeException skips only that child.
     */
    private void insertPipelineNode(EntityMutableTreeNode parentNode, EntityMutableTreeNode newNode)
    throws FilteredNodeException {
        if (RECIPE_FILTER_CURRENT_PIPELINE.filter(newNode)){
            @SuppressWarnings("unchecked")
            Enumeration<TreeNode> childrenEnumeration = newNode.children();
            ArrayList<TreeNode> pipelineChildren = Collections.list(childrenEnumeration);
            for (TreeNode node : pipelineChildren) {
                EntityMutableTreeNode childNode = (EntityMutableTreeNode)node;
                try {
                    EntityMutableTreeNode alreadyChildNode = parentNode.getChild(childNode);
                    if (alreadyChildNode == null){
                        childNode.removeFromParent(); // detach from the hidden node before inserting
                        int index = parentNode.insert(childNode);
                        nodesWereInserted(parentNode, new int[] {index});
                    } else {
                        insertPipelineChildrenNodes(alreadyChildNode,childNode);
                    }
                } catch (FilteredNodeException e) {
                    // nothing: we just note that the node will not be inserted
                }
            }
        }
    }

    /**
     * Uses the model's getFilter and merges one level only: a grandchild already contained in
     * parentNode is skipped, not merged further down.
     */
    private void insertPipelineChildrenNodes(EntityMutableTreeNode parentNode, EntityMutableTreeNode newNode)
    throws FilteredNodeException {
        if (newNode.pass(this.getFilter())){
            @SuppressWarnings("unchecked")
            Enumeration<TreeNode> pipelineChildrenEnumeration = newNode.children();
            ArrayList<TreeNode> pipelineChildren = Collections.list(pipelineChildrenEnumeration);
            for (TreeNode node : pipelineChildren) {
                EntityMutableTreeNode childNode = (EntityMutableTreeNode)node;
                try {
                    // containsChild keeps the same node from being inserted twice under
                    // parentNode.
                    if ((childNode==null) || parentNode.containsChild(childNode)){ // no node or already in parent
                        // do nothing
                    } else  {
                        childNode.removeFromParent(); // detach from the current parent before inserting
                        int index = parentNode.insert(childNode);
                        nodesWereInserted(parentNode, new int[] {index});
                    }
                } catch (FilteredNodeException e) {
                    // nothing: we just note that the node will not be inserted
                }
            }
        }
    }

    /**
     * Applies the model's sorter and filter to the root node.
     */
    @Override
    public void preUpdate(){
        // Runs the parent's preUpdate first; the root must be an EntityMutableTreeNode for the
        // cast to hold.
        super.preUpdate();
        EntityMutableTreeNode entityRoot = (EntityMutableTreeNode)this.root;
        SortAction.Sorter sorter = this.getSorter();
        entityRoot.setSorter(sorter);
        Filter filter = this.getFilter();
        entityRoot.setFilter(filter);
    }
    /**
     * This loops over all nodes and move PipelineMutableTreeNode
     * and add them.
     */
    @Override
    public void postUpdate(){
        // Snapshots the hidden node's children before moving any, since each iteration detaches
        // nodes from it. Any exception is logged at debug and the loop goes on to the next node. A
        // node whose merge throws skips removeFromParent and so stays under the hidden node.
        EntityMutableTreeNode entityRoot = (EntityMutableTreeNode)this.root;
        @SuppressWarnings("unchecked")
        Enumeration<TreeNode> pipelineChildrenEnumeration = getHiddenNode().children();
        ArrayList<TreeNode> pipelineChildren =  Collections.list(pipelineChildrenEnumeration);
        for (TreeNode node : pipelineChildren) {
            try {
                EntityMutableTreeNode pipelineChild = (EntityMutableTreeNode)node;
                this.insertPipelineNode(entityRoot,pipelineChild);
                // Done after the merge so the emptied pipeline node leaves the hidden node.
                pipelineChild.removeFromParent();
            }catch(Exception ex) {
                LOG.debug(ex.getMessage());
            }
        }


    }

}
