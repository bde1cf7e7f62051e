/*
 * Rebuilds a grouper from a CSV file of ids. Each record's first field is parsed as an integer id,
 * the matching attribute caches are fetched from the database in one call, and the resulting list
 * is passed to the list-based parent. The default constructor reads the groups file written by the
 * interface's save helper, whose lines end with a comma, so only the first field matters. Parse
 * and database failures surface as IllegalStateException, while a file that cannot be opened is
 * only logged and yields an empty list.
 */
package fr.torsator.ipag.sphere.jpa.util;

import fr.torsator.ipag.sphere.jpa.entity.AttributeCache;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AttributeCacheGrouperFromFile extends AttributeCacheGrouperFromList {

    private static final Logger LOG = LoggerFactory.getLogger(AttributeCacheGrouperFromFile.class);

    public AttributeCacheGrouperFromFile(SphereJPA sphereJPA) throws Exception {
        this(sphereJPA, AttributeCacheGrouper.GROUP_ATTRIBUTE_CACHE_FILE);
    }

    /**
     * The stream is closed by parse once it has been read.
     */
    AttributeCacheGrouperFromFile(SphereJPA sphereJPA, InputStream inputStream) throws Exception {
        super(loadAttributeCaches(sphereJPA, inputStream));
    }

    public AttributeCacheGrouperFromFile(SphereJPA sphereJPA, Path path) throws Exception {
        super(loadAttributeCaches(sphereJPA, path));
    }

    private static List<AttributeCache> loadAttributeCaches(SphereJPA sphereJPA, InputStream inputStream) {
        List<CSVRecord> parse = parse(inputStream);
        // A field that is not an integer throws NumberFormatException here, outside the try, so it
        // reaches callers of the stream constructor; the path overload catches it, logs it and
        // returns an empty list.
        List<Integer> collect = parse.stream()
                .map(csv -> Integer.parseInt(csv.get(0)))
                .collect(Collectors.toList());
        // The list is immutable; a database failure is logged and rethrown.
        List<AttributeCache> attributeCaches = Collections.EMPTY_LIST;
        try {
            attributeCaches = AttributeCache.getAttributeCaches(sphereJPA, collect);
        } catch (Exception ex) {
            LOG.error("unexpected error while getting {} attribute cache lines from database: {}", collect.size(), ex.getMessage());
            throw new IllegalStateException("unable to get attribute cache lines from database", ex);
        }
        return attributeCaches;
    }

    private static List<AttributeCache> loadAttributeCaches(SphereJPA sphereJPA, Path path) {
        // Stays empty when the file cannot be opened, for example when it is missing, since that
        // failure is only logged.
        List<AttributeCache> attributeCaches = Collections.EMPTY_LIST;
        try (
                InputStream resourceStream = new FileInputStream(path.toFile());) {

            attributeCaches = loadAttributeCaches(sphereJPA, resourceStream);

        } catch (IllegalStateException ex) {
            // IllegalStateException from parsing or from the database lookup is rethrown
            // unchanged, so only I/O and similar failures fall to the logging catch below.
            throw ex;
        } catch (Exception ex) {
            LOG.error("unexpected error while initializing attribute cache groups from file: {}", ex);
        }
        return attributeCaches;

    }

    /**
     * Lines starting with '#' are skipped. A parse error is logged and rethrown.
     */
    private static List<CSVRecord> parse(InputStream csvStream) {
        List<CSVRecord> csvRecords = Collections.EMPTY_LIST;
        // parse the CSV stream, closing it when done
        try (InputStream stream = csvStream) {
            // The default format also skips blank lines, and the bytes are decoded as UTF-8.
            CSVParser csvParser = CSVParser.parse(csvStream, StandardCharsets.UTF_8, CSVFormat.DEFAULT.withCommentMarker('#'));
            csvRecords = csvParser.getRecords();
        } catch (Exception ex) {
            LOG.error("unexpected error while initializing resume: {}", ex.getMessage(), ex);
            throw new IllegalStateException("unable to parse attribute cache group file", ex);
        }
        return csvRecords;
    }

}
