/*
 * Carries one combo box request and its answer as the combobox XML element through JAXB field
 * access: type and populate as attributes, the query and a string parameter map as elements, and
 * the answer items as item elements with id, label and icon attributes. Items can be built from
 * any IndexedIdentified.
 */
package fr.torsator.ipag.sphere.object;

import fr.torsator.ipag.sphere.api.IndexedIdentified;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Combo box query posted to data/combobox_query (type, populate, params, typed query) and its
 * answer (the items, and whether the combo is populated with them).
 */
@XmlRootElement(name = "combobox")
@XmlAccessorType(XmlAccessType.FIELD)
public class ComboBoxBean {

    @XmlAttribute
    private String type;
    /**
     * A Boolean so an absent attribute stays null; the setter takes a primitive, so it sets true
     * or false but never null again.
     */
    @XmlAttribute
    private Boolean populate;
    @XmlElement
    private String query;
    @XmlElement
    private Map<String, String> paramsMap;
    @XmlElement(name = "item")
    private List<Item> items;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getPopulate() {
        return populate;
    }

    public void setPopulate(boolean populate) {
        this.populate = populate;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * Unlike getItems, returns null when no map was set.
     */
    public Map<String, String> getParamsMap() {
        return paramsMap;
    }

    public void setParamsMap(Map<String, String> paramsMap) {
        this.paramsMap = paramsMap;
    }

    public List<Item> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Item {
        @XmlAttribute
        private Long id;
        @XmlAttribute
        private String label;
        @XmlAttribute
        private String icon;

        /**
         * JAXB needs this no-argument constructor to unmarshal items.
         */
        public Item() {
        }

        public Item(IndexedIdentified e) {
            // Copies the id as a long and the name as the label; the icon stays null.
            this.id = e.getId().longValue();
            this.label = e.getName();
        }

        public Long getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public String getIcon() {
            return icon;
        }
    }
}
