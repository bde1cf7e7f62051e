/*
 * Static metamodel of ProcessReducedDataPK. The JPA provider sets both integer attributes at
 * startup so Criteria queries can build typed paths into the key.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ProcessReducedDataPK.class)
public class ProcessReducedDataPK_ {
     public static volatile SingularAttribute<ProcessReducedDataPK, Integer> processId;
     public static volatile SingularAttribute<ProcessReducedDataPK, Integer> reducedDataId;
}
