package fr.torsator.ipag.sphere.client.action;

import fr.jmmc.jmcs.gui.action.RegisteredAction;
import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.ui.BrowseProcessPanel;
import fr.torsator.ipag.sphere.client.ui.SphereDesktopPane;
import fr.torsator.ipag.sphere.client.ui.SpherePanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Opens the detail panel of the process whose id is stored under "process_id".
 */
public final class SphereProcessDetailAction extends RegisteredAction {

    /** Requires since Serializable super class */
    private static final long serialVersionUID = 1L;
    /* static members */
    /** Store Action name */
    public final static String className = SphereProcessDetailAction.class.getName();
    /** Store Action name */
    public final static String actionName = "sphere_process_detail";

    /**
     * Public constructor which restore the different options.
     */
    public SphereProcessDetailAction() {
        // Define the action name 
        super(className, actionName);

        putValue(Action.NAME, "Process detail");
    }

    /**
     * Handle the action
     * 
     * @param evt action event
     */
    @Override
    public void actionPerformed(final ActionEvent evt) {
    	Long processId = null;
    	if ( getValue("process_id") != null ) {
    		// Without "process_id" the action does nothing.
    		processId = new Long(getValue("process_id").toString());
    		
            // SpherePanel
            SpherePanel spherePanel = (SpherePanel)SphereApp.getTabbedPane().getSelectedComponent();
            SphereDesktopPane desktop = spherePanel.getDesktopPane();
            // BrowseProcessPanel
            new BrowseProcessPanel(desktop, "processId:"+processId, Boolean.valueOf(true),
	        "Process "+processId+" detail ", null, new Dimension(800, 600), null, true, false);
    	}
    }

}
