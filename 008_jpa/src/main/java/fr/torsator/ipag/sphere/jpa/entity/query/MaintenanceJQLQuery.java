/*
 * Builds Criteria API queries over `Maintenance` records: counting target maintenance groups in a
 * date window, marking records as executed and persisting them, loading records by id, and finding
 * which ids already have a target record. Public entry points hand a private worker to
 * `sphereJPA.retry`, which passes a force flag used to obtain the criteria builder. The class is
 * abstract; `getMaintenances(SphereJPA, String)` is supplied by `MaintenanceMySQLQuery`.
 */
package fr.torsator.ipag.sphere.jpa.entity.query;

import fr.torsator.ipag.sphere.jpa.entity.Maintenance;
import fr.torsator.ipag.sphere.jpa.util.SphereJPA;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MaintenanceJQLQuery extends AbstractMaintenanceQuery {

    private static final Logger LOG = LoggerFactory.getLogger(MaintenanceJQLQuery.class);

    @Override
    public Long countMaintenances(SphereJPA sphereJPA, LocalDateTime startMaintenanceDate, LocalDateTime endMaintenanceDate, boolean append, String minLevel) throws SphereJPA.UnrecoveredEntityManagerException {
        // The retry lambda's parameter is untyped, so it is cast to boolean before reaching the
        // worker.
        return sphereJPA.retry(force -> doCountMaintenances(sphereJPA, startMaintenanceDate, endMaintenanceDate, append, minLevel, (boolean) force), String.format("count maintenances between %s and %s", startMaintenanceDate, endMaintenanceDate));
    }

    private Long doCountMaintenances(SphereJPA sphereJPA, LocalDateTime startMaintenanceDate, LocalDateTime endMaintenanceDate, boolean append, String minLevel, boolean force) {
        CriteriaBuilder criteriaBuilder = sphereJPA.getCriteriaBuilder(force);

        CriteriaQuery<Long> countCriteriaQuery = criteriaBuilder.createQuery(Long.class);
        Root<Maintenance> monitor = countCriteriaQuery.from(Maintenance.class);
        Predicate variablePredicate = criteriaBuilder.equal(monitor.get("maintenancePK").get("variable"), "target");
        // `level` is compared as a string, so the ordering follows string comparison rather than
        // numeric value.
        Predicate levelPredicate = criteriaBuilder.lessThanOrEqualTo(monitor.get("level"), minLevel);
        Predicate execPredicate = criteriaBuilder.isNotNull(monitor.get("exec"));
        // In append mode only records not yet executed count; otherwise any record whose `exec` is
        // set counts.
        if (append) {
            execPredicate = criteriaBuilder.equal(monitor.get("exec"), false);
        }
        // Both bounds are read as UTC instants, and BETWEEN includes both ends.
        Predicate datePredicate = criteriaBuilder.between(monitor.get("maintenancePK").get("date"), Date.from(startMaintenanceDate.atOffset(ZoneOffset.UTC).toInstant()), Date.from(endMaintenanceDate.atOffset(ZoneOffset.UTC).toInstant()));

        Predicate[] predicates = {variablePredicate, execPredicate, levelPredicate, datePredicate};

        // Grouping by position and object yields one count row per group.
        CriteriaQuery<Long> select = countCriteriaQuery.select(criteriaBuilder.count(monitor))
                .where(criteriaBuilder.and(predicates))
                .groupBy(monitor.get("raIcrs"), monitor.get("decIcrs"), monitor.get("object"));

        TypedQuery<Long> countQuery = sphereJPA.createQuery(select);
        Stream<Long> resultStream = countQuery.getResultStream();
        // Counts the groups, not the records: five records in two position/object groups give 2.
        return resultStream.count();
    }

    @Override
    public boolean setExecMaintenance(SphereJPA sphereJPA, String maintenanceTableName) throws SphereJPA.UnrecoveredEntityManagerException {
        Set<Maintenance> tempMaintenanceList = getMaintenances(sphereJPA, maintenanceTableName);

        return setExecMaintenance(sphereJPA, tempMaintenanceList);
    }

    @Override
    public boolean setExecMaintenance(SphereJPA sphereJPA, Set<Maintenance> maintenanceList) throws SphereJPA.UnrecoveredEntityManagerException {
        // The given entities are changed in place and the same instances are persisted.
        List<Maintenance> setTempMaintenanceList = maintenanceList.stream().map(m -> setExec(m)).collect(Collectors.toList());
        // The whole list is persisted in one batch; the boolean reports the persist outcome.
        boolean persist = sphereJPA.persist(setTempMaintenanceList, SphereJPA.CollectionPersistMode.BATCH_ONLY);
        return persist;
    }

    protected static boolean setExecMaintenance(SphereJPA sphereJPA, Maintenance maintenance) {
        Maintenance setMaintenance = setExec(maintenance);
        boolean persist = sphereJPA.persist(setMaintenance);
        return persist;
    }

    protected TypedQuery<Maintenance> getMaintenancesQuery(SphereJPA sphereJPA, List maintenanceIds) {
        CriteriaBuilder criteriaBuilder = sphereJPA.getCriteriaBuilder();

        CriteriaQuery<Maintenance> selectCriteriaQuery = criteriaBuilder.createQuery(Maintenance.class);
        Root<Maintenance> monitor = selectCriteriaQuery.from(Maintenance.class);

        // Selects records whose key id is in the list; ids with no record are skipped silently.
        Predicate idPredicate = monitor.get("maintenancePK").get("id").in(maintenanceIds);

        Predicate[] predicates = {idPredicate};

        CriteriaQuery<Maintenance> select = selectCriteriaQuery
                .select(monitor)
                .where(idPredicate);
        return sphereJPA.createQuery(select);
    }

    /**
     * Mutates and returns the same instance so it can be used inside `map`.
     */
    private static Maintenance setExec(Maintenance m) {
        m.setExec(true);
        return m;
    }

    @Override
    public Set<Integer> getDoneMaintenances(SphereJPA sphereJPA, Set<Integer> ids) throws SphereJPA.UnrecoveredEntityManagerException {
        // Returns the subset of the given ids that already have a `target` maintenance record; ids
        // absent from the result have none.
        return sphereJPA.retry(force -> doGetDoneMaintenances(sphereJPA, ids, (boolean) force), String.format("get done maintenances among %d", ids.size()));
    }

    private Set<Integer> doGetDoneMaintenances(SphereJPA sphereJPA, Set<Integer> ids, boolean force) {
        CriteriaBuilder criteriaBuilder = sphereJPA.getCriteriaBuilder(force);

        CriteriaQuery<Maintenance> selectMaintenanceQuery = criteriaBuilder.createQuery(Maintenance.class);
        Root<Maintenance> monitor = selectMaintenanceQuery.from(Maintenance.class);

        Predicate acIdPredicate = monitor.get("maintenancePK").get("id").in(ids);
        Predicate targetPredicate = criteriaBuilder.equal(monitor.get("maintenancePK").get("variable"), "target");

        Predicate[] predicates = {targetPredicate, acIdPredicate};

        CriteriaQuery<Maintenance> where = selectMaintenanceQuery.select(monitor).where(criteriaBuilder.and(predicates));

        TypedQuery<Maintenance> selectQuery = sphereJPA.createQuery(where);
        Stream<Maintenance> resultStream = selectQuery.getResultStream();
        return resultStream.map(m -> m.getMaintenancePK().getId()).collect(Collectors.toSet());
    }
}
