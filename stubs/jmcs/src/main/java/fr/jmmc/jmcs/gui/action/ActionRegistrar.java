/*
 * Stand-in for the jmcs library's ActionRegistrar: the registry of the application's actions, keyed by
 * (class name, action name), in registration order. Written from the project's callers only.
 */
package fr.jmmc.jmcs.gui.action;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;

public final class ActionRegistrar {

    private static final ActionRegistrar INSTANCE = new ActionRegistrar();

    private final Map<String, AbstractAction> actions = new LinkedHashMap<String, AbstractAction>();

    public static ActionRegistrar getInstance() {
        return INSTANCE;
    }

    /** @return the action registered under (className, actionName), or null */
    public AbstractAction get(final String className, final String actionName) {
        return actions.get(className + '#' + actionName);
    }

    void put(final String className, final String actionName, final AbstractAction action) {
        actions.put(className + '#' + actionName, action);
    }

    /** @return the registered actions, in registration order */
    public List<AbstractAction> getActions() {
        return new ArrayList<AbstractAction>(actions.values());
    }
}
