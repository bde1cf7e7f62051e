/*
 * Holds the state of one browse request and its reply, marshalled by JAXB as a "browse" root
 * element. The reply is a path of tree levels, the filters applied, file and directory listings,
 * FITS-style header and extension rows, child items, and sort and paging settings. addPath builds
 * the path string and the parallel treeType list in step. addFilter adds to the filter list, and
 * setFromImportBean copies listing data from an ImportBean into fresh nested objects.
 * getExtDataHeaders then selects the stored header rows that belong to one extension number.
 */
package fr.torsator.ipag.sphere.object;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

@XmlRootElement(name="browse")
public class BrowseBean {
    
    /* DATAS FIELDS */
    private List<BrowseBean.DataFile> dataFiles;
    /**
     * Slash-separated path such as "/a/7", with one segment appended per accepted addPath call;
     * setFromImportBean replaces it outright, including with null.
     */
    private String dataBrowse;
    /**
     * setFromImportBean assigns this directly from the ImportBean, so both beans then refer to the
     * same list object.
     */
    private List<String> extFilters;
    /**
     * Directory listing entries, built the same way as dataFiles and using the same DataFile type.
     */
    private List<BrowseBean.DataFile> dataDirFiles;
    /**
     * Header rows across all extensions; getExtDataHeaders filters this list by each row's
     * extNumber.
     */
    private List<BrowseBean.DataHeader> dataHeaders;
    private List<BrowseBean.DataExtension> dataExtensions;
    /**
     * Child nodes of the current tree position; only setItemsList fills it, since no other method
     * here writes it.
     */
    private List<BrowseBean.Item> itemsList;
    /**
     * One entry per accepted addPath call, so index i names the kind of the (i+1)th segment of
     * dataBrowse, as long as both are changed only through addPath.
     */
    private List<String> treeType;
    /**
     * Filter keys collected by addFilter in call order; the list stays null until the first
     * non-null filter is added.
     */
    private List<String> treeFilters;
    /**
     * Boxed, so it can be null as well as true or false; it is exposed through
     * isRestrictedFitsKeywords as an XML attribute.
     */
    private Boolean restrictedFitsKeywords;
    
    /**
     * sort, limit and offset are boxed and stay null until set; they are marshalled as attributes
     * of the browse element.
     */
    private String sort;
    private Integer limit;
    private Integer offset;
    
    /**
     * Each constant below holds a string equal to its own name, so comparisons against these keys
     * are plain string equality on that name.
     */
    public final static String FS = "FS";
    
    /* TIME CONSTANTS */
    public final static String FILE_DATE = "FILE_DATE";
    public final static String DATE = "DATE";
    public final static String DATE_YEAR = "DATE_YEAR";
    public final static String DATE_YEAR_MONTH = "DATE_YEAR_MONTH";
    public final static String DATE_MONTH = "DATE_MONTH";
    public final static String DATE_DAY  = "DATE_DAY";
    public final static String DATE_OBS = "DATE_OBS";
    public final static String DATE_OBS_YEAR_MONTH = "DATE_OBS_YEAR_MONTH";
    public final static String DATE_OBS_NIGHT = "DATE_OBS_NIGHT";
    public final static String DATE_OBS_NIGHT_YEAR_MONTH = "DATE_OBS_NIGHT_YEAR_MONTH";
    public final static String NEAREST_DATE = "NEAREST_DATE";
    public final static String NEAREST_DATE_OBS = "NEAREST_DATE_OBS";
    public final static String NEAREST_DATE_OBS_NIGHT = "NEAREST_DATE_OBS_NIGHT";
    
    /* INSTRUMENTATION CONSTANTS */
    public final static String INSTRUMENT = "INSTRUMENT";
    public final static String FRAME_TYPE = "FRAME_TYPE";
    public final static String DATA_TYPE = "DATA_TYPE";
    public final static String DATA_ID = "DATA_ID";
    public final static String ITERATION = "ITERATION";
    public final static String STANDARD = "STANDARD";
    
    /* PIPELINE CONSTANTS */
    public final static String PROCESS_ID = "PROCESS_ID";
    public final static String PIPELINE_VERSION = "PIPELINE_VERSION";
    public final static String PIPELINE_RESTRICT = "PIPELINE_RESTRICT";
    public final static String RECIPE = "RECIPE";
    public final static String RECIPE_NAME = "RECIPE_NAME";
    public final static String WORKFLOW = "WORKFLOW";
    public final static String FILE_NUMBER = "FILE_NUMBER";
    public final static String FILE_ID = "FILE_ID";
    public final static String FILE_NAME = "FILE_NAME";
    public final static String FILE_STATUS = "FILE_STATUS";
    public final static String FILE_IDS = "FILE_IDS";
    public final static String FILE_COMPRESSION = "FILE_COMPRESSION";
    public final static String RAW_REDUCED = "RAW_REDUCED";
    public final static String IN_OUT = "IN_OUT";
    
    /* USER SESSION CONSTANTS */
    public final static String USER_EMAIL = "USER_EMAIL";
    public final static String USER = "USER";
    public final static String CURRENT_WORKSPACE = "CURRENT_WORKSPACE";
    
    /* PERSONAL WORKSPACE CONSTANTS */
    public final static String WORKSPACE = "WORKSPACE";
    public final static String WORKSPACE_GROUP = "WORKSPACE_GROUP";
    
    /* TARGET CONSTANTS */
    public final static String TARGET_IDENTIFIER = "TARGET_IDENTIFIER";
    public final static String TARGET = "TARGET";
    public final static String STAR_SPECTRAL_TYPE = "STAR_SPECTRAL_TYPE";
    public final static String STAR_SIMPLIFIED_SPECTRAL_TYPE = "STAR_SIMPLIFIED_SPECTRAL_TYPE";
    public final static String STAR_SIMPLIFIED_SPECTRAL_TYPE_VALUE = "STAR_SIMPLIFIED_SPECTRAL_TYPE_VALUE";
    public final static String STAR_LUMINOSITY = "STAR_LUMINOSITY";
    public final static String STAR_LUMINOSITY_VALUE = "STAR_LUMINOSITY_VALUE";
    public final static String STAR_MAG_G = "STAR_MAG_G";
    public final static String STAR_MAG_H = "STAR_MAG_H";
    public final static String STAR_MAG_K = "STAR_MAG_K";
    public final static String STAR_PARALLAX = "STAR_PARALLAX";
    public final static String TARGET_NAME = "TARGET_NAME";
    public final static String OBJECT = "OBJECT";
    public final static String COORD_RA = "COORD_RA";
    public final static String COORD_DEC = "COORD_DEC";
    
    /* FITS KEYWORDS PHASE 3 CONTRAINTS */
    public final static String INSTRUMENT_FILTER = "INSTRUMENT_FILTER";
    public final static String EXP_TIME = "EXP_TIME";
    public final static String PI_COI_NAME = "PI_COI_NAME";
    public final static String PROG_ID = "PROG_ID";
    public final static String OBS_ID = "OBS_ID";
    public final static String DPR_TYPE = "DPR_TYPE";
    public final static String DPR_TECH = "DPR_TECH";
    public final static String DPR_CATEG = "DPR_CATEG";
    public final static String PRO_TYPE = "PRO_TYPE";
    public final static String PRO_TECH = "PRO_TECH";
    public final static String PRO_CATEG = "PRO_CATEG";
    public final static String NEUTRAL_DENSITY = "NEUTRAL_DENSITY";
    public final static String NDIT = "NDIT";
    public final static String READOUT_MODE = "READOUT_MODE";
    public final static String CORONOGRAPHY = "CORONOGRAPHY";
    public final static String DEROTATOR_MODE = "DEROTATOR_MODE";
    public final static String MJD_OBS = "MJD_OBS";
    
    /* STORAGE CONSTANTS */
    public final static String CONTAINER_ID = "CONTAINER_ID";
    public final static String STORAGE = "STORAGE";
    public final static String STORAGE_FULL = "STORAGE_FULL";
    public final static String STORAGE_TYPE = "STORAGE_TYPE";
    public final static String ARCHIVE_STATE = "ARCHIVE_STATE";
    public final static String NAXIS1 = "NAXIS1";
    public final static String NAXIS2 = "NAXIS2";
    public final static String NAXIS3 = "NAXIS3";
    
    /* REDUCTION FIELDS */
    public final static String REDUCTION_ID = "REDUCTION_ID";
    public final static String ANY_REDUCTION_ID = "ANY_REDUCTION_ID";
    public final static String REDUCTION_STATE = "REDUCTION_STATE";
    public final static String PARENT_PROCESS_ID = "PARENT_PROCESS_ID";
    public final static String PARENT_PROCESS_ID_OR_RAW = "PARENT_PROCESS_ID_OR_RAW";
    public final static String PARENT_BATCH_ID = "PARENT_BATCH_ID";
    public final static String PARENT_BATCH_ID_OR_RAW = "PARENT_BATCH_ID_OR_RAW";
    
    /* EXTENDED ATTRIBUTE FIELDS */
    public final static String EXTENDED_ATTRIBUTE = "EXTENDED_ATTRIBUTE";
    
    /* OTHER FIELDS */
    public final static String ESO_DP_ID = "ESO_DP_ID";
    
    /* FILTERING FIELDS */
    public final static String FILTER_PIPELINE_CURRENT_VERSION = "FILTER_PIPELINE_CURRENT_VERSION";
    public final static String FILTER_FILE_EXISTS = "FILTER_FILE_EXISTS";
    public final static String FILTER_FILE_EXISTS_OR_DIRTY = "FILTER_FILE_EXISTS_OR_DIRTY";
    public final static String FILTER_FILE_NOT_DIRTY = "FILTER_FILE_NOT_DIRTY";
    public final static String FILTER_FILE_NOT_ERROR = "FILTER_FILE_NOT_ERROR";
    public final static String FILTER_FILE_EXCLUDE_TEMPORARY = "FILTER_FILE_EXCLUDE_TEMPORARY";
    public final static String FILTER_RESTRICT_USER = "FILTER_RESTRICT_USER";
    public final static String FILTER_REDUCED_STANDARD = "FILTER_REDUCED_STANDARD";
    public final static String FILTER_NO_RADEC = "FILTER_NO_RADEC";
    public final static String FILTER_HAS_RADEC = "FILTER_HAS_RADEC";
    
    /* REDUCTION DISPLAY COLUMNS */
    public final static String COLUMNS_REDUCTION_LEVEL = "COLUMNS_REDUCTION_LEVEL";
    
    /**
     * Inner class for sub responses.
     */
    @XmlType(name="browse_item")
    public static class Item {
        /**
         * Item is marshalled under the XML type name browse_item, with value, id and leaf all
         * written as attributes of the item element rather than as child elements.
         */
        private String value;
        private Long id;
        private Boolean leaf;
        
        /**
         * Marking the getter places value in the element's attribute list; the setter below has no
         * annotation and is paired with it by the bean property name.
         */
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
    
    /**
     * Inner class for dataDirFiles and dataFiles responses.
     */
    @XmlType(namespace="browse")
    public static class DataFile {
        /**
         * DataFile is used for both dataFiles and dataDirFiles; all five properties are
         * attributes.
         */
        private String name;
        private String frameType;
        private Boolean directory;
        private String status;
        /**
         * setFromImportBean does not copy this flag, so entries built there keep isIteration null
         * until setIsIteration is called.
         */
        private Boolean isIteration;
        
        @XmlAttribute
        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
        @XmlAttribute
        public String getFrameType() {
            return frameType;
        }
        public void setFrameType(String frameType) {
            this.frameType = frameType;
        }
        @XmlAttribute
        public Boolean isDirectory() {
            return directory;
        }
        public void setDirectory(Boolean directory) {
            this.directory = directory;
        }
        @XmlAttribute
        public String getStatus() {
            return status;
        }
        public void setStatus(String status) {
            this.status = status;
        }
        @XmlAttribute
        public Boolean getIsIteration() {
            return isIteration;
        }
        public void setIsIteration(Boolean isIteration) {
            this.isIteration = isIteration;
        }
    }
    
    /**
     * Inner class for dataHeaders responses.
     */
    @XmlType(namespace="browse")
    public static class DataHeader {
        /**
         * extNumber ties a header row to its extension; getExtDataHeaders calls equals on it, so
         * every stored row must have a non-null extNumber when that method runs.
         */
        private Integer extNumber;
        private String header;
        private String value;
        private String comment;
        
        @XmlAttribute
        public Integer getExtNumber() {
            return extNumber;
        }
        public void setExtNumber(Integer extNumber) {
            this.extNumber = extNumber;
        }
        @XmlAttribute
        public String getHeader() {
            return header;
        }
        public void setHeader(String header) {
            this.header = header;
        }
        @XmlAttribute
        public String getValue() {
            return value;
        }
        public void setValue(String value) {
            this.value = value;
        }
        @XmlAttribute
        public String getComment() {
            return comment;
        }
        public void setComment(String comment) {
            this.comment = comment;
        }
    }
    
    /**
     * Inner class for dataExtension responses.
     */
    @XmlType(namespace="browse")
    public static class DataExtension {
        /**
         * Per-extension description; number is the extension index, the same kind of value
         * DataHeader.extNumber carries.
         */
        private Integer number;
        private String extClass;
        private String productCat;
        private String extType;
        
        @XmlAttribute
        public Integer getNumber() {
            return number;
        }
        public void setNumber(Integer number) {
            this.number = number;
        }
        @XmlAttribute
        public String getExtClass() {
            return extClass;
        }
        public void setExtClass(String extClass) {
            this.extClass = extClass;
        }
        @XmlAttribute
        public String getExtType() {
            return extType;
        }
        public void setExtType(String extType) {
            this.extType = extType;
        }
        @XmlAttribute
        public String getProductCat() {
            return productCat;
        }
        public void setProductCat(String productCat) {
            this.productCat = productCat;
        }
    }
    
    /**
     * Appends one path level; a null type or null value makes the call do nothing, so treeType and
     * dataBrowse never get out of step through this method.
     */
    public void addPath(String type, Object value){
        if(type == null || value == null){
            return;
        }
        // The list is created lazily, so a bean that never receives a path leaves treeType null
        // and omits it from the XML.
        if(treeType == null){
            treeType = new LinkedList<String>();
        }
        treeType.add(type);
        // Starting from "" matters because concatenating onto a null String would produce a
        // literal "null" prefix such as "null/7".
        if(dataBrowse == null){
            dataBrowse = "";
        }
        // The value is converted by string concatenation, so a Long 7 becomes "7"; for example
        // addPath(INSTRUMENT, "a") then addPath(DATA_ID, 7L) yields "/a/7" with treeType
        // [INSTRUMENT, DATA_ID].
        dataBrowse += "/"+value;
    }
    
    /**
     * Appends one filter key; null is ignored, and duplicates are kept because the list does no
     * checking.
     */
    public void addFilter(String treeFilter){
        if(treeFilter == null){
            return;
        }
        if(treeFilters == null){
            treeFilters = new LinkedList<String>();
        }
        treeFilters.add(treeFilter);
    }
    
    /**
     * Copies listing data from importBean field by field into new BrowseBean objects; a null
     * importBean throws NullPointerException on the first getter call.
     */
    public void setFromImportBean(ImportBean importBean){

        // Each of the four lists is rebuilt only when the source list is non-null; a null source
        // list leaves the matching field of this bean untouched.
        if(importBean.getDataFiles() != null){
            List<BrowseBean.DataFile> dataFiles = new LinkedList<BrowseBean.DataFile>();
            for(ImportBean.DataFile df : importBean.getDataFiles()){
                // Only name, directory, frameType and status are carried over; isIteration is left
                // at its default null.
                BrowseBean.DataFile dataFile = new BrowseBean.DataFile();
                dataFile.setName(df.getName());
                dataFile.setDirectory(df.isDirectory());
                dataFile.setFrameType(df.getFrameType());
                dataFile.setStatus(df.getStatus());
                dataFiles.add(dataFile);
            }
            this.setDataFiles(dataFiles);
        }
        
        // Directory entries go through the same four-property copy as the file entries above, into
        // a separate list.
        if(importBean.getDataDirFiles() != null){
            List<BrowseBean.DataFile> dataDirFiles = new LinkedList<BrowseBean.DataFile>();
            for(ImportBean.DataFile ddf : importBean.getDataDirFiles()){
                BrowseBean.DataFile dataDirFile = new BrowseBean.DataFile();
                dataDirFile.setName(ddf.getName());
                dataDirFile.setDirectory(ddf.isDirectory());
                dataDirFile.setFrameType(ddf.getFrameType());
                dataDirFile.setStatus(ddf.getStatus());
                dataDirFiles.add(dataDirFile);
            }
            this.setDataDirFiles(dataDirFiles);
        }
        
        // Header rows keep their extNumber, so getExtDataHeaders still works on the copied list.
        if(importBean.getDataHeaders() != null){
            List<BrowseBean.DataHeader> dataHeaders = new LinkedList<BrowseBean.DataHeader>();
            for(ImportBean.DataHeader dh : importBean.getDataHeaders()){
                BrowseBean.DataHeader dataHeader = new BrowseBean.DataHeader();
                dataHeader.setHeader(dh.getHeader());
                dataHeader.setValue(dh.getValue());
                dataHeader.setComment(dh.getComment());
                dataHeader.setExtNumber(dh.getExtNumber());
                dataHeaders.add(dataHeader);
            }
            this.setDataHeaders(dataHeaders);
        }
        
        if(importBean.getDataExtensions() != null){
            List<DataExtension> dataExtensions = new LinkedList<BrowseBean.DataExtension>();
            for(ImportBean.DataExtension de : importBean.getDataExtensions()){
                BrowseBean.DataExtension dataExtension = new BrowseBean.DataExtension();
                dataExtension.setExtClass(de.getExtClass());
                dataExtension.setExtType(de.getExtType());
                dataExtension.setNumber(de.getNumber());
                dataExtension.setProductCat(de.getProductCat());
                dataExtensions.add(dataExtension);
            }
            this.setDataExtensions(dataExtensions);
        }
        
        // These two are assigned unconditionally, so a null in importBean clears any path built
        // with addPath; treeType is not changed here.
        this.setDataBrowse(importBean.getDataBrowse());
        this.setExtFilters(importBean.getExtFilters());
    }
    
    /**
     * Returns a new LinkedList holding the rows of dataHeaders whose extNumber equals extNumber,
     * in their stored order; the returned list is never null, and changes to it do not alter
     * dataHeaders.
     */
    public List<DataHeader> getExtDataHeaders(final Integer extNumber){
        List<DataHeader> headers = new LinkedList<DataHeader>();
        CollectionUtils.select(this.dataHeaders,
                new Predicate() {

                    // The anonymous Predicate keeps the wanted number in its own field, set
                    // through setNumber, which returns this so it can be configured inline in the
                    // select call.
                    private Integer number;
                    
                    public Predicate setNumber(Integer number) {
                        this.number = number;
                        return this;
                    }

                    @Override
                    public boolean evaluate(Object object) {
                        // The instanceof check guards the cast because the raw Predicate receives
                        // Object. Integer.equals(null) is false, so a null extNumber argument
                        // matches no row, while a row whose own extNumber is null throws
                        // NullPointerException.
                        return object instanceof DataHeader && ((DataHeader) object).getExtNumber().equals(number);
                    }
                }.setNumber(extNumber), headers);
        
        return headers;
    }
    
    @XmlElement
    public List<BrowseBean.DataFile> getDataFiles() {
        return dataFiles;
    }
    public void setDataFiles(List<BrowseBean.DataFile> dataFiles) {
        this.dataFiles = dataFiles;
    }
    /**
     * The path string is an attribute, so the whole "/a/7" form travels as a single attribute
     * value.
     */
    @XmlAttribute
    public String getDataBrowse() {
        return dataBrowse;
    }
    public void setDataBrowse(String dataBrowse) {
        this.dataBrowse = dataBrowse;
    }
    /**
     * The list set by setFromImportBean is returned directly, so changes through this getter also
     * reach the ImportBean it came from.
     */
    @XmlElement
    public List<String> getExtFilters() {
        return extFilters;
    }
    public void setExtFilters(List<String> extFilters) {
        this.extFilters = extFilters;
    }
    @XmlElement
    public List<BrowseBean.DataFile> getDataDirFiles() {
        return dataDirFiles;
    }
    public void setDataDirFiles(List<BrowseBean.DataFile> dataDirFiles) {
        this.dataDirFiles = dataDirFiles;
    }
    @XmlElement
    public List<BrowseBean.DataHeader> getDataHeaders() {
        return dataHeaders;
    }
    public void setDataHeaders(List<BrowseBean.DataHeader> dataHeaders) {
        this.dataHeaders = dataHeaders;
    }
    @XmlElement
    public List<BrowseBean.DataExtension> getDataExtensions() {
        return dataExtensions;
    }
    public void setDataExtensions(List<BrowseBean.DataExtension> dataExtensions) {
        this.dataExtensions = dataExtensions;
    }
    /**
     * Items appear as browse_item-typed child elements, each carrying its value, id and leaf
     * attributes.
     */
    @XmlElement
    public List<Item> getItemsList() {
        return itemsList;
    }
    public void setItemsList(List<Item> itemsList) {
        this.itemsList = itemsList;
    }
    /**
     * Read together with dataBrowse: entry i names the level of path segment i+1.
     */
    @XmlElement
    public List<String> getTreeType() {
        return treeType;
    }
    public void setTreeType(List<String> treeType) {
        this.treeType = treeType;
    }
    @XmlElement
    public List<String> getTreeFilters() {
        return treeFilters;
    }
    public void setTreeFilters(List<String> treeFilters) {
        this.treeFilters = treeFilters;
    }
    /**
     * Unlike the other boolean-like properties, this one sits on the root element.
     */
    @XmlAttribute
    public Boolean isRestrictedFitsKeywords() {
        return restrictedFitsKeywords;
    }
    public void setRestrictedFitsKeywords(Boolean restrictedFitsKeywords) {
        this.restrictedFitsKeywords = restrictedFitsKeywords;
    }
    @XmlAttribute
    public String getSort() {
        return sort;
    }
    public void setSort(String sort) {
        this.sort = sort;
    }
    /**
     * limit and offset are stored without any range check; negative or null values pass through
     * unchanged.
     */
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
