/*
 * Saves a download script for a set of server files. The ids come from the action value
 * "file_ids". The user picks where to save the script, and the ids are POSTed to
 * "/data/download_zip_script" under the current server URL with a multipart reply expected.
 * ZipScriptDownloadWorker.done writes the second reply part to "files.txt" next to the chosen
 * script and the third part to the script itself. It then shows a success dialog or an error
 * dialog.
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
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public final class SphereZipScriptDownloadAction extends RegisteredAction {

    private static final long serialVersionUID = 1L;
    public final static String className = SphereZipScriptDownloadAction.class.getName();
    public final static String actionName = "sphere_zip_script_download";

    public SphereZipScriptDownloadAction() {
        super(className, actionName);
        
        this.putValue(AbstractAction.NAME, "Zip script");

    }

    @SuppressWarnings("unchecked")
	@Override
    public void actionPerformed(final ActionEvent evt) {
    	// The caller must put a List of ids under "file_ids" with putValue before firing. With no
    	// value, or an empty list, nothing is shown.
    	if(getValue("file_ids") == null) return;
        List<Long> fileIds = (List<Long>)getValue("file_ids");
        if(fileIds.isEmpty()) return;
                
        /* save dialog */
        String filename = "zip_script.sh";
        JFileChooser fc = new JFileChooser();
        fc.setSelectedFile(new File(filename));
        // Shows folders and names whose last extension is exactly "sh". "run.sh" and "a.tar.sh"
        // pass. "run.SH" and a bare "sh" do not.
        fc.setFileFilter(new FileFilter() {
			public String getDescription() {return "SH file";}
			public boolean accept(File f) {
				if (f.isDirectory()) return true;
				Matcher m =  Pattern.compile("\\.(\\w+)$").matcher(f.getName());
				if(m.find() && m.group(1).equals("sh")) return true;
				return false;
			}
		});
        // The event source is cast to Component to parent the dialog. Cancelling stops the action
        // before any request is sent.
        if( fc.showSaveDialog((Component) evt.getSource()) != JFileChooser.APPROVE_OPTION ) return;
        File shFile = fc.getSelectedFile();
        // The list file always goes in the script's folder under the fixed name "files.txt",
        // whatever the script is called.
        File listFile = new File(shFile.getParent()+"/files.txt");
        
        SimpleBean sBean = new SimpleBean();
        // The whole id list is sent as the single element of the bean's object array.
        sBean.setListObject(new Object[]{fileIds});
        
        // The three entity classes give the order of the reply parts: index 0 is a SimpleBean,
        // index 1 is the file list, and index 2 is the script. done() reads indices 1 and 2.
        new ZipScriptDownloadWorker(listFile, shFile)
        	.setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")+"/data/download_zip_script")
        	.acceptMultipart()
        	.getEntityAs(new Class[]{SimpleBean.class, InputStream.class, InputStream.class})
        	.doPost(sBean)
        	.execute();
    }

    /**
     * Holds the two targets chosen in the save dialog so that done() can write the reply parts to
     * them.
     */
    class ZipScriptDownloadWorker extends SphereWorker<SimpleBean,SimpleBean>{
    	private File listFile;
    	private File shFile;
    	
    	public ZipScriptDownloadWorker(File listFile, File shFile){
    		this.listFile = listFile;
    		this.shFile = shFile;
    	}
        @Override
        public void done() {
            // Only status 200 writes files. Status 500 shows a generic error. Any other status is
            // logged at debug level with no dialog.
            if(clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
				try {
					// Each stream is closed after its copy. If the list copy fails, the script is
					// not written and an error message appears.
					try (BufferedInputStream in = new BufferedInputStream((InputStream)responses.get(1))) {
						SphereFileUtils.copy(in,listFile.toPath());
					}
					try (BufferedInputStream in = new BufferedInputStream((InputStream)responses.get(2))) {
						SphereFileUtils.copy(in,shFile.toPath());
					}
					// Shows file names only, not their folder.
					JOptionPane.showMessageDialog(SphereApp.getFrame(), "Files saved as:\n"+"  "+listFile.getName()+"\n  "+shFile.getName(), "File download", JOptionPane.INFORMATION_MESSAGE);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(SphereApp.getFrame(), "Could not write the downloaded files:\n"+e.getMessage(), "File download", JOptionPane.ERROR_MESSAGE);
				} catch (IOException e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(SphereApp.getFrame(), "Could not write the downloaded files:\n"+e.getMessage(), "File download", JOptionPane.ERROR_MESSAGE);
				}
            } else if(clientResponse.getStatus() == ClientResponse.Status.INTERNAL_SERVER_ERROR.getStatusCode()) {
            	JOptionPane.showMessageDialog(SphereApp.getFrame(),"Unexpected exception has been thrown by the server." , "File download", JOptionPane.ERROR_MESSAGE);
            } else {
                // Logs the status code and its reason, then the error body kept by the worker.
                log.debug(clientResponse.getStatusInfo().getStatusCode()+": "+clientResponse.getStatusInfo());
                log.debug(errorResponse);
            }  
        }
    }
}
