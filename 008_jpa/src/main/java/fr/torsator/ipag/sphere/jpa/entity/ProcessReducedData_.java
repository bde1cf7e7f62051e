/*
 * Static metamodel of ProcessReducedData, populated by the provider when the persistence unit
 * starts. It lets Criteria queries refer to the key, inOut and the two linked entities through
 * checked attributes.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ProcessReducedData.class)
public class ProcessReducedData_ {
     public static volatile SingularAttribute<ProcessReducedData, ProcessReducedDataPK> processReducedDataPK;
     public static volatile SingularAttribute<ProcessReducedData, Process> process;
     public static volatile SingularAttribute<ProcessReducedData, ReducedData> reducedData;
     public static volatile SingularAttribute<ProcessReducedData, String> inOut;
}
