/*
 * Stand-in for the jmcs library's RegisteredAction: an action that registers itself with ActionRegistrar under
 * (class name, action name); its display name (Action.NAME) is left to the action. Written from the project's callers
 * only.
 */
package fr.jmmc.jmcs.gui.action;

import javax.swing.AbstractAction;

public abstract class RegisteredAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private final String actionName;

    public RegisteredAction(final String className, final String actionName) {
        this.actionName = actionName;
        ActionRegistrar.getInstance().put(className, actionName, this);
    }

    /** @return the name the action is registered under */
    public String getActionName() {
        return actionName;
    }
}
