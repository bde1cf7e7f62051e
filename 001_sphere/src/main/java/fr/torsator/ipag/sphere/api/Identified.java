/*
 * Orders named objects so that the name "default" comes before every other name, and all other
 * names compare case-insensitively through the shared COMPARATOR.
 */
package fr.torsator.ipag.sphere.api;

public interface Identified {

    static final Comparator COMPARATOR = new Comparator() ;

    public String getName() ;

    static final class Comparator implements java.util.Comparator<Identified> {
        @Override
        public int compare(Identified o1, Identified o2) {
            // Two "default" names tie at 0. A null name throws a NullPointerException here.
            if (o1.getName().equals("default")) {
                return o2.getName().equals("default") ? 0 : -1 ;
            }
            if (o2.getName().equals("default")) {
                return 1 ;
            }
            return String.CASE_INSENSITIVE_ORDER.compare(o1.getName(),
                                                         o2.getName()) ;
        }
    }
}
