package fr.torsator.ipag.sphere.client.action;

import fr.jmmc.jmcs.gui.action.RegisteredAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Action class displaying the Remote X configuration frame.
 */
public final class SphereRemoteXConfAction extends RegisteredAction {

    /** Requires since Serializable super class */
    private static final long serialVersionUID = 1L;
    /* static members */
    /** Store Action name */
    public final static String className = SphereRemoteXConfAction.class.getName();
    /** Store Action name */
    public final static String actionName = "sphere_remote_x_conf";

    /**
     * Public constructor which restore the different options.
     */
    public SphereRemoteXConfAction() {
        // Define the action name 
        super(className, actionName);

        putValue(Action.NAME, "Remote X configuration...");
    }

    /**
     * Handle the action
     * 
     * @param evt action event
     */
    @Override
    public void actionPerformed(final ActionEvent evt) {
    	// No action values are read. Every trigger shows the frame returned by getInstance().
    	RemoteXConfFrame.getInstance().setVisible(true);
    }

}
