/*
 * Renders each workspace tree node as an HTML label whose layout depends on the node's current
 * sort type, with an icon and tooltip taken from the node's Workspace entity. On each paint,
 * getTreeCellRendererComponent reads the sort type from the node and builds escaped HTML through
 * the two format methods and the shared FORMATTERS table. It then passes that string to the parent
 * renderer and sets the icon, border and tooltip afterwards.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree;

import fr.torsator.ipag.sphere.client.ui.workspace.SortAction;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;

import java.awt.Component;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;

import org.apache.commons.text.StringEscapeUtils;

@SuppressWarnings("serial")
class WorkspaceMutableTreeRenderer extends EntityTreeCellRenderer {

	private static final String WORKSPACE_ICON_PATH = "workspace.png";
	private final static String RECIPE_WORKSPACE_ICON_PATH = "recipe_workspace.png";
	private final static String WORKSPACE_PUBLIC_ICON_PATH = "workspace_public.png";

	/**
	 * The URLs are resolved relative to this class's package, so the PNG files must sit beside it
	 * on the classpath.
	 */
	private static final URL WORKSPACE_ICON_URL = WorkspaceMutableTreeRenderer.class
			.getResource(WORKSPACE_ICON_PATH);
	private static final URL RECIPE_WORKSPACE_ICON_URL = WorkspaceMutableTreeRenderer.class
			.getResource(RECIPE_WORKSPACE_ICON_PATH);
	private static final URL WORKSPACE_PUBLIC_ICON_URL = WorkspaceMutableTreeRenderer.class
			.getResource(WORKSPACE_PUBLIC_ICON_PATH);

	private final static Icon RECIPE_WORKSPACE_ICON = new ImageIcon(
			RECIPE_WORKSPACE_ICON_URL);
	private final static Icon WORKSPACE_ICON = new ImageIcon(
			WORKSPACE_ICON_URL);
	private final static Icon WORKSPACE_PUBLIC_ICON = new ImageIcon(
			WORKSPACE_PUBLIC_ICON_URL);

	// one HTML format per sort type; %s receives the "main" style
	private static final Map<SortAction.SortType, RendererConstants.RendererMessageFormat> FORMATTERS = new HashMap<>();
	static {
		// BY_ID puts the id in a right-aligned gray fixed-width column before the name, while
		// BY_NAME shows the name first with the id in parentheses; only these two sort types have
		// an entry.
		FORMATTERS.put(SortAction.SortType.BY_ID, new RendererConstants.RendererMessageFormat(
				"<html><table cellspacing=\"0\" cellpadding=\"0\"><tr style=\"vertical-align:bottom;%s\"><td width=\"35\" color=\"gray\" style=\"font-family:'Courier New';text-align:right;\">{0}</td><td style=\"font-family:'verdana';padding:0px 10px 0px 3px\">{1}</td></tr></table></html>"));
		FORMATTERS
				.put(SortAction.SortType.BY_NAME,
						new RendererConstants.RendererMessageFormat(
								"<html><p style=\"font-family:'verdana';%s\">{1} <span style=\"color:'gray';font-family:'Courier New'\">({0})</span></p></html>"));
	}

	WorkspaceMutableTreeRenderer(String name) {
		super();
		setText(name);
	}

	private void initFormats() {
	}

	private static String format(EntityMutableTreeNode node, SortAction.SortType sortType) {

		// Position matters here: index 0 fills {0} (the id) and index 1 fills {1} (the name) in
		// the chosen template.
		return format(new Object[] { node.getId(), node.getName() },
				node.isMain(), sortType);
	}

	private static String format(Object[] o, boolean isMain, SortAction.SortType sortType) {

		// Each value is turned into a string and HTML-escaped in place, so a name such as a<b
		// shows as text (a&lt;b) instead of breaking the markup.
		for (int i = 0; i < o.length; i++) {
			String temp = o[i].toString();
			o[i] = StringEscapeUtils.escapeHtml3(temp);
		}

		RendererConstants.RendererMessageFormat formatter = FORMATTERS.get(sortType);
		return formatter.format(o, isMain);
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {

		EntityMutableTreeNode node = (EntityMutableTreeNode) value;
		SortAction.SortType sortType = node.getSorter().getType();
		String format = format(node, sortType);

		Workspace w = (Workspace) node.getEntity();

		// The HTML string is passed as the value instead of the node, and icon, border and tooltip
		// are set after this call so they are the final values on the returned component.
		super.getTreeCellRendererComponent(tree, format, sel, expanded, leaf,
				row, hasFocus);
		// Recipe status takes priority over public status, so a public recipe workspace still gets
		// the recipe icon.
		setIcon(w.isRecipeWorkspace() ? RECIPE_WORKSPACE_ICON : (w.isPublic() ? WORKSPACE_PUBLIC_ICON
				: WORKSPACE_ICON));
		setBorder(RendererConstants.RENDERER_BORDER);
		setToolTipText(w.getComments());

		return this;
	}
}
