package fr.torsator.ipag.sphere.client.ui;
import com.sun.jersey.core.util.Base64;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.util.TableFactory;
import fr.torsator.ipag.sphere.client.util.TaskPaneFactory;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.BadLocationException;
import javax.swing.tree.DefaultMutableTreeNode;
import org.apache.commons.lang3.ObjectUtils;

public class BrowseDataPanel extends SpherePanel {

	/**
	 * The data browse modes. The data browser has two possible behaviors - 'browse' (opens as a data
	 * browser) and 'select' (browses and selects the input files for the custom data reduction
	 * task).
	 */
	public enum BrowseMode {
		browse, select
	};

	private JPanel browseDetail;
	private JTable tableFiles;
	private List<HashMap<String, String>> currentTableFilesList = new LinkedList<>();
	private Map<String, String> tableFilesIds = new HashMap<>();
	private JTable tableSelectedFiles = null;
	private static Integer tableFilesMinHeight = 1;
	private static Integer tableFilesMaxHeight = 12;
	private JPanel browseFileDetail;
	private JPanel browseFileDetailPanel;
	private JPanel browseFileDetailButtons;
	private DefaultMutableTreeNode lastBrowsedNode;
	private String currentDisplayId = null;
	private Map<String, String> forceFilter = null;
	private BrowseMode browseMode = BrowseMode.browse;
	private String sortOrder = "";
	private Integer toggleSortIndex = null;

	/**
	 * Every filter item must belong to a known task pane section. Otherwise this throws before any
	 * listener is attached.
	 */
	private void addFilterItem(FilterItem filterItem, Map<String, TaskPaneFactory> filterTaskPanes) {
		TaskPaneFactory taskPaneFactory = filterTaskPanes.get(filterItem.getSection());
		if (taskPaneFactory != null) {
			filterItem.register(taskPaneFactory);
		} else {
			throw new RuntimeException("Filter section not found: " + filterItem.getSection() + ".");
		}
		filterItem.addActionListener(e -> {
			submitFiltersDelay();
		});
		filterItem.addItemListener(e -> {
			submitFiltersDelay();
		});
		filterItem.addKeyListener(new KeyAdapter() {

			@Override
			public void keyTyped(KeyEvent e) {
				String text = String.valueOf(e.getKeyChar());
				// Characters the item's mask rejects are consumed, so they never reach the field.
				if (!filterItem.mask(text)) {
					e.consume();
				}
				super.keyTyped(e);
			}

			@Override
			public void keyReleased(KeyEvent e) {
				// Enter submits at once, bypassing the delayed submit.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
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

			// Only text that passes the item's validation triggers a delayed submit. Reading
			// 0..length of the same document cannot go out of range, so the exception is ignored.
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
		// Header names must match the keys in tableFilesIds and the getColumn lookups in
		// setBrowseDetailList. JTable.getColumn throws IllegalArgumentException for an unknown
		// name.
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
		// Selecting a row shows the details of the file whose ID is in the lead selected row.
		tableFiles.getSelectionModel().addListSelectionListener((e) -> {
			if (tableFiles.getSelectedRow() != -1 && (tableFiles.getColumn("ID") != null)) {
				doSelectRow(tableFiles, ((ListSelectionModel) e.getSource()).getLeadSelectionIndex());
				displayBrowseDetailFile((String) tableFiles.getValueAt(((ListSelectionModel) e.getSource()).getLeadSelectionIndex(), tableFiles.getColumn("ID").getModelIndex()));
			}
		});
		// This maps table headers to the server field names used to build sortOrder.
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
		// Sorting is done by the server, not locally: the first sort key whose header is in
		// tableFilesIds becomes sortOrder and the directory is browsed again. While
		// toggleSortIndex is set, sort events only clear lastBrowsedNode, so the toggleSortOrder
		// call below does not start a second query from its own event.
		tableFiles.getRowSorter().addRowSorterListener((e) -> {
			if (toggleSortIndex != null) {
				lastBrowsedNode = null;
				return;
			}
			String sort = null;
			// Columns missing from tableFilesIds, such as "Thumb", are skipped. With an UNSORTED
			// key, sort keeps the bare column id with no direction.
			for (Object sortKeyObject: e.getSource().getSortKeys()) {
				RowSorter.SortKey sortKey = (RowSorter.SortKey) sortKeyObject;
				sort = tableFilesIds.get(tableFiles.getColumnName(sortKey.getColumn()));
				if (sort == null) {
					continue;
				}
				// For example, sorting "RA" ascending gives "coord_ra ASC".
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
		// The start hint is shown only when no forced filter is set.
		if (forceFilter == null || forceFilter.isEmpty()) {
			browseFileDetailPanel.add(new JLabel("Submit filters or make a selection in the tree to start browsing", JLabel.CENTER));
		}
		browseFileDetailButtons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		browseFileDetail.add(browseFileDetailButtons, BorderLayout.SOUTH);
		if (browseMode.equals(BrowseMode.select)) {
			JButton btnSelectInputData = new JButton(getAction("SphereSelectInputFileAction"));
			btnSelectInputData.setIcon(SphereApp.getIcon("add"));
			// The command string carries this panel's identity, so the shared action can tell
			// which browser fired it.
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
		// The viewer and FITS buttons start disabled.
		JButton btnJS9 = new JButton(getAction("SphereJS9DisplayAction"));
		btnJS9.setText("View in JS9");
		btnJS9.setIcon(SphereApp.getIcon("image"));
		btnJS9.setEnabled(false);
		browseFileDetailButtons.add(btnJS9);
		// The DS9 button exists only when the remote X preference is on.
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


		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitPane.setLeftComponent(listsPanel);
		splitPane.setRightComponent(browseFileDetail);

		browseDetail.add(splitPane, BorderLayout.CENTER);
	}

	protected void setBrowseDetailList(List<HashMap<String, String>> mapList) {
		DefaultTableModel model = (DefaultTableModel) tableFiles.getModel();
		// This assumes the layout built in initBrowseDetail: table inside a viewport inside the
		// scroll pane, and the scroll pane inside listsPanel inside the split pane.
		JScrollPane tableFilesScroll = (JScrollPane) tableFiles.getParent().getParent();
		currentTableFilesList = mapList;

		// Resizing the model reuses the existing rows. The loop then overwrites every cell, so no
		// stale values remain.
		model.setRowCount(mapList.size());
		Integer rowIdx = 0;
		for (HashMap<String, String> m : mapList) {

			Icon thumbIco = null;
			// The thumbnail arrives as Base64 text and is decoded into image bytes.
			if (m.get("thumbnail") != null) {
				// Base64 decode text into byte array
				thumbIco = new ImageIcon(Base64.decode(m.get("thumbnail")));
			}
			// The user's display name is preferred when present; otherwise the email is shown.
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
		// An empty result still keeps one blank row, so the table and its scroll pane keep their
		// minimum height.
		if (model.getRowCount() < tableFilesMinHeight) {
			model.setRowCount(tableFilesMinHeight);
		}
		// The visible row count is clamped to [tableFilesMinHeight, tableFilesMaxHeight], plus 22
		// for the header. With a row height of 16 and 30 rows: 22 + 16 * 12 = 214, and the divider
		// goes to 215.
		int tHeight = 22 + tableFiles.getRowHeight() * Math.min(tableFilesMaxHeight,Math.max(tableFilesMinHeight, model.getRowCount()));
		tableFilesScroll.setMinimumSize(new Dimension(0, 22 + tableFiles.getRowHeight() * tableFilesMinHeight));
		tableFilesScroll.setMaximumSize(new Dimension(Integer.MAX_VALUE, tHeight));
		tableFilesScroll.setPreferredSize(new Dimension(0, tHeight));
		tableFiles.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
		((JSplitPane)tableFilesScroll.getParent().getParent()).setDividerLocation(tHeight+1);
		// The placeholder replaces the detail area only when no file is currently displayed.
		if (currentDisplayId == null) {
			browseFileDetailPanel.removeAll();
			browseFileDetailPanel.add(new JLabel("Select a data to display its details", JLabel.CENTER));
		}
	}

	protected void setSelectedFilesDetailList(List<HashMap<String, String>> map) {

		// A null list is treated as empty, which clears the table.
		if (map == null) {
			map = new ArrayList<>();
		}
		DefaultTableModel model = (DefaultTableModel) tableSelectedFiles.getModel();
		JScrollPane tableSelectedFilesScroll = (JScrollPane) tableSelectedFiles.getParent().getParent();
		model.setRowCount(0);
		for (HashMap<String, String> m : map) {
			// The array order must match the column order of tableSelectedFiles.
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
		// The same height clamp is used as for the files table.
		int tHeight = 22 + tableSelectedFiles.getRowHeight() * Math.min(tableFilesMaxHeight,Math.max(tableFilesMinHeight, model.getRowCount()));
		tableSelectedFilesScroll.setMinimumSize(new Dimension(0, 22 + tableSelectedFiles.getRowHeight() * tableFilesMinHeight));
		tableSelectedFilesScroll.setMaximumSize(new Dimension(Integer.MAX_VALUE, tHeight));
		tableSelectedFilesScroll.setPreferredSize(new Dimension(0, tHeight));
		// The divider is placed from the bottom: container height minus the table height minus 11.
		Container cont = tableSelectedFilesScroll.getParent();
		((JSplitPane)tableSelectedFilesScroll.getParent()).setDividerLocation(cont.getHeight()-(tHeight+10+1));
	}
}
