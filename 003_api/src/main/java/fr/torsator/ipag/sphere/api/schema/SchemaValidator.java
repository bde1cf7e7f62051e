package fr.torsator.ipag.sphere.api.schema;

import java.io.IOException;

import javax.xml.transform.Source;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;

public class SchemaValidator {

    public boolean validate(Source styleSource, Source xmlSource)
            throws SAXException, IOException {
        //FIXME: the hard coded lenient param mode should be a parameter
        return validate(styleSource, xmlSource, false);
    }

    /**
     * Returns true or throws, never false. Lenient mode gathers every error and warning and throws
     * them together. Otherwise no handler is set, so the first error is thrown and warnings are
     * ignored.
     */
    public boolean validate(Source styleSource, Source xmlSource, boolean lenient)
            throws SAXException, IOException, ForgivingErrorHandler {

        boolean isValidated = true;

        // Build schema from packaged schema for validation
        final SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
        final Schema schema = factory.newSchema(styleSource);
        final Validator validator = schema.newValidator();

        // BE WARNED: internal exception are swallowed before that throw time to adhere to any errorHandler you might register.
        if (lenient) {
            ForgivingErrorHandler lenientErrorHandler = new ForgivingErrorHandler();
            validator.setErrorHandler(lenientErrorHandler);
            validator.validate(xmlSource);
            if (lenientErrorHandler.hasSomeErrors()) {
                throw lenientErrorHandler;
            }
        } else {
            validator.validate(xmlSource);
        }

        return isValidated;
    }
}
