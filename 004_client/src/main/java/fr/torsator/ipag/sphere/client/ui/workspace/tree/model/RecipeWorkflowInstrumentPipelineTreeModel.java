/*
 * Recipe pipeline model with a workflow-aware hidden node and a root named Workflows.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree.model;

import fr.torsator.ipag.sphere.client.ui.workspace.tree.RecipeWorkflowWorkspaceMutableTreeNode;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecipeWorkflowInstrumentPipelineTreeModel extends RecipeInstrumentPipelineTreeModel {
	private static final Logger LOG = LoggerFactory.getLogger(RecipeWorkflowInstrumentPipelineTreeModel.class);
	private static final String NAME = "pipeline.instrument.workflow.recipe";
	private static final String WORKFLOWS_ROOT_NAME = "Workflows";

    public RecipeWorkflowInstrumentPipelineTreeModel() {
        this(NAME);
    }
    RecipeWorkflowInstrumentPipelineTreeModel(final String name) {
        super(name);

        // super(name) has already built a plain recipe hidden node. It is replaced here by a
        // RecipeWorkflowWorkspaceMutableTreeNode over another always-recipe workspace, using the
        // sorter and filter current at construction.
        final Workspace hiddenRecipeWorkspace = new Workspace("<hidden>") {
            @Override
            public boolean isRecipeWorkspace() {
                return true;
            }
        };

        this.setHiddenNode(new RecipeWorkflowWorkspaceMutableTreeNode(hiddenRecipeWorkspace, this.getSorter(), this.getFilter()));
    }

    @Override
    String getRootName() {
        return WORKFLOWS_ROOT_NAME;
    }
}
