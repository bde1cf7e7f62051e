/*
 * Asks the server to start a program on the user's remote X display. actionPerformed builds the
 * command line from the event's action command, or else from the stored "command" value. It
 * refuses to run when the sphere.remote_x.use preference is off, and adjusts ds9 command lines. It
 * then posts a map of display and command to launch_remote_x_app. The worker reports, in an error
 * dialog, any errors the server lists in its reply.
 */
package fr.torsator.ipag.sphere.client.action;

import com.sun.jersey.api.client.ClientResponse;

import fr.jmmc.jmcs.gui.action.RegisteredAction;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.worker.SphereWorker;
import fr.torsator.ipag.sphere.object.SimpleBean;

import java.awt.event.ActionEvent;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JOptionPane;

public final class SphereRemoteXLaunchAction extends RegisteredAction {

    /** Requires since Serializable super class */
    private static final long serialVersionUID = 1L;
    /* static members */
    /** Store Action name */
    public final static String className = SphereRemoteXLaunchAction.class.getName();
    /** Store Action name */
    public final static String actionName = "sphere_remote_x_launch";

    /**
     * Public constructor which restore the different options.
     */
    public SphereRemoteXLaunchAction() {
        // Define the action name 
        super(className, actionName);

        putValue(Action.NAME, "Remote X");
    }

    /**
     * Handles the reply to the launch request once the worker has finished.
     */
    class RemoteXLaunchWorker extends SphereWorker<SimpleBean, SimpleBean> {
    	@SuppressWarnings("unchecked")
		@Override
    	public void done() {
    		// An HTTP failure is only logged at debug level, with no dialog.
    		if(clientResponse.getStatus() != ClientResponse.Status.OK.getStatusCode()) {
    			log.debug(clientResponse.getStatusInfo().getStatusCode() + ": " + clientResponse.getStatusInfo());
    			log.debug(errorResponse);
    			return;
    		} else if(response.getMap() != null) {
    			Map<String, String> rMap = response.getMap();
    			
    			// The dialog appears only when "status" is exactly "error" and an "errors" entry
    			// exists; any other reply is silent.
    			if (rMap.get("status") != null && rMap.get("status").equals("error") && rMap.get("errors") != null) {
    				JOptionPane.showMessageDialog(null, "The remote X returned the following errors:\n\n" + rMap.get("errors"), "Remote X error", JOptionPane.ERROR_MESSAGE);
    			}
    		}
    	}
    }
    
    /**
     * Handle the action
     * 
     * @param evt action event
     */
    @Override
    public void actionPerformed(final ActionEvent evt) {
        // Stays null when neither source supplies a command, which leads to the early return
        // below.
        String command = null;
        
        // the event's action command takes precedence over the stored command
        if( evt.getActionCommand() != null) {
        	command = evt.getActionCommand();
        	
        	// append the optional command parameter
	        if( getValue("commandParam") != null) {
	        	// The parameter is joined with one space, for example "ds9" and "-zoom 2" give
	        	// "ds9 -zoom 2". It is used only when the command comes from the event.
	        	command += " "+getValue("commandParam");
	        }
        } else if( getValue("command") != null) {
        	// The stored value is cast, so it must be a String.
        	command = (String)getValue("command");
        } else { 
        	return;
        }
        
        // The check runs after a command is found, so the disabled message appears only when there
        // was something to launch.
        if (! Preferences.getInstance().getPreferenceAsBoolean("sphere.remote_x.use")) {
			JOptionPane.showMessageDialog(null, "Remote X application launch is not enabled.", "Remote X error", JOptionPane.ERROR_MESSAGE);
	        return;
        }

        // Adjusts the command text before it is sent.
        command = customizeCommand(command);
        
        SimpleBean sBean = new SimpleBean();
        // LinkedHashMap keeps the entries in insertion order, display then command, when the map
        // is serialized.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("display", Preferences.getInstance().getPreference("sphere.remote_x.display"));
        map.put("command", command);

        sBean.setMapObject(map);
        
	    // The request is sent to the server URL held in the sphere.server.url.actual preference;
	    // the reply is handled in RemoteXLaunchWorker.done.
	    new RemoteXLaunchWorker()
	    .setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")+"/process/launch_remote_x_app")
	    .getEntityAs(SimpleBean.class)
	    .doPost(sBean)
	    .execute();
    }

    /**
     * Customize the requested command.
     * For ds9 with -multiframe, the -mecube option is removed.
     * @param command the command to launch
     * @return the customized command
     */
    protected String customizeCommand(String command) {
        String ret = command;
        // The prefix test also matches any name that begins with "ds9".
        if (command.startsWith("ds9")) {
        	if (command.contains("-multiframe")) {
        		// Removes every "-mecube " that is followed by a space, for example "ds9
        		// -multiframe -mecube a.fits" becomes "ds9 -multiframe a.fits". A trailing
        		// "-mecube" with no space after it stays.
        		ret = command.replace("-mecube ", "");
        	}
            return ret;
        } else {
            return command;
        }
    }
}
