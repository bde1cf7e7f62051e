package fr.torsator.ipag.sphere.client.api;

import fr.jmmc.jmcs.data.preference.PreferencesException;

import java.nio.file.Path;

/**
 * The client preferences (a singleton): defaults for every key the client reads, overridden by the
 * user's preference file. The server URLs default to a server on this machine, on the port given
 * by the system property sphere.server.port (8080 when unset).
 */
public class Preferences extends fr.jmmc.jmcs.data.preference.Preferences {

    /** version of this preference set; SphereApp migrates older stored versions (3, 4) up to it */
    private static final int PREFERENCES_VERSION = 5;

    /** singleton */
    private static Preferences instance = null;

    protected Preferences() {
        super();
    }

    public static synchronized Preferences getInstance() {
        if (instance == null) {
            instance = new Preferences();
        }
        return instance;
    }

    @Override
    protected void setDefaultPreferences() throws PreferencesException {
        final String server = "http://localhost:" + Integer.getInteger("sphere.server.port", 8080);
        setDefaultPreference("sphere.preferences.version", PREFERENCES_VERSION);
        setDefaultPreference("sphere.server.url", server + "/sphere-server/webresources");
        setDefaultPreference("sphere.server.url_dev", server + "/sphere-server-dev/webresources");
        setDefaultPreference("sphere.server.url.actual", server + "/sphere-server/webresources");
        setDefaultPreference("sphere.server.auto_update", true);
        setDefaultPreference("sphere.server.compress_downloads", false);
        setDefaultPreference("sphere.project.name", "sphere");
        setDefaultPreference("sphere.doc_url", server + "/sphere-server/");
        setDefaultPreference("taskpane.animate", false);
        setDefaultPreference("java.lookandfeel", "Metal");
        setDefaultPreference("location.x", "");
        setDefaultPreference("location.y", "");
        setDefaultPreference("location.width", 1280);
        setDefaultPreference("location.height", 860);
        setDefaultPreference("extended.state", 0);
        setDefaultPreference("sphere.user.last_login", "");
        setDefaultPreference("sphere.user.credentials", "");
        setDefaultPreference("sphere.user.store_credentials", false);
        setDefaultPreference("sphere.remote_x.use", false);
        setDefaultPreference("sphere.remote_x.display", "");
        setDefaultPreference("sphere.importpath", "");
        setDefaultPreference("sphere.datapath", "");
        setDefaultPreference("sphere.local.recipe.project.home", Path.of(System.getProperty("user.home"), "sphere-exec"));
        setDefaultPreference("recipe.editor.tooltip.duration", 5);
        setDefaultPreference("recipe.editor.editable", false);
        // left unset, their absence has a meaning: sphere.user.workspace_{id,name,group} (no
        // workspace), dock (bundled layout), sphere.grid.node (first node), sphere.user.*.model and
        // sphere.user.*.sorter (default model and sorter)
    }

    @Override
    protected String getPreferenceFilename() {
        return ".sphere-client.properties";
    }

    @Override
    public int getPreferencesVersionNumber() {
        return PREFERENCES_VERSION;
    }
}
