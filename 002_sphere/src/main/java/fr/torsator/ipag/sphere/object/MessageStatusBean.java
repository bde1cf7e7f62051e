package fr.torsator.ipag.sphere.object;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Server answer to a validation change: a null message is a clean success, any text a warning.
 */
@XmlRootElement(name = "message_status")
@XmlAccessorType(XmlAccessType.FIELD)
public class MessageStatusBean {

    @XmlElement
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
