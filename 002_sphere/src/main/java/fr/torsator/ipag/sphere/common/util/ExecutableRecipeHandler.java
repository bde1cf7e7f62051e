/*
 * Converts ExecutableRecipe objects to and from XML with JAXB, and loads a shared empty recipe
 * from an XML resource on the classpath. Every marshal and unmarshal call builds its own
 * JAXBContext, so no JAXB state is kept between calls. The only shared state is the static cached
 * empty recipe, which getEmptyExecutableRecipe fills through the InputStream unmarshal overload.
 */
package fr.torsator.ipag.sphere.common.util;

import fr.torsator.ipag.sphere.object.recipe.ExecutableRecipe;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecutableRecipeHandler {

    private final static Logger LOG = LoggerFactory.getLogger(ExecutableRecipeHandler.class);
    
	/**
	 * Shared by all instances; it stays null after a failed load, so the next call tries the load
	 * again.
	 */
	private static ExecutableRecipe EMPTY_RECIPE = null;

	public ExecutableRecipeHandler() {
	}

	public ExecutableRecipe getEmptyExecutableRecipe() {
		if (EMPTY_RECIPE == null) {
			// The name has no leading slash, so it resolves in the package of ExecutableRecipe.
			try (InputStream resourceAsStream = ExecutableRecipe.class.getResourceAsStream("EmptyExecutableRecipe.xml")) {
				EMPTY_RECIPE = unmarshal(resourceAsStream);
			} catch (Exception ex) {
				// Any failure is logged and swallowed, so the caller gets null instead of an
				// exception.
				LOG.error("unexpected error when initializing empty executable recipe: {}", ex.getMessage(), ex);
			}
		}
		// Every caller gets this same instance, so any change made to it is seen by later callers.
		return EMPTY_RECIPE;
	}
	
	public String marshal(ExecutableRecipe recipe) throws JAXBException {
		JAXBContext jc = JAXBContext.newInstance(ExecutableRecipe.class);
		Marshaller marshaller = jc.createMarshaller();
		 
		// format the XML output, default false
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		 
		StringWriter writer = new StringWriter();
		marshaller.marshal(recipe, writer);
		return writer.toString();
	}

	public ExecutableRecipe unmarshal(File file) throws JAXBException {
		JAXBContext jc = JAXBContext.newInstance(ExecutableRecipe.class);
		Unmarshaller unmarshaller = jc.createUnmarshaller();
		return (ExecutableRecipe) unmarshaller.unmarshal(file);
	}

	public ExecutableRecipe unmarshal(InputStream stream) throws JAXBException {
		JAXBContext jc = JAXBContext.newInstance(ExecutableRecipe.class);
		Unmarshaller unmarshaller = jc.createUnmarshaller();
		return (ExecutableRecipe) unmarshaller.unmarshal(stream);
	}

	public ExecutableRecipe unmarshal(String xml) throws JAXBException {
		// Wraps the string in a StreamSource so the Unmarshaller reads the XML text as a Source.
		Source src = new StreamSource(new StringReader(xml));
		JAXBContext jc = JAXBContext.newInstance(ExecutableRecipe.class);
		Unmarshaller unmarshaller = jc.createUnmarshaller();
		return (ExecutableRecipe) unmarshaller.unmarshal(src);
	}


}
