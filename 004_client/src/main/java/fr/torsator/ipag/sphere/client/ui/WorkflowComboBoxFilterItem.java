package fr.torsator.ipag.sphere.client.ui;

import fr.torsator.ipag.sphere.jpa.entity.Recipe;
import fr.torsator.ipag.sphere.jpa.entity.Workflow;
import fr.torsator.ipag.sphere.jpa.entity.WorkflowRecipe;
import fr.torsator.ipag.sphere.jpa.util.WorkspaceGroups;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * <b>Filter item for a workflow combo box.</b>
 * <p>
 * Define what to use for getting the items sets and define the way of displaying the item when selected.
 */
public class WorkflowComboBoxFilterItem extends EntityComboBoxFilterItem<WorkflowComboBoxFilterItem.WorkflowItem> {

	/**
	 * For a workflow group, collect all the workflows that are completed, i.e. whose all steps are represented, in this workspace group.
	 */
	private final Set<WorkflowItem> stepCompletedWorkflows = new HashSet<WorkflowItem>();

	/**
	 * @param section section defining the filter item is displayed with
	 * @param browseType 'ss' or 'rs' to define if needed the browse mode (default is browseSession)
	 * @param label the label displayed to the user
	 * @param width the enum {@link FilterItem.Width} indicating if the item is displayed with a small or a long width
	 * @param toolTip the string displayed in the tool tip sufficiently long not to break the global tool bar
	 * @param comboBoxType the type class ('s' or 'i') defining if items are displayed as String or Icons
	 * @param autocompleter <code>true</code> to automatically complete the text enter by the user
	 * @param useIcon <code>true</code> to use an icon when displaying a text field
	 * @param selectionInvite the string defining if needed the selectionInvite
	 * @param selectionInviteIcon define if needed the name of the image for the selectionInvite icon
	 * @param defaultValueId the id of the default item
	 * @param defaultValue the string of the default item
	 */
	WorkflowComboBoxFilterItem(String section, String browseType, String label, FilterItem.Width width, String toolTip, String comboBoxType, Boolean autocompleter, Boolean useIcon,
		String selectionInvite, String selectionInviteIcon, Long defaultValueId, String defaultValue) {
		this(section, browseType, label, width, toolTip, comboBoxType, autocompleter, true, useIcon, selectionInvite, selectionInviteIcon, defaultValueId, defaultValue);
	}

	/**
	 * @param section section defining the filter item is displayed with
	 * @param browseType 'ss' or 'rs' to define if needed the browse mode (default is browseSession)
	 * @param label the label displayed to the user
	 * @param width the enum {@link FilterItem.Width} indicating if the item is displayed with a small or a long width
	 * @param toolTip the string displayed in the tool tip sufficiently long not to break the global tool bar
	 * @param comboBoxType the type class ('s' or 'i') defining if items are displayed as String or Icons
	 * @param autocomplete <code>true</code> to automatically complete the text enter by the user
	 * @param autoPopulate <code>true</code> to populate automatically populate the list from the start
	 * @param useIcon <code>true</code> to use an icon when displaying a text field
	 * @param selectionInvite the string defining if needed the selectionInvite
	 * @param selectionInviteIcon define if needed the name of the image for the selectionInvite icon
	 * @param defaultValueId the id of the default item
	 * @param defaultValue the string of the default item
	 */
	WorkflowComboBoxFilterItem(String section, String browseType, String label, FilterItem.Width width, String toolTip, String comboBoxType, Boolean autocomplete,
		Boolean autoPopulate, Boolean useIcon, String selectionInvite, String selectionInviteIcon, Long defaultValueId, String defaultValue) {
		super(section, browseType, label, width, toolTip, comboBoxType, autocomplete, autoPopulate, useIcon, selectionInvite, selectionInviteIcon, defaultValueId,
			defaultValue);
	}

	/**
	 * Get the workflows currently represented in the workspace group.
	 */
	@Override
	Collection<WorkflowItem> getItems(WorkspaceGroups responseGroups) {
		// The set and the static instance map are both cleared before refilling. Otherwise
		// workflows and steps from an earlier response would carry over.
		Collection<Recipe> recipes = RecipeComboBoxFilterItem.getRecipesItems(responseGroups);
		stepCompletedWorkflows.clear();
		// INSTANCES is static, so this clear affects every workflow filter item.
		WorkflowItem.INSTANCES.clear();
		for (Recipe r : recipes) {
			Collection<WorkflowRecipe> workflowRecipes = r.getWorkflowRecipeCollection();
			if (workflowRecipes != null) {
				for (WorkflowRecipe wr : workflowRecipes) {
					Workflow workflow = wr.getWorkflowId();
					// Called only for its effect: it records the recipe as a step and may add the
					// workflow to stepCompletedWorkflows.
					WorkflowItem.getInstance(workflow, r, stepCompletedWorkflows);
				}
			}
		}
		// Returns the live set, which the next call empties and refills.
		return stepCompletedWorkflows;
	}

	/**
	 * Displays the selected item as its id.
	 * @param selectedItem the selected item
	 */
	@Override
	String toString(SphereComboBox.ComboBoxItem selectedItem) {
		return selectedItem.getId().toString();
	}

	/**
	 * We need to keep the instance as a singleton...
	 */
	static class WorkflowItem extends AbstractEntityItem<Workflow> {

		/**
		 * One item per Workflow key, so lookup depends on Workflow equality. Entries stay until
		 * getItems clears them.
		 */
		private static final Map<Workflow, WorkflowItem> INSTANCES = new HashMap<Workflow, WorkflowItem>();

		/**
		 * For a workflow group, collect all the workflows that are completed, i.e. whose all steps are represented, in this workspace group.
		 * <p>
		 * This collection is directly updated when addStep is called.
		 */
		private final Set<WorkflowItem> stepCompletedWorkflows;

		/**
		 * The set of step (recipe) represented in the workspace group for this workflow.
		 */
		private final Set<Recipe> steps;

		/**
		 * The set passed on creation is kept for good. Later calls for the same workflow ignore
		 * their set argument. The recipe is added as a step on every call, including the first.
		 */
		static WorkflowItem getInstance(Workflow workflow, Recipe recipe, Set<WorkflowItem> stepCompletedWorkflows) {
			WorkflowItem instance = INSTANCES.get(workflow);
			if (instance == null) {
				instance = new WorkflowItem(workflow, recipe, stepCompletedWorkflows);
				INSTANCES.put(workflow, instance);
			}
			instance.addStep(recipe);
			return instance;
		}

		private WorkflowItem(Workflow workflow, Recipe r, Set<WorkflowItem> stepCompletedWorkflows) {
			super(workflow);
			this.stepCompletedWorkflows = stepCompletedWorkflows;
			this.steps = new HashSet<Recipe>();
			setName(workflow);
		}

		/**
		 * Returns false when the recipe is already a step. The workflow is still re-added to the
		 * completed set, which has no effect because it is a set.
		 */
		boolean addStep(Recipe r) {
			boolean add = steps.add(r);
			if (areStepsComplete()) {
				stepCompletedWorkflows.add(this);
			}
			return add;
		}

		/**
		 * Always true, so a workflow counts as complete from its first step.
		 */
		boolean areStepsComplete() {
			return true;
		}

		@Override
		String getSecondPatternArgument(Workflow entity) {
			// The version of the workflow's pipeline.
			return entity.getPipelineId().getVersion();
		}

		@Override
		Collection<WorkflowItem> getItems() {
			// Live view of the shared static map, not a copy.
			return INSTANCES.values();
		}
	}
}
