/*
 * Stand-in for the jmcs library's RegisteredAction: an action that registers itself with ActionRegistrar under
 * (class name, action name). Written from the project's callers only.
 */
package fr.jmmc.jmcs.gui.action;

import javax.swing.AbstractAction;

public abstract class RegisteredAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    public RegisteredAction(final String className, final String actionName) {
        super(actionName);
        ActionRegistrar.getInstance().put(className, actionName, this);
    }
}
