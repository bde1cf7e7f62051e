/*
 * Provides an action that has the server generate a shell script for downloading data or process
 * outputs, and saves that script locally. The caller sets "ids", "type" and "outputs_only" as
 * action values before firing it. After an SH-filtered save dialog, the action posts a SimpleBean
 * carrying those values to "/data/download_script". DownloadScriptWorker then writes the stream in
 * the second reply part to the chosen file and reports the result.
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
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/** 
 * A menu action for download script generation.
 */
public final class SphereDownloadScriptAction extends RegisteredAction {
    
    /** Serial version UID. */
    private static final long serialVersionUID = 1L;
    
    /* 
     * Action class and action name 
     */
    
    /** Action class name. */
    public static final String className = SphereDownloadScriptAction.class.getName();
    
    /** Action name. */
    public static final String actionName = "sphere_download_script";
    
    /* 
     * Constructor
     */
    
    /** Constructor. */
    public SphereDownloadScriptAction() {
        // Hands the class and action names to the base and sets the label Swing shows for this
        // action.
        super(className, actionName);
        putValue(Action.NAME, "Download by script");
    }
    
    @Override
    public void actionPerformed(ActionEvent evt) {
        Boolean outputsOnly;
        List<Long> ids;
        String downloadType;
        
        // The "ids" value must be a List of Long; without it, nothing happens.
        if (getValue("ids") == null) {
            return;
        } else {
            ids = (List<Long>) getValue("ids");
        }
        
        // verify data availability
        if (ids.isEmpty()) {
            return;
        }
        
        // Only "data" and "process" are accepted; any other value, or no value at all, ends the
        // action silently, because the list has no null element.
        downloadType = (String) getValue("type");
        if (!Arrays.asList(
                new String[] {
                    "data",
                    "process"
                }
            ).contains(downloadType)
        ) {
            return;
        }
        
        // Passed to the server as is, so it may be null when the caller left it unset.
        outputsOnly = (Boolean) getValue("outputs_only");
        
        // filename
        String filename = "sphere_dl_script.sh";
        
        // file save dialog
        JFileChooser fc = new JFileChooser();
        // The default file name is preset, and the filter lists only ".sh" files.
        fc.setSelectedFile(new File(filename));
        fc.setFileFilter(
            new FileNameExtensionFilter(
                "SH file", "sh"
            )
        );
        
        // The source component of the event is the parent of the dialog.
        int confirmSave = fc.showSaveDialog((Component) evt.getSource());
        if (confirmSave != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File shFile = fc.getSelectedFile();
        
        SimpleBean sBean = new SimpleBean();
        // The whole id list goes in as the single element of the object list rather than as
        // separate entries.
        sBean.setListObject(new Object[]{ids});
        sBean.setEntry("type", downloadType);
        sBean.setEntry("outputs_only", outputsOnly);
        // The request always asks for "no_dirs" false and marks its source as "script".
        sBean.setEntry("no_dirs", false);
        sBean.setEntry("source", "script");

        // Unlike the GET-style downloads, this request sends the bean as a POST body, and the
        // reply is read as a SimpleBean part followed by an InputStream part.
        new DownloadScriptWorker(
            shFile
        ).setUrl(
            Preferences.getInstance().getPreference(
                "sphere.server.url.actual"
            ) + "/data/download_script"
        ).acceptMultipart().getEntityAs(
            new Class[] {SimpleBean.class, InputStream.class}
        ).doPost(sBean).execute();
    }
    
    /**
     * The worker for script download.
     */
    class DownloadScriptWorker extends SphereWorker<SimpleBean, SimpleBean> {

        /**
         * Target path chosen by the user; an existing file there is handed to SphereFileUtils.copy
         * as is.
         */
        private File shFile;
        /**
         * Worker constructor.
         * @param shFile a file to save
         */
        public DownloadScriptWorker(File shFile) {
            super();
            this.shFile = shFile;
        }

        @Override
        public void done() {
            // Only the status is tested, so a 200 reply is expected to carry the stream as the
            // second part.
            if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                SimpleBean sBean = (SimpleBean) responses.get(0);
                try {
                    // The try-with-resources closes the stream even when the copy fails.
                    try (BufferedInputStream in = new BufferedInputStream((InputStream) responses.get(1))) {
                        SphereFileUtils.copy(in, shFile.toPath());
                        in.close();
                    }
                    // The confirmation names only the file, not its folder.
                    JOptionPane.showMessageDialog(
                        SphereApp.getFrame(), "Files saved as:\n  " + shFile.getName(),
                        "File download", JOptionPane.INFORMATION_MESSAGE
                    );
                } catch (FileNotFoundException e) {
                    // Write failures are printed and shown with the exception message.
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(
                        SphereApp.getFrame(), "Unable to save the script:\n  " + e.getMessage(),
                        "File download", JOptionPane.ERROR_MESSAGE
                    );
                } catch (IOException e) {
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(
                        SphereApp.getFrame(), "Unable to save the script:\n  " + e.getMessage(),
                        "File download", JOptionPane.ERROR_MESSAGE
                    );
                }
            } else if (clientResponse.getStatus() == ClientResponse.Status.INTERNAL_SERVER_ERROR.getStatusCode()) {
                // A 500 status gets a generic error dialog.
                JOptionPane.showMessageDialog(
                    SphereApp.getFrame(), "Unexpected exception has been thrown by the server.",
                    "File download", JOptionPane.ERROR_MESSAGE
                );
            } else {
                // Other statuses are only logged at debug level, with no dialog shown.
                log.debug(clientResponse.getStatusInfo().getStatusCode() + ": " + clientResponse.getStatusInfo());
                log.debug(errorResponse);
            }
        }
    }
}
