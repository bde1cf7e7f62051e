/*
 * Gives a panel of buttons that act on one selected data file: preview it, save it to local disk,
 * copy its path, open its details and show its FITS header. The owner passes in the file's id and
 * its path. A non-null id turns the buttons on, and a null id turns them off. Each button reads
 * these two fields when clicked. Saving runs through the inner FileWorker, whose done method
 * writes the streamed download to the chosen file and reports the result in a dialog.
 */
package fr.torsator.ipag.sphere.client.ui.validation;

import com.sun.jersey.api.client.ClientResponse;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.action.SphereActions;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.ui.SphereDesktopPane;
import fr.torsator.ipag.sphere.client.worker.FitsFileDetailsWorker;
import fr.torsator.ipag.sphere.client.worker.SphereWorker;
import fr.torsator.ipag.sphere.common.util.SphereFileUtils;
import fr.torsator.ipag.sphere.common.util.SphereStringUtils;
import fr.torsator.ipag.sphere.object.BrowseBean;
import fr.torsator.ipag.sphere.object.SimpleBean;

import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class FileManagementButtonPanel extends JPanel {

    private JButton              previewBtn  = null;
    private JButton              downloadBtn;
    private JButton              copyBtn;
    private JButton              detailBtn;
    private JButton              infoBtn;
    /**
     * Used as the parent of the save dialog and as the source component of the FITS detail worker.
     * It stays null when a constructor without a desktop pane is used.
     */
    private SphereDesktopPane    sphereParent;
    /**
     * Drives the enabled state through setFileIdToManage. A null value means no file is selected,
     * so every button is disabled.
     */
    private Long                 fileIdToManage;
    /**
     * Used by the preview, copy and FITS info buttons. Setting it never changes which buttons are
     * enabled.
     */
    private String               filePath;

    private static final long    serialVersionUID = -7241955635046040860L;

    /**
     * Default constructor
     */
    public FileManagementButtonPanel() {
        // No desktop pane is given here, so sphereParent stays null and the save dialog gets no
        // parent component.
        createTaskPane();
    }

    /**
     * Default constructor with action
     * @param desktopPane the container
     */
    public FileManagementButtonPanel(SphereDesktopPane desktopPane) {
        this.sphereParent = desktopPane;
        createTaskPane();
    }

    /**
     * @param desktopPane the container
     * @param layout the layout manager of the panel
     */
    public FileManagementButtonPanel(SphereDesktopPane desktopPane, LayoutManager layout) {
        super(layout);
        this.sphereParent = desktopPane;
        createTaskPane();
    }

    public FileManagementButtonPanel(boolean isDoubleBuffered) {
        super(isDoubleBuffered);
        createTaskPane();
    }

    public FileManagementButtonPanel(LayoutManager layout, boolean isDoubleBuffered) {
        super(layout, isDoubleBuffered);
        createTaskPane();
    }

    /**
     * Builds the buttons, wires their actions and adds them to the panel, all disabled.
     */
    private void createTaskPane() {
        // Create the preview button action
        if(Preferences.getInstance().getPreferenceAsBoolean("sphere.remote_x.use")) {
            // The preview button exists only when the remote X preference is on. Code that touches
            // previewBtn must allow for null.
            previewBtn = new JButton(SphereActions.getInstance().get("SphereRemoteXLaunchAction"));
            previewBtn.setText("Preview");
            previewBtn.setActionCommand("ds9");
            previewBtn.setIcon(SphereApp.getIcon("image"));
            previewBtn.setToolTipText("Preview the selected file");
            previewBtn.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent arg0) {
                    // Stores the current path on the shared action, so the launched remote X
                    // command works on the file shown at click time rather than on one from an
                    // earlier selection.
                    SphereActions.getInstance().get("SphereRemoteXLaunchAction").putValue("commandParam", filePath);
                }
            });
        }

        downloadBtn = new JButton("Save as");
        downloadBtn.setIcon(SphereApp.getIcon("folder_image"));
        downloadBtn.setToolTipText("Save the FITS file on local disk");
        downloadBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent arg0) {
                JFileChooser fc = new JFileChooser();
                // Cancelling or closing the chooser ends the click without any network call.
                if(fc.showSaveDialog(sphereParent) != JFileChooser.APPROVE_OPTION) {
                    return;
                }
                File file = fc.getSelectedFile();
                // The URL ends with the file id: an id of 42 gives server URL plus
                // "/data/download/42". Two entity classes are requested, so the worker's responses
                // list holds a SimpleBean part and an InputStream part.
                new FileWorker(file).setUrl(
                        Preferences.getInstance().getPreference("sphere.server.url.actual") + "/data/download/"
                                + fileIdToManage).acceptMultipart()
                        .getEntityAs(new Class[] { SimpleBean.class, InputStream.class })
                        .execute();
            }
        });

        copyBtn = new JButton("Copy URI");
        copyBtn.setIcon(SphereApp.getIcon("validation/page_white_copy"));
        copyBtn.setToolTipText("Copy the file path in your local clipboard");
        copyBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                // Copies filePath as plain text. The null owner means the panel is not told when
                // the clipboard contents are later replaced.
                StringSelection stringSelection = new StringSelection(filePath);
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                clipboard.setContents(stringSelection, null);
            }
        });

        detailBtn = new JButton("Show details");
        detailBtn.setIcon(SphereApp.getIcon("page_white_text"));
        detailBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                // Calling toString here needs a non-null id. That holds while the button is
                // enabled, since setFileIdToManage disables everything on null.
                SphereActions.getInstance().get("SphereDataDetailAction")
                        .putValue("data_id", fileIdToManage.toString());
                // Calls the action directly with a null event, after storing data_id on it, so the
                // detail view opens for this file.
                SphereActions.getInstance().get("SphereDataDetailAction").actionPerformed(null);
            }
        });

        infoBtn = new JButton("Show FITS infos");
        infoBtn.setIcon(SphereApp.getIcon("information"));
        infoBtn.setToolTipText("Show FITS infos from header");
        infoBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                // A null or blank path gives nothing to look up, so the header request is skipped.
                if(!SphereStringUtils.hasText(filePath)) {
                    return;
                }
                // The path goes in a BrowseBean that is posted to the detail_fits_data endpoint.
                // The FitsFileDetailsWorker handles the response.
                BrowseBean bBean = new BrowseBean();
                bBean.setDataBrowse(filePath);
                new FitsFileDetailsWorker()
                        .setUrl(
                                Preferences.getInstance().getPreference("sphere.server.url.actual")
                                        + "/data/detail_fits_data").setSourceComponent(sphereParent)
                        .getEntityAs(BrowseBean.class).doPost(bBean).execute();
            }
        });

        // The buttons start disabled and are enabled only when a non-null id arrives through
        // setFileIdToManage.
        enableAction(false);

        // Only add the optional preview button if it was built.
        if(previewBtn != null) {
            add(previewBtn);
        }
        add(downloadBtn);
        add(copyBtn);
        add(detailBtn);
        add(infoBtn);
    }

    /**
     * Sets the same state on every button. The null check is needed because the preview button may
     * not exist.
     */
    public void enableAction(boolean bool) {
        if(previewBtn != null) {
            previewBtn.setEnabled(bool);
        }
        downloadBtn.setEnabled(bool);
        copyBtn.setEnabled(bool);
        detailBtn.setEnabled(bool);
        infoBtn.setEnabled(bool);
    }

    public Long getFileIdToManage() {
        return fileIdToManage;
    }

    /**
     * For example, passing 7 enables all buttons and passing null disables them. This keeps the
     * detail button from dereferencing a null id.
     */
    public void setFileIdToManage(Long fileIdToManage) {
        this.fileIdToManage = fileIdToManage;
        if(fileIdToManage == null) {
            enableAction(false);
        } else {
            enableAction(true);
        }
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Callers should set the path along with the id, because enabling depends only on the id.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Downloads one file and saves it to the local path picked in the save dialog. Its done method
     * reads the response state stored by SphereWorker.
     */
    class FileWorker extends SphereWorker<SimpleBean, SimpleBean> {

        private File fileToSave;

        public FileWorker(File file) {
            fileToSave = file;
        }

        @Override
        public void done() {
            // Check the call has succeeded
            if(clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                // Index 1 lines up with InputStream.class, the second class in the array passed to
                // getEntityAs. The try-with-resources closes the stream even when the copy fails.
                try (BufferedInputStream in = new BufferedInputStream((InputStream) responses.get(1))) {
                    // Writes the downloaded stream to the chosen file. The success dialog names
                    // only the file name, not its full path.
                    SphereFileUtils.copy(in, fileToSave.toPath());
                    JOptionPane.showMessageDialog(SphereApp.getFrame(), "File saved as " + fileToSave.getName(),
                            "Download", JOptionPane.PLAIN_MESSAGE);
                } catch (FileNotFoundException e) {
                    // Copy failures are printed and reported to the user in a dialog.
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(SphereApp.getFrame(), "Unable to save file " + fileToSave.getName()
                            + ": " + e.getMessage(), "Download", JOptionPane.ERROR_MESSAGE);
                } catch (IOException e) {
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(SphereApp.getFrame(), "Unable to save file " + fileToSave.getName()
                            + ": " + e.getMessage(), "Download", JOptionPane.ERROR_MESSAGE);
                }
            } else if(clientResponse.getStatus() == ClientResponse.Status.INTERNAL_SERVER_ERROR.getStatusCode()) {
                // A 500 status gets a generic error dialog, because no detail from the server is
                // shown.
                JOptionPane.showMessageDialog(SphereApp.getFrame(), "Unexpected exception has been raised from the server",
                        "Validation Error", JOptionPane.ERROR_MESSAGE);
            } else {
                // Any other status, such as 404, is only logged at debug level, so the user sees
                // no dialog.
                log.debug(clientResponse.getStatusInfo().getStatusCode() + ": " + clientResponse.getStatusInfo());
                log.debug(errorResponse);
            }
        }
    }
}
