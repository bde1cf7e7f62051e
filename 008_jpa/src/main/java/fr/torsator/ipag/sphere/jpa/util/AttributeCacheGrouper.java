/*
 * Contract for handing out attribute cache entries in successive batches, with a size, an end test
 * and a close step. A shared helper saves the entries' ids to a CSV file in the user's home
 * directory, the same file the file-based grouper reads back.
 */
package fr.torsator.ipag.sphere.jpa.util;

import fr.torsator.ipag.sphere.jpa.entity.AttributeCache;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.nio.file.Path;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface AttributeCacheGrouper {

    static final Logger LOG = LoggerFactory.getLogger(AttributeCacheGrouper.class);

    final static Path GROUP_ATTRIBUTE_CACHE_FILE = Path.of(System.getProperty("user.home"), "ac_groups.csv");

    List<AttributeCache> readNextLines(int lineCount);

    boolean hasNext();

    int size();

    void close();

    static void saveAttributeGroups(List<AttributeCache> groupAttributeCaches) {
        try (
                BufferedWriter writer = new BufferedWriter(new FileWriter(GROUP_ATTRIBUTE_CACHE_FILE.toFile()))) {
            // sequentially write cache entry ids in csv format :
            for (AttributeCache ac : groupAttributeCaches) {
                // Each id is followed by a comma and a newline, and any earlier file is
                // overwritten; a write failure is logged with the entry count and not thrown.
                writer.write(ac.getId() + ",\n");
            }
        } catch (Exception ex) {
            LOG.error("failed to save {} groups", groupAttributeCaches.size());
        }
    }

}
