/*
 * An integer-valued range that parses either a bracketed form such as "[1;5[" or a "to" form such
 * as "1 to 5". parseInt tries the bracketed form first and falls back to the "to" form only when
 * the text does not match it. toSQLFilterQuery turns the range into a SQL REGEXP clause using the
 * regular expression that RangeRegexGenerator builds for it.
 */
package fr.torsator.ipag.sphere.common.util;

import fr.torsator.ipag.sphere.api.NotARangeException;

import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IntegerRange extends NumericRange<Integer>{

    /**
     * An optional minus followed by digits, with no plus sign and no decimal part.
     */
    private static final String INTEGER_PATTERN = "[\\-]?\\d+" ;
    /**
     * Group 1 is the opening bracket "[" or "]", groups 2 and 3 are the bounds, and group 4 is the
     * closing bracket. The separator may be ";", "," or "-". For example, "]-3,7]" gives -3 as
     * lower and 7 as upper, and "[1--3]" parses as 1 and -3.
     */
    private static final String INTEGER_BRACKETED_RANGE_PATTERN = MessageFormat.format("^\\s*([\\]\\[])\\s*({0})\\s*[;,\\-]\\s*({0})\\s*([\\[\\]])",
                                                                                       INTEGER_PATTERN) ;
    /**
     * Both bounds in this form are inclusive, and "to" must be lowercase. Since matches() checks
     * the whole trimmed text, "1 to 5 x" fails.
     */
    private static final String INTEGER_TO_RANGE_PATTERN = MessageFormat.format("^\\s*({0})\\s*to\\s*({0})\\s*",
                                                                                       INTEGER_PATTERN) ;

    final static Pattern INTEGER_BRACKETED_RANGE_REGEX = Pattern.compile(INTEGER_BRACKETED_RANGE_PATTERN) ;
    final static Pattern INTEGER_TO_RANGE_REGEX = Pattern.compile(INTEGER_TO_RANGE_PATTERN) ;

    public IntegerRange(int lowerBound,
                        int upperBound) {
        this(new Bound<>(lowerBound),
                             new Bound<>(upperBound)) ;
    }

    /**
     * Bounds are passed as given, with no check that the lower bound is at most the upper bound.
     */
    public IntegerRange(Bound<Integer> lowerBound,
                        Bound<Integer> upperBound) {
        super(lowerBound,
              upperBound) ;

    }

    @Override
    public String toSQLFilterQuery() {
        // The regex string is written as a single-quoted SQL literal, so any quote inside it is
        // passed through unescaped.
        Pattern regexp = RangeRegexGenerator.getInstance().getRegexPattern(this) ;
        // Each backslash is doubled for SQL string literals in which backslash is an escape. For
        // example, a pattern "^\d$" becomes " REGEXP '^\\d$'".
        return " REGEXP '" + regexp.pattern().replace("\\", "\\\\") + "'" ;
    }

    /**
     * A NumberFormatException from the bracketed form propagates at once. Only a
     * NotARangeException leads to the "to" form. If that also fails, its exception carries the
     * bracketed failure as its cause.
     */
    static public Range<Integer> parseInt(String text) throws NotARangeException,
                                                              NumberFormatException {
        Range<Integer> range = null ;
        try {
            range = parseIntBracket(text) ;
        } catch (NumberFormatException ex) {
            throw ex ;
        } catch (NotARangeException ex) {
            try {
                range = parseIntTo(text) ;
            } catch (NotARangeException ex1) {
                ex1.initCause(ex) ;
                throw ex1 ;
            }
        }

        return range ;
    }

    static private Range<Integer> parseIntBracket(String text) throws NotARangeException,
                                                                  NumberFormatException {
        IntegerRange range = null ;
        INTEGER_BRACKETED_RANGE_REGEX.pattern() ;
        // matches() anchors the whole trimmed string, so text after the closing bracket makes it
        // fail.
        final Matcher matcher = INTEGER_BRACKETED_RANGE_REGEX.matcher(text.trim()) ;
        if (matcher.matches()) {
            final String openingBracket = matcher.group(1) ;
            final String inf = matcher.group(2) ;
            final String sup = matcher.group(3) ;
            final String closingBracket = matcher.group(4) ;
            if (SphereStringUtils.hasText(inf) && SphereStringUtils.hasText(sup)) {
                // An opening "[" makes the lower bound inclusive and "]" makes it exclusive.
                // Integer.valueOf throws NumberFormatException for values outside int range, for
                // example "[0;3000000000]".
                final Bound<Integer> lowerBound = new Bound<>(Integer.valueOf(inf).intValue(),
                                                                                         openingBracket.equals("[")) ;
                // A closing "]" makes the upper bound inclusive and "[" makes it exclusive.
                final Bound<Integer> upperBound = new Bound<>(Integer.valueOf(sup),
                                                                                     closingBracket.equals("]")) ;
                range = new IntegerRange(lowerBound,
                                         upperBound) ;
            } else {
                throw new NumberFormatException(String.format("missing bound in %s range",
                                                              text)) ;
            }
        } else {
            // This exception is what lets parseInt fall back to the "to" form.
            throw new NotARangeException(String.format("%s not a range",
                                                       text)) ;
        }

        return range ;

    }

    static private Range<Integer> parseIntTo(String text) throws NotARangeException,
                                                              NumberFormatException {
        IntegerRange range = null ;
        INTEGER_TO_RANGE_REGEX.pattern() ;
        final Matcher matcher = INTEGER_TO_RANGE_REGEX.matcher(text.trim()) ;
        if (matcher.matches()) {
            final String inf = matcher.group(1) ;
            final String sup = matcher.group(2) ;
            if (SphereStringUtils.hasText(inf) && SphereStringUtils.hasText(sup)) {
                // Both bounds in the "to" form are inclusive, so "2 to 4" holds 2, 3 and 4.
                // Integer overflow still surfaces as NumberFormatException.
                final Bound<Integer> lowerBound = new Bound<>(Integer.valueOf(inf).intValue(),
                                                                                         true) ;
                final Bound<Integer> upperBound = new Bound<>(Integer.valueOf(sup),
                                                                                     true) ;
                range = new IntegerRange(lowerBound,
                                         upperBound) ;
            } else {
                throw new NumberFormatException(String.format("missing bound in %s range",
                                                              text)) ;
            }
        } else {
            // Raised when the text matches neither form, and parseInt passes it to the caller.
            throw new NotARangeException(String.format("%s not a range",
                                                       text)) ;
        }

        return range ;

    }
}
