/*
 * Renders instrument nodes in a Swing tree. Each call draws the node's text with the instrument
 * icon and the shared border, then asks the tree's current filter whether the node passes. Main
 * nodes are shown in bold blue HTML, and non-main nodes that fail the filter are shown in light
 * grey. The filter result is kept so that isVisible reports it for the node rendered last.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree;

import fr.torsator.ipag.sphere.client.ui.workspace.FilterAction;

import java.awt.Component;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;

class InstrumentMutableTreeRenderer extends EntityTreeCellRenderer {

    private final static URL INSTRUMENT_ICON_URL = InstrumentMutableTreeRenderer.class.getResource("instrument.png");

    private final static Icon INSTRUMENT_ICON = new ImageIcon(INSTRUMENT_ICON_URL);
    private final static String MAIN_HTML_PATTERN = "<html><b style=\"color:blue\">%s</b></html>";
    private final static String FILTER_HTML_PATTERN = "<html><div style=\"color:#D3D3D3\">%s</div></html>";

    /**
     * Overwritten on every render call; true means the last rendered node passed the filter.
     */
    private boolean isFiltered;

    InstrumentMutableTreeRenderer(String nodeName) {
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
        setIcon(INSTRUMENT_ICON);
        setBorder(RendererConstants.RENDERER_BORDER);
        // The tree must be an AbstractBrowseWorkspaceTree, because the filter is looked up from
        // it.
        isFiltered = node.pass(FilterAction.getInstance((AbstractBrowseWorkspaceTree) tree));
        // A main node stays blue even when it fails the filter; grey applies only to non-main
        // nodes.
        if (node.isMain()) {
            setText(String.format(MAIN_HTML_PATTERN, format));
        } else if (!isFiltered) {
            setText(String.format(FILTER_HTML_PATTERN, format));
        }
        return this;
    }

    @Override
    public boolean isVisible() {
        return isFiltered;
    }


}
