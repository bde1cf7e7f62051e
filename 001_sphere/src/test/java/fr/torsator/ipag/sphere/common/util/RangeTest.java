/*
 * Exercises Range parsing and its helpers: the subclass parse picks for integer, decimal and
 * date-time text, bracket rules for included bounds, fractional seconds and offsets in times,
 * centre-and-width ranges, the SQL regex filter of an integer range, and the exceptions and
 * messages for bad text.
 */
package fr.torsator.ipag.sphere.common.util;

import static org.junit.jupiter.api.Assertions.*;

import fr.torsator.ipag.sphere.api.NotARangeException;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class RangeTest {

    @Test
    void parseTriesIntegerThenNumericThenTime() throws Exception {
        // An outward bracket excludes its bound: ]1 leaves 1 out while 5] keeps 5; toString adds a
        // space after the semicolon.
        Range<?> ints = Range.parse("]1;5]");
        assertInstanceOf(IntegerRange.class, ints);
        assertFalse(ints.getLowerBound().isIncluded());
        assertTrue(ints.getUpperBound().isIncluded());
        assertEquals("]1; 5]", ints.toString());

        // Text with decimals gives a NumericRange, and "to" also separates the bounds.
        Range<?> numbers = Range.parse("1.5 to 2.5");
        assertInstanceOf(NumericRange.class, numbers);
        assertEquals(1.5, numbers.getLowerBound().value());

        Range<?> times = Range.parse("[2023-01-01 22:00;2023-01-02 05:00[");
        assertInstanceOf(TimeRange.class, times);
        assertEquals(LocalDateTime.of(2023, 1, 2, 5, 0), times.getUpperBound().value());
        // The closing [ excludes 05:00.
        assertFalse(times.getUpperBound().isIncluded());
    }

    @Test
    void spaceSeparatedTimesReadTheFractionAsPartsOfASecond() throws Exception {
        Range<?> times = Range.parse("[2023-01-01 22:00:00.250;2023-01-01 22:00:01.123456]");
        // The digits after the dot are a fraction of a second: .250 is 250 ms and .123456 is
        // 123456 microseconds.
        assertEquals(LocalDateTime.of(2023, 1, 1, 22, 0, 0, 250_000_000), times.getLowerBound().value());
        assertEquals(LocalDateTime.of(2023, 1, 1, 22, 0, 1, 123_456_000), times.getUpperBound().value());
    }

    @Test
    void boundsWithAnOffsetKeepIt() throws Exception {
        // A space or a T may separate date and time; with an offset each bound becomes a
        // ZonedDateTime.
        Range<?> times = Range.parse("[2023-01-01 22:00+01:00;2023-01-02T05:00+01:00]");
        assertEquals(ZonedDateTime.parse("2023-01-01T22:00+01:00"), times.getLowerBound().value());
        assertEquals(ZonedDateTime.parse("2023-01-02T05:00+01:00"), times.getUpperBound().value());
    }

    @Test
    void rangeAroundMoreOrLess() throws Exception {
        Range<?> range = Range.getRangeAround("12 +- 3");
        assertEquals(9, range.getLowerBound().value());
        assertEquals(15, range.getUpperBound().value());
        // A centre of 2.0 with width 1 spans 1.0 to 3.0, written as a SQL BETWEEN clause.
        assertEquals(" BETWEEN 1.0 AND 3.0", Range.getRangeAround("2.0", "1").toSQLFilterQuery());
        // multiply scales the width about the centre: [2;6] has centre 4 and half-width 2, doubled
        // to 4, giving [0;8].
        assertEquals(new NumericRange<>(0.0, 8.0).toString(), new NumericRange<>(2.0, 6.0).multiply(2).toString());
    }

    @Test
    void integerRegexMatchesExactlyTheRange() {
        String filter = new IntegerRange(new Range.Bound<>(-12, true), new Range.Bound<>(105, false)).toSQLFilterQuery();
        // Strips the REGEXP prefix and the closing quote to get the bare pattern.
        Pattern p = Pattern.compile(filter.substring(" REGEXP '".length(), filter.length() - 1));
        for (int i = -30; i < 300; i++) {
            // Each integer from -30 to 299 must match exactly when it lies in [-12;105[.
            assertEquals(i >= -12 && i < 105, p.matcher(Integer.toString(i)).matches(), Integer.toString(i));
        }
        // ]3;4[ holds no integer, so its pattern rejects even empty text.
        assertFalse(RangeRegexGenerator.getInstance().getRegexPattern(new IntegerRange(new Range.Bound<>(3, false), new Range.Bound<>(4, false))).matcher("").matches());
    }

    @Test
    void errorPaths() {
        assertThrows(NotARangeException.class, () -> Range.parse("abc"));
        assertThrows(NotARangeException.class, () -> Range.getIntRangeAround("", "3"));
        assertThrows(NotARangeException.class, () -> Range.getDoubleRangeAround(2.0, " "));
        assertThrows(NotARangeException.class, () -> Range.parseMoreOrLess("-12"));
        // A bad bound surfaces as a NotARangeException wrapping another one.
        NotARangeException ex = assertThrows(NotARangeException.class, () -> IntegerRange.parseInt("[1;x]"));
        assertInstanceOf(NotARangeException.class, ex.getCause());
        // A bound beyond int range comes out as NumberFormatException instead.
        assertThrows(NumberFormatException.class, () -> IntegerRange.parseInt("[1;99999999999]"));
    }

    @Test
    void errorMessagesTellTheGivenText() {
        assertEquals("tonight not a range", assertThrows(NotARangeException.class, () -> TimeRange.parse("tonight")).getMessage());
        // The empty bound leaves two spaces in the message.
        assertEquals("missing bound in  +- 3 range", assertThrows(NotARangeException.class, () -> Range.getIntRangeAround("", "3")).getMessage());
    }
}
