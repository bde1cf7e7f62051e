package fr.torsator.ipag.sphere.client.api;

import fr.torsator.ipag.sphere.client.api.view.UIPathBrowser;
import fr.torsator.ipag.sphere.common.util.RecipeFolderHandler;
import fr.torsator.ipag.sphere.common.util.SphereFileUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Browses the scripts of a recipe folder on this computer: the folder that holds the recipe XML is
 * both the root and the project home. Every change is done on the disk, then the folder is listed
 * again into the view.
 */
public class LocalSystemFileBrowser extends AbstractPathBrowser {

    /** name of a new script, numbered when it exists (script_1.py, ...) */
    private static final Path NEW_SCRIPT_NAME = Path.of("script.py");

    private final Path recipeRoot;

    public LocalSystemFileBrowser(final Path recipeRoot) {
        this.recipeRoot = recipeRoot;
    }

    @Override
    public Path getProjectHome() {
        return recipeRoot;
    }

    @Override
    public Path getRoot() {
        return recipeRoot;
    }

    @Override
    public void browse(final UIPathBrowser ui) throws IOException {
        ui.browse(listLocalPathes().stream());
    }

    /**
     * The folder entries except ExecutableRecipe.xml, as local script paths.
     */
    @Override
    public Collection<ScriptPath> listLocalPathes() throws IOException {
        final Collection<ScriptPath> pathes = new ArrayList<>();
        final Iterator<Path> names = RecipeFolderHandler.browse(new RecipeFolderHandler().browse(recipeRoot)).iterator();
        while (names.hasNext()) {
            pathes.add(new ScriptPath(recipeRoot.resolve(names.next())));
        }
        return pathes;
    }

    @Override
    public void load(final Path absPath, final CodeEditable editor) throws IOException {
        editor.setCode(null, toAbsolutePath(absPath));
    }

    @Override
    public void remove(final Path p, final UIPathBrowser ui) throws IOException {
        Files.delete(toAbsolutePath(p));
        browse(ui);
    }

    /**
     * Creates an empty script in the given folder.
     */
    @Override
    public Path create(final Path p, final UIPathBrowser ui) throws IOException {
        final Path created = Files.createFile(SphereFileUtils.getNextAuthorizedFileName(toAbsolutePath(p), NEW_SCRIPT_NAME));
        browse(ui);
        return created;
    }

    /**
     * Copies the script beside itself under the next free name (a_1.py, a_2.py, ...).
     */
    @Override
    public Path copy(final Path p, final UIPathBrowser ui) throws IOException {
        final Path source = toAbsolutePath(p);
        final Path target = SphereFileUtils.copy(source, SphereFileUtils.getNextAuthorizedFileName(source.getParent(), source.getFileName()));
        browse(ui);
        return target;
    }

    @Override
    public Path move(final Path src, final Path dst, final UIPathBrowser ui) throws IOException {
        final Path source = toAbsolutePath(src);
        final Path target = (dst == null) ? recipeRoot.resolve(source.getFileName()) : toAbsolutePath(dst);
        if (!target.equals(source)) {
            Files.move(source, target);
        }
        browse(ui);
        return target;
    }

    /**
     * A plain path of the default file system, relative paths being under the recipe root.
     */
    private Path toAbsolutePath(final Path p) {
        final Path path = (p instanceof ScriptPath) ? ((ScriptPath) p).getAbsolutePath() : p;
        return recipeRoot.resolve(path);
    }
}
