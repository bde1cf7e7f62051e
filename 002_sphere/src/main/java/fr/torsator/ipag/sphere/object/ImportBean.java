/*
 * Carries the state of a file import as a JAXB document rooted at import. It holds the browsed
 * input and its directory listing, a flat table of FITS headers per extension, extension
 * descriptions, detected frame types and instrument, previous imports, and extracted metadata. It
 * also holds the outcome status, messages and imported file ids. Nested DataFile, DataHeader,
 * DataExtension and PreviousImport hold the list entries, and three enums give status, data type
 * and file type. Outside the enums, getExtDataHeaders is the only method with logic: it picks one
 * extension's headers out of the flat dataHeaders table.
 */
package fr.torsator.ipag.sphere.object;

import fr.torsator.ipag.sphere.common.util.SphereStringUtils;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

/**
 * JAXB maps the public getter and setter pairs and omits null properties. Enum-valued attributes
 * are written by constant name, not by the toString text the enums below override.
 */
@XmlRootElement(name = "import")
public class ImportBean {

	private List<DataFile> dataFiles;
	
	// Original input of the import should be unique
	private String dataBrowse;
	// Limit browsing content to one extension filter
	private List<String> extFilters;
	// Files contained in directory in directory lookup
	private List<DataFile> dataDirFiles;

	// List of extensions/headers built in a single table
	private List<DataHeader> dataHeaders;
	// Data extensions [number, class, product category]
	private List<DataExtension> dataExtensions;

	/**
	 * JAXB writes java.util.Date as an xsd:dateTime text value.
	 */
	private Date obsDate;

	private DataType dataType;

	private FileType fileType;

	/**
	 * importMessage and importWarning are free text stored separately from importStatus; this
	 * class does not keep them consistent with it.
	 */
	private String importMessage;
	private String importWarning;
	private ImportStatus importStatus;
	// Imported ids, empty if unknown or none (no error if unknown)
	private List<Long> importedFileIds;

	// Detected frame types (executed at preview)
	private List<String> detectedFrameTypes;
	// Detected instrument (executed at preview)
	private String detectedInstrument;

	// List of previously imported files
	private List<PreviousImport> previousImports;

	// Extracted meta data to put to metadata service
	private SphereMetaImportInfosBean.ImportFile fileMetaData;

	// Whether fits keywords are restricted to static list from fitsKeyowrds file
	// On import : this is for display of fits keywords display in UI, list is always restricted
	private Boolean restrictedFitsKeywords;

	// Current user from import context (fechted browse and metadata)
	private Long userId;
	// Current workspace from import context (fechted browse and metadata)
	private Long workspaceId;

	/**
	 * Has no toString override, so its string form is the constant name itself, e.g.
	 * WARNING_FILE_EXISTS.
	 */
	public enum ImportStatus {
		OK, ERROR, WARNING, WARNING_FILE_EXISTS, WARNING_FILE_WORKSPACE, WARNING_FILE_ERROR;
	}

	public enum DataType {
		OBSERVATION, CALIBRATION;

		/**
		 * Lower-cases the constant name before passing it to SphereStringUtils.capitalize, so
		 * CALIBRATION is passed on as "calibration". JAXB still uses the name, so this only
		 * changes string conversion in code.
		 */
		@Override
		public String toString() {
			return SphereStringUtils.capitalize(name().toLowerCase());
		}
	}

	public enum FileType {
		FITS, DIRECTORY, AUTO_DIRECTORY, OTHER;

		/**
		 * Underscores become spaces before capitalizing, so AUTO_DIRECTORY is passed on as "auto
		 * directory". DataType has no such replacement, since its names contain no underscore.
		 */
		@Override
		public String toString() {
			return SphereStringUtils.capitalize(name().toLowerCase().replace("_", " "));
		}
	}

	/**
	 * One entry of dataFiles or dataDirFiles. Every property is an attribute and every flag is a
	 * Boolean wrapper, so an unset flag such as directory is null, not false.
	 */
	public static class DataFile {
		private String name;
		private String frameType;
		private DataType dataType;

		private Boolean directory;
		private String status; // file status or multi status

		/**
		 * Written as the isIteration attribute, the property name JAXB takes from the
		 * getIsIteration getter.
		 */
		private Boolean isIteration;

		// For display only
		private Boolean virtualDirectory; // Having content, we display as a directory, but there is no directory on server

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
		public DataType getDataType() {
			return dataType;
		}

		public void setDataType(DataType dataType) {
			this.dataType = dataType;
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

		@XmlAttribute
		public Boolean isVirtualDirectory() {
			return virtualDirectory;
		}

		public void setVirtualDirectory(Boolean virtualDirectory) {
			this.virtualDirectory = virtualDirectory;
		}
	}

	/**
	 * One row of the flat header table: extNumber ties each header line to an extension, and
	 * getExtDataHeaders filters on it.
	 */
	public static class DataHeader {
		/**
		 * Must be non-null whenever getExtDataHeaders runs, because its predicate calls equals on
		 * this value.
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
	 * One extension's number together with its class, type and product category strings, all
	 * written as attributes.
	 */
	public static class DataExtension {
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
	 * The fields are package-private, so classes in this package can set them directly; JAXB maps
	 * them only through the annotated getters.
	 */
	@XmlType(namespace = "import")
	public static class PreviousImport {
		String frameType;
		Date date;

		@XmlAttribute
		public String getFrameType() {
			return frameType;
		}

		public void setFrameType(String frameType) {
			this.frameType = frameType;
		}

		@XmlAttribute
		public Date getDate() {
			return date;
		}

		public void setDate(Date date) {
			this.date = date;
		}
	}

	/**
	 * Returns a new list of the headers whose extNumber equals the argument, in dataHeaders order.
	 * For example, headers numbered 0, 1, 1 with extNumber 1 give the last two.
	 */
	public List<DataHeader> getExtDataHeaders(final Integer extNumber) {
		final List<DataHeader> headers = new LinkedList<>();
		// The raw Predicate receives Object, hence the type check below. The anonymous class keeps
		// the wanted number through setNumber, which returns the predicate itself so it can be
		// built and passed in one expression.
		CollectionUtils.select(dataHeaders, new Predicate() {
			private Integer number;

			public Predicate setNumber(final Integer number) {
				this.number = number;
				return this;
			}

			@Override
			public boolean evaluate(Object object) {
				if (!(object instanceof DataHeader))
					return false;
				// Calling equals on each header's own value means a header with null extNumber
				// throws NullPointerException. A null argument just matches no header that has a
				// number.
				return ((DataHeader) object).getExtNumber().equals(number);
			}
		}.setNumber(extNumber), headers);
		return headers;
	}

	@XmlElement
	public List<DataFile> getDataFiles() {
		return dataFiles;
	}

	public void setDataFiles(List<DataFile> dataFiles) {
		this.dataFiles = dataFiles;
	}

	@XmlAttribute
	public String getDataBrowse() {
		return dataBrowse;
	}

	public void setDataBrowse(String dataBrowse) {
		this.dataBrowse = dataBrowse;
	}

	@XmlElement
	public List<String> getExtFilters() {
		return extFilters;
	}

	public void setExtFilters(List<String> extFilters) {
		this.extFilters = extFilters;
	}

	@XmlElement
	public List<DataFile> getDataDirFiles() {
		return dataDirFiles;
	}

	public void setDataDirFiles(List<DataFile> dataDirFiles) {
		this.dataDirFiles = dataDirFiles;
	}

	@XmlElement
	public List<DataHeader> getDataHeaders() {
		return dataHeaders;
	}

	public void setDataHeaders(List<DataHeader> dataHeaders) {
		this.dataHeaders = dataHeaders;
	}

	@XmlElement
	public List<DataExtension> getDataExtensions() {
		return dataExtensions;
	}

	public void setDataExtensions(List<DataExtension> dataExtensions) {
		this.dataExtensions = dataExtensions;
	}

	@XmlAttribute
	public DataType getDataType() {
		return dataType;
	}

	public void setDataType(DataType dataType) {
		this.dataType = dataType;
	}

	@XmlAttribute
	public Date getObsDate() {
		return obsDate;
	}

	public void setObsDate(Date obsDate) {
		this.obsDate = obsDate;
	}

	@XmlAttribute
	public String getImportMessage() {
		return importMessage;
	}

	public void setImportMessage(String importMessage) {
		this.importMessage = importMessage;
	}

	@XmlAttribute
	public ImportStatus getImportStatus() {
		return importStatus;
	}

	public void setImportStatus(ImportStatus importStatus) {
		this.importStatus = importStatus;
	}

	@XmlElement
	public List<Long> getImportedFileIds() {
		return importedFileIds;
	}

	public void setImportedFileIds(List<Long> importedFileIds) {
		this.importedFileIds = importedFileIds;
	}

	@XmlAttribute
	public String getImportWarning() {
		return importWarning;
	}

	public void setImportWarning(String importWarning) {
		this.importWarning = importWarning;
	}

	@XmlElement
	public List<String> getDetectedFrameTypes() {
		return detectedFrameTypes;
	}

	public void setDetectedFrameTypes(List<String> detectedFrameTypes) {
		this.detectedFrameTypes = detectedFrameTypes;
	}

	@XmlAttribute
	public String getDetectedInstrument() {
		return detectedInstrument;
	}

	public void setDetectedInstrument(String detectedInstrument) {
		this.detectedInstrument = detectedInstrument;
	}

	@XmlElement
	public List<PreviousImport> getPreviousImports() {
		return previousImports;
	}

	public void setPreviousImports(List<PreviousImport> previousImports) {
		this.previousImports = previousImports;
	}

	/**
	 * Nested element whose XML form is decided by the mapping of
	 * SphereMetaImportInfosBean.ImportFile.
	 */
	@XmlElement
	public SphereMetaImportInfosBean.ImportFile getFileMetaData() {
		return fileMetaData;
	}

	public void setFileMetaData(SphereMetaImportInfosBean.ImportFile fileMetaData) {
		this.fileMetaData = fileMetaData;
	}

	/**
	 * Boolean wrapper, so null means unset and is omitted from the XML, distinct from false.
	 */
	@XmlAttribute
	public Boolean isRestrictedFitsKeywords() {
		return restrictedFitsKeywords;
	}

	public void setRestrictedFitsKeywords(Boolean restrictedFitsKeywords) {
		this.restrictedFitsKeywords = restrictedFitsKeywords;
	}

	@XmlAttribute
	public FileType getFileType() {
		return fileType;
	}

	public void setFileType(FileType fileType) {
		this.fileType = fileType;
	}

	/**
	 * userId and workspaceId are attributes holding the context ids as given; this class does not
	 * check them.
	 */
	@XmlAttribute
	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	@XmlAttribute
	public Long getWorkspaceId() {
		return workspaceId;
	}

	public void setWorkspaceId(Long workspaceId) {
		this.workspaceId = workspaceId;
	}

}
