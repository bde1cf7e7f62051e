/*
 * Abstract base for the application's tab panels. It holds an icon worker, an optional desktop
 * pane and named popup menus for its subclass, and shares HTML hint texts for the star filters.
 * Actions are looked up by name in the shared SphereActions registry. removeTab stops the icon
 * worker before asking SphereApp to drop the panel. reload is an empty hook that subclasses
 * override; its ActionEvent form lets it serve directly as an action handler.
 */
package fr.torsator.ipag.sphere.client.ui;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.action.SphereActions;
import fr.torsator.ipag.sphere.client.api.SphereLogger;
import fr.torsator.ipag.sphere.client.worker.IconWorker;

import java.awt.event.ActionEvent;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;

public abstract class SpherePanel extends JPanel {

    /**
     * One logger shared by every panel.
     */
    protected static Log log = SphereLogger.getInstance().getLogDev();

    protected IconWorker iconWorker = null;
    protected SphereDesktopPane desktopPane = null;
    /**
     * Stays null until the first addMenu call; getMenu handles that case.
     */
    protected Map<String, SphereMenu> menus = null;

    /**
     * Rendered as HTML, so the comparison signs must stay escaped as &lt; and &gt;.
     */
    static final String STAR_SIMPLIFIED_SPECTRAL_TYPE_HINT = "<html>" +
            "<div>Choose one spectral type or a range. Range syntax is:</div>\n" +
            "<ul>\n" +
            "<li>\n" +
            "<div>Less than or More than using &lt; or &lt;= or &gt; or &gt;=</div>\n" +
            "<div>EX1: '&gt; K' '&lt;= G4' '&gt;= 50'</div>\n" +
            "</li>\n" +
            "<li>\n" +
            "<div>Range with lower and upper value separated by 'to'</div>\n" +
            "<div>EX2: 'B to A' '30 to 45'</div>\n" +
            "</li>\n" +
            "<li>\n" +
            "<div>Range with '[' and ']'</div>\n" +
            "<div>EX3: '[B,A]' ']30,45[' '[G3,G8['</div>\n" +
            "</li>\n" +
            "<li>\n" +
            "<div>More or less syntax</div>\n" +
            "<div>EX4: 'F5+-2' '55+-3'</div>\n" +
            "</li>\n" +
            "</ul></html>";

    /**
     * Same range syntax as the spectral type hint, with luminosity class examples. The comparison
     * signs are escaped the same way.
     */
    static final String STAR_LUMINOSITY_HINT = "<html>" +
            "<div>Choose one luminosity or a range. Range syntax is:</div>\n" +
            "<ul>\n" +
            "<li>\n" +
            "<div>Less than or More than using &lt; or &lt;= or &gt; or &gt;=</div>\n" +
            "<div>EX1: '&gt; I' '&lt;= VI' '&gt;= 50'</div>\n" +
            "</li>\n" +
            "<li>\n" +
            "<div>Range with lower and upper value separated by 'to'</div>\n" +
            "<div>EX2: 'I to III' '30 to 45'</div>\n" +
            "</li>\n" +
            "<li>\n" +
            "<div>Range with '[' and ']'</div>\n" +
            "<div>EX3: '[I,IV]' ']30,45[' '[Ia,II['</div>\n" +
            "</li>\n" +
            "<li>\n" +
            "<div>More or less syntax</div>\n" +
            "<div>EX4: 'II+-2' '55+-3'</div>\n" +
            "</li>\n" +
            "</ul></html>";

    //<editor-fold desc="Workers">
    public void startIconWorker(Icon icon) {
        // A worker started earlier is not cancelled here. Only the latest one remains reachable by
        // stopIconWorker.
        this.iconWorker = new IconWorker(this, icon);
        this.iconWorker.execute();
    }

    public void stopIconWorker() {
        if (null != this.iconWorker) {
            this.iconWorker.cancel(true);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Window stuff">


    public void removeTab() {
        // Stops the worker first, so it does not keep running for a panel that is no longer shown.
        this.stopIconWorker();
        SphereApp.removeTab(this);
    }
    //</editor-fold>

    //<editor-fold desc="Menus">

    public void addMenu(String name) {

        // A LinkedHashMap keeps menus in the order they were added. Reusing a name replaces the
        // menu with a fresh, empty one.
        if (menus == null) {
            menus = new LinkedHashMap<>();
        }

        menus.put(name, new SphereMenu());
    }
    //</editor-fold>

    //<editor-fold desc="Getters/Setters">
    public IconWorker getIconWorker() {
        return iconWorker;
    }

    public void setIconWorker(IconWorker iconWorker) {
        this.iconWorker = iconWorker;
    }

    public SphereDesktopPane getDesktopPane() {
        return desktopPane;
    }

    public void setDesktopPane(SphereDesktopPane desktopPane) {
        this.desktopPane = desktopPane;
    }

    public Map<String, SphereMenu> getMenus() {
        return menus;
    }

    public void setMenus(Map<String, SphereMenu> menus) {
        this.menus = menus;
    }

    public SphereMenu getMenu(String label) {
        if (menus == null) {
            return null;
        }
        return menus.get(label);
    }

    /**
     * Looks the action up in the shared registry by name and returns whatever it holds.
     */
    public Action getAction(String actionName) {
        return SphereActions.getInstance().get(actionName);
    }
    //</editor-fold>

    public void reload(ActionEvent actionEvent){
        this.reload();
    }

    public void reload(){

    }
}
