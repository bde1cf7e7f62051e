/*
 * Accepts a visitor of the bound type, so the visitor's visit method gets called back with this
 * object.
 */
package fr.torsator.ipag.sphere.api;

public interface Visitable<V extends Visitor> {
    void accept(V visitor);
}
