/*
 * Static metamodel of ProcessParameter, assigned by the provider at startup. It lets Criteria
 * queries name the key, the value and both linked entities with checked types, so its field names
 * must match the entity's.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ProcessParameter.class)
public class ProcessParameter_ {
     public static volatile SingularAttribute<ProcessParameter, ProcessParameterPK> processParameterPK;
     public static volatile SingularAttribute<ProcessParameter, Process> process;
     public static volatile SingularAttribute<ProcessParameter, Parameter> parameter;
     public static volatile SingularAttribute<ProcessParameter, String> value;
}
