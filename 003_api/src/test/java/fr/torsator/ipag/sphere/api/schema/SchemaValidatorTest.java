/*
 * Tests SchemaValidator against an inline schema whose recipe element needs an int gain child and
 * allows an int level attribute. In strict mode the first error is thrown as a SAXException. With
 * the lenient flag, errors are gathered into a ForgivingErrorHandler, which is itself thrown.
 */
package fr.torsator.ipag.sphere.api.schema;

import java.io.StringReader;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import org.junit.jupiter.api.Test;
import org.xml.sax.SAXException;

import static org.junit.jupiter.api.Assertions.*;

class SchemaValidatorTest {

    private static final String XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
            + "<xs:element name='recipe'><xs:complexType><xs:sequence>"
            + "<xs:element name='gain' type='xs:int'/></xs:sequence>"
            + "<xs:attribute name='level' type='xs:int'/></xs:complexType></xs:element></xs:schema>";

    private static Source source(String text) {
        return new StreamSource(new StringReader(text));
    }

    @Test
    void validDocumentPasses() throws Exception {
        assertTrue(new SchemaValidator().validate(source(XSD), source("<recipe level='2'><gain>3</gain></recipe>")));
    }

    @Test
    void strictModeThrowsTheFirstError() {
        SAXException ex = assertThrows(SAXException.class,
                () -> new SchemaValidator().validate(source(XSD), source("<recipe><gain>x</gain></recipe>")));
        // The strict error must not be the gathering handler, so callers can tell the two modes
        // apart by the thrown type.
        assertFalse(ex instanceof ForgivingErrorHandler);
    }

    @Test
    void lenientModeGathersEveryErroneousField() {
        ForgivingErrorHandler handler = assertThrows(ForgivingErrorHandler.class,
                () -> new SchemaValidator().validate(source(XSD),
                        source("<recipe level='high'><gain>many</gain></recipe>"), true));
        assertTrue(handler.hasSomeErrors());
        // The gathered fields map each failing field name to a value: the bad gain element maps to
        // gain, while the bad level attribute maps to int.
        assertEquals("gain", handler.getErrorFields().getProperty("gain"));
        assertEquals("int", handler.getErrorFields().getProperty("level"));
        // Gathered messages start with the severity, here ERROR: for a validation error.
        assertTrue(handler.getMessage().startsWith("ERROR: "));
    }

    @Test
    void lenientModeStopsAtAFatalError() {
        ForgivingErrorHandler handler = assertThrows(ForgivingErrorHandler.class,
                () -> new SchemaValidator().validate(source(XSD), source("<recipe><gain>"), true));
        // A truncated document ends in a fatal error, reported with the FATALE: prefix instead.
        assertTrue(handler.getMessage().startsWith("FATALE: "));
    }
}
