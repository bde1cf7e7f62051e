/*
 * Checks glob matching and the small text helpers of SphereStringUtils against fixed samples.
 */
package fr.torsator.ipag.sphere.common.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class SphereStringUtilsTest {

    @Test
    void globMatchesWholeLabel() {
        Pattern p = SphereStringUtils.convertGlobPatternToRegex("*ab?.c*", false);
        assertTrue(p.matcher("xxABz.c").matches());
        // The glob's '.' is literal, so a z in its place does not match.
        assertFalse(p.matcher("xxabzzc").matches());
        assertFalse(SphereStringUtils.convertGlobPatternToRegex("*ab*", true).matcher("AB").matches());
        // A lone * matches empty text too.
        assertTrue(Pattern.compile(SphereStringUtils.convertGlobPatternToRegexPattern("*")).matcher("").matches());
    }

    @Test
    void textRules() {
        assertFalse(SphereStringUtils.hasText(" \t"));
        assertFalse(SphereStringUtils.hasText(null));
        assertEquals("Auto directory", SphereStringUtils.capitalize("auto directory"));
        assertEquals(List.of(12L, 13L), SphereStringUtils.labelToIdList("[12, 13]"));
        // An offset of 7200 seconds moves epoch zero to 02:00.
        assertEquals("1970-01-01 02:00:00", SphereStringUtils.timestampToDateStr(0L, 7200));
        assertTrue(SphereStringUtils.isEmail("a.b@c.fr"));
        // A domain without a dotted suffix is not an email.
        assertFalse(SphereStringUtils.isEmail("a.b@c"));
    }
}
