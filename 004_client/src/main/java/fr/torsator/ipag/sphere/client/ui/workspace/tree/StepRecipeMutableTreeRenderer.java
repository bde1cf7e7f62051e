/*
 * Draws a recipe cell with a fixed recipe icon and a label that puts the step number before the
 * entity's name, such as "3 - Mix" for step 3. When the node does not pass the tree's current
 * filter, the label is replaced by the node's string wrapped in light grey HTML.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree;

import fr.torsator.ipag.sphere.client.ui.workspace.FilterAction;
import fr.torsator.ipag.sphere.jpa.entity.SphereEntity;

import java.awt.Component;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;

class StepRecipeMutableTreeRenderer extends EntityTreeCellRenderer {
    private static final URL STEP_RECIPE_ICON_URL = StepRecipeMutableTreeRenderer.class.getResource("step-recipe.png");
    private static final Icon STEP_RECIPE_ICON = new ImageIcon(STEP_RECIPE_ICON_URL);
    
    private static final String FILTER_HTML_PATTERN = "<html><div style=\"color:#D3D3D3\">%s</div></html>";
    private static final String STEP_RECIPE_NAME_PATTERN = "%s - %s";
    /**
     * Set at construction and printed at the start of every label this renderer draws.
     */
    private short step;
    private boolean isFiltered;
    StepRecipeMutableTreeRenderer(String nodeName, short step){
        this.step = step;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        EntityMutableTreeNode node = (EntityMutableTreeNode) value;
        String format = value.toString();
        SphereEntity entity = node.getEntity();
        // The node's string goes to the superclass first, so its selection and focus setup runs
        // before the text and icon here replace its label.
        super.getTreeCellRendererComponent(tree, format, sel, expanded, leaf, row, hasFocus);
        setBorder(RendererConstants.RENDERER_BORDER);
        setText(String.format(STEP_RECIPE_NAME_PATTERN, step, entity.getName()));
        setIcon(STEP_RECIPE_ICON);
        isFiltered = node.pass(FilterAction.getInstance((AbstractBrowseWorkspaceTree) tree));
        // A node that fails the filter gets the grey HTML of its toString value, which drops the
        // step prefix.
        if(!isFiltered){
            setText(String.format(FILTER_HTML_PATTERN, format));
        }
        return this;
    }
    
    @Override
    public boolean isVisible() {
        return true;
    }
}
