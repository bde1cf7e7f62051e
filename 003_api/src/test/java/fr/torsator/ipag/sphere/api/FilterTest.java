/*
 * Tests Filter.compose using a small Item whose pass hands itself to the given filter. A factory
 * builds filters that keep items of at least a minimum size and report a chosen active flag.
 */
package fr.torsator.ipag.sphere.api;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class FilterTest {

    private static class Item implements Filterable<Filter<Item>> {
        final int size;

        Item(int size) {
            this.size = size;
        }

        @Override
        public boolean pass(Filter<Item> filter) {
            return filter.filter(this);
        }
    }

    private static Filter<Item> filter(boolean active, int min) {
        return new Filter<Item>() {
            @Override
            public boolean filter(Item item) {
                return item.size >= min;
            }

            @Override
            public boolean isActive() {
                return active;
            }
        };
    }

    @Test
    void composedFiltersAreJoinedWithAnd() {
        // Both filters must accept the item: size 6 meets the minimums 2 and 5, while size 3 fails
        // the second.
        Filter<Item> composite = Filter.compose(filter(true, 2), filter(true, 5));
        assertTrue(new Item(6).pass(composite));
        assertFalse(new Item(3).pass(composite));
    }

    @Test
    void inactiveAndNullFiltersLetEverythingPass() {
        // The inactive filter and the null entry are both ignored, so size 1 passes even though
        // the inactive filter would need 100.
        Filter<Item> composite = Filter.compose(filter(false, 100), null);
        assertTrue(composite.filter(new Item(1)));
    }
}
