/*
 * Static JPA metamodel for the two int columns of AnalysisReducedDataPK, filled by the provider at
 * startup.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(AnalysisReducedDataPK.class)
public class AnalysisReducedDataPK_ { 

    public static volatile SingularAttribute<AnalysisReducedDataPK, Integer> analysisId;
    public static volatile SingularAttribute<AnalysisReducedDataPK, Integer> reducedDataId;

}
