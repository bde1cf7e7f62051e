/*
 * Static JPA metamodel for AnalysisParameter; Criteria queries reach the key columns through
 * analysisParameterPK and then AnalysisParameterPK_.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(AnalysisParameter.class)
public class AnalysisParameter_ { 

    public static volatile SingularAttribute<AnalysisParameter, Parameter> parameter;
    public static volatile SingularAttribute<AnalysisParameter, AnalysisParameterPK> analysisParameterPK;
    public static volatile SingularAttribute<AnalysisParameter, Analysis> analysis;
    public static volatile SingularAttribute<AnalysisParameter, String> value;

}
