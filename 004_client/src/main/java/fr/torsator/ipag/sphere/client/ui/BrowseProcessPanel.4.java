package fr.torsator.ipag.sphere.client.ui;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.util.SphereAccessRights;
import fr.torsator.ipag.sphere.client.util.SphereUtils;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Panel that lists processes in a table and builds the context menus for process rows and file
 * entries.
 */
public class BrowseProcessPanel extends SpherePanel {
	private JTable tableProcess;
	/**
	 * Row data for the table. The "extended" export items pass it as "data"; the plain export
	 * items pass null.
	 */
	private List<HashMap<String, String>> currentTableProcessList = new LinkedList<HashMap<String, String>>();

	private DefaultMutableTreeNode lastBrowsedNode;
	private String currentDisplayId = null;

	private String lastSubmitType = "";
	private Object lastSubmitObject = null;

	/**
	 * Page size for browsing. "Load previous" and "Load next" move the offset by this amount.
	 * "Load all" sets it to -1 for a single relaunch.
	 */
	private Integer tableMaxElements = 1000;
	private Integer tableProcessOffset = 0;
	/**
	 * Both relaunch methods set this to true before they re-run the last submit.
	 */
	private Boolean keepOffset = false;

	/**
	 * Adds the menus of the class.
	 */
	protected void initMenus() {
		addMenu("processDetail");
		getAction("SphereProcessDetailAction").putValue("panel", desktopPane);
		getMenu("processDetail").add(getAction("SphereProcessDetailAction"));

		JMenuItem copyIds = new SphereMenuItem("Copy ids");
		copyIds.addActionListener((ActionEvent e) -> {
			if (tableProcess == null) {
				return;
			}
			StringBuilder sbId = new StringBuilder();
			// With no selection, every row in the table is copied.
			if (tableProcess.getSelectedRowCount() > 0) {
				for (int i : tableProcess.getSelectedRows()) {
					sbId.append(tableProcess.getValueAt(i, tableProcess.getColumn("ID").getModelIndex()));
					sbId.append(",");
				}
			} else {
				for (int i = 0; i < tableProcess.getRowCount(); i++) {
					sbId.append(tableProcess.getValueAt(i, tableProcess.getColumn("ID").getModelIndex()));
					sbId.append(",");
				}
			}
			String ids = sbId.toString();
			// Removes the trailing separator. Rows 5, 7 and 9 give "5,7,9"; a table with no rows
			// gives an empty string.
			if (ids.endsWith(",")) {
				ids = ids.substring(0, ids.length() - 1);
			}
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			clipboard.setContents(new StringSelection(ids), null);
		});
		getMenu("processDetail").add(copyIds);

		JMenuItem copyObsNights = new SphereMenuItem("Copy obs. nights");
		copyObsNights.addActionListener((ActionEvent e) -> {
			if (tableProcess == null) {
				return;
			}
			// The TreeSet sorts the nights and drops duplicates. Rows with nights A, B, A yield
			// two entries, A then B.
			Set<Date> obsNights = new TreeSet<>(Date::compareTo);
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			if (tableProcess.getSelectedRowCount() > 0) {
				for (int i : tableProcess.getSelectedRows()) {
					// A cell that does not parse as yyyy-MM-dd is skipped after its stack trace is
					// printed, and the other rows are still copied.
					try {
						obsNights.add(
								dateFormat.parse(
										(String) tableProcess.getValueAt(i, tableProcess.getColumn("Obs. night").getModelIndex())
								)
						);
					} catch (ParseException parseException) {
						parseException.printStackTrace();
					}
				}
			} else {
				for (int i = 0; i < tableProcess.getRowCount(); i++) {
					try {
						obsNights.add(
								dateFormat.parse(
										(String) tableProcess.getValueAt(i, tableProcess.getColumn("Obs. night").getModelIndex())
								)
						);
					} catch (ParseException parseException) {
						parseException.printStackTrace();
					}
				}
			}
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			clipboard.setContents(new StringSelection(SphereUtils.dateListToLabel(obsNights)), null);
		});
		getMenu("processDetail").add(copyObsNights);

		JMenuItem loadPreviousElements = new JMenuItem("Load previous", SphereApp.getIcon("arrow_up"));
		loadPreviousElements.addActionListener((ActionEvent e) -> {
			// This steps back one page, e.g. from offset 2000 to 1000 with the default size of
			// 1000.
			tableProcessOffset -= tableMaxElements;
			relaunchBrowseDir();
		});
		// The paging items start hidden.
		loadPreviousElements.setVisible(false);
		getMenu("processDetail").add(loadPreviousElements);

		JMenuItem loadNextElements = new JMenuItem("Load next", SphereApp.getIcon("arrow_down"));
		loadNextElements.addActionListener((ActionEvent e) -> {
			tableProcessOffset += tableMaxElements;
			relaunchBrowseDir();
		});
		loadNextElements.setVisible(false);
		getMenu("processDetail").add(loadNextElements);

		if (SphereAccessRights.getInstance().hasAccessRight("process", SphereAccessRights.AccessRight.selectAll)) {
			JMenuItem loadAllElements = new JMenuItem("Load all", SphereApp.getIcon("arrow_refresh_small"));
			loadAllElements.addActionListener((ActionEvent e) -> {
				// The old page size is put back as soon as relaunchBrowseDir returns, so only that
				// call sees -1.
				Integer oldTableMaxElements = tableMaxElements;
				tableMaxElements = -1;
				relaunchBrowseDir();
				tableMaxElements = oldTableMaxElements;
			});
			loadAllElements.setVisible(false);
			getMenu("processDetail").add(loadAllElements);
		}

		if (SphereAccessRights.getInstance().hasAccessRight("fileDownload", SphereAccessRights.AccessRight.select)) {
			JMenu downloadMenu = new JMenu("Download script");
			downloadMenu.setIcon(SphereApp.getIcon("package_go"));

			// The four download items share one Action from getAction. Swing notifies listeners
			// from the last one added to the first, so each lambda runs before the action itself.
			// It writes the action's parameters just before the action reads them.
			JMenuItem downloadScriptSelected = new JMenuItem(getAction("SphereDownloadScriptAction"));
			downloadScriptSelected.setText("Selected - full");
			downloadScriptSelected.addActionListener((ActionEvent e) -> {
				List<Long> processIds = new LinkedList<>();
				int[] selectedRows = tableProcess.getSelectedRows();
				for (int i : selectedRows) {
					// IDs are read through the table cell's toString, so any cell whose text
					// parses as a Long works. For example, "42" becomes 42L.
					Integer rowId = (Integer) i;
					processIds.add(new Long(
							tableProcess.getModel().getValueAt(rowId, tableProcess.getColumn("ID").getModelIndex()).toString()
					));
				}
				Action action = ((AbstractButton) e.getSource()).getAction();
				action.putValue("type", "process");
				action.putValue("outputs_only", false);
				action.putValue("ids", processIds);
			});
			downloadMenu.add(downloadScriptSelected);

			JMenuItem downloadScriptSelectedOutputs = new JMenuItem(getAction("SphereDownloadScriptAction"));
			downloadScriptSelectedOutputs.setText("Selected - outputs only");
			downloadScriptSelectedOutputs.addActionListener((ActionEvent e) -> {
				List<Long> processIds = new LinkedList<>();
				int[] selectedRows = tableProcess.getSelectedRows();
				for (int i : selectedRows) {
					Integer rowId = (Integer) i;
					processIds.add(new Long(
							tableProcess.getModel().getValueAt(rowId, tableProcess.getColumn("ID").getModelIndex()).toString()
					));
				}
				Action action = ((AbstractButton) e.getSource()).getAction();
				action.putValue("type", "process");
				action.putValue("outputs_only", true);
				action.putValue("ids", processIds);
			});
			downloadMenu.add(downloadScriptSelectedOutputs);

			JMenuItem downloadScriptAll = new JMenuItem(getAction("SphereDownloadScriptAction"));
			downloadScriptAll.setText("All displayed - full");
			downloadScriptAll.addActionListener((ActionEvent e) -> {
				List<Long> processIds = new LinkedList<>();
				for (int rowId = 0; rowId < tableProcess.getRowCount(); rowId++) {
					processIds.add(new Long(
							tableProcess.getModel().getValueAt(rowId, tableProcess.getColumn("ID").getModelIndex()).toString()
					));
				}
				Action action = ((AbstractButton) e.getSource()).getAction();
				action.putValue("type", "process");
				action.putValue("outputs_only", false);
				action.putValue("ids", processIds);
			});
			downloadMenu.add(downloadScriptAll);

			JMenuItem downloadScriptAllOutputs = new JMenuItem(getAction("SphereDownloadScriptAction"));
			downloadScriptAllOutputs.setText("All displayed - outputs only");
			downloadScriptAllOutputs.addActionListener((ActionEvent e) -> {
				List<Long> processIds = new LinkedList<>();
				for (int rowId = 0; rowId < tableProcess.getRowCount(); rowId++) {
					processIds.add(new Long(
							tableProcess.getModel().getValueAt(rowId, tableProcess.getColumn("ID").getModelIndex()).toString()
					));
				}
				Action action = ((AbstractButton) e.getSource()).getAction();
				action.putValue("type", "process");
				action.putValue("outputs_only", true);
				action.putValue("ids", processIds);
			});
			downloadMenu.add(downloadScriptAllOutputs);

			getMenu("processDetail").add(downloadMenu);
		}

		JMenu exportTableMenu = new JMenu("Export table");
		exportTableMenu.setIcon(SphereApp.getIcon("table_go"));

		// The export items also share one Action. "selected_only" and "data" are the only values
		// that differ between them.
		JMenuItem exportTableSelected = new JMenuItem(getAction("SphereExportTableAction"));
		exportTableSelected.setText("Selected");
		exportTableSelected.addActionListener((ActionEvent e) -> {
			Action action = ((AbstractButton) e.getSource()).getAction();
			action.putValue("table", tableProcess);
			action.putValue("data", null);
			action.putValue("table_id", "ID");
			action.putValue("data_id", "id");
			action.putValue("table_type", "process_list");
			action.putValue("export_type", "csv");
			action.putValue("selected_only", true);
			action.putValue("columns", null);
		});
		exportTableMenu.add(exportTableSelected);

		JMenuItem exportTableSelectedExtended = new JMenuItem(getAction("SphereExportTableAction"));
		exportTableSelectedExtended.setText("Selected - extended");
		exportTableSelectedExtended.addActionListener((ActionEvent e) -> {
			Action action = ((AbstractButton) e.getSource()).getAction();
			action.putValue("table", tableProcess);
			action.putValue("data", currentTableProcessList);
			action.putValue("table_id", "ID");
			action.putValue("data_id", "id");
			action.putValue("table_type", "process_list");
			action.putValue("export_type", "csv");
			action.putValue("selected_only", true);
			action.putValue("columns", null);
		});
		exportTableMenu.add(exportTableSelectedExtended);

		JMenuItem exportTableAll = new JMenuItem(getAction("SphereExportTableAction"));
		exportTableAll.setText("All displayed");
		exportTableAll.addActionListener((ActionEvent e) -> {
			Action action = ((AbstractButton) e.getSource()).getAction();
			action.putValue("table", tableProcess);
			action.putValue("data", null);
			action.putValue("table_id", "ID");
			action.putValue("data_id", "id");
			action.putValue("table_type", "process_list");
			action.putValue("export_type", "csv");
			action.putValue("selected_only", false);
			action.putValue("columns", null);
		});
		exportTableMenu.add(exportTableAll);

		JMenuItem exportTableAllExtended = new JMenuItem(getAction("SphereExportTableAction"));
		exportTableAllExtended.setText("All displayed - extended");
		exportTableAllExtended.addActionListener((ActionEvent e) -> {
			Action action = ((AbstractButton) e.getSource()).getAction();
			action.putValue("table", tableProcess);
			action.putValue("data", currentTableProcessList);
			action.putValue("table_id", "ID");
			action.putValue("data_id", "id");
			action.putValue("table_type", "process_list");
			action.putValue("export_type", "csv");
			action.putValue("selected_only", false);
			action.putValue("columns", null);
		});
		exportTableMenu.add(exportTableAllExtended);

		getMenu("processDetail").add(exportTableMenu);

		JMenuItem downloadLogsItem = new JMenuItem(getAction("SphereDownloadLogsAction"));
		downloadLogsItem.setText("Download logs");
		downloadLogsItem.addActionListener((ActionEvent e) -> {
			List<Long> processIds = new LinkedList<>();
			int[] selectedRows = tableProcess.getSelectedRows();
			for (int i : selectedRows) {
				Integer rowId = (Integer) i;
				processIds.add(new Long(
						tableProcess.getModel().getValueAt(rowId, tableProcess.getColumn("ID").getModelIndex()).toString()
				));
			}
			// At least one row must be selected, since get(0) fails on an empty list. The label
			// uses the first and last IDs in selection order, not the min and max. Selecting 12,
			// 15 and 20 gives "process_logs_12-20.zip"; selecting only 12 gives
			// "process_logs_12.zip".
			String processIdsLabel = processIds.get(0).toString();
			if (!processIds.get(0).equals(processIds.get(processIds.size() - 1))) {
				processIdsLabel += "-" + processIds.get(processIds.size() - 1);
			}
			Action action = ((AbstractButton) e.getSource()).getAction();
			action.putValue("ids", processIds);
			action.putValue("file_name", "process_logs_" + processIdsLabel + ".zip");
		});
		getMenu("processDetail").add(downloadLogsItem);


		addMenu("fileDetail");

		getAction("SphereDataDetailAction").putValue("panel", desktopPane);
		getMenu("fileDetail").add(getAction("SphereDataDetailAction"));

		JMenuItem fitsDetailMenuItem = new JMenuItem("Show FITS details");
		fitsDetailMenuItem.addActionListener((ActionEvent e) -> displayBrowseFitsDetailFile(e.getActionCommand(), true));
		getMenu("fileDetail").add(fitsDetailMenuItem);

		JMenuItem fitsFullDetailMenuItem = new JMenuItem("Show FITS full details");
		fitsFullDetailMenuItem.addActionListener((ActionEvent e) -> displayBrowseFitsDetailFile(e.getActionCommand(), false));
		getMenu("fileDetail").add(fitsFullDetailMenuItem);

		JMenuItem fileDownloadItem = getMenu("fileDetail").add(getAction("SphereFileDownloadAction"));
		fileDownloadItem.setText("Save as...");
		fileDownloadItem.setIcon(SphereApp.getIcon("disk"));
		// Without the right, the item is hidden rather than left out, so it still holds its menu
		// position.
		if (!SphereAccessRights.getInstance().hasAccessRight("fileDirectDownload", SphereAccessRights.AccessRight.select)) {
			fileDownloadItem.setVisible(false);
		}

		JMenuItem js9ViewMenuItem = getMenu("fileDetail").add(getAction("SphereJS9DisplayAction"));
		js9ViewMenuItem.setText("View in JS9");
		js9ViewMenuItem.setIcon(SphereApp.getIcon("image"));
		getAction("SphereJS9DisplayAction").putValue("file_id", currentDisplayId);

		if (Preferences.getInstance().getPreferenceAsBoolean("sphere.remote_x.use")) {
			JMenuItem remoteDs9CubeMenuItem = getMenu("fileDetail").add(getAction("SphereRemoteXLaunchAction"));
			remoteDs9CubeMenuItem.setText("View in remote DS9");
			remoteDs9CubeMenuItem.setIcon(SphereApp.getIcon("image"));
			// Both remote DS9 items share one Action. The action command is the only thing that
			// tells them apart.
			remoteDs9CubeMenuItem.setActionCommand("ds9");

			JMenuItem remoteDs9FrameMenuItem = getMenu("fileDetail").add(getAction("SphereRemoteXLaunchAction"));
			remoteDs9FrameMenuItem.setText("View in remote DS9 multi-frame");
			remoteDs9FrameMenuItem.setActionCommand("ds9 -multiframe");
		}
	}

	/**
	 * Re-runs the last submit. For a tree path or a tree node, the remembered node is cleared
	 * first. An unknown or empty lastSubmitType runs nothing, but keepOffset is still set.
	 */
	protected void relaunchBrowseDir() {
		keepOffset = true;
		if ("filters".equals(lastSubmitType)) {
			submitFilters();
		} else if ("tree_path".equals(lastSubmitType)) {
			// lastSubmitObject must be a String when the type is "tree_path" and a
			// DefaultMutableTreeNode when it is "tree_node"; otherwise the cast throws.
			String path = (String) lastSubmitObject;
			lastBrowsedNode = null;
			displayBrowseDetailDir(path);
		} else if ("tree_node".equals(lastSubmitType)) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) lastSubmitObject;
			lastBrowsedNode = null;
			displayBrowseDetailDir(node);
		}
	}

	/**
	 * Same dispatch as relaunchBrowseDir, except that lastBrowsedNode is kept and submitFilters is
	 * called with false.
	 */
	protected void relaunchBrowseDirSoft() {
		keepOffset = true;
		if ("filters".equals(lastSubmitType)) {
			submitFilters(false);
		} else if ("tree_path".equals(lastSubmitType)) {
			String path = (String) lastSubmitObject;
			displayBrowseDetailDir(path);
		} else if ("tree_node".equals(lastSubmitType)) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) lastSubmitObject;
			displayBrowseDetailDir(node);
		}
	}


}
