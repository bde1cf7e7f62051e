/*
 * Stand-in for the jmcs library's MessagePane: standard message dialogs. Written from the project's callers only.
 */
package fr.jmmc.jmcs.gui.component;

import fr.jmmc.jmcs.App;

import javax.swing.JOptionPane;

public final class MessagePane {

    private MessagePane() {
    }

    /** @return true if the user agrees to overwrite the given file */
    public static boolean showConfirmFileOverwrite(final String fileName) {
        return JOptionPane.showConfirmDialog(App.getFrame(), "File \"" + fileName + "\" already exists. Overwrite it?",
                "Overwrite file", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
    }
}
