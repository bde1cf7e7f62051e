/*
 * Saves the SOF file of a server process, together with a matching shell script, to a place the
 * user chooses. actionPerformed reads the stored "process_id", offers a save dialog, and derives
 * the ".sh" path from the chosen ".sof" path. It then starts a multipart request to
 * download_sof/{id}. The worker receives a bean part and two stream parts, writes stream 1 to the
 * SOF file and stream 2 to the script, and reports the outcome in a dialog.
 */
package fr.torsator.ipag.sphere.client.action;

import com.sun.jersey.api.client.ClientResponse;

import fr.jmmc.jmcs.gui.action.RegisteredAction;
import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.worker.SphereWorker;
import fr.torsator.ipag.sphere.common.util.SphereFileUtils;
import fr.torsator.ipag.sphere.object.SimpleBean;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public final class SphereProcessSofDownloadAction extends RegisteredAction {

    /** Requires since Serializable super class */
    private static final long serialVersionUID = 1L;
    /* static members */
    /** Store Action name */
    public final static String className = SphereProcessSofDownloadAction.class.getName();
    /** Store Action name */
    public final static String actionName = "sphere_process_sof_download";

    /**
     * Public constructor which restore the different options.
     */
    public SphereProcessSofDownloadAction() {
        // Define the action name 
        super(className, actionName);

        putValue(Action.NAME, "Download SOF");
    }

    /**
     * Handle the action
     * 
     * @param evt action event
     */
    @Override
    public void actionPerformed(final ActionEvent evt) {
    	// Without a "process_id" action value, nothing is shown or requested.
    	Long processId = null;
    	if ( getValue("process_id") != null ) {
    		processId = Long.valueOf(getValue("process_id").toString());
			
			JFileChooser fc = new JFileChooser();
			// The dialog opens with a suggested name, for example "process_42.sof" for id 42.
			fc.setSelectedFile(new File("process_"+processId.toString()+".sof"));
	
			// The filter only limits what the dialog lists; it does not force the extension of the
			// name the user types.
			fc.setFileFilter(
				new FileFilter(){
					public String getDescription(){
						return "SOF file";
					}public boolean accept(File f){
						// Directories are always listed so the user can move through them.
						if(f.isDirectory()) return true;
						// Captures the last extension made of word characters. "run.sof" matches
						// "sof"; "run.SOF" gives "SOF", which fails the case-sensitive equals.
						Matcher m = Pattern.compile("\\.(\\w+)$").matcher(f.getName());
						if(m.find()){
							// if the filename ends with ".sof", then accept it
							if(m.group(1).equals("sof")){
								return true;
							}
						}
						// Names with no extension or with any other extension are hidden.
						return false;
					}
				});
		        
	        // Cancel, closing the dialog or an error all stop here before any request is made.
	        if (fc.showSaveDialog((Component)evt.getSource()) != JFileChooser.APPROVE_OPTION) {
	        	return;
	        }
	        
	        // The chosen name is used exactly as typed; if the user types "out", the SOF file is
	        // "out" and the script is "out.sh".
	        final File sofFile = fc.getSelectedFile();
	        // Strips one trailing ".sof" and adds ".sh": "run.sof" becomes "run.sh", and "run.txt"
	        // becomes "run.txt.sh".
	        final File shFile = new File(sofFile.getPath().replaceFirst("\\.sof$", "") + ".sh");
	        
            // The three entity classes give the expected order of the multipart parts: the bean at
            // index 0 and the SOF and script streams at indexes 1 and 2, which done reads by those
            // indexes.
            new SofFileDownloadWorker(sofFile, shFile)
            .setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")+"/process/download_sof/"+processId)
            .acceptMultipart()
            .getEntityAs(new Class[]{SimpleBean.class, InputStream.class, InputStream.class})
            .execute();
    	}
    }

    /**
     * Holds the two target paths from the save dialog until the response is available.
     */
    class SofFileDownloadWorker extends SphereWorker<SimpleBean, SimpleBean> {
    	private File sofFile;
    	private File shFile;
    
    	public SofFileDownloadWorker(File sofFile, File shFile) {
    		this.sofFile = sofFile;
    		this.shFile = shFile;
    	}
    	
    	@Override
    	public void done() {
    		if(clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode() ) {
	            // The SOF file is written first; if that copy throws, the script file is not
	            // written.
	            try {
	                
	                // SOF file
	                try (BufferedInputStream in = new BufferedInputStream((InputStream)responses.get(1));) {
	                    SphereFileUtils.copy(in, sofFile.toPath());
	                }

	                // SH file
	                try (BufferedInputStream in = new BufferedInputStream((InputStream)responses.get(2));) {
	                    SphereFileUtils.copy(in, shFile.toPath());
	                }
	                
	                // Shown only when both files were written. An IOException shows an error
	                // dialog instead.
	                JOptionPane.showMessageDialog(SphereApp.getFrame(), "Files saved as:\n  "+sofFile.getName()+"\n  "+shFile.getName(), "File download", JOptionPane.INFORMATION_MESSAGE);
	            } catch (FileNotFoundException e) {
	                // FileNotFoundException is an IOException; both branches print the trace and
	                // show the same error dialog with the exception message.
	                e.printStackTrace();
	                JOptionPane.showMessageDialog(SphereApp.getFrame(), "Unable to save files:\n  "+e.getMessage(), "File download", JOptionPane.ERROR_MESSAGE);
	            } catch (IOException e) {
	            	e.printStackTrace();
	            	JOptionPane.showMessageDialog(SphereApp.getFrame(), "Unable to save files:\n  "+e.getMessage(), "File download", JOptionPane.ERROR_MESSAGE);
	            }
	        } else if(clientResponse.getStatus() == ClientResponse.Status.INTERNAL_SERVER_ERROR.getStatusCode() ) {
	        	// Only status 500 gets a user dialog; every other non-OK status goes to the debug
	        	// log alone.
	        	JOptionPane.showMessageDialog(SphereApp.getFrame(), "Unexpected exception has been thrown by the server.", "File download", JOptionPane.ERROR_MESSAGE);
        	} else {
	        	log.debug(clientResponse.getStatusInfo().getStatusCode() + ": " + clientResponse.getStatusInfo());
	            log.debug(errorResponse);
	        }
	            
    	}
    }

}
