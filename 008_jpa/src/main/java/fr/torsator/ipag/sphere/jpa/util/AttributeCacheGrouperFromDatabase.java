/*
 * Serves attribute caches, fetched once through an id iterator, in consecutive batches, keeping a
 * cursor on the next index to return. Construction also writes the fetched ids to the shared
 * groups file, overwriting it.
 */
package fr.torsator.ipag.sphere.jpa.util;

import fr.torsator.ipag.sphere.jpa.entity.AttributeCache;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AttributeCacheGrouperFromDatabase implements AttributeCacheGrouper {

    private static final Logger LOG = LoggerFactory.getLogger(AttributeCacheGrouperFromDatabase.class);

    private final List<AttributeCache> groupAttributeCaches;
    private int lastLineIndex = 0;

    public AttributeCacheGrouperFromDatabase(SphereJPA sphereJPA, int rangeStart, int rangeEnd) {
        this(new AttributeCacheIdIterator(sphereJPA, rangeStart, rangeEnd));
    }

    public AttributeCacheGrouperFromDatabase(SphereJPA sphereJPA, int rangeStart, int rangeEnd, String filter) {
        this(new AttributeCacheIdIterator(sphereJPA, rangeStart, rangeEnd, filter));
    }

    public AttributeCacheGrouperFromDatabase(AttributeCacheIdIterator acIdIt) {
        this.groupAttributeCaches = acIdIt.getAttributeCaches();
        // save file:
        AttributeCacheGrouper.saveAttributeGroups(groupAttributeCaches);
    }

    @Override
    public List<AttributeCache> readNextLines(int lineCount) {
        int iInf = lastLineIndex;
        // The end is clamped to the list size: with 10 entries, a cursor at 8 and a request for 5,
        // entries 8 and 9 are returned and hasNext turns false. The result is a subList view of
        // the stored list, and a negative count makes subList throw.
        int iSup = lastLineIndex + lineCount;
        iSup = Math.min(iSup, groupAttributeCaches.size());
        lastLineIndex = iSup;
        return groupAttributeCaches.subList(iInf, iSup);
    }

    @Override
    public int size() {
        return this.groupAttributeCaches.size();
    }

    @Override
    public boolean hasNext() {
        return lastLineIndex < size();
    }

    @Override
    public void close() {
    }

}
