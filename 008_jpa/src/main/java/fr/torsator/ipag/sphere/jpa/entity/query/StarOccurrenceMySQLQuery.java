/*
 * Fills the occurrence table for MySQL with a native INSERT ... SELECT that stores, per star, an
 * attribute-cache counter for one occurrence type, then prunes rows past the deprecation delay.
 * Workspace 3 gets its own pass, whose rows carry 3 as a literal and aggregate over every
 * workspace. The other ids share a single pass grouped by workspace. Each insert goes through
 * SphereJPA.retryExecuteUpdateForce with at most two tries.
 */
package fr.torsator.ipag.sphere.jpa.entity.query;

import fr.torsator.ipag.sphere.jpa.entity.StarOccurrence.OccurrenceType;
import fr.torsator.ipag.sphere.jpa.util.SphereJPA;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MySQL implementation for {@link StarOccurrenceJQLQuery}.
 */
public class StarOccurrenceMySQLQuery extends StarOccurrenceJQLQuery {

    /**
     * Logger
     */
    private static final Logger LOG = LoggerFactory.getLogger(StarOccurrenceMySQLQuery.class);

    /**
     * Maximal query tries.
     */
    private static final int TRY_MAX_COUNT = 2;

    public StarOccurrenceMySQLQuery() {
        super();
    }

    @Override
    public int updateStarOccurrences(SphereJPA sphereJPA, OccurrenceType type, Set<Integer> workspaceIds) {

        if (sphereJPA == null)
            throw new IllegalArgumentException("unexpected null jpa");

        LOG.info("computing {}/{} star occurrences...", type, workspaceIds);

        int result = 0;

        // update shared workspace
        Set<Integer> workspaceIdSet = new HashSet<>(workspaceIds);
        // The copy lets 3 be removed without touching the caller's set, which pruning below still
        // uses whole; for example, {1, 3} gives a shared pass, then a pass for {1}, and pruning
        // over {1, 3}.
        if (workspaceIdSet.remove(3)) {
            result += doUpdateStarOccurrences(sphereJPA, type, Collections.EMPTY_SET);
        }
        // update specific workspaces (an empty set would redo the shared pass)
        if (!workspaceIdSet.isEmpty()) result += doUpdateStarOccurrences(sphereJPA, type, workspaceIdSet);

        try {
            // Any failure while pruning is logged and swallowed, so the insert count is still
            // returned.
            deleteDeprecatedStarOccurrences(sphereJPA, type, workspaceIds);
        } catch (Throwable t) {
            LOG.warn("unable to prune star occurrence table !: {}", t.getMessage());
        }

        if (result > 0) {
            LOG.info("{}/{} star occurrence updates done: {}", type, workspaceIds, result);
        }

        return result;
    }

    private int doUpdateStarOccurrences(SphereJPA sphereJPA, OccurrenceType type, Set<Integer> workspaceIds) {

        int result = 0;
        // retryExecuteUpdateForce calls the lambda with a force flag for at most TRY_MAX_COUNT (2)
        // tries, and its int result is counted as the rows inserted.
        Set<Integer> workspaceIdSet = new HashSet<>(workspaceIds);

        // update star occurrences of the given type
        result += sphereJPA.retryExecuteUpdateForce(force -> updateStarOccurrenceTableQuery(sphereJPA, type, force, workspaceIdSet), String.format("update %s/%s star occurrences", type, workspaceIds), TRY_MAX_COUNT);

        return result;
    }

    private Query updateStarOccurrenceTableQuery(SphereJPA sphereJPA, OccurrenceType type, boolean force, Set<Integer> workspaceIds) {

        // without workspace ids, occurrences are stored for the shared workspace
        String workspaceColumn = "wf.workspace_id";
        if (workspaceIds.isEmpty()) {
            workspaceColumn = String.valueOf(3);
        }

        String query
                = "INSERT INTO `star_occurrence` ";
        // The INSERT names no columns, so the selected values must follow the table's column
        // order: now() as computing time, star id, workspace, the quoted type name, and the type's
        // counter expression as total.
        query += "\n" + "select now(), s.id, " + workspaceColumn + ", '" + type + "', "
                + type.getAcCounter() + " as `total` ";
        query += "\n" + "from `main_star` s \n"
                + "inner join `attribute_cache` ac on ac.target=s.identifier \n"
                + "inner join `workspace_file` wf on wf.file_id=ac.file_id \n"
                + "where ac.coord_RA is not null \n"
                + "      and ac.coord_DEC is not null \n";
        if (!workspaceIds.isEmpty()) {
            query += "      and wf.workspace_id in ";
            // The ids are ints joined as, for example, "(1,2)"; this branch runs only for a
            // non-empty set, so IN never gets an empty list.
            query += workspaceIds.stream().map(i -> String.valueOf(i)).collect(Collectors.joining(",", "(", ")"));
            query += " \n";
        }
        // Grouping by s.id (and by workspace when specific workspaces are given) gives one row per
        // star and workspace for each run.
        query += "group by s.id" + (workspaceIds.isEmpty() ? "" : ", " + workspaceColumn) + " \n"
                + "order by `total`;";

        // The force flag is forwarded to createNativeQuery.
        return sphereJPA.createNativeQuery(query, force);
    }
}
