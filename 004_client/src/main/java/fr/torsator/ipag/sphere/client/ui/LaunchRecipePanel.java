/*
 * Builds a Swing panel for choosing a recipe or workflow in a tree, loading its details from the
 * server, and launching it with the input frames and option values the user enters. A double click
 * on a runnable tree node posts a request, and the worker's done() passes the returned sections to
 * setBrowseDetailPanel. That method rebuilds the form, storing every input component in three
 * shared maps: recipeForm, recipeInputsForm and recipeOptionsForm. getFormValues turns those maps
 * into three string maps, which are posted to execute a recipe or workflow, optimize the inputs,
 * or save a preset. The details must be loaded first, because submit, optimize and preset handling
 * all read those maps.
 */
package fr.torsator.ipag.sphere.client.ui;

import com.sun.jersey.api.client.ClientResponse;

import fr.jmmc.jmcs.data.preference.MissingPreferenceException;
import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.api.SphereLogger;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.AbstractBrowseWorkspaceTree;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.BrowseRecipeTree;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.EntityMutableTreeNode;
import fr.torsator.ipag.sphere.client.util.SphereAccessRights;
import fr.torsator.ipag.sphere.client.util.SphereUtils;
import fr.torsator.ipag.sphere.client.util.TableFactory;
import fr.torsator.ipag.sphere.client.util.TaskPaneFactory;
import fr.torsator.ipag.sphere.client.worker.SphereWorker;
import fr.torsator.ipag.sphere.common.util.SphereStringUtils;
import fr.torsator.ipag.sphere.object.SimpleBean;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

import org.apache.commons.logging.Log;
import org.jdesktop.swingx.JXTaskPaneContainer;
import org.jdesktop.swingx.VerticalLayout;

/*
 * Panel to browse recipes and workflows and launch them with their input
 * frames and options
 */
public class LaunchRecipePanel extends SpherePanel {
	
	/**
	 * Developer log
	 */
	private Log log = SphereLogger.getInstance().getLogDev();

	private static final boolean WORKFLOW_MODE = true;
	/**
	 * False by default, so the shorter constructors show the recipe tree in a split pane to the
	 * left of the form.
	 */
	private static final boolean DEFAULT_NO_BROWSE = false;

	/**
	 * Icon and title used by the constructors whenever the caller passes null for either one.
	 */
	private static final Icon FRAME_ICON = SphereApp.getIcon("cog_go");
	private static final String FRAME_TITLE = "Recipe Launch";
	private static final int DEFAULT_FRAME_HEIGHT = 640;
	private static final int DEFAULT_FRAME_WIDTH = 1100;
	/**
	 * Size of 1100 by 640 used when no dimension is given; the main constructor falls back to the
	 * separate width and height constants field by field.
	 */
	private static final Dimension DEFAULT_FRAME_DIMENSION = new Dimension(
			DEFAULT_FRAME_WIDTH, DEFAULT_FRAME_HEIGHT);
	/**
	 * Defaults for the internal frame: sized automatically, not maximised and not closable by the
	 * user.
	 */
	private static final boolean DEFAULT_FRAME_AUTO_BOUNDS = true;
	private static final boolean DEFAULT_FRAME_MAXIMISED = false;
	private static final boolean DEFAULT_FRAME_CLOSABLE = false;

	/**
	 * Internal frame holding the whole launch UI; both launch workers dispose it after a
	 * successful launch when closeAfterLaunch is set.
	 */
	private JInternalFrame browseFrame;
	/**
	 * Tree built by initTree; mouse clicks on it choose the node whose details are loaded, and
	 * removeTab destroys it.
	 */
	private AbstractBrowseWorkspaceTree browseTree;
	private DefaultMutableTreeNode browseNode;
	private DefaultTreeModel browseModel;
	private List<TreePath> expandedPaths = new ArrayList<TreePath>();
	/**
	 * Right-hand area that setBrowseDetailPanel empties and refills each time new recipe or
	 * workflow details arrive.
	 */
	private JPanel recipeDetailPanel;

	/**
	 * Set on the first click of any click sequence, so a double click always acts on the node
	 * under the cursor.
	 */
	private EntityMutableTreeNode selectedNode = null;

	/**
	 * General form values, keyed by the names the server expects. Values are either Swing
	 * components read at submit time or plain values such as Strings and Booleans, for example the
	 * force_optimization flag. This map is the first of the three maps sent.
	 */
	private Map<String, Object> recipeForm = null;
	/**
	 * Input frame fields keyed "input_frame_<id>_file_ids"; each value is a JTextField holding a
	 * label of frame ids.
	 */
	private Map<String, Object> recipeInputsForm = null;
	/**
	 * Bounds per input key as "min,max"; submitRecipeLaunch treats a max of -1 as no upper limit,
	 * so "1,-1" means at least one frame.
	 */
	private Map<String, String> recipeInputsMinMax = null;
	/**
	 * Option components keyed "parameter_<id>"; recipeOptionsDefaultValues uses the same keys for
	 * the server defaults.
	 */
	private Map<String, Object> recipeOptionsForm = null;
	private Map<String, String> recipeOptionsDefaultValues = null;
	/**
	 * Option values the user set by hand, keyed like recipeOptionsForm. A fresh map replaces it
	 * when an edit switches the preset combo to Custom. Preset "0" restores from it, and
	 * savePresetAction sends it as the content of a new preset.
	 */
	private Map<String, String> recipeOptionsCustomValues = null;
	private JButton btnSubmit;
	/**
	 * Preset item last seen by the combo listener; the listener compares against it so that a
	 * preset is applied only when the selection really changes.
	 */
	private ComboItem currentPreset = null;
	/**
	 * Presets keyed "id:label", each mapping parameter ids to values. For workflows each map is
	 * empty and only the key matters.
	 */
	private Map<String, Map<String, String>> recipePresets = null;
	/**
	 * For recipes, index 0 is Default (id "-1") and index 1 is Custom (id "0"); the option
	 * listeners use index 1 to mean Custom.
	 */
	private JComboBox<ComboItem> presetCombo = null;
	/**
	 * Input fields that must hold at least one frame id before submit; rebuilt from the
	 * is_optional flag of each input.
	 */
	private List<JTextField> mandatoryFields = null;
	/**
	 * Shown only for validable nodes or when opened with a new_processing_of filter; its state is
	 * copied to need_validation only while it is visible.
	 */
	private JCheckBox validationCheck = null;
	/**
	 * When set and ticked, treeFiltersHiddenRecipe drops the filter that hides recipes.
	 */
	private JCheckBox hiddenCheck;
	/**
	 * Workspace id and name are read once when the panel is built, so later workspace changes do
	 * not update these two fields.
	 */
	private Long currentWorkspaceId = SphereApp.getInstance().getWorkspaceId();
	private String currentWorkspaceName = SphereApp.getInstance()
			.getWorkspaceName();
	/**
	 * Created when a recipe has at least one input. optimizeInputsButtonActivate decides whether
	 * it is enabled, and optimizeInputs uses it when no button is passed.
	 */
	private JButton btnOptimizeInputs = null;
	private JCheckBox targetAsObjectCheck = null;
	private JCheckBox propagateWorkspaceCheck = null;
	/**
	 * Exists only for recipes whose pipeline_type is "executable"; otherwise it is null for that
	 * recipe.
	 */
	SphereComboBox comboOptimizeFor = null;

	/**
	 * Label width in pixels for the Input frames, Options and Output files panes.
	 */
	private static final Integer widthLabelInputOption = 350;

	/**
	 * Set by the constructor for new_processing_of and reprocess_of filters, so the frame closes
	 * after a successful launch.
	 */
	private Boolean closeAfterLaunch = false;

	Boolean workflowMode = false;

	private JCheckBox useGridCheck = null;
	private JCheckBox useGdlCheck = null;

	private JCheckBox summerOnlyCheck = null;

	/**
	 * Entry of the preset and enumerated option combos: id is the value sent to the server and
	 * label is the text shown.
	 */
	private class ComboItem {
		public String id;
		public String label;

		/**
		 * An id of "_" becomes an empty id. For example, an option description "_ = none" gives an
		 * item with id "" and label "none".
		 */
		public ComboItem(String id, String label) {
			this.id = id;
			this.label = label;
			if ("_".equals(this.id)) {
				this.id = "";
			}
		}

		/**
		 * Takes the parts of a split "id:label" key. For example, "12:Fast *" gives id "12" and
		 * label "Fast *". With only one part the label stays null, and with no parts both fields
		 * stay null.
		 */
		public ComboItem(String... params) {
			if (params.length > 1) {
				label = params[1];
			}

			if (params.length > 0) {
				id = params[0];
			}

			if ("_".equals(id)) {
				id = "";
			}
		}

		@Override
		public String toString() {
			return label;
		}
	}

	/**
	 * Loads recipe, workflow or process details from detail_recipe_data and accepts a multipart
	 * reply, where each part is one SimpleBean section.
	 */
	private class BrowseRecipeDetailWorker extends
			SphereWorker<SimpleBean, SimpleBean> {
		private BrowseRecipeDetailWorker() {
			super();

			setUrl(Preferences.getInstance().getPreference(
					"sphere.server.url.actual")
					+ "/process/detail_recipe_data");
			getEntityAs(SimpleBean.class);
			acceptMultipart();
		}

		/**
		 * On HTTP 200 it collects every part into a list and rebuilds the form from them; on any
		 * other status it only logs the status and the error body.
		 */
		public void done() {
			if (clientResponse.getStatus() == ClientResponse.Status.OK
					.getStatusCode()) {
				List<SimpleBean> resp = new LinkedList<SimpleBean>();
				for (Object r : responses) {
					resp.add((SimpleBean) r);
				}
				setBrowseDetailPanel(resp);
			} else {
				log.debug(clientResponse.getStatusInfo().getStatusCode() + ": "
						+ clientResponse.getStatusInfo());
				log.debug(errorResponse);
			}
		}
	}

	/**
	 * The URL and entity type are set by savePresetAction. On success the dialog shows the
	 * response string, which holds the preset name.
	 */
	class SavePresetWorker extends SphereWorker<SimpleBean, SimpleBean> {
		public void done() {
			if (clientResponse.getStatus() == ClientResponse.Status.OK
					.getStatusCode()) {
				JOptionPane.showMessageDialog(null, "Preset "
						+ response.getString()
						+ " sucessfully saved.");
			} else {
				log.debug(clientResponse.getStatusInfo().getStatusCode() + ": "
						+ clientResponse.getStatusInfo());
				log.debug(errorResponse);
			}
		}
	}

	/**
	 * Posts the form to execute_workflow. Success requires both HTTP 200 and a "status" entry
	 * equal to "ok" in the response bean.
	 */
	private class LaunchWorkflowWorker extends
			SphereWorker<SimpleBean, SimpleBean> {
		private LaunchWorkflowWorker() {
			super();

			setUrl(Preferences.getInstance().getPreference(
					"sphere.server.url.actual")
					+ "/process/execute_workflow");
			getEntityAs(SimpleBean.class);
		}

		public void done() {
			if ((clientResponse != null)
					&& (clientResponse.getStatus() == ClientResponse.Status.OK
							.getStatusCode())) {
				// The server's "message" entry is shown to the user as is; any other status gets a
				// generic dialog, and the server message goes to the log only.
				if ("ok".equals(response.getEntry("status"))) {
					response.getEntry("batch_id");
					JOptionPane.showMessageDialog(null,
							response.getEntry("message"));

					// Closes the whole internal frame, which happens only when the panel was
					// opened from an existing process.
					if (closeAfterLaunch) {
						browseFrame.dispose();
					}

				} else {
					JOptionPane.showMessageDialog(null,
							"An error occurred when launching the workflow.");
					log.debug(response.getEntry("message"));
				}
			} else if (clientResponse == null) {
				log.debug("unexpected error: null client response.");
				log.debug(errorResponse);
			} else {
				JOptionPane.showMessageDialog(null,
						"An error occurred when launching the workflow.");
				log.debug(clientResponse.getStatusInfo().getStatusCode() + ": "
						+ clientResponse.getStatusInfo());
				log.debug(errorResponse);
			}
		}

		/*
		 * enable the submit button only if the user may insert workflows
		 */
		protected void doAfter() {
			// submitRecipeLaunch disables the button before posting; this hook gives it back to
			// users holding the workflow insert right only.
			if (SphereAccessRights.getInstance().hasAccessRight("workflow",
					SphereAccessRights.AccessRight.insert)) {
				btnSubmit.setEnabled(true);
			} else {
				btnSubmit.setEnabled(false);
			}
		}

	}

	/**
	 * Posts the form to execute_recipe. On success the response string is the new process id,
	 * which opens a BrowseProcessPanel filtered on "processId:<id>".
	 */
	private class LaunchRecipeExecutionWorker extends
			SphereWorker<SimpleBean, SimpleBean> {
		private LaunchRecipeExecutionWorker() {
			super();

			setUrl(Preferences.getInstance().getPreference(
					"sphere.server.url.actual")
					+ "/process/execute_recipe");
			getEntityAs(SimpleBean.class);
		}

		public void done() {
			if ((clientResponse != null)
					&& (clientResponse.getStatus() == ClientResponse.Status.OK
							.getStatusCode())) {
				String processId = response.getString();
				new BrowseProcessPanel(desktopPane, "processId:" + processId,
						Boolean.valueOf(true), "Process information", null,
						new Dimension(800, 600), null, Boolean.valueOf(true),
						Boolean.valueOf(false));

				if (closeAfterLaunch) {
					browseFrame.dispose();
				}
			} else if (clientResponse == null) {
				log.debug("unexpected error: null client response.");
				log.debug(errorResponse);
			} else {
				log.debug(clientResponse.getStatusInfo().getStatusCode() + ": "
						+ clientResponse.getStatusInfo());
				log.debug(errorResponse);
			}

			// Runs on every outcome, success or failure, and undoes the disable done in
			// submitRecipeLaunch.
			btnSubmit.setEnabled(true);
		}
	}

	/**
	 * Its URL, entity type and three params (button, target field, filter map) are set by
	 * optimizeInputs. The response map list holds one row per frame type, with the chosen ids in
	 * "id".
	 */
	class OptimizeRecipeInputsWorker extends
			SphereWorker<SimpleBean, SimpleBean> {

		public void done() {
			// The button that optimizeInputs disabled; it is re-enabled at the end of this method.
			JButton button = (JButton) getParam(0);

			if (clientResponse.getStatus() == ClientResponse.Status.OK
					.getStatusCode()) {

				// With a target field, the result is not written into the form. Instead the
				// input-file browser opens for that field, filtered on the ids the optimizer
				// chose.
				if ((getParam(1) != null) && (getParam(1) instanceof JTextField)) {
					JTextField field = (JTextField) getParam(1);

					Action inputFileAction = getAction("SphereBrowseInputFileAction");
					inputFileAction.putValue("panel", desktopPane);
					inputFileAction.putValue("field", field);

					// Starts from the caller's filter, such as frame_type_id and frame_type_name,
					// and then adds or replaces entries from the matching response row.
					Map<String, String> optFilter = new HashMap<String, String>();
					if ((getParam(2) != null) && (getParam(2) instanceof Map)) {
						optFilter.putAll((Map<String, String>) getParam(2));
					}

					for (Map<String, String> resp : response
							.getMapList()) {
						// Rows are matched on the field name, which is the frame type name. If
						// several rows match, the last one wins. A substitution such as "7:X"
						// overrides the filter with frame_type_id "7" and frame_type_name "X".
						if (field.getName().equals(resp.get("frameType"))) {
							optFilter.put("file_ids", resp.get("id"));
							if ((resp.get("frameTypeSubstitution") != null)
									&& resp.get("frameTypeSubstitution")
											.contains(":")) {
								String[] ftSub = resp
										.get("frameTypeSubstitution")
										.split(":");
								optFilter.put("frame_type_id", ftSub[0]);
								optFilter.put("frame_type_name", ftSub[1]);
							}
						}
					}

					inputFileAction.putValue("filter", optFilter);
					inputFileAction.actionPerformed(null);
				} else {
					// Without a target field, every input field whose name matches a row's
					// frameType is overwritten with the optimized ids.
					setInputValues(response.getMapList(),
							Boolean.valueOf(true));
				}

				// DEBUG
				if (response.getMapList() != null) {
					for (Map<String, String> resp : response
							.getMapList()) {
						List<Long> ids = SphereStringUtils.labelToIdList(resp
								.get("id"));
						log.debug(resp.get("frameType") + " optimization ["
								+ ids.size() + "]: " + resp.get("optimization"));
					}
				}

				// The server only names the preset it would pick; the preset combo is not changed
				// here.
				if (response.getEntry("auto_preset") != null) {
					JOptionPane
							.showMessageDialog(
									null,
									"The preset "
											+ response
													.getEntry("auto_preset")
											+ " would be automatically selected.",
									"Auto preset", JOptionPane.INFORMATION_MESSAGE);
				}

			} else if (clientResponse.getStatus() == ClientResponse.Status.NOT_ACCEPTABLE
					.getStatusCode()) {
				String message = "";
				Boolean canForce = false;
				if (errorResponse
						.contains("AssociationRuleMissingAttributeException")) {
					message = errorResponse.substring(errorResponse
							.indexOf("AssociationRuleMissingAttributeException: ")
							+ "AssociationRuleMissingAttributeException: "
									.length());
					canForce = true;
				} else if (errorResponse
						.contains("AssociationRuleAttributeConsistencyException")) {
					message = errorResponse
							.substring(errorResponse
									.indexOf("AssociationRuleAttributeConsistencyException: ")
									+ "AssociationRuleAttributeConsistencyException: "
											.length());
					canForce = true;
				} else if (errorResponse
						.contains("AssociationRuleOptimizationException")) {
					message = errorResponse
							.substring(errorResponse
									.indexOf("AssociationRuleOptimizationException: ")
									+ "AssociationRuleOptimizationException: "
											.length());
					canForce = true;
				} else {
					message = clientResponse.getStatusInfo().toString();
				}

				if (!canForce) {
					JOptionPane.showMessageDialog(null, message,
							"Optimization error", JOptionPane.ERROR_MESSAGE);
				} else if (JOptionPane.showConfirmDialog(null, message
						+ "\n\nDo you want to force the optimization?",
						"Optimization error", JOptionPane.YES_NO_CANCEL_OPTION,
						JOptionPane.ERROR_MESSAGE) == JOptionPane.YES_OPTION) {
					recipeForm.put("force_optimization", true);
					optimizeInputs(button, (JTextField) getParam(1),
							(Map<String, String>) getParam(2));
				}
			} else {
				log.debug(clientResponse.getStatusInfo().getStatusCode() + ": "
						+ clientResponse.getStatusInfo());
				log.debug(errorResponse);
			}

			// Always cleared, so later optimizations are unforced unless the user forces them
			// again.
			recipeForm.put("force_optimization", false);

			button.setEnabled(true);
		}
	}

	/**
	 * The "launch_recipe" filter matches neither process prefix, so no details are fetched until
	 * the user double-clicks a node.
	 */
	public LaunchRecipePanel() {
		this(FRAME_TITLE, FRAME_ICON, "launch_recipe");
	}

	/**
	 * Uses the default desktop pane, tree and frame settings, with a caller-chosen title, icon and
	 * data filter.
	 */
	LaunchRecipePanel(String frameTitle, Icon frameIcon, String dataFilter) {
		this(null, dataFilter, null, DEFAULT_NO_BROWSE, frameTitle, frameIcon,
				DEFAULT_FRAME_DIMENSION, DEFAULT_FRAME_AUTO_BOUNDS,
				DEFAULT_FRAME_CLOSABLE, DEFAULT_FRAME_MAXIMISED);
	}

	/**
	 * Variant for embedding the frame in an existing desktop pane, with control over whether the
	 * tree is shown and whether the frame is closable.
	 */
	public LaunchRecipePanel(SphereDesktopPane delegatePane,
			String dataFilter, boolean noBrowse, boolean frameClosable) {
		this(delegatePane, dataFilter, null, noBrowse, FRAME_TITLE, FRAME_ICON,
				DEFAULT_FRAME_DIMENSION, DEFAULT_FRAME_AUTO_BOUNDS,
				frameClosable, DEFAULT_FRAME_MAXIMISED);
	}

	/**
	 * Builds the frame, tree, form area and buttons. A dataFilter of "new_processing_of:<id>" or
	 * "reprocess_of:<id>" loads that process at once. For example, "reprocess_of:42" calls
	 * fetchProcess(42, true). A non-numeric id makes Long.valueOf throw.
	 */
	public LaunchRecipePanel(SphereDesktopPane delegatePane,
			String dataFilter, Object callbackObject, boolean noBrowse,
			String frameTitle, Icon frameIcon, Dimension frameDimension,
			boolean frameAutoBounds, boolean frameClosable,
			boolean frameMaximised) {

		setLayout(new BorderLayout(0, 0));

		// With a delegate pane the frame goes into that pane and this panel adds nothing to its
		// own layout; otherwise it hosts a new pane offset by 6 pixels.
		if (delegatePane != null) {
			desktopPane = delegatePane;
		} else {
			desktopPane = new SphereDesktopPane();
			add(desktopPane, BorderLayout.CENTER);
			desktopPane.setxOffset(6);
			desktopPane.setyOffset(6);
		}

		// Each null argument falls back to its default separately, so a caller can override only
		// the title, for example.
		browseFrame = desktopPane.addInternalFrame(frameTitle != null ? frameTitle
				: FRAME_TITLE, frameIcon != null ? frameIcon : FRAME_ICON,
				frameDimension != null ? frameDimension.width
						: DEFAULT_FRAME_WIDTH,
				frameDimension != null ? frameDimension.height
						: DEFAULT_FRAME_HEIGHT, frameAutoBounds);

		browseFrame.setVisible(true);
		browseFrame.setClosable(frameClosable);
		// If the frame vetoes maximising, the exception is printed and the frame keeps its normal
		// size.
		try {
			browseFrame.setMaximum(frameMaximised);
		} catch (PropertyVetoException e) {
			e.printStackTrace();
		}

		TreeArea browseRecipeWorkspaceTreeArea = new TreeArea();
		browseTree = initTree(browseRecipeWorkspaceTreeArea);
		browseRecipeWorkspaceTreeArea.setTree(browseTree);
		// Single clicks record the node nearest the click; a double click loads its details. The
		// cast assumes every tree node is an EntityMutableTreeNode.
		browseTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 1) {
					JTree tree = (JTree) e.getSource();
					TreePath path = tree.getClosestPathForLocation(e.getX(),
							e.getY());
					EntityMutableTreeNode node = (EntityMutableTreeNode) path
							.getLastPathComponent();
					selectedNode = node;
				}

				if (e.getClickCount() == 2) {
					displayBrowseDetailDir(selectedNode);
				}
			}
		});

		recipeDetailPanel = new JPanel();
		recipeDetailPanel.setLayout(new BorderLayout());

		JPanel recipeDetailPanelButtons = new JPanel();
		recipeDetailPanelButtons.setLayout(new FlowLayout(FlowLayout.TRAILING));

		// Hidden and disabled until a process filter or a validable node makes it relevant;
		// setBrowseDetailPanel sets its enabled and ticked state from the user role.
		validationCheck = new JCheckBox("Use validation");
		validationCheck.setHorizontalTextPosition(JCheckBox.LEADING);
		validationCheck.setEnabled(false);
		validationCheck.setVisible(false);
		recipeDetailPanelButtons.add(validationCheck);

		// Disabled until details arrive. setBrowseDetailPanel enables it, and workflow loading may
		// disable it again.
		btnSubmit = new JButton("Submit");
		btnSubmit.addActionListener((e) -> {
			submitRecipeLaunch(e);
		});
		btnSubmit.setEnabled(false);
		recipeDetailPanelButtons.add(btnSubmit);

		JPanel recipeDetailWrapPanel = new JPanel();
		recipeDetailWrapPanel.setLayout(new BorderLayout());
		recipeDetailWrapPanel.add(recipeDetailPanel, BorderLayout.CENTER);
		recipeDetailWrapPanel.add(recipeDetailPanelButtons, BorderLayout.SOUTH);

		// With noBrowse only the form and its buttons are shown, which suits panels opened for one
		// given process.
		if (!noBrowse) {
			JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			splitPane.setLeftComponent(browseRecipeWorkspaceTreeArea);
			splitPane.setRightComponent(recipeDetailWrapPanel);
			browseFrame.getContentPane().add(splitPane, BorderLayout.CENTER);
		} else {
			browseFrame.getContentPane().add(recipeDetailWrapPanel,
					BorderLayout.CENTER);
		}

		if ((dataFilter instanceof String) && (dataFilter != null)
				&& !dataFilter.isEmpty()) {
			// The part before ":" chooses the mode and the part after it is the process id; other
			// prefixes are ignored.
			String[] dataFilters = dataFilter.split(":");
			if (dataFilters[0].equals("new_processing_of")) {
				fetchProcess(Long.valueOf(dataFilters[1]), false);

				validationCheck.setVisible(true);
				closeAfterLaunch = true;
			} else if (dataFilters[0].equals("reprocess_of")) {
				fetchProcess(Long.valueOf(dataFilters[1]), true);

				closeAfterLaunch = true;
			}
		}
	}

	/**
	 * Factory method that subclasses can override to show a different workspace tree.
	 */
	AbstractBrowseWorkspaceTree initTree(JPanel parentPanel) {
		return new BrowseRecipeTree(parentPanel);
	}

	/**
	 * Returns three maps in a fixed order: recipeForm values, input values and option values. Null
	 * or empty source maps still give an empty map, so the positions stay stable. Components are
	 * read as their current values. A failed SphereTextField mask returns null and stops the
	 * caller.
	 */
	@SuppressWarnings("unchecked")
	protected List<Map<String, Object>> getFormValues() {
		List<Map<String, Object>> forms = new LinkedList<Map<String, Object>>();

		forms.add(recipeForm);
		forms.add(recipeInputsForm);
		forms.add(recipeOptionsForm);

		List<Map<String, Object>> formsValues = new LinkedList<Map<String, Object>>();

		for (Map<String, Object> map : forms) {
			Map<String, Object> valuesMap = new LinkedHashMap<String, Object>();
			if ((map != null) && (map.size() > 0)) {
				for (Map.Entry<String, Object> recipeField : (map).entrySet()) {
					// Null entries, such as grid controls not created for this user, are left out
					// of the request entirely.
					if (recipeField.getValue() == null) {
						continue;
					} else if (recipeField.getValue() instanceof SphereFileChooserField) {
						SphereFileChooserField fileChooserField = (SphereFileChooserField) recipeField
								.getValue();

						File selectedFile = fileChooserField.getFileChooser()
								.getSelectedFile();
						// A missing or unselected file leaves the key out; a read error prints the
						// trace and also leaves it out.
						if ((selectedFile != null) && (selectedFile.exists())) {
							String content;
							try {
								content = "filename::"
										+ selectedFile.getName() + "::";

								content += "base64::"
										+ new String(Base64.getEncoder()
												.encode(Files
														.readAllBytes(selectedFile
																.toPath())));
							} catch (IOException e) {
								e.printStackTrace();
								continue;
							}

							valuesMap.put(recipeField.getKey(), content);
						}
					} else if (recipeField.getValue() instanceof JTextField) {
						// checkMask(true) decides whether the whole form is rejected; one bad
						// field makes the method return null, and no partial values are returned.
						if ((recipeField.getValue() instanceof SphereTextField)
								&& !((SphereTextField) recipeField.getValue())
										.checkMask(true)) {
							return null;
						} else {
							valuesMap.put(recipeField.getKey(),
									((JTextField) recipeField.getValue())
											.getText());
						}
					} else if (recipeField.getValue() instanceof JTextArea) {
						valuesMap.put(recipeField.getKey(),
								((JTextArea) recipeField.getValue()).getText());
					} else if (recipeField.getValue() instanceof SphereComboBox) {
						SphereComboBox.ComboBoxItem comboBoxItem = (((SphereComboBox) recipeField
								.getValue()).getSelectedItem());
						valuesMap
								.put(recipeField.getKey(),
										comboBoxItem.id != null ? comboBoxItem.id
												: comboBoxItem.label);
					} else if ((recipeField.getValue() instanceof JComboBox)
							&& (recipeField.getKey().equals("preset_name"))) {
						valuesMap.put(recipeField.getKey(),
								((JComboBox<String>) recipeField.getValue())
										.getSelectedItem());
					} else if (recipeField.getValue() instanceof JComboBox) {
						valuesMap
								.put(recipeField.getKey(),
										((ComboItem) ((JComboBox<ComboItem>) recipeField
												.getValue())
												.getSelectedItem()).id);
					} else if (recipeField.getValue() instanceof JCheckBox) {
						// Checkboxes become "TRUE" or "FALSE", the same spelling used by option
						// defaults and preset values.
						valuesMap.put(recipeField.getKey(),
								((JCheckBox) recipeField.getValue())
										.isSelected() ? "TRUE" : "FALSE");
					} else {
						// Plain values such as Booleans and Strings are sent through toString, so
						// force_optimization becomes "true" or "false".
						valuesMap.put(recipeField.getKey(), recipeField
								.getValue().toString());
					}
				}
			}
			formsValues.add(valuesMap);
		}

		// DEBUG
		int idx = 0;
		for (Map<String, Object> map : formsValues) {
			log.debug("LaunchRecipePanel.submitRecipeLaunch: form " + idx++ + ":");
			for (Map.Entry<String, Object> recipeField : map.entrySet()) {
				log.debug("  " + recipeField.getKey() + " : " + recipeField.getValue().toString());
			}
		}

		return formsValues;
	}

	/**
	 * Returns true at once when the workspace_name preference has text; otherwise the user must
	 * confirm launching without a workspace.
	 */
	protected Boolean checkUserWorkspace() {
		String workspace = Preferences.getInstance().getPreference(
				"sphere.user.workspace_name", true);

		if (SphereStringUtils.hasText(workspace)) {
			return true;
		} else {
			if (JOptionPane
					.showConfirmDialog(
							this,
							"It is not recommended to launch new processes without a workspace."
									+ "\nDo you still want to launch the process?",
							"No workspace selected",
							JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Checks the form in this order: mandatory inputs, frame count bounds, then mask checks inside
	 * getFormValues, and finally the workspace confirmation. Only then is the button disabled and
	 * the form posted to the worker chosen by form_type. Any failed check returns with the button
	 * still enabled.
	 */
	protected void submitRecipeLaunch(ActionEvent e) {
		if (recipeForm == null) {
			return;
		}

		// Check if the user has filled the mandatory fields
		if (mandatoryFields != null) {
			for (JTextField field : mandatoryFields) {
				if (field.getText().isEmpty()) {
					JOptionPane.showMessageDialog(this, field.getName()
							+ " frame(s) are mandatory.", "Form incomplete",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
		}

		// Example: bounds "2,5" with the text holding 1 id shows an error. An empty field that is
		// not mandatory is skipped, even if its minimum is above zero.
		for (Map.Entry<String, Object> input : recipeInputsForm.entrySet()) {
			if (recipeInputsMinMax.get(input.getKey()) != null) {
				String[] minMax = recipeInputsMinMax.get(input.getKey()).split(
						",");
				Integer min = Integer.valueOf(minMax[0]);
				Integer max = Integer.valueOf(minMax[1]);
				JTextField inputField = ((JTextField) input.getValue());
				Integer idCount = SphereUtils.labelToIdList(
						inputField.getText()).size();
				if ((idCount == 0) && !mandatoryFields.contains(inputField)) {
					continue;
				}
				if ((idCount < min) || ((max > -1) && (idCount > max))) {
					JOptionPane.showMessageDialog(this,
							inputField.getName()
									+ " frames are out of bounds :\r\n"
									+ SphereUtils.minMaxFrameToLabel(min, max)
									+ ".", "Form incomplete",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
		}

		// need_validation is set only while the checkbox is visible, so recipes without validation
		// send no such key.
		if (validationCheck.isVisible()) {
			recipeForm.put("need_validation", validationCheck.isSelected());
		}

		// get reference
		if (recipeForm.get("reference_field") != null) {
			recipeForm.put("reference",
					((JTextField) recipeForm.get("reference_field")).getText());
		}

		// Must run after the two puts above, because it copies recipeForm at this moment.
		List<Map<String, Object>> formsValues = getFormValues();

		if (formsValues == null) {
			return;
		}

		if (!checkUserWorkspace()) {
			return;
		}

		btnSubmit.setEnabled(false);

		// form_type is set by the recipe_info or workflow_info section; which one was loaded last
		// decides the endpoint.
		if (recipeForm.get("form_type").equals("recipe")) {
			SimpleBean sBean = new SimpleBean();

			sBean.setMapListObject(formsValues);

			new LaunchRecipeExecutionWorker().doPost(sBean).execute();
		} else if (recipeForm.get("form_type").equals("workflow")) {
			// Index 0 is the recipeForm values, where the date field's text sits under
			// workflow_data_date.
			String workflowDataDate = (String) formsValues.get(0).get(
					"workflow_data_date");
			if (SphereStringUtils.hasText(workflowDataDate)) {
				List<Date> dates = SphereUtils.labelToDateList(workflowDataDate);
				// Up to 367 dates pass without a question. Only OK launches; Cancel or closing
				// the dialog stops the launch.
				if (dates.size() > 367) {
					String message = "You are trying to launch a workflow on more than a year ("
							+ dates.size()
							+ " days),"
							+ " please confirm that this is intended.";

					if (JOptionPane.showConfirmDialog(this, message,
							"Dates warning", JOptionPane.OK_CANCEL_OPTION,
							JOptionPane.WARNING_MESSAGE) != JOptionPane.OK_OPTION) {
						// Undoes the disable above, because no worker will run to re-enable the
						// button.
						btnSubmit.setEnabled(true);
						return;
					}
				}
			}

			SimpleBean sBean = new SimpleBean();
			sBean.setMapListObject(formsValues);

			new LaunchWorkflowWorker().doPost(sBean).execute();
		}
	}

	/*
	 * apply the values of the selected preset to the option fields
	 */
	@SuppressWarnings("unchecked")
	protected void applyPreset() {
		// Applies currentPreset to the option components. "0" (Custom) restores hand-set values,
		// and "-1" (Default) restores server defaults. "-2" and any named preset first reset to
		// defaults and then overlay that preset's values. Options without a stored value are left
		// as they are.
		if ((recipeOptionsForm != null) && (currentPreset != null)) {

			// Custom restores only keys present in recipeOptionsCustomValues. Because edits that
			// switch to Custom first replace that map with an empty one, the automatic switch
			// leaves the fields exactly as the user typed them.
			if (currentPreset.id.equals("0")) {
				for (Map.Entry<String, Object> recipeOption : (recipeOptionsForm)
						.entrySet()) {
					String customValue = recipeOptionsCustomValues
							.get(recipeOption.getKey());
					Component optionComponent = (Component) recipeOption
							.getValue();
					if (customValue != null) {
						// Custom values are shown in the normal black plain style, unlike
						// defaults, which are grey italic.
						if (optionComponent instanceof JTextField) {
							toggleOptionDefaultValue(
									(JTextField) optionComponent, customValue,
									false);
						} else if (optionComponent instanceof JCheckBox) {
							// Anything other than "TRUE", including "FALSE", unticks the box.
							if (customValue.equals("TRUE")) {
								((JCheckBox) optionComponent).setSelected(true);
							} else {
								((JCheckBox) optionComponent)
										.setSelected(false);
							}
						} else if (optionComponent instanceof JComboBox) {
							// The item whose id equals the value is selected; if no item matches,
							// the current selection is kept.
							for (int i = 0; i < ((JComboBox<ComboItem>) optionComponent)
									.getItemCount(); i++) {
								if ((((JComboBox<ComboItem>) optionComponent)
										.getItemAt(i)).id.equals(customValue)) {
									((JComboBox<ComboItem>) optionComponent)
											.setSelectedIndex(i);
									break;
								}
							}
						}
					}
				}
			} else if (currentPreset.id.equals("-1")) {
				for (Map.Entry<String, Object> recipeOption : (recipeOptionsForm)
						.entrySet()) {
					String defaultValue = recipeOptionsDefaultValues
							.get(recipeOption.getKey());
					Component optionComponent = (Component) recipeOption
							.getValue();
					if (defaultValue != null) {
						if (optionComponent instanceof JTextField) {
							toggleOptionDefaultValue(
									(JTextField) optionComponent, defaultValue,
									true);
						} else if (optionComponent instanceof JCheckBox) {
							if (defaultValue.equals("TRUE")) {
								((JCheckBox) optionComponent).setSelected(true);
							} else {
								((JCheckBox) optionComponent)
										.setSelected(false);
							}
						} else if (optionComponent instanceof JComboBox) {
							for (int i = 0; i < ((JComboBox<ComboItem>) optionComponent)
									.getItemCount(); i++) {
								if ((((JComboBox<ComboItem>) optionComponent)
										.getItemAt(i)).id.equals(defaultValue)) {
									((JComboBox<ComboItem>) optionComponent)
											.setSelectedIndex(i);
									break;
								}
							}
						}
					}
				}
			} else if (currentPreset.id.equals("-2")) {
				// Reset to default
				for (Map.Entry<String, Object> recipeOption : (recipeOptionsForm)
						.entrySet()) {
					String defaultValue = recipeOptionsDefaultValues
							.get(recipeOption.getKey());
					Component optionComponent = (Component) recipeOption
							.getValue();
					if (defaultValue != null) {
						if (optionComponent instanceof JTextField) {
							toggleOptionDefaultValue(
									(JTextField) optionComponent, defaultValue,
									true);
						} else if (optionComponent instanceof JCheckBox) {
							if (defaultValue.equals("TRUE")) {
								((JCheckBox) optionComponent).setSelected(true);
							} else {
								((JCheckBox) optionComponent)
										.setSelected(false);
							}
						} else if (optionComponent instanceof JComboBox) {
							for (int i = 0; i < ((JComboBox<ComboItem>) optionComponent)
									.getItemCount(); i++) {
								if ((((JComboBox<ComboItem>) optionComponent)
										.getItemAt(i)).id.equals(defaultValue)) {
									((JComboBox<ComboItem>) optionComponent)
											.setSelectedIndex(i);
									break;
								}
							}
						}
					}
				}
				// Use preset values
				Map<String, String> presetValues = recipePresets
						.get(currentPreset.id + ":" + currentPreset.label);

				for (Map.Entry<String, String> presetValue : presetValues
						.entrySet()) {
					// Preset entries use raw parameter ids, so the "parameter_" prefix is added to
					// find the component.
					Component optionComponent = (Component) recipeOptionsForm
							.get("parameter_" + presetValue.getKey());

					if (optionComponent instanceof JTextField) {
						((JTextField) optionComponent).setText(presetValue
								.getValue());
						// A null value only restyles the field to plain black without changing the
						// text set just above.
						toggleOptionDefaultValue((JTextField) optionComponent,
								null, false);
					} else if (optionComponent instanceof JCheckBox) {
						if (presetValue.getValue().equals("TRUE")) {
							((JCheckBox) optionComponent).setSelected(true);
						} else {
							((JCheckBox) optionComponent).setSelected(false);
						}
					} else if (optionComponent instanceof JComboBox) {
						for (int i = 0; i < ((JComboBox<ComboItem>) optionComponent)
								.getItemCount(); i++) {
							if ((((JComboBox<ComboItem>) optionComponent)
									.getItemAt(i)).id.equals(presetValue
									.getValue())) {
								((JComboBox<ComboItem>) optionComponent)
										.setSelectedIndex(i);
								break;
							}
						}
					}
				}
			} else if (recipePresets != null) {
				// Reset to default
				for (Map.Entry<String, Object> recipeOption : (recipeOptionsForm)
						.entrySet()) {
					String defaultValue = recipeOptionsDefaultValues
							.get(recipeOption.getKey());
					Component optionComponent = (Component) recipeOption
							.getValue();
					if (defaultValue != null) {
						if (optionComponent instanceof JTextField) {
							toggleOptionDefaultValue(
									(JTextField) optionComponent, defaultValue,
									true);
						} else if (optionComponent instanceof JCheckBox) {
							if (defaultValue.equals("TRUE")) {
								((JCheckBox) optionComponent).setSelected(true);
							} else {
								((JCheckBox) optionComponent)
										.setSelected(false);
							}
						} else if (optionComponent instanceof JComboBox) {
							for (int i = 0; i < ((JComboBox<ComboItem>) optionComponent)
									.getItemCount(); i++) {
								if ((((JComboBox<ComboItem>) optionComponent)
										.getItemAt(i)).id.equals(defaultValue)) {
									((JComboBox<ComboItem>) optionComponent)
											.setSelectedIndex(i);
									break;
								}
							}
						}
					}
				}
				// Use preset values
				Map<String, String> presetValues = recipePresets
						.get(currentPreset.id + ":" + currentPreset.label);

				for (Map.Entry<String, String> presetValue : presetValues
						.entrySet()) {
					Component optionComponent = (Component) recipeOptionsForm
							.get("parameter_" + presetValue.getKey());

					if (optionComponent instanceof JTextField) {
						((JTextField) optionComponent).setText(presetValue
								.getValue());
						toggleOptionDefaultValue((JTextField) optionComponent,
								null, false);
					} else if (optionComponent instanceof JCheckBox) {
						if (presetValue.getValue().equals("TRUE")) {
							((JCheckBox) optionComponent).setSelected(true);
						} else {
							((JCheckBox) optionComponent).setSelected(false);
						}
					} else if (optionComponent instanceof JComboBox) {
						for (int i = 0; i < ((JComboBox<ComboItem>) optionComponent)
								.getItemCount(); i++) {
							if ((((JComboBox<ComboItem>) optionComponent)
									.getItemAt(i)).id.equals(presetValue
									.getValue())) {
								((JComboBox<ComboItem>) optionComponent)
										.setSelectedIndex(i);
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Shorthand that falls back to btnOptimizeInputs with no target field or filter.
	 */
	protected void optimizeInputs() {
		optimizeInputs(null, null, null);
	}

	protected void optimizeInputs(JButton button) {
		optimizeInputs(button, null, null);
	}

	/**
	 * Collects the form the same way submit does and posts it to optimize_recipe_inputs. Without a
	 * field the worker rewrites the input fields; with one it opens a browser for that field. It
	 * does nothing when the recipe has no inputs, and stops silently if a mask check fails.
	 */
	protected void optimizeInputs(JButton button, JTextField field,
			Map<String, String> filters) {
		if ((recipeInputsForm == null) || (recipeInputsForm.isEmpty()))
			return;

		if (button == null)
			button = btnOptimizeInputs;

		// Same preparation as submitRecipeLaunch, so the optimizer sees the same validation and
		// reference values a launch would.
		if (validationCheck.isVisible()) {
			recipeForm.put("need_validation", validationCheck.isSelected());
		}

		// get reference
		if (recipeForm.get("reference_field") != null) {
			recipeForm.put("reference",
					((JTextField) recipeForm.get("reference_field")).getText());
		}

		List<Map<String, Object>> formsValues = getFormValues();

		if (formsValues == null) {
			return;
		}

		// Disabled until the worker's done() re-enables it, so the same request cannot be sent
		// twice while one is running.
		button.setEnabled(false);

		SimpleBean sBean = new SimpleBean();
		sBean.setMapListObject(formsValues);
		new OptimizeRecipeInputsWorker()
				.setParams(new Object[] { button, field, filters })
				.setUrl(
						Preferences
								.getInstance()
								.getPreference(
										"sphere.server.url.actual")
								+ "/process/optimize_recipe_inputs")
				.getEntityAs(SimpleBean.class).doPost(sBean).execute();
	}

	/*
	 * enable the optimize input button only if the recipe is optimizable and has
	 * at least one file
	 */
	protected void optimizeInputsButtonActivate() {
		// Called after each edit of any input field and once after the inputs are built. The
		// button is enabled only for recipes with association rules and at least one non-blank
		// input field; otherwise the tooltip says why it is off.
		if ((recipeInputsForm == null) || (recipeInputsForm.isEmpty())
				|| (btnOptimizeInputs == null))
			return;

		if (!Boolean.TRUE.equals(recipeForm.get("has_association_rules"))) {
			btnOptimizeInputs.setEnabled(false);
			btnOptimizeInputs.setToolTipText("This recipe has no know optimizations.");
			return;
		}

		Boolean allEmpty = true;
		for (Map.Entry<String, Object> rif : recipeInputsForm.entrySet()) {
			// Every value in recipeInputsForm is a JTextField, because only input fields are put
			// there.
			JTextField input = (JTextField) rif.getValue();
			if (SphereStringUtils.hasText(input.getText())) {
				allEmpty = false;
				break;
			}
		}

		if (allEmpty) {
			btnOptimizeInputs.setEnabled(false);
			btnOptimizeInputs
					.setToolTipText("At least one frame is needed to optimize input frames.");
		} else {
			btnOptimizeInputs.setEnabled(true);
			btnOptimizeInputs.setToolTipText(null);
		}
	}

	/**
	 * Rebuilds the form from the server sections, handled in response order. recipe_info must come
	 * before recipe_inputs, which read has_association_rules. recipe_presets must come before
	 * recipe_options to fill the combo. The process parameter sections must come after the options
	 * to find the preset combo.
	 */
	protected void setBrowseDetailPanel(List<SimpleBean> response) {
		recipeDetailPanel.removeAll();
		recipeForm = new LinkedHashMap<String, Object>();
		recipeInputsForm = new LinkedHashMap<String, Object>();
		recipeInputsMinMax = new LinkedHashMap<String, String>();
		recipeOptionsForm = new LinkedHashMap<String, Object>();
		recipeOptionsDefaultValues = new LinkedHashMap<String, String>();
		recipeOptionsCustomValues = new LinkedHashMap<String, String>();
		currentPreset = null;
		recipePresets = null;
		mandatoryFields = new LinkedList<JTextField>();

		// Sandbox users get validation off and cannot change it; every other role starts with
		// validation ticked.
		if (SphereAccessRights.UserRole.sandbox
				.equals(SphereAccessRights.getInstance().getUserRole())) {
			validationCheck.setEnabled(false);
			validationCheck.setSelected(false);
		} else {
			validationCheck.setEnabled(true);
			validationCheck.setSelected(true);
		}

		// Enabled for every loaded item; a workflow_info section may disable it again according to
		// access rights.
		btnSubmit.setEnabled(true);

		JScrollPane taskPaneContainerScroll = new JScrollPane();
		taskPaneContainerScroll.setBorder(null);
		JXTaskPaneContainer taskPaneContainer = new JXTaskPaneContainer();
		taskPaneContainer.setBorder(new EmptyBorder(2, 2, 0, 2));
		((VerticalLayout) taskPaneContainer.getLayout()).setGap(2);
		taskPaneContainerScroll.setViewportView(taskPaneContainer);
		recipeDetailPanel.add(taskPaneContainerScroll, BorderLayout.CENTER);

		for (SimpleBean sBean : response) {
			if (sBean.getString().equals("recipe_info") && (sBean.getMap() != null)) {
				recipeForm.put("form_type", "recipe");

				Map<String, String> values = sBean.getMap();
				recipeForm.put("recipe_id", values.get("id"));
				recipeForm.put("recipe_name", values.get("name"));
				recipeForm.put("version", values.get("version"));
				recipeForm.put("pipeline_type", values.get("pipeline_type"));
				recipeForm.put("current_pipeline",
						values.get("current_pipeline"));
				// Stored as a Boolean and tested with Boolean.TRUE.equals, so a missing or
				// non-"true" value counts as no rules.
				recipeForm
						.put("has_association_rules",
								"true".equals(values.get("has_association_rules")) ? Boolean.TRUE
										: Boolean.FALSE);
				// Starts false on each load, so getFormValues always sends "false" unless a forced
				// optimization sets it.
				recipeForm.put("force_optimization", false);

				String referenceLabel = "Process reference";
				JTextField referenceField = new JTextField();
				// Kept in recipeForm so submit and optimize can copy its text under "reference".
				recipeForm.put("reference_field", referenceField);
				referenceField
						.setToolTipText("The process reference. Stored only for internal communication purposes.");
				referenceField.setPreferredSize(new Dimension(300, 26));
				referenceField.setMinimumSize(new Dimension(0, 26));
				referenceField
						.setMaximumSize(new Dimension(300, Integer.MAX_VALUE));
				// Each typed key is checked: once the text reaches 255 characters, or if the key
				// is one of \ / : * ? " < > |, the key is dropped. Text set from code, such as a
				// reprocess reference, is not filtered.
				referenceField.addKeyListener(new KeyAdapter() {
					String regMask = "[^\\\\/:*?\"<>|]";
					Integer maxLength = 255;

					public void keyTyped(KeyEvent e) {
						JTextField textField = (JTextField) e.getSource();

						if (textField.getText().length() >= maxLength) { // limit
																			// length
							e.consume();
						}// if()
						else if (!Pattern
								.compile(regMask)
								.matcher(String.valueOf(e.getKeyChar()))
								.matches()) { // limit input characters
							e.consume();
						}// if()
						super.keyTyped(e);
					}// keyTyped()
				});

				// Reset for every recipe; non-executable pipelines pass a null component for the
				// "Run on pipeline" row.
				comboOptimizeFor = null;
				if ("executable".equals(recipeForm.get("pipeline_type"))) {
					comboOptimizeFor = new SphereComboBox("recipe_pipeline",
							false);
					comboOptimizeFor.setEditable(false);
					comboOptimizeFor.setWidth(150);
					comboOptimizeFor.populate();
					comboOptimizeFor
							.setDefaultItem((String) recipeForm
									.get("current_pipeline"));

					// optimize_version is set only after the user changes the selection; until
					// then recipeForm has no such key.
					comboOptimizeFor.addActionListener((e) -> {
						recipeForm.put("optimize_version",
								((SphereComboBox) e.getSource())
										.getSelectedItem().getLabel());
					});
				}

				taskPaneContainer.add(new TaskPaneFactory()
						.title("Info")
						.icon(SphereApp.getIcon("information"))
						.labelWidth(150)
						.collapsed(false)
						.skipEmpty()
						.add(referenceLabel, referenceField)
						.add("Run on pipeline", comboOptimizeFor)
						.add("Recipe ID", values.get("id"))
						.add("Recipe name", values.get("name"))
						.add("Pipeline version", values.get("version"))
						.add("",
								values.get("is_current_version").equals("true") ? "This is the current version"
										: null)
						.add("Date", values.get("date"))
						.add("Description", values.get("short_description"))
						.createTaskPane());

				taskPaneContainer
						.add(new TaskPaneFactory()
								.title("Details")
								.icon(SphereApp.getIcon("table"))
								.collapsed()
								.skipEmpty()
								.add("Preset available",
										values.get("preset_nb").equals("0") ? (Object) null
												: (Object) values.get("preset_nb"))
								.add("Part of workflow",
										values.get("workflow_nb").equals("0") ? (Object) null
												: (Object) values.get("workflow_nb"))
								.add("Command line", values.get("synopsis"))
								.add("Full description",
										values.get("description"))
								.createTaskPane());

				// Grid use is offered only with the grid insert right. Users who also hold
				// insertAll start unticked; users with insert alone start ticked.
				if (SphereAccessRights.getInstance().hasAccessRight("grid",
						SphereAccessRights.AccessRight.insert)) {
					useGridCheck = new JCheckBox();
					if (SphereAccessRights.getInstance().hasAccessRight("grid",
							SphereAccessRights.AccessRight.insertAll)) {
						useGridCheck.setSelected(false);
					} else {
						useGridCheck.setSelected(true);
					}

					useGridCheck
							.setToolTipText("Launch the process on the distributed computing grid.");
					recipeForm.put("grid_use", useGridCheck);
					// These remain null without the grid update right. They are still put into
					// recipeForm, and getFormValues then skips them.
					JCheckBox keepExtraCheck = null;
					SphereComboBox nodeCombo = null;
					JTextField coreTxt = null;
					JTextField wallTimeTxt = null;
					JTextField scratchSizeTxt = null;

					useGdlCheck = new JCheckBox();
					useGdlCheck.setToolTipText("Use GDL instead of IDL when applicable.");
					useGdlCheck.setSelected(false);

					summerOnlyCheck = new JCheckBox();
					summerOnlyCheck.setToolTipText("Access the data from SUMMER directly,"
						+" without transferring to local node.");
					summerOnlyCheck.setSelected(false);

					JCheckBox forceStandardCheck = new JCheckBox();
					forceStandardCheck.setToolTipText("Force standard flag for the process, as if launched by a workflow.");
					forceStandardCheck.setSelected(false);
					// The box is hidden without the process_advanced select right, but it stays in
					// recipeForm and is always sent.
					if (!SphereAccessRights.getInstance().hasAccessRight(
							"process_advanced",
							SphereAccessRights.AccessRight.select)) {
						forceStandardCheck.setVisible(false);
					}

					if (SphereAccessRights.getInstance().hasAccessRight(
							"grid", SphereAccessRights.AccessRight.update)) {

						// Ticking keep-extra also ticks grid use, since extra outputs apply only
						// to grid runs.
						keepExtraCheck = new JCheckBox();
						keepExtraCheck
								.setToolTipText("Keep extra outputs on the grid.");
						keepExtraCheck.addActionListener((e) -> {
							useGridCheck.setSelected(true);
						});
						keepExtraCheck.setSelected(true);
						keepExtraCheck.setVisible(false);

						// Preselects the node from the sphere.grid.node preference, or the first
						// node when that preference is missing.
						nodeCombo = new SphereComboBox("grid_nodes", false);
						nodeCombo.populate();
						try {
							String preferredNode = Preferences.getInstance()
									.getPreference("sphere.grid.node");
							nodeCombo.setDefaultItem(preferredNode);
						} catch (MissingPreferenceException e) {
							nodeCombo.setDefaultIndex(0);
						}
						nodeCombo.setWidth(150);
						nodeCombo
								.setToolTipText("Use specific node");
						nodeCombo.addPopupMenuListener(new PopupMenuListener() {
							// If this popup appears, it means it will change
							// selection to another node
							@Override
							public void popupMenuWillBecomeVisible(
									PopupMenuEvent e) {
								// Opening the list is enough to tick grid use, even if the user
								// then cancels the popup.
								useGridCheck.setSelected(true);
							}

							// If the user selects the Dahu node, then it
							// automatically uses the GDL option
							@Override
							public void popupMenuWillBecomeInvisible(
									PopupMenuEvent e) {
								final SphereComboBox nodeCombo = (SphereComboBox) e
										.getSource();
								if ((nodeCombo.getSelectedItem() != null)
										&& nodeCombo.getSelectedItem()
												.getLabel().startsWith("dahu")) {
									useGdlCheck.setSelected(true);
								}
							}

							@Override
							public void popupMenuCanceled(PopupMenuEvent e) {
							}
						});

						// Typing any key in this or the two fields below ticks grid use. The last
						// pattern accepts 1 to 3 digits, so 64 matches and 1024 does not.
						coreTxt = new SphereTextField(80, "Core", "[\\d]",
								"\\d{1,3}");
						coreTxt.setToolTipText("Core number");
						coreTxt.addKeyListener(new KeyAdapter() {
							public void keyTyped(KeyEvent e) {
								useGridCheck.setSelected(true);
							}
						});

						// Its last pattern expects hours with 1 to 3 digits, then minutes and
						// seconds with two digits each: 2:30:00 matches, 2:30 does not.
						wallTimeTxt = new SphereTextField(
								80,
								"Wall time",
								"[\\d:]",
								"\\d{1,3}:\\d{2}:\\d{2}");
						wallTimeTxt
								.setToolTipText("Execution wall time, format: hh:mm:ss");
						wallTimeTxt.addKeyListener(new KeyAdapter() {
							public void keyTyped(KeyEvent e) {
								useGridCheck.setSelected(true);
							}
						});

						// Its last pattern allows a number with up to three decimals: 10.5
						// matches, 10.5555 does not.
						scratchSizeTxt = new SphereTextField(80,
								"Scratch size", "[\\d.]", "\\d+(\\.\\d{1,3})?");
						scratchSizeTxt
								.setToolTipText("Minimum node free space in GB");
						scratchSizeTxt.addKeyListener(new KeyAdapter() {
							public void keyTyped(KeyEvent e) {
								useGridCheck.setSelected(true);
							}
						});

						// Without the gridCustomize update right, the advanced controls are hidden
						// but stay in recipeForm, so their initial values are still sent.
						if (!SphereAccessRights.getInstance()
								.hasAccessRight("gridCustomize",
										SphereAccessRights.AccessRight.update)) {
							keepExtraCheck.setVisible(false);
							nodeCombo.setVisible(false);
							coreTxt.setVisible(false);
							wallTimeTxt.setVisible(false);
							scratchSizeTxt.setVisible(false);
						}
					}

					taskPaneContainer
							.add(new TaskPaneFactory()
									.title("Parameters")
									.icon(SphereApp.getIcon("server_go"))
									.labelWidth(150)
									.collapsed(false)
									.skipEmpty()
									.add("Force standard", forceStandardCheck)
									.add("Use grid", useGridCheck)
									.add("Keep extra outputs", keepExtraCheck)
									.add("Use node", nodeCombo)
									.add("Custom core number", coreTxt)
									.add("Custom walltime", wallTimeTxt)
									.add("Custom scratch size", scratchSizeTxt)
									.addSeparator()
									.add("Use GDL", useGdlCheck)
									.add("SUMMER only", summerOnlyCheck)
									.createTaskPane());
					// All grid keys are stored, even null ones, so each load gives recipeForm the
					// same set of grid keys.
					recipeForm.put("grid_keep_extra", keepExtraCheck);
					recipeForm.put("use_gdl", useGdlCheck);
					recipeForm.put("summer_only", summerOnlyCheck);
					recipeForm.put("force_standard", forceStandardCheck);
					recipeForm.put("grid_node", nodeCombo);
					recipeForm.put("grid_core", coreTxt);
					recipeForm.put("grid_walltime", wallTimeTxt);
					recipeForm.put("grid_scratchsize", scratchSizeTxt);
				} else {
					useGdlCheck = new JCheckBox();
					useGdlCheck.setToolTipText("Use GDL instead of IDL.");
					useGdlCheck.setSelected(false);

					summerOnlyCheck = new JCheckBox();
					summerOnlyCheck.setToolTipText("Access the data from SUMMER directly,"
							+" without transferring to local node.");
					summerOnlyCheck.setSelected(false);

					JCheckBox forceStandardCheck = new JCheckBox();
					forceStandardCheck.setToolTipText("Force standard flag for the process, as if launched by a workflow.");
					forceStandardCheck.setSelected(false);
					if (!SphereAccessRights.getInstance().hasAccessRight(
							"process_advanced",
							SphereAccessRights.AccessRight.select)) {
						forceStandardCheck.setVisible(false);
					}

					taskPaneContainer.add(new TaskPaneFactory()
							.title("Parameters")
							.icon(SphereApp.getIcon("server_go"))
							.labelWidth(150)
							.collapsed(false)
							.skipEmpty()
							.add("Force standard", forceStandardCheck)
							.add("Use GDL", useGdlCheck)
							.add("SUMMER only", summerOnlyCheck)
							.createTaskPane());
					recipeForm.put("use_gdl", useGdlCheck);
					recipeForm.put("summer_only", summerOnlyCheck);
					recipeForm.put("force_standard", forceStandardCheck);
				}
			} else if (sBean.getString().equals("recipe_inputs")
					&& (sBean.getMapList() != null)) {
				List<HashMap<String, String>> values = sBean.getMapList();
				TaskPaneFactory tf = new TaskPaneFactory().title("Input frames")
						.icon(SphereApp.getIcon("folder_image"))
						.collapsed(false).labelWidth(widthLabelInputOption)
						.skipEmpty();

				// The optimize row appears only when the recipe has inputs and association rules.
				// use_target_as_object is stored for every recipe with inputs, so it is sent even
				// when the row is not shown.
				if (!values.isEmpty()) {
					btnOptimizeInputs = new JButton("Optimize frames",
							SphereApp.getIcon("accept"));
					btnOptimizeInputs.addActionListener((e) -> {
						optimizeInputs((JButton) e.getSource());
					});

					JPanel optimizePanel = new JPanel();
					optimizePanel.setLayout(new BoxLayout(optimizePanel,
							BoxLayout.X_AXIS));
					optimizePanel.add(btnOptimizeInputs);

					targetAsObjectCheck = new JCheckBox();
					targetAsObjectCheck.setText("Use TARGET");
					targetAsObjectCheck
							.setToolTipText("In association rules use TARGET keyword instead of OBJECT, if available.");
					targetAsObjectCheck.setSelected(true);
					recipeForm.put("use_target_as_object", targetAsObjectCheck);
					optimizePanel.add(targetAsObjectCheck);
					if (Boolean.TRUE.equals(recipeForm
							.get("has_association_rules"))) {
						tf.add(null, optimizePanel);
					}
				}

				for (HashMap<String, String> input : values) {
					// The field holds a label of frame ids. Its name is the frame type name, which
					// optimizer results, error messages and setInputValues match against.
					JTextField inputFiles = new JTextField();
					inputFiles.setPreferredSize(new Dimension(150, 26));
					inputFiles.setMinimumSize(new Dimension(0, 26));
					inputFiles.setMaximumSize(new Dimension(150,
							Integer.MAX_VALUE));

					// Without the recipeInputField update right the field cannot be edited by
					// hand, but the browse and clear buttons can still change it.
					if (!SphereAccessRights.getInstance().hasAccessRight(
							"recipeInputField",
							SphereAccessRights.AccessRight.update)) {
						inputFiles.setEnabled(false);
					}

					inputFiles.setName(input.get("name"));
					inputFiles.getDocument().addDocumentListener(
							new DocumentListener() {
								private void allUpdate(DocumentEvent e) {
									optimizeInputsButtonActivate();
								}

								@Override
								public void removeUpdate(DocumentEvent e) {
									allUpdate(e);
								}

								@Override
								public void insertUpdate(DocumentEvent e) {
									allUpdate(e);
								}

								@Override
								public void changedUpdate(DocumentEvent e) {
									allUpdate(e);
								}
							});
					// The key carries the frame type id, so each frame type gets exactly one
					// field.
					recipeInputsForm.put(
							"input_frame_" + input.get("id") + "_file_ids",
							inputFiles);

					// Any value other than "true" makes the input mandatory; submit then requires
					// at least one id in it.
					if (!input.get("is_optional").equals("true")) {
						mandatoryFields.add(inputFiles);
					}

					// Bounds are stored only when both ends are present, as "min,max" for the
					// check in submitRecipeLaunch.
					if ((input.get("min_num") != null)
							&& (input.get("max_num") != null)) {
						recipeInputsMinMax.put(
								"input_frame_" + input.get("id") + "_file_ids",
								input.get("min_num") + ","
										+ input.get("max_num"));
						Integer min = Integer.valueOf(input.get("min_num"));
						Integer max = Integer.valueOf(input.get("max_num"));

						inputFiles.setToolTipText(SphereUtils.minMaxFrameToLabel(min,
								max) + ".");
					}

					// Every browse button shares this one action, so each button's listener stores
					// its own filter and field on the action first. AbstractButton notifies
					// listeners last-added first, so these values are set before the action itself
					// runs.
					Action inputFileAction = getAction("SphereBrowseInputFileAction");
					inputFileAction.putValue("panel", desktopPane);

					// Restricts the browser to this input's frame type by id and name.
					Map<String, String> dataFilter = new LinkedHashMap<String, String>();
					dataFilter.put("frame_type_id", input.get("id"));
					dataFilter.put("frame_type_name", input.get("name"));

					JButton btnInputFiles = new JButton(inputFileAction);
					btnInputFiles.setIcon(SphereApp.getIcon("image"));
					btnInputFiles.setToolTipText("Browse input frames");
					btnInputFiles.addActionListener(new ActionListener() {
						Map<String, String> filter;
						JTextField field;

						public ActionListener setParams(
								Map<String, String> filter, JTextField field) {
							this.filter = filter;
							this.field = field;
							return this;
						}

						@Override
						public void actionPerformed(ActionEvent e) {
							getAction("SphereBrowseInputFileAction").putValue(
									"filter", filter);
							getAction("SphereBrowseInputFileAction").putValue(
									"field", field);
						}
					}.setParams(dataFilter, inputFiles));

					JButton btnClearInputFiles = new JButton(
							SphereApp.getIcon("cross"));
					btnClearInputFiles.setToolTipText("Clear input frames");
					btnClearInputFiles.addActionListener(new ActionListener() {
						JTextField field;

						public ActionListener setParams(JTextField field) {
							this.field = field;
							return this;
						}

						@Override
						public void actionPerformed(ActionEvent e) {
							field.setText("");
						}
					}.setParams(inputFiles));

					// Browsing compatible frames forces the optimization for this field.
					// browse_compatible is cleared right after the call because getFormValues has
					// already copied it; the worker clears force_optimization.
					JButton btnOptimizeInputFrameType = null;
					if (Boolean.TRUE.equals(recipeForm
							.get("has_association_rules"))) {
						btnOptimizeInputFrameType = new JButton(
								SphereApp.getIcon("accept"));
						btnOptimizeInputFrameType
								.setToolTipText("Browse compatible input frames");
						btnOptimizeInputFrameType
								.addActionListener(new ActionListener() {
									Map<String, String> filter;
									JTextField field;

									public ActionListener setParams(
											Map<String, String> filter,
											JTextField field) {
										this.filter = filter;
										this.field = field;
										return this;
									}

									@Override
									public void actionPerformed(
											ActionEvent e) {
										recipeForm.put(
												"force_optimization", true);
										recipeForm.put(
												"browse_compatible", true);
										optimizeInputs(
												(JButton) e.getSource(),
												field, filter);
										recipeForm.put(
												"browse_compatible", false);
									}
								}.setParams(dataFilter, inputFiles));
					}
					// Same shared action, but with a null filter, so the browser is not limited to
					// this frame type.
					JButton btnAnyInputFrameType = new JButton(inputFileAction);
					btnAnyInputFrameType.setIcon(SphereApp
							.getIcon("warning"));
					btnAnyInputFrameType
							.setToolTipText("Browse any input frames");
					btnAnyInputFrameType.addActionListener(new ActionListener() {
						Map<String, String> filter;
						JTextField field;

						public ActionListener setParams(
								Map<String, String> filter, JTextField field) {
							this.filter = filter;
							this.field = field;
							return this;
						}

						@Override
						public void actionPerformed(ActionEvent e) {
							getAction("SphereBrowseInputFileAction").putValue(
									"filter", filter);
							getAction("SphereBrowseInputFileAction").putValue(
									"field", field);
						}
					}.setParams(null, inputFiles));

					tf.add(input.get("name"),
							Arrays.asList(new JComponent[] { inputFiles,
									btnInputFiles, btnOptimizeInputFrameType,
									btnAnyInputFrameType, btnClearInputFiles }),
							input.get("is_optional").equals("true") ? 3 : 1);

				}

				optimizeInputsButtonActivate();

				taskPaneContainer.add(tf.createTaskPane());
			} else if (sBean.getString().equals("recipe_presets")) {
				List<HashMap<String, String>> values = sBean.getMapList();
				if (values == null) {
					continue;
				}
				recipePresets = new LinkedHashMap<String, Map<String, String>>();

				Map<String, String> recipePresetValues = null;
				String currentPresetName = null;
				String currentPresetId = null;

				for (HashMap<String, String> presetValues : values) {
					if (currentPresetId == null) {
						currentPresetId = presetValues.get("preset_id");
						currentPresetName = presetValues.get("preset_name");
						if ("true".equals(presetValues.get("is_default"))) {
							currentPresetName += " *";
						}
						recipePresetValues = new LinkedHashMap<String, String>();
						recipePresetValues.put(
								presetValues.get("parameter_id"),
								presetValues.get("parameter_value"));
						continue;
					}

					// Grouping relies on rows of one preset being consecutive; if a preset's rows
					// are split apart, the later group replaces the earlier one under the same
					// key.
					if (currentPresetId.equals(presetValues.get("preset_id"))) {
						recipePresetValues.put(
								presetValues.get("parameter_id"),
								presetValues.get("parameter_value"));
					} else {
						recipePresets.put(currentPresetId + ":"
								+ currentPresetName, recipePresetValues);

						currentPresetId = presetValues.get("preset_id");
						currentPresetName = presetValues.get("preset_name");
						if ("true".equals(presetValues.get("is_default"))) {
							currentPresetName += " *";
						}
						recipePresetValues = new LinkedHashMap<String, String>();
						recipePresetValues.put(
								presetValues.get("parameter_id"),
								presetValues.get("parameter_value"));
					}
				}

				// Stores the last group, which the loop never reaches because no new id follows
				// it.
				if (currentPresetId != null) {
					recipePresets.put(currentPresetId + ":" + currentPresetName,
							recipePresetValues);
				}
			} else if (sBean.getString().equals("recipe_options")) {
				List<HashMap<String, String>> values = sBean.getMapList();
				// Options go to two panes: normal options and, collapsed by default, options whose
				// name contains "filename".
				TaskPaneFactory tf = new TaskPaneFactory().title("Options")
						.icon(SphereApp.getIcon("folder_wrench"))
						.collapsed(false).labelWidth(widthLabelInputOption)
						.skipEmpty();
				TaskPaneFactory tff = new TaskPaneFactory()
						.title("Output files")
						.icon(SphereApp.getIcon("folder_page")).collapsed(true)
						.labelWidth(widthLabelInputOption).skipEmpty();

				// These two fixed entries keep indexes 0 and 1; every option listener relies on
				// index 1 being Custom.
				LinkedList<ComboItem> presetComboItems = new LinkedList<ComboItem>();
				presetComboItems.add(new ComboItem("-1", "Default"));
				presetComboItems.add(new ComboItem("0", "Custom"));

				if (recipePresets != null) {
					for (Map.Entry<String, Map<String, String>> recipePreset : recipePresets
							.entrySet()) {
						// The limit of 2 keeps colons inside preset names: "5:a:b" gives id "5"
						// and label "a:b".
						presetComboItems.add(new ComboItem(recipePreset
								.getKey().split(":", 2)));
					}
				}

				presetCombo = new JComboBox<ComboItem>(
						presetComboItems.toArray(new ComboItem[presetComboItems
								.size()]));

				// Starts on Default, with currentPreset matching it, so the listener does not
				// re-apply defaults on the first event.
				presetCombo.setSelectedIndex(0);
				currentPreset = (ComboItem) presetCombo.getSelectedItem();

				recipeForm.put("preset_name", presetCombo);

				tf.add("Values", presetCombo);
				// ComboItem does not override equals, so this compares item identity. Any real
				// change of item, including code selecting index 1, applies the preset.
				presetCombo.addActionListener((e) -> {
					@SuppressWarnings("unchecked")
					JComboBox<ComboItem> combo = (JComboBox<ComboItem>) e.getSource();
					ComboItem select = (ComboItem) combo.getSelectedItem();
					if (!select.equals(currentPreset)) {
						currentPreset = select;
						applyPreset();
					}
				});

				if (SphereAccessRights.getInstance().hasAccessRight("preset",
						SphereAccessRights.AccessRight.insert)) {
					JButton btnSavePreset = new JButton("Save preset");
					btnSavePreset.setIcon(SphereApp.getIcon("add"));
					btnSavePreset.setToolTipText("Save current options values as new preset");
					tf.add("", btnSavePreset);
					btnSavePreset.addActionListener(this::savePresetAction);
				}

				// Per-type filters for typed characters. Types not listed get "", which turns
				// filtering off because the listeners check hasText first.
				Map<String, String> fieldMasks = new LinkedHashMap<String, String>();
				fieldMasks.put("int", "[\\-0-9e\\+]");
				fieldMasks.put("float", "[\\-0-9\\.e\\+]");
				fieldMasks.put("bool", "[0-1]");
				fieldMasks.put("string", ".*");

				// Options named with the .exec.infile or .exec.sof suffix get no control at all,
				// so they are never sent as options.
				for (HashMap<String, String> option : values) {
					if ((!option.get("name").endsWith(".exec.infile"))
							&& (!option.get("name").endsWith(".exec.sof"))) {
						String fieldMask = fieldMasks.get(option.get("type"));
						if (fieldMask == null) {
							fieldMask = "";
						}

						Component optionComponent;

						// Both bool and flag types become a checkbox, ticked only when the default
						// is exactly "TRUE".
						if ((option.get("type") != null)
								&& (option.get("type").equals("bool") || option
										.get("type").equals("flag"))) {
							JCheckBox optionValue = new JCheckBox();
							optionValue.setToolTipText("<html><body"
									+ " style=\"width: 200px;\">"
									+ (option.get("description"))
									+ "</body></html>");

							if ((option.get("default_value") != null)
									&& (option.get("default_value")
											.equals("TRUE"))) {
								optionValue.setSelected(true);
							}

							// Clicking a box while a non-Custom preset is selected clears the
							// custom map and switches the combo to Custom.
							optionValue.addActionListener((e) -> {
								if ((presetCombo != null)
										&& (presetCombo.getSelectedIndex() != 1)) {
									recipeOptionsCustomValues = new LinkedHashMap<String, String>();
									presetCombo.setSelectedIndex(1);
								}
							});

							// On focus loss the box's state counts as custom only if it differs
							// from its default. For example, default "TRUE" and unticked stores
							// "FALSE". With no default the state is always stored.
							optionValue.addFocusListener(new FocusAdapter() {
								public String defaultValue = ""; // store default value

								public FocusAdapter setDefaultValue(
										String defaultValue) {
									this.defaultValue = defaultValue;
									return this;
								}

								@Override
								public void focusLost(FocusEvent e) {
									// The option key is found by searching recipeOptionsForm for
									// this component, which gives "parameter_<id>".
									String optionKey = SphereUtils.getKeyByValue(
											recipeOptionsForm, e.getSource());
									JCheckBox radioButton = (JCheckBox) e
											.getSource();
									if ((radioButton.isSelected() && "TRUE"
											.equals(defaultValue))
											|| (!radioButton.isSelected() && "FALSE"
													.equals(defaultValue))) {
										recipeOptionsCustomValues
												.remove(optionKey);
									} else {
										recipeOptionsCustomValues.put(
												optionKey,
												radioButton.isSelected() ? "TRUE"
														: "FALSE");
									}
									super.focusLost(e);
								}// focusLost
							}.setDefaultValue(option.get("default_value")));

							optionComponent = optionValue;
						} else if ((option.get("type") != null)
								&& (option.get("type").equals("int"))
								&& (option.get("description") != null)
								&& (option.get("description").matches(
										".*(_|\\d+)\\s?(is|=)\\s?[^,.]*[,.].*"))) {
							LinkedList<ComboItem> comboItems = new LinkedList<ComboItem>();
							Matcher m = Pattern.compile(
									"(_|\\d+)\\s?(is|=)\\s?([^,.]*)([,.]|$)")
									.matcher(option.get("description"));
							while (m.find()) {
								comboItems.add(new ComboItem(m.group(1), m
										.group(3)));
							}

							JComboBox<ComboItem> optionValue = new JComboBox<ComboItem>(
									comboItems.toArray(new ComboItem[comboItems
											.size()]));

							optionValue.setToolTipText("<html><body"
									+ " style=\"width: 200px;\">"
									+ (option.get("description"))
									+ "</body></html>");

							optionValue.setPreferredSize(new Dimension(250, 26));
							optionValue.setMinimumSize(new Dimension(0, 26));
							optionValue.setMaximumSize(new Dimension(250,
									Integer.MAX_VALUE));

							// The default item is preselected and shown in italics to mark it as
							// the default.
							if (SphereStringUtils.hasText(option
									.get("default_value"))) {
								for (int i = 0; i < optionValue.getItemCount(); i++) {
									if (optionValue.getItemAt(i).id
											.equals(option
													.get("default_value"))) {
										optionValue.setSelectedIndex(i);

										// Workaround to change default value
										// font style
										optionValue.setFont(optionValue
												.getFont().deriveFont(
														Font.ITALIC));
										break;
									}
								}
							}

							// Italic whenever the selected id equals the default, plain otherwise.
							optionValue.addActionListener(new ActionListener() {
								public String defaultValue = "";

								public ActionListener setDefaultValue(
										String defaultValue) {
									this.defaultValue = defaultValue;
									return this;
								}

								@Override
								public void actionPerformed(ActionEvent e) {
									@SuppressWarnings("unchecked")
									JComboBox<ComboItem> combo = (JComboBox<ComboItem>) e
											.getSource();

									if (((ComboItem) combo.getSelectedItem()).id
											.equals(defaultValue)) {
										combo.setFont(combo.getFont().deriveFont(
												Font.ITALIC));
									} else {
										combo.setFont(combo.getFont().deriveFont(
												Font.PLAIN));
									}
								}
							}.setDefaultValue(option.get("default_value")));
							// previousValue is captured when focus arrives. On focus loss a
							// changed selection switches to Custom, and the value is stored as
							// custom only if it differs from the default.
							optionValue.addFocusListener(new FocusAdapter() {
								public String defaultValue = ""; // store default value
								public ComboItem previousValue = null;

								public FocusAdapter setDefaultValue(
										String defaultValue) {
									this.defaultValue = defaultValue;
									return this;
								}

								@Override
								public void focusLost(FocusEvent e) {
									@SuppressWarnings("unchecked")
									JComboBox<ComboItem> combo = (JComboBox<ComboItem>) e
											.getSource();

									String optionKey = SphereUtils.getKeyByValue(
											recipeOptionsForm, e.getSource());

									if ((presetCombo != null)
											&& (presetCombo.getSelectedIndex() != 1)
											&& !combo.getSelectedItem().equals(
													previousValue)) {
										recipeOptionsCustomValues = new LinkedHashMap<String, String>();
										presetCombo.setSelectedIndex(1);
									}
									if (((ComboItem) combo.getSelectedItem()).id
											.equals(defaultValue)) {
										combo.setFont(combo.getFont().deriveFont(
												Font.ITALIC));
										recipeOptionsCustomValues
												.remove(optionKey);
									} else {
										combo.setFont(combo.getFont().deriveFont(
												Font.PLAIN));
										recipeOptionsCustomValues.put(optionKey,
												((ComboItem) combo
														.getSelectedItem()).id);
									}
									super.focusLost(e);
								}// focusLost

								@Override
								public void focusGained(FocusEvent e) {
									@SuppressWarnings("rawtypes")
									JComboBox combo = (JComboBox) e.getSource();

									previousValue = ((ComboItem) combo
											.getSelectedItem());
									super.focusGained(e);
								}// focusGained
							}.setDefaultValue(option.get("default_value")));
							
							// Pressing the mouse makes the font plain while the list is open; the
							// action listener restores italics if the default is chosen again.
							optionValue.addMouseListener(new MouseAdapter() {
								@SuppressWarnings("rawtypes")
								@Override
								public void mousePressed(MouseEvent e) {
									JComboBox combo = (JComboBox) e.getSource();
									combo.setFont(combo.getFont().deriveFont(Font.PLAIN));
									super.mousePressed(e);
								}
							});

							optionComponent = optionValue;
						} else if ((option.get("type") != null)
								&& (option.get("type").equals("string"))
								&& (option.get("description") != null)
								&& (option
										.get("description")
										.matches(
												".*List:\\s?(_|[^,.]+)\\s?(is|=)\\s?[^,.]*[,.].*"))) {
							LinkedList<ComboItem> comboItems = new LinkedList<ComboItem>();
							String description = option.get("description");
							description = description.substring(description
									.indexOf("List:") + "List:".length());
							if (description.contains("Default is")) {
								description = description.substring(0,
										description.indexOf("Default is"));
							} else if (description.contains("Default =")) {
								description = description.substring(0,
										description.indexOf("Default ="));
							}
							description = description.trim();

							Matcher m = Pattern.compile(
									"(_|[^,.]+)\\s?(is|=)\\s?([^,.]*)([,.]|$)")
									.matcher(description);
							while (m.find()) {
								// Ids and labels are trimmed, because the pattern can include the
								// spaces around "=" or "is".
								comboItems.add(new ComboItem(m.group(1).trim(),
										m.group(3).trim()));
							}

							JComboBox<ComboItem> optionValue = new JComboBox<ComboItem>(
									comboItems.toArray(new ComboItem[comboItems
											.size()]));

							optionValue.setToolTipText("<html><body"
									+ " style=\"width: 200px;\">"
									+ (option.get("description"))
									+ "</body></html>");

							optionValue.setPreferredSize(new Dimension(250, 26));
							optionValue.setMinimumSize(new Dimension(0, 26));
							optionValue.setMaximumSize(new Dimension(250,
									Integer.MAX_VALUE));

							if (SphereStringUtils.hasText(option
									.get("default_value"))) {
								for (int i = 0; i < optionValue.getItemCount(); i++) {
									if (optionValue.getItemAt(i).id
											.equals(option
													.get("default_value"))) {
										optionValue.setSelectedIndex(i);

										// Workaround to change default value
										// font style
										optionValue.setFont(optionValue
												.getFont().deriveFont(
														Font.ITALIC));
										break;
									}
								}
							}

							optionValue.addActionListener(new ActionListener() {
								public String defaultValue = "";

								public ActionListener setDefaultValue(
										String defaultValue) {
									this.defaultValue = defaultValue;
									return this;
								}

								@Override
								public void actionPerformed(ActionEvent e) {
									@SuppressWarnings("unchecked")
									JComboBox<ComboItem> combo = (JComboBox<ComboItem>) e
											.getSource();

									if (((ComboItem) combo.getSelectedItem()).id
											.equals(defaultValue)) {
										combo.setFont(combo.getFont().deriveFont(
												Font.ITALIC));
									} else {
										combo.setFont(combo.getFont().deriveFont(
												Font.PLAIN));
									}
								}
							}.setDefaultValue(option.get("default_value")));
							optionValue.addFocusListener(new FocusAdapter() {
								public String defaultValue = ""; // store default value
								public ComboItem previousValue = null;

								public FocusAdapter setDefaultValue(
										String defaultValue) {
									this.defaultValue = defaultValue;
									return this;
								}

								@Override
								public void focusLost(FocusEvent e) {
									@SuppressWarnings("unchecked")
									JComboBox<ComboItem> combo = (JComboBox<ComboItem>) e
											.getSource();

									String optionKey = SphereUtils.getKeyByValue(
											recipeOptionsForm, e.getSource());

									if ((presetCombo != null)
											&& (presetCombo.getSelectedIndex() != 1)
											&& !combo.getSelectedItem().equals(
													previousValue)) {
										recipeOptionsCustomValues = new LinkedHashMap<String, String>();
										presetCombo.setSelectedIndex(1);
									}
									if (((ComboItem) combo.getSelectedItem()).id
											.equals(defaultValue)) {
										combo.setFont(combo.getFont().deriveFont(
												Font.ITALIC));
										recipeOptionsCustomValues
												.remove(optionKey);
									} else {
										combo.setFont(combo.getFont().deriveFont(
												Font.PLAIN));
										recipeOptionsCustomValues.put(optionKey,
												((ComboItem) combo
														.getSelectedItem()).id);
									}
									super.focusLost(e);
								}// focusLost

								@Override
								public void focusGained(FocusEvent e) {
									@SuppressWarnings("rawtypes")
									JComboBox combo = (JComboBox) e.getSource();

									previousValue = ((ComboItem) combo
											.getSelectedItem());
									super.focusGained(e);
								}// focusGained
							}.setDefaultValue(option.get("default_value")));
							
							optionValue.addMouseListener(new MouseAdapter() {
								@SuppressWarnings("rawtypes")
								@Override
								public void mousePressed(MouseEvent e) {
									JComboBox combo = (JComboBox) e.getSource();
									combo.setFont(combo.getFont().deriveFont(Font.PLAIN));
									super.mousePressed(e);
								}
							});

							optionComponent = optionValue;
						} else if ((option.get("type") != null)
								&& (option.get("type").equals("text"))) {
							JTextArea optionValue = new JTextArea();
							optionValue.setToolTipText("<html><body"
									+ " style=\"width: 200px;\">"
									+ (option.get("description"))
									+ "</body></html>");
							optionValue.setPreferredSize(new Dimension(250, 52));
							optionValue.setMinimumSize(new Dimension(0, 52));
							optionValue.setMaximumSize(new Dimension(250,
									Integer.MAX_VALUE));

							// default value
							toggleOptionDefaultValue((JTextComponent) optionValue,
									option.get("default_value"), true);

							optionValue.addKeyListener(new KeyAdapter() {
								String regMask = "";

								public KeyAdapter setRegMask(String regMask) {
									this.regMask = regMask;
									return this;
								}

								public void keyTyped(KeyEvent e) {
									// Characters outside the type's mask are dropped. A key that
									// gets through while a non-Custom preset is selected switches
									// the combo to Custom, after clearing the custom map.
									if ((SphereStringUtils.hasText(regMask))
											&& !Pattern
													.compile(regMask)
													.matcher(
															String.valueOf(e
																	.getKeyChar()))
													.matches()) {
										e.consume();
									}// if()
									if ((presetCombo != null)
											&& (presetCombo.getSelectedIndex() != 1)
											&& !e.isConsumed()) {
										recipeOptionsCustomValues = new LinkedHashMap<String, String>();
										presetCombo.setSelectedIndex(1);
									}
									super.keyTyped(e);
								}// keyTyped()
							}.setRegMask(fieldMask));
							optionValue.addFocusListener(new FocusAdapter() {
								public String defaultValue = ""; // store default value

								public FocusAdapter setDefaultValue(
										String defaultValue) {
									this.defaultValue = defaultValue;
									return this;
								}

								@Override
								public void focusGained(FocusEvent e) {
									JTextArea textArea = (JTextArea) e
											.getSource();

									// Entering the field clears it only while it still holds the
									// default text, so a value the user typed is kept.
									if (textArea.getText().equals(defaultValue)) {
										toggleOptionDefaultValue(textArea,
												defaultValue, false);
										textArea.setText("");
									}
									super.focusGained(e);
								}// focusGained

								@Override
								public void focusLost(FocusEvent e) {
									String optionKey = SphereUtils.getKeyByValue(
											recipeOptionsForm, e.getSource());
									JTextArea textArea = (JTextArea) e
											.getSource();
									// Leaving the field empty puts the default back and drops the
									// custom entry; any other text is stored as custom.
									if (textArea.getText().equals("")) {
										toggleOptionDefaultValue(textArea,
												defaultValue, true);
										recipeOptionsCustomValues
												.remove(optionKey);
									} else {
										recipeOptionsCustomValues.put(optionKey,
												textArea.getText());
									}
									super.focusLost(e);
								}// focusLost
							}.setDefaultValue(option.get("default_value")));

							optionComponent = optionValue;
						} else if ((option.get("type") != null)
								&& (option.get("type").equals("file"))) {
							// A description ending in "(...)" gives the file filter. For example,
							// "Calibration table (fits)" passes "fits" to the chooser.
							String extension = null;
							Matcher matcher = Pattern.compile(".*\\((.+)\\)$")
									.matcher(option.get("description") != null ? option
											.get("description") : "");

							if (matcher.matches()) {
								extension = matcher.group(1);
							}

							SphereFileChooserField optionValue = new SphereFileChooserField(
									extension);
							optionValue.setToolTipText("<html><body"
									+ " style=\"width: 200px;\">"
									+ (option.get("description"))
									+ "<br/><b>Click to choose</b></body></html>");
							optionValue.setPreferredSize(new Dimension(250, 26));
							optionValue.setMinimumSize(new Dimension(0, 26));
							optionValue.setMaximumSize(new Dimension(250,
									Integer.MAX_VALUE));

							// default value
							toggleOptionDefaultValue(optionValue,
									option.get("default_value"), true);
							// Picking a file restyles the field as non-default and switches a
							// non-Custom preset to Custom.
							optionValue.getFileChooser().addActionListener(
									(e) -> {
										toggleOptionDefaultValue(optionValue,
												option.get("default_value"), false);

										if ((presetCombo != null)
												&& (presetCombo
														.getSelectedIndex() != 1)) {
											recipeOptionsCustomValues = new LinkedHashMap<String, String>();
											presetCombo.setSelectedIndex(1);
										}
									});

							optionComponent = optionValue;
						} else {
							JTextField optionValue = new JTextField();
							optionValue.setToolTipText("<html><body"
									+ " style=\"width: 200px;\">"
									+ (option.get("description"))
									+ "</body></html>");
							// Numeric fields are 100 pixels wide; other text fields are 250.
							if ((option.get("type") != null)
									&& (Arrays.asList("int", "float")
											.contains(option.get("type")))) {
								optionValue.setPreferredSize(new Dimension(100,
										26));
								optionValue.setMinimumSize(new Dimension(0, 26));
								optionValue.setMaximumSize(new Dimension(100,
										Integer.MAX_VALUE));
							} else {
								optionValue.setPreferredSize(new Dimension(250,
										26));
								optionValue.setMinimumSize(new Dimension(0, 26));
								optionValue.setMaximumSize(new Dimension(250,
										Integer.MAX_VALUE));
							}

							// default value
							toggleOptionDefaultValue(optionValue,
									option.get("default_value"), true);

							optionValue.addKeyListener(new KeyAdapter() {
								String regMask = "";

								public KeyAdapter setRegMask(String regMask) {
									this.regMask = regMask;
									return this;
								}

								public void keyTyped(KeyEvent e) {
									if ((SphereStringUtils.hasText(regMask))
											&& !Pattern
													.compile(regMask)
													.matcher(
															String.valueOf(e
																	.getKeyChar()))
													.matches()) {
										e.consume();
									}// if()
									if ((presetCombo != null)
											&& (presetCombo.getSelectedIndex() != 1)
											&& !e.isConsumed()) {
										recipeOptionsCustomValues = new LinkedHashMap<String, String>();
										presetCombo.setSelectedIndex(1);
									}
									super.keyTyped(e);
								}// keyTyped()
							}.setRegMask(fieldMask));
							optionValue.addFocusListener(new FocusAdapter() {
								public String defaultValue = ""; // store default value

								public FocusAdapter setDefaultValue(
										String defaultValue) {
									this.defaultValue = defaultValue;
									return this;
								}

								@Override
								public void focusGained(FocusEvent e) {
									JTextField textField = (JTextField) e
											.getSource();

									if (textField.getText().equals(defaultValue)) {
										toggleOptionDefaultValue(textField,
												defaultValue, false);
										textField.setText("");
									}
									super.focusGained(e);
								}// focusGained

								@Override
								public void focusLost(FocusEvent e) {
									String optionKey = SphereUtils.getKeyByValue(
											recipeOptionsForm, e.getSource());
									JTextField textField = (JTextField) e
											.getSource();
									if (textField.getText().equals("")) {
										toggleOptionDefaultValue(textField,
												defaultValue, true);
										recipeOptionsCustomValues
												.remove(optionKey);
									} else {
										recipeOptionsCustomValues.put(optionKey,
												textField.getText());
									}
									super.focusLost(e);
								}// focusLost
							}.setDefaultValue(option.get("default_value")));

							optionComponent = optionValue;
						}

						// Every option is keyed by id, whatever its type, and its server default
						// is recorded for the preset resets.
						recipeOptionsForm.put(
								"parameter_" + option.get("id"),
								optionComponent);

						recipeOptionsDefaultValues.put(
								"parameter_" + option.get("id"),
								option.get("default_value"));

						// Output names are shortened: "recipe.step.12.exec.outfilename" shows as
						// "recipe.step". The change is written back into the response map.
						if (option.get("name").contains("filename")) {
							Matcher optionNameMatcher = Pattern.compile(
									"^(.*)\\.\\d+\\.exec\\.outfilename$")
									.matcher(option.get("name"));
							if (optionNameMatcher.matches()) {
								option.put("name", optionNameMatcher.group(1));
							}
							tff.add(option.get("name"), optionComponent);
						} else {
							tf.add(option.get("name"), optionComponent);
						}
					}

				}

				taskPaneContainer.add(tf.createTaskPane());
				taskPaneContainer.add(tff.createTaskPane());

				// Selects and applies every item whose label ends with " *". If several are
				// marked, the last one stays selected.
				for (int i = 0; i < presetCombo.getItemCount(); i++) {
					ComboItem presetItem = presetCombo.getItemAt(i);

					if (presetItem.label.endsWith(" *")) {
						presetCombo.setSelectedIndex(i);
						currentPreset = (ComboItem) presetCombo
								.getSelectedItem();
						applyPreset();
					}
				}
			} else if (sBean.getString().equals("workflow_info") && (sBean.getMap() != null)) {
				/*
				 * enable the submit button only if the user may insert
				 * workflows
				 */
				if (SphereAccessRights.getInstance().hasAccessRight("workflow",
						SphereAccessRights.AccessRight.insert)) {
					btnSubmit.setEnabled(true);
				} else {
					btnSubmit.setEnabled(false);
				}

				recipeForm.put("form_type", "workflow");

				Map<String, String> values = sBean.getMap();
				recipeForm.put("workflow_id", values.get("id"));
				recipeForm.put("workflow_name", values.get("name"));
				recipeForm.put("version", values.get("version"));

				taskPaneContainer.add(new TaskPaneFactory().title("Info")
						.icon(SphereApp.getIcon("information")).labelWidth(150)
						.collapsed(false).skipEmpty()
						.add("Workflow ID", values.get("id"))
						.add("Workflow name", values.get("name"))
						.add("Pipeline version", values.get("version"))
						.add("",
								values.get("is_current_version").equals("true") ? "This is the current version"
										: null).createTaskPane());

				JTextField workflowDataDate = new JTextField();
				workflowDataDate.setPreferredSize(new Dimension(250, 26));
				workflowDataDate.setMinimumSize(new Dimension(0, 26));
				workflowDataDate.setMaximumSize(new Dimension(250,
						Integer.MAX_VALUE));
				workflowDataDate
						.setToolTipText("Data date(s). Can be separated by ',' for list,"
								+ " and 'to' for range.");

				// Allows digits, '-', ',', 't', 'o' and space, so lists like
				// "2020-01-01,2020-01-03" and ranges written with "to" can be typed; length stops
				// at 1024.
				workflowDataDate.addKeyListener(new KeyAdapter() {
					String regMask = "[0-9\\-,to ]";
					Integer maxLength = 1024;

					public void keyTyped(KeyEvent e) {
						JTextField textField = (JTextField) e.getSource();

						if (textField.getText().length() >= maxLength) { // limit
																			// length
							e.consume();
						}// if()
						else if (!Pattern
								.compile(regMask)
								.matcher(String.valueOf(e.getKeyChar()))
								.matches()) { // limit input characters
							e.consume();
						}// if()
						super.keyTyped(e);
					}// keyTyped()
				});
				recipeForm.put("workflow_data_date", workflowDataDate);

				// Up to five digits; the tooltip says a value here makes the resulting processes
				// non-standard.
				JTextField workflowRange = new JTextField();
				workflowRange.setPreferredSize(new Dimension(100, 26));
				workflowRange.setMinimumSize(new Dimension(0, 26));
				workflowRange
						.setMaximumSize(new Dimension(100, Integer.MAX_VALUE));
				workflowRange
						.setToolTipText("Replace the 24 hours range limit on calibrations."
								+ " The resulting processes will not be considered standard.");
				workflowRange.addKeyListener(new KeyAdapter() {
					String regMask = "[0-9]";
					Integer maxLength = 5;

					public void keyTyped(KeyEvent e) {
						JTextField textField = (JTextField) e.getSource();

						if (textField.getText().length() >= maxLength) { // limit
																			// length
							e.consume();
						}// if()
						else if (!Pattern
								.compile(regMask)
								.matcher(String.valueOf(e.getKeyChar()))
								.matches()) { // limit input characters
							e.consume();
						}// if()
						super.keyTyped(e);
					}// keyTyped()
				});
				recipeForm.put("workflow_range", workflowRange);

				// Both step fields take up to three digits, so the highest step that can be typed
				// is 999.
				JTextField minStep = new JTextField();
				minStep.setPreferredSize(new Dimension(100, 26));
				minStep.setMinimumSize(new Dimension(0, 26));
				minStep.setMaximumSize(new Dimension(100, Integer.MAX_VALUE));
				minStep.setToolTipText("Start the workflow at this step.");
				minStep.addKeyListener(new KeyAdapter() {
					String regMask = "[0-9]";
					Integer maxLength = 3;

					public void keyTyped(KeyEvent e) {
						JTextField textField = (JTextField) e.getSource();

						if (textField.getText().length() >= maxLength) { // limit
																			// length
							e.consume();
						}// if()
						else if (!Pattern
								.compile(regMask)
								.matcher(String.valueOf(e.getKeyChar()))
								.matches()) { // limit input characters
							e.consume();
						}// if()
						super.keyTyped(e);
					}// keyTyped()
				});
				recipeForm.put("min_step", minStep);

				JTextField maxStep = new JTextField();
				maxStep.setPreferredSize(new Dimension(100, 26));
				maxStep.setMinimumSize(new Dimension(0, 26));
				maxStep.setMaximumSize(new Dimension(100, Integer.MAX_VALUE));
				maxStep.setToolTipText("Halt the workflow after this step.");
				maxStep.addKeyListener(new KeyAdapter() {
					String regMask = "[0-9]";
					Integer maxLength = 3;

					public void keyTyped(KeyEvent e) {
						JTextField textField = (JTextField) e.getSource();

						if (textField.getText().length() >= maxLength) { // limit
																			// length
							e.consume();
						}// if()
						else if (!Pattern
								.compile(regMask)
								.matcher(String.valueOf(e.getKeyChar()))
								.matches()) { // limit input characters
							e.consume();
						}// if()
						super.keyTyped(e);
					}// keyTyped()
				});
				recipeForm.put("max_step", maxStep);

				// Ticked by default for users with the workflow updateAll right. It is shown only
				// with the forceStandard insert right, but it is always stored and sent.
				Boolean checkForceStandard = SphereAccessRights.getInstance()
						.hasAccessRight("workflow",
								SphereAccessRights.AccessRight.updateAll);
				JCheckBox forceStandard = new JCheckBox();
				forceStandard.setSelected(checkForceStandard);
				forceStandard
						.setToolTipText("Force the processes to be considered standard.");
				recipeForm.put("force_standard", forceStandard);

				Boolean checkOwnBatchSource = false;
				JCheckBox ownBatchSource = new JCheckBox();
				ownBatchSource.setSelected(checkOwnBatchSource);
				ownBatchSource
						.setToolTipText("Get only reduced data produced by the previous steps.");
				recipeForm.put("own_batch_source", ownBatchSource);

				// Only the entries with a ":" become presets. For example, "3:Fast,x,4:Slow" gives
				// "3:Fast" and "4:Slow". Their value maps are empty, so selecting one never
				// changes any field.
				recipePresets = new LinkedHashMap<String, Map<String, String>>();
				String workflowPresetsStr = values.get("workflow_presets");
				if (SphereStringUtils.hasText(workflowPresetsStr)) {
					for (String wp : workflowPresetsStr.split(",")) {
						if (wp.contains(":")) { // is a preset
							recipePresets.put(wp,
									new HashMap<String, String>());
						}
					}
				}

				LinkedList<ComboItem> presetComboItems = new LinkedList<ComboItem>();
				presetComboItems.add(new ComboItem("-1", "Default"));
				if (recipePresets != null) {
					for (Map.Entry<String, Map<String, String>> recipePreset : recipePresets
							.entrySet()) {
						// Split without a limit: "4:Slow:v2" would show only "Slow".
						presetComboItems.add(new ComboItem(recipePreset
								.getKey().split(":")));
					}
				}

				presetCombo = new JComboBox<ComboItem>(
						presetComboItems.toArray(new ComboItem[presetComboItems
								.size()]));
				presetCombo.setMinimumSize(new Dimension(200, 26));
				presetCombo.setMaximumSize(new Dimension(200, 26));
				presetCombo.setPreferredSize(new Dimension(200, 26));
				// The first server preset is preselected when one exists; otherwise Default is
				// selected.
				if (presetComboItems.size() > 1) {
					presetCombo.setSelectedIndex(1);
				} else {
					presetCombo.setSelectedIndex(0);
				}
				currentPreset = (ComboItem) presetCombo.getSelectedItem();
				recipeForm.put("preset_name", presetCombo);

				// Unlike the recipe combo, this listener only tracks the selection; the chosen
				// item is sent as preset_name.
				presetCombo.addActionListener((e) -> {
					@SuppressWarnings("unchecked")
					JComboBox<ComboItem> combo = (JComboBox<ComboItem>) e.getSource();
					ComboItem select = (ComboItem) combo.getSelectedItem();
					if (!select.equals(currentPreset)) {
						currentPreset = select;
					}
				});

				TaskPaneFactory tfc = new TaskPaneFactory()
						.title("Configuration")
						.icon(SphereApp.getIcon("cog")).labelWidth(150)
						.collapsed(false).skipEmpty()
						.add("Date", workflowDataDate)
						.add("Non-standard range", workflowRange)
						.add("Min step", minStep)
						.add("Max step", maxStep);

				if (SphereAccessRights.getInstance().hasAccessRight(
						"forceStandard", SphereAccessRights.AccessRight.insert)) {
					tfc.add("Force standard", forceStandard);
				}
				tfc.add("Own batch data", ownBatchSource);

				Boolean skipFields = true;
				if ((sBean.getMapList() != null) && (skipFields == false)) {
					List<HashMap<String, String>> inputValues = sBean
							.getMapList();

					for (HashMap<String, String> input : inputValues) {
						if ((!("1".equals(input.get("step")))) ||
								"true".equals(input.get("is_optional"))) {
							continue;
						}

						JTextField inputFiles = new JTextField();
						inputFiles.setPreferredSize(new Dimension(150, 26));
						inputFiles.setMinimumSize(new Dimension(0, 26));
						inputFiles.setMaximumSize(new Dimension(150,
								Integer.MAX_VALUE));

						if (!SphereAccessRights.getInstance().hasAccessRight(
								"recipeInputField",
								SphereAccessRights.AccessRight.update)) {
							inputFiles.setEnabled(false);
						}

						inputFiles.setName(input.get("name"));

						inputFiles.getDocument().addDocumentListener(
								new DocumentListener() {
									private void allUpdate(DocumentEvent e) {
										optimizeInputsButtonActivate();
									}

									@Override
									public void removeUpdate(DocumentEvent e) {
										allUpdate(e);
									}

									@Override
									public void insertUpdate(DocumentEvent e) {
										allUpdate(e);
									}

									@Override
									public void changedUpdate(DocumentEvent e) {
										allUpdate(e);
									}
								});
						recipeInputsForm
								.put("input_frame_" + input.get("id")
										+ "_file_ids", inputFiles);

						if (!input.get("is_optional").equals("true")) {
						}

						if ((input.get("min_num") != null)
								&& (input.get("max_num") != null)) {
							recipeInputsMinMax.put("input_frame_"
									+ input.get("id") + "_file_ids", input
									.get("min_num")
									+ ","
									+ input.get("max_num"));
							Integer min = Integer.valueOf(input.get("min_num"));
							Integer max = Integer.valueOf(input.get("max_num"));

							inputFiles.setToolTipText(SphereUtils.minMaxFrameToLabel(min,
									max) + ".");
						}

						Action inputFileAction = getAction("SphereBrowseInputFileAction");
						inputFileAction.putValue("panel", desktopPane);

						Map<String, String> dataFilter = new LinkedHashMap<String, String>();
						dataFilter.put("frame_type_id", input.get("id"));
						dataFilter.put("frame_type_name", input.get("name"));

						JButton btnInputFiles = new JButton(inputFileAction);
						btnInputFiles.setIcon(SphereApp.getIcon("image"));
						btnInputFiles.setToolTipText("Browse input frames");
						btnInputFiles.addActionListener(new ActionListener() {
							Map<String, String> filter;
							JTextField field;

							public ActionListener setParams(
									Map<String, String> filter, JTextField field) {
								this.filter = filter;
								this.field = field;
								return this;
							}

							@Override
							public void actionPerformed(ActionEvent e) {
								getAction("SphereBrowseInputFileAction")
										.putValue("filter", filter);
								getAction("SphereBrowseInputFileAction")
										.putValue("field", field);
							}
						}.setParams(dataFilter, inputFiles));

						JButton btnClearInputFiles = new JButton(
								SphereApp.getIcon("cross"));
						btnClearInputFiles
								.setToolTipText("Clear input frames");
						btnClearInputFiles
								.addActionListener(new ActionListener() {
									JTextField field;

									public ActionListener setParams(
											JTextField field) {
										this.field = field;
										return this;
									}

									@Override
									public void actionPerformed(ActionEvent e) {
										field.setText("");
									}
								}.setParams(inputFiles));

						JButton btnAnyInputFrameType = new JButton(
								inputFileAction);
						btnAnyInputFrameType.setIcon(SphereApp
								.getIcon("warning"));
						btnAnyInputFrameType
								.setToolTipText("Browse any input frames");
						btnAnyInputFrameType
								.addActionListener(new ActionListener() {
									Map<String, String> filter;
									JTextField field;

									public ActionListener setParams(
											Map<String, String> filter,
											JTextField field) {
										this.filter = filter;
										this.field = field;
										return this;
									}

									@Override
									public void actionPerformed(ActionEvent e) {
										getAction(
												"SphereBrowseInputFileAction")
												.putValue("filter", filter);
										getAction(
												"SphereBrowseInputFileAction")
												.putValue("field", field);
									}
								}.setParams(null, inputFiles));

						tfc.add(input.get("name"),
								Arrays.asList(new JComponent[] { inputFiles,
										btnInputFiles, btnAnyInputFrameType,
										btnClearInputFiles }),
								input.get("is_optional").equals("true") ? 3 : 1);
					}
				}

				targetAsObjectCheck = new JCheckBox();
				targetAsObjectCheck
						.setToolTipText("In association rules use TARGET keyword instead of OBJECT, if available.");
				targetAsObjectCheck.setSelected(true);
				recipeForm.put("use_target_as_object", targetAsObjectCheck);
				tfc.add("Use TARGET", targetAsObjectCheck);

				propagateWorkspaceCheck = new JCheckBox();
				propagateWorkspaceCheck
						.setToolTipText("Propagate main input workspaces to the workflow processes.");
				propagateWorkspaceCheck.setSelected(false);
				recipeForm.put("propagate_workspace", propagateWorkspaceCheck);
				tfc.add("Propagate workspace", propagateWorkspaceCheck);

				tfc.add("Preset", presetCombo);

				useGdlCheck = new JCheckBox();
				useGdlCheck.setToolTipText("Use GDL instead of IDL when applicable.");
				useGdlCheck.setSelected(false);
				recipeForm.put("use_gdl", useGdlCheck);
				tfc.add("Use GDL", useGdlCheck);

				summerOnlyCheck = new JCheckBox();
				summerOnlyCheck.setToolTipText("Access the data from SUMMER directly,"
					+" without transferring to local node.");
				summerOnlyCheck.setSelected(false);
				recipeForm.put("summer_only", summerOnlyCheck);
				tfc.add("SUMMER only", summerOnlyCheck);

				// For workflows, users with insertAll start with grid use ticked, the reverse of
				// the recipe form. The node list starts on its first entry and is shown only with
				// the gridCustomize update right.
				if (SphereAccessRights.getInstance().hasAccessRight(
						"grid", SphereAccessRights.AccessRight.insert)) {
					tfc.addSeparator();

					useGridCheck = new JCheckBox();
					if (SphereAccessRights.getInstance().hasAccessRight(
							"grid", SphereAccessRights.AccessRight.insertAll)) {
						useGridCheck.setSelected(true);
					}
					useGridCheck
							.setToolTipText("Launch the process on the distributed computing grid.");
					recipeForm.put("grid_use", useGridCheck);
					tfc.add("Use grid", useGridCheck);

					SphereComboBox nodeCombo = new SphereComboBox("grid_nodes",
							false);
					nodeCombo.populate();
					nodeCombo.setDefaultIndex(0);
					nodeCombo.setWidth(150);
					nodeCombo
							.setToolTipText("Use specific node");
					nodeCombo.setVisible(SphereAccessRights.getInstance()
							.hasAccessRight("gridCustomize",
									SphereAccessRights.AccessRight.update));
					nodeCombo.addPopupMenuListener(new PopupMenuListener() {
						// If this popup appears, it means it will change
						// selection to another node
						@Override
						public void popupMenuWillBecomeVisible(
								PopupMenuEvent e) {
							useGridCheck.setSelected(true);
						}

						// If the user selects the Dahu node, then it
						// automatically uses the GDL option
						@Override
						public void popupMenuWillBecomeInvisible(
								PopupMenuEvent e) {
							final SphereComboBox nodeCombo = (SphereComboBox) e
									.getSource();
							if ((nodeCombo.getSelectedItem() != null)
									&& nodeCombo.getSelectedItem().getLabel()
											.startsWith("dahu")) {
								useGdlCheck.setSelected(true);
							}
						}

						@Override
						public void popupMenuCanceled(PopupMenuEvent e) {
						}
					});

					recipeForm.put("grid_node", nodeCombo);
					tfc.add("Use node", nodeCombo);
				}

				taskPaneContainer.add(tfc.createTaskPane());
			} else if (sBean.getString().equals("workflow_recipes")) {
				// The recipe table is added only when the workflow lists at least one recipe.
				if ((sBean.getMapList() != null)
						&& (sBean.getMapList().size() > 0)) {
					taskPaneContainer.add(new TaskPaneFactory()
							.title("Workflow recipes")
							.icon(SphereApp.getIcon("server_go"))
							.addScrollTable(
									null,
									new TableFactory()
											.column("Step", "step", "=50",
													TableFactory.ColumnType.INTEGER)
											.column("Recipe", "name",
													"-100,150")
											.tableDisplayLines(0, 10)
											.setData(sBean.getMapList())
											.createScrollTable())
							.createTaskPane());
				}
			} else if (sBean.getString().equals("recipe_inputs_values")) {
				// Values are appended to the input fields built earlier in this response rather
				// than replacing them.
				setInputValues(sBean.getMapList());
			} else if (sBean.getString().equals("reprocess_params") && (sBean.getMap() != null)) {
				// Links the new run to its parent and top parent process, and reuses the old
				// reference when one exists.
				Map<String, String> values = sBean.getMap();

				recipeForm
						.put("parent_process_id", values.get("parent_process_id"));
				recipeForm.put("top_parent_process_id",
						values.get("top_parent_process_id"));

				if (SphereStringUtils.hasText(values.get("reference"))
						&& (recipeForm.get("reference_field") != null)) {
					((JTextField) recipeForm.get("reference_field")).setText(values
							.get("reference"));
				}

				// Selecting the old preset fires the combo listener, which applies it to the
				// options built earlier in this response.
				if (presetCombo != null) {
					String presetId = null;
					if (sBean.getMap().get("preset_id") != null) {
						presetId = sBean.getMap().get("preset_id");
					}

					for (int i = 0; i < presetCombo.getItemCount(); i++) {
						ComboItem item = presetCombo.getItemAt(i);

						if (item.id.equals(presetId)) {
							presetCombo.setSelectedIndex(i);
							break;
						}
					}
				}
			} else if (sBean.getString().equals("new_process_params")) {
				Map<String, String> values = sBean.getMap();

				if (SphereStringUtils.hasText(values.get("reference"))
						&& (recipeForm.get("reference_field") != null)) {
					((JTextField) recipeForm.get("reference_field")).setText(values
							.get("reference"));
				}

				if (presetCombo != null) {
					String presetId = null;
					if (sBean.getMap().get("preset_id") != null) {
						presetId = sBean.getMap().get("preset_id");
					}

					for (int i = 0; i < presetCombo.getItemCount(); i++) {
						ComboItem item = presetCombo.getItemAt(i);

						if (item.id.equals(presetId)) {
							presetCombo.setSelectedIndex(i);
							break;
						}
					}
				}

				// need_validation is taken from the server only while the box is enabled, so
				// sandbox users keep it unticked.
				if ((sBean.getMap() != null)
						&& (sBean.getMap().get("need_validation") != null)
						&& validationCheck.isEnabled()) {
					validationCheck.setSelected("true".equals(sBean.getMap()
							.get("need_validation")));
				}
			}
		}

		// The panel was emptied and refilled, so the layout is recomputed.
		recipeDetailPanel.revalidate();
	}

	/**
	 * A default value is shown grey italic and a user value black plain; a null value changes only
	 * the style and leaves the text as it is.
	 */
	private void toggleOptionDefaultValue(JTextComponent textComponent,
			String value, Boolean isDefaultValue) {
		if (isDefaultValue) {
			textComponent.setForeground(new Color(128, 128, 128));
			textComponent.setFont(textComponent.getFont().deriveFont(
					Font.ITALIC));
			if (value != null) {
				textComponent.setText(value);
			}
		} else {
			textComponent.setForeground(new Color(0, 0, 0));
			textComponent.setFont(textComponent.getFont().deriveFont(
					Font.PLAIN));
			if (value != null) {
				textComponent.setText(value);
			}
		}
	}

	/**
	 * A null node clears the form and disables submit. A runnable node expands, shows the
	 * validation box when the node is validable, and loads its details; other nodes only expand.
	 */
	public void displayBrowseDetailDir(EntityMutableTreeNode node) {
		if (node == null) {
			validationCheck.setEnabled(false);
			validationCheck.setVisible(false);
			btnSubmit.setEnabled(false);
			recipeDetailPanel.removeAll();
			return;
		}

		browseTree.expandPath(node);

		SimpleBean sBean = new SimpleBean();

		if (node.isRunnable()) {
			node.updateBean(sBean);
			validationCheck.setVisible(node.isValidable());
			new BrowseRecipeDetailWorker().doPost(sBean).execute();
		}
	}

	/*
	 * Variable treefilter option for LaunchRecipePanel
	 */
	protected List<String> treeFiltersHiddenRecipe(List<String> treeFilters) {
		List<String> newTreeFilters = new LinkedList<String>();

		if (treeFilters != null) {
			for (String f : treeFilters) {
				newTreeFilters.add(f);
			}
		}

		if ((hiddenCheck != null) && hiddenCheck.isSelected()) {
			newTreeFilters.remove("FILTER_NO_HIDDEN_RECIPES");
		}

		return newTreeFilters;
	}

	/**
	 * Uses the same detail endpoint as a tree double click, sending the process id and the
	 * reprocess flag as "true" or "false".
	 */
	private void fetchProcess(Long processId, Boolean reprocess) {
		SimpleBean sBean = new SimpleBean();

		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("process_id", processId);
		params.put("reprocess", reprocess.toString());

		sBean.setMapObject(params);
		new BrowseRecipeDetailWorker().doPost(sBean).execute();
	}

	private void setInputValues(List<HashMap<String, String>> lstRecipeInput) {
		setInputValues(lstRecipeInput, false);
	}

	/**
	 * Each result row is matched to input fields by frameType. Ids are appended unless overwrite
	 * is set: "1,2" plus id "3" becomes "1,2,3". The text is then rewritten through labelToIdList
	 * and idListToLabel. A null overwrite means append.
	 */
	private void setInputValues(List<HashMap<String, String>> lstRecipeInput,
			Boolean overwrite) {
		if (overwrite == null) {
			overwrite = false;
		}

		for (Map<String, String> mapInput : lstRecipeInput) {
			for (Map.Entry<String, Object> recipeField : (recipeInputsForm).entrySet()) {
				if ((recipeInputsForm.get(recipeField.getKey()) instanceof JTextField)
						&& (((JTextField) recipeInputsForm.get(recipeField.getKey()))
								.getName().equals(mapInput.get("frameType")))) {
					JTextField inputFileName = (JTextField) recipeInputsForm.get(recipeField
							.getKey());
					String newInputs = inputFileName.getText();

					if (newInputs.isEmpty() || overwrite) {
						newInputs = mapInput.get("id");
					} else {
						newInputs += "," + mapInput.get("id");
					}
					newInputs = SphereUtils.idListToLabel(SphereUtils
							.labelToIdList(newInputs));

					inputFileName.setText(newInputs);
				}
			}
		}
	}

	private void setOptionValues(List<HashMap<String, String>> lstOptionsValues) {
		for (Map<String, String> option : lstOptionsValues) {
			// A checkbox is only ever ticked here, on "TRUE"; other values leave it unchanged.
			// Every other option is treated as a text component.
			if (recipeOptionsForm.get("parameter_" + option.get("id")) instanceof JCheckBox) {
				JCheckBox optionValue = (JCheckBox) recipeOptionsForm.get("parameter_"
						+ option.get("id"));

				if ((option.get("value") != null)
						&& (option.get("value").equals("TRUE"))) {
					optionValue.setSelected(true);
				}
			} else {
				JTextComponent optionValue = (JTextComponent) recipeOptionsForm
						.get("parameter_" + option.get("id"));

				toggleOptionDefaultValue(optionValue, option.get("value"), false);
			}
		}
	}

	/**
	 * Asks for a name that differs, ignoring case, from every label in the combo, including
	 * Default, Custom and starred labels. A blank name or Cancel stops the save. Closing the error
	 * dialog counts as OK and asks again. It then posts the current custom values with the name
	 * and recipe id.
	 */
	private void savePresetAction(ActionEvent e) {
		final JButton btnSavePreset = (JButton) e.getSource();

		List<String> existingPresets = new ArrayList<String>();
		if (presetCombo != null) {
			for (int i = 0; i < presetCombo.getItemCount(); i++) {
				existingPresets.add(presetCombo.getItemAt(i).label
						.toLowerCase());
			}
		}

		String newPresetLabel = JOptionPane.showInputDialog(btnSavePreset,
				"New preset name", "");

		if (!SphereStringUtils.hasText(newPresetLabel)) {
			return; // cancel by user
		}

		while (existingPresets.contains(newPresetLabel.toLowerCase())) {
			int confirm = JOptionPane.showConfirmDialog(
					btnSavePreset,
					"The preset " + newPresetLabel + " already exists.",
					"Error", JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.ERROR_MESSAGE);
			if (confirm == JOptionPane.CANCEL_OPTION) {
				return;
			}

			newPresetLabel = JOptionPane.showInputDialog(btnSavePreset,
					"New preset name", "");

			if (!SphereStringUtils.hasText(newPresetLabel)) {
				return; // cancel by user
			}
		}

		SimpleBean sBean = new SimpleBean();
		// Only options set by hand since the last switch to Custom are in this map, so the new
		// preset holds just those values.
		sBean.setMap(recipeOptionsCustomValues);
		sBean.setEntry("preset_name", newPresetLabel);
		sBean.setEntry("recipe_id", recipeForm.get("recipe_id"));
		new SavePresetWorker()
				.setUrl(
						Preferences.getInstance().getPreference(
								"sphere.server.url.actual")
								+ "/maintenance/save_preset").getEntityAs(
						SimpleBean.class).doPost(sBean).execute();
	}

	/**
	 * Hosts the tree in a scroll pane with a fixed minimum and preferred size of 350 by 100, and
	 * registers itself on the tree for expansion, will-expand and selection events.
	 */
	@SuppressWarnings("serial")
	private class TreeArea extends JPanel implements ActionListener,
			TreeExpansionListener, TreeWillExpandListener,
			TreeSelectionListener {
		private final Dimension MIN_SIZE = new Dimension(350, 100);

		JScrollPane scrollPane = new JScrollPane();
		AbstractBrowseWorkspaceTree tree;
		private Object currentDisplay;

		public TreeArea() {
			super(new BorderLayout());
			add(scrollPane, BorderLayout.CENTER);
		}

		/**
		 * Registers this area as a listener on the given tree and shows the tree in the scroll
		 * pane.
		 */
		public void setTree(JTree tree) {
			tree.addTreeExpansionListener(this);
			tree.addTreeWillExpandListener(this);
			tree.addTreeSelectionListener(this);
			scrollPane.setViewportView(tree);
			validate();
		}

		@Override
		public Dimension getMinimumSize() {
			return MIN_SIZE;
		}

		@Override
		public Dimension getPreferredSize() {
			return MIN_SIZE;
		}

		// TreeWillExpandListener
		@Override
		public void treeWillExpand(TreeExpansionEvent e)
				throws ExpandVetoException {
		}

		@Override
		public void treeWillCollapse(TreeExpansionEvent e) {
		}

		// TreeExpansionListener
		@Override
		public void treeExpanded(TreeExpansionEvent e) {
		}

		@Override
		public void treeCollapsed(TreeExpansionEvent e) {
		}

		// TreeSelectionListener
		@Override
		public void valueChanged(final TreeSelectionEvent event) {
		}

		// ActionListener

		private void refresh() {
			validate();
		}

		/**
		 * "Refresh" revalidates the area; any other command is logged at debug level, and a null
		 * command as a warning.
		 */
		@Override
		public void actionPerformed(ActionEvent event) {
			String actionCommand = event.getActionCommand();
			if (actionCommand != null) {
				switch (actionCommand) {
				case "Refresh":
					refresh();
					break;
				case "View as...":
					String source = (String) event.getSource();
					break;
				case "Stop View as":
					break;
				default:
					log.debug("received unmanaged action command "
							+ actionCommand + " for event " + event);
					break;
				}
			} else {
				log.warn("unexpected null action command for received event: "
						+ event);
			}
		}

	}// TreeArea

	/**
	 * Also releases the browse tree when the tab is removed, after the superclass removes the tab.
	 */
	@Override
	public void removeTab() {
		super.removeTab();
		browseTree.destroy();
	} // removeTab()

}
