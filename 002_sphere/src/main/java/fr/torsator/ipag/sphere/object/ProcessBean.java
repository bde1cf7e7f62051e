/*
 * Holds one processing run as a JAXB-bound bean: ids, execution and validation statuses with their
 * previous values, start and end times, log, recipe, parent links, and lists of input and output
 * data files and parameters. Each getter carries the XML mapping, so id is written as an attribute
 * and the other properties as child elements. The nested DataFile and Parameter classes supply the
 * named XML types that the list getters reference. Batch and ProcessList reuse ProcessBean as
 * repeated process elements under a processes wrapper, so a whole group can be marshalled as one
 * document.
 */
package fr.torsator.ipag.sphere.object;

import java.io.Serializable;
import java.math.BigInteger;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Marshals under a process root element, the same element name ProcessRunnableBean uses.
 */
@XmlRootElement(name="process")
public class ProcessBean implements Serializable {
	/**
	 * Changing this value makes previously serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -1598806247994132480L;
	private Long batchId;
	private Long presetId;
	private String executionStatus;
	private String previousExecutionStatus;
	private Boolean standard;
	private Date startTime;
	private Date endTime;
	private String log;
	private String validationStatus;
	private String previousValidationStatus;
	private String needValidation;
	private Integer step;
	private Long id;
	private Long recipeId;
	private String recipeName;
	private List<DataFile> rawDataInputs;
	private List<DataFile> reducedDataInputs;
	private List<DataFile> reducedDataOutputs;
	private List<Parameter> parameters;
	private Long idProcessParent;
	private Long idTopProcessParent;
	private String uuid;
	private String launcher;
	private String reference;
	
	/**
	 * JAXB needs this no-arg constructor to create the bean when unmarshalling; every field starts
	 * null.
	 */
	public ProcessBean(){}
	
	public ProcessBean
		(Long id, String executionStatus, String validationStatus) {
		this.id = id;
		this.executionStatus = executionStatus;
		this.validationStatus = validationStatus;
	}

	public ProcessBean(
			Long id,
			String executionStatus,
			String validationStatus,
			String previousExecutionStatus,
			String previousValidationStatus) {
		// Delegates first so id and the current statuses are set in one place, then records the
		// previous statuses; all other fields stay null.
		this(id, executionStatus, validationStatus);
		this.previousExecutionStatus = previousExecutionStatus;
		this.previousValidationStatus = previousValidationStatus;
	}

	@XmlElement
	public Long getBatchId() {
		return batchId;
	}
	public void setBatchId(Long batchId) {
		this.batchId = batchId;
	}
	
	@XmlElement
	public Long getPresetId() {
		return presetId;
	}

	public void setPresetId(Long presetId) {
		this.presetId = presetId;
	}
	
	@XmlElement
	public String getExecutionStatus() {
		return executionStatus;
	}
	
	public void setExecutionStatus(String executionStatus) {
		this.executionStatus = executionStatus;
	}

	@XmlElement
	public String getPreviousExecutionStatus() {
		return previousExecutionStatus;
	}

	public void setPreviousExecutionStatus(String previousExecutionStatus) {
		this.previousExecutionStatus = previousExecutionStatus;
	}

	@XmlElement
	public Boolean getStandard() {
		return standard;
	}
	
	public void setStandard(Boolean standard) {
		this.standard = standard;
	}
	
	@XmlElement
	public Date getStartTime() {
		return startTime;
	}
	
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
	
	/**
	 * Dispatches on runtime type. A LocalDateTime goes through the zone conversion below. Anything
	 * else is cast to Date, so null clears startTime and any other type throws ClassCastException.
	 */
	public void setStartTime(Object date) {
		if (date instanceof LocalDateTime) {
			setStartTime((LocalDateTime) date);
		} else {
			setStartTime((Date) date);
		}
	}
	
	public void setStartTime(LocalDateTime localDate) {
		// LocalDateTime has no zone, so it is read as wall-clock time in the JVM default zone. The
		// same value therefore gives different instants on hosts in different zones, and a time
		// inside a daylight-saving gap is moved later by the length of the gap. A null argument
		// throws NullPointerException.
		startTime = Date.from(localDate.atZone(ZoneId.systemDefault()).toInstant());
	}
	
	@XmlElement
	public Date getEndTime() {
		return endTime;
	}
	
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
	
	/**
	 * Same dispatch as setStartTime(Object): null clears endTime, and a type that is neither
	 * LocalDateTime nor Date throws ClassCastException.
	 */
	public void setEndTime(Object date) {
		if (date instanceof LocalDateTime) {
			setEndTime((LocalDateTime) date);
		} else {
			setEndTime((Date) date);
		}
	}
	
	public void setEndTime(LocalDateTime localDate) {
		// Same default-zone conversion as setStartTime(LocalDateTime); null is not accepted here.
		endTime = Date.from(localDate.atZone(ZoneId.systemDefault()).toInstant());
	}
	
	@XmlElement
	public String getLog() {
		return log;
	}
	public void setLog(String log) {
		this.log = log;
	}
	
	@XmlElement
	public String getValidationStatus() {
		return validationStatus;
	}
	public void setValidationStatus(String validationStatus) {
		this.validationStatus = validationStatus;
	}

	@XmlElement
	public String getPreviousValidationStatus() {
		return previousValidationStatus;
	}

	public void setPreviousValidationStatus(String previousValidationStatus) {
		this.previousValidationStatus = previousValidationStatus;
	}

	@XmlElement
	public String getNeedValidation() {
		return needValidation;
	}
	public void setNeedValidation(String needValidation) {
		this.needValidation = needValidation;
	}
	@XmlElement
	public Integer getStep() {
		return step;
	}
	public void setStep(Integer step) {
		this.step = step;
	}
	/**
	 * Mapped as an attribute, so it appears on the process element itself rather than as a child
	 * element.
	 */
	@XmlAttribute
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	@XmlElement
	public Long getRecipeId() {
		return recipeId;
	}
	public void setRecipeId(Long recipeId) {
		this.recipeId = recipeId;
	}
	
	@XmlElement
	public String getRecipeName() {
		return recipeName;
	}
	public void setRecipeName(String recipeName) {
		this.recipeName = recipeName;
	}
	
	@XmlElement
	public Long getIdProcessParent() {
		return idProcessParent;
	}
	public void setIdProcessParent(Long idProcessParent) {
		this.idProcessParent = idProcessParent;
	}
	
	@XmlElement
	public Long getIdTopProcessParent() {
		return idTopProcessParent;
	}
	public void setIdTopProcessParent(Long idTopProcessParent) {
		this.idTopProcessParent = idTopProcessParent;
	}
	
	@XmlElement
	public String getUuid() {
		return uuid;
	}
	
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	@XmlElement
	public String getLauncher() {
		return launcher;
	}
	
	public void setLauncher(String launcher) {
		this.launcher = launcher;
	}
	
	@XmlElement
	public String getReference() {
		return reference;
	}
	
	public void setReference(String reference) {
		this.reference = reference;
	}
	
	/**
	 * Marshals as a rawInputs wrapper with one rawInput child per DataFile, typed processDataFile.
	 * A null list omits the wrapper, while an empty list writes it with no children.
	 */
	@XmlElementWrapper(name="rawInputs")
	@XmlElement(name="rawInput")
	@XmlSchemaType(name="processDataFile")
	public List<DataFile> getRawDataInputs() {
		return rawDataInputs;
	}

	public void setRawDataInputs(List<DataFile> rawDataInputs) {
		this.rawDataInputs = rawDataInputs;
	}

	/**
	 * Same wrapper layout as the raw inputs, under reducedInputs with one reducedInput child per
	 * file.
	 */
	@XmlElementWrapper(name="reducedInputs")
	@XmlElement(name="reducedInput")
	@XmlSchemaType(name="processDataFile")
	public List<DataFile> getReducedDataInputs() {
		return reducedDataInputs;
	}

	public void setReducedDataInputs(List<DataFile> reducedDataInputs) {
		this.reducedDataInputs = reducedDataInputs;
	}
	
	/**
	 * Same wrapper layout again, under reducedOutputs with one reducedOutput child per file.
	 */
	@XmlElementWrapper(name="reducedOutputs")
	@XmlElement(name="reducedOutput")
	@XmlSchemaType(name="processDataFile")
	public List<DataFile> getReducedDataOutputs() {
		return reducedDataOutputs;
	}

	public void setReducedDataOutputs(List<DataFile> reducedDataOutputs) {
		this.reducedDataOutputs = reducedDataOutputs;
	}

	/**
	 * Written as a parameters wrapper holding one parameter child per entry, typed
	 * processParameter.
	 */
	@XmlElementWrapper(name="parameters")
	@XmlElement(name="parameter")
	@XmlSchemaType(name="processParameter")
	public List<Parameter> getParameters() {
		return parameters;
	}

	public void setParameters(List<Parameter> parameters) {
		this.parameters = parameters;
	}
	
	/**
	 * Returns only the id, so two beans with the same id print identically and an unset id prints
	 * the text null.
	 */
	@Override
	public String toString() {
		return String.valueOf(id);
	}

	@XmlType(name="processDataFile")
	public static class DataFile implements Serializable {
		private static final long serialVersionUID = 3191392285931564080L;
		private Long id;
		private String name;
		private String frameType;
		private String type;
		private String directory;
		private Boolean isPlaceholder;
		private Boolean isStandard;
		private String status;
		/**
		 * BigInteger has no upper bound, so any file size fits without overflowing a long.
		 */
		private BigInteger size;
		
		@XmlAttribute
		public Long getId() {
			return id;
		}
		public void setId(Long id) {
			this.id = id;
		}
		
		@XmlElement
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		
		@XmlElement
		public String getFrameType() {
			return frameType;
		}
		public void setFrameType(String frameType) {
			this.frameType = frameType;
		}
		
		@XmlElement
		public String getDirectory() {
			return directory;
		}
		public void setDirectory(String directory) {
			this.directory = directory;
		}
		
		@XmlElement
		public Boolean getIsPlaceholder() {
			return isPlaceholder;
		}
		public void setIsPlaceholder(Boolean isPlaceholder) {
			this.isPlaceholder = isPlaceholder;
		}
		
		@XmlElement
		public Boolean getIsStandard() {
			return isStandard;
		}
		public void setIsStandard(Boolean isStandard) {
			this.isStandard = isStandard;
		}
		
		@XmlElement
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}

		@XmlElement
		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		@XmlElement
		public BigInteger getSize() {
			return size;
		}

		public void setSize(BigInteger size) {
			this.size = size;
		}
	}
	
	/**
	 * Named XML type processParameter, referenced by getParameters. defaultValue and value are
	 * stored separately, and nothing here fills one from the other.
	 */
	@XmlType(name="processParameter")
	public static class Parameter implements Serializable {
		private static final long serialVersionUID = -996642856449729435L;
		private Long id;
		private String name;
		private String defaultValue;
		private String value;
		
		@XmlAttribute
		public Long getId() {
			return id;
		}
		public void setId(Long id) {
			this.id = id;
		}
		
		@XmlElement
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		
		@XmlElement
		public String getDefaultValue() {
			return defaultValue;
		}

		public void setDefaultValue(String defaultValue) {
			this.defaultValue = defaultValue;
		}

		@XmlElement
		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
	
	/**
	 * The root element name is taken from the class name, since none is given. Unlike ProcessBean,
	 * this class is not Serializable, and its status is a single String without any previous-value
	 * tracking.
	 */
	@XmlRootElement
	public static class Batch {
		private Long id;
		private Long workflowId;
		private Long workflowpresetId;
		private String status;
		private Date startTime;
		private Date endTime;
		private List<ProcessBean> lstProcess;
		private String log;
		
		public Batch() {}
		
		@XmlAttribute
		public Long getId() {
			return id;
		}
		
		public void setId(Long id) {
			this.id = id;
		}
		
		@XmlElement
		public Long getWorkflowId() {
			return workflowId;
		}
		
		public void setWorkflowId(Long workflowId) {
			this.workflowId = workflowId;
		}
		
		@XmlElement
		public Long getWorkflowpresetId() {
			return workflowpresetId;
		}
		
		public void setWorkflowpresetId(Long workflowpresetId) {
			this.workflowpresetId = workflowpresetId;
		}
		
		@XmlElement
		public String getStatus() {
			return status;
		}
		
		public void setStatus(String status) {
			this.status = status;
		}

		@XmlElement
		public Date getStartTime() {
			return startTime;
		}
		
		public void setStartTime(Date startTime) {
			this.startTime = startTime;
		}
		
		@XmlElement
		public Date getEndTime() {
			return endTime;
		}
		
		public void setEndTime(Date endTime) {
			this.endTime = endTime;
		}
		
		@XmlElement
		public String getLog() {
			return log;
		}
		
		public void setLog(String log) {
			this.log = log;
		}

		/**
		 * Each ProcessBean is written as a full process element, including its own nested lists,
		 * inside a processes wrapper.
		 */
		@XmlElementWrapper(name="processes")
		@XmlElement(name="process")
		public List<ProcessBean> getLstProcess() {
			return lstProcess;
		}
		
		public void setLstProcess(List<ProcessBean> lstProcess) {
			this.lstProcess = lstProcess;
		}
	}
	
	/**
	 * Lets a bare list of processes be marshalled under a process_list root, using the same
	 * processes and process layout as Batch but without the batch fields.
	 */
	@XmlRootElement(name="process_list")
	public static class ProcessList {
		private List<ProcessBean> lstProcess;
		
		@XmlElementWrapper(name="processes")
		@XmlElement(name="process")
		public List<ProcessBean> getLstProcess() {
			return lstProcess;
		}
		
		public void setLstProcess(List<ProcessBean> lstProcess) {
			this.lstProcess = lstProcess;
		}
	}
}
