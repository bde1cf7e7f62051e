/*
 * Static JPA metamodel for MaintenanceHelper, filled by the persistence provider so that Criteria
 * queries can name its attributes with checked types.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.util.Date;

import javax.persistence.metamodel.CollectionAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MaintenanceHelper.class)
public class MaintenanceHelper_
{

    public static volatile SingularAttribute<MaintenanceHelper, Date> date;
    public static volatile SingularAttribute<MaintenanceHelper, String> columnType;
    /**
     * Collection-valued attribute for the helper's MaintenanceHelperData children, usable for
     * joins in Criteria queries rather than as a single column.
     */
    public static volatile CollectionAttribute<MaintenanceHelper, MaintenanceHelperData> maintenanceHelperDataCollection;
    public static volatile SingularAttribute<MaintenanceHelper, String> name;
    public static volatile SingularAttribute<MaintenanceHelper, String> action;
    public static volatile SingularAttribute<MaintenanceHelper, Integer> id;
    public static volatile SingularAttribute<MaintenanceHelper, String> type;

}
