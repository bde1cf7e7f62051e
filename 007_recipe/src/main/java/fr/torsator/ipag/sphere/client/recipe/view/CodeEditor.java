/*
 * Wraps a MonacoFX editor for one script path and keeps a ScriptCode recording the text and
 * whether the file is a symbolic link. Loading reads either the file's UTF-8 text or the link's
 * target. Every text load ends in a setCode overload that queues the language change and text
 * update on the JavaFX thread. getCode copies the editor's current text back into the ScriptCode,
 * and save writes that content to the path, recreating a symbolic link when the code came from
 * one.
 */
package fr.torsator.ipag.sphere.client.recipe.view;

import eu.mihosoft.monacofx.MonacoFX;

import fr.torsator.ipag.sphere.client.api.CodeEditable;
import fr.torsator.ipag.sphere.client.api.PathBrowser;
import fr.torsator.ipag.sphere.client.recipe.language.idl.IDLLanguage;
import fr.torsator.ipag.sphere.common.process.language.RecipeLanguage;
import fr.torsator.ipag.sphere.object.ScriptCode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CodeEditor extends MonacoFX implements CodeEditable, EventHandler {

    // Class implementation
    /**
     * Logger
     */
    private final static Logger LOG = LoggerFactory.getLogger(CodeEditor.class);

    /**
     * Stays null after the three-argument constructor until its queued update runs. A null
     * argument to setLanguage leaves it unchanged.
     */
    private RecipeLanguage language;

    private final PathBrowser.ScriptPath path;
    /**
     * Replaced by clear and by the setCode overloads taking a Path or a ScriptCode. Its
     * symbolic-link flag decides how save writes the file.
     */
    private ScriptCode code;

    private final CodeEditor editor = this;

    public CodeEditor(final PathBrowser.ScriptPath path) {
        this.path = path;

        code = new ScriptCode();
        init();
    }

    /**
     * A null code becomes an empty ScriptCode with empty text. The editor text and language are
     * set later, on the JavaFX thread.
     */
    public CodeEditor(final PathBrowser.ScriptPath path, final RecipeLanguage codeLanguage, final ScriptCode code) {
        this.path = path;
        this.code = code != null ? code : new ScriptCode();
        String content = "";
        if (code != null) {
            content = code.getContent();
        }
        setCode(codeLanguage, content);
    }
    
    public void clear(){
        code=new ScriptCode();
        getEditor().getDocument().setText("");
    }

    private void init() {
        language = RecipeLanguage.Language.unknown;
        getEditor().setCurrentLanguage(language.getCanonicalName());
        getEditor().getDocument().setText("");
    }

    public PathBrowser.ScriptPath getPath() {
        return path;
    }

    public ScriptCode getCode() {
        // Copying the text first lets save and other callers see unsaved edits, while the
        // symbolic-link flag stays as last loaded.
        code.setContent(getEditor().getDocument().getText());
        return code;
    }

    final void setCode(final Path absoluteLocalScriptFilePath) {
        setCode(language, absoluteLocalScriptFilePath);
    }

    void save() throws FileNotFoundException, UnsupportedEncodingException, IOException {
        final File file = path.getAbsolutePath().toFile();
        final String content = getCode().getContent();
        LOG.info("saving {} recipe file code: {}", path, code);
        if (code.isSymbolicLink()) {
            // File.exists follows links and returns false for a link whose target is missing, so
            // isSymbolicLink is also checked before deleting. createSymbolicLink fails if anything
            // remains at the path.
            if (file.exists() || Files.isSymbolicLink(file.toPath())) {
                file.delete();
            }
            Files.createSymbolicLink(path.getAbsolutePath(), Path.of(content));
            LOG.info("saved {} recipe symbolic link", path);

        } else {
            // Plain files are overwritten with the text as UTF-8, and any I/O error propagates to
            // the caller.
            try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
                out.write(content);
                LOG.info("saved {} recipe file code", path);
            }
        }
    }

    public final void setCode(final RecipeLanguage codeLanguage, final Path absoluteLocalScriptFilePath) {
        boolean isSymbolicLink = false;
        String content = "";
        try {
            if (Files.isSymbolicLink(absoluteLocalScriptFilePath)) {
                // a symbolic link keeps its target as code content
                isSymbolicLink = true;
                Path readSymbolicLink = Files.readSymbolicLink(absoluteLocalScriptFilePath);
                content = readSymbolicLink.toString();
            } else {
                try (InputStream in = Files.newInputStream(absoluteLocalScriptFilePath)) {
                    content = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            // A read failure is only logged, and the editor is still reset to empty content.
            LOG.error("unexpectedd error when opening {} code content of script {}", codeLanguage, absoluteLocalScriptFilePath);
        }
        code = new ScriptCode(isSymbolicLink, content);
        setCode(codeLanguage, content);
    }

    public final void setCode(final RecipeLanguage codeLanguage, final ScriptCode code) {
        // write given content into the code editor:
        this.code = code;
        setCode(codeLanguage, code.getContent());
    }

    /**
     * The update is queued rather than run now, so callers continue before the text appears, and
     * queued updates apply in call order. Null content shows as an empty document.
     */
    public final void setCode(final RecipeLanguage codeLanguage, final String content) {

        // ensure to manipulate the javafx GUI only on javafx thread:
        Platform.runLater(new Runnable() {
            @Override
            public void run() {

                // set the language
                // write given content into the code editor:
                setLanguage(codeLanguage);
                setVisible(true);
                String code = "";
                if (content != null) {
                    code = content;
                }                
                getEditor().getDocument().setText(code);
            }
        });
    }

    public final void setLanguage(final RecipeLanguage codeLanguage) {
        if (codeLanguage != null) {
            this.language = codeLanguage;
                // IDL is registered with the editor each time it is selected, before switching to
                // it. The canonical name is what the editor receives as its language.
                if (this.language == RecipeLanguage.Language.idl) {
                    getEditor().registerLanguage(IDLLanguage.getInstance());
                }
                getEditor().setCurrentLanguage(this.language.getCanonicalName());
        } else {
            LOG.debug("received null language");            
        }
    }

    public RecipeLanguage getLanguage() {
        return language;
    }

    @Override
    public void handle(Event t) {
        LOG.info("received event in code editor: {}", t.toString());
    }

}
