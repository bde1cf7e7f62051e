package fr.torsator.ipag.sphere.jpa.util;

import fr.torsator.ipag.sphere.api.schema.AbstractHandler;
import fr.torsator.ipag.sphere.jpa.entity.ProperMotion;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.eclipse.persistence.jaxb.JAXBContextFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* ProperMotion utilities.
*/
public class ProperMotionHandler extends AbstractHandler<ProperMotion> {

    /**
     * Proper motion schema location pattern.
     */
    public static final String PROPER_MOTION_SCHEMA_LOCATION_PATTERN = "http://catalog.example/star-server/xml/%s/schema1.xsd";
    /**
     * Class logger.
    */
    private static final Logger LOG = LoggerFactory.getLogger(ProperMotionHandler.class);
    /**
     * Xpath factory.
    */
    private static final XPathFactory XPATH_FACTORY = XPathFactory.newInstance();
    /**
     * Xpath object.
    */
    public static final XPath XPATH = XPATH_FACTORY.newXPath();
    /**
     * Proper motion tree xml root.
     */
    public static final String PROPER_MOTION_TREE_ROOT = "pm";

    /**
     * Handler instance.
    */
    private static final ProperMotionHandler INSTANCE = new ProperMotionHandler();

    /**
     * Default instance method.
     * @return the shared handler instance
    */
    public static ProperMotionHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Handler initialization.
    */
    protected final JAXBContext initContext(Map<String, Object> properties) {
        JAXBContext context = null;
        try {
            // The media type and JSON root option are context properties, so every call builds its
            // own context instead of sharing one.
            context = JAXBContextFactory.createContext(new Class[]{ProperMotion.class}, properties);
        } catch (JAXBException ex) {
            // On failure the error is only logged and null is returned; no exception reaches the
            // caller.
            LOG.error("error while initializing star proper motion handler: {}", ex.getMessage(), ex);
        }
        return context;
    }

    /**
     * Create the properties stream.
     *
     * @return the properties resource stream, or null if missing
    */
    protected InputStream openPropertiesStream() {
        String propertiesFileName = ProperMotionHandler.class.getSimpleName() + ".properties";
        // Looked up relative to this class's package as ProperMotionHandler.properties; null when
        // absent.
        return ProperMotionHandler.class.getResourceAsStream(propertiesFileName);
    }

    /**
     * Scheme generation method.
     *
     * @param destination output directory
     *
     * @throws IOException
    */
    public final void generateScheme(Path destination) throws IOException {
        // Fixed file name, written inside the given directory.
        generateScheme(destination, "sphere-star-proper-motion.xsd");
    }


    /**
     * Main method.
     *
     * @param args optional output directory
    */
    public static void main(String[] args) {
        // Defaults to the current directory; only the first argument is used.
        Path destination = Path.of(".");
        if (args.length > 0) {
            destination = Path.of(args[0]);
        }
        try {
            getInstance().generateScheme(destination);
        } catch (IOException ex) {
            // Only the message is logged, and main still returns normally.
            LOG.error(ex.getMessage());
        }
    }

    /**
     * Proper motion marshalling.
     *
     * @param pm proper motion to marshal
     * @return the xml text
     *
     * @throws JAXBException
     */
    public String marshal(ProperMotion pm) throws JAXBException {
        StringWriter writer = new StringWriter();
        marshal(pm, writer);
        return writer.toString();
    }

    /**
     * Marshal a proper motion using writer.
    */
    @Override
    protected void marshal(ProperMotion object, Writer writer) throws JAXBException {
        // This override always writes XML.
        marshal("xml", object, writer);
    }

    /**
     * Marshal a proper motion using writer, format and jaxb handler.
     *
     * @param format "json" or "xml"
     * @param object proper motion to marshal
     * @param writer output writer
     *
     * @throws JAXBException
    */
    public void marshal(String format, ProperMotion object, Writer writer) throws JAXBException {
        // Create JAXB Context
        JAXBContext jc = null;
        Map<String, Object> properties = new HashMap<>();

        String mediaType;
        // Any format other than "json", including an unknown one, produces XML; a null format
        // throws NullPointerException from the string switch.
        switch (format) {
            case "json":
                mediaType = "application/json";
                // JSON output omits the root element wrapper; unmarshal must use the same setting
                // to read it back.
                properties.put("eclipselink.json.include-root", false);
                break;
            case "xml":
            default:
                mediaType = "application/xml";
                break;
        }
        properties.put("eclipselink.media-type", mediaType);

        jc = initContext(properties);
        // Create marshaller
        Marshaller m = jc.createMarshaller();
        // Compact output with no indentation or line breaks.
        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, false);
        m.marshal(object, writer);
    }

    /**
     * Returns the schema location used by the generated schema.
     *
     * @return the schema location
    */
    public Object getSchemaLocation() {
        // Example: a property value of "v2" gives a location ending in xml/v2/schema1.xsd; when
        // unset the segment is empty, giving xml//schema1.xsd.
        String schemaPath = getProperty("schemagen.output.directory", "");
        return String.format(PROPER_MOTION_SCHEMA_LOCATION_PATTERN, schemaPath);
    }

    /**
     * Proper motion unmarshalling.
     *
     * @param reader json input
     * @return the proper motion
     *
     * @throws JAXBException
    */
    @Override
    public ProperMotion unmarshal(Reader reader) throws JAXBException {
        // Defaults to JSON, whereas the Writer-based marshal writes XML.
        return unmarshal(reader, "json");
    }

    /**
     * Unmarshal a proper motion using reader, format and jaxb handler.
     *
     * @param reader input reader
     * @param format "json" or "xml"
     * @return the proper motion
     *
     * @throws JAXBException
    */
    public ProperMotion unmarshal(Reader reader, String format) throws JAXBException {
        JAXBContext jc = null;
        Map<String, Object> properties = new HashMap<>();

        String mediaType = "";
        switch (format) {
            case "json":
                // Matches the marshal side: JSON written without a root wrapper is read back only
                // with this option off.
                properties.put("eclipselink.json.include-root", false);
                mediaType = "application/json";
                break;
            case "xml":
                /* fall through */
            default:
                mediaType = "application/xml";
        }
        properties.put("eclipselink.media-type", mediaType);
        jc = initContext(properties);
        // Create unmarshaller
        Unmarshaller unmarshaller = jc.createUnmarshaller();
        // The target class is passed explicitly because rootless JSON carries no element name to
        // select the type.
        return unmarshaller.unmarshal(new StreamSource(reader), ProperMotion.class).getValue();
    }

}
