/*
 * Static JPA metamodel for AnalysisReducedData; Criteria queries reach the key ids through
 * analysisReducedDataPK and then AnalysisReducedDataPK_.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(AnalysisReducedData.class)
public class AnalysisReducedData_ { 

    public static volatile SingularAttribute<AnalysisReducedData, ReducedData> reducedData;
    public static volatile SingularAttribute<AnalysisReducedData, String> inOut;
    public static volatile SingularAttribute<AnalysisReducedData, AnalysisReducedDataPK> analysisReducedDataPK;
    public static volatile SingularAttribute<AnalysisReducedData, Analysis> analysis;

}
