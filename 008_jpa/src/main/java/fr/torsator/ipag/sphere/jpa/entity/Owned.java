/*
 * Contract for entities that can report their owning User.
 */
package fr.torsator.ipag.sphere.jpa.entity;

public interface Owned
{

    public User getOwner();
}
