/*
 * JPA static metamodel for Launcher. The provider populates these handles at persistence-unit
 * start. The flags isGrid, isDev and isUsed are typed as String here, not Boolean, matching the
 * entity field types, so criteria predicates on them must compare string values.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import javax.persistence.metamodel.CollectionAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Launcher.class)
public class Launcher_ {

    public static volatile CollectionAttribute<Launcher, Batch> batchCollection;
    public static volatile SingularAttribute<Launcher, String> isGrid;
    public static volatile SingularAttribute<Launcher, String> isDev;
    public static volatile SingularAttribute<Launcher, String> name;
    public static volatile SingularAttribute<Launcher, Integer> id;
    public static volatile SingularAttribute<Launcher, String> label;
    public static volatile CollectionAttribute<Launcher, Process> processCollection;
    public static volatile SingularAttribute<Launcher, String> isUsed;

}
