/*
 * Draws a workflow cell with a fixed workflow icon, the shared border and the workflow entity's
 * name as label. The node's string first goes to the superclass for selection setup, then the
 * entity name replaces it on each call.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree;

import fr.torsator.ipag.sphere.jpa.entity.Workflow;

import java.awt.Component;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;

class WorkflowMutableTreeRenderer extends EntityTreeCellRenderer {
    private static final URL WORKFLOW_ICON_URL = WorkflowMutableTreeRenderer.class.getResource("workflow.png");
    
    private static final Icon WORKFLOW_ICON = new ImageIcon(WORKFLOW_ICON_URL);
    
    private static final String PATTERN = "%s (%s steps)";
    
    WorkflowMutableTreeRenderer(String nodeName){
        // This text only matters before the first paint, since getTreeCellRendererComponent sets
        // the label again on each call.
        this.setText(nodeName);
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        EntityMutableTreeNode node = (EntityMutableTreeNode) value;
        String format = value.toString();
        Workflow workflow = (Workflow) node.getEntity();
        super.getTreeCellRendererComponent(tree, format, sel, expanded, leaf, row, hasFocus);
        setIcon(WORKFLOW_ICON);
        setBorder(RendererConstants.RENDERER_BORDER);
        setText(workflow.getName());
        return this;
    }
}
