/*
 * Workflow pipeline model that differs from its parent only in the model name; the Workflows root
 * and the workflow hidden node are inherited.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree.model;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RecipeWorkflowPipelineTreeModel extends
		RecipeWorkflowInstrumentPipelineTreeModel {
	private static final Logger LOG = LoggerFactory
			.getLogger(RecipeWorkflowPipelineTreeModel.class);
	private static final String NAME = "pipeline.workflow.recipe";

	public RecipeWorkflowPipelineTreeModel() {
		super(NAME);
	}

}
