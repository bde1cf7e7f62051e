package fr.torsator.ipag.sphere.jpa.entity;

import java.util.Collection;

/**
 * An interface that declares setter for the collection of users.
 *
 */
public interface Sharable extends Shared {

    /**
     * Replaces the whole set of users sharing this entity.
     */
    public void setUserCollection(Collection<User> userCollection);

}
