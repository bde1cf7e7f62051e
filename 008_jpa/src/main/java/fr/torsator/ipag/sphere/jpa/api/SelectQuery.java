package fr.torsator.ipag.sphere.jpa.api;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;

import org.eclipse.persistence.internal.jpa.EntityManagerImpl;

/**
 * Select query
 *
 * @param <T> entity type
 */
public class SelectQuery<T> {

    /**
     * Select criteria query
     */
    private final CriteriaQuery<T> criteriaQuery;
    /**
     * Table to select
     */
    private final Root<T> monitor;
    /**
     * Criteria builder of the entity manager
     */
    private final CriteriaBuilder builder;

    /**
     * Constructor
     *
     * @param em         entity manager
     * @param entityType entity class
     */
    SelectQuery(final EntityManagerImpl em, final Class<T> entityType) {
        builder = em.getCriteriaBuilder();
        final CriteriaQuery<T> selectCriteriaQuery = builder.createQuery(entityType);
        // The root serves as both the FROM source and the selected value, so the query returns
        // whole entities without any filter until the caller adds conditions through getBuilder
        // and getMonitor.
        monitor = selectCriteriaQuery.from(entityType);
        criteriaQuery = selectCriteriaQuery.select(monitor);
    }

    public CriteriaQuery<T> getCriteriaQuery() {
        return criteriaQuery;
    }

    public Root<T> getMonitor() {
        return monitor;
    }

    public CriteriaBuilder getBuilder() {
        return builder;
    }
}
