/*
 * Static JPA metamodel of the composite key; the persistence provider fills these attributes at
 * initialization so criteria queries can name the three key fields with their types.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(WorkflowpresetPresetPK.class)
public class WorkflowpresetPresetPK_ { 

    public static volatile SingularAttribute<WorkflowpresetPresetPK, Integer> workflowpresetId;
    public static volatile SingularAttribute<WorkflowpresetPresetPK, Short> step;
    public static volatile SingularAttribute<WorkflowpresetPresetPK, Integer> presetId;

}
