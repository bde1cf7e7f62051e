/*
 * Filter item that offers pipelines: it collects the pipeline of every recipe taken from the
 * workspace groups and shows a selection by its label. The recipes come from
 * RecipeComboBoxFilterItem.getRecipesItems, so the pipeline choices follow the recipe choices.
 */
package fr.torsator.ipag.sphere.client.ui;

import fr.torsator.ipag.sphere.jpa.entity.Pipeline;
import fr.torsator.ipag.sphere.jpa.entity.Recipe;
import fr.torsator.ipag.sphere.jpa.util.WorkspaceGroups;

import java.util.Collection;
import java.util.HashSet;

public class PipelineComboBoxFilterItem extends EntityComboBoxFilterItem<Pipeline> {

    PipelineComboBoxFilterItem(final String section, final String browseType, final String label,
                               final FilterItem.Width width, final String toolTip,
                               final String comboBoxType,
                               final Boolean autocompleter,
                               final Boolean useIcon,
                               final String selectionInvite,
                               final String selectionInviteIcon, final Long defaultValueId, final String defaultValue) {
        // Same as the full constructor, with autoPopulate set to true.
        this(section, browseType, label, width, toolTip, comboBoxType, autocompleter, true, useIcon, selectionInvite, selectionInviteIcon, defaultValueId, defaultValue);
    }

    PipelineComboBoxFilterItem(final String section, final String browseType, final String label,
                               final FilterItem.Width width, final String toolTip,
                               final String comboBoxType,
                               final Boolean autocompleter,
                               final Boolean autoPopulate,
                               final Boolean useIcon,
                               final String selectionInvite,
                               final String selectionInviteIcon, final Long defaultValueId, final String defaultValue) {
        super(section, browseType, label, width, toolTip, comboBoxType, autocompleter, autoPopulate, useIcon, selectionInvite, selectionInviteIcon, defaultValueId, defaultValue);
    }

    @Override
    Collection<Pipeline> getItems(WorkspaceGroups responseGroups) {
        Collection<Recipe> recipes = RecipeComboBoxFilterItem.getRecipesItems(responseGroups);
        Collection<Pipeline> pipelines = new HashSet<Pipeline>();
        for (Recipe r : recipes) {
            Pipeline p = r.getPipelineId();
            pipelines.add(p);
        }
        return pipelines;
    }

    @Override
    String toString(SphereComboBox.ComboBoxItem selectedItem) {
        // A selected pipeline is turned into text by its display label, not by its id.
        return selectedItem.getLabel();
    }

}
