/*
 * Embeds a JavaFX scene in a Swing panel by loading an FXML layout with its resource bundle and a
 * SphereFXController built from the given preferences. The scene is built once in the constructor,
 * and getController returns the controller the loader created.
 */
package fr.torsator.ipag.sphere.client.recipe.view;

import fr.jmmc.jmcs.data.preference.Preferences;
import fr.torsator.ipag.sphere.client.recipe.SphereFXController;

import java.io.InputStream;
import java.util.ResourceBundle;

import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.util.Callback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Graphic user interface: SphereFXController
 *
 */
public class FXRecipePanel extends JFXPanel {

    // Class implementation
    /**
     * Logger
     */
    private final static Logger LOG = LoggerFactory.getLogger(FXRecipePanel.class);

    private SphereFXController controller;

    /**
     * Public and non-final, but the names below are computed once when the class is initialised,
     * e.g. ExecutableRecipe.fxml and ExecutableRecipe.xsd. A later change affects only the bundle
     * lookup in createScene.
     */
    public static String RESOURCE_NAME = "ExecutableRecipe";
    private final static String FXML_RESOURCE_PATTERN = "%s.fxml";
    private final static String SCHEMA_RESOURCE_PATTERN = "%s.xsd";

    public final static String SCHEMA_RESOURCE_NAME = String.format(SCHEMA_RESOURCE_PATTERN, RESOURCE_NAME);
    public final static String FXML_RESOURCE_NAME = String.format(FXML_RESOURCE_PATTERN, RESOURCE_NAME);

    /**
     * Create a FXRecipePanel using default preferences
     * @throws Exception
     */
    public FXRecipePanel() throws Exception {
        this(null);
    }

    /**
     * Create a FXRecipePanel using given preferences
     * @throws Exception
     */
    public FXRecipePanel(final Preferences prefs) throws Exception {
        Scene scene = createScene(prefs);
        setScene(scene);
    }

    // Methods
    private Scene createScene(final Preferences prefs) throws Exception {
        ResourceBundle bundle = ResourceBundle.getBundle(FXRecipePanel.RESOURCE_NAME);

        // The FXML is resolved relative to the SphereFXController class, not this one.
        final InputStream resourceAsStream = SphereFXController.class.getResourceAsStream(FXRecipePanel.FXML_RESOURCE_NAME);
        FXMLLoader fxmlLoader = new FXMLLoader();

        // Ignores the requested class, so every controller request gets a new SphereFXController.
        // The preferences are null when the panel is built through the no-argument constructor.
        fxmlLoader.setControllerFactory(new Callback<Class<?>, Object>() {
            @Override
            public Object call(final Class<?> controllerClass) {
                // create controller with given preferences:
                return new SphereFXController(prefs);
            }
        });

        fxmlLoader.setResources(bundle);

        final Parent root;
        // The stream is closed whether or not loading succeeds.
        try {
            root = (Parent) fxmlLoader.load(resourceAsStream);
        } finally {
            if (resourceAsStream != null) {
                resourceAsStream.close();
            }
        }
        // Only valid after load, which is when the factory has created the controller.
        controller = (SphereFXController) fxmlLoader.getController();

        return new Scene(root);
    }

    public SphereFXController getController() {
        return controller;
    }

}
