/*
 * Menu action labelled "Sphere server URL..." that, when triggered, shows the frame returned by
 * SphereServerConfFrame.getInstance().
 */
package fr.torsator.ipag.sphere.client.action;

import fr.jmmc.jmcs.gui.action.RegisteredAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public final class SphereCustomServerAction extends RegisteredAction {

    private static final long serialVersionUID = 1L;

    /**
     * Class name and action id are the pair passed to RegisteredAction for registration.
     */
    public static final String className = SphereCustomServerAction.class.getName();

    public static final String actionName = "sphere_custom_server";

    public SphereCustomServerAction() {
        super(className, actionName);
        super.putValue(Action.NAME, "Sphere server URL...");
    }

    public void actionPerformed(final ActionEvent evt) {
        SphereServerConfFrame.getInstance().setVisible(true);
    }
}
