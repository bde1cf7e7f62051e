/*
 * Builds the client's home screen: a top row of three button columns (data, process, validation)
 * and a dashboard grid below, with each button and grid row added only when the logged user's
 * access rights allow, or every button when rights are bypassed. The constructor stores each value
 * label it creates in dashboardValues, then starts a DashboardWorker request. On an OK response
 * the worker calls displayDashboard, which fills whichever labels exist and then re-applies the
 * saved workspace through every SetMainAction instance. refreshWorkspace, reached from
 * clearWorkspace and selectWorkspace(Workspace), rewrites the workspace label and frame title,
 * then refreshButtons enables or disables the main buttons. Each button click opens a new tab
 * through SphereApp.addTab.
 */
package fr.torsator.ipag.sphere.client.ui;

import com.sun.jersey.api.client.ClientResponse;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.ui.workspace.BrowseWorkspacePanel;
import fr.torsator.ipag.sphere.client.ui.workspace.NewWorkspaceAction;
import fr.torsator.ipag.sphere.client.ui.workspace.SetMainAction;
import fr.torsator.ipag.sphere.client.util.SphereAccessRights;
import fr.torsator.ipag.sphere.client.worker.SphereWorker;
import fr.torsator.ipag.sphere.common.util.SphereStringUtils;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;
import fr.torsator.ipag.sphere.object.SimpleBean;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Each instance builds its whole layout and starts one dashboard request in the constructor; after
 * that its state lives in lblWorkspaceValue, dashboardValues and mainButtons.
 */
@SuppressWarnings("serial")
public class MainPanel extends SpherePanel {

	/**
	 * Shared by the Data header and all eight main buttons so the columns line up at 180 by 28
	 * pixels; it is static, so every MainPanel uses the same Dimension object.
	 */
	private static Dimension buttonDimension = new Dimension(180, 28);
	/**
	 * Used as the width of the horizontal struts between the three button columns (10 pixels), not
	 * as a vertical gap.
	 */
	private static Integer buttonVerticalGap = 10;
	private static Integer buttonIconTextGap = 8;
	private static Integer labelIconTextGap = 8;

	/**
	 * Assigned only when the workspace row is built, which needs the workspace select right;
	 * refreshWorkspace and workspaceAction use it and so expect that row to exist.
	 */
	private JLabel lblWorkspaceValue;

	/**
	 * Maps a dashboard key such as "raw_data" to the JLabel that shows it. A key is present only
	 * if its row was built, and displayDashboard relies on a null lookup to skip rows the user
	 * cannot see; values are typed Object, so readers cast to JLabel.
	 */
	private Map<String, Object> dashboardValues = new HashMap<String, Object>();

	/**
	 * All eight main buttons are listed here even when rights keep some out of the columns, so
	 * refreshButtons also toggles buttons that are never shown.
	 */
	private List<JButton> mainButtons = new LinkedList<JButton>();

	/**
	 * AsyncWorker to access dashboard data
	 */
	class DashboardWorker extends SphereWorker<Void, SimpleBean> {

		/**
		 * Display dashboard values from response
		 * 
		 * @see javax.swing.SwingWorker#done()
		 */
		@Override
		public void done() {
			// Only an HTTP 200 reaches displayDashboard, which reads response.getMap() as string
			// key/value pairs; any other status is only logged at debug level, so the value labels
			// stay empty.
			if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
				displayDashboard(response.getMap());
			} else {
				log.debug(clientResponse.getStatusInfo().getStatusCode() + ": " + clientResponse.getStatusInfo());
				log.debug(errorResponse);
			}
		}

	}

	/**
	 * MainPanel
	 */
	public MainPanel() {
		// Delegates with rights enforced, so buttons depend on SphereAccessRights.
		this(false);
	}

	/**
	 * MainPanel
	 * 
	 * @param bypassRights by-pass access rights when rendering buttons
	 */
	public MainPanel(Boolean bypassRights) {
		super();

		JButton btnProcessing = new JButton("Processing");
		btnProcessing.setIcon(SphereApp.getIcon("cog"));
		btnProcessing.setIconTextGap(buttonIconTextGap);
		btnProcessing.addActionListener((a) -> processingAction(a));

		JButton btnWorkflowBrowse = new JButton("Workflow browse");
		btnWorkflowBrowse.setIcon(SphereApp.getIcon(""));
		btnWorkflowBrowse.setIconTextGap(buttonIconTextGap);
		btnWorkflowBrowse.addActionListener((a) -> browseWorkflowAction(a));

		// The button columns go NORTH and the dashboard grid goes CENTER.
		setLayout(new BorderLayout(0, 0));

		JPanel panelButtons = new JPanel();
		add(panelButtons, BorderLayout.NORTH);
		// Glue on both ends of this X-axis box keeps the three columns centred however many stay
		// visible.
		panelButtons.setLayout(new BoxLayout(panelButtons, BoxLayout.X_AXIS));

		Component horizontalGlueLeft = Box.createHorizontalGlue();
		panelButtons.add(horizontalGlueLeft);

		Box dataVBox = Box.createVerticalBox();
		panelButtons.add(dataVBox);
		// The 50 pixel top border leaves space above the headers, and TOP_ALIGNMENT keeps the
		// columns aligned at the top when they hold different numbers of buttons.
		dataVBox.setBorder(new EmptyBorder(50, 0, 0, 0));
		dataVBox.setAlignmentY(Component.TOP_ALIGNMENT);

		JLabel lblData = new JLabel("Data");
		lblData.setFont(new Font("SansSerif", Font.BOLD, 12));
		lblData.setVerticalAlignment(SwingConstants.BOTTOM);
		lblData.setHorizontalAlignment(SwingConstants.CENTER);
		// Fixing the minimum, maximum and preferred sizes stops the vertical BoxLayout from
		// stretching the header.
		lblData.setMinimumSize(buttonDimension);
		lblData.setMaximumSize(buttonDimension);
		lblData.setPreferredSize(buttonDimension);
		lblData.setAlignmentX(Component.CENTER_ALIGNMENT);

		dataVBox.add(lblData);

		Component horizontalStrut = Box.createHorizontalStrut(buttonVerticalGap);
		panelButtons.add(horizontalStrut);

		Box processVBox = Box.createVerticalBox();
		panelButtons.add(processVBox);
		processVBox.setBorder(new EmptyBorder(50, 0, 0, 0));
		processVBox.setAlignmentY(Component.TOP_ALIGNMENT);

		JLabel lblProcess = new JLabel("Process");
		lblProcess.setVerticalAlignment(SwingConstants.BOTTOM);
		// The Process and Validation headers are 150 pixels wide, while the Data header uses
		// buttonDimension.
		lblProcess.setPreferredSize(new Dimension(150, 28));
		lblProcess.setMinimumSize(new Dimension(150, 28));
		lblProcess.setMaximumSize(new Dimension(150, 28));
		lblProcess.setHorizontalAlignment(SwingConstants.CENTER);
		lblProcess.setFont(new Font("SansSerif", Font.BOLD, 12));
		lblProcess.setAlignmentX(Component.CENTER_ALIGNMENT);

		processVBox.add(lblProcess);

		// This second strut keeps the same 10 pixel spacing between the process and validation
		// columns.
		Component buttonGapStrut = Box.createHorizontalStrut(buttonVerticalGap);

		panelButtons.add(buttonGapStrut);

		Box validationVBox = Box.createVerticalBox();
		panelButtons.add(validationVBox);
		validationVBox.setBorder(new EmptyBorder(50, 0, 0, 0));
		validationVBox.setAlignmentY(Component.TOP_ALIGNMENT);

		JLabel lblValidation = new JLabel("Validation");
		lblValidation.setVerticalAlignment(SwingConstants.BOTTOM);
		lblValidation.setPreferredSize(new Dimension(150, 28));
		lblValidation.setMinimumSize(new Dimension(150, 28));
		lblValidation.setMaximumSize(new Dimension(150, 28));
		lblValidation.setHorizontalAlignment(SwingConstants.CENTER);
		lblValidation.setFont(new Font("SansSerif", Font.BOLD, 12));
		lblValidation.setAlignmentX(Component.CENTER_ALIGNMENT);
		validationVBox.add(lblValidation);

		Component horizontalGlueRight = Box.createHorizontalGlue();
		panelButtons.add(horizontalGlueRight);

		JPanel panelInfos = new JPanel();
		add(panelInfos, BorderLayout.CENTER);
		// Same glue-on-both-sides centring as the button row, applied to the dashboard grid.
		panelInfos.setLayout(new BoxLayout(panelInfos, BoxLayout.X_AXIS));

		Component horizontalGlueInfosLeft = Box.createHorizontalGlue();
		panelInfos.add(horizontalGlueInfosLeft);

		Box infosVBox = Box.createVerticalBox();
		infosVBox.setAlignmentX(Component.CENTER_ALIGNMENT);
		infosVBox.setAlignmentY(Component.TOP_ALIGNMENT);
		panelInfos.add(infosVBox);

		JPanel panel = new JPanel();
		// The grid is fixed at 550 pixels wide, and its height may range from 10 to 1000.
		panel.setMaximumSize(new Dimension(550, 1000));
		panel.setPreferredSize(new Dimension(550, 500));
		panel.setMinimumSize(new Dimension(550, 10));
		infosVBox.add(panel);
		// Columns are a 120px caption, a growing value column and three 40px columns. A row uses
		// those three either for one "/ global" label that spans all of them or for the three
		// workspace buttons. The first two rows are 40px high.
		panel.setLayout(new MigLayout("", "[120px][grow][40px][40px][40px]", "[40px][40px][][][][][][]"));

		// MigLayout row index. Row 0 stays empty, the header goes on row 1, and each granted row
		// increments first so rows stay contiguous. For example, without the user insert right:
		// Dashboard on 1, User on 2, Raw data on 3.
		Integer line = 1;

		JLabel lblDashboard = new JLabel("Dashboard");
		lblDashboard.setVerticalAlignment(SwingConstants.TOP);
		lblDashboard.setHorizontalAlignment(SwingConstants.LEFT);
		lblDashboard.setFont(new Font("SansSerif", Font.BOLD, 12));
		// "5 1" spans all five columns so the header centres over the whole grid.
		panel.add(lblDashboard, "cell 0 " + line + " 5 1,alignx center,aligny center");

		line++;

		/// Line : Username
		JLabel lblUser = new JLabel("User");
		lblUser.setIcon(SphereApp.getIcon("user"));
		lblUser.setIconTextGap(labelIconTextGap);
		// OR-ing the current style with BOLD keeps any existing italic while adding bold.
		lblUser.setFont(lblUser.getFont().deriveFont(lblUser.getFont().getStyle() | Font.BOLD));
		panel.add(lblUser, "cell 0 " + line);

		JLabel lblUserValue = new JLabel("");
		panel.add(lblUserValue, "cell 1 " + line + ",growx,aligny top");
		// Filled by displayDashboard from the logged user name, not from the server response.
		dashboardValues.put("user", lblUserValue);

		/// Line : Users (admin)

		if (SphereAccessRights.getInstance().hasAccessRight("user", SphereAccessRights.AccessRight.insert)) {
			// The Users row is built only for users who may insert users, and its label is the
			// only one that turns blue and bold.
			line++;

			JLabel lblUsers = new JLabel("Users");
			lblUsers.setIcon(SphereApp.getIcon("group"));
			lblUsers.setIconTextGap(labelIconTextGap);
			lblUsers.setFont(lblUsers.getFont().deriveFont(lblUsers.getFont().getStyle() | Font.BOLD));
			panel.add(lblUsers, "cell 0 " + line);

			JLabel lblUsersValue = new JLabel("");
			panel.add(lblUsersValue, "cell 1 " + line + ",growx,aligny top");
			dashboardValues.put("users", lblUsersValue);
		}

		/// Line : Raw Data
		if (SphereAccessRights.getInstance().hasAccessRight("dashboard_data", SphereAccessRights.AccessRight.select)) {
			line++;

			JLabel lblUserRawData = new JLabel("Raw data");
			lblUserRawData.setIcon(SphereApp.getIcon("raw"));
			lblUserRawData.setIconTextGap(labelIconTextGap);
			lblUserRawData.setFont(lblUserRawData.getFont().deriveFont(lblUserRawData.getFont().getStyle() | Font.BOLD));
			panel.add(lblUserRawData, "cell 0 " + line);

			JLabel lblUserRawDataValue = new JLabel("");
			panel.add(lblUserRawDataValue, "cell 1 " + line + ",alignx left,aligny top");
			dashboardValues.put("raw_data", lblUserRawDataValue);

			JLabel lblUserRawDataGlobalValue = new JLabel("");
			// "3 1" spans the three 40px columns so text like "/ global 40" has room.
			panel.add(lblUserRawDataGlobalValue, "cell 2 " + line + " 3 1");
			dashboardValues.put("raw_data_global", lblUserRawDataGlobalValue);
		}

		/// Line : Reduced Data
		if (SphereAccessRights.getInstance().hasAccessRight("dashboard_data", SphereAccessRights.AccessRight.select)) {
			// Uses the same dashboard_data right as the raw data row, so the raw and reduced rows
			// appear or disappear together.
			line++;

			JLabel lblUserReducedData = new JLabel("Reduced data");
			lblUserReducedData.setIcon(SphereApp.getIcon("reduced"));
			lblUserReducedData.setIconTextGap(labelIconTextGap);
			lblUserReducedData.setFont(lblUserReducedData.getFont().deriveFont(lblUserReducedData.getFont().getStyle() | Font.BOLD));
			panel.add(lblUserReducedData, "cell 0 " + line);

			JLabel lblUserReducedDataValue = new JLabel("");
			panel.add(lblUserReducedDataValue, "cell 1 " + line + ",alignx left,aligny top");
			dashboardValues.put("reduced_data", lblUserReducedDataValue);

			JLabel lblUserReducedDataGlobalValue = new JLabel("");
			panel.add(lblUserReducedDataGlobalValue, "cell 2 " + line + " 3 1");
			dashboardValues.put("reduced_data_global", lblUserReducedDataGlobalValue);
		}

		/// Line : Process
		if (SphereAccessRights.getInstance().hasAccessRight("dashboard_process", SphereAccessRights.AccessRight.select)) {
			// Process row, shown only with the dashboard_process select right.
			line++;

			JLabel lblUserProcess = new JLabel("Process");
			lblUserProcess.setIcon(SphereApp.getIcon("cog"));
			lblUserProcess.setIconTextGap(labelIconTextGap);
			lblUserProcess.setFont(lblUserProcess.getFont().deriveFont(lblUserProcess.getFont().getStyle() | Font.BOLD));
			panel.add(lblUserProcess, "cell 0 " + line);

			JLabel lblUserProcessValue = new JLabel("");
			panel.add(lblUserProcessValue, "cell 1 " + line);
			dashboardValues.put("process", lblUserProcessValue);

			JLabel lblUserProcessGlobalValue = new JLabel("");
			panel.add(lblUserProcessGlobalValue, "cell 2 " + line + " 3 1");
			dashboardValues.put("process_global", lblUserProcessGlobalValue);
		}

		/// Line : Validation
		if (SphereAccessRights.getInstance().hasAccessRight("validation", SphereAccessRights.AccessRight.select)) {
			// Shown with the validation select right, the same right that later adds the
			// validation column buttons.
			line++;

			JLabel lblUserValidation = new JLabel("Validation");
			lblUserValidation.setIcon(SphereApp.getIcon("monitor"));
			lblUserValidation.setIconTextGap(labelIconTextGap);
			lblUserValidation.setFont(lblUserValidation.getFont().deriveFont(lblUserValidation.getFont().getStyle() | Font.BOLD));
			panel.add(lblUserValidation, "cell 0 " + line);

			JLabel lblUserValidationValue = new JLabel("");
			panel.add(lblUserValidationValue, "cell 1 " + line);
			dashboardValues.put("validation", lblUserValidationValue);

			JLabel lblUserValidationGlobalValue = new JLabel("");
			panel.add(lblUserValidationGlobalValue, "cell 2 " + line + " 3 1");
			dashboardValues.put("validation_global", lblUserValidationGlobalValue);
		}

		/// Line : Workspace
		if (SphereAccessRights.getInstance().hasAccessRight("workspace", SphereAccessRights.AccessRight.select)) {
			line++;

			JLabel lblWorkspace = new JLabel("Workspace");
			lblWorkspace.setIcon(SphereApp.getIcon("package_green"));
			lblWorkspace.setIconTextGap(labelIconTextGap);
			lblWorkspace.setFont(lblWorkspace.getFont().deriveFont(lblWorkspace.getFont().getStyle() | Font.BOLD));
			panel.add(lblWorkspace, "cell 0 " + line);

			// Assigns the field rather than a local, because refreshWorkspace and workspaceAction
			// update this label later.
			lblWorkspaceValue = new JLabel("");
			panel.add(lblWorkspaceValue, "cell 1 " + line);
			dashboardValues.put("workspace", lblWorkspaceValue);

			JButton btnEditWorkspace = new JButton(SphereApp.getIcon("package_go"));
			btnEditWorkspace.setToolTipText("Select / update workspace");
			btnEditWorkspace.addActionListener((a) -> workspaceAction(a));
			panel.add(btnEditWorkspace, "cell 2 " + line);
			JButton btnNewWorkspace = new JButton(SphereApp.getIcon("package_add"));
			btnNewWorkspace.setToolTipText("Start new workspace");
			btnNewWorkspace.addActionListener((l) -> newWorkspace(l));
			// The new-workspace button is still placed but disabled without the workspace insert
			// right; the edit and clear buttons have no extra check.
			if (!SphereAccessRights.getInstance().hasAccessRight("workspace", SphereAccessRights.AccessRight.insert)) {
				btnNewWorkspace.setEnabled(false);
			}
			panel.add(btnNewWorkspace, "cell 3 " + line);
			JButton btnClearWorkspace = new JButton(SphereApp.getIcon("package_delete"));
			btnClearWorkspace.setToolTipText("Clear workspace");
			btnClearWorkspace.addActionListener((l) -> clearWorkspace(l));
			panel.add(btnClearWorkspace, "cell 4 " + line);
		}

		// Vertical glue under the grid pushes it to the top of the centre area.
		Component verticalGlue = Box.createVerticalGlue();
		infosVBox.add(verticalGlue);

		Component horizontalGlueInfosRight = Box.createHorizontalGlue();
		panelInfos.add(horizontalGlueInfosRight);

		// Main panels JButtons

		JButton btnDataBrowse = new JButton("Data browse");
		btnDataBrowse.setAlignmentX(Component.CENTER_ALIGNMENT);
		btnDataBrowse.setMinimumSize(buttonDimension);
		btnDataBrowse.setMaximumSize(buttonDimension);
		btnDataBrowse.setPreferredSize(buttonDimension);
		btnDataBrowse.setHorizontalAlignment(SwingConstants.LEFT);
		btnDataBrowse.setIcon(SphereApp.getIcon("database"));
		btnDataBrowse.setIconTextGap(buttonIconTextGap);
		// All eight main buttons share size, left text alignment and icon gap so their icons line
		// up within a column.
		btnDataBrowse.addActionListener(this::browseDataAction);
		// Each button is kept in mainButtons whether or not it is later placed in a column.
		mainButtons.add(btnDataBrowse);

		JButton btnDataImport = new JButton("Data import");
		btnDataImport.setAlignmentX(Component.CENTER_ALIGNMENT);
		btnDataImport.setMinimumSize(buttonDimension);
		btnDataImport.setMaximumSize(buttonDimension);
		btnDataImport.setPreferredSize(buttonDimension);
		btnDataImport.setHorizontalAlignment(SwingConstants.LEFT);
		btnDataImport.setIcon(SphereApp.getIcon("database_add"));
		btnDataImport.setIconTextGap(buttonIconTextGap);
		btnDataImport.addActionListener(this::importAction);

		mainButtons.add(btnDataImport);

		JButton btnProcessBrowse = new JButton("Process browse");
		btnProcessBrowse.setAlignmentX(Component.CENTER_ALIGNMENT);
		btnProcessBrowse.setMinimumSize(buttonDimension);
		btnProcessBrowse.setMaximumSize(buttonDimension);
		btnProcessBrowse.setPreferredSize(buttonDimension);
		btnProcessBrowse.setHorizontalAlignment(SwingConstants.LEFT);
		btnProcessBrowse.setIcon(SphereApp.getIcon("cog"));
		btnProcessBrowse.setIconTextGap(buttonIconTextGap);
		btnProcessBrowse.addActionListener(this::browseProcessAction);
		mainButtons.add(btnProcessBrowse);

		JButton btnRecipeLaunch = new JButton("Recipe launch");
		btnRecipeLaunch.setAlignmentX(Component.CENTER_ALIGNMENT);
		btnRecipeLaunch.setMinimumSize(buttonDimension);
		btnRecipeLaunch.setMaximumSize(buttonDimension);
		btnRecipeLaunch.setPreferredSize(buttonDimension);
		btnRecipeLaunch.setHorizontalAlignment(SwingConstants.LEFT);
		btnRecipeLaunch.setIcon(SphereApp.getIcon("cog_go"));
		btnRecipeLaunch.setIconTextGap(buttonIconTextGap);
		btnRecipeLaunch.addActionListener(this::launchRecipeAction);
		mainButtons.add(btnRecipeLaunch);

		JButton btnWorkflowLaunch = new JButton("Workflow launch");
		btnWorkflowLaunch.setAlignmentX(Component.CENTER_ALIGNMENT);
		btnWorkflowLaunch.setMinimumSize(buttonDimension);
		btnWorkflowLaunch.setMaximumSize(buttonDimension);
		btnWorkflowLaunch.setPreferredSize(buttonDimension);
		btnWorkflowLaunch.setHorizontalAlignment(SwingConstants.LEFT);
		btnWorkflowLaunch.setIcon(SphereApp.getIcon("table_relationship"));
		btnWorkflowLaunch.setIconTextGap(buttonIconTextGap);
		btnWorkflowLaunch.addActionListener(this::launchWorkflowAction);
		mainButtons.add(btnWorkflowLaunch);

		JButton btnRecipes = new JButton("Recipe manual");
		btnRecipes.setAlignmentX(Component.CENTER_ALIGNMENT);
		btnRecipes.setMinimumSize(buttonDimension);
		btnRecipes.setMaximumSize(buttonDimension);
		btnRecipes.setPreferredSize(buttonDimension);
		btnRecipes.setHorizontalAlignment(SwingConstants.LEFT);
		btnRecipes.setIcon(SphereApp.getIcon("table_multiple"));
		btnRecipes.setIconTextGap(buttonIconTextGap);
		btnRecipes.addActionListener(this::recipesAction);
		mainButtons.add(btnRecipes);

		JButton btnValidationBrowse = new JButton("Validation browse");
		btnValidationBrowse.setAlignmentX(Component.CENTER_ALIGNMENT);
		btnValidationBrowse.setMinimumSize(buttonDimension);
		btnValidationBrowse.setMaximumSize(buttonDimension);
		btnValidationBrowse.setPreferredSize(buttonDimension);
		btnValidationBrowse.setHorizontalAlignment(SwingConstants.LEFT);
		btnValidationBrowse.setIcon(SphereApp.getIcon("monitor"));
		btnValidationBrowse.setIconTextGap(buttonIconTextGap);
		btnValidationBrowse.addActionListener(this::browseValidationAction);
		mainButtons.add(btnValidationBrowse);

		JButton btnCalendar = new JButton("Validation calendar");
		btnCalendar.setAlignmentX(Component.CENTER_ALIGNMENT);
		btnCalendar.setMinimumSize(buttonDimension);
		btnCalendar.setMaximumSize(buttonDimension);
		btnCalendar.setPreferredSize(buttonDimension);
		btnCalendar.setHorizontalAlignment(SwingConstants.LEFT);
		btnCalendar.setIcon(SphereApp.getIcon("calendar"));
		btnCalendar.setIconTextGap(buttonIconTextGap);
		btnCalendar.addActionListener(this::viewCalendarAction);
		mainButtons.add(btnCalendar);

		//
		// Render buttons by position for nice display
		//
		if (bypassRights) {
			// full rendering, access rights by-passed
			dataVBox.add(btnDataBrowse);
			// With rights bypassed every column gets all its buttons and no column is hidden.
			dataVBox.add(btnDataImport);
			processVBox.add(btnProcessBrowse);
			processVBox.add(btnRecipeLaunch);
			processVBox.add(btnWorkflowLaunch);
			processVBox.add(btnRecipes);
			validationVBox.add(btnValidationBrowse);
			validationVBox.add(btnCalendar);
		} else {
			// data
			Boolean hideBox = true;
			// Each column is filled from its own rights. hideBox stays true only if no button was
			// added, in which case the whole column is hidden and the glue re-centres the
			// remaining columns.
			if (SphereAccessRights.getInstance().hasAccessRight("data", SphereAccessRights.AccessRight.select)) {
				dataVBox.add(btnDataBrowse);
				hideBox = false;
			}
			if (SphereAccessRights.getInstance().hasAccessRight("import", SphereAccessRights.AccessRight.select)) {
				dataVBox.add(btnDataImport);
				hideBox = false;
			}
			if (hideBox) {
				dataVBox.setVisible(false);
			}
			// processing
			hideBox = true;
			if (SphereAccessRights.getInstance().hasAccessRight("process", SphereAccessRights.AccessRight.select)) {
				processVBox.add(btnProcessBrowse);
				hideBox = false;
			}
			// Launching a recipe needs process insert, while browsing needs only process select.
			if (SphereAccessRights.getInstance().hasAccessRight("process", SphereAccessRights.AccessRight.insert)) {
				processVBox.add(btnRecipeLaunch);
				hideBox = false;
			}
			// Workflow launch is gated on the workflow insert right rather than on a process
			// right.
			if (SphereAccessRights.getInstance().hasAccessRight("workflow", SphereAccessRights.AccessRight.insert)) {
				processVBox.add(btnWorkflowLaunch);
				hideBox = false;
			}
			if (SphereAccessRights.getInstance().hasAccessRight("recipe", SphereAccessRights.AccessRight.select)) {
				processVBox.add(btnRecipes);
				hideBox = false;
			}
			if (hideBox) {
				// A hidden column keeps its header label but takes no space in the row.
				processVBox.setVisible(false);
			}
			// validation

			hideBox = true;
			if (SphereAccessRights.getInstance().hasAccessRight("validation", SphereAccessRights.AccessRight.select)) {
				validationVBox.add(btnValidationBrowse);
				hideBox = false;
			}
			if (SphereAccessRights.getInstance().hasAccessRight("validation", SphereAccessRights.AccessRight.select)) {
				validationVBox.add(btnCalendar);
				hideBox = false;
			}
			if (hideBox) {
				validationVBox.setVisible(false);
			}
		}

		//
		// Display dashboard values
		//

		initDashboard();
	}

	/**
	 * Send request to server to retrieve dashboard values
	 */
	protected void initDashboard() {
		// Builds the URL from the "sphere.server.url.actual" preference plus the dashboard path,
		// expects a SimpleBean body, and POSTs in the background. execute returns at once, so the
		// labels stay blank until DashboardWorker.done runs, and every call starts a new worker.
		new DashboardWorker().setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/user/get_user_dashboard") //
				.getEntityAs(SimpleBean.class) //
				.doPost().execute();
	}

	/**
	 * Display provided data values in dashboard
	 * 
	 * @param values
	 */
	protected void displayDashboard(Map<String, String> values) {
		// Both flags are false and never changed here, so a zero count is shown as empty text
		// instead of "0".
		Boolean displayZeroData = false;
		Boolean displayZeroProcess = false;

		// The user row is always built, so this lookup never returns null; its text stays empty
		// when no user is logged in.
		JLabel lblUser = (JLabel) dashboardValues.get("user");
		if (SphereAccessRights.getInstance().getLoggedUser() != null) {
			lblUser.setText(SphereAccessRights.getInstance().getLoggedUser());
		}

		JLabel lblUsers = (JLabel) dashboardValues.get("users");
		if (lblUsers != null) {
			StringWriter sw = new StringWriter();
			// Builds text such as "12 users, 3 requests" from user_nb "12" and request_user_nb
			// "3". A single request gives "1 request" without the s, and a count of 0 adds no
			// request text. Pending requests also turn the label blue and bold.
			if (SphereStringUtils.hasText(values.get("user_nb"))) {
				sw.append(values.get("user_nb") + " users");
			}
			if (SphereAccessRights.getInstance().hasAccessRight("user", SphereAccessRights.AccessRight.insert)) {
				if (SphereStringUtils.hasText(values.get("request_user_nb")) && Integer.valueOf(values.get("request_user_nb")) > 0) {
					// A comma is added only when the user count was written first, so "3 requests"
					// can appear alone.
					if (sw.toString().length() > 0) {
						sw.append(", ");
					}
					sw.append(values.get("request_user_nb") + " request" + (Integer.valueOf(values.get("request_user_nb")) > 1 ? "s" : ""));
					lblUsers.setForeground(Color.blue);
					lblUsers.setFont(lblUser.getFont().deriveFont(Font.BOLD));

				}
			}
			lblUsers.setText(sw.toString());
		}

		JLabel lblRawData = (JLabel) dashboardValues.get("raw_data");
		JLabel lblDataRawGlobal = (JLabel) dashboardValues.get("raw_data_global");
		// Missing or blank counts are replaced by "0" directly in the map passed in, so the later
		// Integer.valueOf calls always get text. A non-numeric value still throws
		// NumberFormatException.
		if (!SphereStringUtils.hasText(values.get("raw_data_nb"))) {
			values.put("raw_data_nb", "0");
		}
		if (!SphereStringUtils.hasText(values.get("raw_data_nb_total"))) {
			values.put("raw_data_nb_total", "0");
		}
		if (lblRawData != null) {
			StringWriter sw = new StringWriter();
			// For example, raw_data_nb "5" shows "5" and "0" shows nothing, because
			// displayZeroData is false.
			if (displayZeroData || Integer.valueOf(values.get("raw_data_nb")) > 0) {
				sw.append(values.get("raw_data_nb"));
			}
			lblRawData.setText(sw.toString());
		}
		if (lblDataRawGlobal != null) {
			// The global label is written only for a total above 0, giving for example "/ global
			// 40" beside "5". With a zero total it keeps its earlier text, which is empty from
			// construction.
			if (SphereStringUtils.hasText(values.get("raw_data_nb_total")) && Integer.valueOf(values.get("raw_data_nb_total")) > 0) {
				StringWriter sw = new StringWriter();
				sw.append("/ global ");
				if (displayZeroData || Integer.valueOf(values.get("raw_data_nb_total")) > 0) {
					sw.append(values.get("raw_data_nb_total"));
				}
				lblDataRawGlobal.setText(sw.toString());
			}
		}

		JLabel lblReducedData = (JLabel) dashboardValues.get("reduced_data");
		JLabel lblDataReducedGlobal = (JLabel) dashboardValues.get("reduced_data_global");
		if (!SphereStringUtils.hasText(values.get("reduced_data_nb"))) {
			values.put("reduced_data_nb", "0");
		}
		if (!SphereStringUtils.hasText(values.get("reduced_data_nb_total"))) {
			values.put("reduced_data_nb_total", "0");
		}
		if (lblReducedData != null) {
			StringWriter sw = new StringWriter();
			// Same rule as raw data: the reduced count appears only when greater than zero.
			if (displayZeroData || Integer.valueOf(values.get("reduced_data_nb")) > 0) {
				sw.append(values.get("reduced_data_nb"));
			}
			lblReducedData.setText(sw.toString());
		}
		if (lblDataReducedGlobal != null) {
			// Same global rule as raw data: the label is written only for a total above 0, giving
			// "/ global N".
			if (SphereStringUtils.hasText(values.get("reduced_data_nb_total")) && Integer.valueOf(values.get("reduced_data_nb_total")) > 0) {
				StringWriter sw = new StringWriter();
				sw.append("/ global ");
				if (displayZeroData || Integer.valueOf(values.get("reduced_data_nb_total")) > 0) {
					sw.append(values.get("reduced_data_nb_total"));
				}
				lblDataReducedGlobal.setText(sw.toString());
			}
		}

		JLabel lblProcess = (JLabel) dashboardValues.get("process");
		JLabel lblProcessGlobal = (JLabel) dashboardValues.get("process_global");
		if (!SphereStringUtils.hasText(values.get("process_nb"))) {
			values.put("process_nb", "0");
		}
		if (!SphereStringUtils.hasText(values.get("process_nb_total"))) {
			values.put("process_nb_total", "0");
		}
		if (lblProcess != null) {
			StringWriter sw = new StringWriter();
			// With process_nb "2" and running_nb "1" the label reads "2, 1 running". With
			// process_nb "0" it reads "1 running", because the comma is added only after earlier
			// text.
			if (displayZeroProcess || Integer.valueOf(values.get("process_nb")) > 0) {
				sw.append(values.get("process_nb"));
			}
			// running_nb gets no "0" default, so the hasText check guards the parse.
			if (SphereStringUtils.hasText(values.get("running_nb")) && Integer.valueOf(values.get("running_nb")) > 0) {
				if (sw.toString().length() > 0) {
					sw.append(", ");
				}
				sw.append(values.get("running_nb"));
				sw.append(" running");
			}
			lblProcess.setText(sw.toString());
		}
		if (lblProcessGlobal != null) {
			if (SphereStringUtils.hasText(values.get("process_nb_total")) && Integer.valueOf(values.get("process_nb_total")) > 0) {
				StringWriter sw = new StringWriter();
				// Unlike the data rows, the "/ global " prefix is added inside this check together
				// with the number.
				if (displayZeroProcess || Integer.valueOf(values.get("process_nb_total")) > 0) {
					sw.append("/ global ");
					sw.append(values.get("process_nb_total"));
				}
				lblProcessGlobal.setText(sw.toString());
			}
		}

		JLabel lblValidation = (JLabel) dashboardValues.get("validation");
		JLabel lblValidationGlobal = (JLabel) dashboardValues.get("validation_global");
		if (lblValidation != null) {
			StringWriter sw = new StringWriter();
			// to_validate_nb "1" gives "1 validation pending" and "4" gives "4 validations
			// pending". Validation keys get no "0" default, so each parse is guarded by hasText.
			if (SphereStringUtils.hasText(values.get("to_validate_nb")) && Integer.valueOf(values.get("to_validate_nb")) > 0) {
				sw.append(values.get("to_validate_nb") + " validation" + (Integer.valueOf(values.get("to_validate_nb")) > 1 ? "s" : "") + " pending");
			}
			lblValidation.setText(sw.toString());
		}
		if (lblValidationGlobal != null) {
			// to_validate_global must have text and be above 0 before this label is touched;
			// otherwise it keeps its previous text.
			if (SphereStringUtils.hasText(values.get("to_validate_global")) && (Integer.valueOf(values.get("to_validate_global")) > 0)) {
				StringWriter sw = new StringWriter();
				sw.append("/ global ");
				if (SphereStringUtils.hasText(values.get("to_validate_global")) && (Integer.valueOf(values.get("to_validate_global")) > 0)) {
					sw.append(values.get("to_validate_global"));
				}
				lblValidationGlobal.setText(sw.toString());
			}
		}
		// Workspace
		JLabel lblWorkspace = (JLabel) dashboardValues.get("workspace");
		// Only when the workspace row exists is the saved workspace re-applied, and this happens
		// after the dashboard has loaded.
		if (lblWorkspace != null) {
			selectPreferredWorkspace();
		}

	}

	public void refreshWorkspace() {
		String frameTitle = SphereApp.getFrame().getTitle();
		// Strips a trailing bracketed or parenthesised suffix and the whitespace before it, so
		// titles don't pile up. For example, "Title (ws1)" becomes "Title" before the new name is
		// appended.
		frameTitle = frameTitle.replaceAll("\\s*(\\(|\\[).*(\\)|\\])$", "");
		// The workspace name preference decides every branch: a name present shows it plainly and
		// appends it to the title.
		if (SphereStringUtils.hasText(Preferences.getInstance().getPreference("sphere.user.workspace_name", true))) {
			lblWorkspaceValue.setFont(lblWorkspaceValue.getFont().deriveFont(Font.PLAIN));
			lblWorkspaceValue.setForeground(Color.black);
			lblWorkspaceValue.setText(Preferences.getInstance().getPreference("sphere.user.workspace_name", true));
			SphereApp.getFrame().setTitle(frameTitle + " (" + lblWorkspaceValue.getText() + ")");
		} else {
			// Restricted users with no workspace get a bold red prompt pointing at the select
			// button. Other users are told all data is available, and the title is left without a
			// suffix.
			if (SphereAccessRights.getInstance().isRestrictedUser()) {
				lblWorkspaceValue.setFont(lblWorkspaceValue.getFont().deriveFont(Font.BOLD));
				lblWorkspaceValue.setForeground(Color.red);
				lblWorkspaceValue.setText("No workspace selected                Select here \u2192");
			} else {
				lblWorkspaceValue.setFont(lblWorkspaceValue.getFont().deriveFont(Font.ITALIC));
				lblWorkspaceValue.setForeground(Color.black);
				lblWorkspaceValue.setText("(None, all data available)");
			}
			SphereApp.getFrame().setTitle(frameTitle);
		}
		// Runs last so button states follow the workspace preference just applied.
		refreshButtons();
	}

	public void refreshButtons() {
		Boolean disable = false;
		// dev, admin and manager roles are never disabled. A restricted user without a workspace
		// name is disabled, and every other user stays enabled.
		if (Arrays.asList(SphereAccessRights.UserRole.dev, SphereAccessRights.UserRole.admin, SphereAccessRights.UserRole.manager)
				.contains(SphereAccessRights.getInstance().getUserRole())) {
			disable = false;
		} else if (SphereAccessRights.getInstance().isRestrictedUser()) {
			if (!SphereStringUtils.hasText(Preferences.getInstance().getPreference("sphere.user.workspace_name", true))) {
				disable = true;
			}
		}
		for (JButton button : mainButtons) {
			// The Recipe manual button is exempt by matching its label text, so renaming that
			// button would bring it under the workspace rule.
			if (button.getText().equals("Recipe manual")) {
				continue;
			} else if (disable) {
				button.setEnabled(false);
				// The tooltip explains the disabled state and is reset to null when the button is
				// enabled again.
				button.setToolTipText("Please select a workspace");
			} else {
				button.setEnabled(true);
				button.setToolTipText(null);
			}
		}
	}

	/**
	 * Redraws the label, title and buttons from the stored preferences.
	 */
	public void selectWorkspace(Workspace workspace) {
		refreshWorkspace();
	}

	public void selectWorkspace(String workspaceId, String workspaceGroupId) {
		// Broadcasts the selection to every registered SetMainAction, skipping null entries.
		Set<SetMainAction> instances = SetMainAction.getInstances();
		for (SetMainAction action : instances) {
			if (action != null) {
				action.setMain(workspaceId, workspaceGroupId);
			}
		}
	}

	public void selectWorkspace(String workspaceId) {
		// When no group is known, "-1" is passed as the group id.
		selectWorkspace(workspaceId, "-1");
	}

	private void selectPreferredWorkspace() {
		String workspaceId = Preferences.getInstance().getPreference("sphere.user.workspace_id", true);
		String workspaceGroupId = Preferences.getInstance().getPreference("sphere.user.workspace_group", true);
		// Nothing happens when no workspace id is saved; the group id is optional and falls back
		// to the one-argument overload.
		if (SphereStringUtils.hasText(workspaceId)) {
			if (SphereStringUtils.hasText(workspaceGroupId)) {
				selectWorkspace(workspaceId, workspaceGroupId);
			} else {
				selectWorkspace(workspaceId);
			}
		}
	}

	/**
	 * ActionListener adapter for the clear button; it ignores the event.
	 */
	public void clearWorkspace(ActionEvent l) {
		clearWorkspace();
	}

	public void clearWorkspace() {
		// Calls unsetMain on every registered instance, then refreshWorkspace runs after the loop
		// so it reads the preferences after all of them.
		Set<SetMainAction> instances = SetMainAction.getInstances();
		for (SetMainAction action : instances) {
			if (action != null) {
				action.unsetMain();
			}
		}
		refreshWorkspace();
	}

	private void newWorkspace(ActionEvent l) {
		newWorkspace();
	}

	private void newWorkspace() {
		// When no NewWorkspaceAction instance is available, the click does nothing.
		NewWorkspaceAction instance = NewWorkspaceAction.getInstance();
		if (instance != null) {
			instance.newWorkspace();
		}
	}

	private void recipesAction(ActionEvent e) {
		// Each click creates a fresh panel and passes this panel as the last addTab argument; the
		// same pattern applies to every action below.
		SphereApp.addTab("Recipes documentation", SphereApp.getIcon("table_multiple"), new RecipesPanel(), null, this);
	}

	private void processingAction(ActionEvent e) {
		SphereApp.addTab("Processing", SphereApp.getIcon("cog"), new ProcessingPanel(), null, this);
	}

	private void importAction(ActionEvent l) {
		SphereApp.addTab("Import Data", SphereApp.getIcon("database_add"), new ImportPanel(), null, this);
	}

	private void workspaceAction(ActionEvent a) {
		// Resets the label to plain before opening the workspace tab, which clears the bold used
		// for the restricted-user prompt.
		lblWorkspaceValue.setFont(lblWorkspaceValue.getFont().deriveFont(Font.PLAIN));
		// The workspace label is the only non-null argument handed to the new
		// BrowseWorkspacePanel.
		SphereApp.addTab("Workspace", SphereApp.getIcon("package_green"), new BrowseWorkspacePanel(null, null, lblWorkspaceValue, null, null, null, null, null, null), null,
				this);
	}

	private void browseDataAction(ActionEvent l) {
		// Opens the data browsing tab, reached from the Data browse button when the user has the
		// data select right.
		SphereApp.addTab("Browse Data", SphereApp.getIcon("database"), new BrowseDataPanel(), null, this);
	}

	private void browseProcessAction(ActionEvent l) {
		SphereApp.addTab("Browse Process", SphereApp.getIcon("cog"), new BrowseProcessPanel(), null, this);
	}

	private void launchRecipeAction(ActionEvent l) {
		SphereApp.addTab("Launch Recipe", SphereApp.getIcon("cog_go"), new LaunchRecipePanel(), null, this);
	}

	private void launchWorkflowAction(ActionEvent l) {
		SphereApp.addTab("Launch workflow", SphereApp.getIcon("table_relationship"), new LaunchWorkflowPanel(), null, this);
	}

	private void browseWorkflowAction(ActionEvent l) {
		SphereApp.addTab("Browse Worflow", SphereApp.getIcon("package_go"), new LaunchRecipePanel(), null, this);
	}

	private void browseValidationAction(ActionEvent l) {
		SphereApp.addTab("Browse Process Validation", SphereApp.getIcon("monitor"), new BrowseValidationPanel(), null, this);
	}

	private void viewCalendarAction(ActionEvent l) {
		// Opens the weekly calendar tab, reached from the Validation calendar button, which needs
		// the validation select right.
		SphereApp.addTab("Calendar", SphereApp.getIcon("calendar"), new WeeklyCalendarPanel(), null, this);
	}

}
