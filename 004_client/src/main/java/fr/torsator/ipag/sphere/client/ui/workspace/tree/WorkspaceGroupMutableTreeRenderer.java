/*
 * Draws a workspace group cell. The label is the node's string, or a fixed placeholder for the
 * default group. The icon is one of four images, chosen by whether the cell is expanded and
 * whether the group is public. When the node counts as main, the escaped label is shown in bold
 * blue, and the group's comments become the tooltip.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree;

import fr.torsator.ipag.sphere.jpa.entity.WorkspaceGroup;

import java.awt.Component;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;

import org.apache.commons.text.StringEscapeUtils;

class WorkspaceGroupMutableTreeRenderer extends EntityTreeCellRenderer {
    private static final URL WORKSPACE_GROUP_CLOSED_ICON_URL = WorkspaceGroupMutableTreeRenderer.class.getResource("workspace_group_closed.png");
    private static final URL WORKSPACE_GROUP_OPEN_ICON_URL = WorkspaceGroupMutableTreeRenderer.class.getResource("workspace_group_open.png");
    private static final URL WORKSPACE_GROUP_CLOSED_PUBLIC_ICON_URL = WorkspaceGroupMutableTreeRenderer.class.getResource("workspace_group_closed_public.png");
    private static final URL WORKSPACE_GROUP_OPEN_PUBLIC_ICON_URL = WorkspaceGroupMutableTreeRenderer.class.getResource("workspace_group_open_public.png");

    private static final Icon WORKSPACE_GROUP_CLOSED_ICON = new ImageIcon(WORKSPACE_GROUP_CLOSED_ICON_URL);
    private static final Icon WORKSPACE_GROUP_OPEN_ICON = new ImageIcon(WORKSPACE_GROUP_OPEN_ICON_URL);
    private static final Icon WORKSPACE_GROUP_CLOSED_PUBLIC_ICON = new ImageIcon(WORKSPACE_GROUP_CLOSED_PUBLIC_ICON_URL);
    private static final Icon WORKSPACE_GROUP_OPEN_PUBLIC_ICON = new ImageIcon(WORKSPACE_GROUP_OPEN_PUBLIC_ICON_URL);
    
    private static final String MAIN_HTML_PATTERN = "<html><b style=\"color:blue;\">%s</b></html>";
    private static final String DEFAULT_GROUP_DISPLAY_NAME = "<all>";
    

    WorkspaceGroupMutableTreeRenderer(String nodeName){
        this.setText(nodeName);
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value,
            boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        EntityMutableTreeNode node = (EntityMutableTreeNode) value;
        WorkspaceGroup wg = (WorkspaceGroup) node.getEntity();
        String label = value.toString();
        // The placeholder replaces the name before the superclass call, so a non-main default
        // group shows it as plain text.
        if(wg.isDefault()){
            label = DEFAULT_GROUP_DISPLAY_NAME;
        }
        super.getTreeCellRendererComponent(tree, label, sel, expanded, leaf, row, hasFocus);

        // Example: an expanded public group gets the open public icon, and a collapsed private
        // group gets the plain closed icon.
        setIcon(expanded ? (wg.isPublic() ? WORKSPACE_GROUP_OPEN_PUBLIC_ICON : WORKSPACE_GROUP_OPEN_ICON ) 
                : (wg.isPublic() ? WORKSPACE_GROUP_CLOSED_PUBLIC_ICON : WORKSPACE_GROUP_CLOSED_ICON ) );
        if(node.isMain()){
            // The label is escaped before being wrapped in HTML, so "<all>" shows literally as
            // "&lt;all&gt;" in the markup.
            setText(String.format(MAIN_HTML_PATTERN, StringEscapeUtils.escapeHtml3(label)));
        }
        setBorder(RendererConstants.RENDERER_BORDER);
        // Set on every call, because one component draws all group cells and would otherwise keep
        // the previous group's tooltip.
        setToolTipText( wg.getComments() );
        // The same component draws every group cell, so its label and size change from one call to
        // the next.
        revalidate();
        return this;
    }
}
