/*
 * Reads and writes a table of per-star occurrence counts through JPA, where each row is keyed by
 * type, workspace, star and computing time. The constructor reads a deprecation delay and its unit
 * from a properties resource and falls back to 365 days. Readers find the newest row for a key by
 * ordering on computing time descending and keeping one result. getStarOccurrence first calls the
 * abstract updateStarOccurrences, so a subclass can add fresh rows before the read. Each database
 * step goes through SphereJPA.retry, which hands the query builder a force flag, and pruning
 * deletes rows older than now minus the configured delay.
 */
package fr.torsator.ipag.sphere.jpa.entity.query;

import fr.torsator.ipag.sphere.jpa.entity.StarOccurrence;
import fr.torsator.ipag.sphere.jpa.entity.StarOccurrence.OccurrenceType;
import fr.torsator.ipag.sphere.jpa.util.SphereJPA;

import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalUnit;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @see StarOccurrence
 */
public abstract class StarOccurrenceJQLQuery {

    /**
     * Logger
     */
    private static final Logger LOG = LoggerFactory.getLogger(StarOccurrenceJQLQuery.class);

    /**
     * Query configuration loader.
     */
    private final Properties config = new Properties();

    /**
     * Configuration file.
     */
    protected static final String CONFIG_FILE_NAME = "jpa-query.properties";

    /**
     * Deprecation delay unit key.
     */
    private static final String DEPRECATION_DELAY_UNIT_KEY = "sphere.query.star.occurrence.deprecation.delay.unit";

    /**
     * Default deprecation delay unit.
     */
    protected static final TemporalUnit DEFAULT_DELAY_UNIT = ChronoUnit.DAYS;
    /**
     * Unit of deprecationDelay, set once in the constructor from the properties resource, or DAYS
     * when the key is absent or is not a ChronoUnit name.
     */
    public final TemporalUnit deprecationDelayUnit;

    /**
     * Deprecation delay key.
     */
    private static final String DEPRECATION_DELAY_KEY = "sphere.query.star.occurrence.deprecation.delay";

    /**
     * Default deprecation delay.
     */
    private static final long DEFAULT_DEPRECATION_DELAY = 365L;
    /**
     * Amount of deprecationDelayUnit that computeDeprecationDate subtracts from the current time;
     * it is 365 unless the properties resource gives a parsable long.
     */
    public final long deprecationDelay;

    /**
     * Both final fields are assigned through temporaries, so each keeps its default when parsing
     * throws; bad or missing configuration is logged and never makes the constructor throw.
     */
    public StarOccurrenceJQLQuery() {
        // query properties
        try (InputStream configStream = getClass().getResourceAsStream(CONFIG_FILE_NAME)) {
            // getClass() resolves the resource name relative to the package of the concrete
            // subclass; a null stream means there is no file, so both keys fall back to their
            // defaults.
            if (configStream != null)
                this.config.load(configStream);
        } catch (IOException ex) {
            // A read failure is only logged, and construction goes on with defaults for any key
            // that was not loaded.
            LOG.error(ex.getMessage());
        }
        // analyse deprecation delay unit
        String deprecationDelayUnitProperty = this.config.getProperty(DEPRECATION_DELAY_UNIT_KEY, DEFAULT_DELAY_UNIT.toString());
        TemporalUnit tempDeprecationDelayUnit = DEFAULT_DELAY_UNIT;
        try {
            // The default is ChronoUnit.DAYS.toString(), which is "Days", so upper-casing gives
            // the enum name "DAYS"; a configured "hours" likewise becomes HOURS, while an unknown
            // name makes valueOf throw and the default stays.
            tempDeprecationDelayUnit = ChronoUnit.valueOf(deprecationDelayUnitProperty.toUpperCase());
        } catch (Exception ex) {
            LOG.warn("unexpected {} property in {}: {}", DEPRECATION_DELAY_UNIT_KEY, CONFIG_FILE_NAME, ex.getMessage());
        }
        deprecationDelayUnit = tempDeprecationDelayUnit;
        LOG.info("set {} to {}", DEPRECATION_DELAY_UNIT_KEY, deprecationDelayUnit);
        // analyse deprecation delay
        String deprecationDelayProperty = this.config.getProperty(DEPRECATION_DELAY_KEY, String.valueOf(DEFAULT_DEPRECATION_DELAY));
        long tempDeprecationDelay = DEFAULT_DEPRECATION_DELAY;
        try {
            // A non-numeric value such as "1y" makes parseLong throw, and the delay stays at 365.
            tempDeprecationDelay = Long.parseLong(deprecationDelayProperty);
        } catch (Exception ex) {
            LOG.warn("unexpected {} property in {}: {}", DEPRECATION_DELAY_KEY, CONFIG_FILE_NAME, ex.getMessage());
        }
        deprecationDelay = tempDeprecationDelay;
        LOG.info("set {} to {}", DEPRECATION_DELAY_KEY, deprecationDelay);
    }

    /**
     * Returns star occurrence last computing time for each given type.
     *
     * @param sphereJPA
     * @param workspaceId
     * @param types
     * @return
     * @throws fr.torsator.ipag.sphere.jpa.util.SphereJPA.UnrecoveredEntityManagerException
     */
    public Map<OccurrenceType, LocalDateTime> getLastComputingTimes(SphereJPA sphereJPA, int workspaceId, OccurrenceType... types) throws SphereJPA.UnrecoveredEntityManagerException {

        // One entry per distinct type; an empty types array yields an empty map.
        Map<OccurrenceType, LocalDateTime> lastComputingTimes = new HashMap<>();

        // Each type is queried on its own and nothing is caught here, so an exception for one
        // type, for instance a type never computed, ends the loop and no map is returned.
        for (OccurrenceType type : types) {
            LocalDateTime lastComputingTime = getLastComputingTime(sphereJPA, type, workspaceId);
            lastComputingTimes.put(type, lastComputingTime);
        }

        return lastComputingTimes;
    }

    /**
     * Returns the last computing time of star occurrences from a specific type stored in the star occurrence table.
     *
     * @param sphereJPA
     * @param type
     * @return
     * @throws javax.persistence.NoResultException
     * @throws fr.torsator.ipag.sphere.jpa.util.SphereJPA.UnrecoveredEntityManagerException
     */
    public LocalDateTime getLastComputingTime(SphereJPA sphereJPA, OccurrenceType type) throws NoResultException, SphereJPA.UnrecoveredEntityManagerException {

        // The public two-argument form always uses workspace id 2; other workspaces go through the
        // protected overload.
        return getLastComputingTime(sphereJPA, type, 2);
    }

    /**
     * Returns the last computing time of star occurrences from a specific type stored in the star occurrence table.
     *
     * @param sphereJPA
     * @param type
     * @param workspaceId
     * @return
     * @throws javax.persistence.NoResultException
     * @throws fr.torsator.ipag.sphere.jpa.util.SphereJPA.UnrecoveredEntityManagerException
     */
    protected LocalDateTime getLastComputingTime(SphereJPA sphereJPA, OccurrenceType type, int workspaceId) throws NoResultException, SphereJPA.UnrecoveredEntityManagerException {

        // Rejected up front with IllegalArgumentException rather than a NullPointerException from
        // calling retry on null.
        if (sphereJPA == null)
            throw new IllegalArgumentException("unexpected null jpa");

        // retry passes a force flag to the lambda, which casts it to boolean and forwards it so
        // getCriteriaBuilder can hand out a forced builder; the formatted text names the operation
        // being retried.
        return sphereJPA.retry(force -> doGetLastComputingTime(sphereJPA, type, workspaceId, (boolean) force), String.format("get last %s occurrences computing time for %s workspace", type, workspaceId));
    }

    private LocalDateTime doGetLastComputingTime(SphereJPA sphereJPA, OccurrenceType type, int workspaceId, boolean force) throws NoResultException {

        CriteriaBuilder criteriaBuilder = sphereJPA.getCriteriaBuilder(force);
        CriteriaQuery<StarOccurrence> selectStarOccurrenceQuery = criteriaBuilder.createQuery(StarOccurrence.class);
        Root<StarOccurrence> monitor = selectStarOccurrenceQuery.from(StarOccurrence.class);
        // The type is matched by its toString form, the same convention the delete query and the
        // insert use for the type column.
        Predicate typePredicate = criteriaBuilder.equal(monitor.get("starOccurrencePK").get("type"), type.toString());
        Predicate workspacePredicate = criteriaBuilder.equal(monitor.get("starOccurrencePK").get("workspaceId"), workspaceId);
        Predicate[] predicates = {typePredicate, workspacePredicate};
        // Descending computing time, together with setMaxResults(1) below, makes the single result
        // the most recent row for this type and workspace.
        Order timeOrder = criteriaBuilder.desc(monitor.get("starOccurrencePK").get("computingTime"));
        CriteriaQuery<StarOccurrence> where = selectStarOccurrenceQuery
                .select(monitor)
                .where(criteriaBuilder.and(predicates))
                .orderBy(timeOrder);

        TypedQuery<StarOccurrence> selectQuery = sphereJPA.createQuery(where)
                .setMaxResults(1);

        LocalDateTime computingTime = LocalDateTime.MIN;

        try {
            StarOccurrence result = selectQuery.getSingleResult();
            Date computingDate = result.getStarOccurrencePK().getComputingTime();
            // The stored Date is read as a UTC instant, so an instant of 12:00Z becomes a
            // LocalDateTime of 12:00 whatever the host time zone.
            computingTime = LocalDateTime.ofInstant(computingDate.toInstant(), ZoneOffset.UTC);
        } catch (NoResultException t) {
            LOG.warn("not yet computed {}/{} star occurrences", type, workspaceId);
            // Rethrown after logging, so callers can tell a type that was never computed apart
            // from a real time.
            throw t;
        }

        return computingTime;
    }

    /**
     * Get star occurrence value from star occurrence table, updating the table first.
     *
     * @param sphereJPA
     * @param type
     * @param workspaceId
     * @param starId
     * @return
     */
    public int getCount(SphereJPA sphereJPA, OccurrenceType type, int workspaceId, int starId) {

        // When no row matches, doGetStarOccurrence yields StarOccurrence.NULL, so the count is
        // read from that object and not from a null.
        StarOccurrence starOccurrence = getStarOccurrence(sphereJPA, type, workspaceId, starId);

        return starOccurrence.getCount();
    }

    /**
     * Returns star occurrence from star occurrence table.
     *
     * @param sphereJPA
     * @param type
     * @param workspaceId
     * @param starId
     * @return
     */
    public StarOccurrence getStarOccurrence(SphereJPA sphereJPA, OccurrenceType type, int workspaceId, int starId) {

        if (sphereJPA == null)
            throw new IllegalArgumentException("unexpected null jpa");

        // update star occurrences table if needed
        updateStarOccurrences(sphereJPA, type, workspaceId);

        // Runs after updateStarOccurrences, so every read may first insert a new batch of rows for
        // this type and workspace; the int workspaceId goes through the varargs overload as a
        // one-element set.
        return sphereJPA.retry(force -> doGetStarOccurrence(sphereJPA, type, workspaceId, starId, (boolean) force), String.format("get %s/%d/%d star occurrence", type, workspaceId, starId));
    }

    private StarOccurrence doGetStarOccurrence(SphereJPA sphereJPA, OccurrenceType type, int workspaceId, int starId, boolean force) {

        CriteriaBuilder criteriaBuilder = sphereJPA.getCriteriaBuilder(force);
        CriteriaQuery<StarOccurrence> selectMaintenanceQuery = criteriaBuilder.createQuery(StarOccurrence.class);
        Root<StarOccurrence> monitor = selectMaintenanceQuery.from(StarOccurrence.class);
        Predicate typePredicate = criteriaBuilder.equal(monitor.get("starOccurrencePK").get("type"), type.toString());
        Predicate workspacePredicate = criteriaBuilder.equal(monitor.get("starOccurrencePK").get("workspaceId"), workspaceId);
        Predicate starPredicate = criteriaBuilder.equal(monitor.get("starOccurrencePK").get("starId"), starId);
        Predicate[] predicates = {typePredicate, workspacePredicate, starPredicate};
        // Newest computing time first, and with one result kept, the latest row for this type,
        // workspace and star is returned.
        Order timeOrder = criteriaBuilder.desc(monitor.get("starOccurrencePK").get("computingTime"));
        CriteriaQuery<StarOccurrence> where = selectMaintenanceQuery.select(monitor).where(criteriaBuilder.and(predicates)).orderBy(timeOrder);

        TypedQuery<StarOccurrence> selectQuery = sphereJPA.createQuery(where)
                .setMaxResults(1);

        // The sentinel is replaced only when a row is found; a missing row is logged at debug
        // level and is not an error.
        StarOccurrence result = StarOccurrence.NULL;
        try {
            result = selectQuery.getSingleResult();
        } catch (NoResultException t) {
            LOG.debug("not found {}/{}/{} star occurrence", type, workspaceId, starId);
        }

        return result;
    }

    /**
     * Deletes deprecated star occurrences.
     *
     * @param sphereJPA
     * @param type
     * @param workspaceIds
     * @return count of deprecated star occurrence occurrence deleted
     */
    public int deleteDeprecatedStarOccurrences(SphereJPA sphereJPA, OccurrenceType type, Set<Integer> workspaceIds) {

        if (sphereJPA == null)
            throw new IllegalArgumentException("unexpected null jpa");

        // This retry overload takes the execute step (Query::executeUpdate) and a query factory
        // separately, with the force flag fixed to false and one try; per its Javadoc, the result
        // is the number of rows deleted.
        return sphereJPA.retry(Query::executeUpdate, jpa -> deleteDeprecatedStarOccurrenceQuery(jpa, type, workspaceIds, false), String.format("delete deprecated %s/%s star occurrences", type, workspaceIds), 1);
    }

    private TypedQuery<StarOccurrence> deleteDeprecatedStarOccurrenceQuery(SphereJPA sphereJPA, OccurrenceType type, Set<Integer> workspaceIds, boolean force) {

        // The cutoff is recomputed on every call; with the defaults it is now minus 365 days, and
        // the strict < keeps a row whose computing time equals the cutoff.
        LocalDateTime deprecationDate = computeDeprecationDate();
        // The local cutoff is read as a UTC instant, matching how doGetLastComputingTime converts
        // stored times.
        Date date = Date.from(deprecationDate.atZone(ZoneOffset.UTC).toInstant());

        String query
                = "DELETE FROM StarOccurrence o WHERE o.starOccurrencePK.computingTime < :date AND o.starOccurrencePK.type = :type AND o.starOccurrencePK.workspaceId IN :workspaceIds";

        // Bulk JPQL DELETE: the type is bound as its string and workspaceIds as a collection for
        // the IN clause.
        return sphereJPA.createQuery(StarOccurrence.class, query, force)
                .setParameter("date", date)
                .setParameter("type", type.toString())
                .setParameter("workspaceIds", workspaceIds);
    }

    /**
     * Updates star occurrence table for all type and required workspace ids.
     *
     * @param sphereJPA
     * @param workspaceIds
     * @return
     * @throws fr.torsator.ipag.sphere.jpa.util.SphereJPA.UnrecoveredEntityManagerException
     */
    public int updateStarOccurrences(SphereJPA sphereJPA, Integer... workspaceIds) throws SphereJPA.UnrecoveredEntityManagerException {

        int result = 0;

        // update star occurrences for each type
        for (OccurrenceType type : OccurrenceType.values()) {
            // Sums the results over every OccurrenceType value in declaration order; an exception
            // from one type stops the remaining ones.
            result += updateStarOccurrences(sphereJPA, type, workspaceIds);
        }

        return result;
    }

    /**
     * Updates star occurrence table for specific type and workspaces.
     *
     * @param sphereJPA
     * @param type
     * @param workspaceIds
     * @return
     */
    public int updateStarOccurrences(SphereJPA sphereJPA, OccurrenceType type, Integer... workspaceIds) {

        // Set.of throws IllegalArgumentException on duplicate ids and NullPointerException on null
        // ids, so callers must pass distinct non-null ids; no ids gives an empty set.
        return updateStarOccurrences(sphereJPA, type, Set.of(workspaceIds));
    }

    /**
     * Updates star occurrence table for specific type and workspaces.
     *
     * @param sphereJPA
     * @param type
     * @param workspaceIds
     * @return
     */
    public abstract int updateStarOccurrences(SphereJPA sphereJPA, OccurrenceType type, Set<Integer> workspaceIds);

    /**
     * Computes deprecation date.
     *
     * @return deprecation date
     */
    protected LocalDateTime computeDeprecationDate() {
        // LocalDateTime.now() uses the system default zone; for example, a delay of 6 with unit
        // HOURS gives six hours before now.
        return LocalDateTime.now().minus(deprecationDelay, deprecationDelayUnit);
    }
}
