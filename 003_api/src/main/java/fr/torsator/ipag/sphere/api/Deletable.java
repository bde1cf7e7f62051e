/*
 * A single query telling whether the object may be deleted.
 */
package fr.torsator.ipag.sphere.api;

public interface Deletable {
    boolean canDelete();
}
