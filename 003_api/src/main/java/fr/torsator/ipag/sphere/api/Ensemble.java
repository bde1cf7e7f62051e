/*
 * Describes the shape of a set of allowed values (singleton, empty, infinite, continuous or
 * enumerated) through boolean queries; OutOfRangeException reads them to word its messages.
 */
package fr.torsator.ipag.sphere.api;

public interface Ensemble {

    /**
     * Shared empty set: every query is false except isEmpty, and it prints as an empty string.
     */
    Ensemble EMPTY_ENSEMBLE = new Ensemble() {

        @Override
        public boolean isSingleton() { return false; }

        @Override
        public boolean isEmpty() { return true; }

        @Override
        public boolean isInfinity() { return false; }

        @Override
        public boolean isContinuous() { return false; }

        @Override
        public boolean isEnumeration() { return false; }
        
        @Override
        public String toString() { return ""; }
    };

    boolean isSingleton();

    boolean isEmpty();

    boolean isInfinity();

    boolean isContinuous();

    boolean isEnumeration();
}
