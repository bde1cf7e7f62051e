/*
 * Collects SAX validation problems: warnings and errors are kept in two lists without throwing, so
 * validation goes on, while a fatal error is stored and the handler itself, being a SAXException,
 * is thrown.
 */
package fr.torsator.ipag.sphere.api.schema;

import java.io.StringWriter;
import java.util.Properties;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ForgivingErrorHandler
        extends SAXException
        implements ErrorHandler {

    private final ValidationExceptions warnings;
    private final ValidationExceptions errors = new ValidationExceptions();
    private SAXException fatale;

    ForgivingErrorHandler() {
        super();
        warnings = new ValidationExceptions();
    }

    /**
     * Warnings count too, so lenient SchemaValidator throws this handler even when only warnings
     * were reported.
     */
    public boolean hasSomeErrors() {
        return !errors.isEmpty() || !warnings.isEmpty();
    }

    @Override
    public void warning(SAXParseException ex) {
        warnings.add(ex);
    }

    @Override
    public void error(SAXParseException ex) {
        errors.add(ex);
    }

    @Override
    public void fatalError(SAXParseException ex)
            throws SAXException {
        // Stored so getMessage can report it first; throwing this carries every problem collected
        // so far.
        fatale = ex;
        throw this;
    }

    @Override
    public String getMessage() {
        // Builds one line per problem, ordered fatal, errors, warnings; returns an empty string
        // when nothing was recorded.
        final StringWriter writer = new StringWriter();
        if (fatale != null) {
            writer.append("FATALE: " + fatale.getMessage() + "\n");
        }
        for (SAXException e : this.errors) {
            writer.append("ERROR: " + e.getMessage() + "\n");
        }
        for (SAXException e : this.warnings) {
            writer.append("WARNING: " + e.getMessage() + "\n");
        }
        return writer.toString();
    }

    public Properties getWarningFields() {
        return warnings.getErroneousFields();
    }

    public Properties getErrorFields() {
        return errors.getErroneousFields();
    }

}
