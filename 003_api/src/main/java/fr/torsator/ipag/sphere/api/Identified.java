/*
 * Names an object and compares identities by name alone; the nested Comparator orders names
 * case-insensitively, with "default" placed first.
 */
package fr.torsator.ipag.sphere.api;

import java.util.Objects;

public interface Identified {

    public static final Comparator COMPARATOR = new Comparator();

    public String getName();

    /**
     * Two identified are equal if their names are equal.
     *
     * @param id
     * @return
     */
    public default boolean equals(Identified id) {
        // This overloads rather than overrides Object.equals; id must be non-null, and two null
        // names count as equal.
        return Objects.equals(getName(), id.getName());
    }

    public static final class Comparator implements java.util.Comparator<Identified> {

        @Override
        public int compare(Identified i1, Identified i2) {
            // "default" sorts before all other names, so [beta, default, Alpha] sorts to [default,
            // Alpha, beta].
            if(i1.getName().equals("default")) return i2.getName().equals("default") ? 0 : -1;
            if (i2.getName().equals("default")) return 1;
            return String.CASE_INSENSITIVE_ORDER.compare(i1.getName(), i2.getName());
        }

    }
}
