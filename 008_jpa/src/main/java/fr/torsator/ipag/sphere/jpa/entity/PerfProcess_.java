/*
 * Static JPA metamodel for PerfProcess. The persistence provider fills these static fields when
 * the persistence unit starts, and they stay null before that. Criteria queries use them in place
 * of attribute-name strings, so a renamed or retyped entity field breaks compilation instead of
 * failing at query time.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.math.BigInteger;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(PerfProcess.class)
public class PerfProcess_ {

    public static volatile SingularAttribute<PerfProcess, Double> performanceDeviation;
    public static volatile SingularAttribute<PerfProcess, Integer> coresNb;
    /**
     * Attributes typed by another class, such as process and perfServer, can be passed to a
     * Criteria join to reach that related object's own attributes.
     */
    public static volatile SingularAttribute<PerfProcess, Process> process;
    public static volatile SingularAttribute<PerfProcess, BigInteger> memory;
    public static volatile SingularAttribute<PerfProcess, BigInteger> fetchSize;
    public static volatile SingularAttribute<PerfProcess, PerfServer> perfServer;
    public static volatile SingularAttribute<PerfProcess, Double> cpu;
    public static volatile SingularAttribute<PerfProcess, Integer> estimatedDuration;
    public static volatile SingularAttribute<PerfProcess, Integer> duration;
    public static volatile SingularAttribute<PerfProcess, BigInteger> outputSize;
    public static volatile SingularAttribute<PerfProcess, String> serverOptions;
    public static volatile SingularAttribute<PerfProcess, Double> performance;
    /**
     * The embedded key is reached in two steps: first this attribute, then a field from
     * PerfProcessPK_, for example processId.
     */
    public static volatile SingularAttribute<PerfProcess, PerfProcessPK> perfProcessPK;
    public static volatile SingularAttribute<PerfProcess, BigInteger> inputSize;
    public static volatile SingularAttribute<PerfProcess, BigInteger> mainInputSize;
    public static volatile SingularAttribute<PerfProcess, String> options;
    public static volatile SingularAttribute<PerfProcess, Double> memoryRatio;
    public static volatile SingularAttribute<PerfProcess, BigInteger> extraOutputSize;

}
