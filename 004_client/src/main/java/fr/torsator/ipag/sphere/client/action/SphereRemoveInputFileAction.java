/*
 * Removes selected ids from an input text field. "fields" and "selections" are shared maps stored
 * as action values and keyed by the event's action command. Callers must put the target JTextField
 * and the selection label under the same key before firing the event. The field's label and the
 * selection are both parsed into id lists, the selected ids are removed, and the remaining list is
 * written back as a label.
 */
package fr.torsator.ipag.sphere.client.action;

import fr.jmmc.jmcs.gui.action.RegisteredAction;
import fr.torsator.ipag.sphere.client.util.SphereUtils;
import fr.torsator.ipag.sphere.common.util.SphereStringUtils;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;

import javax.swing.Action;
import javax.swing.JTextField;

public final class SphereRemoveInputFileAction extends RegisteredAction {

    /** Requires since Serializable super class */
    private static final long serialVersionUID = 1L;
    /* static members */
    /** Store Action name */
    public final static String className = SphereRemoveInputFileAction.class.getName();
    /** Store Action name */
    public final static String actionName = "sphere_remove_input_file";

    /**
     * Public constructor which restore the different options.
     */
    public SphereRemoveInputFileAction() {
        // Define the action name 
        super(className, actionName);

        putValue(Action.NAME, "Remove input data");

        // Additional properties
        putValue("fields", new HashMap<String, JTextField>());
        // Both maps start empty; other code fills them, and each key used as an action command
        // needs an entry in both.
        putValue("selections", new HashMap<String, String>());
    }

    /**
     * Handle the action
     * 
     * @param evt action event
     */
    @Override
    public void actionPerformed(final ActionEvent evt) {
        // An empty or missing action command is ignored, because it could not select a map entry.
        if (!SphereStringUtils.hasText(evt.getActionCommand())) {
            return;
        }

        String hashKey = evt.getActionCommand();
        JTextField field;
        String selection;
        List<Long> ids;
        List<Long> removeIds;
        
        // A key missing from "fields" gives null here, which fails when the field's text is read.
        field = ((HashMap<String,JTextField>)getValue("fields")).get(hashKey);
        selection = ((HashMap<String,String>)getValue("selections")).get(hashKey);

        ids = SphereUtils.labelToIdList(field.getText());
        removeIds = SphereUtils.labelToIdList(selection);
        
        for (Long removeId : removeIds) {
            // removeId is a Long, so List.remove(Object) deletes the first matching value, not an
            // index. For example, [1,2,3] with [2,5] becomes [1,3], and 5 is ignored.
            ids.remove(removeId);
        }
        
        // The field text is rebuilt from the remaining ids, not edited in place.
        field.setText(SphereUtils.idListToLabel(ids));
    }

}
