/*
 * Static JPA metamodel for PerfServer, which the provider fills at startup. It mixes single-valued
 * attributes with two collection attributes that point at the PerfRecipe and PerfProcess rows of a
 * server.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import javax.persistence.metamodel.CollectionAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(PerfServer.class)
public class PerfServer_ {

    public static volatile SingularAttribute<PerfServer, Integer> cores;
    public static volatile SingularAttribute<PerfServer, Integer> memory;
    /**
     * A CollectionAttribute is multi-valued, so Criteria code has to join it, or use it with size
     * or membership functions, rather than compare it to a value.
     */
    public static volatile CollectionAttribute<PerfServer, PerfRecipe> perfRecipeCollection;
    public static volatile SingularAttribute<PerfServer, String> name;
    public static volatile SingularAttribute<PerfServer, Integer> id;
    public static volatile SingularAttribute<PerfServer, Integer> memcore;
    public static volatile SingularAttribute<PerfServer, String> type;
    public static volatile CollectionAttribute<PerfServer, PerfProcess> perfProcessCollection;
    /**
     * isUsed is typed String, not Boolean, so predicates compare it against string values.
     */
    public static volatile SingularAttribute<PerfServer, String> isUsed;
    public static volatile SingularAttribute<PerfServer, String> status;

}
