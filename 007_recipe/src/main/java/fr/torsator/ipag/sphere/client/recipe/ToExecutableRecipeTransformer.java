/*
 * Turns a recipe XML document into an executable recipe by applying the bundled
 * ElementOnly2ExecutableRecipe stylesheet through transformation helpers inherited from
 * AbstractTransformer. Four overloads take the input as a Source, an InputStream, a Source plus a
 * destination file, or a String, and each returns its result in a matching form. Every call opens
 * the stylesheet resource again, so calls share no stylesheet state.
 */
package fr.torsator.ipag.sphere.client.recipe;

import fr.torsator.ipag.sphere.api.schema.AbstractTransformer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamSource;

public class ToExecutableRecipeTransformer extends AbstractTransformer {

  /**
   * Relative resource name, resolved against this class's package by Class.getResourceAsStream.
   */
  public final static String XSLT_FILE_NAME = "ElementOnly2ExecutableRecipe.xsl";

  /**
   * Builds a new transformer on every call instead of handing out a shared one.
   */
  public final static ToExecutableRecipeTransformer getInstance() {
    return new ToExecutableRecipeTransformer();
  }

  private ToExecutableRecipeTransformer() {
  }


  public Source toExecutableRecipe(Source xmlSource) {
    InputStream targetStyleStream = ToExecutableRecipeTransformer.class.getResourceAsStream(XSLT_FILE_NAME);

    Source targetStyleSource = new StreamSource(targetStyleStream);

    return transform(targetStyleSource, xmlSource);
  }

  public InputStream toExecutableRecipe(InputStream xmlStream) {
    StreamSource xmlSource = new StreamSource(xmlStream);

    InputStream targetStyleStream = ToExecutableRecipeTransformer.class.getResourceAsStream(XSLT_FILE_NAME);

    Source targetStyleSource = new StreamSource(targetStyleStream);

    return transformAsStream(targetStyleSource, xmlSource);
  }

  public Source toExecutableRecipe(Source xmlSource, File destFile) throws TransformerException, TransformerConfigurationException, FileNotFoundException {
    InputStream targetStyleStream = ToExecutableRecipeTransformer.class.getResourceAsStream(XSLT_FILE_NAME);
    Source targetStyleSource = new StreamSource(targetStyleStream);
    return transform(targetStyleSource, xmlSource, destFile);
  }

  /**
   * The XML string is wrapped in a StringReader, so it is parsed as characters rather than bytes.
   */
  public String toExecutableRecipe(String xml) throws TransformerException, TransformerConfigurationException {
    InputStream targetStyleStream = ToExecutableRecipeTransformer.class.getResourceAsStream(XSLT_FILE_NAME);
    Source targetStyleSource = new StreamSource(targetStyleStream);
    Source xmlInput = new StreamSource(new StringReader(xml));
    return transformAsString(targetStyleSource, xmlInput);
  }
}
