package fr.torsator.ipag.sphere.client.ui;

import com.sun.jersey.api.client.ClientResponse;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.api.SphereLogger;
import fr.torsator.ipag.sphere.client.util.SphereUtils;
import fr.torsator.ipag.sphere.client.util.TableFactory;
import fr.torsator.ipag.sphere.client.util.TaskPaneFactory;
import fr.torsator.ipag.sphere.client.worker.SphereWorker;
import fr.torsator.ipag.sphere.object.BrowseProcessBean;
import fr.torsator.ipag.sphere.object.SimpleBean;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import org.apache.commons.logging.Log;

public class BrowseProcessPanel extends SpherePanel {
    private Log log = SphereLogger.getInstance().getLogDev();

    private final AdminPanel.LogTextArea logArea;

    private JInternalFrame browseFrame;
    private JTree browseTree;
    private DefaultMutableTreeNode browseNode;
    private DefaultTreeModel browseModel;
    private List<TreePath> expandedPaths = new ArrayList<TreePath>();

    private JPanel browseDetail;
    private JTable tableProcess;
    private List<HashMap<String,String>> currentTableProcessList = new LinkedList<HashMap<String,String>>();
    private Map<String,String> tableProcessIds = new HashMap<String, String>();

    private static final Integer tableProcessMinHeight = 1;
    /**
     * Evaluates to 12.
     */
    private static final Integer tableProcessMaxHeight = 24/2;

    private JPanel browseProcessDetail;
    private JPanel browseProcessDetailPanel;
    private JPanel browseProcessDetailButtons;
    private DefaultMutableTreeNode lastBrowsedNode;
    private TreeType currentTreeType;
    private List<TreeType> treeTypes;
    private String currentDisplayId = null;
    private ProcessDetail currentProcessDetail = null;
    private Long currentWorkspaceId;
    private String currentWorkspaceName;

    private Boolean noBrowse = false;
    private List<FilterItem> filterItems = new LinkedList<FilterItem>();
    private String forceFilter = null;

    private JLabel labelFilterLoading;
    private JButton btnSubmitFilters;
    private JButton btnStatsFilters;

    private Long lastFilterSubmitTime = 0L;
    /**
     * Minimum gap in milliseconds between two filter submissions.
     */
    private Long filterSubmitDelay = 350L;//ms

    private Boolean submitting = false;
    private Boolean submittingDetail = false;
    private Boolean initializing = true;

    private Long refreshDelay = 10000L;//ms

    private String lastSubmitType = "";
    private Object lastSubmitObject = null;
    private String sortOrder = "";
    private Integer toggleSortIndex = null;
    private Integer tableMaxElements = 1000;
    private Integer tableProcessOffset = 0;
    private Boolean keepOffset = false;
    private Boolean filtering = false;
    private JLabel lblProcessesStats = null;

    private BrowseProcessBean lastBrowseProcessBean = null;

    public Map<Long, String> currentProcessWorkspaces = new HashMap<Long, String>();
    public String currentProcessRecipe = null;
    public JButton btnToTDB = null;

    private Boolean firstLoad = true;
    private Boolean restrictFirstLoad = false;

    private JPanel processMonitorPlot = null;
    private JButton btnProcessMonitor = null;
    private Boolean autoSubmitFilters = false;

    private Integer browseSideWidth = 350;

    private boolean autoInitTree = false;

    /******************************************************************************************
     ** TREE
     ******************************************************************************************/

    private static class TreeType {
        public String label;
        public List<String> treeType;
        public List<String> treeFilters;

        @Override
        public String toString() {
            // The label is the text shown wherever a TreeType is rendered through toString.
            return this.label;
        }
    }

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
                // Returns a single space rather than null or an empty string when the leaf has no
                // value.
                return " ";
            }
        }
    }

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

    public class ProcessDetail {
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

    class BrowseProcessWorker extends SphereWorker<BrowseProcessBean, BrowseProcessBean> {

        private DefaultMutableTreeNode node;

        public BrowseProcessWorker(DefaultMutableTreeNode node) {
            this.node = node;
        }

        @Override
        public void done() {
            // This worker's node is the branch being expanded. Children are inserted through
            // browseModel so the JTree is notified.
            if (this.clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                // success: add to tree
                if (this.response.getItemsList() == null) {
                    // A null item list leaves the tree untouched, including any "..." placeholder
                    // already under node.
                    return;
                }

                // iterate on children, and add them to the current branch
                DefaultMutableTreeNode wsNode = null;
                for (BrowseProcessBean.Item item : this.response.getItemsList()) {
                    // Items without a value get no tree node at all, so they never show as a leaf
                    // or a branch.
                    if (item.getValue() == null) {
                        continue;
                    }
                    DefaultMutableTreeNode newTreeNode = new DefaultMutableTreeNode(new Leaf(item.getId(), item.getValue()));
                    browseModel.insertNodeInto(newTreeNode, this.node, this.node.getChildCount());
                    // Items whose value equals the user's workspace name preference become the
                    // node to select. If several match, the last one wins.
                    if (item.getValue().equals(Preferences.getInstance().getPreference("sphere.user.workspace_name", true))) {
                        wsNode = newTreeNode;
                    }

                    // if not a leaf, add fake node
                    if (!item.isLeaf()) {
                        // Non-leaf items get a single "..." placeholder child so the tree shows an
                        // expand handle before their children are loaded. The parent is the last
                        // child of node, which is the newTreeNode just appended.
                        browseModel.insertNodeInto(new DefaultMutableTreeNode(new Leaf("...")),
                                (DefaultMutableTreeNode)node.getChildAt(node.getChildCount() - 1), 0);
                    }
                }

                // If there are loaded nodes, remove the temporary node associated with “...”
                if(node.getChildCount() > 0) {
                    // The placeholder from the earlier expansion stays at index 0 because new
                    // children are appended after it. Only remove it when it really is the first
                    // child, so a reload of an already loaded node keeps real entries.
                    if(node.getChildAt(0).toString().equals("..."))
                        browseModel.removeNodeFromParent((DefaultMutableTreeNode)node.getChildAt(0));
                }

                // add path to the list of expanded paths
                TreePath path = new TreePath(node);
                // Every successful load appends a path, so the same path can appear more than
                // once.
                expandedPaths.add(path);

                // so now, we'll get a parent node with its children expanded
                browseTree.expandPath(path);

                // select the user's workspace node if found, otherwise the loaded node
                // (skipped during initialization)
                if (!initializing) {
                    // Selecting a node also loads its detail unless noBrowse is set. The selection
                    // is the workspace node if one matched, otherwise the node just loaded.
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
                    // The first successful load only builds the tree and clears the flag. Every
                    // later load selects a node.
                    initializing = false;
                }

                // The browse frame stays hidden until a load has succeeded at least once.
                if(! browseFrame.isVisible()) {
                    browseFrame.setVisible(true);
                }
            }
            else {
                // On a non-OK status the failure is only logged and the tree is left as it was.
                log.debug(this.clientResponse.getStatusInfo().getStatusCode() + ": " + this.clientResponse.getStatusInfo());
                log.debug(this.errorResponse);
            }
        }
    }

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
                // The browse listing is refreshed before the detail labels are patched.
                relaunchBrowseDir();
                // Params 0 and 1 are maps from field name to component: the displayed info labels
                // and the edit fields. Copying the edited values into the labels makes the detail
                // view match the update. The lookups use the keys "reference", "status" and
                // "user".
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
                        // The status label gets the enum label converted for display, and also the
                        // item's icon when it has one.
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
            // With a log area, the title and message are appended as two separate entries and no
            // dialog is shown. Without one, a modal dialog reports the result.
            if (this.logArea != null) {
                this.logArea.append(title);
                this.logArea.append(msg);
            }
            else {
                JOptionPane.showMessageDialog(null, msg, title, option);
            }
        }
    }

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
                // After a delete, the listing of the last browsed node is reloaded and the detail
                // panel is emptied. currentDisplayId and currentProcessDetail are reset so nothing
                // refers to the deleted process.
                displayBrowseDetailDir(lastBrowsedNode);
                browseProcessDetailPanel.removeAll();
                browseProcessDetailPanel.repaint();
                currentDisplayId = null;
                currentProcessDetail = new ProcessDetail();
            }
            else {
                title = "Process not deleted";
                String cause = this.errorResponse;
                option = JOptionPane.ERROR_MESSAGE;
                // A server error containing "Cannot delete" is replaced with a message about
                // outputs already used as input. Any other error text is shown as received.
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
                // On success only this process is reloaded, through reloadSoft.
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

    class GridLogProcessWorker extends SphereWorker<SimpleBean, SimpleBean> {

        private final String processId;
        private final JButton button;
        private final String type;

        GridLogProcessWorker(String processId) {
            // The default reads the stdout log and has no button to disable.
            this(processId, null, "stdout");
        }

        GridLogProcessWorker(String processId, JButton button, String type) {
            this.processId = processId;
            this.button = button;
            this.type = type;
        }

        /**
         * Disables the button that triggered the request so it cannot be clicked again until
         * doAfter re-enables it.
         */
        protected Boolean doBefore() {
            if (this.button != null) {
                this.button.setEnabled(false);
            }
            return true;
        }

        @Override
        public void done() {
            if (this.clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                // Each successful request opens a new 1000x600 internal frame, so repeated
                // requests give separate windows.
                JInternalFrame logFrame = desktopPane.addInternalFrame(
                        "Process " + this.processId + " " + this.type + " log",
                        SphereApp.getIcon("application_xp_terminal"), 1000,
                        600, true);

                JScrollPane scrollPane = new JScrollPane();
                scrollPane.setBorder(null);
                logFrame.getContentPane().add(scrollPane, BorderLayout.CENTER);

                JTextArea logArea = new JTextArea();
                logArea.setEditable(false);
                // Style 0 is Font.PLAIN.
                logArea.setFont(new Font("Bitstream Vera Sans Mono", 0, 12));
                logArea.setWrapStyleWord(true);
                logArea.setLineWrap(true);
                scrollPane.setViewportView(logArea);

                logArea.setText(this.response.getEntry("log"));
                // Moves the caret back to the start so the view opens at the top of the log rather
                // than at its end.
                logArea.setCaretPosition(0);
            }
            else {
                String message = this.errorResponse;
                // A "404" in the error text is rewritten. For stderr it means no such log was
                // produced. For any other type it means the log is no longer available.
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
}
