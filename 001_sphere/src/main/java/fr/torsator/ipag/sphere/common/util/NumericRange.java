/*
 * Holds a range of Number values parsed from text into Double bounds. It accepts the same
 * bracketed and "to" forms as IntegerRange, but the bounds may have a fractional part. clone
 * rebuilds the range by formatting it and parsing the text again. multiply scales the range about
 * its midpoint.
 */
package fr.torsator.ipag.sphere.common.util;

import fr.torsator.ipag.sphere.api.NotARangeException;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NumericRange<T extends Number> extends Range<T> {

    private static final Logger LOG = LoggerFactory.getLogger(NumericRange.class) ;

    /**
     * An optional minus, digits, and an optional "." with digits, so "5." is accepted but ".5" and
     * "1e3" are not.
     */
    private static final String NUMBER_PATTERN = "[\\-]?\\d+(?:\\.\\d*)?" ;
    private static final String NUMERIC_BRACKETED_RANGE_PATTERN = MessageFormat.format("^\\s*([\\]\\[])\\s*({0})\\s*[;,\\-]\\s*({0})\\s*([\\[\\]])",
                                                                                       NUMBER_PATTERN) ;
    private static final String NUMERIC_TO_RANGE_PATTERN = MessageFormat.format("^\\s*({0})\\s*to\\s*({0})\\s*",
                                                                                       NUMBER_PATTERN) ;

    /**
     * These have the same group layout as IntegerRange's patterns, with decimal bounds allowed.
     */
    final static Pattern NUMERIC_BRACKETED_RANGE_REGEX = Pattern.compile(NUMERIC_BRACKETED_RANGE_PATTERN) ;
    final static Pattern NUMERIC_TO_RANGE_REGEX = Pattern.compile(NUMERIC_TO_RANGE_PATTERN) ;

    public NumericRange(T lowerBound,
                        T upperBound) {
        this(new Bound<>(lowerBound),
                new Bound<>(upperBound)) ;
    }

    public NumericRange(Bound<T> lowerBound,
                        Bound<T> upperBound) {
        super(lowerBound,
              upperBound) ;

    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        NumericRange clone = null ;
        try {
            // The parsed copy always has Double bounds, even if this range held other Number
            // types.
            clone = (NumericRange) parse(toString()) ;
        } catch (Exception ex) {
            LOG.error(ex.getMessage(), ex) ;
        }

        return clone ;
    }

    /**
     * Unlike IntegerRange.parseInt, any exception from the bracketed form other than
     * NumberFormatException falls through to the "to" form. The "to" form's NotARangeException
     * gets the first failure as its cause. Its NumberFormatException propagates without that
     * cause.
     */
    static public Range<Number> parse(String text) throws NotARangeException,
                                                              NumberFormatException, ParseException {
        Range<Number> range = null ;
        try {
            range = parseBracket(text) ;
        } catch (NumberFormatException ex) {
            throw ex ;
        } catch (Exception ex) {
            try {
                range = parseTo(text) ;
            } catch (NotARangeException ex1) {
                ex1.initCause(ex) ;
                throw ex1 ;
            }
        }

        return range ;
    }

    static public Range<Number> parseBracket(String text) throws NotARangeException,
                                                         NumberFormatException, ParseException {
        NumericRange range = null ;
        NUMERIC_BRACKETED_RANGE_REGEX.pattern() ;
        // The whole trimmed text must match, so any trailing characters reject it.
        final Matcher matcher = NUMERIC_BRACKETED_RANGE_REGEX.matcher(text.trim()) ;
        if (matcher.matches()) {
            final String openingBracket = matcher.group(1) ;
            final String inf = matcher.group(2) ;
            final String sup = matcher.group(3) ;
            final String closingBracket = matcher.group(4) ;
            if (SphereStringUtils.hasText(inf) && SphereStringUtils.hasText(sup)) {
                // The lower bound is stored as a Double, with "[" meaning inclusive. A very long
                // digit string becomes Infinity rather than failing.
                final Bound<Number> lowerBound = new Bound<>(Double.valueOf(inf).doubleValue(),
                        openingBracket.equals("[")) ;
                // A closing "]" makes the upper bound inclusive and "[" makes it exclusive.
                final Bound<Number> upperBound = new Bound<>(Double.valueOf(sup),
                        closingBracket.equals("]")) ;
                range = new NumericRange(lowerBound,
                                         upperBound) ;
            } else {
                throw new NumberFormatException(String.format("missing bound in %s range",
                                                              text)) ;
            }
        } else {
            throw new NotARangeException(String.format("%s not a range",
                                                       text)) ;
        }

        return range ;

    }

    static private Range<Number> parseTo(String text) throws NotARangeException,
                                                            NumberFormatException, ParseException {
        NumericRange range = null ;
        NUMERIC_TO_RANGE_REGEX.pattern() ;
        // Both bounds in the "to" form are inclusive, so "0.5 to 2" includes both 0.5 and 2.
        final Matcher matcher = NUMERIC_TO_RANGE_REGEX.matcher(text.trim()) ;
        if (matcher.matches()) {
            final String inf = matcher.group(1) ;
            final String sup = matcher.group(2) ;
            if (SphereStringUtils.hasText(inf) && SphereStringUtils.hasText(sup)) {
                final Bound<Number> lowerBound = new Bound<>(Double.valueOf(inf),
                        true) ;
                final Bound<Number> upperBound = new Bound<>(Double.valueOf(sup),
                        true) ;
                range = new NumericRange(lowerBound,
                                         upperBound) ;
            } else {
                throw new NumberFormatException(String.format("missing bound in %s range",
                                                              text)) ;
            }
        } else {
            throw new NotARangeException(String.format("%s not a range",
                                                       text)) ;
        }

        return range ;

    }

    /**
     * Scales the range's half-width by factor about its midpoint. For example, with bounds 2 and 6
     * and factor 2, delta is 2 and mean is 4, giving 0 to 8. A factor of 0 collapses the range to
     * its midpoint.
     */
    public NumericRange multiply(double factor) {
        double l = getLowerBound().value().doubleValue();
        double u = getUpperBound().value().doubleValue();
        double delta = 0.5 * (u - l);
        double mean = l + delta;
        // The value-only constructor is used, so the original bounds' inclusiveness is not carried
        // over.
        return new NumericRange(mean - factor * delta, mean + factor * delta);
    }
}
