/*
 * Builds a Swing desktop of internal frames for exercising client features by hand. It has two
 * read-only log areas, an input area, a bar of test buttons and an admin form that posts
 * parameters to server endpoints. Each button calls a private handler. Some handlers run local
 * experiments (writing and reading FITS files, JSON and CSV helpers, image scaling and zoom).
 * Others start SphereWorker subclasses whose done() callbacks append the response body or the HTTP
 * status and error text to the main log. The admin combo listener and the Admin button both map an
 * item's parameter names to the same four fields by position.
 */
package fr.torsator.ipag.sphere.client.ui;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.multipart.BodyPart;
import com.sun.jersey.multipart.MultiPart;

import edu.jhu.pha.sdss.fits.FITSImage;
import edu.jhu.pha.sdss.fits.Histogram;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.api.SphereLogger;
import fr.torsator.ipag.sphere.client.util.SphereCSV;
import fr.torsator.ipag.sphere.client.util.SphereTimer;
import fr.torsator.ipag.sphere.client.util.SphereUtils;
import fr.torsator.ipag.sphere.client.worker.ProcessWorker;
import fr.torsator.ipag.sphere.client.worker.SphereWorker;
import fr.torsator.ipag.sphere.common.util.SphereFileUtils;
import fr.torsator.ipag.sphere.common.util.SphereJson;
import fr.torsator.ipag.sphere.common.util.SphereStringUtils;
import fr.torsator.ipag.sphere.object.MyBean;
import fr.torsator.ipag.sphere.object.SimpleBean;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.ws.rs.core.MediaType;

import net.miginfocom.swing.MigLayout;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.fits.FitsFactory;
import nom.tam.fits.HeaderCard;
import nom.tam.fits.ImageData;
import nom.tam.fits.ImageHDU;
import nom.tam.util.BufferedFile;

import org.apache.commons.logging.Log;
import org.jdesktop.swingx.JXImageView;
import org.kopitubruk.util.json.JSONConfig;
import org.kopitubruk.util.json.JSONParser;
import org.kopitubruk.util.json.JSONUtil;

public class DebugPanel extends SpherePanel {
    /**
     * Main output log. The worker callbacks, the local test handlers and the synchronized
     * areaWrite methods all append here.
     */
    private JTextArea area;
    /**
     * Second log. In the shown code only SessionWorker writes to it, when the session the server
     * reports differs from the client's own session.
     */
    private JTextArea areaAlt;
    private JTextArea inputArea;
    /**
     * Free-text field read at event time. Thread-pool tasks use it as a client name prefix, and
     * the maintenance test passes it on as the "time" value.
     */
    private SphereTextField fieldParam1;
    private static Log log = SphereLogger.getInstance().getLogDev();
    /**
     * Final and created at field initialisation, so it already exists when the constructor adds it
     * to CENTER. Every internal frame is placed in it, including the display frames added later by
     * the image and FITS tests.
     */
    private final SphereDesktopPane desktopPane = new SphereDesktopPane();
    /**
     * Replaced by each performThreadPool call and null until the first launch. Tasks read its
     * "stop" variable and tick it, and performStopThreadPool sets "stop" to true.
     */
    private SphereTimer timer;
    /**
     * Pool used by the thread-pool test. It is always assigned together with timer, so it is
     * non-null whenever timer is.
     */
    private ExecutorService executor;
    /**
     * Package-private so the AdminWorker callback can read the current selection to label its
     * output.
     */
    JComboBox<AdminComboItem> adminCombo;
    /**
     * The four parameter fields are indexed 0 to 3. Index i is filled for the i-th parameter name
     * of the selected AdminComboItem, both when enabling fields and when building the posted bean.
     */
    private JTextField fieldAdminParameter0;
    private JTextField fieldAdminParameter1;
    private JTextField fieldAdminParameter2;
    private JTextField fieldAdminParameter3;
    /**
     * Labels paired with the parameter fields. Each selection change first blanks them, then shows
     * the names of the selected item's parameters.
     */
    private JLabel lblAdminParameter0;
    private JLabel lblAdminParameter1;
    private JLabel lblAdminParameter2;
    private JLabel lblAdminParameter3;

    /**
     * One admin action: the label shown in the combo, a server path appended to the configured
     * server URL, and an ordered list of parameter names. Items with a null url act as section
     * headers; selecting one leaves the Admin button disabled.
     */
    private class AdminComboItem {
        String name;
        String url;
        List<String> params = new LinkedList<String>();

        /**
         * With no trailing arguments the varargs array is empty, so params stays an empty list and
         * no parameter field is enabled for this item.
         */
        public AdminComboItem(String name, String url, String... params) {
            setName(name);
            setUrl(url);
            setParams(params);

        }
        /**
         * JComboBox renders items through toString, so the name is the text the user sees in the
         * list.
         */
        @Override
        public String toString() {
            return getName();
        }
        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
        public String getUrl() {
            return url;
        }
        public void setUrl(String url) {
            this.url = url;
        }
        public List<String> getParams() {
            return params;
        }
        /**
         * Replaces the whole list, unlike the varargs overload below, which appends to whatever
         * list is already held.
         */
        public void setParams(List<String> params) {
            this.params = params;
        }
        /**
         * Appends, so calling it twice accumulates names. For example, "a" and then "b", "c"
         * leaves [a, b, c].
         */
        public void setParams(String... params) {
            this.params.addAll(Arrays.asList(params));
        }
    }

    /**
     * Display order of the admin combo. Index 0 is the prompt and is selected at startup. Only the
     * first four parameter names of an item can reach a field; no item here has more than four
     * ("Update process" uses exactly four).
     */
    private List<AdminComboItem> adminComboItems = new LinkedList<AdminComboItem>(Arrays.asList(
            new AdminComboItem("--Select admin action--", null),
            new AdminComboItem("--QC--", null),
            new AdminComboItem("Generate QC reports", "/data/generate_qc_reports"),
            new AdminComboItem("--User--", null),
            new AdminComboItem("Get user id", "/user/get_user_id", "login"),
            new AdminComboItem("Generate user key", "/user/generate_user_key", "user_id", "alias", "type"),
            new AdminComboItem("Hash user key", "/user/user_key_hash", "user_key_id"),
            new AdminComboItem("Create requested user", "/user/create_requested_user", "request_user_id", "role", "restricted"),
            new AdminComboItem("--Recipes--", null),
            new AdminComboItem("Import ESORex recipes", "/admin/import_esorex_recipes", "version"),
            new AdminComboItem("Import executable recipes", "/admin/import_executable_recipes"),
            new AdminComboItem("--Data--", null),
            new AdminComboItem("Reimport keywords", "/maintenance/reimport_keywords"),
            new AdminComboItem("Update attribute cache", "/maintenance/update_attribute_cache"),
            new AdminComboItem("--Process--", null),
            new AdminComboItem("Update process", "/process/update_process", "process_id", "user_id", "process_status", "validation_status"),
            new AdminComboItem("--Maitenance--", null),
            new AdminComboItem("Run maintenance code", "/maintenance/run_code", "param1", "param2", "param3"),
            new AdminComboItem("System maintenance", "/maintenance/system_maintenance", "type", "subtype", "exec"),
            new AdminComboItem("Perform integrity check", "/maintenance/fs_integrity_check")
    ));
    /**
     * Final but only assigned further down in the constructor. The combo listener reads it when an
     * event fires, not when the listener is created.
     */
    private final JButton btnAdmin;

    /**
     * Writes each populated part of a SimpleBean to the main log: string, list, map and map list,
     * each followed by a newline. Returns silently if the log area does not exist yet.
     */
    public void areaAppend(SimpleBean sBean) {
        if (area == null) {
            return;
        }
        if (sBean.getString() != null) {
            // A string starting with the 8-character prefix "base64::" is treated as base64. The
            // prefix is stripped and the rest is decoded as UTF-8 before display. The bean itself
            // is modified, so the caller sees the decoded text afterwards.
            if (sBean.getString().startsWith("base64::")) {
                sBean.setString(sBean.getString().substring("base64::".length()));
                try {
                    // UTF-8 is a charset every Java platform must support, so the caught exception
                    // is not expected. Malformed base64 raises IllegalArgumentException from the
                    // decoder, which is not caught here and reaches the caller.
                    sBean.setString(new String(Base64.getDecoder().decode(sBean.getString().getBytes()), "UTF-8"));
                } catch (UnsupportedEncodingException e) { }
            }
            area.append(sBean.getString());
            area.append("\n");
        }
        if (sBean.getList() != null) {
            area.append(sBean.getList().toString());
            area.append("\n");
        }
        if (sBean.getMap() != null) {
            // A map with exactly one entry uses the compact single-entry display. Any larger map,
            // and also an empty one, uses the multi-line display.
            if (sBean.getMap().size() == 1) {
                area.append(SphereUtils.mapSimpleDisplay(sBean.getMap()));
            } else {
                area.append(SphereUtils.mapDisplay(sBean.getMap()));
            }
            area.append("\n");
        }
        if (sBean.getMapList() != null) {
            area.append(SphereUtils.mapListDisplay(sBean.getMapList()));
            area.append("\n");
        }
    }

    /**
     * Shows the raw JSON text of a successful response. For any status other than 200 it logs and
     * displays "code: reason", followed by the error body when that body has text.
     */
    class JsonWorker extends SphereWorker<SphereJson,SphereJson> {
        public void done() {
            // Only status 200 counts as success. Other 2xx codes fall into the error branch.
            if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                area.append(response.getJson());
                area.append("\n\n");
            } else {
                log.debug(clientResponse.getStatusInfo().getStatusCode()+": "+clientResponse.getStatusInfo());
                log.debug(errorResponse);
                area.append(clientResponse.getStatusInfo().getStatusCode()+": "+clientResponse.getStatusInfo());
                if (SphereStringUtils.hasText(errorResponse)) {
                    area.append("\n");
                    area.append(errorResponse);
                }
                area.append("\n\n");
            }
        }
    }

    /**
     * Posts the client's session and checks what the server reports about it. A matching session
     * is confirmed in the main log; a mismatch writes the session values the server reports to the
     * second log.
     */
    class SessionWorker extends SphereWorker<SimpleBean,SimpleBean> {
        public void done() {
            if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                if (response.getString() != null) {
                    area.append(response.getString());
                }
                if (response.getList() != null) {
                    area.append(response.getList().toString());
                }
                if (response.getMap() != null) {
                    area.append(response.getMap().toString());
                }
                area.append("\n\n");
                // Echoed back from the client_name the request sent, so the report identifies
                // which thread-pool task produced it.
                String client = response.getEntry("client_name");
                // A mismatch is reported only when the server returns a server_session entry and
                // it differs from the app's session. A missing entry is reported as "Session ok".
                if (response.getEntry("server_session") != null && !response.getEntry("server_session").equals(SphereApp.getInstance().getSession())) {
                    areaAlt.append("\n!!Session problem!! " + client + " " + SphereApp.getInstance().getSession());
                    areaAlt.append("\nserver_session " + response.getEntry("server_session"));
                    areaAlt.append("\nthread_session " + response.getEntry("thread_session"));
                    areaAlt.append("\nserver_session_w/o_key " + response.getEntry("server_session_w/o_key"));
                    areaAlt.append("\nthread_session_w/o_key " + response.getEntry("thread_session_w/o_key"));
                    areaAlt.append("\n");
                } else {
                    area.append("\n\nSession ok " + client + " " + SphereApp.getInstance().getSession());
                }
            } else {
                log.debug(clientResponse.getStatusInfo().getStatusCode()+": "+clientResponse.getStatusInfo());
                log.debug(errorResponse);
                area.append(clientResponse.getStatusInfo().getStatusCode()+": "+clientResponse.getStatusInfo());
                if (SphereStringUtils.hasText(errorResponse)) {
                    area.append("\n");
                    area.append(errorResponse);
                }
                area.append("\n\n");
            }
        }
    }

    /**
     * Opens a web viewer for a downloadable FITS file. Names ending in anything other than .fits
     * or .fz are refused with a message.
     */
    class DownloadLinkWorker extends SphereWorker<SimpleBean,SimpleBean> {
        public void done() {
            if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                if (!response.getEntry("filename").endsWith(".fits") && !response.getEntry("filename").endsWith(".fz")) {
                    log.debug("The file is not in FITS format.");
                    area.append("The file is not in FITS format.");
                    area.append("\n");
                } else {
                    // Rewrites the download path into a viewer query. For example
                    // "host/sphere-dl/x/y.fits" becomes "host/js9/?dl=x/y.fits". replaceAll treats
                    // the pattern as a regex, but it holds no special characters.
                    final String url = response.getEntry("url").replaceAll("/sphere-dl/", "/js9/?dl=");
                    SphereUtils.openWebpage(url);
                }
            } else {
                log.debug(clientResponse.getStatusInfo().getStatusCode()+": "+clientResponse.getStatusInfo());
                log.debug(errorResponse);
                area.append(clientResponse.getStatusInfo().getStatusCode()+": "+clientResponse.getStatusInfo());
                if (SphereStringUtils.hasText(errorResponse)) {
                    area.append("\n");
                    area.append(errorResponse);
                }
                area.append("\n\n");
            }
        }
    }

    /**
     * Create the panel.
     */
    public DebugPanel() {
        // The panel is just a BorderLayout holding the desktop pane. Every other component lives
        // in an internal frame placed by explicit bounds.
        setLayout(new BorderLayout(0, 0));
        add(desktopPane, BorderLayout.CENTER);

        JInternalFrame logFrame = new JInternalFrame("Log");
        logFrame.setResizable(true);
        logFrame.setMaximizable(true);
        logFrame.setIconifiable(true);
        logFrame.setBounds(410, 171, 392, 326);
        desktopPane.add(logFrame);

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBorder(null);
        logFrame.getContentPane().add(scrollPane, BorderLayout.CENTER);

        // Read-only, line-wrapped monospaced log. The worker callbacks append to it from their
        // done() methods.
        area = new JTextArea("");
        area.setFont(new Font("Bitstream Vera Sans Mono", Font.PLAIN, 12));
        scrollPane.setViewportView(area);
        area.setEditable(false);
        area.setLineWrap(true);

        // Second log frame with the same title, placed to the right of the first one.
        JInternalFrame logFrameAlt = new JInternalFrame("Log");
        logFrameAlt.setResizable(true);
        logFrameAlt.setMaximizable(true);
        logFrameAlt.setIconifiable(true);
        logFrameAlt.setBounds(810, 171, 600, 326);
        desktopPane.add(logFrameAlt);

        JScrollPane scrollPaneAlt = new JScrollPane();
        scrollPaneAlt.setBorder(null);
        logFrameAlt.getContentPane().add(scrollPaneAlt, BorderLayout.CENTER);

        areaAlt = new JTextArea("");
        areaAlt.setFont(new Font("Bitstream Vera Sans Mono", Font.PLAIN, 12));
        scrollPaneAlt.setViewportView(areaAlt);
        areaAlt.setEditable(false);
        areaAlt.setLineWrap(true);

        JInternalFrame inputFrame = new JInternalFrame("Input");
        inputFrame.setResizable(true);
        inputFrame.setMaximizable(true);
        inputFrame.setIconifiable(true);
        inputFrame.setBounds(684, 6, 250, 153);
        desktopPane.add(inputFrame);

        JScrollPane inputScrollPane = new JScrollPane();
        inputScrollPane.setBorder(null);
        inputFrame.getContentPane().add(inputScrollPane, BorderLayout.CENTER);

        // Editable counterpart of the two logs, shown in its own "Input" frame.
        inputArea = new JTextArea("");
        inputArea.setFont(new Font("Bitstream Vera Sans Mono", Font.PLAIN, 12));
        inputScrollPane.setViewportView(inputArea);
        inputArea.setEditable(true);
        inputArea.setLineWrap(true);

        // Button bar. FlowLayout wraps the buttons and fields onto new rows within the fixed
        // 672-pixel width.
        JInternalFrame buttonFrame = new JInternalFrame("Debug");
        buttonFrame.setIconifiable(true);
        buttonFrame.setBounds(6, 6, 672, 153);
        desktopPane.add(buttonFrame);
        buttonFrame.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        JButton quitButton = new JButton("Quit");
        buttonFrame.getContentPane().add(quitButton);

        JButton btnRemoteHelloWorld = new JButton("Remote Hello World");
        buttonFrame.getContentPane().add(btnRemoteHelloWorld);

        JButton btnTest = new JButton("TEST");
        buttonFrame.getContentPane().add(btnTest);

        JButton btnLaunchProcess = new JButton("Launch process");
        buttonFrame.getContentPane().add(btnLaunchProcess);
        JButton btnRemoteDs = new JButton("Remote DS9");
        // The action command is set before delegation, so the ActionEvent forwarded to the named
        // action carries "ds9".
        btnRemoteDs.setActionCommand("ds9");
        buttonFrame.getContentPane().add(btnRemoteDs);
        btnRemoteDs.addActionListener((ActionEvent e) -> {
            // The action is looked up by name on every click rather than cached at construction.
            final Action xLaunch = getAction("SphereRemoteXLaunchAction");
            xLaunch.actionPerformed(e);
        });

        JButton btnCreateAsciiFits = new JButton("Create ascii FITS");
        // Method references bind each button to a private handler of this panel. The remaining
        // buttons are wired near the end of the constructor.
        btnCreateAsciiFits.addActionListener(this::performAsciiFits);
        buttonFrame.getContentPane().add(btnCreateAsciiFits);

        JButton btnThreadPool = new JButton("Launch thread pool");
        btnThreadPool.addActionListener(this::performThreadPool);
        buttonFrame.getContentPane().add(btnThreadPool);

        JButton btnStopThreadPool = new JButton("Stop thread pool");
        btnStopThreadPool.addActionListener(this::performStopThreadPool);
        buttonFrame.getContentPane().add(btnStopThreadPool);

        JButton btnCopyFitsHeader = new JButton("Copy FITS header");
        btnCopyFitsHeader.addActionListener(this::copyFitsHeader);
        buttonFrame.getContentPane().add(btnCopyFitsHeader);

        JButton btnDebugCode = new JButton("Debug code");
        btnDebugCode.addActionListener(this::debugCode);
        buttonFrame.getContentPane().add(btnDebugCode);

        JCheckBox chckbxTestCheckbox = new JCheckBox("test checkbox");
        chckbxTestCheckbox.setHorizontalTextPosition(SwingConstants.LEADING);
        buttonFrame.getContentPane().add(chckbxTestCheckbox);

        JLabel fieldParam1Label = new JLabel("param");
        buttonFrame.getContentPane().add(fieldParam1Label);

        // Text typed here is read by the thread-pool tasks and by the maintenance test.
        fieldParam1 = new SphereTextField(120);
        buttonFrame.getContentPane().add(fieldParam1);

        JInternalFrame internalFrame = new JInternalFrame("New JInternalFrame");
        internalFrame.setResizable(true);
        internalFrame.setBounds(326, 188, 526, 451);
        desktopPane.add(internalFrame);
        internalFrame.getContentPane().setLayout(new BorderLayout(0, 0));

        JSplitPane splitPane = new JSplitPane();
        internalFrame.getContentPane().add(splitPane);

        JTree tree = new JTree();
        splitPane.setLeftComponent(tree);

        JPanel panel = new JPanel();
        splitPane.setRightComponent(panel);
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));

        JInternalFrame testFrame = new JInternalFrame("Test");
        testFrame.setBounds(420, 175, 298, 257);
        desktopPane.add(testFrame);
        testFrame.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

        JComboBox comboBox = new JComboBox();
        // Fixed editable list of four strings, shown in the "Test" frame.
        comboBox.setModel(new DefaultComboBoxModel(new String[] {"Alpha", "Beta", "Charlie", "Delta"}));
        comboBox.setEditable(true);
        testFrame.getContentPane().add(comboBox);

        JInternalFrame adminFrame = new JInternalFrame("Admin");
        adminFrame.setIconifiable(true);
        adminFrame.setBounds(6, 171, 392, 240);
        desktopPane.add(adminFrame);
        // MigLayout grid of five columns and six 26-pixel rows. Labels span columns 0–1, fields
        // span columns 2–3, and the Admin button spans columns 3–4 of the last row.
        adminFrame.getContentPane().setLayout(new MigLayout("", "[60px][60px][grow][60px][60px]", "[26px][26px][26px][26px][26px][26px]"));

        JLabel lblFunction = new JLabel("Function");
        adminFrame.getContentPane().add(lblFunction, "cell 0 0 2 1");

        // Items are added in list order. Adding the first item selects it, before the listener
        // below is registered.
        adminCombo = new JComboBox<AdminComboItem>();
        for (AdminComboItem adminComboItem : adminComboItems) {
            adminCombo.addItem(adminComboItem);
        }
        // On each selection the form is first reset to disabled with blank labels. Then the Admin
        // button is enabled only when the item has a URL, and field i is enabled for the i-th
        // parameter name.
        adminCombo.addActionListener (new ActionListener () {
            public void actionPerformed(ActionEvent e) {
                // The reset matters: without it, fields enabled for a previous item would stay
                // active for an item with fewer parameters.
                btnAdmin.setEnabled(false);
                fieldAdminParameter0.setEnabled(false);
                fieldAdminParameter1.setEnabled(false);
                fieldAdminParameter2.setEnabled(false);
                fieldAdminParameter3.setEnabled(false);
                lblAdminParameter0.setText("");
                lblAdminParameter1.setText("");
                lblAdminParameter2.setText("");
                lblAdminParameter3.setText("");
                @SuppressWarnings("unchecked")
                JComboBox<AdminComboItem> combo = (JComboBox<AdminComboItem>)e.getSource();
                // Reads the item at the selected index rather than the selected object, matching
                // how the Admin button reads it.
                AdminComboItem item = combo.getItemAt(combo.getSelectedIndex());
                if (SphereStringUtils.hasText(item.getUrl())) {
                    btnAdmin.setEnabled(true);
                }
                // Index checks cap the form at four fields, and a blank name leaves its field
                // disabled. For example, "Generate user key" enables fields 0–2 labelled user_id,
                // alias and type, and leaves field 3 disabled.
                for (int i = 0; i < item.getParams().size(); i++) {
                    if (i == 0 && SphereStringUtils.hasText(item.getParams().get(i))) {
                        fieldAdminParameter0.setEnabled(true);
                        lblAdminParameter0.setText(item.getParams().get(i));
                    } else if (i == 1 && SphereStringUtils.hasText(item.getParams().get(i))) {
                        fieldAdminParameter1.setEnabled(true);
                        lblAdminParameter1.setText(item.getParams().get(i));
                    } else if (i == 2 && SphereStringUtils.hasText(item.getParams().get(i))) {
                        fieldAdminParameter2.setEnabled(true);
                        lblAdminParameter2.setText(item.getParams().get(i));
                    } else if (i == 3 && SphereStringUtils.hasText(item.getParams().get(i))) {
                        fieldAdminParameter3.setEnabled(true);
                        lblAdminParameter3.setText(item.getParams().get(i));
                    }
                }
            }
        });
        // Deferred to the event queue because the listener touches btnAdmin and the parameter
        // fields, which are only created further down this constructor. By the time this runs they
        // exist, and the form shows the prompt item's disabled state.
        SwingUtilities.invokeLater(() -> {
            adminCombo.setSelectedIndex(0);
        });
        adminFrame.getContentPane().add(adminCombo, "cell 2 0 2 1,growx");

        // The initial "Parameter n" texts are overwritten, with names or blanks, as soon as the
        // deferred selection fires the listener.
        lblAdminParameter0 = new JLabel("Parameter 1");
        adminFrame.getContentPane().add(lblAdminParameter0, "cell 0 1 2 1");

        fieldAdminParameter0 = new JTextField();
        fieldAdminParameter0.setEnabled(false);
        adminFrame.getContentPane().add(fieldAdminParameter0, "cell 2 1 2 1,growx");
        fieldAdminParameter0.setColumns(10);

        lblAdminParameter1 = new JLabel("Parameter 2");
        adminFrame.getContentPane().add(lblAdminParameter1, "cell 0 2 2 1");

        fieldAdminParameter1 = new JTextField();
        fieldAdminParameter1.setEnabled(false);
        adminFrame.getContentPane().add(fieldAdminParameter1, "cell 2 2 2 1,growx");
        fieldAdminParameter1.setColumns(10);

        lblAdminParameter2 = new JLabel("Parameter 3");
        adminFrame.getContentPane().add(lblAdminParameter2, "cell 0 3 2 1");

        fieldAdminParameter2 = new JTextField();
        fieldAdminParameter2.setEnabled(false);
        adminFrame.getContentPane().add(fieldAdminParameter2, "cell 2 3 2 1,growx");
        fieldAdminParameter2.setColumns(10);

        lblAdminParameter3 = new JLabel("Parameter 4");
        adminFrame.getContentPane().add(lblAdminParameter3, "cell 0 4 2 1");

        fieldAdminParameter3 = new JTextField();
        fieldAdminParameter3.setEnabled(false);
        adminFrame.getContentPane().add(fieldAdminParameter3, "cell 2 4 2 1,growx");
        fieldAdminParameter3.setColumns(10);

        // Starts disabled because the prompt item has no URL. Only the combo listener enables it.
        btnAdmin = new JButton("Admin");
        btnAdmin.setEnabled(false);
        btnAdmin.addActionListener((ActionEvent e) -> {
            // Builds the request with the same positional rules as the combo listener, so only
            // fields enabled for the item supply values. Keys are the parameter names and values
            // are the raw field text, possibly empty.
            AdminComboItem item = adminCombo.getItemAt(adminCombo.getSelectedIndex());
            SimpleBean sBean = new SimpleBean();
            for (int i = 0; i < item.getParams().size(); i++) {
                if (i == 0 && SphereStringUtils.hasText(item.getParams().get(i))) {
                    sBean.setEntry(item.getParams().get(i), fieldAdminParameter0.getText());
                } else if (i == 1 && SphereStringUtils.hasText(item.getParams().get(i))) {
                    sBean.setEntry(item.getParams().get(i), fieldAdminParameter1.getText());
                } else if (i == 2 && SphereStringUtils.hasText(item.getParams().get(i))) {
                    sBean.setEntry(item.getParams().get(i), fieldAdminParameter2.getText());
                } else if (i == 3 && SphereStringUtils.hasText(item.getParams().get(i))) {
                    sBean.setEntry(item.getParams().get(i), fieldAdminParameter3.getText());
                }
            }
            // The endpoint is the configured server base URL plus the item path, e.g. base +
            // "/user/get_user_id". The bean is posted as the body and AdminWorker shows the
            // result.
            new AdminWorker()
                .setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + item.getUrl())
                .getEntityAs(SimpleBean.class)
                .doPost(sBean)
                .execute();
        });
        adminFrame.getContentPane().add(btnAdmin, "cell 3 5 2 1,alignx right");
        adminFrame.setVisible(true);

        btnLaunchProcess.addActionListener(this::performLaunchProcess);
        btnTest.addActionListener(this::performTest);
        btnRemoteHelloWorld.addActionListener(this::performRemote);
        // The shared quit action is invoked with a null event.
        quitButton.addActionListener((ActionEvent e) -> {
            SphereApp.quitAction().actionPerformed(null);
        });

        // Only these frames and the admin frame are made visible explicitly; a JInternalFrame
        // starts hidden until setVisible(true).
        buttonFrame.setVisible(true);
        logFrame.setVisible(true);
        logFrameAlt.setVisible(true);
        inputFrame.setVisible(true);

        // Called last so the fixed size is applied after all frames are added.
        initUI();
    }

    /**
     * Prints a small map from mapBuilder, then exercises SphereJson set and list storage. The
     * LinkedHashSet drops the duplicate "one" before SphereJson sees it (three elements: one, two,
     * null), while the LinkedList keeps all four. Both are then read back as list and as set.
     */
    private void debugCode(ActionEvent e) {
        Map<String, Long> testMap = SphereUtils.mapBuilder("test", 0L, 0L, 0L);
        area.append(testMap.toString());
        SphereJson json = new SphereJson();
        json.update(new LinkedHashSet<String>(Arrays.asList("one", "two", "one", null)), "set");
        json.update(new LinkedList<String>(Arrays.asList("one", "two", "one", null)), "list");
        // Adds to the "set" entry one value at a time and then several at once, including values
        // already present, to show how duplicates are handled.
        json.setAdd("three", "set");
        json.setAddAll(Arrays.asList("two", "three", "four"), "set");
        area.append(json.getJson());
        area.append(json.getList("set").toString());
        area.append(json.getSet("set").toString());
        area.append(json.getList("list").toString());
        area.append(json.getSet("list").toString());
    }

    /**
     * Serialises a local job description to JSON, then parses a fixed JSON document. It reads
     * values back through SphereJson path lookups and type conversions, and edits the document
     * with remove and listAdd.
     */
    private void performJsonTest(ActionEvent e) {
        area.append("\n");

        class JsonObj {
            String str;
            Long id;
            List<Long> ids;

            public String getStr() {
                return str;
            }
            public Long getId() {
                return id;
            }
            public List<Long> getIds() {
                return ids;
            }
        }

        JsonObj obj = new JsonObj();
        obj.id = 42L;
        obj.ids = Arrays.asList(43L, 44L);
        // Registers the local class for reflective serialisation by JSONUtil. The config is
        // replaced before any serialisation happens.
        JSONConfig conf = new JSONConfig();
        conf.addReflectClass(JsonObj.class);

        class JobSubmit {
            String command = "";
            String resource;
            Integer nodes = 1;
            Integer core = 1;
            String walltime = "00:30:00";
            String project = "sphere-dc";
            String type = "besteffort";
            String p;
            List<String> parameters = Arrays.asList("scratch1 > 100");
            String workdir = "";
            public JobSubmit(){
            }
            /**
             * Computed rather than stored. With the defaults it yields
             * "/nodes=1/core=1,walltime=00:30:00".
             */
            public String getResource() {
                return "/nodes=" + nodes + "/core=" + core + ",walltime=" + walltime;
            }
            /**
             * Joins the parameter list with commas. With the single default entry it returns
             * "scratch1 > 100".
             */
            public String getP() {
                return SphereStringUtils.collectionToCommaDelimitedString(parameters);
            }
            public String getCommand() {
                return command;
            }
            public String getProject() {
                return project;
            }
            public String getType() {
                return type;
            }
            public String getWorkdir() {
                return workdir;
            }
        }
        JobSubmit jobSubmit = new JobSubmit();
        conf = new JSONConfig();
        // JobSubmit must be registered on the config passed to toJSON for its getters to be used
        // in the output.
        conf.addReflectClass(JobSubmit.class);
        area.append(JSONUtil.toJSON(jobSubmit, conf));

        String jsonStr = "{\n" +
                "   \"links\" : [\n" +
                "      {\n" +
                "         \"rel\" : \"self\",\n" +
                "         \"href\" : \"/oarapi-sphere/jobs/42\"\n" +
                "      },\n" +
                "      {\n" +
                "         \"rel\" : \"collection\",\n" +
                "         \"title\" : \"resources\",\n" +
                "         \"href\" : \"/oarapi-sphere/jobs/42/resources\"\n" +
                "      },\n" +
                "      {\n" +
                "         \"rel\" : \"collection\",\n" +
                "         \"title\" : \"nodes\",\n" +
                "         \"href\" : \"/oarapi-sphere/jobs/42/nodes\"\n" +
                "      }\n" +
                "   ],\n" +
                "   \"initial_request\" : \"\",\n" +
                "   \"types\" : [],\n" +
                "   \"stop_time\" : 1392818122,\n" +
                "   \"api_timestamp\" : 1476716429,\n" +
                "   \"name\" : \"cigri.875\",\n" +
                "   \"scheduled_start\" : null,\n" +
                "   \"wanted_resources\" : \"-l \\\"{type = 'default'}/core=1,walltime=0:5:0\\\" \",\n" +
                "   \"queue\" : \"default\",\n" +
                "   \"exit_code\" : 0,\n" +
                "   \"submission_time\" : 1392818038,\n" +
                "   \"reservation\" : \"None\",\n" +
                "   \"stdout_file\" : \"OAR.cigri.875.42.stdout\",\n" +
                "   \"properties\" : \"(desktop_computing = 'NO') AND team='ciment'\",\n" +
                "   \"array_index\" : 1,\n" +
                "   \"events\" : [\n" +
                "      {\n" +
                "         \"to_check\" : \"NO\",\n" +
                "         \"date\" : 1392818123,\n" +
                "         \"description\" : \"[bipbip 42] Ask to change the job state\",\n" +
                "         \"type\" : \"SWITCH_INTO_TERMINATE_STATE\",\n" +
                "         \"job_id\" : 42,\n" +
                "         \"event_id\" : 138\n" +
                "      }\n" +
                "   ],\n" +
                "   \"type\" : \"PASSIVE\",\n" +
                "   \"command\" : \"export CIGRI_CAMPAIGN_ID=875;/home/deamon/povray/start.bash landscape_0016.png landscape.pov 1280 720 16\",\n" +
                "   \"message\" : \"R=1,W=0:5:0,J=B,N=cigri.875,P=test (Karma=0.000)\",\n" +
                "   \"array_id\" : 42,\n" +
                "   \"start_time\" : 1392818040,\n" +
                "   \"walltime\" : \"300\",\n" +
                "   \"state\" : \"Terminated\",\n" +
                "   \"project\" : \"test\",\n" +
                "   \"dependencies\" : [],\n" +
                "   \"id\" : 42,\n" +
                "   \"stderr_file\" : \"OAR.cigri.875.42.stderr\",\n" +
                "   \"resubmit_job_id\" : 0,\n" +
                "   \"launching_directory\" : \"/home/deamon/povray\",\n" +
                "   \"owner\" : \"deamon\",\n" +
                "   \"cpuset_name\" : \"deamon_42\"\n" +
                "}";
        final Map<String, Object> parsedMap = (Map<String, Object>) JSONParser.parseJSON(jsonStr);
        area.append(jsonStr);
        area.append("\n\nreading tests:\n");
        // SphereJson wraps the same text, so its path lookups can be compared with the raw JSON
        // already printed above.
        SphereJson sphereJson = new SphereJson(jsonStr);
        // Requests a numeric field as a String to exercise the type conversion done by cast.
        String startTime = sphereJson.cast(String.class, "start_time");
        area.append(startTime);

        // Path arguments alternate map keys and list indexes: "links", element 0, then its "rel"
        // key.
        area.append(sphereJson.getString("links", 0, "rel"));
        area.append(sphereJson.getDateStrFormat("yyyy-MM-dd", "stop_time"));
        // Reads a plain string field as a list and as a map, exercising the conversions SphereJson
        // offers for text values.
        List<String> list1 = sphereJson.getList("message");
        area.append(list1.get(3));
        Map<String, Object> map1 = sphereJson.getMap(Map.class, "message");
        area.append(map1.get("N").toString());
        area.append("\n\nevents:\n");
        area.append(sphereJson.getString("events"));
        // Removes only the "rel" key of the second link, so the list still has three elements when
        // index 2 is removed next.
        sphereJson.remove("links", 1, "rel");
        sphereJson.remove("links", 2);
        // Appends values to the "links" and "types" lists, so the map and JSON printed next show
        // the edits.
        sphereJson.listAdd("mip", "links");
        sphereJson.listAdd("gni", "types");
        area.append("\n\njsonMap:\n");
        area.append(sphereJson.getJsonMap().toString());
        area.append("\n\njson:\n");
        area.append(sphereJson.getJson());
        Map<String, Object> map2 = sphereJson.getJsonMap();
        SphereJson backupJson = sphereJson;
        // Path lookup into the first element of the events list, printing that event's keys.
        area.append(sphereJson.getMap("events", 0).keySet().toString());
    }

    /**
     * Stores a fixed text as an 8-bit square image in /tmp/ascii.fits, with a date card and a
     * marker card. It then reads the file back and logs the recovered text. Each row is read up to
     * its first zero byte.
     */
    protected void performAsciiFits(ActionEvent e) {
        String content = "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Maecenas sit amet erat quis nunc mollis pellentesque. Nullam placerat elementum tellus. Praesent euismod accumsan facilisis. Ut id rhoncus lacus. Donec id sem et elit imperdiet feugiat. Sed et porttitor nisi. Sed in mi sodales, rutrum nulla eget, tempor ipsum. Nulla pharetra neque dui, at aliquam mi tempor imperdiet. Fusce diam dolor, posuere eu erat vitae, sodales fringilla turpis. Donec quis nisi consectetur, auctor ipsum eget, lobortis massa.";
        content += "\n\n";
        content += "Cum sociis natoque penatibus et magnis dis parturient montes, nascetur ridiculus mus. Cras ac malesuada est. Phasellus dignissim a lacus egestas tempor. Cras nunc tellus, euismod non pellentesque id, egestas eget libero. Maecenas dictum purus id nibh adipiscing, id ornare sem euismod. Praesent cursus tincidunt risus, vitae malesuada lacus varius in. Nullam et magna tellus. Suspendisse porttitor, est eget varius sollicitudin, urna elit posuere nisl, vitae sodales sem urna ac leo. Duis sit amet sapien suscipit, viverra mauris at, volutpat erat. Curabitur malesuada justo id justo porttitor scelerisque. Pellentesque mattis lacinia cursus.";
        content += "\n\n";
        content += "In eget ultricies diam. Mauris pretium elit nisi, et vestibulum dolor porttitor congue. Quisque vel urna egestas, malesuada est et, venenatis quam. Sed pretium sem non ligula iaculis volutpat. Proin at cursus ligula. Curabitur ut sapien leo. Nunc tincidunt, quam vitae facilisis vulputate, nisl quam bibendum enim, in rhoncus erat turpis at magna. Pellentesque eget mi iaculis, placerat leo sed, eleifend quam. Nullam venenatis mauris dolor. Quisque commodo dolor lectus, in consectetur erat ultricies ac. Suspendisse feugiat convallis auctor. Mauris iaculis, nunc non tincidunt luctus, ante erat tempus magna, et tincidunt diam arcu in mauris. Phasellus a nisi velit. Phasellus mattis eros sit amet viverra rhoncus. Quisque quis sapien condimentum, accumsan felis eu, porttitor sem. Maecenas sem tellus, convallis sit amet congue in, vestibulum in neque.";
        content += "\n\n";
        content += "Donec laoreet leo lacus. Vivamus ut ornare massa. Morbi malesuada ac velit eget vulputate. Donec faucibus dui sit amet orci fermentum sodales. Donec aliquet at orci non consequat. Nunc pharetra, eros nec eleifend fringilla, elit enim rhoncus lectus, vel sagittis metus dolor et neque. Nam imperdiet enim ipsum, quis sagittis felis consectetur ac. Quisque luctus dui arcu, non elementum mi tincidunt ac. Praesent semper suscipit metus in auctor. Interdum et malesuada fames ac ante ipsum primis in faucibus. Quisque egestas varius est, at tempor lectus consequat a. Nulla faucibus orci ut adipiscing aliquam. Praesent vel laoreet justo, sed laoreet justo. Curabitur a tellus lorem. Morbi tortor mauris, dignissim sit amet lobortis nec, ultrices ac est.";
        content += "\n\n";
        content += "Duis dolor enim, sollicitudin sed nisl id, ullamcorper tempor tellus. Curabitur vulputate tristique consectetur. In hac habitasse platea dictumst. Nunc pharetra congue orci, eget rhoncus sem placerat a. Praesent ut dui non purus viverra eleifend nec a nisl. Nullam imperdiet libero non neque faucibus, at luctus sem eleifend. In cursus vulputate magna vel sollicitudin. Morbi pharetra nibh quis purus elementum aliquam. Nulla pretium, nisl eget pellentesque viverra, libero ipsum pulvinar justo, in scelerisque mi velit sit amet arcu.";
        // Side of the smallest square that holds every character: ceil(sqrt(length)). For example,
        // 2000 characters gives ceil(44.72) = 45, so 45×45 = 2025 cells with the last 25 left at
        // zero.
        int dimension = Double.valueOf(Math.ceil(Math.sqrt(content.length()))).intValue();
        Fits fits2 = null;
        try {
            byte[][] data = new byte[dimension][dimension];
            for (int i=0, idx=0; i<data.length; i++) {
                for(int j=0; j<data[i].length; j++) {
                    // idx counts characters while indexing the default-charset bytes. The two
                    // agree only while every character encodes to one byte, as in this text.
                    data[i][j] = content.getBytes()[idx++];
                    // Both loops stop once every character has been copied. The remaining cells
                    // keep the zero that Java gives new arrays, and the reader treats zero as the
                    // end of a row.
                    if (idx >= content.length()) {
                        break;
                    }
                }
                if (idx >= content.length()) {
                    break;
                }
            }
            Fits fits = new Fits();
            // A byte[][] array yields an 8-bit image HDU, which is what the read-back check below
            // requires.
            BasicHDU hdu = FitsFactory.HDUFactory(data);
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            Calendar calendar = Calendar.getInstance();
            hdu.getHeader().addValue("DATE-OBS", dateFormat.format(calendar.getTime()), "Observation date");
            hdu.getHeader().addValue("ASCII-W", "T", "Ascii embedded content");
            fits.addHDU(hdu);
            // The file is closed in finally, so the write is complete on disk before it is
            // reopened for reading.
            BufferedFile bf = new BufferedFile("/tmp/ascii.fits", "rw");
            try {
                fits.write(bf);
            } finally {
                bf.close();
            }
            fits2 = new Fits(new File("/tmp/ascii.fits"));
            ImageHDU imageHDU = (ImageHDU) fits2.getHDU(0);
            log.debug("read number of HDUs: " + fits2.getNumberOfHDUs() + " axes: " + imageHDU.getAxes()[0] + "x" + imageHDU.getAxes()[0] + " bits: " + imageHDU.getBitPix());
            // Only 8-bit images are decoded back to text. Any other type returns early, and the
            // finally block still closes the stream.
            if (imageHDU.getBitPix() != 8) {
                return;
            }
            byte kernel[][] = (byte[][]) imageHDU.getKernel();
            StringWriter writer = new StringWriter();
            // Rebuilds the text row by row, stopping each row at the first zero byte. Zeros only
            // appear as trailing padding after the last character.
            for (int i=0; i < imageHDU.getAxes()[0]; i++) {
                for (int j=0; j < imageHDU.getAxes()[0]; j++) {
                    if (kernel[i][j] != 0) {
                        writer.append((char)kernel[i][j]);
                    } else {
                        break;
                    }
                }
            }
            log.debug(writer.toString());
        } catch (FitsException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            // Runs on every path, including exceptions and the early return, so the reopened file
            // is released.
            closeFits(fits2);
        }
    }

    /**
     * Closes the input stream of a FITS object, if there is one.
     */
    private static void closeFits(Fits fits) {
        // Guards both a Fits that was never created and one that has no underlying stream.
        if (fits != null && fits.getStream() != null) {
            try {
                fits.getStream().close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fixed default size of the panel.
     */
    public final void initUI() {
        setSize(958, 754);
    }

    /**
     * Reports the outcome of an admin POST under the name of the combo item selected when the
     * response arrives, so changing the selection in the meantime changes the label. On success it
     * prints each populated part of the bean; on failure, the status and error text.
     */
    class AdminWorker extends SphereWorker<SimpleBean,SimpleBean> {
        public void done() {
            if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                area.append(adminCombo.getItemAt(adminCombo.getSelectedIndex()).getName() + " result:\n");
                if (response.getString() != null) {
                    area.append(response.getString()+"\n");
                }
                if (response.getList() != null) {
                    area.append(response.getList().toString()+"\n");
                }
                if (response.getMap() != null) {
                    area.append(response.getMap().toString()+"\n");
                }
                if (response.getMapList() != null) {
                    // Each map of the map list goes on its own line, so multi-row results read as
                    // one row per line.
                    for(Map<String,String> map : response.getMapList()) {
                        area.append(map.toString()+"\n");
                    }
                }
            } else {
                area.append(adminCombo.getItemAt(adminCombo.getSelectedIndex()).getName() + " error:\n");
                area.append(clientResponse.getStatusInfo().getStatusCode()+": "+clientResponse.getStatusInfo()+"\n");
                if (SphereStringUtils.hasText(errorResponse)) {
                    area.append(errorResponse+"\n");
                }
                log.debug(clientResponse.getStatusInfo().getStatusCode()+": "+clientResponse.getStatusInfo());
                log.debug(errorResponse);
            }
        }
    }

    /**
     * One unit of the thread-pool test. Checks the shared stop flag, sleeps briefly, posts a
     * session check to the server, then ticks the shared timer and prints its progress label.
     */
    private class ThreadPoolRunnable implements Runnable {
        Integer id;
        public ThreadPoolRunnable(Integer id) {
            this.id = id;
        }
        @Override
        public void run() {
            // The flag is checked once, before any work. Tasks already past this point still run
            // to completion after a stop is requested.
            if ((Boolean)timer.getVariable("stop")) {
                return;
            }
            areaWrite("Running thread id " + id);
            try {
                // nextInt(3) yields 0, 1 or 2, so each task sleeps 0, 10 or 20 milliseconds to
                // vary the order of requests.
                Integer sleep = new Random().nextInt(3);
                Thread.sleep(10 * sleep);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            String url = Preferences.getInstance().getPreference("sphere.server.url.actual");
            url += "/maintenance/test_session_thread";
            SimpleBean sBean = new SimpleBean();
            // Tags the request with the field text and the task id, e.g. "abc (7)". The
            // SessionWorker report can then be matched to a task.
            sBean.setEntry("client_name", fieldParam1.getText() + " (" + id + ")");
            sBean.setEntry("client_session", SphereApp.getInstance().getSession());
            new SessionWorker()
                .setUrl(url)
                .getEntityAs(SimpleBean.class)
                .doPost(sBean)
                .execute();
            areaWrite("Checking session " + id);
            // Counts this task as done before printing the timer's progress label.
            timer.tick();
            finishTreadPool();
        }
    }

    /**
     * Synchronized because pool threads and the event thread both call these methods. The lock is
     * the panel itself, shared with the other overload and finishTreadPool.
     */
    public synchronized void areaWrite(String message) {
        area.append(message + "\n");
    }

    /**
     * A null argument prints as the text "null" instead of failing on toString.
     */
    public synchronized void areaWrite(Object o) {
        if (o == null) {
            o = "null";
        }
        area.append(o.toString() + "\n");
    }

    public synchronized void finishTreadPool() {
        // Prints the timer's label. The boolean flags choose which parts of the label SphereTimer
        // includes.
        areaWrite(timer.getLabel(true, false, true, false));
    }

    /**
     * Queues 500 session-check tasks on a new pool of three threads, with a fresh timer counting
     * to 500 and the stop flag cleared.
     */
    private void performThreadPool(ActionEvent e) {
        Integer todo = 500;
        Integer totalTodo = todo;
        Integer id = 1;
        // A previous pool is stopped with shutdownNow, which interrupts running tasks and discards
        // queued ones, before this launch replaces it.
        if (executor != null) {
            executor.shutdownNow();
        }
        executor = Executors.newFixedThreadPool(3);
        timer = new SphereTimer(totalTodo);
        timer.setItemLabel("threads");
        timer.setVariable("stop", false);
        // Post-decrement makes the loop run exactly 500 times, with task ids 1 to 500.
        while (todo-- > 0) {
            executor.execute(new ThreadPoolRunnable(id++));
        }
        // Printed as soon as the tasks are queued, not when they finish.
        area.append("Finished thread pooling\n");
    }

    /**
     * Sets the stop flag so queued tasks return at once, then lets the pool drain. It blocks the
     * calling thread for up to 100 seconds waiting for termination before printing the timer's
     * label.
     */
    private void performStopThreadPool(ActionEvent e) {
        // Nothing to stop before the first launch. The executor is non-null whenever the timer is,
        // because both are assigned together.
        if (timer != null) {
            timer.setVariable("stop", true);
            executor.shutdown();
            try {
                executor.awaitTermination(100, TimeUnit.SECONDS);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            finishTreadPool();
        }
    }

    /**
     * Copies every non-blank header card from the first HDU of one fixed file into the first HDU
     * of a second file, skipping keys the second already has. The result is written to a temporary
     * file, which then replaces the second file.
     */
    private void copyFitsHeader(ActionEvent e) {
        area.append("==Copying FITS header==\n");
        String copyFrom = "/tmp/SPHER.2014-10-06T03_46_30.653IRD_SCIENCE_DBI_RAW.fits";
        String copyTo = "/tmp/SPHER.2014-10-06T03_46_30.653IRD_SCIENCE_DBI_RAW_left.fits";
        String output = "/tmp/out.fits";
        Fits fitsFrom = null;
        Fits fitsTo = null;
        try {
            fitsFrom = new Fits(new File(copyFrom));
            fitsTo = new Fits(new File(copyTo));
            BasicHDU hduFrom = fitsFrom.readHDU();
            BasicHDU hduTo = fitsTo.readHDU();
            if (hduFrom != null && hduTo != null) {
                area.append("hduFrom.class:" + hduFrom.getClass() + "\n");
                area.append("hduTo.class:" + hduTo.getClass() + "\n");
                // Existing keys of the destination are collected once. Cards added during the loop
                // are not added to this map, so a key repeated in the source is copied each time
                // it appears.
                Map<String, String> headerTo = SphereUtils.hduHeadersToValuesMap(hduTo);
                Map<String, String> headerFrom;
                HeaderCard cardFrom;
                while((cardFrom = hduFrom.getHeader().nextCard()) != null) {
                    // Normalises the card into a map whose "key" entry is compared against the
                    // destination keys.
                    headerFrom = SphereUtils.hierarchKeyword(cardFrom.getKey(), cardFrom.getValue(), cardFrom.getComment());
                    // Cards with a blank key are skipped.
                    if (SphereStringUtils.hasText(cardFrom.getKey())) {
                        if (!headerTo.containsKey(headerFrom.get("key"))) {
                            hduTo.getHeader().addLine(cardFrom);
                        }
                    }
                }
                BufferedFile bf = new BufferedFile(output, "rw");
                try {
                    // Reads the destination's remaining HDUs into memory, so the write outputs
                    // every HDU and not only the first one already read.
                    fitsTo.read();
                    fitsTo.write(bf);
                } finally {
                    bf.close();
                }
                // The destination's input stream is closed before the file is deleted and
                // replaced. The later closeFits call in finally closes it again.
                fitsTo.getStream().close();
                File toFile = new File(copyTo);
                toFile.delete();
                File outputFile = new File(output);
                outputFile.renameTo(toFile);
            } else {
                area.append("No FITS extensions found.\n");
            }
        } catch (nom.tam.fits.FitsException | IOException e1) {
            e1.printStackTrace();
        } finally {
            closeFits(fitsFrom);
            closeFits(fitsTo);
        }
    }

    /**
     * Posts a multipart request to the "/hello" path of the configured server. Part 0 is an XML
     * bean and part 1 is the bytes of /tmp/test.jpg. It prints the bean fields and status from the
     * reply and saves the reply's second part to /tmp/master_dark.fits.
     */
    private void performRemote(ActionEvent event) {
        Client client = Client.create();
        BufferedInputStream fileStream = null;
        try {
            WebResource resource = client.resource(Preferences.getInstance().getPreference("sphere.server.url.actual"));
            final MyBean bean = new MyBean();
            bean.setParam("my param");
            fileStream = new BufferedInputStream(new FileInputStream(new File("/tmp/test.jpg")));
            // Part order matters: the reply is read by the same positions, index 0 as the bean and
            // index 1 as a binary stream.
            final MultiPart mp = new MultiPart().bodyPart(new BodyPart(bean, MediaType.APPLICATION_XML_TYPE)).bodyPart(new BodyPart(fileStream, MediaType.APPLICATION_OCTET_STREAM_TYPE));
            ClientResponse response = resource.path("/hello").type("multipart/mixed")
               .accept("multipart/mixed")
               .post(ClientResponse.class, mp);
            MultiPart responseParts = response.getEntity(
                  MultiPart.class);
            MyBean responseBean = responseParts.getBodyParts().get(0).getEntityAs(MyBean.class);
            area.append("param " + responseBean.getParam()+"\n");
            area.append("attrib " + responseBean.getAttrib()+"\n");
            area.append(response.getStatusInfo().getStatusCode() + " " +
                    response.getStatusInfo().toString() + "\n");
            File file = new File("/tmp/master_dark.fits");
            // The reply stream is closed by try-with-resources once the copy finishes.
            try (BufferedInputStream bi = new BufferedInputStream(responseParts.getBodyParts().get(1).getEntityAs(InputStream.class))) {
                SphereFileUtils.copy(bi, file.toPath());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs after the upload stream is closed, on success and on IOException alike.
            client.destroy();
        }
    }

    /**
     * Wheel zoom for image views inside internal frames. It adjusts the scale, shifts the image
     * location toward or away from the pointer, and rewrites the "[n%]" part of the frame title.
     */
    private class ZoomMouseWheelListener implements MouseWheelListener {
        @Override
        public void mouseWheelMoved(MouseWheelEvent e) {
            JXImageView imageView = (JXImageView)e.getComponent();
            // Four steps up from the image view reach the internal frame: content pane, layered
            // pane, root pane, then the frame. This holds only while the view is added directly to
            // a frame's content pane.
            JInternalFrame internalFrame = (JInternalFrame)e.getComponent().getParent().getParent().getParent().getParent();
            double scale = imageView.getScale();
            double zoomScale = 1.2;
            // Zooming in from just below 100%, or out from just above it, snaps to exactly 1. For
            // example, 0.83 × 1.2 = 0.996 would otherwise miss 100%.
            if (scale < 1 && scale > 0.8 && e.getWheelRotation() == -1) {
                scale = 1;
            } else if (scale > 1 && scale < 1.25 && e.getWheelRotation() == 1) {
                scale = 1;
            } else {
                // Only a rotation of -1 zooms in (×1.2). Any other value, including multi-notch
                // rotations, zooms out (÷1.2). The scale never falls below 0.01.
                scale = Math.max(0.01, scale * (e.getWheelRotation() == -1 ? zoomScale : (1 / zoomScale)));
            }
            // An unset location is taken as the view centre, so the pointer offset below has a
            // starting point.
            if (null == imageView.getImageLocation()) {
                imageView.setImageLocation(new Point(imageView.getWidth()/2, imageView.getHeight()/2));
            }
            double x = imageView.getImageLocation().getX();
            double y = imageView.getImageLocation().getY();
            double mx = imageView.getMousePosition().getX();
            double my = imageView.getMousePosition().getY();
            // 6.0/1.2 = 5 and 7.2/1.2 = 6. With x = 200 and the mouse at 100, zooming in moves x
            // to 220, and zooming out moves it to about 183. Rotations other than ±1 leave the
            // location unchanged.
            if (e.getWheelRotation() == -1) {
                x += (x - mx) / (6.0 / zoomScale);
                y += (y - my) / (6.0 / zoomScale);
            } else if (e.getWheelRotation() == 1) {
                x -= (x - mx) / (7.2 / zoomScale);
                y -= (y - my) / (7.2 / zoomScale);
            }
            imageView.setImageLocation(new Point((int)x, (int)y));
            imageView.setScale(scale);
            String zoomLabel = "";
            // Whole percentages print as integers, anything finer to one decimal. A scale of 0.833
            // gives "83.3", and 1.0 gives "100".
            if (scale * 100.0 - Math.floor(scale * 100.0) != 0) {
                zoomLabel = "" + Math.round(imageView.getScale() * 1000.0) / 10.0;
            } else {
                zoomLabel = "" + Math.round(imageView.getScale() * 100.0);
            }
            // Replaces an existing bracketed percentage such as "[83.3%]" with the new one. Titles
            // without that pattern are left unchanged.
            internalFrame.setTitle(internalFrame.getTitle().replaceFirst("\\[\\d+\\.?\\d*%\\]", "[" + zoomLabel + "%]"));
        }
    }

    /**
     * Returns a new image of the same size with the rows reversed. The destination rectangle runs
     * top to bottom while the source rectangle runs from row h up to row 0.
     */
    public BufferedImage verticalflip(BufferedImage img) {
        int w = img.getWidth();
        int h = img.getHeight();
        BufferedImage flipped = new BufferedImage(w, h, img.getColorModel().getTransparency());
        Graphics2D g  = flipped.createGraphics();
        g.drawImage(img, 0, 0, w, h, 0, h, w, 0, null);
        g.dispose();
        return flipped;
    }

    /**
     * The TEST button currently runs the CSV test.
     */
    private void performTest(ActionEvent event) {
        performCsvTest(event);
    }

    /**
     * Fills a SphereJson with nested values, where path arguments mix keys and list indexes, and
     * prints its JSON and keys. It converts the data to CSV, writes it to a file, and also prints
     * the CSV form of a small SimpleBean.
     */
    private void performCsvTest(ActionEvent event) {
        File csvOut = new File("c:/tmp/test.csv");
        SphereJson json = new SphereJson();
        json.update(1, "csv1", 0, "one", "gni");
        json.update(2, "csv1", 0, "one", "gna");
        json.update(2, "csv1", 0, "two");
        json.update(3, "csv1", 1, "one");
        json.update(4, "csv1", 1, "two");
        area.append(json.getJson()+"\n");
        area.append(json.getKeys().toString()+"\n");
        SphereCSV csv = new SphereCSV(json);
        area.append(csv.toString()+"\n");
        csv.writeCSV(csvOut);
        SimpleBean sBean = new SimpleBean();
        sBean.setEntry("pof", "pif");
        sBean.setEntry("paf", "puf");
        area.append(new SphereCSV(sBean).toString() + "\n");
    }

    /**
     * Configures the shared maintenance-mode action with a time value and a callback, then fires
     * it. The callback prints the reported mode, plus the time when it is non-empty, to the
     * application's debug area.
     */
    private void performMaintenanceTest(ActionEvent event) {
        getAction("SphereCheckMaintenanceModeAction").putValue("time", fieldParam1.getText());
        getAction("SphereCheckMaintenanceModeAction").putValue("callback", (Function<Map,Void>) (values) -> {
            SphereApp.getInstance().getDebugArea().append("Maintenance mode: " + values.get("maintenance_mode"));
            // A time entry that is null or empty is left out of the printed line.
            if (values.get("time") != null && !"".equals(values.get("time"))) {
                SphereApp.getInstance().getDebugArea().append(", time: " + values.get("time"));
            }
            SphereApp.getInstance().getDebugArea().append("\n");
            return null;
        });
        getAction("SphereCheckMaintenanceModeAction").actionPerformed(event);
    }

    /**
     * Opens an image file in a new zoomable frame scaled to fit its height. Writes a full-size PNG
     * and JPEG, a 512-pixel-wide PNG and a 256-pixel-wide PNG next to the source file.
     */
    private void performImgTest(ActionEvent event, File file) {
        log.debug(file.getPath());
        int frameWidth = 500;
        int frameHeight = 500;
        final JInternalFrame internalFrameFits = desktopPane.addInternalFrame("IMG Display (" + file.getName() + ")", SphereApp.getIcon("image"), frameWidth, frameHeight, true);

        JXImageView imageView = new JXImageView();
        internalFrameFits.getContentPane().add(imageView, BorderLayout.CENTER);
        imageView.addMouseWheelListener(new ZoomMouseWheelListener());
        BufferedImage bimg = null;
        try {
            bimg = ImageIO.read(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Two flips restore the original orientation, so the displayed image is a redrawn copy in
        // the flip's image type.
        bimg = verticalflip(bimg);
        bimg = verticalflip(bimg);
        imageView.setImage(bimg);
        // Fits the image height to the frame height minus 31 pixels of frame decoration. A
        // 500-pixel frame and a 938-pixel image give 469/938 = 0.5, shown as "[50%]".
        double scale = (double)(internalFrameFits.getHeight() - 31) / bimg.getHeight();
        imageView.setScale(scale);
        String zoomLabel = "";
        if (scale * 100.0 - Math.floor(scale * 100.0) != 0) {
            zoomLabel = "" + Math.round(imageView.getScale() * 1000.0) / 10.0;
        } else {
            zoomLabel = "" + Math.round(imageView.getScale() * 100.0);
        }
        internalFrameFits.setTitle(internalFrameFits.getTitle() + " [" + zoomLabel + "%]");

        try {
            // save full resolution
            Image img = bimg.getSubimage(0, 0, bimg.getWidth(null), bimg.getHeight(null));
            // Full-resolution copy drawn over a white background, then written as PNG and as JPEG
            // at quality 0.9.
            BufferedImage scaled = new BufferedImage(img.getWidth(null), img.getHeight(null), bimg.getType());
            Graphics2D g = scaled.createGraphics();
            g.setBackground(Color.WHITE);
            g.clearRect(0, 0, img.getWidth(null), img.getHeight(null));
            g.drawImage(img, 0, 0, img.getWidth(null), img.getHeight(null), 0, 0, img.getWidth(null), img.getHeight(null), null);
            g.dispose();
            ImageIO.write(scaled, "png", new File(file.getPath() + "_full.png"));
            SphereUtils.writeJpeg(scaled, new File(file.getPath() + "_full.jpg"), 0.900f);

            // save 512 pixels wide
            img = bimg.getScaledInstance(512, -1, Image.SCALE_SMOOTH);
            scaled = new BufferedImage(img.getWidth(null), img.getHeight(null), bimg.getType());
            g = scaled.createGraphics();
            g.setBackground(Color.WHITE);
            g.clearRect(0, 0, img.getWidth(null), img.getHeight(null));
            g.drawImage(img, 0, 0, img.getWidth(null), img.getHeight(null), 0, 0, img.getWidth(null), img.getHeight(null), null);
            g.dispose();
            ImageIO.write(scaled, "png", new File(file.getPath() + "_512x.png"));

            // save 256 pixels wide
            img = scaled.getScaledInstance(256, -1, Image.SCALE_SMOOTH);
            scaled = new BufferedImage(img.getWidth(null), img.getHeight(null), bimg.getType());
            g = scaled.createGraphics();
            g.setBackground(Color.WHITE);
            g.clearRect(0, 0, img.getWidth(null), img.getHeight(null));
            g.drawImage(img, 0, 0, img.getWidth(null), img.getHeight(null), 0, 0, img.getWidth(null), img.getHeight(null), null);
            g.dispose();
            ImageIO.write(scaled, "png", new File(file.getPath() + "_sub_256x.png"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reduces a FITS file to one 2-D image frame, builds a linear-scale image from it, and
     * stretches the display range to histogram bounds. Shows it flipped vertically in a zoomable
     * frame and saves full, 512-wide and 256-wide copies next to the file.
     */
    private void performFitsTest(ActionEvent event, File file) {
        Fits fits = null;
        FITSImage fimg = null;
        try {
            fits = new Fits(file);
            // Frame 1 is the first image HDU with data, counted after empty HDUs are skipped.
            // bitpix keeps -32 unless that frame is found.
            Integer frameIdx = 1;
            Integer bitpix = -32;
            if (frameIdx != null) {
                int hduIdx = 0;
                int fitsFrameIdx = 1;
                // hduIdx follows positions in the Fits object as HDUs are deleted, and
                // fitsFrameIdx counts image frames. Deleting decrements hduIdx so the shared
                // increment lands on the same position again.
                for (BasicHDU hdu; (hdu = fits.readHDU()) != null;) {
                    if (hdu instanceof ImageHDU) {
                        ImageHDU imageHdu = (ImageHDU) hdu;
                        if (frameIdx.intValue() == fitsFrameIdx) {
                            Integer naxis = imageHdu.getHeader().getIntValue("NAXIS");
                            bitpix = imageHdu.getBitPix();
                            // For a 3-D cube only the first plane is kept. The HDU is deleted and
                            // re-added as 2-D with the same header, minus NAXIS3 and with NAXIS
                            // set to 2. The loop then stops.
                            if (naxis.intValue() == 3) {
                                final Object imageData = imageHdu.getData().getData();
                                if (bitpix.intValue() == -32) {
                                    final float[][][] data = (float[][][]) imageData;
                                    final float[][] newData = data[0];
                                    fits.deleteHDU(hduIdx);
                                    imageHdu.getHeader().setNaxes(2);
                                    imageHdu.getHeader().removeCard("NAXIS3");
                                    fits.addHDU(new ImageHDU(imageHdu.getHeader(), new ImageData(newData)));
                                } else if (bitpix.intValue() == 16) {
                                    final short[][][] data = (short[][][]) imageData;
                                    final short[][] newData = data[0];
                                    fits.deleteHDU(hduIdx);
                                    imageHdu.getHeader().setNaxes(2);
                                    imageHdu.getHeader().removeCard("NAXIS3");
                                    fits.addHDU(new ImageHDU(imageHdu.getHeader(), new ImageData(newData)));
                                } else if (bitpix.intValue() == 8) {
                                    final byte[][][] data = (byte[][][]) imageData;
                                    final byte[][] newData = data[0];
                                    fits.deleteHDU(hduIdx);
                                    imageHdu.getHeader().setNaxes(2);
                                    imageHdu.getHeader().removeCard("NAXIS3");
                                    fits.addHDU(new ImageHDU(imageHdu.getHeader(), new ImageData(newData)));
                                } else if (bitpix.intValue() == 32) {
                                    final int[][][] data = (int[][][]) imageData;
                                    final int[][] newData = data[0];
                                    fits.deleteHDU(hduIdx);
                                    imageHdu.getHeader().setNaxes(2);
                                    imageHdu.getHeader().removeCard("NAXIS3");
                                    fits.addHDU(new ImageHDU(imageHdu.getHeader(), new ImageData(newData)));
                                } else if (bitpix.intValue() == -64) {
                                    final double[][][] data = (double[][][]) imageData;
                                    final double[][] newData = data[0];
                                    fits.deleteHDU(hduIdx);
                                    imageHdu.getHeader().setNaxes(2);
                                    imageHdu.getHeader().removeCard("NAXIS3");
                                    fits.addHDU(new ImageHDU(imageHdu.getHeader(), new ImageData(newData)));
                                }
                                break;
                            } else if (naxis.intValue() == 0) {
                                fits.deleteHDU(hduIdx--); // remove empty frames
                                --fitsFrameIdx;
                            }
                        } else {
                            // Image HDUs other than the requested frame are removed. A 2-D
                            // requested frame is kept and the loop continues, so later images are
                            // removed.
                            fits.deleteHDU(hduIdx--);
                        }
                        ++fitsFrameIdx;
                    }
                    ++hduIdx;
                }
            }
            fimg = new FITSImage(fits, FITSImage.SCALE_LINEAR);
            
            final Double fimgMin = fimg.getHistogram().getMin();
            final Double fimgMax = fimg.getHistogram().getMax();
            final Double fimgRange = fimg.getHistogram().getRange();
            log.debug("DebugPanel.performTest: Min=" + fimgMin);
            log.debug("DebugPanel.performTest: Max=" + fimgMax);
            log.debug("DebugPanel.performTest: Range=" + fimgRange);
            // The stretch is skipped when the histogram already spans exactly 0 to 1.
            if (fimgMin != 0.0 || fimgMax != 1.0) {
                // Negative BITPIX marks floating data. Halving its absolute value turns -32 into
                // 16 and -64 into 32, and the data range is 2^bitpix − 1, e.g. 65535 for 16.
                if (bitpix < 0) {
                    bitpix = java.lang.Math.abs(bitpix/2);
                }
                final Double dataRange = java.lang.Math.pow(2,bitpix) - 1.0;
                log.debug("DebugPanel.performTest: Data range=" + dataRange);
                final Histogram.Bounds fimgBounds90 = fimg.getHistogram().calculateBounds(0.9);
                final Histogram.Bounds fimgBounds99 = fimg.getHistogram().calculateBounds(0.995);
                // Histogram bounds are mapped back to data units. With min 100, range 1000 and
                // data range 65535, a low bound of 6553.5 gives 6553.5 × 1000 / 65535 + 100 = 200.
                final Double fimgRescaleMin = fimgBounds90.low * fimgRange / dataRange + fimgMin;
                final Double fimgRescaleMax = fimgBounds99.high * fimgRange / dataRange + fimgMin;
                log.debug("DebugPanel.performTest: Bounds 90.0%=" + fimgBounds90);
                log.debug("DebugPanel.performTest: Bounds 99.5%=" + fimgBounds99);
                log.debug("DebugPanel.performTest: RescaleMin=" + fimgRescaleMin);
                log.debug("DebugPanel.performTest: RescaleMax=" + fimgRescaleMax);
                // Rescaling only happens when the two bounds are more than one unit apart.
                if (java.lang.Math.abs(fimgRescaleMin - fimgRescaleMax) > 1) {
                    fimg.rescale(fimgRescaleMin, fimgRescaleMax, 0);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        int frameWidth = 500;
        int frameHeight = 500;
        // The frame is 500 pixels wide, with height in proportion plus 31 for decoration and width
        // plus 12 for borders. A 1024×2048 image gives a 512×1031 frame; integer division happens
        // before the rounding.
        if (fimg != null && 0 != fimg.getWidth() && 0 != fimg.getHeight()) {
            frameHeight = Math.round(fimg.getHeight() * frameWidth / fimg.getWidth()) + 31;
            frameWidth += 12; // borders
        }
        final JInternalFrame internalFrameFits = desktopPane.addInternalFrame("FITS Display (" + file.getName() + ")", SphereApp.getIcon("image"), frameWidth, frameHeight, true);

        JXImageView imageView = new JXImageView();
        internalFrameFits.getContentPane().add(imageView, BorderLayout.CENTER);
        imageView.addMouseWheelListener(new ZoomMouseWheelListener());
        // Wraps the FITS image's colour model and raster into a BufferedImage, then flips it
        // vertically for display and saving.
        BufferedImage bimg = new BufferedImage(fimg.getColorModel(), fimg.getRaster(), false, null);
        bimg = verticalflip(bimg);
        imageView.setImage(bimg);
        // Same fit-to-height rule as the image test, using the FITS image height.
        double scale = (double)(internalFrameFits.getHeight() - 31) / fimg.getHeight();
        imageView.setScale(scale);
        String zoomLabel = "";
        if (scale * 100.0 - Math.floor(scale * 100.0) != 0) {
            zoomLabel = "" + Math.round(imageView.getScale() * 1000.0) / 10.0;
        } else {
            zoomLabel = "" + Math.round(imageView.getScale() * 100.0);
        }
        internalFrameFits.setTitle(internalFrameFits.getTitle() + " [" + zoomLabel + "%]");

        try {
            ImageIO.write(bimg, "png", new File(file.getPath() + "_full.png"));
            SphereUtils.writeJpeg(bimg, new File(file.getPath() + "_full.jpg"), 0.9f);
            // The reduced copies use SCALE_DEFAULT and are drawn without a white background fill,
            // unlike the image test.
            Image img = bimg.getScaledInstance(512, -1, Image.SCALE_DEFAULT);
            BufferedImage scaled = new BufferedImage(img.getWidth(null), img.getHeight(null), bimg.getType());
            Graphics g = scaled.createGraphics();
            g.drawImage(img, 0, 0, img.getWidth(null), img.getHeight(null), 0, 0, img.getWidth(null), img.getHeight(null), null);
            g.dispose();
            ImageIO.write(scaled, "png", new File(file.getPath() + "_512x.png"));

            img = scaled.getScaledInstance(256, -1, Image.SCALE_DEFAULT);
            scaled = new BufferedImage(img.getWidth(null), img.getHeight(null), bimg.getType());
            g = scaled.createGraphics();
            g.drawImage(img, 0, 0, img.getWidth(null), img.getHeight(null), 0, 0, img.getWidth(null), img.getHeight(null), null);
            g.dispose();
            ImageIO.write(scaled, "png", new File(file.getPath() + "_sub_256x.png"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void performLaunchProcess(ActionEvent event) {
        log.debug("launch process button");
        // Writes to the application's shared debug area rather than this panel's log field. On
        // success it prints the process bean's name, id, command, status and output.
        class LocalProcessWorker extends ProcessWorker {
            @Override
            public void done() {
                JTextArea area = SphereApp.getSharedInstance().getDebugArea();
                if (clientResponse.getStatus() != ClientResponse.Status.OK.getStatusCode()) {
                    area.append("server not ok: "+clientResponse.getStatusInfo().getStatusCode()+": "+clientResponse.getStatusInfo());
                } else {
                    area.append("process bean : "+processResponse+"\n");
                    area.append("name : " + processResponse.getName()+" " + processResponse.getId() + "\n");
                    area.append("command : "+processResponse.getCommandLine()+"\n");
                    area.append("status : "+processResponse.getStatus()+"\n");
                    area.append("output : "+processResponse.getOutput()+"\n");
                    // Moving the caret to the end scrolls the area to the newest text.
                    area.setCaretPosition(area.getText().length());
                }
            }
        }
        // Requests a process from the "/process" path of the configured server. Unlike the admin
        // actions, no body is posted.
        new LocalProcessWorker()
            .setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/process")
            .execute();
        // Printed as soon as the request is started, before any response arrives.
        area.append("Process requested\n");
    }

    /**
     * Standalone launcher that shows the panel in a plain frame, built on the event thread.
     */
    public static void main(final String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JFrame fenetre = new JFrame();
                fenetre.getContentPane().add(new DebugPanel());
                // the panel is a desktop of internal frames, which has no preferred size to pack to
                fenetre.setSize(1440, 560);
                fenetre.setVisible(true);
            }
        });
    }

    /**
     * @return the area
     */
    public JTextArea getArea() {
        // Exposes the main log, the same area the workers and test handlers write to.
        return area;
    }
}
