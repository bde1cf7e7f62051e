/*
 * Combo-box filter item that lists instruments derived from the available recipes. getItems takes
 * the recipes from RecipeComboBoxFilterItem.getRecipesItems and collects each recipe's instrument
 * into a HashSet, so repeated instruments appear once and their order is not kept. When the
 * selection is turned into a filter value, the selected item's id is used, not its label.
 */
package fr.torsator.ipag.sphere.client.ui;

import fr.torsator.ipag.sphere.jpa.entity.Instrument;
import fr.torsator.ipag.sphere.jpa.entity.Recipe;
import fr.torsator.ipag.sphere.jpa.util.WorkspaceGroups;

import java.util.Collection;
import java.util.HashSet;

public class InstrumentComboBoxFilterItem extends EntityComboBoxFilterItem<fr.torsator.ipag.sphere.jpa.entity.Instrument>{
	InstrumentComboBoxFilterItem(String section, String browseType,
			String label, FilterItem.Width width, String toolTip,
			String comboBoxType, Boolean autocompleter, Boolean useIcon,
			String selectionInvite, String selectionInviteIcon,
			Long defaultValueId,
			String defaultValue) {
		// This shorter constructor always sets autoPopulate to true.
		this(section, browseType, label, width, toolTip,
				comboBoxType, autocompleter, true, useIcon, selectionInvite,selectionInviteIcon,
				defaultValueId, defaultValue);
	}
	InstrumentComboBoxFilterItem(String section, String browseType,
			String label, FilterItem.Width width, String toolTip,
			String comboBoxType, Boolean autocompleter, Boolean autoPopulate, Boolean useIcon,
			String selectionInvite, String selectionInviteIcon,
			Long defaultValueId,
			String defaultValue) {
		super(section, browseType,
				label, width, toolTip,
				comboBoxType, autocompleter, autoPopulate, useIcon, selectionInvite, selectionInviteIcon, defaultValueId, defaultValue);
	}
	
	@Override
	Collection<Instrument> getItems(WorkspaceGroups responseGroups) {
		Collection<Recipe> recipes = RecipeComboBoxFilterItem.getRecipesItems(responseGroups);
		Collection<Instrument> instruments = new HashSet<>();
		for (Recipe r : recipes) {
			// Several recipes of one instrument yield the same entry; a null instrument would be
			// added as a single null element.
			Instrument instrument =  r.getInstrumentId();
			instruments.add(instrument);
		}
		return instruments;
	}
	
	@Override
	String toString(SphereComboBox.ComboBoxItem selectedItem) {
		return selectedItem.getId().toString();
	}

}
