/*
 * Static JPA metamodel for Alias: the persistence provider fills these volatile attribute handles
 * at startup so Criteria queries can refer to Alias fields with checked types.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Alias.class)
public class Alias_ { 

    public static volatile SingularAttribute<Alias, MainStar> star;
    public static volatile SingularAttribute<Alias, byte[]> name;
    public static volatile SingularAttribute<Alias, String> alias;
    public static volatile SingularAttribute<Alias, Integer> id;

}
