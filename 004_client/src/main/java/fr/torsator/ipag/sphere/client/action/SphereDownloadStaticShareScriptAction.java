/*
 * Gets a permanent download script from the server in two chained requests. actionPerformed reads
 * and checks the "ids", "type" and "outputs_only" values stored on the action, then starts
 * FetchShareKeysWorker, which posts an empty bean to ask for the user's share keys. When that
 * worker finishes, it may ask the user to pick a key, asks for a target .sh file and starts
 * DownloadStaticShareScriptWorker with a request bean. That second worker writes the script part
 * of the multipart reply to the chosen file and reports the outcome in dialogs.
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
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

public final class SphereDownloadStaticShareScriptAction extends RegisteredAction {


    private static final long serialVersionUID = 1;

    /** Register this action instance using its name */
    public final static String className = SphereDownloadStaticShareScriptAction.class.getName();

    /** Action name */
    public final static String actionName = "sphere_download_static_share_script";

    /**
     * Public constructor : registers the action and sets its display name
     */
    public SphereDownloadStaticShareScriptAction() {
        super(className, actionName);

        putValue(AbstractAction.NAME, "Download permanent script");
    }

    /**
     * Fetches the user's share keys, then lets the user choose one
     * and a file in which the permanent download script is saved.
     *
     * @param evt
     */
    @Override
    public void actionPerformed(final ActionEvent evt) {

        // check action params
        if (this.getValue("ids") == null) {
            // Callers must set "ids" with putValue before firing the action; without it the action
            // does nothing and shows nothing.
            return;
        }

        final List<Long> ids = (List<Long>) this.getValue("ids");

        if (ids.isEmpty()) {
            return;
        }

        String downloadType = (String) this.getValue("type");

        // Only the exact values "data" and "process" pass; a missing "type" is null, which the
        // list does not contain, so it also returns here.
        if (!Arrays.asList("data", "process").contains(downloadType)) {
            return;
        }

        // This value is not checked: it may be null and is passed on unchanged as the
        // "outputs_only" entry of the second request.
        Boolean outputsOnly = (Boolean) this.getValue("outputs_only");

        // 1st reply is used to fetch the available share keys.
        new FetchShareKeysWorker(ids, downloadType, outputsOnly, (Component)evt.getSource()).
                setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/user/share_key_list").
                getEntityAs(SimpleBean.class).doPost(new SimpleBean()).execute();

    }

    /**
     * Keeps the checked parameters and the event source so that the script request can be built on
     * the event thread once the key list has arrived.
     */
    class FetchShareKeysWorker extends SphereWorker<SimpleBean, SimpleBean> {
        private final List<Long> ids;
        private final String downloadType;
        private final Boolean outputsOnly;
        private final Component sourceComponent;

        FetchShareKeysWorker(List<Long> ids, String downloadType, Boolean outputsOnly, final Component sourceComponent) {
            this.ids = ids;
            this.downloadType = downloadType;
            this.outputsOnly = outputsOnly;
            this.sourceComponent = sourceComponent;
        }

        /**
         * Called when worker thread has finished in awt event queue.
         * Starts up the script download worker after prompting user to choose a share key
         */
        @Override
        public void done() {

            // Stays null when the reply is not OK, when there are no keys or only one, or when no
            // label matches; in those cases the "share_key_id" entry is left out of the request.
            Long shareKeyId = null;

            // handle response.
            if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                final SimpleBean rBean = response;

                // Response is a list of HashMaps that we will only use as a source of key id and alias.
                final List<HashMap<String, String>> keys = (rBean != null) ? rBean.getMapList() : null;

                // With exactly one key, no dialog is shown and no key id is sent.
                if (keys != null && keys.size() > 1) {
                    // There is multiple share keys, ask the user to choose.

                    String[] keyLabels = keys.stream().map(key -> key.get("id") + " - " + key.get("alias")).
                        toArray(String[]::new);

                    // Each label is "id - alias", so a key with id "7" and alias "team" is shown
                    // as "7 - team", and the first label is preselected.
                    String selected = (String) JOptionPane.showInputDialog(
                            SphereApp.getFrame(),
                            "Select the share key to use:",
                            "Select share key",
                            JOptionPane.PLAIN_MESSAGE,
                            null,
                            keyLabels,
                            keyLabels[0]);

                    // Cancel or closing the dialog gives null, which stops the whole download
                    // before the file chooser opens.
                    if (selected == null) {
                        return;
                    }

                    for (HashMap<String, String> k : keys) {
                        // The trailing " - " in the prefix stops id "1" from matching the label
                        // "12 - x". A non-numeric id would make Long.valueOf throw
                        // NumberFormatException.
                        if (selected.startsWith(k.get("id") + " - ")) {
                            shareKeyId = Long.valueOf(k.get("id"));
                            break;
                        }
                    }

                }

            }

            // Reached even when the key list request did not return OK, so the script can still be
            // asked for without a share key.
            JFileChooser fc = new JFileChooser();
            fc.setSelectedFile(new File("sphere_static_dl_script.sh"));
            fc.setFileFilter(new FileNameExtensionFilter("SH file", "sh"));

            // Cancelling the save dialog ends the action without sending the second request.
            if (fc.showSaveDialog(sourceComponent) != JFileChooser.APPROVE_OPTION) {
                return;
            }

            final File shFile = fc.getSelectedFile();

            SimpleBean sBean = new SimpleBean();
            // The whole id list goes in as the single element of the object array.
            sBean.setListObject(new Object[] {ids});
            sBean.setEntry("type", downloadType);
            sBean.setEntry("outputs_only", outputsOnly);
            sBean.setEntry("no_dirs", false);
            sBean.setEntry("source", "staticscript");

            if (shareKeyId != null) {
                sBean.setEntry("share_key_id", shareKeyId);
            }

            // multipart response: a bean followed by the script stream
            new DownloadStaticShareScriptWorker(shFile).
                setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/data/download_share_script").
            acceptMultipart().
            getEntityAs(SimpleBean.class, InputStream.class).
            doPost(sBean).execute();
        }

    }

    /**
     * Holds the target file chosen in FetchShareKeysWorker so that done() knows where to write the
     * script.
     */
    class DownloadStaticShareScriptWorker extends SphereWorker<SimpleBean, SimpleBean> {
        private final File shFile;

        DownloadStaticShareScriptWorker(final File shFile) {
            this.shFile = shFile;
        }

        /**
         * Called when worker thread has finished in awt event queue.
         * Saves the received script into the chosen file
         */
        @Override
        public void done() {
            if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                try {
                    // The script stream is at index 1 because the entity types were given as
                    // SimpleBean, then InputStream; try-with-resources closes the stream even when
                    // the copy fails.
                    try (final BufferedInputStream in = new BufferedInputStream((InputStream) responses.get(1))) {
                        // copy and close stream
                        SphereFileUtils.copy(in, shFile.toPath());
                    }
                    JOptionPane.showMessageDialog(
                            SphereApp.getFrame(),
                            "Download script saved as:\n  " + shFile.getName(),
                            "Permanent download script",
                            JOptionPane.INFORMATION_MESSAGE);
                } catch (IOException e) {
                    // log exception
                    e.printStackTrace();
                    // Removes a partly written file so that a failed save leaves no truncated
                    // script behind; the result of delete is not checked.
                    shFile.delete();
                    JOptionPane.showMessageDialog(
                            SphereApp.getFrame(),
                            "Could not save the download script as:\n  " + shFile.getName() + "\n" + e.getMessage(),
                            "Permanent download script",
                            JOptionPane.ERROR_MESSAGE);
                }
            } else {
                // Only a 500 status is reported to the user; any other non-OK status is written to
                // the debug log and nothing is shown.
                if (clientResponse.getStatus() == ClientResponse.Status.INTERNAL_SERVER_ERROR.getStatusCode()) {
                    JOptionPane.showMessageDialog(
                            SphereApp.getFrame(),
                            "Unexpected exception has been thrown by the server.",
                            "Permanent download script",
                            JOptionPane.ERROR_MESSAGE);
                } else {
                    log.debug(clientResponse.getStatusInfo().getStatusCode() + ": " + clientResponse.getStatusInfo());
                    log.debug(errorResponse);
                }

            }
        }
    }
}
