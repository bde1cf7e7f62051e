/*
 * Object exposing its content and validating it against a supplied BoundaryChecker, where several
 * failures can be reported together.
 */
package fr.torsator.ipag.sphere.api;

public interface Bounded<O> {
    O getContent();
    boolean verifyBounds(BoundaryChecker checker) throws OutOfRangeExceptions, Exception;
}
