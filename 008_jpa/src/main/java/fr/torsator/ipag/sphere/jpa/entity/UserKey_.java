/*
 * Static JPA metamodel for UserKey, filled by the provider at startup, giving typed attribute
 * handles for Criteria queries.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(UserKey.class)
public class UserKey_ {

	public static volatile SingularAttribute<UserKey, Date> date;
	public static volatile SingularAttribute<UserKey, String> alias;
	public static volatile SingularAttribute<UserKey, Integer> id;
	public static volatile SingularAttribute<UserKey, Date> lastLoginDate;
	public static volatile SingularAttribute<UserKey, String> type;
	/**
	 * userId is typed User, a single-valued relationship rather than an integer column, so
	 * filtering by user joins or compares entities.
	 */
	public static volatile SingularAttribute<UserKey, User> userId;
	public static volatile SingularAttribute<UserKey, String> key;
	public static volatile SingularAttribute<UserKey, Date> expirationDate;
	public static volatile SingularAttribute<UserKey, String> lastLoginIp;

}
