/*
 * A callback contract: implementations receive a stream of file paths to browse.
 */
package fr.torsator.ipag.sphere.client.api.view;

import java.nio.file.Path;
import java.util.stream.Stream;

public interface UIPathBrowser
{
    /**
     * The stream can be traversed only once.
     */
    void browse(Stream<? extends Path> paths);
}
