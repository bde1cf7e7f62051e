/*
 * Handles a request to view a server file in the JS9 browser viewer. The caller first stores
 * "file_id" and, optionally, "file_size" as action values. actionPerformed may ask the user to
 * confirm large files, then posts a bean holding the file id and the source "js9" to the server's
 * download_link endpoint through a worker. When the reply arrives, the worker's done method checks
 * the status and the file extension, adapts the host for a development server, and opens the
 * resulting link in the web browser.
 */
package fr.torsator.ipag.sphere.client.action;

import com.sun.jersey.api.client.ClientResponse;

import fr.jmmc.jmcs.gui.action.RegisteredAction;
import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.util.SphereUtils;
import fr.torsator.ipag.sphere.client.worker.SphereWorker;
import fr.torsator.ipag.sphere.object.SimpleBean;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * Action requesting a download link for a FITS file and opening it in the JS9 web viewer.
 */
public final class SphereJS9DisplayAction extends RegisteredAction {

    /** Requires since Serializable super class */
    private static final long serialVersionUID = 1L;
    /* static members */
    /** Store Action name */
    public final static String className = SphereJS9DisplayAction.class.getName();
    /** Store Action name */
    public final static String actionName = "sphere_js9_display";

    /**
     * Public constructor which restore the different options.
     */
    public SphereJS9DisplayAction() {
        // Define the action name 
        super(className, actionName);

        putValue(Action.NAME, "JS9 display");
    }

    /**
     * Handle the action
     * 
     * @param evt action event
     */
    @Override
    public void actionPerformed(final ActionEvent evt) {
        // Only fileSize starts as null; fileId is always assigned before use because every use
        // sits inside the file_id check below.
        Long fileId, fileSize = null;
        
        // With no "file_id" value the action does nothing. Values are parsed through toString(),
        // so any object whose text is a decimal number works; other text throws
        // NumberFormatException.
        if( getValue("file_id") != null) {
        	fileId = new Long(getValue("file_id").toString());
            
            if( getValue("file_size") != null) {
            	fileSize = new Long(getValue("file_size").toString());
            }
            
            // An unknown size skips every warning, and the request is sent directly.
            if (fileSize != null) {
                int confirm = JOptionPane.OK_OPTION;
                String sizeLabel = SphereUtils.humanReadableFileSize(fileSize);

                // The thresholds are 1 GiB (1,073,741,824 bytes) and 100 MiB (104,857,600 bytes).
                // For example, 2 GiB gets the "very large" dialog, 500 MiB gets the "large"
                // dialog, and 50 MiB shows no dialog, so confirm stays OK_OPTION.
                if (fileSize > 1024L * 1024L * 1024L) {
                    confirm = JOptionPane.showConfirmDialog(SphereApp.getFrame(),
                            "This is a very large file (" + sizeLabel + "), display can be very slow or crash altogether.\n" +
                            "Are you sure you want to proceed?", "Warning",
                            JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
                } else if (fileSize > 100L * 1024L * 1024L) {
                    confirm = JOptionPane.showConfirmDialog(SphereApp.getFrame(),
                            "This is a large file (" + sizeLabel + "), downloading can be slow.\n" +
                            "Are you sure you want to proceed?", "Warning",
                            JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
                }
                // Only the OK choice continues to the request. Any other result stops here.
                if (confirm != JOptionPane.OK_OPTION) {
                    return;
                }
            }
            
            // This bean is the whole POST body; the server chooses the link from file_id and
            // source.
            SimpleBean sBean = new SimpleBean();
            sBean.setEntry("file_id", fileId);
            sBean.setEntry("source", "js9");
            
	        // The builder calls set the URL from the sphere.server.url.actual preference, the
	        // reply type, and the body before execute starts the worker; done then reads the reply
	        // fields filled in by SphereWorker.
	        new DownloadLinkWorker()
	        .setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")+"/data/download_link")
	        .getEntityAs(SimpleBean.class)
	        .doPost(sBean)
	        .execute();
            
        }
    }
    
    /**
     * Reads the inherited clientResponse, response and errorResponse fields once the request has
     * finished.
     */
    class DownloadLinkWorker extends SphereWorker<SimpleBean, SimpleBean> {
    	@Override
    	public void done() {
    		// Failures reach only the debug log; the user sees no dialog.
    		if(clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode() ) {
    			// Only names ending in ".fits" or ".fz" continue. For example, "cube.fits.gz" ends
    			// in ".gz", so it is dropped with a debug message.
    			if (! response.getEntry("filename").endsWith(".fits") && ! response.getEntry("filename").endsWith(".fz")) {
    				log.debug("The file is not in FITS format.");
    				return;
    			}

    			String url = response.getEntry("url");

    			// On a development server, the host of the production URL inside the returned link
    			// is swapped for the development host.
    			if (SphereApp.getInstance().isDevServer()) {
    				String defaultUrl = Preferences.getInstance().getPreference("sphere.server.url");
    				defaultUrl = defaultUrl.replaceAll("^.*://([^/:]+).*$", "$1");
    				String devUrl = Preferences.getInstance().getPreference("sphere.server.url_dev");
    				devUrl = devUrl.replaceAll("^.*://([^/:]+).*$", "$1");
    				// The scheme prefix is optional and everything after the host, including any
    				// port and path, is kept through $2.
    				url = url.replaceAll("^(https?://)?"+defaultUrl+"(.*)$", "$1"+devUrl+"$2");
    			}

    			// route the download link through the JS9 web viewer
    			url = url.replaceAll("/sphere-dl/.*", "/js9/?dl="+url);

    			// By now any link containing "/sphere-dl/" has had that part and everything after
    			// it replaced by "/js9/?dl=" followed by the whole original link; a link without
    			// that segment is opened unchanged.
    			SphereUtils.openWebpage(url);
    		} else {
    			// Status code and reason go to the debug log, followed by the server's error body.
    			log.debug(clientResponse.getStatusInfo().getStatusCode() + ": " + clientResponse.getStatusInfo());
    			log.debug(errorResponse);
    		}
    	}
    }
}
