/*
 * Leaf node for a preset placed under a recipe node. It refuses children: add and remove only log
 * at debug level. It cannot be deleted or made main, and it reports no recipes. It finds its
 * workspace by asking its parent.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree;

import fr.torsator.ipag.sphere.api.Filter;
import fr.torsator.ipag.sphere.api.Indexed;
import fr.torsator.ipag.sphere.client.ui.workspace.SortAction;
import fr.torsator.ipag.sphere.jpa.entity.Preset;
import fr.torsator.ipag.sphere.jpa.entity.Recipe;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public final class PresetMutableTreeNode extends EntityMutableTreeNode<Preset>
        implements TreeRenderable, NodeContainer, RecipeContainerWorkspaceChildNode {

    /**
     * Only argument index 1 of whatever is formatted with getToStringFormat appears in the text.
     */
    private final static String TO_STRING_PATTERN = "{1}";

    private final static MessageFormat TO_STRING_FORMAT = new MessageFormat(TO_STRING_PATTERN);

    private final EntityTreeCellRenderer renderer = new PresetMutableTreeRenderer(this.toString());

    public PresetMutableTreeNode(Preset preset, SortAction.Sorter sorter, Filter filter) {
        super(preset, sorter, filter);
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

    /**
     * Logs and ignores the node, so nothing is attached through this method.
     */
    @Override
    public void add(MutableTreeNode node) {
        LOG.debug(String.format("unexpected %s node to be added to preset leaf %s", 
                node.toString(), this.toString()));
    }

    /**
     * Logs and ignores the request; the child list is left unchanged.
     */
    @Override
    public void remove(MutableTreeNode node) {
        LOG.debug(String.format("unexpected %s node to be removed from preset leaf %s", 
                node.toString(), this.toString()));
    }

    @Override
    public boolean setMain(boolean isMain) {
        return false;
    }

    /**
     * The shared empty list cannot be modified, so callers must not add to the result.
     */
    @Override
    public Collection<Recipe> getAllElements() {
        // preset nodes are leaves
        return Collections.EMPTY_LIST;
    }

    /**
     * A detached preset returns null. Otherwise the parent must implement
     * RecipeContainerWorkspaceChildNode, or the cast throws ClassCastException.
     */
    @Override
    public WorkspaceMutableTreeNode getParentWorkspaceNode() {
        TreeNode parentNode = getParent();
        WorkspaceMutableTreeNode parentWorkspaceNode = null;
        if (parentNode != null) {
            parentWorkspaceNode = ((RecipeContainerWorkspaceChildNode) getParent()).getParentWorkspaceNode();
        }
        return parentWorkspaceNode;
    }

    @Override
    String getBeanParamName() {
        return "recipe_preset";
    }

    
}
