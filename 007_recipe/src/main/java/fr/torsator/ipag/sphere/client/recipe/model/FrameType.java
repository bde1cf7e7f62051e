/*
 * A named frame type with a description, written out as a frame_type element with name and
 * description children. It also tracks the frames that use it, and renaming the type pushes the
 * new name into the frame type of each of those frames. Unlike the frame classes, it fills its
 * property list in the constructor, so every instance can be written out at once.
 */
package fr.torsator.ipag.sphere.client.recipe.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ReadOnlyProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FrameType implements DocumentContributor, ObservableValue<FrameType> {

    private static final Logger LOG = LoggerFactory.getLogger(FrameType.class);

    private final SimpleStringProperty name;
    private final SimpleStringProperty description;

    private final Collection<ReadOnlyProperty> properties = new ArrayList<>();
    /**
     * Frames that refer to this type. AbstractFrame keeps Object equality, so membership is by
     * identity and adding the same frame twice leaves one entry.
     */
    private final Set<AbstractFrame> relatedFrames;

    public FrameType() {
        this.name = new SimpleStringProperty("", NAME);
        this.properties.add(this.name);
        this.description = new SimpleStringProperty("", DESCRIPTION);
        this.properties.add(this.description);
        this.relatedFrames = new HashSet<>();
    }

    public FrameType(String name, String description) {
        this();

        setName(name);
        setDescription(description);
    }

    /**
     * A node with no name descendant gives an empty name, which setName rejects with
     * IllegalArgumentException.
     */
    public FrameType(Element node) {
        this(DocumentContributor.getFirstChildElementContent(node, NAME),
                DocumentContributor.getFirstChildElementContent(node, DESCRIPTION));
    }

    public String getName() {
        return name.get();
    }

    /**
     * Rejects empty or whitespace-only names, and a null name fails on isBlank. When a name is
     * rejected, neither this type nor its frames change.
     */
    public void setName(String name) {
        if (name.isBlank()) {
            throw new IllegalArgumentException("unexpected blank frame type name");
        }
        this.name.set(name);
        // Keeps related frames in step: renaming to "B" sets the frame type to "B" on every frame
        // registered through add.
        for (AbstractFrame f : this.relatedFrames) {
            f.setFrameType(name);
        }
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

    @Override
    public Document appendDocument(Document doc, Node parent) {

        final Element parameterElement = doc.createElement(FRAME_TYPE);
        parent.appendChild(parameterElement);

        for (ReadOnlyProperty property : getProperties()) {
            appendDocument(doc, parameterElement, property);
        }

        return doc;
    }

    /**
     * toString is called on each value, so a null description set through setDescription fails
     * here.
     */
    private Document appendDocument(Document doc, Node parent, ReadOnlyProperty property) {
        final Element newElement = doc.createElement(property.getName());
        newElement.setTextContent(property.getValue().toString());
        parent.appendChild(newElement);
        return doc;
    }

    /**
     * add does not copy the current name into the frame; only later setName calls reach it.
     */
    public void add(AbstractFrame outputFrame) {
        this.relatedFrames.add(outputFrame);
    }

    public void remove(AbstractFrame outputFrame) {
        this.relatedFrames.remove(outputFrame);
    }

    public boolean hasRelatedFrames() {
        return this.relatedFrames.isEmpty() == false;
    }

    /**
     * Returns the live set, so changes made through it affect later renames.
     */
    public Set<AbstractFrame> getRelatedFrames() {
        return this.relatedFrames;
    }

    /**
     * Returns the name, which is empty for an instance made with the no-argument constructor.
     */
    @Override
    public String toString() {
        return getName();
    }

    @Override
    public void addListener(ChangeListener<? super FrameType> cl) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void removeListener(ChangeListener<? super FrameType> cl) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public FrameType getValue() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void addListener(InvalidationListener il) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void removeListener(InvalidationListener il) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
