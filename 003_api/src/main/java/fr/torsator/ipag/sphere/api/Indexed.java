/*
 * Exposes an Integer id, and its Comparator orders by ascending id; a null id throws
 * NullPointerException when compared.
 */
package fr.torsator.ipag.sphere.api;

public interface Indexed {

    Integer getId();

    public static final class Comparator implements java.util.Comparator<Indexed> {

        @Override
        public int compare(Indexed i1, Indexed i2) {
            return i1.getId().compareTo(i2.getId());
        }

    }

}
