/*
 * The JPA static metamodel for the composite key. The provider fills these fields at startup so
 * that criteria queries can name key parts with typed references.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(StarOccurrencePK.class)
public class StarOccurrencePK_ {

   public static volatile SingularAttribute<StarOccurrencePK, Integer> starId;
   public static volatile SingularAttribute<StarOccurrencePK, Date> computingTime;
   public static volatile SingularAttribute<StarOccurrencePK, String> type;
   public static volatile SingularAttribute<StarOccurrencePK, Integer> workspaceId;

}
