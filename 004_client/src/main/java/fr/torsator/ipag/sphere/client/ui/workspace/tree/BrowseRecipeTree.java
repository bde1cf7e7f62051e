/*
 * Builds the tree used to pick a recipe to launch. initModel fills the inherited availableModels
 * list with six alternative tree models and lets SetModelAction choose the one actually shown,
 * passing RecipeInstrumentPipelineTreeModel as the default; getName returns its own key instead of
 * the parent's "recipes".
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree;

import fr.torsator.ipag.sphere.client.ui.workspace.SetModelAction;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.AbstractVisitableWorkspaceTreeModel;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.PresetRecipeInstrumentCurrentPipelineTreeModel;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.RecipeInstrumentCurrentPipelineTreeModel;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.RecipeInstrumentPipelineTreeModel;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.RecipeWorkflowInstrumentPipelineTreeModel;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.RecipeWorkflowInstrumentTreeModel;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.RecipeWorkflowPipelineTreeModel;

import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * this class extends a JTree, presenting to the user a selectable tree view of
 * available recipes, intended as a UI control to support selecting analysis
 * operations on observables
 * 
 */
public class BrowseRecipeTree extends BrowseRecipeWorkspaceTree {

	public BrowseRecipeTree(final JPanel parentPanel) {
		super(parentPanel);
	}

	public BrowseRecipeTree(String baseUrl, final JPanel parentPanel) {
		super(baseUrl, parentPanel);
	}

	public BrowseRecipeTree(String baseUrl, String session, final JPanel parentPanel) {
		super(baseUrl, parentPanel);
	}

	@Override
	protected AbstractVisitableWorkspaceTreeModel initModel() {
		// A new list replaces the inherited one on each call, so the collection returned by
		// getAvailableModels and cleared by destroy is exactly the one filled here.
		this.availableModels = new ArrayList<>();
		defaultModel = new RecipeInstrumentPipelineTreeModel();
		availableModels.add(new RecipeInstrumentCurrentPipelineTreeModel());
		availableModels.add(new PresetRecipeInstrumentCurrentPipelineTreeModel());
		availableModels.add(new RecipeWorkflowInstrumentTreeModel());
		// The same defaultModel instance goes into the list, fourth of six, so it is both offered
		// as a choice and passed to getPreferredModel; ArrayList keeps this insertion order when
		// iterated.
		availableModels.add(defaultModel);
		availableModels.add(new RecipeWorkflowPipelineTreeModel());
		availableModels.add(new RecipeWorkflowInstrumentPipelineTreeModel());
		// Whatever model getPreferredModel returns becomes the tree's model.
		return SetModelAction.getPreferredModel(this, defaultModel);
	}

	@Override
	public String getName() {
		return "launch.recipe";
	}

}
