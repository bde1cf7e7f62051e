/*
 * A tree model for workspace groups and workspaces, registered under its own name with a filter
 * that lets every node through. Its two factory methods build the nodes: group nodes are bound to
 * this model, while workspace nodes carry the model's sorter and filter. Neither method uses
 * parentNode.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree.model;

import fr.torsator.ipag.sphere.api.Filter;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.EntityMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.FilteredNodeException;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.WorkspaceGroupMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.WorkspaceMutableTreeNode;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;
import fr.torsator.ipag.sphere.jpa.entity.WorkspaceGroup;

public final class ProcessWorkspaceTreeModel extends AbstractVisitableWorkspaceTreeModel {

    /** Name. */
    private static final String NAME = "group.workspace";

    /**
     * Returns {@code true} if the given {@link EntityMutableTreeNode} pass
     * the filter.
     */
    protected static final Filter<EntityMutableTreeNode> PROCESS_WORKSPACE_FILTER = new Filter<EntityMutableTreeNode>() {
        // Always returns true, so no entity node is hidden by this model's filter.
        @Override
        public boolean filter(EntityMutableTreeNode filterable) {
            boolean filtered = true;
            //no other specific filters needed
            return filtered;
        }

        // Always active, so the pass-all filter is always applied.
        public boolean isActive() {
            return true;
        }

        public String toString() {
            return "RecipeFilter:any workspace";
        }
    };

    public ProcessWorkspaceTreeModel() {
        super(NAME, PROCESS_WORKSPACE_FILTER);

    }

    public WorkspaceGroupMutableTreeNode createWorkspaceGroupNode(EntityMutableTreeNode parentNode, WorkspaceGroup newGroup) throws FilteredNodeException {
        // The group node receives the model itself, unlike the workspace node, which receives only
        // the sorter and filter.
        return new WorkspaceGroupMutableTreeNode(this, newGroup);
    }

    public WorkspaceMutableTreeNode createWorkspaceNode(EntityMutableTreeNode parentNode, Workspace w) {
        return new WorkspaceMutableTreeNode(w, getSorter(), getFilter());
    }



}
