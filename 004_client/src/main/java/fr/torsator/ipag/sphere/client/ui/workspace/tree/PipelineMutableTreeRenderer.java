/*
 * Renders pipeline nodes the same way as instrument nodes, with the pipeline icon and the shared
 * border. Main nodes are shown in bold blue HTML, and non-main nodes that fail the tree's filter
 * are shown in light grey. The filter result is stored, but isVisible always reports true, so
 * pipeline cells never hide themselves.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree;

import fr.torsator.ipag.sphere.client.ui.workspace.FilterAction;

import java.awt.Component;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;

class PipelineMutableTreeRenderer extends EntityTreeCellRenderer {

    private final static URL PIPELINE_ICON_URL = PipelineMutableTreeRenderer.class.getResource("pipeline.png");

    private final static Icon PIPELINE_ICON = new ImageIcon(PIPELINE_ICON_URL);

    private final static String MAIN_HTML_PATTERN = "<html><b style=\"color:blue\">%s</b></html>";
    private final static String FILTER_HTML_PATTERN = "<html><div style=\"color:#D3D3D3\">%s</div></html>";

    /**
     * Set by every render call from the node's filter check; it only picks the grey style here.
     */
    private boolean isFiltered;

    PipelineMutableTreeRenderer(String nodeName) {
        setText(nodeName);
    }

    @Override
    public Component getTreeCellRendererComponent(final JTree tree, final Object value, 
            final boolean sel, final boolean expanded, final boolean leaf, 
            final int row, final boolean hasFocus) {
        // The tree must hold EntityMutableTreeNode values, or this cast throws ClassCastException.
        final EntityMutableTreeNode node = (EntityMutableTreeNode) value;
        final String format = value.toString();
        node.getEntity();
        super.getTreeCellRendererComponent(tree, format, sel, expanded, leaf, row, hasFocus);
        setIcon(PIPELINE_ICON);
        setBorder(RendererConstants.RENDERER_BORDER);
        // The cast requires the tree to be an AbstractBrowseWorkspaceTree.
        isFiltered = node.pass(FilterAction.getInstance((AbstractBrowseWorkspaceTree) tree));
        // Blue takes precedence, so a main node that fails the filter is not greyed.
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
