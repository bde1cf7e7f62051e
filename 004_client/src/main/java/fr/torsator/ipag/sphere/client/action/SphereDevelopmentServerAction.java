/*
 * Offers a menu action that, once the user confirms an OK/Cancel dialog, switches the client to
 * the development server. On confirmation it copies the "sphere.server.url_dev" preference into
 * "sphere.server.url.actual", which the other actions read to build their request URLs. It then
 * starts a worker that posts to the access-rights endpoint of the new URL and tells the user the
 * switch is made.
 */
package fr.torsator.ipag.sphere.client.action;

import fr.jmmc.jmcs.data.preference.PreferencesException;
import fr.jmmc.jmcs.gui.action.RegisteredAction;
import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.object.AccessRightsBean;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * A menu action to enable the dev server.
 */
public final class SphereDevelopmentServerAction extends RegisteredAction {
    
    /** Serial version UID. */
    private static final long serialVersionUID = 1L;
    
    /* 
     * Action class and action name 
     */
    
    /** Action class name. */
    public static final String className = SphereDevelopmentServerAction.class.getName();
    
    /** Action name. */
    public static final String actionName = "sphere_dev_server";
    
    /* 
     * Constructor
     */
    
    /** Constructor. */
    public SphereDevelopmentServerAction() {
        // Hands the class name and action name above to the RegisteredAction base.
        super(className, actionName);
    }
    
    @Override
    public void actionPerformed(ActionEvent evt) {
        try {
            int confirm = JOptionPane.showConfirmDialog(
                SphereApp.getFrame(),
                "Do you want to use the SPHERE development server url?",
                "Dev server",
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE,
                SphereApp.getIcon("bug")
            );
            // JOptionPane defines OK_OPTION and YES_OPTION as the same value, 0, so this test
            // matches the OK button; Cancel or closing the dialog leaves every preference as it
            // was.
            if (confirm == JOptionPane.YES_OPTION) {
                // This must run before the worker below is built, because the worker's URL is read
                // back from "sphere.server.url.actual".
                Preferences.getInstance().setPreference(
                    "sphere.server.url.actual",
                    Preferences.getInstance().getPreference(
                        "sphere.server.url_dev"
                    )
                );
                
                // Asks the newly selected server for the access rights with a POST, with the reply
                // read as an AccessRightsBean.
                new SphereApp.AccessRightsWorker().setUrl(
                    Preferences.getInstance().getPreference(
                        "sphere.server.url.actual"
                    ) + "/user/get_access_rights"
                ).getEntityAs(AccessRightsBean.class).doPost().execute();
                
                JOptionPane.showMessageDialog(
                    SphereApp.getFrame(),
                    "Using the SPHERE development server url.",
                    "Dev server",
                    JOptionPane.DEFAULT_OPTION,
                    SphereApp.getIcon("bug")
                );
            }
        } catch (PreferencesException e) {
            // A preference failure is only printed, and the confirmation message below is then
            // skipped.
            e.printStackTrace();
        }
    }
}
