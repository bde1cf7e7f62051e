package fr.torsator.ipag.sphere.client.api;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PreferencesTest {

    @TempDir
    static Path home;

    @Test
    void defaultsPointTheServerAtThisMachineOnThePortSetting() throws Exception {
        System.setProperty("user.home", home.toString());
        System.setProperty("sphere.server.port", "18080");
        Preferences prefs = Preferences.getInstance();

        assertEquals("http://localhost:18080/sphere-server/webresources", prefs.getPreference("sphere.server.url.actual"));
        assertEquals(prefs.getPreference("sphere.server.url"), prefs.getPreference("sphere.server.url.actual"));
        assertEquals(prefs.getPreferencesVersionNumber(), prefs.getPreferenceAsInt("sphere.preferences.version"));
        assertEquals(1280, prefs.getPreferenceAsInt("location.width"));
        assertFalse(prefs.getPreferenceAsBoolean("sphere.server.auto_update"));
        assertNull(prefs.getPreference("sphere.user.workspace_id", true));
    }
}
