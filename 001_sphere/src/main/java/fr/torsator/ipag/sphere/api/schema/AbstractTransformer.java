/*
 * Runs XSLT transformations of an XML Source through a stylesheet Source, writing to a given file,
 * to a temporary file that is read back as a stream or Source, or to a String. Every path builds a
 * fresh TransformerFactory from getTransformerFactory and wraps that factory's resolver. The
 * variants without a Path use a resolver that first looks up hrefs as classpath resources of the
 * runtime class. The variants with a Path use one that serves that path's content. The private
 * transform then applies the overridable output properties and parameters before running. The
 * stream variants that create their own temporary file catch every failure, log it and return
 * null.
 */
package fr.torsator.ipag.sphere.api.schema;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Raw types come from the raw Class field and the raw Collections.EMPTY_MAP returned by
 * getParameters.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class AbstractTransformer {

    // This one instance is the default for every subclass, so any code that changes it changes the
    // default for all transformers.
    private static final Properties EMPTY_PROPERTIES = new Properties() ;

    private static final Logger LOG = LoggerFactory.getLogger(AbstractTransformer.class) ;

    // If transformAsStream fails and returns null, the result is still a StreamSource, but one
    // whose input stream is null.
    protected Source transform(Source targetStyleSource,
                     Source xmlSource) {

        final InputStream temporaryFileStream = transformAsStream(targetStyleSource,
                                                                  xmlSource) ;
        final Source transformedSource = new StreamSource(temporaryFileStream) ;
        return transformedSource ;
    }

    // The returned Source reads an open FileInputStream on the caller's file, and closing that
    // stream is left to the reader.
    protected Source transform(Source targetStyleSource,
                     Source xmlSource,
                     File targetTemporaryFile) throws TransformerException,
                                                                                         TransformerConfigurationException,
                                                                                         FileNotFoundException {

        final InputStream temporaryFileStream = transformAsStream(targetStyleSource,
                                                                  xmlSource,
                                                                  targetTemporaryFile) ;
        final Source transformedSource = new StreamSource(temporaryFileStream) ;
        return transformedSource ;
    }

    // The temporary file name starts with this class's canonical name and ends with ".xml". Any
    // exception is logged and swallowed, so callers must check for a null result.
    protected InputStream transformAsStream(Source targetStyleSource,
                                  Source xmlSource) {

        InputStream temporaryFileStream = null ;
        try {
            final File targetTemporaryFile = File.createTempFile(AbstractTransformer.class.getCanonicalName(),
                                                                 ".xml") ;
            // The file is removed only when the JVM exits, not when the returned stream is closed,
            // so files accumulate over a long run.
            targetTemporaryFile.deleteOnExit() ;
            temporaryFileStream = transformAsStream(targetStyleSource,
                                                    xmlSource,
                                                    targetTemporaryFile) ;
        } catch (Exception ex) {
            // The full stack trace appears only at debug level, while error level gets just the
            // message.
            LOG.debug(ex.getMessage(), ex) ;
            LOG.error(ex.getMessage()) ;
        }

        return temporaryFileStream ;
    }

    // The i18n path may be null, in which case UserURIResolver serves "empty.xml" instead of a
    // user file.
    protected InputStream transformAsStream(Source targetStyleSource,
                                  Source xmlSource,
                                  Path i18n) {

        InputStream temporaryFileStream = null ;
        try {
            final File targetTemporaryFile = File.createTempFile(AbstractTransformer.class.getCanonicalName(),
                                                                 ".xml") ;
            targetTemporaryFile.deleteOnExit() ;
            temporaryFileStream = transformAsStream(targetStyleSource,
                                                    xmlSource,
                                                    targetTemporaryFile,
                                                    i18n) ;
        } catch (Exception ex) {
            LOG.debug(ex.getMessage(), ex) ;
            LOG.error(ex.getMessage()) ;
        }

        return temporaryFileStream ;
    }

    protected InputStream transformAsStream(Source targetStyleSource,
                                  Source xmlSource,
                                  File targetTemporaryFile) throws TransformerException,
                                                          TransformerConfigurationException,
                                                          FileNotFoundException {

        // The output file is completely written before the stream is opened on it, so readers see
        // the whole result.
        transformAsFile(targetStyleSource,
                        xmlSource,
                        targetTemporaryFile) ;

        // Ownership of this open stream passes to the caller.
        final InputStream temporaryFileStream = new FileInputStream(targetTemporaryFile) ;
        return temporaryFileStream ;
    }

    protected InputStream transformAsStream(Source targetStyleSource,
                                  Source xmlSource,
                                  File targetTemporaryFile,
                                  Path i18n) throws TransformerException,
                                                          TransformerConfigurationException,
                                                          FileNotFoundException,
                                                          MalformedURLException {


        // The output is fully written before reading begins, just as in the overload without i18n.
        transformAsFile(targetStyleSource,
                        xmlSource,
                        targetTemporaryFile,
                        i18n) ;

        final InputStream temporaryFileStream = new FileInputStream(targetTemporaryFile) ;
        return temporaryFileStream ;
    }

    protected void transformAsFile(Source targetStyleSource,
                                   Source xmlSource,
                                   File targetFile) throws TransformerConfigurationException,
                                                            TransformerException,
                                                            FileNotFoundException {
        // Under JAXP, the factory's resolver handles xsl:include and xsl:import while the
        // stylesheet compiles. The transformer's resolver handles document() calls during the run.
        // Both get the same resolver here.
        TransformerFactory factory = getTransformerFactory() ;
        URIResolver defaultURIResolver = factory.getURIResolver() ;
        // Passing this resolves relative hrefs against the runtime subclass's package, not against
        // AbstractTransformer's package.
        JarURIResolver jarURIResolver = new JarURIResolver(defaultURIResolver,
                                                           this) ;
        factory.setURIResolver(jarURIResolver) ;
        StreamResult streamResult = new StreamResult(targetFile) ;
        transform(factory,
                  targetStyleSource,
                  jarURIResolver,
                  xmlSource,
                  streamResult) ;
    }

    // With a non-null i18n path whose stream opens, every href, whatever its value, resolves to
    // that file's content.
    protected void transformAsFile(Source targetStyleSource,
                                   Source xmlSource,
                                   File targetFile,
                                   Path i18n) throws TransformerConfigurationException,
                                                                                 TransformerException,
                                                                                 FileNotFoundException,
                                                                                 MalformedURLException {


        TransformerFactory factory = getTransformerFactory() ;
        URIResolver defaultURIResolver = factory.getURIResolver() ;
        // Creating this resolver converts the path to a URL, which can throw MalformedURLException
        // before any transformation starts.
        UserURIResolver userURIResolver = new UserURIResolver(defaultURIResolver,
                                                              i18n) ;
        factory.setURIResolver(userURIResolver) ;
        StreamResult streamResult = new StreamResult(targetFile) ;
        transform(factory,
                  targetStyleSource,
                  userURIResolver,
                  xmlSource,
                  streamResult) ;
    }

    protected String transformAsString(Source targetStyleSource,
                                                   Source xmlSource) throws  TransformerConfigurationException,
                                                                                                               TransformerException {
        StringWriter writer = new StringWriter() ;
        // The caller-visible result is whatever the shared writer holds after the transform.
        transformAsString(targetStyleSource,
                                             xmlSource,
                                             writer) ;
        return writer.toString() ;
    }

    // Output is appended to the caller's writer, so a writer that already holds text keeps that
    // text in front.
    protected void transformAsString(Source targetStyleSource,
                                    Source xmlSource,
                                    StringWriter writer) throws  TransformerConfigurationException,
                                                                          TransformerException {
        TransformerFactory factory = getTransformerFactory() ;
        URIResolver defaultURIResolver = factory.getURIResolver() ;
        JarURIResolver jarURIResolver = new JarURIResolver(defaultURIResolver,
                                                           this) ;
        factory.setURIResolver(jarURIResolver) ;
        // Output goes to the caller's writer, not to a file.
        StreamResult streamResult = new StreamResult(writer) ;
        transform(factory,
                  targetStyleSource,
                  jarURIResolver,
                  xmlSource,
                  streamResult) ;
    }

    private void transform(TransformerFactory factory,
                           Source targetStyleSource,
                           URIResolver uriResolver,
                           Source xmlSource,
                           StreamResult streamResult) throws TransformerConfigurationException, TransformerException {

        // The stylesheet is compiled here, and this is where the factory's resolver is consulted
        // for includes and imports.
        Transformer transformer = factory.newTransformer(targetStyleSource) ;
        // With the default empty Properties, nothing is overridden, so the stylesheet's xsl:output
        // settings apply unchanged.
        transformer.setOutputProperties(getOutputProperties()) ;
        transformer.setURIResolver(uriResolver) ;
        // Parameters are set before transform runs so the stylesheet's xsl:param values see them.
        // The default map is empty, so no parameters are set.
        for (Map.Entry<String, Object> e : getParameters().entrySet()) {
            transformer.setParameter(e.getKey(),
                                     e.getValue()) ;
        }
        transformer.transform(xmlSource,
                              streamResult) ;
    }

    // Override this to force output settings such as indentation or encoding on every
    // transformation.
    protected Properties getOutputProperties() {
        return EMPTY_PROPERTIES ;
    }

    // Override this to pass stylesheet parameters, keyed by parameter name.
    protected Map<String, Object> getParameters() {
        return Collections.EMPTY_MAP ;
    }

    // This is called once per transformation, so each run gets a new factory with its own
    // resolver.
    protected TransformerFactory getTransformerFactory() {
        TransformerFactory factory = TransformerFactory.newInstance() ;
        return factory ;
    }

    // Looks up href as a resource of the given class. Without a leading "/" it is relative to that
    // class's package. The factory's resolver is used if the lookup throws or finds nothing.
    private static class JarURIResolver implements URIResolver {

        private final URIResolver defaultURIResolver ;
        /**
         * The class whose getResourceAsStream performs the lookup. Its package is the base for
         * relative hrefs.
         */
        private final Class loader ;

        JarURIResolver(URIResolver defaultURIResolver,
                              AbstractTransformer transformer) {
            this(defaultURIResolver,
                 transformer.getClass()) ;
        }

        JarURIResolver(URIResolver defaultURIResolver,
                              Class loader) {
            this.defaultURIResolver = defaultURIResolver ;
            this.loader = loader ;
        }

        @Override
        public Source resolve(String href,
                              String base) throws TransformerException {
            Source resolvedResource = null ;
            // the stream stays open: the transformer reads it after this returns
            try {
                // The base argument is ignored for this lookup, so an href relative to the
                // including stylesheet is still read relative to the class's package.
                InputStream resourceAsStream = loader.getResourceAsStream(href) ;
                if (resourceAsStream != null) {
                    resolvedResource = new StreamSource(resourceAsStream) ;
                }
            } catch (Exception ex) {
                // A lookup that throws is handed straight to the factory's resolver.
                resolvedResource = defaultURIResolver.resolve(href,
                                                              base) ;
            }
            // When nothing is found and no factory resolver exists, null is returned. Under JAXP,
            // a null result lets the processor resolve the href by its own default rules.
            if (resolvedResource == null && defaultURIResolver != null) {
                resolvedResource = defaultURIResolver.resolve(href,
                                                              base) ;
            }
            return resolvedResource ;
        }

    }

    // Ignores the href whenever a user file is configured and serves that file's content instead.
    // Without a file, it serves "empty.xml" looked up beside AbstractTransformer.
    private static class UserURIResolver implements URIResolver {

        private final URIResolver defaultURIResolver ;
        private final URL i18n ;

        UserURIResolver(URIResolver defaultURIResolver,
                               Path i18n) throws MalformedURLException {
            // Anchoring on AbstractTransformer.class makes "empty.xml" resolve in this class's
            // package, whatever subclass is running.
            this.defaultURIResolver = new JarURIResolver(defaultURIResolver,
                                                         AbstractTransformer.class) ;
            if (i18n == null) {
                this.i18n = null ;
            } else {
                // The URL is built once at construction, so a bad path fails before any resolution
                // happens.
                this.i18n = i18n.toUri().toURL() ;
            }
        }

        @Override
        public Source resolve(String href,
                              String base) throws TransformerException {
            Source resolvedResource = null ;
            if (i18n == null) {
                resolvedResource = defaultURIResolver.resolve("empty.xml",
                                                              base) ;
            } else {
                // the stream stays open: the transformer reads it after this returns
                try {
                    // Each resolution opens a new stream, so repeated includes re-read the file.
                    InputStream resourceAsStream = i18n.openStream() ;
                    resolvedResource = new StreamSource(resourceAsStream) ;
                } catch (Exception ex) {
                    // If the file cannot be opened, the real href is resolved through the
                    // class-resource and factory chain instead.
                    resolvedResource = defaultURIResolver.resolve(href,
                                                                  base) ;
                }
            }
            return resolvedResource ;
        }

    }
}
