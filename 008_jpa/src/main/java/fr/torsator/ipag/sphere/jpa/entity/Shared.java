package fr.torsator.ipag.sphere.jpa.entity;

import fr.torsator.ipag.sphere.api.Indexed;

import java.util.Collection;

/**
 * An interface that declares getter for the collection of users.
 *
 */
public interface Shared extends Indexed {

    /**
     * Returns the users this entity is shared with.
     */
    public Collection<User> getUserCollection();

}
