/*
 * Checks the recipe XML round trip used by the editor: the sample resource recipe.xml is turned
 * into its element-only form, turned back, validated with DomExecutableRecipe.doValidate, and
 * compared with the original through ExecutableRecipeHandler. The helpers are chained in order:
 * read text, convert to element-only, convert back. Tests change the element-only text with plain
 * string replacements, so each replaced snippet must match that text exactly or nothing changes.
 * The last test reads main.py and checks argument lists against its docopt usage.
 */
package fr.torsator.ipag.sphere.client.recipe;

import static org.junit.jupiter.api.Assertions.*;

import fr.torsator.ipag.sphere.common.util.ExecutableRecipeHandler;
import fr.torsator.ipag.sphere.object.recipe.ExecutableRecipe;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.xml.sax.SAXException;

/** The recipe XML to its element-only form and back, as the editor loads and saves it. */
class RecipeXmlTest {

    /**
     * Resolves the name relative to this class's package and reads the whole resource as UTF-8
     * text; a missing resource gives a null stream, so readAllBytes throws NullPointerException.
     */
    static String resource(String name) throws IOException {
        try (InputStream in = RecipeXmlTest.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String elementOnly(String xml) throws Exception {
        return ToExecutableRecipeElementOnlyTransformer.getInstance().toElementOnly(xml);
    }

    static String recipe(String elementOnly) throws Exception {
        return ToExecutableRecipeTransformer.getInstance().toExecutableRecipe(elementOnly);
    }

    @Test
    void recipeGoesToElementOnlyAndBackUnchanged() throws Exception {
        String elementOnly = elementOnly(resource("recipe.xml"));
        assertTrue(elementOnly.contains("<min>1</min>"));
        String xml = recipe(elementOnly);
        assertTrue(DomExecutableRecipe.doValidate(xml));

        ExecutableRecipe r = new ExecutableRecipeHandler().unmarshal(xml);
        ExecutableRecipe original = new ExecutableRecipeHandler().unmarshal(resource("recipe.xml"));
        // Comparing the marshalled text of both recipes checks every field the handler writes, not
        // only the two values asserted below.
        assertEquals(new ExecutableRecipeHandler().marshal(original), new ExecutableRecipeHandler().marshal(r));
        assertEquals("irdis", r.getSphere().getPipeline());
        assertEquals("/usr/bin/python3", r.getExecutable().getBinary().getValue());
    }

    @Test
    void emptyOptionalValuesAreLeftOut() throws Exception {
        // Empties three values in the element-only form; the assertions below expect each one
        // dropped from the output rather than written as an empty attribute or element.
        String xml = recipe(elementOnly(resource("recipe.xml")).replace("<min>1</min>", "<min/>")
                .replace("<optional>true</optional>", "<optional></optional>").replace("<license>GPL</license>", "<license/>"));
        assertTrue(DomExecutableRecipe.doValidate(xml));
        assertFalse(xml.contains("min="));
        assertFalse(xml.contains("optional="));
        assertFalse(xml.contains("<license"));
    }

    @Test
    void invalidValuesFailValidation() throws Exception {
        String elementOnly = elementOnly(resource("recipe.xml"));
        // Each case breaks one value (a non-numeric min, an empty binary, an empty name), and
        // doValidate is expected to throw SAXException rather than return false.
        assertThrows(SAXException.class, () -> DomExecutableRecipe.doValidate(recipe(elementOnly.replace("<min>1</min>", "<min>one</min>"))));
        assertThrows(SAXException.class, () -> DomExecutableRecipe.doValidate(recipe(elementOnly.replace("<binary>/usr/bin/python3</binary>", "<binary/>"))));
        assertThrows(SAXException.class, () -> DomExecutableRecipe.doValidate(recipe(elementOnly.replace("<name>gain</name>", "<name/>"))));
    }

    @Test
    void docoptChecksArgumentsAgainstTheUsage() throws Exception {
        String code = resource("main.py");
        assertEquals("--gain", SphereFXController.parseDocopt(code).get(0).getLong());
        // An option that the usage declares, and an empty argument list, pass; an undeclared
        // option or a stray positional argument fails.
        assertTrue(SphereFXController.checkDocopt(code, new String[] {"--gain=2"}));
        assertTrue(SphereFXController.checkDocopt(code, new String[] {}));
        assertFalse(SphereFXController.checkDocopt(code, new String[] {"--offset=2"}));
        assertFalse(SphereFXController.checkDocopt(code, new String[] {"extra"}));
    }
}
