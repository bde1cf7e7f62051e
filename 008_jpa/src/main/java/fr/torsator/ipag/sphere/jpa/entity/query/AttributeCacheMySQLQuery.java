/*
 * Runs attribute cache operations as MySQL native queries: copying star data from main_star,
 * clearing star columns through not_star, reading the highest ids, and finding ids by keyword or
 * by id range before loading the entities with the inherited getAttributeCaches. Queries are built
 * by private methods and run through SphereJPA's retry helpers, with a lambda that rebuilds the
 * Query from the SphereJPA it receives. Target harmonization by observation is handed to an
 * AttributeCacheMySQLHarmonizeQuery created on first use.
 */
package fr.torsator.ipag.sphere.jpa.entity.query;

import fr.torsator.ipag.sphere.jpa.entity.AttributeCache;
import fr.torsator.ipag.sphere.jpa.util.IdIterator;
import fr.torsator.ipag.sphere.jpa.util.SphereJPA;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AttributeCacheMySQLQuery extends AttributeCacheJQLQuery {

    private static final Logger LOG = LoggerFactory.getLogger(AttributeCacheMySQLQuery.class);

    /**
     * Created lazily by harmonizeAttributeCacheTargetsByObservation and reused on later calls.
     */
    private AttributeCacheMySQLHarmonizeQuery attributeCacheMySQLHarmonizeQuery;

    @Override
    void updateAttributeCacheNotStars(SphereJPA sphereJPA) {
        sphereJPA.retryExecuteUpdate((jpa) -> (getUpdateAttributeCachesNotStarQuery(jpa)), "update not star data in attribute cache table");

    }

    @Override
    void updateAttributeCacheStars(SphereJPA sphereJPA) {
        sphereJPA.retryExecuteUpdate((jpa) -> (getUpdateAttributeCachesStarQuery(jpa)), "update not star data in attribute cache table");

    }

    private Query getUpdateAttributeCachesStarQuery(SphereJPA sphereJPA) {

        // The inner join means only caches whose target equals a main_star identifier change; all
        // other caches keep their star columns.
        String updateQueryString
                = "UPDATE attribute_cache ac \n"
                + "INNER JOIN main_star s \n"
                + "    ON ac.target = s.identifier \n"
                + "SET \n"
                + "    ac.star_spectral_type = s.spectral_type,\n"
                + "    ac.star_simplified_spectral_type = s.simplified_spectral_type,\n"
                + "    ac.star_simplified_spectral_type_value = s.simplified_spectral_type_value,\n"
                + "    ac.star_luminosity = s.luminosity,\n"
                + "    ac.star_luminosity_value = s.luminosity_value,\n"
                + "    ac.star_mag_g = s.mag_g,\n"
                + "    ac.star_mag_h = s.mag_h,\n"
                + "    ac.star_mag_k = s.mag_k,\n"
                + "    ac.star_parallax = s.parallax\n"
                + ";";

        return sphereJPA.createNativeQuery(updateQueryString);
    }

    private Query getUpdateAttributeCachesNotStarQuery(SphereJPA sphereJPA) {

        // A cache with a null or empty target matches every not_star row, so its star columns are
        // cleared whenever not_star holds at least one row; when not_star is empty, nothing
        // changes. Other caches are cleared only when their target equals a not_star identifier.
        String updateQueryString
                = "UPDATE attribute_cache ac \n"
                + "INNER JOIN not_star s \n"
                + "    ON (\n"
                + "       ac.target is null or ac.target = '' or ac.target = s.identifier\n"
                + "    ) \n"
                + "SET \n"
                + "    ac.star_spectral_type = null,\n"
                + "    ac.star_simplified_spectral_type = null,\n"
                + "    ac.star_simplified_spectral_type_value = null,\n"
                + "    ac.star_luminosity = null,\n"
                + "    ac.star_luminosity_value = null,\n"
                + "    ac.star_mag_g = null,\n"
                + "    ac.star_mag_h = null,\n"
                + "    ac.star_mag_k = null,\n"
                + "    ac.star_parallax = null\n"
                + ";";

        return sphereJPA.createNativeQuery(updateQueryString);
    }

    private Query updateAttributeCacheTargetsNativeQuery(SphereJPA sphereJPA, String maintenanceTable) {

        // A cache matches when each coordinate lies within 5.55E-4 of the maintenance row's
        // coordinate, bounds included, and the objects are equal or both null. For example,
        // coord_RA 10.0003 against ra_icrs 10.0 matches, since 0.0003 is inside the window.
        String updateQueryString
                = "UPDATE attribute_cache ac \n"
                + "INNER JOIN " + maintenanceTable + " m \n"
                + "    ON (\n"
                + "        ac.coord_RA between m.ra_icrs-5.55E-4 and m.ra_icrs+5.55E-4 \n"
                + "        and ac.coord_DEC between m.dec_icrs-5.55E-4 and m.dec_icrs+5.55E-4 \n"
                + "        and ( \n"
                + "                (ac.`object` is null and m.`object` is null) \n"
                + "                or (ac.`object` = m.`object`) \n"
                + "            ) \n"
                + "    ) \n"
                + "SET ac.target = m.`new`;";

        return sphereJPA.createNativeQuery(updateQueryString);
    }

    @Override
    public long getLastAttributeCacheId(SphereJPA sphereJPA) {

        // Returns 0 both when the table is empty and when the lookup throws, in which case only
        // the exception message is logged.
        List<Long> attributeCaches = Collections.EMPTY_LIST;
        long lastId = 0;

        try {
            attributeCaches = getLastAttributeCacheIds(sphereJPA, 1);
            if (!attributeCaches.isEmpty()) {
                lastId = attributeCaches.get(0);
            }
        } catch (Exception e) {
            LOG.error(e.getMessage());
        }
        return lastId;
    }

    @Override
    public AttributeCache getLastAttributeCache(SphereJPA sphereJPA) {
        // Falls back to AttributeCache.NULL when no row is found or when the lookup throws,
        // logging only the exception message.
        List<AttributeCache> attributeCaches = Collections.EMPTY_LIST;
        AttributeCache lastAttributeCache = AttributeCache.NULL;

        try {
            attributeCaches = getLastAttributeCaches(sphereJPA, 1);
            if (!attributeCaches.isEmpty()) {
                lastAttributeCache = attributeCaches.get(0);
            }
        } catch (Exception e) {
            LOG.error(e.getMessage());
        }
        return lastAttributeCache;
    }

    @Override
    public List<Long> getLastAttributeCacheIds(SphereJPA sphereJPA, int size) {
        // Native results come back as raw objects whose numeric type depends on the driver, so
        // each one is read as Number and turned into a Long.
        return (List<Long>) sphereJPA.retryGetResultList(
                (jpa) -> getLastAttributeCacheIdsNativeQuery(jpa, size),
                String.format("get last %s attribute cache ids", size))
                .stream().map(id -> ((Number) id).longValue()).collect(Collectors.toList());
    }

    private Query getLastAttributeCacheIdsNativeQuery(SphereJPA sphereJPA, int size) {

        // size goes straight into LIMIT, and ids come back highest first, so size 1 yields the
        // single last id.
        return sphereJPA.createNativeQuery(
                "SELECT ac.id FROM attribute_cache ac ORDER BY ac.id DESC LIMIT " + size + ";"
        );
    }

    @Override
    public List<AttributeCache> getAttributeCaches(SphereJPA sphereJPA, boolean nullRADEC, boolean append, String... keywords) throws SphereJPA.UnrecoveredEntityManagerException {

        // Works in two steps: it fetches the matching ids, then loads the entities for those ids
        // with the inherited overload.
        List<Integer> attributeCacheIds = getAttributeCacheIds(sphereJPA, nullRADEC, append, keywords);
        return getAttributeCaches(sphereJPA, attributeCacheIds);
    }

    /**
     * Query for fetching the attribute cache ids having keyword values.
     *
     * @throws fr.torsator.ipag.sphere.jpa.util.SphereJPA.UnrecoveredEntityManagerException
     */
    public List<Integer> getAttributeCacheIds(SphereJPA sphereJPA, boolean nullRADEC, boolean append, String... keywords) throws SphereJPA.UnrecoveredEntityManagerException {

        return sphereJPA.retryGetResultList(
                (jpa) -> getAttributeCacheIdsQuery(jpa, nullRADEC, append, keywords),
                String.format("get attribute caches ids with %s keywords", String.join(",", keywords)));
    }

    /**
     * Links each cache to the keyword names in its file's extensions, with the ON conditions
     * written after the last join tying all four tables together. keywords must not be empty,
     * since no names would produce IN (), which MySQL rejects.
     */
    private Query getAttributeCacheIdsQuery(SphereJPA sphereJPA, boolean nullRADEC, boolean append, String... keywords) {

        // keyword names are quoted as SQL literals, with backslashes and quotes escaped
        String query = "select ac.id from attribute_cache ac \n"
                + "INNER JOIN keyword k \n"
                + "INNER JOIN file_extension_keyword fek \n"
                + "INNER JOIN file_extension f \n"
                + "ON \n"
                + "   ac.file_id=f.file_id \n"
                + "   AND f.id=fek.file_extension_id \n"
                + "   AND fek.keyword_id=k.id \n"
                + "WHERE \n"
                + "    k.name in (" + List.of(keywords).stream().map(k -> "'" + k.replace("\\", "\\\\").replace("'", "''") + "'").collect(Collectors.joining(",")) + ") \n";
        // nullRADEC limits the result to caches without coord_RA, and append limits it to caches
        // whose star_spectral_type is still unset.
        if (nullRADEC) {
            query += "    and ac.coord_RA is null \n";
        }
        if (append) {
            query += "    and ac.star_spectral_type is null \n";
        }
        // Grouping by file_id returns one cache id per file, even when several of its keywords
        // match.
        query += "GROUP BY ac.file_id;";

        return sphereJPA.createNativeQuery(query
        );
    }

    /**
     * Native query harmonizing the target of every observation.
     */
    @Override
    public int harmonizeAttributeCacheTargetsByObservation(SphereJPA sphereJPA, IdIterator idIt) throws SphereJPA.UnrecoveredEntityManagerException {
        if (attributeCacheMySQLHarmonizeQuery == null) {
            attributeCacheMySQLHarmonizeQuery = new AttributeCacheMySQLHarmonizeQuery();
        }
        return attributeCacheMySQLHarmonizeQuery.harmonizeAttributeCacheTargetsByObservation(sphereJPA, idIt);
    }

    @Override
    public List<AttributeCache> findAttributeCaches(SphereJPA sphereJPA, long acIdMin, long acIdMax, String filter) {
        // Looks up ids with the range query below, then loads the entities for them.
        List<Integer> attributeCacheIds = getAttributeCacheIds(sphereJPA, acIdMin, acIdMax, filter);
        return getAttributeCaches(sphereJPA, attributeCacheIds);
    }

    public List<Integer> getAttributeCacheIds(SphereJPA sphereJPA, long acIdMin, long acIdMax, String filter) throws SphereJPA.UnrecoveredEntityManagerException {

        return sphereJPA.retryGetResultList(
                (jpa) -> getAttributeCacheIdsQuery(jpa, acIdMin, acIdMax, filter),
                String.format("get attribute caches ids with between %d and %d and filter %s", acIdMin, acIdMax, filter));
    }

    /**
     * Returns one attribute cache id per position and object among the
     * attribute caches with coordinates whose id lies between acIdMin and
     * acIdMax, optionally restricted by an extra SQL filter.
     */
    private Query getAttributeCacheIdsQuery(SphereJPA sphereJPA, long acIdMin, long acIdMax, String filter) {

        // BETWEEN includes both ends, so acIdMin 100 and acIdMax 200 take ids 100 through 200.
        String query = "select id from attribute_cache \n"
                + "WHERE id BETWEEN " + acIdMin + " AND " + acIdMax + "\n"
                + "  AND coord_RA IS NOT NULL\n"
                + "  AND coord_DEC IS NOT NULL\n";
        // A null or blank filter adds no condition; anything else is inserted as raw SQL after
        // AND, so it must be a valid condition on attribute_cache columns.
        if (filter != null && !filter.isBlank()) {
            query += "  AND " + filter + "\n";
        }
        query += "GROUP BY coord_RA, coord_DEC, object \n"
                + "order by coord_RA, coord_DEC;";

        return sphereJPA.createNativeQuery(
                query
        );
    }

}
