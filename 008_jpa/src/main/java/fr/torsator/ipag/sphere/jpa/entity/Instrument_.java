/*
 * JPA static metamodel for Instrument. The persistence provider fills these typed static attribute
 * handles, so Criteria API queries can name the mode, acronym, name, id and recipe collection
 * attributes without string property names.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import javax.persistence.metamodel.CollectionAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Instrument.class)
public class Instrument_ {

    public static volatile SingularAttribute<Instrument, String> mode;
    public static volatile SingularAttribute<Instrument, String> acronym;
    public static volatile SingularAttribute<Instrument, String> name;
    public static volatile SingularAttribute<Instrument, Integer> id;
    public static volatile CollectionAttribute<Instrument, Recipe> recipeCollection;

}
