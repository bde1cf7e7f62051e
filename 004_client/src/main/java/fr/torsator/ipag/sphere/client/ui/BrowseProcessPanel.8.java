package fr.torsator.ipag.sphere.client.ui;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.ui.validation.ProcessManagementButtonPanel;
import fr.torsator.ipag.sphere.client.util.SphereAccessRights;
import fr.torsator.ipag.sphere.client.util.SphereAccessRights.AccessRight;
import fr.torsator.ipag.sphere.client.util.TableFactory;
import fr.torsator.ipag.sphere.client.util.TaskPaneFactory;
import fr.torsator.ipag.sphere.client.worker.FitsFileDetailsWorker;
import fr.torsator.ipag.sphere.common.util.SphereStringUtils;
import fr.torsator.ipag.sphere.object.BrowseBean;
import fr.torsator.ipag.sphere.object.BrowseProcessBean;
import fr.torsator.ipag.sphere.object.ProcessBean;
import fr.torsator.ipag.sphere.object.SimpleBean;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.JXTaskPaneContainer;
import org.jdesktop.swingx.VerticalLayout;

@SuppressWarnings("serial")
public class BrowseProcessPanel extends SpherePanel {
	private JTable tableProcess;
    private JPanel browseProcessDetailPanel;
    private JPanel browseProcessDetailButtons;
    private final AdminPanel.LogTextArea logArea;
    
    private DefaultMutableTreeNode lastBrowsedNode;
	private TreeType currentTreeType;

    private String currentDisplayId = null;
    private ProcessDetail currentProcessDetail = null;
    /**
     * While true, new browse requests are dropped.
     */
    private Boolean submitting = false;
    private String lastSubmitType = "";
    private Object lastSubmitObject = null;
    private String sortOrder = "";
    /**
     * Page size of each browse request, in rows.
     */
    private Integer tableMaxElements = 1000;
    private Integer tableProcessOffset = 0;
    private Boolean filtering = false;
    
    public Map<Long, String> currentProcessWorkspaces = new HashMap<Long, String>(); 
    
    private Boolean firstLoad = true;
    private Boolean restrictFirstLoad = false;
    
    /**
     * Inner class holding the components of a process detail display
     */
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
    
    /**
     * Simple object to represent a process.
     */
    private static class SimpleProcess extends ProcessBean {
        private final String userName;
                
        SimpleProcess(String id, String userName, String status, String validation) {
            // The ID cell must hold a decimal number; otherwise Long.valueOf throws
            // NumberFormatException.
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
        
        private static final Comparator COMPARATOR = new Comparator();
    }
    
    /**
     * Returns true for an empty collection. Ownership is an exact, case-sensitive match on the
     * table's User value.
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
    
    private void setBrowseDetailPanel(int[] selectedRows, Boolean refresh) {
    	
    	Collection<SimpleProcess> processes = new HashSet<SimpleProcess>();
    	
    	int idColumn = tableProcess.getColumn("ID").getModelIndex();
    	int userColumn = tableProcess.getColumn("User").getModelIndex();
    	int statusColumn = tableProcess.getColumn("Status").getModelIndex();
    	int validationColumn = tableProcess.getColumn("Validation status").getModelIndex();
    	
		for(int r:selectedRows) {			
			String selectedProcessId = (String)tableProcess.getValueAt(r, idColumn);
			String selectedProcessUser = (String)tableProcess.getValueAt(r, userColumn);
			String selectedProcessStatus = (String)tableProcess.getValueAt(r, statusColumn);
			String selectedProcessValidation = (String)tableProcess.getValueAt(r, validationColumn);
			// The table shows validation status with a "validation/" prefix; the bean stores it
			// without that prefix.
			selectedProcessValidation = selectedProcessValidation.replace("validation/", "");
            SimpleProcess p = new SimpleProcess(selectedProcessId, selectedProcessUser, selectedProcessStatus, selectedProcessValidation);
			processes.add(p);
		}
		
		setBrowseDetailPanel(processes, refresh);
    }
	
    private void setBrowseDetailPanel(Collection<SimpleProcess> processes, Boolean refresh) {
		int nbSubProcess = 0; 
		
		// A null refresh is treated as false.
		if ( refresh==null ) { refresh = false; }
		
		// A refresh keeps the existing detail content and workspace map. A new display starts from
		// an empty panel and a new workspace map.
		if (!refresh) {			
			browseProcessDetailPanel.removeAll();
			currentDisplayId = null;
			currentProcessWorkspaces = new HashMap<Long, String>();
			currentProcessDetail = new ProcessDetail();
		}
		
		// Buttons may have been disabled by an earlier display, so all of them are re-enabled each
		// time.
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
		
		// The scroll pane is attached only when the panel was just cleared, so a refresh does not
		// stack a second one.
		if (!refresh) {
			browseProcessDetailPanel.add(taskPaneContainerScroll, BorderLayout.CENTER);
		}
		
		Boolean useValidation = true;
		Boolean isGrid = false;
		Boolean isTemporary = false;

		JXTaskPane processMonitorTaskPane = null;
				
		Map<String, Component> updateFields = new LinkedHashMap<String, Component>();
		updateFields.put("reference", new JTextField() );
		// Preferred, minimum and maximum are all set so the field stays exactly 450 by 26 in the
		// pane layout.
		updateFields.get("reference").setPreferredSize(new Dimension(450, 26));;
		updateFields.get("reference").setMinimumSize(new Dimension(450, 26));;
		updateFields.get("reference").setMaximumSize(new Dimension(450, 26));;
		// The status choice defaults to "finished".
		updateFields.put("status", new SphereComboBox("process_status", false).setWidth(150).setDefaultItem("finished").setAutoIcon().populate());
		String loggedUser = SphereAccessRights.getInstance().getLoggedUser();
        boolean canModifyAllProcessses = canModifyAllProcesses(processes, loggedUser);
		// The user choice defaults to the logged-in user.
		updateFields.put("user", new SphereComboBox("data_update_user", true).setDefaultItem( null,  loggedUser ).populate());
		
		TaskPaneFactory updateInfoTaskPaneFactory = new TaskPaneFactory()
			.title("Admin").icon(SphereApp.getIcon("database_edit"))
			.labelWidth(150).collapsed(true).skipEmpty()
				.defaultRegion()
					.add("Reference", updateFields.get("reference"))
					.add("Status", updateFields.get("status"))
					.add("User", updateFields.get("user"))
					;
		
		// The Admin pane appears with updateAll or deleteAll rights, or when the user owns every
		// selected process. Each button below also needs the narrower update or delete right, or
		// ownership, so the pane can end up holding no buttons.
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
								// Only an explicit Cancel stops the update. Closing the dialog
								// returns CLOSED_OPTION, and the update still runs.
								if ( JOptionPane.showConfirmDialog(null,  message, "Modify process", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.CANCEL_OPTION) { return; }
							}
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
				// Deletion is blocked while other processes consume this one's outputs.
				if (nbSubProcess>0) {btnDeleteProcess.setToolTipText("Cannot delete a process with data consumers"); btnDeleteProcess.setEnabled(false);}
				btnDeleteProcess.addActionListener(
					new ActionListener() {
						private Collection<SimpleProcess> processes;
	                    @Override
	                    public void actionPerformed(ActionEvent e) {
	                        // Deletion runs only on OK. Cancel and closing the dialog both do
	                        // nothing.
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
			
			// Killing is gated by the delete right, not by a right of its own.
			if ( SphereAccessRights.getInstance().hasAccessRight("process", AccessRight.delete) 
                    || canModifyAllProcessses ) {
				JButton btnKillProcess = new JButton("Kill process");
				btnKillProcess.setIcon(SphereApp.getIcon("cog_delete"));
				btnKillProcess.setActionCommand("update_display");
				// Kill stays disabled unless isGrid is set.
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
		
		
        JPanel logPanel = new TaskPaneFactory()
            .title("Several processes actions log")
            .icon(SphereApp.getIcon("application_xp_terminal"))
            .collapsed(false)
            .addLogTextArea(null, logArea)
            .createTaskPane();
        taskPaneContainer.add(logPanel);
		
        // The validation management bar needs a non-temporary process, validation in use, and
        // either the validation updateAll right or ownership of all processes. Its refresh button
        // is hidden.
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
        
		// Needed after removeAll and add so the panel lays out its new children.
		browseProcessDetailPanel.revalidate();
	}
	
	private void displayBrowseFitsDetailFile(String filePath, Boolean restrictKeywords) {
		
		// A blank or null path does nothing.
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
	
	private void displayBrowseDetailDir(DefaultMutableTreeNode node) {
		
		if (node == null) return;
		if (submitting) return;
		// Ignores requests while a submit is in progress and repeated selection of the node
		// already shown.
		if (lastBrowsedNode != null && lastBrowsedNode.equals(node)) return;
		
        BrowseProcessBean bBean = new BrowseProcessBean();
		bBean.setExplorePath(nodeToFilepath(node));
		bBean.setTreeType(currentTreeType.treeType);
		bBean.setTreeFilters(currentTreeType.treeFilters);
		
		bBean = firstLoadRestrict(bBean);
		
		// Checked after firstLoadRestrict, which may have filled in a date path. If the path is
		// still empty, no request is sent and lastBrowsedNode stays unchanged.
		if ( bBean.getExplorePath().isEmpty() ) {
			return;
		}
		
		// The old detail is cleared only when switching away from a previously browsed node.
		if (lastBrowsedNode != null && !node.equals(lastBrowsedNode)) {			
			browseProcessDetailPanel.removeAll();
			currentDisplayId = null;
		}
		
		lastBrowsedNode = node;
		lastSubmitType = "tree_node";
		
		filtering = true;
		
		lastSubmitObject = node;
        
		bBean.setSort(sortOrder);
		// Results are paged: each request asks for at most tableMaxElements rows, starting at
		// tableProcessOffset.
		bBean.setLimit(tableMaxElements);
		bBean.setOffset(tableProcessOffset);

	    new BrowseProcessDataWorker()
	    	.setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/process/browse_process_data")
		    .getEntityAs(SimpleBean.class)
	    	.doPost(bBean)
	    	.execute();
	}

	/**
	 * Runs at most once, and only when restrictFirstLoad is set; every path that leaves after the
	 * check clears firstLoad, except a null bean. The data_distribution and sandbox roles and any
	 * request that already has a non-blank path pass through unchanged. Otherwise the tree gets a
	 * leading PROCESS_DATE level and the path starts at the date one month back.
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
			// Copies the tree type into a new LinkedList so that inserting at index 0 works on a
			// list this method owns, not on the list that was passed in.
			bBean.setTreeType( new LinkedList<String>( bBean.getTreeType() ) );
			bBean.getTreeType().add(0, "PROCESS_DATE");

		    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		    Calendar calendar = Calendar.getInstance();
		    // Calendar clamps the day when going back a month, so the 31st of a month that follows
		    // a 30-day month gives the 30th.
		    calendar.add(Calendar.MONTH, -1);
		    String lastWeek = dateFormat.format(calendar.getTime());
			// The path becomes "/> " plus a yyyy-MM-dd date plus the blank path that was there.
			bBean.setExplorePath("/> " + lastWeek + bBean.getExplorePath());
			firstLoad = false;
		}
		return bBean;
	}

	/**
	 * The path variant does not update lastBrowsedNode and does not clear the detail panel. It
	 * also sends a request even when the path is empty.
	 */
	private void displayBrowseDetailDir(String path) {
		if (submitting) return;
		// Skips a path equal to that of the node already browsed.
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
	
	private void displayBrowseDetailProcess(MouseEvent e) {
		
		// Acts on the first click only. A double click already triggered this on its first click,
		// and its second click, with count 2, is ignored.
		if (e.getClickCount() == 1) {
	        displayBrowseDetailProcess(false);
	    }
	}
	
	private void displayBrowseDetailProcess(Boolean refresh) {
		
		final ListSelectionModel selectionModel = tableProcess.getSelectionModel();
		if (tableProcess.getColumn("ID") == null || selectionModel.isSelectionEmpty()) return;
		int idColumn = tableProcess.getColumn("ID").getModelIndex();
		int selectedItemsCount = selectionModel.getSelectedItemsCount();
		int[] selectedIndices = selectionModel.getSelectedIndices();
		
		// A single selection is shown by process id. A multiple selection builds the combined
		// panel from the selected rows.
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
	
}
