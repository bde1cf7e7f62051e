/*
 * A combo-box filter item whose choices are entities taken from the user's workspace groups. At
 * construction it reads the server URL preference and, when a SphereApp instance exists, asks
 * RefreshAction to fill the box from its cache, falling back to refresh() if the cache is
 * rejected. Server responses arrive through update, which gets entities from the subclass's
 * getItems, sorts them and passes them to the OfflineSphereComboBox before repopulating it. Named
 * actions are kept in a local map, while input and action maps, cursor and validation go to the
 * combo box.
 */
package fr.torsator.ipag.sphere.client.ui;

import fr.torsator.ipag.sphere.api.Identified;
import fr.torsator.ipag.sphere.api.IndexedIdentifiable;
import fr.torsator.ipag.sphere.api.IndexedIdentified;
import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.ui.workspace.RefreshAction;
import fr.torsator.ipag.sphere.client.ui.workspace.WorkspaceUpdater;
import fr.torsator.ipag.sphere.jpa.util.WorkspaceGroups;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;

public abstract class EntityComboBoxFilterItem<E extends IndexedIdentified>
	extends SphereComboBoxFilterItem
	implements WorkspaceUpdater
{
	/**
	 * Filled by registerAction and read by getRegisteredAction; registering a second action under
	 * the same name replaces the first.
	 */
	private final Map<String, AbstractAction> actions =
		new HashMap<String, AbstractAction>();

	private final String baseWebServiceUrl;

	EntityComboBoxFilterItem(final String section, final String browseType,
		final String label, final Width width, final String toolTip,
		final String comboBoxType, final Boolean autocompleter,
		final Boolean useIcon, final String selectionInvite,
		final String selectionInviteIcon, final Long defaultValueId,
		final String defaultValue)
	{
		// Delegates to the full constructor with autoPopulate fixed to true.
		this(section, browseType, label, width, toolTip, comboBoxType,
			autocompleter, true, useIcon, selectionInvite, selectionInviteIcon,
			defaultValueId, defaultValue);
	}

	EntityComboBoxFilterItem(final String section, final String browseType,
		final String label, final Width width, final String toolTip,
		final String comboBoxType, final Boolean autocompleter,
		final Boolean autoPopulate, final Boolean useIcon,
		final String selectionInvite, final String selectionInviteIcon,
		final Long defaultValueId, final String defaultValue)
	{
		super(new OfflineSphereComboBox(comboBoxType, autocompleter), section,
			browseType, label, width, toolTip, comboBoxType, autocompleter,
			autoPopulate, useIcon, selectionInvite, selectionInviteIcon,
			defaultValueId, defaultValue);

		// Read once into a final field, so the URL helpers below use the preference value as it
		// was when this item was built.
		this.baseWebServiceUrl =
			Preferences.getInstance().getPreference("sphere.server.url.actual");

		// With no application instance there is no session, so the workspace request is skipped.
		final SphereApp sphereApp = SphereApp.getInstance();
		if (sphereApp != null) {
			final String session = sphereApp.getSession();
			getUserWorkspacesList(session);
		}

	}

	public String getBaseWebServiceUrl()
	{
		return baseWebServiceUrl;
	}

	@Override
	public String getProcessWebServiceUrl(final String path)
	{
		return getProcessWebServiceUrl(getBaseWebServiceUrl(), path);
	}

	@Override
	public String getWorkspaceWebServiceUrl(final String path)
	{
		return getWorkspaceWebServiceUrl(getBaseWebServiceUrl(), path);
	}

	public static String getProcessWebServiceUrl(final String base,
		final String path)
	{
		// Joins with no separator check: base "srv" and path "list" give "srv/process/list", and a
		// base ending in "/" gives a doubled slash.
		return base + "/process/" + path;
	}

	public static String getWorkspaceWebServiceUrl(final String base,
		final String path)
	{
		return base + "/workspace/" + path;
	}

	private void getUserWorkspacesList(final String session)
	{
		final RefreshAction refreshAction = RefreshAction.getInstance(this, session);

		try {
			// The cached result is tried first; an IllegalArgumentException means the cached
			// object is rejected, and the catch then falls back to refresh().
			refreshAction.refreshCache(this);

		} catch (final IllegalArgumentException iae) { // the cached object isn't
																										 // valid
			refreshAction.refresh();
		}
	}

	abstract Collection<E> getItems(WorkspaceGroups workspaceGroups);

	@Override
	public void update(final Object serverResponse,
		final WorkspaceGroups workspaceGroups)
	{
		// A null response is rejected, but a null workspaceGroups only skips replacing the items,
		// so populate then runs on what the box already holds.
		if (serverResponse == null) throw new IllegalArgumentException(
			"unexpected null client response");

		if (workspaceGroups != null) {
			final Collection<? extends E> items = getItems(workspaceGroups);
			// Copying into a new list keeps the sort from altering the collection that getItems
			// returned; the cast on the next line assumes the box built in the constructor.
			final List<E> workspaceList = new ArrayList<E>(items);
			Collections.sort(workspaceList, Identified.COMPARATOR);
			((OfflineSphereComboBox<E>) comboBox).setAllItems(workspaceList);
		}

		comboBox.populate();
	}

	@Override
	public AbstractAction getRegisteredAction(final String actionName)
	{
		return actions.get(actionName);
	}

	@Override
	public InputMap getInputMap()
	{
		return comboBox.getInputMap();
	}

	@Override
	public ActionMap getActionMap()
	{
		return comboBox.getActionMap();
	}

	@Override
	public void registerAction(final String actionName,
		final AbstractAction action)
	{
		actions.put(actionName, action);
	}

	@Override
	public void setCursor(final Cursor cursor)
	{
		comboBox.setCursor(cursor);
	}

	@Override
	public void validate()
	{
		comboBox.validate();
	}

	static abstract class AbstractEntityItem<E extends IndexedIdentifiable>
		implements
			IndexedIdentifiable
	{
		/**
		 * The first argument is the name and the second comes from the subclass, so "Alpha" with
		 * second argument "12" gives "Alpha (12)".
		 */
		private static final String DEFAULT_PATTERN = "%s (%s)";

		final E entity;
		private String name;

		AbstractEntityItem(final E entity) {
			this.entity = entity;
		}

		/**
		 * Starts from the entity's own name, then for each sibling holding a different entity with
		 * the same name, gives both that sibling and this item a "%s (%s)" name; the two-argument
		 * calls go to the String overload, so there is no recursion. Example: two "Alpha" entities
		 * whose second arguments are "3" and "7" become "Alpha (3)" and "Alpha (7)".
		 */
		void setName(final IndexedIdentifiable entity)
		{
			this.name = entity.getName();

			for (final AbstractEntityItem<E> ii : getItems()) {
				if (ii.entity != entity && ii.entity.getName().equals(entity.getName())) {
					ii.setName(String.format(getPattern(), getFirstPatternArgument(ii.entity),
						getSecondPatternArgument(ii.entity)));
					setName(String.format(getPattern(), getFirstPatternArgument(this.entity),
						getSecondPatternArgument(this.entity)));
				}
			}
		}

		String getFirstPatternArgument(final E entity)
		{
			return entity.getName();
		}

		abstract String getSecondPatternArgument(final E entity);

		abstract Collection<? extends AbstractEntityItem<E>> getItems();

		String getPattern()
		{
			return DEFAULT_PATTERN;
		}

		@Override
		public Integer getId()
		{
			return entity.getId();
		}

		@Override
		public String getName()
		{
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			// Returns the display name, which is null until a setName overload has run.
			return name;
		}
	}

}
