/*
 * Holds the sorted, deduplicated attribute caches taken from an AttributeCacheIdIterator and hands
 * them out in consecutive slices. The list goes to AttributeCacheGrouper.saveAttributeGroups right
 * after loading, and lastLineIndex is the cursor shared by hasNext and readNextLines.
 */
package fr.torsator.ipag.sphere.jpa.util;

import fr.torsator.ipag.sphere.jpa.entity.AttributeCache;

import java.util.ArrayList;
import java.util.List;

public class AttributeCacheGrouperFromList extends ArrayList<AttributeCache> implements AttributeCacheGrouper {

    private int lastLineIndex = 0;

    AttributeCacheGrouperFromList() {

    }

    AttributeCacheGrouperFromList(List<AttributeCache> acList) {
        this(new AttributeCacheIdIterator(acList));
    }

    public AttributeCacheGrouperFromList(SphereJPA sphereJPA, List<Integer> acIdList) {
        this(new AttributeCacheIdIterator(sphereJPA, acIdList));
    }

    public AttributeCacheGrouperFromList(AttributeCacheIdIterator acIdIt) {
        super(acIdIt.getAttributeCaches());
        AttributeCacheGrouper.saveAttributeGroups(this);
    }

    @Override
    public boolean hasNext() {
        return lastLineIndex < size();
    }

    @Override
    public void close() {
        //nothing to do
    }

    @Override
    public List<AttributeCache> readNextLines(int lineCount) {
        int iInf = lastLineIndex;
        // Example: with 10 entries, cursor 8 and lineCount 5, iSup is 10, so entries 8 and 9 are
        // returned as a view on this list and hasNext turns false. A negative lineCount makes
        // subList throw.
        int iSup = lastLineIndex + lineCount;
        iSup = Math.min(iSup, size());
        lastLineIndex = iSup;
        return subList(iInf, iSup);
    }

}
