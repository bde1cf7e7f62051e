/*
 * JPA static metamodel for Keyword. The provider sets each static field once the persistence unit
 * starts. Criteria queries then use these handles to reach Keyword's scalar columns and its two
 * association collections, to recipes and to file extensions.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import javax.persistence.metamodel.CollectionAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Keyword.class)
public class Keyword_ {

    public static volatile SingularAttribute<Keyword, String> name;
    public static volatile CollectionAttribute<Keyword, RecipeKeyword> recipeKeywordCollection;
    public static volatile SingularAttribute<Keyword, String> description;
    public static volatile CollectionAttribute<Keyword, FileExtensionKeyword> fileExtensionKeywordCollection;
    public static volatile SingularAttribute<Keyword, Integer> id;
    public static volatile SingularAttribute<Keyword, String> type;

}
