/*
 * Static metamodel of RawData, populated by the JPA provider when the persistence unit starts.
 * date and obsDate are Date attributes. processCollection links back to Process, so Criteria joins
 * can move from raw data to its related processes.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.util.Date;

import javax.persistence.metamodel.CollectionAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(RawData.class)
public class RawData_ {
     public static volatile SingularAttribute<RawData, Date> date;
     /**
      * fileCollection and attributeCacheCollection are to-many attributes, so Criteria queries
      * reach File and AttributeCache through a join rather than a plain path.
      */
     public static volatile CollectionAttribute<RawData, File> fileCollection;
     public static volatile CollectionAttribute<RawData, AttributeCache> attributeCacheCollection;
     public static volatile SingularAttribute<RawData, FrameType> frameTypeId;
     public static volatile SingularAttribute<RawData, Integer> id;
     public static volatile SingularAttribute<RawData, String> type;
     public static volatile SingularAttribute<RawData, Date> obsDate;
     public static volatile CollectionAttribute<RawData, Process> processCollection;
     public static volatile SingularAttribute<RawData, User> userId;
}
