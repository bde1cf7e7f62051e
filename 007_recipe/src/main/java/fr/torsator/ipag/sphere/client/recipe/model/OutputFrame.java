/*
 * Models an output frame entry that adds a default name and a filename parameter to its parent
 * frame, each held as a named JavaFX string property. A frame is built empty, from five strings,
 * or from a DOM element whose frame_type, default_name, filename_parameter, format and description
 * child elements supply those strings. The five-string constructor sets every value and then calls
 * initProperties, which registers the property objects in the inherited properties collection.
 * getElementName reports output_frame.
 */
package fr.torsator.ipag.sphere.client.recipe.model;

import java.util.Collection;

import javafx.beans.property.SimpleStringProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * This documents is intended to contain [frame_type default_name filename_parameter [format [description]]]
 *
 */
public class OutputFrame extends ExtraOutputFrame {

    // Class implementation
    /** Logger */
    private final static Logger LOG = LoggerFactory.getLogger(OutputFrame.class);

    /**
     * The second constructor argument is the property name, and it matches the child element name
     * that the Element constructor reads.
     */
    private final SimpleStringProperty defaultName = new SimpleStringProperty("", "default_name");
    private final SimpleStringProperty filenameParameter = new SimpleStringProperty("", "filename_parameter");

    // Constructor
    public OutputFrame() {
        super();
    }

    public OutputFrame(String frameType, String defaultName, String filenameParameter, String format, String description) {
        this();
        setFrameType(frameType);
        setFormat(format);
        setDescription(description);
        setDefaultName(defaultName);
        setFilenameParameter(filenameParameter);
        initProperties();
    }

    public OutputFrame(Element node) {
        this(
                DocumentContributor.getFirstChildElementContent(node, "frame_type"),
                DocumentContributor.getFirstChildElementContent(node, "default_name"),
                DocumentContributor.getFirstChildElementContent(node, "filename_parameter"),
                DocumentContributor.getFirstChildElementContent(node, "format"),
                DocumentContributor.getFirstChildElementContent(node, "description")
        );
    }

    // Methods
    @Override
    void initProperties() {
        // Adds the property objects rather than their values, so values set before this call still
        // show through. The add order fixes the order in which the collection lists them.
        properties.add(frameType);
        properties.add(defaultName);
        properties.add(filenameParameter);
        properties.add(description);
        properties.add(format);
    }

    public String getDefaultName() {
        return defaultName.get();
    }

    public void setDefaultName(String defaultName) {
        this.defaultName.set(defaultName);
    }

    public String getFilenameParameter() {
        return filenameParameter.get();
    }

    public void setFilenameParameter(String filenameParameter) {
        this.filenameParameter.set(filenameParameter);
    }

    @Override
    String getElementName() {
        return "output_frame";
    }
}
