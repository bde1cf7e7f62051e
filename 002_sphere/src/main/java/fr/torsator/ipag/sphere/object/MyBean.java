/*
 * Minimal recursive JAXB bean rooted at myBean: param and a nested MyBean are child elements,
 * while attrib is an attribute. The nesting depth of the XML follows the chain of subBean
 * references.
 */
package fr.torsator.ipag.sphere.object;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "myBean")
public class MyBean {

    private String param;
    private MyBean subBean;
    private String attrib;

    @XmlElement
    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
    
	@XmlElement
    public MyBean getSubBean() {
		return subBean;
	}

	public void setSubBean(MyBean subBean) {
		this.subBean = subBean;
	}
	
	@XmlAttribute
	public String getAttrib() {
		return attrib;
	}

	public void setAttrib(String attrib) {
		this.attrib = attrib;
	}

}
