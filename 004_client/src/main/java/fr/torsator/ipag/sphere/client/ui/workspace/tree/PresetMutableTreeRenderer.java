/*
 * Renders preset nodes with the shared border and no icon of their own, keeping whatever the base
 * renderer sets. Main nodes are shown in bold blue HTML, and nodes that fail the tree's filter are
 * shown in light grey. isVisible always reports true, whatever the filter result.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree;

import fr.torsator.ipag.sphere.client.ui.workspace.FilterAction;

import java.awt.Component;

import javax.swing.JTree;

class PresetMutableTreeRenderer extends EntityTreeCellRenderer {

    private final static String MAIN_HTML_PATTERN = "<html><b style=\"color:blue\">%s</b></html>";
    private final static String FILTER_HTML_PATTERN = "<html><div style=\"color:#D3D3D3\">%s</div></html>";

    /**
     * Set on each render from the node's filter check; it decides only the grey style.
     */
    private boolean isFiltered;

    PresetMutableTreeRenderer(String nodeName) {
        setText(nodeName);
    }

    @Override
    public Component getTreeCellRendererComponent(final JTree tree, final Object value, 
            final boolean sel, final boolean expanded, final boolean leaf, 
            final int row, final boolean hasFocus) {
        final EntityMutableTreeNode node = (EntityMutableTreeNode)value;
        final String format = value.toString();
        node.getEntity();
        super.getTreeCellRendererComponent(tree, format, sel, expanded, leaf, row, hasFocus);
        setBorder(RendererConstants.RENDERER_BORDER);
        // The tree must be an AbstractBrowseWorkspaceTree for this cast to succeed.
        isFiltered = node.pass(FilterAction.getInstance((AbstractBrowseWorkspaceTree) tree));
        // Main takes precedence, so a failing main node stays blue.
        if (node.isMain()) {
            setText(String.format(MAIN_HTML_PATTERN, format));
        } else if (!isFiltered) {
            setText(String.format(FILTER_HTML_PATTERN, format));
        }
        return this;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

}
