/*
 * Provides an action that saves the logs of one or more processes from the server. Before firing
 * it, the caller stores the process ids under "ids" and may store a suggested name under
 * "file_name" as action values. The action asks for a target in a ZIP-filtered save dialog and
 * starts DownloadLogsWorker on the "/process/download_logs/" URL. The worker gets a multipart
 * reply: the first part is a SimpleBean listing file names, and each later part is a stream. It
 * writes a single stream to the chosen file, or several streams into a folder with that name, and
 * reports the result in message dialogs.
 */
package fr.torsator.ipag.sphere.client.action;

import com.sun.jersey.api.client.ClientResponse;

import fr.jmmc.jmcs.gui.action.RegisteredAction;
import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.util.SphereUtils;
import fr.torsator.ipag.sphere.client.worker.SphereWorker;
import fr.torsator.ipag.sphere.common.util.SphereFileUtils;
import fr.torsator.ipag.sphere.common.util.SphereStringUtils;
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

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/** 
 * An action to download process logs to a specified folder.
 */
public final class SphereDownloadLogsAction extends RegisteredAction {
    
    /** Serial version UID. */
    private static final long serialVersionUID = 1L;
    
    /* 
     * Action class and action name 
     */
    
    /** Action class name. */
    public static final String className = SphereDownloadLogsAction.class.getName();
    
    /** Action name. */
    public static final String actionName = "sphere_download_logs";
    
    /* 
     * Constructor
     */
    
    /** Constructor. */
    public SphereDownloadLogsAction() {
        // Action.NAME is the label Swing shows on menu items and buttons bound to this action.
        super(className, actionName);
        putValue(Action.NAME, "Download logs");
    }
    
    @Override
    public void actionPerformed(ActionEvent evt) {
        List<Long> processIds = null;
        String fileName = null;
        Boolean compressDownloads = Preferences
                                    .getInstance()
                                    .getPreferenceAsBoolean(
                                        "sphere.server.compress_downloads"
                                    );
        
        // The "ids" value must be a List of Long; with no value set, the action does nothing.
        if (getValue("ids") != null) {
            processIds = (List<Long>) getValue("ids");
        } else {
            return;
        }
        
        // verify data availability
        if (processIds == null || processIds.isEmpty()) {
            // An empty id list would build a URL with no ids, so the action stops here.
            return;
        }
        
        // filename
        if (getValue("file_name") != null) {
            fileName = (String) getValue("file_name");
            // Colons are turned into dashes so the suggested name can be used as a file name, for
            // example "a:b" becomes "a-b".
            fileName = fileName.replace(":", "-");
        }
        
        // file save dialog
        JFileChooser fc = new JFileChooser();
        // Without a usable name, the chooser opens with no preset file.
        if (SphereStringUtils.hasText(fileName)) {
            fc.setSelectedFile(new File(fileName));
        }
        fc.setFileFilter(
            new FileFilter() {
                @Override
                public String getDescription() {
                    return "ZIP archive";
                }
                @Override
                public boolean accept(File f) {
                    if (f.isDirectory()) {
                        return true;
                    }
                    // Captures the text after the last dot: "logs.zip" gives "zip" and is
                    // accepted, while "logs.ZIP" is rejected because the test is case-sensitive,
                    // and "logs" has no match and is rejected. Directories always pass so the user
                    // can browse into them.
                    Pattern pattern = Pattern.compile("\\.(\\w+)$");
                    Matcher m = pattern.matcher(f.getName());
                    if (m.find() && m.group(1).equals("zip")) {
                        return true;
                    }
                    return false;
                }
            }
        );
        
        // The source component of the event is the parent of the dialog, so evt must come from a
        // Component.
        int confirmSave = fc.showSaveDialog((Component) evt.getSource());
        if (confirmSave != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = fc.getSelectedFile();
        
        // The ids are joined into one label by SphereUtils.idListToLabel and appended to the
        // current server URL. Each reply part is read, in order, as the class at the same
        // position: first a SimpleBean, then InputStreams.
        new DownloadLogsWorker(
            file
        ).setUrl(
            Preferences.getInstance().getPreference(
                "sphere.server.url.actual"
            ) + "/process/download_logs/" + SphereUtils.idListToLabel(processIds)
        ).acceptMultipart().getEntityAs(
            new Class[] {SimpleBean.class, InputStream.class}
        ).execute();
    }
    
    /**
     * The worker for logs download.
     */
    class DownloadLogsWorker extends SphereWorker<SimpleBean, SimpleBean> {

        /**
         * Holds the path chosen in the dialog; it is used as a file when one stream comes back and
         * as a folder when several do.
         */
        private File fileToSave;
        /**
         * Worker constructor.
         * @param fileToSave the file to save, or the folder when several files are received
         */
        public DownloadLogsWorker(File fileToSave) {
            super();
            this.fileToSave = fileToSave;
        }

        @Override
        public void done() {
            // At least two parts are needed: the SimpleBean and at least one stream. A 200 reply
            // with fewer parts falls through to the debug logging at the end.
            if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode() && responses.size() >= 2) {
                try {
                    // The bean's list gives one original path per stream, in the same order as the
                    // streams.
                    SimpleBean sBean = (SimpleBean) responses.get(0);
                    // Exactly two parts means a single stream, which is written straight to the
                    // chosen path.
                    if (responses.size() == 2) {
                        try (BufferedInputStream in = new BufferedInputStream((InputStream) responses.get(1))) {
                            SphereFileUtils.copy(in, fileToSave.toPath());
                        }
                        JOptionPane.showMessageDialog(
                            SphereApp.getFrame(), "File saved as " + fileToSave.getName(),
                            "Process logs download", JOptionPane.INFORMATION_MESSAGE
                        );
                    } else {
                        Integer nbFiles = 0;
                        Integer nbSkipped = 0;
                        // With several streams the chosen path is created as a folder, together
                        // with any missing parent folders.
                        fileToSave.mkdirs();
                        // Part i goes with bean entry i - 1, because part 0 is the bean itself;
                        // with 4 parts, streams 1 to 3 use list entries 0 to 2.
                        for (int i = 1; i < responses.size(); i++) {
                            // Only the last path segment is kept, with colons replaced by dashes,
                            // so every file lands directly in the folder.
                            String filename = (new File(sBean.getList().get(i - 1)))
                                              .getName();
                            filename = filename.replace(":", "-");
                            File file = new File(
                                fileToSave.getPath() + "/" + filename
                            );
                            // Existing files are never overwritten; they are counted as skipped,
                            // and their stream is not read.
                            if (file.exists()) {
                                nbSkipped++;
                            } else {
                                try (BufferedInputStream in = new BufferedInputStream((InputStream) responses.get(i))) {
                                    SphereFileUtils.copy(in, file.toPath());
                                }
                                nbFiles++;
                            }
                        }
                        // "file" is made plural only above one, so the text reads "Saved 1 file"
                        // or "Saved 3 files", and also "Saved 0 file" when every file was skipped.
                        String filesSaved = "Saved " + nbFiles +
                                            " file" + (nbFiles > 1 ? "s" : "");
                        // The skipped line is added only when at least one file already existed.
                        String filesSkipped = nbSkipped > 0 ?
                                              "\nSkipped " + nbSkipped +
                                              " file" + (nbSkipped > 1 ? "s" : "") +
                                              " (already existing)." : "";
                        JOptionPane.showMessageDialog(
                            SphereApp.getFrame(),
                            filesSaved + " in " + fileToSave.getPath() + filesSkipped,
                            "Process logs download", JOptionPane.INFORMATION_MESSAGE
                        );
                    }
                } catch (FileNotFoundException e) {
                    // Any failure to create or write a file stops the loop, and files saved before
                    // it stay on disk.
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(
                        SphereApp.getFrame(), "Could not save logs: " + e.getMessage(),
                        "Process logs download", JOptionPane.ERROR_MESSAGE
                    );
                } catch (IOException e) {
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(
                        SphereApp.getFrame(), "Could not save logs: " + e.getMessage(),
                        "Process logs download", JOptionPane.ERROR_MESSAGE
                    );
                }
            } else if (clientResponse.getStatus() == ClientResponse.Status.INTERNAL_SERVER_ERROR.getStatusCode()) {
                // A 500 status gets a generic error dialog; the body in errorResponse is not shown
                // to the user.
                JOptionPane.showMessageDialog(
                    SphereApp.getFrame(), "Unexpected exception has been raised from the server",
                    "File download", JOptionPane.ERROR_MESSAGE
                );
            } else {
                // Any other outcome, including a 200 with too few parts, is only logged at debug
                // level, with no dialog.
                log.debug(clientResponse.getStatusInfo().getStatusCode() + ": " + clientResponse.getStatusInfo());
                log.debug(errorResponse);
            }
        }
    }
}
