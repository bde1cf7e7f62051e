/*
 * Checked exception with an optional message, unrelated to OutOfRangeException.
 */
package fr.torsator.ipag.sphere.api;

public class NotARangeException extends Exception {

    public NotARangeException() {
    }

    public NotARangeException(String msg) {
        super(msg);
    }
}
