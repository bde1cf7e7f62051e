/*
 * A popup menu that carries a map of caller-defined properties, such as the data the menu was
 * opened for. Its item actions can read those properties back from their event with
 * getActionMenuProperty. findItem finds items by label and occurrence, so a menu can hold several
 * items with the same text.
 */
package fr.torsator.ipag.sphere.client.ui;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.border.EmptyBorder;

public class SphereMenu extends JPopupMenu {

    protected Map<String, Object> properties = new HashMap<>();

    private static final long serialVersionUID = 1L;

    public SphereMenu() {
        this.init();
    }

    /**
     * Starts hidden, with a 2-pixel empty border above and below the items.
     */
    public void init() {
        this.setBorder(new EmptyBorder(2, 0, 2, 0));
        this.setVisible(false);
    }

    public JMenuItem findItem(String label) {
        return this.findItem(label, null);
    }

    /**
     * n is the zero-based occurrence of label, and null means the first. With two "Open" items,
     * n=1 returns the second. Returns null when there are fewer matches; separators and other
     * non-item elements are skipped.
     */
    public JMenuItem findItem(String label, Integer n) {

        if (n == null) {
            n = 0;
        }

        Integer matchNb = 0;

        for (MenuElement me : this.getSubElements()) {
            if (me instanceof JMenuItem && ((JMenuItem) me).getText().equals(label)) {
                if (matchNb.equals(n)) {
                    return (JMenuItem) me;
                }

                matchNb++;
            }
        }

        return null;
    }

    public void show(MouseEvent e) {
        this.show(e.getComponent(), e.getX(), e.getY());
    }

    //<editor-fold desc="Getters/Setters">
    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

    /**
     * The cast is unchecked, so a wrong T only fails, with a ClassCastException, where the caller
     * uses the value.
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

    //<editor-fold desc="Static">
    public static <T> T getActionMenuProperty(ActionEvent e, String key) {
        T property = null;
        if (e.getSource() instanceof JMenuItem && ((JMenuItem) e.getSource()).getParent() instanceof SphereMenu) {
            SphereMenu menu = (SphereMenu) ((JMenuItem) e.getSource()).getParent();

            property = menu.getProperty(key);
        }

        return property;
    }
//</editor-fold>
}
