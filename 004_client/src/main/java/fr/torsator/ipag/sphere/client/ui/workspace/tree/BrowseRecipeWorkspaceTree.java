/*
 * Builds a workspace tree whose contents can be shown through several interchangeable tree models.
 * initModel fills availableModels and sets defaultModel, then asks SetModelAction for the model to
 * use; getAvailableModels exposes the list, and destroy clears every model and the list before the
 * superclass teardown. Subclasses override initModel and reuse these two package-visible fields.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree;

import fr.torsator.ipag.sphere.client.ui.workspace.SetModelAction;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.AbstractVisitableWorkspaceTreeModel;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.RecipeWorkflowWorkspaceTreeModel;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.RecipeWorkspaceTreeModel;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JPanel;

/**
 * this class extends a JTree, populating it with the contents of recipe tree, via RESTFul service calls to the Cobrex persistence web service 
 * 
 * TODO: add recipes to context menu 
 * 
 *
 */
public class BrowseRecipeWorkspaceTree extends AbstractBrowseWorkspaceTree {

	/**
	 * Null until initModel runs; destroy iterates it, so initModel must have run before destroy.
	 */
	Collection<AbstractVisitableWorkspaceTreeModel> availableModels;

	/**
	 * Also an element of availableModels, not a separate extra model.
	 */
	AbstractVisitableWorkspaceTreeModel defaultModel;
	
	
	public BrowseRecipeWorkspaceTree(final JPanel parentPanel) {
		super(parentPanel);
	}

	public BrowseRecipeWorkspaceTree(String baseUrl, final JPanel parentPanel) {
		super(baseUrl, parentPanel);
	}

	public BrowseRecipeWorkspaceTree(String baseUrl, String session, final JPanel parentPanel) {
		super(baseUrl, parentPanel);
	}

	@Override
	public void destroy() {
		// Each model is cleared before the list itself is emptied, so no model keeps its contents
		// once the tree is torn down.
		for ( AbstractVisitableWorkspaceTreeModel m : availableModels ) {
			m.clear();
		}
		availableModels.clear();
		defaultModel = null;
		// Superclass teardown runs last, after the models are already cleared.
		super.destroy();
	}

	/**
	 * @return the availableModels
	 */
	@Override
	public Collection<AbstractVisitableWorkspaceTreeModel> getAvailableModels() {
		return availableModels;
	}

	@Override
	protected AbstractVisitableWorkspaceTreeModel initModel() {
		// Here the choice is between two models, with RecipeWorkspaceTreeModel first and default.
		this.availableModels = new ArrayList<>();
		defaultModel = new RecipeWorkspaceTreeModel();
		
		availableModels.add(defaultModel);
		availableModels.add(new RecipeWorkflowWorkspaceTreeModel());

		return SetModelAction.getPreferredModel(this, defaultModel);
	}

	@Override
	public String getInsertNewWorkspaceWebServiceUrl() {
		// Inserts new workspaces through the recipe-specific service endpoint rather than the one
		// used for process workspaces.
		return getWorkspaceWebServiceUrl("insert_user_recipe_workspace_in_group");
	}

	@Override
	public String getName() {
		return "recipes";
	}

}
