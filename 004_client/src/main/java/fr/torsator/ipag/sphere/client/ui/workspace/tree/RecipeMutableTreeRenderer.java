package fr.torsator.ipag.sphere.client.ui.workspace.tree;

import fr.torsator.ipag.sphere.jpa.entity.Recipe;

import java.awt.Component;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;

/**
 * concrete implementation used to render recipe node specificly.
 * note that iff the recipe node is also represents a step, the decoration process is managed by {@link StepRecipeMutableTreeRenderer}.
 * the current implementation names the component after the pipeline version and the recipe name.
 */
class RecipeMutableTreeRenderer
extends EntityTreeCellRenderer
{

	// icône de recette
	private static final URL RECIPE_ICON_URL = 		RecipeMutableTreeRenderer.class.getResource("recipe.png");
	private static final Icon RECIPE_ICON = 		new ImageIcon(RECIPE_ICON_URL);

	private boolean isFiltered;
	
	private static final String FILTER_HTML_PATTERN = "<html><div style=\"color:#D3D3D3\">%s</div></html>";
	


	/**
	 * creates and initialize a new {@link RecipeMutableTreeRenderer}
	 * @param nodeName the node's  name to display
	 */
	RecipeMutableTreeRenderer(String nodeName) {
		setText(nodeName);
	}

	/**
	 * value must be a RecipeMutableTreeNode. The component name is the pipeline version, a slash
	 * and the recipe name, so version "1.2" and name "flat" give "1.2/flat".
	 */
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

		RecipeMutableTreeNode node = (RecipeMutableTreeNode) value;
		Recipe r = node.getEntity();
		
		String format = value.toString(); 
		
		super.getTreeCellRendererComponent(tree, format, sel, expanded, leaf, row, hasFocus);
		setIcon(RECIPE_ICON);
		setBorder(RendererConstants.RENDERER_BORDER);
		setName(r.getPipelineId().getVersion() + "/" + r.getName());
		
		// decorate runs last so that it sees the text, icon and name set above.
		decorate();

		return this;
		
	}

	@Override
	public boolean isVisible() {
		
		// Always reports visible, whatever setVisible was given.
		return true;
	}
	
	

}
