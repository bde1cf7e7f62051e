/*
 * Applies the classpath stylesheet ExecutableRecipe2ElementOnly.xsl to recipe XML through the
 * inherited AbstractTransformer methods. The four toElementOnly overloads differ only in the form
 * of their input and output: Source to Source, stream to stream, Source with a destination file,
 * and string to string. Each call opens a new stylesheet stream rather than reusing one.
 * getInstance returns a new object each time.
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

public class ToExecutableRecipeElementOnlyTransformer extends AbstractTransformer{
    
     /**
      * The relative name resolves in this class's package, here
      * fr/torsator/ipag/sphere/client/recipe/ExecutableRecipe2ElementOnly.xsl.
      */
     public static final String XSLT_FILE_NAME = "ExecutableRecipe2ElementOnly.xsl";
    
    /**
     * Not a singleton: every call creates a new transformer, and the private constructor makes
     * this the only way to get one.
     */
    public static final ToExecutableRecipeElementOnlyTransformer getInstance() {
        return new ToExecutableRecipeElementOnlyTransformer();
    }

    private ToExecutableRecipeElementOnlyTransformer() {
        super();
    }
    
    /**
     * Transforms the given source and returns the result as a Source; the stylesheet is reopened
     * on each call.
     */
    public Source toElementOnly(Source xmlSource) {
        InputStream targetStyleStream = ToExecutableRecipeElementOnlyTransformer.class.getResourceAsStream(XSLT_FILE_NAME);
        Source targetStyleSource = new StreamSource(targetStyleStream);
        return this.transform(targetStyleSource, xmlSource);
    }
    
    public InputStream toElementOnly(InputStream xmlStream) {
        // Wraps the raw stream as a StreamSource so it can be transformed, and returns the output
        // as a stream.
        StreamSource xmlSource = new StreamSource(xmlStream);
        InputStream targetStyleStream = ToExecutableRecipeElementOnlyTransformer.class.getResourceAsStream(XSLT_FILE_NAME);
        Source targetStyleSource = new StreamSource(targetStyleStream);
        return this.transformAsStream(targetStyleSource, xmlSource);
    }

    /**
     * Also takes a destination file, which is why this overload declares FileNotFoundException
     * alongside the transformer exceptions.
     */
    public Source toElementOnly(Source xmlSource, File destFile) throws TransformerException, TransformerConfigurationException, FileNotFoundException {
        InputStream targetStyleStream = ToExecutableRecipeElementOnlyTransformer.class.getResourceAsStream(XSLT_FILE_NAME);
        Source targetStyleSource = new StreamSource(targetStyleStream);
        return this.transform(targetStyleSource, xmlSource, destFile);
    }
    
    public String toElementOnly(String xml) throws TransformerException, TransformerConfigurationException {
        InputStream targetStyleStream = ToExecutableRecipeElementOnlyTransformer.class.getResourceAsStream(XSLT_FILE_NAME);
        Source targetStyleSource = new StreamSource(targetStyleStream);
        // Reads the XML from a string and returns the transformed text as a string.
        Source xmlInput = new StreamSource(new StringReader(xml));
        return this.transformAsString(targetStyleSource, xmlInput);
    }
    
}
