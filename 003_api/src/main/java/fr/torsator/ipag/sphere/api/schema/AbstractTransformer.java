package fr.torsator.ipag.sphere.api.schema;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;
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
 * WARNING: only xslt targetStyleSource have to be shipped with the jar
 */
public abstract class AbstractTransformer {

    private static final Properties EMPTY_PROPERTIES = new Properties();
    private static final Logger LOG = LoggerFactory.getLogger(AbstractTransformer.class);

    /**
     * If transformAsStream fails it returns null, and that null is wrapped as is.
     */
    protected Source transform(Source targetStyleSource, Source xmlSource) {

        // Transform
        final InputStream temporaryFileStream = transformAsStream(targetStyleSource, xmlSource);

        // Build the Source for XSD Validation
        final Source transformedSource = new StreamSource(temporaryFileStream);

        // returns transformedSource
        return transformedSource;
    }

    /**
     * Unlike the two-argument form, failures propagate and the caller picks the output file.
     */
    protected Source transform(Source targetStyleSource, Source xmlSource, File targetTemporaryFile)
            throws TransformerException, TransformerConfigurationException, FileNotFoundException {

        // Transform
        final InputStream temporaryFileStream = transformAsStream(targetStyleSource, xmlSource, targetTemporaryFile);

        // Build the Source for XSD Validation
        final Source transformedSource = new StreamSource(temporaryFileStream);

        // returns transformedSource
        return transformedSource;
    }

    protected void transform(Source targetStyleSource, Source xmlSource, Writer writer)
            throws TransformerException, TransformerConfigurationException, FileNotFoundException {

        // Transform
        transformToWriter(targetStyleSource, xmlSource, writer);

    }

    /**
     * Writes to a new temporary file that is deleted at JVM exit, not when the stream is closed.
     * Any exception is logged and null is returned, so callers must check. The caller owns the
     * returned stream and must close it.
     */
    protected InputStream transformAsStream(Source targetStyleSource, Source xmlSource) {

        InputStream temporaryFileStream = null;

        try {
            // Transform @XmlRootElement input object into Source for XSD Validation and return as a Source
            final File targetTemporaryFile = File.createTempFile(AbstractTransformer.class.getCanonicalName(), ".xml");
            targetTemporaryFile.deleteOnExit();

            // Transform
            temporaryFileStream = transformAsStream(targetStyleSource, xmlSource, targetTemporaryFile);
        } catch (Exception ex) {
            LOG.debug(ex.getMessage(), ex);
            LOG.error(ex.getMessage());
        }

        return temporaryFileStream;
    }

    /**
     * Same as above, but every stylesheet URI resolves to the i18n file, or to empty.xml when i18n
     * is null.
     */
    protected InputStream transformAsStream(Source targetStyleSource, Source xmlSource, Path i18n) {

        InputStream temporaryFileStream = null;

        try {
            // Transform @XmlRootElement input object into Source for XSD Validation and return as a Source
            final File targetTemporaryFile = File.createTempFile(AbstractTransformer.class.getCanonicalName(), ".xml");
            targetTemporaryFile.deleteOnExit();

            // Transform
            temporaryFileStream = transformAsStream(targetStyleSource, xmlSource, targetTemporaryFile, i18n);
        } catch (Exception ex) {
            LOG.debug(ex.getMessage(), ex);
            LOG.error(ex.getMessage());
        }

        return temporaryFileStream;
    }

    /**
     * The returned FileInputStream is open and owned by the caller. targetTemporaryFile is neither
     * deleted nor marked for deletion here.
     */
    protected InputStream transformAsStream(Source targetStyleSource, Source xmlSource, File targetTemporaryFile)
            throws TransformerException, TransformerConfigurationException, FileNotFoundException {
        // targetTemporaryFile: something like /tmp/Transformer****.xml

        transformAsFile(targetStyleSource, xmlSource, targetTemporaryFile);

        // Build the Source for XSD Validation
        return new FileInputStream(targetTemporaryFile);
    }

    /**
     *
     * @param targetStyleSource source of the XSL filtered properties
     * @param xmlSource source of the JAXB Object to transform
     *
     * @return
     * @throws TransformerException
     * @throws TransformerConfigurationException
     * @throws FileNotFoundException
     */
    protected InputStream transformAsStream(Source targetStyleSource, Source xmlSource, File targetTemporaryFile, Path i18n)
            throws TransformerException, TransformerConfigurationException, FileNotFoundException, MalformedURLException {
        // targetTemporaryFile: something like /tmp/Transformer****.xml

        transformAsFile(targetStyleSource, xmlSource, targetTemporaryFile, i18n);

        // Build the Source for XSD Validation
        return new FileInputStream(targetTemporaryFile);
    }

    protected void transformAsFile(Source targetStyleSource, Source xmlSource, File targetFile)
            throws TransformerConfigurationException, TransformerException, FileNotFoundException {
        // targetTemporaryFile: something like /tmp/Transformer****.xml
        final TransformerFactory factory = getTransformerFactory();
        // The resolver goes on the factory so xsl:include and xsl:import are found while the
        // stylesheet compiles, and again on the transformer for document() calls at run time.
        // Setting it here stays local because getTransformerFactory returns a new factory per
        // call.
        final URIResolver defaultURIResolver = factory.getURIResolver();
        final JarURIResolver jarURIResolver = new JarURIResolver(defaultURIResolver, this);
        factory.setURIResolver(jarURIResolver);

        // Ask for Writing on StreamResult(targetTemporaryFile)
        final StreamResult streamResult = new StreamResult(targetFile);

        // Process XSD Transformation onto the streamResult, store it to targetTemporaryFile
        transform(factory, targetStyleSource, jarURIResolver, xmlSource, streamResult);

    }

    protected void transformToWriter(Source targetStyleSource, Source xmlSource, Writer writer)
            throws TransformerConfigurationException, TransformerException, FileNotFoundException {

        final TransformerFactory factory = getTransformerFactory();
        final URIResolver defaultURIResolver = factory.getURIResolver();
        final JarURIResolver jarURIResolver = new JarURIResolver(defaultURIResolver, this);
        factory.setURIResolver(jarURIResolver);

        // Ask for Writing on StreamResult(targetTemporaryFile)
        final StreamResult streamResult = new StreamResult(writer);

        // Process XSD Transformation onto the streamResult, store it to targetTemporaryFile
        transform(factory, targetStyleSource, jarURIResolver, xmlSource, streamResult);

    }

    protected void transformAsFile(Source targetStyleSource, Source xmlSource, File targetFile, Path i18n)
            throws TransformerConfigurationException, TransformerException, FileNotFoundException,
            MalformedURLException {
        // targetTemporaryFile: something like /tmp/Transformer****.xml
        final TransformerFactory factory = getTransformerFactory();
        final URIResolver defaultURIResolver = factory.getURIResolver();
        // Every href, including stylesheet includes, resolves to the i18n file, or to empty.xml
        // when i18n is null.
        final UserURIResolver userURIResolver = new UserURIResolver(defaultURIResolver, i18n);
        factory.setURIResolver(userURIResolver);

        // Ask for Writing on StreamResult(targetTemporaryFile)
        final StreamResult streamResult = new StreamResult(targetFile);

        // Process XSD Transformation onto the streamResult, store it to targetTemporaryFile
        transform(factory, targetStyleSource, userURIResolver, xmlSource, streamResult);

    }

    protected String transformAsString(Source targetStyleSource, Source xmlSource)
            throws TransformerConfigurationException, TransformerException {

        // Need to instantiate here and close here it will be done by it
        final StringWriter writer = new StringWriter(); // itself close the write - no effect

        // Sending in to function because we need to keep it
        transformAsString(targetStyleSource, xmlSource, writer);

        return writer.toString();
    }

    protected void transformAsString(Source targetStyleSource, Source xmlSource, StringWriter writer)
            throws TransformerConfigurationException, TransformerException {
        // targetTemporaryFile: something like /tmp/Transformer****.xml
        final TransformerFactory factory = getTransformerFactory();
        final URIResolver defaultURIResolver = factory.getURIResolver();
        final JarURIResolver jarURIResolver = new JarURIResolver(defaultURIResolver, this);
        factory.setURIResolver(jarURIResolver);

        // Ask for Writing on StreamResult(targetTemporaryFile)
        final StreamResult streamResult = new StreamResult(writer);

        transform(factory, targetStyleSource, jarURIResolver, xmlSource, streamResult);
    }

    /**
     * Output properties and parameters are fetched again on each call, so overrides can vary them
     * per transformation.
     */
    private void transform(TransformerFactory factory, Source targetStyleSource, URIResolver uriResolver, Source xmlSource, StreamResult streamResult)
            throws TransformerConfigurationException, TransformerException {
        final Transformer transformer = createTransformer(factory, targetStyleSource);

        // Set output configuration
        transformer.setOutputProperties(getOutputProperties());

        // Set Ressource location to the current jar context (otherwise within a application server the jar location may not be visible
        transformer.setURIResolver(uriResolver);
        for (final Map.Entry<String, Object> e : getParameters().entrySet()) {
            transformer.setParameter(e.getKey(), e.getValue());
        }

        //Do the real jaxb to xml transformation
        transformer.transform(xmlSource, streamResult);
    }

    /**
     * Shared by all instances, so overrides must return their own Properties rather than add to
     * this one. An empty set overrides none of the stylesheet's xsl:output settings.
     */
    protected Properties getOutputProperties() {
        return EMPTY_PROPERTIES;
    }

    protected Map<String, Object> getParameters() {
        return Collections.emptyMap();
    }

    /**
     * A new factory per call. An override that returns a shared factory would also share the
     * resolver each transform method installs on it.
     */
    protected TransformerFactory getTransformerFactory() {
        return TransformerFactory.newInstance();
    }

    protected Transformer createTransformer(final TransformerFactory factory, final Source targetStyleSource)
            throws TransformerConfigurationException {
        return factory.newTransformer(targetStyleSource);
    }

    private static class JarURIResolver
            implements URIResolver {

        private final URIResolver defaultURIResolver;
        private final Class loader;

        /**
         * Resources are looked up relative to the concrete transformer class, so a subclass in
         * another package finds stylesheets beside itself.
         */
        JarURIResolver(final URIResolver defaultURIResolver, final AbstractTransformer transformer) {
            this(defaultURIResolver, transformer.getClass());
        }

        JarURIResolver(final URIResolver defaultURIResolver, final Class loader) {
            this.defaultURIResolver = defaultURIResolver;
            this.loader = loader;
        }

        /**
         * Class.getResourceAsStream resolves a relative href against loader's package and a
         * leading slash against the classpath root. base is used only by the fallback, which runs
         * when the lookup throws or finds nothing.
         */
        @Override
        public Source resolve(final String href, final String base) throws TransformerException {

            Source resolvedResource = null;
            try {
                // The stream stays open: the transformer reads it after resolve returns
                InputStream resourceAsStream = loader.getResourceAsStream(href);
                if (resourceAsStream == null) {
                    return defaultURIResolver == null ? null : defaultURIResolver.resolve(href, base);
                }
                resolvedResource = new StreamSource(resourceAsStream);
            } catch (Exception ex) {
                resolvedResource = defaultURIResolver.resolve(href, base);
            }
            return resolvedResource;
        }

    }

    private static class UserURIResolver implements URIResolver {

        private final URIResolver defaultURIResolver;
        private final URL i18n;

        UserURIResolver(final URIResolver defaultURIResolver, final Path i18n)
                throws MalformedURLException {
            // The fallback is anchored to AbstractTransformer's own package, not to the subclass,
            // so empty.xml must sit beside this class.
            this.defaultURIResolver = new JarURIResolver(defaultURIResolver, AbstractTransformer.class);

            if (i18n == null) {
                this.i18n = null;
            } else {
                this.i18n = i18n.toUri().toURL();
            }
        }

        /**
         * href is ignored, and each call opens a fresh stream on the same i18n URL. The fallback
         * with href runs only if opening it throws.
         */
        @Override
        public Source resolve(String href, String base) throws TransformerException {

            Source resolvedResource = null;
            if (this.i18n == null) {
                resolvedResource = defaultURIResolver.resolve("empty.xml", base);
            } else {
                try {
                    // The stream stays open: the transformer reads it after resolve returns
                    InputStream resourceAsStream = this.i18n.openStream();
                    resolvedResource = new StreamSource(resourceAsStream);
                } catch (Exception ex) {
                    resolvedResource = defaultURIResolver.resolve(href, base);
                }
            }
            return resolvedResource;
        }
    }

}
