/*
 * SAMP action that offers the LOAD_FITS_IMAGE capability for a local file. Callers set the file
 * name through setFilename before sending. composeMessage then turns that name into a file URI
 * under the "url" key of the message parameters.
 */
package fr.torsator.ipag.sphere.client.action;

import fr.jmmc.jmcs.network.interop.SampCapability;
import fr.jmmc.jmcs.network.interop.SampCapabilityAction;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public final class SampAction extends SampCapabilityAction
{ 
    private static final long serialVersionUID = 1;
    
    /** registration name */
    public static final String className = SampAction.class.getName();
    /** Action name */
    public static final String actionName = "samp"; //NOI18N
    
    private String filename = new String();
   
    /** default constructor for RegisteredAction */
    public SampAction()
    {
        super(className, actionName, SampCapability.LOAD_FITS_IMAGE); // register action
        couldBeEnabled(true);
    }
    
    /**
     * File.toURI resolves a relative name against the working directory. For example, "a.fits"
     * becomes a file: URI with the absolute path, so the receiving application gets a full
     * location.
     */
    public Map<?, ?> composeMessage()
    {
    	File file = new File(this.filename);
    	URI uri = file.toURI();
    	Map<String, String> parameters = new HashMap<String, String>(); 
    	parameters.put("url", uri.toString());
    	return parameters;
    }
    
    public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}
}
