/*
 * Opens a detail window on the selected tab's desktop for the data item whose id was put on the
 * action under "data_id"; without that value, the action does nothing.
 */
package fr.torsator.ipag.sphere.client.action;

import fr.jmmc.jmcs.gui.action.RegisteredAction;
import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.ui.BrowseDataPanel;
import fr.torsator.ipag.sphere.client.ui.SphereDesktopPane;
import fr.torsator.ipag.sphere.client.ui.SpherePanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.Action;

public final class SphereDataDetailAction extends RegisteredAction {

    private static final long serialVersionUID = 1L;

    public static final String className = SphereDataDetailAction.class.getName();

    public static final String actionName = "sphere_data_detail";

    public SphereDataDetailAction() {
        super(className, actionName);
        super.putValue(Action.NAME, "Data detail");
    }

    public void actionPerformed(final ActionEvent evt) {
        Long dataId = null;
        if (getValue("data_id") != null) {
            // The value is converted through its string form, so both numbers and numeric strings
            // work; a non-numeric string throws NumberFormatException.
            dataId = new Long(getValue("data_id").toString());
        } else {
            return;
        }

        // The selected tab must be a SpherePanel; any other component type makes this cast throw
        // ClassCastException.
        SphereDesktopPane desktop = ((SpherePanel) SphereApp.getTabbedPane().getSelectedComponent()).getDesktopPane();
        new BrowseDataPanel(desktop, dataId, null, true, "Data " + dataId + " detail", null, new Dimension(800, 600), null, true, false);
    }
}
