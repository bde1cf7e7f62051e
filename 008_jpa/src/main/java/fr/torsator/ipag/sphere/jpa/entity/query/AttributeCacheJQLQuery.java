/*
 * Implements attribute-cache reads and target updates with the JPA Criteria API and named queries.
 * A maintenance passes when it is not yet executed, its key variable is "target" and its level is
 * accepted. For each one that passes, the caches near its position with the same object are found
 * and pointed at the main star whose identifier is its new value, then merged. Criteria reads run
 * inside database.retry, which hands in a force flag that goes on to getCriteriaBuilder.
 * Single-row lookups return AttributeCache.NULL and range lookups an empty list when the query
 * throws, logging the error instead of rethrowing it.
 */
package fr.torsator.ipag.sphere.jpa.entity.query;

import fr.torsator.ipag.sphere.jpa.entity.AttributeCache;
import fr.torsator.ipag.sphere.jpa.entity.AttributeCache_;
import fr.torsator.ipag.sphere.jpa.entity.File;
import fr.torsator.ipag.sphere.jpa.entity.FileExtension;
import fr.torsator.ipag.sphere.jpa.entity.FileExtensionKeyword;
import fr.torsator.ipag.sphere.jpa.entity.FileExtensionKeyword_;
import fr.torsator.ipag.sphere.jpa.entity.FileExtension_;
import fr.torsator.ipag.sphere.jpa.entity.File_;
import fr.torsator.ipag.sphere.jpa.entity.Keyword;
import fr.torsator.ipag.sphere.jpa.entity.Keyword_;
import fr.torsator.ipag.sphere.jpa.entity.MainStar;
import fr.torsator.ipag.sphere.jpa.entity.Maintenance;
import fr.torsator.ipag.sphere.jpa.util.SphereJPA;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.TypedQuery;
import javax.persistence.criteria.CollectionJoin;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AttributeCacheJQLQuery extends AbstractAttributeCacheQuery {

    private static final Logger LOG = LoggerFactory.getLogger(AttributeCacheJQLQuery.class);

    /**
     * Update all target date from a Maintenance Table
     */
    @Override
    public int updateAttributeCacheTargets(SphereJPA database, String tableName) throws SphereJPA.UnrecoveredEntityManagerException {

        // Reads the named table's maintenances, keeps those that pass the default rule and updates
        // their caches, then merges the maintenance objects and returns the size of what the merge
        // gave back. The level test compares strings, not numbers: "3" passes, "5" and "7" do not,
        // and "10" passes because '1' sorts before '5'.
        Set<Maintenance> tempMaintenanceSet = Maintenance.getMaintenances(database, tableName);
        List<Maintenance> setTempMaintenanceList = tempMaintenanceSet.stream()
                .filter(AttributeCacheJQLQuery::filter)
                .map((Maintenance m) -> updateAttributeCacheTarget(database, m))
                .collect(Collectors.toList());
        // Every filtered maintenance reaches this merge, even one whose coordinate query matched
        // no cache.
        Collection<Maintenance> merge = database.merge(setTempMaintenanceList, true);
        return merge.size();
    }

    /**
     * The default rule requires the level to sort below "5"; a null level throws
     * NullPointerException here.
     */
    private static boolean filter(final Maintenance m) {
        return filter(m, m.getLevel().compareTo("5") < 0);
    }

    /**
     * All three conditions must hold; evaluation stops at an executed maintenance, otherwise a
     * null variable throws NullPointerException.
     */
    private static boolean filter(final Maintenance m, final boolean levelFilter) {
        return !m.isExec() && (m.getMaintenancePK().getVariable().equals("target")) && levelFilter;
    }

    @Override
    public Set<Maintenance> updateAttributeCacheTargets(SphereJPA database, Collection<Maintenance> maintenances) {

        // Applies the same default filter as the table variant, but merges nothing at the
        // maintenance level; the set holds the passed-in Maintenance objects.
        return maintenances.stream()
                .filter(AttributeCacheJQLQuery::filter)
                .map((m) -> updateAttributeCacheTarget(database, m))
                .collect(Collectors.toSet());
    }

    @Override
    public Set<Maintenance> updateAttributeCacheTargets(SphereJPA database, Collection<Maintenance> maintenances, Set<String> levels) {

        // Accepts a maintenance when its level is in levels, in place of the "5" comparison; the
        // returned set holds the passed-in Maintenance objects.
        return maintenances.stream()
                .filter((m) -> filter(m, levels.contains(m.getLevel())))
                .map((Maintenance target) -> updateAttributeCacheTarget(database, target))
                .collect(Collectors.toSet());
    }

    @Override
    public Set<AttributeCache> updateAttributeCacheTargets(final SphereJPA database, final Collection<Maintenance> maintenances, Collection<AttributeCache> attributeCaches, final Set<String> levels) {

        // The result starts as a copy of the given caches and is kept only when maintenances is
        // empty. Otherwise it is replaced by the union of what each passing maintenance merged, so
        // if none passes the filter the result is an empty set. Each passing maintenance works on
        // the whole attributeCaches collection, so with two passing entries the in-memory caches
        // end up pointing at the star of the one processed last. This overload calls the private
        // updater directly, so the default level rule is not applied again.
        Set<AttributeCache> targetModifs = new HashSet<>(attributeCaches);
        if (!maintenances.isEmpty()) {
            targetModifs = maintenances.stream()
                    .filter((m) -> filter(m, levels.contains(m.getLevel())))
                    .map((m) -> updateAttributeCacheTargets(database, m, attributeCaches))
                    .flatMap(Collection::stream)
                    .collect(Collectors.toSet());
        }

        return targetModifs;
    }

    private Maintenance updateAttributeCacheTarget(SphereJPA database, Maintenance maintenance) {

        // The default rule is checked again whatever filter the caller used. Only maintenances
        // that pass it get their caches updated; the others are logged at debug level and returned
        // as they are.
        if (filter(maintenance)) {

            // Finds the caches that match this maintenance's coordinates and object, then assigns
            // and merges their new target; the merged collection is discarded here.
            List<AttributeCache> tempAttributeCacheList = getAttributeCaches(database, maintenance);
            updateAttributeCacheTargets(database, maintenance, tempAttributeCacheList);

        } else {
            LOG.debug("skip not target modification: {}", maintenance);
        }

        return maintenance;
    }

    private Collection<AttributeCache> updateAttributeCacheTargets(SphereJPA database, Maintenance maintenance, Collection<AttributeCache> attributeCaches) {

        // The new value serves as the identifier of the main star to look up.
        String newValue = maintenance.getNewValue();

        // If the identifier lookup throws, the caches are left as they were and nothing is
        // merged.
        MainStar dbTarget = MainStarJQLQuery.getDefaultResult();
        try {
            dbTarget = MainStar.findByIdentifier(database, newValue);
        } catch (Throwable t) {
            LOG.error("unexpected error: {}", t.getMessage(), t);
            return Collections.emptyList();
        }
        // This final copy is needed because a lambda may capture only effectively final variables,
        // and dbTarget is reassigned above.
        final MainStar target = dbTarget;

        // Every cache gets the same target and is changed in place before the merge.
        final List<AttributeCache> setTempAttributeCacheList = attributeCaches.stream()
                .map((ac) -> setTarget(ac, target))
                .collect(Collectors.toList());

        // The method returns what merge returns, not the input list.
        return database.merge(setTempAttributeCacheList, true);
    }

    /**
     * The method returns its argument, so it can be used inside map.
     */
    private static AttributeCache setTarget(final AttributeCache ac, final MainStar target) {
        ac.setTarget(target);
        return ac;
    }

    private List<AttributeCache> getAttributeCaches(SphereJPA database, Maintenance m) {

        // A fresh query is built for each maintenance, with the builder taken without a force flag
        // and outside retry.
        CriteriaBuilder criteriaBuilder = database.getCriteriaBuilder();
        CriteriaQuery<AttributeCache> selectCriteriaQuery = criteriaBuilder.createQuery(AttributeCache.class);
        Root<AttributeCache> monitor = selectCriteriaQuery.from(AttributeCache.class);

        // Matches caches whose coordRA and coordDEC lie within 0.000555 on either side of the
        // maintenance position, bounds included as with BETWEEN. For an RA of 10.0 the window runs
        // from 9.999445 to 10.000555.
        Predicate raPredicate = criteriaBuilder.between(monitor.get("coordRA"), m.getRaIcrs() - .000555, m.getRaIcrs() + .000555);
        Predicate decPredicate = criteriaBuilder.between(monitor.get("coordDEC"), m.getDecIcrs() - .000555, m.getDecIcrs() + .000555);
        String modifObject = m.getObject();
        Predicate objectPredicate = criteriaBuilder.equal(monitor.get("object"), modifObject);
        // SQL equality with NULL never matches, so a null object is tested with IS NULL instead.
        if (modifObject == null) {
            objectPredicate = criteriaBuilder.isNull(monitor.get("object"));
        }

        Predicate[] predicates = {raPredicate, decPredicate, objectPredicate};
        CriteriaQuery<AttributeCache> select = selectCriteriaQuery.select(monitor)
                .where(criteriaBuilder.and(predicates));

        TypedQuery<AttributeCache> selectAttributeCacheQuery = database.createQuery(select);
        return selectAttributeCacheQuery.getResultList();
    }

    @Override
    public List<AttributeCache> getAttributeCaches(SphereJPA database, List<Integer> ids, boolean grouped) throws SphereJPA.UnrecoveredEntityManagerException {

        // The lambda receives a force value from database.retry, casts it to boolean and passes it
        // on; the string names the operation.
        return database.retry(
                (force) -> doGetAttributeCaches(database, ids, (boolean) force, grouped),
                "get attribute caches"
        );
    }

    private List<AttributeCache> doGetAttributeCaches(SphereJPA database, List<Integer> ids, boolean force, boolean grouped) {

        CriteriaBuilder criteriaBuilder = database.getCriteriaBuilder(force);

        CriteriaQuery<AttributeCache> selectAttributeCacheQuery = criteriaBuilder.createQuery(AttributeCache.class);
        Root<AttributeCache> monitor = selectAttributeCacheQuery.from(AttributeCache.class);

        // Restricts the rows to the requested ids, which is the only WHERE condition in both
        // branches.
        Predicate acIdPredicate = monitor.get("id").in(ids);
        Predicate[] predicates = {acIdPredicate};

        Path<Object> coordRAPath = monitor.get("coordRA");
        Path<Object> coordDECPath = monitor.get("coordDEC");
        Path<Object> objectPath = monitor.get("object");
        Path<Object> targetPath = monitor.get("target");

        Order coordRAOrder = criteriaBuilder.asc(monitor.get("coordRA"));
        Order coordDECOrder = criteriaBuilder.asc(monitor.get("coordDEC"));
        Order objectOrder = criteriaBuilder.asc(monitor.get("object"));
        Order targetOrder = criteriaBuilder.asc(monitor.get("target"));

        CriteriaQuery<AttributeCache> where;
        // Both branches sort by target, object, RA, then DEC; the grouped branch also adds a GROUP
        // BY on those four columns while still selecting whole entities.
        if (grouped) {
            // group by coordinates, object and target
            where = selectAttributeCacheQuery.select(monitor).where(criteriaBuilder.and(predicates))
                    .orderBy(targetOrder, objectOrder, coordRAOrder, coordDECOrder)
                    .groupBy(coordRAPath, coordDECPath, objectPath, targetPath);
        } else {
            where = selectAttributeCacheQuery.select(monitor).orderBy(targetOrder, objectOrder, coordRAOrder, coordDECOrder)
                    .where(criteriaBuilder.and(predicates));
        }

        TypedQuery<AttributeCache> selectQuery = database.createQuery(where);
        return selectQuery.getResultList();
    }

    @Override
    public List<Long> getLastAttributeCacheIds(SphereJPA database, int size) throws SphereJPA.UnrecoveredEntityManagerException {
        // Reuses the newest-caches query, so it shares that query's retry and ordering, and widens
        // each id to long.
        return getLastAttributeCaches(database, size).stream()
                .map((ac) -> (long) ac.getId())
                .collect(Collectors.toList());
    }

    @Override
    public List<AttributeCache> getLastAttributeCaches(SphereJPA database, int size) throws SphereJPA.UnrecoveredEntityManagerException {

        return database.retry(
                (force) -> doGetLastAttributeCaches(database, size, (boolean) force),
                String.format("get last %s attribute caches", size)
        );
    }

    private List<AttributeCache> doGetLastAttributeCaches(SphereJPA database, int size, boolean force) {

        CriteriaBuilder criteriaBuilder = database.getCriteriaBuilder(force);

        CriteriaQuery<AttributeCache> selectAttributeCacheQuery = criteriaBuilder.createQuery(AttributeCache.class);
        Root<AttributeCache> monitor = selectAttributeCacheQuery.from(AttributeCache.class);

        monitor.get("id");
        // Descending id order combined with setMaxResults returns the size highest ids first; a
        // size of 1 yields only the latest cache.
        Order idOrder = criteriaBuilder.desc(monitor.get("id"));

        CriteriaQuery<AttributeCache> where = selectAttributeCacheQuery.select(monitor).orderBy(idOrder);

        TypedQuery<AttributeCache> selectQuery = database.createQuery(where);
        selectQuery.setMaxResults(size);
        return selectQuery.getResultList();
    }

    @Override
    public List<AttributeCache> getAttributeCaches(SphereJPA database, boolean raDecIsNull, boolean usedTarget, String... keywords) throws SphereJPA.UnrecoveredEntityManagerException {

        // The keywords are joined with commas only to label the retried operation.
        return database.retry(
                (force) -> doGetAttributeCaches(database, raDecIsNull, (boolean) force, keywords),
                String.format("get attribute caches with %s keywords", String.join(",", keywords))
        );
    }

    private List<AttributeCache> doGetAttributeCaches(SphereJPA database, boolean raDecIsNull, boolean force, Object[] keywords) {
        CriteriaBuilder criteriaBuilder = database.getCriteriaBuilder(force);

        CriteriaQuery<AttributeCache> selectAttributeCacheQuery = criteriaBuilder.createQuery(AttributeCache.class);
        Root<AttributeCache> monitor = selectAttributeCacheQuery.from(AttributeCache.class);

        // Inner joins run from cache to file, extension, extension keyword and keyword, so any
        // cache missing a link in that chain never appears.
        Join<AttributeCache, File> fileJoin = monitor.join(AttributeCache_.fileId, JoinType.INNER);
        CollectionJoin<File, FileExtension> fileExtensionJoin = fileJoin.join(File_.fileExtensionCollection, JoinType.INNER);
        CollectionJoin<FileExtension, FileExtensionKeyword> fileExtensionKeywordJoin = fileExtensionJoin.join(FileExtension_.fileExtensionKeywordCollection, JoinType.INNER);
        Join<FileExtensionKeyword, Keyword> keywordJoin = fileExtensionKeywordJoin.join(FileExtensionKeyword_.keyword, JoinType.INNER);

        Order idOrder = criteriaBuilder.desc(monitor.get("id"));
        Predicate nullRAPredicate = monitor.get(AttributeCache_.coordRA).isNull();
        Predicate keywordPredicate = keywordJoin.get(Keyword_.name).in(keywords);

        Predicate[] predicates = {keywordPredicate};
        // The keyword name must be one of keywords. When raDecIsNull is set, coordRA must also be
        // null; only coordRA is tested.
        if (raDecIsNull) {
            predicates = new Predicate[]{nullRAPredicate, keywordPredicate};
        }

        // Rows are grouped by file, so several matching keywords of one file give one group, and
        // results run from the highest id down.
        Expression<File> fileField = monitor.get(AttributeCache_.fileId);
        CriteriaQuery<AttributeCache> where = selectAttributeCacheQuery.select(monitor).orderBy(idOrder)
                .where(criteriaBuilder.and(predicates))
                .groupBy(fileField);

        TypedQuery<AttributeCache> selectQuery = database.createQuery(where);

        return selectQuery.getResultList();
    }

    @Override
    public long getLastAttributeCacheId(SphereJPA database) {
        // With no caches or a failed query, this returns the id of AttributeCache.NULL.
        return getLastAttributeCache(database).getId();
    }

    @Override
    public AttributeCache getLastAttributeCache(SphereJPA database) {
        List<AttributeCache> attributeCaches = Collections.EMPTY_LIST;
        AttributeCache lastAttributeCache = AttributeCache.NULL;
        // Exceptions from the query are logged and swallowed. The NULL sentinel is returned both
        // on failure and when no cache exists.
        try {
            attributeCaches = getLastAttributeCaches(database, 1);
            if (!attributeCaches.isEmpty()) {
                lastAttributeCache = attributeCaches.get(0);
            }
        } catch (Exception e) {
            LOG.error(e.getMessage());
        }
        return lastAttributeCache;
    }

    @Override
    public List<AttributeCache> findAttributeCaches(SphereJPA database, long idInf, long idSup) {
        List<AttributeCache> attributeCaches = Collections.EMPTY_LIST;
        try {
            // The bounds go to the named query's idInf and idSup parameters; on any exception the
            // immutable empty list is returned.
            TypedQuery<AttributeCache> query = database.createNamedQuery(AttributeCache.class, "AttributeCache.findByIdRangeGrouped");
            query.setParameter("idInf", idInf);
            query.setParameter("idSup", idSup);
            attributeCaches = query.getResultList();
        } catch (Exception e) {
            LOG.error(e.getMessage());
        }
        attributeCaches.size();
        return attributeCaches;
    }

    @Override
    public AttributeCache findAttributeCache(SphereJPA database, long id) {
        AttributeCache attributeCache = AttributeCache.NULL;
        try {
            TypedQuery<AttributeCache> query = database.createNamedQuery(AttributeCache.class, "AttributeCache.findById");
            query.setParameter("id", id);
            // getSingleResult throws when no row or more than one row matches; both cases are
            // logged and give AttributeCache.NULL.
            attributeCache = query.getSingleResult();
        } catch (Exception e) {
            LOG.error("attribute cache with {} id is not found: {}", id, e.getMessage());
        }
        return attributeCache;
    }

    /**
     * Follows the same pattern, keyed by a File entity bound to the named query's id parameter;
     * this method is not part of the abstract contract.
     */
    public AttributeCache findAttributeCacheByFileId(SphereJPA database, File fileId) {
        AttributeCache attributeCache = AttributeCache.NULL;
        try {
            TypedQuery<AttributeCache> query = database.createNamedQuery(AttributeCache.class, "AttributeCache.findByFileId");
            query.setParameter("id", fileId);
            attributeCache = query.getSingleResult();
        } catch (Exception e) {
            LOG.error("attribute cache with {} file id is not found: {}", fileId, e.getMessage());
        }
        return attributeCache;
    }
}
