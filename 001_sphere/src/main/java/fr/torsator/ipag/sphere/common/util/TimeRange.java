/*
 * Parses date-time ranges written either in bracket notation or as "a to b", by filling the shared
 * Range patterns with a date-time pattern. parse tries the bracket form first and falls back to
 * the "to" form; when both fail, the first failure is chained as the cause of the second. Each
 * bound text goes through parseDateTime, which tries three formatters in order and returns a
 * ZonedDateTime when the text carries an offset or zone, and a LocalDateTime otherwise.
 */
package fr.torsator.ipag.sphere.common.util;

import fr.torsator.ipag.sphere.api.NotARangeException;

import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.time.temporal.Temporal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeRange<T extends Temporal> extends Range<T> {

	/**
	 * Accepts a date, a space or 'T', then hours and minutes. Optional seconds must be followed by
	 * a dot and up to six fraction digits, and an optional offset may only be positive.
	 */
	private static final String DATE_TIME_PATTERN = "\\d{4}\\-\\d{1,2}\\-\\d{1,2}[\\sT]\\d{1,2}\\:\\d{1,2}(?:\\:\\d{1,2}\\.\\d{0,6})?(?:\\+\\d{1,2}\\:\\d{1,2})?";
	private static final String TIME_BRACKETED_RANGE_PATTERN = MessageFormat.format(BRACKETED_RANGE_PATTERN,
			DATE_TIME_PATTERN);
	private static final String TIME_TO_RANGE_PATTERN = MessageFormat.format(TO_RANGE_PATTERN, DATE_TIME_PATTERN);
	final static Pattern TIME_BRACKETED_RANGE_REGEX = Pattern.compile(TIME_BRACKETED_RANGE_PATTERN);
	final static Pattern TIME_TO_RANGE_REGEX = Pattern.compile(TIME_TO_RANGE_PATTERN);
	/**
	 * The order matters: the zoned ISO form comes first so that an offset is kept. The last
	 * formatter accepts a space separator, optional seconds with a fraction of up to six digits,
	 * and an optional offset.
	 */
	private static final DateTimeFormatter[] FORMATTERS = new DateTimeFormatter[] {
			DateTimeFormatter.ISO_ZONED_DATE_TIME,
			DateTimeFormatter.ISO_LOCAL_DATE_TIME,
			new DateTimeFormatterBuilder().appendPattern("yyyy-MM-dd HH:mm[:ss")
					.appendFraction(ChronoField.NANO_OF_SECOND, 0, 6, true).appendPattern("][XXX]").toFormatter() };

	public TimeRange(T lowerBound, T upperBound) {
		this(new Bound<T>(lowerBound), new Bound<T>(upperBound));
	}

	public TimeRange(Bound<T> lowerBound, Bound<T> upperBound) {
		super(lowerBound, upperBound);
	}

	/**
	 * Parse a time range from text
	 * @param text
	 * @return
	 * @throws NotARangeException
	 * @throws NumberFormatException
	 */
	public static Range<Temporal> parse(final String text)
			throws NotARangeException, NumberFormatException {
		Range<Temporal> range = null;

		// A bracketed text whose bound texts match the regex but fail to parse throws
		// DateTimeParseException straight out, without trying the "to" form.
		try {
			range = parseBracket(text);
		} catch (NumberFormatException ex) {
			throw ex;
		} catch (NotARangeException ex) {
			try {
				range = parseTo(text);
			} catch (NotARangeException ex1) {
				ex1.initCause(ex);
				throw ex1;
			}
		}

		return range;
	}

	/**
	 * parse a time range in format {[,]}<yyyy-MM-dd HH:mm[:ss.SSSSSS];
	 * < yyyy-MM-dd HH:mm[:ss.SSSSSS]{[,]}
	 * @param text
	 * @return
	 * @throws NotARangeException
	 */
	private static Range<Temporal> parseBracket(final String text) throws NotARangeException, DateTimeParseException {
		Range<Temporal> range = null;
		Matcher matcher = TIME_BRACKETED_RANGE_REGEX.matcher(text.trim());

		if (matcher.matches()) {
			String openingBracket = matcher.group(1);
			String inf = matcher.group(2);
			String sup = matcher.group(3);
			String closingBracket = matcher.group(4);

			if (SphereStringUtils.hasText(inf) && SphereStringUtils.hasText(sup)) {
				// '[' includes the lower bound and ']' includes the upper bound, so "]a; b["
				// excludes both.
				Bound<Temporal> lowerBound = new Bound<>(parseDateTime(inf), openingBracket.equals("["));
				Bound<Temporal> upperBound = new Bound<>(parseDateTime(sup), closingBracket.equals("]"));
				range = new TimeRange<>(lowerBound, upperBound);
			} else {
				throw new NotARangeException(String.format("missing bound in %s range", text));
			}

		} else {
			throw new NotARangeException(String.format("%s not a range", text));
		}

		return range;
	}

	/**
	 * parse a range {<yyyy-MM-dd HH:mm[:ss.SSSSSS]> to <yyyy-MM-dd HH:mm[:ss.SSSSSS]>}
	 * @param text
	 * @return
	 * @throws NotARangeException
	 * @throws NumberFormatException
	 */
	private static Range<Temporal> parseTo(final String text) throws NotARangeException, NumberFormatException {
		Range<Temporal> range = null;

		TIME_TO_RANGE_REGEX.pattern();
		Matcher matcher = TIME_TO_RANGE_REGEX.matcher(text.trim());

		if (matcher.matches()) {
			String inf = matcher.group(1);
			String sup = matcher.group(2);

			if (SphereStringUtils.hasText(inf) && SphereStringUtils.hasText(sup)) {
				Bound<Temporal> lowerBound = new Bound<>(parseDateTime(inf), true);
				Bound<Temporal> upperBound = new Bound<>(parseDateTime(sup), true);
				range = new TimeRange<>(lowerBound, upperBound);
			} else {
				// This NumberFormatException is not caught by parse and reaches its caller
				// unchanged.
				throw new NumberFormatException(String.format("missing bound in %s range", text));
			}

		} else {
			throw new NotARangeException(String.format("%s not a range", text));
		}

		return range;
	}

	private static Temporal parseDateTime(final String dateTimeText)
			throws DateTimeParseException {
		Temporal dateTime = null;
		DateTimeParseException ex = null;

		// try each formatter until one parses the text; a text with an offset keeps it
		for (DateTimeFormatter f : FORMATTERS) {
			try {
				dateTime = (Temporal) f.parseBest(dateTimeText, ZonedDateTime::from, LocalDateTime::from);
				ex = null;
				break;
			} catch (DateTimeParseException e) {
				ex = e;
			}
		}

		// ex is cleared on success, so it is non-null only when every formatter failed, and then
		// the last formatter's exception is thrown.
		if (ex != null) {
			throw ex;
		}

		return dateTime;
	}
}
