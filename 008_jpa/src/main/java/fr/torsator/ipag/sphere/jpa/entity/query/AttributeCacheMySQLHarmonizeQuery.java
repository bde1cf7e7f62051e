/*
 * Harmonizes the target column of attribute_cache per observation through a chain of MySQL CREATE
 * TABLE ... SELECT statements, each stage reading the table built by the one before. Only rows
 * picked by the IdIterator condition enter the first table. Later stages narrow to observations
 * carrying more than one target and keep a proposal only where exactly one candidate target is
 * left. Every stage drops its table first and runs through SphereJPA.retryExecuteUpdate, so the
 * stages must run in the order used by harmonizeAttributeCacheTargetsByObservation. The final
 * UPDATE writes each single proposal back into attribute_cache.
 */
package fr.torsator.ipag.sphere.jpa.entity.query;

import fr.torsator.ipag.sphere.jpa.util.IdIterator;
import fr.torsator.ipag.sphere.jpa.util.SphereJPA;

import java.util.List;

import javax.persistence.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AttributeCacheMySQLHarmonizeQuery {

    private static final Logger LOG = LoggerFactory.getLogger(AttributeCacheMySQLHarmonizeQuery.class);

    /**
     * Query creating the attribute cache table for observations
     *     * STEP 1 * create attribute_cache obs table
     */
    private Query queryCreateTempAcObs(SphereJPA sphereJPA, IdIterator idIt) {

        // Keeps rows whose coordinates are both set and not both zero, with a positive obs_id and
        // a target, and collapses them to one row per obs_id, target and dpr_type; columns outside
        // the grouping take their values from one row of each group, and the count(*) column gets
        // no alias.
        String obsQueryString
                = "CREATE TABLE temp_ac_obs \n"
                + "select id, container_id, coord_RA, coord_DEC, obs_id,dpr_type,object,target, star_spectral_type, count(*) \n"
                + "from attribute_cache \n"
                + "where \n"
                + "  " + idIt.toQL("id") + " \n"
                + "  and coord_RA is not null \n"
                + "  and coord_DEC is not null \n"
                + "  and not (coord_RA = 0 \n"
                + "    and coord_DEC = 0) \n"
                + "  and obs_id is not null \n"
                + "  and obs_id > 0 \n"
                + "  and target is not null \n"
                + "group by obs_id,target,dpr_type \n"
                + "order by obs_id;\n";

        return sphereJPA.createNativeQuery(obsQueryString);
    }

    /**
     * Native query creating the temporary table for observations.
     *     * STEP 1 * create attribute_cache obs table
     */
    public int createTempAcObs(SphereJPA sphereJPA, IdIterator idIt) {
        // The lambda builds the Query from the SphereJPA it is given rather than from the outer
        // argument, and the formatted label names the table being created; the int returned is
        // whatever retryExecuteUpdate reports for the statement.
        return sphereJPA.retryExecuteUpdate(
                (jpa) -> (queryCreateTempAcObs(jpa, idIt)),
                String.format("create %s", "temp_ac_obs"));
    }

    private Query queryCreateTempAcObsCounts(SphereJPA sphereJPA) {

        // count is the number of temp_ac_obs rows per obs_id, which is its number of distinct
        // target and dpr_type pairs: obs 42 with rows (HD1, OBJECT), (HD1, SKY) and (HD 1, OBJECT)
        // gets count 3.
        String obsQueryString
                = "CREATE TABLE temp_ac_obs_counts \n"
                + "select id, container_id, coord_RA, coord_DEC, obs_id,dpr_type,object,target, star_spectral_type, count(*) as count from temp_ac_obs \n"
                + "group by obs_id \n"
                + "order by count;\n";

        return sphereJPA.createNativeQuery(obsQueryString);
    }

    /**
     * Native query creating the temporary table for observations.
     * * STEP 2 *  create attribute_cache obs table count
     */
    public int createTempAcObsCounts(SphereJPA sphereJPA) {
        return sphereJPA.retryExecuteUpdate(
                (jpa) -> (queryCreateTempAcObsCounts(jpa)),
                String.format("create %s", "temp_ac_obs_counts"));
    }

    private Query queryCreateTempAcObsJoin(SphereJPA sphereJPA) {

        // Keeps every temp_ac_obs row of an observation whose count exceeds 1, so observations
        // with a single target and dpr_type pair drop out here.
        String obsQueryString
                = "CREATE TABLE temp_ac_obs_join \n"
                + "select o.id, o.container_id, o.coord_RA, o.coord_DEC, o.obs_id,o.dpr_type,o.object,o.target, o.star_spectral_type from temp_ac_obs_counts c \n"
                + "join temp_ac_obs o on o.obs_id=c.obs_id \n"
                + "where c.count > 1;\n";

        return sphereJPA.createNativeQuery(obsQueryString);
    }

    /**
     * Native query creating the temporary table for observations with many
     * targets.
     * * STEP 3 *
     */
    public int createTempAcObsJoin(SphereJPA sphereJPA) {
        return sphereJPA.retryExecuteUpdate(
                (jpa) -> (queryCreateTempAcObsJoin(jpa)),
                String.format("create %s", "temp_ac_obs_join"));
    }

    private Query queryCreateTempAcObsJoinGroup(SphereJPA sphereJPA) {

        // Removes SKY, DARK and any dpr_type containing FLAT, and also rows whose dpr_type is
        // null, since != never holds for null; it then leaves one row per obs_id and target. In
        // the obs 42 example the SKY row goes, and HD1 and HD 1 remain.
        String obsQueryString
                = "CREATE TABLE temp_ac_obs_join_group \n"
                + "select id, container_id, coord_RA, coord_DEC,obs_id, dpr_type, object, target,  star_spectral_type from temp_ac_obs_join \n"
                + "where dpr_type != 'SKY' and dpr_type != 'DARK' and dpr_type not like '%FLAT%' \n"
                + "group by obs_id,target;\n";

        return sphereJPA.createNativeQuery(obsQueryString);
    }

    /**
     * Native query creating the temporary table for observations with many
     * targets--- grouped. * STEP 4 *
     */
    public int createTempAcObsJoinGroup(SphereJPA sphereJPA) {
        return sphereJPA.retryExecuteUpdate(
                (jpa) -> (queryCreateTempAcObsJoinGroup(jpa)),
                String.format("create %s", "temp_ac_obs_join_group"));
    }

    private Query queryCreateTempAcToBeHarmonized(SphereJPA sphereJPA) {

        // count is the number of distinct remaining targets per observation, which is 2 for obs
        // 42.
        String obsQueryString
                = "CREATE TABLE temp_to_be_harmonized_ac \n"
                + "select obs_id, count(*) as count from temp_ac_obs_join_group \n"
                + "group by obs_id;\n";

        return sphereJPA.createNativeQuery(obsQueryString);
    }

    /**
     * Native query creating the temporary table that determines which
     * observations blocks needs harmonization. * STEP 5 *
     */
    public int createTempAcToBeHarmonized(SphereJPA sphereJPA) {
        return sphereJPA.retryExecuteUpdate(
                (jpa) -> (queryCreateTempAcToBeHarmonized(jpa)),
                String.format("create %s", "temp_to_be_harmonized_ac"));
    }

    private Query queryCreateTempAcHarmonizationPropal(SphereJPA sphereJPA) {

        // Only observations with more than one target go on. The left join keeps a candidate
        // target only where object is set, non-empty and not OBJECT, and dpr_type is set and
        // non-empty; an observation with no such row still yields one row, whose container_id and
        // proposed target are null.
        String obsQueryString
                = "CREATE TABLE temp_ac_harmonization_propal \n"
                + "select h.obs_id, g.container_id, h.count as target_count, g.target as proposed_harmonized_target from temp_to_be_harmonized_ac h \n"
                + "left join temp_ac_obs_join_group g \n"
                + "on h.obs_id = g.obs_id and g.object is not null and g.object != '' and g.object != 'OBJECT' and g.dpr_type is not null and g.dpr_type != '' \n"
                + "where h.count > 1 \n"
                + "order by h.count desc, h.obs_id asc;\n";

        return sphereJPA.createNativeQuery(obsQueryString);
    }

    /**
     * Native query creating the temporary table that proposes the harmonization
     * of the targets for the given observations. *STEP 6*
     */
    public int createTempAcToHarmonizationPropal(SphereJPA sphereJPA) {
        return sphereJPA.retryExecuteUpdate(
                (jpa) -> (queryCreateTempAcHarmonizationPropal(jpa)),
                String.format("create %s", "temp_ac_harmonization_propal"));
    }

    private Query queryCreateTempAcHarmonizationIssue(SphereJPA sphereJPA) {

        // proposed_target_count counts the candidate rows per observation, and
        // proposed_harmonized_target comes from one of them, so the proposal is unambiguous only
        // when the count is 1. For obs 42, if only the HD1 row has a usable object, the count is 1
        // and HD1 is proposed; if both rows qualify, the count is 2.
        String obsQueryString
                = "CREATE TABLE temp_ac_harmonization_issue \n"
                + "select obs_id, container_id, target_count, proposed_harmonized_target, count(*) as proposed_target_count from temp_ac_harmonization_propal \n"
                + "group by obs_id;\n";

        return sphereJPA.createNativeQuery(obsQueryString);
    }

    /**
     * Native query creating the temporary table that identifies the issues in
     * the harmonization of the targets for the given observations.
     * * STEP 7 *
     */
    public int createTempAcToHarmonizationIssue(SphereJPA sphereJPA) {
        return sphereJPA.retryExecuteUpdate(
                (jpa) -> (queryCreateTempAcHarmonizationIssue(jpa)),
                String.format("create %s", "temp_ac_harmonization_issue"));
    }

    private Query dropTemporaryTableQuery(SphereJPA sphereJPA, String maintenanceTable) {
        // IF EXISTS turns a missing table into a no-op, so the same drop-then-create sequence
        // works on first runs and on reruns.
        return sphereJPA.createNativeQuery("DROP TABLE IF EXISTS " + maintenanceTable + ";\n");
    }

    /**
     * Delete a temporary maintenance table from the database. Required in
     * reruns.
     */
    public int dropTemporaryTable(SphereJPA sphereJPA, String tableName) {
        return sphereJPA.retryExecuteUpdate(
                (jpa) -> dropTemporaryTableQuery(jpa, tableName),
                String.format("delete %s", tableName));

    }

    private Query selectTemporaryTableQuery(SphereJPA sphereJPA, String table) {
        return sphereJPA.createNativeQuery("select * from " + table + ";");
    }

    /**
     * Select a temporary maintenance table from the database.
     */
    public List selectTemporaryTable(SphereJPA sphereJPA, String tableName) {
        // Returns every row of the named table as raw result objects; the lambda rebuilds the
        // select from the SphereJPA it receives.
        return sphereJPA.retryGetResultList(
                (jpa) -> selectTemporaryTableQuery(jpa, tableName),
                String.format("get maintenances from  %s", tableName));
    }

    /**
     * STEP 8 * update the attribute cache target column using the temporary
     * harmonization issue table.
     */
    private Query updateAttributeCacheTargetsNativeQuery(SphereJPA sphereJPA) {

        // Rewrites target for every attribute_cache row with a matching obs_id, including rows
        // outside the IdIterator range, but only where exactly one target was proposed;
        // observations with 2 or more candidates keep their targets.
        String updateQueryString
                = "UPDATE attribute_cache ac \n"
                + "INNER JOIN temp_ac_harmonization_issue m \n"
                + "    ON (\n"
                + "        ac.obs_id = m.obs_id and m.proposed_target_count = 1\n"
                + "    ) \n"
                + "SET ac.target = m.`proposed_harmonized_target`;";

        return sphereJPA.createNativeQuery(updateQueryString);
    }

    /**
     * Native query updating the target in the attribute caches using the
     * temporary harmonization issue table.
     */
    public int updateAttributeCacheTargets(SphereJPA sphereJPA) {
        return sphereJPA.retryExecuteUpdate(
                (jpa) -> updateAttributeCacheTargetsNativeQuery(jpa),
                "harmonize attribute cache targets");
    }

    /**
     * Update of the targets in the observations.
     *
     * * STEPS 1-8 * use temp_ac_obs
     *
     * @return the size reported by the creation of the harmonization issue table
     * @throws
     * fr.torsator.ipag.sphere.jpa.util.SphereJPA.UnrecoveredEntityManagerException
     */
    public int harmonizeAttributeCacheTargetsByObservation(SphereJPA sphereJPA, IdIterator idIt) throws SphereJPA.UnrecoveredEntityManagerException {
        int size;
        // Each stage drops its table before creating it, because CREATE TABLE fails when a table
        // with that name is left over from an earlier run.
        dropTemporaryTable(sphereJPA, "temp_ac_obs");
        size = createTempAcObs(sphereJPA, idIt);

        dropTemporaryTable(sphereJPA, "temp_ac_obs_counts");
        size = createTempAcObsCounts(sphereJPA);

        dropTemporaryTable(sphereJPA, "temp_ac_obs_join");
        size = createTempAcObsJoin(sphereJPA);

        dropTemporaryTable(sphereJPA, "temp_ac_obs_join_group");
        size = createTempAcObsJoinGroup(sphereJPA);

        dropTemporaryTable(sphereJPA, "temp_to_be_harmonized_ac");
        size = createTempAcToBeHarmonized(sphereJPA);

        dropTemporaryTable(sphereJPA, "temp_ac_harmonization_propal");
        size = createTempAcToHarmonizationPropal(sphereJPA);

        dropTemporaryTable(sphereJPA, "temp_ac_harmonization_issue");
        size = createTempAcToHarmonizationIssue(sphereJPA);
        // Reads the issue table after it is built and before the update that depends on it.
        selectTemporaryTable(sphereJPA, "temp_ac_harmonization_issue");
        updateAttributeCacheTargets(sphereJPA);

        // Cleanup leaves temp_ac_obs in place; the next run drops it at the start before
        // recreating it.
        dropTemporaryTable(sphereJPA, "temp_ac_obs_counts");
        dropTemporaryTable(sphereJPA, "temp_ac_obs_join");
        dropTemporaryTable(sphereJPA, "temp_ac_obs_join_group");
        dropTemporaryTable(sphereJPA, "temp_to_be_harmonized_ac");
        dropTemporaryTable(sphereJPA, "temp_ac_harmonization_propal");
        dropTemporaryTable(sphereJPA, "temp_ac_harmonization_issue");

        return size;
    }

}
