package fr.torsator.ipag.sphere.client.ui;

import com.sun.jersey.api.client.ClientResponse.Status;
import com.sun.jersey.api.client.ClientResponse;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.api.SphereLogger;
import fr.torsator.ipag.sphere.client.ui.validation.ProcessManagementButtonPanel;
import fr.torsator.ipag.sphere.client.util.ImageUtils;
import fr.torsator.ipag.sphere.client.util.SphereAccessRights.AccessRight;
import fr.torsator.ipag.sphere.client.util.SphereAccessRights;
import fr.torsator.ipag.sphere.client.util.SphereTreeCellRenderer;
import fr.torsator.ipag.sphere.client.util.SphereUtils;
import fr.torsator.ipag.sphere.client.util.TableFactory;
import fr.torsator.ipag.sphere.client.util.TaskPaneFactory;
import fr.torsator.ipag.sphere.client.worker.FitsFileDetailsWorker;
import fr.torsator.ipag.sphere.client.worker.SphereWorker;
import fr.torsator.ipag.sphere.common.util.SphereStringUtils;
import fr.torsator.ipag.sphere.object.BrowseBean;
import fr.torsator.ipag.sphere.object.BrowseProcessBean;
import fr.torsator.ipag.sphere.object.ProcessBean;
import fr.torsator.ipag.sphere.object.SimpleBean;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.logging.Log;
import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.JXTaskPaneContainer;
import org.jdesktop.swingx.VerticalLayout;

/**
 * Panel that lists processes in a table and builds the context menus for process rows and file
 * entries.
 * Panel holding the process browsing filters, grouped into collapsible sections, with submit,
 * clear and optional statistics buttons.
 * Panel showing the details of one process, built from server response beans and refreshable in
 * place.
 */
@SuppressWarnings("serial")
public class BrowseProcessPanel extends SpherePanel {
    /**
     * Debug logger; every worker's failure branch writes the HTTP status and the error text here.
     */
    private Log log = SphereLogger.getInstance().getLogDev();

    /**
     * Shared action log created once per panel. The multi-selection panel shows it in its log pane
     * and hands it to the bulk update, delete and kill launches and to
     * ProcessManagementButtonPanel, so their workers append results there instead of opening one
     * dialog per process.
     */
    private final AdminPanel.LogTextArea logArea;

    /** The Browser Frame (lower level than the "Settings" Panel */
    private JInternalFrame browseFrame;
    /**
     * Grouping tree on the Tree tab. initTree replaces its model and root each time the preset
     * changes, and BrowseProcessWorker adds children one level at a time.
     */
    private JTree browseTree;
    private DefaultMutableTreeNode browseNode;
    private DefaultTreeModel browseModel;
    /**
     * Paths whose children were already requested. treeWillExpand checks it, so collapsing and
     * re-expanding a node does not fetch the same level twice; initTree clears it together with
     * the model.
     */
    private List<TreePath> expandedPaths = new ArrayList<TreePath>();

    /**
     * Right side of the frame, or the whole frame when noBrowse is set; initBrowseDetail fills it
     * with a vertical split of the process table over the detail area.
     */
    private JPanel browseDetail;
    /** The processes table */
    private JTable tableProcess;
    /**
     * Raw rows of the last listing in server order, which is also the table model order. The
     * extended exports send it as extra data, and the multi-selection panel reads each row's
     * user_login from it through convertRowIndexToModel, because the table shows only a display
     * name.
     */
    private List<HashMap<String,String>> currentTableProcessList = new LinkedList<HashMap<String,String>>();
    /**
     * Maps a table header to the column the server sorts on, e.g. "Process date" to start_time.
     * The row sorter listener skips any sort key whose header is missing here.
     */
    private Map<String,String> tableProcessIds = new HashMap<String, String>();

    /**
     * Bounds, in rows, of the visible table height: setBrowseDetailList pads an empty listing to
     * one blank row and caps the scroll pane at 12 rows (24/2).
     */
    private static final Integer tableProcessMinHeight = 1;
    private static final Integer tableProcessMaxHeight = 24/2;

    /**
     * Detail area below the table. browseProcessDetailPanel in the centre is emptied and rebuilt
     * for each selection; browseProcessDetailButtons along the bottom holds the per-process
     * buttons, which start disabled and are enabled once a detail has been built.
     */
    private JPanel browseProcessDetail;
    private JPanel browseProcessDetailPanel;
    private JPanel browseProcessDetailButtons;
    /**
     * Tree node whose processes were listed last. Clicking it again is ignored; relaunchBrowseDir,
     * submitFilters and initTree set it back to null so the next request is not taken as a repeat.
     */
    private DefaultMutableTreeNode lastBrowsedNode;
    // for tree navigation
    private TreeType currentTreeType;
    /**
     * Presets offered in the tree combo box, built by init; a forced processId or batchId filter
     * appends one more preset labelled ID.
     */
    private List<TreeType> treeTypes;
    /**
     * ID of the process shown in the detail area, as text. It is null when nothing is shown or
     * several rows are selected; the output download, SOF download, duplicate, To TDB and monitor
     * actions all read it.
     */
    private String currentDisplayId = null;
    /**
     * Components of the current single-process detail, kept so a refresh can update them in place.
     * Its processId and status also tell the timers whether they still concern the shown process.
     */
    private ProcessDetail currentProcessDetail = null;
    private Long currentWorkspaceId;
    private String currentWorkspaceName;

    /**
     * When true, the filter tab and the tree side are left out of the frame, which then holds only
     * the table and detail area; loaded tree levels also stop listing the selected node.
     */
    private Boolean noBrowse = false;
    /**
     * Filter fields in declaration order. submitFilters walks this list, so this order fixes the
     * order of path segments and tree levels in the request.
     */
    private List<FilterItem> filterItems = new LinkedList<FilterItem>();
    /**
     * Value of a String processFilter given to the constructor, in the form kind:value; e.g.
     * processId:42 opens the panel straight on that process.
     */
    private String forceFilter = null;

    /** The Table Loading Icon Label */
    private JLabel labelFilterLoading;
    /** The submit filters button (to be set unclick during loading) */
    private JButton btnSubmitFilters;
    /**
     * Created only when the user has the processStatistics select right, otherwise left null;
     * setIsLoadingListDisplay checks it before use.
     */
    private JButton btnStatsFilters;

    /**
     * Time in ms of the last filter edit. Setting it to 0 lets the next submit pass the delay
     * guard at once, as Enter and Clear do.
     */
    private Long lastFilterSubmitTime = 0L;
    private Long filterSubmitDelay = 350L;//ms

    /**
     * Set while a listing request is being sent or running, both by submitFilters and by
     * BrowseProcessDataWorker.doBefore, and cleared in its doAfter. Both listing entry points
     * return early while it is set, so a second query is dropped rather than queued.
     */
    private Boolean submitting = false;
    /** Flag to check if submitting request */
    private Boolean submittingDetail = false;
    /**
     * True until the first tree level has loaded; that first BrowseProcessWorker completion only
     * clears it, without selecting or listing a node.
     */
    private Boolean initializing = true;

    /**
     * Delay in ms before the detail of a running process is refreshed; each refresh that still
     * finds it running schedules the next one.
     */
    private Long refreshDelay = 10000L;//ms

    /**
     * Kind of the last listing: "filters", "tree_path" or "tree_node", with lastSubmitObject
     * holding the path string or the tree node. relaunchBrowseDir dispatches on this pair to
     * re-run the listing; "" means nothing has been listed yet.
     */
    private String lastSubmitType = "";
    private Object lastSubmitObject = null;
    /**
     * Server sort clause sent with every listing, e.g. "start_time DESC"; empty until the user
     * sorts a column.
     */
    private String sortOrder = "";
    /** ID for toggling sort icon on table header */
    private Integer toggleSortIndex = null;
    /**
     * Max number of object to be loaded in the table
     * Page size for browsing. "Load previous" and "Load next" move the offset by this amount.
     * "Load all" sets it to -1 for a single relaunch.
     * Page size of each browse request, in rows.
     */
    private Integer tableMaxElements = 1000;
    /** Process offset in the table */
    private Integer tableProcessOffset = 0;
    /**
     * to keep offset params
     * Both relaunch methods set this to true before they re-run the last submit.
     */
    private Boolean keepOffset = false;
    /** Flag to know if filtering is true */
    private Boolean filtering = false;
    /**
     * Process Panel stats
     * Stays null unless the user has the process statistics select right.
     */
    private JLabel lblProcessesStats = null;

    /** Last process bean query */
    private BrowseProcessBean lastBrowseProcessBean = null;

    /**
     * ID-to-name map of every workspace holding the shown process, filled from the workspaces
     * response bean and reset on each full rebuild. A workspace named TDB in it disables the To
     * TDB button.
     */
    public Map<Long, String> currentProcessWorkspaces = new HashMap<Long, String>();
    /**
     * Recipe name of the shown process; the To TDB button appears only when it matches the recipe
     * pattern checked at the end of setBrowseDetailPanel.
     */
    public String currentProcessRecipe = null;
    public JButton btnToTDB = null;

    /**
     * firstLoadRestrict alters a request only while both flags are true, and only the first
     * request seen in that state, since it then sets firstLoad to false.
     */
    private Boolean firstLoad = true;
    private Boolean restrictFirstLoad = false;

    /** live process monitor plot panel */
    private JPanel processMonitorPlot = null;
    private JButton btnProcessMonitor = null;
    /**
     * When false, submitFiltersDelay only records the edit time and schedules nothing, so edits
     * take effect on Submit or Enter.
     */
    private Boolean autoSubmitFilters = false;

    /**
     * Width in pixels pinned on the tree scroll pane and the preset combo box.
     */
    private Integer browseSideWidth = 350;

    /**
     * When true, initTree requests the first tree level at once instead of waiting for the root to
     * be expanded.
     */
    private boolean autoInitTree = false;

    /******************************************************************************************
     ** TREE
     ******************************************************************************************/

    /**
     * A browse preset. label is what the combo shows, via toString. treeType lists the grouping
     * levels from outermost to innermost, ending with PROCESS_NUMBER. treeFilters go with every
     * browse request.
     * Its label is what toString() returns, so that text is what a list or combo box shows.
     */
    private static class TreeType {
        public String label;
        public List<String> treeType;
        public List<String> treeFilters;

        @Override
        public String toString() {
            return this.label;
        }
    }

    /**
     * User object of tree nodes. nodeToFilepath prefers its id to its label when building an
     * explore path, and toString returns a space for a null value so such a node shows as blank;
     * Leaf("...") is the placeholder child that marks a node not yet explored.
     */
    public class Leaf {

        public Long id;
        public Object value;

        public Leaf(Object value) {
            this.value = value;
        }

        public Leaf(Long id, Object value) {
            this.id = id;
            this.value = value;
        }

        @Override
        public String toString() {
            if (value != null) {
                return value.toString();
            } else {
                return " ";
            }
        }
    }

    /**
     * Category of filter fields. Its id must match the section key of the FilterItems placed in
     * it; labelWidth, 120 pixels unless given, is passed on to its task pane.
     */
    public class FilterSection {
        String id, label, icon;
        Boolean collapsed;
        Integer labelWidth = 120;

        FilterSection(String _id, String _label, String _icon, Boolean _collapsed) {
            id = _id;
            label = _label;
            icon = _icon;
            collapsed = _collapsed;
        }

        FilterSection(String _id, String _label, String _icon, Boolean _collapsed, Integer _labelWidth) {
            this(_id,_label,_icon,_collapsed);
            labelWidth = _labelWidth;
        }
    }

   /******************************************************************************************
     ** PROCESSES
     ******************************************************************************************/

    /**
     * Holds the panes, tables and text areas from the first build so a refresh can update them
     * without rebuilding the view.
     * Inner class holding the components of a process detail display
     */
    public class ProcessDetail {
        /**
         * Process ID and status of the shown process; refreshProcessDetailTimer compares the ID
         * and updateDurationTimer checks the status before either touches the display.
         */
        Long processId;

        String status;
        JPanel infosPanel;
        TaskPaneFactory infos;

        JPanel logPanel;
        JTextArea logTextArea;
        JTextArea batchLogTextArea;
        JTextArea gridLogTextArea;

        JPanel rawInputPanel;
        JScrollPane rawInputScroll;
        TableFactory rawInputTable;

        JPanel reducedInputPanel;
        JScrollPane reducedInputScroll;
        TableFactory reducedInputTable;

        JPanel outputPanel;
        JScrollPane outputScroll;
        TableFactory outputTable;

        JPanel extraOutputPanel;
        JScrollPane extraOutputScroll;
        TableFactory extraOutputTable;

        JPanel paramPanel;
        JScrollPane paramScroll;
        TableFactory paramTable;
    }

    /**
     * Loads one level of the grouping tree under node: the request carries that node's explore
     * path, and done() appends one child per returned item.
     */
    class BrowseProcessWorker extends SphereWorker<BrowseProcessBean, BrowseProcessBean> {

        private DefaultMutableTreeNode node;

        public BrowseProcessWorker(DefaultMutableTreeNode node) {
            this.node = node;
        }

        @Override
        public void done() {
            // On success each item with a value becomes a child appended at the end, so the node's
            // own "..." placeholder stays at index 0 until it is removed below. Non-leaf children
            // get their own placeholder, which gives them an expand handle that later fires
            // treeWillExpand.
            if (this.clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                // success: add to tree
                if (this.response.getItemsList() == null) {
                    return;
                }

                // iterate on children, and add them to the current branch
                DefaultMutableTreeNode wsNode = null;
                for (BrowseProcessBean.Item item : this.response.getItemsList()) {
                    if (item.getValue() == null) {
                        continue;
                    }
                    DefaultMutableTreeNode newTreeNode = new DefaultMutableTreeNode(new Leaf(item.getId(), item.getValue()));
                    browseModel.insertNodeInto(newTreeNode, this.node, this.node.getChildCount());
                    // A child whose value equals the user's workspace_name preference is
                    // remembered, the last match winning, so it is selected and listed instead of
                    // the parent.
                    if (item.getValue().equals(Preferences.getInstance().getPreference("sphere.user.workspace_name", true))) {
                        wsNode = newTreeNode;
                    }

                    // if not a leaf, add fake node
                    if (!item.isLeaf()) {
                        browseModel.insertNodeInto(new DefaultMutableTreeNode(new Leaf("...")),
                                (DefaultMutableTreeNode)node.getChildAt(node.getChildCount() - 1), 0);
                    }
                }

                // If there are loaded nodes, remove the temporary node associated with “...”
                if(node.getChildCount() > 0) {
                    if(node.getChildAt(0).toString().equals("..."))
                        browseModel.removeNodeFromParent((DefaultMutableTreeNode)node.getChildAt(0));
                }

                // add path to the list of expanded paths
                TreePath path = new TreePath(node);
                expandedPaths.add(path);

                // so now, we'll get a parent node with its children expanded
                browseTree.expandPath(path);

                // select the user's workspace node if found, otherwise the loaded node
                // (skipped during initialization)
                if (!initializing) {
                    DefaultMutableTreeNode currentNode = node;
                    if (wsNode != null) {
                        currentNode = wsNode;
                    }
                    browseTree.setSelectionPath(new TreePath(currentNode.getPath()));
                    if (!noBrowse) {
                        displayBrowseDetailDir(currentNode);
                    }
                }
                else {
                    initializing = false;
                }

                // The frame is shown again if it was hidden by the time a tree level arrives,
                // whatever the initializing state.
                if(! browseFrame.isVisible()) {
                    browseFrame.setVisible(true);
                }
            }
            else {
                log.debug(this.clientResponse.getStatusInfo().getStatusCode() + ": " + this.clientResponse.getStatusInfo());
                log.debug(this.errorResponse);
            }
        }
    }

    /**
     * Sends an edit of one process and reports the result. Params 0 and 1 are the info labels and
     * the edit fields passed in by launchUpdateProcess.
     */
    class UpdateProcessWorker extends SphereWorker<SimpleBean, SimpleBean> {

        private static final String SUCCESS_MSG_PATTERN = "Process %s was successfully updated.";
        private static final String FAILURE_MSG_PATTERN = "Failed to update process %s: %s.";

        private final String processId;
        private final AdminPanel.LogTextArea logArea;

        UpdateProcessWorker(String processId) {
            this(processId, null);
        }

        UpdateProcessWorker(String processId, AdminPanel.LogTextArea logArea) {
            this.processId = processId;
            this.logArea = logArea;
        }

        @Override
        public void done() {
            String title = "Process updated";
            String msg = String.format(SUCCESS_MSG_PATTERN, this.processId);
            int option = JOptionPane.INFORMATION_MESSAGE;
            if (this.clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                relaunchBrowseDir();
                // After the listing is re-run, the edited reference, status and user are copied
                // into the info labels so the open detail matches without a new detail request.
                // The bulk panel passes an empty info map, so every label is null there and
                // nothing is copied.
                if(this.getParam(0) != null && this.getParam(1) != null) {
                    Map<String, Component> infoFields = (Map<String, Component>)this.getParam(0);
                    Map<String, Component> updateFields = (Map<String, Component>)this.getParam(1);

                    JLabel label = (JLabel)infoFields.get("reference");
                    JTextField textField = (JTextField)updateFields.get("reference");
                    if(textField.getText() != null && label != null) {
                        label.setText(textField.getText());
                    }

                    label = (JLabel)infoFields.get("status");
                    SphereComboBox combo = (SphereComboBox)updateFields.get("status");
                    if(combo.getSelectedItem() != null && label != null) {
                        label.setText(SphereUtils.enumToLabel(combo.getSelectedItem().getLabel()));
                        if(combo.getSelectedItem().getIcon() != null)
                            label.setIcon(SphereApp.getIcon(combo.getSelectedItem().getIcon()));
                    }

                    label = (JLabel)infoFields.get("user");
                    combo = (SphereComboBox)updateFields.get("user");
                    if(combo.getSelectedItem() != null && label != null) {
                        label.setText(combo.getSelectedItem().getLabel());
                        if(combo.getSelectedItem().getIcon() != null)
                            label.setIcon(SphereApp.getIcon(combo.getSelectedItem().getIcon()));
                    }
                }
            }
            else {
                title = "Process not updated";
                msg = String.format(FAILURE_MSG_PATTERN, this.processId, this.errorResponse);
                option = JOptionPane.ERROR_MESSAGE;
                log.debug(this.clientResponse.getStatusInfo().getStatusCode() + ": " + this.clientResponse
                                .getStatusInfo());
                log.debug(this.errorResponse);
            }
            if (this.logArea != null) {
                this.logArea.append(title);
                this.logArea.append(msg);
            }
            else {
                JOptionPane.showMessageDialog(null, msg, title, option);
            }
        }
    }

    /**
     * Deletes one process. With a log area the title and message are appended there, otherwise a
     * dialog shows them; a server error containing "Cannot delete" is replaced by a message saying
     * the outputs are already used as input elsewhere.
     */
    class DeleteProcessWorker extends SphereWorker<SimpleBean, SimpleBean> {

        private static final String SUCCESS_MSG_PATTERN = "Process %s was successfully deleted.";
        private static final String FAILURE_MSG_PATTERN = "Failed to delete process %s: %s.";
        private static final String FAILURE_CAUSE_MSG_PATTERN = "You cannot delete %s process file since it's outputs\r\nare already used as input in at least a process.";

        private final String processId;
        private final AdminPanel.LogTextArea logArea;

        DeleteProcessWorker(String processId) {
            this(processId, null);
        }

        DeleteProcessWorker(String processId, AdminPanel.LogTextArea logArea) {
            this.processId = processId;
            this.logArea = logArea;
        }

        @Override
        public void done() {
            String title = "Process deleted";
            String msg = String.format(SUCCESS_MSG_PATTERN, this.processId);
            int option = JOptionPane.INFORMATION_MESSAGE;
            if (this.clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                // After a delete, the listing shown is reloaded and the detail
                // panel is emptied. currentDisplayId and currentProcessDetail are reset so nothing
                // refers to the deleted process.
                relaunchBrowseDir();
                browseProcessDetailPanel.removeAll();
                browseProcessDetailPanel.repaint();
                currentDisplayId = null;
                currentProcessDetail = new ProcessDetail();
            }
            else {
                title = "Process not deleted";
                String cause = this.errorResponse;
                option = JOptionPane.ERROR_MESSAGE;
                if(errorResponse.contains("Cannot delete")) {
                    cause = String.format(FAILURE_CAUSE_MSG_PATTERN, this.processId);
                }
                msg = String.format(FAILURE_MSG_PATTERN, this.processId, cause);
                log.debug(this.clientResponse.getStatusInfo().getStatusCode() + ": " + this.clientResponse
                        .getStatusInfo());
                log.debug(this.errorResponse);
            }
            if (this.logArea != null) {
                this.logArea.append(title);
                this.logArea.append(msg);
            }
            else {
                JOptionPane.showMessageDialog(null, msg, title, option);
            }
        }
    }

    /**
     * Asks the server to stop one process. Success calls reloadSoft with that ID, which refreshes
     * its detail in place and re-runs the listing only if its query changed.
     */
    class KillProcessWorker extends SphereWorker<SimpleBean, SimpleBean> {

        private static final String SUCCESS_MSG_PATTERN = "Process %s was successfully killed.";
        private static final String FAILURE_MSG_PATTERN = "Failed to kill process %s: %s.";

        private final String processId;
        private final AdminPanel.LogTextArea logArea;

        KillProcessWorker(String processId) {
            this(processId, null);
        }

        KillProcessWorker(String processId, AdminPanel.LogTextArea logArea) {
            this.processId = processId;
            this.logArea = logArea;
        }

        @Override
        public void done() {
            String title = "Process killed";
            String msg = String.format(SUCCESS_MSG_PATTERN, this.processId);
            int option = JOptionPane.INFORMATION_MESSAGE;
            if (this.clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                reloadSoft(this.processId);
            }
            else {
                title = "Process not killed";
                msg = String.format(FAILURE_MSG_PATTERN, this.processId, this.errorResponse);
                option = JOptionPane.ERROR_MESSAGE;
                log.debug(this.clientResponse.getStatusInfo().getStatusCode() + ": " + this.clientResponse
                        .getStatusInfo());
                log.debug(this.errorResponse);
            }
            if (this.logArea != null) {
                this.logArea.append(title);
                this.logArea.append(msg);
            }
            else {
                JOptionPane.showMessageDialog(null, msg, title, option);
            }
        }
    }

    /**
     * Fetches the grid stdout or stderr log of a process and opens it in a new 1000 by 600
     * internal frame. The button that asked is disabled in doBefore and enabled again in doAfter.
     */
    class GridLogProcessWorker extends SphereWorker<SimpleBean, SimpleBean> {

        private final String processId;
        private final JButton button;
        private final String type;

        GridLogProcessWorker(String processId) {
            this(processId, null, "stdout");
        }

        GridLogProcessWorker(String processId, JButton button, String type) {
            this.processId = processId;
            this.button = button;
            this.type = type;
        }

        protected Boolean doBefore() {
            if (this.button != null) {
                this.button.setEnabled(false);
            }
            return true;
        }

        @Override
        public void done() {
            if (this.clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                JInternalFrame logFrame = desktopPane.addInternalFrame(
                        "Process " + this.processId + " " + this.type + " log",
                        SphereApp.getIcon("application_xp_terminal"), 1000,
                        600, true);

                JScrollPane scrollPane = new JScrollPane();
                scrollPane.setBorder(null);
                logFrame.getContentPane().add(scrollPane, BorderLayout.CENTER);

                JTextArea logArea = new JTextArea();
                logArea.setEditable(false);
                logArea.setFont(new Font("Bitstream Vera Sans Mono", 0, 12));
                logArea.setWrapStyleWord(true);
                logArea.setLineWrap(true);
                scrollPane.setViewportView(logArea);

                logArea.setText(this.response.getEntry("log"));
                logArea.setCaretPosition(0);
            }
            else {
                String message = this.errorResponse;
                // A 404 in the error text is replaced by a shorter message, worded for stderr as a
                // log that does not exist and for stdout as one no longer available.
                if (message.contains("404")) {
                    if(this.type.equals("stderr")) {
                        message = "No " + this.type + " log for process " + this.processId + ".";
                    } else {
                        message = this.type + " log no longer available for process " + this.processId + ".";
                    }
                }
                JOptionPane.showMessageDialog(null, message, "Process " + this.processId + " " + this.type + " log error",
                        JOptionPane.ERROR_MESSAGE);
                log.debug(this.clientResponse.getStatusInfo().getStatusCode() + ": " + this.clientResponse
                        .getStatusInfo());
                log.debug(this.errorResponse);
            }
        }

        @Override
        protected void doAfter() {
            if (this.button != null) {
                this.button.setEnabled(true);
            }
        }
    }

	/**
	 * Requests statistics over the last listing's query, writes a short outputs summary into
	 * lblProcessesStats and shows the full breakdown in a dialog; doAfter enables the JButton
	 * passed as param again.
	 */
	class ProcessesStatisticsWorker extends SphereWorker<BrowseProcessBean, SimpleBean> {

		@Override
		public void done()
		{
			if (this.clientResponse.getStatus() == Status.OK.getStatusCode())
			{
				String statsLabel = "Outputs: "+this.response.getEntry("total_output_count") +
									", "+this.response.getEntry("total_output_fs_size");
				String message = this.response.getEntry("process_count")+" processes";
				// Reused and temporary counts appear only when the server reports something other
				// than "0".
				if (!"0".equals(this.response.getEntry("used_process_count")))
					message+=" ("+this.response.getEntry("used_process_count")+" reused)";
				if (!"0".equals(this.response.getEntry("temporary_process_count")))
					message+=" ("+this.response.getEntry("temporary_process_count")+" temporary)";
				message+="\r\n";
				
				message += "\r\n" + this.response.getEntry("total_output_count") + " outputs total";
				message += "\r\n" + this.response.getEntry("total_output_size") + " data size";
				// Disk use is appended only when total_output_fs_size is present and differs from
				// total_output_size; equal values print just the data size.
				if (this.response.getEntry("total_output_fs_size")!=null && !this.response.getEntry("total_output_size").equals(this.response.getEntry("total_output_fs_size")))
					message +=", using "+this.response.getEntry("total_output_fs_size")+" disk space";
				if (this.response.getEntry("total_output_ext_size")!=null)
					message +=", of which "+this.response.getEntry("total_output_ext_size")+" archived";
				if (this.response.getEntry("total_output_del_size")!=null)
					message +="\r\n(ghost "+this.response.getEntry("total_output_del_size")+" deleted)";
				message += "\r\n";
				
				message += "\r\n" + this.response.getEntry("output_count") + " outputs";
				if (this.response.getEntry("output_fs_size")!=null)
					message+=", using "+this.response.getEntry("output_fs_size");
				if (this.response.getEntry("output_ext_size")!=null)
					message+=", archived "+this.response.getEntry("output_ext_size");
				
				if (!"0".equals(this.response.getEntry("extra_output_count")))
				{
					message += "\r\n" + this.response.getEntry("extra_output_count") + " extra outputs";
					if (this.response.getEntry("extra_output_fs_size")!=null)
						message+=", using "+this.response.getEntry("extra_output_fs_size");
					if (this.response.getEntry("extra_output_ext_size")!=null)
						message+=", archived "+this.response.getEntry("extra_output_ext_size");
				}
				
				if (this.response.getEntry("temporary_fs_size")!=null)
					message +="\r\n"+this.response.getEntry("temporary_fs_size")+" temporary processes size";
				if (this.response.getEntry("temporary_ext_size")!=null)
					message +="\r\n"+this.response.getEntry("temporary_ext_size") +" archived temporary processes size";
				
				message += "\r\n";
				// Turn map strings like "{a_b=1, c=2}" into "1 a b, 2 c"
				message += "\r\nStatus: " + this.response.getEntry("process_status").replaceAll("(\\{|\\})", "").
						replaceAll("([^=\\s,]+)=(\\d+)", "$2 $1").replaceAll("_", " ");
				
				message += "\r\nValidation: " + this.response.getEntry("process_validation_status").replaceAll("(\\{|\\})", "").
						replaceAll("([^=\\s,]+)=(\\d+)", "$2 $1").replaceAll("_", " ");
				
				message += "\r\nOutputs: " + this.response.getEntry("process_output_status").replaceAll("(\\{|\\})", "").
						replaceAll("([^=\\s,]+)=(\\d+)", "$2 $1").replaceAll("_", " ");
				
				
				log.debug(this.response.getMap());
				// lblProcessesStats exists only with the processStatistics right, the same right
				// that creates the only button launching this worker.
				BrowseProcessPanel.this.lblProcessesStats.setText(statsLabel);
				JOptionPane.showMessageDialog(null, message, "Processes statistics", JOptionPane.INFORMATION_MESSAGE);
			}
			else
			{
				log.debug(this.clientResponse.getStatusInfo().getStatusCode() + ": " + this.clientResponse.getStatusInfo());
				log.debug(this.errorResponse);
			}
			return;
		}


		@Override
		protected void doAfter() {
			// The button pressed is passed as param; processesStatistics disabled it before
			// sending.
			if (this.getParam() instanceof JButton)
			{
				((JButton)this.getParam()).setEnabled(true);
			}
		}

	}

	/**
	 * Adds the shown process to the target database. Only OK and 500 responses produce a dialog;
	 * any other status is just logged.
	 */
	public class ToTDBProcessWorker extends SphereWorker<SimpleBean, SimpleBean> {
		public ToTDBProcessWorker() {
		}

		@Override
		public void done()
		{
			if (this.clientResponse.getStatus() == Status.OK.getStatusCode()) {
				JOptionPane.showMessageDialog(SphereApp.getFrame(), "Successfully added to TDB", "Validation info", JOptionPane.INFORMATION_MESSAGE);
			} else if (this.clientResponse.getStatus() == Status.INTERNAL_SERVER_ERROR.getStatusCode()) {
				JOptionPane.showMessageDialog(SphereApp.getFrame(), "Unexpected exception has been raised from the server", "Validation Error", JOptionPane.ERROR_MESSAGE);
			} else {
				log.debug(this.clientResponse.getStatusInfo().getStatusCode() + ": " + this.clientResponse.getStatusInfo());
				log.debug(this.errorResponse);
			}
		}
	}

	/**
	 * Receives the resource monitor plot as a multipart response and puts each readable image into
	 * processMonitorPlot, replacing what it showed.
	 */
	class BrowseProcessMonitorPlotWorker extends SphereWorker<SimpleBean, InputStream> {

		public void done() {
			if (this.clientResponse.getStatus() == Status.OK.getStatusCode())
			{
				try {
					for (Object r : this.responses)
					{
						// ImageIO.read returns null for content it cannot decode; the method then
						// stops without touching the panel.
						BufferedImage bimg = ImageIO.read((InputStream) r);

						if (bimg==null)
							return;

						bimg = ImageUtils.convert(bimg, BufferedImage.TYPE_INT_RGB);

						if (BrowseProcessPanel.this.processMonitorPlot!=null) {
							Integer panelHeight = BrowseProcessPanel.this.processMonitorPlot.getParent().getParent().getHeight();
							Icon monitorIcon = new ImageIcon(bimg);
							BrowseProcessPanel.this.processMonitorPlot.removeAll();
							BrowseProcessPanel.this.processMonitorPlot.add(new JLabel(monitorIcon));
							// Toggling visibility invalidates the panel so the new label is laid
							// out.
							BrowseProcessPanel.this.processMonitorPlot.setVisible(false);
							BrowseProcessPanel.this.processMonitorPlot.setVisible(true);
							
							// The monitor task pane is created hidden, so it is made visible once
							// a plot arrives; SphereUtils.getContainerParent looks up the
							// enclosing JXTaskPane.
							JXTaskPane monitorTaskPane = (JXTaskPane) SphereUtils.getContainerParent(BrowseProcessPanel.this.processMonitorPlot, JXTaskPane.class, 10, 0);
							if (monitorTaskPane != null)
								monitorTaskPane.setVisible(true);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else if (this.clientResponse.getStatus()!=Status.NOT_FOUND.getStatusCode())
			{
				// A 404 is passed over silently; other failures are logged.
				log.debug("BrowseDataPanel.BrowseFileThumbWorker: "+this.clientResponse.getStatusInfo().getStatusCode() + ": " + this.clientResponse.getStatusInfo());
				log.debug("BrowseDataPanel.BrowseFileThumbWorker: "+this.errorResponse);
			}
			return;
		}
	}
	
	/**
	 * Asks the server to produce a live plot; on success the plot itself is fetched through
	 * fetchProcessMonitor.
	 */
	class LiveProcessMonitorPlotWorker extends SphereWorker<SimpleBean, SimpleBean> {
		@Override
		public void done() {
			if (this.clientResponse.getStatus()==Status.OK.getStatusCode())
			{
				fetchProcessMonitor();
			}
			else
			{
				log.debug("BrowseDataPanel.UpdateProcessMonitorPlotWorker: "+this.clientResponse.getStatusInfo().getStatusCode() + ": " + this.clientResponse.getStatusInfo());
				log.debug("BrowseDataPanel.UpdateProcessMonitorPlotWorker: "+this.errorResponse);
			}
		}
	}

	/**
	 * A null foreground lets the table take its inherited colour again.
	 */
	protected void setTableGreyed(JTable table, Boolean greyed)
	{
		if (table==null)
			return;
		if (greyed)
			table.setForeground(Color.gray);
		else
			table.setForeground(null);
	}

	/**
	 * While a listing loads, the loading icon shows, the table is greyed and Submit and Statistics
	 * are disabled; false reverses each step. The null checks cover noBrowse panels, where the
	 * filter panel and its buttons were never built.
	 */
	protected void setIsLoadingListDisplay(Boolean loading)
	{
		if (loading)
		{
			if (this.labelFilterLoading != null)
			{
				this.labelFilterLoading.setIcon(SphereApp.getIcon("loading_snake_grey"));
			}
			setTableGreyed(this.tableProcess, true);
			if (this.btnSubmitFilters!=null)
				btnSubmitFilters.setEnabled(false);
			if (this.btnStatsFilters!=null)
				this.btnStatsFilters.setEnabled(false);
		}
		else
		{
			if (this.btnSubmitFilters!=null)
				btnSubmitFilters.setEnabled(true);
			if (this.btnStatsFilters!=null)
				this.btnStatsFilters.setEnabled(true);
			if (this.labelFilterLoading != null)
			{
				this.labelFilterLoading.setIcon(SphereApp.getIcon("blank"));
			}
			setTableGreyed(this.tableProcess, false);
		}
	}

	/**
	 * Fetches one page of processes for the bean it sends and fills the table, the frame title and
	 * the paging menu items.
	 */
	class BrowseProcessDataWorker extends SphereWorker<BrowseProcessBean, SimpleBean> {

		public BrowseProcessDataWorker() {
			super();
		}

		@Override
		public Boolean doBefore() {
			// The bean is kept for the statistics button, and the offset falls back to the first
			// page unless a relaunch asked to keep it. Paging items are hidden until the answer
			// shows whether they apply.
			BrowseProcessPanel.this.lastBrowseProcessBean = this.send;
			BrowseProcessPanel.this.submitting = true;
			if (!BrowseProcessPanel.this.keepOffset)
				BrowseProcessPanel.this.tableProcessOffset = 0;
			setIsLoadingListDisplay(true);
			if (getMenu("processDetail")!=null) {
				BrowseProcessPanel.this.getMenu("processDetail").findItem("Load previous").setVisible(false);
				BrowseProcessPanel.this.getMenu("processDetail").findItem("Load next").setVisible(false);
				if (BrowseProcessPanel.this.getMenu("processDetail").findItem("Load all")!=null)
					BrowseProcessPanel.this.getMenu("processDetail").findItem("Load all").setVisible(false);
			}

			return true;
		}

		@Override
		public void done() {
			if (this.clientResponse==null) {
				log.debug("unexpected null client response");
				log.debug("error response: " +this.errorResponse);
				return;
			}
			if (this.clientResponse.getStatus() == Status.OK.getStatusCode()) {
				setBrowseDetailList(this.response.getMapList());
				String title = BrowseProcessPanel.this.browseFrame.getTitle();
				Integer nbItems = this.response.getMapList().size();
				// Worked example with 1000 rows per page: offset 0 and 50 rows give "50"; offset
				// 1000 and 1000 rows give "1001-2000".
				String nbItemsLabel = "";
				if (BrowseProcessPanel.this.tableProcessOffset<=1 && nbItems<BrowseProcessPanel.this.tableMaxElements)
					nbItemsLabel = nbItems.toString();
				else
					nbItemsLabel = (BrowseProcessPanel.this.tableProcessOffset+1) + "-" + (BrowseProcessPanel.this.tableProcessOffset+nbItems);
				// Strips a count suffix left by an earlier listing, e.g. "Process Browse (1-1000 /
				// 5321)" back to "Process Browse", so counts do not pile up; a new count is
				// appended only for more than one row.
				Matcher m = Pattern.compile("^([^/]*) \\(([\\d+\\-]+)( / \\d+)?\\)$").matcher(title);
				if (m.matches())
					title = m.group(1);
				if (nbItems > 1)
					title = title + " (" + nbItemsLabel + ")";
				// When the page is full and the response string is exactly count:N, the total goes
				// in before the closing parenthesis, e.g. "(1-1000)" becomes "(1-1000 / 5321)".
				if (SphereStringUtils.hasText(this.response.getString()) && nbItems >= BrowseProcessPanel.this.tableMaxElements) {
					m = Pattern.compile("\\bcount:([^,]+)").matcher(this.response.getString());
					if (m.matches()) {
						Integer totalItems = new Integer(m.group(1));
						title = title.substring(0, title.length() - 1) + " / " + totalItems + ")";
					}
				}
				if (!title.equals(BrowseProcessPanel.this.browseFrame.getTitle()))
					BrowseProcessPanel.this.browseFrame.setTitle(title);
				// Replays once the header toggle that the row sorter listener made when it turned
				// a header click into a server sort, then clears the pending index; requests
				// flagged as filtering skip this step.
				if (BrowseProcessPanel.this.toggleSortIndex != null && !BrowseProcessPanel.this.filtering) {
					BrowseProcessPanel.this.tableProcess.getRowSorter().toggleSortOrder(BrowseProcessPanel.this.toggleSortIndex);
					BrowseProcessPanel.this.toggleSortIndex = null;
				}

				// Load next appears only when the page came back full, Load previous only past the
				// first page, and Load all whenever the item exists.
				if (getMenu("processDetail")!=null) {
					if (nbItems >= BrowseProcessPanel.this.tableMaxElements)
						BrowseProcessPanel.this.getMenu("processDetail").findItem("Load next").setVisible(true);
					if (BrowseProcessPanel.this.tableProcessOffset>0)
						BrowseProcessPanel.this.getMenu("processDetail").findItem("Load previous").setVisible(true);
					if (BrowseProcessPanel.this.getMenu("processDetail").findItem("Load all")!=null)
						BrowseProcessPanel.this.getMenu("processDetail").findItem("Load all").setVisible(true);
				}

			} else {
				log.debug(this.clientResponse.getStatusInfo().getStatusCode() + ": " + this.clientResponse.getStatusInfo());
				log.debug(this.errorResponse);
			}
		}

		@Override
		protected void doAfter() {
			// Clears the loading display and the request flags; keepOffset goes back to false, so
			// the next query starts at the first page unless a relaunch sets it again.
			setIsLoadingListDisplay(false);
			BrowseProcessPanel.this.submitting = false;
			BrowseProcessPanel.this.keepOffset = false;
			BrowseProcessPanel.this.filtering = false;
		}
	}

	/**
	 * Fetches the full detail of one process as a multipart response and builds the detail area
	 * from it.
	 */
	private class BrowseProcessDetailWorker extends SphereWorker<SimpleBean, SimpleBean> {

		@Override
		protected Boolean doBefore() {
			// Claims submittingDetail, or returns false when another detail request holds it;
			// doAfter releases it. A left click and the selection listener can both ask for the
			// same row, which is why a concurrent second request is declined here.
			if (BrowseProcessPanel.this.submittingDetail) {
				return false;
			} else {
				BrowseProcessPanel.this.submittingDetail = true;
			}

			return true;
		}

		@Override
		public void done() {
			if (this.clientResponse.getStatus() == Status.OK.getStatusCode()) {
				// Each multipart part is one SimpleBean whose string names its section, such as
				// info or output.
				List<SimpleBean> resp = new LinkedList<SimpleBean>();
				for (Object r : this.responses) {
					resp.add((SimpleBean) r);
				}

				// Param 0 is the refresh flag set by displayBrowseDetailProcess; anything else
				// counts as a full rebuild.
				Boolean refresh = false;
				if (this.getParam(0) != null && this.getParam(0) instanceof Boolean)
					refresh = (Boolean) this.getParam(0);

				setBrowseDetailPanel(resp, refresh);
			} else if (!this.isCancelled()) {
				log.debug(this.clientResponse.getStatusInfo().getStatusCode() + ": " + this.clientResponse.getStatusInfo());
				log.debug(this.errorResponse);
			}
		}

		@Override
		protected void doAfter() {
			BrowseProcessPanel.this.submittingDetail = false;
		}
	}


	/**
	 * Builds the 17 browse presets. Each lists grouping levels outermost first and ends with
	 * PROCESS_NUMBER; presets grouped by workflow or recipe also send
	 * FILTER_PIPELINE_CURRENT_VERSION, except Recipe / Pipeline version.
	 */
	private void init() {
		treeTypes = new LinkedList<>();

		TreeType treeType = new TreeType();
		treeType.label = "Instrument / Process date";
		treeType.treeType = Arrays.asList("INSTRUMENT", "PROCESS_DATE_YEAR_MONTH", "PROCESS_DATE", "PROCESS_NUMBER");
		treeType.treeFilters = Arrays.asList("FILTER_PROCESS_EXCLUDE_REPROCESSED");
		treeTypes.add(treeType);
		treeType = new TreeType();
		treeType.label = "Instrument / Data pipeline / Process date";
		treeType.treeType = Arrays.asList("INSTRUMENT", "DATA_PIPELINE_VERSION", "PROCESS_DATE_YEAR_MONTH", "PROCESS_DATE", "PROCESS_NUMBER");
		treeType.treeFilters = Arrays.asList("FILTER_PROCESS_EXCLUDE_REPROCESSED");
		treeTypes.add(treeType);
		treeType = new TreeType();
		treeType.label = "Instrument / Process date / Standard";
		treeType.treeType = Arrays.asList("INSTRUMENT", "PROCESS_DATE_YEAR_MONTH", "PROCESS_DATE", "STANDARD", "PROCESS_NUMBER");
		treeType.treeFilters = Arrays.asList("FILTER_PROCESS_EXCLUDE_REPROCESSED");
		treeTypes.add(treeType);
		treeType = new TreeType();
		treeType.label = "Instrument / Process date / Status";
		treeType.treeType = Arrays.asList("INSTRUMENT", "PROCESS_DATE_YEAR_MONTH", "PROCESS_DATE", "PROCESS_STATUS", "PROCESS_NUMBER");
		treeType.treeFilters = Arrays.asList("FILTER_PROCESS_EXCLUDE_REPROCESSED");
		treeTypes.add(treeType);
		treeType = new TreeType();
		treeType.label = "Instrument / Process date / Validation status";
		treeType.treeType = Arrays.asList("INSTRUMENT", "PROCESS_DATE_YEAR_MONTH", "PROCESS_DATE", "PROCESS_VALIDATION_STATUS", "PROCESS_NUMBER");
		treeType.treeFilters = Arrays.asList("FILTER_PROCESS_EXCLUDE_REPROCESSED");
		treeTypes.add(treeType);
		treeType = new TreeType();
		treeType.label = "Process date";
		treeType.treeType = Arrays.asList("PROCESS_DATE_YEAR_MONTH", "PROCESS_DATE", "PROCESS_NUMBER");
		treeType.treeFilters = Arrays.asList("FILTER_PROCESS_EXCLUDE_REPROCESSED");
		treeTypes.add(treeType);
		treeType = new TreeType();
		treeType.label = "Observation night";
		treeType.treeType = Arrays.asList("OBS_NIGHT_DATE_YEAR_MONTH", "OBS_NIGHT_DATE", "PROCESS_NUMBER");
		treeType.treeFilters = Arrays.asList("FILTER_PROCESS_EXCLUDE_REPROCESSED");
		treeTypes.add(treeType);
		treeType = new TreeType();
		treeType.label = "Observation night / Process date";
		treeType.treeType = Arrays.asList("OBS_NIGHT_DATE_YEAR_MONTH", "OBS_NIGHT_DATE", "PROCESS_DATE", "PROCESS_NUMBER");
		treeType.treeFilters = Arrays.asList("FILTER_PROCESS_EXCLUDE_REPROCESSED");
		treeTypes.add(treeType);
		treeType = new TreeType();
		treeType.label = "Process date / Workflow";
		treeType.treeType = Arrays.asList("PROCESS_DATE_YEAR_MONTH", "PROCESS_DATE", "WORKFLOW", "PROCESS_NUMBER");
		treeType.treeFilters = Arrays.asList("FILTER_PIPELINE_CURRENT_VERSION", "FILTER_PROCESS_EXCLUDE_REPROCESSED");
		treeTypes.add(treeType);
		treeType = new TreeType();
		treeType.label = "Process date / Workflow / Batch";
		treeType.treeType = Arrays.asList("PROCESS_DATE_YEAR_MONTH", "PROCESS_DATE", "WORKFLOW", "BATCH_ID", "PROCESS_NUMBER");
		treeType.treeFilters = Arrays.asList("FILTER_PIPELINE_CURRENT_VERSION", "FILTER_PROCESS_EXCLUDE_REPROCESSED");
		treeTypes.add(treeType);
		treeType = new TreeType();
		treeType.label = "Process date / Recipe";
		treeType.treeType = Arrays.asList("PROCESS_DATE_YEAR_MONTH", "PROCESS_DATE", "RECIPE", "PROCESS_NUMBER");
		treeType.treeFilters = Arrays.asList("FILTER_PIPELINE_CURRENT_VERSION", "FILTER_PROCESS_EXCLUDE_REPROCESSED");
		treeTypes.add(treeType);
		treeType = new TreeType();
		treeType.label = "Recipe";
		treeType.treeType = Arrays.asList("RECIPE", "PROCESS_NUMBER");
		treeType.treeFilters = Arrays.asList("FILTER_PIPELINE_CURRENT_VERSION", "FILTER_PROCESS_EXCLUDE_REPROCESSED");
		treeTypes.add(treeType);
		treeType = new TreeType();
		treeType.label = "Recipe / Pipeline version";
		treeType.treeType = Arrays.asList("RECIPE", "PIPELINE_VERSION", "PROCESS_NUMBER");
		treeType.treeFilters = Arrays.asList("FILTER_PROCESS_EXCLUDE_REPROCESSED");
		treeTypes.add(treeType);
		treeType = new TreeType();
		treeType.label = "Recipe / Process date";
		treeType.treeType = Arrays.asList("RECIPE", "PROCESS_DATE_YEAR_MONTH", "PROCESS_DATE", "PROCESS_NUMBER");
		treeType.treeFilters = Arrays.asList("FILTER_PIPELINE_CURRENT_VERSION", "FILTER_PROCESS_EXCLUDE_REPROCESSED");
		treeTypes.add(treeType);
		treeType = new TreeType();
		treeType.label = "Workflow / Process date";
		treeType.treeType = Arrays.asList("WORKFLOW", "PROCESS_DATE_YEAR_MONTH", "PROCESS_DATE", "PROCESS_NUMBER");
		treeType.treeFilters = Arrays.asList("FILTER_PIPELINE_CURRENT_VERSION", "FILTER_PROCESS_EXCLUDE_REPROCESSED");
		treeTypes.add(treeType);
		treeType = new TreeType();
		treeType.label = "Instrument / User";
		treeType.treeType = Arrays.asList("INSTRUMENT", "USER_EMAIL", "PROCESS_NUMBER");
		treeType.treeFilters = Arrays.asList("FILTER_PROCESS_EXCLUDE_REPROCESSED");
		treeTypes.add(treeType);
		treeType = new TreeType();
		treeType.label = "Instrument / Process date / User";
		treeType.treeType = Arrays.asList("INSTRUMENT", "PROCESS_DATE_YEAR_MONTH", "PROCESS_DATE", "USER_EMAIL", "PROCESS_NUMBER");
		treeType.treeFilters = Arrays.asList("FILTER_PROCESS_EXCLUDE_REPROCESSED");
		treeTypes.add(treeType);

		// With a workspace open, CURRENT_WORKSPACE becomes the outermost level of every preset;
		// ListUtils.union returns a new list, e.g. [CURRENT_WORKSPACE, RECIPE, PROCESS_NUMBER] for
		// the Recipe preset.
		if (SphereApp.getInstance().getWorkspaceId() != null) {
			for (TreeType t : treeTypes) {
				if (t.treeType == null) {
					continue;
				}
				t.treeType = ListUtils.union(Arrays.asList("CURRENT_WORKSPACE"), t.treeType);
			}
		}

	}

	/**
	 * Opens on the application's current workspace with default frame settings.
	 */
	public BrowseProcessPanel() {
		this(SphereApp.getInstance().getWorkspaceId(), SphereApp.getInstance().getWorkspaceName());
	}

	/**
	 * All frame options null give the defaults: title Process Browse, cog icon, 1000 by 600, auto
	 * bounds, not closable, maximised.
	 */
	public BrowseProcessPanel(Long workspaceId, String workspaceName) {
		this(workspaceId, workspaceName, null, null, null, null, null, null, null, null, null);
	}

	public BrowseProcessPanel(SphereDesktopPane delegatePane, Object processFilter, Boolean noBrowse, String frameTitle, Icon frameIcon, Dimension frameDimension,
			Boolean frameAutoBounds, Boolean frameClosable, Boolean frameMaximised) {
		this(SphereApp.getInstance().getWorkspaceId(), SphereApp.getInstance().getWorkspaceName(),
				delegatePane, processFilter, noBrowse, frameTitle, frameIcon, frameDimension, frameAutoBounds, frameClosable, frameMaximised);
	}

	/**
	 * Main constructor. init runs first because the preset combo box is filled from treeTypes.
	 */
	public BrowseProcessPanel(Long workspaceId, String workspaceName, SphereDesktopPane delegatePane, Object processFilter, Boolean noBrowse, String frameTitle,
			Icon frameIcon, Dimension frameDimension, Boolean frameAutoBounds, Boolean frameClosable, Boolean frameMaximised) {
		this.currentWorkspaceName = workspaceName;
		this.currentWorkspaceId = workspaceId;
		logArea = new AdminPanel.LogTextArea("");

		init();
		
		setLayout(new BorderLayout(0, 0));

		if (noBrowse == null)
			noBrowse = false;
		this.noBrowse = noBrowse;
		
		// Only a String filter is kept; any other object is ignored.
		if(processFilter != null && processFilter instanceof String) {
			this.forceFilter = (String) processFilter;
		}

		// With a delegate pane the frames go into that desktop and this panel adds nothing at its
		// own centre; otherwise it creates and shows its own desktop pane.
		if (delegatePane != null) {
			desktopPane = delegatePane;
		} else {
			desktopPane = new SphereDesktopPane();
			add(desktopPane, BorderLayout.CENTER);
			desktopPane.setxOffset(6);
			desktopPane.setyOffset(6);
		}

		// INIT UI COMPONENTS
		//----------------------------------

		// PANEL FRAME
		this.browseFrame = desktopPane.addInternalFrame(frameTitle != null ? frameTitle : "Process Browse",
				frameIcon != null ? frameIcon : SphereApp.getIcon("cog"),
				frameDimension != null ? frameDimension.width : 1000, frameDimension != null ? frameDimension.height : 600,
						frameAutoBounds != null ? frameAutoBounds : true);
		browseFrame.setVisible(true);
		browseFrame.setClosable(frameClosable != null ? frameClosable : false);
		// A vetoed maximise only prints its stack trace and leaves the frame at its size.
		try {
			browseFrame.setMaximum(frameMaximised != null ? frameMaximised : true);
		} catch (PropertyVetoException e1) {
			e1.printStackTrace();
		}

		// MENU PANEL
		//---------------------------

		JPanel browseMethodPanel = new JPanel(new BorderLayout());

		JTabbedPane tabbedBrowsePanel = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.WRAP_TAB_LAYOUT);
		browseMethodPanel.add(tabbedBrowsePanel, BorderLayout.CENTER);

		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
		filterPanel.setBackground(Color.WHITE);
		filterPanel.setVisible(false);
		browseMethodPanel.add(filterPanel, BorderLayout.NORTH);

		// ---- FILTER BROWSE
		JPanel browseFilterPanel = new JPanel(new BorderLayout());
		// With noBrowse the Filters tab stays an empty panel and filterItems stays empty.
		if (!noBrowse) {
			// BROWSE FILTER PANEL
			initBrowseFilterPanel(browseFilterPanel);
		}
		tabbedBrowsePanel.addTab("Filters", browseFilterPanel);
		tabbedBrowsePanel.setSelectedComponent(browseFilterPanel);


		// TREE PANEL


		browseTree = new JTree();
		browseTree.setCellRenderer(new SphereTreeCellRenderer().addCustomizer("workspace_name", currentWorkspaceName));

		// Expanding a node selects it and, the first time for that path, requests its children
		// with the current preset's levels and filters through BrowseProcessWorker.
		browseTree.addTreeWillExpandListener(new TreeWillExpandListener() {

			@Override
			public void treeWillExpand(TreeExpansionEvent e) throws ExpandVetoException {
				browseTree.setSelectionPath(e.getPath());
				
				if(expandedPaths.contains(e.getPath())) {
					return;
				}
				
				expandedPaths.add(e.getPath());

				DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();

				BrowseProcessBean bBean = new BrowseProcessBean();
				bBean.setExplorePath(nodeToFilepath(node));
				bBean.setTreeType(currentTreeType.treeType);
				bBean.setTreeFilters(currentTreeType.treeFilters);

				new BrowseProcessWorker(node).setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/process/browse_process")
				.getEntityAs(BrowseProcessBean.class).doPost(bBean).execute();

			}

			@Override
			public void treeWillCollapse(TreeExpansionEvent e) throws ExpandVetoException {

			}
		});

		// A single click lists the processes under the clicked node. A childless node whose text
		// matches "<digits> process" lists its parent instead, and clicking the node listed last
		// again sends nothing.
		browseTree.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 1) {
					JTree tree = (JTree) e.getSource();
					TreePath path = tree.getClosestPathForLocation(e.getX(), e.getY());
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
					if (node.toString().matches("^\\d+ process$") && node.getChildCount() == 0) {
						// interrogation on a leaf : a process
						displayBrowseDetailDir((DefaultMutableTreeNode) node.getParent());
					} else {
						if (lastBrowsedNode == null || !node.equals(lastBrowsedNode)) {
							displayBrowseDetailDir(node);
						}
					}
				}

			}

		});

		final JScrollPane browseTreeScroll = new JScrollPane();
		browseTreeScroll.setBorder(null);
		browseTreeScroll.setViewportView(browseTree);
		browseTreeScroll.setSize(new Dimension(browseSideWidth, 0));
		browseTreeScroll.setMinimumSize(new Dimension(browseSideWidth, 0));
		browseTreeScroll.setMaximumSize(new Dimension(browseSideWidth, Integer.MAX_VALUE));

		JPanel browsePanelButtons = new JPanel();
		browsePanelButtons.setLayout(new FlowLayout(FlowLayout.TRAILING));
		browsePanelButtons.setBackground(Color.WHITE);
		JButton btnRefresh = new JButton();
		btnRefresh.setIcon(SphereApp.getIcon("refresh"));
		btnRefresh.setToolTipText("Refresh");
		btnRefresh.addActionListener( this::reload);

		// The combo box shows each preset through TreeType.toString, which is its label.
		JComboBox<TreeType> treeTypeCombo = new JComboBox<>(treeTypes.toArray(new TreeType[treeTypes.size()]));

		// Switching preset rebuilds the tree from an empty root, since the levels differ between
		// presets.
		treeTypeCombo.addActionListener((e) -> {
			TreeType treeType = (TreeType) ((JComboBox<?>) e.getSource()).getSelectedItem();
			if(!treeType.equals(currentTreeType)) {
				currentTreeType = treeType;
				initTree();	
			}
		});

		// JComboBox fires an action event from setSelectedIndex even when the item is already
		// selected, so this runs the listener above, sets currentTreeType and builds the first
		// tree; the listener must be added before this call.
		treeTypeCombo.setSelectedIndex(0);

		treeTypeCombo.setSize(new Dimension(browseSideWidth, 0));
		treeTypeCombo.setMinimumSize(new Dimension(browseSideWidth, 0));
		treeTypeCombo.setMaximumSize(new Dimension(browseSideWidth, Integer.MAX_VALUE));
		browsePanelButtons.add(treeTypeCombo);

		browsePanelButtons.add(btnRefresh);

		JPanel browseTreePanel = new JPanel();
		browseTreePanel.setLayout(new BorderLayout());
		browseTreePanel.add(browsePanelButtons, BorderLayout.SOUTH);

		browseTreePanel.add(browseTreeScroll, BorderLayout.CENTER);

		tabbedBrowsePanel.addTab("Tree", browseTreePanel);

		// BROWSE DETAIL	

		browseDetail = new JPanel();
		browseDetail.setLayout(new BorderLayout());

		// GATHER UI COMPONENTS
		//--------------------------------
		if (!noBrowse) {
			// Only in browse mode does the frame get the filters and tree side, in a horizontal
			// split with the detail.
			JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			splitPane.setLeftComponent(browseMethodPanel);
			splitPane.setRightComponent(browseDetail);
			browseFrame.getContentPane().add(splitPane, BorderLayout.CENTER);
		} else {
			browseFrame.getContentPane().add(browseDetail, BorderLayout.CENTER);
		}

		// CONFIGURE UI COMPONENT
		//----------------------------------

		
			initMenus();			

			initBrowseDetail();			
		
		// A forced filter such as processId:42 adds an ID preset whose only level is PROCESS_ID,
		// lists path 42, selects the first row and requests the detail for 42. batchId uses
		// BATCH_ID instead; other kinds leave the preset without levels.
		if(forceFilter != null && !forceFilter.isEmpty()) {
			String[] filter = forceFilter.split(":");
			if(filter.length >= 2) {
				// this is a filter, create the tree type
				TreeType treeType = new TreeType();
				treeType.label = "ID";
				if(filter[0].equals("processId")) {
					treeType.treeType = Arrays.asList("PROCESS_ID");
				} else if(filter[0].equals("batchId")) {
					treeType.treeType = Arrays.asList("BATCH_ID");
				}
				treeTypes.add(treeType);
				currentTreeType = treeType;
				displayBrowseDetailDir(filter[1]);
				tableProcess.getSelectionModel().setSelectionInterval(0, 0);
				displayBrowseDetailProcess(filter[1], false);
			}
		}
		


	}

	/**
	 * Adds the menus of the class.
	 */
	protected void initMenus() {
		// processDetail is the right-click menu of process rows; its detail action receives the
		// desktop pane under the key panel.
		addMenu("processDetail");
		getAction("SphereProcessDetailAction").putValue("panel", desktopPane);
		getMenu("processDetail").add(getAction("SphereProcessDetailAction"));

		// Copies the ID column of the selected rows, or of every row when none is selected, as one
		// comma-separated line, e.g. "12,15,20", with the trailing comma trimmed.
		JMenuItem copyIds = new SphereMenuItem("Copy ids");
		copyIds.addActionListener((ActionEvent e) -> {
			if (tableProcess == null) {
				return;
			}
			StringBuilder sbId = new StringBuilder();
			if (tableProcess.getSelectedRowCount() > 0) {
				for (int i : tableProcess.getSelectedRows()) {
					sbId.append(tableProcess.getValueAt(i, tableProcess.convertColumnIndexToView(tableProcess.getColumn("ID").getModelIndex())));
					sbId.append(",");
				}
			} else {
				for (int i = 0; i < tableProcess.getRowCount(); i++) {
					sbId.append(tableProcess.getValueAt(i, tableProcess.convertColumnIndexToView(tableProcess.getColumn("ID").getModelIndex())));
					sbId.append(",");
				}
			}
			String ids = sbId.toString();
			if (ids.endsWith(",")) {
				ids = ids.substring(0, ids.length() - 1);
			}
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			clipboard.setContents(new StringSelection(ids), null);
		});
		getMenu("processDetail").add(copyIds);

		JMenuItem copyObsNights = new SphereMenuItem("Copy obs. nights");
		copyObsNights.addActionListener((ActionEvent e) -> {
			if (tableProcess == null) {
				return;
			}
			// Observation nights go into a TreeSet, so duplicates collapse and dates come out
			// sorted before SphereUtils.dateListToLabel formats them; a cell that is not
			// yyyy-MM-dd is skipped after printing its stack trace.
			Set<Date> obsNights = new TreeSet<>(Date::compareTo);
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			if (tableProcess.getSelectedRowCount() > 0) {
				for (int i : tableProcess.getSelectedRows()) {
					try {
						obsNights.add(
								dateFormat.parse(
										(String) tableProcess.getValueAt(i, tableProcess.convertColumnIndexToView(tableProcess.getColumn("Obs. night").getModelIndex()))
								)
						);
					} catch (ParseException parseException) {
						parseException.printStackTrace();
					}
				}
			} else {
				for (int i = 0; i < tableProcess.getRowCount(); i++) {
					try {
						obsNights.add(
								dateFormat.parse(
										(String) tableProcess.getValueAt(i, tableProcess.convertColumnIndexToView(tableProcess.getColumn("Obs. night").getModelIndex()))
								)
						);
					} catch (ParseException parseException) {
						parseException.printStackTrace();
					}
				}
			}
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			clipboard.setContents(new StringSelection(SphereUtils.dateListToLabel(obsNights)), null);
		});
		getMenu("processDetail").add(copyObsNights);

		JMenuItem loadPreviousElements = new JMenuItem("Load previous", SphereApp.getIcon("arrow_up"));
		// Moves the offset back one page, e.g. 2000 to 1000, and re-runs the last query;
		// relaunchBrowseDir sets keepOffset so BrowseProcessDataWorker does not reset it to 0.
		loadPreviousElements.addActionListener((ActionEvent e) -> {
			tableProcessOffset -= tableMaxElements;
			relaunchBrowseDir();
		});
		loadPreviousElements.setVisible(false);
		getMenu("processDetail").add(loadPreviousElements);

		JMenuItem loadNextElements = new JMenuItem("Load next", SphereApp.getIcon("arrow_down"));
		// Moves the offset forward one page, e.g. 0 to 1000, and re-runs the last query at that
		// offset.
		loadNextElements.addActionListener((ActionEvent e) -> {
			tableProcessOffset += tableMaxElements;
			relaunchBrowseDir();
		});
		loadNextElements.setVisible(false);
		getMenu("processDetail").add(loadNextElements);

		// Load all needs the process selectAll right.
		if (SphereAccessRights.getInstance().hasAccessRight("process", SphereAccessRights.AccessRight.selectAll)) {
			JMenuItem loadAllElements = new JMenuItem("Load all", SphereApp.getIcon("arrow_refresh_small"));
			loadAllElements.addActionListener((ActionEvent e) -> {
				// The page size is -1 only while relaunchBrowseDir runs: the request bean reads
				// its limit synchronously, so restoring the old size right after leaves the sent
				// request unlimited and later pages at the usual size.
				Integer oldTableMaxElements = tableMaxElements;
				tableMaxElements = -1;
				tableProcessOffset = 0;
				relaunchBrowseDir();
				tableMaxElements = oldTableMaxElements;
			});
			loadAllElements.setVisible(false);
			getMenu("processDetail").add(loadAllElements);
		}

		if (SphereAccessRights.getInstance().hasAccessRight("fileDownload", SphereAccessRights.AccessRight.select)) {
			JMenu downloadMenu = new JMenu("Download script");
			downloadMenu.setIcon(SphereApp.getIcon("package_go"));

			// Each download item binds the shared download-script action and adds a listener that
			// fills its type, outputs_only and ids. Swing notifies a button's listeners last-added
			// first, so these values are set before the action itself runs.
			JMenuItem downloadScriptSelected = new JMenuItem(getAction("SphereDownloadScriptAction"));
			downloadScriptSelected.setText("Selected - full");
			downloadScriptSelected.addActionListener((ActionEvent e) -> {
				List<Long> processIds = new LinkedList<>();
				int[] selectedRows = tableProcess.getSelectedRows();
				for (int i : selectedRows) {
					Integer rowId = (Integer) i;
					processIds.add(new Long(
							tableProcess.getModel().getValueAt(rowId, tableProcess.getColumn("ID").getModelIndex()).toString()
					));
				}
				Action action = ((AbstractButton) e.getSource()).getAction();
				action.putValue("type", "process");
				action.putValue("outputs_only", false);
				action.putValue("ids", processIds);
			});
			downloadMenu.add(downloadScriptSelected);

			JMenuItem downloadScriptSelectedOutputs = new JMenuItem(getAction("SphereDownloadScriptAction"));
			downloadScriptSelectedOutputs.setText("Selected - outputs only");
			downloadScriptSelectedOutputs.addActionListener((ActionEvent e) -> {
				List<Long> processIds = new LinkedList<>();
				int[] selectedRows = tableProcess.getSelectedRows();
				for (int i : selectedRows) {
					Integer rowId = (Integer) i;
					processIds.add(new Long(
							tableProcess.getModel().getValueAt(rowId, tableProcess.getColumn("ID").getModelIndex()).toString()
					));
				}
				Action action = ((AbstractButton) e.getSource()).getAction();
				action.putValue("type", "process");
				action.putValue("outputs_only", true);
				action.putValue("ids", processIds);
			});
			downloadMenu.add(downloadScriptSelectedOutputs);

			JMenuItem downloadScriptAll = new JMenuItem(getAction("SphereDownloadScriptAction"));
			downloadScriptAll.setText("All displayed - full");
			// The All displayed items walk every table row instead of the selection.
			downloadScriptAll.addActionListener((ActionEvent e) -> {
				List<Long> processIds = new LinkedList<>();
				for (int rowId = 0; rowId < tableProcess.getRowCount(); rowId++) {
					processIds.add(new Long(
							tableProcess.getModel().getValueAt(rowId, tableProcess.getColumn("ID").getModelIndex()).toString()
					));
				}
				Action action = ((AbstractButton) e.getSource()).getAction();
				action.putValue("type", "process");
				action.putValue("outputs_only", false);
				action.putValue("ids", processIds);
			});
			downloadMenu.add(downloadScriptAll);

			JMenuItem downloadScriptAllOutputs = new JMenuItem(getAction("SphereDownloadScriptAction"));
			downloadScriptAllOutputs.setText("All displayed - outputs only");
			downloadScriptAllOutputs.addActionListener((ActionEvent e) -> {
				List<Long> processIds = new LinkedList<>();
				for (int rowId = 0; rowId < tableProcess.getRowCount(); rowId++) {
					processIds.add(new Long(
							tableProcess.getModel().getValueAt(rowId, tableProcess.getColumn("ID").getModelIndex()).toString()
					));
				}
				Action action = ((AbstractButton) e.getSource()).getAction();
				action.putValue("type", "process");
				action.putValue("outputs_only", true);
				action.putValue("ids", processIds);
			});
			downloadMenu.add(downloadScriptAllOutputs);

			getMenu("processDetail").add(downloadMenu);
		}

		// Export items configure the shared export action for a CSV of type process_list, matching
		// table column ID to data key id; selected_only picks rows, and the extended variants also
		// pass currentTableProcessList as data.
		JMenu exportTableMenu = new JMenu("Export table");
		exportTableMenu.setIcon(SphereApp.getIcon("table_go"));

		JMenuItem exportTableSelected = new JMenuItem(getAction("SphereExportTableAction"));
		exportTableSelected.setText("Selected");
		exportTableSelected.addActionListener((ActionEvent e) -> {
			Action action = ((AbstractButton) e.getSource()).getAction();
			action.putValue("table", tableProcess);
			action.putValue("data", null);
			action.putValue("table_id", "ID");
			action.putValue("data_id", "id");
			action.putValue("table_type", "process_list");
			action.putValue("export_type", "csv");
			action.putValue("selected_only", true);
			action.putValue("columns", null);
		});
		exportTableMenu.add(exportTableSelected);

		JMenuItem exportTableSelectedExtended = new JMenuItem(getAction("SphereExportTableAction"));
		exportTableSelectedExtended.setText("Selected - extended");
		exportTableSelectedExtended.addActionListener((ActionEvent e) -> {
			Action action = ((AbstractButton) e.getSource()).getAction();
			action.putValue("table", tableProcess);
			action.putValue("data", currentTableProcessList);
			action.putValue("table_id", "ID");
			action.putValue("data_id", "id");
			action.putValue("table_type", "process_list");
			action.putValue("export_type", "csv");
			action.putValue("selected_only", true);
			action.putValue("columns", null);
		});
		exportTableMenu.add(exportTableSelectedExtended);

		JMenuItem exportTableAll = new JMenuItem(getAction("SphereExportTableAction"));
		exportTableAll.setText("All displayed");
		exportTableAll.addActionListener((ActionEvent e) -> {
			Action action = ((AbstractButton) e.getSource()).getAction();
			action.putValue("table", tableProcess);
			action.putValue("data", null);
			action.putValue("table_id", "ID");
			action.putValue("data_id", "id");
			action.putValue("table_type", "process_list");
			action.putValue("export_type", "csv");
			action.putValue("selected_only", false);
			action.putValue("columns", null);
		});
		exportTableMenu.add(exportTableAll);

		JMenuItem exportTableAllExtended = new JMenuItem(getAction("SphereExportTableAction"));
		exportTableAllExtended.setText("All displayed - extended");
		exportTableAllExtended.addActionListener((ActionEvent e) -> {
			Action action = ((AbstractButton) e.getSource()).getAction();
			action.putValue("table", tableProcess);
			action.putValue("data", currentTableProcessList);
			action.putValue("table_id", "ID");
			action.putValue("data_id", "id");
			action.putValue("table_type", "process_list");
			action.putValue("export_type", "csv");
			action.putValue("selected_only", false);
			action.putValue("columns", null);
		});
		exportTableMenu.add(exportTableAllExtended);

		getMenu("processDetail").add(exportTableMenu);

		// Builds the zip name from the first and last selected IDs, e.g. 12, 15, 20 gives
		// process_logs_12-20.zip and a single 12 gives process_logs_12.zip; it reads the first ID,
		// so at least one row must be selected.
		JMenuItem downloadLogsItem = new JMenuItem(getAction("SphereDownloadLogsAction"));
		downloadLogsItem.setText("Download logs");
		downloadLogsItem.addActionListener((ActionEvent e) -> {
			List<Long> processIds = new LinkedList<>();
			int[] selectedRows = tableProcess.getSelectedRows();
			for (int i : selectedRows) {
				Integer rowId = (Integer) i;
				processIds.add(new Long(
						tableProcess.getModel().getValueAt(rowId, tableProcess.getColumn("ID").getModelIndex()).toString()
				));
			}
			String processIdsLabel = processIds.get(0).toString();
			if (!processIds.get(0).equals(processIds.get(processIds.size() - 1))) {
				processIdsLabel += "-" + processIds.get(processIds.size() - 1);
			}
			Action action = ((AbstractButton) e.getSource()).getAction();
			action.putValue("ids", processIds);
			action.putValue("file_name", "process_logs_" + processIdsLabel + ".zip");
		});
		getMenu("processDetail").add(downloadLogsItem);


		// fileDetail is the right-click menu of file rows in the detail tables; fileMouseListener
		// fills its actions and action commands before showing it.
		addMenu("fileDetail");

		getAction("SphereDataDetailAction").putValue("panel", desktopPane);
		getMenu("fileDetail").add(getAction("SphereDataDetailAction"));

		// The action command carries the file path set by fileMouseListener; the empty command set
		// for missing files makes displayBrowseFitsDetailFile send nothing. The first item asks
		// for restricted keywords, the second for all of them.
		JMenuItem fitsDetailMenuItem = new JMenuItem("Show FITS details");
		fitsDetailMenuItem.addActionListener((ActionEvent e) -> displayBrowseFitsDetailFile(e.getActionCommand(), true));
		getMenu("fileDetail").add(fitsDetailMenuItem);

		JMenuItem fitsFullDetailMenuItem = new JMenuItem("Show FITS full details");
		fitsFullDetailMenuItem.addActionListener((ActionEvent e) -> displayBrowseFitsDetailFile(e.getActionCommand(), false));
		getMenu("fileDetail").add(fitsFullDetailMenuItem);

		JMenuItem fileDownloadItem = getMenu("fileDetail").add(getAction("SphereFileDownloadAction"));
		fileDownloadItem.setText("Save as...");
		fileDownloadItem.setIcon(SphereApp.getIcon("disk"));
		// Save as stays in the menu but hidden without the fileDirectDownload right.
		if (!SphereAccessRights.getInstance().hasAccessRight("fileDirectDownload", SphereAccessRights.AccessRight.select)) {
			fileDownloadItem.setVisible(false);
		}

		JMenuItem js9ViewMenuItem = getMenu("fileDetail").add(getAction("SphereJS9DisplayAction"));
		js9ViewMenuItem.setText("View in JS9");
		js9ViewMenuItem.setIcon(SphereApp.getIcon("image"));
		getAction("SphereJS9DisplayAction").putValue("file_id", currentDisplayId);

		// The two remote display items appear only when the sphere.remote_x.use preference is on;
		// they share one action and differ only in action command.
		if (Preferences.getInstance().getPreferenceAsBoolean("sphere.remote_x.use")) {
			JMenuItem remoteDs9CubeMenuItem = getMenu("fileDetail").add(getAction("SphereRemoteXLaunchAction"));
			remoteDs9CubeMenuItem.setText("View in remote DS9");
			remoteDs9CubeMenuItem.setIcon(SphereApp.getIcon("image"));
			remoteDs9CubeMenuItem.setActionCommand("ds9");

			JMenuItem remoteDs9FrameMenuItem = getMenu("fileDetail").add(getAction("SphereRemoteXLaunchAction"));
			remoteDs9FrameMenuItem.setText("View in remote DS9 multi-frame");
			remoteDs9FrameMenuItem.setActionCommand("ds9 -multiframe");
		}
	}

	/**
	 * Re-runs the last listing at the current offset. Filters go through submitFilters with force,
	 * which drops the identical-query check; tree requests clear lastBrowsedNode so the same node
	 * or path is not skipped. Before any listing nothing happens.
	 */
	protected void relaunchBrowseDir() {
		keepOffset = true;
		if ("filters".equals(lastSubmitType)) {
			submitFilters();
		} else if ("tree_path".equals(lastSubmitType)) {
			String path = (String) lastSubmitObject;
			lastBrowsedNode = null;
			displayBrowseDetailDir(path);
		} else if ("tree_node".equals(lastSubmitType)) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) lastSubmitObject;
			lastBrowsedNode = null;
			displayBrowseDetailDir(node);
		}
	}

	/**
	 * Same as relaunchBrowseDir but keeps the repeat guards: unchanged filters are not resent and
	 * the node listed last is skipped, so a timed refresh of a running process can update its
	 * detail without reloading the table.
	 */
	protected void relaunchBrowseDirSoft() {
		keepOffset = true;
		if ("filters".equals(lastSubmitType)) {
			submitFilters(false);
		} else if ("tree_path".equals(lastSubmitType)) {
			String path = (String) lastSubmitObject;
			displayBrowseDetailDir(path);
		} else if ("tree_node".equals(lastSubmitType)) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) lastSubmitObject;
			displayBrowseDetailDir(node);
		}
	}

    /**
     * Builds the Filters tab: one collapsible task pane per FilterSection, each FilterItem
     * registered into the pane named by its section, and Submit, Clear and optional statistics
     * buttons along the bottom. filterItems is rebuilt from scratch, so submitFilters sees only
     * these fields.
     */
    protected void initBrowseFilterPanel(JPanel panel) {
        final String defaultSelectionInvite     = "-all-";
        final String defaultSelectionInviteIcon = "blank";
        final Integer filterToolTipDelay        = 26;
        final Integer filterRefreshDelay        = 200;
        // Appended to the tooltip of fields that accept comparisons and ranges.
        var rangeToolTipHelp = "::Use &lt; for inferior, &gt; for superior, 'to' for range.";

        // Categories
        List<FilterSection> filterSections = new LinkedList<>();
        // Section ids are the keys the FilterItems below refer to; only misc starts collapsed.
        filterSections.add(new FilterSection("gen",   "General", "information", false));
        filterSections.add(new FilterSection("proc",  "Process", "cog", false));
        filterSections.add(new FilterSection("data",  "Data", "database", false));
        filterSections.add(new FilterSection("obs",   "Observation", "observation", false));
        filterSections.add(new FilterSection("obs_t", "Observation / Target", "observation", false));
        filterSections.add(new FilterSection("obs_p", "Observation / Parameters", "observation", false));
        filterSections.add(new FilterSection("misc",  "Miscellaneous", "folder_wrench", true));

        // Categories panes
        Map<String,TaskPaneFactory> filterTaskPanes = new LinkedHashMap<>();

        // Filter items
        filterItems = new LinkedList<>();

        // General
        filterItems.add(new InstrumentComboBoxFilterItem("gen",   "INSTRUMENT", "Instrument", FilterItem.Width.small, null, "data_instrument", false, false, defaultSelectionInvite, null, null, null));
        // The second argument of each item is its browse type; submitFilters sends it as the tree
        // level for the item's value, e.g. USER.
        filterItems.add(new SphereComboBoxFilterItem("gen",   "USER",    "User",    FilterItem.Width.full,   null, "data_update_user", true, false, null, null, null, null));
        filterItems.add(new WorkspaceComboBoxFilterItem("gen",   "WORKSPACE", "Workspace", FilterItem.Width.full,   null, "data_workspace", true, false, null, null, currentWorkspaceId, currentWorkspaceName));

        // Process
        filterItems.add(new TextFieldFilterItem("proc", "PROCESS_ID",                  "Process ID",        FilterItem.Width.large,  null, FilterItem.FieldMask.idIncl));
        filterItems.add(new TextFieldFilterItem("proc", "BATCH_ID",                    "Batch ID",          FilterItem.Width.large,  null, FilterItem.FieldMask.idIncl));
        filterItems.add(new DateTextFieldFilterItem("proc", "PROCESS_DATE", "Process date", FilterItem.Width.full, "Process date" + rangeToolTipHelp, FilterItem.FieldMask.date));
        filterItems.add(new PipelineComboBoxFilterItem("proc", "PIPELINE_VERSION", "Pipeline", FilterItem.Width.medium, null, "recipe_pipeline", true, false, null, null, null, null));
        filterItems.add(new PipelineComboBoxFilterItem("proc", "DATA_PIPELINE_VERSION", "Data pipeline", FilterItem.Width.medium, null, "recipe_pipeline", true, false, null, null, null, null));
        filterItems.add(new WorkflowComboBoxFilterItem("proc", "WORKFLOW",            "Workflow",         FilterItem.Width.large, null, "workflow", true, false, null, null, null, null));
        filterItems.add(new RecipeComboBoxFilterItem("proc", "RECIPE_NAME",           "Recipe",            FilterItem.Width.full,   null, "process_recipe_name", true, false, null, null, null, null));
        filterItems.add(new PresetComboBoxFilterItem("proc", "PRESET",               "Preset",            FilterItem.Width.full,   null, "process_recipe_preset", true, false, null, null, null, null));
        filterItems.add(new SphereComboBoxFilterItem("proc", "PROCESS_STATUS",         "Process status",   FilterItem.Width.large,  null, "process_status_filter", false, true, defaultSelectionInvite, defaultSelectionInviteIcon, null, null));
        filterItems.add(new SphereComboBoxFilterItem("proc", "PROCESS_VALIDATION_STATUS","Validation status",FilterItem.Width.large,  null, "process_validation_status", false, true, defaultSelectionInvite, defaultSelectionInviteIcon, null, null));
        filterItems.add(new SphereComboBoxFilterItem("proc", "STANDARD", "Standard", FilterItem.Width.small, "Standard reduction process", null, false, false, defaultSelectionInvite, defaultSelectionInviteIcon, null, "Standard,Iteration"));

        // Data
        filterItems.add(new SphereComboBoxFilterItem("data", "DATA_FRAME_TYPE",  "Frame type",   FilterItem.Width.full,   null, "data_update_frame_type", true, false, null, null, null, null));
        filterItems.add(new TextFieldFilterItem("data", "DATA_FILE_ID",   "File ID", FilterItem.Width.large, null, FilterItem.FieldMask.idIncl));
        filterItems.add(new SphereComboBoxFilterItem("data", "DATA_IN_OUT",   "In / out",   FilterItem.Width.small,  null, "data_in_out", false, false, defaultSelectionInvite, null, null, null));

        // Observation
        filterItems.add(new DateTextFieldFilterItem("obs", "OBSERVATION_DATE", "Observation date", FilterItem.Width.full, "Date and time of a given observation" + rangeToolTipHelp, FilterItem.FieldMask.date));
        filterItems.add(new DateTextFieldFilterItem("obs", "OBS_NIGHT_DATE", "Observation night", FilterItem.Width.full,
                "Night during which the observation was acquired"
                        +"\ne.g. : The night of 2020-02-10 starts at 20UTC on 2020-02-10 and ends at 20UTC on 2020-02-11"
                        +"\nso includes the dates of all observations from a given night, as well as those of the associated"
                        +"\nday-time calibrations"
                        + rangeToolTipHelp, FilterItem.FieldMask.date));
        filterItems.add(new TextFieldFilterItem("obs", "OBS_ID", "Observation ID", FilterItem.Width.large, "ESO OBS ID"));
        filterItems.add(new TextFieldFilterItem("obs", "MJD_OBS", "Mod. Julian date", FilterItem.Width.medium, "Modified Julian date of observation", FilterItem.FieldMask.real));
        filterItems.add(new SphereComboBoxFilterItem("obs", "PROG_ID", "Program ID", FilterItem.Width.medium, null, "program_id", true, false, null, null, null, null));
        filterItems.add(new SphereComboBoxFilterItem("obs", "PI_COI_NAME", "PI / CoI name", FilterItem.Width.medium, null, "pi_coi_name", true, false, null, null, null, null));

        // Observation / target
        filterItems.add(new SphereComboBoxFilterItem("obs_t", "OBJECT", "Object", FilterItem.Width.large, "Refer to the ESO \"OBJECT\" keyword entered manually by the observer, thus can be subject to typos. When possible, prefer \"TARGET\" filtering.", "object", true, false, null, null, null, null));
        filterItems.add(new SphereComboBoxFilterItem("obs_t", "TARGET_IDENTIFIER", "Target", FilterItem.Width.large, "Refer to the Simbad name of the target. Select by any alternative Simbad recognized name.", "data_target_identifier", true, false, null, null, null, null));
        filterItems.add(new TextFieldFilterItem("obs_t", "COORD_RA", "RA", FilterItem.Width.medium, "RA coordinate (decimal)", FilterItem.FieldMask.real));
        filterItems.add(new TextFieldFilterItem("obs_t", "COORD_DEC", "DEC", FilterItem.Width.medium, "DEC coordinate (decimal)", FilterItem.FieldMask.real));
        filterItems.add(new TextFieldFilterItem("obs_t", "STAR_SIMPLIFIED_SPECTRAL_TYPE", "Spectral type", FilterItem.Width.large, "<html><div>Choose one spectral type or a range. Range syntax is:</div>\n" +
                "<ul>\n" +
                "<li>\n" +
                "<div>Less than or More than using &lt; or &lt;= or &gt; or &gt;=</div>\n" +
                "<div>EX1: '&gt; K' '&lt;= G4' '&gt;= 50'</div>\n" +
                "</li>\n" +
                "<li>\n" +
                "<div>Range with lower and upper value separated by 'to'</div>\n" +
                "<div>EX2: 'B to A' '30 to 45'</div>\n" +
                "</li>\n" +
                "<li>\n" +
                "<div>Range with '[' and ']'</div>\n" +
                "<div>EX3: '[B,A]' ']30,45[' '[G3,G8['</div>\n" +
                "</li>\n" +
                "<li>\n" +
                "<div>More or less syntax</div>\n" +
                "<div>EX4: 'F5+-2' '55+-3'</div>\n" +
                "</li>\n" +
                "</ul></html>", FilterItem.FieldMask.string));
        filterItems.add(new SphereComboBoxFilterItem("obs_t", "STAR_SPECTRAL_TYPE", "Raw Spectral type", FilterItem.Width.large, null, "ac:star_spectral_type", true, true, false, null, null, null, null));
        filterItems.add(new TextFieldFilterItem("obs_t", "STAR_MAG_G", "Mag. G", FilterItem.Width.medium, "Star magnitude G", FilterItem.FieldMask.real));
        filterItems.add(new TextFieldFilterItem("obs_t", "STAR_MAG_H", "Mag. H", FilterItem.Width.medium, "Star magnitude H", FilterItem.FieldMask.real));
        filterItems.add(new TextFieldFilterItem("obs_t", "STAR_MAG_K", "Mag. K", FilterItem.Width.medium, "Star magnitude K", FilterItem.FieldMask.real));
        filterItems.add(new TextFieldFilterItem("obs_t", "STAR_PARALLAX", "Parallax", FilterItem.Width.medium, "Star parallax", FilterItem.FieldMask.real));
        filterItems.add(new TextFieldFilterItem("obs_t", "STAR_LUMINOSITY", "Luminosity", FilterItem.Width.large, "<html><div>Choose one luminosity or a range. Range syntax is:</div>\n" +
                "<ul>\n" +
                "<li>\n" +
                "<div>Less than or More than using &lt; or &lt;= or &gt; or &gt;=</div>\n" +
                "<div>EX1: '&gt; I' '&lt;= VI' '&gt;= 50'</div>\n" +
                "</li>\n" +
                "<li>\n" +
                "<div>Range with lower and upper value separated by 'to'</div>\n" +
                "<div>EX2: 'I to III' '30 to 45'</div>\n" +
                "</li>\n" +
                "<li>\n" +
                "<div>Range with '[' and ']'</div>\n" +
                "<div>EX3: '[I,IV]' ']30,45[' '[Ia,II['</div>\n" +
                "</li>\n" +
                "<li>\n" +
                "<div>More or less syntax</div>\n" +
                "<div>EX4: 'II+-2' '55+-3'</div>\n" +
                "</li>\n" +
                "</ul></html>", FilterItem.FieldMask.string));

        // Observation / parameters
        filterItems.add(new TextFieldFilterItem("obs_p", "EXP_TIME", "Exposition time", FilterItem.Width.medium, null, FilterItem.FieldMask.real));
        filterItems.add(new SphereComboBoxFilterItem("obs_p", "INSTRUMENT_FILTER", "Filter", FilterItem.Width.medium, null, "instrument_filter", true, false, null, null, null, null));
        filterItems.add(new SphereComboBoxFilterItem("obs_p", "DEROTATOR_MODE", "Derotator mode", FilterItem.Width.medium, "Derotator mode:: - SKY: FIELD TRACKING\n - ELEV: PUPIL TRACKING", "derotator_mode", true, false, null, null, null, null));

        // Miscellaneous
        filterItems.add(new SphereComboBoxFilterItem("misc", "LAUNCHER", "Launcher", FilterItem.Width.large, null, "launcher", false, false, defaultSelectionInvite, defaultSelectionInviteIcon, null, null));
        filterItems.add(new SphereComboBoxFilterItem("misc", "LAUNCHER_TYPE", "Launcher project", FilterItem.Width.large, null, "launcher_type", false, false, defaultSelectionInvite, defaultSelectionInviteIcon, null, null));
        filterItems.add(new SphereComboBoxFilterItem("misc", "RUN_SERVER", "Run server", FilterItem.Width.large, null, "run_server", true, false, null, null, null, null));
        // SWITCH_ items add their browse type to the tree filters when their text reads as true,
        // instead of adding a path segment.
        filterItems.add(new CheckBoxFilterItem("misc", "SWITCH_PRODUCER_LIST", "Producers list", FilterItem.Width.small, "Include producers colum in process list, for CSV export"));
        filterItems.add(new CheckBoxFilterItem("misc", "SWITCH_CONSUMER_LIST", "Consumers list", FilterItem.Width.small, "Include consumers colum in process list, for CSV export"));

        // LEFT header and RIGHT header
        JPanel filtersButtonsWrapperPanel = new JPanel(new BorderLayout(0,0));
        panel.add(filtersButtonsWrapperPanel, BorderLayout.SOUTH);

        // The statistics button and its summary label exist only with the processStatistics select
        // right.
        if (SphereAccessRights.getInstance().hasAccessRight("processStatistics", SphereAccessRights.AccessRight.select)) {
            JPanel filtersStatsPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
            filtersButtonsWrapperPanel.add(filtersStatsPanel, BorderLayout.WEST);
            btnStatsFilters = new JButton(SphereApp.getIcon("chart_bar"));
            btnStatsFilters.setToolTipText("Statistics on displayed processes.");
            filtersStatsPanel.add(btnStatsFilters);
            btnStatsFilters.addActionListener(this::processesStatistics);

            lblProcessesStats = new JLabel();
            filtersStatsPanel.add(lblProcessesStats);
        }

        JPanel filtersButtonsPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        filtersButtonsWrapperPanel.add(filtersButtonsPanel, BorderLayout.EAST);

        labelFilterLoading = new JLabel(SphereApp.getIcon("blank"));
        filtersButtonsPanel.add(labelFilterLoading);

        btnSubmitFilters = new JButton("Submit", SphereApp.getIcon("check"));
        filtersButtonsPanel.add(btnSubmitFilters);
        // Submit passes its ActionEvent, which skips the edit delay, and the call forces a resend
        // even when the query is unchanged.
        btnSubmitFilters.addActionListener(this::submitFilters);

        JButton btnClearFilters = new JButton("Clear", SphereApp.getIcon("cross"));
        filtersButtonsPanel.add(btnClearFilters);
        // Clear empties every field and then submits the resulting empty query.
        btnClearFilters.addActionListener(this::clearFilters);

        // Container for filters
        var taskPaneContainer = TaskPaneFactory.generateDefaultContainer();
        var taskPaneContainerScroll = TaskPaneFactory.generateScrollableContainer(taskPaneContainer);
        panel.add(taskPaneContainerScroll, BorderLayout.CENTER);

        // Create category taskpanes
        for (FilterSection filterSection : filterSections) {
            // Sections go into a LinkedHashMap, so the panes are added below in the same order as
            // filterSections.
            TaskPaneFactory taskPaneFactory = new TaskPaneFactory()
                    .title(filterSection.label)
                    .icon(filterSection.icon)
                    .labelWidth(filterSection.labelWidth)
                    .collapsed(filterSection.collapsed)
                    .skipEmpty()
                    .defaultRegion();
            filterTaskPanes.put(filterSection.id, taskPaneFactory);
        }

        for (FilterItem filterItem : filterItems) {
            addFilterItem(filterItem, filterTaskPanes);
        }

        // Add taskpanes to container
        for (Map.Entry<String, TaskPaneFactory> taskPaneFactory : filterTaskPanes.entrySet()) {
            taskPaneContainer.add(taskPaneFactory.getValue().createTaskPanel());
        }
    }

    /**
     * Places a field in its section's pane and wires it to submitting: choices and valid text
     * edits go through the delayed submit, Enter submits at once and each typed character passes
     * the item's mask. An unknown section throws a RuntimeException while the panel is built.
     */
    private void addFilterItem(FilterItem filterItem, Map<String, TaskPaneFactory> filterTaskPanes) {
        TaskPaneFactory taskPaneFactory = filterTaskPanes.get( (filterItem).getSection());
        if (taskPaneFactory == null) {
            throw new RuntimeException("Filter section not found: " + filterItem.getSection() + ".");
        }

        filterItem.register(taskPaneFactory);

        filterItem.addActionListener(e -> {
            submitFiltersDelay();
        });
        filterItem.addItemListener(e -> {
            submitFiltersDelay();
        });
        filterItem.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                // A character the mask rejects is consumed, so it never reaches the field.
                final String text = String.valueOf(e.getKeyChar());
                // Apply field mask
                if (!filterItem.mask(text)) {
                    // Remove key provided text
                    e.consume();
                }
                super.keyTyped(e);
            }
            @Override
            public void keyReleased(KeyEvent e) {
                // Enter clears the last edit time so the delay guard lets this event-less submit
                // through at once.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    lastFilterSubmitTime = 0L;
                    submitFilters();
                }
                super.keyReleased(e);
            }

        });
        filterItem.addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {  documentUpdate(e); }
            public void removeUpdate(DocumentEvent e) {  documentUpdate(e); }
            public void changedUpdate(DocumentEvent e) { documentUpdate(e); }
            // The whole text is re-validated on each change, and a delayed submit is scheduled
            // only when it is valid, so a half-typed range sends no query; BadLocationException is
            // ignored.
            public void documentUpdate(DocumentEvent e) {
                try {
                    String text = e.getDocument().getText(0, e.getDocument().getLength());
                    if (filterItem.validate(text)) {
                        submitFiltersDelay();
                    }
                } catch (BadLocationException e1) {
                }
            }
        });
    }

	/**
	 * Builds the right side: the process table with its mouse, selection and sort wiring, the
	 * detail area with its button row, and a vertical split between them. It also fills
	 * tableProcessIds, which the sort listener depends on.
	 */
	protected void initBrowseDetail() {
		// The Progress and Performance ratio columns get width "=45" only with the matching right,
		// "=0" otherwise.
		Boolean showProgress = SphereAccessRights.getInstance().hasAccessRight("processProgression", SphereAccessRights.AccessRight.select);
		Boolean showPerformance = SphereAccessRights.getInstance().hasAccessRight("processPerformance", SphereAccessRights.AccessRight.select);
		JScrollPane tableProcessScroll = new JScrollPane();
		tableProcess = new TableFactory().
				column("ID", null, "-60,+100,60", TableFactory.ColumnType.LONG).
				column("Batch ID", null, "-10,+60", TableFactory.ColumnType.LONG).
				column("Process date", null, "-50,+120,120","datetimemn").
				column("Observation date", null, "=0").
				column("Obs. night", null, "-50,+90,90").
				column("Recipe", null, "-50,75").
				column("Version", null, "-10,+200,90", TableFactory.ColumnType.SMART).
				column("User", null, "-40,80").
				column("Prog. ID", null, "-25,+150,100").
				column("Reference", null, "-10,+300,200").
				column("Progress", null, showProgress?"=45":"=0","progress_bar","center").
				column("Performance ratio", null, showPerformance?"=45":"=0","performance","center").
				column("Status", null, "=45","sphere icon","center").
				column("Validation status", null, "=45","sphere icon","center").
				column("Standard", null, "=0","sphere icon","center").
				setMultipleSelectionMode().
				addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						// Left clicks show the clicked row's detail; right clicks point the detail
						// action at the row under the pointer, which need not be a selected one,
						// and open the processDetail menu.
						if (SwingUtilities.isLeftMouseButton(e)) {
							displayBrowseDetailProcess(e);
						} else if (SwingUtilities.isRightMouseButton(e)) {
							getAction("SphereProcessDetailAction").putValue("process_id", tableProcess.getValueAt(tableProcess.rowAtPoint(e.getPoint()), tableProcess.convertColumnIndexToView(tableProcess.getColumn("ID").getModelIndex())));
							getMenu("processDetail").show(e);
						}
					}
				}).
				tableDisplayLines(tableProcessMinHeight, tableProcessMaxHeight).
				initScrollTable(tableProcessScroll).createTable();

		ListSelectionModel selectionModel = tableProcess.getSelectionModel();
		// Any selection change, by mouse or keys, reloads the detail: one row gives a
		// single-process detail, several the bulk-action panel.
		selectionModel.addListSelectionListener(e -> displayBrowseDetailProcess(false));

		// Fill in the sort options
		tableProcessIds.put("ID", "id");
		tableProcessIds.put("Batch ID", "batch_id");
		tableProcessIds.put("Process date", "start_time");
		tableProcessIds.put("Observation date", "observation_date");
		tableProcessIds.put("Obs. night", "observation_night");
		tableProcessIds.put("Recipe", "recipe_name");
		tableProcessIds.put("Version", "pipeline_version");
		tableProcessIds.put("User", "user_email");
		tableProcessIds.put("Status", "status");
		tableProcessIds.put("Prog. ID", "prog_id");
		tableProcessIds.put("Reference", "reference");
		tableProcessIds.put("Progress", "progress");
		tableProcessIds.put("Performance ratio", "ratio_perf");
		tableProcessIds.put("Validation status", "validation_status");
		tableProcessIds.put("Standard", "is_standard");
		tableProcessScroll.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				JScrollPane scrollPane = (JScrollPane) e.getSource();
				super.mouseReleased(e);
			}

			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				super.mouseWheelMoved(e);
			}
		});
		// Turns a header click into a server-side sort: the first sort key whose header is in
		// tableProcessIds becomes e.g. "recipe_name ASC", the column is toggled once more, and the
		// query is re-run with that order. toggleSortIndex marks the toggle pending, so the sorter
		// events this causes are ignored until BrowseProcessDataWorker replays it.
		tableProcess.getRowSorter().addRowSorterListener(e -> {
			if (toggleSortIndex != null) {
				return;
			}
			String sort = null;
			for (Object o1 : e.getSource().getSortKeys()) {
				RowSorter.SortKey sortKey = (RowSorter.SortKey) o1;
				sort = tableProcessIds.get(tableProcess.getColumnName(sortKey.getColumn()));
				if (sort == null) {
					continue;
				}
				if ("ASCENDING".equals(sortKey.getSortOrder().name())) {
					sort += " ASC";
				} else if ("DESCENDING".equals(sortKey.getSortOrder().name())) {
					sort += " DESC";
				}
				toggleSortIndex = sortKey.getColumn();
				tableProcess.getRowSorter().toggleSortOrder(toggleSortIndex);
				break;
			}

			if (sort != null) {
				sortOrder = sort;
				relaunchBrowseDir();
			}
		});

		// browse process detail
		browseProcessDetail = new JPanel();
		browseProcessDetail.setLayout(new BorderLayout(0, 0));

		browseProcessDetailPanel = new JPanel();
		browseProcessDetail.add(browseProcessDetailPanel, BorderLayout.CENTER);
		browseProcessDetailPanel.setLayout(new BorderLayout());
		// The start hint is skipped for a forced filter, whose process loads straight away.
		if (!SphereStringUtils.hasText(forceFilter)) {
			browseProcessDetailPanel.add(new JLabel("Submit filters or make a selection in the tree to start browsing", JLabel.CENTER));
		}

		// Refresh if displaying a running process
		browseProcessDetailPanel.addAncestorListener(new AncestorListener() {
			@Override
			public void ancestorAdded(AncestorEvent event) {
				// The refresh timer stops rescheduling while the panel is not showing, so showing
				// the panel again restarts it for a process in a running state.
				if ((currentProcessDetail != null) && (Arrays.asList("started", "prepared", "submitted", "finishing").contains(currentProcessDetail.status))) {
					refreshProcessDetailTimer(currentProcessDetail.processId);
				}
			}

			@Override
			public void ancestorRemoved(AncestorEvent event) {

			}

			@Override
			public void ancestorMoved(AncestorEvent event) {

			}
		});

		// Process detail buttons
		browseProcessDetailButtons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		browseProcessDetail.add(browseProcessDetailButtons, BorderLayout.SOUTH);

		// Hidden until setBrowseDetailPanel finds an accepted recipe and the targetDatabase update
		// right.
		btnToTDB = new JButton("To TDB");
		btnToTDB.setIcon(SphereApp.getIcon("check"));
		btnToTDB.setVisible(false);
		btnToTDB.addActionListener(e -> {
			toTDB();
		});
		browseProcessDetailButtons.add(btnToTDB);

		JButton btnDownloadOutputs = new JButton(getAction("SphereFileDownloadAction"));
		btnDownloadOutputs.setText("Download output FITS");
		btnDownloadOutputs.setIcon(SphereApp.getIcon("page_white_stack"));
		// These buttons start disabled; setBrowseDetailPanel enables every JButton in the row once
		// a detail is built.
		btnDownloadOutputs.setEnabled(false);
		// Sends the sorted File IDs of the output and extra output tables, e.g. 31, 30, 40 become
		// 30, 31, 40 before SphereUtils.idListToLabel formats them; this listener runs before the
		// bound action, as Swing notifies last-added listeners first.
		btnDownloadOutputs.addActionListener(e -> {
			List<Long> fileIds = new LinkedList<>();

			JTable outputTable = currentProcessDetail.outputTable != null ? currentProcessDetail.outputTable.getTable() : null;
			if (outputTable != null && outputTable.getColumn("File ID") != null) {
				for (int i = 0; i < outputTable.getRowCount(); i++) {
					Object val = outputTable.getModel().getValueAt(i, outputTable.getColumn("File ID").getModelIndex());
					if (val != null) {
						fileIds.add(new Long(val.toString()));
					}
				}
			}

			JTable extraOutputTable = currentProcessDetail.extraOutputTable != null ? currentProcessDetail.extraOutputTable.getTable() : null;
			if (extraOutputTable != null && extraOutputTable.getColumn("File ID") != null) {
				for (int i = 0; i < extraOutputTable.getRowCount(); i++) {
					Object val = extraOutputTable.getModel().getValueAt(i, extraOutputTable.getColumn("File ID").getModelIndex());
					if (val != null) {
						fileIds.add(new Long(val.toString()));
					}
				}
			}

			Collections.sort(fileIds, Long::compareTo);

			Action action = ((JButton) e.getSource()).getAction();
			action.putValue("file_id", SphereUtils.idListToLabel(fileIds));
			// The file name is process_<id> out, built from currentDisplayId.
			action.putValue("file_name", "process_" + currentDisplayId + " out");
		});
		if (! SphereAccessRights.getInstance().hasAccessRight("fileDownloadOutputs", SphereAccessRights.AccessRight.select)) {
			btnDownloadOutputs.setVisible(false);
		}
		browseProcessDetailButtons.add(btnDownloadOutputs);

		JButton btnDownloadSof = new JButton(getAction("SphereProcessSofDownloadAction"));
		btnDownloadSof.setIcon(SphereApp.getIcon("page_white_gear"));
		btnDownloadSof.setEnabled(false);
		// The SOF download action receives the shown process ID when pressed.
		btnDownloadSof.addActionListener(e -> {
			Action action = ((JButton) e.getSource()).getAction();
			action.putValue("process_id", currentDisplayId);
		});
		browseProcessDetailButtons.add(btnDownloadSof);

		JButton btnCopyProcess = new JButton("Duplicate process");
		btnCopyProcess.setIcon(SphereApp.getIcon("validation/to_reprocess"));
		// Opens a LaunchRecipePanel preset from the shown process through the
		// new_processing_of:<id> key.
		btnCopyProcess.addActionListener(e -> {
			new LaunchRecipePanel(desktopPane, "new_processing_of:" + currentDisplayId, true, true);
		});
		browseProcessDetailButtons.add(btnCopyProcess);

		btnProcessMonitor = new JButton(SphereApp.getIcon("chart_line"));
		btnProcessMonitor.setToolTipText("Live resource monitor");
		btnProcessMonitor.setVisible(false);
		// Visible only for grid processes in the started state; it asks the server for a live plot
		// and then fetches it.
		btnProcessMonitor.addActionListener(e -> {
			loadLiveProcessMonitor();
		});
		browseProcessDetailButtons.add(btnProcessMonitor);

		JButton btnRefreshProcess = new JButton(SphereApp.getIcon("refresh"));
		btnRefreshProcess.setToolTipText("Refresh");
		btnRefreshProcess.setEnabled(false);
		// Refresh re-runs the listing and refreshes the shown detail in place.
		btnRefreshProcess.addActionListener(e -> {
			reload();
		});
		browseProcessDetailButtons.add(btnRefreshProcess);

		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitPane.setLeftComponent(tableProcessScroll);
		splitPane.setRightComponent(browseProcessDetail);

		browseDetail.add(splitPane, BorderLayout.CENTER);
	}

	/**
	 * Posts the shown process ID as process_id; ToTDBProcessWorker reports the outcome.
	 */
	private void toTDB() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("process_id", currentDisplayId);
		SimpleBean sBean = new SimpleBean();
		sBean.setMap(map);
		new ToTDBProcessWorker()
				.setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/tdb/to_tdb")
				.getEntityAs(SimpleBean.class)
				.doPost(sBean).execute();
	}

	/**
	 * Fetches the monitor plot of the shown process into processMonitorPlot.
	 */
	private void fetchProcessMonitor() {
		SimpleBean tBean = new SimpleBean();
		tBean.setString(currentDisplayId);
		new BrowseProcessMonitorPlotWorker()
				.setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/process/monitor_plot")
				.acceptMultipart()
				.getEntityAs(InputStream.class)
				.doPost(tBean).execute();
	}

	/**
	 * Asks for a fresh live plot of the shown process; LiveProcessMonitorPlotWorker then fetches
	 * it.
	 */
	private void loadLiveProcessMonitor() {
		SimpleBean sBean = new SimpleBean();
		sBean.setString(currentDisplayId);
		new LiveProcessMonitorPlotWorker()
				.setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/process/live_monitor_plot")
				.getEntityAs(SimpleBean.class)
				.doPost(sBean).execute();
	}

	/**
	 * start_time values of the listing are parsed with this pattern to compute progress;
	 * current_time uses the ISO default format.
	 */
	private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.S");

	/**
	 * Replaces the table rows with a new listing, resizes the table's scroll pane to its rows and
	 * moves the split divider just under it.
	 */
	protected void setBrowseDetailList(List<HashMap<String, String>> map) {
		DefaultTableModel model = (DefaultTableModel) tableProcess.getModel();
		JScrollPane tableProcessScroll = (JScrollPane) tableProcess.getParent().getParent();

		// Stored before the rows are built, so list index i matches model row i.
		currentTableProcessList = map;
		model.setRowCount(0);

		for (HashMap<String, String> m : map) {
			// Validation cell: validation/<status>, or validation/hourglass for a to_validate row
			// still waiting for the producer. validation_status must be present in every row.
			String validationIcon = "validation/" + m.get("validation_status");
			if (m.get("validation_status").equals("to_validate")) {
				if ((m.get("waiting_producer_validation") != null) && (m.get("waiting_producer_validation").equals("true"))) {
					validationIcon = "validation/hourglass";
				}
			}
			// Status cell: the process status, replaced by process_output_<output_status> when
			// outputs are other than full.
			String statusIcon = m.get("status");
			if ((m.get("output_status") != null) && (!"full".equals(m.get("output_status")))) {
				statusIcon = "process_output_" + m.get("output_status");
			}

			// Progress is computed only for started rows without end_time that have an estimate:
			// elapsed ms since start_time over estimated_duration, e.g. 1,800,000 / 3,600,000
			// gives 0.5. A parse failure prints a stack trace and leaves the cell empty.
			Double progress = null;
			if ((m.get("end_time") == null) && (SphereStringUtils.hasText(m.get("estimated_duration"))) && ("started".equals(m.get("status")))) {
				try {
					LocalDateTime currentTime = LocalDateTime.parse(m.get("current_time"));
					LocalDateTime startTime = LocalDateTime.parse(m.get("start_time"), DATE_FORMAT);
					long duration = ChronoUnit.MILLIS.between(startTime, currentTime);
					progress = Double.valueOf(duration) / Double.valueOf(m.get("estimated_duration"));
				} catch (DateTimeParseException e) {
					e.printStackTrace();
				}
			}

			// Cells follow the column order declared in initBrowseDetail; the User cell prefers
			// user_display over user_email.
			model.addRow(new String[]{
					m.get("id"),
					m.get("batch_id"),
					m.get("start_time"),
					m.get("observation_date"),
					m.get("observation_night"),
					m.get("recipe_name"),
					m.get("pipeline_version"),
					m.get("user_display") != null ? m.get("user_display") : m.get("user_email"),
					m.get("prog_id"),
					m.get("reference"),
					progress != null ? progress.toString() : "",
					m.get("ratio_perf"),
					statusIcon,
					validationIcon,
					m.get("is_standard"),
			});
		}

		// An empty listing still gets one blank row, so the table keeps its minimum height.
		if (model.getRowCount() < tableProcessMinHeight) {
			model.setRowCount(tableProcessMinHeight);
		}

		// Height is 22 pixels plus the row height times the row count clamped to 1..12, e.g.
		// 20-pixel rows and 50 processes give 22 + 240 = 262, and the divider sits one pixel
		// below.
		int tHeight = 22 + tableProcess.getRowHeight() * Integer.min(tableProcessMaxHeight, Integer.max(tableProcessMinHeight, model.getRowCount()));
		tableProcessScroll.setMinimumSize(new Dimension(0, 22 + tableProcess.getRowHeight() * tableProcessMinHeight));
		tableProcessScroll.setMaximumSize(new Dimension(Integer.MAX_VALUE, tHeight));
		tableProcessScroll.setPreferredSize(new Dimension(0, tHeight));
		// Scrolls back to the first row, since the rows were just replaced.
		tableProcess.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
		((JSplitPane) tableProcessScroll.getParent()).setDividerLocation(tHeight + 1);

		// With no process shown, the detail area gets a selection hint instead of staying empty.
		if (currentDisplayId == null) {
			browseProcessDetailPanel.removeAll();
			browseProcessDetailPanel.add(new JLabel("Select a process to display its details", JLabel.CENTER));
		}
	}

	/**
	 * the browseProcessDetailPanel composition
	 * @param response the response beans describing the process
	 * @param refresh = true if the function is called to refresh the existing displayed panel
	 */
	private void setBrowseDetailPanel(List<SimpleBean> response, Boolean refresh){

		if (refresh == null){
			refresh = false;
		}

		// A full build clears the area and resets the shown ID, workspaces and stored components;
		// a refresh keeps them and copies new values into them.
		if (refresh == false){
			browseProcessDetailPanel.removeAll();
			this.currentDisplayId = null;
			currentProcessWorkspaces = new HashMap<Long, String>();
			currentProcessDetail = new ProcessDetail();
		}

		// Every JButton of the bottom row is enabled, including those created disabled in
		// initBrowseDetail.
		for (Component c : this.browseProcessDetailButtons.getComponents()){
			if (c instanceof JButton){
				c.setEnabled(true);
			}
		}

		// Dev and admin roles also see the work id and grid job id rows.
		Boolean isAdmin = Arrays.asList(SphereAccessRights.UserRole.dev,SphereAccessRights.UserRole.admin)
				.contains(SphereAccessRights.getInstance().getUserRole());

		String userLogin = null;
		String currentExecutionStatut = null;
		String previousExecutionStatut = null;
		String currentValidationStatus = null;
		String previousValidationStatus = null;

		// On a refresh this container is built but never added: its fresh components only serve as
		// the source of values copied into currentProcessDetail.
		JScrollPane taskPaneContainerScroll = new JScrollPane();
		taskPaneContainerScroll.setBorder(null);

		JXTaskPaneContainer taskPaneContainer = new JXTaskPaneContainer();
		taskPaneContainer.setBorder(new EmptyBorder(2, 2, 0, 2));
		((VerticalLayout)taskPaneContainer.getLayout()).setGap(2);
		taskPaneContainerScroll.setViewportView(taskPaneContainer);

		if (refresh == false) {
			browseProcessDetailPanel.add(taskPaneContainerScroll, BorderLayout.CENTER);
		}

		Boolean useValidation = false;
		Boolean isGrid = false;
		Boolean isTemporary = false;

		// Shared by every file table built below. It reads the clicked row's ID, path, size,
		// status and extension count and points the file actions at that file before showing the
		// menu or, on a double click, opening the data detail.
		MouseListener fileMouseListener = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				JTable table =(JTable) e.getSource();
				Object fileId = table.getValueAt(table.rowAtPoint(e.getPoint()), table.convertColumnIndexToView(table.getColumn("File ID").getModelIndex()));
				String filePath = table.getValueAt(table.rowAtPoint(e.getPoint()), table.convertColumnIndexToView(table.getColumn("Directory").getModelIndex())) + "/"
						+ table.getValueAt(table.rowAtPoint(e.getPoint()), table.convertColumnIndexToView(table.getColumn("File name").getModelIndex()));
				String fileName = (String) table.getValueAt(table.rowAtPoint(e.getPoint()), table.convertColumnIndexToView(table.getColumn("File name").getModelIndex()));
				String fileSize = (String) table.getValueAt(table.rowAtPoint(e.getPoint()), table.convertColumnIndexToView(table.getColumn("File size").getModelIndex()));

				Boolean fileExists = table.getValueAt(table.rowAtPoint(e.getPoint()), table.convertColumnIndexToView(table.getColumn("Status").getModelIndex())).toString().equals("exists");
				Boolean fileBad = table.getValueAt(table.rowAtPoint(e.getPoint()), table.convertColumnIndexToView(table.getColumn("Status").getModelIndex())).toString().equals("bad");
				// Two or more extensions count as a cube, which prefixes the remote display
				// command with -mecube.
				Double extNb = Double.parseDouble( table.getValueAt(table.rowAtPoint(e.getPoint()), table.convertColumnIndexToView(table.getColumn("Ext. n°").getModelIndex())).toString() );
				Boolean dataCube = extNb >= 2;

				// A file neither existing nor bad keeps only its data detail: download, view and
				// FITS actions are cleared so their menu items have no file to act on.
				if (!fileExists && !fileBad){

					getAction("SphereDataDetailAction").putValue("data_id", fileId);

					getAction("SphereFileDownloadAction").putValue("file_id", null);
					getAction("SphereFileDownloadAction").putValue("file_name", null);

					getAction("SphereRemoteXLaunchAction").putValue("commandParam", null);

					getAction("SphereJS9DisplayAction").putValue("file_id", null);
					getAction("SphereJS9DisplayAction").putValue("file_size", null);

					getMenu("fileDetail").findItem("Show FITS details").setActionCommand("");

					getMenu("fileDetail").findItem("Show FITS full details").setActionCommand("");
				}
				else {

					getAction("SphereDataDetailAction").putValue("data_id", fileId);

					getAction("SphereFileDownloadAction").putValue("file_id", fileId);
					getAction("SphereFileDownloadAction").putValue("file_name", fileName);

					getAction("SphereRemoteXLaunchAction").putValue("commandParam", (dataCube ? "-mecube " : "")+filePath);

					getAction("SphereJS9DisplayAction").putValue("file_id", fileId);
					getAction("SphereJS9DisplayAction").putValue("file_size", fileSize);

					getMenu("fileDetail").findItem("Show FITS details").setActionCommand(filePath);

					getMenu("fileDetail").findItem("Show FITS full details").setActionCommand(filePath);
				}

				if(SwingUtilities.isRightMouseButton(e))
				{
					getMenu("fileDetail").show(e);
				}
				else if(e.getClickCount() == 2)
				{
					getAction("SphereDataDetailAction").actionPerformed(null);
				}
			}
		};

		JXTaskPane processMonitorTaskPane = null;

		// Each response bean names a section in its string and becomes one or more task panes.
		for (final SimpleBean sBean : response) {
			if (sBean.getString().equals("info")) {

				// Info
				Map<String, String> values = sBean.getMap();
				if (values == null){
					continue;
				}

				// Info section: sets the shown ID and recipe, and builds the info and admin panes
				// plus the log panes.
				currentDisplayId = values.get("id");
				currentProcessRecipe = values.get("recipe_name");

				isGrid = "true".equals(values.get("is_grid_launcher"));
				useValidation = "true".equals(values.get("need_validation"));
				isTemporary = "temporary".equals(values.get("validation_status"));

				// Running states schedule a refresh after refreshDelay ms; that refresh runs this
				// section again, so the chain goes on while the process runs.
				if (Arrays.asList("started", "prepared", "submitted", "finishing").contains(values.get("status"))){
					refreshProcessDetailTimer(new Long(values.get("id")));
				}

				// The monitor plot panel exists only for grid processes and is kept across
				// refreshes; the live monitor button shows only while started.
				if (!isGrid){
					processMonitorPlot = null;
					btnProcessMonitor.setVisible(false);
				}
				else {
					if (!refresh) {
						processMonitorPlot = new JPanel();
						processMonitorPlot.setBorder(new EmptyBorder(0, 0, 0, 0));
					}

					btnProcessMonitor.setVisible("started".equals(values.get("status")));
				}

				// With the processMonitor right the plot is fetched on every build, refreshes
				// included.
				if (SphereAccessRights.getInstance().hasAccessRight("processMonitor", SphereAccessRights.AccessRight.select)){
					fetchProcessMonitor();
				}

				// user_display is preferred, then user_email; userLogin is kept apart because
				// ownership checks compare logins.
				String user = null;
				if (SphereStringUtils.hasText(sBean.getMap().get("user_display"))) {
					user = sBean.getMap().get("user_display");
				}
				else if (SphereStringUtils.hasText(sBean.getMap().get("user_email"))) {
					user = sBean.getMap().get("user_email");
				}

				userLogin = sBean.getMap().get("user_login");

				String duration = null;

				// Duration is the stored value unless empty or 00:00:00; a started process uses
				// current_duration instead.
				if (SphereStringUtils.hasText(values.get("duration")) && !values.get("duration").equals("00:00:00") ) {
					duration = values.get("duration");
				}
				else if ("started".equals(values.get("status"))) {
					duration = values.get("current_duration");
				}

				// Overrides listed as a:b,c:d become "a as b, c as d"; each entry needs a colon.
				String customFrameTypes = "";
				if (SphereStringUtils.hasText(values.get("custom_frame_types"))) {
					for (String cft : (values.get("custom_frame_types")).split(",")){
						String[] fts = cft.split(":");
						customFrameTypes += fts[0] + " as " + fts[1] + ", ";
					}
					customFrameTypes = customFrameTypes.replaceAll(", $", "");
				}

				currentExecutionStatut = (values.get("status"));
				currentValidationStatus = (values.get("validation_status"));
				previousExecutionStatut = (values.get("previous_status"));
				previousValidationStatus = (values.get("previous_validation_status"));

				// full counts as no special output status, so that row is left empty.
				String outputStatus = values.get("output_status");
				if ("full".equals(outputStatus)){
					outputStatus = null;
				}

				String workflowLabel = null;
				if (SphereStringUtils.hasText(values.get("workflow_name"))){
					workflowLabel = values.get("workflow_name") + " (" + values.get("workflow_type") + ")";
				}

				Double performanceRatio = null;
				JLabel performanceLabel = null;
				if (SphereStringUtils.hasText(values.get("ratio_perf"))){

					// The ratio is rounded to one decimal, e.g. 0.87 to 0.9. The icon index clamps
					// it to 0..1 and multiplies by 10, so 0.9 gives performance_dot_9.0 and 1.4
					// gives performance_dot_10.0 while the label still reads 1.4.
					performanceRatio = Double.valueOf(values.get("ratio_perf"));
					performanceRatio = (double)Math.round(performanceRatio * 10) / 10;

					Double decPerformanceRatio = performanceRatio;

					if (decPerformanceRatio < 0){
						decPerformanceRatio = 0.0;
					}
					else if (performanceRatio > 1.0){
						decPerformanceRatio = 1.0;
					}

					decPerformanceRatio = (double)Math.round(decPerformanceRatio * 10);
					String performanceIcon = "progress/performance_dot_"+decPerformanceRatio;

					performanceLabel = TaskPaneFactory.iconLabelFactory(performanceIcon, performanceRatio != null ? performanceRatio.toString() : null);
				}

				Double progress = null;
				String estimateDuration = null;
				JLabel progressLabel = null;
				if (SphereStringUtils.hasText(values.get("estimated_duration"))){
					estimateDuration = SphereUtils.timeLabel(Long.valueOf(values.get("estimated_duration")));
				}

				// Progress in percent is elapsed over estimate, e.g. 2,700,000 ms of 3,600,000
				// gives 75% and icon progress_icon_8 (7.5 rounded), with icons capped at 110%; an
				// estimate of 0 gives infinity and the label "inf. %".
				if (SphereStringUtils.hasText(values.get("estimated_duration")) && SphereStringUtils.hasText(duration)){

					progress = (double)SphereUtils.sqlTimeToMillis(duration) / (double)Double.valueOf(values.get("estimated_duration"))*100.0;

					String progressIcon = "progress/progress_icon_"+Math.round(Math.min(progress,110.0)/10);
					progressLabel = TaskPaneFactory.iconLabelFactory(progressIcon, Math.round(progress) + "%");

					if (Double.isInfinite(progress)){
						progressLabel.setText("inf. %");
					}

					Long estimatedTime = Long.valueOf(values.get("estimated_duration"));
					Long elapsedTime = SphereUtils.sqlTimeToMillis(duration);

					// The estimate text gains the time left, "remaining" while started and
					// "faster" once ended, or the time beyond it as "overtime".
					if (estimatedTime > elapsedTime){

						Long remainingTime = estimatedTime - elapsedTime;

						if ("started".equals(values.get("status"))) {
							estimateDuration += " (" + SphereUtils.timeLabel(remainingTime)+" remaining)";
						}
						else {
							estimateDuration += " (" + SphereUtils.timeLabel(remainingTime)+" faster)";
						}
					}
					else {
						Long remainingTime = elapsedTime - estimatedTime;
						estimateDuration += " (" + SphereUtils.timeLabel(remainingTime)+" overtime)";
					}
				}

				// A process no longer started shows at least 100%, so one that ended early is not
				// left partly filled.
				if (!"started".equals(values.get("status")) && progress != null) {
					if (progress < 100.0){
						progress = 100.0;
					}
					String progressIcon = "progress/progress_icon_"+Math.round(Math.min(progress,110.0)/10);
					progressLabel = TaskPaneFactory.iconLabelFactory(progressIcon, Math.round(progress) + "%");

					if (Double.isInfinite(progress)){
						progressLabel.setText("inf. %");
					}
				}

				// The server row reads server_name followed by the launcher label in parentheses.
				String serverLabel = values.get("server_name");
				serverLabel += " (" + values.get("launcher_label") + ")";

				// Idents let rows be found again, as getData("duration") and getData("estimation")
				// do below. is_standard and need_validation must be present, since equals is
				// called on them.
				TaskPaneFactory infoTaskPaneFactory = new TaskPaneFactory()
						.title("Info").icon(SphereApp.getIcon("information")).labelWidth(150).collapsed(false).skipEmpty()
						.add("Process Id", values.get("id")).setIdent("process_id")
						.add("", values.get("is_standard").equals("true") ? "This is a standard reduction" : null).setIdent("is_standard")
						.add("Work id", isAdmin ? values.get("uuid") : null).setIdent("uuid")
						.add("Reference", SphereStringUtils.hasText(values.get("reference")) ? new JLabel(values.get("reference")) : null).setIdent("reference")
						.add("Status", TaskPaneFactory.iconLabelFactory(values.get("status"))).setIdent("status")
						.add("Validation status", values.get("need_validation").equals("true") ?
								TaskPaneFactory.iconLabelFactory("validation/" + values.get("validation_status"),
										!SphereStringUtils.hasText(values.get("reprocess_ids")) ? SphereUtils.enumToLabel(values.get("validation_status")) :
										"Reprocessed by "+ values.get("reprocess_ids")) : null).setIdent("validation_status")
						.add("", SphereStringUtils.hasText(values.get("waiting_producer_validation")) && values.get("waiting_producer_validation").equals("true") ?
								"Waiting for data producer validation" : null).setIdent("waiting_validation")
						.add("", SphereStringUtils.hasText(values.get("parent_process_id")) ?
								TaskPaneFactory.iconLabelFactory("validation/reprocess", "Reprocess of " + values.get("parent_process_id")) : null).setIdent("reprocess_status")
						.add("Ouputs status", SphereStringUtils.hasText(outputStatus) ? TaskPaneFactory.iconLabelFactory("process_output_" + outputStatus, SphereUtils.enumToLabel(outputStatus)) : null)
						.add("Start", values.get("start_time")).setIdent("start")
						.add("End", values.get("end_time")).setIdent("end")
						.add("Duration", SphereUtils.timeLabel(duration)).setIdent("duration")
						.add("Estimated duration", estimateDuration).setIdent("estimation")
						.add("Progress", progressLabel).setIdent("progress")
						.add("Performance", performanceLabel).setIdent("performance")
						.add("Server", serverLabel).setIdent("server_name").addConditionalSeparator(values.get("job_id") != null)
						.add("Grid job id", isAdmin ? values.get("job_id") : null).setIdent("job_id")
						.add("Grid status", values.get("grid_status")).setIdent("grid_status")
						.add("Grid scheduled start", values.get("grid_start_time") == null ? values.get("grid_scheduled_start") : null).setIdent("grid_scheduled_start")
						.add("Grid start", values.get("grid_start_time")).setIdent("grid_start_time")
						.add("Grid end", values.get("grid_stop_time")).setIdent("grid_stop_time").addSeparator()
						.add("Observation night", values.get("observation_night")).setIdent("observation_night")
						.add("Observation date", values.get("observation_date")).setIdent("observation_date")
						.add("Observation ID", values.get("observation_id")).setIdent("observation_id")
						.add("Program ID", values.get("prog_id")).setIdent("prog_id")
						.add("Recipe name", values.get("recipe_name")).setIdent("recipe_name")
						.add("Pipeline version", values.get("pipeline_version")).setIdent("pipeline_version")
						.add("Data consumers", SphereStringUtils.hasText(values.get("consumers_nb")) ?
								 !(values.get("consumers_nb")).equals("0") ? values.get("consumers_nb"): null : null).setIdent("consumers_nb")
						.add("Batch Id", values.get("batch_id"))
						.add("Workflow", workflowLabel)
						.add("Preset", values.get("preset_name")).setIdent("preset_name")
						.add("User", new JLabel(user)).setIdent("user")
						.add("Override frame types", customFrameTypes).setIdent("custom_frame_types");

				final JPanel infosPanel = infoTaskPaneFactory.createTaskPanel();
				taskPaneContainer.add(infosPanel);

				// processId and status are updated on both paths, so the timers judge the latest
				// state.
				currentProcessDetail.processId = new Long(values.get("id"));
				currentProcessDetail.status = values.get("status");

				// On refresh the stored info pane takes the new values. On a full build the
				// factory is stored, and a started process with a duration field gets the
				// per-second ticker, with the estimate field when there is one.
				if (refresh) {
					currentProcessDetail.infos.updateDataFields(infoTaskPaneFactory);
				}
				else {

					currentProcessDetail.infos = infoTaskPaneFactory;
					currentProcessDetail.infosPanel = infosPanel;

					if ("started".equals(values.get("status"))
							&& infoTaskPaneFactory.getData("duration") != null
							&& infoTaskPaneFactory.getData("duration").getFields() != null
							&& !infoTaskPaneFactory.getData("duration").getFields().isEmpty()){

						final JTextComponent durationField = (JTextComponent)infoTaskPaneFactory.getData("duration").getFields().get(0);
						JTextComponent estimationField = null;

						if (infoTaskPaneFactory.getData("estimation") != null
								&& infoTaskPaneFactory.getData("estimation").getFields() != null
								&& !infoTaskPaneFactory.getData("estimation").getFields().isEmpty()){

							estimationField = (JTextComponent)infoTaskPaneFactory.getData("estimation").getFields().get(0);
						}

						updateDurationTimer(durationField,estimationField);
					}
				}

				// Labels that UpdateProcessWorker rewrites after a successful edit.
				Map<String, Component> infoFields = new LinkedHashMap<String, Component>();
				infoFields.put("reference", (JLabel)infoTaskPaneFactory.findData("Reference").getInfo());
				infoFields.put("status", (JLabel)infoTaskPaneFactory.findData("Status").getInfo());
				infoFields.put("user", (JLabel)infoTaskPaneFactory.findData("User").getInfo());

				// Editors for the admin pane, pre-filled with the current reference, status and
				// user; launchUpdateProcess sends their values.
				Map<String, Component> updateFields = new LinkedHashMap<String, Component>();
				updateFields.put("reference", new JTextField(sBean.getMap().get("reference")));
				updateFields.get("reference").setPreferredSize(new Dimension(450, 26));
				updateFields.get("reference").setMinimumSize(new Dimension(450, 26));
				updateFields.get("reference").setMaximumSize(new Dimension(450, 26));

				updateFields.put("status", new SphereComboBox("process_status", false).setWidth(150).setDefaultItem(sBean.getMap().get("status")).setAutoIcon().populate());

				Long userId = SphereStringUtils.hasText(sBean.getMap().get("user_id")) ? Long.valueOf(sBean.getMap().get("user_id")) : null;
				updateFields.put("user", new SphereComboBox("data_update_user", true).setDefaultItem(userId, user).populate());

				TaskPaneFactory updateInfoTaskPaneFactory = new TaskPaneFactory()
						.title("Admin").icon(SphereApp.getIcon("database_edit")).labelWidth(150).collapsed(true).skipEmpty().defaultRegion()
						.add("Reference", updateFields.get("reference"))
						.add("Status", updateFields.get("status"))
						.add("User", updateFields.get("user"));

				// The admin pane appears with the process updateAll or deleteAll right, or for the
				// owner, compared by login.
				if ( SphereAccessRights.getInstance().hasAccessRight("process", SphereAccessRights.AccessRight.updateAll) ||
						SphereAccessRights.getInstance().hasAccessRight("process", SphereAccessRights.AccessRight.deleteAll) ||
						SphereAccessRights.getInstance().getLoggedUser().equals(sBean.getMap().get("user_login")) ){

					List<Object> adminButtons = new LinkedList<Object>();
					// consumers_nb must be numeric here; a positive count asks for confirmation
					// before an edit and disables Delete.
					Integer nbSubProcess = new Integer(values.get("consumers_nb"));

					if (SphereAccessRights.getInstance().hasAccessRight("process", SphereAccessRights.AccessRight.update) ||
							SphereAccessRights.getInstance().getLoggedUser().equals(sBean.getMap().get("user_login")) ){

						JButton btnModifyProcess = new JButton("Modify process");
						btnModifyProcess.setIcon(SphereApp.getIcon("database_edit"));
						btnModifyProcess.setActionCommand("update_display");
						// Each anonymous listener takes its values through setParams, which
						// returns the listener so it can be passed inline.
						btnModifyProcess.addActionListener(new ActionListener() {
							String processId;
							Map<String, Component> infoFields;
							Map<String, Component> updateFields;
							Integer nbSubProcess;
							public void actionPerformed(ActionEvent e) {
								if (nbSubProcess > 0){
									String message = "Are you sure you want to modify this process?";
									message += "\r\nIt's outputs are is used by "+nbSubProcess+(nbSubProcess > 1 ? " processes" : " process");
									message += ", which can be rendered inconsistent by the modification.";
									if (JOptionPane.showConfirmDialog(null, message, "Modify process", JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE) != JOptionPane.OK_OPTION){
										return;
									}
								}
								launchUpdateProcess(processId, infoFields, updateFields);
							}
							public ActionListener setParams(String processId, Map<String, Component> infoFields, Map<String, Component> updateFields, Integer nbProcess) {
								this.processId = processId;
								this.infoFields = infoFields;
								this.updateFields = updateFields;
								this.nbSubProcess = nbProcess;
								return this;
							}
						}.setParams(sBean.getMap().get("id"), infoFields, updateFields, nbSubProcess));

						adminButtons.add(btnModifyProcess);
					}

					if (SphereAccessRights.getInstance().hasAccessRight("process", SphereAccessRights.AccessRight.delete) ||
							SphereAccessRights.getInstance().getLoggedUser().equals(sBean.getMap().get("user_login")) ){

						JButton btnDeleteProcess = new JButton("Delete process");
						btnDeleteProcess.setIcon(SphereApp.getIcon("delete"));
						btnDeleteProcess.setActionCommand("update_display");

						if (nbSubProcess > 0){
							btnDeleteProcess.setToolTipText("Cannot delete a process with data consumers");
							btnDeleteProcess.setEnabled(false);
						}

						btnDeleteProcess.addActionListener(new ActionListener() {
							String processId;
							public void actionPerformed(ActionEvent e) {
								if ( JOptionPane.showConfirmDialog(
										null, "Are you sure you want to delete this process?\r\nThis action CANNOT be undone.","Delete process",
										JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION) {
									launchDeleteProcess(processId);
								}
							}
							public ActionListener setParams(String fileId) {
								this.processId = fileId;
								return this;
							}
						}.setParams(sBean.getMap().get("id")));
						adminButtons.add(btnDeleteProcess);
					}

					if (SphereAccessRights.getInstance().hasAccessRight("process", SphereAccessRights.AccessRight.delete) ||
							SphereAccessRights.getInstance().getLoggedUser().equals(sBean.getMap().get("user_login")) ){

						JButton btnKillProcess = new JButton("Kill process");
						btnKillProcess.setIcon(SphereApp.getIcon("cog_delete"));
						btnKillProcess.setActionCommand("update_display");

						// Kill is enabled only for a grid process that is submitted, started or
						// finishing.
						if (!List.of("submitted", "started", "finishing").contains(currentExecutionStatut)){
							btnKillProcess.setEnabled(false);
						} else if (!isGrid){
							btnKillProcess.setEnabled(false);
							btnKillProcess.setToolTipText("Can only kill a grid process");
						} else {
							btnKillProcess.setToolTipText("Terminate a grid process");
						}


						btnKillProcess.addActionListener(new ActionListener() {
							String processId;
							public void actionPerformed(ActionEvent e) {
								if ( JOptionPane.showConfirmDialog(
										null, "Are you sure you want to kill this process?\r\nIt may take a few minutes.\r\n\r\nThis action CANNOT be undone.","Kill process",
										JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION) {
									launchKillProcess(processId);
								}
							}
							public ActionListener setParams(String fileId) {
								this.processId = fileId;
								return this;
							}
						}.setParams(sBean.getMap().get("id")));
						adminButtons.add(btnKillProcess);
					}

					// Grid log buttons need a grid process and the grid select right; each passes
					// itself as the event source, so its worker can disable it during the request.
					if (isGrid && SphereAccessRights.getInstance().hasAccessRight("grid", SphereAccessRights.AccessRight.select)) {

						JButton btnGridStdout = new JButton("Grid stdout");
						btnGridStdout.setIcon(SphereApp.getIcon("application_xp_terminal"));
						btnGridStdout.setActionCommand("update_display");
						btnGridStdout.setToolTipText("Get the grid standard output log");

						btnGridStdout.addActionListener(new ActionListener() {
							String processId;
							public void actionPerformed(ActionEvent e) {
								launchGridLogProcess(e, processId, "stdout");
							}
							public ActionListener setParams(String fileId) {
								this.processId = fileId;
								return this;
							}
						}.setParams(sBean.getMap().get("id")));

						adminButtons.add(btnGridStdout);


						JButton btnGridStderr = new JButton("Grid stderr");
						btnGridStderr.setIcon(SphereApp.getIcon("application_xp_terminal"));
						btnGridStderr.setActionCommand("update_display");
						btnGridStderr.setToolTipText("Get the grid standard error log");

						btnGridStderr.addActionListener(new ActionListener() {
							String processId;
							public void actionPerformed(ActionEvent e) {
								launchGridLogProcess(e, processId, "stderr");
							}
							public ActionListener setParams(String fileId) {
								this.processId = fileId;
								return this;
							}
						}.setParams(sBean.getMap().get("id")));

						adminButtons.add(btnGridStderr);
					}


					updateInfoTaskPaneFactory.addSeparator().add("", adminButtons);
					taskPaneContainer.add(updateInfoTaskPaneFactory.createTaskPane());

				}

				// The log pane is always added, collapsed; grid and batch logs get panes only when
				// present.
				final JTextArea logTextArea = new JTextArea(values.get("log"));
				JPanel logPanel = new TaskPaneFactory()
						.title("Log").icon(SphereApp.getIcon("application_xp_terminal")).collapsed()
						.addLogTextArea(null, logTextArea)
						.createTaskPane();
				taskPaneContainer.add(logPanel);

				JTextArea gridLogTextArea = null;

				if (SphereStringUtils.hasText(values.get("grid_log"))) {

					String gridLog = values.get("grid_log");
					String gridPanelLabel = "Grid log";

					// Without any grid marker, such as "node": or ==submit, the grid log is titled
					// Params log.
					if (!gridLog.contains("\"node\":") && !gridLog.contains("==submit") && !gridLog.contains("==status") && !gridLog.contains("==error") && !gridLog.contains("==killed")){
						gridPanelLabel = "Params log";
					}

					// Timestamp to date
					Pattern pattern = Pattern.compile("(\"[^\"]*(?:date|timestamp|start|time)\"\\s*:\\s*\"?)(\\d{9,11})(\"?[,\\n])");
					Matcher matcher = pattern.matcher(gridLog);

					// Each 9 to 11 digit value of a key ending in date, timestamp, start or time
					// gets a date string inserted, keeping the number in parentheses, e.g.
					// "start": 1234567890, becomes "start": <date> (1234567890),.
					gridLog = matcher.replaceAll(match -> match.group(1) + SphereStringUtils.timestampToDateStr(Long.valueOf(match.group(2)), 7200) + " (" + match.group(2) + ")" + match.group(3));

					gridLogTextArea = new JTextArea(gridLog);
					JPanel gridLogPanel = new TaskPaneFactory()
							.title(gridPanelLabel).icon(SphereApp.getIcon("application_xp_terminal")).collapsed()
							.addLogTextArea(null, gridLogTextArea)
							.createTaskPane();
					taskPaneContainer.add(gridLogPanel);
				}


				JTextArea batchLogTextArea = null;

				if (SphereStringUtils.hasText(values.get("batch_log"))) {
					batchLogTextArea = new JTextArea(values.get("batch_log"));
					JPanel batchLogPanel = new TaskPaneFactory()
							.title("Batch log").icon(SphereApp.getIcon("application_xp_terminal")).collapsed()
							.addLogTextArea(null, batchLogTextArea)
							.createTaskPane();
					taskPaneContainer.add(batchLogPanel);
				}

				// On refresh only the texts are copied into the stored areas; a grid or batch log
				// absent at the full build stays out.
				if (refresh){

					currentProcessDetail.logTextArea.setText(logTextArea.getText());

					if (currentProcessDetail.gridLogTextArea != null && gridLogTextArea != null){
						currentProcessDetail.gridLogTextArea.setText(gridLogTextArea.getText());
					}

					if (currentProcessDetail.batchLogTextArea != null && batchLogTextArea != null){
						currentProcessDetail.batchLogTextArea.setText(batchLogTextArea.getText());
					}
				}
				else {
					currentProcessDetail.logPanel = logPanel;
					currentProcessDetail.logTextArea = logTextArea;
					currentProcessDetail.gridLogTextArea = gridLogTextArea;
					currentProcessDetail.batchLogTextArea = batchLogTextArea;
				}

				// Built on a full build only, and added after the loop, so the monitor pane always
				// comes last.
				processMonitorTaskPane = refresh ? null : new TaskPaneFactory()
						.title("Resources monitor").icon(SphereApp.getIcon("image")).labelWidth(0).collapsed(false).visible(false).skipEmpty()
						.add(null, processMonitorPlot)
						.createTaskPane();

			}
			else if (sBean.getString().equals("raw_input")){

				// Raw Input
				if (sBean.getMapList() != null){

					// Input and output tables are built fresh each time; on a refresh only their
					// data goes into the stored factory and scroll pane, and the stored pane is
					// shown or hidden by whether the list is empty.
					final TableFactory rawInputTableFactory = new TableFactory()
							.column("File ID","file_id","-60,+100,60", TableFactory.ColumnType.LONG)
							.column("Thumb","thumbnail","=16", "base64 icon", "center")
							.column("File name","filename","-50,150", TableFactory.ColumnType.FILENAME)
							.column("Frame type","frame_type","-50,150,+250")

							.column("RA","ra_value","-10,+100,80", TableFactory.ColumnType.INTEGER)
							.column("DEC","dec_value","-10,+100,80", TableFactory.ColumnType.INTEGER)

							.column("Directory","directory","=0", TableFactory.ColumnType.FILENAME)
							.column("File size","size","-50,+120,75", TableFactory.ColumnType.FILESIZE, "hr number", "right")
							.column("Observation date","data_date","=0")
							.column("Obs. night","obs_night","-10,+90,90")

							.column("Type","data_type","=45", "sphere icon", "center")
							.column("Status","status","=45", "sphere icon", "center")
							.column("Ext. n°","extnb","=0")
							.addMouseListener(fileMouseListener)
							.tableDisplayLines(0,10)
							.setData(sBean.getMapList());

					final JScrollPane rawInputScroll = rawInputTableFactory.createScrollTable();
					JPanel rawInputPanel = new TaskPaneFactory()
							.title("Raw Inputs").icon(SphereApp.getIcon("server_go"))
							.collapsed(false)
							.addScrollTable(null, rawInputScroll).createTaskPanel();
					taskPaneContainer.add(rawInputPanel);

					if (sBean.getMapList().isEmpty()) {
						rawInputPanel.setVisible(false);
					}

					if (refresh) {
						currentProcessDetail.rawInputTable.updateData(sBean.getMapList());
						currentProcessDetail.rawInputTable.initScrollTable(currentProcessDetail.rawInputScroll);

						if (sBean.getMapList().isEmpty()) {
							currentProcessDetail.rawInputPanel.setVisible(false);
						}
						else {
							currentProcessDetail.rawInputPanel.setVisible(true);
						}
					}
					else {
						currentProcessDetail.rawInputPanel = rawInputPanel;
						currentProcessDetail.rawInputScroll = rawInputScroll;
						currentProcessDetail.rawInputTable = rawInputTableFactory;
					}

				}
			}
			else if (sBean.getString().equals("reduced_input")){

				// Reduced input
				if (sBean.getMapList() != null){

					final TableFactory redInputTableFactory = new TableFactory()
							.column("File ID","file_id","-60,+100,60", TableFactory.ColumnType.LONG)
							.column("Thumb","thumbnail","=16", "base64 icon", "center")
							.column("File name","filename","-50,150", TableFactory.ColumnType.FILENAME)
							.column("Frame type","frame_type","-50,150,+250")

							.column("RA","ra_value","-10,+100,80", TableFactory.ColumnType.INTEGER)
							.column("DEC","dec_value","-10,+100,80", TableFactory.ColumnType.INTEGER)

							.column("Directory","directory","=0", TableFactory.ColumnType.FILENAME)
							.column("File size","size","-50,+120,75", TableFactory.ColumnType.FILESIZE, "hr number", "right")
							.column("Obs. night","obs_night","-10,+90,90")
							.column("Process date","data_date","-10,+120,120", "datetimemn")

							.column("Type","data_type","=45", "sphere icon", "center")
							.column("Status","status","=45", "sphere icon", "center")
							.column("Ext. n°","extnb","=0")
							.addMouseListener(fileMouseListener)
							.tableDisplayLines(0,10)
							.setData(sBean.getMapList());

					final JScrollPane redInputScroll = redInputTableFactory.createScrollTable();
					JPanel redInputPanel = new TaskPaneFactory()
							.title("Reduced Inputs").icon(SphereApp.getIcon("server_database"))
							.collapsed(false)
							.addScrollTable(null, redInputScroll).createTaskPanel();
					taskPaneContainer.add(redInputPanel);

					if (sBean.getMapList().isEmpty()) {
						redInputPanel.setVisible(false);
					}

					if (refresh) {
						currentProcessDetail.reducedInputTable.updateData(sBean.getMapList());
						currentProcessDetail.reducedInputTable.initScrollTable(currentProcessDetail.reducedInputScroll);

						if (sBean.getMapList().isEmpty()) {
							currentProcessDetail.reducedInputPanel.setVisible(false);
						}
						else {
							currentProcessDetail.reducedInputPanel.setVisible(true);
						}
					}
					else {
						currentProcessDetail.reducedInputPanel = redInputPanel;
						currentProcessDetail.reducedInputScroll = redInputScroll;
						currentProcessDetail.reducedInputTable = redInputTableFactory;
					}

				}
			}
			else if (sBean.getString().equals("output") || sBean.getString().equals("extra_output")){

				if (sBean.getMapList() != null){

					final TableFactory outputTableFactory = new TableFactory()
							.column("File ID","file_id","-60,+100,60", TableFactory.ColumnType.LONG)
							.column("Thumb","thumbnail","=16", "base64 icon", "center")
							.column("File name","filename","-50,150", TableFactory.ColumnType.FILENAME)
							.column("Frame type","frame_type","-50,150,+250")
							.column("Frame format","frame_format","-50,150,+150")

							.column("RA","ra_value","-10,+100,80", TableFactory.ColumnType.INTEGER)
							.column("DEC","dec_value","-10,+100,80", TableFactory.ColumnType.INTEGER)

							.column("Directory","directory","=0", TableFactory.ColumnType.FILENAME)
							.column("File size","size","-50,+120,75", TableFactory.ColumnType.FILESIZE, "hr number", "right")
							.column("Obs. night","obs_night","-10,+90,90")
							.column("Process date","data_date","-10,+120,120", "datetimemn")

							.column("Type","data_type","=45", "sphere icon", "center")
							.column("Status","status","=45", "sphere icon", "center")
							.column("Ext. n°","extnb","=0")
							.addMouseListener(fileMouseListener)
							.tableDisplayLines(0,10)
							.setData(sBean.getMapList());

					final JScrollPane outputScroll = outputTableFactory.createScrollTable();
					// Output and extra output share one builder; the title comes from the section
					// name through enumToLabel plus an s.
					JPanel outputPanel = new TaskPaneFactory()
							.title(SphereUtils.enumToLabel(sBean.getString(), true, true, "_") + "s").icon(SphereApp.getIcon("server_database"))
							.collapsed(false)
							.addScrollTable(null, outputScroll).createTaskPanel();
					taskPaneContainer.add(outputPanel);

					if (sBean.getMapList().isEmpty()) {
						outputPanel.setVisible(false);
					}

					// The section decides which stored slots are used, so outputs and extra
					// outputs refresh separately.
					if (sBean.getString().equals("output")) {

						if (refresh) {
							currentProcessDetail.outputTable.updateData(sBean.getMapList());
							currentProcessDetail.outputTable.initScrollTable(currentProcessDetail.outputScroll);

							if (sBean.getMapList().isEmpty()) {
								currentProcessDetail.outputPanel.setVisible(false);
							}
							else {
								currentProcessDetail.outputPanel.setVisible(true);
							}
						}
						else {
							currentProcessDetail.outputPanel = outputPanel;
							currentProcessDetail.outputScroll = outputScroll;
							currentProcessDetail.outputTable = outputTableFactory;
						}
					}
					else if (sBean.getString().equals("extra_output")) {

						if (refresh) {
							currentProcessDetail.extraOutputTable.updateData(sBean.getMapList());
							currentProcessDetail.extraOutputTable.initScrollTable(currentProcessDetail.extraOutputScroll);

							if (sBean.getMapList().isEmpty()) {
								currentProcessDetail.extraOutputPanel.setVisible(false);
							}
							else {
								currentProcessDetail.extraOutputPanel.setVisible(true);
							}
						}
						else {
							currentProcessDetail.extraOutputPanel = outputPanel;
							currentProcessDetail.extraOutputScroll = outputScroll;
							currentProcessDetail.extraOutputTable = outputTableFactory;
						}
					}

				}
			}
			else if (sBean.getString().equals("consumer_process") || sBean.getString().equals("producer_process")){

				// Producer and consumer processes are listed only when there are any; a click
				// points the process detail action at the row, a right click opens the menu and a
				// double click opens the process.
				if (sBean.getMapList() != null && sBean.getMapList().size() > 0 ) {

					String label = "";
					String icon = "";

					if (sBean.getString().equals("producer_process")) {
						label = "Using data from processes";
						icon = "server_go";
					}
					else if (sBean.getString().equals("consumer_process")) {
						label = "Output data used by processes";
						icon = "server_cog";
					}

					taskPaneContainer.add(new TaskPaneFactory()
							.title(label).icon(SphereApp.getIcon(icon))
							.addScrollTable(null, new TableFactory()
										.column("ID","id","-60,+100,60", TableFactory.ColumnType.INTEGER)
										.column("Recipe","name","-100,150")
										.column("Version","version","-10,+200,90", TableFactory.ColumnType.SMART)
										.column("Status","status","=45", "sphere icon", "center")
										.column("Observation date","obs_date","=0")
										.column("Obs. night","obs_night","-10,+90,90")
										.column("Process date","start_time","-10,+120,120", "datetimemn")
										.column("Standard","is_standard","=45", "sphere icon", "center")
										.addMouseListener(new MouseAdapter() { public void mouseClicked(MouseEvent e) {
											JTable table =(JTable) e.getSource();
						                    Object processId = table.getValueAt(table.rowAtPoint(e.getPoint()), table.convertColumnIndexToView(table.getColumn("ID").getModelIndex()));

						                    getAction("SphereProcessDetailAction").putValue("process_id", processId);

						                    if(SwingUtilities.isRightMouseButton(e))
						                    {
						                        getMenu("processDetail").show(e);
						                    }
						                    else if(e.getClickCount() == 2)
						                    {
						                    	getAction("SphereProcessDetailAction").actionPerformed(null);
						                    }
			                    }}).tableDisplayLines(0,10)
										.setData(sBean.getMapList()).createScrollTable()).createTaskPane());

				}
			}
			else if (sBean.getString().equals("workspaces")){

				// Workspaces
				if (sBean.getMapList() != null && sBean.getMapList().size() > 0) {

					JScrollPane workspaceScrollTable = new JScrollPane();

					JTable workspaceTable = new TableFactory()
							.column("ID", null,"-10,+70", TableFactory.ColumnType.LONG)
							.column("Name", null,"-50,150")
							.column("Date", null,"-50,+90,90", "date")
							.column("", null,"=16", "sphere icon", "center")
							.column("User", null,"-50,150")
							.column("Comments", null,"-10,50")
							.tableDisplayLines(0,10)
							.initScrollTable(workspaceScrollTable).createTable();

					taskPaneContainer.add(new TaskPaneFactory()
							.title("Workspaces containing this process").icon(SphereApp.getIcon("package_green"))
							.addScrollTable(null, workspaceScrollTable).createTaskPane());

					DefaultTableModel model = (DefaultTableModel)workspaceTable.getModel();

					for (HashMap<String, String> m : sBean.getMapList()) {

						String userDisplay = m.get("user_display") != null ? m.get("user_display") : m.get("user_email");

						// Shared icon: user_admin or group_link for a workspace owned by someone
						// else, by its admin flag; group for one's own workspace shared with
						// others; none otherwise.
						Integer sharedSize = m.get("shared_user_nb") != null ? Integer.valueOf(m.get("shared_user_nb")) : 0;
						String sharedIcon = "";

						if (!SphereAccessRights.getInstance().getLoggedUser().equals(m.get("user_login"))){
							if ("true".equals(m.get("admin"))){
								sharedIcon = "user_admin";
							}
							else {
								sharedIcon = "group_link";
							}
						}
						else if (sharedSize > 0){
							sharedIcon = "group";
						}

						// Recorded for the TDB check after the loop.
						currentProcessWorkspaces.put(Long.valueOf(m.get("id")), m.get("name"));

						model.addRow(new String[]{m.get("id"), m.get("name"), m.get("creation_date"), sharedIcon, userDisplay, m.get("comments")});
					}

					// The workspace table shows up to 10 rows before scrolling, plus 22 pixels.
					int tHeight = 22 + workspaceTable.getRowHeight() * Math.min(10, model.getRowCount());
					workspaceScrollTable.setMinimumSize(new Dimension(0, 0));
					workspaceScrollTable.setMaximumSize(new Dimension(Integer.MAX_VALUE, tHeight));
					workspaceScrollTable.setPreferredSize(new Dimension(0, tHeight));
				}
			}
			else if (sBean.getString().equals("param") && sBean.getMapList() != null) {


				// Option values ending in .<n>.exec.infile or .<n>.exec.outfilename are cut to the
				// part before, e.g. foo.3.exec.infile to foo; the bean's list is replaced only
				// when some value changed.
				List<Map<String,String>> newMapList = new LinkedList<>();
				Boolean updateMapList = false;


				for (HashMap<String,String> map : sBean.getMapList()){

					Map<String,String> newMap = new LinkedHashMap<String,String>();

					for (Map.Entry<String,String> mapItem : map.entrySet()){

						if (!SphereStringUtils.hasText(mapItem.getValue())){
							newMap.put(mapItem.getKey(), mapItem.getValue());
						}
						else {

							Matcher optionNameMatcher = Pattern.compile("^(.*)\\.\\d+\\.exec\\.(infile|outfilename)$").matcher(mapItem.getValue());

							if (optionNameMatcher.matches()) {
								newMap.put(mapItem.getKey(), optionNameMatcher.group(1));
								updateMapList = true;
							}
							else {
								newMap.put(mapItem.getKey(), mapItem.getValue());
							}
						}

					}
					newMapList.add(newMap);
				}

				if (updateMapList) {
					sBean.setMapList(newMapList);
				}


				// Params
				final TableFactory paramTableFactory = new TableFactory()
						.column("ID","id","=1", TableFactory.ColumnType.LONG)
						.column("Option name","parameter_name","-50,200")
						.column("Value","value","-50,150")
						.column("Default value","default_value","-50,150")
						.tableDisplayLines(0,10)
						.setData(sBean.getMapList());
				final JScrollPane paramScroll = paramTableFactory.createScrollTable();

				JPanel paramPanel = new TaskPaneFactory()
						.title("Options").icon(SphereApp.getIcon("folder_wrench"))
						.collapsed(false)
						.addScrollTable(null, paramScroll).createTaskPanel();
				taskPaneContainer.add(paramPanel);

				if (sBean.getMapList().isEmpty()) {
					paramPanel.setVisible(false);
				}

				if (refresh) {
					currentProcessDetail.paramTable.updateData(sBean.getMapList());
					currentProcessDetail.paramTable.initScrollTable(currentProcessDetail.paramScroll);

					if (sBean.getMapList().isEmpty()) {
						currentProcessDetail.paramPanel.setVisible(false);
					}
					else {
						currentProcessDetail.paramPanel.setVisible(true);
					}
				}
				else {
					currentProcessDetail.paramPanel = paramPanel;
					currentProcessDetail.paramScroll = paramScroll;
					currentProcessDetail.paramTable = paramTableFactory;
				}
			}
		}

		if (processMonitorTaskPane != null) {
			taskPaneContainer.add(processMonitorTaskPane);
		}

		// Target database
		if (SphereAccessRights.getInstance().hasAccessRight("targetDatabase", SphereAccessRights.AccessRight.update)){

			// To TDB appears for the six recipe names this pattern accepts, and is disabled when
			// the process already sits in a workspace named TDB.
			if (this.currentProcessRecipe != null && this.currentProcessRecipe.matches("^(ifs|ird)_(specal_dc|specalcharac_dc|validation_wp2)$")){
				btnToTDB.setVisible(true);
			}
			if (this.currentProcessWorkspaces.values().contains("TDB")){
				btnToTDB.setEnabled(false);
				btnToTDB.setToolTipText("Process already in TDB");
			}
		}
		else {
			btnToTDB.setVisible(false);
		}

		// Validation buttons appear for a non-temporary process that needs validation, with the
		// validation updateAll right or the update right as owner; their own refresh button is
		// hidden.
		if (!isTemporary && useValidation && (

				SphereAccessRights.getInstance().hasAccessRight("validation", SphereAccessRights.AccessRight.updateAll) ||
				(SphereAccessRights.getInstance().hasAccessRight("validation", SphereAccessRights.AccessRight.update) && SphereAccessRights.getInstance().getLoggedUser().equals(userLogin))
			)) {

			ProcessManagementButtonPanel processManagementButtonPanel = new ProcessManagementButtonPanel(this, logArea, Long.valueOf(currentDisplayId), currentExecutionStatut, currentValidationStatus, previousExecutionStatut, previousValidationStatus);
			((JButton)processManagementButtonPanel.getButton("refresh")).setVisible(false);
			browseProcessDetailPanel.add(processManagementButtonPanel,BorderLayout.SOUTH);
		}


		browseProcessDetailPanel.revalidate();
	}
    
    /**
     * Simple object to represent a process.
     */
    private static class SimpleProcess extends ProcessBean {
        /**
         * Login of the owner, read from user_login; canModify compares it exactly, so it must not
         * be null.
         */
        private final String userName;
                
        SimpleProcess(String id, String userName, String status, String validation) {
            super(Long.valueOf(id), status, validation);
            this.userName = userName;
        }
        
        public String getUser() {
            return this.userName;
        }
        
        public boolean canModify(String userName) {
            return this.userName.equals(userName);
        }
        
        /**
         * Compares SimpleProcess by id.
         */
        public static final class Comparator implements java.util.Comparator<SimpleProcess> {
            @Override public int compare(SimpleProcess o1, SimpleProcess o2) {
                return o1.getId().compareTo(o2.getId());
            }
        }
        
        /**
         * Shared comparator that orders bulk deletes by ascending ID.
         */
        private static final Comparator COMPARATOR = new Comparator();
    }
    
    /**
     * Returns true for an empty collection. Ownership is an exact, case-sensitive match on the
     * owner's login.
     */
    private static boolean canModifyAllProcesses(Collection<SimpleProcess> processes, String userName) {
        boolean canModify = true;
        for (SimpleProcess p : processes) {
            if (!p.canModify(userName)) {
                canModify = false;
                break;
            }
        }
        return canModify;
    }
    
    /**
     * Builds one SimpleProcess per selected view row and shows the bulk panel for them.
     */
    private void setBrowseDetailPanel(int[] selectedRows, Boolean refresh) {
    	
    	Collection<SimpleProcess> processes = new HashSet<SimpleProcess>();
    	
    	// Column positions are resolved once in view coordinates, matching the view row indices in
    	// selectedRows.
    	int idColumn = tableProcess.convertColumnIndexToView(tableProcess.getColumn("ID").getModelIndex());
    	int statusColumn = tableProcess.convertColumnIndexToView(tableProcess.getColumn("Status").getModelIndex());
    	int validationColumn = tableProcess.convertColumnIndexToView(tableProcess.getColumn("Validation status").getModelIndex());
    	
		for(int r:selectedRows) {			
			String selectedProcessId = (String)tableProcess.getValueAt(r, idColumn);
			// The User column shows the display name; ownership is the owner's login, as in the
			// single process detail.
			String selectedProcessUser = currentTableProcessList.get(tableProcess.convertRowIndexToModel(r)).get("user_login");
			String selectedProcessStatus = (String)tableProcess.getValueAt(r, statusColumn);
			String selectedProcessValidation = (String)tableProcess.getValueAt(r, validationColumn);
			// The validation cell holds an icon name, so removing the validation/ prefix gives
			// back the status, e.g. validation/to_validate becomes to_validate and an hourglass
			// row becomes hourglass.
			selectedProcessValidation = selectedProcessValidation.replace("validation/", "");
            SimpleProcess p = new SimpleProcess(selectedProcessId, selectedProcessUser, selectedProcessStatus, selectedProcessValidation);
			processes.add(p);
		}
		
		setBrowseDetailPanel(processes, refresh);
    }
	
    /**
     * Bulk-action panel for several selected processes: an admin pane whose buttons act on all of
     * them, the shared log pane their workers write to, and validation buttons when permitted.
     */
    private void setBrowseDetailPanel(Collection<SimpleProcess> processes, Boolean refresh) {
		// nbSubProcess stays 0 here, so Modify asks no confirmation and Delete stays enabled.
		int nbSubProcess = 0; 
		
		if ( refresh==null ) { refresh = false; }
		
		if (!refresh) {			
			browseProcessDetailPanel.removeAll();
			currentDisplayId = null;
			currentProcessWorkspaces = new HashMap<Long, String>();
			currentProcessDetail = new ProcessDetail();
		}
		
		for (Component c:browseProcessDetailButtons.getComponents()) {
			if ( c instanceof JButton ) {
				((JButton)c).setEnabled(true);}
		}
		
		Boolean canDebug = Arrays.asList(SphereAccessRights.UserRole.dev,SphereAccessRights.UserRole.admin).contains( SphereAccessRights.getInstance().getUserRole() );
		String userLogin = null;
		String currentExecutionStatut = null;
		String previousExecutionStatut = null;
		String currentValidationStatus = null;
		String previousValidationStatus = null;

		JScrollPane taskPaneContainerScroll = new JScrollPane();
		taskPaneContainerScroll.setBorder(null);
		JXTaskPaneContainer taskPaneContainer = new JXTaskPaneContainer();
		taskPaneContainer.setBorder(new EmptyBorder(2, 2, 0, 2));
		((VerticalLayout)taskPaneContainer.getLayout()).setGap(2);
		taskPaneContainerScroll.setViewportView(taskPaneContainer);
		
		if (!refresh) {
			browseProcessDetailPanel.add(taskPaneContainerScroll, BorderLayout.CENTER);
		}
		
		// useValidation is true and isGrid false here, so the validation buttons depend only on
		// rights and Kill is created disabled.
		Boolean useValidation = true;
		Boolean isGrid = false;
		Boolean isTemporary = false;

		JXTaskPane processMonitorTaskPane = null;
				
		Map<String, Component> updateFields = new LinkedHashMap<String, Component>();
		updateFields.put("reference", new JTextField() );
		updateFields.get("reference").setPreferredSize(new Dimension(450, 26));;
		updateFields.get("reference").setMinimumSize(new Dimension(450, 26));;
		updateFields.get("reference").setMaximumSize(new Dimension(450, 26));;
		// The editors start at status finished and the logged user, not at any selected process's
		// values.
		updateFields.put("status", new SphereComboBox("process_status", false).setWidth(150).setDefaultItem("finished").setAutoIcon().populate());
		String loggedUser = SphereAccessRights.getInstance().getLoggedUser();
        // True when the logged user owns every selected process, and also for an empty selection.
        boolean canModifyAllProcessses = canModifyAllProcesses(processes, loggedUser);
		updateFields.put("user", new SphereComboBox("data_update_user", true).setDefaultItem( null,  loggedUser ).populate());
		
		TaskPaneFactory updateInfoTaskPaneFactory = new TaskPaneFactory()
			.title("Admin").icon(SphereApp.getIcon("database_edit"))
			.labelWidth(150).collapsed(true).skipEmpty()
				.defaultRegion()
					.add("Reference", updateFields.get("reference"))
					.add("Status", updateFields.get("status"))
					.add("User", updateFields.get("user"))
					;
		
		// Same right checks as the single-process pane, with ownership of all selected processes
		// in place of ownership of one.
		if ( SphereAccessRights.getInstance().hasAccessRight("process", AccessRight.updateAll) 
                || SphereAccessRights.getInstance().hasAccessRight("process", AccessRight.deleteAll)
                || canModifyAllProcessses) {
			
			List<Object> adminButtons = new LinkedList<Object>();
				
			if ( SphereAccessRights.getInstance().hasAccessRight("process", AccessRight.update) || canModifyAllProcessses ) {
				JButton btnModifyProcess = new JButton("Modify process");
				btnModifyProcess.setIcon(SphereApp.getIcon("database_edit"));
				btnModifyProcess.setActionCommand("update_display");
				btnModifyProcess.addActionListener(
					new ActionListener() {
						private Collection<SimpleProcess> processes;
						Map<String, Component> infoFields;
						Map<String, Component> updateFields;
						Integer nbSubProcess;
	                    
						@Override
						public void actionPerformed(ActionEvent e) {
							if ( nbSubProcess > 0 ) {
								String message = "Are you sure you want to modify these processes?";
								message += "\r\nIt's outputs are is used by " + nbSubProcess + (nbSubProcess>1?" processes":" process");
								message += ", which can be rendered inconsistent by the modification.";
								// Only OK runs the update. Cancel, or closing the dialog
								// (CLOSED_OPTION), stops it.
								if ( JOptionPane.showConfirmDialog(null,  message, "Modify process", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.OK_OPTION) { return; }
							}
							// The empty info map given to setParams means no info labels are
							// updated after each edit.
							launchUpdateProcess(this.processes, infoFields, updateFields, logArea);
						}
						public ActionListener setParams(Collection<SimpleProcess> processes, Map<String, Component> infoFields, Map<String, Component> updateFields, Integer nbProcess) {
							this.processes = processes;
							this.infoFields = infoFields;
							this.updateFields = updateFields;
							this.nbSubProcess = nbProcess;
							return this;
						}
					}.setParams(processes, Collections.emptyMap(), updateFields, nbSubProcess)
				);
				adminButtons.add(btnModifyProcess);
			}
			
			if ( SphereAccessRights.getInstance().hasAccessRight("process", AccessRight.delete) || canModifyAllProcessses ) {
				JButton btnDeleteProcess = new JButton("Delete process");
				btnDeleteProcess.setIcon(SphereApp.getIcon("delete"));
				btnDeleteProcess.setActionCommand("update_display");
				if (nbSubProcess>0) {btnDeleteProcess.setToolTipText("Cannot delete a process with data consumers"); btnDeleteProcess.setEnabled(false);}
				btnDeleteProcess.addActionListener(
					new ActionListener() {
						private Collection<SimpleProcess> processes;
	                    @Override
	                    public void actionPerformed(ActionEvent e) {
	                        if (JOptionPane.showConfirmDialog(null,
	                            "Are you sure you want to delete these processes?\r\nThis action CANNOT be undone.",
	                            "Delete processes",
	                            JOptionPane.OK_CANCEL_OPTION,
	                            JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION)
	                        {
	                            launchDeleteProcess(this.processes, logArea);
	                        }
	                    }
	                    public ActionListener setParams(Collection<SimpleProcess> processes) {
	                        this.processes = processes;
	                        return this;
	                    }
	                }.setParams(processes)
				);
				adminButtons.add(btnDeleteProcess);
			}
			
			if ( SphereAccessRights.getInstance().hasAccessRight("process", AccessRight.delete) 
                    || canModifyAllProcessses ) {
				JButton btnKillProcess = new JButton("Kill process");
				btnKillProcess.setIcon(SphereApp.getIcon("cog_delete"));
				btnKillProcess.setActionCommand("update_display");
				if (!isGrid) {btnKillProcess.setEnabled(false); btnKillProcess.setToolTipText("Can only kill a grid process");}
				else {btnKillProcess.setToolTipText("Terminate a grid process");}
				btnKillProcess.addActionListener(
					new ActionListener() {
						private Collection<SimpleProcess> processes;
	                    @Override
	                    public void actionPerformed(ActionEvent e) {
	                        if (JOptionPane.showConfirmDialog(null,
	                            "Are you sure you want to kill these processes?\r\nIt may take a few minutes.\r\n\r\nThis action CANNOT be undone.",
	                            "Kill processes",
	                            JOptionPane.OK_CANCEL_OPTION,
	                            JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION)
	                        {
	                            launchKillProcess(this.processes, logArea);
	                        }
	                    }
	                    public ActionListener setParams(Collection<SimpleProcess> processes) {
	                        this.processes = processes;
	                        return this;
	                    }
	                }.setParams(processes)
				);
				adminButtons.add(btnKillProcess);
			}
			
			// Add panel			
			updateInfoTaskPaneFactory
				.addSeparator()
					.add("", adminButtons)
				;
			taskPaneContainer.add(updateInfoTaskPaneFactory.createTaskPane());
		}
		
		
        // The shared logArea is shown here expanded, so bulk results appear one after another.
        JPanel logPanel = new TaskPaneFactory()
            .title("Several processes actions log")
            .icon(SphereApp.getIcon("application_xp_terminal"))
            .collapsed(false)
            .addLogTextArea(null, logArea)
            .createTaskPane();
        taskPaneContainer.add(logPanel);
		
        // ProcessManagementButtonPanel gets the whole collection, with the validation updateAll
        // right or ownership of all.
        if (!isTemporary) {
        	if (useValidation) {
        		if ( SphereAccessRights.getInstance().hasAccessRight("validation", AccessRight.updateAll) 
                        || canModifyAllProcessses ) {        		
                    ProcessManagementButtonPanel processManagementButtonPanel = new ProcessManagementButtonPanel(this, logArea, processes);
        			((JButton)processManagementButtonPanel.getButton("refresh")).setVisible(false);
        			browseProcessDetailPanel.add(processManagementButtonPanel, BorderLayout.SOUTH);				
        		}
        	}
        }
        
		browseProcessDetailPanel.revalidate();
	}
	
	/**
	 * Asks for the FITS header detail of a file by path; restrictKeywords true asks for the short
	 * keyword set. An empty path, as set for missing files, sends nothing.
	 */
	private void displayBrowseFitsDetailFile(String filePath, Boolean restrictKeywords) {
		
		if (!SphereStringUtils.hasText(filePath)) return;
		
		BrowseBean bBean = new BrowseBean();
		bBean.setDataBrowse(filePath);
		bBean.setRestrictedFitsKeywords(restrictKeywords);

		new FitsFileDetailsWorker()
			.setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/data/detail_fits_data")
	    	.setSourceComponent(desktopPane)
			.getEntityAs(BrowseBean.class)
			.doPost(bBean)
			.execute();
	}
	
	/**
	 * Lists the processes under a tree node. Nothing is sent while a listing runs or for the node
	 * listed last, which also drops a pending keepOffset.
	 */
	private void displayBrowseDetailDir(DefaultMutableTreeNode node) {
		
		if (node == null) return;
		if (submitting) return;
		if (lastBrowsedNode != null && lastBrowsedNode.equals(node)) {
			keepOffset = false;
			return;
		}
		
        BrowseProcessBean bBean = new BrowseProcessBean();
		// The root Process node gives an empty path, because nodeToFilepath skips the first level.
		bBean.setExplorePath(nodeToFilepath(node));
		bBean.setTreeType(currentTreeType.treeType);
		bBean.setTreeFilters(currentTreeType.treeFilters);
		
		bBean = firstLoadRestrict(bBean);
		
		// An empty path, as for the root, sends nothing.
		if ( bBean.getExplorePath().isEmpty() ) {
			return;
		}
		
		// Moving to another node clears the detail of the previous listing's process.
		if (lastBrowsedNode != null && !node.equals(lastBrowsedNode)) {			
			browseProcessDetailPanel.removeAll();
			currentDisplayId = null;
		}
		
		lastBrowsedNode = node;
		lastSubmitType = "tree_node";
		
		filtering = true;
		
		lastSubmitObject = node;
        
		// Sort, page size and offset come from panel state, so paging and sorting apply to tree
		// listings too.
		bBean.setSort(sortOrder);
		bBean.setLimit(tableMaxElements);
		bBean.setOffset(tableProcessOffset);

	    new BrowseProcessDataWorker()
	    	.setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/process/browse_process_data")
		    .getEntityAs(SimpleBean.class)
	    	.doPost(bBean)
	    	.execute();
	}

	/**
	 * When both flags are on, the first listing without an explore path gets a leading
	 * PROCESS_DATE level with value "> <date one month back>". Roles data_distribution and
	 * sandbox, and listings that already have a path, pass unchanged; either way firstLoad ends
	 * here.
	 */
	private BrowseProcessBean firstLoadRestrict(BrowseProcessBean bBean) {
		if (firstLoad && restrictFirstLoad) {
			if ( Arrays.asList(SphereAccessRights.UserRole.data_distribution, SphereAccessRights.UserRole.sandbox).contains( SphereAccessRights.getInstance().getUserRole() ) ) {
				firstLoad = false;
				return bBean;
			}
			if (bBean == null) {return bBean;}
			if (SphereStringUtils.hasText(bBean.getExplorePath())) {
				firstLoad = false;
				return bBean;
			}
			// The tree type is copied first because preset lists come from Arrays.asList or
			// ListUtils.union, and an Arrays.asList list cannot grow.
			bBean.setTreeType( new LinkedList<String>( bBean.getTreeType() ) );
			bBean.getTreeType().add(0, "PROCESS_DATE");

		    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		    Calendar calendar = Calendar.getInstance();
		    // The date is one month back, formatted yyyy-MM-dd.
		    calendar.add(Calendar.MONTH, -1);
		    String lastWeek = dateFormat.format(calendar.getTime());
			bBean.setExplorePath("/> " + lastWeek + bBean.getExplorePath());
			firstLoad = false;
		}
		return bBean;
	}

	/**
	 * Lists processes for an explicit path, as relaunches and forced filters do; it skips only
	 * while a listing runs or when the last node has this same path.
	 */
	private void displayBrowseDetailDir(String path) {
		if (submitting) return;
		if (lastBrowsedNode != null && nodeToFilepath(lastBrowsedNode).equals(path)) return;

        BrowseProcessBean bBean = new BrowseProcessBean();
		bBean.setExplorePath(path);
		bBean.setTreeType(currentTreeType.treeType);
		bBean.setTreeFilters(currentTreeType.treeFilters);

		bBean = firstLoadRestrict(bBean);
        
		bBean.setSort(sortOrder);
		bBean.setLimit(tableMaxElements);
		bBean.setOffset(tableProcessOffset);

		lastSubmitType = "tree_path";
		filtering = true;
		lastSubmitObject = path;
		
	    new BrowseProcessDataWorker()
		    .setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/process/browse_process_data")
		    .getEntityAs(SimpleBean.class)
		    .doPost(bBean)
		    .execute();
	}
	
	/**
	 * Only single clicks trigger; the second event of a double click is ignored.
	 */
	private void displayBrowseDetailProcess(MouseEvent e) {
		
		if (e.getClickCount() == 1) {
	        displayBrowseDetailProcess(false);
	    }
	}
	
	/**
	 * Shows the detail of the current selection: one row by its ID, several through the bulk
	 * panel. An empty selection or a table without an ID column does nothing.
	 */
	private void displayBrowseDetailProcess(Boolean refresh) {
		
		final ListSelectionModel selectionModel = tableProcess.getSelectionModel();
		if (tableProcess.getColumn("ID") == null || selectionModel.isSelectionEmpty()) return;
		int idColumn = tableProcess.convertColumnIndexToView(tableProcess.getColumn("ID").getModelIndex());
		int selectedItemsCount = selectionModel.getSelectedItemsCount();
		int[] selectedIndices = selectionModel.getSelectedIndices();
		
		// selectedIndices are view rows and are read through getValueAt in view coordinates.
		if ( selectedItemsCount==1 ) {
			int selectedRow = selectedIndices[0];
			String selectedProcessId = (String)tableProcess.getValueAt(selectedRow, idColumn);			
			displayBrowseDetailProcess(selectedProcessId, refresh);
		}
		else {
			// Get list of selected id's
			Collection<String> processIds = new HashSet<String>();
			for(int r:selectedIndices) {			
				String selectedProcessId = (String)tableProcess.getValueAt(r, idColumn);
				processIds.add(selectedProcessId);
			}
			setBrowseDetailPanel(selectedIndices, refresh);
		}
	}

    /**
     * Requests one process's detail. A full request first shows a loading label; a refresh leaves
     * the current panes in place until the answer updates them.
     */
    private void displayBrowseDetailProcess(String processId, Boolean refresh) {
        if (!SphereStringUtils.hasText(processId))
            return;
        if (refresh == null) {
            refresh = false;
        }
        if (!refresh) {
            browseProcessDetailPanel.removeAll();
            browseProcessDetailPanel.add(new JLabel("Loading process ID " + processId, SphereApp.getIcon("loading_snake_grey"), JLabel.CENTER));
            browseProcessDetailPanel.revalidate();
        }

        SimpleBean sBean = new SimpleBean();
        sBean.setString(processId);

        // The refresh flag travels as the worker's param and comes back in done().
        new BrowseProcessDetailWorker()
                .setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")
                        + "/process/detail_process_data")
                .setParam(refresh)
                .getEntityAs(SimpleBean.class)
                .acceptMultipart().doPost(sBean)
                .execute();
    }

    /**
     * Explore path of a node, skipping the root, e.g. root Process, then Leaf(3, "Mine"), then
     * Leaf("A") gives /3/A; a Leaf with an id adds the id, anything else its text.
     */
    public static String nodeToFilepath(DefaultMutableTreeNode node) {
        return nodeToFilepath(node, 1, "/");
    }
    /**
     * offset counts leading path elements to skip and delimiter precedes every kept element; a
     * null node yields an empty string.
     */
    public static String nodeToFilepath(DefaultMutableTreeNode node, int offset, String delimiter) {
        String path = "";
        if (node == null) {
            return path;
        }
        int pathIdx = 0;
        for (Object n : node.getUserObjectPath()) {
            if (pathIdx++ >= offset) {
                if (n instanceof Leaf && ((Leaf)n).id != null) {
                    path += delimiter + ((Leaf)n).id.toString();
                } else {
                    path += delimiter + n.toString();
                }
            }
        }
        return path;
    }

    /**
     * Resets the tree for currentTreeType: a Process root with one placeholder child, so it can be
     * expanded, and empty expansion and last-node state.
     */
    protected void initTree() {
        browseNode = new DefaultMutableTreeNode("Process");
        browseModel = new DefaultTreeModel(browseNode);
        browseTree.setModel(browseModel);
        // placeholder child until the node is explored
        browseModel.insertNodeInto(new DefaultMutableTreeNode(new Leaf("...")), browseNode, 0);
        expandedPaths.clear();
        lastBrowsedNode = null;
        // Without autoInitTree the first level loads when the user expands the root, through
        // treeWillExpand.
        if (autoInitTree) {
            BrowseProcessBean bBean = new BrowseProcessBean();
            bBean.setExplorePath("/");
            bBean.setTreeType(currentTreeType.treeType);
            bBean.setTreeFilters(currentTreeType.treeFilters);
            new BrowseProcessWorker(browseNode)
                    .setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")
                            + "/process/browse_process")
                    .getEntityAs(BrowseProcessBean.class)
                    .doPost(bBean)
                    .execute();
        }
    }

    /**
     * Records the edit time and, with autoSubmitFilters, schedules submitFilters filterSubmitDelay
     * ms later on a java.util.Timer thread.
     */
    protected void submitFiltersDelay() {
        lastFilterSubmitTime = System.currentTimeMillis();
        if (autoSubmitFilters) {
            Timer t = new Timer();
            t.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            submitFilters();
                        }
                    },
                    filterSubmitDelay);
        }
    }

    /**
     * Overloads: no event with force, an event with force, or no event with a chosen force; an
     * event bypasses the delay guard and force clears the repeat check.
     */
    protected void submitFilters() {
        submitFilters(true);
    }

    protected void submitFilters(ActionEvent e) {
        submitFilters(e, true);
    }

    protected void submitFilters(Boolean force) {
        submitFilters(null, force);
    }

    protected void submitFilters(ActionEvent e, Boolean force) {
        // This guard makes the delayed submit a debounce: a newer keystroke moves
        // lastFilterSubmitTime forward, so only the timer scheduled after the last one, 350 ms
        // later, gets past it. A button click (with an event) is never dropped.
        if (e == null && System.currentTimeMillis() - lastFilterSubmitTime < filterSubmitDelay) {
            return;
        }
        // A listing already running drops this submit instead of queueing it.
        if (submitting) {
            return;
        }
        if (force == null) {
            force = true;
        }
        // force forgets the last query so an unchanged one is still sent.
        if (force) {
            lastSubmitObject = null;
        }
        // Filters replace any tree listing, so the last node no longer counts as listed.
        lastBrowsedNode = null;
        submitting = true;
        filtering = true;
        lastSubmitType = "filters";
        String path = "";
        TreeType treeType = new TreeType();
        treeType.treeType = new LinkedList<String>();
        treeType.treeFilters = new LinkedList<String>();
        // Worked example: an instrument value A and a recipe value B give path /A/B with tree
        // levels [INSTRUMENT, RECIPE_NAME], in filterItems order.
        for (FilterItem filterItem : filterItems) {
            // plain items build the explore path, FILTER_/SWITCH_ items are boolean filters
            if (!filterItem.getBrowseType().startsWith("FILTER_") && !filterItem.getBrowseType().startsWith("SWITCH_")) {
                String value = filterItem.getSelectedText();
                if (SphereStringUtils.hasText(value)) {
                    path += "/" + value;
                    String browseType = filterItem.getBrowseType();
                    treeType.treeType.add(browseType);
                }
                continue;
            }
            String value = filterItem.getSelectedText();
            // A FILTER_ or SWITCH_ item counts as on only for TRUE, true, 1, yes or y, matched
            // against the whole text.
            if (SphereStringUtils.hasText(value) && value.matches("(TRUE|true|1|yes|y)")) {
                treeType.treeFilters.add(filterItem.getBrowseType());
            }
        }
        // With no field set, the path is /.
        if (path.isEmpty()) {
            path = "/";
        }
        // skip a submit identical to the previous one
        if (lastSubmitObject != null && lastSubmitObject instanceof String && path.equals((String) lastSubmitObject)) {
            submitting = false;
            keepOffset = false;
            return;
        }
        // Stored before sending, so the next unforced submit of the same path is skipped.
        lastSubmitObject = path;
        BrowseProcessBean bBean = new BrowseProcessBean();
        bBean.setExplorePath(path);
        bBean.setTreeType(treeType.treeType);
        bBean.setTreeFilters(treeType.treeFilters);
        // firstLoadRestrict may narrow the very first query; sort, page size and offset follow
        // from panel state.
        bBean = firstLoadRestrict(bBean);
        bBean.setSort(sortOrder);
        bBean.setLimit(tableMaxElements);
        bBean.setOffset(tableProcessOffset);
        new BrowseProcessDataWorker()
                .setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")
                        + "/process/browse_process_data")
                .getEntityAs(SimpleBean.class)
                .doPost(bBean)
                .execute();
    }

    /**
     * Clear submits with its event, so the empty query goes out at once and counts as forced.
     */
    public void clearFilters(ActionEvent e) {
        for (FilterItem filterItem : filterItems) {
            filterItem.clear();
        }
        lastFilterSubmitTime = 0L;
        submitFilters(e);
    }

    /**
     * Schedules one reload of a running process's detail after refreshDelay. It reloads only if
     * the panel is showing and still shows the same process; the refresh that then finds it
     * running schedules the next.
     */
    public void refreshProcessDetailTimer(
            Long processId) {
        Timer t = new Timer();
        t.schedule(
                new TimerTask() {

                    Long processId;
                    public TimerTask setParams(Long processId) {
                        this.processId = processId;
                        return this;
                    }

                    @Override
                    public void run() {
                        if (!browseProcessDetailPanel.isShowing()) {
                            return;
                        }
                        if (currentProcessDetail != null && currentProcessDetail.processId != null
                                && currentProcessDetail.processId.equals(processId)) {
                            reloadSoft(processId.toString());
                            return;
                        }
                    }
                }.setParams(processId),
                refreshDelay);
    }
    /**
     * Ticks the duration field of a started process once a second. Each tick adds one second to
     * the value parsed when it was scheduled, rewrites the remaining or overtime part of the
     * estimate and schedules the next tick; the chain ends once the shown detail changes or is no
     * longer started.
     */
    public void updateDurationTimer(
            JTextComponent durationField,
            JTextComponent estimationField
            ) {
        if (durationField == null)
            return;
        String duration = durationField.getText();
        if (!SphereStringUtils.hasText(duration) || duration.equals("00:00:00")) {
            return;
        }
        // A detail that is no longer started gets no ticker.
        if (currentProcessDetail != null && !"started".equals(currentProcessDetail.status))
            return;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(SphereUtils.timeLabelToDate(duration));
        final ProcessDetail detail = currentProcessDetail;
        Timer t = new Timer();
        t.schedule(
                new TimerTask() {
                    JTextComponent field;
                    JTextComponent estimationField;
                    Date duration;

                    public TimerTask setParams(
                            JTextComponent field,
                            JTextComponent estimationField,
                            Date duration) {
                        this.field           = field;
                        this.estimationField = estimationField;
                        this.duration        = duration;
                        return this;
                    }

                    @Override
                    public void run() {
                        // Each tick runs on its own Timer, cancelled at once so that its thread
                        // ends; the next tick creates a new one.
                        t.cancel();
                        // Identity check against the detail captured when scheduling: a new
                        // selection or full rebuild replaces currentProcessDetail and ends the
                        // chain.
                        if (currentProcessDetail != detail)
                            return;
                        if (currentProcessDetail != null && !"started".equals(currentProcessDetail.status))
                            return;
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(duration);
                        calendar.add(Calendar.SECOND, 1);
                        field.setText(SphereUtils.timeLabel(calendar.getTime()));
                        if (estimationField != null && SphereStringUtils.hasText(estimationField.getText())) {
                            String estimation = estimationField.getText();
                            // Only estimates of the form "<estimate> (<time> remaining|overtime)"
                            // are recomputed; a "faster" estimate, written for ended processes, is
                            // left as it is.
                            Matcher matcher = Pattern.compile("(.*) \\((.*) (remaining|overtime)\\)").matcher(estimation);
                            if (matcher.matches()) {
                                Long remaining ;
                                Long estimatedTime = SphereUtils.timeLabelToMillis(matcher.group(1));
                                Long elapsedTime = SphereUtils.timeLabelToMillis(SphereUtils.timeLabel(field.getText()));
                                if (estimatedTime > elapsedTime) {
                                    remaining = estimatedTime-elapsedTime;
                                    estimation = matcher.group(1)+" ("+SphereUtils.timeLabel(remaining)+" remaining)";
                                } else {
                                    remaining = elapsedTime-estimatedTime;
                                    estimation = matcher.group(1)+" ("+SphereUtils.timeLabel(remaining)+" overtime)";
                                }
                                estimationField.setText(estimation);
                            }
                        }
                        updateDurationTimer(field, estimationField);
                    }
                }.setParams(durationField,
                        estimationField,
                        calendar.getTime()),
                1000);
    }

    /**
     * Single-process edit whose result is shown in a dialog.
     */
    private void launchUpdateProcess(String processId, Map<String, Component> infoFields,
            Map<String, Component> updateFields) {
        launchUpdateProcess(processId, infoFields, updateFields, null);
    }

    /**
     * Posts the editor values, converted by SphereUtils.updateFieldsToMap, to update_process/<id>;
     * the info and editor maps go along as worker params for done().
     */
    private void launchUpdateProcess(String processId, Map<String, Component> infoFields,
            Map<String, Component> updateFields, AdminPanel.LogTextArea logArea) {
        SimpleBean sBean = new SimpleBean();
        sBean.setMapObject(SphereUtils.updateFieldsToMap(updateFields));
        new UpdateProcessWorker(processId, logArea)
                .setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")
                        + "/process/update_process/" + processId)
                .getEntityAs(SimpleBean.class)
                .doPost(sBean)
                .setParams(new Object[]{infoFields, updateFields})
                .execute();
    }

    /**
     * One request per process, all with the same editor values.
     */
    private void launchUpdateProcess(Collection<SimpleProcess> processes, Map<String, Component> infoFields,
            Map<String, Component> updateFields, AdminPanel.LogTextArea logArea) {
        for (SimpleProcess process : processes) {
            launchUpdateProcess(process.getId().toString(), infoFields, updateFields, logArea);
        }
    }

    private void launchDeleteProcess(String processId) {
        launchDeleteProcess(processId, null);
    }

    /**
     * Posts an empty bean to delete_process/<id>, since the ID is already in the URL.
     */
    private void launchDeleteProcess(String processId, AdminPanel.LogTextArea logArea) {
        SimpleBean sBean = new SimpleBean();
        new DeleteProcessWorker(processId, logArea)
                .setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")
                        + "/process/delete_process/" + processId)
                .getEntityAs(SimpleBean.class)
                .doPost(sBean)
                .execute();
    }

    /**
     * The collection is copied to a list and sorted by ID, so deletes go out in ascending ID
     * order.
     */
    private void launchDeleteProcess(Collection<SimpleProcess> processes, AdminPanel.LogTextArea logArea) {
        List<SimpleProcess> processList = new ArrayList<SimpleProcess>(processes);
        Collections.sort(processList, SimpleProcess.COMPARATOR);
        for (SimpleProcess process : processList) {
            launchDeleteProcess(process.getId().toString(), logArea);
        }
    }

    private void launchKillProcess(String processId) {
        launchKillProcess(processId, null);
    }

    /**
     * Posts the ID both in the URL and as the process_id entry.
     */
    private void launchKillProcess(String processId, AdminPanel.LogTextArea logArea) {
        SimpleBean sBean = new SimpleBean();
        sBean.setEntry("process_id", processId);
        new KillProcessWorker(processId, logArea)
                .setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")
                        + "/process/kill_process/" + processId)
                .getEntityAs(SimpleBean.class)
                .doPost(sBean)
                .execute();
    }

    /**
     * Kills are sent in the collection's iteration order.
     */
    private void launchKillProcess(Collection<SimpleProcess> processes, AdminPanel.LogTextArea logArea) {
        for (SimpleProcess process : processes) {
            launchKillProcess(process.getId().toString(), logArea);
        }
    }

    /**
     * The pressed button is taken from the event, so GridLogProcessWorker can disable it during
     * the request.
     */
    private void launchGridLogProcess(ActionEvent event, String processId, String type) {
        SimpleBean sBean = new SimpleBean();
        sBean.setEntry("process_id", processId);
        sBean.setEntry("log_type", type);
        new GridLogProcessWorker(processId, (JButton) event.getSource(), type)
                .setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")
                        + "/grid/process_std_log")
                .getEntityAs(SimpleBean.class)
                .doPost(sBean)
                .execute();
    }

    /**
     * Full reload: re-runs the listing at the current page and refreshes the shown process in
     * place; with nothing shown only the listing runs.
     */
    @Override
    public void reload() {
        relaunchBrowseDir();
        displayBrowseDetailProcess(currentDisplayId, true);
    }

    /**
     * Soft reload used by kills and timers: the listing is re-run only if its query changed, and
     * the given process, or the shown one when null, is refreshed in place.
     */
    public void reloadSoft(String displayId) {
        relaunchBrowseDirSoft();
        if (displayId == null) {
            displayId = currentDisplayId;
        }
        displayBrowseDetailProcess(displayId, true);
    }


    /**
     * Needs a listing to have been sent, since it reuses that request's bean.
     */
    private void processesStatistics(ActionEvent e) {
        if (lastBrowseProcessBean == null) {
            return;
        }
        lblProcessesStats.setText("");
        if (e.getSource() instanceof JButton) {
            ((JButton) e.getSource()).setEnabled(false);
        }
        // statistics cover all processes of the last browse, without paging
        BrowseProcessBean bBean = lastBrowseProcessBean;
        // The stored bean itself is changed, so lastBrowseProcessBean keeps offset 0 and limit -1
        // afterwards.
        bBean.setOffset(0);
        bBean.setLimit(-1);
        new ProcessesStatisticsWorker()
                .setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")
                        + "/maintenance/process_statistics")
                .getEntityAs(SimpleBean.class)
                .doPost(bBean)
                .setParam(e.getSource())
                .execute();
    }

}
