/*
 * A LinkedHashMap in access order that drops its least recently used entry each time an insertion
 * pushes the size past maxEntries.
 */
package fr.torsator.ipag.sphere.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class LRUMap<K, V> extends LinkedHashMap<K, V> {

    private final int maxEntries ;

    public LRUMap(final int maxEntries){
        // The capacity of maxEntries*10/7 with load factor 0.7 avoids rehashing up to the limit,
        // for example 70 entries give capacity 100. The true flag turns on access order.
        super(maxEntries * 10 / 7, 0.7f, true) ;
        this.maxEntries = maxEntries ;
        
    }
    
    public int getMaxEntries() {
        return maxEntries ;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K,V> eldest) {
        return size() > maxEntries ;
    }
    
    /**
     * Returns a new map and empties this one. putAll copies from oldest to newest, so shrinking
     * keeps the most recently used entries. A negative or equal size returns this map.
     */
    public LRUMap<K, V> resize(int maxEntries) {
        LRUMap<K, V> resized ;
        
        if (this.maxEntries == maxEntries || maxEntries < 0) {
            resized = this ;
        } else {
            resized = new LRUMap<>(maxEntries) ;
            resized.putAll(this) ;
            this.clear() ;
        }
        
        return resized ;
    }
}
