/*
 * Frame description for an input that adds a filename parameter and min and max bounds to the
 * frame type and description, written under an input_frame element. The bounds stay strings and
 * are never parsed or compared. When built from an element, each of the five tags is read, with
 * empty text for any tag that is missing.
 */
package fr.torsator.ipag.sphere.client.recipe.model;

import java.util.Collection;

import javafx.beans.property.SimpleStringProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

public class InputFrame extends AbstractFrame {

    private static final Logger LOG = LoggerFactory.getLogger(InputFrame.class);
    private final SimpleStringProperty filenameParameter;
    private final SimpleStringProperty min;
    private final SimpleStringProperty max;

    /**
     * The property list stays empty unless the five-argument constructor runs initProperties.
     */
    public InputFrame() {
        this.filenameParameter = new SimpleStringProperty("", FILENAME_PARAMETER);
        this.min = new SimpleStringProperty("", MIN);
        this.max = new SimpleStringProperty("", MAX);
    }

    public InputFrame(String min, String max, String frameType, String filenameParameter, String description) {
        this();

        setFrameType(frameType);
        setDescription(description);
        setFilenameParameter(filenameParameter);
        setMin(min);
        setMax(max);
        initProperties();
    }

    /**
     * Arguments follow the five-argument constructor's order: min, max, frame type, filename
     * parameter, description.
     */
    public InputFrame(Element node) {
        this(DocumentContributor.getFirstChildElementContent(node, MIN),
                DocumentContributor.getFirstChildElementContent(node, MAX),
                DocumentContributor.getFirstChildElementContent(node, FRAME_TYPE),
                DocumentContributor.getFirstChildElementContent(node, FILENAME_PARAMETER),
                DocumentContributor.getFirstChildElementContent(node, DESCRIPTION));
    }

    /**
     * Does not call super, so it alone sets the order frame_type, filename_parameter, description,
     * min, max.
     */
    @Override
    void initProperties() {
        properties.add(frameType);
        properties.add(filenameParameter);
        properties.add(description);
        properties.add(min);
        properties.add(max);
    }

    public String getMax() {
        return max.get();
    }

    public void setMax(String max) {
        this.max.set(max);
    }

    public String getMin() {
        return min.get();
    }

    public void setMin(String min) {
        this.min.set(min);
    }

    public String getFilenameParameter() {
        return filenameParameter.get();
    }

    public void setFilenameParameter(String filenameParameter) {
        this.filenameParameter.set(filenameParameter);
    }

    @Override
    String getElementName() {
        return "input_frame";
    }
}
