/*
 * Stand-in for the jmcs library's StatusBar: a one-line message bar; the static show(String) sets the text of the
 * last created bar (and does nothing while none exists). Written from the project's callers only.
 */
package fr.jmmc.jmcs.gui.component;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class StatusBar extends JPanel {

    private static final long serialVersionUID = 1L;

    private static StatusBar current;

    private final JLabel label = new JLabel(" ");

    public StatusBar() {
        super(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        add(label, BorderLayout.CENTER);
        current = this;
    }

    public static void show(final String message) {
        if (current != null) {
            current.label.setText(message);
        }
    }
}
