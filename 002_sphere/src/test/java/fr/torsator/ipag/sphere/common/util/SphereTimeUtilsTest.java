/*
 * Tests the SphereTimeUtils conversions between clock times, readable duration labels and
 * milliseconds, and its mapping of a date-time to the date of its night.
 */
package fr.torsator.ipag.sphere.common.util;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;

class SphereTimeUtilsTest {

    @Test
    void labelsAndMillis() {
        // 28 hours are split into 1d 4h. In milliseconds that is 86400000 + 14400000 + 2100000 +
        // 51000 + 860 = 102951860, with the fraction .86 counting as 860 ms.
        assertEquals("1d 4h35m51s86", SphereTimeUtils.timeLabel("28:35:51.86"));
        assertEquals(102951860L, SphereTimeUtils.timeLabelToMillis("1d 4h35m51s86"));
        assertEquals(3723500L, SphereTimeUtils.sqlTimeToMillis("01:02:03.5"));
        assertEquals("1h02m03s5", SphereTimeUtils.timeLabel(3723500L, 1));
        assertEquals("0s", SphereTimeUtils.timeLabel("00:00:00"));
    }

    @Test
    void nightDate() throws Exception {
        // A time after midnight belongs to the previous day's night, and an evening time belongs
        // to its own day. At five in the morning, the errorPaths test expects an exception
        // instead.
        assertEquals(LocalDate.of(2022, 12, 31), SphereTimeUtils.getNightDate(LocalDateTime.of(2023, 1, 1, 2, 3)));
        assertEquals(LocalDate.of(2023, 1, 1), SphereTimeUtils.getNightDate(LocalDateTime.of(2023, 1, 1, 22, 0)));
    }

    @Test
    void errorPaths() {
        assertThrows(SphereTimeUtils.NotANightDateTimeException.class,
                () -> SphereTimeUtils.getNightDate(LocalDateTime.of(2023, 1, 1, 5, 0)));
        assertEquals(0L, SphereTimeUtils.sqlTimeToMillis("1h02"));
        assertEquals(0L, SphereTimeUtils.timeLabelToMillis(" "));
        assertNull(SphereTimeUtils.timeLabel((String) null));
    }
}
