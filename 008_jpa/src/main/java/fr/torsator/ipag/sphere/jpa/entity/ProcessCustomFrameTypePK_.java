/*
 * JPA static metamodel for ProcessCustomFrameTypePK; the provider fills these fields at runtime so
 * Criteria queries can name the three key attributes with type checks.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ProcessCustomFrameTypePK.class)
public class ProcessCustomFrameTypePK_ { 

    public static volatile SingularAttribute<ProcessCustomFrameTypePK, Integer> processId;
    public static volatile SingularAttribute<ProcessCustomFrameTypePK, Integer> frameTypeId;
    public static volatile SingularAttribute<ProcessCustomFrameTypePK, Integer> fileId;

}
