/*
 * Maps one recipe element, read by JAXB through field access, into name and version attributes,
 * text fields, an author map and six lists of nested beans for input frames and keywords, product
 * and extra product frames, product keywords and options. The beans have only getters, so content
 * comes from unmarshalling; list getters hand back the field as it is, so a list is null when its
 * elements are absent.
 */
package fr.torsator.ipag.sphere.object;

import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Catalogue view of a pipeline recipe, as shown by the recipe details panel. Each list is null
 * when the recipe has none of that kind.
 */
@XmlRootElement(name = "recipe")
@XmlAccessorType(XmlAccessType.FIELD)
public class RecipeBean {

    /**
     * name and version are attributes of the recipe element.
     */
    @XmlAttribute
    private String name;
    @XmlAttribute
    private String version;
    /**
     * Fields without an annotation still map, as elements named after the field, such as
     * shortDescription.
     */
    private String shortDescription;
    private String synopsis;
    private String description;
    private String license;
    private String manPage;
    /** keys "name" and "email" */
    private Map<String, String> fullAuthor;
    /**
     * Each inputFrame element adds one InputFrame; the list fields use singular element names.
     */
    @XmlElement(name = "inputFrame")
    private List<InputFrame> inputFrames;
    @XmlElement(name = "inputKeyword")
    private List<InputKeyword> inputKeywords;
    @XmlElement(name = "productFrame")
    private List<ProductFrame> productFrames;
    @XmlElement(name = "extraProductFrame")
    private List<ExtraProductFrame> extraProductFrames;
    @XmlElement(name = "productKeyword")
    private List<ProductKeyword> productKeywords;
    @XmlElement(name = "option")
    private List<Option> options;

    /**
     * No getter creates its list, so callers must check a list for null before iterating it.
     */
    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getShortDescription() { return shortDescription; }
    public String getSynopsis() { return synopsis; }
    public String getDescription() { return description; }
    public String getLicense() { return license; }
    public String getManPage() { return manPage; }
    public Map<String, String> getFullAuthor() { return fullAuthor; }
    public List<InputFrame> getInputFrames() { return inputFrames; }
    public List<InputKeyword> getInputKeywords() { return inputKeywords; }
    public List<ProductFrame> getProductFrames() { return productFrames; }
    public List<ExtraProductFrame> getExtraProductFrames() { return extraProductFrames; }
    public List<ProductKeyword> getProductKeywords() { return productKeywords; }
    public List<Option> getOptions() { return options; }

    /** min and max count the frames of that tag; a max of -1 means any number. */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class InputFrame {
        @XmlAttribute private String tag;
        /**
         * Integer keeps an absent bound as null rather than 0.
         */
        @XmlAttribute private Integer min;
        @XmlAttribute private Integer max;
        private String description;

        public String getTag() { return tag; }
        public Integer getMin() { return min; }
        public Integer getMax() { return max; }
        public String getDescription() { return description; }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class InputKeyword {
        @XmlAttribute private String keyword;
        @XmlAttribute private String type;
        /**
         * A primitive, so an absent optional attribute reads as false.
         */
        @XmlAttribute private boolean optional;
        private String description;

        public String getKeyword() { return keyword; }
        public String getType() { return type; }
        public boolean isOptional() { return optional; }
        public String getDescription() { return description; }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class ProductFrame {
        @XmlAttribute private String tag;
        /**
         * ProductFrame and ExtraProductFrame have the same fields but bind to different element
         * names, productFrame and extraProductFrame, so their lists stay apart.
         */
        @XmlAttribute private String format;
        private String description;

        public String getTag() { return tag; }
        public String getFormat() { return format; }
        public String getDescription() { return description; }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class ExtraProductFrame {
        @XmlAttribute private String tag;
        @XmlAttribute private String format;
        private String description;

        public String getTag() { return tag; }
        public String getFormat() { return format; }
        public String getDescription() { return description; }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class ProductKeyword {
        @XmlAttribute private String keyword;
        /**
         * frame, keyword and type are attributes; description is a child element.
         */
        @XmlAttribute private String frame;
        @XmlAttribute private String type;
        private String description;

        public String getKeyword() { return keyword; }
        public String getFrame() { return frame; }
        public String getType() { return type; }
        public String getDescription() { return description; }
    }

    /** name may end with ".N.exec.infile" or ".N.exec.outfilename". */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Option {
        /**
         * name and type are attributes while defaultValue and description are child elements of
         * the option element.
         */
        @XmlAttribute private String name;
        @XmlAttribute private String type;
        /**
         * A String, so a default of any type keeps its text form.
         */
        private String defaultValue;
        private String description;

        public String getName() { return name; }
        public String getType() { return type; }
        public String getDefaultValue() { return defaultValue; }
        public String getDescription() { return description; }
    }
}
