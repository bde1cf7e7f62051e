/*
 * Static JPA metamodel for the Storage entity, giving typed attribute handles for Criteria queries
 * once the provider has filled the fields at startup.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.math.BigInteger;
import java.util.Date;

import javax.persistence.metamodel.CollectionAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Storage.class)
public class Storage_ {

	public static volatile SingularAttribute<Storage, String> server;
	public static volatile SingularAttribute<Storage, String> path;
	public static volatile SingularAttribute<Storage, BigInteger> freeSpace;
	/**
	 * fileCollection is a CollectionAttribute, a multi-valued relationship to File, so Criteria
	 * code joins through it rather than reading it as a column.
	 */
	public static volatile CollectionAttribute<Storage, File> fileCollection;
	public static volatile SingularAttribute<Storage, String> name;
	public static volatile SingularAttribute<Storage, String> sharedPath;
	public static volatile SingularAttribute<Storage, Integer> id;
	public static volatile SingularAttribute<Storage, String> type;
	public static volatile SingularAttribute<Storage, Date> maintenanceOn;
	/**
	 * substorage is typed Short, so values compared against it in Criteria queries must be Short,
	 * not Integer.
	 */
	public static volatile SingularAttribute<Storage, Short> substorage;
	public static volatile SingularAttribute<Storage, String> minSpace;
	public static volatile SingularAttribute<Storage, String> isUsed;

}
