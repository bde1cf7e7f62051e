package fr.torsator.ipag.sphere.client.ui.workspace.tree;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders each node of an {@link AbstractBrowseWorkspaceTree} with the renderer the node supplies
 * ({@link TreeRenderable}); the root project node uses the tree's {@link ProjectMutableTreeRenderer}.
 */
public class BrowseWorkspaceTreeRenderer extends DefaultTreeCellRenderer {

    private static final long serialVersionUID = 1L;

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        if (value instanceof TreeRenderable) {
            return ((TreeRenderable) value).getTreeRenderer().getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        }
        if (value instanceof ProjectMutableTreeNode && tree instanceof AbstractBrowseWorkspaceTree) {
            return ((AbstractBrowseWorkspaceTree) tree).getProjectMutableTreeRenderer().getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        }
        return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
    }
}
