/*
 * Static JPA metamodel for PerfRecipePK. The provider fills these fields with typed handles on the
 * five key attributes, for use in Criteria paths under PerfRecipe_.perfRecipePK.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(PerfRecipePK.class)
public class PerfRecipePK_ {

    /**
     * The two string attributes are part of the key, so filtering on them selects key rows
     * directly.
     */
    public static volatile SingularAttribute<PerfRecipePK, String> serverOptions;
    public static volatile SingularAttribute<PerfRecipePK, String> options;
    public static volatile SingularAttribute<PerfRecipePK, Integer> id;
    public static volatile SingularAttribute<PerfRecipePK, Integer> recipeId;
    public static volatile SingularAttribute<PerfRecipePK, Integer> perfServerId;

}
