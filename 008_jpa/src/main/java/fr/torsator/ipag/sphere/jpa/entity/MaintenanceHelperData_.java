/*
 * Static JPA metamodel for MaintenanceHelperData, filled by the persistence provider;
 * maintenanceHelperId refers to the owning MaintenanceHelper entity.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MaintenanceHelperData.class)
public class MaintenanceHelperData_
{

    public static volatile SingularAttribute<MaintenanceHelperData, Integer> itemId;
    public static volatile SingularAttribute<MaintenanceHelperData, MaintenanceHelper> maintenanceHelperId;
    public static volatile SingularAttribute<MaintenanceHelperData, Integer> id;

}
