package fr.torsator.ipag.sphere.api.schema;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XmlTransient
public abstract class AbstractHandler<O> {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractHandler.class);
    private final JAXBContext context;
    private Properties properties;

    /**
     * AbstractHandler constructor
     *
     * initialize the JAXB context
     */
    protected AbstractHandler() {
        // initContext is abstract and runs from this constructor, before subclass field
        // initializers and constructor bodies, so implementations must not rely on subclass
        // instance fields. This context serves unmarshal(Reader) and generateScheme.
        context = initContext(Collections.EMPTY_MAP);
    }

    protected InputStream openPropertiesStream() {
        // The name comes from the runtime subclass and resolves against that subclass's package,
        // e.g. a subclass FooHandler reads FooHandler.properties beside its class.
        final String propertiesFileName = getClass().getSimpleName() + ".properties";
        return this.getClass().getResourceAsStream(propertiesFileName);
    }

    private Properties getProperties() {
        // Loaded once on first use. An IOException is logged and keeps whatever was read before
        // it, and no later call retries the load.
        if (this.properties == null) {
            this.properties = new Properties();
            try (final InputStream in = openPropertiesStream()) {
                if (in != null) {
                    this.properties.load(in);
                }
            } catch (IOException ex) {
                LOG.error("unexpected error: {}", ex.getMessage(), ex);
            }
        }
        return this.properties;
    }

    protected abstract Object getSchemaLocation();

    protected Object getSchemaLocation(Class schemaClass) {
        return getSchemaLocation();
    }

    protected final JAXBContext createContext(Class[] classes, Map<String, Object> properties) throws JAXBException {
        return JAXBContext.newInstance(classes, properties);
    }

    protected abstract JAXBContext initContext(Map<String, Object> properties);

    /**
     * The default ignores schemaClass. Override it to build a context for the concrete class that
     * marshal and unmarshal(Class, Reader) pass in.
     */
    protected JAXBContext initContext(Class schemaClass, Map<String, Object> properties) {
        return initContext(properties);
    }

    protected String getProperty(String key, String defaultProperty) {
        return getProperties().getProperty(key, defaultProperty);
    }

    /**
     * Marshal @object onto @writer
     *
     * @param object @XmlRootElement annotated instace
     * @param writer @Writer buffer to marshall onto
     * @throws JAXBException
     */
    protected void marshal(O object, Writer writer)
            throws JAXBException {
        marshal(object, writer, new HashMap());
    }

    protected void marshal(O object, Writer writer, Map< String, Object> properties)
            throws JAXBException {
        marshal(object, writer, properties, true);
    }

    /**
     * Each call builds a context through initContext for the runtime class of object, which may be
     * a subclass of O. The properties map goes to initContext, not to the marshaller.
     */
    protected void marshal(O object, Writer writer, Map<String, Object> properties, boolean includeNoNamespaceSchemaLocation)
            throws JAXBException {

        JAXBContext jc = context;

        // Initialize the context to use the constrainte @object is annotated with
        jc = initContext(object.getClass(), properties);

        // Marshall to xml file
        Marshaller marshaller = jc.createMarshaller();
        marshaller.setProperty("jaxb.formatted.output", true);
        // The location is looked up for the runtime class and written as the root's
        // noNamespaceSchemaLocation attribute. Pass false to leave it out.
        if (includeNoNamespaceSchemaLocation) {
            marshaller.setProperty(Marshaller.JAXB_NO_NAMESPACE_SCHEMA_LOCATION, getSchemaLocation(object.getClass() /* It is NOT Class<O> */));
        }
        marshaller.marshal(object, writer);

    }

    public O unmarshal(Class<? extends O> schemaClass, Reader reader)
            throws JAXBException {

        JAXBContext jc = context;

        // Initialize the context to use the constrainte @object is annotated with
        jc = initContext(schemaClass, new HashMap< String, Object>());

        Unmarshaller unmarshaller = jc.createUnmarshaller();
        // The cast to O is unchecked at runtime, so a root of another type fails only where the
        // caller uses the result.
        return (O) unmarshaller.unmarshal(reader);
    }

    public O unmarshal(Reader reader)
            throws JAXBException {

        // WARNING: The current JAXBContext MUST correspons to the required object schema context

        Unmarshaller unmarshaller = context.createUnmarshaller();
        return (O) unmarshaller.unmarshal(reader);
    }

    /**
     * Writes the schema of the constructor's context. Every schema document it generates goes to
     * destination/xsdFileName.
     */
    public final void generateScheme(Path destination, String xsdFileName)
            throws IOException {
        SchemaOutputResolver outputResolver = new MySchemaOutputResolver(destination, xsdFileName);
        context.generateSchema(outputResolver);
    }

    /**
     * A SchemaOutputResolver generates a Result for each schema file that
     * JAXBContext#generateSchema(SchemaOutputResolver) creates.
     */
    public static class MySchemaOutputResolver extends SchemaOutputResolver {

        private final Path destination;
        private final String xsdFileName;

        private MySchemaOutputResolver(Path destination, String xsdFileName) {
            this.destination = destination;
            this.xsdFileName = xsdFileName;
        }

        @Override
        public Result createOutput(String namespaceURI, String suggestedFileName)
                throws IOException {

            // Only one scheme file - No name control
            // Write onto file set by user or labeled by the transformer class name
            // - Set the Destination directory
            // - Set the scheme destination filename
            // WARNING: scheme file Must be a xsd file if used for schema validation
            File file = this.destination.resolve(this.xsdFileName).toFile();
            StreamResult result = new StreamResult(file);
            // generateSchema requires each returned Result to carry a system ID, which it also
            // uses to refer to this file from other generated schemas.
            result.setSystemId(file.toURI().toURL().toString());
            return result;
        }

    }
}
