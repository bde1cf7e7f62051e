/*
 * Stand-in for the jmcs library's CommonPreferences: the general-purpose shared preference set. Written from the
 * project's callers only.
 */
package fr.jmmc.jmcs.data.preference;

public final class CommonPreferences extends Preferences {

    private static CommonPreferences instance;

    private CommonPreferences() {
        super();
    }

    public static synchronized CommonPreferences getInstance() {
        if (instance == null) {
            instance = new CommonPreferences();
        }
        return instance;
    }

    @Override
    protected void setDefaultPreferences() {
    }

    @Override
    protected String getPreferenceFilename() {
        return ".jmcs-common.properties";
    }

    @Override
    public int getPreferencesVersionNumber() {
        return 1;
    }
}
