/*
 * Checked exception thrown by the merge operations, carrying a message and its underlying cause.
 */
package fr.torsator.ipag.sphere.client.ui.workspace;

@SuppressWarnings("serial")
public class MergeToDatabaseException extends Exception {

    public MergeToDatabaseException(String msg, Throwable e) {
        super(msg, e);
    }
}
