/*
 * Static JPA metamodel for the two int columns of AnalysisParameterPK, filled by the provider at
 * startup.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(AnalysisParameterPK.class)
public class AnalysisParameterPK_ { 

    public static volatile SingularAttribute<AnalysisParameterPK, Integer> parameterId;
    public static volatile SingularAttribute<AnalysisParameterPK, Integer> analysisId;

}
