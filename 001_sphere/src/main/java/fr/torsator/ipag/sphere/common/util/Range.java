/*
 * Builds ranges whose lower and upper bounds each carry a value and an included flag. The static
 * factories build a symmetric range from a mean and a delta, trying an integer reading, then a
 * floating-point one, then a time one, and keeping the first that succeeds. parse runs the same
 * cascade over whole range texts through IntegerRange, NumericRange and TimeRange. The text
 * patterns hold a {0} placeholder that subclasses fill with their own bound pattern through
 * MessageFormat.
 */
package fr.torsator.ipag.sphere.common.util;

import fr.torsator.ipag.sphere.api.NotARangeException;

import java.text.ParseException;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.time.temporal.Temporal;
import java.time.temporal.TemporalAmount;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Range<T> {

	/**
	 * Group 1 is the opening bracket, groups 2 and 3 are the lower and upper bound texts, and
	 * group 4 is the closing bracket. The bounds may be separated by ';', ',' or '-'.
	 */
	protected static final String BRACKETED_RANGE_PATTERN = "^\\s*([\\]\\[])\\s*({0})\\s*[;,\\-]\\s*({0})\\s*([\\[\\]])";
	/**
	 * Group 1 is the mean and holds no '+', '-' or space, so a negative mean does not match. Group
	 * 2 is the optional delta number after "+-": "12 +- 3" gives 12 and 3.
	 */
	private static final String MORE_OR_LESS_PATTERN = "^\\s*([^\\+\\-\\s]+)\\s*(?:\\+\\s*-\\s*(\\d+(?:\\.\\d+)?))?\\s*";
	private static final Pattern MORE_OR_LESS_REGEX = Pattern.compile(MORE_OR_LESS_PATTERN);
	/**
	 * Matches the "a to b" form, with group 1 as the lower bound and group 2 as the upper bound.
	 */
	protected static final String TO_RANGE_PATTERN = "^\\s*({0})\\s*to\\s*({0})\\s*";
	private final Bound<T> lowerBound;
	private final Bound<T> upperBound;

	/**
	 * Both plain values become included bounds.
	 */
	public Range(T lowerBound, T upperBound) {
		this(new Bound<T>(lowerBound), new Bound<T>(upperBound));
	}

	public Range(Bound<T> lowerBound, Bound<T> upperBound) {
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
	}

	public Bound<T> getLowerBound() {
		return this.lowerBound;
	}

	public Bound<T> getUpperBound() {
		return this.upperBound;
	}

	/**
	 * Only the two values are used, through their string forms, and the inclusion flags play no
	 * part: [1; 5] gives " BETWEEN 1 AND 5".
	 */
	public String toSQLFilterQuery() {
		return String.format(" BETWEEN %s AND %s", lowerBound.value(), upperBound.value());
	}

	/**
	 * Splits a "mean +- delta" text into [mean, delta]; delta defaults to "0"
	 * @param text the more or less text
	 * @return an array [mean,delta]
	 * @throws NotARangeException
	 */
	public static String[] parseMoreOrLess(final String text) throws NotARangeException {
		final Matcher matcher = MORE_OR_LESS_REGEX.matcher(text);
		String[] parse = new String[2];
		// The delta slot is pre-filled with "0", so "12" returns ["12", "0"] and later becomes the
		// single-point range [12; 12].
		Arrays.fill(parse, "0");
		if (matcher.matches()) {
			parse[0] = matcher.group(1);
			String group2 = matcher.group(2);
			if (group2 != null) {
				parse[1] = group2;
			}
		} else {
			throw new NotARangeException("unrecognized more or less range pattern in " + text);
		}

		return parse;
	}

	public static Range getRangeAround(final String text)
			throws NotARangeException, NumberFormatException {
		String[] split = parseMoreOrLess(text);
		return getRangeAround(split);
	}

	public static Range getRangeAround(final String[] moreOrLess)
			throws NotARangeException, NumberFormatException {
		return getRangeAround(moreOrLess[0], moreOrLess[1]);
	}

	/**
	 * Each failure, of any Throwable type, drops through to the next reading, and only the time
	 * reading's exception reaches the caller. With "2.5" and "1", Integer.valueOf fails, so the
	 * double reading gives [1.5; 3.5].
	 */
	public static Range getRangeAround(final String meanText, final String deltaText)
			throws NotARangeException, NumberFormatException {
		Range range = null;

		try {
			range = getIntRangeAround(meanText, deltaText);
		} catch (Throwable e1) {
			try {
				range = getDoubleRangeAround(meanText, deltaText);
			} catch (Throwable e2) {
				range = getTimeRangeAround(meanText, deltaText);
			}
		}

		return range;
	}

	public static Range<? extends Number> getRangeAround(final Number mean, final String deltaText)
			throws NotARangeException, NumberFormatException {
		Range<? extends Number> range = null;

		try {
			// The integer path is taken only for a whole mean; a fractional mean keeps the
			// double path: 5.7 with "1" gives [4.7; 6.7].
			range = mean.doubleValue() == mean.intValue() ? getIntRangeAround(mean, deltaText)
					: getDoubleRangeAround(mean, deltaText);
		} catch (Throwable e1) {
			// A whole mean with a fractional delta lands here: 5.0 with "0.5" fails in
			// Integer.valueOf and gives [4.5; 5.5].
			range = getDoubleRangeAround(mean, deltaText);
		}

		return range;
	}

	public static Range<Number> getDoubleRangeAround(final String meanText, final String deltaText)
			throws NotARangeException, NumberFormatException {
		Range<Number> range = null;

		if (SphereStringUtils.hasText(meanText) && SphereStringUtils.hasText(deltaText)) {
			double mean = Double.valueOf(meanText);
			double delta = Double.valueOf(deltaText);
			range = new Range<>(mean - delta, mean + delta);
		} else {
			throw new NotARangeException(String.format("missing bound in %s +- %s range", meanText, deltaText));
		}

		return range;
	}

	public static Range<Number> getDoubleRangeAround(final Number mean, final String deltaText)
			throws NotARangeException, NumberFormatException {
		Range<Number> range = null;

		if (SphereStringUtils.hasText(deltaText)) {
			double dMean = mean.doubleValue();
			double delta = Double.valueOf(deltaText);
			range = new Range<>(dMean - delta, dMean + delta);
		} else {
			throw new NotARangeException(String.format("missing bound in %s +- %s range", mean, deltaText));
		}

		return range;
	}

	public static Range<Integer> getIntRangeAround(final String meanText, final String deltaText)
			throws NotARangeException, NumberFormatException {
		Range<Integer> range = null;

		if (SphereStringUtils.hasText(meanText) && SphereStringUtils.hasText(deltaText)) {
			int mean = Integer.valueOf(meanText);
			int delta = Integer.valueOf(deltaText);
			range = getIntRangeAround(mean, delta);
		} else {
			throw new NotARangeException(String.format("missing bound in %s +- %s range", meanText, deltaText));
		}

		return range;
	}

	public static Range<Integer> getIntRangeAround(final Number mean, final String deltaText)
			throws NotARangeException, NumberFormatException {
		Range<Integer> range = null;

		if (SphereStringUtils.hasText(deltaText)) {
			// intValue truncates, so 5.9 is treated as 5.
			int iMean = mean.intValue();
			int delta = Integer.valueOf(deltaText);
			range = getIntRangeAround(iMean, delta);
		} else {
			throw new NotARangeException(String.format("missing bound in %s +- %s range", mean, deltaText));
		}

		return range;
	}

	public static Range<Temporal> getTimeRangeAround(final String meanText, final String deltaText)
			throws NumberFormatException, NotARangeException {
		Range<Temporal> range = null;

		if (SphereStringUtils.hasText(meanText) && SphereStringUtils.hasText(deltaText)) {
			// ZonedDateTime.parse needs the ISO form with an offset, and Duration.parse needs an
			// ISO-8601 duration such as "PT1H", which puts the bounds one hour on either side of
			// the mean.
			Temporal mean = ZonedDateTime.parse(meanText);
			TemporalAmount delta = Duration.parse(deltaText);
			range = getTimeRangeAround(mean, delta);
		} else {
			throw new NotARangeException(String.format("missing bound in %s +- %s range", meanText, deltaText));
		}

		return range;
	}

	public static Range<Integer> getIntRangeAround(final int mean, final int delta)
			throws NumberFormatException {
		// The int arithmetic wraps on overflow. Both bounds are included through the IntegerRange
		// constructor.
		return new IntegerRange(mean - delta, mean + delta);
	}

	public static Range<Temporal> getTimeRangeAround(final Temporal mean, final TemporalAmount delta)
			throws NumberFormatException {
		return new TimeRange<>(mean.minus(delta), mean.plus(delta));
	}

	/**
	 * Parses a range, trying an integer, then a numeric, then a time range
	 * @param text the range text
	 * @return a Range subclass instance
	 * @throws NotARangeException
	 * @throws NumberFormatException
	 */
	public static Range parse(String text) throws NotARangeException, NumberFormatException, ParseException {
		Range range = null;

		// Any Throwable from the integer and numeric attempts is discarded, so a text that fits no
		// form surfaces only the temporal parser's exception.
		try {
			range = IntegerRange.parseInt(text);
		} catch (Throwable e1) {
			try {
				range = parseNumeric(text);
			} catch (Throwable e2) {
				range = parseTemporal(text);
			}
		}

		return range;
	}

	public static Range<Number> parseNumeric(final String text)
			throws NotARangeException, NumberFormatException, ParseException {
		return NumericRange.parse(text);
	}

	public static Range<Temporal> parseTemporal(final String text)
			throws NotARangeException, DateTimeParseException {
		return TimeRange.parse(text);
	}

	@Override
	public String toString() {
		// An included pair prints as "[1; 5]". An excluded lower bound prints as "]1; 5]".
		return lowerBound.format(Bound.OPENING) + "; " + upperBound.format(Bound.CLOSING);
	}

	/**
	 * An excluded bound is shown by a bracket turned outward, as in ]1; 5[. The OPENING and
	 * CLOSING flags tell format which side it is drawing.
	 */
	public static final class Bound<T> {

		public static final boolean OPENING = true;
		public static final boolean CLOSING = false;
		public static final String INCLUDED_OPENING_BRACKET = "[";
		public static final String EXCLUDED_OPENING_BRACKET = "]";
		public static final String INCLUDED_CLOSING_BRACKET = "]";
		public static final String EXCLUDED_CLOSING_BRACKET = "[";
		private T value;
		private boolean isIncluded;

		public Bound(T value) {
			this(value, true);
		}

		public Bound(T value, boolean isIncluded) {
			this.value = value;
			this.isIncluded = isIncluded;
		}

		public T value() {
			return value;
		}

		public boolean isIncluded() {
			return isIncluded;
		}

		public String format(boolean opening) {
			return opening ? (isIncluded ? INCLUDED_OPENING_BRACKET : EXCLUDED_OPENING_BRACKET) + value
					: value + (isIncluded ? INCLUDED_CLOSING_BRACKET : EXCLUDED_CLOSING_BRACKET);
		}

	}
}
