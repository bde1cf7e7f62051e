/*
 * Static JPA metamodel for the composite key of PerfProcess, giving Criteria queries typed handles
 * on its three integer key attributes.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(PerfProcessPK.class)
public class PerfProcessPK_ {

    public static volatile SingularAttribute<PerfProcessPK, Integer> processId;
    public static volatile SingularAttribute<PerfProcessPK, Integer> id;
    public static volatile SingularAttribute<PerfProcessPK, Integer> perfServerId;

}
