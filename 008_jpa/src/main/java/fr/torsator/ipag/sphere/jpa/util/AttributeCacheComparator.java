/*
 * Orders and compares attribute caches on four columns (target, object, RA and DEC) by combining
 * the per-column results into one weighted sum. A ColumnPriority stores the columns lowest
 * priority first, each with an ascending or descending sign, and each column delegates to static
 * null- and NaN-aware helpers reached through the shared instance. compare multiplies each column
 * result by a growing weight so that a higher-priority column normally dominates. equal is a
 * separate test: it accepts coordinates within a tolerance and compares other values exactly.
 * Directions can be changed in place on a comparator built from columns, but the shared default
 * instance refuses such changes.
 */
package fr.torsator.ipag.sphere.jpa.util;

import fr.torsator.ipag.sphere.jpa.api.ComparableAttributeCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class AttributeCacheComparator implements Comparator<ComparableAttributeCache> {

    public static final double COORD_PRECISION = 0.000555; // degrees = 2 arc s
    public static final String ALPHABET = " abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ[](){}_$&@#0123456789/*-+.<>=%";
    private static final int MAX_CHAR_DISTANCE = 160;
    private static final int MAX_RA_DISTANCE = 360;
    private static final int MAX_DEC_DISTANCE = 720;
    // ordering column by priority (low to high) with directions.
    private final ColumnPriority columnPriority;
    /**
     * Shared comparator over the default priority; overriding setDirection makes setAsc and
     * setDesc on this instance throw, so its ordering cannot be flipped through it.
     */
    private final static AttributeCacheComparator INSTANCE = new AttributeCacheComparator(ColumnPriority.DEFAULT_COLUMN_PRIORITY) {
        AttributeCacheComparator setDirection(Direction direction, Column... columns) {
            throw new UnsupportedOperationException("cannot change direction of default column priority");
        }
    };

    /**
     * Sign multiplied into a column's result: ASC keeps it, DESC negates it.
     */
    private enum Direction {
        ASC(1),
        DESC(-1);

        private final int direction;

        Direction(int direction) {
            this.direction = direction;
        }

        public int intValue() {
            return direction;
        }
    }

    public enum Column {
        RA(MAX_RA_DISTANCE) {
            int compare(ComparableAttributeCache ac1, ComparableAttributeCache ac2) {
                // getInstance() is used only to reach the static helpers; the instance's own
                // priority plays no part in a single-column comparison.
                return getInstance().compare(ac1.getCoordRA(), ac2.getCoordRA());
            }
        },
        DEC(MAX_DEC_DISTANCE) {
            int compare(ComparableAttributeCache ac1, ComparableAttributeCache ac2) {
                return getInstance().compare(ac1.getCoordDEC(), ac2.getCoordDEC());
            }
        },
        OBJECT(MAX_CHAR_DISTANCE) {
            int compare(ComparableAttributeCache ac1, ComparableAttributeCache ac2) {
                return getInstance().compare(ac1.getObject(), ac2.getObject());
            }
        },
        TARGET(MAX_CHAR_DISTANCE) {
            int compare(ComparableAttributeCache ac1, ComparableAttributeCache ac2) {
                return getInstance().compare(ac1.getTarget(), ac2.getTarget());
            }
        };

        /**
         * Ratio between this column's weight and the weight of the column just below it in
         * ColumnPriority.compare.
         */
        private final int maxDistance;

        private Column(int maxDistance) {
            this.maxDistance = maxDistance;
        }

        /**
         * Fallback body; every constant shown overrides it.
         */
        int compare(ComparableAttributeCache ac1, ComparableAttributeCache ac2) {
            return 0;
        }
    }

    private static class OrientedColumn {
        /**
         * Mutable so that setDirection can reorient a column in place, while the column itself
         * stays fixed.
         */
        private Direction direction;
        private final Column column;

        OrientedColumn(Column column, Direction direction) {
            this.direction = direction;
            this.column = column;
        }

        OrientedColumn(Column column) {
            this(column, Direction.ASC);
        }

        int compare(ComparableAttributeCache ac1, ComparableAttributeCache ac2) {
            return direction.intValue() * column.compare(ac1, ac2);
        }

        int getMaxDistance() {
            return column.maxDistance;
        }

        OrientedColumn setDirection(Direction direction) {
            this.direction = direction;
            return this;
        }

        @Override
        public String toString() {
            return String.format("%s %s", column, direction);
        }
    }

    public static class ColumnPriority extends ArrayList<OrientedColumn> {

        public final static ColumnPriority DEFAULT_COLUMN_PRIORITY = new ColumnPriority(Column.TARGET, Column.OBJECT, Column.RA, Column.DEC);

        ColumnPriority(Column... columns) {
            // Set.of rejects duplicate or null columns with an exception, and fewer than three
            // distinct columns is refused as well, so a priority always holds three or four
            // columns.
            Set<Column> columnSet = Set.of(columns);
            if (columnSet.size() < 3) {
                throw new IllegalArgumentException("illegal columns argument");
            }
            this.addAll(List.of(columns).stream()
                    .map(c -> new OrientedColumn(c)).collect(Collectors.toList()));
            // Reversing stores the list lowest priority first, which compare relies on to give the
            // first element weight one; TARGET, OBJECT, RA, DEC becomes DEC, RA, OBJECT, TARGET.
            Collections.reverse(this);
        }

        public ColumnPriority setDesc(Column... columns) {
            return setDirection(Direction.DESC, columns);
        }

        public ColumnPriority setAsc(Column... columns) {
            return setDirection(Direction.ASC, columns);
        }

        ColumnPriority setDirection(Direction direction, Column... columns) {
            Set<Column> columnSet = Set.of(columns);
            // The stream runs only for its side effect of setting directions on matching columns,
            // and the collected list is discarded; columns absent from this priority are ignored.
            stream()
                    .filter(oc -> columnSet.contains((oc.column)))
                    .map(oc -> oc.setDirection(direction))
                    .collect(Collectors.toList());
            return this;
        }

        int compare(ComparableAttributeCache ac1, ComparableAttributeCache ac2) {
            int compare = 0;
            int w = 1;
            int i = 0;
            for (OrientedColumn oc : this) {
                // The first, lowest-priority column keeps weight one, and each later column
                // multiplies the weight by its own maximum distance. For the default order the
                // weights are DEC 1, RA 360, OBJECT 57600 and TARGET 9216000. So with equal target
                // and object, an RA result of -1 and a DEC result of 1 give -360 + 1 = -359, and
                // RA decides.
                if (i++ > 0) {
                    w *= oc.getMaxDistance();
                }
                compare += w * oc.compare(ac1, ac2);
            }
            return compare;
        }

        @Override
        public String toString() {
            // unreverse for human code
            ArrayList<OrientedColumn> copy = new ArrayList<>(this);
            Collections.reverse(copy);
            // The default priority prints as TARGET ASC|OBJECT ASC|RA ASC|DEC ASC.
            return String.format("%s", copy.stream()
                    .map(oc -> oc.toString())
                    .collect(Collectors.joining("|")));
        }
    }

    /**
     * Used for the shared instance, so it shares the default priority object rather than building
     * a new one.
     */
    private AttributeCacheComparator(final ColumnPriority columnPriority) {
        this.columnPriority = columnPriority;
    }

    /**
     * @param columns : columns in their order of priority (high to low) in
     * which comparisons are done
     */
    public AttributeCacheComparator(final Column... columns) {
        this.columnPriority = new ColumnPriority(columns);
    }

    public static AttributeCacheComparator getInstance() {
        return INSTANCE;
    }

    public AttributeCacheComparator setDesc(Column... columns) {
        return setDirection(Direction.DESC, columns);
    }

    public AttributeCacheComparator setAsc(Column... columns) {
        return setDirection(Direction.ASC, columns);
    }

    /**
     * Changes the directions in this comparator's own priority list in place, so later compare
     * calls see the new order; returning this allows chained calls.
     */
    AttributeCacheComparator setDirection(Direction direction, Column... columns) {
        columnPriority.setDirection(direction, columns);
        return this;
    }

    /**
     * Nulls are equal only to each other; fields are tested in the order target, object, RA, DEC,
     * and the first mismatch ends the test.
     */
    public static boolean equal(final ComparableAttributeCache ac1, final ComparableAttributeCache ac2) {
        return ac1 == null ? ac2 == null
                : ac2 == null ? false
                : equal(ac1.getTarget(), ac2.getTarget())
                && equal(ac1.getObject(), ac2.getObject())
                && equal(ac1.getCoordRA(), ac2.getCoordRA())
                && equal(ac1.getCoordDEC(), ac2.getCoordDEC());
    }

    @Override
    public int compare(final ComparableAttributeCache ac1, final ComparableAttributeCache ac2) {
        int compare = 0;
        // The identity check already covers the both-null case and the same object; a null cache
        // sorts before any non-null one.
        if (ac1 == ac2) {
            compare = 0;
        } else if (ac1 == null && ac2 == null) {
            compare = 0;
        } else if (ac1 == null) {
            compare = -1;
        } else if (ac2 == null) {
            compare = 1;
        } else {
            compare = columnPriority.compare(ac1, ac2);
        }
        return compare;

    }

    private static boolean equal(Double d1, Double d2) {
        // Coordinates count as equal when they differ by less than COORD_PRECISION, so 10.0 and
        // 10.0005 are equal but 10.0 and 10.0006 are not; two NaNs are equal, and NaN never equals
        // a number.
        boolean equal = d1 == null ? d2 == null
                : d2 == null ? false
                : Double.isNaN(d1) ? Double.isNaN(d2)
                : Double.isNaN(d2) ? false // d1 is a not nan value
                : Math.abs(d1 - d2) < COORD_PRECISION;
        return equal;
    }

    private static int compare(final Double d1, final Double d2) {

        // A null or NaN against a number is compared as if it were zero, going by the sign of the
        // number: against 5.0, Double.compare(-5.0, 5.0) gives -1, against -5.0 it gives 1, and
        // against 0.0 it gives -1, because Double.compare puts -0.0 below 0.0. Null sorts before
        // NaN, and two NaNs are equal.
        int compare = d1 == null ? d2 == null ? 0
                : Double.isNaN(d2) ? -1 // d1 == null and d2 (and not null) is a nan -> put null < nan
                : Double.compare(-d2, d2) // d1 == null and d2 != nan
                : d2 == null ? Double.isNaN(d1) ? 1 // d2 == null and d1 (and not null) is a nan -> put null < nan
                : Double.compare(d1, -d1) // d2 == null and d1 != nan
                : Double.isNaN(d1) ? Double.isNaN(d2) ? 0 // d1 and d2 are nan
                : Double.compare(-d2, d2) // d1 == nan and d2 != nan
                : Double.isNaN(d2) ? Double.compare(d1, -d1) // d2 == nan and d1 != nan
                : Double.compare(d1, d2); // d1 != nan and d2  != nan
        return compare;
    }

    private static int compare(final String s1, final String s2) {
        // compareTo("") returns the string's length, so null sorts before any string with a
        // magnitude of that length plus one: null against "abc" gives -4, and null against ""
        // gives -1.
        return s1 == null ? s2 == null ? 0
                : -s2.compareTo("") - 1 // s1 == null and s2 != null => s1 = val - 1 with val: s2 > "" = val or s2 < "" = -val
                : s2 == null ? s1.compareTo("") + 1 // s1 != null and s2 == null => s2 = val - 1 with val: s1 > "" = val or s1 < "" = -val
                : s1.compareTo(s2);
    }

    private static boolean equal(final Object o1, final Object o2) {
        // Exact equals, with nulls equal only to each other.
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    @Override
    public String toString() {
        return String.format("multi-criteria comparator %s", columnPriority);
    }

}
