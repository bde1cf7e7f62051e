/*
 * Runs the MySQL native side of the maintenance workflow. A page of target maintenance rows is
 * copied into a named temporary table, and the table can then be counted, listed or drop. Its ids
 * are also resolved into `Maintenance` entities through the parent's criteria query. MySQL
 * temporary tables are visible only on the connection that created them, so creating, reading and
 * dropping have to go through the same connection.
 */
package fr.torsator.ipag.sphere.jpa.entity.query;

import fr.torsator.ipag.sphere.jpa.entity.Maintenance;
import fr.torsator.ipag.sphere.jpa.util.SphereJPA;

import java.time.LocalDateTime;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MaintenanceMySQLQuery extends MaintenanceJQLQuery {

    private static final Logger LOG = LoggerFactory.getLogger(MaintenanceMySQLQuery.class);

    /**
     * Copies up to `step` target rows with level at most `minLevel` in the date window, one row
     * per position/object group, lowest level first.
     */
    private Query createTemporaryMaintenanceTableQuery(SphereJPA sphereJPA, String maintenanceTable, LocalDateTime startMaintenanceDate, LocalDateTime endMaintenanceDate, int offset, int step, boolean append, String minLevel) {
        String appendPredicate = "";
        // Paging form: offset 200 and step 100 give "limit 200,100".
        String limit = "limit " + offset + "," + step;
        if (append) {
            appendPredicate = "and m.`exec`<>true \n";
            // In append mode rows already executed are filtered out, so the next batch is always
            // the first `step` remaining rows and the offset is dropped.
            limit = "limit " + step;
        }
        Query createTempMaintenanceTable = sphereJPA.createNativeQuery(
                "CREATE TEMPORARY TABLE " + maintenanceTable + " \n"
                + "select * \n"
                + "from maintenance m \n"
                + "where \n"
                + "m.`level`<=?1 \n"
                + appendPredicate
                + "and m.`variable`='target' \n"
                + "and m.date between '" + startMaintenanceDate + "' and '" + endMaintenanceDate + "' \n"
                + "group by ra_icrs,dec_icrs,object \n"
                + "order by level \n"
                + limit + ";");
        // Only the level is bound as a parameter; the table name and dates are part of the SQL
        // text.
        createTempMaintenanceTable.setParameter(1, minLevel);
        return createTempMaintenanceTable;
    }

    @Override
    public long countTemporaryMaintenanceTable(SphereJPA sphereJPA, String maintenanceTableName) {
        return (Long) sphereJPA.retryGetSingleResult(jpa -> countTemporaryMaintenanceTableQuery(jpa, maintenanceTableName), String.format("count maintenances from  %s", maintenanceTableName));
    }

    @Override
    public List selectTemporaryMaintenanceTable(SphereJPA sphereJPA, String maintenanceTableName) {
        return sphereJPA.retryGetResultList(jpa -> selectTemporaryMaintenanceTableQuery(jpa, maintenanceTableName), String.format("get maintenances from  %s", maintenanceTableName));
    }

    private Query countTemporaryMaintenanceTableQuery(SphereJPA sphereJPA, String maintenanceTable) {
        return sphereJPA.createNativeQuery("select count(*) from " + maintenanceTable + ";");
    }

    private Query selectTemporaryMaintenanceTableQuery(SphereJPA sphereJPA, String maintenanceTable) {
        return sphereJPA.createNativeQuery("select * from " + maintenanceTable + ";");
    }

    private Query dropTemporaryMaintenanceTableQuery(SphereJPA sphereJPA, String maintenanceTable) {
        // IF EXISTS makes dropping a table that is already gone a no-op instead of an error.
        return sphereJPA.createNativeQuery("DROP TABLE IF EXISTS " + maintenanceTable + ";\n");
    }

    @Override
    public Set<Maintenance> getMaintenances(SphereJPA sphereJPA, String maintenanceTableName) {
        // Ids are read first, then the entities are loaded by id in a second query.
        List tempIds = sphereJPA.retryGetResultListForce(force -> getTemporaryMaintenanceIdsQuery(sphereJPA, maintenanceTableName, force), String.format("get maintenances from %s", maintenanceTableName));
        List<Maintenance> tempMaintenanceList = sphereJPA.retryGetResultList(jpa -> MaintenanceMySQLQuery.this.getMaintenancesQuery(jpa, tempIds), String.format("get %d maintenances", tempIds.size()));
        // The set collapses records that compare equal.
        return new HashSet<>(tempMaintenanceList);
    }

    private Query getTemporaryMaintenanceIdsQuery(SphereJPA sphereJPA, String maintenanceTable, boolean force) {
        return sphereJPA.createNativeQuery("select id from " + maintenanceTable + ";", force);
    }

    @Override
    public int createTemporaryMaintenanceTable(SphereJPA sphereJPA, String maintenanceTableName, LocalDateTime startMaintenanceDate, LocalDateTime endMaintenanceDate, int offset, int rangeStep, boolean append, String minLevel) throws Exception {
        // Returns the update count reported for the CREATE statement.
        return sphereJPA.retryExecuteUpdate(jpa -> createTemporaryMaintenanceTableQuery(jpa, maintenanceTableName, startMaintenanceDate, endMaintenanceDate, offset, rangeStep, append, minLevel), String.format("create %s", maintenanceTableName));
    }

    @Override
    public int dropTemporaryMaintenanceTable(SphereJPA sphereJPA, String maintenanceTableName) {
        return sphereJPA.retryExecuteUpdate(jpa -> dropTemporaryMaintenanceTableQuery(jpa, maintenanceTableName), String.format("delete %s", maintenanceTableName));
    }
}
