/*
 * Wraps script text with a flag telling whether it is a symbolic link. Field access binds both
 * private fields to XML without needing setters.
 */
package fr.torsator.ipag.sphere.object;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="script_code")
@XmlAccessorType (XmlAccessType.FIELD)
public class ScriptCode {
	private boolean symbolicLink;
	private String content;
	
	// Defaults to empty content with symbolicLink false.
	public ScriptCode() {
		this("");
	}
	
	public ScriptCode(String content) {
		this(false, content);
	}
	
	public ScriptCode(boolean symbolicLink, String content) {
		this.symbolicLink = symbolicLink;
		this.content = content;
	}
	
	public String getContent() {
		return content;
	}
	
	public boolean isSymbolicLink() {
		return symbolicLink;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	@Override
	public String toString() {
		// Returns the content itself, so the result is null when content was set to null.
		return content;
	}
}
