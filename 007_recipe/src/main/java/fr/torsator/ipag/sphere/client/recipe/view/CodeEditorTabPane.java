/*
 * Manages one tab per open script, each tab titled with its file name and holding a CodeEditor.
 * Tabs are found by title alone, so a lookup both returns and selects the tab, and a path whose
 * file name matches an open tab reuses that tab. New tabs are filled either through the
 * PathBrowser given to setBrowser or, for the main recipe, from a ScriptCode passed to setCode.
 * One language is applied to all editors. updateTabs reloads modified files from disk, and save
 * writes every tab back.
 */
package fr.torsator.ipag.sphere.client.recipe.view;

import fr.torsator.ipag.sphere.client.api.PathBrowser;
import fr.torsator.ipag.sphere.common.process.language.RecipeLanguage;
import fr.torsator.ipag.sphere.object.ScriptCode;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Set;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.input.KeyEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CodeEditorTabPane extends TabPane implements ChangeListener<String> {

    // Class implementation
    /**
     * Logger
     */
    private final static Logger LOG = LoggerFactory.getLogger(CodeEditorTabPane.class);

    private PathBrowser browser;
    /**
     * Applied to the main recipe tab opened by setCode, to tabs opened later, and to all open tabs
     * when setLanguage is called.
     */
    private RecipeLanguage codeLanguage = RecipeLanguage.UNKNOWN;

    private Tab mainTab;

    /**
     * Clearing the content detaches the editor before removal. Returns the removed tab, or null
     * when no tab has that file name.
     */
    public ScriptTab closeTab(final Path path) {
        String fileName = path.getFileName().toString();
        ScriptTab selectedTab = getTab(fileName);
        if (selectedTab != null) {
            selectedTab.setContent(null);
            getTabs().remove(selectedTab);
        }
        return selectedTab;
    }

    public void closeTabs(final Set<Path> deleted) {
        for (Path p : deleted) {
            closeTab(p);
        }
    }

    /**
     * Only building the ScriptPath can throw the declared IOException.
     */
    public ScriptTab openTab(final Path path) throws IOException {
        return openTab(new PathBrowser.ScriptPath(path));
    }

    /**
     * An already open tab is selected as it is, without reloading its file.
     */
    public ScriptTab openTab(final PathBrowser.ScriptPath path) {
        String fileName = path.getFileName().toString();
        ScriptTab selectedTab = getTab(fileName);
        if (selectedTab == null) {
            // open source for the given path:
            selectedTab = addTab(path);
        }
        // ensure tab is displayed
        getSelectionModel().select(selectedTab);
        return selectedTab;
    }

    /**
     * Unlike the public overload, an existing tab has its text replaced by the given code, and a
     * new editor is filled from that code instead of from the browser.
     */
    private ScriptTab openTab(final PathBrowser.ScriptPath path, final ScriptCode code) {
        String fileName = path.getFileName().toString();
        ScriptTab selectedTab = getTab(fileName);
        if (selectedTab == null) {
            selectedTab = addEmptyTab(path);
            final CodeEditor editor = new CodeEditor(path);
            selectedTab.setContent(editor);
        }
        // load source into editor:
        final CodeEditor editor = (CodeEditor) selectedTab.getContent();
        editor.setCode(codeLanguage, code);
        // ensure tab is displayed
        getSelectionModel().select(selectedTab);
        return selectedTab;
    }

    /**
     * Selecting the match is a side effect shared by closeTab, openTab, getCode and updateTabs.
     * The first tab whose title equals the file name wins.
     */
    public ScriptTab getTab(final String fileName) {
        Tab selectedTab = null;
        for (Tab t : getTabs()) {
            if (t.getText().equals(fileName)) {
                getSelectionModel().select(t);
                selectedTab = t;
                break;
            }
        }
        return (ScriptTab) selectedTab;
    }

    private ScriptTab addTab(final PathBrowser.ScriptPath path) {
        ScriptTab selectedTab = addEmptyTab(path);
        final CodeEditor editor = new CodeEditor(path);
        // The language is set before browser.load receives the editor. An IOException or a null
        // browser is only logged, and the tab stays open.
        editor.setLanguage(codeLanguage);
        selectedTab.setContent(editor);
        if (browser != null) {
            try {
                browser.load(path.getAbsolutePath(), editor);
            } catch (IOException ex) {
                LOG.error("unexpected error: {}", ex.getMessage(), ex);
            }
        } else {
            LOG.warn("unexpected null browser");
        }
        return selectedTab;
    }

    private ScriptTab addEmptyTab(final PathBrowser.ScriptPath path) {
        ScriptTab selectedTab = new ScriptTab(path);
        getTabs().add(selectedTab);
        return selectedTab;
    }

    public void setBrowser(final PathBrowser browser) {
        this.browser = browser;
    }

    /**
     * Every tab's content is cast to CodeEditor, so each open tab must hold one.
     */
    public final void setLanguage(final RecipeLanguage codeLanguage) {
        this.codeLanguage = codeLanguage;
        // change language for opened tabs and code editors
        for (Tab t : getTabs()) {
            CodeEditor editor = (CodeEditor) t.getContent();
            editor.setLanguage(codeLanguage);
        }
    }

    public ScriptCode getCode(final Path path) {
        // Throws IllegalArgumentException both for a null path and when no tab has the path's file
        // name. Otherwise it returns the editor's code with its current text.
        if (path == null) {
            throw new IllegalArgumentException("unexpected null path argument");
        }

        ScriptCode code = null;
        ScriptTab tab = getTab(path.getFileName().toString());
        if (tab != null) {
            code = tab.getCode();
        } else {
            throw new IllegalArgumentException("not editor for " + path);
        }
        return code;
    }

    /**
     * Requires setBrowser to have been called with a non-null browser.
     */
    public Collection<? extends Path> getLocalScriptPathes() throws IOException {
        return browser.listLocalPathes();
    }

    /**
     * The main tab is opened with the previous pane language, then setLanguage applies
     * codeLanguage to every tab. If building the ScriptPath throws an IOException, it is logged
     * and only the language update happens.
     */
    public void setCode(final Path relativeRecipePath, final RecipeLanguage codeLanguage, final ScriptCode code) {
        try {
            final PathBrowser.ScriptPath scriptPath = new PathBrowser.ScriptPath(relativeRecipePath);
            // open the main recipe tab with the given code
            mainTab = openTab(scriptPath, code);
        } catch (IOException ex) {
            LOG.error("unexpected error: {}", ex.getMessage(), ex);
        }
        // update the language
        setLanguage(codeLanguage);
    }

    @Override
    public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
        LOG.debug("changed {}", observable.getValue());
    }

    /**
     * Paths without an open tab are skipped. For the others the editor text is reloaded from disk,
     * discarding edits not yet saved.
     */
    public void updateTabs(final Set<Path> modified) {
        for (Path p : modified) {
            final ScriptTab tab = getTab(p.getFileName().toString());
            if (tab != null) {
                tab.updateCode();
            }
        }
    }

    /**
     * Each tab is saved on its own: a failure is logged with the tab title and the loop moves on
     * to the next tab.
     */
    public void save() {
        for (Tab t : getTabs()) {
            try {
                ((ScriptTab) t).saveCode();
            } catch (Exception ex) {
                LOG.error("unexpected error while saving {}: {}", t.getText(), ex.getMessage(), ex);
            }
        }
    }

    /**
     * Tab whose title is the script's file name, which is the key getTab matches. Its methods
     * reach the CodeEditor by casting the content.
     */
    public static class ScriptTab extends Tab {

        final PathBrowser.ScriptPath scriptPath;

        ScriptTab(final PathBrowser.ScriptPath scriptPath) {
            super(scriptPath.getFileName().toString());
            this.scriptPath = scriptPath;
        }

        Path getPath() {
            return this.scriptPath;
        }

        ScriptCode getCode() {
            final CodeEditor editor = (CodeEditor) getContent();
            return editor.getCode();
        }

        public void saveCode() throws FileNotFoundException, UnsupportedEncodingException, IOException {
            final CodeEditor editor = (CodeEditor) getContent();
            editor.save();
        }

        void updateCode() {
            final CodeEditor editor = (CodeEditor) getContent();
            editor.setCode(scriptPath.getAbsolutePath());
        }

        /**
         * Acts on KEY_RELEASED only and does nothing on a tab without content. Removal needs the
         * same handler instance that was added.
         */
        public void removeEditionEventHandler(final EventHandler handler) {
            final CodeEditor editor = (CodeEditor) getContent();
            if (editor != null) {
                editor.removeEventHandler(KeyEvent.KEY_RELEASED, handler);
            }
        }

        public void addEditionEventHandler(final EventHandler handler) {
            final CodeEditor editor = (CodeEditor) getContent();
            if (editor != null) {
                editor.addEventHandler(KeyEvent.KEY_RELEASED, handler);
            }
        }
    }
}
