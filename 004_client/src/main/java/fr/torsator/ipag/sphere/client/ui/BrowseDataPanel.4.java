package fr.torsator.ipag.sphere.client.ui;

import com.sun.jersey.api.client.ClientResponse;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.util.SphereTreeCellRenderer;
import fr.torsator.ipag.sphere.client.util.SphereUtils;
import fr.torsator.ipag.sphere.client.util.TableFactory;
import fr.torsator.ipag.sphere.client.worker.SphereWorker;
import fr.torsator.ipag.sphere.object.SimpleBean;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

public class BrowseDataPanel extends SpherePanel {

	/**
	 * select is used when the panel fills a text field with file IDs; browse is the default.
	 */
	public enum BrowseMode {
		browse, select
	};
	
	private static class TreeType {
		public String label;
		public List<String> treeType;
		public List<String> treeFilters;

		@Override
		public String toString() {
			// Used as the text shown in the tree type combo.
			return label;
		}
	}

	// --------------------------------------------------------------------------------------------------------------//
	// PRIVATE MEMBERS
	// --------------------------------------------------------------------------------------------------------------//

	// Browser frame
	private JInternalFrame browseFrame;
	// Browser Tree
	private JTree browseTree;
	// Right panel - browse detail
	private JPanel browseDetail;
	// Table : files detail
	private JTable tableFiles;
	// Table : files selected
	private JTable tableSelectedFiles = null;

	// Table minimal height in row number :
	private static Integer tableFilesMinHeight = 1;
	// Table maximal height in row number
	private static Integer tableFilesMaxHeight = 12;
	// Tree types
	private TreeType currentTreeType;
	private List<TreeType> treeTypes;

	// Forced filter provided when "browse" button is clicked on a given panel
	private Map<String, String> forceFilter = null;

	// Target text field in the Input panel
	private JTextField dataInputTextField = null;

	// Workspace
	private Long currentWorkspaceId;
	private String currentWorkspaceName;

	// Mode
	private BrowseMode browseMode = BrowseMode.browse;

	private String frameTypeName=null;
	private Long frameTypeId=null;

	// Detail view only, without the browse side panel
	private Boolean noBrowse = false;
	// Width of the browse side components
	private Integer browseSideWidth = 350;
		
	// --------------------------------------------------------------------------------------------------------------//
	// CONSTRUCTORS
	// --------------------------------------------------------------------------------------------------------------//

	/** Filter specification ? To define Table content */
	public BrowseDataPanel(SphereDesktopPane delegatePane, Object dataFilter, Object callbackObject, Boolean noBrowse,
			String frameTitle, Icon frameIcon, Dimension frameDimension, Boolean frameAutoBounds, Boolean frameClosable,
			Boolean frameMaximised) {
		// Uses the workspace currently held by the application.
		this(SphereApp.getInstance().getWorkspaceId(), SphereApp.getInstance().getWorkspaceName(), delegatePane, dataFilter, callbackObject,
				noBrowse, frameTitle, frameIcon, frameDimension, frameAutoBounds, frameClosable, frameMaximised);
	}

	public BrowseDataPanel(Long workspaceId, String workspaceName, SphereDesktopPane delegatePane, Object dataFilter, Object callbackObject,
			Boolean noBrowse, String frameTitle, Icon frameIcon, Dimension frameDimension, Boolean frameAutoBounds, Boolean frameClosable,
			Boolean frameMaximised) {

		/*
		 * Workspace
		 */
		this.currentWorkspaceName = workspaceName;
		this.currentWorkspaceId = workspaceId;

		/*
		 * Force filter ?
		 */
		if (dataFilter != null && dataFilter instanceof Map) {
			// The map is assumed to hold String keys and values; the cast is unchecked, so another
			// value type fails only when it is read.
			Map<String, String> mapFilter = (Map<String, String>) dataFilter;
			// A frame type filter can be provided
			forceFilter = new LinkedHashMap<String, String>();
			if (mapFilter.get("frame_type_id") != null) {
				forceFilter.put("FRAME_TYPE", mapFilter.get("frame_type_id"));
				// The ID must be a decimal number, or this throws NumberFormatException.
				frameTypeId=new Long(mapFilter.get("frame_type_id"));
				frameTypeName=mapFilter.get("frame_type_name");
			}
			// Data filters
			if (mapFilter.get("data_type") != null)
				forceFilter.put("DATA_TYPE", mapFilter.get("data_type"));
			if (mapFilter.get("raw_reduced") != null)
				forceFilter.put("RAW_REDUCED", mapFilter.get("raw_reduced"));
			if (mapFilter.get("file_ids") != null)
				forceFilter.put("FILE_IDS", mapFilter.get("file_ids"));
		} else if (dataFilter != null && dataFilter instanceof Long) {
			// A FILE ID ?
			forceFilter = new LinkedHashMap<String, String>();
			// A single Long is turned into a one-entry FILE_IDS filter, for example 42 gives "42".
			forceFilter.put("FILE_IDS", dataFilter.toString());
		}

		/*
		 * Callback object ?
		 */
		if (callbackObject instanceof JTextField) {
			dataInputTextField = (JTextField) callbackObject;
			// A text field callback switches to select mode, which adds the selected files table
			// that is kept in step with the field.
			browseMode = BrowseMode.select;
		}

		/*
		 * Graphic init
		 */
		init();

		setLayout(new BorderLayout(0, 0));

		/*
		 * Browse-less mode
		 */
		if (noBrowse == null)
			noBrowse = false;
		// A null value means the full browse layout is used.
		this.noBrowse = noBrowse;

		/*
		 * Delegate pane: use the caller's desktop pane if one is given,
		 * otherwise create one inside this panel.
		 */
		if (delegatePane != null) {
			// A caller's pane is not added to this panel; only a pane created here is placed in
			// CENTER.
			desktopPane = delegatePane;
		} else {
			desktopPane = new SphereDesktopPane();
			add(desktopPane, BorderLayout.CENTER);
			desktopPane.setxOffset(6);
			desktopPane.setyOffset(6);
		}
		// Defaults: title "Data Browse", the "database" icon, 1000 x 600 and auto bounds on.
		browseFrame = desktopPane.addInternalFrame(frameTitle != null ? frameTitle : "Data Browse", frameIcon != null ? frameIcon
				: SphereApp.getIcon("database"), frameDimension != null ? frameDimension.width : 1000, frameDimension != null ? frameDimension.height
				: 600, frameAutoBounds != null ? frameAutoBounds : true);
		browseFrame.setVisible(true);
		browseFrame.setClosable(frameClosable != null ? frameClosable : false);
		try {
			// The frame is maximised unless told otherwise; if the change is vetoed it keeps its
			// size and the error is only printed.
			browseFrame.setMaximum(frameMaximised != null ? frameMaximised : true);
		} catch (PropertyVetoException e) {
			e.printStackTrace();
		}

		// ----------------------------------------------------------------------------------------------------
		// LEFT PANEL CONTAINER
		// ----------------------------------------------------------------------------------------------------
		// Picker panel with tabs
		// - filter
		// - tree
		// ----------------------------------------------------------------------------------------------------

		JPanel browseMethodPanel = new JPanel(new BorderLayout());
		JTabbedPane tabbedBrowsePanel = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.WRAP_TAB_LAYOUT);

		browseMethodPanel.add(tabbedBrowsePanel, BorderLayout.CENTER);

		// For forced filter frame type, data type or raw / reduced.
		// A panel with a simple label. Disabled by default
		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
		filterPanel.setBackground(Color.WHITE);
		filterPanel.setVisible(false);

		browseMethodPanel.add(filterPanel, BorderLayout.NORTH);

		// ----------------------------------------------------------------------------------------------------
		// Filter panel
		// ----------------------------------------------------------------------------------------------------
		JPanel browseFilterPanel = new JPanel(new BorderLayout());
		// In browse-less mode the filter tab stays empty, and the left panel is not shown at all.
		if (!noBrowse)
			initBrowseFilterPanel(browseFilterPanel);
		tabbedBrowsePanel.addTab("Filters", browseFilterPanel);
		tabbedBrowsePanel.setSelectedComponent(browseFilterPanel);

		// ----------------------------------------------------------------------------------------------------
		// Tree panel
		// ----------------------------------------------------------------------------------------------------
		// Left panel - tree
		// Browse tree
		// => Tree
		browseTree = new JTree();
		browseTree.setCellRenderer(new SphereTreeCellRenderer().addCustomizer("workspace_name", currentWorkspaceName));

		// Listeners
		browseTree.addTreeWillExpandListener(new TreeWillExpandListener() {
			public void treeWillCollapse(TreeExpansionEvent e) throws ExpandVetoException {
				return;
			}

			public void treeWillExpand(TreeExpansionEvent e) throws ExpandVetoException {
				// Expanding a node loads its content through browseTreePath; collapsing is never
				// vetoed.
				browseTreePath(e.getPath());
			}
		});
		browseTree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {

				if (e.getClickCount() == 1) {
					JTree tree = (JTree) e.getSource();
					TreePath path = tree.getClosestPathForLocation(e.getX(), e.getY());
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
					// A leaf labelled like "1 file" or "12 files" is a count summary, so a click
					// on it shows its parent directory; a summary that has children is treated as
					// a directory itself.
					if (node.toString().matches("^\\d+ files?$") && node.getChildCount() == 0)
						displayBrowseDetailDir((DefaultMutableTreeNode) node.getParent());
					else
						displayBrowseDetailDir(node);
				}
			}
		});

		// Scroll
		JScrollPane browseTreeScroll = new JScrollPane();
		browseTreeScroll.setBorder(null);

		// Add to panel
		browseTreeScroll.setViewportView(browseTree);
		browseTreeScroll.setSize(new Dimension(browseSideWidth, 0));
		browseTreeScroll.setMinimumSize(new Dimension(browseSideWidth, 0));
		browseTreeScroll.setMaximumSize(new Dimension(browseSideWidth, Integer.MAX_VALUE));

		// Tree Panel Buttons
		JPanel browseTreePanelButtons = new JPanel();
		browseTreePanelButtons.setLayout(new FlowLayout(FlowLayout.TRAILING));
		browseTreePanelButtons.setBackground(Color.WHITE);
		JButton btnRefresh = new JButton();
		btnRefresh.setIcon(SphereApp.getIcon("refresh"));
		btnRefresh.setToolTipText("Refresh");
		btnRefresh.addActionListener(e -> {
			initTree();
		});

		// Tree type combobox and button
		JComboBox<TreeType> treeTypeCombo = new JComboBox<TreeType>(treeTypes.toArray(new TreeType[treeTypes.size()]));
		treeTypeCombo.addActionListener(e -> {
			TreeType treeType = (TreeType) ((JComboBox<?>) e.getSource()).getSelectedItem();
			// TreeType does not override equals, so this is an identity check: picking the item
			// that is already current does not reload the tree.
			if (!treeType.equals(currentTreeType)) {
				currentTreeType = treeType;
				initTree();
			}
		});

		// Selection
		if (currentTreeType != null) {

			treeTypeCombo.setSelectedItem(currentTreeType);
			// Reload the tree using the selected filter
			initTree();

		} else
			treeTypeCombo.setSelectedIndex(0);

		treeTypeCombo.setSize(new Dimension(browseSideWidth, 0));
		treeTypeCombo.setMinimumSize(new Dimension(browseSideWidth, 0));
		treeTypeCombo.setMaximumSize(new Dimension(browseSideWidth, Integer.MAX_VALUE));

		browseTreePanelButtons.add(treeTypeCombo);
		browseTreePanelButtons.add(btnRefresh);

		JPanel browseTreePanel = new JPanel();
		browseTreePanel.setLayout(new BorderLayout());
		browseTreePanel.add(browseTreePanelButtons, BorderLayout.SOUTH);
		browseTreePanel.add(browseTreeScroll, BorderLayout.CENTER);

		tabbedBrowsePanel.addTab("Tree", browseTreePanel);

		// With a forced filter the Tree tab opens first instead of Filters.
		if (forceFilter != null && !forceFilter.isEmpty()) {
			tabbedBrowsePanel.setSelectedComponent(browseTreePanel);
		}

		// ----------------------------------------------------------------------------------------------------
		// LEFT PANEL CONTAINER END
		// ----------------------------------------------------------------------------------------------------

		// ----------------------------------------------------------------------------------------------------
		// TABLE FILES SELECTED
		// ----------------------------------------------------------------------------------------------------
		// Do we have pre-selected files?
		if (browseMode.equals(BrowseMode.select)) {

			JScrollPane tableSelectedFilesScroll = new JScrollPane();
			tableSelectedFiles = new TableFactory()
					.column("ID", null, "-60,+100,60", TableFactory.ColumnType.INTEGER)
					.column("File name", null, "-50,150", TableFactory.ColumnType.FILENAME)
					.column("Size", null, "-25,+100,75", TableFactory.ColumnType.FILESIZE, "hr number", "right")
					.column("Frame type", null, "=0").column("Directory", null, "=0").column("Ext. n\u00b0", null, "=0", "right")
					.column("Type", null, "=45", "sphere icon", "center").column("Status", null, "=45", "sphere icon", "center")
					.addMouseListener(filesMouseListener).setMultipleSelectionMode().setRowSelectionAllowed(getMenu("fileDetail") != null)
					.tableDisplayLines(tableFilesMinHeight, tableFilesMaxHeight).initScrollTable(tableSelectedFilesScroll).createTable();

			JSplitPane splitSelectedFiles = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			// Putting the tabbed pane into the split pane takes it out of browseMethodPanel, and
			// the split then takes the CENTER slot it held.
			splitSelectedFiles.setLeftComponent(tabbedBrowsePanel);
			splitSelectedFiles.setRightComponent(tableSelectedFilesScroll);
			browseMethodPanel.add(splitSelectedFiles, BorderLayout.CENTER);
			splitSelectedFiles.setOneTouchExpandable(true);

			// Init & launch data listener
			// Retreive pre selected files details
			SimpleBean sBean = new SimpleBean();
			// In select mode dataInputTextField is never null, as this mode is only set from a
			// text field callback.
			List<Long> ids = SphereUtils.labelToIdList(dataInputTextField.getText());
			sBean.setListObject(new Object[] { ids });
			new SelectedFilesDetailsWorker().setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/data/ids_file_detail")
					.getEntityAs(SimpleBean.class).doPost(sBean).execute();

			// Listener on the input zone to update the table
			dataInputTextField.getDocument().addDocumentListener(new DocumentListener() {

				@Override
				public void removeUpdate(DocumentEvent e) {
					updateList(e);
				}

				@Override
				public void insertUpdate(DocumentEvent e) {
					updateList(e);
				}

				@Override
				public void changedUpdate(DocumentEvent e) {
					updateList(e);
				}

				public void updateList(DocumentEvent e) {
					Document doc = e.getDocument();
					String selection = "";
					try {
						// If reading fails, the selection stays empty, so the branch below clears
						// the table.
						selection = doc.getText(0, doc.getLength());
					} catch (BadLocationException ble) {
						ble.printStackTrace();
					}
					// Retreive pre selected files details
					List<Long> ids = SphereUtils.labelToIdList(selection);
					// The table built by TableFactory is assumed to use a DefaultTableModel.
					DefaultTableModel model = (DefaultTableModel) tableSelectedFiles.getModel();
					if (ids.isEmpty()) {
						model.setRowCount(0);
						// An empty or unreadable selection clears both the rows and the stored
						// detail list.
						setSelectedFilesDetailList(null);
					} else {
						// Identify missing IDs in the table
						List<Long> selectedFileIds = new ArrayList<Long>();
						Long selectedFileId = null;
						for (int i = 0; i < tableSelectedFiles.getRowCount(); i++) {
							selectedFileId = new Long(tableSelectedFiles.getValueAt(i, tableSelectedFiles.getColumn("ID").getModelIndex())
									.toString());
							if (ids.contains(selectedFileId))
								selectedFileIds.add(selectedFileId);
						}

						// Difference between the lists
						if (ids.size() == selectedFileIds.size()) {
							return;
						} else {
							// Reload all the details, whichever IDs were
							// added or removed
							SimpleBean sBean = new SimpleBean();
							sBean.setListObject(new Object[] { ids });
							new SelectedFilesDetailsWorker().setUrl(
									Preferences.getInstance().getPreference("sphere.server.url.actual") + "/data/ids_file_detail")
									.getEntityAs(SimpleBean.class).doPost(sBean).execute();
						}
					}
				}
			});

		}

		// ----------------------------------------------------------------------------------------------------
		// DETAIL VIEW PANEL
		// ----------------------------------------------------------------------------------------------------

		// List files
		// Detail panel, created before initBrowseDetail() fills it
		browseDetail = new JPanel();
		browseDetail.setLayout(new BorderLayout());

		if (!noBrowse) {
			JSplitPane splitPane = new JSplitPane();
			splitPane.setOneTouchExpandable(true);
			splitPane.setLeftComponent(browseMethodPanel);
			splitPane.setRightComponent(browseDetail);
			browseFrame.getContentPane().add(splitPane, BorderLayout.CENTER);

		} else {
			browseFrame.getContentPane().add(browseDetail, BorderLayout.CENTER);

		}
		initMenus();

		/*
		 * Tree & Detail data
		 */
		initBrowseDetail();

		/*
		 * Select filters the same as forced filters
		 */
		if (dataFilter != null) {

			if (dataFilter instanceof Long) {

				// This "ID" tree type is added after the combo was filled, so it never shows up as
				// a choice there.
				TreeType treeType = new TreeType();
				treeType.label = "ID";
				treeType.treeType = Arrays.asList("FILE_ID");

				treeTypes.add(treeType);

				currentTreeType = treeType;

				displayBrowseDetailDir("/");
				// tableFiles is used here, so initBrowseDetail() must have run before; the first
				// row is assumed to be the requested file.
				tableFiles.getSelectionModel().setSelectionInterval(0, 0);
				displayBrowseDetailFile(dataFilter.toString());

			} else if (dataFilter instanceof Map) {

				Map<String, String> mapFilter = (Map<String, String>) dataFilter;

				// Only one label is shown, checked in the order frame type, data type, raw /
				// reduced, even when forceFilter holds several of them.
				if (mapFilter.get("frame_type_id") != null) {

					String frameType=mapFilter.get("frame_type_name");
					// Update selected frame type
					filterPanel.setVisible(true);
					filterPanel.add(new JLabel("Frame type :"));
					JLabel ftLabel = new JLabel(frameType);
					ftLabel.setFont(ftLabel.getFont().deriveFont(Font.BOLD));
					filterPanel.add(ftLabel);

				} else if (mapFilter.get("data_type") != null) {
					// Update selected data type
					filterPanel.setVisible(true);
					filterPanel.add(new JLabel("Data type :"));
					JLabel ftLabel = new JLabel(mapFilter.get("data_type"));
					ftLabel.setFont(ftLabel.getFont().deriveFont(Font.BOLD));
					filterPanel.add(ftLabel);

				} else if (mapFilter.get("raw_reduced") != null) {
					// Update selected raw / reduced
					filterPanel.setVisible(true);
					filterPanel.add(new JLabel("Raw / reduced :"));
					JLabel ftLabel = new JLabel(mapFilter.get("raw_reduced"));
					ftLabel.setFont(ftLabel.getFont().deriveFont(Font.BOLD));
					filterPanel.add(ftLabel);
				}
			}

		}

	}

	class SelectedFilesDetailsWorker extends SphereWorker<SimpleBean, SimpleBean> {

		@Override
		public void done() {
			// Only a 200 response updates the table; any other status is logged at debug level and
			// leaves the rows unchanged.
			if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode())
				setSelectedFilesDetailList(((SimpleBean) response).getMapList());
			else {
				log.debug(clientResponse.getStatusInfo().getStatusCode() + ": " + clientResponse.getStatusInfo());
				log.debug(errorResponse);
			}
		}
	}

}
