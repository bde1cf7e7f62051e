/*
 * Indexed object whose name can be set; UNDEFINED is a shared placeholder with id -1 and name
 * "undefined", and its setName ignores any change.
 */
package fr.torsator.ipag.sphere.api;

public interface IndexedIdentifiable extends IndexedIdentified, Identifiable {

    public static final IndexedIdentifiable UNDEFINED = new IndexedIdentifiable() {
        @Override
        public Integer getId() { return -1; }

        @Override
        public String getName() { return "undefined"; }

        @Override
        public void setName(String name) {}
    };
}
