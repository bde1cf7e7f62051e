package fr.torsator.ipag.sphere.object;

import fr.torsator.ipag.sphere.common.util.SphereStringUtils;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Maps the association_rules XML document through JAXB. Every field starts null, so an absent
 * element leaves its header, settings or list null rather than empty, and callers must check
 * before use.
 */
@XmlRootElement(name="association_rules")
public class AssociationRulesBean {
	
	private Header categHeader;
	private Header typeHeader;
	private Header techHeader;
	private Header idHeader;
	private Header modeHeader;
	private Header instHeader;
	private Header coroHeader;
	private Settings settings;
	/**
	 * Each ignore_import, rule or recipe child element adds one entry to its list, in document
	 * order. The getters return the stored list itself, not a copy.
	 */
	private List<IgnoreImport> ignoreImports;
	private List<Rule> rules;
	private List<Recipe> recipes;

    /**
     * @return the rules
     */
    @XmlElement(name="rule")
    public List<Rule> getRules() {
        return rules;
    }

    /**
     * @param rules the rules to set
     */
    public void setRules(List<Rule> rules) {
        this.rules = rules;
    }

    /**
     * @return the categHeader
     */
    @XmlElement(name="categ_header")
    public Header getCategHeader() {
        return categHeader;
    }

    /**
     * @param categHeader the categHeader to set
     */
    public void setCategHeader(Header categHeader) {
        this.categHeader = categHeader;
    }

    /**
     * @return the typeHeader
     */
    @XmlElement(name="type_header")
    public Header getTypeHeader() {
        return typeHeader;
    }

    /**
     * @param typeHeader the typeHeader to set
     */
    public void setTypeHeader(Header typeHeader) {
        this.typeHeader = typeHeader;
    }

    /**
     * @return the techHeader
     */
    @XmlElement(name="tech_header")
    public Header getTechHeader() {
        return techHeader;
    }

    /**
     * @param techHeader the techHeader to set
     */
    public void setTechHeader(Header techHeader) {
        this.techHeader = techHeader;
    }

    /**
     * @return the idHeader
     */
    @XmlElement(name="id_header")
    public Header getIdHeader() {
        return idHeader;
    }

    /**
     * @param idHeader the idHeader to set
     */
    public void setIdHeader(Header idHeader) {
        this.idHeader = idHeader;
    }

    /**
     * @return the settings
     */
    @XmlElement(name="settings")
    public Settings getSettings() {
        return settings;
    }

    /**
     * @param settings the settings to set
     */
    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    /**
     * @return the instHeader
     */
    @XmlElement(name="inst_header")
    public Header getInstHeader() {
        return instHeader;
    }

    /**
     * @param instHeader the instHeader to set
     */
    public void setInstHeader(Header instHeader) {
        this.instHeader = instHeader;
    }

    /**
     * @return the coroHeader
     */
    @XmlElement(name="coro_header")
    public Header getCoroHeader() {
        return coroHeader;
    }

    /**
     * @param coroHeader the coroHeader to set
     */
    public void setCoroHeader(Header coroHeader) {
        this.coroHeader = coroHeader;
    }

    /**
     * @return the modeHeader
     */
    @XmlElement(name="mode_header")
    public Header getModeHeader() {
        return modeHeader;
    }

    /**
     * @param modeHeader the modeHeader to set
     */
    public void setModeHeader(Header modeHeader) {
        this.modeHeader = modeHeader;
    }

    /**
     * @return the recipes
     */
    @XmlElement(name="recipe")
    public List<Recipe> getRecipes() {
        return recipes;
    }

    /**
     * @param recipes the recipes to set
     */
    public void setRecipes(List<Recipe> recipes) {
        this.recipes = recipes;
    }

    /**
     * @return the ignoreImports
     */
    @XmlElement(name="ignore_import")
    public List<IgnoreImport> getIgnoreImports() {
        return ignoreImports;
    }

    /**
     * @param ignoreImports the ignoreImports to set
     */
    public void setIgnoreImports(List<IgnoreImport> ignoreImports) {
        this.ignoreImports = ignoreImports;
    }

    /**
     * The comma-separated parts of value as a list that JAXB can clear and fill: each change is
     * joined again and handed to store, and an emptied list stores null.
     */
    private static List<String> commaSeparatedList(String value, Consumer<String> store) {
        final List<String> parts = value == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(value.split(",")));
        return new AbstractList<String>() {
            @Override
            public String get(int index) {
                return parts.get(index);
            }
            @Override
            public int size() {
                return parts.size();
            }
            @Override
            public String set(int index, String part) {
                String old = parts.set(index, part);
                store();
                return old;
            }
            @Override
            public void add(int index, String part) {
                parts.add(index, part);
                store();
            }
            @Override
            public String remove(int index) {
                String old = parts.remove(index);
                store();
                return old;
            }
            private void store() {
                store.accept(parts.isEmpty() ? null : SphereStringUtils.arrayToCommaDelimitedString(parts.toArray()));
            }
        };
    }

    /**
     * The namespace qualifies only the schema type name of this nested class. Element and
     * attribute names come from the getter annotations.
     */
    @XmlType(namespace="association_rules")
    public static class IgnoreImport {

        private String value;

        /**
         * @return the value
         */
        @XmlAttribute
        public String getValue() {
            return value;
        }

        /**
         * @param value the value to set
         */
        public void setValue(String value) {
            this.value = value;
        }

    }

    /**
     * A rule carries its own id as an attribute and its criteria as child elements. The id
     * attribute and the repeated id elements are separate properties.
     */
    @XmlType(namespace="association_rules")
    public static class Rule {

        private String id;
        /**
         * Each criteria list stays null when the rule has no element of that name.
         */
        private List<RuleItem> categs;
        private List<RuleItem> types;
        private List<RuleItem> techs;
        private List<RuleItem> ids;
        private List<RuleItem> modes;
        private List<RuleItem> coros;

        /**
         * @return the id
         */
        @XmlAttribute
        public String getId() {
            return id;
        }

        /**
         * @param id the id to set
         */
        public void setId(String id) {
            this.id = id;
        }

        /**
         * @return the categs
         */
        @XmlElement(name="categ")
        public List<RuleItem> getCategs() {
            return categs;
        }

        /**
         * @param categs the categs to set
         */
        public void setCategs(List<RuleItem> categs) {
            this.categs = categs;
        }

        /**
         * @return the types
         */
        @XmlElement(name="type")
        public List<RuleItem> getTypes() {
            return types;
        }

        /**
         * @param types the types to set
         */
        public void setTypes(List<RuleItem> types) {
            this.types = types;
        }

        /**
         * @return the techs
         */
        @XmlElement(name="tech")
        public List<RuleItem> getTechs() {
            return techs;
        }

        /**
         * @param techs the techs to set
         */
        public void setTechs(List<RuleItem> techs) {
            this.techs = techs;
        }

        /**
         * @return the ids
         */
        @XmlElement(name="id")
        public List<RuleItem> getIds() {
            return ids;
        }

        /**
         * @param ids the ids to set
         */
        public void setIds(List<RuleItem> ids) {
            this.ids = ids;
        }

        /**
         * @return the modes
         */
        @XmlElement(name="mode")
        public List<RuleItem> getModes() {
            return modes;
        }

        /**
         * @param modes the modes to set
         */
        public void setModes(List<RuleItem> modes) {
            this.modes = modes;
        }

        /**
         * @return the coros
         */
        @XmlElement(name="coro")
        public List<RuleItem> getCoros() {
            return coros;
        }

        /**
         * @param coros the coros to set
         */
        public void setCoros(List<RuleItem> coros) {
            this.coros = coros;
        }

    }

    @XmlType(namespace="association_rules")
    public static class RuleItem {

        private String value;
        /**
         * Wrapper Booleans keep an absent attribute as null, distinct from false. isBoth and
         * isStrict return that null, so unboxing the result to boolean throws
         * NullPointerException.
         */
        private Boolean both;
        private Boolean strict;

        /**
         * @return the value
         */
        @XmlAttribute
        public String getValue() {
            return value;
        }

        /**
         * @param value the value to set
         */
        public void setValue(String value) {
            this.value = value;
        }

        /**
         * @return the both
         */
        @XmlAttribute
        public Boolean isBoth() {
            return both;
        }

        /**
         * @param both the both to set
         */
        public void setBoth(Boolean both) {
            this.both = both;
        }

        /**
         * @return the strict
         */
        @XmlAttribute
        public Boolean isStrict() {
            return strict;
        }

        /**
         * @param strict the strict to set
         */
        public void setStrict(Boolean strict) {
            this.strict = strict;
        }

    }

    @XmlType(namespace="association_rules")
    public static class Header {

        private String value;

        /**
         * As in RuleItem, reg is null when the attribute is absent, and isReg passes that null on.
         */
        private Boolean reg;

        /**
         * @return the value
         */
        @XmlAttribute
        public String getValue() {
            return value;
        }

        /**
         * @param value the value to set
         */
        public void setValue(String value) {
            this.value = value;
        }

        /**
         * @return the reg
         */
        @XmlAttribute
        public Boolean isReg() {
            return reg;
        }

        /**
         * @param reg the reg to set
         */
        public void setReg(Boolean reg) {
            this.reg = reg;
        }
    }

    @XmlType(namespace="association_rules")
    public static class Settings {
        /**
         * Bound to the strict_search attribute and null when it is absent.
         */
        private Boolean strictSearch;

        /**
         * @return the strictSearch
         */
        @XmlAttribute(name="strict_search")
        public Boolean isStrictSearch() {
            return strictSearch;
        }

        /**
         * @param strictSearch the strictSearch to set
         */
        public void setStrictSearch(Boolean strictSearch) {
            this.strictSearch = strictSearch;
        }
    }

    @XmlType(namespace="association_rules")
    public static class Recipe {
        private String id;
        private String version;
        private String preset;
        private List<RecipeFrameType> frameTypes;
        /**
         * @return the id
         */
        @XmlAttribute
        public String getId() {
            return id;
        }
        /**
         * @param id the id to set
         */
        public void setId(String id) {
            this.id = id;
        }
        /**
         * @return the version
         */
        @XmlAttribute
        public String getVersion() {
            return version;
        }
        /**
         * @param version the version to set
         */
        public void setVersion(String version) {
            this.version = version;
        }
        /**
         * @return the preset
         */
        @XmlAttribute
        public String getPreset() {
            return preset;
        }
        /**
         * @param preset the preset to set
         */
        public void setPreset(String preset) {
            this.preset = preset;
        }
        /**
         * @return the frameTypes
         */
        @XmlElement(name="frame_type")
        public List<RecipeFrameType> getFrameTypes() {
            return frameTypes;
        }
        /**
         * @param frameTypes the frameTypes to set
         */
        public void setFrameTypes(List<RecipeFrameType> frameTypes) {
            this.frameTypes = frameTypes;
        }
    }

    @XmlType(namespace="association_rules")
    public static class RecipeFrameType {
        private List<RecipeAttribute> attributes;
        /**
         * include is the only storage for both the include attribute and the includes element,
         * which takes its name from the property by default. exclude works the same way.
         */
        private String include;
        private String exclude;
        /**
         * limit and autoLimit are kept as raw strings. Nothing here parses or checks them.
         */
        private String limit;
        private String autoLimit;
        /**
         * These two start false, so an absent attribute reads as false. An explicit null passed to
         * the setter is still stored, and the getter returns it.
         */
        private Boolean optional = false;
        private Boolean allowSameObsDate = false;
        /**
         * Null when the attribute is absent. No bounds are applied here.
         */
        private Integer range;
        /**
         * @return the attributes
         */
        @XmlElement(name="attribute")
        public List<RecipeAttribute> getAttributes() {
            return attributes;
        }
        /**
         * @param attributes the attributes to set
         */
        public void setAttributes(List<RecipeAttribute> attributes) {
            this.attributes = attributes;
        }
        /**
         * @return the include
         */
        @XmlAttribute
        public String getInclude() {
            return include;
        }
        /**
         * @param include the include to set
         */
        public void setInclude(String include) {
            this.include = include;
        }
        /**
         * @return the includes
         */
        @XmlElement
        public List<String> getIncludes() {

            // Splits on commas without trimming, so "a,b, c" gives ["a", "b", " c"]. Trailing
            // empty parts are dropped, and "" gives a one-element list holding "". Changes to the
            // list are written back to include, which is how JAXB fills it from includes elements.
            return commaSeparatedList(include, this::setInclude);
        }
        /**
         * @param includes the includes to set
         */
        public void setIncludes(List<String> includes) {
            // Overwrites include, so whichever of setInclude or setIncludes runs last decides the
            // value. Passing null clears it.
            if (includes == null)
                include = null;
            else
                include = SphereStringUtils.arrayToCommaDelimitedString(includes.toArray());
        }
        /**
         * @return the exclude
         */
        @XmlAttribute
        public String getExclude() {
            return exclude;
        }
        /**
         * @param exclude the exclude to set
         */
        public void setExclude(String exclude) {
            this.exclude = exclude;
        }
        /**
         * @return the excludes
         */
        @XmlElement
        public List<String> getExcludes() {
            // Applies the same split and write-back rules as getIncludes to exclude.
            return commaSeparatedList(exclude, this::setExclude);
        }
        /**
         * @param excludes the excludes to set
         */
        public void setExcludes(List<String> excludes) {
            // Shares exclude with setExclude. The last setter called wins, and null clears it.
            if (excludes == null)
                exclude = null;
            else
                exclude = SphereStringUtils.arrayToCommaDelimitedString(excludes.toArray());
        }
        /**
         * @return the limit
         */
        @XmlAttribute
        public String getLimit() {
            return limit;
        }
        /**
         * @param limit the limit to set
         */
        public void setLimit(String limit) {
            this.limit = limit;
        }
        /**
         * @return the autoLimit
         */
        @XmlAttribute
        public String getAutoLimit() {
            return autoLimit;
        }
        /**
         * @param autoLimit the autoLimit to set
         */
        public void setAutoLimit(String autoLimit) {
            this.autoLimit = autoLimit;
        }
        /**
         * @return the optional
         */
        @XmlAttribute
        public Boolean getOptional() {
            return optional;
        }
        /**
         * @param optional the optional to set
         */
        public void setOptional(Boolean optional) {
            this.optional = optional;
        }
        /**
         * @return the allowSameObsDate
         */
        @XmlAttribute
        public Boolean getAllowSameObsDate() {
            return allowSameObsDate;
        }
        /**
         * @param allowSameObsDate the allowSameObsDate to set
         */
        public void setAllowSameObsDate(Boolean allowSameObsDate) {
            this.allowSameObsDate = allowSameObsDate;
        }
        /**
         * @return the range
         */
        @XmlAttribute
        public Integer getRange() {
            return range;
        }
        /**
         * @param range the range to set
         */
        public void setRange(Integer range) {
            this.range = range;
        }
    }

    @XmlType(namespace="association_rules")
    public static class RecipeAttribute {
        /**
         * id holds the attribute form. getIds and setIds expose it as the ids element, split and
         * joined the same way as include.
         */
        private String id;
        private String restriction;
        private String use;
        private String replace;
        private String value;
        /**
         * Kept as raw strings. No parsing or checking happens here.
         */
        private String moreOrLess;
        /**
         * These three stay null when unset, but their getters turn null into false, so callers
         * never receive null.
         */
        private Boolean allowNull;
        private Boolean permissive;
        private Boolean negative;
        private Integer decimals;
        /**
         * @return the id
         */
        @XmlAttribute
        public String getId() {
            return id;
        }
        /**
         * @param id the id to set
         */
        public void setId(String id) {
            this.id = id;
        }
        /**
         * @return the ids
         */
        @XmlElement
        public List<String> getIds() {
            // The same comma split and write-back as getIncludes apply, so "x,y" gives ["x", "y"].
            return commaSeparatedList(id, this::setId);
        }
        /**
         * @param ids the ids to set
         */
        public void setIds(List<String> ids) {
            // Replaces id, so the attribute and element forms never hold separate values.
            if (ids == null)
                id = null;
            else
                id = SphereStringUtils.arrayToCommaDelimitedString(ids.toArray());
        }
        /**
         * @return the restriction
         */
        @XmlAttribute
        public String getRestriction() {
            return restriction;
        }
        /**
         * @param restriction the restriction to set
         */
        public void setRestriction(String restriction) {
            this.restriction = restriction;
        }
        /**
         * @return the use
         */
        @XmlAttribute
        public String getUse() {
            return use;
        }
        /**
         * @param use the use to set
         */
        public void setUse(String use) {
            this.use = use;
        }
        /**
         * @return the value
         */
        @XmlAttribute
        public String getValue() {
            return value;
        }
        /**
         * @param value the value to set
         */
        public void setValue(String value) {
            this.value = value;
        }
        /**
         * @return the moreOrLess
         */
        @XmlAttribute
        public String getMoreOrLess() {
            return moreOrLess;
        }
        /**
         * @param moreOrLess the moreOrLess to set
         */
        public void setMoreOrLess(String moreOrLess) {
            this.moreOrLess = moreOrLess;
        }
        /**
         * @return the allowNull
         */
        @XmlAttribute
        public Boolean getAllowNull() {
            if (allowNull == null)
                return false;
            return allowNull;
        }
        /**
         * @param allowNull the allowNull to set
         */
        public void setAllowNull(Boolean allowNull) {
            this.allowNull = allowNull;
        }
        /**
         * @return the permissive
         */
        @XmlAttribute
        public Boolean getPermissive() {
            if (permissive == null)
                return false;
            return permissive;
        }
        /**
         * @param permissive the permissive to set
         */
        public void setPermissive(Boolean permissive) {
            this.permissive = permissive;
        }
        /**
         * @return the negative
         */
        @XmlAttribute
        public Boolean getNegative() {
            if (negative == null)
                return false;
            return negative;
        }
        /**
         * @param negative the negative to set
         */
        public void setNegative(Boolean negative) {
            this.negative = negative;
        }
        /**
         * @return the replace
         */
        @XmlAttribute
        public String getReplace() {
            return replace;
        }
        /**
         * @param replace the replace to set
         */
        public void setReplace(String replace) {
            this.replace = replace;
        }
        /**
         * @return the decimals
         */
        @XmlAttribute
        public Integer getDecimals() {
            return decimals;
        }
        /**
         * @param decimals the decimals to set
         */
        public void setDecimals(Integer decimals) {
            this.decimals = decimals;
        }
    }
}
