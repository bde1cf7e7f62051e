/*
 * Checks Language.getLanguageByBinaryPath: a match on trailing path elements whatever the
 * directory or separator, unknown when no language's binary path ends the given one, and a round
 * trip from each language's escaped binary path.
 */
package fr.torsator.ipag.sphere.common.process.language;

import static org.junit.jupiter.api.Assertions.*;

import fr.torsator.ipag.sphere.common.process.language.RecipeLanguage.Language;

import org.junit.jupiter.api.Test;

class RecipeLanguageTest {

    @Test
    void lookupByBinaryPath() {
        assertEquals(Language.python3, Language.getLanguageByBinaryPath("/usr/bin/python3"));
        assertEquals(Language.python3conda, Language.getLanguageByBinaryPath("/opt/conda/bin/python3-conda"));
        assertEquals(Language.bash, Language.getLanguageByBinaryPath("C:\\tools\\bin\\bash"));
        assertEquals(Language.unknown, Language.getLanguageByBinaryPath("/usr/bin/perl"));
        // mypython3 only shares characters with python3, not a whole element, so no language is
        // found.
        assertEquals(Language.unknown, Language.getLanguageByBinaryPath("/usr/bin/mypython3"));
        assertEquals("idl", Language.idl.getCanonicalName());
    }

    @Test
    void escapedBinaryPathFindsItsLanguageBack() {
        for (Language l : Language.values()) {
            assertEquals(l, Language.getLanguageByBinaryPath(l.getEscapedBinaryPath()), l.getName());
        }
    }
}
