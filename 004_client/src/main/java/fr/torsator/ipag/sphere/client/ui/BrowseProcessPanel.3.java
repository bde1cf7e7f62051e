package fr.torsator.ipag.sphere.client.ui;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.util.SphereTreeCellRenderer;
import fr.torsator.ipag.sphere.object.BrowseProcessBean;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

import org.apache.commons.collections4.ListUtils;

public class BrowseProcessPanel extends SpherePanel {
	private final AdminPanel.LogTextArea logArea;
	private JInternalFrame browseFrame;
	private JTree browseTree;
	/**
	 * Paths whose children have already been requested from the server.
	 */
	private List<TreePath> expandedPaths = new ArrayList<TreePath>();
	private JPanel browseDetail;
	private JTable tableProcess;
	private DefaultMutableTreeNode lastBrowsedNode;
	private TreeType currentTreeType;
	private List<TreeType> treeTypes;
	private Long currentWorkspaceId;
	private String currentWorkspaceName;
	private Boolean noBrowse = false;
	private String forceFilter = null;
	private Integer browseSideWidth = 350;

	/**
	 * A browse preset. label is what the combo shows, via toString. treeType lists the grouping
	 * levels from outermost to innermost, ending with PROCESS_NUMBER. treeFilters go with every
	 * browse request.
	 */
	private static class TreeType {
		public String label;
		public List<String> treeType;
		public List<String> treeFilters;

		@Override
		public String toString() {
			return label;
		}
	}

	/**
	 * Builds the fixed list of presets. List order is combo order, and the first entry is the
	 * default tree.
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

		if (SphereApp.getInstance().getWorkspaceId() != null) {
			for (TreeType t : treeTypes) {
				if (t.treeType == null) {
					continue;
				}
				// ListUtils.union returns a new list with CURRENT_WORKSPACE first and the preset
				// levels after it. So the workspace becomes the outermost tree level. The check
				// reads the application-wide workspace id, not the workspaceId passed to the
				// constructor.
				t.treeType = ListUtils.union(Arrays.asList("CURRENT_WORKSPACE"), t.treeType);
			}
		}

	}

	public BrowseProcessPanel() {
		this(SphereApp.getInstance().getWorkspaceId(), SphereApp.getInstance().getWorkspaceName());
	}

	public BrowseProcessPanel(Long workspaceId, String workspaceName) {
		// All frame options are null here, so every option takes its default.
		this(workspaceId, workspaceName, null, null, null, null, null, null, null, null, null);
	}

	public BrowseProcessPanel(SphereDesktopPane delegatePane, Object processFilter, Boolean noBrowse, String frameTitle, Icon frameIcon, Dimension frameDimension,
			Boolean frameAutoBounds, Boolean frameClosable, Boolean frameMaximised) {
		this(SphereApp.getInstance().getWorkspaceId(), SphereApp.getInstance().getWorkspaceName(),
				delegatePane, processFilter, noBrowse, frameTitle, frameIcon, frameDimension, frameAutoBounds, frameClosable, frameMaximised);
	}

	public BrowseProcessPanel(Long workspaceId, String workspaceName, SphereDesktopPane delegatePane, Object processFilter, Boolean noBrowse, String frameTitle,
			Icon frameIcon, Dimension frameDimension, Boolean frameAutoBounds, Boolean frameClosable, Boolean frameMaximised) {
		this.currentWorkspaceName = workspaceName;
		this.currentWorkspaceId = workspaceId;
		logArea = new AdminPanel.LogTextArea("");

		// This must run before the combo box is built, because the combo copies treeTypes into its
		// own model at that point.
		init();
		
		setLayout(new BorderLayout(0, 0));

		// A null noBrowse means the browse side is shown.
		if (noBrowse == null)
			noBrowse = false;
		this.noBrowse = noBrowse;
		
		// Only String filters are used. Any other type is ignored.
		if(processFilter != null && processFilter instanceof String) {
			this.forceFilter = (String) processFilter;
		}

		// With a delegate pane, the frame goes into the caller's pane and this panel adds no pane
		// of its own. Offsets apply only to the pane created here.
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
		// setMaximum can be vetoed. The veto is only printed and the frame keeps its size.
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
		// In noBrowse mode the Filters tab stays empty, and only the detail panel is added to the
		// frame.
		if (!noBrowse) {
			// BROWSE FILTER PANEL
			initBrowseFilterPanel(browseFilterPanel);
		}
		tabbedBrowsePanel.addTab("Filters", browseFilterPanel);
		tabbedBrowsePanel.setSelectedComponent(browseFilterPanel);


		// TREE PANEL


		browseTree = new JTree();
		browseTree.setCellRenderer(new SphereTreeCellRenderer().addCustomizer("workspace_name", currentWorkspaceName));

		browseTree.addTreeWillExpandListener(new TreeWillExpandListener() {

			@Override
			public void treeWillExpand(TreeExpansionEvent e) throws ExpandVetoException {
				// Selecting the path keeps the selection on the node being expanded.
				browseTree.setSelectionPath(e.getPath());
				
				// Each path asks the server for its children only once. Later expansions of the
				// same path reuse the nodes already loaded.
				if(expandedPaths.contains(e.getPath())) {
					return;
				}
				
				expandedPaths.add(e.getPath());

				DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();

				// The request carries the node's path plus the current preset's levels and
				// filters. So the server answers for the grouping now shown.
				BrowseProcessBean bBean = new BrowseProcessBean();
				bBean.setExplorePath(nodeToFilepath(node));
				bBean.setTreeType(currentTreeType.treeType);
				bBean.setTreeFilters(currentTreeType.treeFilters);

				// The worker receives the node and posts the bean to the browse endpoint under the
				// configured server URL.
				new BrowseProcessWorker(node).setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/process/browse_process")
				.getEntityAs(BrowseProcessBean.class).doPost(bBean).execute();

			}

			@Override
			public void treeWillCollapse(TreeExpansionEvent e) throws ExpandVetoException {

			}
		});

		browseTree.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 1) {
					JTree tree = (JTree) e.getSource();
					TreePath path = tree.getClosestPathForLocation(e.getX(), e.getY());
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
					// A childless node labelled like "12 process" is a process leaf. Clicking it
					// shows its parent's directory detail instead.
					if (node.toString().matches("^\\d+ process$") && node.getChildCount() == 0) {
						// interrogation on a leaf : a process
						displayBrowseDetailDir((DefaultMutableTreeNode) node.getParent());
					} else {
						// A repeated click on the node equal to lastBrowsedNode does not redisplay
						// it.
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
		// The tree column is pinned to browseSideWidth pixels wide, with any height.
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

		JComboBox<TreeType> treeTypeCombo = new JComboBox<>(treeTypes.toArray(new TreeType[treeTypes.size()]));

		treeTypeCombo.addActionListener((e) -> {
			TreeType treeType = (TreeType) ((JComboBox<?>) e.getSource()).getSelectedItem();
			// TreeType does not override equals, so this compares identity. Reselecting the same
			// preset does not rebuild the tree.
			if(!treeType.equals(currentTreeType)) {
				currentTreeType = treeType;
				initTree();	
			}
		});

		// Selecting index 0 fires the action listener even though index 0 is already selected. The
		// listener then sets currentTreeType and builds the first tree. The listener must be
		// registered before this call. Without it currentTreeType stays null and the first
		// expansion fails at setTreeType.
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
		
		// The forced filter has the form "key:value", e.g. "processId:42" builds a PROCESS_ID tree
		// type and shows detail for "42". Only the first two parts are used. A string without ":"
		// is ignored.
		if(forceFilter != null && !forceFilter.isEmpty()) {
			String[] filter = forceFilter.split(":");
			if(filter.length >= 2) {
				// this is a filter, create the tree type
				TreeType treeType = new TreeType();
				treeType.label = "ID";
				// Any key other than processId or batchId leaves treeType null.
				if(filter[0].equals("processId")) {
					treeType.treeType = Arrays.asList("PROCESS_ID");
				} else if(filter[0].equals("batchId")) {
					treeType.treeType = Arrays.asList("BATCH_ID");
				}
				// The combo model was copied earlier, so this "ID" type never appears in the
				// combo. It is only set as currentTreeType.
				treeTypes.add(treeType);
				currentTreeType = treeType;
				displayBrowseDetailDir(filter[1]);
				// tableProcess is set up by initBrowseDetail, which must run before this line. Row
				// 0 is selected before the process detail is requested.
				tableProcess.getSelectionModel().setSelectionInterval(0, 0);
				displayBrowseDetailProcess(filter[1], false);
			}
		}
		


	}

}
