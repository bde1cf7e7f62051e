/*
 * Static JPA metamodel for Maintenance; the persistence provider sets these fields at startup, and
 * until then they are null.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Maintenance.class)
public class Maintenance_
{

    /**
     * Refers to the whole embedded key; its individual parts are reached through MaintenancePK_
     * when building Criteria queries.
     */
    public static volatile SingularAttribute<Maintenance, MaintenancePK> maintenancePK;
    public static volatile SingularAttribute<Maintenance, String> newValue;
    public static volatile SingularAttribute<Maintenance, Double> decIcrs;
    public static volatile SingularAttribute<Maintenance, String> level;
    public static volatile SingularAttribute<Maintenance, Double> raIcrs;
    public static volatile SingularAttribute<Maintenance, String> rules;
    public static volatile SingularAttribute<Maintenance, String> comment;
    public static volatile SingularAttribute<Maintenance, Integer> rulesValue;
    public static volatile SingularAttribute<Maintenance, String> previousValue;
    /**
     * Typed as Boolean although the entity field is a primitive boolean, as the metamodel uses
     * wrapper types.
     */
    public static volatile SingularAttribute<Maintenance, Boolean> exec;
    public static volatile SingularAttribute<Maintenance, String> object;

}
