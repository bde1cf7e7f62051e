/*
 * Holds the JPA static metamodel of RecipeFrame. The persistence provider fills these static
 * attributes when the persistence unit starts, and Criteria queries use them to name fields with
 * their Java types.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(RecipeFrame.class)
public class RecipeFrame_ { 

    public static volatile SingularAttribute<RecipeFrame, String> inOut;
    public static volatile SingularAttribute<RecipeFrame, String> format;
    public static volatile SingularAttribute<RecipeFrame, String> description;
    public static volatile SingularAttribute<RecipeFrame, FrameType> frameTypeId;
    public static volatile SingularAttribute<RecipeFrame, Integer> id;
    public static volatile SingularAttribute<RecipeFrame, String> isOptional;
    public static volatile SingularAttribute<RecipeFrame, Integer> maxNum;
    /**
     * This is the attribute that Recipe.recipeFrameCollection names through mappedBy "recipeId".
     */
    public static volatile SingularAttribute<RecipeFrame, Recipe> recipeId;
    public static volatile SingularAttribute<RecipeFrame, Short> order;
    public static volatile SingularAttribute<RecipeFrame, Integer> minNum;

}
