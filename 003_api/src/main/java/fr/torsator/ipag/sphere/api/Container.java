/*
 * Exposes every element it holds as one Collection.
 */
package fr.torsator.ipag.sphere.api;

import java.util.Collection;

public interface Container<T> {
    Collection<T> getAllElements();
}
