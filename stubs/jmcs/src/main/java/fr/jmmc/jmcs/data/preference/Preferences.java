/*
 * Stand-in for the jmcs library's Preferences: a key/value preference store kept in memory and saved to a
 * properties file in the user's home. Subclasses give the defaults, the file name and their version number.
 * Written from the project's callers only.
 */
package fr.jmmc.jmcs.data.preference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Preferences {

    private static final Logger log = LoggerFactory.getLogger(Preferences.class);

    private final Properties properties = new Properties();

    /** Sets the defaults, then overrides them with the user's preference file if it exists */
    protected Preferences() {
        try {
            setDefaultPreferences();
        } catch (PreferencesException e) {
            log.warn("default preferences not set", e);
        }
        final File file = getPreferenceFile();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                log.warn("cannot read preference file " + file, e);
            }
        }
    }

    /** Hook: sets the default preferences through setDefaultPreference() */
    protected abstract void setDefaultPreferences() throws PreferencesException;

    /** Hook: the preference file name, in the user's home */
    protected abstract String getPreferenceFilename();

    /** Hook: the version number of this preference set */
    public abstract int getPreferencesVersionNumber();

    protected void setDefaultPreference(final Object key, final Object value) {
        properties.setProperty(String.valueOf(key), String.valueOf(value));
    }

    /** @throws MissingPreferenceException if the key has no value */
    public String getPreference(final Object key) {
        return getPreference(key, false);
    }

    /** @return the value, or null for a missing key when ignoreMissing is true */
    public String getPreference(final Object key, final boolean ignoreMissing) {
        final String value = properties.getProperty(String.valueOf(key));
        if (value == null && !ignoreMissing) {
            throw new MissingPreferenceException(String.valueOf(key));
        }
        return value;
    }

    public boolean getPreferenceAsBoolean(final Object key) {
        return Boolean.parseBoolean(getPreference(key));
    }

    public int getPreferenceAsInt(final Object key) {
        return Integer.parseInt(getPreference(key));
    }

    /** Sets the value in memory; saveToFile() persists it */
    public void setPreference(final Object key, final Object value) throws PreferencesException {
        properties.setProperty(String.valueOf(key), String.valueOf(value));
    }

    /** Writes every preference to the user's preference file */
    public void saveToFile() throws PreferencesException {
        final File file = getPreferenceFile();
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, getClass().getName() + " version " + getPreferencesVersionNumber());
        } catch (IOException e) {
            throw new PreferencesException("cannot write preference file " + file, e);
        }
    }

    private File getPreferenceFile() {
        return new File(System.getProperty("user.home"), getPreferenceFilename());
    }
}
