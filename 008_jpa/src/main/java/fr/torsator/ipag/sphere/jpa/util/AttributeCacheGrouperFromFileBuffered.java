/*
 * Reads attribute-cache ids from a CSV stream in batches and loads the matching AttributeCache
 * rows. The class is itself a BufferedReader: readNextLines pulls up to lineCount raw lines,
 * Commons CSV parses them, the first column of each record becomes an integer id, and
 * AttributeCache.getAttributeCaches fetches the rows. The hasNext flag is cleared only at end of
 * input or on an I/O error, so callers loop on readNextLines while hasNext is true and then close.
 */
package fr.torsator.ipag.sphere.jpa.util;

import fr.torsator.ipag.sphere.jpa.entity.AttributeCache;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AttributeCacheGrouperFromFileBuffered extends BufferedReader implements AttributeCacheGrouper {
    private static final Logger LOG = LoggerFactory.getLogger(AttributeCacheGrouperFromFileBuffered.class);

    private final SphereJPA sphereJPA;

    /**
     * Stays true until a read reaches end of input or fails. Reading exactly the last line leaves
     * it true, so the next batch comes back empty and only then clears it.
     */
    private boolean hasNext;

    AttributeCacheGrouperFromFileBuffered(SphereJPA sphereJPA, InputStream inputStream) {
        super(new InputStreamReader(inputStream));
        this.sphereJPA = sphereJPA;
        hasNext = true;
    }

    public AttributeCacheGrouperFromFileBuffered(SphereJPA sphereJPA) throws FileNotFoundException {
        this(sphereJPA, GROUP_ATTRIBUTE_CACHE_FILE);
    }

    public AttributeCacheGrouperFromFileBuffered(SphereJPA sphereJPA, Path path) throws FileNotFoundException {
        this(sphereJPA, new FileInputStream(path.toFile()));
    }

    @Override
    public int size() {
        return -1;
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    @Override
    public void close() {
        // Overrides BufferedReader.close without a throws clause, so a close failure is only
        // logged at debug level.
        try {
            super.close();
        } catch (IOException ex) {
            LOG.debug("unexpected error while closing {}: {}", GROUP_ATTRIBUTE_CACHE_FILE, ex.getMessage());
        }
    }

    @Override
    public List<AttributeCache> readNextLines(int lineCount) {
        List<CSVRecord> parse = readNextCsv(lineCount);
        // A first column that is not an integer makes parseInt throw here, outside the try below,
        // so the exception reaches the caller.
        List<Integer> collect = parse.stream().map(csv -> Integer.parseInt(csv.get(0))).collect(Collectors.toList());
        final List<AttributeCache> attributeCaches = Collections.EMPTY_LIST;
        try {
            return AttributeCache.getAttributeCaches(sphereJPA, collect);
        } catch (Exception ex) {
            LOG.error("unexpected error while getting {} attribute cache lines from database: {}", collect.size(), ex.getMessage());
        }
        return attributeCaches;
    }

    List<CSVRecord> readNextCsv(final int lineCount) {
        StringBuffer buffer = readNextBuffer(lineCount);
        return parse(buffer);
    }

    private StringBuffer readNextBuffer(final int lineCount) {
        StringBuffer buffer = new StringBuffer();
        try {
            // Example: a 5-line file read with lineCount 3 yields 3 lines, then 2 lines. The
            // second call meets null on its third read and clears hasNext.
            for (int i = 0; i < lineCount; i++) {
                String readLine = readLine();
                if (readLine == null) {
                    hasNext = false;
                    return buffer;
                }
                buffer.append(readLine).append("\n");
            }
            return buffer;
        } catch (IOException ex) {
            LOG.error("unexpected error while reading {}: {}", GROUP_ATTRIBUTE_CACHE_FILE, ex.getMessage());
            hasNext = false;
        }
        return buffer;
    }

    private List<CSVRecord> parse(StringBuffer buffer) {
        final List<CSVRecord> csvRecords = Collections.EMPTY_LIST;
        try {
            // An empty buffer parses to an empty record list. A parse failure is logged and also
            // gives an empty, immutable list.
            CSVParser csvParser = CSVParser.parse(new StringReader(buffer.toString()), CSVFormat.DEFAULT);
            return csvParser.getRecords();
        } catch (IOException ex) {
            LOG.error(ex.getMessage());
        }
        return csvRecords;
    }

}
