package fr.torsator.ipag.sphere.client.action;

import fr.jmmc.jmcs.gui.action.RegisteredAction;
import fr.torsator.ipag.sphere.client.SphereApp;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Restores the default window layout by delegating to SphereApp.resetDock().
 */
public final class SphereResetWindowAction extends RegisteredAction {

    /** Requires since Serializable super class */
    private static final long serialVersionUID = 1L;
    /** Store Action name */
    public final static String CLASS_NAME = SphereResetWindowAction.class.getName();
    /** Store Action name */
    public final static String ACTION_NAME = "sphere_reset_windows";

    /**
     * Public constructor which restore the different options.
     */
    public SphereResetWindowAction() {
        // Define the action name 
        super(CLASS_NAME, ACTION_NAME);

        putValue(Action.NAME, "Reset Windows");
    }

    /**
     * Handle the action
     * 
     * @param evt action event
     */
    @Override
    public void actionPerformed(final ActionEvent evt) {
        // The event carries no data used here. The same reset runs for every trigger.
        SphereApp.getInstance().resetDock();
    }

}
