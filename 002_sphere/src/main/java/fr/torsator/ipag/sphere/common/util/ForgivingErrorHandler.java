package fr.torsator.ipag.sphere.common.util;

import java.io.StringWriter;
import java.util.Properties;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Implements the standard {@link ErrorHandler} for SAX.<br/>
 * This {@link ErrorHandler} will NOT throw exception for {@link SAXParseException} thrown as 
 * validator.error()...
 * 
 * @see {@link ErrorHandler} for more details about each level (fatal, error and warning). 
 */
public class ForgivingErrorHandler extends SAXException implements ErrorHandler {

	/**
	 * The handler is itself a SAXException so it can be thrown out of validation, carrying every
	 * collected warning and error.
	 */
	private final ValidationExceptions warnings;
	private final ValidationExceptions errors = new ValidationExceptions();
	private SAXException fatale;
	
	ForgivingErrorHandler() {
		warnings = new ValidationExceptions();
	}
	
	/**
	 * Warnings count too: a single warning alone makes this true.
	 */
	public boolean hasSomeErrors() {
		return !this.errors.isEmpty() || !this.warnings.isEmpty();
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
	public void fatalError(SAXParseException ex) throws SAXException {
		fatale = ex;
		// A fatal error stops parsing at once; throwing this handler rather than ex keeps the
		// errors and warnings gathered so far.
		throw this;
	}
	
	@Override
	public String getMessage() {
		
		// Lines come fatal first, then errors, then warnings, each ending with a newline; empty
		// when nothing was recorded.
		StringWriter writer = new StringWriter();
		
		if (fatale != null)
			writer.append("FATALE: " + fatale.getMessage()+"\n");
		
		for (SAXException e : errors)
			writer.append("ERROR: " + e.getMessage()+"\n");
		
		for (SAXException e : warnings)
			writer.append("WARNING: " + e.getMessage()+"\n");
		
		return writer.toString();
	}
	
	/**
	 * Gets a {@link Properties} listing for each field the associated warning level problem if any.
	 * This list gives for each property (field) its closed associated warning level error. 
	 * @return a {@link Properties} listing for each field the associated warning level problem
	 */
	public Properties getWarningFields() {
		return warnings.getErroneousFields();
	}

	/**
	 * Gets a {@link Properties} listing for each field the associated error level problem if any.
	 * This list gives for each property (field) its closed associated error level error. 
	 * @return a {@link Properties} listing for each field the associated error level problem
	 */
	public Properties getErrorFields() {
		return errors.getErroneousFields();
	}

}
