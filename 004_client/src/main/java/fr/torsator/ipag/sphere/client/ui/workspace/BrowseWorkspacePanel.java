/*
 * Shows the logged user's workspaces in a table, with the detail of one chosen workspace below it,
 * and offers context menus to select, delete, purge, merge and delete workspaces, and to remove
 * files, processes and shared users from the displayed workspace. Each action posts a SimpleBean
 * to a path under the "sphere.server.url.actual" preference through a SphereWorker subclass, whose
 * done() checks the HTTP status and, on OK, reloads the table and the detail panel. A click on a
 * table row writes "id::name" into the workspace menu items' action commands, and their listeners
 * split it back on "::". The field currentDisplayId holds the workspace shown in the detail panel;
 * the "Remove" items and the refresh button read it, and a delete or merge clears it.
 */
package fr.torsator.ipag.sphere.client.ui.workspace;

import com.sun.jersey.api.client.ClientResponse;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.api.SphereLogger;
import fr.torsator.ipag.sphere.client.ui.SphereDesktopPane;
import fr.torsator.ipag.sphere.client.ui.SpherePanel;
import fr.torsator.ipag.sphere.client.util.SphereAccessRights;
import fr.torsator.ipag.sphere.client.util.TableFactory;
import fr.torsator.ipag.sphere.client.worker.SphereWorker;
import fr.torsator.ipag.sphere.common.util.SphereStringUtils;
import fr.torsator.ipag.sphere.object.SimpleBean;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.logging.Log;

/**
 * Builds its whole UI in the constructor; the workspace list then loads in the background and
 * fills the table when the request completes.
 */
public final class BrowseWorkspacePanel extends SpherePanel {

    /**
     * Logger for developer
     */
    private Log log = SphereLogger.getInstance().getLogDev();

    /**
     * Workspace browse and detail frame
     */
    private JInternalFrame browseFrame;
    private JPanel browseDetail;
    private JTable tableWorkspace;
    /**
     * Smallest and largest number of rows the table is sized to show; setBrowseDetailList pads the
     * model up to the minimum and caps the scroll pane height at the maximum.
     */
    private static Integer TABLE_WORKSPACE_MIN_HEIGHT = 1;
    private static Integer TABLE_WORKSPACE_MAX_HEIGHT = 10;
    private JPanel browseWorkspaceDetail;
    private BrowseWorkspaceDetailPanel browseWorkspaceDetailPanel;
    private JPanel browseWorkspaceDetailButtons;
    private String sortOrder = "";
    private Integer toggleSortIndex = null;
    private Integer tableMaxElements = 1000;
    private Integer tableFilesOffset = 0;
    /**
     * Id of the workspace whose detail is shown below the table, set by a single click on a row;
     * null until then and after that workspace is deleted or merged, in which case the refresh and
     * "Remove" actions have no workspace id.
     */
    private String currentDisplayId = null;

    /**
     * Label given as callback object, if any
     */
    private JLabel workspaceSelectionLabel;
    /**
     * Read when a row is clicked to enable "Delete" for users without the deleteAll right; it
     * starts false.
     */
    private Boolean canModifyWorkspace = false;

    /**
     * Fills the workspace table with the user workspaces
     */
    class BrowseUserWorkspaceListWorker extends SphereWorker<Void, SimpleBean> {

        /**
         * On OK the response's list of maps becomes the table rows; any other status is only
         * logged, and the table keeps its previous content.
         */
        public void done() {
            if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                setBrowseDetailList(response.getMapList());
            } else {
                log.debug(clientResponse.getStatusInfo().getStatusCode() + ": " + clientResponse.getStatusInfo());
                log.debug(errorResponse);
            }
        }
    }

    class DeleteUserWorkspaceWorker extends SphereWorker<SimpleBean, SimpleBean> {

        public void done() {
            if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                // check if this is the current workspace to disconnect the user
                if (SphereStringUtils.hasText(Preferences.getInstance().getPreference("sphere.user.workspace_id", true)) &&
                        Preferences.getInstance().getPreferenceAsInt("sphere.user.workspace_id") == Integer.valueOf(response.getString())) {
                    SphereApp.getInstance().getMainPanel().clearWorkspace();
                }
                // When the deleted workspace is the one on display, its detail is emptied and the
                // id dropped, so refresh and "Remove" no longer point at it.
                if (currentDisplayId != null && currentDisplayId.equals(response.getString())) {
                    browseWorkspaceDetailPanel.setBrowseWorkspaceDetailPanel(List.of());
                    currentDisplayId = null;
                }
                // Reloads the table so the deleted row disappears.
                getUserWorkspacesList();
            } else if (clientResponse.getStatus() == ClientResponse.Status.BAD_REQUEST.getStatusCode()) {
                // A bad request shows the server's error text to the user instead of only logging
                // it.
                displayErrorMessageDialog("Error", errorResponse, null);
            } else {
                log.debug(clientResponse.getStatusInfo().getStatusCode() + ": " + clientResponse.getStatusInfo());
                log.debug(errorResponse);
            }
        }
    }

    class MergeAndDeleteWorkspaceWorker extends SphereWorker<SimpleBean, SimpleBean> {

        public void done() {
            if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                // Unlike a plain delete, a successful merge clears the main panel's workspace and
                // the detail panel whatever workspace they showed.
                SphereApp.getInstance().getMainPanel().clearWorkspace();
                browseWorkspaceDetailPanel.setBrowseWorkspaceDetailPanel(List.of());
                currentDisplayId = null;
                getUserWorkspacesList();
            } else if (clientResponse.getStatus() == ClientResponse.Status.BAD_REQUEST.getStatusCode()) {
                displayErrorMessageDialog(errorResponse, "Workspace error", null);
            } else {
                log.debug(clientResponse.getStatusInfo().getStatusCode() + ": " + clientResponse.getStatusInfo());
                log.debug(errorResponse);
            }
        }
    }

    class UpdateWorkspaceDataWorker extends SphereWorker<SimpleBean, SimpleBean> {

        public void done() {
            if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                // Shared by the process-data purge and by single item removal; on OK the table
                // counts are reloaded and the detail of currentDisplayId is fetched again.
                getUserWorkspacesList();
                browseWorkspaceDetailPanel.displayBrowseDetailWorkspace(currentDisplayId);
            } else {
                log.debug(clientResponse.getStatusInfo().getStatusCode() + ": " + clientResponse.getStatusInfo());
                log.debug(errorResponse);
            }
        }
    }

    /**
     * GUI initialization hook, currently empty
     */
    private void init() {

    }

    /**
     * Creates the panel with default settings
     */
    public BrowseWorkspacePanel() {
        // All nulls give the defaults: its own desktop pane, title "Workspace Browse", 1000 by
        // 600, auto bounds, not closable, not maximised, no filter and no callback label.
        this(null, null, null, null, null, null, null, null, null);
    }

    /**
     * Creates the panel in its own desktop pane, or in the given one
     */
    public BrowseWorkspacePanel(SphereDesktopPane delegatePane,
    									Object workspaceFilter,
    									Object callbackObject,
    									String frameTitle,
    									Icon frameIcon,
    									Dimension frameDimension,
    									Boolean frameAutoBounds,
    									Boolean frameClosable,
    									Boolean frameMaximised) {

    	// Only a JLabel is kept as callback object; any other type is ignored.
    	if (callbackObject instanceof JLabel) {
    		workspaceSelectionLabel = (JLabel) callbackObject;
    	}

    	// Init
        init();

        // Panel layout
        setLayout(new BorderLayout(0, 0));

        // Panel desktop pane param
        if (delegatePane != null) {
        	// A delegate pane is used as given and is not added to this panel, so the frame
        	// appears wherever that pane already lives.
        	desktopPane = delegatePane;
        } else {
            // Without a delegate, a new pane fills this panel and internal frames are offset by 6
            // pixels.
            desktopPane = new SphereDesktopPane();
            add(desktopPane, BorderLayout.CENTER);
            desktopPane.setxOffset(6);
            desktopPane.setyOffset(6);
        }

        // Panel desktop pane frame
        browseFrame = desktopPane.addInternalFrame((frameTitle != null ? frameTitle : "Workspace Browse"), (frameIcon != null ? frameIcon : null), (frameDimension != null ? frameDimension.width : 1000), (frameDimension != null ? frameDimension.height : 600), (frameAutoBounds != null ? frameAutoBounds : true));
        // The frame is created with defaults for each null argument; it must exist before the
        // content panel and the detail panel are added to it.
        browseFrame.setVisible(true);
        browseFrame.setClosable((frameClosable != null ? frameClosable : false));
        try {
        	// A vetoed maximise only prints the stack trace; the frame stays at its normal size.
        	browseFrame.setMaximum((frameMaximised != null ? frameMaximised : false));
        } catch (PropertyVetoException e) {
        	e.printStackTrace();
        }

        // Panel browse detail
        browseDetail = new JPanel();
        browseDetail.setLayout(new BorderLayout());
        browseFrame.getContentPane().add(browseDetail, BorderLayout.CENTER);

        // Workspace menu
        addMenu("workspace");

        // Workspace menu workspace
        final JMenuItem selectWorkspaceMenuItem = new JMenuItem("Select", SphereApp.getIcon("package_green"));
        // The anonymous listener keeps this panel through a setter returning itself, because
        // inside the listener "this" would mean the listener; the panel is the tab removed after
        // the workspace is selected.
        selectWorkspaceMenuItem.addActionListener(new ActionListener() {
        	Component component;
        	public ActionListener setComponent(Component c) { component = c; return this; }
            public void actionPerformed(ActionEvent e) {
                // The action command was set to "id::name" by the last row click; only the id part
                // is used to select the workspace.
                String[] ac = e.getActionCommand().split("::");
            	SphereApp.getInstance().getMainPanel().selectWorkspace(ac[0]);
                SphereApp.removeTab(component);
            }
        }.setComponent(this) );
        getMenu("workspace").add(selectWorkspaceMenuItem);

        final JMenuItem deleteWorkspaceMenuItem = new JMenuItem("Delete", SphereApp.getIcon("package_delete"));
        deleteWorkspaceMenuItem.addActionListener(e -> {
            String[] ac = e.getActionCommand().split("::");
            // The workspace name, when present after "::", is added to the question; a command
            // without "::" just ends the sentence with "?".
            Integer confirm = JOptionPane.showConfirmDialog(
                    null,
                    "Are you sure you want to delete the workspace" + (ac.length > 1 ? "\r\n" + ac[1] + "?" : "?") + "\r\n\r\nThis action cannot be undone.",
                    "Delete workspace",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE, SphereApp.getIcon("package_delete"));

            // Only an explicit Yes sends the delete; No or closing the dialog does nothing.
            if (confirm == JOptionPane.YES_OPTION) {
                deleteWorkspace(ac[0]);
            }
        });
        getMenu("workspace").add(deleteWorkspaceMenuItem);

        final JMenuItem deleteWorkspaceDataMenuItem = new JMenuItem("Delete data", SphereApp.getIcon("exclamation"));
        deleteWorkspaceDataMenuItem.addActionListener(e -> {
            String[] ac = e.getActionCommand().split("::");
            Integer confirm = JOptionPane.showConfirmDialog(
                    null,
                    "Are you sure you want to delete the processes and outputs corresponding to the workspace" + (ac.length > 1 ? "\r\n" + ac[1] + "?" : "?") + "\r\n\r\nThis will permanently delete the files. This action cannot be undone.",
                    "Delete workspace data",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE, SphereApp.getIcon("package_delete"));

            if (confirm == JOptionPane.YES_OPTION) {
                deleteWorkspaceProcessData(ac[0]);
            }
        });
        getMenu("workspace").add(deleteWorkspaceDataMenuItem);
        // Purging processes and outputs is offered only to users with the deleteAll right on
        // workspaces.
        if (!SphereAccessRights.getInstance().hasAccessRight("workspace", SphereAccessRights.AccessRight.deleteAll)) {
            deleteWorkspaceDataMenuItem.setVisible(false);
        }

        final JMenuItem mergeWorkspaceMenuItem = new JMenuItem("Merge & delete", SphereApp.getIcon("package_link"));
        mergeWorkspaceMenuItem.addActionListener(e -> {
            String[] ac = e.getActionCommand().split("::");
            Integer confirm = JOptionPane.showConfirmDialog(
                    null,
                    "Are you sure you want to merge and delete the workspace" + (ac.length > 1 ? "\r\n" + ac[1] + "?" : "?") + "\r\n\r\nThis action cannot be undone.",
                    "Merge & delete workspace",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE, SphereApp.getIcon("package_link"));

            if (confirm == JOptionPane.YES_OPTION) {
                // Asks for the target workspace id; cancelling returns null and aborts the merge.
                String toWorkspaceId = JOptionPane.showInputDialog(
                        this,
                        "Into which workspace do you want to merge the data ?"
                );
                if (toWorkspaceId == null) {
                    return;
                }
                Long toWpId = null;
                try {
                    // A parse failure leaves toWpId null, which starts the retry loop below.
                    toWpId = Long.parseLong(toWorkspaceId);
                } catch (NumberFormatException e1) {
                    // asked again below
                }
                // Repeats the prompt until the text parses as a long or the user cancels; for
                // example "abc" or " 12" with a space asks again, while "12" ends the loop, and
                // the text itself, not the parsed value, is sent.
                while (toWpId == null) {
                    toWorkspaceId = JOptionPane.showInputDialog(
                            this,
                            "Wrong number format.\r\n\r\nInto which workspace do you want to merge the data ?"
                    );
                    if (toWorkspaceId == null) {
                        return;
                    }
                    try {
                        toWpId = Long.parseLong(toWorkspaceId);
                    } catch (NumberFormatException e1) {
                        // asked again until a number is given
                    }
                }
                mergeAndDeleteWorkspace(ac[0], toWorkspaceId);
            }
        });
        getMenu("workspace").add(mergeWorkspaceMenuItem);
        // Merge & delete needs both updateAll and deleteAll on workspaces; missing either hides
        // it.
        if (SphereAccessRights.getInstance().hasAccessRight("workspace", SphereAccessRights.AccessRight.updateAll) &&
            SphereAccessRights.getInstance().hasAccessRight("workspace", SphereAccessRights.AccessRight.deleteAll)) {
            mergeWorkspaceMenuItem.setVisible(true);
        } else {
            mergeWorkspaceMenuItem.setVisible(false);
        }

        // Generic data menu
        addMenu("fileDetail");

        // File menu detail
        getAction("SphereDataDetailAction").putValue("panel", desktopPane);
        // The detail action gets the desktop pane through its "panel" value before being added, so
        // its frames open in this pane.
        getMenu("fileDetail").add(getAction("SphereDataDetailAction"));

        // File menu show FITS keywords
        final JMenuItem fitsDetailMenuItem = new JMenuItem("Show FITS details");
        getMenu("fileDetail").add(fitsDetailMenuItem);

        // File menu show full FITS keywords
        final JMenuItem fitsFullDetailMenuItem = new JMenuItem("Show FITS full details");
        getMenu("fileDetail").add(fitsFullDetailMenuItem);

        // File menu download
        JMenuItem fileDownloadItem = getMenu("fileDetail").add(getAction("SphereFileDownloadAction"));
        // The shared download action is renamed and given a disk icon here; it is hidden for users
        // without select on fileDirectDownload.
        fileDownloadItem.setText("Save as...");
        fileDownloadItem.setIcon(SphereApp.getIcon("disk"));
        if (!SphereAccessRights.getInstance().hasAccessRight("fileDirectDownload", SphereAccessRights.AccessRight.select)) {
            fileDownloadItem.setVisible(false);
        }

        // File menu remote X display (if enabled)
        if (Preferences.getInstance().getPreferenceAsBoolean("sphere.remote_x.use")) {
            // Both remote DS9 items wrap the same action and differ only in their action command,
            // "ds9" or "ds9 -multiframe".
            JMenuItem remoteDs9CubeMenuItem = getMenu("fileDetail").add(getAction("SphereRemoteXLaunchAction"));
            remoteDs9CubeMenuItem.setText("View in remote DS9");
            remoteDs9CubeMenuItem.setIcon(SphereApp.getIcon("image"));
            remoteDs9CubeMenuItem.setActionCommand("ds9");
            JMenuItem remoteDs9FrameMenuItem = getMenu("fileDetail").add(getAction("SphereRemoteXLaunchAction"));
            remoteDs9FrameMenuItem.setText("View in remote DS9 multi-frame");
            remoteDs9FrameMenuItem.setActionCommand("ds9 -multiframe");
        }

        final JMenuItem deleteDataMenuItem = new JMenuItem("Remove", SphereApp.getIcon("package_delete"));
        // Removes one file from the displayed workspace, using the item's action command as the
        // file id; with no workspace displayed deleteWorkspaceData returns without a request.
        deleteDataMenuItem.addActionListener(e ->
                deleteWorkspaceData(currentDisplayId, e.getActionCommand(), "file")
        );
        getMenu("fileDetail").add(deleteDataMenuItem);

        // Process menu
        addMenu("processDetail");

        // Process menu detail
        getAction("SphereProcessDetailAction").putValue("panel", desktopPane);
        getMenu("processDetail").add(getAction("SphereProcessDetailAction"));

        final JMenuItem deleteProcessMenuItem = new JMenuItem("Remove", SphereApp.getIcon("package_delete"));
        // Same removal for a process: the type "process" becomes the key that carries the item's
        // action command.
        deleteProcessMenuItem.addActionListener(e ->
                deleteWorkspaceData(currentDisplayId, e.getActionCommand(), "process")
        );
        getMenu("processDetail").add(deleteProcessMenuItem);

        // Workspace menu shared user
        addMenu("sharedUserDetail");

        final JMenuItem deleteSharedUserMenuItem = new JMenuItem("Remove", SphereApp.getIcon("package_delete"));
        // Same removal for a user the displayed workspace is shared with, keyed "shared_user".
        deleteSharedUserMenuItem.addActionListener(e ->
                deleteWorkspaceData(currentDisplayId, e.getActionCommand(), "shared_user")
        );
        getMenu("sharedUserDetail").add(deleteSharedUserMenuItem);

        // Init detail panel
        initBrowseDetail();

        // Workspace filter is split but not applied
        if (workspaceFilter != null && workspaceFilter instanceof String) {
            ((String) workspaceFilter).split(":");
        }

    }

    /**
     * Init the detail panel
     */
    protected void initBrowseDetail() {

    	// Show auto import column?
    	Boolean showAutoImport = false;
        // The auto import column is 16 pixels wide for users with updateAll and zero wide, hidden
        // in effect, for everyone else.
        if (SphereAccessRights.getInstance().hasAccessRight("workspace", SphereAccessRights.AccessRight.updateAll)) {
        	showAutoImport = true;
        }

        // ws scroll pane
        JScrollPane tableWorkspaceScroll = new JScrollPane();

        // Init workspace table
        initWorkspaceTable(showAutoImport, tableWorkspaceScroll);

        // Zone détail
        browseWorkspaceDetail = new JPanel();
        browseWorkspaceDetail.setLayout(new BorderLayout(0, 0));

        // The detail panel shares the desktop pane so the frames it opens land in the same pane.
        browseWorkspaceDetailPanel = new BrowseWorkspaceDetailPanel(desktopPane);
        JScrollPane browseWorkspaceDetailScrollPane = new JScrollPane(browseWorkspaceDetailPanel);
        browseWorkspaceDetailScrollPane.setPreferredSize(new Dimension(200, 75));
        browseWorkspaceDetail.add(browseWorkspaceDetailScrollPane, BorderLayout.CENTER);

        browseWorkspaceDetailButtons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        browseWorkspaceDetail.add(browseWorkspaceDetailButtons, BorderLayout.SOUTH);

        JButton btnRefreshWorkspace = new JButton("");
        btnRefreshWorkspace.setIcon(SphereApp.getIcon("refresh"));
        btnRefreshWorkspace.setToolTipText("Refresh");
        // Disabled until a single click shows a workspace; displayBrowseDetailWorkspace enables it
        // as child 0 of the button panel, so it must stay the first button added.
        btnRefreshWorkspace.setEnabled(false);
        btnRefreshWorkspace.addActionListener(e ->
                browseWorkspaceDetailPanel.displayBrowseDetailWorkspace(currentDisplayId)
        );
        browseWorkspaceDetailButtons.add(btnRefreshWorkspace);

        // Split browse / détail
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        // In a vertical split the left component is the top one, so the table sits above the
        // detail.
        splitPane.setLeftComponent(tableWorkspaceScroll);
        splitPane.setRightComponent(browseWorkspaceDetail);

        // Browse panel
        browseDetail.add(splitPane, BorderLayout.CENTER);

        // List workspace objects
        getUserWorkspacesList();

    }

    /**
     * Creates the workspace table inside the given scroll pane
     *
     * @param showAutoImport
     *            whether the auto import column is shown
     * @param tableWorkspaceScroll
     *            scroll pane holding the table
     */
    private void initWorkspaceTable(Boolean showAutoImport, JScrollPane tableWorkspaceScroll) {
        // Workspace table
        tableWorkspace = new TableFactory()
            .column("ID", null, "-60,+100,60", TableFactory.ColumnType.LONG)
            .column("Name", null, "-50,140")
            .column("Date", null, "-50,+120,120", "date")
            .column("", null, "=16", "sphere icon", "center")
            .column("User", null, "-50,150")
            .column("Files", null, "=0", TableFactory.ColumnType.SMART, "right")
            .column("Calibrations", null, "=0", TableFactory.ColumnType.SMART, "right")
            .column("Public", null, "=16", "sphere icon", "center")
            .column("Auto imports", null, (showAutoImport ? "=16" : "=0"), "sphere icon", "center")
            .column("Comments", null, "-10,50")
            .addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {

                    JTable table = (JTable) e.getSource();

                    // Model indexes are turned into view indexes, so ID and Name are still read
                    // right when the user reorders columns.
                    Object workspaceId = table.getValueAt(table.rowAtPoint(e.getPoint()),table.convertColumnIndexToView(table.getColumn("ID").getModelIndex()));
                    Object workspaceName = table.getValueAt(table.rowAtPoint(e.getPoint()),table.convertColumnIndexToView(table.getColumn("Name").getModelIndex()));
                    // Padding rows added to reach the minimum height have no ID, so clicks on them
                    // do nothing.
                    if (workspaceId == null) {
                        return;
                    }
                    // Every workspace item gets "id::name" of the clicked row before the menu can
                    // show, which the listeners split back on "::".
                    getMenu("workspace").findItem("Delete").setActionCommand(workspaceId.toString() + "::" + workspaceName.toString());
                    getMenu("workspace").findItem("Delete data").setActionCommand(workspaceId.toString() + "::" + workspaceName.toString());
                    getMenu("workspace").findItem("Merge & delete").setActionCommand(workspaceId.toString() + "::" + workspaceName.toString());
                    getMenu("workspace").findItem("Select").setActionCommand(workspaceId.toString() + "::" + workspaceName.toString());

                    // A right click opens the menu; any other click goes to the detail or select
                    // handling.
                    if (SwingUtilities.isRightMouseButton(e)) {
                        getMenu("workspace").show(e);
                    } else {
                        displayBrowseDetailWorkspace(e);
                    }

                    // Enable delete for users allowed to delete all workspaces anyway
                    if (SphereAccessRights.getInstance().hasAccessRight("workspace", SphereAccessRights.AccessRight.deleteAll)) {
                        // Users with deleteAll may always delete; the others depend on
                        // canModifyWorkspace.
                        getMenu("workspace").findItem("Delete").setEnabled(true);
                    } else {
                        getMenu("workspace").findItem("Delete").setEnabled(canModifyWorkspace);
                    }

                }
            })
            .tableDisplayLines(TABLE_WORKSPACE_MIN_HEIGHT, TABLE_WORKSPACE_MAX_HEIGHT)
            .initScrollTable(tableWorkspaceScroll).createTable();
    }

    /**
     * Fills the workspace table and adjusts its height
     *
     * @param map
     *            one map of workspace values per row
     */
    protected void setBrowseDetailList(List<HashMap<String, String>> map) {

        // The rows are rebuilt from scratch on each load; the cast expects the table made by
        // TableFactory to use a DefaultTableModel.
        DefaultTableModel model = (DefaultTableModel) tableWorkspace.getModel();
        // The table sits in a viewport inside its scroll pane, hence two getParent calls; the
        // pane's own parent must be the split pane set up in initBrowseDetail.
        JScrollPane tableWorkspaceScroll = (JScrollPane) tableWorkspace.getParent().getParent();
        model.setRowCount(0);

        for (HashMap<String,String> m : map) {

            // show user display name, or e-mail if missing
            String userDisplay = (m.get("user_display") != null ? m.get("user_display") : m.get("user_email"));

            // Data present?
            Integer dataSize = 0;
            Integer publicCalibSize = 0;
            // Files counts files and processes together: file_nb "3" and process_nb "2" show "5",
            // and a total of 0 shows an empty cell.
            dataSize += (m.get("file_nb") != null ? Integer.valueOf(m.get("file_nb")) : 0);
            dataSize += (m.get("process_nb") != null ? Integer.valueOf(m.get("process_nb")) : 0);
            // Calibrations shows public_calib_nb the same way, empty when zero or missing.
            publicCalibSize += (m.get("public_calib_nb") != null ? Integer.valueOf(m.get("public_calib_nb")) : 0);

            // Shared with ...
            Integer sharedSize = (m.get("shared_user_nb") != null ? Integer.valueOf(m.get("shared_user_nb")) : 0);
            String sharedIcon = "";
            // Another user's workspace gets "user_admin" when its admin flag is "true" and
            // "group_link" otherwise; the user's own workspace gets "group" only if shared with at
            // least one user, else no icon.
            if (!SphereAccessRights.getInstance().getLoggedUser().equals(m.get("user_login"))) {
                if ("true".equals(m.get("admin")))
                    sharedIcon = "user_admin";
                else
                    sharedIcon = "group_link";
            } else if (sharedSize > 0) {
                sharedIcon = "group";
            }

            String autoImportIcon = "";
            if ("true".equals(m.get("auto_import"))) {
                autoImportIcon = "database_add:Auto import";
            }

            String isPublicIcon = "";
            if ("true".equals(m.get("is_public"))) {
                isPublicIcon = "user_add:Public access";
            }

            // Values must follow the column order declared in initWorkspaceTable: ID, Name, Date,
            // shared icon, User, Files, Calibrations, Public, Auto imports, Comments.
            model.addRow(new String[] {
                    m.get("id"),
                    m.get("name"),
                    m.get("creation_date"),
                    sharedIcon,
                    userDisplay,
                    (dataSize > 0 ? dataSize.toString() : ""),
                    (publicCalibSize > 0 ? publicCalibSize.toString() : ""),
                    isPublicIcon,
                    autoImportIcon,
                    m.get("comments")
            });

        }
        if (map.size() > 0) {
            // Selects the first row, but its detail is not shown until the user clicks.
            tableWorkspace.setRowSelectionInterval(0, 0);
        }

        // Adjust table apparence
        if (model.getRowCount() < TABLE_WORKSPACE_MIN_HEIGHT) {
            // Pads the model with empty rows so the table never shows fewer than the minimum;
            // those rows have a null ID.
            model.setRowCount(TABLE_WORKSPACE_MIN_HEIGHT);
        }

        // The height allows 22 pixels plus the row height times the row count held between 1 and
        // 10; with 16 pixel rows, 25 workspaces give 22 + 16 × 10 = 182 and 0 give 22 + 16 = 38.
        int tHeight = 22 + (tableWorkspace.getRowHeight() * Math.min(TABLE_WORKSPACE_MAX_HEIGHT, Math.max(TABLE_WORKSPACE_MIN_HEIGHT, model.getRowCount())));

        // The minimum keeps room for one row, while the maximum and the preferred size follow the
        // computed height; the divider sits one pixel below it.
        tableWorkspaceScroll.setMinimumSize(new Dimension(0, (22 + (tableWorkspace.getRowHeight() * (TABLE_WORKSPACE_MIN_HEIGHT)))));
        tableWorkspaceScroll.setMaximumSize(new Dimension(Integer.MAX_VALUE, tHeight));
        tableWorkspaceScroll.setPreferredSize(new Dimension(0, tHeight));
        ((JSplitPane) tableWorkspaceScroll.getParent()).setDividerLocation(tHeight + 1);

    }

    /**
     * Display detail on workspace, or select it on double click
     *
     * @param e
     *            mouse event
     */
    private void displayBrowseDetailWorkspace(MouseEvent e) {

        // Reads the selected row rather than the clicked one, and stops when its ID cell is empty,
        // as in padding rows.
        if (!SphereStringUtils.hasText((String) tableWorkspace.getValueAt(tableWorkspace.getSelectedRow(), tableWorkspace.convertColumnIndexToView(tableWorkspace.getColumn("ID").getModelIndex()))))
            return;

        // A double click also delivers a first event with a count of 1, so the detail is shown
        // before the workspace is selected and the tab closed.
        if (e.getClickCount() == 1) {
            // show workspace detail
            String workspaceId = (String) tableWorkspace.getValueAt(tableWorkspace.getSelectedRow(), tableWorkspace.convertColumnIndexToView(tableWorkspace.getColumn("ID").getModelIndex()));
            browseWorkspaceDetailPanel.displayBrowseDetailWorkspace(workspaceId);
            // Recorded after the detail request starts; later removals and refreshes target this
            // id.
            currentDisplayId = workspaceId;
            browseWorkspaceDetailButtons.getComponent(0).setEnabled(true);
        } else if (e.getClickCount() == 2) {
        	String workspaceId = (String) tableWorkspace.getValueAt(tableWorkspace.getSelectedRow(), tableWorkspace.convertColumnIndexToView(tableWorkspace.getColumn("ID").getModelIndex()));
        	// Selecting the workspace in the main panel closes this browse tab.
        	SphereApp.getInstance().getMainPanel().selectWorkspace(workspaceId);
        	SphereApp.removeTab(this);
        }

    }

    /**
     * To display the list of workspaces of user
     */
    private void getUserWorkspacesList() {

    	// Posts with no body; on OK the worker fills the table from the response's list of maps.
    	new BrowseUserWorkspaceListWorker()
    		.setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") +
                "/workspace/get_user_workspace_list")
    		.getEntityAs(SimpleBean.class).doPost().execute();

    }

    /**
     * To delete a workspace
     */
    private void deleteWorkspace(String workspaceId) {

        // A blank id sends nothing; the id goes as the bean's string, the same value
        // DeleteUserWorkspaceWorker compares in the response.
        if (!SphereStringUtils.hasText(workspaceId)) { return; }

        SimpleBean sBean = new SimpleBean();
        sBean.setString(workspaceId);

        new DeleteUserWorkspaceWorker()
            .setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") +
                "/workspace/delete_user_workspace")
            .getEntityAs(SimpleBean.class).doPost(sBean).execute();

    }

    /**
     * To delete the processes and outputs of a workspace
     */
    private void deleteWorkspaceProcessData(String workspaceId) {

        // Purges processes and outputs for the given id, then the shared data worker reloads the
        // table and the current detail.
        if (!SphereStringUtils.hasText(workspaceId)) { return; }

        SimpleBean sBean = new SimpleBean();
        sBean.setString(workspaceId);

        new UpdateWorkspaceDataWorker()
            .setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") +
                "/workspace/delete_workspace_process_data")
            .getEntityAs(SimpleBean.class).doPost(sBean).execute();

    }

    /**
     * To merge and delete a workspace
     */
    private void mergeAndDeleteWorkspace(String workspaceId, String toWorkspaceId) {

        // Both ids must have text; the source and the target go as "workspace_id" and
        // "to_workspace_id" entries.
        if (!SphereStringUtils.hasText(workspaceId) || !SphereStringUtils.hasText(toWorkspaceId)) { return; }

        SimpleBean sBean = new SimpleBean();
        sBean.setEntry("workspace_id", workspaceId);
        sBean.setEntry("to_workspace_id", toWorkspaceId);

        new MergeAndDeleteWorkspaceWorker()
            .setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") +
                "/workspace/merge_workspace")
            .getEntityAs(SimpleBean.class).doPost(sBean).execute();

    }

    /**
     * To delete a workspace data
     */
    private void deleteWorkspaceData(String workspaceId, String dataId, String type) {

        // The workspace id is required, while the item id goes under a key named after its type;
        // workspace "42", type "process", item "7" gives {workspace_id=42, process=7}.
        if (!SphereStringUtils.hasText(workspaceId)) { return; }

        SimpleBean sBean = new SimpleBean();
        Map<String, String> map = new HashMap<>();
        map.put("workspace_id", workspaceId);
        map.put(type, dataId);
        sBean.setMap(map);

        new UpdateWorkspaceDataWorker()
            .setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") +
                "/workspace/delete_workspace_data")
            .getEntityAs(SimpleBean.class).doPost(sBean).execute();

    }

}
