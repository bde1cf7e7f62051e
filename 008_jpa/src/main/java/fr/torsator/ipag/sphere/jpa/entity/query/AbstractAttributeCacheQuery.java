/*
 * Declares the operations for reading attribute-cache rows and for reassigning their targets from
 * maintenance records, and subclasses supply the queries. The few concrete methods only choose
 * defaults and delegate. updateAttributeCaches runs the not-stars refresh when deep is set, then
 * runs the stars refresh on every call. The two-argument getAttributeCaches asks for an ungrouped
 * result. Every operation receives the SphereJPA handle as an argument, so no connection state is
 * kept in this class.
 */
package fr.torsator.ipag.sphere.jpa.entity.query;

import fr.torsator.ipag.sphere.jpa.entity.AttributeCache;
import fr.torsator.ipag.sphere.jpa.entity.Maintenance;
import fr.torsator.ipag.sphere.jpa.util.IdIterator;
import fr.torsator.ipag.sphere.jpa.util.SphereJPA;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public abstract class AbstractAttributeCacheQuery {

    /**
     * This is the shallow refresh and behaves like passing deep as false, so only
     * updateAttributeCacheStars runs.
     */
    public void updateAttributeCaches(SphereJPA database) {
        updateAttributeCaches(database, false);
    }

    public void updateAttributeCaches(SphereJPA database, boolean deep) {

        // When requested, the not-stars update runs first; the stars update follows in both cases.
        if (deep) {
            updateAttributeCacheNotStars(database);
        }
        updateAttributeCacheStars(database);
    }

    /**
     * These methods are package-private and abstract, so only subclasses in this same package can
     * implement them.
     */
    abstract void updateAttributeCacheStars(SphereJPA database);

    abstract void updateAttributeCacheNotStars(SphereJPA database);

    /**
     * Update all target date from a Maintenance Table
     */
    public abstract int updateAttributeCacheTargets(SphereJPA database, String maintenanceTableName);

    public abstract Set<Maintenance> updateAttributeCacheTargets(SphereJPA database, Collection<Maintenance> maintenances);

    public abstract Set<Maintenance> updateAttributeCacheTargets(SphereJPA database, Collection<Maintenance> maintenances, Set<String> levels);

    public abstract Set<AttributeCache> updateAttributeCacheTargets(SphereJPA database, Collection<Maintenance> maintenances, Collection<AttributeCache> attributeCaches, Set<String> levels);

    /**
     * This overload sets grouped to false.
     */
    public List<AttributeCache> getAttributeCaches(SphereJPA database, List<Integer> ids) {
        return getAttributeCaches(database, ids, false);
    }

    public abstract List<AttributeCache> getAttributeCaches(SphereJPA database, List<Integer> ids, boolean grouped);

    public abstract List<Long> getLastAttributeCacheIds(SphereJPA database, int count);

    /**
     * Find the last attribute caches (whatever its target).
     */
    public abstract List<AttributeCache> getLastAttributeCaches(SphereJPA database, int count);

    public abstract long getLastAttributeCacheId(SphereJPA database);

    public abstract AttributeCache getLastAttributeCache(SphereJPA database);

    public abstract List<AttributeCache> findAttributeCaches(SphereJPA database, long idInf, long idSup);

    public abstract List<AttributeCache> findAttributeCaches(SphereJPA database, long idInf, long idSup, String threadId);

    public abstract AttributeCache findAttributeCache(SphereJPA database, long idAC);

    public abstract List<AttributeCache> getAttributeCaches(SphereJPA database, boolean raDecIsNull, boolean usedTarget, String... keywords);

    public abstract int harmonizeAttributeCacheTargetsByObservation(SphereJPA database, IdIterator idIterator);

}
