/*
 * JPA static metamodel of MainStarSystem: the persistence provider fills these static attributes
 * at startup, and criteria queries use them to name the entity's fields and collections with type
 * checking.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import javax.persistence.metamodel.CollectionAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MainStarSystem.class)
public class MainStarSystem_ {

    public static volatile CollectionAttribute<MainStarSystem, MainStar> mainStarCollection;
    public static volatile SingularAttribute<MainStarSystem, String> name;
    public static volatile SingularAttribute<MainStarSystem, Integer> id;
    public static volatile CollectionAttribute<MainStarSystem, StarCatalog> starCatalogCollection;
    
}
