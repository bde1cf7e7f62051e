package fr.torsator.ipag.sphere.client.ui;

import fr.torsator.ipag.sphere.jpa.entity.Workspace;
import fr.torsator.ipag.sphere.jpa.util.WorkspaceGroups;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * <b>Filter item for a workspace combo box.</b>
 * <p>
 * Define what to use for getting the items sets and define the way of displaying the item when selected.
 */
public class WorkspaceComboBoxFilterItem extends EntityComboBoxFilterItem<Workspace> {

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
	WorkspaceComboBoxFilterItem(String section, String browseType, String label, FilterItem.Width width, String toolTip, String comboBoxType, Boolean autocompleter, Boolean useIcon,
		String selectionInvite, String selectionInviteIcon, Long defaultValueId, String defaultValue) {
		// Convenience constructor; autoPopulate is always true.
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
	WorkspaceComboBoxFilterItem(String section, String browseType, String label, FilterItem.Width width, String toolTip, String comboBoxType, Boolean autocomplete,
		Boolean autoPopulate, Boolean useIcon, String selectionInvite, String selectionInviteIcon, Long defaultValueId, String defaultValue) {
		super(section, browseType, label, width, toolTip, comboBoxType, autocomplete, autoPopulate, useIcon, selectionInvite, selectionInviteIcon, defaultValueId,
				defaultValue);
	}

	@Override
	Collection<Workspace> getItems(WorkspaceGroups responseGroups) {
		// With no groups the result is an empty set.
		Set<Workspace> workspaces = Collections.emptySet();
		if (responseGroups != null) {
			// Collects workspaces from nested groups as well, keeping only process workspaces.
			workspaces = responseGroups.getRecursiveWorkspaces(WorkspaceGroups.ONLY_PROCESS_WORKSPACES_FILTER);
		}
		return workspaces;
	}

	/**
	 * Displays the selected item as its id.
	 * @param selectedItem the selected item
	 */
	@Override
	String toString(SphereComboBox.ComboBoxItem selectedItem) {
		// The combo box shows the selected workspace by its id.
		return selectedItem.getId().toString();
	}

	@Override
	void clear() {
		// Restores the default item, or the selection invite when no default is set. The target is
		// read before the reset and selected after it.
		SphereComboBox.ComboBoxItem selectedItem = comboBox.getDefaultItem();
		if (selectedItem == null) {
			selectedItem = comboBox.getSelectionInvite();
		}
		comboBox.resetAllItems(true);
		comboBox.setSelectedItem(selectedItem);
	}
}
