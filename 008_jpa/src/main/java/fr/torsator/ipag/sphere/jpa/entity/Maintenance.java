/*
 * Maps one row of the maintenance table, keyed by a composite of date, type, id and variable, and
 * also acts as a static entry point for maintenance queries. On the instance side there are field
 * accessors, and equality rests on the key alone. Most static methods pass their arguments,
 * including the caller's SphereJPA, straight to one shared MaintenanceMySQLQuery and return its
 * result unchanged. Two methods do their own work: setExecMaintenance for a single entity marks it
 * and persists it directly, and getMissingMaintenances filters AttributeCache items against the
 * ids the query helper reports as done.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import fr.torsator.ipag.sphere.jpa.entity.query.MaintenanceMySQLQuery;
import fr.torsator.ipag.sphere.jpa.util.SphereJPA;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Entity
@Table(name = "maintenance")
@XmlRootElement
@NamedQueries({
    // Each named query filters on one component of the embedded key, through a parameter named
    // after that component; there is none for the non-key columns.
    @NamedQuery(name = "Maintenance.findAll", query = "SELECT m FROM Maintenance m"),
    @NamedQuery(name = "Maintenance.findByDate", query = "SELECT m FROM Maintenance m WHERE m.maintenancePK.date = :date"),
    @NamedQuery(name = "Maintenance.findByType", query = "SELECT m FROM Maintenance m WHERE m.maintenancePK.type = :type"),
    @NamedQuery(name = "Maintenance.findById", query = "SELECT m FROM Maintenance m WHERE m.maintenancePK.id = :id"),
    @NamedQuery(name = "Maintenance.findByVariable", query = "SELECT m FROM Maintenance m WHERE m.maintenancePK.variable = :variable")})
public class Maintenance implements Serializable
{

    private static final Logger LOG = LoggerFactory.getLogger(Maintenance.class);
    // Single query helper built once when the class loads and shared by every static method that
    // delegates to it.
    private static final MaintenanceMySQLQuery QUERY = new MaintenanceMySQLQuery();

    private static final long serialVersionUID = 1L;

    // Composite primary key; hashCode and equals read nothing else, so it should be set before an
    // instance goes into a hash-based collection such as the Set given to setExecMaintenance.
    @EmbeddedId
    protected MaintenancePK maintenancePK;

    @Column(name = "ra_icrs")
    private Double raIcrs;

    @Column(name = "dec_icrs")
    private Double decIcrs;

    @Column(name = "object")
    private String object;

    // Large text read from the column named previous; not marked required, so it may stay null.
    @Lob
    @Column(name = "previous")
    private String previousValue;

    // The column is named new, which is a Java keyword, so it cannot be the field name; marked
    // required and stored as large text.
    @Basic(optional = false)
    @Lob
    @Column(name = "new")
    private String newValue;

    // Primitive, so an entity whose flag was never set holds false; setExecMaintenance for a
    // single entity is what turns it to true.
    @Basic(optional = false)
    @Column(name = "exec")
    private boolean exec;

    // Primitive int, so it reads 0 until set; it cannot represent an absent value the way the
    // boxed coordinate fields can.
    @Basic(optional = false)
    @Column(name = "rules_value")
    private int rulesValue;

    @Basic(optional = false)
    @Column(name = "rules")
    private String rules;

    @Basic(optional = false)
    @Column(name = "level")
    private String level;

    @Basic(optional = false)
    @Lob
    @Column(name = "comment")
    private String comment;

    public Maintenance()
    {
    }

    public Maintenance(MaintenancePK maintenancePK)
    {
        this.maintenancePK = maintenancePK;
    }

    // Fills the key and two of the required text columns; rules, level and the primitive fields
    // keep their defaults until set.
    public Maintenance(MaintenancePK maintenancePK, String newValue, String comment)
    {
        this.maintenancePK = maintenancePK;
        this.newValue = newValue;
        this.comment = comment;
    }

    // Builds the key from its four parts and passes them to the MaintenancePK constructor in the
    // order date, type, id, variable.
    public Maintenance(Date date, String type, int id, String variable)
    {
        this.maintenancePK = new MaintenancePK(date, type, id, variable);
    }

    public MaintenancePK getMaintenancePK()
    {
        return maintenancePK;
    }

    public void setMaintenancePK(MaintenancePK maintenancePK)
    {
        this.maintenancePK = maintenancePK;
    }

    public Double getRaIcrs()
    {
        return raIcrs;
    }

    public void setRaIcrs(Double raIcrs)
    {
        this.raIcrs = raIcrs;
    }

    public Double getDecIcrs()
    {
        return decIcrs;
    }

    public void setDecIcrs(Double decIcrs)
    {
        this.decIcrs = decIcrs;
    }

    public String getObject()
    {
        return object;
    }

    public void setObject(String object)
    {
        this.object = object;
    }

    public String getPreviousValue()
    {
        return previousValue;
    }

    public void setPreviousValue(String previous)
    {
        this.previousValue = previous;
    }

    public String getNewValue()
    {
        return newValue;
    }

    public void setNewValue(String newValue)
    {
        this.newValue = newValue;
    }

    public boolean isExec()
    {
        return exec;
    }

    public void setExec(boolean exec)
    {
        this.exec = exec;
    }

    public int getRulesValue()
    {
        return rulesValue;
    }

    public void setRulesValue(int rulesValue)
    {
        this.rulesValue = rulesValue;
    }

    public String getRules()
    {
        return rules;
    }

    public void setRules(String rules)
    {
        this.rules = rules;
    }

    public String getLevel()
    {
        return level;
    }

    public void setLevel(String level)
    {
        this.level = level;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    @Override
    public int hashCode()
    {
        int hash = 0;
        // A null key hashes to 0; because only the key feeds this value, it stays consistent with
        // equals.
        hash += (maintenancePK != null ? maintenancePK.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object)
    {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Maintenance))
        {
            return false;
        }
        Maintenance other = (Maintenance) object;
        // Returns false when this key is null and the other is not, or when this key is set and
        // MaintenancePK.equals rejects the other key; every non-key field is ignored.
        if ((this.maintenancePK == null && other.maintenancePK != null) || (this.maintenancePK != null && !this.maintenancePK.equals(other.maintenancePK)))
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        return "fr.torsator.ipag.sphere.jpa.entity.Maintenance[" + maintenancePK + " ]";
    }

    // Sets exec on the caller's own instance before persisting, so the object reads true even when
    // persist reports false; the returned boolean is whatever SphereJPA.persist gives back.
    protected static boolean setExecMaintenance(SphereJPA sphereJPA, Maintenance maintenance)
    {
        Maintenance setMaintenance = setExec(maintenance);
        boolean persist = sphereJPA.persist(setMaintenance);
        return persist;
    }

    private static Maintenance setExec(Maintenance m)
    {
        m.setExec(true);

        return m;
    }

    // Delegates with every argument unchanged; the count comes back as a boxed Long, while the
    // temporary-table count below is a primitive long.
    public static Long countMaintenances(SphereJPA sphereJPA, LocalDateTime startMaintenanceDate, LocalDateTime endMaintenanceDate, boolean append, String minLevel)
    {
        return QUERY.countMaintenances(sphereJPA, startMaintenanceDate, endMaintenanceDate, append, minLevel);
    }

    public static long countTemporaryMaintenanceTable(SphereJPA sphereJPA, String maintenanceTableName)
    {
        return QUERY.countTemporaryMaintenanceTable(sphereJPA, maintenanceTableName);
    }

    public static List selectTemporaryMaintenanceTable(SphereJPA sphereJPA, String maintenanceTableName)
    {
        return QUERY.selectTemporaryMaintenanceTable(sphereJPA, maintenanceTableName);
    }

    // This overload works from a table name, while the next one takes a set of entities; both go
    // to the helper's matching overload.
    public static boolean setExecMaintenance(SphereJPA sphereJPA, String maintenanceTableName)
    {
        return QUERY.setExecMaintenance(sphereJPA, maintenanceTableName);
    }

    public static boolean setExecMaintenance(SphereJPA sphereJPA, Set<Maintenance> maintenanceList)
    {
        return QUERY.setExecMaintenance(sphereJPA, maintenanceList);
    }

    public static Set<Maintenance> getMaintenances(SphereJPA sphereJPA, String maintenanceTableName)
    {
        return QUERY.getMaintenances(sphereJPA, maintenanceTableName);
    }

    // Variant without the append flag; it calls the helper's own overload of the same name, so
    // whatever that overload does about appending applies here.
    public static int createTemporaryMaintenanceTable(SphereJPA sphereJPA, String maintenanceTableName, LocalDateTime startMaintenanceDate, LocalDateTime endMaintenanceDate, int range, int rangeStep, String minLevel) throws Exception
    {
        return QUERY.createTemporaryMaintenanceTable(sphereJPA, maintenanceTableName, startMaintenanceDate, endMaintenanceDate, range, rangeStep, minLevel);
    }

    public static int createTemporaryMaintenanceTable(SphereJPA sphereJPA, String maintenanceTableName, LocalDateTime startMaintenanceDate, LocalDateTime endMaintenanceDate, int range, int rangeStep, boolean append, String minLevel) throws Exception
    {
        return QUERY.createTemporaryMaintenanceTable(sphereJPA, maintenanceTableName, startMaintenanceDate, endMaintenanceDate, range, rangeStep, append, minLevel);
    }

    public static int dropTemporaryMaintenanceTable(SphereJPA sphereJPA, String maintenanceTableName)
    {
        return QUERY.dropTemporaryMaintenanceTable(sphereJPA, maintenanceTableName);
    }

    // Example: for acs with ids 1, 2 and 3 where the done query returns {2}, the id set shrinks to
    // {1, 3} and the result holds the items with ids 1 and 3; duplicate ids in acs count once in
    // the query.
    public static Set<AttributeCache> getMissingMaintenances(SphereJPA sphereJPA, List<AttributeCache> acs)
    {
        Set<Integer> acIds = acs.stream().map(ac -> ac.getId()).collect(Collectors.toSet());

        //ids already present in the maintenance table are removed
        Set<Integer> doneAcIds = getDoneMaintenances(sphereJPA, acIds);
        // removeAll changes only the local set built from the ids above, never the caller's list;
        // the filter below then reads this reduced set.
        acIds.removeAll(doneAcIds);

        //filter information using ACID list
        return acs.stream().filter(ac -> acIds.contains(ac.getId())).collect(Collectors.toSet());
    }

    // Collapses the list to its distinct ids and reuses the Set overload, so both forms reach the
    // same query helper call.
    public static Set<Integer> getDoneMaintenances(SphereJPA sphereJPA, List<AttributeCache> acs)
    {
        Set<Integer> ids = acs.stream().map(ac -> ac.getId()).collect(Collectors.toSet());

        return getDoneMaintenances(sphereJPA, ids);
    }

    public static Set<Integer> getDoneMaintenances(SphereJPA sphereJPA, Set<Integer> ids)
    {
        return QUERY.getDoneMaintenances(sphereJPA, ids);
    }

}
