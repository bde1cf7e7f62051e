/*
 * Static JPA metamodel for Analysis: one id plus three multi-valued collection attributes, all
 * filled by the provider at startup for use in typed Criteria joins.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import javax.persistence.metamodel.CollectionAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Analysis.class)
public class Analysis_ { 

    public static volatile CollectionAttribute<Analysis, AnalysisParameter> analysisParameterCollection;
    public static volatile CollectionAttribute<Analysis, AnalysisReducedData> analysisReducedDataCollection;
    public static volatile SingularAttribute<Analysis, Integer> id;
    public static volatile CollectionAttribute<Analysis, Candidate> candidateCollection;

}
