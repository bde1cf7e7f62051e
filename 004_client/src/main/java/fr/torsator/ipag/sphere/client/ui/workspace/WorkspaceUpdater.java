package fr.torsator.ipag.sphere.client.ui.workspace;

import fr.torsator.ipag.sphere.jpa.util.WorkspaceGroups;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;

/**
 * Defines methods for components displaying workspace groups.
 */
public interface WorkspaceUpdater extends CursorModifiable {

	/**
	 * Updates the component with the given workspace groups.
	 * 
	 * @param sender not null
	 * @param result the workspace groups to update the component with
	 */
	public void update(final Object sender, final WorkspaceGroups result);

	/**
	 * Return the registered action for the given name, or null if no action is registered for this name.
	 * 
	 * @param name the name of the searched action.
	 * @return the registered action for the given name, or null if no action is registered for this name.
	 */
	public AbstractAction getRegisteredAction(final String name);

	/**
	 * Returns the input map of this component.
	 * 
	 * @return the input map of this component.
	 */
	public InputMap getInputMap();

	/**
	 * Returns the action map of this component.
	 * 
	 * @return the action map of this component.
	 */
	public ActionMap getActionMap();

	/**
	 * Associates the specified action to the specified name, and register this action. The name of the action represents the command
	 * associated with this action.
	 * 
	 * @param name not null
	 * @param action not null
	 */
	public void registerAction(final String name, final AbstractAction action);

	/**
	 * Return the URL of the service for this id and for the class of entities displayed by this tree
	 * 
	 * @param id the id of a top workspace hierarchy entity
	 * @return the URL of the service for this id and for the class of entities displayed by this tree
	 */
	public String getProcessWebServiceUrl(final String id);

	/**
	 * Return the URL of the service for this id and for the class of entities displayed by this tree
	 * 
	 * @param id the id of a top workspace hierarchy entity
	 * @return the URL of the service for this id and for the class of entities displayed by this tree
	 */
	public String getWorkspaceWebServiceUrl(final String id);

}
