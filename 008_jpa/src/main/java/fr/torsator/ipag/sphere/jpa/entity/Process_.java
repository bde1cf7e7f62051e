/*
 * Static metamodel of the Process entity, filled in by the JPA provider at startup so Criteria
 * queries can refer to its attributes with checked types. Single-valued columns and references are
 * SingularAttribute, while to-many associations are CollectionAttribute. These include the join
 * rows held in ProcessParameter and ProcessReducedData. Each field name has to match the
 * corresponding field of Process, so renaming one there means renaming it here.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.util.Date;

import javax.persistence.metamodel.CollectionAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Process.class)
public class Process_ {
     /**
      * Process appears on both sides in several attributes. processCollection and
      * processCollection1 hold other Process rows, and parentProcessId and topParentProcessId
      * below each point to a Process, so self-joins go through these attributes.
      */
     public static volatile CollectionAttribute<Process, Process> processCollection1;
     public static volatile SingularAttribute<Process, Launcher> launcherId;
     public static volatile SingularAttribute<Process, String> log;
     /**
      * obsNight, obsDate, startTime and endTime are typed as java.util.Date, so Criteria
      * predicates on them compare Date values.
      */
     public static volatile SingularAttribute<Process, Date> obsNight;
     public static volatile SingularAttribute<Process, String> needValidation;
     public static volatile SingularAttribute<Process, String> progId;
     public static volatile SingularAttribute<Process, Batch> batchId;
     public static volatile SingularAttribute<Process, String> uuid;
     public static volatile SingularAttribute<Process, Date> obsDate;
     public static volatile SingularAttribute<Process, Recipe> recipeId;
     public static volatile SingularAttribute<Process, String> reference;
     public static volatile SingularAttribute<Process, Process> topParentProcessId;
     public static volatile SingularAttribute<Process, Process> parentProcessId;
     public static volatile CollectionAttribute<Process, RawData> rawDataCollection;
     public static volatile CollectionAttribute<Process, Workspace> workspaceCollection;
     public static volatile SingularAttribute<Process, Date> startTime;
     public static volatile SingularAttribute<Process, Integer> id;
     public static volatile SingularAttribute<Process, String> validationStatus;
     public static volatile CollectionAttribute<Process, Process> processCollection;
     public static volatile SingularAttribute<Process, String> outputStatus;
     public static volatile CollectionAttribute<Process, ProcessCustomFrameType> processCustomFrameTypeCollection;
     public static volatile CollectionAttribute<Process, AttributeCache> attributeCacheCollection;
     /**
      * processReducedDataCollection and processParameterCollection reach the link entities,
      * letting a Criteria join from Process filter on their inOut or value columns.
      */
     public static volatile CollectionAttribute<Process, ProcessReducedData> processReducedDataCollection;
     public static volatile CollectionAttribute<Process, ReducedData> reducedDataCollection;
     public static volatile SingularAttribute<Process, User> userId;
     public static volatile SingularAttribute<Process, Integer> jobId;
     public static volatile SingularAttribute<Process, String> obsId;
     public static volatile SingularAttribute<Process, String> isStandard;
     public static volatile SingularAttribute<Process, Pipeline> dataPipelineId;
     public static volatile CollectionAttribute<Process, ProcessParameter> processParameterCollection;
     public static volatile SingularAttribute<Process, File> mainFileId;
     /**
      * step is typed as Short, unlike id and jobId, which are Integer, so literals compared
      * against it in Criteria predicates take the Short type.
      */
     public static volatile SingularAttribute<Process, Short> step;
     public static volatile SingularAttribute<Process, Date> endTime;
     public static volatile SingularAttribute<Process, String> previousValidationStatus;
     public static volatile CollectionAttribute<Process, PerfProcess> perfProcessCollection;
     public static volatile SingularAttribute<Process, Preset> presetId;
     public static volatile SingularAttribute<Process, String> gridLog;
     public static volatile SingularAttribute<Process, String> launcher;
     public static volatile SingularAttribute<Process, String> status;
     public static volatile SingularAttribute<Process, String> previousStatus;
}
