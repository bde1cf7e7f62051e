package fr.torsator.ipag.sphere.client.ui;

import com.sun.jersey.api.client.ClientResponse;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.api.SphereLogger;
import fr.torsator.ipag.sphere.client.util.SphereAccessRights;
import fr.torsator.ipag.sphere.client.worker.SphereWorker;
import fr.torsator.ipag.sphere.object.BrowseBean;
import fr.torsator.ipag.sphere.object.SimpleBean;
import java.awt.Color;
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
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import org.apache.commons.logging.Log;
import org.jdesktop.swingx.JXTaskPaneContainer;

public class BrowseDataPanel extends SpherePanel {

		private Log log = SphereLogger.getInstance().getLogDev();
		
		private JInternalFrame browseFrame;
		private JTree browseTree;
		
		private DefaultMutableTreeNode browseNode;
		private DefaultTreeModel browseModel;
		/**
		 * Every path the browse worker expands is appended here; the same path can be added more
		 * than once.
		 */
		private List<TreePath> expandedPaths = new ArrayList<TreePath>();
		
		private JPanel browseDetail;
		private JTable tableFiles;
		
		private List<HashMap<String, String>> currentTableFilesList = new LinkedList<HashMap<String, String>>();
		private Map<String,String> tableFilesIds = new HashMap<String,String>();

		private JTable tableSelectedFiles = null;

		static private Integer tableFilesMinHeight = 1;
		static private Integer tableFilesMaxHeight = 12;
		
		private JPanel browseFileDetail;
		private JPanel browseFileDetailPanel;
		private JPanel browseFileDetailButtons;
		
		private DefaultMutableTreeNode lastBrowsedNode;
		
		private TreeType currentTreeType;
		private List<TreeType> treeTypes;
		
		private String currentDisplayId = null;
		
		private Map<String,String> forceFilter = null;

		private JTextField dataInputTextField = null;
		private JPanel dataFileThumb = null;
		private Long currentWorkspaceId; 
		private String currentWorkspaceName; 
		
		public static enum BrowseMode { browse, select }
		private BrowseMode browseMode = BrowseMode.browse;
		private List<FilterItem> filterItems = new LinkedList<FilterItem>();
		
		private JLabel labelFilterLoading;
		private JButton btnSubmitFilters;
		JButton btnStatsFilters;
		
		private Long lastFilterSubmitTime;
		/**
		 * Delay in milliseconds, kept next to lastFilterSubmitTime.
		 */
		private Long filterSubmitDelay = 350L; // ms
		private Boolean submitting = false;
		private Boolean submittingDetail = false;
		private Boolean initializing = true;

		private String lastSubmitType = "";
		private Object lastSubmitObject = null;
		private String sortOrder = "";
		private Integer toggleSortIndex = null;
		
		/**
		 * Cap on rows requested for the files table; tableFilesOffset pages through results in
		 * steps of this size.
		 */
		private Integer tableMaxElements = 1000;
		private Integer tableFilesOffset = 0;
		private Boolean keepOffset = false;
	
		private String frameTypeName = null;
		private Long frameTypeId = null;
		private Boolean autoBrowsingTree = false;
		private Boolean noBrowse = false;
		private Boolean filtering = false;

		private JLabel lblDataStats;
		
		private BrowseBean lastBrowseBean = null;
		
		private Boolean firstLoad = true;
		private Boolean restrictFirstLoad = false;
		/**
		 * The role is read once when the panel is built; a later role change is not picked up.
		 */
		private Boolean isDataDistribution = SphereAccessRights.UserRole.data_distribution.equals(SphereAccessRights.getInstance().getUserRole());
		private JPanel extendedFiltersPanel = null;
		private JXTaskPaneContainer filtersTaskPaneContainer  = null;
		private Boolean autoSubmitFilters = false;
		private Integer maxThumbSize = 2048;
		private Integer browseSideWidth = 350;
		
		private boolean autoInitTree = false;
		
		/**
		 * The first treeType entry selects the browsing style; see BrowseWorker.done.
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
			
			/**
			 * A null value renders as an empty label instead of "null".
			 */
			@Override
			public String toString() {
				if(value != null)
					return value.toString();
				return "";
			}
		}

		public class FilterSection {
			
			String id;
			String label;
			String icon;
			Boolean collapsed;
			/**
			 * Default label width, used by the four-argument constructor.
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
			
			private DefaultMutableTreeNode node;

			public BrowseWorker(DefaultMutableTreeNode node) {
				this.node = node;
			}
			
			public void done() {

				if(this.clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
					DefaultMutableTreeNode wsNode = null;
					Boolean stopAutoBrowsingTree = false;
					
					// A first treeType entry of "FS" means the response holds directory listings;
					// any other type reads the generic items list.
					if("FS".equals(currentTreeType.treeType.get(0))) {
						// A null listing becomes an empty list so the loop below runs zero times,
						// and a "(no data)" child is shown instead.
						if(response.getDataDirFiles() == null) {
							response.setDataDirFiles(new ArrayList<BrowseBean.DataFile>());
							browseModel.insertNodeInto(new DefaultMutableTreeNode("(no data)"), node, node.getChildCount());
						}
						
						for ( BrowseBean.DataFile dataFile : response.getDataDirFiles() ) {
							if(dataFile.isDirectory()) {
								browseModel.insertNodeInto(new DefaultMutableTreeNode(dataFile.getName()), node, node.getChildCount());
								// A directory gets a "..." placeholder child so the tree draws it
								// as expandable before its contents are fetched.
								browseModel.insertNodeInto(new DefaultMutableTreeNode("..."), (DefaultMutableTreeNode) node.getChildAt(node.getChildCount()-1), 0);
							} else {
								browseModel.insertNodeInto(new DefaultMutableTreeNode(dataFile.getName()), node, node.getChildCount());
							}
						}
						autoBrowsingTree = false;
					} else {
						
						// With no items list, the "..." placeholder is swapped for "(no data)" and
						// the node is expanded. The early return skips selection, detail display
						// and making the frame visible.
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
						
						for ( BrowseBean.Item item : response.getItemsList() ) {
							if(item.getValue() == null)
								continue;
							
							DefaultMutableTreeNode newTreeNode = new DefaultMutableTreeNode(new Leaf(item.getId(), item.getValue()));
							browseModel.insertNodeInto(newTreeNode, node, node.getChildCount());
							// A child whose value equals the saved workspace name becomes the node
							// that is selected and shown instead of the parent.
							if(item.getValue().equals(Preferences.getInstance().getPreference("sphere.user.workspace_name", true)))
								wsNode = newTreeNode;
							if(!item.isLeaf()) {
								browseModel.insertNodeInto(new DefaultMutableTreeNode(new Leaf("...")), (DefaultMutableTreeNode) node.getChildAt(node.getChildCount()-1), 0);
								// A lone non-leaf child is expanded at once to walk down
								// single-child chains. Any leaf, or more than one item, ends
								// auto-browsing after this response.
								if(response.getItemsList().size() == 1) {
									autoBrowsingTree = true;
									browseTree.expandPath(new TreePath(newTreeNode));
								} else {
									stopAutoBrowsingTree = true;
								}
							} else {
								stopAutoBrowsingTree = true;
							}
						}
					}
					
					// The "..." placeholder is removed only after the real children are inserted,
					// so the node never appears empty mid-update.
					if(node.getChildCount() > 0 && node.getChildAt(0).toString().equals("...")) {
						browseModel.removeNodeFromParent((DefaultMutableTreeNode) node.getChildAt(0));
					}

	            	TreePath path = new TreePath(node.getPath());
	        		expandedPaths.add(path);
	            	browseTree.expandPath(path);
					
					// The first completed browse only clears the initializing flag; it selects
					// nothing and shows no detail.
					if(!initializing) {
						DefaultMutableTreeNode currentNode = node;
						if(wsNode != null) {
							currentNode = wsNode;
							displayBrowseDetailDir(wsNode);
						}
						
						browseTree.setSelectionPath(new TreePath(currentNode.getPath()));
	
						// While auto-browsing, intermediate nodes are selected but their detail is
						// not displayed; only the node where the chain stops is.
						if(!autoBrowsingTree) {
							displayBrowseDetailDir(currentNode);
						}
					} else {
						initializing = false;
					}
				
					// Cleared after the checks above so the detail display in this same call still
					// saw the flag as it was.
					if(stopAutoBrowsingTree)
						autoBrowsingTree = false;
					
					if(!browseFrame.isVisible())
						browseFrame.setVisible(true);
				} else {
					// On a non-OK status the tree is left as it was, including any "..."
					// placeholder.
					log.debug(this.clientResponse.getStatusInfo().getStatusCode()+": "+this.clientResponse.getStatusInfo());
					log.debug(this.errorResponse);
				}

			}
		}		
		
		
		class DataStatisticsWorker extends SphereWorker<BrowseBean,SimpleBean> {

			public void done() {
			
				if(this.clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {

					// The short label shows disk usage (fs size), while the dialog below also
					// gives logical data size.
					String statsLabel = 
							"Files: "+response.getEntry("file_count") +
							", "+response.getEntry("total_file_fs_size");

					String message = response.getEntry("file_count")+" files";
					message += "\r\n"+response.getEntry("total_file_size")+" data size";
					// Disk usage is added only when it differs from the data size, to avoid
					// printing the same figure twice.
					if(response.getEntry("total_file_fs_size") != null && !response.getEntry("total_file_size").equals(response.getEntry("total_file_fs_size")))
						message += ", using "+response.getEntry("total_file_fs_size")+" disk space";
					if(response.getEntry("total_file_ext_size") != null)
						message += ", archived "+response.getEntry("total_file_ext_size");
					message += "\r\n";

					// A category is skipped only when its count is exactly "0".
					if(!"0".equals(response.getEntry("raw_data_count"))) {
						message += "\r\n"+response.getEntry("raw_data_count")+" raw data";
						if(response.getEntry("raw_data_fs_size") != null)
							message += ", using "+response.getEntry("raw_data_fs_size");
						if(response.getEntry("raw_data_ext_size") != null)
							message += ", archived "+response.getEntry("raw_data_ext_size");
					}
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
					if(!"0".equals(response.getEntry("calibration_count"))) {
						message += "\r\n"+response.getEntry("calibration_count")+" calibration data";
					}
					if(!"0".equals(response.getEntry("observation_count"))) {
						message += "\r\n"+response.getEntry("observation_count")+" observation data";
					}
					
					message += "\r\n";
					// Map-style text is turned into "count name" pairs, e.g. "{raw_file=3, tmp=5}"
					// becomes "3 raw file, 5 tmp". It is shown only when there is a comma, that
					// is, two or more entries.
					if(response.getEntry("file_status") != null && response.getEntry("file_status").contains(","))
						message += "\r\nStatus: "+response.getEntry("file_status").replaceAll("(\\{|\\})", "").replaceAll("([^=\\s,]+)=(\\d+)", "$2 $1").replaceAll("_", " ");
					if(response.getEntry("file_types") != null && response.getEntry("file_types").contains(","))
						message += "\r\nType: "+response.getEntry("file_types").replaceAll("(\\{|\\})", "").replaceAll("([^=\\s,]+)=(\\d+)", "$2 $1").replaceAll("_", " ");
					if(response.getEntry("file_compressions") != null && response.getEntry("file_compressions").contains(","))
						message += "\r\nCompression: "+response.getEntry("file_compressions").replaceAll("(\\{|\\})", "").replaceAll("([^=\\s,]+)=(\\d+)", "$2 $1").replaceAll("_", " ");
					if(response.getEntry("file_storages") != null && response.getEntry("file_storages").contains(","))
						message += "\r\nStorage: "+response.getEntry("file_storages").replaceAll("(\\{|\\})", "").replaceAll("([^=\\s,]+)=(\\d+)", "$2 $1").replaceAll("_", " ");
						
					message += "\r\n";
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
					// Capacitive storage is listed only when present and non-zero.
					if(response.getEntry("free_ext_capacitive_space") != null && !"0".equals(response.getEntry("free_ext_capacitive_space"))) {
						message += "\r\n  Summer capacitive storage: "+response.getEntry("free_ext_capacitive_space");
					}
						
					log.debug(response.getMap());
					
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
			 * Re-enables the button passed as the worker parameter once the request has finished,
			 * whatever the outcome.
			 */
			protected void doAfter() {
				if(this.getParam() instanceof JButton) {
					((JButton)this.getParam()).setEnabled(true);
				}
			}
		}
	

	
		/**
		 * A null table is ignored. Passing null to setForeground restores the default color
		 * instead of setting a fixed one.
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
		 * Each control may still be null here; only those that exist are updated. Loading disables
		 * submit and stats and greys the table, and finishing undoes all of it.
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
		
		
}
