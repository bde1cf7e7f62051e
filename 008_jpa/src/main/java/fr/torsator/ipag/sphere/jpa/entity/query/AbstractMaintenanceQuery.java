/*
 * Declares the maintenance-table operations: counting and listing maintenances, building and
 * dropping temporary maintenance tables, and marking maintenances as executed. Two concrete
 * helpers delegate to abstract overloads. setExecMaintenance by table name first loads that
 * table's maintenances through getMaintenances, then passes the whole set to the set-based
 * overload. The shorter createTemporaryMaintenanceTable fixes execMaintenance to true and passes
 * every other argument through unchanged.
 */
package fr.torsator.ipag.sphere.jpa.entity.query;

import fr.torsator.ipag.sphere.jpa.entity.Maintenance;
import fr.torsator.ipag.sphere.jpa.util.SphereJPA;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;

public abstract class AbstractMaintenanceQuery {

    /**
     * The declared exception type is nested in SphereJPA, and callers must handle or declare it.
     */
    public abstract Set<Integer> getDoneMaintenances(SphereJPA database, Set<Integer> ids) throws SphereJPA.UnrecoveredEntityManagerException;

    public abstract Long countMaintenances(SphereJPA database, LocalDateTime startDate, LocalDateTime endDate, boolean exec, String level);

    public abstract long countTemporaryMaintenanceTable(SphereJPA database, String tableName);

    public abstract List selectTemporaryMaintenanceTable(SphereJPA database, String tableName);

    /**
     * The table is read once and its whole set is marked in a single call. The boolean result
     * comes straight from the set-based overload, and no extra check is done here.
     */
    public boolean setExecMaintenance(SphereJPA database, String tableName) {
        Set<Maintenance> tempMaintenanceList = getMaintenances(database, tableName);
        return setExecMaintenance(database, tempMaintenanceList);
    }

    public abstract boolean setExecMaintenance(SphereJPA database, Set<Maintenance> maintenances);

    public abstract Set<Maintenance> getMaintenances(SphereJPA database, String tableName);

    /**
     * Create a temporary maintenance table, passing true as the execMaintenance flag.
     *
     * @param database             an database instance
     * @param configurationName    the maintenance table name
     * @param startMaintenanceDate min
     * @param endMaintenanceDate   max
     */
    public int createTemporaryMaintenanceTable(SphereJPA database, String configurationName, LocalDateTime startMaintenanceDate, LocalDateTime endMaintenanceDate, int range, int rangeStep, String level) throws Exception {
        return createTemporaryMaintenanceTable(database, configurationName, startMaintenanceDate, endMaintenanceDate, range, rangeStep, true, level);
    }

    public abstract int createTemporaryMaintenanceTable(SphereJPA database, String configurationName, LocalDateTime startMaintenanceDate, LocalDateTime endMaintenanceDate, int range, int rangeStep, boolean execMaintenance, String level) throws Exception;

    public abstract int dropTemporaryMaintenanceTable(SphereJPA database, String configurationName);

}
