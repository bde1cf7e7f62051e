package fr.torsator.ipag.sphere.client.api;

import fr.torsator.ipag.sphere.object.ScriptCode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;

/**
 * Local file access for browsers: relative script paths (pipeline/recipe/script) are resolved
 * against the project home. A symbolic link is kept as a link whose code is its target.
 */
public abstract class AbstractPathBrowser implements PathBrowser {

    protected boolean existsLocalFile(final Path relativePath) {
        return Files.exists(getProjectHome().resolve(relativePath), LinkOption.NOFOLLOW_LINKS);
    }

    protected ScriptCode readFromLocalFile(final Path relativePath) throws IOException {
        final Path absolutePath = getProjectHome().resolve(relativePath);
        if (Files.isSymbolicLink(absolutePath)) {
            return new ScriptCode(true, Files.readSymbolicLink(absolutePath).toString());
        }
        return new ScriptCode(false, new String(Files.readAllBytes(absolutePath), StandardCharsets.UTF_8));
    }

    /**
     * Creates the parent folders and returns the absolute path written.
     */
    protected Path writeToLocalFile(final Path relativePath, final ScriptCode code) throws IOException {
        final Path absolutePath = getProjectHome().resolve(relativePath);
        Files.createDirectories(absolutePath.getParent());
        if (code.isSymbolicLink()) {
            Files.deleteIfExists(absolutePath);
            Files.createSymbolicLink(absolutePath, Path.of(code.getContent()));
        } else {
            if (Files.isSymbolicLink(absolutePath)) {
                Files.delete(absolutePath);
            }
            Files.write(absolutePath, code.getContent().getBytes(StandardCharsets.UTF_8));
        }
        return absolutePath;
    }
}
