/*
 * Base class for frame descriptions that are held as JavaFX string properties and written into a
 * DOM document. Each property's name becomes a child element name and its value becomes that
 * element's text, in the order the properties collection holds them. The collection starts empty,
 * so subclasses fill it through initProperties, and getElementName supplies the wrapping element.
 */
package fr.torsator.ipag.sphere.client.recipe.model;

import java.util.ArrayList;
import java.util.Collection;

import javafx.beans.property.ReadOnlyProperty;
import javafx.beans.property.SimpleStringProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class AbstractFrame implements DocumentContributor {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractFrame.class);
    final SimpleStringProperty frameType;
    final SimpleStringProperty description;
    final Collection<ReadOnlyProperty> properties = new ArrayList<>();

    public AbstractFrame() {

        this.frameType = new SimpleStringProperty("", FRAME_TYPE);
        this.description = new SimpleStringProperty("", DESCRIPTION);
    }

    /**
     * Must run once, after every field is created. A second call adds each property again, which
     * duplicates the XML children.
     */
    void initProperties() {
        properties.add(frameType);
        properties.add(description);

    }

    /**
     * This constructor does not call initProperties, so a frame built only through it writes an
     * empty element.
     */
    public AbstractFrame(String frameType, String format, String description) {
        this();

        setFrameType(frameType);
        setDescription(description);
    }

    public String getFrameType() {
        return frameType.get();
    }

    public void setFrameType(String frameType) {
        this.frameType.set(frameType);
    }

    public String getDescription() {
        return this.description.get();
    }

    public void setDescription(String description) {
        this.description.set(description);
    }

    public Collection<ReadOnlyProperty> getProperties() {
        return properties;
    }

    abstract String getElementName();

    @Override
    public Document appendDocument(Document doc, Node parent) {

        final Element parameterElement = doc.createElement(getElementName());
        parent.appendChild(parameterElement);

        for (ReadOnlyProperty property : getProperties()) {
            appendDocument(doc, parameterElement, property);
        }
        return doc;
    }

    /**
     * Property values must not be null, because toString is called on them. A property left at its
     * initial "" writes an empty element, for example <description></description>.
     */
    private Document appendDocument(Document doc, Node parent, ReadOnlyProperty property) {
        final Element newElement = doc.createElement(property.getName());
        newElement.setTextContent(property.getValue().toString());
        parent.appendChild(newElement);
        return doc;
    }
}
