/*
 * Static metamodel of ProcessParameterPK, used for typed Criteria API paths into the key. The JPA
 * provider fills both attributes when the persistence unit starts.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ProcessParameterPK.class)
public class ProcessParameterPK_ {
     public static volatile SingularAttribute<ProcessParameterPK, Integer> parameterId;
     public static volatile SingularAttribute<ProcessParameterPK, Integer> processId;
}
