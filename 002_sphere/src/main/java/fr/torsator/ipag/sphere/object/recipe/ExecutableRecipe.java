/*
 * Binds the executable_recipe XML document to a tree of nested classes, so a JAXB context built on
 * ExecutableRecipe can read such a document into objects and write them back. Every class reads
 * and writes its fields directly, and each propOrder fixes the order in which child elements are
 * written, whatever the order of the fields. Elements that carry only text share the abstract
 * Value class, whose text field JAXB maps into each subclass. Repeated elements sit in lists that
 * are created on the first call to their getter, so callers fill them through that getter, since
 * no list has a setter.
 */
package fr.torsator.ipag.sphere.object.recipe;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Definition of a recipe run by a script, bound to this XML (no namespace):
 * <pre>
 * &lt;executable_recipe&gt;
 *   &lt;sphere&gt;&lt;pipeline&gt;..&lt;/pipeline&gt;&lt;/sphere&gt;
 *   &lt;recipe name=".."&gt;&lt;synopsis/&gt;&lt;description/&gt;&lt;author/&gt;&lt;license/&gt;&lt;/recipe&gt;
 *   &lt;executable&gt;&lt;binary&gt;bin/python3&lt;/binary&gt;&lt;script&gt;run.py&lt;/script&gt;
 *     &lt;includes&gt;&lt;include regex="false"&gt;lib.py&lt;/include&gt;&lt;/includes&gt;&lt;/executable&gt;
 *   &lt;frame_types&gt;&lt;frame_type name=".." description=".."/&gt;&lt;/frame_types&gt;
 *   &lt;inputs&gt;&lt;input_frame min="1" max="-1"&gt;&lt;frame_type/&gt;&lt;filename_parameter/&gt;&lt;description/&gt;&lt;/input_frame&gt;&lt;/inputs&gt;
 *   &lt;outputs&gt;&lt;output_frame format=".."&gt;&lt;frame_type/&gt;&lt;default_name/&gt;&lt;filename_parameter/&gt;&lt;description/&gt;&lt;/output_frame&gt;
 *     &lt;extra_output_frame format=".."&gt;&lt;frame_type/&gt;&lt;description/&gt;&lt;/extra_output_frame&gt;&lt;/outputs&gt;
 *   &lt;parameters&gt;&lt;parameter name=".." optional="true"&gt;&lt;default_value/&gt;&lt;type/&gt;&lt;description/&gt;&lt;/parameter&gt;&lt;/parameters&gt;
 * &lt;/executable_recipe&gt;
 * </pre>
 * Only sphere, recipe and executable are required; every list may be empty.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "sphere", "recipe", "executable", "frameTypes", "inputs", "outputs", "parameters" })
@XmlRootElement(name = "executable_recipe")
public class ExecutableRecipe {

    // The required flags on sphere, recipe and executable mark these elements as mandatory in a
    // schema derived from the class. When an unmarshalled document lacks one of them, the field
    // keeps its default null, so these getters can return null.
    @XmlElement(required = true)
    protected Sphere sphere;
    @XmlElement(required = true)
    protected Recipe recipe;
    @XmlElement(required = true)
    protected Executable executable;
    // Only this container needs an explicit name, because its element is frame_types. The three
    // fields below take their element names, inputs, outputs and parameters, from the field names,
    // so renaming one of those fields also renames its element.
    @XmlElement(name = "frame_types")
    protected FrameTypes frameTypes;
    protected Inputs inputs;
    protected Outputs outputs;
    protected Parameters parameters;

    // These are plain accessors with no copying or checks. A field set to null is left out of the
    // next marshalled output, because JAXB writes no element for a null field by default.
    public Sphere getSphere() { return sphere; }
    public void setSphere(Sphere value) { sphere = value; }
    public Recipe getRecipe() { return recipe; }
    public void setRecipe(Recipe value) { recipe = value; }
    public Executable getExecutable() { return executable; }
    public void setExecutable(Executable value) { executable = value; }
    public FrameTypes getFrameTypes() { return frameTypes; }
    public void setFrameTypes(FrameTypes value) { frameTypes = value; }
    public Inputs getInputs() { return inputs; }
    public void setInputs(Inputs value) { inputs = value; }
    public Outputs getOutputs() { return outputs; }
    public void setOutputs(Outputs value) { outputs = value; }
    public Parameters getParameters() { return parameters; }
    public void setParameters(Parameters value) { parameters = value; }

    /**
     * Text content of the single-value elements.
     */
    @XmlTransient
    @XmlAccessorType(XmlAccessType.FIELD)
    public abstract static class Value {
        @XmlValue
        protected String value;

        public String getValue() { return value; }
        public void setValue(String value) { this.value = value; }
    }

    // Wraps the single required pipeline child. Unlike the Value elements, sphere contains an
    // element rather than text, so pipeline is a plain String field written as a pipeline element
    // inside sphere.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Sphere {
        @XmlElement(required = true)
        protected String pipeline;

        public String getPipeline() { return pipeline; }
        public void setPipeline(String value) { pipeline = value; }
    }

    // Carries the recipe name as a required attribute and four optional text children, written in
    // the order synopsis, description, author, license. propOrder orders elements only, which is
    // why the name attribute is absent from it.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "synopsis", "description", "author", "license" })
    public static class Recipe {
        protected Synopsis synopsis;
        protected Description description;
        protected Author author;
        protected License license;
        @XmlAttribute(name = "name", required = true)
        protected String name;

        public String getName() { return name; }
        public void setName(String value) { name = value; }
        public Synopsis getSynopsis() { return synopsis; }
        public void setSynopsis(Synopsis value) { synopsis = value; }
        public Description getDescription() { return description; }
        public void setDescription(Description value) { description = value; }
        public Author getAuthor() { return author; }
        public void setAuthor(Author value) { author = value; }
        public License getLicense() { return license; }
        public void setLicense(License value) { license = value; }

        // These are empty subclasses of Value. The text of each is read and written through the
        // inherited getValue and setValue, for example getSynopsis().getValue(), once the getter
        // has been checked for null.
        @XmlType(name = "") public static class Synopsis extends Value { }
        @XmlType(name = "") public static class Description extends Value { }
        @XmlType(name = "") public static class Author extends Value { }
        @XmlType(name = "") public static class License extends Value { }
    }

    // binary and script are required text elements, written in that order and followed by the
    // optional includes list.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "binary", "script", "includes" })
    public static class Executable {
        @XmlElement(required = true)
        protected Binary binary;
        @XmlElement(required = true)
        protected Script script;
        protected Includes includes;

        public Binary getBinary() { return binary; }
        public void setBinary(Binary value) { binary = value; }
        public Script getScript() { return script; }
        public void setScript(Script value) { script = value; }
        public Includes getIncludes() { return includes; }
        public void setIncludes(Includes value) { includes = value; }

        @XmlType(name = "") public static class Binary extends Value { }
        @XmlType(name = "") public static class Script extends Value { }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Includes {
            /**
             * Each repeated include child is stored here with no wrapper between includes and
             * include, because the field name gives the element name.
             */
            protected List<Include> include;

            /**
             * Creates the list on the first call and then returns that same live list, so adding
             * to the returned list is how includes are added. Once read through this getter, an
             * includes element with no children yields an empty list, not null.
             */
            public List<Include> getInclude() {
                if (include == null) {
                    include = new ArrayList<Include>();
                }
                return include;
            }

            /**
             * A file the script needs; regex marks the value as a pattern of file names.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class Include extends Value {
                /**
                 * The Boolean wrapper keeps an absent regex attribute as null rather than false.
                 * isRegex returns that wrapper, so unboxing it directly throws
                 * NullPointerException when the attribute is missing.
                 */
                @XmlAttribute(name = "regex")
                protected Boolean regex;

                public Boolean isRegex() { return regex; }
                public void setRegex(Boolean value) { regex = value; }
            }
        }
    }

    // Each frame_type here carries name and description attributes. This differs from the
    // frame_type text elements of input and output frames, which are separate nested classes that
    // share the simple name FrameType.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class FrameTypes {
        @XmlElement(name = "frame_type")
        protected List<FrameType> frameType;

        public List<FrameType> getFrameType() {
            if (frameType == null) {
                frameType = new ArrayList<FrameType>();
            }
            return frameType;
        }

        /**
         * name is a required attribute and description an optional one, so a frame_type element in
         * this list has no body.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class FrameType {
            @XmlAttribute(name = "name", required = true)
            protected String name;
            @XmlAttribute(name = "description")
            protected String description;

            public String getName() { return name; }
            public void setName(String value) { name = value; }
            public String getDescription() { return description; }
            public void setDescription(String value) { description = value; }
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Inputs {
        @XmlElement(name = "input_frame")
        protected List<InputFrame> inputFrame;

        /**
         * Uses the same lazy creation as Includes.getInclude. The returned list is the live field,
         * created empty when no input_frame was read.
         */
        public List<InputFrame> getInputFrame() {
            if (inputFrame == null) {
                inputFrame = new ArrayList<InputFrame>();
            }
            return inputFrame;
        }

        /**
         * min and max count the frames of that type; a max of -1 means any number.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = { "frameType", "filenameParameter", "description" })
        public static class InputFrame {
            // Inside InputFrame the simple name FrameType resolves to the nested
            // InputFrame.FrameType, a text element. This field therefore holds a frame type name
            // as text, not a FrameTypes.FrameType with attributes.
            @XmlElement(name = "frame_type", required = true)
            protected FrameType frameType;
            @XmlElement(name = "filename_parameter")
            protected FilenameParameter filenameParameter;
            protected Description description;
            // Integer wrappers keep an absent min or max as null, distinct from zero. With the
            // attributes min="1" max="-1" they read as 1 and -1.
            @XmlAttribute(name = "min")
            protected Integer min;
            @XmlAttribute(name = "max")
            protected Integer max;

            public FrameType getFrameType() { return frameType; }
            public void setFrameType(FrameType value) { frameType = value; }
            public FilenameParameter getFilenameParameter() { return filenameParameter; }
            public void setFilenameParameter(FilenameParameter value) { filenameParameter = value; }
            public Description getDescription() { return description; }
            public void setDescription(Description value) { description = value; }
            public Integer getMin() { return min; }
            public void setMin(Integer value) { min = value; }
            public Integer getMax() { return max; }
            public void setMax(Integer value) { max = value; }

            @XmlType(name = "") public static class FrameType extends Value { }
            @XmlType(name = "") public static class FilenameParameter extends Value { }
            @XmlType(name = "") public static class Description extends Value { }
        }
    }

    // Every output_frame is written before every extra_output_frame, whatever order they were
    // added in, because propOrder fixes the order of the two lists. Within each list, elements
    // follow the list order.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "outputFrame", "extraOutputFrame" })
    public static class Outputs {
        @XmlElement(name = "output_frame")
        protected List<OutputFrame> outputFrame;
        @XmlElement(name = "extra_output_frame")
        protected List<ExtraOutputFrame> extraOutputFrame;

        public List<OutputFrame> getOutputFrame() {
            if (outputFrame == null) {
                outputFrame = new ArrayList<OutputFrame>();
            }
            return outputFrame;
        }

        public List<ExtraOutputFrame> getExtraOutputFrame() {
            if (extraOutputFrame == null) {
                extraOutputFrame = new ArrayList<ExtraOutputFrame>();
            }
            return extraOutputFrame;
        }

        // Children are written as frame_type, default_name, filename_parameter and then
        // description, and only frame_type is required. format is an optional attribute that reads
        // as null when absent.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = { "frameType", "defaultName", "filenameParameter", "description" })
        public static class OutputFrame {
            @XmlElement(name = "frame_type", required = true)
            protected FrameType frameType;
            @XmlElement(name = "default_name")
            protected DefaultName defaultName;
            @XmlElement(name = "filename_parameter")
            protected FilenameParameter filenameParameter;
            protected Description description;
            @XmlAttribute(name = "format")
            protected String format;

            public FrameType getFrameType() { return frameType; }
            public void setFrameType(FrameType value) { frameType = value; }
            public DefaultName getDefaultName() { return defaultName; }
            public void setDefaultName(DefaultName value) { defaultName = value; }
            public FilenameParameter getFilenameParameter() { return filenameParameter; }
            public void setFilenameParameter(FilenameParameter value) { filenameParameter = value; }
            public Description getDescription() { return description; }
            public void setDescription(Description value) { description = value; }
            public String getFormat() { return format; }
            public void setFormat(String value) { format = value; }

            @XmlType(name = "") public static class FrameType extends Value { }
            @XmlType(name = "") public static class DefaultName extends Value { }
            @XmlType(name = "") public static class FilenameParameter extends Value { }
            @XmlType(name = "") public static class Description extends Value { }
        }

        // Has the same shape as OutputFrame but only frame_type and description children, so there
        // is no default_name or filename_parameter to read.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = { "frameType", "description" })
        public static class ExtraOutputFrame {
            @XmlElement(name = "frame_type", required = true)
            protected FrameType frameType;
            protected Description description;
            @XmlAttribute(name = "format")
            protected String format;

            public FrameType getFrameType() { return frameType; }
            public void setFrameType(FrameType value) { frameType = value; }
            public Description getDescription() { return description; }
            public void setDescription(Description value) { description = value; }
            public String getFormat() { return format; }
            public void setFormat(String value) { format = value; }

            @XmlType(name = "") public static class FrameType extends Value { }
            @XmlType(name = "") public static class Description extends Value { }
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Parameters {
        /**
         * With no explicit name, each repeated child is a parameter element placed directly inside
         * parameters. Uses the same lazy creation as the other list getters.
         */
        protected List<Parameter> parameter;

        public List<Parameter> getParameter() {
            if (parameter == null) {
                parameter = new ArrayList<Parameter>();
            }
            return parameter;
        }

        /**
         * name is a required attribute. optional is a Boolean attribute that reads as null, not
         * false, when absent. Children are written in the order default_value, type, description.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = { "defaultValue", "type", "description" })
        public static class Parameter {
            @XmlElement(name = "default_value")
            protected DefaultValue defaultValue;
            // Inside Parameter, Type resolves to the nested Parameter.Type text element, whose
            // text is read through getValue.
            protected Type type;
            protected Description description;
            @XmlAttribute(name = "name", required = true)
            protected String name;
            @XmlAttribute(name = "optional")
            protected Boolean optional;

            public String getName() { return name; }
            public void setName(String value) { name = value; }
            public Boolean isOptional() { return optional; }
            public void setOptional(Boolean value) { optional = value; }
            public DefaultValue getDefaultValue() { return defaultValue; }
            public void setDefaultValue(DefaultValue value) { defaultValue = value; }
            public Type getType() { return type; }
            public void setType(Type value) { type = value; }
            public Description getDescription() { return description; }
            public void setDescription(Description value) { description = value; }

            @XmlType(name = "") public static class DefaultValue extends Value { }
            @XmlType(name = "") public static class Type extends Value { }
            @XmlType(name = "") public static class Description extends Value { }
        }
    }
}
