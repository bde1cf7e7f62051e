/*
 * Opens a data-browsing panel that fills a text field with a selected input file. Before firing,
 * the caller sets "field" to the target JTextField and may set "filter" to a map of criteria. The
 * panel opens in the desktop pane of the currently selected tab and takes a title built from the
 * filter.
 */
package fr.torsator.ipag.sphere.client.action;

import fr.jmmc.jmcs.gui.action.RegisteredAction;
import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.ui.BrowseDataPanel;
import fr.torsator.ipag.sphere.client.ui.SphereDesktopPane;
import fr.torsator.ipag.sphere.client.ui.SpherePanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JTextField;

public final class SphereBrowseInputFileAction extends RegisteredAction
{
    private static final long serialVersionUID = 1;
 
    /** registration name */
    public static final String className = SphereBrowseInputFileAction.class.getName();
    /** Action name */
    public static final String actionName = "sphere_browse_input_file"; //NOI18N
    
    public SphereBrowseInputFileAction()
    {
        super(className, actionName); // register action
        putValue(Action.SMALL_ICON, SphereApp.getIcon("folder_image"));
    }

    public void actionPerformed(ActionEvent evt)
    {
    		// Without a JTextField under "field", the action does nothing.
    		if (getValue("field") instanceof JTextField)
    		{
    			StringBuilder label = new StringBuilder("Data selection");
    			if (getValue("filter") instanceof Map) {
    				@SuppressWarnings({ "unchecked" })
					Map<String, String> filterMap = (Map<String, String>)getValue("filter");
    				// Only the first present key, in the order frame_type_name, data_type,
    				// raw_reduced, is added to the title. For example, {data_type: A, raw_reduced:
    				// B} gives "Data selection A". With no filter or no matching key, the title
    				// stays "Data selection".
    				if (filterMap.get("frame_type_name") != null)
    				{
    					label.append(" "+filterMap.get("frame_type_name"));
    				}
    				else if (filterMap.get("data_type") != null)
    				{
    					label.append(" "+filterMap.get("data_type"));
    				}
    				else if (filterMap.get("raw_reduced") != null)
    				{
    					label.append(" "+filterMap.get("raw_reduced"));
    				}
    			}
    			// The selected tab is cast to SpherePanel to reach its desktop pane, where the new
    			// panel is placed.
    			SphereDesktopPane desktop = ((SpherePanel)SphereApp.getTabbedPane().getSelectedComponent()).getDesktopPane();
    			
    			// The filter and the field are passed through unchanged, and the panel is
    			// 1000x600.
    			new BrowseDataPanel(desktop,
        				getValue("filter"),
        				getValue("field"),
        				false,
        				label.toString(),
        				SphereApp.getIcon("image"),
        				new Dimension(1000,600),
        				null,
        				true,
        				false);
    		}
    }
}
