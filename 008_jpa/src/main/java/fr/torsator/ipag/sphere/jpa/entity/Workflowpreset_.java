/*
 * Static JPA metamodel of the workflow preset entity, filled by the persistence provider; it
 * exposes the batch and composition collections, the name and id, and the workflowId attribute,
 * typed as a single Workflow reference.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import javax.persistence.metamodel.CollectionAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Workflowpreset.class)
public class Workflowpreset_ { 

    public static volatile CollectionAttribute<Workflowpreset, Batch> batchCollection;
    public static volatile SingularAttribute<Workflowpreset, String> name;
    public static volatile CollectionAttribute<Workflowpreset, WorkflowpresetPreset> workflowpresetPresetCollection;
    public static volatile SingularAttribute<Workflowpreset, Integer> id;
    public static volatile SingularAttribute<Workflowpreset, Workflow> workflowId;

}
