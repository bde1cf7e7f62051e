/*
 * Declares what a script browser offers: listing, loading a script into an editor, and create,
 * copy, move and remove, each given the view to show the folder again. ScriptPath wraps a Path and
 * adds where the script lives. It hands every Path call to the wrapped path, first unwrapping any
 * ScriptPath argument, so wrappers and plain paths can be resolved, compared and sorted together.
 * Local presence is read from the disk at each call, while remote presence is only a flag set by
 * the caller.
 */
package fr.torsator.ipag.sphere.client.api;

import fr.torsator.ipag.sphere.client.api.view.UIPathBrowser;

import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Collection;

/**
 * Browses the script files of a recipe and acts on them; each change is shown again through the
 * given view.
 */
public interface PathBrowser {

    Path getProjectHome();

    Path getRoot();

    void browse(UIPathBrowser ui) throws IOException;

    void load(Path absPath, CodeEditable editor) throws IOException;

    void remove(Path p, UIPathBrowser ui) throws IOException;

    Path create(Path p, UIPathBrowser ui) throws IOException;

    Path copy(Path p, UIPathBrowser ui) throws IOException;

    /**
     * A null destination keeps the file name in the browser root.
     */
    Path move(Path src, Path dst, UIPathBrowser ui) throws IOException;

    /**
     * The wildcard lets an implementation return a collection of ScriptPath, as
     * LocalSystemFileBrowser does.
     */
    Collection<? extends Path> listLocalPathes() throws IOException;

    /**
     * A script path that may exist locally, on the server, or both. Equality, hash and order are
     * those of the wrapped path; every other Path method is delegated to it.
     */
    public static class ScriptPath implements Path {

        /**
         * Fixed at construction; every delegated method and the equality work on it.
         */
        private final Path path;
        /**
         * False until setRemote is called; nothing here derives it from a server.
         */
        private boolean remote;

        /**
         * The path need not exist locally.
         */
        public ScriptPath(final Path path) throws IOException {
            // Stored as given, so a relative path stays relative until getAbsolutePath resolves
            // it.
            this.path = path;
        }

        /**
         * A plain path of the default file system, usable with Files.
         */
        public Path getAbsolutePath() {
            // A relative path is resolved against the process's working directory, not against any
            // browser root.
            return path.toAbsolutePath();
        }

        public boolean isLocal() {
            // NOFOLLOW_LINKS makes a symbolic link count as local even when its target is missing;
            // the check runs on each call, so deleting the file changes the answer.
            return Files.exists(getAbsolutePath(), LinkOption.NOFOLLOW_LINKS);
        }

        public boolean isRemote() {
            return remote;
        }

        public void setRemote(final boolean remote) {
            this.remote = remote;
        }

        public boolean isLocalOnly() {
            return isLocal() && !isRemote();
        }

        public boolean isRemoteOnly() {
            return isRemote() && !isLocal();
        }

        /**
         * Gives the wrapped path a plain path of its own kind in place of a wrapper.
         */
        private static Path unwrap(final Path p) {
            return (p instanceof ScriptPath) ? ((ScriptPath) p).path : p;
        }

        @Override
        public FileSystem getFileSystem() {
            return path.getFileSystem();
        }

        @Override
        public boolean isAbsolute() {
            return path.isAbsolute();
        }

        @Override
        public Path getRoot() {
            return path.getRoot();
        }

        @Override
        public Path getFileName() {
            // Like the other derived paths, the result is a plain path, so the remote flag is not
            // carried over.
            return path.getFileName();
        }

        @Override
        public Path getParent() {
            return path.getParent();
        }

        @Override
        public int getNameCount() {
            return path.getNameCount();
        }

        @Override
        public Path getName(final int index) {
            return path.getName(index);
        }

        @Override
        public Path subpath(final int beginIndex, final int endIndex) {
            return path.subpath(beginIndex, endIndex);
        }

        @Override
        public boolean startsWith(final Path other) {
            return path.startsWith(unwrap(other));
        }

        @Override
        public boolean endsWith(final Path other) {
            return path.endsWith(unwrap(other));
        }

        @Override
        public Path normalize() {
            return path.normalize();
        }

        @Override
        public Path resolve(final Path other) {
            // resolve(ScriptPath) resolves against that wrapper's inner path and returns a plain
            // path.
            return path.resolve(unwrap(other));
        }

        @Override
        public Path relativize(final Path other) {
            return path.relativize(unwrap(other));
        }

        @Override
        public URI toUri() {
            return path.toUri();
        }

        @Override
        public Path toAbsolutePath() {
            return path.toAbsolutePath();
        }

        @Override
        public Path toRealPath(final LinkOption... options) throws IOException {
            return path.toRealPath(options);
        }

        @Override
        public WatchKey register(final WatchService watcher, final WatchEvent.Kind<?>[] events, final WatchEvent.Modifier... modifiers) throws IOException {
            return path.register(watcher, events, modifiers);
        }

        @Override
        public int compareTo(final Path other) {
            // A list of wrappers is therefore sorted by the wrapped paths, e.g. a.py before b.py.
            return path.compareTo(unwrap(other));
        }

        @Override
        public boolean equals(final Object other) {
            // A wrapper equals a plain path when the wrapped paths are equal, and hashCode
            // matches, so a set or map keyed by plain paths finds it.
            return (other instanceof Path) && path.equals(unwrap((Path) other));
        }

        @Override
        public int hashCode() {
            return path.hashCode();
        }

        @Override
        public String toString() {
            return path.toString();
        }
    }
}
