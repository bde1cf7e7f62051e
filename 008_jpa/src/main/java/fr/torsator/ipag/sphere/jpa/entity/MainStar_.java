/*
 * JPA static metamodel for MainStar, filled by the persistence provider when the unit starts and
 * used to build type-safe Criteria queries over the main_star columns and associations. Attribute
 * kinds follow the entity's Java field types, with wrapper Double and Integer for nullable numeric
 * columns and Integer for the primitive oid.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import javax.persistence.metamodel.CollectionAttribute;
import javax.persistence.metamodel.SetAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MainStar.class)
public class MainStar_ {

    public static volatile SingularAttribute<MainStar, String> identifier;
    public static volatile SingularAttribute<MainStar, Double> decIcrs;
    public static volatile SingularAttribute<MainStar, String> spectralType;
    public static volatile SingularAttribute<MainStar, Double> parallax;
    public static volatile CollectionAttribute<MainStar, StarOccurrence> starOccurrenceCollection;
    public static volatile SingularAttribute<MainStar, Double> magH;
    public static volatile SingularAttribute<MainStar, Double> magG;
    public static volatile SingularAttribute<MainStar, Double> raIcrs;
    public static volatile SingularAttribute<MainStar, Integer> simplifiedSpectralTypeValue;
    public static volatile SingularAttribute<MainStar, Integer> oid;
    /**
     * This is a SetAttribute because the entity declares a Set. starOccurrenceCollection is
     * declared as a Collection, so it is a CollectionAttribute, and criteria joins must use the
     * matching join type.
     */
    public static volatile SetAttribute<MainStar, Alias> aliasCollection;
    public static volatile SingularAttribute<MainStar, Double> magK;
    public static volatile SingularAttribute<MainStar, Integer> luminosityValue;
    public static volatile SingularAttribute<MainStar, String> luminosity;
    public static volatile SingularAttribute<MainStar, String> simplifiedSpectralType;
    public static volatile SingularAttribute<MainStar, Integer> id;
    public static volatile SingularAttribute<MainStar, String> simbadMainIdentifier;
    public static volatile SingularAttribute<MainStar, String> otype;

}
