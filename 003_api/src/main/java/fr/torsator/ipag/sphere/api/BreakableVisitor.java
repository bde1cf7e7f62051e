/*
 * Visitor that carries an argument through each visit and reports whether visiting may stop early.
 */
package fr.torsator.ipag.sphere.api;

public interface BreakableVisitor<V extends Visitable, A> extends Visitor {
    void visit(V visitable, A arg);
    A getArg();
    boolean canBreakVisit();
}
