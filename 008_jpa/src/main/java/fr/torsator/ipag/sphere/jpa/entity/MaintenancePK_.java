/*
 * Static JPA metamodel for the embeddable key MaintenancePK; the provider fills its four
 * attributes, which match the key parts that Maintenance's named queries filter on.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MaintenancePK.class)
public class MaintenancePK_
{

    public static volatile SingularAttribute<MaintenancePK, Date> date;
    public static volatile SingularAttribute<MaintenancePK, String> variable;
    public static volatile SingularAttribute<MaintenancePK, Integer> id;
    public static volatile SingularAttribute<MaintenancePK, String> type;

}
