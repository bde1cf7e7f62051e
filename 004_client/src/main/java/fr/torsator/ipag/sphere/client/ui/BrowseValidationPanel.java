/*
 * Lets a user browse processing runs held on a server through a lazily filled tree, list the runs
 * under a chosen node in a table, and inspect one run in detail with its info, log, inputs,
 * outputs and options. Expanding a node posts its path and the current tree type to the
 * browse_process endpoint, and BrowseValidationWorker adds the returned children under it.
 * Clicking a node posts to browse_process_data, and BrowseProcessDataWorker fills the process
 * table and the frame title count. Clicking a table row posts the run id to detail_process_data,
 * and BrowseProcessDetailWorker builds the task panes. Every request reads currentTreeType, so it
 * must be set before the first request; the combo box selection in the constructor sets it, while
 * lastBrowsedNode, expandedPaths and browseModel are shared by the listeners and workers.
 */
package fr.torsator.ipag.sphere.client.ui;

import com.sun.jersey.api.client.ClientResponse;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.api.SphereLogger;
import fr.torsator.ipag.sphere.client.exception.InvalidStringException;
import fr.torsator.ipag.sphere.client.ui.drawing.ExecutionStatut;
import fr.torsator.ipag.sphere.client.ui.drawing.ValidationStatus;
import fr.torsator.ipag.sphere.client.ui.validation.FileManagementButtonPanel;
import fr.torsator.ipag.sphere.client.ui.validation.ProcessManagementButtonPanel;
import fr.torsator.ipag.sphere.client.util.SphereTreeCellRenderer;
import fr.torsator.ipag.sphere.client.util.SphereUtils;
import fr.torsator.ipag.sphere.client.util.TableFactory;
import fr.torsator.ipag.sphere.client.util.TaskPaneFactory;
import fr.torsator.ipag.sphere.client.worker.FitsFileDetailsWorker;
import fr.torsator.ipag.sphere.client.worker.SphereWorker;
import fr.torsator.ipag.sphere.common.util.SphereStringUtils;
import fr.torsator.ipag.sphere.object.BrowseBean;
import fr.torsator.ipag.sphere.object.BrowseProcessBean;
import fr.torsator.ipag.sphere.object.MessageStatusBean;
import fr.torsator.ipag.sphere.object.SimpleBean;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.logging.Log;
import org.jdesktop.swingx.JXTaskPaneContainer;
import org.jdesktop.swingx.VerticalLayout;

/**
 * This Validation browse panel
 */
public class BrowseValidationPanel extends SpherePanel {
  /**
   * Developer logger; the workers write the status and error body of failed responses to it.
   */
  private Log log = SphereLogger.getInstance().getLogDev();

  /**
   * Held per panel, so each panel's file tables show the menu built by that panel.
   */
  private JPopupMenu fileDetailMenu;

  // Frame (the supra container)
  private JInternalFrame browseFrame;

  // Tree to browse the saved sphere data
  private JTree browseTree;
  /**
   * Root of the current tree model; initTree replaces both it and browseModel on every rebuild, so
   * nodes held from an earlier rebuild belong to a discarded model.
   */
  private DefaultMutableTreeNode browseNode;
  /**
   * Model through which the workers insert and remove nodes, so that the tree view is notified of
   * each change.
   */
  private DefaultTreeModel browseModel;
  /**
   * Paths whose children have already been requested; the will-expand listener skips any path
   * listed here, so each node is fetched at most once until initTree clears the list.
   */
  private List<TreePath> expandedPaths = new ArrayList<TreePath>();

  /**
   * Right-hand side of the frame: the process table above the process detail, placed in a vertical
   * split by initBrowseDetail.
   */
  private JPanel browseDetail;
  private JTable tableProcess;
  /**
   * Smallest and largest number of table rows the process table scroll area is sized for;
   * setBrowseDetailList clamps the row count between these two values when it computes the height.
   */
  private static Integer tableProcessMinHeight = 1;
  private static Integer tableProcessMaxHeight = 12;
  /**
   * Holds browseProcessDetailPanel in its centre; it is the lower component of the vertical split.
   */
  private JPanel browseProcessDetail;
  /**
   * Rebuilt by setBrowseDetailPanel with the task panes and the management buttons, and emptied
   * when the user moves to a different tree node.
   */
  private JPanel browseProcessDetailPanel;

  /**
   * Node whose process list was requested last; reload and a successful validation request its
   * list again, and changing it clears the detail panel.
   */
  private DefaultMutableTreeNode lastBrowsedNode;

  /**
   * Tree layout in use; its keys and filters go into every browse request, so a null value here
   * would fail the first request.
   */
  private TreeType currentTreeType;

  // Tree type
  private static class TreeType {
    /**
     * Text shown in the combo box, since toString returns it.
     */
    public String label;
    /**
     * Ordered keys sent as the tree type with each browse request; init may put a workspace key in
     * front of them.
     */
    public List<String> treeType;
    /**
     * Filter keys sent with each browse request; all eight combo entries built in init use the
     * same two.
     */
    public List<String> treeFilters;
    /**
     * JComboBox shows each entry through this method, so the label is what the user sees.
     */
    @Override
    public String toString() {
      return label;
    }
  }

  // List of tree type available
  private List<TreeType> treeTypes;

  // Setup Tree type list
  private void init() {
    // Builds the eight selectable layouts in the order the combo box lists them; the constructor
    // calls this before creating the combo box, because the combo box is filled from treeTypes.
    TreeType treeType;
    treeTypes = new LinkedList<TreeType>();

    // Classic treeType list
    treeType = new TreeType();
    // Each layout pairs a label with its key list; the labels list the levels in the same order as
    // the keys, which always end with PROCESS_NUMBER.
    treeType.label = "Instrument / Date / Validation status";
    treeType.treeType = Arrays.asList("INSTRUMENT", "PROCESS_DATE", "PROCESS_VALIDATION_STATUS", "PROCESS_NUMBER");
    treeType.treeFilters = Arrays.asList("FILTER_PROCESS_NEED_VALIDATION",
                                   "FILTER_PROCESS_EXCLUDE_REPROCESSED");
    treeTypes.add(treeType);

    // Put validation status first
    treeType = new TreeType();
    treeType.label = "Instrument / Validation status / Date";
    treeType.treeType = Arrays.asList("INSTRUMENT", "PROCESS_VALIDATION_STATUS", "PROCESS_DATE", "PROCESS_NUMBER");
    treeType.treeFilters = Arrays.asList("FILTER_PROCESS_NEED_VALIDATION",
                                   "FILTER_PROCESS_EXCLUDE_REPROCESSED");
    treeTypes.add(treeType);

    treeType = new TreeType();
    treeType.label = "Instrument / Date / Validation status / Recipe";
    treeType.treeType = Arrays.asList("INSTRUMENT", "PROCESS_DATE", "PROCESS_VALIDATION_STATUS", "RECIPE", "PROCESS_NUMBER");
    treeType.treeFilters = Arrays.asList("FILTER_PROCESS_NEED_VALIDATION",
                                   "FILTER_PROCESS_EXCLUDE_REPROCESSED");
    treeTypes.add(treeType);

    treeType = new TreeType();
    treeType.label = "Instrument / Date / Validation status / Workflow";
    treeType.treeType = Arrays.asList("INSTRUMENT", "PROCESS_DATE", "PROCESS_VALIDATION_STATUS", "WORKFLOW", "PROCESS_NUMBER");
    treeType.treeFilters = Arrays.asList("FILTER_PROCESS_NEED_VALIDATION",
                                   "FILTER_PROCESS_EXCLUDE_REPROCESSED");
    treeTypes.add(treeType);

    treeType = new TreeType();
    treeType.label = "Instrument / Date";
    treeType.treeType = Arrays.asList("INSTRUMENT", "PROCESS_DATE", "PROCESS_NUMBER");
    treeType.treeFilters = Arrays.asList("FILTER_PROCESS_NEED_VALIDATION",
                                   "FILTER_PROCESS_EXCLUDE_REPROCESSED");
    treeTypes.add(treeType);

    treeType = new TreeType();
    treeType.label = "Validation status / Date";
    treeType.treeType = Arrays.asList("PROCESS_VALIDATION_STATUS", "PROCESS_DATE", "PROCESS_NUMBER");
    treeType.treeFilters = Arrays.asList("FILTER_PROCESS_NEED_VALIDATION",
                                   "FILTER_PROCESS_EXCLUDE_REPROCESSED");
    treeTypes.add(treeType);

    treeType = new TreeType();
    treeType.label = "Instrument / User / Validation status";
    treeType.treeType = Arrays.asList("INSTRUMENT", "USER_EMAIL", "PROCESS_VALIDATION_STATUS", "PROCESS_NUMBER");
    treeType.treeFilters = Arrays.asList("FILTER_PROCESS_NEED_VALIDATION",
                                   "FILTER_PROCESS_EXCLUDE_REPROCESSED");
    treeTypes.add(treeType);

    treeType = new TreeType();
    treeType.label = "Instrument / Date / User / Validation status";
    treeType.treeType = Arrays.asList("INSTRUMENT", "PROCESS_DATE", "USER_EMAIL", "PROCESS_VALIDATION_STATUS", "PROCESS_NUMBER");
    treeType.treeFilters = Arrays.asList("FILTER_PROCESS_NEED_VALIDATION",
                                   "FILTER_PROCESS_EXCLUDE_REPROCESSED");
    treeTypes.add(treeType);

    // Append workspace id
    if (SphereApp.getInstance().getWorkspaceId() != null) {
      // When a workspace is open, every layout gets CURRENT_WORKSPACE as its first key;
      // ListUtils.union returns a new list with the first list's items before the second's, giving
      // for example CURRENT_WORKSPACE, INSTRUMENT, PROCESS_DATE, PROCESS_VALIDATION_STATUS,
      // PROCESS_NUMBER.
      for (TreeType t : treeTypes) {
        if (t.treeType != null)
          t.treeType = ListUtils.union(Arrays.asList("CURRENT_WORKSPACE"), t.treeType);
      }
    }
  }

  /**
   * Id of the run shown in the detail panel, taken from the info section; it is reset whenever the
   * detail panel is cleared or rebuilt.
   */
  private String currentDisplayId = null;
  /**
   * Button panel of the most recently built output section; fileManagementMouseListener passes it
   * the file id and path of the clicked row.
   */
  private FileManagementButtonPanel fileManagement;

  /**
   * Workspace id and name are read once, when the panel is created; the name is handed to the tree
   * cell renderer.
   */
  private Long currentWorkspaceId = SphereApp.getInstance().getWorkspaceId();
  private String currentWorkspaceName = SphereApp.getInstance().getWorkspaceName();
  /**
   * Leaf data for the tree item
   */
  public class Leaf {
    /**
     * Server id of the tree item; when it is set, nodeToFilepath writes it into request paths in
     * place of the displayed value.
     */
    public Long id;
    /**
     * Displayed value of the tree item; the placeholder nodes hold the string "..." here.
     */
    public Object value;

    /**
     * Used for the "..." placeholder nodes, which carry no id.
     */
    public Leaf(Object value) {
      this.value = value;
    }

    public Leaf(Long id, Object value) {
      this.id = id;
      this.value = value;
    }

    /**
     * A null value renders as a single space, so a tree row is never blank.
     */
    @Override
    public String toString() {
      if (value != null)
        return value.toString();
      return " ";
    }
  }

  /*
   * Browse Workers
   */
  class BrowseValidationWorker extends SphereWorker<BrowseProcessBean, BrowseProcessBean> {
    /**
     * Node that was asked for; the returned children are inserted under it.
     */
    private DefaultMutableTreeNode node;
    /**
     * The node must be in browseModel, because insertNodeInto and removeNodeFromParent act on that
     * model.
     */
    public BrowseValidationWorker(DefaultMutableTreeNode node) {
      this.node = node;
    }

    @Override
    public void done() {
      if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
        // A successful reply without an item list leaves the node as it is, still holding its
        // "..." placeholder.
        if (response.getItemsList() == null)
          return;

        for (BrowseProcessBean.Item item : response.getItemsList()) {

          // A branch item gets its own "..." child so that the tree shows an expand handle for it;
          // expanding it later fetches its real children.
          if (!item.isLeaf()) {
            browseModel.insertNodeInto(new DefaultMutableTreeNode(new Leaf(item.getId(), item.getValue())), node, node.getChildCount());
            browseModel.insertNodeInto(new DefaultMutableTreeNode(new Leaf("...")),
                                       (DefaultMutableTreeNode)node.getChildAt(node.getChildCount() - 1),
                                       0);
          } else {
            // A leaf item is added without a placeholder, and the process list of the expanded
            // node is requested again for each leaf item in the reply.
            browseModel.insertNodeInto(new DefaultMutableTreeNode(new Leaf(item.getId(), item.getValue())), node, node.getChildCount());
            displayBrowseDetailDir(node);
          }
        }
        // New children are appended after the placeholder, so it is still at index 0; it is
        // removed once the real children are in place. With no children returned, nothing is
        // removed.
        if (node.getChildCount() > 0 && node.getChildAt(0).toString().equals("..."))
          browseModel.removeNodeFromParent((DefaultMutableTreeNode)node.getChildAt(0));

        // A path made from the node alone; for the root inserted by initTree it equals the tree's
        // own root path, so the expansion it triggers finds the path in expandedPaths and sends no
        // second request.
        TreePath path = new TreePath(node);
        expandedPaths.add(path);
        browseTree.expandPath(path);

        // The frame may have been hidden; it is shown again once data has arrived.
        if (!browseFrame.isVisible())
          browseFrame.setVisible(true);

      } else {
        // Any other status is only logged, so the node keeps its "..." placeholder and
        // expandedPaths still lists it.
        log.debug(clientResponse.getStatusInfo().getStatusCode() + ": " + clientResponse.getStatusInfo());

        log.debug(errorResponse);
      }
    }
  }

  /**
   * Receives the runs under a node as a list of string maps and shows them in the process table.
   */
  class BrowseProcessDataWorker extends SphereWorker<BrowseProcessBean, SimpleBean> {
    @Override
    public void done() {
      if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
        // The table is refilled first; the title count below is derived from the same list.
        setBrowseDetailList(response.getMapList());

        /** Number in frame title **/
        String title = browseFrame.getTitle();
        Integer nbItems = response.getMapList().size();
        // A count of 1000 or more gets a plus sign, so 1500 rows give "(1500+)" and 25 rows give
        // "(25)".
        String nbItemsLabel = "(" + nbItems + ((nbItems >= 1000) ? "+" : "") + ")";
        Matcher m = Pattern.compile("^(.*) (\\(\\d+\\+?\\))$").matcher(title);
        // For a title "Validation Browse (25)" with a new count of 3 the title becomes "Validation
        // Browse (3)"; with a count of 1 or 0 it becomes "Validation Browse", so the count only
        // appears for two or more runs.
        if (m.matches()) {
          if (nbItems > 1)
            browseFrame.setTitle(m.group(1) + " " + nbItemsLabel);
          else
            browseFrame.setTitle(m.group(1));
        } else {
          // A title without a count yet, such as "Validation Browse", gets one appended when there
          // are two or more runs and otherwise stays unchanged.
          if (nbItems > 1)
            browseFrame.setTitle(title + " " + nbItemsLabel);
          else
            browseFrame.setTitle(title);
        }

      } else {
        // Any status other than OK is only logged, and the table keeps its earlier rows.
        log.debug(clientResponse.getStatusInfo().getStatusCode() + ": " + clientResponse.getStatusInfo());

        log.debug(errorResponse);
      }
    }
  }

  /**
   * Receives the detail of one run, sent as several parts, one part per section.
   */
  class BrowseProcessDetailWorker extends SphereWorker<SimpleBean, SimpleBean> {
    @Override
    public void done() {
      // Every part in responses is cast to SimpleBean and gathered in order, because
      // setBrowseDetailPanel builds one section per part.
      if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
        List<SimpleBean> resp = new LinkedList<SimpleBean>();

        for (Object r : responses)
          resp.add((SimpleBean)r);

        setBrowseDetailPanel(resp);

      } else {
        // Any status other than OK is only logged, and the detail panel keeps what it showed
        // before.
        log.debug(clientResponse.getStatusInfo().getStatusCode() + ": " + clientResponse.getStatusInfo());

        log.debug(errorResponse);
      }
    }
  }

  /**
   * Shows the outcome of a validation request in a dialog.
   */
  class ValidationProcessWorker extends SphereWorker<SimpleBean, MessageStatusBean> {
    @Override
    public void done() {
      if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
        // A reply with a message is treated as a warning, and neither the list nor the tree is
        // reloaded.
        if (response.getMessage() != null) {
          JOptionPane.showMessageDialog(SphereApp.getFrame(),
                                        response.getMessage(),
                                        "Validation Warning",
                                        JOptionPane.WARNING_MESSAGE);
        } else {
          // Only a reply without a message counts as success; the list of the last browsed node
          // and the whole tree are then reloaded so that the new validation status shows.
          JOptionPane.showMessageDialog(SphereApp.getFrame(),
                                        "Validation success",
                                        "Validation info",
                                        JOptionPane.INFORMATION_MESSAGE);
          
          // Reload process list
          displayBrowseDetailDir(lastBrowsedNode);
          // Reload tree

          initTree();
        }
      } else if (clientResponse.getStatus() == ClientResponse.Status.INTERNAL_SERVER_ERROR.getStatusCode()) {

        // A 500 status gets its own error dialog; every other status is only logged.
        JOptionPane.showMessageDialog(SphereApp.getFrame(),
                                      "Unexpected exception has been raised from the server",
                                      "Validation Error",
                                      JOptionPane.ERROR_MESSAGE);
      } else {
        log.debug(clientResponse.getStatusInfo().getStatusCode() + ": " + clientResponse.getStatusInfo());

        log.debug(errorResponse);
      }
    }
  }

  // Empty constructor
  public BrowseValidationPanel() {
    // All nulls: the panel creates its own desktop, shows the tree, and uses the default title,
    // size and frame flags.
    this(null, null, null, null, null, null, null, null, null);
  }

  public BrowseValidationPanel(Long processId) {
    // Opens one run by id, with the tree hidden; the constructor sees a Long filter and loads that
    // run directly.
    this(null, processId, true, null, null, null, null, null, null);
  }

  /**
   * Constructor
   * 
   * @param delegatePane
   *          Use this desktop pane
   * @param processFilter
   *          Display the Browse window with the provided filter
   * @param noBrowse
   *          Hide the browse tree
   * @param frameTitle
   *          Frame title
   * @param frameIcon
   *          Frame icon
   * @param frameDimension
   *          Frame dimension
   * @param frameAutoBounds
   *          Frame auto bound
   * @param frameClosable
   *          Frame closable status
   * @param frameMaximised
   *          Frame maximised status
   */
  public BrowseValidationPanel(SphereDesktopPane delegatePane,
                         Object processFilter,
                         Boolean noBrowse,
                         String frameTitle,
                         Icon frameIcon,
                         Dimension frameDimension,
                         Boolean frameAutoBounds,
                         Boolean frameClosable,
                         Boolean frameMaximised) {

    // Must run first: the combo box below is built from treeTypes.
    init();
    setLayout(new BorderLayout(0, 0));

    // A null noBrowse means the tree is shown.
    noBrowse = (noBrowse == null) ? false : noBrowse;

    // Setup Desktop
    if (delegatePane != null) {
      // A supplied desktop pane is used as given and is not added to this panel; otherwise a new
      // one fills this panel's centre.
      desktopPane = delegatePane;
    } else {
      desktopPane = new SphereDesktopPane();
      add(desktopPane, BorderLayout.CENTER);
      desktopPane.setxOffset(6);
      desktopPane.setyOffset(6);
    }

    // Setup Frame
    browseFrame = desktopPane.addInternalFrame((frameTitle != null) ? frameTitle : "Validation Browse",
                                               (frameIcon != null) ? frameIcon : null,
                                               (frameDimension != null) ? frameDimension.width : 1000,
                                               (frameDimension != null) ? frameDimension.height : 600,
                                               (frameAutoBounds != null) ? frameAutoBounds : true);

    // The frame defaults to the title "Validation Browse", 1000 by 600, with auto bounds on.
    browseFrame.setVisible(true);

    // By default the frame cannot be closed.
    browseFrame.setClosable((frameClosable != null) ? frameClosable : false);

    // By default the frame is maximised; a vetoed change is printed and the frame keeps its size.
    try {
      browseFrame.setMaximum((frameMaximised != null) ? frameMaximised : true);
    } catch (PropertyVetoException e) {
      e.printStackTrace();
    }

    // Setup Tree
    browseTree = new JTree();
    // The renderer is told the workspace name captured when the panel was created.
    browseTree.setCellRenderer(new SphereTreeCellRenderer().addCustomizer("workspace_name", currentWorkspaceName));

    // Fetches a node's children when it is about to open, and never vetoes an expansion.
    browseTree.addTreeWillExpandListener(new TreeWillExpandListener() {
      @Override
      public void treeWillExpand(TreeExpansionEvent e) throws ExpandVetoException {
        // A node already fetched is opened with the children it has.
        if (expandedPaths.contains(e.getPath()))
          return;
        // The path is recorded before the request is sent, so opening the node again while the
        // reply is pending sends no second request.
        expandedPaths.add(e.getPath());
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.getPath().getLastPathComponent();

        BrowseProcessBean bBean = new BrowseProcessBean();
        // The request names the node by its path below the root, such as "/IRDIS/7", together with
        // the current layout's keys and filters.
        bBean.setExplorePath(BrowseValidationPanel.nodeToFilepath(node));
        bBean.setTreeType(currentTreeType.treeType);
        bBean.setTreeFilters(currentTreeType.treeFilters);

        // The worker inserts the reply's children under this node.
        new BrowseValidationPanel.BrowseValidationWorker(node).setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")
                                                                          + "/process/browse_process")
                                                              .getEntityAs(BrowseProcessBean.class)
                                                              .doPost(bBean)
                                                              .execute();
      }

      // Collapsing needs no action; the fetched children stay in the model.
      @Override
      public void treeWillCollapse(TreeExpansionEvent e) throws ExpandVetoException {
      }
    });
    browseTree.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // Only single clicks load a process list; each one sends a new request.
        if (e.getClickCount() == 1) {
          JTree tree = (JTree)e.getSource();
          TreePath path = tree.getClosestPathForLocation(e.getX(), e.getY());
          DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();

          // A node labelled like "12 process" that has no children lists the runs of its parent
          // instead, so the table shows that parent's runs.
          if (node.toString().matches("^\\d+ process$") && node.getChildCount() == 0)
            displayBrowseDetailDir((DefaultMutableTreeNode)node.getParent());
          else
            displayBrowseDetailDir(node);
        }
      }
    });
    // The tree column is held at a fixed width of 300 pixels.
    JScrollPane browseTreeScroll = new JScrollPane();
    browseTreeScroll.setBorder(null);
    browseTreeScroll.setViewportView(browseTree);
    browseTreeScroll.setSize(new Dimension(300, 0));
    browseTreeScroll.setMinimumSize(new Dimension(300, 0));
    browseTreeScroll.setMaximumSize(new Dimension(300, Integer.MAX_VALUE));

    // Browse tree panel
    // -- Bottom buttons panel
    JPanel browsePanelButtons = new JPanel();
    browsePanelButtons.setLayout(new FlowLayout(FlowLayout.TRAILING));
    browsePanelButtons.setBackground(Color.WHITE);

    // -- Refresh button
    JButton btnRefresh = new JButton("");
    // Icon-only button; the tooltip gives its meaning.
    btnRefresh.setIcon(SphereApp.getIcon("refresh"));
    btnRefresh.setToolTipText("Refresh");
    btnRefresh.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Rebuilds the tree from the root with the current layout, discarding what was expanded.
        initTree();
      }
    });

    // -- Tree filter combo box ('treeType')
    JComboBox<TreeType> treeTypeCombo = new JComboBox<TreeType>(treeTypes.toArray(new TreeType[0]));
    // Switches the tree layout chosen in the combo box.
    treeTypeCombo.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        TreeType treeType = (TreeType)((JComboBox<?>)e.getSource()).getSelectedItem();
        // Choosing the layout already in use does nothing; any other choice rebuilds the tree.
        if (!treeType.equals(currentTreeType)) {
          currentTreeType = treeType;
          initTree();
        }
      }
    });
    // Selecting the first entry fires the listener above; with currentTreeType still null it sets
    // the first layout and builds the tree, which is what makes currentTreeType non-null for every
    // later request.
    treeTypeCombo.setSelectedIndex(0);

    // Combo box and refresh button sit under the tree, aligned to the trailing edge.
    browsePanelButtons.add(treeTypeCombo);
    browsePanelButtons.add(btnRefresh);

    JPanel browsePanel = new JPanel();
    browsePanel.setLayout(new BorderLayout());
    browsePanel.add(browseTreeScroll, BorderLayout.CENTER);
    browsePanel.add(browsePanelButtons, BorderLayout.SOUTH);

    browseDetail = new JPanel();
    browseDetail.setLayout(new BorderLayout());

    // With the tree shown, tree and detail share a horizontal split; otherwise the detail fills
    // the frame alone.
    if (!noBrowse) {
      JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
      splitPane.setLeftComponent(browsePanel);
      splitPane.setRightComponent(browseDetail);

      browseFrame.getContentPane().add(splitPane, BorderLayout.CENTER);
    } else {
      browseFrame.getContentPane().add(browseDetail, BorderLayout.CENTER);
    }

    // Init fileDetail popup

    fileDetailMenu = new JPopupMenu();
    // One popup per panel, shared by all file tables of the detail view; fileMouseListener updates
    // its items before showing it.
    fileDetailMenu.setBorder(new EmptyBorder(2, 0, 2, 0));
    fileDetailMenu.setVisible(false);

    // File detail menu
    getAction("SphereDataDetailAction").putValue("panel", desktopPane);
    // The data detail action is told which desktop pane to use before it is added to the menu.
    fileDetailMenu.add(getAction("SphereDataDetailAction"));

    // File fits detail menu
    JMenuItem fitsDetailMenuItem = new JMenuItem("Show FITS details");
    // The file path arrives as the action command, which fileMouseListener sets on the item before
    // the menu is shown; true restricts the FITS keywords.
    fitsDetailMenuItem.addActionListener(event -> displayBrowseFitsDetailFile(event.getActionCommand(), true));
    fileDetailMenu.add(fitsDetailMenuItem);
    
    JMenuItem fitsFullDetailMenuItem = new JMenuItem("Show FITS full details");
    // Same request with false, so no keyword restriction is sent.
    fitsFullDetailMenuItem.addActionListener(event -> displayBrowseFitsDetailFile(event.getActionCommand(), false));
    fileDetailMenu.add(fitsFullDetailMenuItem);


    // Must run before the filter block below, because that block uses tableProcess.
    initBrowseDetail();

    // If process Id is not null, display the process properties into the module frame
    if (processFilter != null && processFilter instanceof Long) {
      // A layout with the single key PROCESS_ID is made the current one; it is added to treeTypes
      // after the combo box was built, so the combo box does not offer it.
      TreeType treeType = new TreeType();
      treeType.label = "ID";
      treeType.treeType = Arrays.asList("PROCESS_ID");
      treeTypes.add(treeType);
      currentTreeType = treeType;

      // The id itself is sent as the explore path, for example "42", with no leading slash, and
      // lastBrowsedNode is left unchanged.
      displayBrowseDetailDir(processFilter.toString());
      // Row 0 is selected at once, before the list reply has arrived.
      tableProcess.getSelectionModel().setSelectionInterval(0, 0);
      // The run detail is requested directly by id instead of waiting for a table click.
      displayBrowseDetailProcess(processFilter.toString());
    }
  }
  
  /**
   * Display the browse table process 
   */
  protected void initBrowseDetail() {
    // Builds the process table in its scroll pane with the detail area below; the twelve columns
    // are in the same order as the twelve values that setBrowseDetailList passes to addRow, and
    // the two must be changed together.
    JScrollPane tableProcessScroll = new JScrollPane();

    tableProcess = new TableFactory().column("ID", null, "-60,+100,60", TableFactory.ColumnType.LONG)
                                     .column("Batch ID", null, "-10,+60", TableFactory.ColumnType.LONG)
                                     .column("Process date", null, "-50,+150,150")
                                     .column("Observation date", null, "-50,+150,150")
                                     .column("Recipe", null, "-50,75")
                                     .column("Version", null, "-10,+60", TableFactory.ColumnType.SMART)
                                     .column("Workflow", null, "-50,75")
                                     .column("User",null,"-40,80")
                                     .column("Status",null,"=45","sphere icon","center")
                                     .column("Validation status",null,"=45","sphere icon","center")
                                     .column("Iteration",null,"=0","sphere icon","center")
                                     .column("Waiting producer validation",null,"=0")
                                     .addMouseListener(new MouseAdapter() {
                                       @Override
                                       public void mouseClicked(MouseEvent e) {
                                         // Every click is passed on; displayBrowseDetailProcess
                                         // decides whether to load anything.
                                         displayBrowseDetailProcess(e);
                                       }
                                     })
                                     .tableDisplayLines(tableProcessMinHeight, tableProcessMaxHeight)
                                     .initScrollTable(tableProcessScroll)
                                     .createTable();
    
    // browseProcessDetail only frames browseProcessDetailPanel, which is the part that is cleared
    // and refilled.
    browseProcessDetail = new JPanel();
    browseProcessDetail.setLayout(new BorderLayout(0, 0));

    browseProcessDetailPanel = new JPanel();
    browseProcessDetail.add(browseProcessDetailPanel, BorderLayout.CENTER);
    browseProcessDetailPanel.setLayout(new BorderLayout());
    
    // setBrowseDetailList reaches this split through the table's scroll pane to move the divider,
    // so the table must stay the upper component of it.
    JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    splitPane.setLeftComponent(tableProcessScroll);
    splitPane.setRightComponent(browseProcessDetail);

    browseDetail.add(splitPane, BorderLayout.CENTER);
  }

  /**
   * Display the browse table process list
   * @param map
   */
  protected void setBrowseDetailList(List<HashMap<String, String>> map) {
    // Replaces the table's rows with the given maps and sizes the table area to the row count.
    DefaultTableModel model = (DefaultTableModel)tableProcess.getModel();
    // The table's parent is the viewport and the viewport's parent is the scroll pane that
    // initScrollTable set up.
    JScrollPane tableProcessScroll = (JScrollPane)tableProcess.getParent().getParent();

    // All earlier rows, including the padding rows, are dropped before the new ones are added.
    model.setRowCount(0);
    String validationStatusIcon=null;

    // Only these statuses get an icon path such as "validation/rejected"; any other status leaves
    // the cell null.
    List<String> validationStatusToIconify = Arrays.asList("validated","rejected","to_validate","no_need","to_reprocess","reprocessed","calibration_rejected","temporary");
    for (HashMap<String, String> m : map){
      validationStatusIcon=null;
      if (validationStatusToIconify.contains(m.get("validation_status")))
        validationStatusIcon="validation/"+m.get("validation_status");
      // A run still to validate that waits for its data producer gets the icon
      // "validation/waiting_producer_validation" instead of "validation/to_validate".
      if (m.get("validation_status").equals("to_validate") && m.get("waiting_producer_validation").equals("true"))
        validationStatusIcon="validation/"+"waiting_producer_validation";

      model.addRow(new String[] { m.get("id"),
                                  m.get("batch_id"),
                                  m.get("start_time"),
                                  m.get("observation_date"),
                                  m.get("recipe_name"),
                                  m.get("pipeline_version"),
                                  m.get("workflow_name"),
                                  (m.get("user_display") != null) ? m.get("user_display") : m.get("user_email"),
                                  m.get("status"),
                                  validationStatusIcon,
                                  m.get("is_standard"),
                                  m.get("waiting_producer_validation"),
                                  });
    }

    /* Set Display table size */
    if (model.getRowCount() < tableProcessMinHeight)
      model.setRowCount(tableProcessMinHeight);
    // An empty list is padded to one blank row, and the height uses the row count clamped to 1
    // through 12 plus 22 pixels; with 16 pixel rows, 30 runs give 22 + 16 * 12 = 214 and 3 runs
    // give 22 + 16 * 3 = 70.
    int tHeight = 22 + tableProcess.getRowHeight() * Math.min(tableProcessMaxHeight, Math.max(tableProcessMinHeight, model.getRowCount()));

    // The table can shrink to one row but never grow past the computed height.
    tableProcessScroll.setMinimumSize(new Dimension(0, 22 + tableProcess.getRowHeight() * tableProcessMinHeight));
    tableProcessScroll.setMaximumSize(new Dimension(Integer.MAX_VALUE, tHeight));
    // The split divider is then placed one pixel below that height, so the detail gets the rest of
    // the space.
    tableProcessScroll.setPreferredSize(new Dimension(0, tHeight));

    ((JSplitPane)tableProcessScroll.getParent()).setDividerLocation(tHeight + 1);
  }

  /**
   * Create the view for browse table process detail
   * 
   * @param response
   */
  protected void setBrowseDetailPanel(List<SimpleBean> response) {
    // Everything shown for the previous run is removed before the new sections are built.
    browseProcessDetailPanel.removeAll();
    // Reset here; only an info section sets it again.
    currentDisplayId = null;

    // -- Main List Container
    JScrollPane taskPaneContainerScroll = new JScrollPane();
    taskPaneContainerScroll.setBorder(null);

    // One container stacks all sections, two pixels apart, inside a scroll pane.
    JXTaskPaneContainer taskPaneContainer = new JXTaskPaneContainer();
    taskPaneContainer.setBorder(new EmptyBorder(2, 2, 0, 2));
    ((VerticalLayout)taskPaneContainer.getLayout()).setGap(2);

    // Only the scroll pane goes into the panel's centre; the management buttons go to its south
    // edge at the end.
    taskPaneContainerScroll.setViewportView(taskPaneContainer);
    browseProcessDetailPanel.add(taskPaneContainerScroll, BorderLayout.CENTER);

    // prepare right click on input / output tables
    MouseListener fileMouseListener = new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // The clicked row comes from the point of the click; columns are found by header name and
        // their model index is converted to a view index, so the lookups still work if columns are
        // reordered.
        JTable table = (JTable)e.getSource();
        Object fileId = table.getValueAt(table.rowAtPoint(e.getPoint()), table.convertColumnIndexToView(table.getColumn("File ID").getModelIndex()));
        // The file path is the Directory cell, a slash and the File name cell; the Directory
        // column is kept in the table data even though it is not meant to be seen.
        String filePath = table.getValueAt(table.rowAtPoint(e.getPoint()), table.convertColumnIndexToView(table.getColumn("Directory").getModelIndex())) 
                            + "/" 
                            + table.getValueAt(table.rowAtPoint(e.getPoint()), table.convertColumnIndexToView(table.getColumn("File name").getModelIndex()));

        // The clicked file is stored on the action and on the two FITS menu items before the menu
        // can be used, so every menu choice acts on this row.
        getAction("SphereDataDetailAction").putValue("data_id", fileId);
        SphereUtils.findMenuItem(fileDetailMenu, "Show FITS details").setActionCommand(filePath);
        SphereUtils.findMenuItem(fileDetailMenu, "Show FITS full details").setActionCommand(filePath);

        // A right click opens the popup; a left double click opens the data detail at once; a
        // single left click only updates the stored file.
        if (SwingUtilities.isRightMouseButton(e)) 
          fileDetailMenu.show(e.getComponent(), e.getX(), e.getY());
        else if (e.getClickCount() == 2)
          getAction("SphereDataDetailAction").actionPerformed(null);
      }
    };

    MouseListener fileManagementMouseListener = new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // Output tables only: the clicked row's File ID cell, read as a string and parsed to a
        // Long, and its full path are handed to the output button panel.
        JTable table = (JTable)e.getSource();
        // Set File to manage
        Long fileId = Long.valueOf((String)table.getValueAt(table.rowAtPoint(e.getPoint()), table.convertColumnIndexToView(table.getColumn("File ID").getModelIndex())));
        String filePath = table.getValueAt(table.rowAtPoint(e.getPoint()), table.convertColumnIndexToView(table.getColumn("Directory").getModelIndex())) + "/" + table.getValueAt(table.rowAtPoint(e.getPoint()), table.convertColumnIndexToView(table.getColumn("File name").getModelIndex()));
        // Both values go to the panel built last, which is the one referenced by the field.
        fileManagement.setFileIdToManage(fileId);
        fileManagement.setFilePath(filePath);
      }
    };

    // Panel creation
    ExecutionStatut currentExecutionStatut = null;
    // Statuses gathered from the info section for the management buttons; the previous ones stay
    // null unless the reply fills them.
    ExecutionStatut previousExecutionStatut = null;
    ValidationStatus currentValidationStatus = null;
    ValidationStatus previousValidationStatus = null;
    
    // Each part's string names its section: info, raw_input, reduced_input, output, extra_output
    // or param; parts with any other name are skipped.
    for (SimpleBean sBean : response) {
      if (sBean.getString().equals("info")) {
        Map<String, String> values = sBean.getMap();
        // The run id is kept for the management buttons created after the loop.
        currentDisplayId = values.get("id");
        // If a status string cannot be converted, the error is printed and the statuses not yet
        // set remain null.
        try {
          currentExecutionStatut = ExecutionStatut.convert(values.get("status"));
          currentValidationStatus = ValidationStatus.convert(values.get("validation_status"));
          if (SphereStringUtils.hasText(values.get("previous_status"))) 
            previousExecutionStatut = ExecutionStatut.convert(values.get("previous_status"));
          if (SphereStringUtils.hasText(values.get("previous_validation_status")))
            previousValidationStatus = ValidationStatus.convert(values.get("previous_validation_status"));
        } catch (InvalidStringException e) {
          e.printStackTrace();    
          System.err.println("Wrong validation status found "+values.get("validation_status"));
        }
        // The user shown is the display name, else the e-mail, else nothing.
        String user = null;
        if (SphereStringUtils.hasText(sBean.getMap().get("user_display"))) 
          user = sBean.getMap().get("user_display");
        else if (SphereStringUtils.hasText(sBean.getMap().get("user_email"))) 
          user = sBean.getMap().get("user_email");
        
        // Entries whose condition fails pass null, for example the standard reduction line or a
        // duration of "00:00:00"; this pane is built with skipEmpty() and starts open.
        taskPaneContainer.add(new TaskPaneFactory().title("Info")
                                                   .icon(SphereApp.getIcon("information"))
                                                   .labelWidth(150)
                                                   .collapsed(false)
                                                   .skipEmpty()
                                                   .add("Process ID",values.get("id"))
                                                   .add("", (values.get("is_standard").equals("true"))?"This is a standard reduction":null)
                                                   .add("Status",TaskPaneFactory.iconLabelFactory(values.get("status")))
                                                   .add("Validation status",TaskPaneFactory.iconLabelFactory("validation/"+values.get("validation_status")))
                                                   .add("",(SphereStringUtils.hasText(values.get("waiting_producer_validation")) && values.get("waiting_producer_validation").equals("true"))?"Waiting for data producer validation":null)
                                                   .add("Start",values.get("start_time"))
                                                   .add("End",values.get("end_time"))
                                                   .add("Duration",(SphereStringUtils.hasText(values.get("duration")) && !values.get("duration").equals("00:00:00"))?SphereUtils.timeLabel(values.get("duration")):null)
                                                   .add("Observation date",values.get("observation_date"))
                                                   .add("Recipe name",values.get("recipe_name"))
                                                   .add("Recipe version",values.get("recipe_version"))
                                                   .add("Pipeline version",values.get("pipeline_version"))
                                                   .add("Workflow name",values.get("workflow_name"))
                                                   .add("Preset",values.get("preset_name"))
                                                   .add("User",user)
                                                   .createTaskPane());

        // The run log sits in its own section, which starts collapsed.
        taskPaneContainer.add(new TaskPaneFactory().title("Log").icon(SphereApp.getIcon("application_xp_terminal"))
                                                   .collapsed()
                                                   .addLogTextArea(null,new JTextArea(values.get("log")))
                                                   .createTaskPane());

      } else if (sBean.getString().equals("raw_input")) {
        // Raw inputs appear only when the list is non-empty; the second argument of each column is
        // the key read from each row map.
        if (sBean.getMapList() != null && sBean.getMapList().size() > 0)
          taskPaneContainer.add(new TaskPaneFactory().title("Raw Inputs").icon(SphereApp.getIcon("server_go"))
                                                     .collapsed(true)
                                                     .addScrollTable(null, new TableFactory().column("File ID", "file_id", "-60,+100,60", TableFactory.ColumnType.LONG)
                                                                                             .column("Thumb","thumbnail","=16","base64 icon","center")
                                                                                             .column("File name", "filename", "-50,150", TableFactory.ColumnType.FILENAME)
                                                                                             .column("Frame type", "frame_type", "-50,150,+250")
                                                                                             .column("RA", "ra_value", "-10,+100,80", TableFactory.ColumnType.INTEGER)
                                                                                             .column("DEC", "dec_value", "-10,+100,80", TableFactory.ColumnType.INTEGER)
                                                                                             .column("Directory", "directory", "=0", TableFactory.ColumnType.FILENAME)
                                                                                             .column("File size", "size", "-50,+120,75", TableFactory.ColumnType.FILESIZE,"hr number","right")
                                                                                             .column("Observation Date", "data_date", "-10,+140,140")
                                                                                             .column("Type", "data_type", "=45", "sphere icon", "center")
                                                                                             .column("Status", "status", "=45", "sphere icon", "center")
                                                                                             .addMouseListener(fileMouseListener)
                                                                                             .tableDisplayLines(0,10)
                                                                                             .setData(sBean.getMapList())
                                                                                             .createScrollTable())
                                                     .createTaskPane());
      } else if (sBean.getString().equals("reduced_input")) {
        // Same table as the raw inputs, except that the data_date column is headed "Process Date".
        if (sBean.getMapList() != null && sBean.getMapList().size() > 0)
          taskPaneContainer.add(new TaskPaneFactory().title("Reduced Inputs").icon(SphereApp.getIcon("server_database"))
                                                     .collapsed(true)
                                                     .addScrollTable(null, new TableFactory().column("File ID", "file_id", "-60,+100,60", TableFactory.ColumnType.LONG)
                                                                                             .column("Thumb","thumbnail","=16","base64 icon","center")
                                                                                             .column("File name", "filename", "-50,150", TableFactory.ColumnType.FILENAME)
                                                                                             .column("Frame type", "frame_type", "-50,150,+250")
                                                                                             .column("RA", "ra_value", "-10,+100,80", TableFactory.ColumnType.INTEGER)
                                                                                             .column("DEC", "dec_value", "-10,+100,80", TableFactory.ColumnType.INTEGER)
                                                                                             .column("Directory", "directory", "=0", TableFactory.ColumnType.FILENAME)
                                                                                             .column("File size", "size", "-50,+120,75", TableFactory.ColumnType.FILESIZE,"hr number","right")
                                                                                             .column("Process Date", "data_date", "-10,+140,140")
                                                                                             .column("Type", "data_type", "=45", "sphere icon", "center")
                                                                                             .column("Status", "status", "=45", "sphere icon", "center")
                                                                                             .addMouseListener(fileMouseListener)
                                                                                             .tableDisplayLines(0,10)
                                                                                             .setData(sBean.getMapList())
                                                                                             .createScrollTable())
                                                     .createTaskPane());
      } else if (sBean.getString().equals("output") || sBean.getString().equals("extra_output")) {
        // Each non-empty output section gets a new button panel, so the field ends up referring to
        // the last one built.
        if (sBean.getMapList() != null && sBean.getMapList().size() > 0) {
          fileManagement = new FileManagementButtonPanel(desktopPane,new FlowLayout(FlowLayout.TRAILING));
          // The title is derived from the section key with an "s" appended; this table takes both
          // the popup listener and the file management listener.
          taskPaneContainer.add(new TaskPaneFactory().title(SphereUtils.enumToLabel(sBean.getString(), true, true, "_") + "s")
                                                     .icon(SphereApp.getIcon("server_database"))
                                                     .collapsed(false)
                                                     .addScrollTable(null, new TableFactory().column("File ID", "file_id", "-60,+100,60", TableFactory.ColumnType.LONG)
                                                                                             .column("Thumb", "thumbnail", "=16", "base64 icon", "center")
                                                                                             .column("File name", "filename", "-50,150", TableFactory.ColumnType.FILENAME)
                                                                                             .column("Frame type", "frame_type", "-50,150,+250")
                                                                                             .column("Frame format", "frame_format", "-50,150,+150")
                                                                                             .column("RA", "ra_value", "-10,+100,80", TableFactory.ColumnType.INTEGER)
                                                                                             .column("DEC", "dec_value", "-10,+100,80", TableFactory.ColumnType.INTEGER)
                                                                                             .column("Directory", "directory", "=0", TableFactory.ColumnType.FILENAME)
                                                                                             .column("File size", "size", "-50,+120,75", TableFactory.ColumnType.FILESIZE,"hr number","right")
                                                                                             .column("Process Date", "data_date", "-10,+140,140")
                                                                                             .column("Type", "data_type", "=45", "sphere icon", "center")
                                                                                             .column("Status", "status", "=45", "sphere icon", "center")
                                                                                             .addMouseListener(fileMouseListener)
                                                                                             .addMouseListener(fileManagementMouseListener)
                                                                                             .tableDisplayLines(0,10)
                                                                                             .setData(sBean.getMapList())
                                                                                             .createScrollTable())
                                                     .add(null, fileManagement)
                                                     .createTaskPane());
        }
      } else if (sBean.getString().equals("param")) {
        // Options show name, value and default value, with no file listeners attached.
        if (sBean.getMapList() != null && sBean.getMapList().size() > 0)
          taskPaneContainer.add(new TaskPaneFactory().title("Options").icon(SphereApp.getIcon("server_database"))
                                                     .collapsed(false)
                                                     .addScrollTable(null, new TableFactory().column("ID", "id", "=1", TableFactory.ColumnType.LONG)
                                                                                             .column("Option name", "parameter_name", "-50,200")
                                                                                             .column("Value", "value", "-50,150")
                                                                                             .column("Default value", "default_value", "-50,150")
                                                                                             .tableDisplayLines(0,10)
                                                                                             .setData(sBean.getMapList())
                                                                                             .createScrollTable())
                                                     .createTaskPane());
      }
    }
    // The buttons are given this panel together with the run id and the four statuses gathered
    // above.
    browseProcessDetailPanel.add(new ProcessManagementButtonPanel(this,Long.valueOf(currentDisplayId), currentExecutionStatut, currentValidationStatus, previousExecutionStatut, previousValidationStatus), BorderLayout.SOUTH);
    
    // Needed because components were removed and added after the panel had been laid out.
    browseProcessDetailPanel.revalidate();
  }

  /*
   * Browse Display Methods
   */
  /**
   * Display fits data from a remote path
   * @param filePath the remote path of the data
   * @param restrictKeywords Reduce the FITS detail to simple data
   */
  private void displayBrowseFitsDetailFile(String filePath, Boolean restrictKeywords) {
    // Does nothing for an empty path, which is the case when a menu item is used before any file
    // row was clicked.
    if (!SphereStringUtils.hasText(filePath)) 
      return;

    BrowseBean bBean = new BrowseBean();
    // The request carries the remote path and whether the keyword list is restricted.
    bBean.setDataBrowse(filePath);
    bBean.setRestrictedFitsKeywords(restrictKeywords);

    // The worker is given the desktop pane as its source component.
    new FitsFileDetailsWorker().setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/data/detail_fits_data")
                               .setSourceComponent(desktopPane)
                               .getEntityAs(BrowseBean.class)
                               .doPost(bBean)
                               .execute();
  }

  /**
   * Display the the requested leaf content in the detail panel
   * @param node the requested node
   */
  private void displayBrowseDetailDir(DefaultMutableTreeNode node) {
    // Does nothing for a null node, as when reload runs before any node was clicked.
    if (node == null)
      return;
    BrowseProcessBean bBean = new BrowseProcessBean();
    // The node's path uses ids where the nodes have them, together with the current layout.
    bBean.setExplorePath(BrowseValidationPanel.nodeToFilepath(node));
    bBean.setTreeType(currentTreeType.treeType);
    bBean.setTreeFilters(currentTreeType.treeFilters);

    // Clean detail only if we changed leaf
    if (lastBrowsedNode != null && !node.equals(lastBrowsedNode)) {
      // The detail is cleared only when a different node is chosen, so requesting the same node
      // again, as after a validation, keeps the open run visible.
      browseProcessDetailPanel.removeAll();
      currentDisplayId = null;
    }
    // Recorded even for the same node, so reload and validation refresh this node's list.
    lastBrowsedNode = node;

    // The reply fills the table through BrowseProcessDataWorker.
    new BrowseValidationPanel.BrowseProcessDataWorker().setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")
                                                                           + "/process/browse_process_data")
                                                       .getEntityAs(SimpleBean.class)
                                                       .doPost(bBean)
                                                       .execute();
  }

  /**
   * Display the the requested leaf content in the detail panel
   * @param path the requested node
   */
  private void displayBrowseDetailDir(String path) {
    // Sends the path exactly as given and leaves lastBrowsedNode and the detail panel untouched;
    // the constructor uses it with a bare run id.
    BrowseProcessBean bBean = new BrowseProcessBean();
    bBean.setExplorePath(path);
    bBean.setTreeType(currentTreeType.treeType);
    bBean.setTreeFilters(currentTreeType.treeFilters);

    new BrowseValidationPanel.BrowseProcessDataWorker().setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")
                                                                           + "/process/browse_process_data")
                                                       .getEntityAs(SimpleBean.class)
                                                       .doPost(bBean)
                                                       .execute();
  }
  @Override
  public void reload() {
    // Reloads the list of the last node, then rebuilds the tree; the old node still yields the
    // same path, because nodeToFilepath reads only that node's own ancestors.
    displayBrowseDetailDir(lastBrowsedNode);
    initTree();
  }
  /**
   * If the user click on the process browse table, display the suitable process information
   * @param e
   */
  private void displayBrowseDetailProcess(MouseEvent e) {
    // The padding rows added by setBrowseDetailList have no ID, so clicks on them are ignored;
    // only a single click sends a request, so a double click does not load the run again.
    if (!SphereStringUtils.hasText((String)tableProcess.getValueAt(tableProcess.getSelectedRow(),
                                                                   tableProcess.convertColumnIndexToView(tableProcess.getColumn("ID").getModelIndex()))))
      return;

    // Only refresh when do a simple click ( Disable worker for double click ) 
    if (e.getClickCount() == 1)
      displayBrowseDetailProcess((String)tableProcess.getValueAt(tableProcess.getSelectedRow(),
                                                                 tableProcess.convertColumnIndexToView(tableProcess.getColumn("ID").getModelIndex())));
  }

  /**
   * Display the requested process
   * @param processId
   */
  private void displayBrowseDetailProcess(String processId) {
    // A blank id sends nothing.
    if (!SphereStringUtils.hasText(processId))
      return;

    // The run id travels as the bean's string.
    SimpleBean sBean = new SimpleBean();
    sBean.setString(processId);

    // The reply is expected as several parts, which BrowseProcessDetailWorker reads from
    // responses.
    new BrowseProcessDetailWorker().setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")
                                                 + "/process/detail_process_data")
                                   .getEntityAs(SimpleBean.class)
                                   .acceptMultipart()
                                   .doPost(sBean)
                                   .execute();

  }

  /*
   * TreeNode utils
   */

  /**
   * Return a string of path selected by the provided node. Start with '/' for the root node
   * 
   * @param node
   *          The node to be used
   * @return the String filepath
   */
  public static String nodeToFilepath(DefaultMutableTreeNode node) {
    // Offset 1 skips the root, so root, then "IRDIS", then a Leaf with id 7 gives "/IRDIS/7",
    // while the root on its own gives an empty string.
    return nodeToFilepath(node, 1, "/");
  }

  /**
   * Return a string of path selected by the provided node.
   * 
   * @param node
   *          The node to be used
   * @param offset
   *          The offset to start nodes filepath
   * @param delimiter
   *          The dir delimiter
   * @return the String filepath
   */
  public static String nodeToFilepath(DefaultMutableTreeNode node, int offset, String delimiter) {
    // Builds the path by appending the delimiter and one name per node from the top down.
    String path = new String();
    int pathIdx = 0;
    for (Object n : node.getUserObjectPath()) {
      // The first offset entries of the path are skipped, counting from the root.
      if (pathIdx++ < offset)
        continue;
      // A Leaf with an id contributes that id; any other node contributes its displayed text, such
      // as "..." for a placeholder.
      if ((n instanceof Leaf) && ((Leaf)n).id != null)
        path += delimiter + ((Leaf)n).id.toString();
      else
        path += delimiter + n.toString();
    }

    return path;
  }

  /**
   * Discards the whole tree and starts again from a new root labelled "Process", using the current
   * layout.
   */
  protected void initTree() {
    browseNode = new DefaultMutableTreeNode("Process");
    browseModel = new DefaultTreeModel(browseNode);
    browseTree.setModel(browseModel);

    // The placeholder lets the root show an expand handle until the first reply replaces it.
    browseModel.insertNodeInto(new DefaultMutableTreeNode(new Leaf("...")), browseNode, 0);
    // The recorded paths belong to the discarded model, so they are cleared to allow every node to
    // be fetched again.
    expandedPaths.clear();

    BrowseProcessBean bBean = new BrowseProcessBean();
    // The root is requested as "/"; nodeToFilepath would give an empty string for it.
    bBean.setExplorePath("/");
    bBean.setTreeType(currentTreeType.treeType);
    bBean.setTreeFilters(currentTreeType.treeFilters);

    // The worker fills the root, records its path and expands it, which also makes the frame
    // visible if it was hidden.
    new BrowseValidationWorker(browseNode)
        .setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/process/browse_process")
        .getEntityAs(BrowseProcessBean.class)
        .doPost(bBean)
        .execute();
  }
}
