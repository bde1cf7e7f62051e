/*
 * Registry that maps action names to Swing actions. Instances share one static map, and the single
 * instance comes from getInstance. add refuses a name that is already present; get returns null
 * for an unknown name.
 */
package fr.torsator.ipag.sphere.client.action;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;

public class SphereActions {
	protected static SphereActions instance = null;
	protected static Map<String, Action> actions = new HashMap<String, Action>();
	
	public class ActionAlreadyRegisteredException extends RuntimeException
	{
		public ActionAlreadyRegisteredException() {
			
		}
		
		public ActionAlreadyRegisteredException(String message) {
			super(message);
		}
	}
	
	public static SphereActions getInstance()
	{
		if (instance == null) {
			instance = new SphereActions();
		}
		return instance;
	}
	
	/**
	 * Duplicate detection uses get, so a name that was registered with a null action can still be
	 * registered again.
	 */
	public void add(String actionName, Action action)
	{
		if (actions.get(actionName) != null) {
			throw new ActionAlreadyRegisteredException("Action " + actionName + " already registered in SPHERE actions registrar.");
		}
		actions.put(actionName, action);
	}
	
	public Action get(String actionName)
	{
		return actions.get(actionName);
	}
}
