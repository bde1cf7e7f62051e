/*
 * Overwrites an input text field with the current selection after the user confirms. The field and
 * the selection come from the shared "fields" and "selections" maps stored as action values. The
 * key in both maps is the event's action command, so callers must register both entries under that
 * key first.
 */
package fr.torsator.ipag.sphere.client.action;

import fr.jmmc.jmcs.gui.action.RegisteredAction;
import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.common.util.SphereStringUtils;

import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public final class SphereReplaceInputFileAction extends RegisteredAction {

    /** Requires since Serializable super class */
    private static final long serialVersionUID = 1L;
    /* static members */
    /** Store Action name */
    public final static String className = SphereReplaceInputFileAction.class.getName();
    /** Store Action name */
    public final static String actionName = "sphere_replace_input_file";

    /**
     * Public constructor which restore the different options.
     */
    public SphereReplaceInputFileAction() {
        // Define the action name 
        super(className, actionName);

        putValue(Action.NAME, "Replace input data");

        // Additional properties
        putValue("fields", new HashMap<String, JTextField>());
        // Both maps start empty and are filled by other code; the field and the selection are
        // looked up by the same key.
        putValue("selections", new HashMap<String, String>());
    }

    /**
     * Handle the action
     * 
     * @param evt action event
     */
    @Override
    public void actionPerformed(final ActionEvent evt) {
        // An empty or missing action command is ignored before any dialog is shown.
        if (!SphereStringUtils.hasText(evt.getActionCommand())) {
            return;
        }
        
        // The dialog offers Yes, No and Cancel, but only Yes continues; No, Cancel or closing the
        // dialog leave the field untouched.
        if (JOptionPane.showConfirmDialog(SphereApp.getFrame(),
                "You will replace all data with the current selection, this operation is undoable.\n\n" +
                        "Are you sure this is what you want to do ?",
                        "Replace files warning", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
                    return;
                }

        // A key missing from "fields" gives a null field, which fails on setText below.
        String hashKey = evt.getActionCommand();
        JTextField field = ((HashMap<String,JTextField>)getValue("fields")).get(hashKey);
        String selection = ((HashMap<String,String>)getValue("selections")).get(hashKey);

        // Any earlier content of the field is discarded entirely, unlike the add action, which
        // appends.
        field.setText(selection);
    }

}
