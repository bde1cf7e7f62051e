/*
 * Holds the JPA static metamodel of Recipe. The persistence provider fills each static field when
 * the persistence unit starts, and Criteria queries use them to refer to Recipe's persistent
 * fields with their Java types. Each name here must match a field name in Recipe.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.util.Date;

import javax.persistence.metamodel.CollectionAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Recipe.class)
public class Recipe_ { 

    public static volatile SingularAttribute<Recipe, Date> date;
    public static volatile SingularAttribute<Recipe, Instrument> instrumentId;
    /**
     * Collection-valued mappings appear as CollectionAttribute, matching Recipe's Collection
     * fields. The transient script codes, commit id and executable recipe have no entry here,
     * because they are not persistent.
     */
    public static volatile CollectionAttribute<Recipe, RecipeFrame> recipeFrameCollection;
    public static volatile CollectionAttribute<Recipe, PerfRecipe> perfRecipeCollection;
    public static volatile SingularAttribute<Recipe, String> description;
    public static volatile SingularAttribute<Recipe, String> rawManPage;
    public static volatile SingularAttribute<Recipe, String> shortDescription;
    public static volatile SingularAttribute<Recipe, String> synopsis;
    public static volatile SingularAttribute<Recipe, Pipeline> pipelineId;
    public static volatile SingularAttribute<Recipe, String> isHidden;
    public static volatile SingularAttribute<Recipe, Executable> executableId;
    public static volatile SingularAttribute<Recipe, String> license;
    public static volatile CollectionAttribute<Recipe, Workspace> workspaceCollection;
    public static volatile CollectionAttribute<Recipe, RecipeKeyword> recipeKeywordCollection;
    public static volatile SingularAttribute<Recipe, String> name;
    public static volatile SingularAttribute<Recipe, Person> personId;
    public static volatile CollectionAttribute<Recipe, WorkflowRecipe> workflowRecipeCollection;
    public static volatile SingularAttribute<Recipe, Integer> id;
    public static volatile CollectionAttribute<Recipe, Parameter> parameterCollection;
    public static volatile CollectionAttribute<Recipe, Preset> presetCollection;
    public static volatile CollectionAttribute<Recipe, Process> processCollection;

}
