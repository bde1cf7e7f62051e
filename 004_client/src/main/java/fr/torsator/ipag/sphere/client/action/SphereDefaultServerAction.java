/*
 * Restores the default server after the user confirms. The preference sphere.server.url.actual,
 * which other actions read as the current server, is overwritten with sphere.server.url. Access
 * rights are then requested again from the restored server, and a message confirms the change.
 */
package fr.torsator.ipag.sphere.client.action;

import fr.jmmc.jmcs.data.preference.PreferencesException;
import fr.jmmc.jmcs.gui.action.RegisteredAction;
import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.object.AccessRightsBean;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public final class SphereDefaultServerAction extends RegisteredAction {

    private static final long serialVersionUID = 1L;

    public static final String className = SphereDefaultServerAction.class.getName();

    public static final String actionName = "sphere_default_server";

    public SphereDefaultServerAction() {
        super(className, actionName);
    }

    public void actionPerformed(final ActionEvent evt) {
        try {
            if (JOptionPane.showConfirmDialog(SphereApp.getFrame(),
                    "Do you want to restore the default SPHERE server url?",
                    "Default server", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE,
                    SphereApp.getIcon("server_link")) == JOptionPane.OK_OPTION) {

                // The refresh goes by POST to /user/get_access_rights on the URL read back from
                // preferences, so it targets exactly what was just stored.
                Preferences.getInstance().setPreference("sphere.server.url.actual",
                        Preferences.getInstance().getPreference("sphere.server.url"));

                // Refresh the access rights:
                new SphereApp.AccessRightsWorker().setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/user/get_access_rights")
                        .getEntityAs(AccessRightsBean.class).doPost().execute();

                JOptionPane.showMessageDialog(SphereApp.getFrame(),
                        "Restored SPHERE server url to the default value.",
                        "Default server",
                        JOptionPane.PLAIN_MESSAGE, SphereApp.getIcon("server_link"));
            }
        } catch (PreferencesException e) {
            // A PreferencesException from the preference update prints its stack trace; the access
            // rights refresh and the confirmation message are then skipped.
            e.printStackTrace();
        }

    }
}
