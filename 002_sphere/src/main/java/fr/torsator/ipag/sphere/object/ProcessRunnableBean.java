/*
 * Captures the state of a ProcessRunnable as an XML-bound snapshot. setFromProcessRunnable copies
 * the command, name, id, status and output, and derives esorexUUID from the working directory.
 * Output text passes through BeanUtil.xmlSafeString on every set, and getCommandLine joins the
 * stored command array back into one string.
 */
package fr.torsator.ipag.sphere.object;

import fr.torsator.ipag.sphere.common.process.ProcessRunnable;

import java.io.File;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="process")
public class ProcessRunnableBean {
	private String[] command;
	private Long id;
	private String output;
	private Integer status;
	private String name;
	private List<String> outputFiles;
	private List<String> outputClasses;
	private String esorexUUID;
	
	/**
	 * Copies into this bean's fields and leaves outputFiles and outputClasses untouched.
	 * esorexUUID becomes the last path element of the working directory; for example, a directory
	 * a/b/run42 gives run42.
	 */
	public void setFromProcessRunnable(ProcessRunnable pRun) {
		setCommand(pRun.getCmd());
		setName(pRun.getName());
		setId(pRun.getId());
		setStatus(pRun.getStatus());
		setOutput(pRun.getOutput());
		setEsorexUUID(new File(pRun.getWorkingDir()).getName());
	}
	
	@XmlElement
	public String[] getCommand() {
		return command;
	}
	
	/**
	 * command must be non-null. Puts sep between elements and none at either end: {"x","-v","f"}
	 * with "," gives x,-v,f, and an empty array gives the empty string.
	 */
	public String getCommandLine(String sep) {
		StringBuilder cmdLine = new StringBuilder();
		if (command.length > 0) {
			cmdLine.append(command[0]);
			for (int i = 1; i < command.length; i++) {
				cmdLine.append(sep);
				cmdLine.append(command[i]);
			}
		}
		
		return cmdLine.toString();
	}
	
	public String getCommandLine() {
		return getCommandLine(" ");
	}
	
	public void setCommand(String[] command) {
		this.command = command;
	}
	
	@XmlAttribute
	public Long getId() {
		return id;
	}
	
	public void setId(Long id) {
		this.id = id;
	}
	
	@XmlElement
	public String getOutput() {
		return output;
	}
	
	public void setOutput(String output) {
		// Stores the result of BeanUtil.xmlSafeString rather than the raw text, so output copied
		// by setFromProcessRunnable is filtered the same way.
		this.output = BeanUtil.xmlSafeString(output);
	}
	
	@XmlAttribute
	public Integer getStatus() {
		return status;
	}
	
	public void setStatus(Integer status) {
		this.status = status;
	}
	
	@XmlAttribute
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	@XmlElement
	public List<String> getOutputFiles() {
		return outputFiles;
	}

	public void setOutputFiles(List<String> outputFiles) {
		this.outputFiles = outputFiles;
	}

	@XmlAttribute
	public String getEsorexUUID() {
		return esorexUUID;
	}

	public void setEsorexUUID(String esorexUUID) {
		this.esorexUUID = esorexUUID;
	}
	
	@XmlElement
	public List<String> getOutputClasses() {
		return outputClasses;
	}
	
	public void setOutputClasses(List<String> outputClasses) {
		this.outputClasses = outputClasses;
	}
}
