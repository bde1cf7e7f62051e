/*
 * Frame description for an extra output that adds a format to the frame type and description and
 * writes them under an extra_output_frame element. Building from an element reads the three tags
 * and uses empty text for any tag that is missing.
 */
package fr.torsator.ipag.sphere.client.recipe.model;

import java.util.Collection;

import javafx.beans.property.SimpleStringProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

public class ExtraOutputFrame extends AbstractFrame {

    private static final Logger LOG = LoggerFactory.getLogger(ExtraOutputFrame.class);
    final SimpleStringProperty format;

    /**
     * Leaves the property list empty. Only the three-argument constructor calls initProperties.
     */
    public ExtraOutputFrame() {
        this.format = new SimpleStringProperty("", FORMAT);
    }

    /**
     * Adds format after the base properties, so the XML order is frame_type, description, format.
     */
    @Override
    void initProperties() {
        super.initProperties();
        properties.add(format);
    }

    public ExtraOutputFrame(String frameType, String format, String description) {
        this();

        setFrameType(frameType);
        setFormat(format);
        setDescription(description);
        initProperties();
    }

    public ExtraOutputFrame(Element node) {
        this(DocumentContributor.getFirstChildElementContent(node, FRAME_TYPE),
                DocumentContributor.getFirstChildElementContent(node, FORMAT),
                DocumentContributor.getFirstChildElementContent(node, DESCRIPTION));
    }

    public String getFormat() {
        return format.get();
    }

    public void setFormat(String format) {
        this.format.set(format);
    }

    @Override
    String getElementName() {
        return "extra_output_frame";
    }
}
