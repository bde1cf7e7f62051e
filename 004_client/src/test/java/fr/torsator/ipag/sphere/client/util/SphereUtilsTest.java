/*
 * Checks the label conversions of SphereUtils both ways: id lists, date lists with day ranges,
 * file sizes in B and KB, display labels and hour/minute/second durations.
 */
package fr.torsator.ipag.sphere.client.util;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/** Conversions the jobs rely on: id and date labels of the forms, sizes and labels of the tables. */
class SphereUtilsTest {

    @Test
    void idLabelsGiveMutableListsAndBack() {
        List<Long> ids = SphereUtils.labelToIdList("3,5,3");
        // remove(Long) removes the first equal element rather than an index, and it only works
        // because the returned list can be changed; "5,3" shows that order is kept.
        ids.remove(Long.valueOf(3));
        assertEquals("5,3", SphereUtils.idListToLabel(ids));
        // Both null and empty labels give an empty list rather than null.
        assertTrue(SphereUtils.labelToIdList(null).isEmpty());
        assertTrue(SphereUtils.labelToIdList("").isEmpty());
    }

    @Test
    void dateLabelsExpandRangesAndCollapseBack() {
        List<Date> dates = SphereUtils.labelToDateList("2020-02-28 to 2020-03-01,2020-03-05");
        // 2020 is a leap year, so the range gives 28 and 29 February and 1 March, plus 5 March:
        // four dates.
        assertEquals(4, dates.size());
        // Consecutive days fold back into one range, and a lone day stays a single date.
        assertEquals("2020-02-28 to 2020-03-01,2020-03-05", SphereUtils.dateListToLabel(dates));
    }

    @Test
    void fileSizeLabelsReadBackAsSizes() {
        // 1536 / 1024 = 1.5, so the size is shown in KB; a numeric string is also accepted.
        assertEquals("1.5 KB", SphereUtils.humanReadableFileSize("1536"));
        // Below 1024 the size stays in bytes.
        assertEquals("999 B", SphereUtils.humanReadableFileSize(999L));
        assertEquals(1536L, SphereUtils.humanReadableLabelToFileSize("1.5 KB"));
        // 2 MB must exceed 900 KB, so the unit is weighed and not only the number.
        assertTrue(SphereUtils.humanReadableLabelToFileSize("2 MB") > SphereUtils.humanReadableLabelToFileSize("900 KB"));
    }

    @Test
    void displayLabels() {
        assertEquals("Waiting validation", SphereUtils.enumToLabel("waiting_validation"));
        // Groups of three digits are split by spaces, and the sign and the fraction are kept.
        assertEquals("-1 234 567.5", SphereUtils.spacedNumber("-1234567.5"));
        assertEquals("#fffa07", SphereUtils.colorToHexString(new Color(255, 250, 7)));
        assertEquals("from 2 to 3 frames", SphereUtils.minMaxFrameToLabel(2, 3));
    }

    @Test
    void durationLabelsDoNotDependOnTheTimeZone() {
        TimeZone zone = TimeZone.getDefault();
        // A zone with a non-zero offset, so a duration formatted as a local time of day would be
        // shifted by hours.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        try {
            // 3900000 ms = 65 minutes = 1 h 5 min.
            assertEquals("1h05m00s", SphereUtils.timeLabel(3900000L));
            assertEquals("1h05m00s", SphereUtils.timeLabel(SphereUtils.timeLabelToDate("1h05m00s")));
        } finally {
            // The default zone is global to the JVM, so it is restored for later tests.
            TimeZone.setDefault(zone);
        }
    }
}
