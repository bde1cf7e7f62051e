/*
 * Validates an XML source against a W3C XML Schema that is read from another source. Without
 * lenient mode, the validator's default error handling stops at the first error with an exception.
 * Lenient mode collects warnings and errors in a ForgivingErrorHandler and throws it only after
 * validation ends. Failure is always reported by an exception, never by the return value.
 */
package fr.torsator.ipag.sphere.common.util;

import java.io.IOException;

import javax.xml.transform.Source;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;

public class SchemaValidator {

	public boolean validate(Source styleSource, Source xmlSource) throws SAXException, IOException {
		return validate(styleSource, xmlSource, false);
	}

	public boolean validate(Source styleSource, Source xmlSource, boolean lenient)
			throws SAXException, IOException, ForgivingErrorHandler {

		boolean isValidated = true;

		SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");

		Schema schema = factory.newSchema(styleSource);
		Validator validator = schema.newValidator();

		if (lenient) {
			ForgivingErrorHandler lenientErrorHandler = new ForgivingErrorHandler();
			validator.setErrorHandler(lenientErrorHandler);
			validator.validate(xmlSource);
			// Warnings count here too, so lenient mode also throws when the input has only
			// warnings.
			if (lenientErrorHandler.hasSomeErrors())
				throw lenientErrorHandler;
		} else
			validator.validate(xmlSource);

		return isValidated;
	}

}
