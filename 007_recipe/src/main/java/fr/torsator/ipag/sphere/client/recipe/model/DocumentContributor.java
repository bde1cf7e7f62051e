/*
 * Common contract for model objects that add themselves as XML elements under a given parent. It
 * also holds the tag names they share and a helper for reading those tags back.
 */
package fr.torsator.ipag.sphere.client.recipe.model;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public interface DocumentContributor {

    String NAME = "name";
    String TYPE = "type";
    String DESCRIPTION = "description";
    String FRAME_TYPE = "frame_type";
    String VALUE = "value";
    String REGEX = "regex";
    String MIN = "min";
    String MAX = "max";
    String FORMAT = "format";
    String FILENAME_PARAMETER = "filename_parameter";
    String OPTIONAL = "optional";
    String DEFAULT_NAME = "default_name";
    String DEFAULT_VALUE = "default_value";
    
    Document appendDocument(Document doc, Node parent);
    
    /**
     * getElementsByTagName searches every descendant, not only direct children, and the first
     * match in document order is used. When nothing matches, the helper returns an empty string.
     */
    static String getFirstChildElementContent(Element node, String tagName) {
        final NodeList allChildren = node.getElementsByTagName(tagName);
        String firstChildElementContent = "";
        if (allChildren.getLength() > 0) {
            firstChildElementContent = allChildren.item(0).getTextContent();
        }
        return firstChildElementContent;
    }
}
