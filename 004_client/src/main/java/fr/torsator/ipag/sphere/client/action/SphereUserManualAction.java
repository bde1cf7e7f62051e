/*
 * Menu action labelled "User Manual". It hands its event to LoginPanel.browseDocumentation, which
 * opens the documentation.
 */
package fr.torsator.ipag.sphere.client.action;

import fr.jmmc.jmcs.gui.action.RegisteredAction;
import fr.torsator.ipag.sphere.client.ui.LoginPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * SphereUserManual action.
 */
public final class SphereUserManualAction extends RegisteredAction {

    private static final long serialVersionUID = 1L;
    /**
     * Passed with actionName to RegisteredAction to identify this action.
     */
    public final static String className = SphereUserManualAction.class.getName();
    public final static String actionName = "sphere_user_manual";

    public SphereUserManualAction() {
        super(className, actionName);
        
        this.putValue(AbstractAction.NAME, "User Manual");
    }

    /**
     * Handle the action event.
     *
     * @param evt action event
     */
    @Override
    public void actionPerformed(final ActionEvent evt) {
        LoginPanel.browseDocumentation(evt);
    }
}
