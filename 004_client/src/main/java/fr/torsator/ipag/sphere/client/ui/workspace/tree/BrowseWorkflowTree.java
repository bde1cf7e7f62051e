package fr.torsator.ipag.sphere.client.ui.workspace.tree;

import fr.torsator.ipag.sphere.client.ui.workspace.SetModelAction;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.AbstractVisitableWorkspaceTreeModel;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.RecipeWorkflowInstrumentPipelineTreeModel;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.RecipeWorkflowInstrumentTreeModel;

import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * this class extends a JTree, presenting to the user a selectable tree view of available 
 * workflows, intended as a UI control to support selecting analysis operations on observables in a workflow UI panel
 *
 */
public class BrowseWorkflowTree extends BrowseRecipeWorkspaceTree {

	public BrowseWorkflowTree(final JPanel parentPanel) {
		super(parentPanel);
	}

	public BrowseWorkflowTree(String baseUrl, final JPanel parentPanel) {
		super(baseUrl, parentPanel);
	}

	public BrowseWorkflowTree(String baseUrl, String session, final JPanel parentPanel) {
		super(baseUrl, parentPanel);
	}

	@Override
	protected AbstractVisitableWorkspaceTreeModel initModel() {
		// Only two models are offered here, the default second; the parent's recipe-only models
		// are not included.
		this.availableModels = new ArrayList<>();
		defaultModel = new RecipeWorkflowInstrumentPipelineTreeModel();
		availableModels.add(new RecipeWorkflowInstrumentTreeModel());
		availableModels.add(defaultModel);

		return SetModelAction.getPreferredModel(this, defaultModel);
	}

	@Override
	public String getName() {
		// Overrides the parent's "recipes" name for this launch view.
		return "launch.workflow";
	}

}
