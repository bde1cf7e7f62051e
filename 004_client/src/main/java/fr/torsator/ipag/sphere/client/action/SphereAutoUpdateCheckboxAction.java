/*
 * Menu checkbox that turns the "sphere.server.auto_update" boolean preference on and off. The
 * checked state starts from the stored value, and each click flips and saves that value.
 */
package fr.torsator.ipag.sphere.client.action;

import fr.jmmc.jmcs.data.preference.PreferencesException;
import fr.jmmc.jmcs.gui.action.RegisteredAction;
import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.Preferences;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JOptionPane;

public final class SphereAutoUpdateCheckboxAction extends RegisteredAction
{
    private static final long serialVersionUID = 1;
 
    /** registration name */
    public static final String className = SphereAutoUpdateCheckboxAction.class.getName();
    /** Action name */
    public static final String actionName = "sphere_auto_update_checkbox";    

    public SphereAutoUpdateCheckboxAction()
    {
        super(className, actionName); //NOI18N
        putValue(Action.NAME, "Auto-update");
        putValue(Action.SELECTED_KEY, Preferences.getInstance().getPreferenceAsBoolean("sphere.server.auto_update"));
    }

    /**
     * The new state comes from the stored preference, not from SELECTED_KEY. For example, stored
     * true gives false, which is saved and shown unchecked. If saving fails, SELECTED_KEY is set
     * back to the unflipped value (true here) and an error dialog appears.
     */
    public void actionPerformed(ActionEvent evt)
    {
    	Boolean autoUpdate = Preferences.getInstance().getPreferenceAsBoolean("sphere.server.auto_update");
    	autoUpdate = !autoUpdate;
    	try {
			Preferences.getInstance().setPreference("sphere.server.auto_update", autoUpdate);
	        putValue(Action.SELECTED_KEY, autoUpdate);
		} catch (PreferencesException e) {
			e.printStackTrace();
			putValue(Action.SELECTED_KEY, !autoUpdate);
			JOptionPane.showMessageDialog(SphereApp.getFrame(), "Could not save the auto-update preference.", "Auto-update", JOptionPane.ERROR_MESSAGE);
		}
    }
}
