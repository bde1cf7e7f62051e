/*
 * Static JPA metamodel for NotStar, filled by the persistence provider for type-checked Criteria
 * queries.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(NotStar.class)
public class NotStar_
{

    public static volatile SingularAttribute<NotStar, String> identifier;
    public static volatile SingularAttribute<NotStar, String> fix;
    public static volatile SingularAttribute<NotStar, Boolean> differentialTracking;
    public static volatile SingularAttribute<NotStar, Integer> id;

}
