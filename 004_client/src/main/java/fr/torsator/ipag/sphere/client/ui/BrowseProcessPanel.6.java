package fr.torsator.ipag.sphere.client.ui;

import com.sun.jersey.api.client.ClientResponse;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.util.SphereAccessRights;
import fr.torsator.ipag.sphere.client.util.SphereUtils;
import fr.torsator.ipag.sphere.client.util.TableFactory;
import fr.torsator.ipag.sphere.client.worker.SphereWorker;
import fr.torsator.ipag.sphere.common.util.SphereStringUtils;
import fr.torsator.ipag.sphere.object.SimpleBean;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.table.DefaultTableModel;

@SuppressWarnings("serial")
public class BrowseProcessPanel extends SpherePanel {
	private JPanel browseDetail;
	private JTable tableProcess;
	private List<HashMap<String, String>> currentTableProcessList = new LinkedList<HashMap<String, String>>();
	private Map<String, String> tableProcessIds = new HashMap<String, String>();
	/**
	 * These are the minimum and maximum number of table rows used to size the scroll pane.
	 */
	private final static Integer tableProcessMinHeight = 1;
	private final static Integer tableProcessMaxHeight = 12;
	private JPanel browseProcessDetail;
	private JPanel browseProcessDetailPanel;
	private JPanel browseProcessDetailButtons;

	private String currentDisplayId = null;
	private ProcessDetail currentProcessDetail = null;
	private String forceFilter = null;

	private String sortOrder = "";
	private Integer toggleSortIndex = null;
	public JButton btnToTDB = null;
	private JButton btnProcessMonitor = null;

	public class ToTDBProcessWorker extends SphereWorker<SimpleBean, SimpleBean> {
		@Override
		public void done() {
			// Only OK and 500 produce a dialog. Any other status is only logged at debug level.
			if (this.clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
				JOptionPane.showMessageDialog(SphereApp.getFrame(), "Successfully added to TDB", "Validation info",
						JOptionPane.INFORMATION_MESSAGE);
			} else if (this.clientResponse.getStatus() == ClientResponse.Status.INTERNAL_SERVER_ERROR.getStatusCode()) {
				JOptionPane.showMessageDialog(SphereApp.getFrame(), "Unexpected exception has been raised from the server", "Validation Error", JOptionPane.ERROR_MESSAGE);
			} else {
				log.debug(this.clientResponse.getStatusInfo().getStatusCode() + ": " + this.clientResponse.getStatusInfo());
				log.debug(this.errorResponse);
			}
		}
	}

	class LiveProcessMonitorPlotWorker extends SphereWorker<SimpleBean, SimpleBean> {

		@Override
		public void done() {
			// The live plot request only triggers generation. On OK, the resulting plot is then
			// fetched through fetchProcessMonitor.
			if (this.clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
				fetchProcessMonitor();
			} else {
				log.debug("BrowseDataPanel.UpdateProcessMonitorPlotWorker: " + this.clientResponse.getStatusInfo().getStatusCode() + ": " + this.clientResponse.getStatusInfo());
				log.debug("BrowseDataPanel.UpdateProcessMonitorPlotWorker: " + this.errorResponse);
			}
		}
	}

	protected void initBrowseDetail() {
		Boolean showProgress = SphereAccessRights.getInstance().hasAccessRight("processProgression", SphereAccessRights.AccessRight.select);
		Boolean showPerformance = SphereAccessRights.getInstance().hasAccessRight("processPerformance", SphereAccessRights.AccessRight.select);
		JScrollPane tableProcessScroll = new JScrollPane();
		tableProcess = new TableFactory().
				column("ID", null, "-60,+100,60", TableFactory.ColumnType.LONG).
				column("Batch ID", null, "-10,+60", TableFactory.ColumnType.LONG).
				column("Process date", null, "-50,+120,120","datetimemn").
				column("Observation date", null, "=0").
				column("Obs. night", null, "-50,+90,90").
				column("Recipe", null, "-50,75").
				column("Version", null, "-10,+200,90", TableFactory.ColumnType.SMART).
				column("User", null, "-40,80").
				column("Prog. ID", null, "-25,+150,100").
				column("Reference", null, "-10,+300,200").
				column("Progress", null, showProgress?"=45":"=0","progress_bar","center").
				column("Performance ratio", null, showPerformance?"=45":"=0","performance","center").
				column("Status", null, "=45","sphere icon","center").
				column("Validation status", null, "=45","sphere icon","center").
				column("Standard", null, "=0","sphere icon","center").
				setMultipleSelectionMode().
				addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						if (SwingUtilities.isLeftMouseButton(e)) {
							displayBrowseDetailProcess(e);
						} else if (SwingUtilities.isRightMouseButton(e)) {
							getMenu("processDetail").show(e);
						}
					}
				}).
				tableDisplayLines(tableProcessMinHeight, tableProcessMaxHeight).
				initScrollTable(tableProcessScroll).createTable();

		ListSelectionModel selectionModel = tableProcess.getSelectionModel();
		// Every selection change refreshes the detail. Mouse clicks call
		// displayBrowseDetailProcess separately with the event.
		selectionModel.addListSelectionListener(e -> displayBrowseDetailProcess(false));

		// Fill in the sort options
		tableProcessIds.put("ID", "id");
		tableProcessIds.put("Batch ID", "batch_id");
		tableProcessIds.put("Process date", "start_time");
		tableProcessIds.put("Observation date", "observation_date");
		tableProcessIds.put("Obs. night", "observation_night");
		tableProcessIds.put("Recipe", "recipe_name");
		tableProcessIds.put("Version", "pipeline_version");
		tableProcessIds.put("User", "user_email");
		tableProcessIds.put("Status", "status");
		tableProcessIds.put("Prog. ID", "prog_id");
		tableProcessIds.put("Reference", "reference");
		tableProcessIds.put("Progress", "progress");
		tableProcessIds.put("Performance ratio", "ratio_perf");
		tableProcessIds.put("Validation status", "validation_status");
		tableProcessIds.put("Standard", "is_standard");
		tableProcessScroll.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				JScrollPane scrollPane = (JScrollPane) e.getSource();
				super.mouseReleased(e);
			}

			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				super.mouseWheelMoved(e);
			}
		});
		tableProcess.getRowSorter().addRowSorterListener(e -> {
			// While toggleSortIndex is set, sort events are ignored. This also swallows the event
			// raised by the toggleSortOrder call below.
			if (toggleSortIndex != null) {
				return;
			}
			String sort = null;
			// Only the first sort key whose column header has an entry in tableProcessIds is used.
			// Columns without an entry are skipped, and if none match, no reload happens.
			for (Object o1 : e.getSource().getSortKeys()) {
				RowSorter.SortKey sortKey = (RowSorter.SortKey) o1;
				sort = tableProcessIds.get(tableProcess.getColumnName(sortKey.getColumn()));
				if (sort == null) {
					continue;
				}
				if ("ASCENDING".equals(sortKey.getSortOrder().name())) {
					sort += " ASC";
				} else if ("DESCENDING".equals(sortKey.getSortOrder().name())) {
					sort += " DESC";
				}
				toggleSortIndex = sortKey.getColumn();
				// This flips the local sort order on the same column and fires another sorter
				// event, which the guard above ignores. The ordering that takes effect is the one
				// sent to the server through sortOrder.
				tableProcess.getRowSorter().toggleSortOrder(toggleSortIndex);
				break;
			}

			if (sort != null) {
				sortOrder = sort;
				relaunchBrowseDir();
			}
		});

		// browse process detail
		browseProcessDetail = new JPanel();
		browseProcessDetail.setLayout(new BorderLayout(0, 0));

		browseProcessDetailPanel = new JPanel();
		browseProcessDetail.add(browseProcessDetailPanel, BorderLayout.CENTER);
		browseProcessDetailPanel.setLayout(new BorderLayout());
		// With a forced filter, no placeholder is added, since the list is filled without user
		// input.
		if (!SphereStringUtils.hasText(forceFilter)) {
			browseProcessDetailPanel.add(new JLabel("Submit filters or make a selection in the tree to start browsing", JLabel.CENTER));
		}

		// Refresh if displaying a running process
		browseProcessDetailPanel.addAncestorListener(new AncestorListener() {
			@Override
			public void ancestorAdded(AncestorEvent event) {
				// When the panel is shown again, the refresh timer is restarted, but only for a
				// process still in one of these running states.
				if ((currentProcessDetail != null) && (Arrays.asList("started", "prepared", "submitted", "finishing").contains(currentProcessDetail.status))) {
					refreshProcessDetailTimer(currentProcessDetail.processId);
				}
			}

			@Override
			public void ancestorRemoved(AncestorEvent event) {

			}

			@Override
			public void ancestorMoved(AncestorEvent event) {

			}
		});

		// Process detail buttons
		browseProcessDetailButtons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		browseProcessDetail.add(browseProcessDetailButtons, BorderLayout.SOUTH);

		btnToTDB = new JButton("To TDB");
		btnToTDB.setIcon(SphereApp.getIcon("check"));
		btnToTDB.setVisible(false);
		btnToTDB.addActionListener(e -> {
			toTDB();
		});
		browseProcessDetailButtons.add(btnToTDB);

		JButton btnDownloadOutputs = new JButton(getAction("SphereFileDownloadAction"));
		btnDownloadOutputs.setText("Download output FITS");
		btnDownloadOutputs.setIcon(SphereApp.getIcon("page_white_stack"));
		btnDownloadOutputs.setEnabled(false);
		// Swing notifies the most recently added listener first. This lambda therefore runs before
		// the button's action and fills in file_id and file_name before the action reads them.
		btnDownloadOutputs.addActionListener(e -> {
			List<Long> fileIds = new LinkedList<>();

			// currentProcessDetail must be non-null here. File IDs from both output tables are
			// read by model index, so column reordering in the view does not matter.
			JTable outputTable = currentProcessDetail.outputTable.getTable();
			if (outputTable.getColumn("File ID") != null) {
				for (int i = 0; i < outputTable.getRowCount(); i++) {
					Object val = outputTable.getModel().getValueAt(i, outputTable.getColumn("File ID").getModelIndex());
					if (val != null) {
						fileIds.add(new Long(val.toString()));
					}
				}
			}

			JTable extraOutputTable = currentProcessDetail.extraOutputTable.getTable();
			if (extraOutputTable.getColumn("File ID") != null) {
				for (int i = 0; i < extraOutputTable.getRowCount(); i++) {
					Object val = extraOutputTable.getModel().getValueAt(i, extraOutputTable.getColumn("File ID").getModelIndex());
					if (val != null) {
						fileIds.add(new Long(val.toString()));
					}
				}
			}

			// IDs are sorted ascending before being turned into a label, so the same set of files
			// always yields the same label.
			Collections.sort(fileIds, Long::compareTo);

			Action action = ((JButton) e.getSource()).getAction();
			action.putValue("file_id", SphereUtils.idListToLabel(fileIds));
			action.putValue("file_name", "process_" + currentDisplayId + " out");
		});
		if (! SphereAccessRights.getInstance().hasAccessRight("fileDownloadOutputs", SphereAccessRights.AccessRight.select)) {
			btnDownloadOutputs.setVisible(false);
		}
		browseProcessDetailButtons.add(btnDownloadOutputs);

		JButton btnDownloadSof = new JButton(getAction("SphereProcessSofDownloadAction"));
		btnDownloadSof.setIcon(SphereApp.getIcon("page_white_gear"));
		btnDownloadSof.setEnabled(false);
		btnDownloadSof.addActionListener(e -> {
			Action action = ((JButton) e.getSource()).getAction();
			action.putValue("process_id", currentDisplayId);
		});
		browseProcessDetailButtons.add(btnDownloadSof);

		JButton btnCopyProcess = new JButton("Duplicate process");
		btnCopyProcess.setIcon(SphereApp.getIcon("validation/to_reprocess"));
		btnCopyProcess.addActionListener(e -> {
			// The "new_processing_of:" prefix plus the displayed process ID tells
			// LaunchRecipePanel to start from this process.
			new LaunchRecipePanel(desktopPane, "new_processing_of:" + currentDisplayId, true, true);
		});
		browseProcessDetailButtons.add(btnCopyProcess);

		btnProcessMonitor = new JButton(SphereApp.getIcon("chart_line"));
		btnProcessMonitor.setToolTipText("Live resource monitor");
		btnProcessMonitor.setVisible(false);
		btnProcessMonitor.addActionListener(e -> {
			loadLiveProcessMonitor();
		});
		browseProcessDetailButtons.add(btnProcessMonitor);

		JButton btnRefreshProcess = new JButton(SphereApp.getIcon("refresh"));
		btnRefreshProcess.setToolTipText("Refresh");
		btnRefreshProcess.setEnabled(false);
		btnRefreshProcess.addActionListener(e -> {
			reload();
		});
		browseProcessDetailButtons.add(btnRefreshProcess);

		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitPane.setLeftComponent(tableProcessScroll);
		splitPane.setRightComponent(browseProcessDetail);

		browseDetail.add(splitPane, BorderLayout.CENTER);
	}

	private void toTDB() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("process_id", currentDisplayId);
		SimpleBean sBean = new SimpleBean();
		sBean.setMap(map);
		new ToTDBProcessWorker()
				.setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/tdb/to_tdb")
				.getEntityAs(SimpleBean.class)
				.doPost(sBean).execute();
	}

	private void fetchProcessMonitor() {
		SimpleBean tBean = new SimpleBean();
		tBean.setString(currentDisplayId);
		new BrowseProcessMonitorPlotWorker()
				.setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/process/monitor_plot")
				.acceptMultipart()
				.getEntityAs(InputStream.class)
				.doPost(tBean).execute();
	}

	private void loadLiveProcessMonitor() {
		SimpleBean sBean = new SimpleBean();
		sBean.setString(currentDisplayId);
		new LiveProcessMonitorPlotWorker()
				.setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/process/live_monitor_plot")
				.getEntityAs(SimpleBean.class)
				.doPost(sBean).execute();
	}

	private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.S");

	protected void setBrowseDetailList(List<HashMap<String, String>> map) {
		DefaultTableModel model = (DefaultTableModel) tableProcess.getModel();
		// The table sits in a viewport inside the scroll pane, hence the two getParent calls. The
		// scroll pane must also be a direct child of the split pane for the cast at the end of
		// this method.
		JScrollPane tableProcessScroll = (JScrollPane) tableProcess.getParent().getParent();

		currentTableProcessList = map;
		model.setRowCount(0);

		for (HashMap<String, String> m : map) {
			String validationIcon = "validation/" + m.get("validation_status");
			// Every row must carry validation_status, because it is dereferenced without a null
			// check.
			if (m.get("validation_status").equals("to_validate")) {
				if ((m.get("waiting_producer_validation") != null) && (m.get("waiting_producer_validation").equals("true"))) {
					validationIcon = "validation/hourglass";
				}
			}
			String statusIcon = m.get("status");
			// Any output_status other than "full" replaces the plain status icon with
			// "process_output_<output_status>".
			if ((m.get("output_status") != null) && (!"full".equals(m.get("output_status")))) {
				statusIcon = "process_output_" + m.get("output_status");
			}

			Double progress = null;
			// Progress is elapsed milliseconds divided by estimated_duration, so the ratio is only
			// meaningful if estimated_duration is in milliseconds. For example, 30000 ms elapsed
			// against an estimate of 60000 gives 0.5. A run that overruns its estimate gives a
			// value above 1.
			if ((m.get("end_time") == null) && (SphereStringUtils.hasText(m.get("estimated_duration"))) && ("started".equals(m.get("status")))) {
				try {
					// current_time is parsed in ISO form, while start_time uses DATE_FORMAT with
					// one fractional-second digit. On a parse failure, the stack trace is printed
					// and the Progress cell stays empty.
					LocalDateTime currentTime = LocalDateTime.parse(m.get("current_time"));
					LocalDateTime startTime = LocalDateTime.parse(m.get("start_time"), DATE_FORMAT);
					long duration = ChronoUnit.MILLIS.between(startTime, currentTime);
					progress = Double.valueOf(duration) / Double.valueOf(m.get("estimated_duration"));
				} catch (DateTimeParseException e) {
					e.printStackTrace();
				}
			}

			model.addRow(new String[]{
					m.get("id"),
					m.get("batch_id"),
					m.get("start_time"),
					m.get("observation_date"),
					m.get("observation_night"),
					m.get("recipe_name"),
					m.get("pipeline_version"),
					m.get("user_display") != null ? m.get("user_display") : m.get("user_email"),
					m.get("prog_id"),
					m.get("reference"),
					progress != null ? progress.toString() : "",
					m.get("ratio_perf"),
					statusIcon,
					validationIcon,
					m.get("is_standard"),
			});
		}

		// An empty result is padded with blank rows up to tableProcessMinHeight, so the table
		// never shows zero rows.
		if (model.getRowCount() < tableProcessMinHeight) {
			model.setRowCount(tableProcessMinHeight);
		}

		// The visible row count is clamped to [tableProcessMinHeight, tableProcessMaxHeight], plus
		// a fixed 22 pixels. With a row height of 16 and 5 rows this is 22 + 80 = 102, and the
		// divider is placed at 103.
		int tHeight = 22 + tableProcess.getRowHeight() * Integer.min(tableProcessMaxHeight, Integer.max(tableProcessMinHeight, model.getRowCount()));
		tableProcessScroll.setMinimumSize(new Dimension(0, 22 + tableProcess.getRowHeight() * tableProcessMinHeight));
		tableProcessScroll.setMaximumSize(new Dimension(Integer.MAX_VALUE, tHeight));
		tableProcessScroll.setPreferredSize(new Dimension(0, tHeight));
		// This scrolls back to the top after the rows are replaced.
		tableProcess.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
		((JSplitPane) tableProcessScroll.getParent()).setDividerLocation(tHeight + 1);

		// The placeholder is shown only when no process is being displayed, so an open detail
		// survives a list refresh.
		if (currentDisplayId == null) {
			browseProcessDetailPanel.removeAll();
			browseProcessDetailPanel.add(new JLabel("Select a process to display its details", JLabel.CENTER));
		}
	}
}
