/*
 * Holds the JPA static metamodel of RequestUser. The persistence provider fills these static
 * fields at startup for type-safe Criteria queries on its columns.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(RequestUser.class)
public class RequestUser_ { 

    public static volatile SingularAttribute<RequestUser, String> password;
    public static volatile SingularAttribute<RequestUser, String> ident;
    public static volatile SingularAttribute<RequestUser, Date> requestDate;
    public static volatile SingularAttribute<RequestUser, String> requestIp;
    public static volatile SingularAttribute<RequestUser, Integer> id;
    public static volatile SingularAttribute<RequestUser, String> email;

}
