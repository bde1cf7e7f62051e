package fr.torsator.ipag.sphere.api;

import java.nio.file.Path;
import java.util.Set;

/**
 * Added, removed and modified paths arrive together in a single callback.
 */
public interface FolderListener {

    /**
     * notify a folder is changed
     * @param added set of added files
     * @param removed set of removed files
     * @param modified set of modified files
     */
    void fileChange(Set<Path> added, Set<Path> removed, Set<Path> modified);

}
