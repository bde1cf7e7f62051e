/*
 * Empty marker type that SimpleVisitor and BreakableVisitor extend.
 */
package fr.torsator.ipag.sphere.api;

public interface Visitor {

}
