/*
 * Static JPA metamodel for StatProcess: each field names one persistent attribute with its Java
 * type, so Criteria API queries can refer to attributes as typed objects instead of strings. The
 * provider assigns these fields when the persistence unit initializes; they are null before that,
 * so code using them must run after an EntityManagerFactory exists.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.math.BigInteger;
import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(StatProcess.class)
public class StatProcess_ {

	/**
	 * Field names and type arguments must match the entity fields exactly, e.g. date is Date and
	 * outputSize is BigInteger; a field with no matching attribute is not populated. Declaration
	 * order carries no meaning.
	 */
	public static volatile SingularAttribute<StatProcess, Date> date;
	public static volatile SingularAttribute<StatProcess, BigInteger> totalOutputExtSize;
	public static volatile SingularAttribute<StatProcess, Integer> outputCount;
	public static volatile SingularAttribute<StatProcess, Integer> usedProcessCount;
	public static volatile SingularAttribute<StatProcess, String> processStatus;
	public static volatile SingularAttribute<StatProcess, BigInteger> extraOutputExtSize;
	public static volatile SingularAttribute<StatProcess, BigInteger> outputDelSize;
	public static volatile SingularAttribute<StatProcess, String> processValidationStatus;
	public static volatile SingularAttribute<StatProcess, BigInteger> extraOutputFsSize;
	public static volatile SingularAttribute<StatProcess, String> type;
	public static volatile SingularAttribute<StatProcess, BigInteger> temporarySize;
	public static volatile SingularAttribute<StatProcess, BigInteger> temporaryExtSize;
	public static volatile SingularAttribute<StatProcess, Integer> temporaryProcessCount;
	public static volatile SingularAttribute<StatProcess, Integer> extraOutputCount;
	/**
	 * id is listed like any other attribute; nothing here marks it as the key, which comes from
	 * the entity's own annotations.
	 */
	public static volatile SingularAttribute<StatProcess, Integer> id;
	public static volatile SingularAttribute<StatProcess, BigInteger> totalOutputFsSize;
	public static volatile SingularAttribute<StatProcess, BigInteger> totalOutputDelSize;
	public static volatile SingularAttribute<StatProcess, BigInteger> temporaryFsSize;
	public static volatile SingularAttribute<StatProcess, BigInteger> extraOutputSize;
	public static volatile SingularAttribute<StatProcess, BigInteger> outputFsSize;
	public static volatile SingularAttribute<StatProcess, Integer> totalOutputCount;
	public static volatile SingularAttribute<StatProcess, BigInteger> totalOutputSize;
	public static volatile SingularAttribute<StatProcess, Integer> processCount;
	public static volatile SingularAttribute<StatProcess, BigInteger> extraOutputDelSize;
	public static volatile SingularAttribute<StatProcess, BigInteger> outputExtSize;
	public static volatile SingularAttribute<StatProcess, BigInteger> outputSize;
	public static volatile SingularAttribute<StatProcess, String> processOutputStatus;

}
