/*
 * Workflow variant of the recipe launch panel. It passes its own title, icon and "launch_workflow"
 * to LaunchRecipePanel and supplies a BrowseWorkflowTree as the tree for the parent panel.
 */
package fr.torsator.ipag.sphere.client.ui;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.AbstractBrowseWorkspaceTree;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.BrowseWorkflowTree;

import javax.swing.Icon;
import javax.swing.JPanel;

public class LaunchWorkflowPanel extends LaunchRecipePanel {
	/** Frame Icon */
	private static final Icon FRAME_ICON  = SphereApp.getIcon("cog_go");
	/** Frame title */
	private static final String FRAME_TITLE = "Workflow Launch";
	/**
	 * Default Constructor.
	 */
	public LaunchWorkflowPanel() {
		super(FRAME_TITLE,FRAME_ICON, "launch_workflow");
	}
	@Override
	AbstractBrowseWorkspaceTree initTree(JPanel parentPanel) {
		return new BrowseWorkflowTree(parentPanel);
	}
	
}
