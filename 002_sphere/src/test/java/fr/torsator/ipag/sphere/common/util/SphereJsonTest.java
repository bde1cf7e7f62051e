/*
 * Tests SphereJson, a wrapper over parsed JSON whose getters and editors take a path made of map
 * keys and list indexes, one argument per step.
 */
package fr.torsator.ipag.sphere.common.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.kopitubruk.util.json.JSONParserException;

class SphereJsonTest {

    @Test
    void pathAccessAndEdits() {
        SphereJson json = new SphereJson("{\"a\": {\"b\": [1, 2, 3]}, \"s\": \"x\"}");
        assertEquals(3, json.getListSize("a", "b"));
        assertEquals("x", json.getString("s"));
        assertNull(json.get("a", "c"));
        // update builds the missing path as it goes, key x, then list index 0, then key y, so get
        // with the same path returns 5. increment on the absent key n returns 2, so it counts from
        // zero.
        json.update(5, "x", 0, "y");
        assertEquals(5, (Integer) json.get("x", 0, "y"));
        assertEquals(2, json.increment(2, "n"));
        assertEquals(5, new SphereJson(json.getJson()).getInteger("x", 0, "y"));
    }

    @Test
    void extractIsADeepCopyAndPointerIsNot() {
        SphereJson json = new SphereJson("{\"a\": {\"b\": {\"c\": 1}}}");
        // extract returns a copy, so editing it leaves the source value at 1. pointer shares the
        // nested map, so its edit shows through as 3.
        json.extract("a").update(2, "b", "c");
        assertEquals(1, json.getInteger("a", "b", "c"));
        json.pointer("a").update(3, "b", "c");
        assertEquals(3, json.getInteger("a", "b", "c"));
    }

    @Test
    void absentPathsAreLeftAlone() {
        SphereJson json = new SphereJson("{\"a\": [1]}");
        // Removing a path whose key or list index does not exist neither throws nor changes the
        // document.
        json.remove("b", "c");
        json.remove("a", 5);
        assertFalse(json.getJsonMap().containsKey("b"));
        assertEquals(1, json.getListSize("a"));
        assertNull(json.getDateMillis("d"));
    }

    @Test
    void errorPaths() {
        assertThrows(JSONParserException.class, () -> new SphereJson("{bad}"));
        // When the second constructor argument is true, bad input does not throw. Instead, the
        // error key holds text that starts with the exception's class name.
        assertTrue(new SphereJson("{bad", true).getString("error").startsWith(JSONParserException.class.getName()));
        assertFalse(new SphereJson().getBool("missing"));
    }
}
