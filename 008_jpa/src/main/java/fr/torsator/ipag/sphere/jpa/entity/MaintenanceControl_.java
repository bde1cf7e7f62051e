/*
 * Static JPA metamodel for MaintenanceControl: the persistence provider fills these volatile
 * fields at startup, and Criteria queries use them as typed references to the entity's attributes;
 * batchId and userId point to related Batch and User entities.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MaintenanceControl.class)
public class MaintenanceControl_
{

    public static volatile SingularAttribute<MaintenanceControl, String> timerFilename;
    public static volatile SingularAttribute<MaintenanceControl, Date> startTime;
    public static volatile SingularAttribute<MaintenanceControl, Integer> id;
    public static volatile SingularAttribute<MaintenanceControl, Batch> batchId;
    public static volatile SingularAttribute<MaintenanceControl, User> userId;
    public static volatile SingularAttribute<MaintenanceControl, String> status;

}
