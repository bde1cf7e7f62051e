/*
 * Registered action "test" whose handler calls save(). save() shows an overwrite confirmation for
 * "test", logs a debug line and returns true whatever the user answers.
 */
package fr.torsator.ipag.sphere.client.action;

import fr.jmmc.jmcs.gui.action.RegisteredAction;
import fr.jmmc.jmcs.gui.component.MessagePane;
import fr.torsator.ipag.sphere.client.api.SphereLogger;

import java.awt.event.ActionEvent;

/**
 * TestAction action.
 */
public final class TestAction extends RegisteredAction {

    private static final long serialVersionUID = 1L;
    public final static String className = TestAction.class.getName();
    public final static String actionName = "test";

    public TestAction() {
        super(className, actionName);
    }

    @Override
    public void actionPerformed(final ActionEvent evt) {
        save();
    }

    public boolean save() {

        // The answer is ignored, because the block is empty.
        if (!MessagePane.showConfirmFileOverwrite("test")) {
        	
        }

        boolean result = true;
        
		SphereLogger.getInstance().getLogDev().debug("test menu action");
    
        return result;
    }
}
