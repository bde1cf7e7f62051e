/*
 * Holds the JPA static metamodel of RecipeKeyword. The provider fills these static fields at
 * startup for type-safe Criteria queries; recipeId is the field that
 * Recipe.recipeKeywordCollection maps by.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(RecipeKeyword.class)
public class RecipeKeyword_ { 

    public static volatile SingularAttribute<RecipeKeyword, Keyword> keywordId;
    public static volatile SingularAttribute<RecipeKeyword, String> inOut;
    public static volatile SingularAttribute<RecipeKeyword, String> description;
    public static volatile SingularAttribute<RecipeKeyword, FrameType> frameTypeId;
    public static volatile SingularAttribute<RecipeKeyword, Integer> id;
    public static volatile SingularAttribute<RecipeKeyword, String> isOptional;
    public static volatile SingularAttribute<RecipeKeyword, Recipe> recipeId;

}
