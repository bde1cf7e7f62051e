/*
 * Rewrites the core_value of file_extension_keyword rows for the "TARGET ID" keyword so that it
 * equals the target of the same file's attribute_cache row, using MySQL native UPDATE ... JOIN
 * statements. Each public entry point picks a scope: a whole maintenance table, a collection of
 * maintenances, a set of stars, or one attribute cache. It then passes
 * SphereJPA.retryExecuteUpdateForce a lambda that builds the query from the force flag it
 * receives. The builders resolve the keyword entity through a per-instance name map, so one
 * instance looks each keyword up only once and then reuses it.
 */
package fr.torsator.ipag.sphere.jpa.entity.query;

import fr.torsator.ipag.sphere.jpa.entity.AttributeCache;
import fr.torsator.ipag.sphere.jpa.entity.Keyword;
import fr.torsator.ipag.sphere.jpa.entity.MainStar;
import fr.torsator.ipag.sphere.jpa.entity.Maintenance;
import fr.torsator.ipag.sphere.jpa.util.SphereJPA;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileExtensionKeywordMySQLQuery implements Serializable {

    private final static Logger LOG = LoggerFactory.getLogger(FileExtensionKeywordMySQLQuery.class);

    /**
     * Keyword entities keyed by name, filled lazily by getKeyword and kept for the life of this
     * instance in a plain HashMap.
     */
    private final Map<String, Keyword> keywords;

    public FileExtensionKeywordMySQLQuery() {
        super();
        this.keywords = new HashMap<>();
    }

    /**
     * Returns the cached keyword, or looks it up with the name as the entity key and caches the
     * result. If find throws UnrecoveredEntityManagerException, the error is logged, nothing is
     * cached and null is returned, so the next call tries the lookup again.
     */
    private Keyword getKeyword(SphereJPA sphereJPA, String name) {
        Keyword keyword = keywords.get(name);
        if (keyword == null) {
            try {
                keyword = sphereJPA.find(Keyword.class, name);
                keywords.put(name, keyword);
            } catch (SphereJPA.UnrecoveredEntityManagerException ex) {
                LOG.error("unexpected error while getting {} keyword: {}", name, ex.getMessage(), ex);
            }
        }
        return keyword;
    }

    /**
     * Update 'TARGET ID' keyword where keyword core_value == core_value of the maintenanceTable
     *
     * @param sphereJPA
     * @param maintenanceTable
     */
    public void updateTargetKeywords(SphereJPA sphereJPA, String maintenanceTable) {
        // The callback receives force untyped and casts it to boolean before building the join
        // query against the named maintenance table; the formatted text only describes the
        // operation.
        sphereJPA.retryExecuteUpdateForce(
            (force) -> updateKeywordsNativeQuery(sphereJPA, maintenanceTable, "TARGET ID", (boolean) force),
            String.format(
                "update '%s' keyword in file extension keyword table",
                "TARGET ID"
            )
        );
    }

    /**
     * Update 'TARGET ID' keyword where keyword core_value of new values of maintenances list.
     * @param sphereJPA
     * @param maintenances
     */
    public void updateTargetKeywords(SphereJPA sphereJPA, Collection<Maintenance> maintenances) {
        // Same flow, but the targets come from the new values of the given maintenances instead of
        // a joined table.
        sphereJPA.retryExecuteUpdateForce(
            (force) -> updateKeywordsNativeQueryFromMaintenances(sphereJPA, maintenances, "TARGET ID", (boolean) force),
            String.format(
                "update '%s' keyword in file extension keyword table",
                "TARGET ID"
            )
        );
    }

    /**
     * Update 'TARGET ID' keyword where keyword core_value of preferred identifier of the stars list.
     * @param sphereJPA
     * @param stars
     */
    public void updateTargetKeywordsFromStars(SphereJPA sphereJPA, Set<MainStar> stars) {
        // Same flow, with targets taken from the stars' preferred identifiers.
        sphereJPA.retryExecuteUpdateForce(
            (force) -> updateKeywordsNativeQueryFromStars(sphereJPA, stars, "TARGET ID", (boolean) force),
            String.format(
                "update '%s' keyword in file extension keyword table",
                "TARGET ID"
            )
        );
    }

    /**
     * Update 'TARGET ID' keyword required by attribute cache keyword core_value.
     * @param sphereJPA
     * @param ac
     */
    public void updateTargetKeywordsFromAttributeCache(SphereJPA sphereJPA, AttributeCache ac) {
        // The keyword is resolved once here, outside the callback, so every query built by the
        // callback reuses the same entity.
        Keyword keyword = getKeyword(sphereJPA, "TARGET ID");
        updateTargetKeywordsFromAttributeCache(sphereJPA, ac, keyword);
    }

    /**
     *
     * @param sphereJPA
     * @param ac not null
     * @param keyword
     * @return the amount of update (should be 0 or 1)
     */
    int updateTargetKeywordsFromAttributeCache(SphereJPA sphereJPA, AttributeCache ac, Keyword keyword) {
        // Lets a caller supply the keyword directly and returns the count produced by
        // retryExecuteUpdateForce, documented as 0 or 1 for a single attribute cache.
        return sphereJPA.retryExecuteUpdateForce(
            (force) -> updateKeywordsNativeQueryFromAttributeCache(sphereJPA, ac, keyword, force),
            String.format(
                "update '%s' keyword in file extension keyword table",
                "TARGET ID"
            )
        );
    }

    private Query updateKeywordsNativeQuery(SphereJPA sphereJPA, String maintenanceTable, String keywordName, boolean force) {
        Keyword keyword = getKeyword(sphereJPA, keywordName);
        return updateKeywordsNativeQuery(sphereJPA, maintenanceTable, keyword, force);
    }

    /**
     * Joins attribute_cache rows whose target equals the maintenance row's `new` column to their
     * file's file_extension rows and to the keyword's file_extension_keyword row, then copies
     * ac.target into core_value. The table name and keyword id are concatenated into the SQL text,
     * not bound as parameters.
     */
    private Query updateKeywordsNativeQuery(SphereJPA sphereJPA, String maintenanceTable, Keyword keyword, boolean force) {
        return sphereJPA.createNativeQuery(
            "UPDATE file_extension_keyword fek \n"
                + "INNER JOIN attribute_cache ac \n"
                + "INNER JOIN file_extension fe \n"
                + "INNER JOIN " + maintenanceTable + " m \n"
                + "    ON (\n"
                + "        ac.`target` = m.`new` \n"
                + "        and fe.`file_id` = ac.`file_id` \n"
                + "        and fek.`keyword_id` = " + keyword.getId() + " \n"
                + "        and fek.`file_extension_id` = fe.`id` \n"
                + "    ) \n"
                + "SET fek.`core_value` = ac.`target`;", force
        );
    }

    private Query updateKeywordsNativeQueryFromMaintenances(SphereJPA sphereJPA, Collection<Maintenance> maintenances, String keywordName, boolean force) {
        Keyword keyword = getKeyword(sphereJPA, keywordName);
        return updateKeywordsNativeQueryFromMaintenances(sphereJPA, maintenances, keyword, force);
    }

    private Query updateKeywordsNativeQueryFromMaintenances(SphereJPA sphereJPA, Collection<Maintenance> maintenances, Keyword keyword, boolean force) {
        // Duplicates are dropped so each value gets one placeholder; for example, maintenances
        // with new values A, A, B give targets [A, B].
        List<String> targets = maintenances.stream()
                                           .map(m -> m.getNewValue())
                                           .distinct()
                                           .collect(Collectors.toList());
        return updateKeywordsNativeQueryFromTargets(sphereJPA, targets, keyword, force);
    }

    private Query updateKeywordsNativeQueryFromStars(SphereJPA sphereJPA, Set<MainStar> stars, String keywordName, boolean force) {
        Keyword keyword = getKeyword(sphereJPA, keywordName);
        return updateKeywordsNativeQueryFromStars(sphereJPA, stars, keyword, force);
    }

    private Query updateKeywordsNativeQueryFromStars(SphereJPA sphereJPA, Set<MainStar> stars, Keyword keyword, boolean force) {
        // Stars that share a preferred identifier collapse to one target, the same way the
        // maintenance values do.
        List<String> targets = stars.stream()
                                    .map(s -> s.getPreferredIdentifier())
                                    .distinct()
                                    .collect(Collectors.toList());
        return updateKeywordsNativeQueryFromTargets(sphereJPA, targets, keyword, force);
    }

    private Query updateKeywordsNativeQueryFromTargets(SphereJPA sphereJPA, List<String> targets, Keyword keyword, boolean force) {
        // An empty list would produce "in ()", which is not valid SQL, so a do-nothing query is
        // returned instead.
        if (targets.isEmpty()) {
            return sphereJPA.createDoNothingQuery();
        }
        StringBuilder placeholders = new StringBuilder();
        // Builds numbered positional placeholders starting at 1; three targets give "?1,?2,?3".
        for (int position = 1; position <= targets.size(); position++) {
            if (position > 1) {
                placeholders.append(',');
            }
            placeholders.append('?').append(position);
        }
        Query updateKeywordsNativeQuery = sphereJPA.createNativeQuery(
            "UPDATE file_extension_keyword fek \n"
                + "INNER JOIN attribute_cache ac \n"
                + "INNER JOIN file_extension fe \n"
                + "    ON (\n"
                + "        ac.`target` in (" + placeholders + ") \n"
                + "        and fe.file_id = ac.`file_id` \n"
                + "        and fek.`keyword_id` = " + keyword.getId() + " \n"
                + "        and fek.`file_extension_id` = fe.`id` \n"
                + "    ) \n"
                + "SET fek.`core_value` = ac.`target`;", force
        );
        // Binds targets in the order the placeholders were numbered, so ?n receives the nth list
        // element.
        int position = 1;
        for (String target : targets) {
            updateKeywordsNativeQuery.setParameter(position++, target);
        }
        return updateKeywordsNativeQuery;
    }

    private Query updateKeywordsNativeQueryFromAttributeCache(SphereJPA sphereJPA, AttributeCache ac, Keyword keyword, boolean force) {
        // These checks run inside the callback, so a null argument surfaces as
        // IllegalArgumentException when the query is built, not when the public method is called.
        if (sphereJPA == null) {
            throw new IllegalArgumentException("illegal null jpa instance");
        }
        if (ac == null) {
            throw new IllegalArgumentException("illegal null attribute cache");
        }
        if (keyword == null) {
            throw new IllegalArgumentException("illegal null keyword");
        }
        final String acTarget = ac.getTarget();
        Query updateKeywordsNativeQuery;
        // A null target is not written as NULL; the method logs a warning and returns a query that
        // changes nothing.
        if (acTarget == null) {
            LOG.warn("unable to update {} keyword with null target from {} attribute cache", keyword.getName(), ac.getId());
            updateKeywordsNativeQuery = sphereJPA.createDoNothingQuery();
        } else {
            // The numeric id of the cache's file entity is inlined into the SQL text.
            final String fileId = String.valueOf(ac.getFileId().getId());
            // escape the target so it stays a single SQL string literal
            final String escapedTarget = acTarget.replace("\\", "\\\\").replace("'", "''");
            // attribute_cache is not joined here because the target is already known; only the
            // keyword rows of this one file are set to the escaped literal, for example O'Neil
            // becomes 'O''Neil'.
            updateKeywordsNativeQuery = sphereJPA.createNativeQuery(
                "UPDATE file_extension_keyword fek \n"
                    + "INNER JOIN file_extension fe \n"
                    + "    ON (\n"
                    + "        fe.file_id = " + fileId + " \n"
                    + "        and fek.`keyword_id` = " + keyword.getId() + " \n"
                    + "        and fek.`file_extension_id` = fe.`id` \n"
                    + "    ) \n"
                    + "SET fek.`core_value` = '" + escapedTarget + "';", force
            );
        }
        return updateKeywordsNativeQuery;
    }

}
