/*
 * Holds the JPA static metamodel of ReducedData. The provider fills these static fields at
 * startup, and Criteria queries use them to refer to the entity's fields with their Java types.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.util.Date;

import javax.persistence.metamodel.CollectionAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ReducedData.class)
public class ReducedData_ { 

    public static volatile SingularAttribute<ReducedData, Date> date;
    /**
     * Collection-valued links are CollectionAttribute; single links such as processId and userId
     * are SingularAttribute.
     */
    public static volatile CollectionAttribute<ReducedData, File> fileCollection;
    public static volatile SingularAttribute<ReducedData, Process> processId;
    public static volatile CollectionAttribute<ReducedData, AttributeCache> attributeCacheCollection;
    public static volatile CollectionAttribute<ReducedData, ProcessReducedData> processReducedDataCollection;
    public static volatile CollectionAttribute<ReducedData, AnalysisReducedData> analysisReducedDataCollection;
    public static volatile SingularAttribute<ReducedData, FrameType> frameTypeId;
    public static volatile SingularAttribute<ReducedData, Integer> id;
    public static volatile SingularAttribute<ReducedData, String> type;
    public static volatile SingularAttribute<ReducedData, Date> obsDate;
    public static volatile SingularAttribute<ReducedData, User> userId;

}
