/*
 * Runs LocalSystemFileBrowser on a temporary recipe folder that holds ExecutableRecipe.xml and
 * main.py. It checks that the listing hides the recipe XML, and that each change lands on the disk
 * and is followed by a fresh listing into the view. A failed change throws before any listing. It
 * also checks that the AbstractPathBrowser helpers read and write under the project home and keep
 * symbolic links as links, and that ScriptPath mixes with plain paths in equality, hashing and
 * sorting.
 */
package fr.torsator.ipag.sphere.client.api;

import static org.junit.jupiter.api.Assertions.*;

import fr.torsator.ipag.sphere.common.process.language.RecipeLanguage;

import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocalSystemFileBrowserTest {

    /**
     * A new folder for each test, so names like script.py start out free.
     */
    @TempDir
    Path root;
    LocalSystemFileBrowser browser;
    /** names shown by the last browse */
    final Set<String> shown = new TreeSet<>();

    @BeforeEach
    void setUp() throws IOException {
        Files.writeString(root.resolve("ExecutableRecipe.xml"), "<executable_recipe/>");
        Files.writeString(root.resolve("main.py"), "print(1)");
        browser = new LocalSystemFileBrowser(root);
    }

    /**
     * Each browse clears the set first, so it holds only the file names of the last listing.
     */
    private final fr.torsator.ipag.sphere.client.api.view.UIPathBrowser ui = paths -> {
        shown.clear();
        shown.addAll(paths.map(p -> p.getFileName().toString()).collect(Collectors.toSet()));
    };

    @Test
    void browseShowsTheLocalScriptsButNotTheRecipe() throws IOException {
        List<Path> shownPaths = new ArrayList<>();
        browser.browse(paths -> paths.forEach(shownPaths::add));
        // Only main.py is listed; ExecutableRecipe.xml is left out.
        assertEquals(1, shownPaths.size());
        PathBrowser.ScriptPath main = (PathBrowser.ScriptPath) shownPaths.get(0);
        // The file is on the disk and the remote flag was never set, so it is local only.
        assertTrue(main.isLocalOnly());
        assertFalse(main.isRemoteOnly());
        assertEquals(root.resolve("main.py"), main.getAbsolutePath());
    }

    @Test
    void createCopyMoveAndRemoveActOnTheFolderAndShowItAgain() throws IOException {
        Path created = browser.create(root, ui);
        assertEquals(root.resolve("script.py"), created);
        // script.py now exists, so the next new script gets suffix _1.
        assertEquals(root.resolve("script_1.py"), browser.create(root, ui));

        Path copy = browser.copy(new PathBrowser.ScriptPath(root.resolve("main.py")), ui);
        // main.py exists beside the source, so the copy takes the first free name, main_1.py.
        assertEquals(root.resolve("main_1.py"), copy);
        assertEquals("print(1)", Files.readString(copy));

        assertEquals(root.resolve("other.py"), browser.move(copy, root.resolve("other.py"), ui));
        browser.remove(created, ui);
        // main_1.py became other.py and script.py was removed; the recipe XML is still not shown.
        assertEquals(Set.of("main.py", "other.py", "script_1.py"), shown);
    }

    @Test
    void moveWithoutTargetKeepsTheNameInTheRoot() throws IOException {
        Path sub = Files.createDirectory(root.resolve("sub"));
        Path script = Files.writeString(sub.resolve("a.py"), "a");
        // With no destination the file moves to the root under its own name, while the emptied sub
        // folder stays listed.
        assertEquals(root.resolve("a.py"), browser.move(script, null, ui));
        // Source and target are the same here, so no move is attempted, yet the folder is still
        // listed again.
        assertEquals(root.resolve("main.py"), browser.move(root.resolve("main.py"), null, ui));
        assertEquals(Set.of("a.py", "main.py", "sub"), shown);
    }

    @Test
    void failedOperationsThrowAndChangeNothing() {
        // Files.delete throws before browse is reached, so the view is never updated.
        assertThrows(NoSuchFileException.class, () -> browser.remove(root.resolve("missing.py"), ui));
        // Files.move is called without REPLACE_EXISTING, so an existing target makes it throw and
        // main.py stays where it was.
        assertThrows(FileAlreadyExistsException.class,
                () -> browser.move(root.resolve("main.py"), root.resolve("ExecutableRecipe.xml"), ui));
        assertTrue(shown.isEmpty());
        assertTrue(Files.exists(root.resolve("main.py")));
    }

    @Test
    void loadGivesTheEditorTheAbsoluteFileAndKeepsItsLanguage() throws IOException {
        List<Object> edited = new ArrayList<>();
        // The relative path is resolved under the root, and the null language asks the editor to
        // keep its current one.
        browser.load(Path.of("main.py"), (RecipeLanguage language, Path path) -> { edited.add(language); edited.add(path); });
        assertEquals(java.util.Arrays.asList(null, root.resolve("main.py")), edited);
    }

    @Test
    void localFilesAreReadAndWrittenUnderTheProjectHomeWithLinksKept() throws IOException {
        // Neither p1 nor r2 exists yet; writing creates them.
        Path relative = Path.of("p1", "r2", "run.py");
        assertFalse(browser.existsLocalFile(relative));
        // A non-ASCII character checks that both the write and the read use UTF-8.
        Path written = browser.writeToLocalFile(relative, new fr.torsator.ipag.sphere.object.ScriptCode(false, "é"));
        assertEquals(root.resolve(relative), written);
        assertEquals("é", browser.readFromLocalFile(relative).getContent());

        Path link = Path.of("p1", "r2", "link.py");
        // The link target need not exist; it is stored as the link's code.
        browser.writeToLocalFile(link, new fr.torsator.ipag.sphere.object.ScriptCode(true, "/opt/run.py"));
        assertTrue(Files.isSymbolicLink(root.resolve(link)));
        // A dangling link still counts, because existence is checked without following links.
        assertTrue(browser.existsLocalFile(link));
        assertTrue(browser.readFromLocalFile(link).isSymbolicLink());
        // Reading a link yields its target text, not the contents of a file.
        assertEquals("/opt/run.py", browser.readFromLocalFile(link).getContent());
    }

    @Test
    void scriptPathsCompareAndSortWithPlainPaths() throws IOException {
        Path b = root.resolve("b.py");
        PathBrowser.ScriptPath a = new PathBrowser.ScriptPath(root.resolve("a.py"));
        assertEquals(a, root.resolve("a.py"));
        assertEquals(root.resolve("a.py").hashCode(), a.hashCode());
        // The list holds wrappers of b.py then a.py; sorting by the wrapped paths puts a.py first.
        List<Path> mixed = new ArrayList<>(List.of(new PathBrowser.ScriptPath(b), a));
        java.util.Collections.sort(mixed);
        assertEquals(List.of(root.resolve("a.py"), b), mixed.stream().map(p -> ((PathBrowser.ScriptPath) p).getAbsolutePath()).collect(Collectors.toList()));
        assertTrue(a.compareTo(b) < 0);
        // a.py was never written, so it is not local; once flagged remote, it is remote only.
        assertFalse(a.isLocal());
        a.setRemote(true);
        assertTrue(a.isRemoteOnly());
    }
}
