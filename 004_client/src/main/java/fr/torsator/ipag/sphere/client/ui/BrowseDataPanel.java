package fr.torsator.ipag.sphere.client.ui;

import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.core.util.Base64;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.api.SphereLogger;
import fr.torsator.ipag.sphere.client.util.ImageUtils;
import fr.torsator.ipag.sphere.client.util.SphereAccessRights;
import fr.torsator.ipag.sphere.client.util.SphereTreeCellRenderer;
import fr.torsator.ipag.sphere.client.util.SphereUtils;
import fr.torsator.ipag.sphere.client.util.TableFactory;
import fr.torsator.ipag.sphere.client.util.TaskPaneFactory;
import fr.torsator.ipag.sphere.client.worker.FitsFileDetailsWorker;
import fr.torsator.ipag.sphere.client.worker.SphereWorker;
import fr.torsator.ipag.sphere.common.util.SphereStringUtils;
import fr.torsator.ipag.sphere.object.BrowseBean;
import fr.torsator.ipag.sphere.object.SimpleBean;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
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
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.logging.Log;
import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.JXTaskPaneContainer;
import org.jdesktop.swingx.VerticalLayout;

/**
 * Panel that lists data files in a table and builds the context menus for single rows, multiple
 * selections and paging.
 * Panel that shows the details of one data file. The detail area is rebuilt from scratch on each
 * call to setBrowseDetailPanel.
 */
@SuppressWarnings("serial")
public class BrowseDataPanel extends SpherePanel {

		/**
		 * Developer log. Every worker that gets a non-OK response writes the HTTP status and the
		 * error body here and shows nothing else, unless its own branch opens a dialog.
		 */
		private Log log = SphereLogger.getInstance().getLogDev();
		
		// Browser frame
		private JInternalFrame browseFrame;
		// Browser Tree
		private JTree browseTree;
		
		/**
		 * Root node of the browse tree. initTree replaces both this node and browseModel each time
		 * it runs, so any node reference kept from an earlier tree no longer belongs to the
		 * displayed model.
		 */
		private DefaultMutableTreeNode browseNode;
		/**
		 * Every insertion and removal goes through this model rather than through the nodes
		 * directly, so the JTree is told about each change and repaints the affected rows.
		 */
		private DefaultTreeModel browseModel;
		/**
		 * Paths whose children have already been requested. browseTreePath skips any path found
		 * here, so each node is fetched at most once until initTree clears the list; BrowseWorker
		 * also adds paths it expands itself.
		 */
		private List<TreePath> expandedPaths = new ArrayList<TreePath>();
		
		// Right panel - browse detail
		private JPanel browseDetail;
		// Table : files detail
		private JTable tableFiles;						// TODO : rename tableFiles/(All)FilesPanel/...?
		
		/**
		 * Raw rows of the latest listing response, one map per file. The extended export items
		 * pass this list to the export action so that it can write every server field, not only
		 * the visible columns.
		 */
		private List<HashMap<String, String>> currentTableFilesList = new LinkedList<HashMap<String, String>>();
		/**
		 * Maps a table column header to the server field used for sorting. The row sorter listener
		 * looks a clicked column up here; a column with no entry, such as Thumb, produces no
		 * server-side sort request.
		 */
		private Map<String,String> tableFilesIds = new HashMap<String,String>();

		// Table : files selected
		private JTable tableSelectedFiles = null;

		// Table minimal height in row number :
		static private Integer tableFilesMinHeight = 1;
		// Table maximal height in row number
		static private Integer tableFilesMaxHeight = 12;
		
		/**
		 * Lower half of the detail split: the per-file panel in the center and the button row
		 * below it.
		 */
		private JPanel browseFileDetail;
		/**
		 * Content area for one file. It is emptied and refilled by setBrowseDetailPanel,
		 * displayBrowseDetailFile, setBrowseDetailList and the delete and clone workers.
		 */
		private JPanel browseFileDetailPanel;
		/**
		 * Button row under the file detail. setBrowseDetailPanel enables every JButton in it once
		 * a file's detail has loaded.
		 */
		private JPanel browseFileDetailButtons;
		
		/**
		 * Node whose listing was last requested. displayBrowseDetailDir ignores a second request
		 * for the same node, so code that needs a real refresh sets this to null first, as
		 * relaunchBrowseDir and UpdateDataFileWorker do.
		 */
		private DefaultMutableTreeNode lastBrowsedNode;
		
		// Tree types
		private TreeType currentTreeType;
		/**
		 * Available tree layouts, in combo order. init fills it and the combo copies it when it is
		 * built, so the ID type the constructor appends later is used internally but never offered
		 * in the combo.
		 */
		private List<TreeType> treeTypes;
		
		/**
		 * ID of the file whose detail is on screen, or null when none is. setBrowseDetailList only
		 * replaces the detail area with its placeholder when this is null, so a listing refresh
		 * keeps an open detail.
		 */
		private String currentDisplayId = null;					// JS9 or Ds9 submission
		
		/**
		 * While this is non-null, init does not add the "Filesystem" tree.
		 */
		// Forced filter provided when "browse" button is clicked on a given panel
		private Map<String,String> forceFilter = null;

		/** Input field (DML, ...) - only when BrowseMode == select) */
		// Target text field in the Input panel
		private JTextField dataInputTextField = null;
		/**
		 * Panel that receives the thumbnail image. setBrowseDetailPanel creates a new one for each
		 * file, and BrowseFileThumbWorker fills it later when the image arrives.
		 */
		private JPanel dataFileThumb = null;
		/**
		 * Workspace the panel is scoped to. It becomes the default item of the workspace filter,
		 * and the tree renderer is customized with its name.
		 */
		private Long currentWorkspaceId; 
		private String currentWorkspaceName; 
		
		/**
		 * The data browse modes. The data browser has two possible behaviors - 'browse' (opens as a data
		 * browser) and 'select' (browses and selects the input files for the custom data reduction
		 * task).
		 * In browse mode the panel only views files. In select mode it also fills an input field,
		 * through dataInputTextField.
		 * select is used when the panel fills a text field with file IDs; browse is the default.
		 * select makes init preselect a tree that suits frameTypeName; browse leaves the choice alone.
		 */
		public static enum BrowseMode { browse, select }
		/**
		 * Set to select only when the constructor receives a JTextField as the callback object.
		 */
		private BrowseMode browseMode = BrowseMode.browse;
		/**
		 * Filter widgets in form order. submitFilters walks this list in order, so the order here
		 * is also the order of levels in the request path.
		 */
		private List<FilterItem> filterItems = new LinkedList<FilterItem>();
		
		/**
		 * Loading indicator next to the Submit button; it shows a spinner icon while a listing
		 * runs and a blank icon otherwise.
		 */
		private JLabel labelFilterLoading;
		/**
		 * Null when the filter panel is not built (noBrowse), which is why setIsLoadingListDisplay
		 * checks it before use.
		 */
		private JButton btnSubmitFilters;
		/**
		 * Created only when the user holds the dataStatistics right, so it may stay null.
		 */
		JButton btnStatsFilters;
		
		/**
		 * Time of the latest filter change, in epoch milliseconds. Setting it to zero lets the
		 * next event-less submitFilters call pass the debounce check at once.
		 */
		private Long lastFilterSubmitTime = 0L;
		/**
		 * Delay in milliseconds, kept next to lastFilterSubmitTime.
		 */
		// Debounce interval in milliseconds for filter input.
		private Long filterSubmitDelay = 350L; // ms
		/**
		 * True from the moment a listing starts until BrowseDirWorker.doAfter. Both
		 * displayBrowseDetailDir variants and submitFilters return early while it is set, so at
		 * most one listing is in flight.
		 */
		private Boolean submitting = false;
		/**
		 * Guards the file detail request. BrowseFileWorker.doBefore returns false while another
		 * detail request is still running, and doAfter clears the flag.
		 */
		private Boolean submittingDetail = false;
		/**
		 * True until the first BrowseWorker response. That first response only clears the flag;
		 * later responses also select a node and list its files.
		 */
		private Boolean initializing = true;

		/**
		 * Kind of the latest listing: "filters", "tree_path" or "tree_node". Empty until something
		 * has been listed, in which case relaunchBrowseDir does nothing.
		 */
		private String lastSubmitType = "";
		/**
		 * What relaunchBrowseDir needs to repeat the listing: the ActionEvent (possibly null) for
		 * filters, the path String for tree_path, or the DefaultMutableTreeNode for tree_node.
		 */
		private Object lastSubmitObject = null;
		/**
		 * Server sort clause such as "obs_date DESC", built by the row sorter listener and sent
		 * with every listing. An empty string sends no ordering.
		 */
		private String sortOrder = "";
		/**
		 * Column index of a server sort that is in progress. While it is set, the row sorter
		 * listener ignores the events its own toggle causes; BrowseDirWorker.done can replay the
		 * toggle and clear it.
		 */
		private Integer toggleSortIndex = null;
		
		/**
		 * Cap on rows requested for the files table; tableFilesOffset pages through results in
		 * steps of this size.
		 * Page size; a response of this many rows is treated as possibly partial.
		 * Page size and start offset for the table. keepOffset tells a reload to keep the offset
		 * instead of resetting it.
		 */
		// Page size and offset sent with every listing request.
		private Integer tableMaxElements = 1000;
		/**
		 * Index of the first row requested. Load previous and Load next move it by
		 * tableMaxElements, for example from 1000 to 2000.
		 */
		private Integer tableFilesOffset = 0;
		/**
		 * When false, BrowseDirWorker.doBefore resets the offset to 0, so any new listing starts
		 * on page one; relaunchBrowseDir sets it so a repeat keeps the current page, and doAfter
		 * clears it again.
		 */
		private Boolean keepOffset = false;
	
		/**
		 * Frame type name from a forced filter. In select mode init matches it against
		 * preferredTreeTypes to choose the starting tree.
		 */
		private String frameTypeName = null;
		/**
		 * Frame type ID from a forced filter. When set, init adds FILTER_FILE_EXISTS instead of
		 * FILTER_FILE_NOT_ERROR, and the file status filter defaults to "exists".
		 */
		private Long frameTypeId = null;
		/**
		 * True while BrowseWorker is opening a chain of single-child nodes by itself. While it is
		 * set, the intermediate nodes are selected but not listed.
		 */
		private Boolean autoBrowsingTree = false;
		// Detail view only, without the browse side panel
		private Boolean noBrowse = false;
		/**
		 * Set by every listing request and cleared in BrowseDirWorker.doAfter.
		 * BrowseDirWorker.done replays a pending sort toggle only when it is false.
		 */
		private Boolean filtering = false;

		/**
		 * Short result summary next to the statistics button, filled by DataStatisticsWorker; it
		 * exists only with the dataStatistics right.
		 */
		private JLabel lblDataStats;
		
		/**
		 * Request bean of the latest listing, captured in BrowseDirWorker.doBefore. dataStatistics
		 * posts it again with offset 0 and limit -1, so the statistics cover every matching file
		 * and not only the displayed page.
		 */
		private BrowseBean lastBrowseBean = null;
		
		/**
		 * Cleared by firstLoadRestrict once the first root-level request has been restricted, or
		 * at once for exempt roles, so the restriction applies a single time.
		 */
		private Boolean firstLoad = true;
		/**
		 * firstLoadRestrict changes nothing unless this is true as well as firstLoad.
		 */
		private Boolean restrictFirstLoad = false;
		/**
		 * The role is read once when the panel is built; a later role change is not picked up.
		 * Computed once when the instance is created, from the role at that moment. Calling equals on
		 * the enum constant gives false when no role is set, so the later unboxing never sees null.
		 */
		private Boolean isDataDistribution = SphereAccessRights.UserRole.data_distribution.equals(SphereAccessRights.getInstance().getUserRole());
		/**
		 * Task panel of the "ext" filter section. The Add button replaces it with a rebuilt panel
		 * each time an extended attribute filter is added.
		 */
		private JPanel extendedFiltersPanel = null;
		/**
		 * Container holding one task panel per filter section; it is the view of the scroll pane
		 * created in initBrowseFilterPanel.
		 */
		private JXTaskPaneContainer filtersTaskPaneContainer  = null;
		/**
		 * When false, filter edits only record their time in submitFiltersDelay, and filters are
		 * sent by Enter, Submit or Clear.
		 */
		private Boolean autoSubmitFilters = false;
		/**
		 * Thumbnails wider or taller than this many pixels are not displayed.
		 */
		private Integer maxThumbSize = 2048; // px
		// Width of the browse side components
		private Integer browseSideWidth = 350;
		
		/**
		 * initTree loads the first tree level right away only when this is true or a forced filter
		 * is present; otherwise the root shows a "..." placeholder until the user expands it.
		 */
		private boolean autoInitTree = false;
		
	/**
	 * toString returns only the label, so the label is what shows wherever a TreeType is rendered
	 * as text. Labels are also used as lookup keys when a tree is preselected.
	 * The first treeType entry selects the browsing style; see BrowseWorker.done.
	 */
	private static class TreeType {
		/**
		 * Name shown in the combo and looked up by init's preselection; init defines two entries
		 * with the same label.
		 */
		public String label;
		/**
		 * Ordered level names, top level first, sent as the tree type. "FS" as the first entry
		 * selects filesystem browsing instead of virtual browsing.
		 */
		public List<String> treeType;
		/**
		 * Extra server-side filter keys sent with each request for this tree. init adds one file
		 * status filter to every non-FS type.
		 */
		public List<String> treeFilters;
		
		@Override
		public String toString() {
			return label;
		}
	}
		
		/**
		 * User object of virtual tree nodes. The value is displayed, while nodeToFilepath puts the
		 * id into request paths whenever the id is not null.
		 */
		public class Leaf {
			
			/**
			 * Server identifier of the node's value; it may be null, in which case paths use the
			 * text of the value instead.
			 */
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
				// A null value shows as an empty string instead of "null", both in the tree and in
				// paths built by nodeToFilepath.
				if(value != null)
					return value.toString();
				return "";
			}
		}

		/**
		 * One collapsible section of the filter form. Its id must equal the section of every
		 * FilterItem placed in it; otherwise addFilterItem throws.
		 */
		public class FilterSection {
			
			String id;
			String label;
			String icon;
			Boolean collapsed;
			/**
			 * Default label width, used by the four-argument constructor.
			 * Label column width for the section, 120 unless the five-argument constructor overrides
			 * it.
			 */
			Integer labelWidth = 120;
			FilterSection(String id, String label, String icon, Boolean collapsed) {
				this.id = id;
				this.label = label;
				this.icon = icon;
				this.collapsed = collapsed;
			}
			
			FilterSection(String id, String label, String icon, Boolean collapsed, Integer labelWidth) {
				this(id,label,icon,collapsed);
				this.labelWidth = labelWidth;
			}
			
		}
		
		/*
		 * Background work
		 */
		
		
		class BrowseWorker extends SphereWorker<BrowseBean,BrowseBean> {
			
			/**
			 * Tree node whose children this request loads; the results are appended under it.
			 */
			private DefaultMutableTreeNode node;

			public BrowseWorker(DefaultMutableTreeNode node) {
				this.node = node;
			}
			
			/**
			 * Adds the response's entries as children of node, removes the "..." placeholder,
			 * expands the node and, once initialization is over, selects a node and lists its
			 * files.
			 */
			public void done() {

				// Any non-OK response leaves the tree untouched, so the "..." placeholder stays
				// under the node; the failure is only logged.
				if(this.clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
					DefaultMutableTreeNode wsNode = null;
					Boolean stopAutoBrowsingTree = false;
					
					// Filesystem tree: entries are directory and file names from the data
					// directory listing.
					if("FS".equals(currentTreeType.treeType.get(0))) {
						// A missing list becomes an empty one so the loop below runs zero times,
						// and a "(no data)" child marks the node as empty.
						if(response.getDataDirFiles() == null) {
							response.setDataDirFiles(new ArrayList<BrowseBean.DataFile>());
							browseModel.insertNodeInto(new DefaultMutableTreeNode("(no data)"), node, node.getChildCount());
						}
						
						for ( BrowseBean.DataFile dataFile : response.getDataDirFiles() ) {
							if(dataFile.isDirectory()) {
								browseModel.insertNodeInto(new DefaultMutableTreeNode(dataFile.getName()), node, node.getChildCount());
								// Each directory gets a "..." child so the JTree draws an expand
								// handle; expanding the directory calls treeWillExpand, which
								// requests its real content through browseTreePath.
								browseModel.insertNodeInto(new DefaultMutableTreeNode("..."), (DefaultMutableTreeNode) node.getChildAt(node.getChildCount()-1), 0);
							} else {
								browseModel.insertNodeInto(new DefaultMutableTreeNode(dataFile.getName()), node, node.getChildCount());
							}
						}
						// Filesystem browsing never auto-expands, so auto-browsing ends here.
						autoBrowsingTree = false;
					} else {
						
						// Virtual tree with no items at all: the placeholder is swapped for "(no
						// data)" and the path is recorded as expanded so it is not requested
						// again. The early return skips selection, listing and the initializing
						// reset.
						if(response.getItemsList() == null) {
							if(node.getChildCount() > 0 && node.getChildAt(0).toString().equals("...")) {
								browseModel.removeNodeFromParent((DefaultMutableTreeNode) node.getChildAt(0));
								browseModel.insertNodeInto(new DefaultMutableTreeNode("(no data)"), node, node.getChildCount());
								TreePath path = new TreePath(node.getPath());
								expandedPaths.add(path);
								browseTree.expandPath(path);
							}
							autoBrowsingTree = false;
							return;
						}
						
						// Each item becomes a Leaf carrying its server id, so paths built from
						// these nodes use ids where the server gave one.
						for ( BrowseBean.Item item : response.getItemsList() ) {
							// Items without a value get no node.
							if(item.getValue() == null)
								continue;
							
							DefaultMutableTreeNode newTreeNode = new DefaultMutableTreeNode(new Leaf(item.getId(), item.getValue()));
							browseModel.insertNodeInto(newTreeNode, node, node.getChildCount());
							// The item whose value equals the workspace name preference is
							// remembered, and it is selected and listed below instead of the
							// expanded node.
							if(item.getValue().equals(Preferences.getInstance().getPreference("sphere.user.workspace_name", true)))
								wsNode = newTreeNode;
							if(!item.isLeaf()) {
								// Non-leaf items get a "..." child so they can be expanded later
								// on demand.
								browseModel.insertNodeInto(new DefaultMutableTreeNode(new Leaf("...")), (DefaultMutableTreeNode) node.getChildAt(node.getChildCount()-1), 0);
								// With exactly one item, the new node is expanded right away. This
								// fires treeWillExpand, which starts another BrowseWorker, so a
								// chain of single values opens level after level without clicks.
								if(response.getItemsList().size() == 1) {
									autoBrowsingTree = true;
									browseTree.expandPath(new TreePath(newTreeNode));
								} else {
									// Once a level has several items or a leaf item, the automatic
									// descent stops after this response.
									stopAutoBrowsingTree = true;
								}
							} else {
								stopAutoBrowsingTree = true;
							}
						}
					}
					
					// The placeholder was inserted first, at index 0, and the real children were
					// appended after it, so removing child 0 drops only the placeholder.
					if(node.getChildCount() > 0 && node.getChildAt(0).toString().equals("...")) {
						browseModel.removeNodeFromParent((DefaultMutableTreeNode) node.getChildAt(0));
					}

	            	// The path is recorded and expanded here so that browseTreePath treats it as
	            	// already loaded and does not fetch it again.
	            	TreePath path = new TreePath(node.getPath());
	        		expandedPaths.add(path);
	            	browseTree.expandPath(path);
					
					// After initialization the new selection follows the response. If a workspace
					// node was found, it is listed first; the second call for the same node is
					// then skipped by the lastBrowsedNode check or by submitting.
					if(!initializing) {
						DefaultMutableTreeNode currentNode = node;
						if(wsNode != null) {
							currentNode = wsNode;
							displayBrowseDetailDir(wsNode);
						}
						
						browseTree.setSelectionPath(new TreePath(currentNode.getPath()));
	
						// During an automatic descent the intermediate node is selected but not
						// listed, so only the final level of the chain starts a table listing.
						if(!autoBrowsingTree) {
							displayBrowseDetailDir(currentNode);
						}
					} else {
						// The first response, which loads the root level, only ends the
						// initialization phase.
						initializing = false;
					}
				
					if(stopAutoBrowsingTree)
						autoBrowsingTree = false;
					
					// Shows the browse frame if it was hidden when the response arrived.
					if(!browseFrame.isVisible())
						browseFrame.setVisible(true);
				} else {
					log.debug(this.clientResponse.getStatusInfo().getStatusCode()+": "+this.clientResponse.getStatusInfo());
					log.debug(this.errorResponse);
				}

			}
		}		
		
		
		/**
		 * Builds a text report from the statistics map for the latest listing and shows it in a
		 * dialog; the worker's param is the button to re-enable.
		 */
		class DataStatisticsWorker extends SphereWorker<BrowseBean,SimpleBean> {

			public void done() {
			
				if(this.clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {

					// Short summary for the label beside the button, for example "Files: 1200, 35
					// GB" from file_count and total_file_fs_size.
					String statsLabel = 
							"Files: "+response.getEntry("file_count") +
							", "+response.getEntry("total_file_fs_size");

					String message = response.getEntry("file_count")+" files";
					message += "\r\n"+response.getEntry("total_file_size")+" data size";
					// Disk space is added only when it is present and differs from the data size,
					// which keeps the report short when both are equal.
					if(response.getEntry("total_file_fs_size") != null && !response.getEntry("total_file_size").equals(response.getEntry("total_file_fs_size")))
						message += ", using "+response.getEntry("total_file_fs_size")+" disk space";
					if(response.getEntry("total_file_ext_size") != null)
						message += ", archived "+response.getEntry("total_file_ext_size");
					message += "\r\n";

					// Each category is reported only when its count is not the string "0"; its fs
					// and ext sizes are added only when present.
					if(!"0".equals(response.getEntry("raw_data_count"))) {
						message += "\r\n"+response.getEntry("raw_data_count")+" raw data";
						if(response.getEntry("raw_data_fs_size") != null)
							message += ", using "+response.getEntry("raw_data_fs_size");
						if(response.getEntry("raw_data_ext_size") != null)
							message += ", archived "+response.getEntry("raw_data_ext_size");
					}
					// Unprocessed raw data is shown as a parenthesized note under the raw data
					// line.
					if(!"0".equals(response.getEntry("unused_raw_data_count"))) {
						message += "\r\n(of which "+response.getEntry("unused_raw_data_count")+" unprocessed";
						if(response.getEntry("unused_raw_data_fs_size") != null)
							message += ", using "+response.getEntry("unused_raw_data_fs_size");
						if(response.getEntry("unused_raw_data_ext_size") != null)
							message += ", archived "+response.getEntry("unused_raw_data_ext_size");
						message += ")";
					}
					if(!"0".equals(response.getEntry("reduced_data_count"))) {
						message += "\r\n"+response.getEntry("reduced_data_count")+" reduced data";
						if(response.getEntry("reduced_data_fs_size") != null)
							message += ", using "+response.getEntry("reduced_data_fs_size");
						if(response.getEntry("reduced_data_ext_size") != null)
							message += ", archived "+response.getEntry("reduced_data_ext_size");
					}
					if(!"0".equals(response.getEntry("extra_output_count"))) {
						message += "\r\n"+response.getEntry("extra_output_count")+" extra outputs";
						if(response.getEntry("extra_output_fs_size") != null)
							message += ", using "+response.getEntry("extra_output_fs_size");
						if(response.getEntry("extra_output_ext_size") != null)
							message += ", archived "+response.getEntry("extra_output_ext_size");
					}
					if(!"0".equals(response.getEntry("temporary_count"))) {
						message += "\r\n"+response.getEntry("temporary_count")+" temporary outputs";
						if(response.getEntry("temporary_fs_size") != null)
							message += ", using "+response.getEntry("temporary_fs_size");
						if(response.getEntry("temporary_ext_size") != null)
							message += ", archived "+response.getEntry("temporary_ext_size");
					}

					message += "\r\n";
					// Calibration and observation counts follow the size breakdown, separated from
					// it by a blank line.
					if(!"0".equals(response.getEntry("calibration_count"))) {
						message += "\r\n"+response.getEntry("calibration_count")+" calibration data";
					}
					if(!"0".equals(response.getEntry("observation_count"))) {
						message += "\r\n"+response.getEntry("observation_count")+" observation data";
					}
					
					message += "\r\n";
					// Status counts are reformatted only when the value contains a comma, i.e.
					// more than one entry. For example "{exists=12, not_found=3}" loses its
					// braces, has each "name=count" swapped to "count name", and then gets
					// underscores replaced, giving "12 exists, 3 not found".
					if(response.getEntry("file_status") != null && response.getEntry("file_status").contains(","))
						message += "\r\nStatus: "+response.getEntry("file_status").replaceAll("(\\{|\\})", "").replaceAll("([^=\\s,]+)=(\\d+)", "$2 $1").replaceAll("_", " ");
					if(response.getEntry("file_types") != null && response.getEntry("file_types").contains(","))
						message += "\r\nType: "+response.getEntry("file_types").replaceAll("(\\{|\\})", "").replaceAll("([^=\\s,]+)=(\\d+)", "$2 $1").replaceAll("_", " ");
					if(response.getEntry("file_compressions") != null && response.getEntry("file_compressions").contains(","))
						message += "\r\nCompression: "+response.getEntry("file_compressions").replaceAll("(\\{|\\})", "").replaceAll("([^=\\s,]+)=(\\d+)", "$2 $1").replaceAll("_", " ");
					if(response.getEntry("file_storages") != null && response.getEntry("file_storages").contains(","))
						message += "\r\nStorage: "+response.getEntry("file_storages").replaceAll("(\\{|\\})", "").replaceAll("([^=\\s,]+)=(\\d+)", "$2 $1").replaceAll("_", " ");
						
					message += "\r\n";
					// The free space header names the storage type when the server returns one.
					if(response.getEntry("storage_type") != null)
						message += "\r\nFree space for storage type "+response.getEntry("storage_type")+": ";
					else
						message += "\r\nFree space: ";
					if(response.getEntry("free_space") != null) {
						message += "\r\n  Local disk: "+response.getEntry("free_space");
					}
					if(response.getEntry("free_ext_space") != null) {
						message += "\r\n  Summer storage: "+response.getEntry("free_ext_space");
					}
					// The capacitive storage line is added only when it is present and not "0".
					if(response.getEntry("free_ext_capacitive_space") != null && !"0".equals(response.getEntry("free_ext_capacitive_space"))) {
						message += "\r\n  Summer capacitive storage: "+response.getEntry("free_ext_capacitive_space");
					}
						
					log.debug(response.getMap());
					
					// The summary label is set before the message dialog opens.
					lblDataStats.setText(statsLabel);

					JOptionPane.showMessageDialog(null,
						    message,
						    "Data statistics",
						    JOptionPane.INFORMATION_MESSAGE);

				} else {
					log.debug(this.clientResponse.getStatusInfo().getStatusCode()+": "+this.clientResponse.getStatusInfo());
					log.debug(this.errorResponse);
				}
			}
			
			/**
			 * Re-enables the button that dataStatistics disabled and passed in as the worker's
			 * param.
			 */
			protected void doAfter() {
				if(this.getParam() instanceof JButton) {
					((JButton)this.getParam()).setEnabled(true);
				}
			}
		}
	

	
		/**
		 * Greys a table's text during loading; a null foreground makes the table use its default
		 * color again.
		 */
		protected void setTableGreyed(JTable table, Boolean greyed) {
			if(table == null)
				return;
			
			if(greyed)
				table.setForeground(Color.gray);
			else
				table.setForeground(null);
		}
		
		/**
		 * Switches the filter area between loading and idle. Each widget is checked for null
		 * because the filter panel, and the statistics button within it, may not have been built.
		 */
		protected void setIsLoadingListDisplay(Boolean loading) {
			if(loading) {
				if(labelFilterLoading != null)
					labelFilterLoading.setIcon(SphereApp.getIcon("loading_snake_grey"));
				setTableGreyed(tableFiles, true);
				if(btnSubmitFilters != null)
					btnSubmitFilters.setEnabled(false);
				if(btnStatsFilters != null)
					btnStatsFilters.setEnabled(false);
			} else {
				if(btnSubmitFilters != null)
					btnSubmitFilters.setEnabled(true);
				if(btnStatsFilters != null)
					btnStatsFilters.setEnabled(true);
				if(labelFilterLoading != null)
					labelFilterLoading.setIcon(SphereApp.getIcon("blank"));
				setTableGreyed(tableFiles, false);
			}
		}
	
// workers
	class BrowseDirWorker extends SphereWorker<BrowseBean, SimpleBean> {
		/**
		 * Posts a listing request and fills tableFiles with the result, updating the frame title
		 * and the paging menu items.
		 */
		public BrowseDirWorker() {}

		/**
		 * Runs before the request: keeps the request bean for statistics, marks a listing in
		 * progress, resets the page unless keepOffset is set, and hides the paging items until
		 * done decides which ones apply.
		 */
		public Boolean doBefore() {
			
			// send is the bean passed to doPost; dataStatistics reuses it later.
			lastBrowseBean = send;
			submitting = true;
			
			// initialize offset if it is not kept from previous request
			if (!keepOffset)
				tableFilesOffset = 0;
			
			setIsLoadingListDisplay(true);
			
			if (getMenu("fileDetail") != null) {
				// Load previous and Load next are added in initMenus for every user, but Load all
				// only exists with the selectAll right, hence the extra null check.
				getMenu("fileDetail").findItem("Load previous").setVisible(false);
				getMenu("fileDetail").findItem("Load next").setVisible(false);
				if (getMenu("fileDetail").findItem("Load all") != null)
					getMenu("fileDetail").findItem("Load all").setVisible(false);
			}
			
			return true;
		}
		
		/**
		 * On success, fills the table, updates the result count in the frame title and shows the
		 * paging items that apply.
		 */
		public void done() {

			if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
				
				setBrowseDetailList(response.getMapList());
				
				String title = browseFrame.getTitle();
				// Number of rows in this page, which is compared with the page size to tell
				// whether more rows may exist.
				Integer nbItems = response.getMapList().size();
				String nbItemsLabel = "";
				
				// The count is plain on a short first page, for example "240". Otherwise it is a
				// range, for example offset 1000 with 1000 rows gives "1001-2000".
				if (tableFilesOffset <= 1 && nbItems < tableMaxElements)
					nbItemsLabel = nbItems.toString();
				else
					nbItemsLabel = (tableFilesOffset + 1)+"-"+(tableFilesOffset + nbItems);
				
				// Strips a previous count suffix so the title does not grow; "Data Browse
				// (1001-2000 / 5321)" becomes "Data Browse".
				Matcher m = Pattern.compile("^([^/]*) \\(([\\d+\\-]+)( / \\d+)?\\)$").matcher(title);
				if (m.matches()) title = m.group(1);
				
				// don't show number of results if there is only 1
				if (nbItems > 1) title += " ("+nbItemsLabel+")";
				
				// A full page may be partial. If the response string is exactly "count:N", the
				// total is inserted before the closing parenthesis: "(1-1000)" becomes "(1-1000 /
				// 5321)". matches() needs the whole string to fit the pattern, so any other
				// content leaves the title alone.
				if (SphereStringUtils.hasText(response.getString()) && nbItems >= tableMaxElements) {
	        		Matcher matcher = Pattern.compile("\\bcount:([^,]+)").matcher(response.getString());
	        		if (matcher.matches()) {
	            		Integer totalItems = new Integer(matcher.group(1));
	            		title = title.substring(0, title.length() - 1) + " / "+totalItems+")";
	        		}
				}
				
				// The title is only written when it actually changes.
				if (!title.equals(browseFrame.getTitle()))
					browseFrame.setTitle(title);
				
				// sort by ascending order if sort needed
				if (toggleSortIndex != null && !filtering) {
					// Replays the sort toggle kept by the row sorter listener so the local sort
					// indicator follows the server order, then clears the pending index.
					tableFiles.getRowSorter().toggleSortOrder(toggleSortIndex);
					toggleSortIndex = null;
				}
				
				// display menu links
				if (getMenu("fileDetail") == null) return;
				// A page that reaches the limit may have more rows after it, so Load next, and
				// Load all when present, are offered.
				if (nbItems >= tableMaxElements) {
					getMenu("fileDetail").findItem("Load next").setVisible(true);
					if (getMenu("fileDetail").findItem("Load all") != null)
						getMenu("fileDetail").findItem("Load all").setVisible(true);
				}
				// Any page after the first can go back.
				if (tableFilesOffset > 0)
					getMenu("fileDetail").findItem("Load previous").setVisible(true);
				
			} else {
				
				log.debug(clientResponse.getStatusInfo().getStatusCode()+": "+clientResponse.getStatusInfo());
				log.debug(errorResponse);
			}
		}
		
		/**
		 * Runs after done: restores the idle display and clears the flags, so the next listing
		 * starts at offset 0 unless relaunchBrowseDir sets keepOffset again.
		 */
		protected void doAfter() {
			setIsLoadingListDisplay(false);
			submitting = false;
			keepOffset = false;
			filtering = false;
		}
	}
	
	/**
	 * Fetches the detail rows for the IDs typed into the input field and shows them in the
	 * selected-files table.
	 */
	class SelectedFilesDetailsWorker extends SphereWorker<SimpleBean, SimpleBean> {

		@Override
		public void done() {
			if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode())
				setSelectedFilesDetailList(response.getMapList());
			else {
				log.debug(clientResponse.getStatusInfo().getStatusCode() + ": " + clientResponse.getStatusInfo());
				log.debug(errorResponse);
			}
		}
	}
	
	/**
	 * Loads the detail of one file. The response is multipart, and each part becomes one
	 * SimpleBean section passed to setBrowseDetailPanel.
	 */
	class BrowseFileWorker extends SphereWorker<SimpleBean, SimpleBean> {
		
		@Override
		protected Boolean doBefore() {
			// A detail request that starts while another is still running gets false here.
			if (submittingDetail)
				return false;
			
			submittingDetail = true;
			return true;
		}

		@Override
		public void done() {

			if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
				
				List<SimpleBean> resp = new LinkedList<SimpleBean>();
				// Collects every part of the multipart response, in the order received.
				for (Object r : responses) {
					resp.add((SimpleBean) r);
				}
				
				setBrowseDetailPanel(resp); 

			} else {
				// show log error when not canceled
				if (!isCancelled()) {
					log.debug(clientResponse.getStatusInfo().getStatusCode()+": "+clientResponse.getStatusInfo());
					log.debug(errorResponse);
				}
			}
		}
		
		@Override
		protected void doAfter() {
			submittingDetail = false;
		}
	}
	
	/**
	 * Decodes the thumbnail image of the displayed file into the current dataFileThumb panel.
	 */
	class BrowseFileThumbWorker extends SphereWorker<SimpleBean, InputStream> {
		
		public void done() {

			if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
				
				try {
					for (Object r : responses) {
						BufferedImage bimg = ImageIO.read((InputStream) r);
						// converts in RGB image
						bimg = ImageUtils.convert( bimg, BufferedImage.TYPE_INT_RGB );
						// The image is shown only while a thumb panel exists and only when both
						// sides fit maxThumbSize; with the value 2048, a 3000 by 1000 image is not
						// shown.
						if (dataFileThumb != null 
								&& bimg.getWidth() <= maxThumbSize 
								&& bimg.getHeight() <= maxThumbSize) {
							Integer dataFileThumbSize = dataFileThumb.getParent().getParent().getHeight();
			      
							Icon thumbIcon = new ImageIcon(bimg);
							// Removes any earlier content so only the latest thumbnail is
							// displayed.
							dataFileThumb.removeAll();
							dataFileThumb.add(new JLabel(thumbIcon));
							
							// Hiding and showing the panel again makes Swing lay it out and
							// repaint it with the new label.
							dataFileThumb.setVisible(false);
							dataFileThumb.setVisible(true);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
	        } else if (clientResponse.getStatus() != ClientResponse.Status.NOT_FOUND.getStatusCode()) {
	        	log.debug("BrowseDataPanel.BrowseFileThumbWorker: "+clientResponse.getStatusInfo().getStatusCode()+": "+clientResponse.getStatusInfo());
	        	log.debug("BrowseDataPanel.BrowseFileThumbWorker: "+errorResponse);
	        }
			
		}
	}
	
	/**
	 * After a successful update, re-lists the files and rewrites the Info labels of the open
	 * detail from the edited fields, without reloading the detail.
	 */
	class UpdateDataFileWorker extends SphereWorker<SimpleBean, SimpleBean> {
		
		public void done() {

			if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {

				// lastBrowsedNode is cleared before the node is listed again; otherwise
				// displayBrowseDetailDir would see the same node and skip it.
				DefaultMutableTreeNode node = lastBrowsedNode;
				lastBrowsedNode = null;
				if (node != null)
					displayBrowseDetailDir(node);
				else
					relaunchBrowseDir();
				
				
				// Params 0 and 1 are the infoFields and updateFields maps that launchUpdateData
				// passes on from setBrowseDetailPanel.
				if (getParam(0) != null && getParam(1) != null) {
					
					@SuppressWarnings("unchecked")
					Map<String, Component> infoFields = (Map<String, Component>) getParam(0);
					@SuppressWarnings("unchecked")
					Map<String, Component> updateFields = (Map<String, Component>) getParam(1);
					
					// refresh fields in current panel
					JLabel label = (JLabel) infoFields.get("filename");
					JTextField textField = (JTextField) updateFields.get("filename");
					// The label first takes the edited filename; the value returned by the server
					// replaces it if the two differ.
					if (textField.getText() != null)
						label.setText(textField.getText());
					
					// refresh filename if it differs from the returned one
					if (response.getMap().get("filename") != null &&
							! response.getMap().get("filename").equals(label.getText()))
						label.setText(response.getMap().get("filename"));
					
					// refresh directory if directory changed
					label = (JLabel) infoFields.get("directory");
					if (response.getMap().get("directory") != null && 
							! response.getMap().get("directory").equals(label.getText()))
						label.setText(response.getMap().get("directory"));
					
					// Combo labels go through enumToLabel for data type and status; frame type and
					// user keep the raw label. The label also takes the item's icon when there is
					// one.
					label = (JLabel) infoFields.get("data_type");
					SphereComboBox combo = (SphereComboBox) updateFields.get("data_type");
					if (combo.getSelectedItem() != null) {
						label.setText(SphereUtils.enumToLabel(combo.getSelectedItem().getLabel()));
						if (combo.getSelectedItem().getIcon() != null) {
							label.setIcon(SphereApp.getIcon(combo.getSelectedItem().getIcon()));
						}
					}
					
					label = (JLabel) infoFields.get("data_date");
					textField = (JTextField) updateFields.get("data_date");
					if (textField.getText() != null)
						label.setText(textField.getText());
					
					label = (JLabel) infoFields.get("frame_type");
					combo = (SphereComboBox) updateFields.get("frame_type");
					if (combo.getSelectedItem() != null) {
						label.setText(combo.getSelectedItem().getLabel());
						if (combo.getSelectedItem().getIcon() != null) {
							label.setIcon(SphereApp.getIcon(combo.getSelectedItem().getIcon()));
						}
					}
					
					label = (JLabel) infoFields.get("file_status");
					combo = (SphereComboBox) updateFields.get("file_status");
					if (combo.getSelectedItem() != null) {
						label.setText(SphereUtils.enumToLabel(combo.getSelectedItem().getLabel()));
						if (combo.getSelectedItem().getIcon() != null) {
							label.setIcon(SphereApp.getIcon(combo.getSelectedItem().getIcon()));
						}
					}
					
					label = (JLabel) infoFields.get("user");
					combo = (SphereComboBox) updateFields.get("user");
					if (combo.getSelectedItem() != null) {
						label.setText(combo.getSelectedItem().getLabel());
						if (combo.getSelectedItem().getIcon() != null) {
							label.setIcon(SphereApp.getIcon(combo.getSelectedItem().getIcon()));
						}
					}
				}
				
			} else {
				// Any failure, whatever its cause, gets the same dialog asking for a refresh, in
				// addition to the log entry.
				JOptionPane.showMessageDialog(null, "An error occured when updating the data.\r\nPlease refresh the page.", 
						"Data file not modified", JOptionPane.ERROR_MESSAGE);
				log.debug(clientResponse.getStatusInfo().getStatusCode()+": "+clientResponse.getStatusInfo());
				log.debug(errorResponse);
			}
		}
	}
	
	/**
	 * Deletes a file on the server. On success the listing is repeated and the detail area
	 * emptied.
	 */
	class DeleteDataFileWorker extends SphereWorker<SimpleBean, SimpleBean> {
		
		public void done() {

			if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {

				relaunchBrowseDir();
				browseFileDetailPanel.removeAll();
				JOptionPane.showMessageDialog(null, "The data was successfully deleted.", 
						"Data file deleted", JOptionPane.INFORMATION_MESSAGE);
				
			} else {
				// Only an error body containing "Cannot delete" shows a dialog; other failures are
				// only logged.
				if (errorResponse.contains("Cannot delete"))
					JOptionPane.showMessageDialog(null, "You cannot delete this data file since it's\r\nalready used as input in at least a process.", 
							"Data file not deleted", JOptionPane.ERROR_MESSAGE);
				
				log.debug(clientResponse.getStatusInfo().getStatusCode()+": "+clientResponse.getStatusInfo());
				log.debug(errorResponse);
			}
		}
	}
	
	/**
	 * Clones a file on the server with the edited fields. The success dialog shows the new file ID
	 * taken from the response string.
	 */
	class CloneDataFileWorker extends SphereWorker<SimpleBean, SimpleBean> {
		
		public void done() {

			if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {

				relaunchBrowseDir();
				browseFileDetailPanel.removeAll();
				JOptionPane.showMessageDialog(null, 
						"The data was successfully cloned. New"
						+" file id: "+response.getString()+".", 
						"Data file cloned", JOptionPane.INFORMATION_MESSAGE);
				
			} else {
				// Only an error body containing "same frame type" shows a dialog; other failures
				// are only logged.
				if (errorResponse.contains("same frame type"))
					JOptionPane.showMessageDialog(null, "The cloned data must have a different\r\nframe type than the source data.", 
							"Data file not cloned", JOptionPane.ERROR_MESSAGE);
				
				log.debug(clientResponse.getStatusInfo().getStatusCode()+": "+clientResponse.getStatusInfo());
				log.debug(errorResponse);
			}
		}
	}
	
	/**
	 * Builds treeTypes, adds the workspace level and file status filters to the types, and in
	 * select mode preselects currentTreeType; the constructor then builds the combo from the
	 * result.
	 */
	private void init() {
		
		// Display order of the combo; when nothing is preselected, the first entry here is the
		// default tree.
		treeTypes = new LinkedList<TreeType>();
		
		TreeType treeType;

		// Each type lists its levels top-down. Every virtual type here ends with FILE_NUMBER as
		// its deepest level.
		treeType = new TreeType();
		treeType.label = "Instrument / Obs. night / Data type";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"DATA_TYPE",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Stack science (object)";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT", "FRAME_TYPE",
				"OBJECT",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"INSTRUMENT_FILTER",
				"EXP_TIME",
				"NEUTRAL_DENSITY",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Stack science (target)";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT", "FRAME_TYPE",
				"TARGET_IDENTIFIER",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"INSTRUMENT_FILTER",
				"EXP_TIME",
				"NEUTRAL_DENSITY",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);
		
		treeType = new TreeType();
		treeType.label = "Stack science reduction state";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT", "FRAME_TYPE",
				"REDUCTION_STATE",
				"OBJECT",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"INSTRUMENT_FILTER",
				"EXP_TIME",
				"NEUTRAL_DENSITY",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Stack dark";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT", "FRAME_TYPE",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"INSTRUMENT_FILTER",
				"NEUTRAL_DENSITY",
				"EXP_TIME",
				"DPR_TYPE",
				"READOUT_MODE",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Stack flat";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT", "FRAME_TYPE",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"INSTRUMENT_FILTER",
				"CORONOGRAPHY",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Stack star center";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT", "FRAME_TYPE",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"OBJECT",
				"INSTRUMENT_FILTER",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Stack distortion";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT", "FRAME_TYPE",
				"CORONOGRAPHY",
				"INSTRUMENT_FILTER",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Instrument / Data type / Program ID";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT",
				"DATA_TYPE",
				"PROG_ID",
				"OBS_ID",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);
		
		treeType = new TreeType();
		treeType.label = "Instrument / Obs. night / Standard / Data type";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"STANDARD",
				"DATA_TYPE",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Instrument / File date / Data type";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT",
				"DATE_YEAR_MONTH",
				"DATE",
				"DATA_TYPE",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		// The Filesystem tree is offered only when there is neither a forced filter nor a current
		// workspace.
		if (this.forceFilter == null) {
			
			if (SphereApp.getInstance().getWorkspaceId() == null) {
				
				treeType = new TreeType();
				treeType.label = "Filesystem";
				treeType.treeType = Arrays.asList(new String[] {
						"FS"
				});
				treeType.treeFilters = Arrays.asList(new String[] {});
				treeTypes.add(treeType);

			}
			
		}
		
		treeType = new TreeType();
		treeType.label = "Object / Instrument / Obs. night / Filter";
		treeType.treeType = Arrays.asList(new String[] {
				"OBJECT",
				"INSTRUMENT",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"INSTRUMENT_FILTER",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Target / Instrument / Obs. night / Filter";
		treeType.treeType = Arrays.asList(new String[] {
				"TARGET_IDENTIFIER",
				"INSTRUMENT",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"INSTRUMENT_FILTER",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Instrument / Obs. night / Data type / Iteration";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"DATA_TYPE",
				"ITERATION",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);
				
		treeType = new TreeType();
		treeType.label = "Instrument / Obs. night / Iteration / Recipe / Raw-reduced";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"ITERATION",
				"RECIPE",
				"RAW_REDUCED",
				"FILE_NUMBER"
		});
		treeType.treeFilters = Arrays.asList(new String[] {
			"FILTER_PIPELINE_CURRENT_VERSION"
		});
		treeTypes.add(treeType);		

		treeType = new TreeType();
		treeType.label = "Instrument / Obs. night / Recipe / Iteration";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"RECIPE",
				"ITERATION",
				"FILE_NUMBER"
		});
		treeType.treeFilters = Arrays.asList(new String[] {
			"FILTER_PIPELINE_CURRENT_VERSION"
		});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Instrument / Obs. night / Recipe / Pipeline / Iteration";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"RECIPE",
				"PIPELINE_VERSION",
				"ITERATION",
				"FILE_NUMBER"
		});
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);
				
		treeType = new TreeType();
		treeType.label = "Instrument / Obs night. / Pipeline";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"PIPELINE_VERSION",
				"FILE_NUMBER"
		});
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);
		
		treeType = new TreeType();
		treeType.label = "Instrument / Frame type / Obs. night";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT", "FRAME_TYPE",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Instrument / Obs. night / Raw-reduced";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT", 
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"RAW_REDUCED",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Instrument / Obs. night / In-out";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT", 
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"IN_OUT",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Instrument / Workflow / Obs. night";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT",
				"WORKFLOW",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {
				"FILTER_PIPELINE_CURRENT_VERSION"
		});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Instrument / Workflow / Pipeline / Obs. night";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT",
				"WORKFLOW",
				"PIPELINE_VERSION",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Obs. night";
		treeType.treeType = Arrays.asList(new String[] {
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Date obs.";
		treeType.treeType = Arrays.asList(new String[] {
				"DATE_OBS_YEAR_MONTH",
				"DATE_OBS",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);
		
		treeType = new TreeType();
		treeType.label = "File date";
		treeType.treeType = Arrays.asList(new String[] {
				"DATE_YEAR_MONTH",
				"DATE",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);
		
		treeType = new TreeType();
		treeType.label = "Instrument / Obs. night";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);
		
		treeType = new TreeType();
		treeType.label = "Instrument / Obs. night / User";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"USER_EMAIL",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Instrument / User";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT",
				"USER_EMAIL",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Instrument / Frame type / Obs. night";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT", "FRAME_TYPE",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Instrument / Frame type";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT", "FRAME_TYPE",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Instrument / Obs. night / Object";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"OBJECT",
				"FILE_NUMBER"
		});
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Instrument / Frame type / Object";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT",
				"FRAME_TYPE",
				"OBJECT",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Instrument / Object";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT",
				"OBJECT",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Instrument / Obs. night / Target";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"TARGET_IDENTIFIER",
				"FILE_NUMBER"
		});
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Instrument / Frame type / Target";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT",
				"FRAME_TYPE",
				"TARGET_IDENTIFIER",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Instrument / Target";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT",
				"TARGET_IDENTIFIER",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);
		
		treeType = new TreeType();
		treeType.label = "Current workspace";
		treeType.treeType = Arrays.asList(new String[] {
				"CURRENT_WORKSPACE",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);
		
		// With a current workspace, CURRENT_WORKSPACE is put in front of each non-FS type's
		// levels, so every tree starts from the workspace. ListUtils.union returns a new list
		// containing the first list followed by the second.
		if (SphereApp.getInstance().getWorkspaceId() != null) {
		
			for (TreeType t : treeTypes) {
				if (!t.treeType.equals(Arrays.asList(new String[] {"FS"}))) {
					if (t.treeType != null) {
						t.treeType = ListUtils.union(Arrays.asList(new String[] {"CURRENT_WORKSPACE"}), t.treeType);
					}
				}
			}
			
		}
		
		if (forceFilter == null) {
		}
		
		// "Honest data" filter
		for (TreeType t : treeTypes) {
			
			// Each non-FS type gets one status filter. It is FILTER_FILE_EXISTS when a frame type
			// is forced or the role is data distribution, and FILTER_FILE_NOT_ERROR otherwise; it
			// is appended after the existing filters.
			if (!t.treeType.equals(Arrays.asList(new String[] {"FS"}))) {
				if (t.treeFilters != null) {
					if ((frameTypeId == null) && !isDataDistribution) {
						t.treeFilters = ListUtils.union(t.treeFilters, Arrays.asList(new String[] {"FILTER_FILE_NOT_ERROR"}));
					} else {
						t.treeFilters = ListUtils.union(t.treeFilters, Arrays.asList(new String[] {"FILTER_FILE_EXISTS"}));
					}
				}
			}
		}

		// Frame-type patterns mapped to tree labels. The LinkedHashMap keeps insertion order and
		// the loop stops at the first match: "IRD_MASTER_DARK" matches the first pattern and gives
		// "Stack dark", while an unmatched name keeps the default "Stack science (object)".
		Map<String,String> preferredTreeTypes = new LinkedHashMap<String,String>();
		preferredTreeTypes.put("(IRD|IFS)(_MASTER)?_DARK(_RAW)?", "Stack dark");
		preferredTreeTypes.put("(IRD|IFS)(_FLAT_FIELD|_MASTER_DFF).*", "Stack flat");
		preferredTreeTypes.put("IRD_STAR_CENTER_WAFFLE.*", "Stack star center");
		preferredTreeTypes.put("(IRD|IFS)_DISTORTION_MAP.*", "Stack distortion");
		preferredTreeTypes.put("(IRD_SCIENCE_DBI|IRD_SCIENCE_DPI|IFS_SCIENCE_DR).*", "Stack science (object)");

		// Tree preselected with mode set to "select"
		if (browseMode.equals(BrowseMode.select)) {
			String treeTypeLabel = "Stack science (object)";
			if (frameTypeName != null) {
				for (Map.Entry<String, String> preferredTreeType : preferredTreeTypes.entrySet()) {
					// String.matches needs the whole name to fit the pattern, so "IFS_SCIENCE_DR"
					// followed by anything matches the last entry.
					if (frameTypeName.matches(preferredTreeType.getKey())) {
						treeTypeLabel = preferredTreeType.getValue();
						break;
					}
				}
			}
			if (treeTypeLabel != null) {
				// The first type whose label equals the chosen one becomes current; the
				// constructor then selects it in the combo and loads it.
				for (TreeType t : treeTypes) {
					if (treeTypeLabel.equals(t.label)) {
						currentTreeType = t;
						break;
					}
				}
			}
		}
		
	}

	/**
	 * Opens on the application's current workspace, with every other option left at its default.
	 */
	public BrowseDataPanel() {
		this(SphereApp.getInstance().getWorkspaceId(), SphereApp.getInstance().getWorkspaceName());
	}

	public BrowseDataPanel(Long workspaceId, String workspaceName) {
		// Null for every remaining option: the panel creates its own desktop pane, uses the
		// default frame settings, and has no forced filter and no callback.
		this(workspaceId, workspaceName, null, null, null, null, null, null, null, null, null, null);
	}
		
	// --------------------------------------------------------------------------------------------------------------//
	// CONSTRUCTORS
	// --------------------------------------------------------------------------------------------------------------//

	/** Filter specification ? To define Table content */
	public BrowseDataPanel(SphereDesktopPane delegatePane, Object dataFilter, Object callbackObject, Boolean noBrowse,
			String frameTitle, Icon frameIcon, Dimension frameDimension, Boolean frameAutoBounds, Boolean frameClosable,
			Boolean frameMaximised) {
		// Same as the full constructor, scoped to the application's current workspace.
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
			// The map may carry frame_type_id with frame_type_name, data_type, raw_reduced and
			// file_ids. Each present key becomes a forced level, and the insertion order matters
			// because forceFilterTreeType and forceFilterPath walk the map in that order.
			Map<String, String> mapFilter = (Map<String, String>) dataFilter;
			// A frame type filter can be provided
			forceFilter = new LinkedHashMap<String, String>();
			if (mapFilter.get("frame_type_id") != null) {
				forceFilter.put("FRAME_TYPE", mapFilter.get("frame_type_id"));
				// new Long throws NumberFormatException if frame_type_id is not a decimal integer.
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
			// A Long filter forces a single file ID, for example 4711 gives FILE_IDS=4711.
			forceFilter.put("FILE_IDS", dataFilter.toString());
		}

		/*
		 * Callback object ?
		 */
		if (callbackObject instanceof JTextField) {
			// Must happen before init, which reads browseMode to decide whether to preselect a
			// tree.
			dataInputTextField = (JTextField) callbackObject;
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
		// With noBrowse the left side is built but not added to the frame, the filter form stays
		// empty, and initTree does nothing.
		this.noBrowse = noBrowse;

		/*
		 * Delegate pane: use the caller's desktop pane if one is given,
		 * otherwise create one inside this panel.
		 */
		if (delegatePane != null) {
			// A caller's pane receives the browse frame; otherwise the panel creates its own pane,
			// fills its center with it, and offsets new frames by 6 pixels.
			desktopPane = delegatePane;
		} else {
			desktopPane = new SphereDesktopPane();
			add(desktopPane, BorderLayout.CENTER);
			desktopPane.setxOffset(6);
			desktopPane.setyOffset(6);
		}
		// Defaults: title "Data Browse", database icon, 1000 by 600, auto bounds on.
		browseFrame = desktopPane.addInternalFrame(frameTitle != null ? frameTitle : "Data Browse", frameIcon != null ? frameIcon
				: SphereApp.getIcon("database"), frameDimension != null ? frameDimension.width : 1000, frameDimension != null ? frameDimension.height
				: 600, frameAutoBounds != null ? frameAutoBounds : true);
		browseFrame.setVisible(true);
		// Not closable and maximised unless the caller asks otherwise.
		browseFrame.setClosable(frameClosable != null ? frameClosable : false);
		try {
			// setMaximum can be vetoed; the veto is printed and the frame keeps its size.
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
		// Filters and Tree tabs; wrapped tab layout keeps both titles visible in the narrow side
		// panel.
		JTabbedPane tabbedBrowsePanel = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.WRAP_TAB_LAYOUT);

		browseMethodPanel.add(tabbedBrowsePanel, BorderLayout.CENTER);

		// For forced filter frame type, data type or raw / reduced.
		// A panel with a simple label. Disabled by default
		JPanel filterPanel = new JPanel();
		// Holds the label that shows the forced filter; it stays hidden unless the end of the
		// constructor fills it.
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
		filterPanel.setBackground(Color.WHITE);
		filterPanel.setVisible(false);

		browseMethodPanel.add(filterPanel, BorderLayout.NORTH);

		// ----------------------------------------------------------------------------------------------------
		// Filter panel
		// ----------------------------------------------------------------------------------------------------
		JPanel browseFilterPanel = new JPanel(new BorderLayout());
		// With noBrowse the Filters tab stays empty and the filter widgets remain null.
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
		// Renderer customized with the current workspace name.
		browseTree.setCellRenderer(new SphereTreeCellRenderer().addCustomizer("workspace_name", currentWorkspaceName));

		// Listeners
		browseTree.addTreeWillExpandListener(new TreeWillExpandListener() {
			// Collapsing needs no request and is never vetoed.
			public void treeWillCollapse(TreeExpansionEvent e) throws ExpandVetoException {
				return;
			}

			public void treeWillExpand(TreeExpansionEvent e) throws ExpandVetoException {
				// Expanding a node loads its children, once per path, through browseTreePath.
				browseTreePath(e.getPath());
			}
		});
		browseTree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {

				// A single click lists the clicked node's files in the table.
				if (e.getClickCount() == 1) {
					JTree tree = (JTree) e.getSource();
					// getClosestPathForLocation picks the nearest row even when the click lands
					// below the last node.
					TreePath path = tree.getClosestPathForLocation(e.getX(), e.getY());
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
					// A childless "N files" node, for example "1 file" or "12 files", lists its
					// parent instead, since it carries no value of its own.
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
		// The tree area is held at browseSideWidth (350 pixels) wide and may stretch only
		// vertically.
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
			// Refresh rebuilds the tree from scratch and forgets every expanded path.
			initTree();
		});

		// Tree type combobox and button
		JComboBox<TreeType> treeTypeCombo = new JComboBox<TreeType>(treeTypes.toArray(new TreeType[treeTypes.size()]));
		treeTypeCombo.addActionListener(e -> {
			TreeType treeType = (TreeType) ((JComboBox<?>) e.getSource()).getSelectedItem();
			// Choosing the tree already in use does nothing; choosing another one rebuilds the
			// tree.
			if (!treeType.equals(currentTreeType)) {
				currentTreeType = treeType;
				initTree();
			}
		});

		// Selection
		if (currentTreeType != null) {

			// Selecting the item that is already current makes the listener do nothing, so the
			// tree is loaded explicitly on the next line. The else branch selects index 0, which
			// differs from the null current type, so there the listener itself sets the type and
			// calls initTree.
			treeTypeCombo.setSelectedItem(currentTreeType);
			// Reload the tree using the selected filter
			initTree();

		} else
			treeTypeCombo.setSelectedIndex(0);

		// Same fixed width as the tree scroll pane.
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

		// With a forced filter the Tree tab opens first, because initTree loads the first tree
		// level at once in that case.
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

			// Scroll pane wrapped around the selected-files table by initScrollTable.
			JScrollPane tableSelectedFilesScroll = new JScrollPane();
			// Lists the files already in the input field. The column order must match the addRow
			// in setSelectedFilesDetailList, and doSelectRow reads the ID, File name, Size,
			// Directory, Ext. n° and Status columns by these names.
			tableSelectedFiles = new TableFactory()
					.column("ID", null, "-60,+100,60", TableFactory.ColumnType.INTEGER)
					.column("File name", null, "-50,150", TableFactory.ColumnType.FILENAME)
					.column("Size", null, "-25,+100,75", TableFactory.ColumnType.FILESIZE, "hr number", "right")
					.column("Frame type", null, "=0").column("Directory", null, "=0").column("Ext. n\u00b0", null, "=0", "right")
					.column("Type", null, "=45", "sphere icon", "center").column("Status", null, "=45", "sphere icon", "center")
					.addMouseListener(filesMouseListener).setMultipleSelectionMode().setRowSelectionAllowed(getMenu("fileDetail") != null)
					.tableDisplayLines(tableFilesMinHeight, tableFilesMaxHeight).initScrollTable(tableSelectedFilesScroll).createTable();

			// Tabs on top and the selected-files table below; this split replaces the tabbed pane
			// in the center of browseMethodPanel.
			JSplitPane splitSelectedFiles = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			splitSelectedFiles.setLeftComponent(tabbedBrowsePanel);
			splitSelectedFiles.setRightComponent(tableSelectedFilesScroll);
			browseMethodPanel.add(splitSelectedFiles, BorderLayout.CENTER);
			splitSelectedFiles.setOneTouchExpandable(true);

			// Init & launch data listener
			// Retreive pre selected files details
			SimpleBean sBean = new SimpleBean();
			// The field's text is parsed into IDs and posted as a single list, so the table opens
			// showing what is already selected.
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

				// Re-fetches the table only when the IDs in the field differ in number from the
				// field IDs found in the table. For example, field "12,13,14" against table rows
				// 12 and 13 gives 3 against 2, so the details are fetched again.
				public void updateList(DocumentEvent e) {
					Document doc = e.getDocument();
					String selection = "";
					try {
						// The whole document text, from 0 to its length; a BadLocationException
						// leaves the selection empty.
						selection = doc.getText(0, doc.getLength());
					} catch (BadLocationException ble) {
						ble.printStackTrace();
					}
					// Retreive pre selected files details
					List<Long> ids = SphereUtils.labelToIdList(selection);
					DefaultTableModel model = (DefaultTableModel) tableSelectedFiles.getModel();
					// An empty field clears the table without a server request.
					if (ids.isEmpty()) {
						model.setRowCount(0);
						setSelectedFilesDetailList(null);
					} else {
						// Identify missing IDs in the table
						List<Long> selectedFileIds = new ArrayList<Long>();
						Long selectedFileId = null;
						for (int i = 0; i < tableSelectedFiles.getRowCount(); i++) {
							// The ID is read through the view column index, so reordered columns
							// still read the right cell.
							selectedFileId = new Long(tableSelectedFiles.getValueAt(i, tableSelectedFiles.convertColumnIndexToView(tableSelectedFiles.getColumn("ID").getModelIndex()))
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
		// Created before initBrowseDetail, which adds the table and detail split to it.
		browseDetail.setLayout(new BorderLayout());

		// The normal layout is a horizontal split, browse side on the left and detail on the
		// right; with noBrowse the frame holds only the detail side.
		if (!noBrowse) {
			JSplitPane splitPane = new JSplitPane();
			splitPane.setOneTouchExpandable(true);
			splitPane.setLeftComponent(browseMethodPanel);
			splitPane.setRightComponent(browseDetail);
			browseFrame.getContentPane().add(splitPane, BorderLayout.CENTER);

		} else {
			browseFrame.getContentPane().add(browseDetail, BorderLayout.CENTER);

		}
		// Must run before initBrowseDetail, whose table enables row selection only when the
		// "fileDetail" menu exists.
		initMenus();

		/*
		 * Tree & Detail data
		 */
		initBrowseDetail();

		/*
		 * Select filters the same as forced filters
		 */
		if (dataFilter != null) {

			// A single file ID adds an "ID" tree type with the FILE_ID level, lists it from "/",
			// selects the first row and loads that file's detail. With the forced FILE_IDS filter,
			// the request becomes levels [FILE_IDS, FILE_ID] and the path "/<id>/".
			if (dataFilter instanceof Long) {

				TreeType treeType = new TreeType();
				treeType.label = "ID";
				treeType.treeType = Arrays.asList("FILE_ID");

				treeTypes.add(treeType);

				currentTreeType = treeType;

				displayBrowseDetailDir("/");
				tableFiles.getSelectionModel().setSelectionInterval(0, 0);
				displayBrowseDetailFile(dataFilter.toString());

			} else if (dataFilter instanceof Map) {

				Map<String, String> mapFilter = (Map<String, String>) dataFilter;

				// Only the first present key is labelled, in the order frame type, data type,
				// raw/reduced.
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

	
	/**
	 * Builds the context menus: file actions and paging in "fileDetail", a reduced set in
	 * "selectedFileDetail" for the selected-files table, process actions, and the "Now" entry for
	 * date fields.
	 */
	protected void initMenus() {									// /fileDetail menu
		// Used by the process tables in the detail view; its action is given this panel's desktop
		// pane.
		this.addMenu("processDetail");
		this.getAction("SphereProcessDetailAction").putValue("panel", desktopPane);
		this.getMenu("processDetail").add(this.getAction("SphereProcessDetailAction"));
		
		this.addMenu("fileDetail");
		this.addMenu("selectedFileDetail");											// i.e. for multi-selection
		
		// view details
		JMenuItem fitsDetailMenuItem = new JMenuItem("Show FITS details");	
		// doSelectRow sets this item's action command to the file path, so the listener reads the
		// path from the event.
		fitsDetailMenuItem.addActionListener((e) -> {this.displayBrowseFitsDetailFile(e.getActionCommand(), true);});
		// In browse mode a double-click opens the short FITS details, and the bold font marks that
		// default entry.
		if(browseMode.equals(BrowseMode.browse))
			fitsDetailMenuItem.setFont(fitsDetailMenuItem.getFont().deriveFont(Font.BOLD));
		this.getMenu("fileDetail").add(fitsDetailMenuItem);
		JMenuItem fitsFullDetailMenuItem = new JMenuItem("Show FITS full details");
		fitsFullDetailMenuItem.addActionListener((e) -> {this.displayBrowseFitsDetailFile(e.getActionCommand(), false);});
		this.getMenu("fileDetail").add(fitsFullDetailMenuItem);
		// multi-selection
		JMenuItem selectedFitsDetailMenuItem = new JMenuItem("Show FITS details");	
		selectedFitsDetailMenuItem.addActionListener((e) -> {this.displayBrowseFitsDetailFile(e.getActionCommand(), true);});
		this.getMenu("selectedFileDetail").add(selectedFitsDetailMenuItem);
		JMenuItem selectedFitsFullDetailMenuItem = new JMenuItem("Show FITS full details");
		selectedFitsFullDetailMenuItem.addActionListener((e) -> {this.displayBrowseFitsDetailFile(e.getActionCommand(), false);});
		this.getMenu("selectedFileDetail").add(selectedFitsFullDetailMenuItem);
		
		// download
		JMenuItem fileDownloadItem = this.getMenu("fileDetail").add(this.getAction("SphereFileDownloadAction"));
		fileDownloadItem.setText("Save as...");
		fileDownloadItem.setIcon(SphereApp.getIcon("disk"));
		// Hidden, but still present, for users without the direct download right.
		if(!SphereAccessRights.getInstance().hasAccessRight("fileDirectDownload", SphereAccessRights.AccessRight.select))
			fileDownloadItem.setVisible(false); // TODO : add description
		// JS9 view
		JMenuItem js9ViewMenuItem = this.getMenu("fileDetail").add(this.getAction("SphereJS9DisplayAction"));
		js9ViewMenuItem.setText("View in JS9");
		js9ViewMenuItem.setIcon(SphereApp.getIcon("image"));
		// Stores the current display ID now; doSelectRow and setBrowseDetailPanel update it later.
		this.getAction("SphereJS9DisplayAction").putValue("file_id", this.currentDisplayId);
		// Ds9 view
		if(Preferences.getInstance().getPreferenceAsBoolean("sphere.remote_x.use")){
			JMenuItem remoteDs9CubeMenuItem = this.getMenu("fileDetail").add(this.getAction("SphereRemoteXLaunchAction"));
			remoteDs9CubeMenuItem.setText("View in remote DS9");
			remoteDs9CubeMenuItem.setIcon(SphereApp.getIcon("image"));
			remoteDs9CubeMenuItem.setActionCommand("ds9");
			JMenuItem remoteDs9FrameMenuItem = this.getMenu("fileDetail").add(this.getAction("SphereRemoteXLaunchAction"));
			remoteDs9FrameMenuItem.setText("View in remote DS9 multi-frame");
			remoteDs9FrameMenuItem.setActionCommand("ds9 -multiframe");
			// same for multiple selection
			JMenuItem selectedRemoteDs9CubeMenuItem = this.getMenu("selectedFileDetail").add(this.getAction("SphereRemoteXLaunchAction"));
			selectedRemoteDs9CubeMenuItem.setText("View in remote DS9");
			selectedRemoteDs9CubeMenuItem.setIcon(SphereApp.getIcon("image"));
			selectedRemoteDs9CubeMenuItem.setActionCommand("ds9");
			JMenuItem selectedRemoteDs9FrameMenuItem = this.getMenu("selectedFileDetail").add(this.getAction("SphereRemoteXLaunchAction"));
			selectedRemoteDs9FrameMenuItem.setText("View in remote DS9 multi-frame");
			selectedRemoteDs9FrameMenuItem.setActionCommand("ds9 -multiframe");
		}		
		//TODO SphereRemoteX applet launch		

		// Select input DML
		if(browseMode.equals(BrowseMode.select)){
			// The input-file actions are shared between panels. Each panel stores its text field,
			// and the frame to close, under its identity string, and its menu items send that
			// string as their action command so the action finds this panel's entries.
			Action selectInputFileAction = this.getAction("SphereSelectInputFileAction");
			((Map<String, JTextField>)selectInputFileAction.getValue("fields")).put(ObjectUtils.identityToString(this), dataInputTextField);
			((Map<String, JInternalFrame>)selectInputFileAction.getValue("closeFrames")).put(ObjectUtils.identityToString(this), browseFrame);

			JMenuItem selectInputFileMenuItem = this.getMenu("fileDetail").add(selectInputFileAction);		
			selectInputFileMenuItem.setIcon(SphereApp.getIcon("add"));
			selectInputFileMenuItem.setActionCommand(ObjectUtils.identityToString(this));
			selectInputFileMenuItem.setFont(selectInputFileMenuItem.getFont().deriveFont(Font.BOLD));
			Action replaceInputFileAction = this.getAction("SphereReplaceInputFileAction");
			((Map<String, JTextField>)replaceInputFileAction.getValue("fields")).put(ObjectUtils.identityToString(this), dataInputTextField);
			JMenuItem replaceInputFileMenuItem = this.getMenu("fileDetail").add(replaceInputFileAction);
			replaceInputFileMenuItem.setIcon(SphereApp.getIcon("arrow_switch"));
			replaceInputFileMenuItem.setActionCommand(ObjectUtils.identityToString(this));
			Action removeInputFileAction = this.getAction("SphereRemoveInputFileAction");
			((Map<String, JTextField>)removeInputFileAction.getValue("fields")).put(ObjectUtils.identityToString(this), dataInputTextField);
			JMenuItem removeInputFileMenuItem = this.getMenu("fileDetail").add(removeInputFileAction);
			removeInputFileMenuItem.setIcon(SphereApp.getIcon("delete"));		// TODO icon	
			removeInputFileMenuItem.setActionCommand(ObjectUtils.identityToString(this));
			// same for multiple selection (remove only)
			JMenuItem removeSelectedFileMenuItem = this.getMenu("selectedFileDetail").add(removeInputFileAction);
			removeSelectedFileMenuItem.setIcon(SphereApp.getIcon("delete"));			
			removeSelectedFileMenuItem.setActionCommand(ObjectUtils.identityToString(this));
		}
		
		// copy to clipboard
		JMenuItem copyIds = new SphereMenuItem("Copy ids");
		// Copies the IDs of the selected rows, or of every row when nothing is selected, as one
		// comma-separated line, for example "12,13,14".
		copyIds.addActionListener((e) -> {
			if(tableFiles == null) return;
			StringBuilder sbId = new StringBuilder();
			if(tableFiles.getSelectedRowCount() > 0){							// SELECTION
				for (int i : tableFiles.getSelectedRows()) {																
					// getSelectedRows gives view rows, and the column is converted to a view
					// index, so the copied IDs follow the table as sorted on screen.
					sbId.append(tableFiles.getValueAt(i, tableFiles.convertColumnIndexToView(tableFiles.getColumn("ID").getModelIndex())));		// careful not to use getValueAt(i)							
					sbId.append(",");															
				}
			} else {																											// ALL
				for(int i = 0; i < tableFiles.getRowCount(); i++){
					sbId.append(tableFiles.getValueAt(i, tableFiles.convertColumnIndexToView(tableFiles.getColumn("ID").getModelIndex())));
					sbId.append(",");
				}
			}
			// drop trailing ','
			String ids = sbId.toString();
			// Drops the comma left after the last ID; an empty table copies an empty string.
			if(ids.endsWith(",")) ids = ids.substring(0, ids.length()-1);
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			clipboard.setContents(new StringSelection(ids), null);	
		});		
		this.getMenu("fileDetail").add(copyIds);	
		JMenuItem copyObsNights = new SphereMenuItem("Copy obs. nights");
		copyObsNights.addActionListener((e) -> {
			if(tableFiles == null) return;
			// The TreeSet sorts the nights and drops duplicates. A night that fails to parse is
			// printed and skipped.
			Set<Date> obsNights = new TreeSet<Date>((d1, d2) -> d1.compareTo(d2));		// TreeSet allows ordering
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			if(tableFiles.getSelectedRowCount() > 0){							// SELECTION
				for (int i : tableFiles.getSelectedRows()) {																
					try {
						obsNights.add(dateFormat.parse((String)tableFiles.getValueAt(i, tableFiles.convertColumnIndexToView(tableFiles.getColumn("Obs. night").getModelIndex()))));
					} catch (ParseException parseException) {
						parseException.printStackTrace();
					}				
				}
			} else {																											// ALL
				for(int i = 0; i < tableFiles.getRowCount(); i++){
					String obsNight = (String)tableFiles.getValueAt(i, tableFiles.convertColumnIndexToView(tableFiles.getColumn("Obs. night").getModelIndex()));
					// Rows without a night, such as a padding row, are skipped in the all-rows
					// case.
					if(obsNight == null)
						continue;
					try {
						obsNights.add(dateFormat.parse(obsNight));
					} catch (ParseException parseException) {
						parseException.printStackTrace();
					}
				}
			}
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			// The ordered set is turned into the clipboard text by SphereUtils.dateListToLabel.
			clipboard.setContents(new StringSelection(SphereUtils.dateListToLabel(obsNights)), null);	
		});		
		this.getMenu("fileDetail").add(copyObsNights);	
		JMenuItem copyObjects = new SphereMenuItem("Copy objects");
		copyObjects.addActionListener((e) -> {
			if(tableFiles == null) return;
			// The LinkedHashSet keeps first-seen order and drops duplicates; objects with no text
			// are skipped.
			Set<String> objects = new LinkedHashSet<String>();
			if(tableFiles.getSelectedRowCount() > 0){							// SELECTION
				for (int i : tableFiles.getSelectedRows()) {																
					String object = (String)tableFiles.getValueAt(i, tableFiles.convertColumnIndexToView(tableFiles.getColumn("Object").getModelIndex()));
					if(SphereStringUtils.hasText(object)) {
						// replace internal commas by \, to match CSV requirements
						object = object.replace(",", "\\,");
						objects.add(object);
					}
				}
			} else {																				// ALL
				for(int i = 0; i < tableFiles.getRowCount(); i++){
					String object = (String)tableFiles.getValueAt(i, tableFiles.convertColumnIndexToView(tableFiles.getColumn("Object").getModelIndex()));
					if(SphereStringUtils.hasText(object)) {
						// replace internal commas by \, to match CSV requirements
						object = object.replace(",", "\\,");							
						objects.add(object);
					}
				}
			}
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			clipboard.setContents(new StringSelection(SphereStringUtils.collectionToCommaDelimitedString(objects)), null);	// TODO : in dumpList style ?
		});		
		this.getMenu("fileDetail").add(copyObjects);	
				
		// table paging
 		JMenuItem loadPreviousElements = new JMenuItem("Load previous", SphereApp.getIcon("arrow_up"));
		// Moves back one page, for example from offset 2000 to 1000. relaunchBrowseDir sets
		// keepOffset, so doBefore does not reset the offset to 0.
		loadPreviousElements.addActionListener((e) -> {
			tableFilesOffset -= tableMaxElements;
			relaunchBrowseDir();
		});
		loadPreviousElements.setVisible(false);
		this.getMenu("fileDetail").add(loadPreviousElements);
		JMenuItem loadNextElements = new JMenuItem("Load next", SphereApp.getIcon("arrow_down"));
		// Moves forward one page; the item is shown only after a full page, in
		// BrowseDirWorker.done.
		loadNextElements.addActionListener((e) -> {
			tableFilesOffset += tableMaxElements;
			relaunchBrowseDir();
		});
		loadNextElements.setVisible(false);
		this.getMenu("fileDetail").add(loadNextElements);
		if(SphereAccessRights.getInstance().hasAccessRight("data", SphereAccessRights.AccessRight.selectAll)){
			JMenuItem loadAllElements = new JMenuItem("Load all", SphereApp.getIcon("arrow_refresh_small"));
			// Requests every row with limit -1. The request bean is built inside relaunchBrowseDir
			// before it returns, so it carries -1; the page size is then restored for later
			// requests.
			loadAllElements.addActionListener((e) -> {
				Integer oldTableMaxElements = tableMaxElements;
				tableMaxElements = -1;
				tableFilesOffset = 0;
				relaunchBrowseDir();
				tableMaxElements = oldTableMaxElements;		// TODO .setSelected()ou pas ?
			});
			loadAllElements.setVisible(false);
			this.getMenu("fileDetail").add(loadAllElements);	// TODO : add description
		}
		
		// Prepare download script, zip script if access rights are ok
		if(SphereAccessRights.getInstance().hasAccessRight("import", SphereAccessRights.AccessRight.select)){
			JMenuItem zipElements = new JMenuItem(this.getAction("SphereZipScriptDownloadAction"));
			// Puts the IDs of the selected rows on the shared action under "file_ids" for it to
			// use.
			zipElements.addActionListener((e) -> {
				List<Long> fileIds = new LinkedList<Long>();
				int[] selectedRows = tableFiles.getSelectedRows();
				for(Integer rowId : selectedRows){
					fileIds.add(new Long(tableFiles.getModel().getValueAt(rowId, tableFiles.getColumn("ID").getModelIndex()).toString()));
				}
 				((AbstractButton)e.getSource()).getAction().putValue("file_ids", fileIds);
			});
			this.getMenu("fileDetail").add(zipElements);
		}
		// Direct download in shell script
		if(SphereAccessRights.getInstance().hasAccessRight("fileDownload", SphereAccessRights.AccessRight.select)){
			JMenu downloadMenu = new JMenu("Download script");
			downloadMenu.setIcon(SphereApp.getIcon("package_go"));
			JMenuItem downloadScriptSelected = new JMenuItem(this.getAction("SphereDownloadScriptAction"));
			downloadScriptSelected.setText("Selected");
			// "Selected" passes the selected rows' IDs, and "All displayed" passes every row's ID,
			// under "ids" with type "data".
			downloadScriptSelected.addActionListener((e) -> {
				List<Long> fileIds = new LinkedList<Long>();
				int[] selectedRows = tableFiles.getSelectedRows();
				for(Integer rowId : selectedRows){
					fileIds.add(new Long(tableFiles.getModel().getValueAt(rowId, tableFiles.getColumn("ID").getModelIndex()).toString()));
				}
				Action action = ((AbstractButton)e.getSource()).getAction();
				action.putValue("type", "data");
				action.putValue("ids", fileIds);
			});
			downloadMenu.add(downloadScriptSelected);
			JMenuItem downloadScriptAll = new JMenuItem(this.getAction("SphereDownloadScriptAction"));
			downloadScriptAll.setText("All displayed");
			downloadScriptAll.addActionListener((e) -> {
				List<Long> fileIds = new LinkedList<Long>();
				for(int rowId = 0; rowId < tableFiles.getRowCount(); rowId++){
					fileIds.add(new Long(tableFiles.getModel().getValueAt(rowId, tableFiles.getColumn("ID").getModelIndex()).toString()));
				}
				Action action = ((AbstractButton)e.getSource()).getAction();
				action.putValue("type", "data");
				action.putValue("ids", fileIds);
			});
			downloadMenu.add(downloadScriptAll);
			this.getMenu("fileDetail").add(downloadMenu);
		}
		
		// CSV table export (TODO : VoTable export)
		JMenu exportTableMenu = new JMenu("Export table");
		exportTableMenu.setIcon(SphereApp.getIcon("table_go"));
		JMenuItem exportTableSelected = new JMenuItem(this.getAction("SphereExportTableAction"));
		exportTableSelected.setText("Selected");
		// The four export items differ only in two values: "data" is null for the visible columns
		// or currentTableFilesList for the extended form, and "selected_only" is true or false.
		// Every item leaves out the Thumb and thumbnail columns.
		exportTableSelected.addActionListener((e) -> {
			Action action = ((AbstractButton)e.getSource()).getAction();
			action.putValue("table", tableFiles);
			action.putValue("data", null);
			action.putValue("table_id", "ID");
			action.putValue("data_id", "id");
			action.putValue("table_type", "data_list");				// TODO : constants or enumeration
			action.putValue("export_type", "csv");
			action.putValue("selected_only",true);
			action.putValue("columns", null);
			action.putValue("exclude_columns", Arrays.asList("Thumb", "thumbnail"));
		});
		exportTableMenu.add(exportTableSelected);
		JMenuItem exportTableSelectedExtended = new JMenuItem(this.getAction("SphereExportTableAction"));
		exportTableSelectedExtended.setText("Selected - extended");
		exportTableSelectedExtended.addActionListener((e) -> {
			Action action = ((AbstractButton)e.getSource()).getAction();
			action.putValue("table", tableFiles);
			action.putValue("data", currentTableFilesList);
			action.putValue("table_id", "ID");
			action.putValue("data_id", "id");
			action.putValue("table_type", "data_list");				// TODO : constants or enumeration
			action.putValue("export_type", "csv");
			action.putValue("selected_only",true);
			action.putValue("columns", null);
			action.putValue("exclude_columns", Arrays.asList("Thumb", "thumbnail"));
		});
		exportTableMenu.add(exportTableSelectedExtended);
		JMenuItem exportTableAll = new JMenuItem(this.getAction("SphereExportTableAction"));
		exportTableAll.setText("All displayed");
		exportTableAll.addActionListener((e) -> {
			Action action = ((AbstractButton)e.getSource()).getAction();
			action.putValue("table", tableFiles);
			action.putValue("data", null);
			action.putValue("table_id", "ID");
			action.putValue("data_id", "id");
			action.putValue("table_type", "data_list");				// TODO : constants or enumeration
			action.putValue("export_type", "csv");
			action.putValue("selected_only",false);
			action.putValue("columns", null);
			action.putValue("exclude_columns", Arrays.asList("Thumb", "thumbnail"));
		});
		exportTableMenu.add(exportTableAll);
		JMenuItem exportTableAllExtended = new JMenuItem(this.getAction("SphereExportTableAction"));
		exportTableAllExtended.setText("All displayed - extended");
		exportTableAllExtended.addActionListener((e) -> {
			Action action = ((AbstractButton)e.getSource()).getAction();
			action.putValue("table", tableFiles);
			action.putValue("data", currentTableFilesList);
			action.putValue("table_id", "ID");
			action.putValue("data_id", "id");
			action.putValue("table_type", "data_list");			// TODO : constants or enumeration
			action.putValue("export_type", "csv");
			action.putValue("selected_only",false);
			action.putValue("columns", null);
			action.putValue("exclude_columns", Arrays.asList("Thumb", "thumbnail"));
		});
		exportTableMenu.add(exportTableAllExtended);
		this.getMenu("fileDetail").add(exportTableMenu);
				
		this.addMenu("updateDate");
		JMenuItem updateDateNow = new JMenuItem("Now", SphereApp.getIcon("calendar_month"));
		updateDateNow.addActionListener((e) -> {
			// The target field is the one stored as a menu property when the user right-clicked a
			// data date field in the Admin pane.
			JTextField field = (JTextField)this.getMenu("updateDate").getProperty("textField");
			if(field != null) {
				// TODO : reject if closing (test with certain chars) 
				String format = "yyyy-MM-dd HH:mm:ss.S";
				DateFormat dateFormat = new SimpleDateFormat(format);			// CAUTION SimpleDateFormat not thread-safe
				// The "S" pattern prints the full milliseconds, so the text is cut to the
				// pattern's length of 21 characters; a time of 14:03:27.456 ends up as
				// "14:03:27.4".
				String nowLabel = dateFormat.format(Calendar.getInstance().getTime()).substring(0, format.length());
				field.setText(nowLabel);
			}
		});
		this.getMenu("updateDate").add(updateDateNow);
 	}
	
	/**
	 * Repeats the latest listing with its current page, for paging, sorting and after edits.
	 * Nothing happens if nothing has been listed yet.
	 */
	protected void relaunchBrowseDir(){
		keepOffset = true;		// keep current tableFilesOffset on relaunch
		// Clearing the node makes displayBrowseDetailDir accept the same node again.
		lastBrowsedNode = null;	// force refresh even for the same selection
		if("filters".equals(lastSubmitType)){
			ActionEvent e = (ActionEvent)lastSubmitObject;		// TODO test this ! (tableFilesOffset overwritten ?)
			// Filter listings are repeated through submitFilters with the event stored at
			// submission time.
			this.submitFilters(e);
		} else if("tree_path".equals(lastSubmitType)){
			String path = (String)lastSubmitObject;
			this.displayBrowseDetailDir(path);
		} else if ("tree_node".equals(lastSubmitType)){
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)lastSubmitObject;
			this.displayBrowseDetailDir(node);
		}
	}
	


    /**
     * Select a given row from a table
     *
     * @param table The table in which to select the row.
     * @param rowId The row to select.
     * @return If the row was selected or not.
     */
    protected Boolean doSelectRow(JTable table, Integer rowId) {
        // no row under the pointer
        if (rowId < 0) {
            // rowAtPoint returns -1 when no row is under the pointer.
            return false;
        }

        // The ID is read through the view column index; rowId is a view row.
        Object fileId = table.getValueAt(rowId, table.convertColumnIndexToView(table.getColumn("ID").getModelIndex()));

        // Rows with no ID, such as the blank padding row that setBrowseDetailList adds to an empty
        // result, cannot be selected.
        if (
                fileId == null
                || "".equals(fileId)
        ) {
            return false;
        }

        // the table must have rows and its first row must hold an ID
        if (
                fileId != null && (
                        (table.getRowCount() == 0)
                        || (table.getRowCount() > 0
                            && table.getValueAt(0, table.convertColumnIndexToView(table.getColumn("ID").getModelIndex())) == null))
        ) {
            return false;
        }

        // store the selected IDs
        List<Long> selectedIds = new ArrayList<>();
        // Every selected row's ID joins the selection handed to the input-file actions, not only
        // the clicked row.
        for (int i: table.getSelectedRows()) {
            Integer sel = i;
            selectedIds.add(new Long(table.getValueAt(sel, table.convertColumnIndexToView(table.getColumn("ID").getModelIndex())).toString()));
        }



        String selection = SphereUtils.idListToLabel(selectedIds);
        // Full path is directory, a slash, then file name, for example "/data/raw" and "a.fits"
        // give "/data/raw/a.fits".
        String filePath = table.getValueAt(rowId, table.convertColumnIndexToView(table.getColumn("Directory").getModelIndex())) + "/" + table.getValueAt(rowId, table.convertColumnIndexToView(table.getColumn("File name").getModelIndex()));
        String fileName = (String) table.getValueAt(rowId, table.convertColumnIndexToView(table.getColumn("File name").getModelIndex()));
        String fileSize = (String) table.getValueAt(rowId, table.convertColumnIndexToView(table.getColumn("Size").getModelIndex()));
        Boolean fileExists = table.getValueAt(rowId, table.convertColumnIndexToView(table.getColumn("Status").getModelIndex())).toString().equals("exists");
        Boolean fileBad = table.getValueAt(rowId, table.convertColumnIndexToView(table.getColumn("Status").getModelIndex())).toString().equals("bad");
        Boolean fileError = table.getValueAt(rowId, table.convertColumnIndexToView(table.getColumn("Status").getModelIndex())).toString().equals("error");
        // Ext. n° is parsed as a number. Two or more extensions mark a cube, for example "3" makes
        // the remote command parameter "-mecube /data/raw/a.fits".
        Double extNb = Double.parseDouble(table.getValueAt(rowId, table.convertColumnIndexToView(table.getColumn("Ext. n\u00b0").getModelIndex())).toString());
        Boolean dataCube = extNb >= 2.0;


        // A row with a size refers to a real file, so the viewer, download and FITS items are
        // pointed at it. Otherwise they are cleared so values from the previous row cannot be
        // used.
        if (SphereStringUtils.hasText(fileSize)) {
            this.getAction("SphereRemoteXLaunchAction").putValue("commandParam", (dataCube ? "-mecube " : "") + filePath);
            this.getAction("SphereFileDownloadAction").putValue("file_id", fileId);
            this.getAction("SphereFileDownloadAction").putValue("file_name", fileName);
            this.getAction("SphereJS9DisplayAction").putValue("file_id", fileId);
            this.getAction("SphereJS9DisplayAction").putValue("file_size", fileSize);
            this.getMenu("fileDetail").findItem("Show FITS details").setActionCommand(filePath);
            this.getMenu("fileDetail").findItem("Show FITS full details").setActionCommand(filePath);
            this.getMenu("selectedFileDetail").findItem("Show FITS details").setActionCommand(filePath);
            this.getMenu("selectedFileDetail").findItem("Show FITS full details").setActionCommand(filePath);
        } else {
            this.getAction("SphereRemoteXLaunchAction").putValue("commandParam", null);
            this.getAction("SphereFileDownloadAction").putValue("file_id", null);
            this.getAction("SphereFileDownloadAction").putValue("file_name", null);
            this.getAction("SphereJS9DisplayAction").putValue("file_id", null);
            this.getAction("SphereJS9DisplayAction").putValue("file_size", null);
            this.getMenu("fileDetail").findItem("Show FITS details").setActionCommand("");
            this.getMenu("fileDetail").findItem("Show FITS full details").setActionCommand("");
            this.getMenu("selectedFileDetail").findItem("Show FITS details").setActionCommand("");
            this.getMenu("selectedFileDetail").findItem("Show FITS full details").setActionCommand("");
        }

        // Each input-file action keeps one selection per panel, keyed by the panel's identity
        // string.
        Action selectInputFileAction = this.getAction("SphereSelectInputFileAction");
        ((Map) selectInputFileAction.getValue("selections")).put(ObjectUtils.identityToString(this), selection);

        Action replaceInputFileAction = this.getAction("SphereReplaceInputFileAction");
        ((Map) replaceInputFileAction.getValue("selections")).put(ObjectUtils.identityToString(this), selection);

        Action removeInputFileAction = this.getAction("SphereRemoveInputFileAction");
        ((Map) removeInputFileAction.getValue("selections")).put(ObjectUtils.identityToString(this), selection);

        return true;
    }


    /**
     * The mouse listener for the files tables.
     * A release after a drag is handled like a click.
     */
    protected MouseAdapter filesMouseListener = new MouseAdapter() {

        // Set between a drag and the following release, so a drag-selection ends like a click.
        Boolean dragging = false;

        /**
         * Called when the mouse is clicked on the row.
         * If the row cannot be selected, the event is consumed.
         * If the click is a left click, open the detail panel of the selected item.
         * If the click is a right click, show the file menu.
         *
         * @param e A mouse event
         */
        @Override
        public void mouseClicked(MouseEvent e) {

                    // Rows that doSelectRow rejects consume the event, so neither the detail nor a
                    // menu opens for them.
                    JTable table = (JTable) e.getSource();
                    int row = table.rowAtPoint(e.getPoint());

                    if (!doSelectRow(table, row)) {
                        e.consume();
                        return;
                    }

                    // A left click loads the row's detail; a double click also opens the FITS
                    // details or selects the input, depending on the mode.
                    if (SwingUtilities.isLeftMouseButton(e)) displayBrowseDetailFileEvent(e);
                    if (SwingUtilities.isRightMouseButton(e)) {
                        // The selected-files table gets the reduced menu and the main table the
                        // full one.
                        if (table.equals(tableSelectedFiles)) {
                            if (getMenu("selectedFileDetail") != null) getMenu("selectedFileDetail").show(e);
                        } else {
                            if (getMenu("fileDetail") != null) getMenu("fileDetail").show(e);
                        }
                    }

        }

        @Override
        public void mouseDragged(MouseEvent e) {
            dragging = true;
            super.mouseDragged(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // A drag ends with a release rather than a click, so the release is handled as a
            // click, then the flag is cleared.
            if (dragging) mouseClicked(e);
            dragging = false;
            super.mouseReleased(e);
        }

    };


    protected void initBrowseFilterPanel(final JPanel panel) {
        // First item of several combos, offered as the choice of no restriction.
        final String defaultSelectionInvite = "-all-";
        final String defaultSelectionInviteIcon = "blank";
        final Integer btnAddWidth = 26;
        final Integer comboWidth = 200;

        // Appended to the tooltips of range-capable fields.
        final String rangeToolTipHelp = "::Use &lt; for inferior, &gt; for superior, 'to' for range.";

        // Sections in display order; each filter item names its section by id.
        final List<FilterSection> filterSections = new LinkedList<FilterSection>();


        filterSections.add(new FilterSection("gen", "General", "information", false));
        filterSections.add(new FilterSection("data", "Data", "database", false));
        filterSections.add(new FilterSection("obs", "Observation", "observation", false));
        filterSections.add(new FilterSection("obs_t", "Observation / Target", "observation", false));
        filterSections.add(new FilterSection("obs_p", "Observation / Parameters", "observation", false));
        filterSections.add(new FilterSection("file", "File", "page_white_database", false));
        filterSections.add(new FilterSection("proc", "Process", "cog", false));
        filterSections.add(new FilterSection("ext", "Extended filters", "image_add", false));


        // Section id to pane factory; the LinkedHashMap keeps the sections in order when the
        // panels are created.
        Map<String, TaskPaneFactory> filterTaskPanes = new LinkedHashMap<String, TaskPaneFactory>();

        // Rebuilt from scratch; this order is the order of levels in the path built by
        // submitFilters.
        filterItems = new LinkedList<FilterItem>();

        // Users with the selectAll right on instruments get the general combo; others get the
        // instrument-specific combo.
        if (SphereAccessRights.getInstance().hasAccessRight("instrument", SphereAccessRights.AccessRight.selectAll)) {
            filterItems.add(new SphereComboBoxFilterItem("gen", "INSTRUMENT", "Instrument", FilterItem.Width.small, null,
                    "data_instrument", false, true, false, defaultSelectionInvite, null, null, null));
        } else {
            filterItems.add(new InstrumentComboBoxFilterItem("gen", "INSTRUMENT", "Instrument", FilterItem.Width.small, null,
                    "data_instrument", false, true, false, defaultSelectionInvite, null, null, null));
        }
        filterItems.add(new SphereComboBoxFilterItem("gen", "USER", "User", FilterItem.Width.full, null,
                "data_update_user", true, true, false, null, null, null, null));
        // Given the current workspace in the same two argument positions that FRAME_TYPE uses for
        // the forced frame type.
        filterItems.add(new WorkspaceComboBoxFilterItem("gen", "WORKSPACE", "Workspace", FilterItem.Width.full, null,
                "data_workspace", true, true, false, null, null, currentWorkspaceId, currentWorkspaceName));
        filterItems.add(new WorkspaceGroupComboBoxFilterItem("gen", "WORKSPACE_GROUP", "Group", FilterItem.Width.full, null,
                "data_workspace_group", true, true, false, null, null, null, null));
        filterItems.add(new SphereComboBoxFilterItem("data", "DATA_TYPE", "Data type", FilterItem.Width.medium, null,
                "data_update_data_type", false, true, true, defaultSelectionInvite, defaultSelectionInviteIcon, null, null));
        filterItems.add(new SphereComboBoxFilterItem("data", "RAW_REDUCED", "Raw / reduced", FilterItem.Width.small, null,
                "data_table", false, true, true, defaultSelectionInvite, defaultSelectionInviteIcon, null, null));
        filterItems.add(new SphereComboBoxFilterItem("data", "FRAME_TYPE", "Frame type", FilterItem.Width.full, null,
                "data_update_frame_type", true, true, false, null, null, frameTypeId, frameTypeName));
        filterItems.add(new DateTextFieldFilterItem("data", "DATE", "Date", FilterItem.Width.full, "Data date" + rangeToolTipHelp, FilterItem.FieldMask.date));
        filterItems.add(new TextFieldFilterItem("data", "DATA_ID", "Data ID", FilterItem.Width.large, null, FilterItem.FieldMask.idIncl));
        filterItems.add(new SphereComboBoxFilterItem("data", "STANDARD", "Standard", FilterItem.Width.small, "Standard reduction", null,
                false, false, false, defaultSelectionInvite, defaultSelectionInviteIcon, null, "Standard,Iteration"));
        filterItems.add(new SphereComboBoxFilterItem("data", "REDUCTION_STATE", "Reduction state", FilterItem.Width.medium, "Standard reduction state", null,
                false, false, false, defaultSelectionInvite, defaultSelectionInviteIcon, null, "untreated,non_standard,standard"));
        filterItems.add(new DateTextFieldFilterItem("obs", "DATE_OBS", "Observation date", FilterItem.Width.full, "Date and time of a given observation" + rangeToolTipHelp, FilterItem.FieldMask.date));
        filterItems.add(new DateTextFieldFilterItem("obs", "DATE_OBS_NIGHT", "Observation night", FilterItem.Width.full, "Night during which the observation was acquired\n" +
                "e.g. : The night of 2020-02-10 starts at 20UTC on 2020-02-10 and ends at 20UTC on 2020-02-11\n" +
                "so includes the dates of all observations from a given night, as well as those of the associated\n" +
                "day-time calibrations" + rangeToolTipHelp, FilterItem.FieldMask.date));
        filterItems.add(new TextFieldFilterItem("obs", "OBS_ID", "Observation ID", FilterItem.Width.large, "ESO OBS ID"));
        filterItems.add(new TextFieldFilterItem("obs", "MJD_OBS", "Mod. Julian date", FilterItem.Width.medium, "Modified Julian date of observation", FilterItem.FieldMask.real));
        filterItems.add(new SphereComboBoxFilterItem("obs", "PROG_ID", "Program ID", FilterItem.Width.medium, null,
                "program_id", true, true, false, null, null, null, null));
        filterItems.add(new SphereComboBoxFilterItem("obs", "CONTAINER_ID", "Container ID", FilterItem.Width.medium, "Scheduling container ID",
                "container_id", true, true, false, null, null, null, null));
        filterItems.add(new SphereComboBoxFilterItem("obs", "PI_COI_NAME", "PI / CoI name", FilterItem.Width.large, null,
                "pi_coi_name", true, true, false, null, null, null, null));
        filterItems.add(new SphereComboBoxFilterItem("obs_t", "OBJECT", "Object", FilterItem.Width.large, "Refer to the ESO \"OBJECT\" keyword entered manually by the observer, " +
                "thus can be subject to typos. When possible, prefer \"TARGET\" filtering.",
                "object", true, false, false, null, null, null, null));
        filterItems.add(new SphereComboBoxFilterItem("obs_t", "TARGET_IDENTIFIER", "Target", FilterItem.Width.large,
                "Refer to the Simbad name of the target. Select by any alternative Simbad recognized name.",
                "data_target_identifier", true, false, false, null, null, null, null));
        filterItems.add(new TextFieldFilterItem("obs_t", "TARGET_NAME", "Target names", FilterItem.Width.large, "Target names list"));
        filterItems.add(new TextFieldFilterItem("obs_t", "COORD_RA", "RA", FilterItem.Width.medium, "RA coordinate (decimal)", FilterItem.FieldMask.real));
        filterItems.add(new TextFieldFilterItem("obs_t", "COORD_DEC", "DEC", FilterItem.Width.medium, "DEC coordinate (decimal)", FilterItem.FieldMask.real));

        // Simplified spectral type filter
        filterItems.add(new TextFieldFilterItem("obs_t", "STAR_SIMPLIFIED_SPECTRAL_TYPE", "Spectral type", FilterItem.Width.large
                , "<html><div>Choose one spectral type or a range. Range syntax is:</div>\n" +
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
                "</ul></html>"
                , FilterItem.FieldMask.string));
        filterItems.add(new SphereComboBoxFilterItem("obs_t", "STAR_SPECTRAL_TYPE", "Raw spectral type", FilterItem.Width.large, null,
                "ac:star_spectral_type", true, true, false, null, null, null, null));

        filterItems.add(new TextFieldFilterItem("obs_t", "STAR_MAG_G", "Mag. G", FilterItem.Width.medium, "Star magnitude G", FilterItem.FieldMask.real));
        filterItems.add(new TextFieldFilterItem("obs_t", "STAR_MAG_H", "Mag. H", FilterItem.Width.medium, "Star magnitude H", FilterItem.FieldMask.real));
        filterItems.add(new TextFieldFilterItem("obs_t", "STAR_MAG_K", "Mag. K", FilterItem.Width.medium, "Star magnitude K", FilterItem.FieldMask.real));
        filterItems.add(new TextFieldFilterItem("obs_t", "STAR_PARALLAX", "Parallax", FilterItem.Width.medium, "Star parallax", FilterItem.FieldMask.real));

        // Simplified Luminosity
        filterItems.add(new TextFieldFilterItem("obs_t", "STAR_LUMINOSITY", "Luminosity", FilterItem.Width.large
                , "<html><div>Choose one luminosity or a range. Range syntax is:</div>\n" +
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
                "</ul></html>"
                , FilterItem.FieldMask.string));

        filterItems.add(new TextFieldFilterItem("obs_p", "EXP_TIME", "Exposition time", FilterItem.Width.medium, null, FilterItem.FieldMask.real));
        filterItems.add(new SphereComboBoxFilterItem("obs_p", "INSTRUMENT_FILTER", "Filter", FilterItem.Width.medium, null, "instrument_filter", true, true, false, null, null, null, null));
        filterItems.add(new SphereComboBoxFilterItem("obs_p", "NEUTRAL_DENSITY", "Neutral density", FilterItem.Width.medium, null, "neutral_density", true, true, false, null, null, null, null));
        filterItems.add(new SphereComboBoxFilterItem("obs_p", "READOUT_MODE", "Readout mode", FilterItem.Width.medium, null, "readout_mode", true, true, false, null, null, null, null));
        filterItems.add(new SphereComboBoxFilterItem("obs_p", "CORONOGRAPHY", "Coronography", FilterItem.Width.medium, null, "coronography", true, true, false, null, null, null, null));
        filterItems.add(new SphereComboBoxFilterItem("obs_p", "DEROTATOR_MODE", "Derotator mode", FilterItem.Width.medium, "Derotator mode: - SKY: FIELD TRACKING\n - ELEV: PUPIL TRACKING", "derotator_mode", true, true, false, null, null, null, null));
        filterItems.add(new SphereComboBoxFilterItem("obs_p", "DPR_TYPE", "DPR type", FilterItem.Width.medium, null, "dpr_type", true, true, false, null, null, null, null));
        filterItems.add(new TextFieldFilterItem("file", "FILE_ID", "File ID", FilterItem.Width.large, null, FilterItem.FieldMask.idIncl));
        filterItems.add(new TextFieldFilterItem("file", "FILE_NAME", "File name", FilterItem.Width.full));
        filterItems.add(new DateTextFieldFilterItem("file", "FILE_DATE", "File date", FilterItem.Width.full, "File date" + rangeToolTipHelp, FilterItem.FieldMask.date));
        filterItems.add(new TextFieldFilterItem("file", "ESO_DP_ID", "ESO DP ID", FilterItem.Width.full));
        // Defaults to "exists" in the cases where init adds FILTER_FILE_EXISTS, a forced frame
        // type or the data distribution role; otherwise there is no default.
        String defaultFileStatus = null;
        if ((frameTypeId != null) || isDataDistribution) {
            defaultFileStatus = "exists";
        }
        filterItems.add(new SphereComboBoxFilterItem("file", "FILE_STATUS", "File status", FilterItem.Width.medium, null,
                "data_update_file_status", false, true, true, defaultSelectionInvite, defaultSelectionInviteIcon, null, defaultFileStatus));
        filterItems.add(new SphereComboBoxFilterItem("file", "FILE_COMPRESSION", "File compression", FilterItem.Width.medium, null,
                "data_file_compression", false, true, true, defaultSelectionInvite, defaultSelectionInviteIcon, null, null));
        filterItems.add(new SphereComboBoxFilterItem("file", "STORAGE_FULL", "Storage", FilterItem.Width.large, "Storage full name",
                "storage_full", false, true, false, defaultSelectionInvite, defaultSelectionInviteIcon, null, null));
        filterItems.add(new SphereComboBoxFilterItem("file", "STORAGE_TYPE", "Storage type", FilterItem.Width.large, "Storage type",
                "storage_type", false, true, false, defaultSelectionInvite, defaultSelectionInviteIcon, null, null));
        filterItems.add(new TextFieldFilterItem("proc", "PROCESS_ID", "Process ID", FilterItem.Width.large, null, FilterItem.FieldMask.idIncl));
        filterItems.add(new TextFieldFilterItem("proc", "PARENT_BATCH_ID_OR_RAW", "Parent batch ID", FilterItem.Width.large, "Warning: does not affect raw data", FilterItem.FieldMask.id));
        filterItems.add(new PipelineComboBoxFilterItem("proc", "PIPELINE_VERSION", "Pipeline", FilterItem.Width.medium, null, "recipe_pipeline", true, true, false, null, null, null, null));
        filterItems.add(new RecipeComboBoxFilterItem("proc", "RECIPE_NAME", "Recipe", FilterItem.Width.full, null, "process_recipe_name", true, true, false, null, null, null, null));
        filterItems.add(new SphereComboBoxFilterItem("proc", "IN_OUT", "In / out", FilterItem.Width.small, null, "data_in_out", false, true, false, defaultSelectionInvite, null, null, null));

        // Kept in a final local so the Add button lambda can read its selection and remove items
        // from it.
        final SphereComboBoxFilterItem extendedFieldsCombo = new SphereComboBoxFilterItem("ext", "extended_fields", "Extended attributes", FilterItem.Width.full, null, "extended_fields", true, true, false, null, null, null, null);
        filterItems.add(extendedFieldsCombo);
        // Adds a filter for the selected extended attribute, typed from its "keyword [Type]" label
        filterItems.add(new ButtonFilterItem("ext", "extended_fields_button", "Add", FilterItem.Width.small
                , null, e -> {
            // Nothing selected: nothing to add.
            SphereComboBox.ComboBoxItem comboBoxItem = extendedFieldsCombo.getSelectedItem();
            if (comboBoxItem == null) return null;
            // The item is removed first, so one attribute cannot be added twice.
            extendedFieldsCombo.removeItem(comboBoxItem);

            // A label such as "AIRMASS [Float]" splits into keyword "AIRMASS" and type "Float". A
            // label without brackets keeps the whole text and the type "String".
            String keyword = comboBoxItem.getLabel();
            String type = "String";
            Pattern p = Pattern.compile("^(.*) \\[(.*)\\]$");
            Matcher m = p.matcher(keyword);
            if (m.matches()) {
                keyword = m.group(1);
                type = m.group(2);
            }
            FilterItem extendedFilterItem;
            // String attributes get a combo, numeric types a text field restricted to real
            // numbers, and Date a date field. Any other type returns with no filter added, even
            // though the item has already left the combo.
            if (type.equals("String")) {
                extendedFilterItem = new SphereComboBoxFilterItem("ext", "EXTENDED_ATTRIBUTE:" + keyword, keyword,
                        FilterItem.Width.full, null, "EXTENDED_ATTRIBUTE:" + keyword, true, true, false, defaultSelectionInvite,
                        null, null, null);
            } else if (Arrays.asList("Float", "Double", "Integer").contains(type)) {
                extendedFilterItem = new TextFieldFilterItem("ext", "EXTENDED_ATTRIBUTE:" + keyword, keyword, FilterItem.Width.medium, null, FilterItem.FieldMask.real);
            } else if (Arrays.asList("Date").contains(type)) {
                extendedFilterItem = new DateTextFieldFilterItem("ext", "EXTENDED_ATTRIBUTE:" + keyword, keyword, FilterItem.Width.full, "Date" + rangeToolTipHelp);
            } else {
                return null;
            }

            // The new item joins filterItems, so submitFilters includes it, and it gets the usual
            // listeners through addFilterItem.
            filterItems.add(extendedFilterItem);
            addFilterItem(extendedFilterItem, filterTaskPanes);
            TaskPaneFactory sectionTaskPaneFactory = filterTaskPanes.get(extendedFilterItem.getSection());
            // The "ext" panel is rebuilt from its factory, which now includes the new item, and
            // swapped in; it is added last, where the "ext" section already sits.
            filtersTaskPaneContainer.remove(extendedFiltersPanel);
            extendedFiltersPanel = sectionTaskPaneFactory.createTaskPanel();
            filtersTaskPaneContainer.add(extendedFiltersPanel);
            // The cast relies on the container being the view of the scroll pane created below:
            // its parent is the viewport, whose parent is the JScrollPane.
            SphereUtils.scrollToBottom((JScrollPane) filtersTaskPaneContainer.getParent().getParent());
            // Refreshes the filter panel's look after the swap.
            panel.updateUI();
            return null;
        }));

        // submit buttons
        JPanel filtersButtonsWrapperPanel = new JPanel(new BorderLayout(0, 0));
        // Buttons sit at the bottom of the panel, and the scrolling sections take the center
        // (added below).
        panel.add(filtersButtonsWrapperPanel, BorderLayout.SOUTH);

        // The statistics button and its label exist only with the dataStatistics right.
        if (SphereAccessRights.getInstance().hasAccessRight("dataStatistics", SphereAccessRights.AccessRight.select)) {
            JPanel filtersStatsPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
            filtersButtonsWrapperPanel.add(filtersStatsPanel, BorderLayout.WEST);
            btnStatsFilters = new JButton(SphereApp.getIcon("chart_bar"));
            btnStatsFilters.setToolTipText("Statistics on displayed files.");
            filtersStatsPanel.add(btnStatsFilters);
            btnStatsFilters.addActionListener(this::dataStatistics);
            lblDataStats = new JLabel();
            filtersStatsPanel.add(lblDataStats);
        }
        JPanel filtersButtonsPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        filtersButtonsWrapperPanel.add(filtersButtonsPanel, BorderLayout.EAST);

        labelFilterLoading = new JLabel(SphereApp.getIcon("blank"));
        filtersButtonsPanel.add(labelFilterLoading);
        btnSubmitFilters = new JButton("Submit", SphereApp.getIcon("check"));
        filtersButtonsPanel.add(btnSubmitFilters);
        btnSubmitFilters.addActionListener(this::submitFilters);
        JButton btnClearFilters = new JButton("Clear", SphereApp.getIcon("cross"));
        filtersButtonsPanel.add(btnClearFilters);
        btnClearFilters.addActionListener(this::clearFilters);

        // The scroll pane made here is the ancestor that the Add lambda casts to when it scrolls
        // to the bottom.
        filtersTaskPaneContainer = TaskPaneFactory.generateDefaultContainer();
        JScrollPane taskPaneContainerScroll = TaskPaneFactory.generateScrollableContainer(filtersTaskPaneContainer);
        panel.add(taskPaneContainerScroll, BorderLayout.CENTER);

        // One factory per section, set up from the section's title, icon, label width and
        // collapsed state.
        for (FilterSection filterSection : filterSections) {
            TaskPaneFactory taskPaneFactory = new TaskPaneFactory()
                    .title(filterSection.label)
                    .icon(filterSection.icon)
                    .labelWidth(filterSection.labelWidth)
                    .collapsed(filterSection.collapsed)
                    .skipEmpty()
                    .defaultRegion();
            filterTaskPanes.put(filterSection.id, taskPaneFactory);
        }

        // All items are registered before any panel is created, because createTaskPanel builds
        // from what each factory holds.
        for (FilterItem filterItem : filterItems) {
            addFilterItem(filterItem, filterTaskPanes);
        }

        for (Map.Entry<String, TaskPaneFactory> taskPaneFactory : filterTaskPanes.entrySet()) {
            JPanel taskPanel = taskPaneFactory.getValue().createTaskPanel();
            // The "ext" panel is kept so the Add button can replace it later.
            if (taskPaneFactory.getKey().equals("ext")) {
                extendedFiltersPanel = taskPanel;
            }
            filtersTaskPaneContainer.add(taskPanel);

        }
    }


	/**
	 * Places a filter item in its section and wires its change, key and document events to
	 * submission.
	 */
	private void addFilterItem(FilterItem filterItem, Map<String, TaskPaneFactory> filterTaskPanes) {
		TaskPaneFactory taskPaneFactory = filterTaskPanes.get(filterItem.getSection());
		if (taskPaneFactory != null) {
			filterItem.register(taskPaneFactory);
		} else {
			// An unknown section fails at build time with a RuntimeException naming it.
			throw new RuntimeException("Filter section not found: " + filterItem.getSection() + ".");
		}
		// Selection changes go through submitFiltersDelay, which debounces them.
		filterItem.addActionListener(e -> {
			submitFiltersDelay();
		});
		filterItem.addItemListener(e -> {
			submitFiltersDelay();
		});
		filterItem.addKeyListener(new KeyAdapter() {

			@Override
			public void keyTyped(KeyEvent e) {
				// Each typed character is checked against the item's mask; a rejected character is
				// consumed and never inserted.
				String text = String.valueOf(e.getKeyChar());
				if (!filterItem.mask(text)) {
					e.consume();
				}
				super.keyTyped(e);
			}

			@Override
			public void keyReleased(KeyEvent e) {
				// Enter sets the change time to zero so the debounce check passes, then submits at
				// once.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					lastFilterSubmitTime = 0L;
					submitFilters();
				}
				super.keyReleased(e);
			}

		});
		filterItem.addDocumentListener(new DocumentListener() {

			@Override
			public void insertUpdate(DocumentEvent e) {
				documentUpdate(e);
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				documentUpdate(e);
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				documentUpdate(e);
			}

			// Only text that the item validates triggers a delayed submit, so half-typed values do
			// not start a request. Reading from 0 to the document length cannot be out of range.
			public void documentUpdate(DocumentEvent e) {
				try {
					String text = e.getDocument().getText(0, e.getDocument().getLength());
					if (filterItem.validate(text)) {
						submitFiltersDelay();
					}
				} catch (BadLocationException ignored) {
				}
			}

		});
	}

	/**
	 * Initializes the data browsing detail (datafiles table and dataset file details).
	 * 
	 * The table model (names and properties) should be consistent with setBrowseDetailList
	 * function.
	 */
	protected void initBrowseDetail() {
		JPanel listsPanel = new JPanel(new BorderLayout());

		/* allfiles table */
		JScrollPane tableFilesScroll = new JScrollPane();
		// The column names must match setBrowseDetailList, the tableFilesIds keys and the names
		// doSelectRow reads.
		tableFiles = new TableFactory().column("ID", null, "-60,+100,60", TableFactory.ColumnType.INTEGER)
				.column("Thumb", null, "=16", "sphere icon", "center")
				.column("File name", null, "-50,150", TableFactory.ColumnType.FILENAME)
				.column("Size", null, "-25,+100,75", TableFactory.ColumnType.FILESIZE, "hr number", "right")
				.column("Frame type", null, "-50,75")
				.column("Obs. date", null, "-10,+150,150")
				.column("Obs. night", null, "=0")
				.column("RA", null, "-25,+100,80", TableFactory.ColumnType.FLOAT)
				.column("DEC", null, "-25,+100,80", TableFactory.ColumnType.FLOAT)
				.column("Filter", null, "-25,+150,80")
				.column("Exp. time", null, "-25,+100,80", TableFactory.ColumnType.FLOAT)
				.column("Prog. ID", null, "-25,+150,100")
				.column("Object", null, "=0")
				.column("User", null, "=0")
				.column("Directory", null, "=0", TableFactory.ColumnType.FILENAME)
				.column("Ext. n°", null, "=45", "right")
				.column("Type", null, "=45", "sphere icon", "center")
				.column("Raw/Reduced", null, "=45", "sphere icon", "center")
				.column("Standard", null, "=45", "sphere icon", "center")
				.column("Status", null, "=45", "sphere icon", "center")
				.addMouseListener(filesMouseListener)
				.setMultipleSelectionMode()
				.setRowSelectionAllowed(getMenu("fileDetail") != null)
				.tableDisplayLines(tableFilesMinHeight, tableFilesMaxHeight)
				.initScrollTable(tableFilesScroll).createTable();
		// Any selection change, by mouse or keyboard, updates the menu targets and loads the lead
		// row's detail. A padding row has no ID, so the detail call returns at once.
		tableFiles.getSelectionModel().addListSelectionListener((e) -> {
			if (tableFiles.getSelectedRow() != -1 && (tableFiles.getColumn("ID") != null)) {
				doSelectRow(tableFiles, ((ListSelectionModel) e.getSource()).getLeadSelectionIndex());
				displayBrowseDetailFile((String) tableFiles.getValueAt(((ListSelectionModel) e.getSource()).getLeadSelectionIndex(), tableFiles.convertColumnIndexToView(tableFiles.getColumn("ID").getModelIndex())));
			}
		});
		// Keys are column headers and values are server sort fields; Thumb has no entry, so it
		// cannot be sorted on the server.
		tableFilesIds.put("ID", "id");
		tableFilesIds.put("File name", "filename");
		tableFilesIds.put("Size", "size");
		tableFilesIds.put("Frame type", "frame_type");
		tableFilesIds.put("Obs. date", "obs_date");
		tableFilesIds.put("Obs. night", "obs_night");
		tableFilesIds.put("RA", "coord_ra");
		tableFilesIds.put("DEC", "coord_dec");
		tableFilesIds.put("Filter", "inst_filter");
		tableFilesIds.put("Exp. time", "exp_time");
		tableFilesIds.put("Prog. ID", "prog_id");
		tableFilesIds.put("Object", "object");
		tableFilesIds.put("User", "user_email");
		tableFilesIds.put("Directory", "directory");
		tableFilesIds.put("Ext. n°", "extnb");
		tableFilesIds.put("Type", "type");
		tableFilesIds.put("Raw/Reduced", "data_table");
		tableFilesIds.put("Standard", "is_standard");
		tableFilesIds.put("Status", "status");
		tableFilesScroll.addMouseListener(new MouseAdapter() {

			public void mouseReleased(MouseEvent evt) {
				JScrollPane tablePane = (JScrollPane) evt.getSource();
				super.mouseReleased(evt);
			}

			public void mouseWheelMoved(MouseWheelEvent e) {
				super.mouseWheelMoved(e);
			}

		});
		// A header click is turned into a server sort. The first sort key with a server field, for
		// example "Obs. date" ascending, gives sortOrder "obs_date ASC" and the listing is
		// repeated. The column is toggled once more locally, and the event this fires returns
		// early because toggleSortIndex is already set.
		tableFiles.getRowSorter().addRowSorterListener((e) -> {
			if (toggleSortIndex != null) {
				lastBrowsedNode = null;
				return;
			}
			String sort = null;
			for (Object sortKeyObject: e.getSource().getSortKeys()) {
				RowSorter.SortKey sortKey = (RowSorter.SortKey) sortKeyObject;
				sort = tableFilesIds.get(tableFiles.getColumnName(sortKey.getColumn()));
				if (sort == null) {
					continue;
				}
				// UNSORTED matches neither name, so the clause is then just the field name with no
				// direction.
				if ("ASCENDING".equals(sortKey.getSortOrder().name()))
					sort = sort + " ASC";
				else if ("DESCENDING".equals(sortKey.getSortOrder().name()))
					sort = sort + " DESC";
				toggleSortIndex = sortKey.getColumn();
				tableFiles.getRowSorter().toggleSortOrder(toggleSortIndex);
				break;
			}
			if (sort != null) {
				sortOrder = sort;
				relaunchBrowseDir();
			}
		});
		listsPanel.add(tableFilesScroll, BorderLayout.CENTER);

		/* dataset file details */
		browseFileDetail = new JPanel();
		browseFileDetail.setLayout(new BorderLayout(0, 0));
		browseFileDetailPanel = new JPanel();
		browseFileDetail.add(browseFileDetailPanel, BorderLayout.CENTER);
		browseFileDetailPanel.setLayout(new BorderLayout());
		// The invitation text is shown only when no forced filter will load data straight away.
		if (forceFilter == null || forceFilter.isEmpty()) {
			browseFileDetailPanel.add(new JLabel("Submit filters or make a selection in the tree to start browsing", JLabel.CENTER));
		}
		browseFileDetailButtons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		browseFileDetail.add(browseFileDetailButtons, BorderLayout.SOUTH);
		// In select mode the buttons send the panel's identity string, as the matching menu items
		// do.
		if (browseMode.equals(BrowseMode.select)) {
			JButton btnSelectInputData = new JButton(getAction("SphereSelectInputFileAction"));
			btnSelectInputData.setIcon(SphereApp.getIcon("add"));
			btnSelectInputData.setActionCommand(ObjectUtils.identityToString(this));
			browseFileDetailButtons.add(btnSelectInputData);
			JButton btnReplaceInputData = new JButton(getAction("SphereReplaceInputFileAction"));
			btnReplaceInputData.setIcon(SphereApp.getIcon("arrow_switch"));
			btnReplaceInputData.setActionCommand(ObjectUtils.identityToString(this));
			browseFileDetailButtons.add(btnReplaceInputData);
			JButton btnRemoveInputData = new JButton(getAction("SphereRemoveInputFileAction"));
			btnRemoveInputData.setIcon(SphereApp.getIcon("delete"));
			btnRemoveInputData.setActionCommand(ObjectUtils.identityToString(this));
			browseFileDetailButtons.add(btnRemoveInputData);
		}
		JButton btnJS9 = new JButton(getAction("SphereJS9DisplayAction"));
		btnJS9.setText("View in JS9");
		btnJS9.setIcon(SphereApp.getIcon("image"));
		// The detail buttons start disabled; setBrowseDetailPanel enables them once a file's
		// detail is shown.
		btnJS9.setEnabled(false);
		browseFileDetailButtons.add(btnJS9);
		if (Preferences.getInstance().getPreferenceAsBoolean("sphere.remote_x.use")) {
			JButton btnDS9 = new JButton(getAction("SphereRemoteXLaunchAction"));
			btnDS9.setText("View in DS9");
			btnDS9.setIcon(SphereApp.getIcon("image"));
			btnDS9.setEnabled(false);
			btnDS9.setActionCommand("ds9");
			browseFileDetailButtons.add(btnDS9);
		}
		JButton btnFitsDetail = new JButton("FITS info");
		btnFitsDetail.setIcon(SphereApp.getIcon("information"));
		btnFitsDetail.setEnabled(false);
		// These buttons use the selected row of the main table.
		btnFitsDetail.addActionListener((e) -> {
			displayBrowseFitsDetailFile(true);
		});
		browseFileDetailButtons.add(btnFitsDetail);
		JButton btnFitsFullDetail = new JButton("FITS full info");
		btnFitsFullDetail.setIcon(SphereApp.getIcon("information"));
		btnFitsFullDetail.setEnabled(false);
		btnFitsFullDetail.addActionListener((e) -> {
			displayBrowseFitsDetailFile(false);
		});
		browseFileDetailButtons.add(btnFitsFullDetail);


		// File table on top, file detail below.
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitPane.setLeftComponent(listsPanel);
		splitPane.setRightComponent(browseFileDetail);

		browseDetail.add(splitPane, BorderLayout.CENTER);
	}

	/**
	 * Fills tableFiles from the listing rows and sizes the table area to the row count.
	 */
	protected void setBrowseDetailList(List<HashMap<String, String>> mapList) {
		DefaultTableModel model = (DefaultTableModel) tableFiles.getModel();
		JScrollPane tableFilesScroll = (JScrollPane) tableFiles.getParent().getParent();
		// Kept for the extended table exports.
		currentTableFilesList = mapList;

		// The row count is set first so every cell can be written by model index.
		model.setRowCount(mapList.size());
		Integer rowIdx = 0;
		for (HashMap<String, String> m : mapList) {

			Icon thumbIco = null;
			if (m.get("thumbnail") != null) {
				// Base64 decode text into byte array
				thumbIco = new ImageIcon(Base64.decode(m.get("thumbnail")));
			}
			// The user's display name is preferred, with the e-mail as fallback.
			String user = m.get("user_display") != null ? m.get("user_display") : m.get("user_email");

			model.setValueAt(m.get("id"), rowIdx, tableFiles.getColumn("ID").getModelIndex());
			model.setValueAt(thumbIco, rowIdx, tableFiles.getColumn("Thumb").getModelIndex());
			model.setValueAt(m.get("filename"), rowIdx, tableFiles.getColumn("File name").getModelIndex());
			model.setValueAt(m.get("size"), rowIdx, tableFiles.getColumn("Size").getModelIndex());
			model.setValueAt(m.get("frame_type"), rowIdx, tableFiles.getColumn("Frame type").getModelIndex());
			model.setValueAt(m.get("obs_date"), rowIdx, tableFiles.getColumn("Obs. date").getModelIndex());
			model.setValueAt(m.get("obs_night"), rowIdx, tableFiles.getColumn("Obs. night").getModelIndex());
			model.setValueAt(m.get("coord_ra"), rowIdx, tableFiles.getColumn("RA").getModelIndex());
			model.setValueAt(m.get("coord_dec"), rowIdx, tableFiles.getColumn("DEC").getModelIndex());
			model.setValueAt(m.get("inst_filter"), rowIdx, tableFiles.getColumn("Filter").getModelIndex());
			model.setValueAt(m.get("exp_time"), rowIdx, tableFiles.getColumn("Exp. time").getModelIndex());
			model.setValueAt(m.get("prog_id"), rowIdx, tableFiles.getColumn("Prog. ID").getModelIndex());
			model.setValueAt(m.get("object"), rowIdx, tableFiles.getColumn("Object").getModelIndex());
			model.setValueAt(user, rowIdx, tableFiles.getColumn("User").getModelIndex());
			model.setValueAt(m.get("directory"), rowIdx, tableFiles.getColumn("Directory").getModelIndex());
			model.setValueAt(m.get("extnb"), rowIdx, tableFiles.getColumn("Ext. n°").getModelIndex());
			model.setValueAt(m.get("type"), rowIdx, tableFiles.getColumn("Type").getModelIndex());
			model.setValueAt(m.get("data_table"), rowIdx, tableFiles.getColumn("Raw/Reduced").getModelIndex());
			model.setValueAt(m.get("is_standard"), rowIdx, tableFiles.getColumn("Standard").getModelIndex());
			model.setValueAt(m.get("status"), rowIdx, tableFiles.getColumn("Status").getModelIndex());
			rowIdx++;
		}
		// An empty result still shows tableFilesMinHeight blank rows; doSelectRow rejects them
		// because they have no ID.
		if (model.getRowCount() < tableFilesMinHeight) {
			model.setRowCount(tableFilesMinHeight);
		}
		// The visible rows are clamped between 1 and 12. With a row height of 16, 5 rows give 22 +
		// 80 = 102 pixels and 40 rows give 22 + 192 = 214.
		int tHeight = 22 + tableFiles.getRowHeight() * Math.min(tableFilesMaxHeight,Math.max(tableFilesMinHeight, model.getRowCount()));
		tableFilesScroll.setMinimumSize(new Dimension(0, 22 + tableFiles.getRowHeight() * tableFilesMinHeight));
		tableFilesScroll.setMaximumSize(new Dimension(Integer.MAX_VALUE, tHeight));
		tableFilesScroll.setPreferredSize(new Dimension(0, tHeight));
		// Scrolls back to the first row after each load.
		tableFiles.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
		((JSplitPane)tableFilesScroll.getParent().getParent()).setDividerLocation(tHeight+1);
		// The placeholder replaces the detail only when no file detail is currently shown.
		if (currentDisplayId == null) {
			browseFileDetailPanel.removeAll();
			browseFileDetailPanel.add(new JLabel("Select a data to display its details", JLabel.CENTER));
		}
	}

	/**
	 * Replaces the selected-files rows with the given details; null is treated as an empty list.
	 */
	protected void setSelectedFilesDetailList(List<HashMap<String, String>> map) {

		if (map == null) {
			map = new ArrayList<>();
		}
		DefaultTableModel model = (DefaultTableModel) tableSelectedFiles.getModel();
		JScrollPane tableSelectedFilesScroll = (JScrollPane) tableSelectedFiles.getParent().getParent();
		model.setRowCount(0);
		for (HashMap<String, String> m : map) {
			// The column order must match the table built in the constructor.
			model.addRow(new String[] {
				m.get("id"), m.get("filename"),
				m.get("size"),
				m.get("frame_type"),
				m.get("directory"),
				m.get("extnb"),
				m.get("type"),
				m.get("status")
			});
		}
		// Same clamp as the main table, 1 to 12 visible rows.
		int tHeight = 22 + tableSelectedFiles.getRowHeight() * Math.min(tableFilesMaxHeight,Math.max(tableFilesMinHeight, model.getRowCount()));
		tableSelectedFilesScroll.setMinimumSize(new Dimension(0, 22 + tableSelectedFiles.getRowHeight() * tableFilesMinHeight));
		tableSelectedFilesScroll.setMaximumSize(new Dimension(Integer.MAX_VALUE, tHeight));
		tableSelectedFilesScroll.setPreferredSize(new Dimension(0, tHeight));
		// The scroll pane sits directly in the split pane. The divider is placed so the table gets
		// its height plus 11 pixels at the bottom, for example 500 - (102 + 11) = 387.
		Container cont = tableSelectedFilesScroll.getParent();
		((JSplitPane)tableSelectedFilesScroll.getParent()).setDividerLocation(cont.getHeight()-(tHeight+10+1));
	}
    
    /**
     * Rebuilds the file detail from the multipart sections, keyed by each bean's string: info,
     * input_process, attribute_cache, output_process and workspaces. Sections with any other key
     * are ignored.
     */
    protected void setBrowseDetailPanel(java.util.List<SimpleBean> response) {
        
        // Reset
        browseFileDetailPanel.removeAll();
        // Cleared first; the info section sets it again.
        currentDisplayId = null;
        
        // Enable buttons
        for (java.awt.Component c : browseFileDetailButtons.getComponents()) {
            // Enables every JButton in the detail button row, including those that start disabled
            // in initBrowseDetail.
            if (c instanceof JButton) {
                c.setEnabled(true);
            }
        }
        
        // Task pane container
        JScrollPane taskPaneContainerScroll = new JScrollPane();
        taskPaneContainerScroll.setBorder(null);
        
        JXTaskPaneContainer taskPaneContainer = new JXTaskPaneContainer();
        taskPaneContainer.setBorder(new EmptyBorder(2, 2, 0, 2));
        ((VerticalLayout) taskPaneContainer.getLayout()).setGap(2);
        
        taskPaneContainerScroll.setViewportView(taskPaneContainer);
        
        browseFileDetailPanel.add(taskPaneContainerScroll, BorderLayout.CENTER);
        
        // Mouse listener for process tables
        MouseListener processMouseListener = new MouseAdapter() {
            
            @Override
            public void mouseClicked(MouseEvent e) {
                
                JTable table = (JTable) e.getSource();
                
                Object processId = table.getValueAt(table.rowAtPoint(e.getPoint()), table.convertColumnIndexToView(table.getColumn("ID").getModelIndex()));
                getAction("SphereProcessDetailAction").putValue("process_id", processId);
                
                if (SwingUtilities.isRightMouseButton(e)) {
                    getMenu("processDetail").show(e);
                    
                } else if (e.getClickCount() == 2) {
                    getAction("SphereProcessDetailAction").actionPerformed(null);
                }
                
            }
        };
        
        // TaskPane for the thumb (filled later by the thumb worker)
        JXTaskPane dataFileThumbTaskPane = null;
        
        // Build a taskPane for each result type
        for (SimpleBean sBean : response) {
            
            // General infos for the data file
            if (sBean.getString().equals("info")) {
                
                // Save current data file ID
                currentDisplayId = sBean.getMap().get("id");
                // The image viewer action follows the file now displayed.
                getAction("SphereJS9DisplayAction").putValue("file_id", currentDisplayId);
                
                // Number of times this file has been used
                Integer processCount = 0;
                // The number of processes using the file drives the plural, the modify
                // confirmation and the disabled delete button.
                if (sBean.getMap().get("processnb") != null) {
                    processCount = Integer.valueOf(sBean.getMap().get("processnb"));
                }
                
                String dateLabel = "";
                String dataIdLabel = "";
                // Raw files label their date as observation date and reduced files as process
                // date; any other value leaves both labels empty.
                if (sBean.getMap().get("data_table") != null) {
                    
                    if (sBean.getMap().get("data_table").equals("raw")) {
                        dateLabel = "Observation date";
                        dataIdLabel = "Raw data ID";
                        
                    } else if (sBean.getMap().get("data_table").equals("reduced")) {
                        dateLabel = "Process date";
                        dataIdLabel = "Reduced data ID";
                    }
                }
                
                // A new thumb panel for this file; the thumb worker fills it when the image
                // arrives.
                dataFileThumb = new JPanel();
                dataFileThumb.setBorder(new EmptyBorder(0, 0, 0, 0));
                
                SimpleBean tBean = new SimpleBean();
                tBean.setString(sBean.getMap().get("id"));
                
                // Requested in parallel with building the panes; the image arrives later, on its
                // own schedule.
                new BrowseFileThumbWorker().setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/data/thumb_file_data") //
                        .acceptMultipart() //
                        .getEntityAs(InputStream.class) //
                        .doPost(tBean) //
                        .execute();
                
                String user = null;
                if (SphereStringUtils.hasText(sBean.getMap().get("user_display"))) {
                    user = sBean.getMap().get("user_display");
                    
                } else if (SphereStringUtils.hasText(sBean.getMap().get("user_email"))) {
                    user = sBean.getMap().get("user_email");
                }
                
                String archiveLabel = "";
                // Non-default storage yields an archive line, for example "Archived in tape
                // storage S2 n°3, method copy, on <date>"; the number is included only when it is
                // above 1.
                if (!"default".equals(sBean.getMap().get("storage"))) {
                    
                    archiveLabel = "Archived in " + sBean.getMap().get("storage_type") + " storage " + sBean.getMap().get("storage");
                    
                    if (sBean.getMap().get("substorage") != null && //
                            Integer.valueOf(sBean.getMap().get("substorage")) > 1) {
                        archiveLabel += " n\u00b0" + sBean.getMap().get("substorage");
                    }
                    
                    archiveLabel += ", method " + sBean.getMap().get("archive_state") + //
                            ", on " + sBean.getMap().get("archive_date");
                }
                
                String compressionLabel = sBean.getMap().get("compression");
                // An empty or "none" compression is passed on as null.
                if ("".equals(compressionLabel) || "none".equals(compressionLabel)) {
                    compressionLabel = null;
                }
                
                TaskPaneFactory infoTaskPaneFactory = new TaskPaneFactory() //
                        .title("Info") //
                        .icon(SphereApp.getIcon("information")) //
                        .labelWidth(150) //
                        .collapsed(false) //
                        .skipEmpty() //
                        .defaultRegion() //
                        .add("File ID", new JLabel(sBean.getMap().get("id"))) //
                        .add(dataIdLabel, new JLabel(sBean.getMap().get("data_id"))) //
                        .add("Filename", new JLabel(sBean.getMap().get("filename"))) //
                        .add("File size", new JLabel(SphereUtils.humanReadableFileSize(sBean.getMap().get("size")))) //
                        .add("Directory", new JLabel(sBean.getMap().get("directory"))) //
                        .add("File creation date", new JLabel(sBean.getMap().get("file_date"))) //
                        .add("Standard", "true".equals(sBean.getMap().get("is_standard")) ? "This is a standard reduction" : "") //
                        .add("Archive", archiveLabel) //
                        .addSeparator() //
                        .add("Data type", TaskPaneFactory.iconLabelFactory(sBean.getMap().get("data_type"))) //
                        .add("Raw / reduced", TaskPaneFactory.iconLabelFactory(sBean.getMap().get("data_table"))) //
                        .add("Observation night", new JLabel(sBean.getMap().get("obs_night")));
                
                // Observation date takes only sense for reduced data
                if ("reduced".equals(sBean.getMap().get("data_table"))) {
                    infoTaskPaneFactory //
                            .add("Observation date", new JLabel(sBean.getMap().get("data_date_obs")));
                }
                
                infoTaskPaneFactory //
                        .add(dateLabel, new JLabel(sBean.getMap().get("data_date"))) //
                        .add("Observation ID", ((sBean.getMap().get("obs_id") != null) ? new JLabel(sBean.getMap().get("obs_id")) : null)) //
                        .add("Frame type", new JLabel(sBean.getMap().get("frame_type"))) //
                        .add("FITS extensions", new JLabel(sBean.getMap().get("extnb"))) //
                        .add("Processed", new JLabel(sBean.getMap().get("processnb") + " time" + (processCount > 1 ? "s" : ""))) //
                        .add("Status", TaskPaneFactory.iconLabelFactory(sBean.getMap().get("status"))) //
                        .add("Compression", TaskPaneFactory.iconLabelFactory(compressionLabel)) //
                        .add("Reduction state", new JLabel(sBean.getMap().get("reduction_state"))) //
                        .add("User", new JLabel(user));
                
                // The Info labels that UpdateDataFileWorker rewrites after a successful update,
                // taken from the factory by their row labels.
                Map<String, java.awt.Component> infoFields = new LinkedHashMap<String, java.awt.Component>();
                infoFields.put("filename", (JLabel) infoTaskPaneFactory.findData("Filename").getInfo());
                infoFields.put("directory", (JLabel) infoTaskPaneFactory.findData("Directory").getInfo());
                infoFields.put("data_type", (JLabel) infoTaskPaneFactory.findData("Data type").getInfo());
                infoFields.put("data_date", (JLabel) infoTaskPaneFactory.findData(dateLabel).getInfo());
                infoFields.put("frame_type", (JLabel) infoTaskPaneFactory.findData("Frame type").getInfo());
                infoFields.put("file_status", (JLabel) infoTaskPaneFactory.findData("Status").getInfo());
                infoFields.put("file_compression", (JLabel) infoTaskPaneFactory.findData("Compression").getInfo());
                infoFields.put("user", (JLabel) infoTaskPaneFactory.findData("User").getInfo());
                
                // Editable fields for the admin pane
                Map<String, java.awt.Component> updateFields = new LinkedHashMap<String, java.awt.Component>();
                
                updateFields.put("filename", new JTextField(sBean.getMap().get("filename")));
                updateFields.get("filename").setPreferredSize(new Dimension(450, 26));
                updateFields.get("filename").setMinimumSize(new Dimension(450, 26));
                updateFields.get("filename").setMaximumSize(new Dimension(450, 26));
                
                updateFields.put("data_type", new SphereComboBox("data_update_data_type", false) //
                        .setWidth(150) //
                        .setDefaultItem(sBean.getMap().get("data_type")) //
                        .setAutoIcon() //
                        .populate());
                
                updateFields.put("data_date", new JTextField(sBean.getMap().get("data_date")));
                updateFields.get("data_date").setPreferredSize(new Dimension(150, 26));
                updateFields.get("data_date").setMinimumSize(new Dimension(150, 26));
                updateFields.get("data_date").setMaximumSize(new Dimension(150, 26));
                // Right-clicking the date field opens the "updateDate" menu, which remembers this
                // field so "Now" can fill it.
                updateFields.get("data_date").addMouseListener(new MouseAdapter() {
                    
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        
                        JTextField field = (JTextField) e.getSource();
                        
                        if (SwingUtilities.isRightMouseButton(e)) {
                            getMenu("updateDate").setProperty("textField", field);
                            getMenu("updateDate").show(e);
                        }
                    }
                });
                
                // The IDs are parsed only when their text is present, so an empty value gives a
                // null default item.
                Long frameTypeId = (SphereStringUtils.hasText(sBean.getMap().get("frame_type_id"))) ? Long.valueOf(sBean.getMap().get("frame_type_id")) : null;
                updateFields.put("frame_type", new SphereComboBox("data_update_frame_type", true) //
                        .setDefaultItem(frameTypeId, sBean.getMap().get("frame_type")));
                
                updateFields.put("file_status", new SphereComboBox("data_update_file_status", false) //
                        .setWidth(120) //
                        .setDefaultItem(sBean.getMap().get("status")) //
                        .setAutoIcon() //
                        .populate());
                
                Long userId = (SphereStringUtils.hasText(sBean.getMap().get("user_id"))) ? Long.valueOf(sBean.getMap().get("user_id")) : null;
                updateFields.put("user", new SphereComboBox("data_update_user", true) //
                        .setDefaultItem(userId, user) //
                        .populate());
                
                TaskPaneFactory updateInfoTaskPaneFactory = new TaskPaneFactory() //
                        .title("Admin") //
                        .icon(SphereApp.getIcon("database_edit")) //
                        .labelWidth(150) //
                        .collapsed(true) //
                        .skipEmpty() //
                        .defaultRegion() //
                        .add("Filename", updateFields.get("filename")) //
                        .add("Data type", updateFields.get("data_type")) //
                        .add(dateLabel, updateFields.get("data_date")) //
                        .add("Frame type", updateFields.get("frame_type")) //
                        .add("Status", updateFields.get("file_status")) //
                        .add("User", updateFields.get("user"));
                        
                // Keywords inserted with null values first fix their display order, because a
                // LinkedHashMap keeps a key's first position when its value is replaced later.
                // Keywords not listed here are appended after them.
                Map<String, String> additionalInfos = new LinkedHashMap<String, String>();
                additionalInfos.put("OBJECT", null);
                additionalInfos.put("TARGET ID", null);
                additionalInfos.put("EXPTIME", null);
                additionalInfos.put("ESO DET SEQ1 DIT", null);
                additionalInfos.put("ESO INS COMB IFLT", null);
                additionalInfos.put("ESO INS2 COMB IFS", null);
                additionalInfos.put("ESO INS COMB ICOR", null);
                additionalInfos.put("ESO INS4 COMB IND", null);
                additionalInfos.put("ESO INS4 FILT2 NAME", null);
                additionalInfos.put("ESO INS3 OPTI5 NAME", null);
                additionalInfos.put("ESO INS3 OPTI6 NAME", null);
                additionalInfos.put("ESO DET READ CURNAME", null);
                additionalInfos.put("ESO DPR TYPE", null);
                additionalInfos.put("ESO DPR TECH", null);
                additionalInfos.put("ESO PRO TECH", null);
                additionalInfos.put("ESO OBS PROG ID", null);
                additionalInfos.put("ESO OBS PI-COI NAME", null);
                
                for (Map.Entry<String, String> entry : sBean.getMap().entrySet()) {
                    
                    // Only FITS keyword entries are kept
                    if (!entry.getKey().startsWith("__KWD__")) {
                        continue;
                    }
                    
                    if (entry.getKey().contains("::")) {
                        
                        // A key of the form "__KWD__<scope>::<keyword>" is kept when the scope is
                        // "all" or the frame type's prefix before its first underscore. For
                        // example "__KWD__IRD::ESO DPR TYPE" applies to frame type
                        // "IRD_SCIENCE_DBI".
                        String[] infoSplit = entry.getKey().substring("__KWD__".length()).split("::");
                        
                        String frameType = null;
                        if (sBean.getMap().get("frame_type") != null) {
                            frameType = sBean.getMap().get("frame_type").substring(0, //
                                    sBean.getMap().get("frame_type").indexOf("_"));
                        }
                        
                        // Discard OPEN filter values
                        if ("ESO INS4 FILT2 NAME".equals(infoSplit[1]) && entry.getValue() != null && //
                                entry.getValue().contains("OPEN")) {
                            continue;
                        }
                        
                        if (infoSplit[0].equals("all") || infoSplit[0].equals(frameType)) {
                            additionalInfos.put(infoSplit[1], entry.getValue());
                        }
                        
                    } else {
                        
                        // A key without a scope always applies.
                        String keyword = entry.getKey().substring("__KWD__".length());
                        additionalInfos.put(keyword, entry.getValue());
                    }
                }
                
                // If we have additional infos, add them to the info pane
                if (!additionalInfos.isEmpty()) {
                    
                    infoTaskPaneFactory.addSeparator();
                    infoTaskPaneFactory.add("Specific FITS Keywords", "\u00A0");
                    
                    for (Map.Entry<String, String> entry : additionalInfos.entrySet()) {
                        
                        String kwValue = entry.getValue();
                        // Keywords that stay empty are skipped, including seeded ones the file
                        // lacks.
                        if (!SphereStringUtils.hasText(entry.getValue())) {
                            continue;
                        }
                        
                        // Remove unwanted ' on some values
                        if (kwValue.indexOf("'") == 0) {
                            kwValue = kwValue.replace("'", "");
                        }
                        
                        kwValue = kwValue.trim();
                        infoTaskPaneFactory.add(entry.getKey(), kwValue);
                    }
                }
                
                taskPaneContainer.add(infoTaskPaneFactory.createTaskPane());
                
                // Add Admin panel only for users allowed to update or delete, or for the owner
                if (SphereAccessRights.getInstance().hasAccessRight("data", SphereAccessRights.AccessRight.update) || //
                        SphereAccessRights.getInstance().hasAccessRight("data", SphereAccessRights.AccessRight.delete) || //
                        SphereAccessRights.getInstance().getLoggedUser().equals(sBean.getMap().get("user_login"))) {
                    
                    List<Object> adminButtons = new LinkedList<Object>();
                    
                    if (SphereAccessRights.getInstance().hasAccessRight("data", SphereAccessRights.AccessRight.update)) {
                        
                        JButton btnModifyData = new JButton("Modify data");
                        btnModifyData.setIcon(SphereApp.getIcon("database_edit"));
                        btnModifyData.setActionCommand("update_display");
                        // setParams copies the file's values into the listener when it is created,
                        // so each button keeps the file it was built for.
                        btnModifyData.addActionListener(new ActionListener() {
                            
                            String fileId;
                            Map<String, java.awt.Component> infoFields;
                            Map<String, java.awt.Component> updateFields;
                            Integer nbProcess;
                            
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                
                                // Confirmation if processed
                                if (nbProcess > 0) {
                                    
                                    String message = "Are you sure you want to modify this file?";
                                    message += "\r\nIt is used by " + nbProcess + (nbProcess > 1 ? " processes" : " process");
                                    message += ", which can be" + "rendered inconsitent by the modification.";
                                    
                                    if (JOptionPane.showConfirmDialog(null, message, "Modify data file", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.OK_OPTION) {
                                        return;
                                    }
                                }
                                
                                // Now modify data
                                launchUpdateData(fileId, infoFields, updateFields);
                            }
                            
                            public ActionListener setParams(String fileId, Map<String, java.awt.Component> infoFields, Map<String, java.awt.Component> updateFields, Integer nbProcess) {
                                
                                this.fileId = fileId;
                                this.infoFields = infoFields;
                                this.updateFields = updateFields;
                                this.nbProcess = nbProcess;
                                
                                return this;
                            }
                            
                        }.setParams(sBean.getMap().get("id"), infoFields, updateFields, processCount));
                        adminButtons.add(btnModifyData);
                        
                        // Add clone button (only with the update right)
                        JButton btnCloneData = new JButton("Clone data");
                        btnCloneData.setIcon(SphereApp.getIcon("database_add"));
                        btnCloneData.setActionCommand("update_display");
                        btnCloneData.addActionListener(new ActionListener() {
                            
                            String fileId;
                            Map<String, java.awt.Component> infoFields;
                            Map<String, java.awt.Component> updateFields;
                            Integer nbProcess;
                            
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                launchCloneData(fileId, infoFields, updateFields);
                            }
                            
                            public ActionListener setParams(String fileId, Map<String, java.awt.Component> infoFields, Map<String, java.awt.Component> updateFields, Integer nbProcess) {
                                
                                this.fileId = fileId;
                                this.infoFields = infoFields;
                                this.updateFields = updateFields;
                                this.nbProcess = nbProcess;
                                
                                return this;
                            }
                            
                        }.setParams(sBean.getMap().get("id"), infoFields, updateFields, processCount));
                        adminButtons.add(btnCloneData);
                    }
                    
                    if (SphereAccessRights.getInstance().hasAccessRight("data", SphereAccessRights.AccessRight.delete) || //
                            SphereAccessRights.getInstance().getLoggedUser().equals(sBean.getMap().get("user_login"))) {
                        
                        JButton btnDeleteData = new JButton("Delete data");
                        btnDeleteData.setIcon(SphereApp.getIcon("delete"));
                        btnDeleteData.setActionCommand("update_display");
                        
                        // A file already used by a process cannot be deleted; the button stays
                        // visible but disabled, with a tooltip.
                        if (processCount > 0) {
                            btnDeleteData.setToolTipText("Cannot delete a data already processed.");
                            btnDeleteData.setEnabled(false);
                        }
                        
                        btnDeleteData.addActionListener(new ActionListener() {
                            
                            String fileId;
                            
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                
                                // Deletion runs only after OK.
                                if (JOptionPane.showConfirmDialog(null, //
                                        "Are you sure you want to delete this file?\r\nThis action CANNOT be undone.", //
                                        "Delete data file", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION) {
                                    
                                    launchDeleteData(fileId);
                                }
                            }
                            
                            public ActionListener setParams(String fileId) {
                                this.fileId = fileId;
                                return this;
                            }
                            
                        }.setParams(sBean.getMap().get("id")));
                        
                        adminButtons.add(btnDeleteData);
                    }
                    
                    // All admin buttons share one row under a separator.
                    updateInfoTaskPaneFactory.addSeparator().add("", adminButtons);
                    taskPaneContainer.add(updateInfoTaskPaneFactory.createTaskPane());
                }
                
                // image preview panel
                dataFileThumbTaskPane = new TaskPaneFactory() //
                        .title("Image Preview") //
                        .icon(SphereApp.getIcon("image")) //
                        .labelWidth(0) //
                        .collapsed(false) //
                        .skipEmpty() //
                        .add(null, dataFileThumb) //
                        .createTaskPane();
                
            } else if (sBean.getString().equals("input_process")) {
                
                // Process tables appear only for non-empty lists.
                if (sBean.getMapList() != null && sBean.getMapList().size() > 0) {
                    
                    taskPaneContainer.add(new TaskPaneFactory() //
                            .title("Input of recipe processes") //
                            .icon(SphereApp.getIcon("server_go")) //
                            .addScrollTable(null, //
                                    new TableFactory() //
                                            .column("ID", "id", "-60,+100,60", TableFactory.ColumnType.INTEGER) //
                                            .column("Recipe", "name", "-100,150") //
                                            .column("Version", "version", "-10,+200,90", TableFactory.ColumnType.SMART) //
                                            .column("Status", "status", "=45", "sphere icon", "center") //
                                            .column("Observation date", "obs_date", "=0") //
                                            .column("Obs. night", "obs_night", "-10,+90,90") //
                                            .column("Process date", "start_time", "-10,+120,120", "datetimemn") //
                                            .column("Standard", "is_standard", "=45", "sphere icon", "center") //
                                            .addMouseListener(processMouseListener) //
                                            .tableDisplayLines(0, 10) //
                                            .setData(sBean.getMapList()) //
                                            .createScrollTable()) //
                            .createTaskPane());
                }
                
            } else if (sBean.getString().equals("attribute_cache")) {
                
                if (sBean.getMapList() != null && sBean.getMapList().size() > 0) {
                    
                    taskPaneContainer.add(new TaskPaneFactory() //
                            .title("Attribute cache") //
                            .icon(SphereApp.getIcon("table_go")) //
                            .collapsed(true) //
                            .addScrollTable(null, //
                                    new TableFactory() //
                                            .column("Attribute", "attribute", "-60,+150,150", "camel_case") //
                                            .column("Value", "value", "-100,150") //
                                            .tableDisplayLines(0, 10) //
                                            .setData(sBean.getMapList()) //
                                            .createScrollTable()) //
                            .createTaskPane());
                }
                
            } else if (sBean.getString().equals("output_process")) {
                
                if (sBean.getMapList() != null && sBean.getMapList().size() > 0) {
                    
                    taskPaneContainer.add(new TaskPaneFactory() //
                            .title("Output of recipe processes") //
                            .icon(SphereApp.getIcon("server_database")) //
                            .addScrollTable(null, //
                                    new TableFactory() //
                                            .column("ID", "id", "-60,+100,60", TableFactory.ColumnType.INTEGER) //
                                            .column("Recipe", "name", "-100,150") //
                                            .column("Version", "version", "-10,+200,90", TableFactory.ColumnType.SMART) //
                                            .column("Status", "status", "=45", "sphere icon", "center") //
                                            .column("Observation date", "obs_date", "=0") //
                                            .column("Obs. night", "obs_night", "-10,+90,90") //
                                            .column("Process date", "start_time", "-10,+120,120", "datetimemn") //
                                            .column("Standard", "is_standard", "=45", "sphere icon", "center") //
                                            .addMouseListener(processMouseListener) //
                                            .tableDisplayLines(0, 10) //
                                            .setData(sBean.getMapList()) //
                                            .createScrollTable()) //
                            .createTaskPane());
                }
                
            } else if (sBean.getString().equals("workspaces")) {
                
                // The workspace table is filled row by row so a sharing icon can be computed for
                // each row.
                if (sBean.getMapList() != null && sBean.getMapList().size() > 0) {
                    
                    JScrollPane workspaceScrollTable = new JScrollPane();
                    JTable workspaceTable = new TableFactory() //
                            .column("ID", null, "-10,+70", TableFactory.ColumnType.LONG) //
                            .column("Name", null, "-50,150") //
                            .column("Date", null, "-50,+90,90", "date") //
                            .column("", null, "=16", "sphere icon", "center") //
                            .column("User", null, "-50,150") //
                            .column("Comments", null, "-10,50") //
                            .tableDisplayLines(0, 10) //
                            .initScrollTable(workspaceScrollTable) //
                            .createTable();
                    
                    taskPaneContainer.add(new TaskPaneFactory() //
                            .title("Workspaces containing this data") //
                            .icon(SphereApp.getIcon("package_green")) //
                            .addScrollTable(null, workspaceScrollTable) //
                            .createTaskPane());
                    
                    DefaultTableModel model = (DefaultTableModel) workspaceTable.getModel();
                    
                    for (HashMap<String, String> m : sBean.getMapList()) {
                        
                        String userDisplay = (m.get("user_display") != null) ? m.get("user_display") : m.get("user_email");
                        Integer sharedSize = (m.get("shared_user_nb") != null) ? Integer.valueOf(m.get("shared_user_nb")) : 0;
                        
                        String sharedIcon = "";
                        
                        // If not owner
                        if (!SphereAccessRights.getInstance().getLoggedUser().equals(m.get("user_login"))) {
                            
                            // For a workspace shared with admin
                            if ("true".equals(m.get("admin"))) {
                                sharedIcon = "user_admin";
                                
                            } else {
                                sharedIcon = "group_link";
                            }
                            
                        } else if (sharedSize > 0) {
                            sharedIcon = "group";
                        }
                        
                        model.addRow(new String[] { //
                                m.get("id"), //
                                        m.get("name"), //
                                        m.get("creation_date"), //
                                        sharedIcon, //
                                        userDisplay, //
                                        m.get("comments") //
                                });
                        
                    }
                    
                    // Enforce table size
                    int tHeight = 22 + workspaceTable.getRowHeight() * Math.min(10, model.getRowCount());
                    workspaceScrollTable.setMinimumSize(new Dimension(0, 0));
                    workspaceScrollTable.setMaximumSize(new Dimension(Integer.MAX_VALUE, tHeight));
                    workspaceScrollTable.setPreferredSize(new Dimension(0, tHeight));
                    
                }
            }
        }
        
        // Add the image preview panel at the end
        if (dataFileThumbTaskPane != null) {
            taskPaneContainer.add(dataFileThumbTaskPane);
        }
        
        // Lays out the rebuilt detail.
        browseFileDetailPanel.revalidate();
    }

	
	/**
	 * Posts the Admin editors' values to the update endpoint for this file. The two field maps go
	 * along as params, so done can refresh the Info labels.
	 */
	private void launchUpdateData(String fileId, Map<String, Component> infoFields, Map<String, Component> updateFields) {
		SimpleBean sBean = new SimpleBean();
		sBean.setMapObject(SphereUtils.updateFieldsToMap(updateFields));
		new UpdateDataFileWorker().setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")
				+"/data/update_data_file/"+fileId).getEntityAs(SimpleBean.class)
			.doPost(sBean).setParams(new Object[] {infoFields, updateFields}).execute();
	}
	
	/**
	 * Same request shape as the update, sent to the clone endpoint.
	 */
	private void launchCloneData(String fileId, Map<String, Component> infoFields, Map<String, Component> updateFields) {
		SimpleBean sBean = new SimpleBean();
		sBean.setMapObject(SphereUtils.updateFieldsToMap(updateFields));
		new CloneDataFileWorker().setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")
				+"/data/clone_data_file/"+fileId).getEntityAs(SimpleBean.class)
			.doPost(sBean).setParams(new Object[] {infoFields, updateFields}).execute();
	}
	
	/**
	 * The file ID travels in the URL, so the posted bean is empty.
	 */
	private void launchDeleteData(String fileId) {
		SimpleBean sBean = new SimpleBean();
		new DeleteDataFileWorker().setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")
				+"/data/delete_data_file/"+fileId).getEntityAs(SimpleBean.class).doPost(sBean).execute();
	}
	
	/**
	 * Lists the files under a slash path. Skipped while a listing runs or when the path equals the
	 * last listed node's path; an empty path means the root "/".
	 */
	private void displayBrowseDetailDir(String path) {
    	if(submitting)
    		return;
    	if(lastBrowsedNode != null && nodeToFilepath(lastBrowsedNode).equals(path))
        		return;
        String url = null;
        BrowseBean bBean = new BrowseBean();
    	if(!SphereStringUtils.hasText(path))
    		path = "/";
    	// A Filesystem tree sends the path as is; a virtual tree adds its levels, its filters and
    	// any forced filter.
    	if(!currentTreeType.treeType.isEmpty() && currentTreeType.treeType.get(0).equals("FS")) {
    		url = "/data/browse_data_dir";
            bBean.setDataBrowse(path);
    	} else {
    		url = "/data/browse_data_dir_virtual";
            bBean.setTreeType(forceFilterTreeType(currentTreeType.treeType));
            bBean.setTreeFilters(currentTreeType.treeFilters);
            bBean.setDataBrowse(forceFilterPath(path));
    	}
        bBean = firstLoadRestrict(bBean);
        bBean.setSort(sortOrder);
        bBean.setLimit(tableMaxElements);
        bBean.setOffset(tableFilesOffset);
        // The path is recorded for relaunchBrowseDir even when the empty-path check below stops
        // the request.
        lastSubmitType = "tree_path";
        filtering = true;
        lastSubmitObject = path;
        if(bBean.getDataBrowse().isEmpty())
        	return;
        new BrowseDirWorker().setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")
    		+url).getEntityAs(SimpleBean.class).doPost(bBean).execute();
	}
	
	/**
	 * Puts each forced key in front of the levels. With forcing {FRAME_TYPE=12, DATA_TYPE=raw} the
	 * levels become [DATA_TYPE, FRAME_TYPE, ...original], because each key is inserted at index 0
	 * in turn.
	 */
	private LinkedList<String> forceFilterTreeType(List<String> originalTreeType) {
		LinkedList<String> treeType = new LinkedList<String>(originalTreeType);
		if(forceFilter != null && forceFilter.size() > 0)
			for(Map.Entry<String,String> filter : forceFilter.entrySet())
				treeType.add(0, filter.getKey());
		return treeType;
	}
	
	/**
	 * Puts the forced values in front of the path in the same way, so with the forcing above "/A"
	 * becomes "/raw/12/A" and each value lines up with its level.
	 */
	private String forceFilterPath(String originalPath) {
		String path = originalPath;
		if(forceFilter != null && forceFilter.size() > 0)
			for(Map.Entry<String,String> filter : forceFilter.entrySet())
				path = "/"+filter.getValue()+path;
        return path;
	}
	
	/**
	 * Lists the files under a tree node, skipped while a listing runs or for the node listed last.
	 * A Filesystem node gets the data path preference in front; a virtual node sends its Leaf ids
	 * or texts.
	 */
	private void displayBrowseDetailDir(DefaultMutableTreeNode node) {
    	if(submitting)
    		return;
    	if(lastBrowsedNode != null && lastBrowsedNode.equals(node))
        		return;
        BrowseBean bBean = new BrowseBean();
        String url = null;
        if("FS".equals(currentTreeType.treeType.get(0))) {
        	url = "/data/browse_data_dir";
        	bBean.setDataBrowse(Preferences.getInstance().getPreference("sphere.datapath")
        			+nodeToFilepath(node));
        } else {
        	url = "/data/browse_data_dir_virtual";
            bBean.setTreeType(forceFilterTreeType(currentTreeType.treeType));
            bBean.setTreeFilters(currentTreeType.treeFilters);
            bBean.setDataBrowse(forceFilterPath(nodeToFilepath(node)));
        }
        bBean = firstLoadRestrict(bBean);
    	// Moving to another node clears the open file detail.
    	if(lastBrowsedNode != null && ! node.equals(lastBrowsedNode)) {
    		browseFileDetailPanel.removeAll();
    		currentDisplayId = null;
    	}
    	// Remembered so a repeated click on the same node is ignored.
    	lastBrowsedNode = node;
        lastSubmitType = "tree_node";
        filtering = true;
        lastSubmitObject = node;
        bBean.setSort(sortOrder);
        bBean.setLimit(tableMaxElements);
        bBean.setOffset(tableFilesOffset);
        if(bBean.getDataBrowse().isEmpty())
        	return;
        new BrowseDirWorker().setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")
    		+url).getEntityAs(SimpleBean.class).doPost(bBean).execute();
	}
	
	/**
	 * Shows a loading label and then requests the multipart detail of one file; a blank ID does
	 * nothing.
	 */
	private void displayBrowseDetailFile(String fileId) {
		if(! SphereStringUtils.hasText(fileId))
			return;
		SimpleBean sBean = new SimpleBean();
		sBean.setString(fileId);
		browseFileDetailPanel.removeAll();
		browseFileDetailPanel.add(new JLabel("Loading file ID "+fileId,
				SphereApp.getIcon("loading_snake_grey"),JLabel.CENTER));
		browseFileDetailPanel.revalidate();
		new BrowseFileWorker().setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")
			+"/data/detail_file_data").getEntityAs(SimpleBean.class)
			.acceptMultipart().doPost(sBean).execute();
	}
	
	/**
	 * Acts on a row click: a single click loads the detail, and a double click selects the file as
	 * input in select mode or opens its short FITS details otherwise.
	 */
	private void displayBrowseDetailFileEvent(MouseEvent e) {
        JTable table = null;
        if(e.getSource() instanceof JTable)
        	table = (JTable) e.getSource();
        else
        	table = tableFiles;
        // A selected padding row without an ID stops here.
        if(table.getSelectedRow() >= 0
        		&& ! SphereStringUtils.hasText(
        				(String) table.getValueAt(table.getSelectedRow(),
        						table.convertColumnIndexToView(table.getColumn("ID").getModelIndex()))))
        	return;
        if(e.getClickCount() == 1) {
    	    if(table.getSelectedRow() >= 0)
    	    	displayBrowseDetailFile((String) table.getValueAt(table.getSelectedRow(),
	    				table.convertColumnIndexToView(table.getColumn("ID").getModelIndex())));
        } else if(e.getClickCount() == 2) {
    		if(browseMode.equals(BrowseMode.select))
        		getAction("SphereSelectInputFileAction").actionPerformed(
        				new ActionEvent(e.getSource(), e.getID(), ObjectUtils.identityToString(this)));
    		else
    			displayBrowseFitsDetailFile(table, true);
        }
	}
	
	/**
	 * Builds the selected row's path as directory, slash, file name.
	 */
	private void displayBrowseFitsDetailFile(JTable table, Boolean restrictKeywords) {
		String filePath = table.getValueAt(table.getSelectedRow(),
		      			table.convertColumnIndexToView(table.getColumn("Directory").getModelIndex())) + "/"
		     			+ table.getValueAt(table.getSelectedRow(),
        					table.convertColumnIndexToView(table.getColumn("File name").getModelIndex()));
		displayBrowseFitsDetailFile(filePath, restrictKeywords);
	}
	
	private void displayBrowseFitsDetailFile(Boolean restrictKeywords) {
		displayBrowseFitsDetailFile(tableFiles, restrictKeywords);
	}
	
	/**
	 * Requests the FITS header of a file path; true asks for the restricted keyword list, false
	 * for the full one. The result is shown through the desktop pane given as source component.
	 */
	private void displayBrowseFitsDetailFile(String filePath, Boolean restrictKeywords) {
		if(! SphereStringUtils.hasText(filePath))
			return;
		
		BrowseBean bBean = new BrowseBean();
		bBean.setDataBrowse(filePath);
		bBean.setRestrictedFitsKeywords(restrictKeywords);
        new FitsFileDetailsWorker().setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")
			+"/data/detail_fits_data").setSourceComponent(desktopPane).getEntityAs(BrowseBean.class)
			.doPost(bBean).execute();
	}
	
	/**
	 * Offset 1 skips the root node "Data".
	 */
	public static String nodeToFilepath(DefaultMutableTreeNode node) {
		return nodeToFilepath(node, 1, "/");
	}
	
	/**
	 * Joins the user objects from the node up its path, skipping the first offset entries. Leaves
	 * with an id contribute the id and anything else its text, so Data → Leaf(3,"IRD") →
	 * Leaf(null,"raw") gives "/3/raw".
	 */
	public static String nodeToFilepath(DefaultMutableTreeNode node, int offset, String delimiter) {
		String path = "";
		if(node == null)
			return path;
		int pathIdx = 0;
		for(Object n : node.getUserObjectPath())
			 if(pathIdx++ >= offset)
				 if((n instanceof Leaf) && (((Leaf) n).id != null) )
					 path += delimiter+((Leaf) n).id.toString();
				 else
					 path += delimiter+n.toString();
		return path;
	}
	
	/**
	 * Starts a new tree with a "..." placeholder and forgets every expanded path. The first level
	 * is requested only when autoInitTree is set or a filter is forced; otherwise it loads when
	 * the user expands the root.
	 */
	protected void initTree() {
    	if(noBrowse)
    		return;
	    browseNode = new DefaultMutableTreeNode("Data");
	    browseModel = new DefaultTreeModel(browseNode);
	    browseTree.setModel(browseModel);
	    browseModel.insertNodeInto(new DefaultMutableTreeNode("..."), browseNode, 0);
	    expandedPaths.clear();
    	if(autoInitTree || (forceFilter != null) && ! forceFilter.isEmpty()) {
        	BrowseBean bBean = new BrowseBean();
	        String url = null;
	        // A Filesystem tree starts from the data path preference; a virtual tree starts from
	        // "/" with the forced values in front.
	        if("FS".equals(currentTreeType.treeType.get(0))) {
	        	url = "/data/browse_data";
	        	bBean.setDataBrowse(Preferences.getInstance().getPreference("sphere.datapath"));
	        } else {
	        	String path = "/";
	        	url = "/data/browse_data_virtual";
	            bBean.setTreeType(forceFilterTreeType(currentTreeType.treeType));
	            bBean.setTreeFilters(currentTreeType.treeFilters);
	            bBean.setDataBrowse(forceFilterPath(path));
	        }
	        new BrowseWorker(browseNode).setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")
        		+url).getEntityAs(BrowseBean.class).doPost(bBean).execute();
	    }
	}
	
	/**
	 * Records the change time. With autoSubmitFilters on, a Timer calls submitFilters after
	 * filterSubmitDelay, and that call passes only if no newer change has been recorded meanwhile.
	 */
	protected void submitFiltersDelay() {
        lastFilterSubmitTime = System.currentTimeMillis();
        if(autoSubmitFilters) {
            Timer t = new Timer();
            t.schedule(new TimerTask() {
				@Override
				public void run() {
					submitFilters();
				}
            }, filterSubmitDelay);
        }
	}
	
	protected void submitFilters() {
       	submitFilters(null);
	}
	
	protected void submitFilters(ActionEvent e) {
		// This works as a debounce with submitFiltersDelay. A call without an event within
		// filterSubmitDelay (350 ms) of the latest filter change is dropped, so only the timer
		// firing after the last change submits; button clicks are never dropped.
		if(e == null && (System.currentTimeMillis() - lastFilterSubmitTime) < filterSubmitDelay)
			return;
    	if(submitting)
    		return;
    	// Filter listings belong to no node, so a later click on the last node lists it again.
    	lastBrowsedNode = null;
    	submitting = true;
    	filtering = true;
    	lastSubmitType = "filters";
    	lastSubmitObject = e;
    	Object source = null;
    	if((e != null) && (e.getSource() instanceof JButton))
    		source = e.getSource();
    	String path = "";
        TreeType treeType = new TreeType();
        treeType.treeType = new LinkedList<String>();
        treeType.treeFilters = Arrays.asList(new String[] {});
        // Every item with a value adds one level and one path step, in form order. For example
        // Instrument "IRD" and File status "exists" give path "/IRD/exists" with levels
        // [INSTRUMENT, FILE_STATUS]; no value at all gives "/".
        for(FilterItem filterItem: filterItems) {
        	String value = filterItem.getSelectedText();
        	if(SphereStringUtils.hasText(value)) {
            	path += "/"+value;
            	String browseType = filterItem.getBrowseType();
            	treeType.treeType.add(browseType);
            }
        }
        if(path.isEmpty())
        	path = "/";
    	BrowseBean bBean = new BrowseBean();
        String url = "/data/browse_data_dir_virtual";
    	bBean.setTreeType(forceFilterTreeType(treeType.treeType));
    	bBean.setTreeFilters(treeType.treeFilters);
    	bBean.setDataBrowse(forceFilterPath(path));
        bBean.setSort(sortOrder);
        bBean.setLimit(tableMaxElements);
        bBean.setOffset(tableFilesOffset);
    	// Applied after sort, limit and offset are set, and changes only the levels and the path.
    	bBean = firstLoadRestrict(bBean);
    	new BrowseDirWorker().setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")
    			+url).getEntityAs(SimpleBean.class).doPost(bBean).execute();
	}
	
	/**
	 * Once, for a root-level request, narrows the result to files newer than one calendar month
	 * ago. Users with the data distribution or sandbox role are exempt, and for them firstLoad is
	 * cleared at once.
	 */
	private BrowseBean firstLoadRestrict(BrowseBean bBean) {
		if(firstLoad && restrictFirstLoad) {
			if(Arrays.asList(new SphereAccessRights.UserRole[] {SphereAccessRights.UserRole.data_distribution,
					SphereAccessRights.UserRole.sandbox})
					.contains(SphereAccessRights.getInstance().getUserRole())) {
				firstLoad = false;
				return bBean;
			}
			if(bBean == null)
				return bBean;
			// Root-level means at most one slash in the path, such as "/" or "/12". For "/" the
			// levels gain FILE_DATE in front and the path becomes "/> yyyy-MM-dd/". A deeper path
			// leaves firstLoad set for a later root request.
			if(SphereStringUtils.countOccurrencesOf(bBean.getDataBrowse(), '/') <= 1) {
                // The levels are copied before FILE_DATE is inserted.
                bBean.setTreeType(new LinkedList<String>(bBean.getTreeType()));
                bBean.getTreeType().add(0, "FILE_DATE");
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MONTH, -1);
                String lastWeek = dateFormat.format(calendar.getTime());
                bBean.setDataBrowse("/> "+lastWeek+bBean.getDataBrowse());
				firstLoad = false;
			}
		}
		return bBean;
	}
	
	/**
	 * Empties every filter, then submits at once: the timestamp is zeroed so the debounce check
	 * passes even without an event.
	 */
	public void clearFilters(ActionEvent e) {
        for (FilterItem filterItem : filterItems) {
        	filterItem.clear();
        }
        lastFilterSubmitTime = 0L;
        submitFilters(e);
	}
	
	/**
	 * Loads the children of an expanding node, once per path. Filesystem requests list only names
	 * ending in .fits; virtual requests send the node's path with the forced values in front.
	 */
	public void browseTreePath(TreePath path) {
		browseTree.setSelectionPath(path);
	    if(expandedPaths.contains(path))
	        return;
	    expandedPaths.add(path);
	    DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        BrowseBean bBean = new BrowseBean();
        String url = null;
        if("FS".equals(currentTreeType.treeType.get(0))) {
        	url = "/data/browse_data";
        	bBean.setDataBrowse(Preferences.getInstance().getPreference("sphere.datapath")
        			+nodeToFilepath(node));
        	List<String> filter = new ArrayList<String>();
	    	filter.add(".*\\.fits");
        	bBean.setExtFilters(filter);
        } else {
        	url = "/data/browse_data_virtual";
            bBean.setTreeType(forceFilterTreeType(currentTreeType.treeType));
            bBean.setTreeFilters(currentTreeType.treeFilters);
            bBean.setDataBrowse(forceFilterPath(nodeToFilepath(node)));
        }
	    new BrowseWorker(node).setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")
    		+url).getEntityAs(BrowseBean.class).doPost(bBean).execute();
	}
	
	/**
	 * Requests statistics for everything the last listing matched, not only the displayed page. It
	 * does nothing before a first listing, and the button stays disabled until
	 * DataStatisticsWorker.doAfter.
	 */
	private void dataStatistics(ActionEvent e) {
		if(lastBrowseBean == null)
			return;
		lblDataStats.setText("");

		if(e.getSource() instanceof JButton)
			 ((JButton) e.getSource()).setEnabled(false);
		
		BrowseBean bBean = lastBrowseBean;
		// Offset 0 and limit -1 widen the request to every matching file; these values are written
		// into the stored bean itself.
		bBean.setOffset(0);
		bBean.setLimit(-1);
		
		new DataStatisticsWorker().setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")
				+"/maintenance/data_statistics").getEntityAs(SimpleBean.class)
					.doPost(bBean).setParam(e.getSource()).execute();
	}
}
