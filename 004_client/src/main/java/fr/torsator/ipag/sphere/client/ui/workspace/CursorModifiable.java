package fr.torsator.ipag.sphere.client.ui.workspace;

import java.awt.Cursor;

/**
 * Small interface to define cursor modification
 */
public interface CursorModifiable {
    /**
     * Both methods match java.awt.Component's signatures, so any AWT component subclass satisfies
     * this interface.
     */
    public void setCursor(Cursor cursor);

    public void validate();
}
