/*
 * Wraps a collection of users for XML binding and loads every user through a SphereJPA. The shared
 * instance from getInstance carries the SphereJPA. getAllUsers runs the named query and returns a
 * new Users that holds only the result and has no SphereJPA.
 */
package fr.torsator.ipag.sphere.jpa.util;

import fr.torsator.ipag.sphere.jpa.entity.User;

import java.util.Collection;

import javax.persistence.TypedQuery;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XmlRootElement(name = "users")
public class Users {

	private static final Logger LOG = LoggerFactory.getLogger(Users.class);

	/**
	 * The first getInstance call fixes the instance. A later getInstance(SphereJPA) call sets the
	 * SphereJPA only if the instance has none yet.
	 */
	private static Users INSTANCE;

	private SphereJPA sphereJPA;

	/**
	 * Stays null until the collection constructor or setUsers provides one, so isEmpty, add and
	 * contains need it set first.
	 */
	private Collection<User> users = null;

	private Users(SphereJPA sphereJPA) {
		this.sphereJPA = sphereJPA;
	}

	private Users() {
		// The default empty constructor is necessary to read the model using JAXB
	}
	
	public Users(Collection<User> collection) {
		this.users = collection;
	}

	public final static Users getInstance(SphereJPA sphereJPA) {
		if (INSTANCE == null) {
			INSTANCE = new Users(sphereJPA);
		} else if (INSTANCE.sphereJPA == null) {
			INSTANCE.sphereJPA = sphereJPA;
		}
		return INSTANCE;
	}

	public final static Users getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new Users();
		}
		return INSTANCE;
	}
	
	private boolean add(User u) {
		return users.add(u); 
	}

	private boolean contains(User u) {
		return users.contains(u);		
	}

	@XmlElement(name = "user")
	public Collection<User> getUsers() {
		return users;
	}

	public void setUsers(Collection<User> users) {
		this.users = users;
	}

	public boolean isEmpty() {
		return users.isEmpty();
	}

	public final SphereJPA getSphereJPA() {
		return sphereJPA;
	}

	/**
	 * Needs the SphereJPA, so call it on the instance from getInstance(SphereJPA), not on a Users
	 * this method returned.
	 */
	public Users getAllUsers() {
		TypedQuery<User> query = getSphereJPA().createNamedQuery(User.class, "User.findAll");
		Collection<User> result = query.getResultList();
		return new Users(result);
	}
	
}
