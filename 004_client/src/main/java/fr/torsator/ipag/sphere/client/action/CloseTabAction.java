/*
 * Closes one tab of the main window. The tab to close is stored under the "tab" key of this
 * action's values before the action fires, and actionPerformed chooses how to remove it from that
 * value's type.
 */
package fr.torsator.ipag.sphere.client.action;

import fr.jmmc.jmcs.gui.action.RegisteredAction;
import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.ui.SpherePanel;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Action;

public final class CloseTabAction extends RegisteredAction
{
    private static final long serialVersionUID = 1;
 
    /** registration name */
    public static final String className = CloseTabAction.class.getName();
    /** Action name */
    public static final String actionName = "close_tab";    

    public CloseTabAction()
    {
        super(className, actionName); //NOI18N
        putValue(Action.NAME, "Close tab");
        putValue(Action.SMALL_ICON, SphereApp.getIcon("tab_delete"));
    }

    /**
     * The SpherePanel test comes first, so such a panel always closes itself through its own
     * removeTab. Any other Component is handed to SphereApp.removeTab. A null or non-component
     * value does nothing.
     */
    public void actionPerformed(ActionEvent evt)
    {
        if (getValue("tab") instanceof SpherePanel)
        {
            ((SpherePanel) getValue("tab")).removeTab();
        }
        else if (getValue("tab") instanceof Component)
        {
            SphereApp.removeTab((Component) getValue("tab"));
        }
    }
}
