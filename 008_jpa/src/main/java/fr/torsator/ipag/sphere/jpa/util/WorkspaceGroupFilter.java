package fr.torsator.ipag.sphere.jpa.util;

import java.io.InputStream;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamSource;

public class WorkspaceGroupFilter extends AbstractTransformer {

	/**
	 * A class named Recipe gives "filter.Recipe.xsl", looked up relative to that class's package.
	 */
	public static final String XSLT_FILE_NAME_PATTERN = "filter.%s.xsl";
	
	/**
	 * Returns a new filter on every call; nothing is shared.
	 */
	public final static WorkspaceGroupFilter getInstance() {
		return new WorkspaceGroupFilter();
	}
	
	private WorkspaceGroupFilter() {}
	
	private static InputStream openXSLTStream(Class toBeFilteredClass) {

		String xsltFileName = String.format(XSLT_FILE_NAME_PATTERN, toBeFilteredClass.getSimpleName());
		// Null when no such resource exists.
		return toBeFilteredClass.getResourceAsStream(xsltFileName);
	}

	public Source filter(Source xmlSource, Class toBeFilteredClass) {
		
		// Opens the xslt file which name depends on the class to be filtered
		InputStream targetStyleStream = openXSLTStream(toBeFilteredClass);
		Source targetStyleSource = new StreamSource(targetStyleStream);

		// The stylesheet stream is not closed in this method.
		return transform(targetStyleSource, xmlSource);
	}
	
	public String filterAsString(Source xmlSource, Class toBeFilteredClass) throws TransformerException {
		
		// Opens the xslt file which name depends on the class to be filtered
		InputStream targetStyleStream = openXSLTStream(toBeFilteredClass);
		Source targetStyleSource = new StreamSource(targetStyleStream);

		return transformAsString(targetStyleSource, xmlSource);
	}

}
