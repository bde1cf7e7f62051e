/*
 * A variant of the current-pipeline recipe tree model with its own name. Its hidden node is a
 * preset-recipe workspace node built on a placeholder Workspace that always reports itself as a
 * recipe workspace.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree.model;

import fr.torsator.ipag.sphere.client.ui.workspace.tree.PresetRecipeWorkspaceMutableTreeNode;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PresetRecipeInstrumentCurrentPipelineTreeModel extends RecipeInstrumentCurrentPipelineTreeModel {

	/** Class logger. */
	private static final Logger LOG = LoggerFactory.getLogger(PresetRecipeInstrumentCurrentPipelineTreeModel.class);

	private static final String NAME = "instrument.recipe.preset";

	public PresetRecipeInstrumentCurrentPipelineTreeModel() {
		super(NAME);

		Workspace hiddenRecipeWorkspace = new Workspace("<hidden>") {
			@Override
			public boolean isRecipeWorkspace() {
				return true;
			}
		};
		// The hidden node takes the sorter and filter from the model as they stand after
		// super(NAME).
		setHiddenNode(new PresetRecipeWorkspaceMutableTreeNode(hiddenRecipeWorkspace, getSorter(), getFilter()));
	}

}
