/*
 * Declares child add and remove on indexed, identifiable entities; Recipe always returns false.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import fr.torsator.ipag.sphere.api.IndexedIdentifiable;

public interface SphereEntity extends IndexedIdentifiable {

    public <E extends SphereEntity> boolean add(E child);

    public <E extends SphereEntity> boolean remove(E child);

}
