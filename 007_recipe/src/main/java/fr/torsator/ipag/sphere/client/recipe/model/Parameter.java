/*
 * Models one recipe parameter as five named string properties: name, optional, default_value, type
 * and description. A parameter is built empty, from strings, or from the same-named child elements
 * of a DOM element. appendDocument writes it back as a parameter element with one child per
 * property, in the order the constructor registered them. A class-wide prefix, changed through
 * setPrefix and shared by every instance, is prepended to the name for toString and for matching
 * against a docopt Option's long form.
 */
package fr.torsator.ipag.sphere.client.recipe.model;

import fr.torsator.ipag.sphere.api.Identified;
import fr.torsator.ipag.sphere.common.process.language.RecipeLanguage;

import java.util.ArrayList;
import java.util.Collection;

import javafx.beans.property.ReadOnlyProperty;
import javafx.beans.property.SimpleStringProperty;

import org.docopt.Option;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This documents is intended to contain [name optional default_value type description]
 *
 */
public class Parameter implements DocumentContributor, Identified {

    // Class implementation
    /**
     * Logger
     */
    private final static Logger LOG = LoggerFactory.getLogger(Parameter.class);

    /**
     * Static and mutable, so setPrefix changes the prefixed name of every existing and future
     * Parameter at once.
     */
    private static String PREFIX = RecipeLanguage.Language.unknown.getPrefix();

    private final SimpleStringProperty name;
    private final SimpleStringProperty optional;
    private final SimpleStringProperty defaultValue;
    private final SimpleStringProperty type;
    private final SimpleStringProperty description;

    /**
     * Holds the five properties in registration order, which becomes the child element order in
     * appendDocument. Each property's name is used as its element tag.
     */
    private final Collection<ReadOnlyProperty> properties = new ArrayList<>();

    // Constructor
    public Parameter() {
        name = new SimpleStringProperty("", "name");
        properties.add(name);
        optional = new SimpleStringProperty("", "optional");
        properties.add(optional);
        defaultValue = new SimpleStringProperty("", "default_value");
        properties.add(defaultValue);
        type = new SimpleStringProperty("", "type");
        properties.add(type);
        description = new SimpleStringProperty("", "description");
        properties.add(description);
    }

    /**
     * Goes through setName, so a blank name is rejected here, while the no-argument constructor
     * leaves the name empty.
     */
    public Parameter(String name, String optional, String defaultValue, String type, String description) {
        this();
        setName(name);
        setOptional(optional);
        setDefaultValue(defaultValue);
        setType(type);
        setDescription(description);
    }

    public Parameter(Element node) {
        this(
                DocumentContributor.getFirstChildElementContent(node, "name"),
                DocumentContributor.getFirstChildElementContent(node, "optional"),
                DocumentContributor.getFirstChildElementContent(node, "default_value"),
                DocumentContributor.getFirstChildElementContent(node, "type"),
                DocumentContributor.getFirstChildElementContent(node, "description"));
    }

    // Methods
    public String getPrefixedName() {
        // Example: after setPrefix("--"), a parameter named gain yields --gain.
        return PREFIX + getName();
    }

    @Override
    public String getName() {
        return name.get();
    }

    public void setName(String name) {
        // A null name fails here with a NullPointerException from isBlank. A name of only spaces
        // throws IllegalArgumentException and leaves the old value in place.
        if (name.isBlank()) {
            throw new IllegalArgumentException("unexpected blank parameter name");
        }
        this.name.set(name);
    }

    public String getOptional() {
        return optional.get();
    }

    public void setOptional(String optional) {
        this.optional.set(optional);
    }

    public String getDefaultValue() {
        return defaultValue.get();
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue.set(defaultValue);
    }

    public String getType() {
        return type.get();
    }

    public void setType(String type) {
        this.type.set(type);
    }

    public String getDescription() {
        return description.get();
    }

    public void setDescription(String description) {
        this.description.set(description);
    }

    /**
     * Returns the internal list itself, so changes made by a caller alter what appendDocument
     * writes.
     */
    public Collection<ReadOnlyProperty> getProperties() {
        return properties;
    }

    @Override
    public Document appendDocument(Document doc, Node parent) {
        Element parameterElement = doc.createElement("parameter");
        parent.appendChild(parameterElement);
        for (ReadOnlyProperty property : getProperties()) {
            appendDocument(doc, parameterElement, property);
        }
        return doc;
    }

    private Document appendDocument(Document doc, Node parent, ReadOnlyProperty property) {
        Element newElement = doc.createElement(property.getName());
        // Every property value must be non-null when this runs, since toString is called on it.
        newElement.setTextContent(property.getValue().toString());
        parent.appendChild(newElement);
        return doc;
    }

    public static void setPrefix(String prefix) {
        PREFIX = prefix;
    }

    @Override
    public String toString() {
        return getPrefixedName();
    }

    /**
     * Overloads Object.equals rather than overriding it. It matches only when the prefixed name
     * equals the option's long name, e.g. --gain.
     */
    public boolean equals(Option option) {
        boolean equal = getPrefixedName().equals(option.getLong());
        return equal;
    }
}
