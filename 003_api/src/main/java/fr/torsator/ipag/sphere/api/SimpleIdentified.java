/*
 * Immutable Identified holding only a name, created through of; equality and hashing use the name
 * alone.
 */
package fr.torsator.ipag.sphere.api;

import java.util.Objects;

public class SimpleIdentified implements Identified {

    private final String name;

    SimpleIdentified(String name) {
        this.name = name;
    }

    public static SimpleIdentified of(String name) {
        return new SimpleIdentified(name);
    }

    @Override
    public String getName() {
        return name;
    }
    
    @Override
    public boolean equals(Object o) {
        boolean equals = false;
        // Accepts any Identified, not only SimpleIdentified, and compares names through the
        // interface's default equals.
        if (o instanceof Identified) {
            equals = equals((Identified) o);
        }
        return equals;
    }

    @Override
    public int hashCode() {
        // Hashes only the name, matching the name-based equals.
        int hash = 7;
        hash = 23 * hash + Objects.hashCode(this.name);
        return hash;
    }

    @Override
    public String toString() {
        return getName();
    }
}
