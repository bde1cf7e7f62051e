/*
 * JPA static metamodel of StarCatalog: the persistence provider sets these static attributes at
 * startup so criteria queries can refer to each mapped field by a typed handle instead of a
 * string.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import javax.persistence.metamodel.CollectionAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(StarCatalog.class)
public class StarCatalog_ {

    public static volatile SingularAttribute<StarCatalog, String> identifier;
    public static volatile SingularAttribute<StarCatalog, String> note;
    public static volatile SingularAttribute<StarCatalog, Integer> preference;
    public static volatile SingularAttribute<StarCatalog, String> pattern;
    public static volatile SingularAttribute<StarCatalog, String> name;
    public static volatile SingularAttribute<StarCatalog, String> vizierSource;
    public static volatile SingularAttribute<StarCatalog, String> definition;
    public static volatile CollectionAttribute<StarCatalog, Alias> aliasCollection;
    public static volatile SingularAttribute<StarCatalog, Integer> id;
    /**
     * Typed handle for the many-to-many link to MainStarSystem, usable in criteria joins.
     */
    public static volatile CollectionAttribute<StarCatalog, MainStarSystem> starSystemCollection;

}
