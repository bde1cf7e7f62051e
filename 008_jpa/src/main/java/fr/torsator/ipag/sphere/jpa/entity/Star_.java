/*
 * The static metamodel for Star. The persistence provider fills these fields when it starts, and
 * until then they are null. Criteria queries use them to refer to Star attributes with
 * compile-time types. Primitive fields appear under their wrapper types, such as Integer for
 * groupId. preferredIdentifier has no entry because it is transient and not part of the persistent
 * model.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import javax.persistence.metamodel.CollectionAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Star.class)
public class Star_ { 

    public static volatile SingularAttribute<Star, String> identifier;
    public static volatile SingularAttribute<Star, Double> decIcrs;
    public static volatile SingularAttribute<Star, String> spectralType;
    public static volatile SingularAttribute<Star, Double> parallax;
    public static volatile SingularAttribute<Star, Double> magH;
    public static volatile SingularAttribute<Star, Integer> groupId;
    public static volatile SingularAttribute<Star, Double> magG;
    public static volatile SingularAttribute<Star, Double> raIcrs;
    public static volatile SingularAttribute<Star, Integer> simplifiedSpectralTypeValue;
    public static volatile SingularAttribute<Star, Integer> oid;
    public static volatile SingularAttribute<Star, Double> magK;
    /**
     * The two one-to-many collections appear as CollectionAttribute, so criteria queries can join
     * from Star to its candidates and file links.
     */
    public static volatile CollectionAttribute<Star, Candidate> candidateCollection;
    public static volatile CollectionAttribute<Star, FileStar> fileStarCollection;
    public static volatile SingularAttribute<Star, Integer> luminosityValue;
    public static volatile SingularAttribute<Star, String> luminosity;
    public static volatile SingularAttribute<Star, String> simplifiedSpectralType;
    public static volatile SingularAttribute<Star, Integer> id;
    public static volatile SingularAttribute<Star, String> simbadMainIdentifier;
    public static volatile SingularAttribute<Star, String> otype;
 
}
