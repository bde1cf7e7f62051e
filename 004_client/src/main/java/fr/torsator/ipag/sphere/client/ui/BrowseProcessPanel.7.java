package fr.torsator.ipag.sphere.client.ui;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.ui.validation.ProcessManagementButtonPanel;
import fr.torsator.ipag.sphere.client.util.SphereAccessRights;
import fr.torsator.ipag.sphere.client.util.SphereUtils;
import fr.torsator.ipag.sphere.client.util.TableFactory;
import fr.torsator.ipag.sphere.client.util.TaskPaneFactory;
import fr.torsator.ipag.sphere.common.util.SphereStringUtils;
import fr.torsator.ipag.sphere.object.SimpleBean;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.JTextComponent;
import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.JXTaskPaneContainer;
import org.jdesktop.swingx.VerticalLayout;

/**
 * Panel showing the details of one process, built from server response beans and refreshable in
 * place.
 */
public class BrowseProcessPanel extends SpherePanel{

	private final AdminPanel.LogTextArea logArea;
	private JPanel browseProcessDetailPanel;
	private JPanel browseProcessDetailButtons;
	private String currentDisplayId = null;
	private ProcessDetail currentProcessDetail = null;
	/**
	 * Maps workspace id to name for the displayed process. It is read by the TDB check.
	 */
	public Map<Long, String> currentProcessWorkspaces = new HashMap<Long, String>();
	public String currentProcessRecipe = null;
	public JButton btnToTDB = null;
	private JPanel processMonitorPlot = null;
	private JButton btnProcessMonitor = null;

	/**
	 * Holds the panes, tables and text areas from the first build so a refresh can update them
	 * without rebuilding the view.
	 */
	public class ProcessDetail{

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
	 * the browseProcessDetailPanel composition
	 * @param response the response beans describing the process
	 * @param refresh = true if the function is called to refresh the existing displayed panel
	 */
	private void setBrowseDetailPanel(List<SimpleBean> response, Boolean refresh){

		// A null refresh flag means a full build.
		if (refresh == null){
			refresh = false;
		}

		// A full build clears the panel and starts a new detail holder and workspace map.
		if (refresh == false){
			browseProcessDetailPanel.removeAll();
			this.currentDisplayId = null;
			currentProcessWorkspaces = new HashMap<Long, String>();
			currentProcessDetail = new ProcessDetail();
		}

		// All buttons in the button bar are enabled again before their state is recomputed for
		// this process.
		for (Component c : this.browseProcessDetailButtons.getComponents()){
			if (c instanceof JButton){
				c.setEnabled(true);
			}
		}

		// Developers and admins see the work id and grid job id.
		Boolean isAdmin = Arrays.asList(SphereAccessRights.UserRole.dev,SphereAccessRights.UserRole.admin)
				.contains(SphereAccessRights.getInstance().getUserRole());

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

		// Only a full build shows the new container. On a refresh everything added to
		// taskPaneContainer below is discarded, and only the copies into currentProcessDetail
		// reach the screen.
		if (refresh == false) {
			browseProcessDetailPanel.add(taskPaneContainerScroll, BorderLayout.CENTER);
		}

		Boolean useValidation = false;
		Boolean isGrid = false;
		Boolean isTemporary = false;

		// One listener is shared by the raw input, reduced input, output and extra output tables.
		// Each of those tables must define the headers File ID, Directory, File name, File size,
		// Status and Ext. n°, because getColumn fails on a missing header. Directory and Ext. n°
		// have width "=0", so they are hidden but their values are still read here.
		MouseListener fileMouseListener = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				JTable table =(JTable) e.getSource();
				Object fileId = table.getValueAt(table.rowAtPoint(e.getPoint()), table.getColumn("File ID").getModelIndex());
				String filePath = table.getValueAt(table.rowAtPoint(e.getPoint()), table.getColumn("Directory").getModelIndex()) + "/"
						+ table.getValueAt(table.rowAtPoint(e.getPoint()), table.getColumn("File name").getModelIndex());
				String fileName = (String) table.getValueAt(table.rowAtPoint(e.getPoint()), table.getColumn("File name").getModelIndex());
				String fileSize = (String) table.getValueAt(table.rowAtPoint(e.getPoint()), table.getColumn("File size").getModelIndex());

				Boolean fileExists = table.getValueAt(table.rowAtPoint(e.getPoint()), table.getColumn("Status").getModelIndex()).toString().equals("exists");
				Boolean fileBad = table.getValueAt(table.rowAtPoint(e.getPoint()), table.getColumn("Status").getModelIndex()).toString().equals("bad");
				// Ext. n° must hold a number. Two or more extensions mark the file as a cube, and
				// the remote display command then gets the "-mecube " prefix.
				Double extNb = Double.parseDouble( table.getValueAt(table.rowAtPoint(e.getPoint()), table.getColumn("Ext. n°").getModelIndex()).toString() );
				Boolean dataCube = extNb >= 2;

				// A file whose status is neither exists nor bad keeps only the data detail action.
				// Download, remote display, JS9 display and the FITS menu entries are cleared so
				// they cannot act on the previously clicked file.
				if (!fileExists && !fileBad){

					getAction("SphereDataDetailAction").putValue("data_id", fileId);

					getAction("SphereFileDownloadAction").putValue("file_id", null);
					getAction("SphereFileDownloadAction").putValue("file_name", null);

					getAction("SphereRemoteXLaunchAction").putValue("commandParam", null);

					getAction("SphereJS9DisplayAction").putValue("file_id", null);
					getAction("SphereJS9DisplayAction").putValue("file_size", null);

					getMenu("fileDetail").findItem("Show FITS details").setActionCommand("");

					getMenu("fileDetail").findItem("Show FITS full details").setActionCommand("");
				}
				else {

					getAction("SphereDataDetailAction").putValue("data_id", fileId);

					getAction("SphereFileDownloadAction").putValue("file_id", fileId);
					getAction("SphereFileDownloadAction").putValue("file_name", fileName);

					getAction("SphereRemoteXLaunchAction").putValue("commandParam", (dataCube ? "-mecube " : "")+filePath);

					getAction("SphereJS9DisplayAction").putValue("file_id", fileId);
					getAction("SphereJS9DisplayAction").putValue("file_size", fileSize);

					getMenu("fileDetail").findItem("Show FITS details").setActionCommand(filePath);

					getMenu("fileDetail").findItem("Show FITS full details").setActionCommand(filePath);
				}

				// The action values above are set on every click, so the right-click menu and the
				// double-click detail both see the row that was just clicked.
				if(SwingUtilities.isRightMouseButton(e))
				{
					getMenu("fileDetail").show(e);
				}
				else if(e.getClickCount() == 2)
				{
					getAction("SphereDataDetailAction").actionPerformed(null);
				}
			}
		};

		JXTaskPane processMonitorTaskPane = null;

		for (final SimpleBean sBean : response) {
			// Beans are dispatched by their tag, and panes appear in the order of the response.
			if (sBean.getString().equals("info")) {

				// Info
				Map<String, String> values = sBean.getMap();
				// An info bean without a map is skipped, and the process id, recipe and status
				// stay as they were.
				if (values == null){
					continue;
				}

				currentDisplayId = (String)values.get("id");
				currentProcessRecipe = (String)values.get("recipe_name");

				isGrid = "true".equals(values.get("is_grid_launcher"));
				useValidation = "true".equals(values.get("need_validation"));
				isTemporary = "temporary".equals(values.get("validation_status"));

				// Only these running states schedule a refresh of this process.
				if (Arrays.asList("started", "prepared", "submitted", "finishing").contains(values.get("status"))){
					refreshProcessDetailTimer(new Long(values.get("id")));
				}

				// Non-grid processes get no monitor plot, and the monitor button is hidden.
				if (!isGrid){
					processMonitorPlot = null;
					btnProcessMonitor.setVisible(false);
				}
				else {
					processMonitorPlot = new JPanel();
					processMonitorPlot.setBorder(new EmptyBorder(0, 0, 0, 0));

					btnProcessMonitor.setVisible("started".equals(values.get("status")));
				}

				if (SphereAccessRights.getInstance().hasAccessRight("processMonitor", SphereAccessRights.AccessRight.select)){
					fetchProcessMonitor();
				}

				String user = null;
				// The user is shown by display name, else by email, else left empty.
				if (SphereStringUtils.hasText((String)sBean.getMap().get("user_display"))) {
					user = (String)sBean.getMap().get("user_display");
				}
				else if (SphereStringUtils.hasText((String)sBean.getMap().get("user_email"))) {
					user = (String)sBean.getMap().get("user_email");
				}

				userLogin = (String)sBean.getMap().get("user_login");

				String duration = null;

				// A stored duration of 00:00:00 counts as no duration. A started process then
				// shows its running duration.
				if (SphereStringUtils.hasText(values.get("duration")) && !values.get("duration").equals("00:00:00") ) {
					duration = values.get("duration");
				}
				else if ("started".equals(values.get("status"))) {
					duration = values.get("current_duration");
				}

				String customFrameTypes = "";
				if (SphereStringUtils.hasText(values.get("custom_frame_types"))) {
					// Expects pairs like "A:B,C:D" and produces "A as B, C as D". The trailing ",
					// " is removed afterwards. Every item must contain a colon, or fts[1] is out
					// of bounds.
					for (String cft : (values.get("custom_frame_types")).split(",")){
						String[] fts = cft.split(":");
						customFrameTypes += fts[0] + " as " + fts[1] + ", ";
					}
					customFrameTypes = customFrameTypes.replaceAll(", $", "");
				}

				currentExecutionStatut = (values.get("status"));
				currentValidationStatus = (values.get("validation_status"));
				previousExecutionStatut = (values.get("previous_status"));
				previousValidationStatus = (values.get("previous_validation_status"));

				String outputStatus = values.get("output_status");
				// A full output status is not shown; skipEmpty drops the row.
				if ("full".equals(outputStatus)){
					outputStatus = null;
				}

				String workflowLabel = null;
				if (SphereStringUtils.hasText(values.get("workflow_name"))){
					workflowLabel = values.get("workflow_name") + " (" + values.get("workflow_type") + ")";
				}

				Double performanceRatio = null;
				JLabel performanceLabel = null;
				if (SphereStringUtils.hasText(values.get("ratio_perf"))){

					performanceRatio = Double.valueOf(values.get("ratio_perf"));
					// Rounds to one decimal for the label (1.37 becomes 1.4). The icon copy is
					// then clamped to 0..1 and scaled to 0..10. Because it stays a double, the
					// icon name ends in forms like "10.0" or "9.0".
					performanceRatio = (double)Math.round(performanceRatio * 10) / 10;

					Double decPerformanceRatio = performanceRatio;

					if (decPerformanceRatio < 0){
						decPerformanceRatio = 0.0;
					}
					else if (performanceRatio > 1.0){
						decPerformanceRatio = 1.0;
					}

					decPerformanceRatio = (double)Math.round(decPerformanceRatio * 10);
					String performanceIcon = "progress/performance_dot_"+decPerformanceRatio;

					performanceLabel = TaskPaneFactory.iconLabelFactory(performanceIcon, performanceRatio != null ? performanceRatio.toString() : null);
				}

				Double progress = null;
				String estimateDuration = null;
				JLabel progressLabel = null;
				if (SphereStringUtils.hasText(values.get("estimated_duration"))){
					estimateDuration = SphereUtils.timeLabel(Long.valueOf(values.get("estimated_duration")));
				}

				if (SphereStringUtils.hasText(values.get("estimated_duration")) && SphereStringUtils.hasText(duration)){

					// Elapsed time is divided by estimated_duration as if both were in
					// milliseconds. Example: a duration of 00:30:00 is 1,800,000 ms; with an
					// estimate of 3,600,000 this gives 50%, and the icon is progress_icon_5. The
					// icon index is capped at 110%, so it never exceeds 11. An estimate of 0 gives
					// Infinity, and the label text is replaced by "inf. %".
					progress = (double)SphereUtils.sqlTimeToMillis(duration) / (double)Double.valueOf(values.get("estimated_duration"))*100.0;

					String progressIcon = "progress/progress_icon_"+Math.round(Math.min(progress,110.0)/10);
					progressLabel = TaskPaneFactory.iconLabelFactory(progressIcon, Math.round(progress) + "%");

					if (Double.isInfinite(progress)){
						progressLabel.setText("inf. %");
					}

					Long estimatedTime = Long.valueOf(values.get("estimated_duration"));
					Long elapsedTime = SphereUtils.sqlTimeToMillis(duration);

					// An elapsed time equal to the estimate falls into the overtime branch and
					// shows a zero overtime.
					if (estimatedTime > elapsedTime){

						Long remainingTime = estimatedTime - elapsedTime;

						if ("started".equals(values.get("status"))) {
							estimateDuration += " (" + SphereUtils.timeLabel(remainingTime)+" remaining)";
						}
						else {
							estimateDuration += " (" + SphereUtils.timeLabel(remainingTime)+" faster)";
						}
					}
					else {
						Long remainingTime = elapsedTime - estimatedTime;
						estimateDuration += " (" + SphereUtils.timeLabel(remainingTime)+" overtime)";
					}
				}

				// A process that is no longer started is shown at no less than 100% even if it ran
				// faster than its estimate. The icon and label are rebuilt from the raised value.
				if (!"started".equals(values.get("status")) && progress != null) {
					if (progress < 100.0){
						progress = 100.0;
					}
					String progressIcon = "progress/progress_icon_"+Math.round(Math.min(progress,110.0)/10);
					progressLabel = TaskPaneFactory.iconLabelFactory(progressIcon, Math.round(progress) + "%");

					if (Double.isInfinite(progress)){
						progressLabel.setText("inf. %");
					}
				}

				String serverLabel = values.get("server_name");
				serverLabel += " (" + values.get("launcher_label") + ")";

				// skipEmpty drops rows whose value is empty. The idents set here are looked up
				// later by getData (duration, estimation) and by updateDataFields on refresh.
				// is_standard and need_validation must be present, because equals is called on
				// them directly.
				TaskPaneFactory infoTaskPaneFactory = new TaskPaneFactory()
						.title("Info").icon(SphereApp.getIcon("information")).labelWidth(150).collapsed(false).skipEmpty()
						.add("Process Id", values.get("id")).setIdent("process_id")
						.add("", values.get("is_standard").equals("true") ? "This is a standard reduction" : null).setIdent("is_standard")
						.add("Work id", isAdmin ? values.get("uuid") : null).setIdent("uuid")
						.add("Reference", SphereStringUtils.hasText(values.get("reference")) ? new JLabel(values.get("reference")) : null).setIdent("reference")
						.add("Status", TaskPaneFactory.iconLabelFactory(values.get("status"))).setIdent("status")
						.add("Validation status", values.get("need_validation").equals("true") ?
								TaskPaneFactory.iconLabelFactory("validation/" + (String)values.get("validation_status"),
										!SphereStringUtils.hasText(values.get("reprocess_ids")) ? SphereUtils.enumToLabel(values.get("validation_status")) :
										"Reprocessed by "+ (String)values.get("reprocess_ids")) : null).setIdent("validation_status")
						.add("", SphereStringUtils.hasText(values.get("waiting_producer_validation")) && values.get("waiting_producer_validation").equals("true") ?
								"Waiting for data producer validation" : null).setIdent("waiting_validation")
						.add("", SphereStringUtils.hasText(values.get("parent_process_id")) ?
								TaskPaneFactory.iconLabelFactory("validation/reprocess", "Reprocess of " + (String)values.get("parent_process_id")) : null).setIdent("reprocess_status")
						.add("Ouputs status", SphereStringUtils.hasText(outputStatus) ? TaskPaneFactory.iconLabelFactory("process_output_" + outputStatus, SphereUtils.enumToLabel(outputStatus)) : null)
						.add("Start", values.get("start_time")).setIdent("start")
						.add("End", values.get("end_time")).setIdent("end")
						.add("Duration", SphereUtils.timeLabel(duration)).setIdent("duration")
						.add("Estimated duration", estimateDuration).setIdent("estimation")
						.add("Progress", progressLabel).setIdent("progress")
						.add("Performance", performanceLabel).setIdent("performance")
						.add("Server", serverLabel).setIdent("server_name").addConditionalSeparator(values.get("job_id") != null)
						.add("Grid job id", isAdmin ? values.get("job_id") : null).setIdent("job_id")
						.add("Grid status", values.get("grid_status")).setIdent("grid_status")
						.add("Grid scheduled start", values.get("grid_start_time") == null ? values.get("grid_scheduled_start") : null).setIdent("grid_scheduled_start")
						.add("Grid start", values.get("grid_start_time")).setIdent("grid_start_time")
						.add("Grid end", values.get("grid_stop_time")).setIdent("grid_stop_time").addSeparator()
						.add("Observation night", values.get("observation_night")).setIdent("observation_night")
						.add("Observation date", values.get("observation_date")).setIdent("observation_date")
						.add("Observation ID", values.get("observation_id")).setIdent("observation_id")
						.add("Program ID", values.get("prog_id")).setIdent("prog_id")
						.add("Recipe name", values.get("recipe_name")).setIdent("recipe_name")
						.add("Pipeline version", values.get("pipeline_version")).setIdent("pipeline_version")
						.add("Data consumers", SphereStringUtils.hasText(values.get("consumers_nb")) ?
								 !(values.get("consumers_nb")).equals("0") ? values.get("consumers_nb"): null : null).setIdent("consumers_nb")
						.add("Batch Id", values.get("batch_id"))
						.add("Workflow", workflowLabel)
						.add("Preset", values.get("preset_name")).setIdent("preset_name")
						.add("User", new JLabel(user)).setIdent("user")
						.add("Override frame types", customFrameTypes).setIdent("custom_frame_types");

				final JPanel infosPanel = infoTaskPaneFactory.createTaskPanel();
				taskPaneContainer.add(infosPanel);

				currentProcessDetail.processId = new Long(values.get("id"));
				currentProcessDetail.status = values.get("status");

				// On a refresh only the field values of the first factory are updated. The new
				// infosPanel added above is not shown.
				if (refresh) {
					currentProcessDetail.infos.updateDataFields(infoTaskPaneFactory);
				}
				else {

					currentProcessDetail.infos = infoTaskPaneFactory;
					currentProcessDetail.infosPanel = infosPanel;

					// The duration timer is started only on a full build of a started process. It
					// needs the duration row, which skipEmpty omits when no duration is known.
					if ("started".equals(values.get("status"))
							&& infoTaskPaneFactory.getData("duration") != null
							&& infoTaskPaneFactory.getData("duration").getFields() != null
							&& !infoTaskPaneFactory.getData("duration").getFields().isEmpty()){

						final JTextComponent durationField = (JTextComponent)infoTaskPaneFactory.getData("duration").getFields().get(0);
						JTextComponent estimationField = null;

						if (infoTaskPaneFactory.getData("estimation") != null
								&& infoTaskPaneFactory.getData("estimation").getFields() != null
								&& !infoTaskPaneFactory.getData("estimation").getFields().isEmpty()){

							estimationField = (JTextComponent)infoTaskPaneFactory.getData("estimation").getFields().get(0);
						}

						updateDurationTimer(durationField,estimationField);
					}
				}

				// Holds the displayed labels under the same keys as updateFields (reference,
				// status, user). Both maps are handed to launchUpdateProcess together.
				Map<String, Component> infoFields = new LinkedHashMap<String, Component>();
				infoFields.put("reference", (JLabel)infoTaskPaneFactory.findData("Reference").getInfo());
				infoFields.put("status", (JLabel)infoTaskPaneFactory.findData("Status").getInfo());
				infoFields.put("user", (JLabel)infoTaskPaneFactory.findData("User").getInfo());

				Map<String, Component> updateFields = new LinkedHashMap<String, Component>();
				updateFields.put("reference", new JTextField((String)sBean.getMap().get("reference")));
				updateFields.get("reference").setPreferredSize(new Dimension(450, 26));
				updateFields.get("reference").setMinimumSize(new Dimension(450, 26));
				updateFields.get("reference").setMaximumSize(new Dimension(450, 26));

				updateFields.put("status", new SphereComboBox("process_status", false).setWidth(150).setDefaultItem((String)sBean.getMap().get("status")).setAutoIcon().populate());

				Long userId = SphereStringUtils.hasText((String)sBean.getMap().get("user_id")) ? Long.valueOf((String)sBean.getMap().get("user_id")) : null;
				updateFields.put("user", new SphereComboBox("data_update_user", true).setDefaultItem(userId, user).populate());

				TaskPaneFactory updateInfoTaskPaneFactory = new TaskPaneFactory()
						.title("Admin").icon(SphereApp.getIcon("database_edit")).labelWidth(150).collapsed(true).skipEmpty().defaultRegion()
						.add("Reference", updateFields.get("reference"))
						.add("Status", updateFields.get("status"))
						.add("User", updateFields.get("user"));

				// The Admin pane appears for holders of updateAll or deleteAll, or for the process
				// owner. Each button inside it then checks the narrower update or delete right, or
				// ownership.
				if ( SphereAccessRights.getInstance().hasAccessRight("process", SphereAccessRights.AccessRight.updateAll) ||
						SphereAccessRights.getInstance().hasAccessRight("process", SphereAccessRights.AccessRight.deleteAll) ||
						SphereAccessRights.getInstance().getLoggedUser().equals(sBean.getMap().get("user_login")) ){

					List<Object> adminButtons = new LinkedList<Object>();
					// consumers_nb must be an integer string here. It drives the warning on modify
					// and the disabling of delete.
					Integer nbSubProcess = new Integer(values.get("consumers_nb"));

					if (SphereAccessRights.getInstance().hasAccessRight("process", SphereAccessRights.AccessRight.update) ||
							SphereAccessRights.getInstance().getLoggedUser().equals(sBean.getMap().get("user_login")) ){

						JButton btnModifyProcess = new JButton("Modify process");
						btnModifyProcess.setIcon(SphereApp.getIcon("database_edit"));
						btnModifyProcess.setActionCommand("update_display");
						// The process id and maps are passed in through setParams, which returns
						// the listener so it can be built and registered in one expression.
						btnModifyProcess.addActionListener(new ActionListener() {
							String processId;
							Map<String, Component> infoFields;
							Map<String, Component> updateFields;
							Integer nbSubProcess;
							public void actionPerformed(ActionEvent e) {
								if (nbSubProcess > 0){
									String message = "Are you sure you want to modify this process?";
									message += "\r\nIt's outputs are is used by "+nbSubProcess+(nbSubProcess > 1 ? " processes" : " process");
									message += ", which can be rendered inconsistent by the modification.";
									if (JOptionPane.showConfirmDialog(null, message, "Modify process", JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE) == JOptionPane.CANCEL_OPTION){
										return;
									}
								}
								launchUpdateProcess(processId, infoFields, updateFields);
							}
							public ActionListener setParams(String processId, Map<String, Component> infoFields, Map<String, Component> updateFields, Integer nbProcess) {
								this.processId = processId;
								this.infoFields = infoFields;
								this.updateFields = updateFields;
								this.nbSubProcess = nbProcess;
								return this;
							}
						}.setParams((String)sBean.getMap().get("id"), infoFields, updateFields, nbSubProcess));

						adminButtons.add(btnModifyProcess);
					}

					if (SphereAccessRights.getInstance().hasAccessRight("process", SphereAccessRights.AccessRight.delete) ||
							SphereAccessRights.getInstance().getLoggedUser().equals(sBean.getMap().get("user_login")) ){

						JButton btnDeleteProcess = new JButton("Delete process");
						btnDeleteProcess.setIcon(SphereApp.getIcon("delete"));
						btnDeleteProcess.setActionCommand("update_display");

						// A process whose outputs are used by others cannot be deleted from here.
						if (nbSubProcess > 0){
							btnDeleteProcess.setToolTipText("Cannot delete a process with data consumers");
							btnDeleteProcess.setEnabled(false);
						}

						btnDeleteProcess.addActionListener(new ActionListener() {
							String processId;
							public void actionPerformed(ActionEvent e) {
								if ( JOptionPane.showConfirmDialog(
										null, "Are you sure you want to delete this process?\r\nThis action CANNOT be undone.","Delete process",
										JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION) {
									launchDeleteProcess(processId);
								}
							}
							public ActionListener setParams(String fileId) {
								this.processId = fileId;
								return this;
							}
						}.setParams((String)sBean.getMap().get("id")));
						adminButtons.add(btnDeleteProcess);
					}

					if (SphereAccessRights.getInstance().hasAccessRight("process", SphereAccessRights.AccessRight.delete) ||
							SphereAccessRights.getInstance().getLoggedUser().equals(sBean.getMap().get("user_login")) ){

						JButton btnKillProcess = new JButton("Kill process");
						btnKillProcess.setIcon(SphereApp.getIcon("cog_delete"));
						btnKillProcess.setActionCommand("update_display");

						// Kill is offered only while a process is submitted, started or finishing,
						// and only for grid processes.
						if (!List.of("submitted", "started", "finishing").contains(currentExecutionStatut)){
							btnKillProcess.setEnabled(false);
						} else if (!isGrid){
							btnKillProcess.setEnabled(false);
							btnKillProcess.setToolTipText("Can only kill a grid process");
						} else {
							btnKillProcess.setToolTipText("Terminate a grid process");
						}


						btnKillProcess.addActionListener(new ActionListener() {
							String processId;
							public void actionPerformed(ActionEvent e) {
								if ( JOptionPane.showConfirmDialog(
										null, "Are you sure you want to kill this process?\r\nIt may take a few minutes.\r\n\r\nThis action CANNOT be undone.","Kill process",
										JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION) {
									launchKillProcess(processId);
								}
							}
							public ActionListener setParams(String fileId) {
								this.processId = fileId;
								return this;
							}
						}.setParams((String)sBean.getMap().get("id")));
						adminButtons.add(btnKillProcess);
					}

					if (isGrid && SphereAccessRights.getInstance().hasAccessRight("grid", SphereAccessRights.AccessRight.select)) {

						JButton btnGridStdout = new JButton("Grid stdout");
						btnGridStdout.setIcon(SphereApp.getIcon("application_xp_terminal"));
						btnGridStdout.setActionCommand("update_display");
						btnGridStdout.setToolTipText("Get the grid standard output log");

						btnGridStdout.addActionListener(new ActionListener() {
							String processId;
							public void actionPerformed(ActionEvent e) {
								launchGridLogProcess(e, processId, "stdout");
							}
							public ActionListener setParams(String fileId) {
								this.processId = fileId;
								return this;
							}
						}.setParams((String)sBean.getMap().get("id")));

						adminButtons.add(btnGridStdout);


						JButton btnGridStderr = new JButton("Grid stderr");
						btnGridStderr.setIcon(SphereApp.getIcon("application_xp_terminal"));
						btnGridStderr.setActionCommand("update_display");
						btnGridStderr.setToolTipText("Get the grid standard error log");

						btnGridStderr.addActionListener(new ActionListener() {
							String processId;
							public void actionPerformed(ActionEvent e) {
								launchGridLogProcess(e, processId, "stderr");
							}
							public ActionListener setParams(String fileId) {
								this.processId = fileId;
								return this;
							}
						}.setParams((String)sBean.getMap().get("id")));

						adminButtons.add(btnGridStderr);
					}


					updateInfoTaskPaneFactory.addSeparator().add("", adminButtons);
					taskPaneContainer.add(updateInfoTaskPaneFactory.createTaskPane());

				}

				final JTextArea logTextArea = new JTextArea(values.get("log"));
				JPanel logPanel = new TaskPaneFactory()
						.title("Log").icon(SphereApp.getIcon("application_xp_terminal")).collapsed()
						.addLogTextArea(null, logTextArea)
						.createTaskPane();
				taskPaneContainer.add(logPanel);

				JTextArea gridLogTextArea = null;

				if (SphereStringUtils.hasText(values.get("grid_log"))) {

					String gridLog = values.get("grid_log");
					String gridPanelLabel = "Grid log";

					// Without any grid marker (a "node" key or a ==submit, ==status, ==error or
					// ==killed line), the text is shown as a parameters log.
					if (!gridLog.contains("\"node\":") && !gridLog.contains("==submit") && !gridLog.contains("==status") && !gridLog.contains("==error") && !gridLog.contains("==killed")){
						gridPanelLabel = "Params log";
					}

					// Timestamp to date
					Pattern pattern = Pattern.compile("(\"[^\"]*(?:date|timestamp|start|time)\"\\s*:\\s*\"?)(\\d{9,11})(\"?[,\\n])");
					Matcher matcher = pattern.matcher(gridLog);

					// 7200 is passed to timestampToDateStr as its second argument for every
					// converted value.
					gridLog = matcher.replaceAll(match -> match.group(1) + SphereStringUtils.timestampToDateStr(Long.valueOf(match.group(2)), 7200) + " (" + match.group(2) + ")" + match.group(3));

					gridLogTextArea = new JTextArea(gridLog);
					JPanel gridLogPanel = new TaskPaneFactory()
							.title(gridPanelLabel).icon(SphereApp.getIcon("application_xp_terminal")).collapsed()
							.addLogTextArea(null, gridLogTextArea)
							.createTaskPane();
					taskPaneContainer.add(gridLogPanel);
				}


				JTextArea batchLogTextArea = null;

				if (SphereStringUtils.hasText(values.get("batch_log"))) {
					batchLogTextArea = new JTextArea(values.get("batch_log"));
					JPanel batchLogPanel = new TaskPaneFactory()
							.title("Batch log").icon(SphereApp.getIcon("application_xp_terminal")).collapsed()
							.addLogTextArea(null, batchLogTextArea)
							.createTaskPane();
					taskPaneContainer.add(batchLogPanel);
				}

				// On a refresh the texts are copied into the first-build areas. The grid and batch
				// areas are updated only if both the old and the new one exist, so a log that
				// appears after the first build is not shown until a full rebuild.
				if (refresh){

					currentProcessDetail.logTextArea.setText(logTextArea.getText());

					if (currentProcessDetail.gridLogTextArea != null && gridLogTextArea != null){
						currentProcessDetail.gridLogTextArea.setText(gridLogTextArea.getText());
					}

					if (currentProcessDetail.batchLogTextArea != null && batchLogTextArea != null){
						currentProcessDetail.batchLogTextArea.setText(batchLogTextArea.getText());
					}
				}
				else {
					currentProcessDetail.logPanel = logPanel;
					currentProcessDetail.logTextArea = logTextArea;
					currentProcessDetail.gridLogTextArea = gridLogTextArea;
					currentProcessDetail.batchLogTextArea = batchLogTextArea;
				}

				// Built once per info bean but added after the loop, so the monitor pane always
				// comes last.
				processMonitorTaskPane = new TaskPaneFactory()
						.title("Resources monitor").icon(SphereApp.getIcon("image")).labelWidth(0).collapsed(false).visible(false).skipEmpty()
						.add(null, processMonitorPlot)
						.createTaskPane();

			}
			else if (sBean.getString().equals("raw_input")){

				// Raw Input
				if (sBean.getMapList() != null){

					final TableFactory rawInputTableFactory = new TableFactory()
							.column("File ID","file_id","-60,+100,60", TableFactory.ColumnType.LONG)
							.column("Thumb","thumbnail","=16", "base64 icon", "center")
							.column("File name","filename","-50,150", TableFactory.ColumnType.FILENAME)
							.column("Frame type","frame_type","-50,150,+250")

							.column("RA","ra_value","-10,+100,80", TableFactory.ColumnType.INTEGER)
							.column("DEC","dec_value","-10,+100,80", TableFactory.ColumnType.INTEGER)

							.column("Directory","directory","=0", TableFactory.ColumnType.FILENAME)
							.column("File size","size","-50,+120,75", TableFactory.ColumnType.FILESIZE, "hr number", "right")
							.column("Observation date","data_date","=0")
							.column("Obs. night","obs_night","-10,+90,90")

							.column("Type","data_type","=45", "sphere icon", "center")
							.column("Status","status","=45", "sphere icon", "center")
							.column("Ext. n°","extnb","=0")
							.addMouseListener(fileMouseListener)
							.tableDisplayLines(0,10)
							.setData(sBean.getMapList());

					final JScrollPane rawInputScroll = rawInputTableFactory.createScrollTable();
					JPanel rawInputPanel = new TaskPaneFactory()
							.title("Raw Inputs").icon(SphereApp.getIcon("server_go"))
							.collapsed(false)
							.addScrollTable(null, rawInputScroll).createTaskPanel();
					taskPaneContainer.add(rawInputPanel);

					// An empty list hides the pane. On a refresh the visibility of the kept pane
					// follows the new list.
					if (sBean.getMapList().isEmpty()) {
						rawInputPanel.setVisible(false);
					}

					// A refresh needs a raw input pane from the first build.
					if (refresh) {
						currentProcessDetail.rawInputTable.updateData(sBean.getMapList());
						currentProcessDetail.rawInputTable.initScrollTable(currentProcessDetail.rawInputScroll);

						if (sBean.getMapList().isEmpty()) {
							currentProcessDetail.rawInputPanel.setVisible(false);
						}
						else {
							currentProcessDetail.rawInputPanel.setVisible(true);
						}
					}
					else {
						currentProcessDetail.rawInputPanel = rawInputPanel;
						currentProcessDetail.rawInputScroll = rawInputScroll;
						currentProcessDetail.rawInputTable = rawInputTableFactory;
					}

				}
			}
			else if (sBean.getString().equals("reduced_input")){

				// Reduced input
				if (sBean.getMapList() != null){

					final TableFactory redInputTableFactory = new TableFactory()
							.column("File ID","file_id","-60,+100,60", TableFactory.ColumnType.LONG)
							.column("Thumb","thumbnail","=16", "base64 icon", "center")
							.column("File name","filename","-50,150", TableFactory.ColumnType.FILENAME)
							.column("Frame type","frame_type","-50,150,+250")

							.column("RA","ra_value","-10,+100,80", TableFactory.ColumnType.INTEGER)
							.column("DEC","dec_value","-10,+100,80", TableFactory.ColumnType.INTEGER)

							.column("Directory","directory","=0", TableFactory.ColumnType.FILENAME)
							.column("File size","size","-50,+120,75", TableFactory.ColumnType.FILESIZE, "hr number", "right")
							.column("Obs. night","obs_night","-10,+90,90")
							.column("Process date","data_date","-10,+120,120", "datetimemn")

							.column("Type","data_type","=45", "sphere icon", "center")
							.column("Status","status","=45", "sphere icon", "center")
							.column("Ext. n°","extnb","=0")
							.addMouseListener(fileMouseListener)
							.tableDisplayLines(0,10)
							.setData(sBean.getMapList());

					final JScrollPane redInputScroll = redInputTableFactory.createScrollTable();
					JPanel redInputPanel = new TaskPaneFactory()
							.title("Reduced Inputs").icon(SphereApp.getIcon("server_database"))
							.collapsed(false)
							.addScrollTable(null, redInputScroll).createTaskPanel();
					taskPaneContainer.add(redInputPanel);

					if (sBean.getMapList().isEmpty()) {
						redInputPanel.setVisible(false);
					}

					if (refresh) {
						currentProcessDetail.reducedInputTable.updateData(sBean.getMapList());
						currentProcessDetail.reducedInputTable.initScrollTable(currentProcessDetail.reducedInputScroll);

						if (sBean.getMapList().isEmpty()) {
							currentProcessDetail.reducedInputPanel.setVisible(false);
						}
						else {
							currentProcessDetail.reducedInputPanel.setVisible(true);
						}
					}
					else {
						currentProcessDetail.reducedInputPanel = redInputPanel;
						currentProcessDetail.reducedInputScroll = redInputScroll;
						currentProcessDetail.reducedInputTable = redInputTableFactory;
					}

				}
			}
			else if (sBean.getString().equals("output") || sBean.getString().equals("extra_output")){

				if (sBean.getMapList() != null){

					final TableFactory outputTableFactory = new TableFactory()
							.column("File ID","file_id","-60,+100,60", TableFactory.ColumnType.LONG)
							.column("Thumb","thumbnail","=16", "base64 icon", "center")
							.column("File name","filename","-50,150", TableFactory.ColumnType.FILENAME)
							.column("Frame type","frame_type","-50,150,+250")
							.column("Frame format","frame_format","-50,150,+150")

							.column("RA","ra_value","-10,+100,80", TableFactory.ColumnType.INTEGER)
							.column("DEC","dec_value","-10,+100,80", TableFactory.ColumnType.INTEGER)

							.column("Directory","directory","=0", TableFactory.ColumnType.FILENAME)
							.column("File size","size","-50,+120,75", TableFactory.ColumnType.FILESIZE, "hr number", "right")
							.column("Obs. night","obs_night","-10,+90,90")
							.column("Process date","data_date","-10,+120,120", "datetimemn")

							.column("Type","data_type","=45", "sphere icon", "center")
							.column("Status","status","=45", "sphere icon", "center")
							.column("Ext. n°","extnb","=0")
							.addMouseListener(fileMouseListener)
							.tableDisplayLines(0,10)
							.setData(sBean.getMapList());

					final JScrollPane outputScroll = outputTableFactory.createScrollTable();
					JPanel outputPanel = new TaskPaneFactory()
							.title(SphereUtils.enumToLabel(sBean.getString(), true, true, "_") + "s").icon(SphereApp.getIcon("server_database"))
							.collapsed(false)
							.addScrollTable(null, outputScroll).createTaskPanel();
					taskPaneContainer.add(outputPanel);

					if (sBean.getMapList().isEmpty()) {
						outputPanel.setVisible(false);
					}

					// Only the kind matching the tag is stored, so outputs and extra outputs keep
					// separate panes.
					if (sBean.getString().equals("output")) {

						if (refresh) {
							currentProcessDetail.outputTable.updateData(sBean.getMapList());
							currentProcessDetail.outputTable.initScrollTable(currentProcessDetail.outputScroll);

							if (sBean.getMapList().isEmpty()) {
								currentProcessDetail.outputPanel.setVisible(false);
							}
							else {
								currentProcessDetail.outputPanel.setVisible(true);
							}
						}
						else {
							currentProcessDetail.outputPanel = outputPanel;
							currentProcessDetail.outputScroll = outputScroll;
							currentProcessDetail.outputTable = outputTableFactory;
						}
					}
					else if (sBean.getString().equals("extra_output")) {

						if (refresh) {
							currentProcessDetail.extraOutputTable.updateData(sBean.getMapList());
							currentProcessDetail.extraOutputTable.initScrollTable(currentProcessDetail.extraOutputScroll);

							if (sBean.getMapList().isEmpty()) {
								currentProcessDetail.extraOutputPanel.setVisible(false);
							}
							else {
								currentProcessDetail.extraOutputPanel.setVisible(true);
							}
						}
						else {
							currentProcessDetail.extraOutputPanel = outputPanel;
							currentProcessDetail.extraOutputScroll = outputScroll;
							currentProcessDetail.extraOutputTable = outputTableFactory;
						}
					}

				}
			}
			else if (sBean.getString().equals("consumer_process") || sBean.getString().equals("producer_process")){

				// Producer and consumer lists are not kept in ProcessDetail. A refresh rebuilds
				// them only in the discarded container, so what is shown stays as it was at the
				// first build.
				if (sBean.getMapList() != null && sBean.getMapList().size() > 0 ) {

					String label = "";
					String icon = "";

					if (sBean.getString().equals("producer_process")) {
						label = "Using data from processes";
						icon = "server_go";
					}
					else if (sBean.getString().equals("consumer_process")) {
						label = "Output data used by processes";
						icon = "server_cog";
					}

					taskPaneContainer.add(new TaskPaneFactory()
							.title(label).icon(SphereApp.getIcon(icon))
							.addScrollTable(null, new TableFactory()
										.column("ID","id","-60,+100,60", TableFactory.ColumnType.INTEGER)
										.column("Recipe","name","-100,150")
										.column("Version","version","-10,+200,90", TableFactory.ColumnType.SMART)
										.column("Status","status","=45", "sphere icon", "center")
										.column("Observation date","obs_date","=0")
										.column("Obs. night","obs_night","-10,+90,90")
										.column("Process date","start_time","-10,+120,120", "datetimemn")
										.column("Standard","is_standard","=45", "sphere icon", "center")
										.addMouseListener(new MouseAdapter() { public void mouseClicked(MouseEvent e) {
											JTable table =(JTable) e.getSource();
						                    // The ID column value becomes the process id used by
						                    // the detail action and menu.
						                    Object processId = table.getValueAt(table.rowAtPoint(e.getPoint()), table.getColumn("ID").getModelIndex());

						                    getAction("SphereProcessDetailAction").putValue("process_id", processId);

						                    if(SwingUtilities.isRightMouseButton(e))
						                    {
						                        getMenu("processDetail").show(e);
						                    }
						                    else if(e.getClickCount() == 2)
						                    {
						                    	getAction("SphereProcessDetailAction").actionPerformed(null);
						                    }
			                    }}).tableDisplayLines(0,10)
										.setData(sBean.getMapList()).createScrollTable()).createTaskPane());

				}
			}
			else if (sBean.getString().equals("workspaces")){

				// Workspaces
				if (sBean.getMapList() != null && sBean.getMapList().size() > 0) {

					JScrollPane workspaceScrollTable = new JScrollPane();

					// Columns have no data keys; rows are added to the model by hand below in the
					// same column order.
					JTable workspaceTable = new TableFactory()
							.column("ID", null,"-10,+70", TableFactory.ColumnType.LONG)
							.column("Name", null,"-50,150")
							.column("Date", null,"-50,+90,90", "date")
							.column("", null,"=16", "sphere icon", "center")
							.column("User", null,"-50,150")
							.column("Comments", null,"-10,50")
							.tableDisplayLines(0,10)
							.initScrollTable(workspaceScrollTable).createTable();

					taskPaneContainer.add(new TaskPaneFactory()
							.title("Workspaces containing this process").icon(SphereApp.getIcon("package_green"))
							.addScrollTable(null, workspaceScrollTable).createTaskPane());

					DefaultTableModel model = (DefaultTableModel)workspaceTable.getModel();

					for (HashMap<String, String> m : sBean.getMapList()) {

						String userDisplay = m.get("user_display") != null ? m.get("user_display") : m.get("user_email");

						Integer sharedSize = m.get("shared_user_nb") != null ? Integer.valueOf(m.get("shared_user_nb")) : 0;
						String sharedIcon = "";

						// Workspaces owned by another user are marked admin or linked. The user's
						// own workspaces are marked as a group only when shared with at least one
						// user.
						if (!SphereAccessRights.getInstance().getLoggedUser().equals(m.get("user_login"))){
							if ("true".equals(m.get("admin"))){
								sharedIcon = "user_admin";
							}
							else {
								sharedIcon = "group_link";
							}
						}
						else if (sharedSize > 0){
							sharedIcon = "group";
						}

						// Feeds the TDB check below. The map is reset only on a full build; a
						// refresh puts the same ids again.
						currentProcessWorkspaces.put(Long.valueOf(m.get("id")), m.get("name"));

						model.addRow(new String[]{m.get("id"), m.get("name"), m.get("creation_date"), sharedIcon, userDisplay, m.get("comments")});
					}

					// 22 pixels for the header plus up to 10 rows. Example: a row height of 16
					// with 3 rows gives 70.
					int tHeight = 22 + workspaceTable.getRowHeight() * Math.min(10, model.getRowCount());
					workspaceScrollTable.setMinimumSize(new Dimension(0, 0));
					workspaceScrollTable.setMaximumSize(new Dimension(Integer.MAX_VALUE, tHeight));
					workspaceScrollTable.setPreferredSize(new Dimension(0, tHeight));
				}
			}
			else if (sBean.getString().equals("param") && sBean.getMapList() != null) {


				List<Map<String,String>> newMapList = new LinkedList<>();
				Boolean updateMapList = false;


				for (HashMap<String,String> map : sBean.getMapList()){

					Map<String,String> newMap = new LinkedHashMap<String,String>();

					for (Map.Entry<String,String> mapItem : map.entrySet()){

						if (!SphereStringUtils.hasText(mapItem.getValue())){
							newMap.put(mapItem.getKey(), mapItem.getValue());
						}
						else {

							// Values like "name.3.exec.infile" or "name.3.exec.outfilename" are
							// shown as "name". This applies to every column of every parameter
							// row.
							Matcher optionNameMatcher = Pattern.compile("^(.*)\\.\\d+\\.exec\\.(infile|outfilename)$").matcher(mapItem.getValue());

							if (optionNameMatcher.matches()) {
								newMap.put(mapItem.getKey(), optionNameMatcher.group(1));
								updateMapList = true;
							}
							else {
								newMap.put(mapItem.getKey(), mapItem.getValue());
							}
						}

					}
					newMapList.add(newMap);
				}

				// The bean is replaced only if at least one value was shortened.
				if (updateMapList) {
					sBean.setMapList(newMapList);
				}


				// Params
				final TableFactory paramTableFactory = new TableFactory()
						.column("ID","id","=1", TableFactory.ColumnType.LONG)
						.column("Option name","parameter_name","-50,200")
						.column("Value","value","-50,150")
						.column("Default value","default_value","-50,150")
						.tableDisplayLines(0,10)
						.setData(sBean.getMapList());
				final JScrollPane paramScroll = paramTableFactory.createScrollTable();

				JPanel paramPanel = new TaskPaneFactory()
						.title("Options").icon(SphereApp.getIcon("folder_wrench"))
						.collapsed(false)
						.addScrollTable(null, paramScroll).createTaskPanel();
				taskPaneContainer.add(paramPanel);

				if (sBean.getMapList().isEmpty()) {
					paramPanel.setVisible(false);
				}

				if (refresh) {
					currentProcessDetail.paramTable.updateData(sBean.getMapList());
					currentProcessDetail.paramTable.initScrollTable(currentProcessDetail.paramScroll);

					if (sBean.getMapList().isEmpty()) {
						currentProcessDetail.paramPanel.setVisible(false);
					}
					else {
						currentProcessDetail.paramPanel.setVisible(true);
					}
				}
				else {
					currentProcessDetail.paramPanel = paramPanel;
					currentProcessDetail.paramScroll = paramScroll;
					currentProcessDetail.paramTable = paramTableFactory;
				}
			}
		}

		if (processMonitorTaskPane != null) {
			taskPaneContainer.add(processMonitorTaskPane);
		}

		// Target database
		if (SphereAccessRights.getInstance().hasAccessRight("targetDatabase", SphereAccessRights.AccessRight.update)){

			// The TDB button is shown only for these IFS or IRD recipes. It is disabled once a
			// workspace named TDB contains the process.
			if (this.currentProcessRecipe != null && this.currentProcessRecipe.matches("^(ifs|ird)_(specal_dc|specalcharac_dc|validation_wp2)$")){
				btnToTDB.setVisible(true);
			}
			if (this.currentProcessWorkspaces.values().contains("TDB")){
				btnToTDB.setEnabled(false);
				btnToTDB.setToolTipText("Process already in TDB");
			}
		}
		else {
			btnToTDB.setVisible(false);
		}

		// The validation buttons appear when validation is needed and the status is not temporary.
		// The user also needs updateAll on validation, or update while owning the process.
		if (!isTemporary && useValidation && (

				SphereAccessRights.getInstance().hasAccessRight("validation", SphereAccessRights.AccessRight.updateAll) ||
				(SphereAccessRights.getInstance().hasAccessRight("validation", SphereAccessRights.AccessRight.update) && SphereAccessRights.getInstance().getLoggedUser().equals(userLogin))
			)) {

			// currentDisplayId comes from the info bean and must be numeric here.
			ProcessManagementButtonPanel processManagementButtonPanel = new ProcessManagementButtonPanel(this, logArea, Long.valueOf(currentDisplayId), currentExecutionStatut, currentValidationStatus, previousExecutionStatut, previousValidationStatus);
			((JButton)processManagementButtonPanel.getButton("refresh")).setVisible(false);
			browseProcessDetailPanel.add(processManagementButtonPanel,BorderLayout.SOUTH);
		}


		// Needed after adding or removing components so the layout is recomputed.
		browseProcessDetailPanel.revalidate();
	}

}
