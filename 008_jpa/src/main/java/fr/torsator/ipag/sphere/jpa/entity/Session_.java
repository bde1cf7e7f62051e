/*
 * Holds the JPA static metamodel of Session. The provider fills these static fields at startup so
 * that Criteria queries can refer to them; untilDate and creationDate are typed as Date.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Session.class)
public class Session_ { 

    public static volatile SingularAttribute<Session, String> lastAction;
    public static volatile SingularAttribute<Session, String> session;
    public static volatile SingularAttribute<Session, Date> untilDate;
    public static volatile SingularAttribute<Session, String> ip;
    public static volatile SingularAttribute<Session, String> from;
    public static volatile SingularAttribute<Session, Integer> id;
    public static volatile SingularAttribute<Session, Date> creationDate;
    public static volatile SingularAttribute<Session, User> userId;

}
