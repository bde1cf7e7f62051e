/*
 * Stand-in for the jmcs library's PreferencesException: the checked error of setting or saving preferences.
 * Written from the project's callers only.
 */
package fr.jmmc.jmcs.data.preference;

public class PreferencesException extends Exception {

    private static final long serialVersionUID = 1L;

    public PreferencesException(final String message) {
        super(message);
    }

    public PreferencesException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
