/*
 * Describes one browse request and its answer as a JAXB document rooted at browseprocess. Callers
 * build a level-by-level path with addPath, which appends a level type to treeType and a segment
 * to explorePath together. They add filter names with addFilter, and set or read the result items,
 * sort, limit and offset through plain accessors. The string constants are fixed keys grouped into
 * headers, extended attributes, filters and switches, each equal to its own identifier except
 * RECIPE_PRESET. Nested Item holds one result entry, with its value, optional id and leaf flag
 * written as XML attributes.
 */
package fr.torsator.ipag.sphere.object;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB maps the public getter and setter pairs here and leaves out any property that is null. An
 * otherwise empty bean still marshals includeProducerStatus="false", because that field starts as
 * false.
 */
@XmlRootElement(name = "browseprocess")
public class BrowseProcessBean {

	/**
	 * Slash-joined segment values built by addPath. It stays null until the first accepted addPath
	 * call or setExplorePath, and when built by addPath it always begins with a slash, e.g.
	 * "/b1/42".
	 */
	private String explorePath;
	/**
	 * Result entries; nothing in this class fills or clears the list, it is only replaced through
	 * setItemsList.
	 */
	private List<Item> itemsList;
	// Path
	private List<String> treeType; // Type for each level must match
	/**
	 * Filter names in insertion order; duplicates are kept, and the list stays null until the
	 * first non-null addFilter call or setTreeFilters.
	 */
	private List<String> treeFilters; // Items to filter out
	/**
	 * Starts as false rather than null, so it is written as an attribute unless a caller sets it
	 * to null.
	 */
	private Boolean includeProducerStatus = false;
	/**
	 * sort, limit and offset are stored exactly as given, with no range or format check in this
	 * class; a null one is simply absent from the XML.
	 */
	private String sort;
	private Integer limit;
	private Integer offset;

	/// *************************************** HEADERS

	// Date = Process Date
	public static final String PROCESS_DATE = "PROCESS_DATE";
	public static final String PROCESS_DATE_YEAR = "PROCESS_DATE_YEAR";
	public static final String PROCESS_DATE_YEAR_MONTH = "PROCESS_DATE_YEAR_MONTH";
	public static final String PROCESS_DATE_MONTH = "PROCESS_DATE_MONTH";
	public static final String PROCESS_DATE_DAY = "PROCESS_DATE_DAY";

	// Observation
	public static final String OBSERVATION_DATE = "OBSERVATION_DATE";
	public static final String OBSERVATION_DATE_YEAR = "OBSERVATION_DATE_YEAR";
	public static final String OBSERVATION_DATE_YEAR_MONTH = "OBSERVATION_DATE_YEAR_MONTH";
	public static final String OBSERVATION_DATE_MONTH = "OBSERVATION_DATE_MONTH";
	public static final String OBSERVATION_DATE_DAY = "OBSERVATION_DATE_DAY";

	// Observation date (from night start), like SPHERE Raw
	public static final String OBS_NIGHT_DATE = "OBS_NIGHT_DATE";
	public static final String OBS_NIGHT_DATE_YEAR = "OBS_NIGHT_DATE_YEAR";
	public static final String OBS_NIGHT_DATE_YEAR_MONTH = "OBS_NIGHT_DATE_YEAR_MONTH";
	public static final String OBS_NIGHT_DATE_MONTH = "OBS_NIGHT_DATE_MONTH";
	public static final String OBS_NIGHT_DATE_DAY = "OBS_NIGHT_DATE_DAY";

	// ID of the raw observation
	public static final String OBS_ID = "OBS_ID";

	// List of batches (mandaory for search path)
	public static final String BATCH_NAME = "BATCH_NAME";
	public static final String BATCH_ID = "BATCH_ID";

	// Using recipe name
	public static final String RECIPE = "RECIPE";
	public static final String RECIPE_NAME = "RECIPE_NAME";

	public static final String PIPELINE_VERSION = "PIPELINE_VERSION";
	public static final String DATA_PIPELINE_VERSION = "DATA_PIPELINE_VERSION";
	public static final String WORKFLOW_PIPELINE_VERSION = "WORKFLOW_PIPELINE_VERSION";

	/**
	 * The value is "PRESET", not the constant's own name, so code that matches on the string must
	 * use that value.
	 */
	public static final String RECIPE_PRESET = "PRESET";
	public static final String INSTRUMENT = "INSTRUMENT";

	// Process
	public static final String PROCESS_NUMBER = "PROCESS_NUMBER";

	public static final String PROCESS_LIST = "PROCESS_LIST";

	public static final String PROCESS_STATUS = "PROCESS_STATUS";
	public static final String PROCESS_VALIDATION_STATUS = "PROCESS_VALIDATION_STATUS";

	public static final String PROCESS_ID = "PROCESS_ID";

	public static final String STANDARD = "STANDARD";
	public static final String WORKFLOW = "WORKFLOW";

	public static final String WORKFLOW_PRESET = "WORKFLOW_PRESET";
	public static final String WORKFLOW_STEP = "WORKFLOW_STEP";
	public static final String WORKFLOW_RECIPE = "WORKFLOW_RECIPE";

	public static final String USER_EMAIL = "USER_EMAIL";
	public static final String USER = "USER";

	public static final String CURRENT_WORKSPACE = "CURRENT_WORKSPACE";

	public static final String WORKSPACE = "WORKSPACE";
	public static final String WORKSPACE_GROUP = "WORKSPACE_GROUP";

	// Data
	public static final String DATA_FRAME_TYPE = "DATA_FRAME_TYPE";
	public static final String DATA_FILE_ID = "DATA_FILE_ID";
	public static final String DATA_IN_OUT = "DATA_IN_OUT";

	// Products
	// Target

	public static final String TARGET_IDENTIFIER = "TARGET_IDENTIFIER";
	public static final String TARGET_NAME = "TARGET_NAME";
	public static final String STAR_SPECTRAL_TYPE = "STAR_SPECTRAL_TYPE";
	public static final String STAR_SIMPLIFIED_SPECTRAL_TYPE = "STAR_SIMPLIFIED_SPECTRAL_TYPE";
	public static final String STAR_LUMINOSITY = "STAR_LUMINOSITY";
	public static final String STAR_MAG_G = "STAR_MAG_G";
	public static final String STAR_MAG_H = "STAR_MAG_H";
	public static final String STAR_MAG_K = "STAR_MAG_K";
	public static final String STAR_PARALLAX = "STAR_PARALLAX";
	public static final String OBJECT = "OBJECT";
	public static final String COORD_RA = "COORD_RA";
	public static final String COORD_DEC = "COORD_DEC";

	// Instrument
	public static final String INSTRUMENT_FILTER = "INSTRUMENT_FILTER";

	// Observation
	public static final String EXP_TIME = "EXP_TIME";

	// Instrument
	public static final String PI_COI_NAME = "PI_COI_NAME";

	// Instrument
	public static final String PROG_ID = "PROG_ID";

	// Instrument
	public static final String DEROTATOR_MODE = "DEROTATOR_MODE";

	// Instrument
	public static final String MJD_OBS = "MJD_OBS";

	// *************************************** HEADERS END

	// *************************************** EXTENDED ATTRIBUTES

	// Extended attributes
	public static final String EXTENDED_ATTRIBUTE = "EXTENDED_ATTRIBUTE";
	// Technical launcher for workflows
	public static final String LAUNCHER = "LAUNCHER";
	// Full name of the launcher, ex: sphere.reflex
	public static final String LAUNCHER_TYPE = "LAUNCHER_TYPE";
	// Server used to run the workflow
	public static final String RUN_SERVER = "RUN_SERVER";

	// *************************************** EXTENDED ATTRIBUTES END

	// *************************************** FILTERS

	// Filter by recipe current version
	public static final String FILTER_PIPELINE_CURRENT_VERSION = "FILTER_PIPELINE_CURRENT_VERSION";
	// Filter out hidden recipes
	public static final String FILTER_NO_HIDDEN_RECIPES = "FILTER_NO_HIDDEN_RECIPES";
	
	// Filter by workflow current version
	public static final String FILTER_PIPELINE_WORKFLOW_CURRENT_VERSION = "FILTER_PIPELINE_WORKFLOW_CURRENT_VERSION";
	
	
	// Filter for processes following rules that need validation
	public static final String FILTER_PROCESS_NEED_VALIDATION = "FILTER_PROCESS_NEED_VALIDATION";

	// Filter to exclude re-processed processes
	public static final String FILTER_PROCESS_EXCLUDE_REPROCESSED = "FILTER_PROCESS_EXCLUDE_REPROCESSED";

	// Restrict browsing process to current user
	public static final String FILTER_RESTRICT_USER = "FILTER_RESTRICT_USER";

	// Restrict browsing process to current workspace
	public static final String FILTER_NO_WORKSPACE = "FILTER_NO_WORKSPACE";

	// *************************************** FILTERS END

	// *************************************** SWITCHES

	// Switch to producer list instead of process list
	public static final String SWITCH_PRODUCER_LIST = "SWITCH_PRODUCER_LIST";

	// Switch to consumer list instead of process list
	public static final String SWITCH_CONSUMER_LIST = "SWITCH_CONSUMER_LIST";

	// *************************************** SWITCHES END

	public void addPath(final String type, final Object value) {
		// A null type or value drops the whole call, so this method always grows treeType and
		// explorePath together or not at all.
		if (type == null || value == null)
			return;
		// treeType is created lazily, so a fresh bean returns null, not an empty list, from
		// getTreeType.
		if (treeType == null)
			treeType = new LinkedList<>();
		treeType.add(type);
		// Starting from an empty string matters because concatenating onto a null String would
		// produce a leading "null" text.
		if (explorePath == null)
			explorePath = "";
		// The value becomes text through string concatenation, so any object's toString is used.
		// For example addPath(BATCH_NAME, "b1") then addPath(PROCESS_ID, 42L) gives "/b1/42" with
		// treeType [BATCH_NAME, PROCESS_ID]. A value that itself contains a slash adds more
		// apparent segments than treeType has entries.
		explorePath += "/" + value;
	}

	/**
	 * Appends one filter name: a null is ignored, the list is created on first use, and there is
	 * no duplicate check.
	 */
	public void addFilter(final String treeFilter) {
		if (treeFilter == null)
			return;
		if (treeFilters == null)
			treeFilters = new LinkedList<>();
		treeFilters.add(treeFilter);
	}

	/**
	 * Gives the nested type an explicit schema type name; all three properties are XML attributes,
	 * so a null one is just missing from its element.
	 */
	@XmlType(name = "browseprocess_item")
	public static class Item {

		/**
		 * value is text in both cases its comment names, while id is a separate Long; either may
		 * be null independently.
		 */
		private String value; // id (num) or text value
		private Long id;  //id if needed
		private Boolean leaf; // leaf boolean

		@XmlAttribute
		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		@XmlAttribute
		public Boolean isLeaf() {
			return leaf;
		}

		public void setLeaf(Boolean leaf) {
			this.leaf = leaf;
		}

		@XmlAttribute
		public Long getId() {
			return id;
		}

		public void setId(Long id) {
			this.id = id;
		}
	}

	@XmlAttribute
	public String getExplorePath() {
		return explorePath;
	}

	/**
	 * Replaces the path string wholesale without touching treeType, so the number of segments and
	 * level types can differ afterwards; the same holds for setTreeType.
	 */
	public void setExplorePath(String explorePath) {
		this.explorePath = explorePath;
	}

	/**
	 * Each Item becomes a repeated itemsList element with no wrapper element, since no
	 * XmlElementWrapper is declared.
	 */
	@XmlElement
	public List<Item> getItemsList() {
		return itemsList;
	}

	public void setItemsList(List<Item> itemsList) {
		this.itemsList = itemsList;
	}

	/**
	 * One treeType element per level, in the same order as the segments of explorePath when both
	 * were built with addPath.
	 */
	@XmlElement
	public List<String> getTreeType() {
		return treeType;
	}

	public void setTreeType(List<String> treeType) {
		this.treeType = treeType;
	}

	/**
	 * Written as repeated treeFilters elements in insertion order, or not at all when the list is
	 * null.
	 */
	@XmlElement
	public List<String> getTreeFilters() {
		return treeFilters;
	}

	public void setTreeFilters(List<String> treeFilters) {
		this.treeFilters = treeFilters;
	}

	/**
	 * This and the following sort, limit and offset properties are attributes on the root element
	 * rather than child elements.
	 */
	@XmlAttribute
	public Boolean getIncludeProducerStatus() {
		return includeProducerStatus;
	}

	public void setIncludeProducerStatus(Boolean includeProducerStatus) {
		this.includeProducerStatus = includeProducerStatus;
	}

	@XmlAttribute
	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	@XmlAttribute
	public Integer getLimit() {
		return limit;
	}

	public void setLimit(Integer limit) {
		this.limit = limit;
	}

	@XmlAttribute
	public Integer getOffset() {
		return offset;
	}

	public void setOffset(Integer offset) {
		this.offset = offset;
	}

}
