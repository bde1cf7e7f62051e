/*
 * Provides an action that downloads one or more data files, optionally compressed, to a place the
 * user chooses. The caller sets "file_id", a label that SphereUtils turns into an id list, and may
 * set "file_name". The "sphere.server.compress_downloads" preference decides the suggested
 * extension, the dialog filter and the "fz" or "fits" segment of the "/data/download/" URL.
 * FileDownloadWorker receives a SimpleBean listing file names, followed by one stream per file. It
 * writes a single stream to the chosen file, or several streams into a folder of that name, and
 * reports the outcome in dialogs.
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
 * An action to download a file to a specified folder.
 */
public final class SphereFileDownloadAction extends RegisteredAction {
    
    /** Serial version UID. */
    private static final long serialVersionUID = 1L;
    
    /* 
     * Action class and action name 
     */
    
    /** Action class name. */
    public static final String className = SphereFileDownloadAction.class.getName();
    
    /** Action name. */
    public static final String actionName = "sphere_file_download";
    
    /* 
     * Constructor
     */
    
    /** Constructor. */
    public SphereFileDownloadAction() {
        // Hands the class and action names to the base and sets the label Swing shows for this
        // action.
        super(className, actionName);
        putValue(Action.NAME, "Download");
    }
    
    @Override
    public void actionPerformed(ActionEvent evt) {
        List<Long> fileIds = null;
        String fileName = null;
        // Read once here and reused for the suggested name, the filter and the download type, so
        // all three agree within one run.
        Boolean compressDownloads = Preferences
                                    .getInstance()
                                    .getPreferenceAsBoolean(
                                        "sphere.server.compress_downloads"
                                    );
        
        if (getValue("file_id") != null) {
            // The value is read through toString and parsed into ids by SphereUtils.labelToIdList;
            // without it, the action stops.
            fileIds = SphereUtils.labelToIdList(getValue("file_id").toString());
        } else {
            return;
        }
        
        // verify data availability
        if (fileIds == null || fileIds.isEmpty()) {
            return;
        }
        
        // filename
        if (getValue("file_name") != null) {
            fileName = (String) getValue("file_name");
            // Colons become dashes, and with compression a ".fits" name gets ".fz" added: for
            // example, "a:b.fits" becomes "a-b.fits.fz".
            fileName = fileName.replace(":", "-");
            if (compressDownloads && fileName.endsWith(".fits")) {
                fileName += ".fz";
            }
        }
        
        // file save dialog
        JFileChooser fc = new JFileChooser();
        if (SphereStringUtils.hasText(fileName)) {
            fc.setSelectedFile(new File(fileName));
        }
        fc.setFileFilter(
            new FileFilter() {
                @Override
                public String getDescription() {
                    // The description shown follows the compression preference, matching the
                    // extension that accept tests.
                    if (compressDownloads) {
                        return "FITS fpack file";
                    }
                    return "FITS file";
                }
                @Override
                public boolean accept(File f) {
                    if (f.isDirectory()) {
                        return true;
                    }
                    // Only the text after the last dot is tested, and case counts: "x.fits.fz"
                    // yields "fz" and passes only when compression is on, while "x.fits" passes
                    // only when it is off. Directories always pass.
                    Pattern pattern = Pattern.compile("\\.(\\w+)$");
                    Matcher m = pattern.matcher(f.getName());
                    boolean found = m.find();
                    if (found && compressDownloads && m.group(1).equals("fz")) {
                        return true;
                    }
                    if (found && !compressDownloads && m.group(1).equals("fits")) {
                        return true;
                    }
                    return false;
                }
            }
        );
        
        // The source component of the event is the parent of the dialog.
        int confirmSave = fc.showSaveDialog((Component) evt.getSource());
        if (confirmSave != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = fc.getSelectedFile();
        
        // This segment ends the URL, for example base + "/data/download/" + label + "/fz" when
        // compression is on.
        String downloadType = compressDownloads ? "fz" : "fits";
        new FileDownloadWorker(
            file
        ).setUrl(
            Preferences.getInstance().getPreference(
                "sphere.server.url.actual"
            ) + "/data/download/"
            +
            SphereUtils.idListToLabel(fileIds) + "/" + downloadType
        ).acceptMultipart().getEntityAs(
            new Class[] {SimpleBean.class, InputStream.class}
        ).execute();
    }
    
    /**
     * The worker for file download.
     */
    class FileDownloadWorker extends SphereWorker<SimpleBean, SimpleBean> {

        /**
         * Holds the path chosen in the dialog; it is used as a file for one stream and as a folder
         * for several.
         */
        private File fileToSave;
        /**
         * Worker constructor.
         * @param fileToSave the file to save, or the folder when several files are received
         */
        public FileDownloadWorker(File fileToSave) {
            super();
            this.fileToSave = fileToSave;
        }

        @Override
        public void done() {
            // The preference is read again when the reply arrives, so the extension added below
            // follows its value at that moment.
            Boolean compressDownloads = Preferences
                                        .getInstance()
                                        .getPreferenceAsBoolean(
                                            "sphere.server.compress_downloads"
                                        );
            
            // A bean plus at least one stream is required; a 200 reply with fewer parts is only
            // logged at the end.
            if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode() && responses.size() >= 2) {
                try {
                    SimpleBean sBean = (SimpleBean) responses.get(0);
                    // One stream is written straight to the chosen path; the name typed in the
                    // dialog is used as is.
                    if (responses.size() == 2) {
                        try (BufferedInputStream in = new BufferedInputStream((InputStream) responses.get(1))) {
                            SphereFileUtils.copy(in, fileToSave.toPath());
                        }
                        JOptionPane.showMessageDialog(
                            SphereApp.getFrame(), "File saved as " + fileToSave.getName(),
                            "File download", JOptionPane.INFORMATION_MESSAGE
                        );
                    } else {
                        Integer nbFiles = 0;
                        Integer nbSkipped = 0;
                        // With several streams the chosen path becomes a folder, with any missing
                        // parents created.
                        fileToSave.mkdirs();
                        // Part i goes with bean entry i - 1, because part 0 is the bean.
                        for (int i = 1; i < responses.size(); i++) {
                            String filename = (new File(sBean.getList().get(i - 1)))
                                              .getName();
                            // With compression on, ".fz" is added before colons are replaced; for
                            // example, "/p/a:b.fits" is saved as "a-b.fits.fz".
                            if (compressDownloads) {
                                filename += ".fz";
                            }
                            filename = filename.replace(":", "-");
                            File file = new File(
                                fileToSave.getPath() + "/" + filename
                            );
                            // Existing files are skipped and counted, never overwritten, and their
                            // streams are left unread.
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
                        // but "Saved 2 files".
                        String filesSaved = "Saved " + nbFiles +
                                            " file" + (nbFiles > 1 ? "s" : "");
                        String filesSkipped = nbSkipped > 0 ?
                                              "\nSkipped " + nbSkipped +
                                              " file" + (nbSkipped > 1 ? "s" : "") +
                                              " (already existing)." : "";
                        JOptionPane.showMessageDialog(
                            SphereApp.getFrame(),
                            filesSaved + " in " + fileToSave.getPath() + filesSkipped,
                            "File download", JOptionPane.INFORMATION_MESSAGE
                        );
                    }
                } catch (FileNotFoundException e) {
                    // A failure while writing stops the loop; files already written are kept.
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(
                        SphereApp.getFrame(), "File could not be saved: " + e.getMessage(),
                        "File download", JOptionPane.ERROR_MESSAGE
                    );
                } catch (IOException e) {
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(
                        SphereApp.getFrame(), "File could not be saved: " + e.getMessage(),
                        "File download", JOptionPane.ERROR_MESSAGE
                    );
                }
            } else if (clientResponse.getStatus() == ClientResponse.Status.INTERNAL_SERVER_ERROR.getStatusCode()) {
                // A 500 status gets a generic error dialog; other statuses are only logged at
                // debug level below.
                JOptionPane.showMessageDialog(
                    SphereApp.getFrame(), "Unexpected exception has been raised from the server",
                    "File download", JOptionPane.ERROR_MESSAGE
                );
            } else {
                log.debug(clientResponse.getStatusInfo().getStatusCode() + ": " + clientResponse.getStatusInfo());
                log.debug(errorResponse);
            }
        }
    }
}
