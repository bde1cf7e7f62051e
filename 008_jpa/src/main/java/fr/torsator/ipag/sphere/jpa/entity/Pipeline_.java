/*
 * Static JPA metamodel for Pipeline, filled by the persistence provider when the persistence unit
 * starts. It exposes the scalar attributes plus three collections that link a pipeline to its
 * recipes, processes and workflows, which Criteria queries reach through joins.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.util.Date;

import javax.persistence.metamodel.CollectionAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Pipeline.class)
public class Pipeline_ {

    public static volatile SingularAttribute<Pipeline, String> notes;
    public static volatile SingularAttribute<Pipeline, String> libDirectory;
    /**
     * deprecated is a Boolean, while isCurrentVersion just below is a String, so each needs
     * predicates of its own type.
     */
    public static volatile SingularAttribute<Pipeline, Boolean> deprecated;
    public static volatile SingularAttribute<Pipeline, String> type;
    public static volatile SingularAttribute<Pipeline, String> version;
    public static volatile SingularAttribute<Pipeline, String> directory;
    /**
     * The three CollectionAttribute fields are multi-valued. Criteria queries join them to filter
     * on recipes, processes or workflows.
     */
    public static volatile CollectionAttribute<Pipeline, Recipe> recipeCollection;
    public static volatile SingularAttribute<Pipeline, String> isCurrentVersion;
    public static volatile SingularAttribute<Pipeline, String> build;
    /**
     * installDate uses java.util.Date, so predicates on it take Date values.
     */
    public static volatile SingularAttribute<Pipeline, Date> installDate;
    public static volatile SingularAttribute<Pipeline, Integer> id;
    public static volatile CollectionAttribute<Pipeline, Process> processCollection;
    public static volatile CollectionAttribute<Pipeline, Workflow> workflowCollection;

}
