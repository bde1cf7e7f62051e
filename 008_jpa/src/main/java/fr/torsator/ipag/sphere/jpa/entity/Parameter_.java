/*
 * Static JPA metamodel for Parameter, filled by the persistence provider at startup so that
 * Criteria queries can refer to its attributes with checked types.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import javax.persistence.metamodel.CollectionAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Parameter.class)
public class Parameter_ {
    public static volatile SingularAttribute<Parameter, String> minValue;
    public static volatile SingularAttribute<Parameter, String> defaultValue;
    public static volatile SingularAttribute<Parameter, String> maxValue;
    /**
     * The three collection attributes link a Parameter to its process, analysis and preset
     * parameter rows, and can be joined in Criteria queries.
     */
    public static volatile CollectionAttribute<Parameter, ProcessParameter> processParameterCollection;
    public static volatile SingularAttribute<Parameter, String> name;
    public static volatile CollectionAttribute<Parameter, AnalysisParameter> analysisParameterCollection;
    public static volatile SingularAttribute<Parameter, String> description;
    public static volatile SingularAttribute<Parameter, String> isOptional;
    public static volatile SingularAttribute<Parameter, Integer> id;
    public static volatile SingularAttribute<Parameter, String> type;
    public static volatile CollectionAttribute<Parameter, PresetParameter> presetParameterCollection;
    /**
     * Single-valued reference to the Recipe that a Parameter belongs to.
     */
    public static volatile SingularAttribute<Parameter, Recipe> recipeId;
}
