/*
 * Include entry that pairs a value with a regex. Both are held as string properties and written as
 * an include element with value and regex children. An entry can be built empty, from two strings,
 * or from a DOM element whose first value and regex descendants supply the text.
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

public class Include implements DocumentContributor {

    private static final Logger LOG = LoggerFactory.getLogger(Include.class);

    private final SimpleStringProperty value;
    private final SimpleStringProperty regex;

    /**
     * Filled in the fixed order value then regex, which sets the child order in the XML.
     */
    private final Collection<ReadOnlyProperty> properties = new ArrayList<>();

    public Include() {
        this.value = new SimpleStringProperty("", VALUE);
        this.properties.add(this.value);

        this.regex = new SimpleStringProperty("", REGEX);
        this.properties.add(this.regex);
    }

    public Include(String value, String regex) {
        this();

        setValue(value);
        setRegex(regex);
    }

    /**
     * Missing tags become empty strings, so <include><value>a</value></include> gives value "a"
     * and regex "".
     */
    public Include(Element node) {
        this(DocumentContributor.getFirstChildElementContent(node, VALUE),
                DocumentContributor.getFirstChildElementContent(node, REGEX));
    }

    public String getValue() {
        return value.get();
    }

    public void setValue(String value) {
        this.value.set(value);
    }

    public String getRegex() {
        return this.regex.get();
    }

    public void setRegex(String regex) {
        this.regex.set(regex);
    }

    public Collection<ReadOnlyProperty> getProperties() {
        return properties;
    }

    /**
     * Example: value "a" and regex "b" produce <include><value>a</value><regex>b</regex></include>
     * under parent.
     */
    @Override
    public Document appendDocument(Document doc, Node parent) {

        final Element parameterElement = doc.createElement("include");
        parent.appendChild(parameterElement);

        for (ReadOnlyProperty property : getProperties()) {
            appendDocument(doc, parameterElement, property);
        }
        return doc;
    }

    /**
     * Uses each property's name as the tag. A null value set through a setter would fail at
     * toString.
     */
    private Document appendDocument(Document doc, Node parent, ReadOnlyProperty property) {
        final Element newElement = doc.createElement(property.getName());
        newElement.setTextContent(property.getValue().toString());
        parent.appendChild(newElement);
        return doc;
    }
}
