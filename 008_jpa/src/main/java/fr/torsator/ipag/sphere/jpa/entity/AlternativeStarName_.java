/*
 * Static JPA metamodel for AlternativeStarName, filled by the persistence provider at startup;
 * name is typed byte[] because the entity keys on raw UTF-8 bytes, while alias carries the same
 * text.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(AlternativeStarName.class)
public class AlternativeStarName_ { 

    public static volatile SingularAttribute<AlternativeStarName, Star> starId;
    public static volatile SingularAttribute<AlternativeStarName, byte[]> name;
    public static volatile SingularAttribute<AlternativeStarName, String> alias;
    public static volatile SingularAttribute<AlternativeStarName, Integer> oid;

}
