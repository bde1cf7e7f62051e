/*
 * A menu item that carries a map of caller-defined properties alongside the standard item. The
 * constructors mirror the standard item's constructors without adding anything. getProperty
 * returns a value cast to the caller's type.
 */
package fr.torsator.ipag.sphere.client.ui;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;

public class SphereMenuItem extends JMenuItem {

    protected Map<String, Object> properties = new HashMap<>();

    private static final long serialVersionUID = 1L;

    public SphereMenuItem() {
        super();
    }

    public SphereMenuItem(Action a) {
        super(a);
    }
    
    public SphereMenuItem(Icon icon) {
        super(icon);
    }

    public SphereMenuItem(String text, Icon icon) {
        super(text, icon);
    }

    public SphereMenuItem(String text, int mnemonic) {
        super(text, mnemonic);
    }

    public SphereMenuItem(String text) {
        super(text);
    }

    //<editor-fold desc="getter/setter">
    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

    /**
     * The cast is unchecked, so a wrong T fails only where the returned value is used.
     */
    public <T> T getProperty(String key) {
        if (properties.get(key) == null) {
            return null;
        }

        return (T) properties.get(key);
    }

    public void setProperty(String key, Object value) {
        this.properties.put(key, value);
    }
    //</editor-fold>
}
