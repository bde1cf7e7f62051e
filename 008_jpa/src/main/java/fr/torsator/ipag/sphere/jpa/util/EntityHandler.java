/*
 * Converts workspace groups, recipes and workflows to and from XML with JAXB, using
 * AbstractHandler for context creation and the generic marshal and unmarshal steps. A shared
 * instance is exposed through getInstance, while the constructor stays public. A single workspace
 * group is marshalled in two passes: the full XML first, then a run through WorkspaceGroupFilter;
 * marshalDetailed keeps the unfiltered form. The nested adapter and entry classes let a map of
 * script codes keyed by path be written as a list of XML elements.
 */
package fr.torsator.ipag.sphere.jpa.util;

import fr.torsator.ipag.sphere.api.schema.AbstractHandler;
import fr.torsator.ipag.sphere.jpa.entity.Recipe;
import fr.torsator.ipag.sphere.jpa.entity.Workflow;
import fr.torsator.ipag.sphere.jpa.entity.WorkspaceGroup;
import fr.torsator.ipag.sphere.object.ScriptCode;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EntityHandler extends AbstractHandler<Object> {

    private static final Logger LOG = LoggerFactory.getLogger(EntityHandler.class);

    public static final String ENTITY_SCHEMA_LOCATION_PATTERN = "http://schema-host.example/server/xml/%s/schema1.xsd";

    private static EntityHandler INSTANCE = new EntityHandler();

    public static EntityHandler getInstance() {
        return INSTANCE;
    }

    public EntityHandler() {
    }

    public String marshal(Collection<WorkspaceGroup> g) throws JAXBException {
        WorkspaceGroups resultWorkspaceGroups = new WorkspaceGroups(g);
        return marshal(resultWorkspaceGroups);
    }

    public String marshal(WorkspaceGroups monitor) throws JAXBException {
        // A new JAXBContext is built on every call, bound to WorkspaceGroups and the classes it
        // references.
        JAXBContext jc = JAXBContext.newInstance(WorkspaceGroups.class);
        Marshaller marshaller = jc.createMarshaller();
        StringWriter writer = new StringWriter();
        marshaller.marshal(monitor, writer);
        return writer.toString();
    }

    public String marshal(Recipe recipe) throws JAXBException {
        StringWriter writer = new StringWriter();
        marshal(recipe, writer);
        return writer.toString();
    }

    public String marshal(Recipes recipes) throws JAXBException {
        StringWriter writer = new StringWriter();
        marshal(recipes, writer);
        return writer.toString();
    }

    /**
     * Returns the filtered XML; marshalDetailed gives the complete document.
     */
    public String marshal(WorkspaceGroup monitor) throws JAXBException, TransformerException {
        return marshalFiltered(monitor);
    }

    public String marshalDetailed(WorkspaceGroup monitor) throws JAXBException {
        StringWriter writer = new StringWriter();
        marshal(monitor, writer);
        return writer.toString();
    }

    public String marshal(Workflow monitor) throws JAXBException, TransformerException {
        StringWriter writer = new StringWriter();
        marshal(monitor, writer);
        return writer.toString();
    }

    public String marshalFiltered(WorkspaceGroup monitor) throws JAXBException, TransformerException {
        // The complete XML string is read back as a StreamSource so the filter can transform it
        // into the reduced form for WorkspaceGroup.
        String rawMarshal = marshalDetailed(monitor);
        Source xmlInput = new StreamSource(new StringReader(rawMarshal));
        return WorkspaceGroupFilter.getInstance().filterAsString(xmlInput, WorkspaceGroup.class);
    }

    public WorkspaceGroup unmarshal(File file) throws JAXBException {
        // initContext returns null when context creation fails, so a failed setup surfaces here as
        // a NullPointerException rather than a JAXBException.
        return (WorkspaceGroup) initContext(WorkspaceGroup.class, new HashMap<>()).createUnmarshaller().unmarshal(file);
    }

    public WorkspaceGroup unmarshal(InputStream stream) throws JAXBException {
        return (WorkspaceGroup) initContext(WorkspaceGroup.class, new HashMap<>()).createUnmarshaller().unmarshal(stream);
    }

    public WorkspaceGroup unmarshal(String xml) throws JAXBException {
        return unmarshal(WorkspaceGroup.class, xml);
    }

    /**
     * The result of the inherited unmarshal is cast to T without a check.
     */
    public <T> T unmarshal(Class<T> type, String xml) throws JAXBException {
        JAXBContext jc = JAXBContext.newInstance(type);
        jc.createUnmarshaller();
        StringReader xmlInput = new StringReader(xml);
        return (T) super.unmarshal(type, xmlInput);
    }

    @Override
    protected Object getSchemaLocation(Class schemaClass) {
        String path = getProperty("schemagen.output.directory", "");
        return String.format(ENTITY_SCHEMA_LOCATION_PATTERN, path);
    }

    @Override
    protected JAXBContext initContext(Class schemaClass, Map<String, Object> properties) {
        JAXBContext context = null;
        try {
            context = createContext(new Class[]{schemaClass}, properties);
        } catch (JAXBException ex) {
            LOG.error("error while initializing {} entity handler: {}", new Object[]{schemaClass.getSimpleName(), ex.getMessage(), ex});
        }
        return context;
    }

    @Override
    protected Object getSchemaLocation() {
        return "";
    }

    @Override
    protected JAXBContext initContext(Map<String, Object> properties) {
        JAXBContext context = null;
        try {
            context = createContext(new Class[]{}, properties);
        } catch (JAXBException ex) {
            LOG.error("error while initializing entity handler: {}", ex.getMessage(), ex);
        }
        return context;
    }

    /**
     * Lets a Map<String, ScriptCode> be written as a list of script_code elements, each with a
     * path and a code child, and read back into a HashMap.
     */
    public static class ScriptCodeMapAdapter extends XmlAdapter<ScriptCodeMapEntries, Map<String, ScriptCode>> {

        @Override
        public Map<String, ScriptCode> unmarshal(ScriptCodeMapEntries entries) throws Exception {
            Map<String, ScriptCode> map = new HashMap<>();
            // If two entries share a path, the later one in the list replaces the earlier one.
            for (ScriptCodeMapEntry entry : entries.getList()) {
                map.put(entry.getKey(), entry.getScriptCode());
            }
            return map;
        }

        @Override
        public ScriptCodeMapEntries marshal(Map<String, ScriptCode> map) throws Exception {
            ScriptCodeMapEntries entries = new ScriptCodeMapEntries();
            // Entry order in the XML follows the map's own iteration order.
            for (Map.Entry<String, ScriptCode> mapEntry : map.entrySet()) {
                ScriptCodeMapEntry entry = new ScriptCodeMapEntry();
                entry.setKey(mapEntry.getKey());
                entry.setScriptCode(mapEntry.getValue());
                entries.add(entry);
            }
            return entries;
        }
    }

    /**
     * Field access binds the private list directly. The constructor starts it empty, so add and
     * getList see no null after plain construction.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class ScriptCodeMapEntries {

        @XmlElement(name = "script_code")
        private List<ScriptCodeMapEntry> list;

        public ScriptCodeMapEntries() {
            list = new ArrayList<>();
        }

        public List<ScriptCodeMapEntry> getList() {
            return list;
        }

        /**
         * Package-private; used by the adapter when it builds entries.
         */
        boolean add(ScriptCodeMapEntry entry) {
            return list.add(entry);
        }

    }

    /**
     * The public no-argument constructor is what JAXB uses to create entries while reading.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class ScriptCodeMapEntry {

        @XmlElement(name = "path")
        private String key;

        @XmlElement(name = "code")
        private ScriptCode scriptCode;

        public ScriptCodeMapEntry() {
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setScriptCode(ScriptCode scriptCode) {
            this.scriptCode = scriptCode;
        }

        public ScriptCode getScriptCode() {
            return scriptCode;
        }

    }
}
