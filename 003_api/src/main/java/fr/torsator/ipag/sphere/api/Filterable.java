package fr.torsator.ipag.sphere.api;

/**
 * Filterables implements #pass() to proceed with #filter
 * @param <F>
 */
public interface Filterable<F extends Filter> {
    /**
     * The object applies the given filter to itself.
     */
    boolean pass(F filter);
}
