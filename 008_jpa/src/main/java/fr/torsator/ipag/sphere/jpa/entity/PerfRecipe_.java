/*
 * Static JPA metamodel for PerfRecipe. Its fields stay null until the persistence provider
 * initialises the persistence unit, after which Criteria queries use them as typed attribute
 * handles.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.math.BigInteger;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(PerfRecipe.class)
public class PerfRecipe_ {

    public static volatile SingularAttribute<PerfRecipe, BigInteger> minMemory;
    public static volatile SingularAttribute<PerfRecipe, Integer> coresNb;
    public static volatile SingularAttribute<PerfRecipe, Double> performance;
    /**
     * perfServer and recipe are typed by their entity classes, so Criteria code joins through them
     * instead of comparing ids.
     */
    public static volatile SingularAttribute<PerfRecipe, PerfServer> perfServer;
    public static volatile SingularAttribute<PerfRecipe, Recipe> recipe;
    public static volatile SingularAttribute<PerfRecipe, Double> cpu;
    public static volatile SingularAttribute<PerfRecipe, Double> memoryRatio;
    public static volatile SingularAttribute<PerfRecipe, Integer> usageCount;
    /**
     * To reach the key parts, go through this embedded attribute and then the fields in
     * PerfRecipePK_.
     */
    public static volatile SingularAttribute<PerfRecipe, PerfRecipePK> perfRecipePK;

}
