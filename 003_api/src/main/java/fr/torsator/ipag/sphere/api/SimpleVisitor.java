/*
 * Visitor that visits a Visitable without an extra argument.
 */
package fr.torsator.ipag.sphere.api;

public interface SimpleVisitor extends Visitor {
    void visit(Visitable visitable);
}
