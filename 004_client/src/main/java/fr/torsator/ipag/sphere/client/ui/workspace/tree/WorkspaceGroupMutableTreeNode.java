/*
 * A tree node for a workspace group that holds workspace nodes and nested group nodes and keeps
 * the group entity in step with them. On construction it asks the model to build and insert a node
 * for each workspace of the group. Later, insert and remove first add the child's entity to the
 * group entity or take it out, then change the tree. A group counts as main when any child is
 * main. The group with id 1 cannot be published, auto-imported or edited in its cell.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree;

import fr.torsator.ipag.sphere.api.Indexed;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.AbstractVisitableWorkspaceTreeModel;
import fr.torsator.ipag.sphere.jpa.entity.SphereEntity;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;
import fr.torsator.ipag.sphere.jpa.entity.WorkspaceGroup;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkspaceGroupMutableTreeNode extends EntityMutableTreeNode<WorkspaceGroup> implements TreeRenderable, NodeContainer {
    protected static final Logger LOG = LoggerFactory.getLogger(EntityMutableTreeNode.class);
    private static final String TO_STRING_PATTERN = "{1}";
    private static final MessageFormat TO_STRING_FORMAT = new MessageFormat(TO_STRING_PATTERN);
    private final WorkspaceGroupMutableTreeRenderer renderer;
    
    private final AbstractVisitableWorkspaceTreeModel model;

    public WorkspaceGroupMutableTreeNode(AbstractVisitableWorkspaceTreeModel model, WorkspaceGroup wg) {
        super(wg, model.getSorter(), model.getFilter());
        this.model = model;
        renderer = new WorkspaceGroupMutableTreeRenderer(toString());
        this.setAllowsChildren(true);
        
        Collection<Workspace> workspaces = wg.getWorkspaceCollection();
        if(workspaces != null){
            // Walks a copy of the collection, so changes made to the entity's collection during
            // insertion leave the loop undisturbed.
            for (final Workspace workspace : new HashSet<Workspace>(workspaces)){
                WorkspaceMutableTreeNode node = model.createWorkspaceNode(this, workspace);
                try{
                    model.insertWorkspaceNode(this, node);
                }catch(FilteredNodeException e){
                }
            }
        }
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
        // getPath counts the root and this node. Example: root, a top group and a subgroup give
        // length 3, so the subgroup may take workspaces and further groups. At length 4 it may
        // take only workspaces, and any other node type is refused.
        TreeNode[] path = getPath();
        boolean canContain = false;
        if(node instanceof WorkspaceMutableTreeNode){
            canContain = path.length <= 4;
        }else if(node instanceof WorkspaceGroupMutableTreeNode){
            canContain = path.length <= 3;
        }
        return canContain;
    }

    @Override
    public boolean canDelete() {
        boolean canDelete = true;
        WorkspaceGroup wg = getEntity();
        Collection<Workspace> workspaceCollection = wg.getWorkspaceCollection();
        // Deletable only when the group holds no workspaces and no subgroups; a null collection
        // counts as empty.
        canDelete &= workspaceCollection == null || workspaceCollection.isEmpty();
        Collection<WorkspaceGroup> workspaceGroupCollection = wg.getWorkspaceGroupCollection();
        canDelete &= workspaceGroupCollection == null || workspaceGroupCollection.isEmpty();
        return canDelete;
    }

    @Override
    public boolean canPubly() {
        // The group with id 1 is excluded here, and the same id rule applies in canAutoImport and
        // isCellEditable.
        return getId() != 1;
    }
    
    @Override
    public boolean canAutoImport() {
        return getId() != 1;
    }

    @Override
    public void insert(MutableTreeNode node, int childIndex) {
        if (node instanceof EntityMutableTreeNode) {
            try {
                // The entity is updated before the tree; if that fails, the error is only logged
                // at debug level and the node is inserted anyway.
                add((EntityMutableTreeNode<? extends SphereEntity>) node);
            }catch (Exception e) {
                LOG.debug(e.getMessage());
            }
            super.insert(node, childIndex);
        } else {
            throw new IllegalArgumentException(
                    String.format("unexpected %s type node for %s to be added to group node %s",
                            node.getClass().getCanonicalName(), node.toString(), this.toString()));
        }
    }

    @Override
    public void remove(MutableTreeNode node) {
        if (node instanceof EntityMutableTreeNode) {
            try {
                // Mirrors insert: the child entity leaves the group entity first, and the tree
                // node is removed even if that step fails.
                remove((EntityMutableTreeNode<? extends SphereEntity>) node);
            }catch (Exception e) {
                LOG.debug(e.getMessage());
            }
            super.remove(node);
        } else {
            throw new IllegalArgumentException(String.format(
                    "unexpected %s type node for %s node to be removed from %s", node.getClass()
                            .getCanonicalName(), node.toString(), this.toString()));
        }
    }

    private void add(EntityMutableTreeNode<? extends SphereEntity> node){
        SphereEntity group = getEntity();
        SphereEntity workspace = node.getEntity();
        group.add(workspace);
    }

    private void remove(EntityMutableTreeNode<? extends SphereEntity> node){
        SphereEntity group = getEntity();
        SphereEntity workspace = node.getEntity();
        group.remove(workspace);
    }
    
    @Override
    public boolean destroyIfOneOf(Collection<? extends Indexed> toBeRemovedEntities) {
        boolean deleted = false;
        // Only this node is checked against the collection; children are not visited here. A
        // group no longer in the collection (the groups of the answer) is destroyed.
        if( !contains(toBeRemovedEntities, this) ){
            model.removeNode(this);
            deleted = true;
        }
        return deleted;
    }
    
    /**
     * Compares the node against each Indexed entry with node.equals; a null collection contains
     * nothing.
     */
    private static boolean contains(Collection<? extends Indexed> container, EntityMutableTreeNode node){
        boolean contains = false;
        if(container != null){
            for(Indexed id : container){
                if(node.equals(id)){
                    contains = true;
                    break;
                }
            }
        }
        return contains;
    }
    
    @Override
    public boolean setMain(boolean isMain) {
        // Only repaints; a group never takes the main role itself, so false comes back whatever
        // the argument.
        renderer.repaint();
        return false;
    }
    
    @Override
    public boolean isMain() {
        boolean isMain = false;
        // Scans direct children and casts each to an entity node; a child group answers through
        // its own isMain, so a main workspace deeper down also counts.
        if(children != null){
            for(TreeNode child : children){
                if( ((EntityMutableTreeNode) child).isMain()){
                    isMain = true;
                    break;
                }
            }
        }
        return isMain;
    }
    
    @Override
    public boolean isCellEditable() {
        return getId() != 1;
    }

}
