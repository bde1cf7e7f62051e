package fr.torsator.ipag.sphere.client.action;

import fr.jmmc.jmcs.data.preference.PreferencesException;
import fr.jmmc.jmcs.gui.action.RegisteredAction;
import fr.torsator.ipag.sphere.client.api.Preferences;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Menu toggle bound to the "sphere.server.compress_downloads" preference, which is the single
 * source of its checked state.
 */
public final class SphereFzCheckboxAction extends RegisteredAction {

    /** Requires since Serializable super class */
    private static final long serialVersionUID = 1L;
    /* static members */
    /** Store Action name */
    public final static String className = SphereFzCheckboxAction.class.getName();
    /** Store Action name */
    public final static String actionName = "sphere_fz_checkbox";

    /**
     * Public constructor which restore the different options.
     */
    public SphereFzCheckboxAction() {
        // Define the action name 
        super(className, actionName);

        putValue(Action.NAME, "Compress downloads");
        
        // The initial check mark is read from the stored preference, so the menu matches what was
        // saved.
        Boolean compressDownloads = Preferences.getInstance().getPreferenceAsBoolean("sphere.server.compress_downloads");
        
        putValue(Action.SELECTED_KEY, compressDownloads);
    }

    /**
     * Handle the action
     * 
     * @param evt action event
     */
    @Override
    public void actionPerformed(final ActionEvent evt) {
    	// The current value comes from the preference store, not from SELECTED_KEY.
    	Boolean compressDownloads = Preferences.getInstance().getPreferenceAsBoolean("sphere.server.compress_downloads");
    	compressDownloads = !compressDownloads;
    	
    	try {
    	Preferences.getInstance().setPreference("sphere.server.compress_downloads", compressDownloads);
    	// SELECTED_KEY is updated only after setPreference succeeds.
    	putValue(Action.SELECTED_KEY, compressDownloads);
        } catch (PreferencesException e) {
    		e.printStackTrace();
    	}

    }

}
