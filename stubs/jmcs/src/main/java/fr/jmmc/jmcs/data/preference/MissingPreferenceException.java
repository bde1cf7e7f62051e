/*
 * Stand-in for the jmcs library's MissingPreferenceException: the unchecked error of reading a preference that
 * has no value. Written from the project's callers only.
 */
package fr.jmmc.jmcs.data.preference;

public class MissingPreferenceException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public MissingPreferenceException(final String key) {
        super("missing preference: " + key);
    }
}
