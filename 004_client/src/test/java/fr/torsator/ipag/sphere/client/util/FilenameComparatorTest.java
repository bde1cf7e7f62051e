/*
 * Checks FilenameComparator through an anonymous subclass that turns compareFilename into a
 * Comparator. Numbers inside names compare by value, other text compares ignoring case, and
 * directories always sort first.
 */
package fr.torsator.ipag.sphere.client.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The ordering of file names in the FILENAME/SMART table columns. */
class FilenameComparatorTest {

    private final FilenameComparator<String> comparator = new FilenameComparator<String>() {
        @Override
        public int compare(String o1, String o2) {
            return compareFilename(o1, o2);
        }
    };

    @Test
    void numberedNamesSortByTheirNumbers() {
        List<String> names = Arrays.asList("img109.fits", "img10.fits", "img9.fits", "img19.fits", "img1.fits");
        names.sort(comparator);
        assertEquals(Arrays.asList("img1.fits", "img9.fits", "img10.fits", "img19.fits", "img109.fits"), names);
        assertTrue(comparator.compare("img5a.fits", "img5b.fits") < 0);
    }

    @Test
    void datesAndNamesWithoutNumbersSortAsTextIgnoringCase() {
        // Date-like text compares as text: '1' sorts before '9', so these numbers are not compared
        // by value.
        assertTrue(comparator.compare("2020-10-01", "2020-9-01") < 0);
        assertTrue(comparator.compare("alpha", "Beta") < 0);
    }

    @Test
    void directoriesComeFirst() {
        // The side flagged as a directory sorts first whatever its name, and the result is exactly
        // -1 or 1.
        assertEquals(-1, comparator.compareFilename("z", "a", true, false));
        assertEquals(1, comparator.compareFilename("a", "z", false, true));
    }
}
