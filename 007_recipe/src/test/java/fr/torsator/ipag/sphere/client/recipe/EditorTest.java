/*
 * Drives the JavaFX recipe editor embedded in a Swing frame. Each test writes a recipe folder
 * (ExecutableRecipe.xml, main.py, util.py), shows FXRecipePanel in a JFrame and loads the folder
 * through the controller's private doLoadFiles and doLoad, as the Load button does. Every access
 * to the controller or to scene nodes goes through fx(), which runs the work on the FX thread and
 * waits for it, and settle() lets queued work and a few pulses pass. Tests then check the recipe
 * as the controller rebuilds it and as the scene saves it, the main-script check against the
 * parameters, and the script tree's context menu actions with the events they fire.
 */
package fr.torsator.ipag.sphere.client.recipe;

import static org.junit.jupiter.api.Assertions.*;

import fr.jmmc.jmcs.data.preference.CommonPreferences;
import fr.torsator.ipag.sphere.client.recipe.action.Actions;
import fr.torsator.ipag.sphere.client.recipe.action.EditScriptActionEvent;
import fr.torsator.ipag.sphere.client.recipe.view.FXRecipePanel;
import fr.torsator.ipag.sphere.client.recipe.view.ParameterTableView;
import fr.torsator.ipag.sphere.client.recipe.view.ScriptFileTreeView;
import fr.torsator.ipag.sphere.common.process.language.RecipeLanguage;
import fr.torsator.ipag.sphere.common.util.ExecutableRecipeHandler;
import fr.torsator.ipag.sphere.object.recipe.ExecutableRecipe;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The editor as SwingProto shows it (needs a display: run under xvfb-run), on a recipe loaded from a local folder. */
class EditorTest {

    /**
     * A new folder for each test, so the script names start out free.
     */
    @TempDir
    Path folder;
    SphereFXController controller;
    Parent root;
    ScriptFileTreeView tree;
    /**
     * Filled by the handler on the FX thread and read only after settle().
     */
    final List<Object> events = new ArrayList<>();

    /**
     * get() rethrows any failure wrapped in an ExecutionException and gives up after 30 s; calling
     * this from the FX thread would block that thread, so the task could never run.
     */
    static <T> T fx(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        Platform.runLater(task);
        return task.get(30, TimeUnit.SECONDS);
    }

    /** lets the queued runLater work and a few pulses pass */
    static void settle() throws Exception {
        // runLater tasks run in the order posted, so each empty task returns only after earlier
        // queued work; five rounds with 100 ms sleeps take about half a second.
        for (int i = 0; i < 5; i++) {
            fx(() -> null);
            Thread.sleep(100);
        }
    }

    @BeforeEach
    void loadRecipe() throws Exception {
        Files.writeString(folder.resolve("ExecutableRecipe.xml"), RecipeXmlTest.resource("recipe.xml"));
        Files.writeString(folder.resolve("main.py"), RecipeXmlTest.resource("main.py"));
        Files.writeString(folder.resolve("util.py"), "x = 1\n");
        // Set before the panel is built, since the panel is given these same preferences.
        CommonPreferences.getInstance().setPreference("recipe.editor.editable", true);
        JFrame frame = new JFrame();
        // Creating a JFXPanel starts the JavaFX runtime, which Platform.runLater in fx() needs.
        SwingUtilities.invokeAndWait(() -> new JFXPanel());
        FXRecipePanel panel = fx(() -> new FXRecipePanel(CommonPreferences.getInstance()));
        // The frame is shown so that the scene is laid out; the tree cells looked up later exist
        // only then.
        SwingUtilities.invokeAndWait(() -> { frame.add(panel); frame.pack(); frame.setVisible(true); });
        controller = panel.getController();
        root = panel.getScene().getRoot();
        settle();
        // what the Load button does once a file is chosen
        File recipeFile = folder.resolve("ExecutableRecipe.xml").toFile();
        InputStream elementOnly = new ByteArrayInputStream(RecipeXmlTest.elementOnly(Files.readString(recipeFile.toPath())).getBytes(StandardCharsets.UTF_8));
        fx(() -> {
            // doLoadFiles gets the file before doLoad reads the stream, both in one FX task.
            invoke("doLoadFiles", File.class, recipeFile);
            return invoke("doLoad", InputStream.class, elementOnly);
        });
        settle();
        tree = (ScriptFileTreeView) fx(() -> root.lookup("#scriptFileTreeView"));
        // The handler is registered on SCRIPT_EVENT_TYPE, and the later checks show it also
        // receives the copy, paste, new, browse, delete, set-main and edit events.
        tree.addEventHandler(Actions.SCRIPT_EVENT_TYPE, e -> events.add(e.getEventType()));
    }

    Object invoke(String name, Class<?> type, Object arg) throws Exception {
        // getDeclaredMethod finds private methods of SphereFXController itself, matching this
        // exact parameter type; setAccessible lets a private one be called.
        Method m = SphereFXController.class.getDeclaredMethod(name, type);
        m.setAccessible(true);
        return m.invoke(controller, arg);
    }

    @Test
    void loadedRecipeIsShownAndSavedBack() throws Exception {
        ExecutableRecipe saved = fx(() -> controller.getExecutableRecipe());
        ExecutableRecipe original = new ExecutableRecipeHandler().unmarshal(RecipeXmlTest.resource("recipe.xml"));
        // the binary field shows the path of the language found from the recipe binary
        assertEquals(RecipeLanguage.Language.python3.getEscapedBinaryPath(), saved.getExecutable().getBinary().getValue());
        // The binary is set back to the original value so that the later comparison covers only
        // the other fields.
        saved.getExecutable().getBinary().setValue(original.getExecutable().getBinary().getValue());
        // frame types used by frames are listed too (LOG comes from the extra output frame)
        assertEquals(List.of("RAW", "MEAN", "LOG"), saved.getFrameTypes().getFrameType().stream().map(t -> t.getName()).collect(java.util.stream.Collectors.toList()));
        // LOG is dropped (index 2) because the original lists only RAW and MEAN.
        saved.getFrameTypes().getFrameType().remove(2);
        ExecutableRecipeHandler handler = new ExecutableRecipeHandler();
        // Comparing the marshalled text checks that every other field survived the load.
        assertEquals(handler.marshal(original), handler.marshal(saved));

        File file = folder.resolve("saved.xml").toFile();
        // DomExecutableRecipe reads the recipe from the scene nodes and writes it to the file,
        // which is parsed back.
        fx(() -> { new DomExecutableRecipe(root).save(file); return null; });
        assertEquals("irdis_demo", handler.unmarshal(file).getRecipe().getName());
    }

    @Test
    void mainScriptUsageIsCheckedAgainstTheParameters() throws Exception {
        // The check runs on the first listed script, opened for editing.
        Path main = tree.getPathes()[0];
        fx(() -> { controller.handle(new EditScriptActionEvent(main, tree)); return null; });
        settle();
        assertTrue(fx(() -> controller.validateCode()));
        fx(() -> { ((ParameterTableView) root.lookup("#parameterTableView")).add("offset", "", "0", "int", ""); return null; });
        // Adding a parameter makes the same check fail, so the script is checked against the
        // parameter table.
        assertFalse(fx(() -> controller.validateCode()));
    }

    private void menu(String fileName, String item) throws Exception {
        fx(() -> {
            // Only top-level items are searched, and the matching one is selected.
            for (TreeItem<ScriptFileTreeView.PathNode> i : tree.getRoot().getChildren()) {
                if (i.getValue().getPath().getFileName().toString().equals(fileName)) {
                    tree.getSelectionModel().select(i);
                }
            }
            for (Node n : tree.lookupAll(".script-tree-cell")) {
                TreeCell<?> cell = (TreeCell<?>) n;
                // Any leaf cell's menu is used; the action works on the selected item, which is
                // why the selection comes first.
                if (cell.getTreeItem() != null && cell.getTreeItem().isLeaf()) {
                    for (MenuItem m : cell.getContextMenu().getItems()) {
                        if (m.getText().equals(item)) {
                            m.fire();
                            return null;
                        }
                    }
                }
            }
            // Thrown inside the FX task, so it reaches the test wrapped by fx().
            throw new AssertionError("no menu item " + item);
        });
        settle();
    }

    @Test
    void scriptTreeActionsChangeTheRecipeFolder() throws Exception {
        assertEquals(2, tree.getPathes().length);
        // Item texts are matched with their mnemonic underscores.
        menu("util.py", "D_uplicate script");
        // util.py exists, so the copy takes util_1.py with the same content.
        assertEquals("x = 1\n", Files.readString(folder.resolve("util_1.py")));
        menu("util.py", "_Add script");
        assertTrue(Files.exists(folder.resolve("script.py")));
        menu("util_1.py", "_Delete script");
        assertFalse(Files.exists(folder.resolve("util_1.py")));
        menu("script.py", "Set _main");
        assertEquals(folder.resolve("script.py").toString(), tree.getMainScript().toString());
        menu("script.py", "_Edit script");
        // util.py, main.py and script.py remain after util_1.py was deleted.
        assertEquals(3, tree.getPathes().length);
        // Duplicating fires COPY, BROWSE, PASTE, BROWSE, and adding fires NEW, BROWSE. Deleting,
        // setting the main script and editing each fire one event, with no BROWSE after them.
        assertEquals(List.of(Actions.COPY_SCRIPT_EVENT_TYPE, Actions.BROWSE_SCRIPT_EVENT_TYPE, Actions.PASTE_SCRIPT_EVENT_TYPE, Actions.BROWSE_SCRIPT_EVENT_TYPE,
                Actions.NEW_SCRIPT_EVENT_TYPE, Actions.BROWSE_SCRIPT_EVENT_TYPE, Actions.DELETE_SCRIPT_EVENT_TYPE,
                Actions.SET_MAIN_SCRIPT_EVENT_TYPE, Actions.EDIT_SCRIPT_EVENT_TYPE), events);
    }
}
