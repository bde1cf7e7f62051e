/*
 * Starts a standalone Swing window that hosts the JavaFX recipe panel, and holds resource names
 * used elsewhere. main fixes the default locale and moves to the Swing event thread.
 * initAndShowGUI shows the frame, starts the JavaFX toolkit and stores two preferences. It then
 * builds FXRecipePanel on the JavaFX thread and hands it back to the Swing thread to be added to
 * the frame. The schema and FXML names derive from RESOURCE_NAME, giving ExecutableRecipe.xsd and
 * ExecutableRecipe.fxml.
 */
package fr.torsator.ipag.sphere.client.recipe;

import fr.jmmc.jmcs.data.preference.CommonPreferences;
import fr.jmmc.jmcs.data.preference.Preferences;
import fr.jmmc.jmcs.data.preference.PreferencesException;
import fr.torsator.ipag.sphere.client.recipe.view.FXRecipePanel;

import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class SwingProto {

    public static String RESOURCE_NAME = "ExecutableRecipe";

    private static final String FXML_RESOURCE_PATTERN = "%s.fxml";
    private static final String SCHEMA_RESOURCE_PATTERN = "%s.xsd";
    /**
     * Computed once at class initialisation, so changing the non-final RESOURCE_NAME later does
     * not change these names.
     */
    public static final String SCHEMA_RESOURCE_NAME = String.format(SCHEMA_RESOURCE_PATTERN, SwingProto.RESOURCE_NAME);
    public static final String FXML_RESOURCE_NAME = String.format(FXML_RESOURCE_PATTERN, SwingProto.RESOURCE_NAME);

    private static void initAndShowGUI() {
        // This method is invoked on Swing thread
        JFrame frame = new JFrame("Recipe Manager Prototype");
        // creating a JFXPanel initializes the JavaFX toolkit
        new JFXPanel();
        // Initial size only; pack resizes the frame to fit the panel once it is added.
        frame.setSize(300, 200);
        frame.setVisible(true);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        //TEST preferences
        final Preferences prefs = CommonPreferences.getInstance();
        try {
            final String TOOLTIP_DURATION_PREFERENCE = "recipe.editor.tooltip.duration";
            final String EDITABLE_PREFERENCE = "recipe.editor.editable";
            // Fixed test values, a tooltip duration of 15 and an editable editor, are written
            // before the panel is given prefs.
            prefs.setPreference(TOOLTIP_DURATION_PREFERENCE, 15);
            prefs.setPreference(EDITABLE_PREFERENCE, true);
        } catch (PreferencesException ex) {
            System.out.println("unexpected error :" + ex.getMessage());
            ex.printStackTrace();
        }
        
        // the recipe panel is built on the JavaFX thread
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    final JFXPanel fxPanel = new FXRecipePanel(prefs);

                    // Swing components may only be changed on the Swing event thread, so adding
                    // the panel is posted back there.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            frame.add(fxPanel);
                            frame.pack();
                        }
                    });
                } catch (Exception ex) {
                    // Any failure while building the panel is logged at SEVERE, and the frame
                    // stays empty.
                    Logger.getLogger(SwingProto.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

    }

    public static void main(String[] args) {
        // Set before any window opens, so bundles looked up later with the default locale, such as
        // ErrorMessages, prefer English.
        Locale.setDefault(Locale.ENGLISH);

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                initAndShowGUI();
            }
        });

    }

}
