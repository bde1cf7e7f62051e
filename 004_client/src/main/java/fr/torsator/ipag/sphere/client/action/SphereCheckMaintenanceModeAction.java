/*
 * Asks the server whether maintenance mode is on and passes the answer to a caller-supplied
 * callback. The action's values act as shared state. Callers set "time" and optionally "callback"
 * (a Function taking a Map) before firing. actionPerformed posts "time", and
 * MaintenanceCheckWorker.done() stores the reply under "maintenance_mode" and "maintenance_value",
 * calls the callback, and then clears "time" and "callback".
 */
package fr.torsator.ipag.sphere.client.action;

import com.sun.jersey.api.client.ClientResponse;

import fr.jmmc.jmcs.gui.action.RegisteredAction;
import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.worker.SphereWorker;
import fr.torsator.ipag.sphere.object.SimpleBean;

import java.awt.event.ActionEvent;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import javax.swing.Action;
import javax.swing.JOptionPane;

public final class SphereCheckMaintenanceModeAction extends RegisteredAction
{
	
    private static final long serialVersionUID = 1;
 
    /** registration name */
    public static final String className = SphereCheckMaintenanceModeAction.class.getName();
    /** Action name */
    public static final String actionName = "sphere_check_maintenance_mode";    

    public SphereCheckMaintenanceModeAction()
    {
        super(className, actionName); //NOI18N
        putValue(Action.NAME, "Check maintenance mode");
        // Defaults until the first successful reply: no time, mode off, empty value and no
        // callback.
        putValue("time", null);
        putValue("maintenance_mode", false);
        putValue("maintenance_value", "");
        putValue("callback", null);
    }

    /**
     * Inner class, so getValue and putValue here read and write the enclosing action's values.
     */
    class MaintenanceCheckWorker extends SphereWorker<SimpleBean, SimpleBean> {
		public void done() {
            if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
            	// The comparison is case-sensitive, so only the exact string "true" turns the mode
            	// on. For example, "TRUE" or a missing entry gives false.
            	putValue("maintenance_mode", "true".equals(response.getEntry("maintenance_mode")));
            	putValue("maintenance_value", response.getEntry("maintenance_value"));
            	// The callback gets a map of time, mode and value, in that order. Its return value
            	// is ignored.
            	if (getValue("callback") != null && getValue("callback") instanceof Function<?,?>)
            	{
            		@SuppressWarnings("unchecked")
					Function<Map<String, Object>,Void> callback = (Function<Map<String, Object>, Void>) getValue("callback");

            		Map<String, Object> map = new LinkedHashMap<String, Object>();
                	map.put("time", getValue("time"));
                	map.put("maintenance_mode", getValue("maintenance_mode"));
                	map.put("maintenance_value", getValue("maintenance_value"));
                	
            		callback.apply(map);
            	}
            	// Both are cleared only after a successful reply, so each new check needs a fresh
            	// time and callback. On an error reply they stay set.
            	putValue("time", null);
            	putValue("callback", null);
            }
            else if (clientResponse.getStatus() == ClientResponse.Status.INTERNAL_SERVER_ERROR.getStatusCode()) {
            	JOptionPane.showMessageDialog(SphereApp.getFrame(),
                        "Unexpected exception has been thrown by the server.",
                        "File download",
                        JOptionPane.ERROR_MESSAGE);
            }
            else
            {
            	// Any other status is only logged at debug level.
            	log.debug(clientResponse.getStatusInfo().getStatusCode() + ": "
            			+ clientResponse.getStatusInfo());
            	
            	log.debug(errorResponse);
            }
		}
	}
    
    public void actionPerformed(ActionEvent evt)
    {
    	// The only request content is the "time" value, which may be null.
    	SimpleBean sBean = new SimpleBean();
    	sBean.setEntry("time", getValue("time"));
    	
    	new MaintenanceCheckWorker().
    		setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")+"/maintenance/is_maintenance_mode")
    		.getEntityAs(new Class<?>[]{SimpleBean.class, SimpleBean.class})
    		.doPost(sBean).execute();

    }
}
