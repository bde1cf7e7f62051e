/*
 * Filter item that offers presets: for each recipe from the workspace groups, it wraps each of
 * that recipe's presets as an IndexedIdentified. The wrapper's name joins preset name, recipe name
 * and pipeline version, so presets with the same name under different recipes can be told apart. A
 * selection is turned into text by its numeric id.
 */
package fr.torsator.ipag.sphere.client.ui;

import fr.torsator.ipag.sphere.api.IndexedIdentified;
import fr.torsator.ipag.sphere.jpa.entity.Preset;
import fr.torsator.ipag.sphere.jpa.entity.Recipe;
import fr.torsator.ipag.sphere.jpa.util.WorkspaceGroups;

import java.util.Collection;
import java.util.HashSet;

public class PresetComboBoxFilterItem extends RecipeComboBoxFilterItem {

    /**
     * Preset name, recipe name and pipeline version, in that order. Preset "a", recipe "b" and
     * version "1.0" give "a / b / 1.0".
     */
    private static final String PRESET_LABEL_PATTERN = "%s / %s / %s";

    PresetComboBoxFilterItem(final String section, final String browseType, final String label,
                             final FilterItem.Width width, final String toolTip,
                             final String comboBoxType,
                             final Boolean autocompleter,
                             final Boolean useIcon,
                             final String selectionInvite,
                             final String selectionInviteIcon, final Long defaultValueId, final String defaultValue) {
        // Same as the full constructor, with autoPopulate set to true.
        this(section, browseType, label, width, toolTip, comboBoxType, autocompleter, true, useIcon, selectionInvite, selectionInviteIcon, defaultValueId, defaultValue);
    }

    PresetComboBoxFilterItem(final String section, final String browseType, final String label,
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
    Collection<? extends IndexedIdentified> getItems(WorkspaceGroups responseGroups) {
        Collection<Recipe> recipes = getRecipesItems(responseGroups);
        Collection<IndexedIdentified> presets = new HashSet<IndexedIdentified>();
        for (Recipe r : recipes) {
            Collection<Preset> tempPresets = r.getPresetCollection();
            if (tempPresets != null) {
                addAll(presets, tempPresets, r);
            }
        }
        return presets;
    }

    @Override
    String toString(SphereComboBox.ComboBoxItem selectedItem) {
        // Uses the id, so an item with id 12 gives "12".
        return selectedItem.getId().toString();
    }

    private void addAll(Collection<IndexedIdentified> presets, Collection<Preset> tempPresets, final Recipe recipe) {
        for (final Preset p : tempPresets) {
            // Keeps the id of the preset but builds the name on each call from the current preset,
            // recipe and pipeline values.
            IndexedIdentified temp = new IndexedIdentified() {
                @Override
                public Integer getId() {
                    return p.getId();
                }

                @Override
                public String getName() {
                    return String.format(PRESET_LABEL_PATTERN,
                            p.getName(),
                            recipe.getName(),
                            recipe.getPipelineId().getVersion());
                }
            };
            presets.add(temp);
        }
    }
}
