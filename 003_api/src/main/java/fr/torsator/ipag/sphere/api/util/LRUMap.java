package fr.torsator.ipag.sphere.api.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A very simple LRU map based on {@link LinkedHashMap}.
 * @param <K> the keys
 * @param <V> the values
 */
public class LRUMap<K,V> extends LinkedHashMap<K, V> {

    private final int maxEntries;

    /**
     *
     * @param maxEntries the max number of entries you want.
     */
    @SuppressWarnings("MagicNumber")
    public LRUMap(int maxEntries) {
        // Capacity is scaled by 10/7 to match the 0.7 load factor, so 100 entries give an initial
        // capacity of 142. The true flag orders entries by access, so get() also refreshes an
        // entry.
        super(maxEntries * 10 / 7, 0.7f, true);
        this.maxEntries = maxEntries;
    }

    public int getMaxEntries() {
        return maxEntries;
    }

    @Override
    @SuppressWarnings("SuspiciousMethodCalls")
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // Runs after each insertion, dropping the least recently used entry once size goes one
        // past maxEntries.
        return size() > maxEntries;
    }

    /**
     * Resize the LRUMap by keeping the entries still in the map.
     * The previous map is no longer usable, a new one (return) value must be use.
     * @param maxEntries the maximum number of entries you want.
     * @return a resize map.
     */
    public LRUMap<K, V> resize(int maxEntries) {
        LRUMap<K, V> resized;
        // A negative or unchanged size returns this map as is.
        if(this.maxEntries == maxEntries ||  maxEntries < 0) {
            resized = this;
        } else {
            resized =  new LRUMap<>(maxEntries);
            resized.putAll(this);
            // The old map is emptied, so only the returned map holds the entries.
            this.clear();  // force to clean up.
        }
        return resized;
    }

}
