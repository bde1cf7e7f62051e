/*
 * Runs XSLT transformations of an XML source with a stylesheet source, and delivers the output as
 * a file, as a temporary file reopened as a stream or source, or as a string. The overloads chain
 * downward: transform wraps transformAsStream, the overloads without a file create a temporary
 * file and pass it on, and those end in transformAsFile, which does the actual work. Each
 * transformation builds its own TransformerFactory and installs a resolver for hrefs in the
 * stylesheet. Without a path, that resolver looks up classpath resources next to the concrete
 * subclass; with a path, it returns that single file for every href. No state is kept between
 * calls.
 */
package fr.torsator.ipag.sphere.jpa.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;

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

public abstract class AbstractTransformer {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractTransformer.class);

    /**
     * Failures inside the helper are only logged, so on error the returned source wraps a null
     * stream and no exception reaches the caller.
     */
    protected Source transform(Source targetStyleSource, Source xmlSource) {
        InputStream temporaryFileStream = transformAsStream(targetStyleSource, xmlSource);
        return new StreamSource(temporaryFileStream);
    }

    /**
     * Unlike the two-argument form, failures propagate, and the caller chooses where the output is
     * written.
     */
    protected Source transform(Source targetStyleSource, Source xmlSource, File targetTemporaryFile) throws TransformerException, TransformerConfigurationException, FileNotFoundException {
        InputStream temporaryFileStream = transformAsStream(targetStyleSource, xmlSource, targetTemporaryFile);
        return new StreamSource(temporaryFileStream);
    }

    protected InputStream transformAsStream(Source targetStyleSource, Source xmlSource) {
        InputStream temporaryFileStream = null;
        try {
            // The temporary file is named after the canonical class name with an .xml suffix;
            // deleteOnExit removes it only when the JVM exits, so it stays on disk while the
            // returned stream reads it.
            File targetTemporaryFile = File.createTempFile(AbstractTransformer.class.getCanonicalName(), ".xml");
            targetTemporaryFile.deleteOnExit();
            temporaryFileStream = transformAsStream(targetStyleSource, xmlSource, targetTemporaryFile);

        } catch (Exception ex) {
            LOG.debug(ex.getMessage(), ex);
            LOG.error(ex.getMessage());
        }

        return temporaryFileStream;
    }

    /**
     * Same flow as the overload above, but the path is passed on to transformAsFile, which then
     * resolves every href to that file.
     */
    protected InputStream transformAsStream(Source targetStyleSource, Source xmlSource, Path i18n) {
        InputStream temporaryFileStream = null;
        try {
            File targetTemporaryFile = File.createTempFile(AbstractTransformer.class.getCanonicalName(), ".xml");
            targetTemporaryFile.deleteOnExit();
            temporaryFileStream = transformAsStream(targetStyleSource, xmlSource, targetTemporaryFile, i18n);

        } catch (Exception ex) {
            LOG.debug(ex.getMessage(), ex);
            LOG.error(ex.getMessage());
        }

        return temporaryFileStream;
    }

    /**
     * The transform runs to completion before the file is reopened, so the stream sees the whole
     * result; the stream is not closed here, so the caller must close it.
     */
    protected InputStream transformAsStream(Source targetStyleSource, Source xmlSource, File targetTemporaryFile) throws TransformerException, TransformerConfigurationException, FileNotFoundException {
        transformAsFile(targetStyleSource, xmlSource, targetTemporaryFile);
        return new FileInputStream(targetTemporaryFile);
    }

    protected InputStream transformAsStream(Source targetStyleSource, Source xmlSource, File targetTemporaryFile, Path i18n) throws TransformerException, TransformerConfigurationException, FileNotFoundException, MalformedURLException {
        transformAsFile(targetStyleSource, xmlSource, targetTemporaryFile, i18n);
        return new FileInputStream(targetTemporaryFile);
    }

    protected void transformAsFile(Source targetStyleSource, Source xmlSource, File targetFile) throws TransformerConfigurationException, TransformerException, FileNotFoundException {
        TransformerFactory factory = TransformerFactory.newInstance();
        // The factory's own resolver is captured before being replaced so the jar resolver can
        // fall back to it; it may be null, which JarURIResolver checks when a resource is not
        // found.
        URIResolver defaultURIResolver = factory.getURIResolver();
        JarURIResolver jarURIResolver = new JarURIResolver(defaultURIResolver, this);
        factory.setURIResolver(jarURIResolver);
        StreamResult streamResult = new StreamResult(targetFile);

        Transformer transformer = factory.newTransformer(targetStyleSource);
        // The same resolver is installed on both the factory, used while compiling the
        // stylesheet's includes and imports, and the transformer, used for lookups during the run.
        transformer.setURIResolver(jarURIResolver);
        transformer.transform(xmlSource, streamResult);
    }

    /**
     * Same as the overload above, except that a UserURIResolver built from the path takes the jar
     * resolver's place; a path that cannot become a URL throws MalformedURLException before any
     * output is written.
     */
    protected void transformAsFile(Source targetStyleSource, Source xmlSource, File targetFile, Path i18n) throws TransformerConfigurationException, TransformerException, FileNotFoundException, MalformedURLException {
        TransformerFactory factory = TransformerFactory.newInstance();
        URIResolver defaultURIResolver = factory.getURIResolver();
        UserURIResolver userURIResolver = new UserURIResolver(defaultURIResolver, i18n);
        factory.setURIResolver(userURIResolver);
        StreamResult streamResult = new StreamResult(targetFile);

        Transformer transformer = factory.newTransformer(targetStyleSource);
        transformer.setURIResolver(userURIResolver);
        transformer.transform(xmlSource, streamResult);
    }

    /**
     * Collects the whole result in memory through a StringWriter and returns it once the transform
     * has finished.
     */
    protected String transformAsString(Source targetStyleSource, Source xmlSource) throws TransformerConfigurationException, TransformerException {
        StringWriter writer = new StringWriter();
        transformAsString(targetStyleSource, xmlSource, writer);
        return writer.toString();
    }

    /**
     * Output is appended to the caller's writer, so any text already in it stays in front of the
     * result; resolution uses the jar resolver as in transformAsFile.
     */
    protected void transformAsString(Source targetStyleSource, Source xmlSource, StringWriter writer) throws TransformerConfigurationException, TransformerException {
        TransformerFactory factory = TransformerFactory.newInstance();
        URIResolver defaultURIResolver = factory.getURIResolver();
        JarURIResolver jarURIResolver = new JarURIResolver(defaultURIResolver, this);
        factory.setURIResolver(jarURIResolver);
        StreamResult streamResult = new StreamResult(writer);

        Transformer transformer = factory.newTransformer(targetStyleSource);
        transformer.setURIResolver(jarURIResolver);
        transformer.transform(xmlSource, streamResult);
    }

    /**
     * Resolves an href as a resource of the given class. A relative name is looked up in that
     * class's package. The default resolver is consulted when the lookup finds nothing or throws.
     */
    private static class JarURIResolver implements URIResolver {

        private final URIResolver defaultURIResolver;
        /**
         * Class whose getResourceAsStream does the lookup; a name starting with a slash is taken
         * from the classpath root instead of the class's package.
         */
        private final Class loader;

        JarURIResolver(URIResolver defaultURIResolver, AbstractTransformer transformer) {
            // Uses the runtime class, so resources are found next to the concrete subclass rather
            // than next to this abstract class.
            this(defaultURIResolver, transformer.getClass());
        }

        JarURIResolver(URIResolver defaultURIResolver, Class loader) {
            this.defaultURIResolver = defaultURIResolver;
            this.loader = loader;
        }

        @Override
        public Source resolve(String href, String base) throws TransformerException {
            Source resolvedResource = null;
            try {
                // The base URI plays no part in the classpath lookup; it is passed only to the
                // default resolver.
                InputStream resourceAsStream = loader.getResourceAsStream(href);
                if (resourceAsStream == null) {
                    // A null return tells the XSLT processor to resolve the href itself, which is
                    // what happens when no default resolver exists.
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

        UserURIResolver(URIResolver defaultURIResolver, Path i18n) throws MalformedURLException {
            // The fallback is a jar resolver fixed to AbstractTransformer's class, so fallback
            // names are looked up in this package first and only then handed to the factory's
            // default resolver; the path is converted to a URL once, here.
            this.defaultURIResolver = new JarURIResolver(defaultURIResolver, AbstractTransformer.class);
            if (i18n == null) {
                this.i18n = null;
            } else {
                this.i18n = i18n.toUri().toURL();
            }
        }

        @Override
        public Source resolve(String href, String base) throws TransformerException {
            Source resolvedResource = null;
            if (i18n == null) {
                // With no path, every href, whatever it names, resolves to the empty.xml resource
                // from this package.
                resolvedResource = defaultURIResolver.resolve("empty.xml", base);
            } else {
                try {
                    // The file is reopened on each call and returned for any href; only when
                    // opening fails is the original href resolved through the fallback.
                    InputStream resourceAsStream = i18n.openStream();
                    resolvedResource = new StreamSource(resourceAsStream);
                } catch (Exception ex) {
                    resolvedResource = defaultURIResolver.resolve(href, base);
                }
            }
            return resolvedResource;
        }
    }
}
