/*
 * Checks parameter values against bounds, either one name and value pair at a time, or by handing
 * itself to a Bounded object that drives the checks.
 */
package fr.torsator.ipag.sphere.api;

import java.io.Serializable;

public interface BoundaryChecker<K,V> extends Serializable {

    /**
     * Raw-typed checker that accepts every pair, so nothing is ever rejected.
     */
    BoundaryChecker EMPTY_BOUNDARY = new BoundaryChecker() {
        @Override
        public boolean verifyBounds(Object parameterName, Object value) throws OutOfRangeException {
            return true;
        }
    };


    default boolean verifyBounds(Bounded bounded) throws OutOfRangeExceptions, Exception {
        return bounded.verifyBounds(this);
    }
    boolean verifyBounds(K parameterName, V value) throws OutOfRangeException;
}
