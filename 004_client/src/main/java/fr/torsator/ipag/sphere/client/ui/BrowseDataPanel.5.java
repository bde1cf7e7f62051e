package fr.torsator.ipag.sphere.client.ui;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.util.SphereAccessRights;
import fr.torsator.ipag.sphere.client.util.SphereUtils;
import fr.torsator.ipag.sphere.common.util.SphereStringUtils;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import org.apache.commons.lang3.ObjectUtils;

/**
 * Panel that lists data files in a table and builds the context menus for single rows, multiple
 * selections and paging.
 */
public class BrowseDataPanel extends SpherePanel { 

	/**
	 * In browse mode the panel only views files. In select mode it also fills an input field,
	 * through dataInputTextField.
	 */
	public enum BrowseMode {browse, select};
		
	private JInternalFrame browseFrame;
	
	private JTable tableFiles;						// TODO : rename tableFiles/(All)FilesPanel/...?
	/**
	 * Rows as last loaded, handed to the extended CSV exports.
	 */
	private List<HashMap<String, String>> currentTableFilesList = new LinkedList<HashMap<String, String>>();
	
	private DefaultMutableTreeNode lastBrowsedNode;
	private String currentDisplayId = null;					// JS9 or Ds9 submission
		
	/** Input field (DML, ...) - only when BrowseMode == select) */
	private JTextField dataInputTextField = null;
	
	private BrowseMode browseMode = BrowseMode.browse;
	
	/**
	 * Type and payload of the last submission, used by relaunchBrowseDir to repeat it.
	 */
	private String lastSubmitType = "";
	private Object lastSubmitObject = null;
	
	/**
	 * Page size and start offset for the table. keepOffset tells a reload to keep the offset
	 * instead of resetting it.
	 */
	private Integer tableMaxElements = 1000;
	private Integer tableFilesOffset = 0;
	private Boolean keepOffset = false;
	
	protected void initMenus() {									// /fileDetail menu
		this.addMenu("processDetail");
		this.getAction("SphereProcessDetailAction").putValue("panel", desktopPane);
		this.getMenu("processDetail").add(this.getAction("SphereProcessDetailAction"));
		
		this.addMenu("fileDetail");
		this.addMenu("selectedFileDetail");											// i.e. for multi-selection
		
		// view details
		JMenuItem fitsDetailMenuItem = new JMenuItem("Show FITS details");	
		fitsDetailMenuItem.addActionListener((e) -> {this.displayBrowseFitsDetailFile(e.getActionCommand(), true);});
		// In browse mode the details item is shown in bold. In select mode the select-input item
		// is bold instead.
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
		// Without the direct-download right the item stays in the menu but is hidden.
		if(!SphereAccessRights.getInstance().hasAccessRight("fileDirectDownload", SphereAccessRights.AccessRight.select))
			fileDownloadItem.setVisible(false); // TODO : add description
		// JS9 view
		JMenuItem js9ViewMenuItem = this.getMenu("fileDetail").add(this.getAction("SphereJS9DisplayAction"));
		js9ViewMenuItem.setText("View in JS9");
		js9ViewMenuItem.setIcon(SphereApp.getIcon("image"));
		// This stores the display id as it stands when the menus are built, which is null unless
		// it was set before this call.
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
		copyIds.addActionListener((e) -> {
			if(tableFiles == null) return;
			StringBuilder sbId = new StringBuilder();
			// With a selection only the selected rows are used, and otherwise every row in the
			// table.
			if(tableFiles.getSelectedRowCount() > 0){							// SELECTION
				for (int i : tableFiles.getSelectedRows()) {																
					sbId.append(tableFiles.getValueAt(i, tableFiles.getColumn("ID").getModelIndex()));		// careful not to use getValueAt(i)							
					sbId.append(",");															
				}
			} else {																											// ALL
				for(int i = 0; i < tableFiles.getRowCount(); i++){
					sbId.append(tableFiles.getValueAt(i, tableFiles.getColumn("ID").getModelIndex()));
					sbId.append(",");
				}
			}
			// drop trailing ','
			String ids = sbId.toString();
			// With no rows the string stays empty and an empty string is copied.
			if(ids.endsWith(",")) ids = ids.substring(0, ids.length()-1);
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			clipboard.setContents(new StringSelection(ids), null);	
		});		
		this.getMenu("fileDetail").add(copyIds);	
		JMenuItem copyObsNights = new SphereMenuItem("Copy obs. nights");
		copyObsNights.addActionListener((e) -> {
			if(tableFiles == null) return;
			// The TreeSet drops duplicate nights and sorts them. Cells that fail to parse are
			// skipped after the stack trace is printed.
			Set<Date> obsNights = new TreeSet<Date>((d1, d2) -> d1.compareTo(d2));		// TreeSet allows ordering
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			if(tableFiles.getSelectedRowCount() > 0){							// SELECTION
				for (int i : tableFiles.getSelectedRows()) {																
					try {
						obsNights.add(dateFormat.parse((String)tableFiles.getValueAt(i, tableFiles.getColumn("Obs. night").getModelIndex())));
					} catch (ParseException parseException) {
						parseException.printStackTrace();
					}				
				}
			} else {																											// ALL
				for(int i = 0; i < tableFiles.getRowCount(); i++){
					try {
						obsNights.add(dateFormat.parse((String)tableFiles.getValueAt(i, tableFiles.getColumn("Obs. night").getModelIndex())));
					} catch (ParseException parseException) {
						parseException.printStackTrace();
					}
				}
			}
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			clipboard.setContents(new StringSelection(SphereUtils.dateListToLabel(obsNights)), null);	
		});		
		this.getMenu("fileDetail").add(copyObsNights);	
		JMenuItem copyObjects = new SphereMenuItem("Copy objects");
		copyObjects.addActionListener((e) -> {
			if(tableFiles == null) return;
			// A LinkedHashSet keeps the first-seen order and drops repeated names. Blank cells are
			// skipped.
			Set<String> objects = new LinkedHashSet<String>();
			if(tableFiles.getSelectedRowCount() > 0){							// SELECTION
				for (int i : tableFiles.getSelectedRows()) {																
					String object = (String)tableFiles.getValueAt(i, tableFiles.getColumn("Object").getModelIndex());
					if(SphereStringUtils.hasText(object)) {
						// replace internal commas by \, to match CSV requirements
						object = object.replace(",", "\\,");
						objects.add(object);
					}
				}
			} else {																				// ALL
				for(int i = 0; i < tableFiles.getRowCount(); i++){
					String object = (String)tableFiles.getValueAt(i, tableFiles.getColumn("Object").getModelIndex());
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
		loadPreviousElements.addActionListener((e) -> {
			// The offset moves by one page before the reload, and no bound is checked here.
			tableFilesOffset -= tableMaxElements;
			relaunchBrowseDir();
		});
		// The paging items start hidden.
		loadPreviousElements.setVisible(false);
		this.getMenu("fileDetail").add(loadPreviousElements);
		JMenuItem loadNextElements = new JMenuItem("Load next", SphereApp.getIcon("arrow_down"));
		loadNextElements.addActionListener((e) -> {
			tableFilesOffset += tableMaxElements;
			relaunchBrowseDir();
		});
		loadNextElements.setVisible(false);
		this.getMenu("fileDetail").add(loadNextElements);
		if(SphereAccessRights.getInstance().hasAccessRight("data", SphereAccessRights.AccessRight.selectAll)){
			JMenuItem loadAllElements = new JMenuItem("Load all", SphereApp.getIcon("arrow_refresh_small"));
			loadAllElements.addActionListener((e) -> {
				Integer oldTableMaxElements = tableMaxElements;
				// The -1 is in force only while relaunchBrowseDir runs and is restored right
				// after, so anything that reads tableMaxElements later sees the old limit again.
				tableMaxElements = -1;
				relaunchBrowseDir();
				tableMaxElements = oldTableMaxElements;		// TODO .setSelected()ou pas ?
			});
			loadAllElements.setVisible(false);
			this.getMenu("fileDetail").add(loadAllElements);	// TODO : add description
		}
		
		// Prepare download script, zip script if access rights are ok
		if(SphereAccessRights.getInstance().hasAccessRight("import", SphereAccessRights.AccessRight.select)){
			JMenuItem zipElements = new JMenuItem(this.getAction("SphereZipScriptDownloadAction"));
			// Swing notifies a button's action listeners last-added first, so this lambda runs
			// before the action itself and the ids it stores are in place when the action reads
			// them.
			zipElements.addActionListener((e) -> {
				List<Long> fileIds = new LinkedList<Long>();
				int[] selectedRows = tableFiles.getSelectedRows();
				for(Integer rowId : selectedRows){
					// Each ID cell is parsed as a Long, so a non-numeric ID throws
					// NumberFormatException and aborts the click.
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
			// This runs before the shared download action, so the "type" and "ids" stored here
			// decide what that action uses for this click.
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
		// The four export items share one action and differ only in the values stored here. "data"
		// is null for plain exports and the loaded row list for extended ones, and "selected_only"
		// separates selection from all rows.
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
			JTextField field = (JTextField)this.getMenu("updateDate").getProperty("textField");
			if(field != null) {
				// TODO : reject if closing (test with certain chars) 
				String format = "yyyy-MM-dd HH:mm:ss.S";
				DateFormat dateFormat = new SimpleDateFormat(format);			// CAUTION SimpleDateFormat not thread-safe
				// The pattern is 21 characters long. "S" prints milliseconds with one to three
				// digits, so output of up to 23 characters is cut to 21, keeping only the first
				// millisecond digit.
				String nowLabel = dateFormat.format(Calendar.getInstance().getTime()).substring(0, format.length());
				field.setText(nowLabel);
			}
		});
		this.getMenu("updateDate").add(updateDateNow);
 	}
	
	/**
	 * Replays the last submission so a paging change takes effect. keepOffset is set before
	 * dispatch so the reload keeps the new offset. An unknown or empty lastSubmitType does
	 * nothing.
	 */
	protected void relaunchBrowseDir(){
		keepOffset = true;		// keep current tableFilesOffset on relaunch
		lastBrowsedNode = null;	// force refresh even for the same selection
		// lastSubmitObject must be an ActionEvent, String or DefaultMutableTreeNode to match its
		// type tag, or the cast throws ClassCastException.
		if("filters".equals(lastSubmitType)){
			ActionEvent e = (ActionEvent)lastSubmitObject;		// TODO test this ! (tableFilesOffset overwritten ?)
			this.submitFilters(e);
		} else if("tree_path".equals(lastSubmitType)){
			String path = (String)lastSubmitObject;
			this.displayBrowseDetailDir(path);
		} else if ("tree_node".equals(lastSubmitType)){
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)lastSubmitObject;
			this.displayBrowseDetailDir(node);
		}
	}
	
}
