/*
 * Static JPA metamodel of the workflow preset composition entity, filled by the persistence
 * provider so criteria queries can refer to its key and both relations with their types.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(WorkflowpresetPreset.class)
public class WorkflowpresetPreset_ { 

    public static volatile SingularAttribute<WorkflowpresetPreset, WorkflowpresetPresetPK> workflowpresetPresetPK;
    public static volatile SingularAttribute<WorkflowpresetPreset, Workflowpreset> workflowpreset;
    public static volatile SingularAttribute<WorkflowpresetPreset, Preset> preset;

}
