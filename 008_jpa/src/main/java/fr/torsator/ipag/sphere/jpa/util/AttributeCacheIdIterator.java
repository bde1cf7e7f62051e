/*
 * Wraps an IdIterator around a delegate that also supplies the matching AttributeCache objects.
 * Each public constructor picks a delegate built from one cache, a collection of caches, a
 * collection of ids looked up through SphereJPA, or an id range with an optional filter that is
 * queried lazily. The list-based delegate sorts the caches with AttributeCacheComparator and drops
 * any entry the comparator reports equal to the last one kept. getAttributeCaches casts the
 * delegate to AttributeCacheProvider to reach that list.
 */
package fr.torsator.ipag.sphere.jpa.util;

import fr.torsator.ipag.sphere.jpa.entity.AttributeCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class AttributeCacheIdIterator extends IdIterator {

    AttributeCacheIdIterator() {
        //nothing to do
    }

    public AttributeCacheIdIterator(AttributeCache ac) {
        setDelegate(new AttributeCacheListIdIterator(List.of(ac)));
    }

    public AttributeCacheIdIterator(Collection<AttributeCache> acIdList) {
        setDelegate(new AttributeCacheListIdIterator(new ArrayList(acIdList)));
    }

    public AttributeCacheIdIterator(SphereJPA sphereJPA, Collection<Integer> acIdList) {
        setDelegate(new AttributeCacheListIdIterator(sphereJPA, new ArrayList(acIdList)));
    }

    public AttributeCacheIdIterator(SphereJPA sphereJPA, int idInf, int idSup) {
        setDelegate(new LazyAttributeCacheRangeIdIterator(sphereJPA, idInf, idSup));
    }

    public AttributeCacheIdIterator(SphereJPA sphereJPA, int idInf, int idSup, String filter) {
        setDelegate(new LazyAttributeCacheRangeIdIterator(sphereJPA, idInf, idSup, filter));
    }

    public List<AttributeCache> getAttributeCaches() {
        return ((AttributeCacheProvider) getDelegate()).getAttributeCaches();
    }

    public static interface AttributeCacheProvider {

        public List<AttributeCache> getAttributeCaches();
    }

    protected static class AttributeCacheRangeIdIterator extends AttributeCacheListIdIterator implements AttributeCacheProvider {

        AttributeCacheRangeIdIterator() {
            //nothing to do
        }

        AttributeCacheRangeIdIterator(SphereJPA sphereJPA, int idInf, int idSup) {
            this(sphereJPA, idInf, idSup, "");
        }

        /**
         * Runs the range query at construction time. The base class then sorts and deduplicates
         * the result and sets the ids from it.
         */
        AttributeCacheRangeIdIterator(SphereJPA sphereJPA, int idInf, int idSup, String filter) {
            super(AttributeCache.findAttributeCaches(sphereJPA, idInf, idSup, filter));
        }

    }

    protected static class LazyAttributeCacheRangeIdIterator extends AttributeCacheRangeIdIterator implements AttributeCacheProvider {

        private final SphereJPA sphereJPA;

        private final int idInf;

        private final int idSup;

        private final String filter;

        private boolean needInit;

        LazyAttributeCacheRangeIdIterator(SphereJPA sphereJPA, int idInf, int idSup) {
            this(sphereJPA, idInf, idSup, "");
        }

        /**
         * Calls the empty super constructor so no query runs yet. The range and filter are kept
         * for the first getAttributeCaches call.
         */
        LazyAttributeCacheRangeIdIterator(SphereJPA sphereJPA, int idInf, int idSup, String filter) {
            super();
            this.sphereJPA = sphereJPA;
            this.idInf = idInf;
            this.idSup = idSup;
            this.filter = filter;
            this.needInit = true;
        }

        @Override
        public List<AttributeCache> getAttributeCaches() {
            // The first call runs the query, rebuilds the sorted, deduplicated list and sets the
            // ids from it. Later calls return the same list without touching the database, and
            // until that first call this class sets no ids.
            if (needInit) {
                List<AttributeCache> acList = AttributeCache.findAttributeCaches(sphereJPA, idInf, idSup, filter);
                acList = super.initAttributeCaches(acList);
                setIds(acList.stream().map(ac -> ac.getId()).collect(Collectors.toList()));
                needInit = false;
            }
            return super.getAttributeCaches();
        }
    }

    protected static class AttributeCacheListIdIterator extends IdIterator.ListIdIterator implements AttributeCacheProvider {

        private static final AttributeCacheComparator COMPARATOR = AttributeCacheComparator.getInstance();

        private final List<AttributeCache> attributeCaches = new ArrayList<>();

        private AttributeCache previousAttributeCache;

        AttributeCacheListIdIterator() {
            super();
            previousAttributeCache = null;
        }

        AttributeCacheListIdIterator(List<AttributeCache> acList) {
            this();
            initAttributeCaches(acList);
            setIds(attributeCaches.stream().map(ac -> ac.getId()).collect(Collectors.toList()));
        }

        /**
         * Ids are set from acIdList as given, before loading, so their order and duplicates are
         * not affected by the deduplication applied to the caches.
         */
        AttributeCacheListIdIterator(SphereJPA sphereJPA, List<Integer> acIdList) {
            super(acIdList);
            initAttributeCaches(AttributeCache.getAttributeCaches(sphereJPA, acIdList, true));
        }

        /**
         * Clears previous content first so each call starts fresh. It returns the internal list
         * itself, not a copy.
         */
        protected final List<AttributeCache> initAttributeCaches(List<AttributeCache> attributeCaches) {
            this.attributeCaches.clear();
            previousAttributeCache = null;
            List<AttributeCache> sortedAttributeCaches = new ArrayList<>(attributeCaches);
            // Collecting into a set only drives the stream; add fills attributeCaches in sorted
            // order. Example: sorted input a, a2, b, where a2 equals a, keeps a and b.
            sortedAttributeCaches.stream().sorted(COMPARATOR).map(ac -> add(ac)).collect(Collectors.toSet());
            return this.attributeCaches;
        }

        @Override
        public List<AttributeCache> getAttributeCaches() {
            return attributeCaches;
        }

        private AttributeCache add(AttributeCache ac) {
            if (!AttributeCacheComparator.equal(ac, previousAttributeCache)) {
                attributeCaches.add(ac);
                previousAttributeCache = ac;
            }
            return previousAttributeCache;
        }

    }
}
