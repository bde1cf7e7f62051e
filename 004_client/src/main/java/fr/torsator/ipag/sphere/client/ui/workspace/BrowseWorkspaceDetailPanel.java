/*
 * Shows the details of a selected workspace, workspace group or other entity as a stack of task
 * panes: an info pane and, for workspaces and groups, a "Shared with" table. Content comes either
 * from entity objects passed to setBrowseDetailPanel or from server replies:
 * displayBrowseDetailWorkspace and displayBrowseDetailWorkspaceGroup post a request through a
 * background worker, and its done() hands the list of SimpleBean records back to the panel to
 * rebuild. Each rebuild clears the container, replaces selectedItem, recomputes canModifyWorkspace
 * from the author and access rights, then builds panes that read that flag. Edits to the name,
 * comments and public flag arrive in actionPerformed and are merged back using the stored URL and
 * session. The share, unshare, public and auto-import controls delegate to singleton actions that
 * work on selectedItem, and a workspace's info pane also starts a calibration worker that fills
 * two placeholder labels later.
 */
package fr.torsator.ipag.sphere.client.ui.workspace;

import com.sun.jersey.api.client.ClientResponse;

import fr.torsator.ipag.sphere.api.AutoImportable;
import fr.torsator.ipag.sphere.api.Identifiable;
import fr.torsator.ipag.sphere.api.Publiable;
import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.ui.SphereComboBox;
import fr.torsator.ipag.sphere.client.ui.SphereDesktopPane;
import fr.torsator.ipag.sphere.client.ui.SpherePanel;
import fr.torsator.ipag.sphere.client.util.SphereAccessRights;
import fr.torsator.ipag.sphere.client.util.TableFactory;
import fr.torsator.ipag.sphere.client.util.TaskPaneFactory;
import fr.torsator.ipag.sphere.client.worker.SphereWorker;
import fr.torsator.ipag.sphere.common.util.SphereStringUtils;
import fr.torsator.ipag.sphere.jpa.entity.InfoProvider;
import fr.torsator.ipag.sphere.jpa.entity.Sharable;
import fr.torsator.ipag.sphere.jpa.entity.Shared;
import fr.torsator.ipag.sphere.jpa.entity.SphereEntity;
import fr.torsator.ipag.sphere.jpa.entity.User;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;
import fr.torsator.ipag.sphere.jpa.entity.WorkspaceGroup;
import fr.torsator.ipag.sphere.object.SimpleBean;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.JXTaskPaneContainer;
import org.jdesktop.swingx.VerticalLayout;

/**
 * Panel displaying workspace and workspace group details.
 * 
 */
public class BrowseWorkspaceDetailPanel extends SpherePanel implements ActionListener, CursorModifiable {

  /**
   * Row limit sent as the "limit" entry of every detail request posted by
   * displayBrowseDetailWorkspace and displayBrowseDetailWorkspaceGroup.
   */
  private static final Integer TABLE_MAX_ROWS = 1000;

  /**
   * Edit permission for the current selection. updateWorkspaceRights sets it before any pane is
   * built, and the edit fields, the public toggle and the Unshare menu item read it.
   */
  private boolean canModifyWorkspace;

  /**
   * Entity whose details are shown and the target of the rename, comment, public, auto-import,
   * share and unshare actions. It is replaced on every rebuild, including by a new Workspace or
   * WorkspaceGroup built from a server reply.
   */
  private SphereEntity selectedItem;

  /**
   * Session handed to every worker. When it is null, the workers fall back to the session that
   * SphereWorker provides.
   */
  private String session = null;
  
  /**
   * Server base URL. "/workspace/<service>" is appended to it to form each worker's endpoint. It
   * starts from the preference and is overwritten by each setBrowseDetailPanel call.
   */
  private String baseWebServiceUrl;

  /**
   * Two buttons with the same label and listener: one goes in the info pane, the other in the
   * "Shared with" pane. A Swing component has a single parent, so each pane needs its own button.
   */
  private JButton btnShareWithInfo;
  private JButton btnShareWithUser;

  /**
   * Both buttons are reused across rebuilds and added to each new info pane. Their enabled state
   * is set once in initComponent from global access rights, not per selection.
   */
  private JButton btnAutoImport;
  private JButton btnTogglePublic;

  /**
   * Holds every pane of the panel; each rebuild starts by emptying it.
   */
  private JXTaskPaneContainer taskPaneContainer;

  /**
   * One listener shared by every "Shared with" table. A click stores the clicked row's user ID as
   * the Unshare item's action command.
   */
  private MouseListener shareMouseListener;

  /**
   * This panel's own dialog, created lazily by openShareWithUserFrame.
   */
  private ShareDialog shareDialog;
  
  /**
   * Most recent calibration worker, kept so it can be cancelled when another workspace is shown.
   */
  private BrowseWorkspaceCalibrationDetailWorker calibrationDetailWorker;
  
  /**
   * Default constructor
   */
  public BrowseWorkspaceDetailPanel() {
    // Delegates with a null desktop pane.
    this(null);
  }
	
  /**
	 * Constructor given desktop pane.
	 * 
	 * @param fileDesktopPane the desktop pane in which this will be displayed
	 */
	public BrowseWorkspaceDetailPanel(SphereDesktopPane fileDesktopPane) {
    // Stores the pane in the field this class inherits.
    desktopPane = fileDesktopPane;
    // Default server URL, used until a setBrowseDetailPanel overload supplies another one.
    baseWebServiceUrl = Preferences.getInstance().getPreference("sphere.server.url.actual");
    session = null;
		// Must run before any rebuild, because every rebuild uses taskPaneContainer and the
		// buttons created there.
		initComponent();
	}

  private String getBaseWebServiceUrl() {
    return baseWebServiceUrl;
  }

  /**
   * Uses the base URL held at call time; for a base B and service S the result is "B/workspace/S".
   */
  private String getWorkspaceWebServiceUrl(String workspaceService) {
    return getWorkspaceWebServiceUrl(getBaseWebServiceUrl(), workspaceService);
  }

  /**
   * The two-argument form lets the detail workers pass the base URL explicitly when they are
   * constructed.
   */
  private String getWorkspaceWebServiceUrl(String baseWebServiceUrl, String workspaceService) {
    return baseWebServiceUrl + "/workspace/" + workspaceService;
  }

  /**
   * The overload is chosen from the argument's static type. A Workspace passed through a
   * SphereEntity-typed reference therefore takes the generic overload and gets only a name pane.
   */
  public void setBrowseDetailPanel(final Workspace workspace, final String webServiceBaseUrl, String session) {
    this.session = session;
    this.selectedItem = workspace;
    this.baseWebServiceUrl = webServiceBaseUrl;
    setBrowseWorkspaceDetailPanel(workspace);
  }

  /**
   * Same as the workspace overload, but it builds group panes.
   */
  public void setBrowseDetailPanel(final WorkspaceGroup workspaceGroup, final String webServiceBaseUrl, String session) {
    this.session = session;
    this.selectedItem = workspaceGroup;
    this.baseWebServiceUrl = webServiceBaseUrl;
    setBrowseWorkspaceGroupDetailPanel(workspaceGroup);
  }

  /**
   * Generic path for entities that are neither workspaces nor groups: it shows only the ID and a
   * read-only name.
   */
  public void setBrowseDetailPanel(final SphereEntity entity, final String webServiceBaseUrl, String session) {
    this.session = session;
    this.selectedItem = entity;
    this.baseWebServiceUrl = webServiceBaseUrl;
    setBrowseEntityDetailPanel(entity);
  }

  private void setBrowseEntityDetailPanel(final SphereEntity entity) {

    // prepare panel
    taskPaneContainer.removeAll();

    // display panel
    selectedItem = entity;
    // selectedItem is typed SphereEntity here, so this call picks the SphereEntity overload of
    // updateEntityInfo.
    updateEntityInfo(selectedItem);

    validate();
  }

  private void setBrowseWorkspaceDetailPanel(final Workspace workspaceGroup) {

    // prepare panel
    taskPaneContainer.removeAll();

    // display panel
    selectedItem = workspaceGroup;
    // Rights must be computed first, because the info and users panes read canModifyWorkspace
    // while they are being built.
    updateWorkspaceRights((Workspace) selectedItem);
    // Without this cast, selectedItem's static type SphereEntity would select the name-only
    // overload. The InfoProvider overload builds the editable pane and starts the calibration
    // worker.
    updateEntityInfo((InfoProvider) selectedItem);
    // The cast selects the Shared overload, which builds the table from the entity's user
    // collection.
    updateUsers((Workspace) selectedItem);

    validate();
  }

  /**
   * Rebuilds the panel from a server reply. Each SimpleBean is tagged by getString(): "info"
   * carries a map of fields and "shared_user" a list of user rows, and any other tag is ignored. A
   * reply with several "shared_user" beans gets one table per bean.
   */
  void setBrowseWorkspaceDetailPanel(final List<SimpleBean> response) {

    // prepare panel
    taskPaneContainer.removeAll();

    // display panel
    selectedItem = new Workspace(response);
    // A null reply builds no panes and leaves the container empty. An empty list, which the detail
    // worker passes on failure, does the same.
    if (response != null) {
      for (SimpleBean sBean : response) {
        if (sBean.getString().equals("info")) {
          Map<String, String> values = sBean.getMap();
          // Rights come from the map's "user_login" and are computed before updateWorkspaceInfo
          // reads the flag for the public toggle.
          updateWorkspaceRights(values);
          updateWorkspaceInfo(values);
        } else if (sBean.getString().equals("shared_user")) {
          // Rows come straight from the bean's map list.
          updateUsers(sBean);
        }
      }
    }

    validate();
  }

  /**
   * Group counterpart of the list rebuild. It builds a WorkspaceGroup and an info pane without
   * calibration rows.
   */
  private void setBrowseWorkspaceGroupDetailPanel(final List<SimpleBean> response) {

    // prepare panel
    taskPaneContainer.removeAll();

    // display panel
    selectedItem = new WorkspaceGroup(response);
    for (SimpleBean sBean : response) {
      if (sBean.getString().equals("info")) {
        Map<String, String> values = sBean.getMap();
        updateWorkspaceRights(values);
        updateWorkspaceGroupInfo(values);
      } else if (sBean.getString().equals("shared_user")) {
        updateUsers(sBean);
      }
    }

    validate();
  }

  /**
   * Entity counterpart for groups. It uses the same order as the workspace variant: rights, then
   * info, then users.
   */
  private void setBrowseWorkspaceGroupDetailPanel(final WorkspaceGroup workspaceGroup) {

    // prepare panel
    taskPaneContainer.removeAll();

    // display panel
    selectedItem = workspaceGroup;
    // Cast and order have the same reasons as in the workspace variant.
    updateWorkspaceRights((WorkspaceGroup) selectedItem);
    updateEntityInfo((InfoProvider) selectedItem);
    updateUsers((WorkspaceGroup) selectedItem);

    validate();
  }

  private void updateWorkspaceRights(final InfoProvider workspace) {
    // The author name is what gets compared with the logged user.
    updateWorkspaceRights(workspace.getAuthorName());
  }

  private void updateWorkspaceRights(final Map<String, String> values) {
    // For server replies the author is the "user_login" entry of the info map.
    updateWorkspaceRights(values.get("user_login"));
  }

  /**
   * Edit rule: the global updateAll right on "workspace" allows editing; otherwise only a logged
   * user equal to the author may edit, and with no logged user the flag is set true. For example,
   * logged user "u1", author "u2" and no updateAll right give false.
   */
  private void updateWorkspaceRights(final String author) {
    try {
      SphereAccessRights accessRights = SphereAccessRights.getInstance();
      boolean hasAccessRight = accessRights.hasAccessRight("workspace", SphereAccessRights.AccessRight.updateAll);
      if (!hasAccessRight) {
        String loggedUser = accessRights.getLoggedUser();
        if (loggedUser != null) {
          // String.equals, so a null author never matches a logged user.
          hasAccessRight = (loggedUser.equals(author));
        }
        else {
          hasAccessRight = true;
        } 
      }
      canModifyWorkspace = hasAccessRight;
    } catch (Throwable t) {
      log.error("access right error: " + t.getMessage());
      log.debug(t.getMessage(), t);
      canModifyWorkspace = false;
    }
  }

  /**
   * Initialize component in panel
   */
  private void initComponent() {

    // The share buttons created below take their enabled state from this value once, here. Later
    // rights checks change only the flag.
    canModifyWorkspace = true;

    // shared user popup menu
    this.addMenu("sharedUserDetail");
    JMenuItem mi = new JMenuItem("Unshare", SphereApp.getIcon("package_delete"));
    mi.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        unshareUser(e.getActionCommand());        
      }
    });
    getMenu("sharedUserDetail").add(mi);

    taskPaneContainer = new JXTaskPaneContainer();
    // The container's default layout is VerticalLayout, so the cast reaches its gap setting.
    taskPaneContainer.setBorder(new EmptyBorder(2, 2, 0, 2));
    ((VerticalLayout) taskPaneContainer.getLayout()).setGap(2);

    // panel
    setLayout(new VerticalLayout());
    add(taskPaneContainer);
    // On every click, copies the clicked row's ID into the Unshare item and enables the item from
    // canModifyWorkspace at that moment. The menu is shown only on a right click.
    shareMouseListener = new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        JTable table = (JTable) e.getSource();
        // The "ID" column's model index is converted to a view index, so the correct cell is read
        // even after the user drags columns into another order.
        Object sharedUserId = table.getValueAt(table.rowAtPoint(e.getPoint()), table.convertColumnIndexToView(table.getColumn("ID").getModelIndex()));
        getMenu("sharedUserDetail").findItem("Unshare").setActionCommand(sharedUserId.toString());
        getMenu("sharedUserDetail").findItem("Unshare").setEnabled(canModifyWorkspace);
        if (SwingUtilities.isRightMouseButton(e)) {
          getMenu("sharedUserDetail").show(e);
        }
      }
    };

    btnShareWithInfo = new JButton();
    btnShareWithInfo.setIcon(SphereApp.getIcon("group_link"));
    btnShareWithInfo.setText("Share with...");
    btnShareWithInfo.setAlignmentX(RIGHT_ALIGNMENT);
    btnShareWithInfo.setEnabled(canModifyWorkspace);

    btnShareWithUser = new JButton();
    btnShareWithUser.setIcon(SphereApp.getIcon("group_link"));
    btnShareWithUser.setText("Share with...");
    btnShareWithUser.setAlignmentX(RIGHT_ALIGNMENT);
    btnShareWithUser.setEnabled(canModifyWorkspace);
    
    // Both share buttons open the same dialog for the current selection.
    ActionListener shareActionListener = new ActionListener() {
      
      public void actionPerformed(ActionEvent e) {
        openShareWithUserFrame(e);
      }
    };

    btnShareWithInfo.addActionListener(shareActionListener);
    btnShareWithUser.addActionListener(shareActionListener);

    btnAutoImport = new JButton();
    btnAutoImport.setIcon(SphereApp.getIcon("database_add"));
    btnAutoImport.setText("Set auto import");
    btnAutoImport.setAlignmentX(RIGHT_ALIGNMENT);
    // Enabled only when the user holds the global updateAll right on "workspace". This is fixed at
    // construction.
    btnAutoImport.setEnabled(SphereAccessRights.getInstance().hasAccessRight("workspace", SphereAccessRights.AccessRight.updateAll));
    btnAutoImport.addActionListener(this::toggleAutoImportWorkspace);

    btnTogglePublic = new JButton();
    btnTogglePublic.setIcon(SphereApp.getIcon("database_add"));
    btnTogglePublic.setText("Toggle public access");
    btnTogglePublic.setAlignmentX(RIGHT_ALIGNMENT);
    // Enabled only when the user holds the updateAll right on "workspacePublic". This is also
    // fixed at construction.
    btnTogglePublic.setEnabled(SphereAccessRights.getInstance().hasAccessRight("workspacePublic", SphereAccessRights.AccessRight.updateAll));
    btnTogglePublic.addActionListener(this::togglePublicWorkspace);

    validate();
  }

  /**
   * Converts the entity's users into row maps whose keys match the column keys below. No
   * "last_login_date" key is put, so that column has no value on this path. A null collection
   * gives an empty table.
   */
  private void updateUsers(final Shared entity) {

    Collection<User> userCollection = entity.getUserCollection();
    List<HashMap<String, String>> data = new ArrayList<>();
    if (userCollection != null) {
      for (User u : userCollection) {
        u.getLastLoginDate();

        HashMap<String, String> values = new HashMap<>();
        values.put("id", u.getId().toString());
        values.put("user_label", u.getLabel());
        values.put("role", u.getRole());
        values.put("restricted", u.getRestricted());
        values.put("deleted_icon", u.getDeleted());

        data.add(values);
      }
    }

    // Each column binds a header to a row-map key; the layout and display strings are read by
    // TableFactory. The share button is placed under the table.
    taskPaneContainer.add(new TaskPaneFactory()
      .title("Shared with")
      .icon(SphereApp.getIcon("group"))
     .addScrollTable(
        null, new TableFactory()
        .column("ID", "id", "-60,+100,60", TableFactory.ColumnType.INTEGER)
        .column("User", "user_label", "-100,150,100")
        .column("Role", "role", "=120")
        .column("Restricted", "restricted","=70","sphere icon", "center")
        .column("Deleted", "deleted_icon","=70","sphere icon", "center")
        .column("Last login", "last_login_date", "120", "datetimemn")
        .addMouseListener(shareMouseListener)
        .tableDisplayLines(0, 20)
        .setData(data)
        .createScrollTable()
     ).add(null, btnShareWithUser)
     .createTaskPane()
    );
  }

  /**
   * Uses the same column layout as the Shared overload. Rows come from the server as is, so their
   * keys, including last_login_date, must match the column keys.
   */
  private void updateUsers(final SimpleBean sBean) {

    taskPaneContainer.add(new TaskPaneFactory()
    .title("Shared with")
    .icon(SphereApp.getIcon("group"))
    .addScrollTable(
      null, new TableFactory()
      .column("ID", "id", "-60,+100,60", TableFactory.ColumnType.INTEGER)
      .column("User", "user_label", "-100,150,100")
      .column("Role", "role", "=120")
      .column("Restricted", "restricted","=70","sphere icon", "center")
      .column("Deleted", "deleted_icon","=70","sphere icon", "center")
      .column("Last login", "last_login_date", "120", "datetimemn")
      .addMouseListener(shareMouseListener)
      .tableDisplayLines(0, 20)
      .setData(sBean.getMapList())
      .createScrollTable()
    ).add(null, btnShareWithUser)
    .createTaskPane()
    );
  }

  /**
   * Info pane built from the server's map. The name and comments fields are shown but not editable
   * and have no listener. A missing or non-numeric file_nb or process_nb makes Integer.valueOf
   * throw NumberFormatException.
   */
  private void updateWorkspaceInfo(final Map<String, String> values) throws NumberFormatException {

    // Placeholders shown with a wait cursor until the calibration worker's updateLabels replaces
    // their text and cursor.
    JLabel calibrationRangeLabel = new JLabel("<html><blink>...</blink></html>");
    JLabel calibrationPublicLabel = new JLabel("<html><blink>...</blink></html>");
    calibrationRangeLabel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    calibrationPublicLabel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    
    // Shows "user_display" when it has text, otherwise "user_email", otherwise null.
    String user = null;
    if (SphereStringUtils.hasText(values.get("user_display"))) {
            user = values.get("user_display");
    } else if (SphereStringUtils.hasText(values.get("user_email"))) {
            user = values.get("user_email");
    } 

    // Enabled from canModifyWorkspace. A click fires the "Update workspace public" command, which
    // actionPerformed merges with the toggle's new state.
    Component publicToggleButton = new PublicToggleButton(Boolean.valueOf(values.get("is_public")).booleanValue(),
                                                          canModifyWorkspace,
                                                          "Update workspace public",
                                                          this);
    // Always disabled, so it only displays the auto-import state; changes go through
    // btnAutoImport.
    JToggleButton importToggleButton = new SphereToggleButton(Boolean.valueOf(values.get("auto_import")).booleanValue(),
                                                             false,
                                                             "Update workspace import",
                                                             this);

    JTextField nameTextField = new JTextField(values.get("name"));
    nameTextField.setEnabled(false);
    nameTextField.setEditable(false);
    JTextField commentsTextField = new JTextField(values.get("comments"));
    commentsTextField.setEnabled(false);
    commentsTextField.setEditable(false);
    // A count of 0 passes null; for example, file_nb "0" gives null and "3" gives "3".
    JXTaskPane infoTaskPane = new TaskPaneFactory()
        .title("Info")
        .icon(SphereApp.getIcon("information"))
        .labelWidth(150)
        .collapsed(false)
        .skipEmpty()
        .add("ID", selectedItem.getId())
        .add("Name", nameTextField)
        .add("Date", values.get("creation_date"))
        .add("User", user)
        .add("Public access", publicToggleButton)
        .add("Auto imports", importToggleButton)
        .add("Comments", commentsTextField)
        .add("Files", (Integer.valueOf(values.get("file_nb")) > 0) ? values.get("file_nb") : null)
        .add("Process", (Integer.valueOf(values.get("process_nb")) > 0) ? values.get("process_nb") : null)
        .add("Calibrations range", calibrationRangeLabel)
        .add("Public calibrations", calibrationPublicLabel)
        .add(null, btnShareWithInfo)
        .add(null, btnTogglePublic)
        .add(null, btnAutoImport)
        .createTaskPane();
    taskPaneContainer.add(infoTaskPane);
   
    // detail from another worker
    updateCalibrationDetails((Workspace) selectedItem, calibrationRangeLabel, calibrationPublicLabel);   
  }

  /**
   * Same as updateWorkspaceInfo, minus the two calibration rows and the worker.
   */
  private void updateWorkspaceGroupInfo(final Map<String, String> values) throws NumberFormatException {

    String user = null;
    if (SphereStringUtils.hasText(values.get("user_display"))) {
            user = values.get("user_display");
    } else if (SphereStringUtils.hasText(values.get("user_email"))) {
            user = values.get("user_email");
    } 

    Component publicToggleButton = new PublicToggleButton(Boolean.valueOf(values.get("is_public")).booleanValue(),
                                                          canModifyWorkspace,
                                                          "Update workspace public",
                                                          this);
    JToggleButton importToggleButton = new SphereToggleButton(Boolean.valueOf(values.get("auto_import")).booleanValue(),
                                                             false,
                                                             "Update workspace import",
                                                             this);

    JTextField nameTextField = new JTextField(values.get("name"));
    nameTextField.setEnabled(false);
    nameTextField.setEditable(false);
    JTextField commentsTextField = new JTextField(values.get("comments"));
    commentsTextField.setEnabled(false);
    commentsTextField.setEditable(false);
    JXTaskPane infoTaskPane = new TaskPaneFactory()
        .title("Info")
        .icon(SphereApp.getIcon("information"))
        .labelWidth(150)
        .collapsed(false)
        .skipEmpty()
        .add("ID", selectedItem.getId())
        .add("Name", nameTextField)
        .add("Date", values.get("creation_date"))
        .add("User", user)
        .add("Public access", publicToggleButton)
        .add("Auto imports", importToggleButton)
        .add("Comments", commentsTextField)
        .add("Files", (Integer.valueOf(values.get("file_nb")) > 0) ? values.get("file_nb") : null)
        .add("Process", (Integer.valueOf(values.get("process_nb")) > 0) ? values.get("process_nb") : null)
        .add(null, btnShareWithInfo)
        .add(null, btnTogglePublic)
        .add(null, btnAutoImport)
        .createTaskPane();
    taskPaneContainer.add(infoTaskPane);
  }

  /**
   * Info pane built from an entity object. Name and comments are editable when canModifyWorkspace
   * is true, and pressing Enter in either field fires actionPerformed with "Rename..." or "Update
   * comments". The title uses the runtime class name, for example "Workspace info".
   */
  private void updateEntityInfo(final InfoProvider entity) throws NumberFormatException {

    // Only a Workspace starts the calibration worker. For other providers, the two calibration
    // rows keep their placeholder text and wait cursor.
    final boolean isWorkspace = (entity instanceof Workspace);
    
    JLabel calibrationRangeLabel = new JLabel("<html><blink>...</blink></html>");
    JLabel calibrationPublicLabel = new JLabel("<html><blink>...</blink></html>");
    calibrationRangeLabel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    calibrationPublicLabel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    
    String user = entity.getAuthorName();

    Component publicToggleButton = new PublicToggleButton(entity.isPublic(),
                                                          canModifyWorkspace,
                                                          "Update workspace public",
                                                          this);

    JToggleButton importToggleButton = new SphereToggleButton(entity.isAutoImport(),
                                                             false,
                                                             "Update workspace import",
                                                             this);

    JTextField nameTextField = new JTextField(entity.getName());
    nameTextField.setEnabled(canModifyWorkspace);
    nameTextField.setEditable(canModifyWorkspace);
    nameTextField.setActionCommand("Rename...");
    nameTextField.addActionListener(this);
    JTextField commentsTextField = new JTextField(entity.getComments());
    commentsTextField.setEnabled(canModifyWorkspace);
    commentsTextField.setEditable(canModifyWorkspace);
    commentsTextField.setActionCommand("Update comments");
    commentsTextField.addActionListener(this);
    JXTaskPane infoTaskPane = new TaskPaneFactory()
        .title(entity.getClass().getSimpleName() + " info")
        .icon(SphereApp.getIcon("information"))
        .labelWidth(150)
        .collapsed(false)
        .skipEmpty()
        .add("ID", selectedItem.getId())
        .add("Name", nameTextField)
        .add("Date", entity.getCreationDate())
        .add("User", user)
        .add("Public access", publicToggleButton)
        .add("Auto imports", importToggleButton)
        .add("Comments", commentsTextField)
        .add("Files", (entity.getFileCount() > 0) ? entity.getFileCount() : null)
        .add("Processes", (entity.getProcessCount() > 0) ? entity.getProcessCount() : null)
        .add("Calibrations range", calibrationRangeLabel)
        .add("Public calibrations", calibrationPublicLabel)
        .add(null, btnShareWithInfo)
        .add(null, btnTogglePublic)
        .add(null, btnAutoImport)
        .createTaskPane();
    taskPaneContainer.add(infoTaskPane);
   
    // calibration detail from another worker
    if (isWorkspace) {
      updateCalibrationDetails((Workspace) entity, calibrationRangeLabel, calibrationPublicLabel);   
    }
  }

  /**
   * Minimal pane for any SphereEntity: the ID and the name in a field that is enabled but not
   * editable.
   */
  private void updateEntityInfo(final SphereEntity entity) throws NumberFormatException {

    JTextField nameTextField = new JTextField(entity.getName());
    nameTextField.setEnabled(true);
    nameTextField.setEditable(false);

    JXTaskPane infoTaskPane = new TaskPaneFactory()
        .title(entity.getClass().getSimpleName() + " info")
        .icon(SphereApp.getIcon("information"))
        .labelWidth(150)
        .collapsed(false)
        .skipEmpty()
        .add("ID", selectedItem.getId())
        .add("Name", nameTextField)
        .createTaskPane();

    taskPaneContainer.add(infoTaskPane);
  }

  /**
   * Each panel has its own dialog. It is created and packed once, on first use, and repopulated
   * for the current selection before every display.
   */
  private void openShareWithUserFrame(final ActionEvent e) {

    // Created and packed once. Later opens reuse the dialog, even after its Share button disposes
    // it, and only repopulate the combo.
    if (shareDialog == null) {

      shareDialog = new ShareDialog();
      shareDialog.pack();

    }
    // Repopulates the combo for the current selection before every display.
    updateShareWithUserComponent();

    shareDialog.setVisible(true);    
  }
  
  /**
   * Maps the selection type to the combo's service type; for example, a Workspace with ID 42 gives
   * "workspace_share_user" and id "42". Any other type returns early and leaves the combo as it
   * was.
   */
  private void updateShareWithUserComponent(SphereEntity displayed) {

    String type = "";
    if (displayed instanceof WorkspaceGroup) {
      type = "workspace_group_share_user";
    } else if (displayed instanceof Workspace) {
      type = "workspace_share_user";
    } else {
      return;
    }
    updateShareWithUserComponent(type, displayed.getId().toString());
  }

  /**
   * A null selection only logs a warning and leaves the combo's previous content.
   */
  private void updateShareWithUserComponent() {
    if (selectedItem != null) {
      updateShareWithUserComponent(selectedItem);
    } else {
      log.warn("unexpected null selection ");
    }
  }
  
  /**
   * Requires shareDialog to exist; openShareWithUserFrame creates it before calling this.
   */
  private void updateShareWithUserComponent(String type, String id) {
    shareDialog.updateShareWithUserComponent(type, id);
  }
  
  private void updateCalibrationDetails(Workspace w, JLabel calibrationRangeLabel, JLabel calibrationPublicLabel) {
    updateCalibrationDetails(w.getId().toString(), calibrationRangeLabel, calibrationPublicLabel);
  }
  
  /**
   * A blank ID does nothing, so the labels keep their placeholders. Otherwise, any previous worker
   * is cancelled and a new one posts the ID as the bean's string.
   */
  private void updateCalibrationDetails(String workspaceId, JLabel calibrationRangeLabel, JLabel calibrationPublicLabel) {
        
    if (SphereStringUtils.hasText(workspaceId)) {
      
      // calibration detail from another worker
      SimpleBean sBean = new SimpleBean();
      sBean.setString(workspaceId);
      
      if (calibrationDetailWorker != null) {
        calibrationDetailWorker.cancel(true);
      }

      calibrationDetailWorker = new BrowseWorkspaceCalibrationDetailWorker(calibrationRangeLabel,
                                                                           calibrationPublicLabel,
                                                                           session);

      // doPost returns the worker, and execute starts it in the background. The labels change
      // later, in done().
      calibrationDetailWorker.doPost(sBean).execute();
    }
  }
  
  /**
   * Listener of btnTogglePublic. The cast requires selectedItem to implement Publiable.
   */
  private void togglePublicWorkspace(final ActionEvent e) {
    if (selectedItem == null) {
      log.warn("unexpected null selection");
      return;
    }
    togglePublicWorkspace((Publiable) selectedItem);
  }

  /**
   * TogglePublicAction works on the entity; this panel does not refresh afterwards.
   */
  private void togglePublicWorkspace(final Publiable displayed) {

    if (displayed != null) {
      TogglePublicAction.getInstance().togglePublic(displayed);
    }
  }

  /**
   * ToggleAutoImportAction works on the entity; a null argument is ignored.
   */
  private void toggleAutoImportWorkspace(AutoImportable displayed) {
    
    if (displayed != null) {
      ToggleAutoImportAction.getInstance().toggleAutoImport(displayed);
    }
  }

  /**
   * Listener of btnAutoImport. The cast requires selectedItem to implement AutoImportable.
   */
  private void toggleAutoImportWorkspace(final ActionEvent e) {

    if (selectedItem == null) {
      log.warn("unexpected null selection");
      return;
    }
    toggleAutoImportWorkspace((AutoImportable) selectedItem);
    
  }

	/**
	 * Dispatches edits by action command from the name field, the comments field and the public
	 * toggle. Each case changes selectedItem in place, then merges it using the stored URL and
	 * session. Any exception, such as a failed cast, is logged instead of propagated.
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		
	  Object source = e.getSource();
		String actionCommand = e.getActionCommand();
		
		try {
		  // A null action command makes the switch throw NullPointerException; the catch below
		  // logs it.
		  switch(actionCommand) {
		    case "Rename...":
		      Identifiable selectedIdentifiable = selectedItem;
		      
		      JTextField textField = (JTextField) source;
		      // Text is trimmed before comparing; for example, previous "abc" and field " abc "
		      // compare equal, and nothing is merged.
		      String newName = textField.getText().trim();
		      String previousName = selectedIdentifiable.getName();
		      // A null previous name always leads to a rename and a merge.
		      if ((previousName != null) && previousName.equals(newName)) {
		        break;
		      }
		      
		      selectedIdentifiable.setName(newName);
		      MergeToDatabaseAction.merge(selectedIdentifiable, this, this, getBaseWebServiceUrl(), session);
	
		      break;
	
		    case "Update comments":
		      InfoProvider tempProvider = (InfoProvider) selectedItem;
		      
		      textField = (JTextField) source;
		      String newGroupComments = textField.getText().trim();
		      // Same no-change check as the rename case, applied to the comments.
		      String previousGroupComments = tempProvider.getComments();
		      if ((previousGroupComments != null) && previousGroupComments.equals(newGroupComments)) {
		        break;
		      }
		      
		      tempProvider.setComments(newGroupComments);
		      MergeToDatabaseAction.merge(tempProvider, this, this, getBaseWebServiceUrl(), session);
	
		      break;
	
		    case "Update workspace public":
		      Publiable tempPubliable = (Publiable) selectedItem;
		      
		      AbstractButton button = (AbstractButton) source;
		      // After the click, isSelected() already holds the new public value.
		      tempPubliable.setPublic(button.isSelected());
		      MergeToDatabaseAction.merge(tempPubliable, this, this, getBaseWebServiceUrl(), session);
		      
		      break;

		    // Accepted without action so that it is not logged as unexpected.
		    case "merge to database":
		      break;

		    default:
		      log.error("unexpected action command: " + actionCommand);
		  }
			
		} catch (Exception ex) {
			log.error("unexpected error: " + ex.getMessage(), ex);
		}
	}
	
	/**
	 * Worker reading workspace calibration details.
	 * 
	 */
	private class BrowseWorkspaceCalibrationDetailWorker extends SphereWorker<SimpleBean, SimpleBean> {

	    /**
	     * Labels of the info pane that started this worker. done() fills them in.
	     */
	    private final JLabel rangeLabel;
	    private final JLabel publicCountLabel;
	    /**
	     * Session captured at construction; it overrides the inherited one unless null.
	     */
	    private final String session;
	    
	    BrowseWorkspaceCalibrationDetailWorker(JLabel rangeLabel, JLabel publicCountLabel, String session) {
        
	      this.session = session;
	      this.rangeLabel = rangeLabel;
	      this.publicCountLabel = publicCountLabel;
	      // Endpoint built from the panel's base URL as it stands when the worker is constructed.
	      setUrl(getWorkspaceWebServiceUrl("get_workspace_calibration_detail"));
	      getEntityAs(SimpleBean.class);
	      acceptMultipart(); 
	    }
	    
	    @Override 
	    protected String getSession() 
	    {
	    	// Falls back to the SphereWorker session only when none was given.
	    	String currentSession = session;
	    	if (session == null) {
	    		currentSession = super.getSession();
	    	}
	    	return currentSession;
	    }
	    
	    @Override
	    public void done() {
	      
	      // Starts empty, so a null response or a non-OK status still updates the labels, to "..."
	      // and "-".
	      Map<String, String> values = new HashMap<>();
	      if (clientResponse != null) {
	        if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
	          if (responses != null) {
	        	  // When several beans arrive, the map of the last one is used.
	        	  for (Object r : responses) {
	        		  values = ((SimpleBean) r).getMap();
	        	  }
	          }
	        } else {
	          log.debug(String.format("not supported service %s : error %s %s", url, clientResponse.getStatusInfo().getStatusCode(), clientResponse.getStatusInfo()));
	        }
	      }

	      updateLabels(values);
	    }

	    /**
	     * Fills both labels. A missing public count shows "..." and leaves that label's wait
	     * cursor in place. The range label always gets a text cursor.
	     */
	    private void updateLabels(Map<String, String> values) {
	      
	      String publicCalibrationCount = values.get("public_calib_nb");
	      if (!SphereStringUtils.hasText(publicCalibrationCount)) {
	        publicCalibrationCount = "...";
	      } else {
	        publicCountLabel.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
	      }
	                   
	      String calibrationRange = values.get("calibration_range");
	      if (SphereStringUtils.hasText(calibrationRange)) {
	        // Drops the day from each year-month-day date and keeps "yyyy-mm".
	        calibrationRange = calibrationRange.replaceAll("(\\d{4}-\\d{2})-\\d{2}", "$1");
	        // Each ", " separator starts a new paragraph, so every range is shown on its own line.
	        calibrationRange = "<html><p>" + calibrationRange.replaceAll(", ", "</p><p>") + "</p></html>";
	      } else {
	        calibrationRange = "-";  
	      }
	      
	      rangeLabel.setText(calibrationRange);
	      publicCountLabel.setText(publicCalibrationCount);
	      
	      rangeLabel.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
	    }
	   
	}
	
	/**
	 * Server-side entry for a workspace. A blank ID is ignored; otherwise the ID and row limit are
	 * posted, and the worker's done() rebuilds this panel. The call returns at once.
	 */
	public void displayBrowseDetailWorkspace(String workspaceId) {

	    if (!SphereStringUtils.hasText(workspaceId)) {
	      return;
	    }

	    SimpleBean sBean = new SimpleBean();
	    sBean.setString(workspaceId);
	    sBean.setEntry("limit", TABLE_MAX_ROWS);

	    // Uses the session held at call time.
	    new BrowseWorkspaceDetailWorker(this, workspaceId, session).doPost(sBean).execute();
	  }

	  public void displayBrowseDetailWorkspaceGroup(String workspaceGroupId) {

	    if (!SphereStringUtils.hasText(workspaceGroupId)) {
	      return;
	    }

	    // Same request format as for a workspace, sent to the group endpoint.
	    SimpleBean sBean = new SimpleBean();
	    sBean.setString(workspaceGroupId);
	    sBean.setEntry("limit", TABLE_MAX_ROWS);

	    new BrowseWorkspaceGroupDetailWorker(this, workspaceGroupId, session).doPost(sBean).execute();
	  }
	
	/**
	 * Worker reading workspaces details in DB.
	 * 
	 */
	private abstract class BrowseDetailWorker extends SphereWorker<SimpleBean, SimpleBean> {

	    /**
	     * Session captured at construction; it overrides the inherited one unless null.
	     */
	    private final String session;
	    /**
	     * done() in the subclasses calls the rebuild methods on this panel.
	     */
	    final BrowseWorkspaceDetailPanel workspaceDetailPanel;
	    private final String id;
	    
	    private BrowseDetailWorker(BrowseWorkspaceDetailPanel workspaceDetailPanel, String id, String session) {
	      this.workspaceDetailPanel = workspaceDetailPanel;
	      this.session = session;
	      this.id = id;
	      getEntityAs(SimpleBean.class);
	      acceptMultipart();
	    }
	    
	    @Override 
	    protected String getSession() 
	    {
	    	String currentSession = session;
	    	if (session == null) {
	    		currentSession = super.getSession();
	    	}
	    	return currentSession;
	    }

	    /**
	     * The requested ID replaces the inherited workspace value unless it is null.
	     */
	    @Override 
	    protected String getWorkspace() 
	    {
	    	String currentWorkspace = id;
	    	if (id == null) {
	    		currentWorkspace = super.getWorkspace();
	    	}
	    	return currentWorkspace;
	    }

	}
	
	/**
	 * Worker reading workspaces details in DB.
	 * 
	 */
	private class BrowseWorkspaceDetailWorker extends BrowseDetailWorker {

	    private BrowseWorkspaceDetailWorker(BrowseWorkspaceDetailPanel workspaceDetailPanel, String workspaceId, String session) {
	      
	      super(workspaceDetailPanel, workspaceId, session);
	      // URL built from baseWebServiceUrl as it stands at construction.
	      setUrl(getWorkspaceWebServiceUrl(baseWebServiceUrl, "get_workspace_detail"));
	    }
	    
	    @Override
	    public void done() {
	      
	      // Stays empty on a null response or a non-OK status, and the panel is still rebuilt with
	      // it, which clears the previous panes.
	      List<SimpleBean> resp = new LinkedList<>();
	      if (clientResponse == null) {
	        log.debug(errorResponse);
	      } else if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
	    	  
	        // Every response object is cast to SimpleBean.
	        for (Object r : responses) {
	        	resp.add((SimpleBean) r);
	        }

	      } else {
	        log.debug(clientResponse.getStatusInfo().getStatusCode() + ": " + clientResponse.getStatusInfo());
	        log.debug(errorResponse);
	      }

	      // Runs the list rebuild, which dispatches on each bean's tag.
	      workspaceDetailPanel.setBrowseWorkspaceDetailPanel(resp);
	    }
	}

	/**
	 * Worker reading workspace groups details in DB.
	 * 
	 */
	private class BrowseWorkspaceGroupDetailWorker extends BrowseDetailWorker {

	    private BrowseWorkspaceGroupDetailWorker(BrowseWorkspaceDetailPanel workspaceDetailPanel, String workspaceGroupId, String session) {
	      
	      super(workspaceDetailPanel, workspaceGroupId, session);
	      // Group endpoint; the rest of the request setup comes from BrowseDetailWorker.
	      setUrl(getWorkspaceWebServiceUrl(baseWebServiceUrl, "get_workspace_group_detail"));
	    }
	    
	    @Override
	    public void done() {
	      
	      // Same failure handling as the workspace worker: an empty list clears the panes.
	      List<SimpleBean> resp = new LinkedList<>();
	      if (clientResponse == null) {
	        log.debug(errorResponse);
	      } else if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
	    	  
	        for (Object r : responses) {
	        	resp.add((SimpleBean) r);
	        }

	      } else {
	        log.debug(clientResponse.getStatusInfo().getStatusCode() + ": " + clientResponse.getStatusInfo());
	        log.debug(errorResponse);
	      }

	      // Runs the group list rebuild.
	      workspaceDetailPanel.setBrowseWorkspaceGroupDetailPanel(resp);
	    }
	}

	/**
	 * Worker refreshing the displayed workspace after an update.
	 * 
	 */
	private class UpdateWorkspaceDataWorker extends SphereWorker<SimpleBean, SimpleBean> {

	    /**
	     * Session captured at construction; it overrides the inherited one unless null.
	     */
	    private final String session;
	    
	    UpdateWorkspaceDataWorker(String session) {
	      this.session = session;
	      getEntityAs(SimpleBean.class);
	    }
	    
	    @Override 
	    protected String getSession() 
	    {
	    	String currentSession = session;
	    	if (session == null) {
	    		currentSession = super.getSession();
	    	}
	    	return currentSession;
	    }

	    @Override
	    public void done() {
	      
	      // On OK, the workspace is reloaded from the server; other statuses are only logged.
	      if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {

	        // Reads selectedItem when the worker completes, so it reloads whatever is selected
	        // then, and always as a workspace.
	        displayBrowseDetailWorkspace(selectedItem.getId().toString());
	        
	      } else {
	    	  
	        log.debug(clientResponse.getStatusInfo().getStatusCode() + ": " + clientResponse.getStatusInfo());
	        log.debug(this.errorResponse);
	      }
	    }
	}

	/**
	 * Called from the share dialog with the chosen combo item. It shares with the panel's current
	 * selection.
	 */
	private void shareUser(final SphereComboBox.ComboBoxItem item) {

	  if (selectedItem != null) {
	    shareUser(selectedItem, item);
	  } else {
	    log.warn("unexpected null selected workspace");
	  }
	}
	
	/**
	 * Entities that do not implement Sharable are ignored.
	 */
	private void shareUser(SphereEntity entity, SphereComboBox.ComboBoxItem item) {
	  
    if ((entity != null) && (entity instanceof Sharable)) {
      ShareAction.getInstance().share((Sharable) entity, item);
    }
	}

  /**
   * Shares with several users at once; a null entity is ignored.
   */
  private void shareUsers(Sharable displayed, List<SphereComboBox.ComboBoxItem> userItems) {
    
    if (displayed != null) {
      ShareAction.getInstance().share(displayed, userItems);
    }
  }
  
  /**
   * Entities that do not implement Sharable are ignored.
   */
  private void unshareUser(SphereEntity entity, Long userId) {
    
    if ((entity != null) && (entity instanceof Sharable)) {
      ShareAction.getInstance().unshare((Sharable) entity, userId);
    }
  }
    
  /**
   * Parses the ID stored in the Unshare menu item; for example, "17" becomes 17L, and text that is
   * not a number is only logged.
   */
  private void unshareUser(final String userId) {
    
    Long longUserId;
    try {
      longUserId = Long.valueOf(userId);
      unshareUser(longUserId);
    } catch (NumberFormatException e) {
      log.error("unexpected id (not an integer) for unshared user: " + userId);
    }
  }

  /**
   * Unshares from the panel's current selection; a null selection is only logged.
   */
  private void unshareUser(final Long userId) {
    
    if (selectedItem != null) {
      unshareUser(selectedItem, userId);
    } else {
      log.warn("unexpected null selected workspace");
    }
  }
  
  /**
   * Dialog with a user combo and a Share button. The panel creates it once and repopulates it
   * before each display.
   */
  private class ShareDialog extends JDialog implements ActionListener {

    /**
     * Service type the combo uses until updateShareWithUserComponent sets another.
     */
    private static final String DEFAULT_TYPE = "workspace_share_user";
    private final SphereComboBox combo;

    private final Long[] TEST_USER_IDS = {152L, 153L, 154L, 155L};
    private final Iterator<Long> TEST_USER_IT = Arrays.asList(TEST_USER_IDS).iterator(); 
    
    private ShareDialog() {
      setTitle("Share with");
      combo = new SphereComboBox(DEFAULT_TYPE, true);
      combo.setWidth(250).setSelectionInvite("find a user");
      init();
    }
    
    /**
     * Sets the selection's ID parameter and the service type, then repopulates the combo.
     */
    private void updateShareWithUserComponent(String type, String id) {
      combo.setParam("id", id).setType(type).populate();
    }

    /**
     * The Share button's listener. It shares the chosen user, if any, with the panel's selection,
     * and closes the dialog in both cases.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
            
      if (combo.getSelectedItem() != null) {
        // This local is the combo choice and hides the panel's selectedItem field within this
        // block.
        SphereComboBox.ComboBoxItem selectedItem = combo.getSelectedItem();
        shareUser(selectedItem);
      }
      dispose();
    }

    /**
     * Lays out the combo in the centre and the Share button at the bottom of the content pane.
     */
    private void init() {
    
      JComponent internalFrameShareWith = new JPanel();
      internalFrameShareWith.setBounds(60, 60, 400, 300);
      internalFrameShareWith.setLayout(new BorderLayout());
  
      JPanel centerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      centerPanel.add(combo);
      internalFrameShareWith.add(centerPanel, BorderLayout.CENTER);

      JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
      JButton btnAddShareWithUser = new JButton("Share");
      btnAddShareWithUser.addActionListener(this);
      southPanel.add(btnAddShareWithUser);
      internalFrameShareWith.add(southPanel, BorderLayout.SOUTH);
  
      setContentPane(internalFrameShareWith);
    }
  }
  
  /**
   * Radio button that draws fixed true and false icons at 18 by 18 pixels. The disabled and
   * rollover getters return the same icons as the normal state, so a disabled toggle still shows
   * its value.
   */
  private static class SphereToggleButton extends JRadioButton {

      private static final Dimension SIZE = new Dimension(18, 18);

      private static final Icon DEFAULT_SELECTED_ICON = SphereApp.getIcon("true");
      private static final Icon DEFAULT_UNSELECTED_ICON = SphereApp.getIcon("false");
      
      SphereToggleButton() {
        
        super(DEFAULT_UNSELECTED_ICON);
        
        setPreferredSize(SIZE);
        setMaximumSize(SIZE);
        setMinimumSize(SIZE);
      }
      
      SphereToggleButton( boolean selected,
                      boolean enabled,
                      String actionCommand,
                      ActionListener listener) {
              
        // this() first sets the default icon and the fixed size.
        this();
        setSelected(selected);
        setEnabled(enabled);
        setActionCommand(actionCommand);
        addActionListener(listener);
      }
    
      @Override
      public Icon getIcon() {
        // Returned in every state, so a later setIcon call has no visible effect.
        return DEFAULT_UNSELECTED_ICON;
      }
      
      @Override
      public Icon getSelectedIcon() {
        return DEFAULT_SELECTED_ICON;
      }
      
      /**
       * Delegates to getIcon, so a subclass's icon override also applies when the button is
       * disabled.
       */
      @Override
      public Icon getDisabledIcon() {
        return getIcon();
      }

      @Override
      public Icon getDisabledSelectedIcon() {
        return getSelectedIcon();
      }

      @Override
      public Icon getRolloverIcon() {
        // Rollover likewise delegates, so hovering never changes the picture.
        return getIcon();
      }
      
      @Override
      public Icon getRolloverSelectedIcon() {
        return getSelectedIcon();
      }
    }
  
  /**
   * Shows lock_open when selected (public) and lock when not; the inherited disabled and rollover
   * getters pick these up through getIcon and getSelectedIcon.
   */
  private static class PublicToggleButton extends SphereToggleButton {
    
    /**
     * The relative names are resolved against the package of SphereToggleButton's class.
     */
    private static final Icon SELECTED_ICON = new ImageIcon(SphereToggleButton.class.getResource("lock_open.png"));
    private static final Icon UNSELECTED_ICON = new ImageIcon(SphereToggleButton.class.getResource("lock.png"));

    PublicToggleButton() {
      
      super();
    }
    
    PublicToggleButton( boolean selected,
                        boolean enabled,
                        String actionCommand,
                        ActionListener listener) {
            
      super(selected, enabled, actionCommand, listener);
    }
  
    @Override
    public Icon getIcon() {
      return UNSELECTED_ICON;
    }
    
    @Override
    public Icon getSelectedIcon() {
      return SELECTED_ICON;
    }
  }
}
