/*
 * Static JPA metamodel for Preset, filled by the persistence provider, with two single-valued
 * links and three collections for Criteria queries.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import javax.persistence.metamodel.CollectionAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Preset.class)
public class Preset_ {

    public static volatile SingularAttribute<Preset, String> isDefault;
    public static volatile SingularAttribute<Preset, String> name;
    public static volatile CollectionAttribute<Preset, WorkflowpresetPreset> workflowpresetPresetCollection;
    public static volatile SingularAttribute<Preset, Integer> id;
    public static volatile CollectionAttribute<Preset, PresetParameter> presetParameterCollection;
    public static volatile CollectionAttribute<Preset, Process> processCollection;
    /**
     * recipeId is typed by Recipe, so a path through it yields the Recipe object, not an integer,
     * and comparing it needs a Recipe or a join.
     */
    public static volatile SingularAttribute<Preset, Recipe> recipeId;

}
