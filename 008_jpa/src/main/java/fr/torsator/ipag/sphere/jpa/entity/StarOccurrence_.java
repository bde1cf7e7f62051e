/*
 * The static metamodel for StarOccurrence. The provider fills these fields at startup, and
 * criteria queries use them to refer to the key, the count and the two links.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(StarOccurrence.class)
public class StarOccurrence_ {

   public static volatile SingularAttribute<StarOccurrence, Workspace> workspace;
   public static volatile SingularAttribute<StarOccurrence, MainStar> mainStar;
   public static volatile SingularAttribute<StarOccurrence, StarOccurrencePK> starOccurrencePK;
   public static volatile SingularAttribute<StarOccurrence, Integer> count;

}
