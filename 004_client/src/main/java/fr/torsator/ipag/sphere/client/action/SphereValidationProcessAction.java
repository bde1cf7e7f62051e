package fr.torsator.ipag.sphere.client.action;

import fr.jmmc.jmcs.gui.action.RegisteredAction;
import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.ui.BrowseValidationPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * SphereValidationProcess action.
 */
public final class SphereValidationProcessAction extends RegisteredAction {

    /** default serial UID for the serializable interface */
    private static final long serialVersionUID = 1L;

	/** action class name to retrieve the command name i.e. action name */
    public final static String className = SphereValidationProcessAction.class.getName();

	/** action identifier */
    public final static String actionName = "sphere_validation_process";

    /** 
     * Creates the SphereValidationProcess action.
     */
    public SphereValidationProcessAction() {
        super(SphereValidationProcessAction.className, SphereValidationProcessAction.actionName);
        
        this.putValue(AbstractAction.NAME, "Process validation");
    }

    /**
     * Handle the action event.
     *
     * @param evt action event
     */
    @Override
    public void actionPerformed(final ActionEvent evt) {
		
    	// processId is always null here, so the panel title reads "Process :null:".
    	Long processId = null;
    	
		// No reference to the panel is kept, so constructing it is the whole action.
		new BrowseValidationPanel(
				SphereApp.getInstance().getDesktopPane(), 
				processId, 
				true, 
				"Process :" + processId + ":",
				null,
				new Dimension(800,600),
				null,
				true,
				false 
        );
	}
}
