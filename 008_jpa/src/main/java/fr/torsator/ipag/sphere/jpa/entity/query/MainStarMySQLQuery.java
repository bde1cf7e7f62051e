/*
 * Computes binned histograms of main-star attributes with native MySQL queries and looks up main
 * stars by data file name. For histograms, star occurrences are refreshed first, then the
 * computing time of that refresh is read, and each distribution query keeps only `star_occurrence`
 * rows stamped with exactly that time, so only the latest refresh is counted. The result lists
 * from the retry helper are returned unchanged, keyed by distribution. File lookup turns the file
 * name into a LIKE pattern, collects matching main-star ids, and loads each entity through
 * `findById` from the parent class.
 */
package fr.torsator.ipag.sphere.jpa.entity.query;

import fr.torsator.ipag.sphere.jpa.entity.MainStar;
import fr.torsator.ipag.sphere.jpa.entity.StarOccurrence;
import fr.torsator.ipag.sphere.jpa.util.Distribution;
import fr.torsator.ipag.sphere.jpa.util.SphereJPA;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainStarMySQLQuery extends MainStarJQLQuery {

    private static final Logger LOG = LoggerFactory.getLogger(MainStarMySQLQuery.class);

    /**
     * Data file name: a name ending with a digit, optionally followed by an extension
     */
    private static final String DATA_FILE_NAME_PATTERN = "(?<name>.*\\d)(?<ext>\\..*)?";
    /**
     * Greedy `name` must end in a digit and `ext` takes the rest from a dot: "X_12.fits.gz" gives
     * name "X_12" and ext ".fits.gz"; "abc.txt" has no digit and does not match at all.
     */
    private static final Pattern DATA_FILE_NAME_REGEX = Pattern.compile(DATA_FILE_NAME_PATTERN);

    @Override
    public <D extends Distribution> Map<? extends Distribution, List> getMainStarDistributions(SphereJPA sphereJPA, D... distributions) throws SphereJPA.UnrecoveredEntityManagerException {
        // Without an explicit workspace, workspace 3 is used.
        return getMainStarDistributions(sphereJPA, 3, distributions);
    }

    /**
     * Refreshes occurrences for both occurrence types before computing any distribution, so every
     * distribution in one call reads the same refresh; the result is keyed by the distribution
     * objects themselves.
     */
    public <D extends Distribution> Map<? extends Distribution, List> getMainStarDistributions(SphereJPA sphereJPA, int workspaceId, D... distributions) throws SphereJPA.UnrecoveredEntityManagerException {
        Map<D, List> finalMap = new HashMap<>();
        // Holds the latest computing time per occurrence type; a type whose lookup failed is
        // simply absent and falls back to the current time at query time.
        Map<StarOccurrence.OccurrenceType, LocalDateTime> finalLastOccurrenceComputingTimes = new HashMap<>();

        // update stars occurrences
        for (StarOccurrence.OccurrenceType type : Set.of(StarOccurrence.OccurrenceType.file, StarOccurrence.OccurrenceType.process)) {
            // The refresh must come before reading the computing time, since the time read back is
            // what the distribution query filters on.
            StarOccurrence.QUERY.updateStarOccurrences(sphereJPA,type, workspaceId);

            try {
                // A missing time is logged and skipped rather than aborting the other type or the
                // distributions.
                Map<StarOccurrence.OccurrenceType, LocalDateTime> lastOccurrenceComputingTimes = StarOccurrence.QUERY.getLastComputingTimes(sphereJPA, workspaceId, type);
                finalLastOccurrenceComputingTimes.putAll(lastOccurrenceComputingTimes);
            } catch (NoResultException ex) {
                LOG.error("unexpected missing {}/{} star occurrences", type, workspaceId);
            }

        }

        // compute distributions
        for (D dist : distributions) {
            StarOccurrence.OccurrenceType occurrenceType = dist.getOccurrenceType();

            // The lambda rebuilds the query on every attempt with the force flag the retry helper
            // supplies; the preferred bin formula and size of each distribution are used here.
            List tempCounts = sphereJPA.retryGetResultListForce(force -> getMainStarDistributionNativeQuery(sphereJPA, dist.getSelectTable(), dist.getPreferredBinFormula(), dist.getSample(), Set.of(workspaceId), occurrenceType, finalLastOccurrenceComputingTimes.getOrDefault(occurrenceType, LocalDateTime.now()), dist.getPreferredBinSize(), dist.areUnusedStarsExcluded(), force), String.format("get main star %s distribution", dist));
            // Distributions that are equal overwrite each other in this map, so only the last
            // result is kept.
            finalMap.put(dist, tempCounts);
        }

        return finalMap;
    }

    @Override
    public <D extends Distribution> List getMainStarDistribution(SphereJPA sphereJPA, int binSize, D dist) throws SphereJPA.UnrecoveredEntityManagerException {
        StarOccurrence.OccurrenceType occurrenceType = dist.getOccurrenceType();

        // Default used when no computing time can be read after the refresh.
        LocalDateTime lastOccurrenceComputingTime = LocalDateTime.now();

        // update stars occurrences
        StarOccurrence.QUERY.updateStarOccurrences(sphereJPA, occurrenceType);

        try {
            lastOccurrenceComputingTime = StarOccurrence.QUERY.getLastComputingTime(sphereJPA, occurrenceType);
        } catch (NoResultException ex) {
            LOG.error("unexpected missing {} star occurrences", occurrenceType);
        }

        // compute distribution
        LocalDateTime finalLastOccurrenceComputingTime = lastOccurrenceComputingTime;
        return sphereJPA.retryGetResultListForce(force -> getMainStarDistributionNativeQuery(sphereJPA, dist.getSelectTable(), dist.getBinFormula(binSize), dist.getSample(), Set.of(2), occurrenceType, finalLastOccurrenceComputingTime, binSize, dist.areUnusedStarsExcluded(), force), String.format("get main star %s distribution", dist));
    }

    private Query getMainStarDistributionNativeQuery_old(SphereJPA sphereJPA, String starAttribute, String binFormula, int binSize, boolean force) {
        return sphereJPA.createNativeQuery(
                "select \n"
                + "s." + starAttribute + " as sample, \n"
                + binFormula + " as bin, \n"
                + "concat('[', " + binSize + " * (" + binFormula + "), ';', " + binSize + " * (" + binFormula + ") + " + (binSize) + ", '[') as bin_display, \n"
                + "count(s.id) \n"
                + "from main_star s\n"
                + "where s.file_occurrence > 0 \n"
                + "group by bin \n"
                + "order by s." + starAttribute + ";",
                force);
    }

    private Query getMainStarDistributionNativeQuery(SphereJPA sphereJPA, String selectTable, String binFormula, String sample, Set<Integer> workspaceIds, LocalDateTime lastOccurrenceComputingTime, int binSize, boolean force) {
        // Defaults the occurrence type to `file`.
        return getMainStarDistributionNativeQuery(sphereJPA, selectTable, binFormula, sample, workspaceIds, StarOccurrence.OccurrenceType.file, lastOccurrenceComputingTime, binSize, force);
    }

    private Query getMainStarDistributionNativeQuery(SphereJPA sphereJPA, String selectTable, String binFormula, String sample, Set<Integer> workspaceIds, StarOccurrence.OccurrenceType occurrenceType, LocalDateTime lastOccurrenceComputingTime, int binSize, boolean force) {
        // Defaults to excluding stars whose occurrence total is not positive.
        return getMainStarDistributionNativeQuery(sphereJPA, selectTable, binFormula, sample, workspaceIds, occurrenceType, lastOccurrenceComputingTime, binSize, true, force);
    }

    /**
     * Groups stars of `selectTable` into bins by `binFormula`, counting distinct stars per bin
     * among occurrence rows of the given type, workspaces and computing time.
     */
    private Query getMainStarDistributionNativeQuery(SphereJPA sphereJPA, String selectTable, String binFormula, String sample, Set<Integer> workspaceIds, StarOccurrence.OccurrenceType occurrenceType, LocalDateTime lastOccurrenceComputingTime, int binSize, boolean excludeUnusedStars, boolean force) {
        // ISO text with the 'T' swapped for a space, so it can be compared as a MySQL datetime
        // literal; the comparison below is exact equality, so fractional seconds must match the
        // stored value.
        String computingTime = lastOccurrenceComputingTime.format(DateTimeFormatter.ISO_DATE_TIME).replace('T', ' ');

        String query = "select \n"
                + sample + " as `sample`, \n"
                + binFormula + " as `bin`, \n"
                + "  concat('[', " + binSize + " * (" + binFormula + "), ';', " + binSize + " * (" + binFormula + ") + " + (binSize) + ", '[') as `bin_display`, \n"
                + "  count(distinct s.`id`) as `#stars` \n"
                + "from `" + selectTable + "` s \n"
                + "inner join `star_occurrence` so on so.star_id=s.id \n"
                + "where \n";
        // When set, stars with a zero total for this occurrence type drop out of every bin.
        if (excludeUnusedStars) {
            query += "so.`total` > 0 and \n";
        }
        query += "    so.`type`='" + occurrenceType + "' and \n"
                + "    so.workspace_id in " + workspaceIds.stream().map(id -> id.toString()).collect(Collectors.joining(",", "(", ")")) + " \n"
                + "and so.`computing_time`='" + computingTime + "' \n"
                + "group by `bin` \n"
                + "order by `sample`;";
        return sphereJPA.createNativeQuery(query, force);
    }

    public List<MainStar> findByFilename(SphereJPA sphereJPA, String filename) throws SphereJPA.UnrecoveredEntityManagerException {
        // The native query returns raw id values, possibly repeated when a star matches several
        // files.
        List mainStarIds = sphereJPA.retryGetResultListForce(force -> getMainStarByFilenameNativeQuery(sphereJPA, filename, force), String.format("get main star by filename %s", filename));
        // Ids are numeric values of a driver-dependent type, hence the `Number` cast; each
        // distinct id costs one `findById` lookup.
        return (List<MainStar>) mainStarIds.stream().distinct().map(id -> findById(sphereJPA, ((Number) id).intValue())).collect(Collectors.toList());
    }

    private Query getMainStarByFilenameNativeQuery(SphereJPA sphereJPA, String filename, boolean force) {
        // Defaults to raw data: only files with a raw data id in the attribute cache count.
        return getMainStarByFilenameNativeQuery(sphereJPA, filename, DataType.raw, force);
    }

    private Query getMainStarByFilenameNativeQuery(SphereJPA sphereJPA, String filename, DataType dataType, boolean force) {
        String name = filename;
        String ext = "";
        Matcher matcher = DATA_FILE_NAME_REGEX.matcher(filename);
        // Without a match the whole file name becomes the prefix and no extension is appended.
        if (matcher.matches()) {
            name = matcher.group("name");
            ext = matcher.group("ext");
        }
        // All join conditions sit in the ON clause; the data type name is inlined into the column,
        // giving `raw_data_id` or `reduced_data_id`.
        Query getMainStarDistributionNativeQuery = sphereJPA.createNativeQuery(
                "select s.id from attribute_cache ac \n"
                + "inner join file f\n"
                + "inner join main_star s\n"
                + "on (\n"
                + "    ac.file_id = f.id\n"
                + "    and f.filename like ?1\n"
                + "    and ac." + dataType + "_data_id is not null\n"
                + "    and s.identifier = ac.target\n" + ");",
                force);
        // `ext` is null when the name matched without an extension; "X_12.fits" gives the pattern
        // "X_12%.fits", so any text may sit between the digit and the extension.
        getMainStarDistributionNativeQuery.setParameter(1, name + "%" + (ext == null ? "" : ext));

        return getMainStarDistributionNativeQuery;
    }

    /**
     * Constant names are spliced verbatim into column names, so renaming one changes the column
     * queried.
     */
    public static enum DataType {
        raw,
        reduced;
    }
}
