/*
 * Tests AbstractTransformer through a subclass that supplies one stylesheet parameter, prefix. The
 * subclass applies an inline XSLT that outputs that prefix followed by the recipe's name attribute
 * as plain text.
 */
package fr.torsator.ipag.sphere.api.schema;

import java.io.InputStream;
import java.io.StringReader;
import java.nio.file.Path;
import java.util.Map;
import javax.xml.transform.stream.StreamSource;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class AbstractTransformerTest {

    private static final String XSL = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
            + "<xsl:output method='text'/><xsl:param name='prefix'/>"
            + "<xsl:template match='/recipe'><xsl:value-of select='concat($prefix, @name)'/></xsl:template>"
            + "</xsl:stylesheet>";

    /** A transformer passing one stylesheet parameter, as the project's transformers do. */
    private static class PrefixTransformer extends AbstractTransformer {
        @Override
        protected Map<String, Object> getParameters() {
            // The map entry reaches the stylesheet as the parameter of the same name, so $prefix
            // becomes recipe: and the output for the name sph_ird_dark is recipe:sph_ird_dark.
            return Map.of("prefix", "recipe:");
        }

        String apply(String xml) throws Exception {
            return transformAsString(new StreamSource(new StringReader(XSL)), new StreamSource(new StringReader(xml)));
        }
    }

    @Test
    void transformsWithTheSubclassParameters() throws Exception {
        assertEquals("recipe:sph_ird_dark", new PrefixTransformer().apply("<recipe name='sph_ird_dark'/>"));
    }

    @Test
    void withoutAnI18nFileLookupsReadEmptyXml() throws Exception {
        // document("labels.xml") counts the children of the root of an external file. With a null
        // path as the third argument, the expected count of 0 shows that the lookup reads an empty
        // document instead of failing.
        String xsl = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'><xsl:output method='text'/>"
                + "<xsl:template match='/'><xsl:value-of select='count(document(\"labels.xml\")/*/*)'/></xsl:template></xsl:stylesheet>";
        InputStream out = new PrefixTransformer().transformAsStream(new StreamSource(new StringReader(xsl)),
                new StreamSource(new StringReader("<recipe/>")), (Path) null);
        assertEquals("0", new String(out.readAllBytes()));
    }
}
