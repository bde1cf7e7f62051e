package fr.torsator.ipag.sphere.api;

import java.util.HashSet;
import java.util.Set;

/**
 * Filter filters filterable ! <br>
 * {@link Filter#filter(fr.torsator.ipag.sphere.api.Filterable)}
 */
public interface Filter<F extends Filterable> {

    boolean filter(F filterable);
    boolean isActive();
    /**
     * Create a filter composing multiple filters by using logical AND.<br>
     * All filter embedding in the filter will be used.
     * @param <F>
     * @param filters
     * @return
     */
    static <F extends Filterable> Filter<F> compose(Filter<F> ... filters){
        // Null entries become NO_FILTER, and the same filter given twice is kept once.
        return new Filter.CompositeFilter(filters);
    }

    /**
     * Passes everything and reports itself active, so a composite still evaluates it with no
     * effect.
     */
    Filter NO_FILTER = new Filter() {
        @Override
        public boolean filter(Filterable f) { return true; }

        @Override
        public boolean isActive() { return true; }

        @Override
        public String toString() { return "no filter"; }

    };


    /**
     * Encapsulate a set of filters for a filterable. <br>
     * Filter composition is made by using logical AND. A null filter is
     * replaced by {@link Filter#NO_FILTER}.
     *
     * @param <F>
     */
    static class CompositeFilter<F extends Filterable> implements Filter<F> {

        private static final String TO_STRING_PATTERN = "%s:%s";
        /**
         * Held in a HashSet, so evaluation order is unspecified and equal filters count once.
         */
        private final Set<Filter> filters = new HashSet();

        public CompositeFilter(Filter<F>[] filters) {
            for(Filter f: filters) {
                this.filters.add(f==null?NO_FILTER:f);
            }
        }

        /**
         * Filter is passed only if all filters inside are passed.<br>
         * So compositeFilter of zero, one or multiple filters will
         * return true if all filters return true and false when any filter
         * returns false.
         * Only active filters (i.e {@link Filter#isActive()}) are used in filter expression.
         * @param filterable
         * @return true when all filters inside are passed
         * successfully, false when at least one filter fails.
         */
        @Override
        public boolean filter(F filterable) {
            // Starts true, so a composite with no active filters passes everything.
            boolean filtered = true;
            for(Filter f: filters) {
                if(!f.isActive())
                    continue;
                filtered &= f.filter(filterable);
                // Stops at the first rejecting filter; the remaining filters are not called.
                if(!filtered)
                    break;
            }
            return filtered;
        }

        @Override
        public boolean isActive() {
            // Always active; whether each member is active is handled inside filter().
            return true;
        }

        @Override
        public String toString(){
            return String.format(TO_STRING_PATTERN, this.getClass().getSimpleName(), filters);
        }
    }
}
