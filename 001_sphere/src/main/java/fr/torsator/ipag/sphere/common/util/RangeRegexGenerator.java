/*
 * Turns an integer range into an anchored regex that matches the decimal text of exactly its
 * integers. getRegexPattern makes both bounds inclusive, then builds one group for negatives,
 * written as absolute values after a minus sign, and alternatives for non-negatives. split cuts
 * each side into sub-ranges of one digit count, and toPattern writes each as digit classes.
 */
package fr.torsator.ipag.sphere.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * Builds a regex that matches the decimal text of exactly the integers of a range.
 */
public final class RangeRegexGenerator {

    private static final RangeRegexGenerator INSTANCE = new RangeRegexGenerator();
    /** Matches no text at all: the pattern of an empty range. */
    private static final String NOTHING = "[^\\s\\S]";

    private RangeRegexGenerator() {
    }

    public static RangeRegexGenerator getInstance() {
        return INSTANCE;
    }

    public Pattern getRegexPattern(Range<Integer> range) {
        Range.Bound<Integer> lower = range.getLowerBound();
        Range.Bound<Integer> upper = range.getUpperBound();
        // Bounds become inclusive: ]3;4[ gives min 4 and max 3, which the next test turns into
        // NOTHING.
        long min = lower.value() + (lower.isIncluded() ? 0 : 1);
        long max = upper.value() - (upper.isIncluded() ? 0 : 1);
        if (min > max) {
            return Pattern.compile(NOTHING);
        }
        List<String> alternatives = new ArrayList<>();
        if (min < 0) {
            // Negatives run from -max, kept at least 1 so zero is never written as -0, to -min;
            // for [-12;105[ this gives -([1-9]|1[0-2]).
            alternatives.add("-(" + String.join("|", split(Math.max(1, -max), -min)) + ")");
        }
        if (max >= 0) {
            // The same range then adds [0-9], [1-9][0-9] and 10[0-4] for 0 to 104.
            alternatives.addAll(split(Math.max(0, min), max));
        }
        return Pattern.compile("^(" + String.join("|", alternatives) + ")$");
    }

    /**
     * Patterns of [min; max] (0 <= min <= max), each over numbers of one digit count.
     */
    private static List<String> split(long min, long max) {
        // Each stop ends a sub-range: 9-filled forms of min, then values just below round
        // multiples of max + 1; for 0 to 104 the stops are 9, 99 and 104.
        TreeSet<Long> stops = new TreeSet<>();
        stops.add(max);
        for (int nines = 1; ; nines++) {
            long stop = fillByNines(min, nines);
            if (stop < min || stop >= max) {
                break;
            }
            stops.add(stop);
        }
        for (int zeros = 1; ; zeros++) {
            long stop = fillByZeros(max + 1, zeros) - 1;
            if (stop <= min || stop > max) {
                break;
            }
            stops.add(stop);
        }
        List<String> patterns = new ArrayList<>();
        long start = min;
        for (long stop : stops) {
            patterns.add(toPattern(start, stop));
            start = stop + 1;
        }
        return patterns;
    }

    private static long fillByNines(long n, int nines) {
        String s = Long.toString(n);
        String prefix = nines < s.length() ? s.substring(0, s.length() - nines) : "";
        // Sets the last nines digits to 9, or every digit once nines reaches the length: 123 gives
        // 129, then 199, then 999.
        return Long.parseLong(prefix + "9".repeat(nines));
    }

    private static long fillByZeros(long n, int zeros) {
        long p = (long) Math.pow(10, zeros);
        // Rounds down to a multiple of 10 to the power zeros: 105 gives 100 for one or for two
        // zeros.
        return n - n % p;
    }

    /** start and stop have the same digit count. */
    private static String toPattern(long start, long stop) {
        String s = Long.toString(start);
        String t = Long.toString(stop);
        StringBuilder pattern = new StringBuilder();
        int anyDigits = 0;
        for (int i = 0; i < s.length(); i++) {
            char a = s.charAt(i);
            char b = t.charAt(i);
            if (a == b) {
                pattern.append(a);
            } else if (a != '0' || b != '9') {
                pattern.append('[').append(a).append('-').append(b).append(']');
            } else {
                anyDigits++;
            }
        }
        if (anyDigits > 0) {
            pattern.append("[0-9]");
            if (anyDigits > 1) {
                pattern.append('{').append(anyDigits).append('}');
            }
        }
        return pattern.toString();
    }
}
