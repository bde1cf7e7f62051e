package fr.torsator.ipag.sphere.client.ui;

import com.sun.jersey.api.client.ClientResponse;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.util.SphereAccessRights;
import fr.torsator.ipag.sphere.client.util.SphereUtils;
import fr.torsator.ipag.sphere.client.worker.FitsFileDetailsWorker;
import fr.torsator.ipag.sphere.client.worker.SphereWorker;
import fr.torsator.ipag.sphere.common.util.SphereStringUtils;
import fr.torsator.ipag.sphere.object.BrowseBean;
import fr.torsator.ipag.sphere.object.SimpleBean;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import org.apache.commons.lang3.ObjectUtils;

@SuppressWarnings({"serial"})
public class BrowseDataPanel extends SpherePanel {
	
	private JTree browseTree;
	private DefaultMutableTreeNode browseNode;
	private DefaultTreeModel browseModel;
	private List<TreePath> expandedPaths = new ArrayList<>();
	private JTable tableFiles;
	private JPanel browseFileDetailPanel;
	
	private DefaultMutableTreeNode lastBrowsedNode;
	
    public enum BrowseMode {browse, select}
    // The label is what toString shows. treeType lists the browse levels, and an "FS" first entry
    // means filesystem browsing.
    private static class TreeType {
        public String label;
        
        public List<String> treeType;
        
        public List<String> treeFilters;
        
        @Override
        public String toString() {
            return label;
        }
    }
    private TreeType currentTreeType;
    private String currentDisplayId = null;
    private Map<String, String> forceFilter = null;
    
    private BrowseMode browseMode = BrowseMode.browse;
    private List<FilterItem> filterItems = new LinkedList<>();
    private Long lastFilterSubmitTime;
    // Debounce interval in milliseconds for filter input.
    private Long filterSubmitDelay = 350L;
    private Boolean submitting = false;
    private String lastSubmitType = "";
    private Object lastSubmitObject = null;
    private String sortOrder = "";
    // Page size and offset sent with every listing request.
    private Integer tableMaxElements = 1000;
    private Integer tableFilesOffset = 0;
    private Boolean noBrowse = false;
    private Boolean filtering = false;
    private Boolean firstLoad = true;
    private Boolean restrictFirstLoad = false;
    private Boolean autoSubmitFilters = false;
    private boolean autoInitTree = false;
    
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
       	public String toString() {
       		// A Leaf with no value displays as an empty string.
       		if(value != null)
       			return value.toString();
       		return "";
       	}
    }

	class BrowseFileWorker extends SphereWorker<SimpleBean, SimpleBean> {

		@Override
		protected Boolean doBefore() {
			// Only one file-detail request runs at a time; a second click while one is pending is
			// refused, and doAfter releases the flag.
			if(submittingDetail)
				return false;
			submittingDetail = true;
			return true;
		}

		@Override
        public void done() {
            if(clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
            	List<SimpleBean> resp = new LinkedList<SimpleBean>();
            	for(Object r : responses)
            		resp.add((SimpleBean) r);
                setBrowseDetailPanel(resp);
           } else if(!isCancelled()) {
           		log.debug(clientResponse.getStatusInfo().getStatusCode()+": "+clientResponse.getStatusInfo());
           		log.debug(errorResponse);
        	}
		}

		@Override
		protected void doAfter() {
			submittingDetail = false;
		}
	}
	
	class DeleteDataFileWorker extends SphereWorker<SimpleBean, SimpleBean> {

		@Override
		public void done() {
	        if(clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
	           	displayBrowseDetailDir(lastBrowsedNode);
	           	browseFileDetailPanel.removeAll();
				JOptionPane.showMessageDialog(null, "The data was successfully deleted.",
						"Data file deleted", JOptionPane.INFORMATION_MESSAGE);
	        } else {
	           	// A dialog appears only when the server's error text contains "Cannot delete";
	           	// every other failure is only logged.
	           	if(errorResponse.contains("Cannot delete"))
		           	JOptionPane.showMessageDialog(null, "You cannot delete this data file since it's\r\n"
		           			+ "already used as input in at least a process.",
		           			"Data file not deleted", JOptionPane.ERROR_MESSAGE);
	           	log.debug(clientResponse.getStatusInfo().getStatusCode()+": "+clientResponse.getStatusInfo());
	           		log.debug(errorResponse);
	           	}
		}
	}
	
	class CloneDataFileWorker extends SphereWorker<SimpleBean, SimpleBean> {

		public void done() {
	        if(clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
	           	displayBrowseDetailDir(lastBrowsedNode);
	           	browseFileDetailPanel.removeAll();
				JOptionPane.showMessageDialog(null, "The data was successfully cloned. New file id: " 
				+ response.getString()+".", "Data file cloned", JOptionPane.INFORMATION_MESSAGE);
	        } else {
	        	// A dialog appears only when the error text contains "same frame type"; other
	        	// failures are only logged.
	        	if(errorResponse.contains("same frame type"))
		        	JOptionPane.showMessageDialog(null, "The cloned data must have a different\r\n"
		        			+ "frame type than the source data.", "Data file not cloned",
		        			JOptionPane.ERROR_MESSAGE);
	        	log.debug(clientResponse.getStatusInfo().getStatusCode()+": "+clientResponse.getStatusInfo());
	        	log.debug(errorResponse);
	        }
		}
	}
	
	private void launchUpdateData(String fileId, Map<String, Component> infoFields, Map<String, Component> updateFields) {
		SimpleBean sBean = new SimpleBean();
		// The info and update field maps travel to the worker as parameters along with the posted
		// values.
		sBean.setMapObject(SphereUtils.updateFieldsToMap(updateFields));
		new UpdateDataFileWorker().setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")
				+"/data/update_data_file/"+fileId).getEntityAs(SimpleBean.class)
			.doPost(sBean).setParams(new Object[] {infoFields, updateFields}).execute();
	}
	
	private void launchCloneData(String fileId, Map<String, Component> infoFields, Map<String, Component> updateFields) {
		SimpleBean sBean = new SimpleBean();
		sBean.setMapObject(SphereUtils.updateFieldsToMap(updateFields));
		new CloneDataFileWorker().setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")
				+"/data/clone_data_file/"+fileId).getEntityAs(SimpleBean.class)
			.doPost(sBean).setParams(new Object[] {infoFields, updateFields}).execute();
	}
	
	private void launchDeleteData(String fileId) {
		SimpleBean sBean = new SimpleBean();
		new DeleteDataFileWorker().setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")
				+"/data/delete_data_file/"+fileId).getEntityAs(SimpleBean.class).doPost(sBean).execute();
	}
	
	private void displayBrowseDetailDir(String path) {
    	if(submitting)
    		return;
    	if(lastBrowsedNode != null && nodeToFilepath(lastBrowsedNode).equals(path))
        		return;
        String url = null;
        BrowseBean bBean = new BrowseBean();
    	// A blank path is browsed as the root "/".
    	if(!SphereStringUtils.hasText(path))
    		path = "/";
    	// A tree type whose first entry is "FS" browses the real directory tree; any other type
    	// uses the virtual browse with forced filters applied.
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
        // Submit state is recorded before the empty-path check, so it is updated even when no
        // request is sent.
        lastSubmitType = "tree_path";
        filtering = true;
        lastSubmitObject = path;
        if(bBean.getDataBrowse().isEmpty())
        	return;
        new BrowseDirWorker().setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")
    		+url).getEntityAs(SimpleBean.class).doPost(bBean).execute();
	}
	
	private LinkedList<String> forceFilterTreeType(List<String> originalTreeType) {
		LinkedList<String> treeType = new LinkedList<String>(originalTreeType);
		if(forceFilter != null && forceFilter.size() > 0)
			for(Map.Entry<String,String> filter : forceFilter.entrySet())
				treeType.add(0, filter.getKey());
		return treeType;
	}
	
	private String forceFilterPath(String originalPath) {
		String path = originalPath;
		if(forceFilter != null && forceFilter.size() > 0)
			for(Map.Entry<String,String> filter : forceFilter.entrySet())
				path = "/"+filter.getValue()+path;
        return path;
	}
	
	private void displayBrowseDetailDir(DefaultMutableTreeNode node) {
    	if(submitting)
    		return;
    	// The node is compared with equals, and a repeated selection of the same node sends
    	// nothing.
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
    	// Because equal nodes already returned above, this clears the detail panel whenever a
    	// previous node exists.
    	if(lastBrowsedNode != null && ! node.equals(lastBrowsedNode)) {
    		browseFileDetailPanel.removeAll();
    		currentDisplayId = null;
    	}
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
	
	private void displayBrowseDetailFile(String fileId) {
		if(! SphereStringUtils.hasText(fileId))
			return;
		SimpleBean sBean = new SimpleBean();
		sBean.setString(fileId);
		// A loading label replaces the previous details until the worker delivers the response.
		browseFileDetailPanel.removeAll();
		browseFileDetailPanel.add(new JLabel("Loading file ID "+fileId,
				SphereApp.getIcon("loading_snake_grey"),JLabel.CENTER));
		browseFileDetailPanel.revalidate();
		new BrowseFileWorker().setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")
			+"/data/detail_file_data").getEntityAs(SimpleBean.class)
			.acceptMultipart().doPost(sBean).execute();
	}
	
	private void displayBrowseDetailFileEvent(MouseEvent e) {
        JTable table = null;
        if(e.getSource() instanceof JTable)
        	table = (JTable) e.getSource();
        else
        	table = tableFiles;
        // A selected row with a blank ID cell is ignored for both single and double clicks.
        if(table.getSelectedRow() >= 0
        		&& ! SphereStringUtils.hasText(
        				(String) table.getValueAt(table.getSelectedRow(),
        						table.getColumn("ID").getModelIndex())))
        	return;
        if(e.getClickCount() == 1) {
    	    if(table.getSelectedRow() >= 0)
    	    	displayBrowseDetailFile((String) table.getValueAt(table.getSelectedRow(),
	    				table.getColumn("ID").getModelIndex()));
        } else if(e.getClickCount() == 2) {
    		// In select mode a double click fires the select-input action, with this panel's
    		// identity string as the action command, instead of opening FITS details.
    		if(browseMode.equals(BrowseMode.select))
        		getAction("SphereSelectInputFileAction").actionPerformed(
        				new ActionEvent(e.getSource(), e.getID(), ObjectUtils.identityToString(this)));
    		else
    			displayBrowseFitsDetailFile(table, true);
        }
	}
	
	private void displayBrowseFitsDetailFile(JTable table, Boolean restrictKeywords) {
		// The file path is the Directory cell, a "/", then the File name cell of the selected row.
		String filePath = table.getValueAt(table.getSelectedRow(),
		      			table.getColumn("Directory").getModelIndex()) + "/"
		     			+ table.getValueAt(table.getSelectedRow(),
        					table.getColumn("File name").getModelIndex());
		displayBrowseFitsDetailFile(filePath, restrictKeywords);
	}
	
	private void displayBrowseFitsDetailFile(Boolean restrictKeywords) {
		displayBrowseFitsDetailFile(tableFiles, restrictKeywords);
	}
	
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
	
	public static String nodeToFilepath(DefaultMutableTreeNode node) {
		return nodeToFilepath(node, 1, "/");
	}
	
	public static String nodeToFilepath(DefaultMutableTreeNode node, int offset, String delimiter) {
		String path = "";
		if(node == null)
			return path;
		int pathIdx = 0;
		// The first offset user objects are skipped, which with offset 1 drops the root. A Leaf
		// with an id contributes its id, not its label. For Data > Leaf(5,"obs") > "night" this
		// gives "/5/night". A null node gives "".
		for(Object n : node.getUserObjectPath())
			 if(pathIdx++ >= offset)
				 if((n instanceof Leaf) && (((Leaf) n).id != null) )
					 path += delimiter+((Leaf) n).id.toString();
				 else
					 path += delimiter+n.toString();
		return path;
	}
	
	protected void initTree() {
    	if(noBrowse)
    		return;
	    browseNode = new DefaultMutableTreeNode("Data");
	    browseModel = new DefaultTreeModel(browseNode);
	    browseTree.setModel(browseModel);
	    // The placeholder child makes the root render as expandable before any real children are
	    // fetched.
	    browseModel.insertNodeInto(new DefaultMutableTreeNode("..."), browseNode, 0);
	    // Clearing the cache lets every path be fetched again against the new model.
	    expandedPaths.clear();
    	// The && binds tighter, so the tree loads at once when autoInitTree is set or a non-empty
    	// forced filter exists.
    	if(autoInitTree || (forceFilter != null) && ! forceFilter.isEmpty()) {
        	BrowseBean bBean = new BrowseBean();
	        String url = null;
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
	
	protected void submitFiltersDelay() {
        lastFilterSubmitTime = System.currentTimeMillis();
        if(autoSubmitFilters) {
            Timer t = new Timer();
            // The timer task runs on a java.util.Timer thread, not on the Swing event thread.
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
		// This works as a debounce with submitFiltersDelay. A call within filterSubmitDelay (350
		// ms) of the latest filter change is dropped, so only the timer firing after the last
		// change submits.
		if((System.currentTimeMillis() - lastFilterSubmitTime) < filterSubmitDelay)
			return;
    	if(submitting)
    		return;
    	// A filter submit discards the last browsed node, so the next tree click is never skipped
    	// as a repeat.
    	lastBrowsedNode = null;
    	// While submitting is set, displayBrowseDetailDir ignores tree selections.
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
        // Only filters with text contribute, each adding one path segment and its browse type in
        // filter order. With no filters set the path is "/".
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
    	bBean = firstLoadRestrict(bBean);
    	new BrowseDirWorker().setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")
    			+url).getEntityAs(SimpleBean.class).doPost(bBean).execute();
	}
	
	private BrowseBean firstLoadRestrict(BrowseBean bBean) {
		if(firstLoad && restrictFirstLoad) {
			// Data distribution and sandbox users never get the first-load restriction; the flag
			// is consumed here so later loads skip the check.
			if(Arrays.asList(new SphereAccessRights.UserRole[] {SphereAccessRights.UserRole.data_distribution,
					SphereAccessRights.UserRole.sandbox})
					.contains(SphereAccessRights.getInstance().getUserRole())) {
				firstLoad = false;
				return bBean;
			}
			if(bBean == null)
				return bBean;
			// Only listings at most one level deep are narrowed. For a path of "/", the tree type
			// gets "FILE_DATE" in front and the path becomes "/> " plus the date one month before
			// today plus "/". Deeper paths pass through unchanged and leave firstLoad set.
			if(SphereStringUtils.countOccurrencesOf(bBean.getDataBrowse(), '/') <= 1) {
                // The tree type list is copied before inserting at index 0, so the caller's list
                // is not changed and a fixed-size list does not reject the insert.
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
	
	public void clearFilters(ActionEvent e) {
        for (FilterItem filterItem : filterItems) {
        	filterItem.clear();
        }
        submitFilters(e);
	}
	
	public void browseTreePath(TreePath path) {
		browseTree.setSelectionPath(path);
	    // Each path is requested from the server only once until initTree clears expandedPaths.
	    // The selection is still updated on repeat visits.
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
	    	// In filesystem mode only entries whose names match this regex, ending in ".fits", are
	    	// requested.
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
	
	private JLabel lblDataStats;
	private BrowseBean lastBrowseBean = null;
	private void dataStatistics(ActionEvent e) {
		lblDataStats.setText("");

		// The button is disabled here and passed to the worker as its parameter.
		if(e.getSource() instanceof JButton)
			 ((JButton) e.getSource()).setEnabled(false);
		
		// This mutates the shared lastBrowseBean itself; its offset and limit stay at 0 and -1
		// afterwards.
		BrowseBean bBean = lastBrowseBean;
		bBean.setOffset(0);
		bBean.setLimit(-1);
		
		new DataStatisticsWorker().setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")
				+"/maintenance/data_statistics").getEntityAs(SimpleBean.class)
					.doPost(bBean).setParam(e.getSource()).execute();
	}
}
