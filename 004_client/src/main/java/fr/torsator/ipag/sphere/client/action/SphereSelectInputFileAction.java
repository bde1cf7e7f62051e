/*
 * Adds the current selection to an input text field and can close the frame used to make that
 * selection. Three maps stored as action values and keyed by the event's action command supply the
 * target field, the selection label, and an optional frame. A caller registers these entries under
 * one key, then fires the event with that key. The selection is either set as the field text or
 * appended after a comma.
 */
package fr.torsator.ipag.sphere.client.action;

import fr.jmmc.jmcs.gui.action.RegisteredAction;
import fr.torsator.ipag.sphere.common.util.SphereStringUtils;

import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.JInternalFrame;
import javax.swing.JTextField;

public final class SphereSelectInputFileAction extends RegisteredAction {

    /** Requires since Serializable super class */
    private static final long serialVersionUID = 1L;
    /* static members */
    /** Store Action name */
    public final static String className = SphereSelectInputFileAction.class.getName();
    /** Store Action name */
    public final static String actionName = "sphere_select_input_file";

    /**
     * Public constructor which restore the different options.
     */
    public SphereSelectInputFileAction() {
        // Define the action name 
        super(className, actionName);

        putValue(Action.NAME, "Add input data");

        // Additional properties
        putValue("fields", new HashMap<String, JTextField>());
        putValue("selections", new HashMap<String, String>());
        // Unlike the other two maps, an entry here is optional; with no frame under the key,
        // nothing is closed.
        putValue("closeFrames", new HashMap<String, JInternalFrame>());
    }

    /**
     * Handle the action
     * 
     * @param evt action event
     */
    @Override
    public void actionPerformed(final ActionEvent evt) {
        // An empty or missing action command is ignored, so no map lookup is made.
        if (!SphereStringUtils.hasText(evt.getActionCommand())) {
            return;
        }

        // The field and the selection must both be registered under this key; a missing field
        // gives null and fails when its text is read.
        String hashKey = evt.getActionCommand();
        JTextField field = ((HashMap<String,JTextField>)getValue("fields")).get(hashKey);
        String selection = ((HashMap<String,String>)getValue("selections")).get(hashKey);
        JInternalFrame closeFrame = ((HashMap<String,JInternalFrame>)getValue("closeFrames")).get(hashKey);

        // An empty field takes the selection alone, which keeps a leading comma out of the label.
        if (field.getText().isEmpty()) {
            field.setText(selection);
        } else {
            // Appends after a comma with no duplicate check, for example "12" plus "15,16" gives
            // "12,15,16".
            field.setText(field.getText()+","+selection);
        }
        
        // The frame is disposed only after the field has been updated.
        if (closeFrame != null) {
        	closeFrame.dispose();
        }
    }

}
