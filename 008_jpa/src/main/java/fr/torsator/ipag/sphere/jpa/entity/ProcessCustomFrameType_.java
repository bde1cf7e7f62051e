/*
 * JPA static metamodel for ProcessCustomFrameType, filled by the provider at runtime. It lets
 * Criteria queries refer to the key and the three links as typed attributes, and each field name
 * must match the entity field it describes.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ProcessCustomFrameType.class)
public class ProcessCustomFrameType_ { 

    public static volatile SingularAttribute<ProcessCustomFrameType, Process> process;
    public static volatile SingularAttribute<ProcessCustomFrameType, File> file;
    public static volatile SingularAttribute<ProcessCustomFrameType, ProcessCustomFrameTypePK> processCustomFrameTypePK;
    public static volatile SingularAttribute<ProcessCustomFrameType, FrameType> frameType;

}
