package fr.torsator.ipag.sphere.client.ui;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.util.SphereAccessRights;
import fr.torsator.ipag.sphere.client.util.TaskPaneFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

/**
 * Panel holding the process browsing filters, grouped into collapsible sections, with submit,
 * clear and optional statistics buttons.
 */
public class BrowseProcessPanel extends SpherePanel {

    // -------------------------------------------------------------------------
    // Fields
    // -------------------------------------------------------------------------

    private Long           currentWorkspaceId;
    private String         currentWorkspaceName;
    /**
     * Rebuilt on every initBrowseFilterPanel call; each entry belongs to the section whose id it
     * names.
     */
    private List<FilterItem> filterItems = new LinkedList<>();

    private JLabel     labelFilterLoading;
    private JButton    btnSubmitFilters;
    private JButton    btnStatsFilters;
    /**
     * Stays null unless the user has the process statistics select right.
     */
    private JLabel     lblProcessesStats = null;

    /**
     * Describes one filter category; the id is the key that filter items use to find their task
     * pane.
     */
    public class FilterSection {
        String  id;
        String  label;
        String  icon;
        Boolean collapsed;
        /**
         * Label column width used for the pane when the five-argument constructor is not used.
         */
        Integer labelWidth = 120;

        FilterSection(String id, String label, String icon, Boolean collapsed) {
            this.id        = id;
            this.label     = label;
            this.icon      = icon;
            this.collapsed = collapsed;
        }

        FilterSection(String id, String label, String icon, Boolean collapsed, Integer labelWidth) {
            this(id, label, icon, collapsed);
            this.labelWidth = labelWidth;
        }
    }

    /**
     * Builds the filter sections, the filter items and the button bar inside the given panel,
     * which is expected to use a BorderLayout. Items are registered in list order, section by
     * section.
     */
    protected void initBrowseFilterPanel(JPanel panel) {
        final String defaultSelectionInvite     = "-all-";
        final String defaultSelectionInviteIcon = "blank";
        final Integer filterToolTipDelay        = 26;
        final Integer filterRefreshDelay        = 200;
        // Appended directly after each date tooltip text, so it carries its own leading separator.
        var rangeToolTipHelp = "::Use &lt; for inferior, &gt; for superior, 'to' for range.";

        // Categories
        List<FilterSection> filterSections = new LinkedList<>();
        filterSections.add(new FilterSection("gen",   "General", "information", false));
        filterSections.add(new FilterSection("proc",  "Process", "cog", false));
        filterSections.add(new FilterSection("data",  "Data", "database", false));
        filterSections.add(new FilterSection("obs",   "Observation", "observation", false));
        filterSections.add(new FilterSection("obs_t", "Observation / Target", "observation", false));
        filterSections.add(new FilterSection("obs_p", "Observation / Parameters", "observation", false));
        // Miscellaneous is the only section that starts collapsed.
        filterSections.add(new FilterSection("misc",  "Miscellaneous", "folder_wrench", true));

        // Categories panes
        Map<String,TaskPaneFactory> filterTaskPanes = new LinkedHashMap<>();

        // Filter items
        filterItems = new LinkedList<>();

        // General
        filterItems.add(new InstrumentComboBoxFilterItem("gen",   "INSTRUMENT", "Instrument", FilterItem.Width.small, null, "data_instrument", false, false, defaultSelectionInvite, null, null, null));
        filterItems.add(new SphereComboBoxFilterItem("gen",   "USER",    "User",    FilterItem.Width.full,   null, "data_update_user", true, false, null, null, null, null));
        // The workspace filter gets the current workspace id and name as they are when this runs;
        // later changes to those fields do not reach an already built item.
        filterItems.add(new WorkspaceComboBoxFilterItem("gen",   "WORKSPACE", "Workspace", FilterItem.Width.full,   null, "data_workspace", true, false, null, null, currentWorkspaceId, currentWorkspaceName));

        // Process
        filterItems.add(new TextFieldFilterItem("proc", "PROCESS_ID",                  "Process ID",        FilterItem.Width.large,  null, FilterItem.FieldMask.idIncl));
        filterItems.add(new TextFieldFilterItem("proc", "BATCH_ID",                    "Batch ID",          FilterItem.Width.large,  null, FilterItem.FieldMask.idIncl));
        filterItems.add(new DateTextFieldFilterItem("proc", "PROCESS_DATE", "Process date", FilterItem.Width.full, "Process date" + rangeToolTipHelp, FilterItem.FieldMask.date));
        filterItems.add(new PipelineComboBoxFilterItem("proc", "PIPELINE_VERSION", "Pipeline", FilterItem.Width.medium, null, "recipe_pipeline", true, false, null, null, null, null));
        filterItems.add(new PipelineComboBoxFilterItem("proc", "DATA_PIPELINE_VERSION", "Data pipeline", FilterItem.Width.medium, null, "recipe_pipeline", true, false, null, null, null, null));
        filterItems.add(new WorkflowComboBoxFilterItem("proc", "WORKFLOW",            "Workflow",         FilterItem.Width.large, null, "workflow", true, false, null, null, null, null));
        filterItems.add(new RecipeComboBoxFilterItem("proc", "RECIPE_NAME",           "Recipe",            FilterItem.Width.full,   null, "process_recipe_name", true, false, null, null, null, null));
        filterItems.add(new PresetComboBoxFilterItem("proc", "PRESET",               "Preset",            FilterItem.Width.full,   null, "process_recipe_preset", true, false, null, null, null, null));
        filterItems.add(new SphereComboBoxFilterItem("proc", "PROCESS_STATUS",         "Process status",   FilterItem.Width.large,  null, "process_status_filter", false, true, defaultSelectionInvite, defaultSelectionInviteIcon, null, null));
        filterItems.add(new SphereComboBoxFilterItem("proc", "PROCESS_VALIDATION_STATUS","Validation status",FilterItem.Width.large,  null, "process_validation_status", false, true, defaultSelectionInvite, defaultSelectionInviteIcon, null, null));
        // Unlike the other combo boxes here, this one passes null where the others pass a source
        // name, and passes a comma-separated list as its last argument.
        filterItems.add(new SphereComboBoxFilterItem("proc", "STANDARD", "Standard", FilterItem.Width.small, "Standard reduction process", null, false, false, defaultSelectionInvite, defaultSelectionInviteIcon, null, "Standard,Iteration"));

        // Data
        filterItems.add(new SphereComboBoxFilterItem("data", "DATA_FRAME_TYPE",  "Frame type",   FilterItem.Width.full,   null, "data_update_frame_type", true, false, null, null, null, null));
        filterItems.add(new TextFieldFilterItem("data", "DATA_FILE_ID",   "File ID", FilterItem.Width.large, null, FilterItem.FieldMask.idIncl));
        filterItems.add(new SphereComboBoxFilterItem("data", "DATA_IN_OUT",   "In / out",   FilterItem.Width.small,  null, "data_in_out", false, false, defaultSelectionInvite, null, null, null));

        // Observation
        filterItems.add(new DateTextFieldFilterItem("obs", "OBSERVATION_DATE", "Observation date", FilterItem.Width.full, "Date and time of a given observation" + rangeToolTipHelp, FilterItem.FieldMask.date));
        filterItems.add(new DateTextFieldFilterItem("obs", "OBS_NIGHT_DATE", "Observation night", FilterItem.Width.full,
                "Night during which the observation was acquired"
                        +"\ne.g. : The night of 2020-02-10 starts at 20UTC on 2020-02-10 and ends at 20UTC on 2020-02-11"
                        +"\nso includes the dates of all observations from a given night, as well as those of the associated"
                        +"\nday-time calibrations"
                        + rangeToolTipHelp, FilterItem.FieldMask.date));
        filterItems.add(new TextFieldFilterItem("obs", "OBS_ID", "Observation ID", FilterItem.Width.large, "ESO OBS ID"));
        filterItems.add(new TextFieldFilterItem("obs", "MJD_OBS", "Mod. Julian date", FilterItem.Width.medium, "Modified Julian date of observation", FilterItem.FieldMask.real));
        filterItems.add(new SphereComboBoxFilterItem("obs", "PROG_ID", "Program ID", FilterItem.Width.medium, null, "program_id", true, false, null, null, null, null));
        filterItems.add(new SphereComboBoxFilterItem("obs", "PI_COI_NAME", "PI / CoI name", FilterItem.Width.medium, null, "pi_coi_name", true, false, null, null, null, null));

        // Observation / target
        filterItems.add(new SphereComboBoxFilterItem("obs_t", "OBJECT", "Object", FilterItem.Width.large, "Refer to the ESO \"OBJECT\" keyword entered manually by the observer, thus can be subject to typos. When possible, prefer \"TARGET\" filtering.", "object", true, false, null, null, null, null));
        filterItems.add(new SphereComboBoxFilterItem("obs_t", "TARGET_IDENTIFIER", "Target", FilterItem.Width.large, "Refer to the Simbad name of the target. Select by any alternative Simbad recognized name.", "data_target_identifier", true, false, null, null, null, null));
        filterItems.add(new TextFieldFilterItem("obs_t", "COORD_RA", "RA", FilterItem.Width.medium, "RA coordinate (decimal)", FilterItem.FieldMask.real));
        filterItems.add(new TextFieldFilterItem("obs_t", "COORD_DEC", "DEC", FilterItem.Width.medium, "DEC coordinate (decimal)", FilterItem.FieldMask.real));
        filterItems.add(new TextFieldFilterItem("obs_t", "STAR_SIMPLIFIED_SPECTRAL_TYPE", "Spectral type", FilterItem.Width.large, "<html><div>Choose one spectral type or a range. Range syntax is:</div>\n" +
                "<ul>\n" +
                "<li>\n" +
                "<div>Less than or More than using &lt; or &lt;= or &gt; or &gt;=</div>\n" +
                "<div>EX1: '&gt; K' '&lt;= G4' '&gt;= 50'</div>\n" +
                "</li>\n" +
                "<li>\n" +
                "<div>Range with lower and upper value separated by 'to'</div>\n" +
                "<div>EX2: 'B to A' '30 to 45'</div>\n" +
                "</li>\n" +
                "<li>\n" +
                "<div>Range with '[' and ']'</div>\n" +
                "<div>EX3: '[B,A]' ']30,45[' '[G3,G8['</div>\n" +
                "</li>\n" +
                "<li>\n" +
                "<div>More or less syntax</div>\n" +
                "<div>EX4: 'F5+-2' '55+-3'</div>\n" +
                "</li>\n" +
                "</ul></html>", FilterItem.FieldMask.string));
        // This call passes one more boolean than the other combo box items.
        filterItems.add(new SphereComboBoxFilterItem("obs_t", "STAR_SPECTRAL_TYPE", "Raw Spectral type", FilterItem.Width.large, null, "ac:star_spectral_type", true, true, false, null, null, null, null));
        filterItems.add(new TextFieldFilterItem("obs_t", "STAR_MAG_G", "Mag. G", FilterItem.Width.medium, "Star magnitude G", FilterItem.FieldMask.real));
        filterItems.add(new TextFieldFilterItem("obs_t", "STAR_MAG_H", "Mag. H", FilterItem.Width.medium, "Star magnitude H", FilterItem.FieldMask.real));
        filterItems.add(new TextFieldFilterItem("obs_t", "STAR_MAG_K", "Mag. K", FilterItem.Width.medium, "Star magnitude K", FilterItem.FieldMask.real));
        filterItems.add(new TextFieldFilterItem("obs_t", "STAR_PARALLAX", "Parallax", FilterItem.Width.medium, "Star parallax", FilterItem.FieldMask.real));
        filterItems.add(new TextFieldFilterItem("obs_t", "STAR_LUMINOSITY", "Luminosity", FilterItem.Width.large, "<html><div>Choose one luminosity or a range. Range syntax is:</div>\n" +
                "<ul>\n" +
                "<li>\n" +
                "<div>Less than or More than using &lt; or &lt;= or &gt; or &gt;=</div>\n" +
                "<div>EX1: '&gt; I' '&lt;= VI' '&gt;= 50'</div>\n" +
                "</li>\n" +
                "<li>\n" +
                "<div>Range with lower and upper value separated by 'to'</div>\n" +
                "<div>EX2: 'I to III' '30 to 45'</div>\n" +
                "</li>\n" +
                "<li>\n" +
                "<div>Range with '[' and ']'</div>\n" +
                "<div>EX3: '[I,IV]' ']30,45[' '[Ia,II['</div>\n" +
                "</li>\n" +
                "<li>\n" +
                "<div>More or less syntax</div>\n" +
                "<div>EX4: 'II+-2' '55+-3'</div>\n" +
                "</li>\n" +
                "</ul></html>", FilterItem.FieldMask.string));

        // Observation / parameters
        filterItems.add(new TextFieldFilterItem("obs_p", "EXP_TIME", "Exposition time", FilterItem.Width.medium, null, FilterItem.FieldMask.real));
        filterItems.add(new SphereComboBoxFilterItem("obs_p", "INSTRUMENT_FILTER", "Filter", FilterItem.Width.medium, null, "instrument_filter", true, false, null, null, null, null));
        filterItems.add(new SphereComboBoxFilterItem("obs_p", "DEROTATOR_MODE", "Derotator mode", FilterItem.Width.medium, "Derotator mode:: - SKY: FIELD TRACKING\n - ELEV: PUPIL TRACKING", "derotator_mode", true, false, null, null, null, null));

        // Miscellaneous
        filterItems.add(new SphereComboBoxFilterItem("misc", "LAUNCHER", "Launcher", FilterItem.Width.large, null, "launcher", false, false, defaultSelectionInvite, defaultSelectionInviteIcon, null, null));
        filterItems.add(new SphereComboBoxFilterItem("misc", "LAUNCHER_TYPE", "Launcher project", FilterItem.Width.large, null, "launcher_type", false, false, defaultSelectionInvite, defaultSelectionInviteIcon, null, null));
        filterItems.add(new SphereComboBoxFilterItem("misc", "RUN_SERVER", "Run server", FilterItem.Width.large, null, "run_server", true, false, null, null, null, null));
        filterItems.add(new CheckBoxFilterItem("misc", "SWITCH_PRODUCER_LIST", "Producers list", FilterItem.Width.small, "Include producers colum in process list, for CSV export"));
        filterItems.add(new CheckBoxFilterItem("misc", "SWITCH_CONSUMER_LIST", "Consumers list", FilterItem.Width.small, "Include consumers colum in process list, for CSV export"));

        // LEFT header and RIGHT header
        JPanel filtersButtonsWrapperPanel = new JPanel(new BorderLayout(0,0));
        // The button bar goes at the bottom of the panel and the scrollable filters fill the
        // centre.
        panel.add(filtersButtonsWrapperPanel, BorderLayout.SOUTH);

        // The statistics button and label are created only with the "processStatistics" select
        // right; otherwise btnStatsFilters and lblProcessesStats stay null, so any other code that
        // uses them must check for null first.
        if (SphereAccessRights.getInstance().hasAccessRight("processStatistics", SphereAccessRights.AccessRight.select)) {
            JPanel filtersStatsPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
            filtersButtonsWrapperPanel.add(filtersStatsPanel, BorderLayout.WEST);
            btnStatsFilters = new JButton(SphereApp.getIcon("chart_bar"));
            btnStatsFilters.setToolTipText("Statistics on displayed processes.");
            filtersStatsPanel.add(btnStatsFilters);
            btnStatsFilters.addActionListener(this::processesStatistics);

            lblProcessesStats = new JLabel();
            filtersStatsPanel.add(lblProcessesStats);
        }

        // Submit and clear sit on the right, opposite the optional statistics controls on the
        // left.
        JPanel filtersButtonsPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        filtersButtonsWrapperPanel.add(filtersButtonsPanel, BorderLayout.EAST);

        // Starts with the "blank" icon.
        labelFilterLoading = new JLabel(SphereApp.getIcon("blank"));
        filtersButtonsPanel.add(labelFilterLoading);

        btnSubmitFilters = new JButton("Submit", SphereApp.getIcon("check"));
        filtersButtonsPanel.add(btnSubmitFilters);
        btnSubmitFilters.addActionListener(this::submitFilters);

        JButton btnClearFilters = new JButton("Clear", SphereApp.getIcon("cross"));
        filtersButtonsPanel.add(btnClearFilters);
        btnClearFilters.addActionListener(this::clearFilters);

        // Container for filters
        var taskPaneContainer = TaskPaneFactory.generateDefaultContainer();
        var taskPaneContainerScroll = TaskPaneFactory.generateScrollableContainer(taskPaneContainer);
        panel.add(taskPaneContainerScroll, BorderLayout.CENTER);

        // Create category taskpanes
        for (FilterSection filterSection : filterSections) {
            TaskPaneFactory taskPaneFactory = new TaskPaneFactory()
                    .title(filterSection.label)
                    .icon(filterSection.icon)
                    .labelWidth(filterSection.labelWidth)
                    .collapsed(filterSection.collapsed)
                    .skipEmpty()
                    .defaultRegion();
            // A LinkedHashMap keeps insertion order, so the task panes appear in the same order as
            // filterSections.
            filterTaskPanes.put(filterSection.id, taskPaneFactory);
        }

        for (FilterItem filterItem : filterItems) {
            addFilterItem(filterItem, filterTaskPanes);
        }

        // Add taskpanes to container
        for (Map.Entry<String, TaskPaneFactory> taskPaneFactory : filterTaskPanes.entrySet()) {
            taskPaneContainer.add(taskPaneFactory.getValue().createTaskPanel());
        }
    }

    private void addFilterItem(FilterItem filterItem, Map<String, TaskPaneFactory> filterTaskPanes) {
        // A filter item's section must match the id of one FilterSection; an unknown id stops
        // panel construction with a RuntimeException rather than silently dropping the filter.
        TaskPaneFactory taskPaneFactory = filterTaskPanes.get( (filterItem).getSection());
        if (taskPaneFactory == null) {
            throw new RuntimeException("Filter section not found: " + filterItem.getSection() + ".");
        }

        filterItem.register(taskPaneFactory);

        // Action and item events both lead to the same delayed submit, so a change that reaches
        // either path is handled the same way.
        filterItem.addActionListener(e -> {
            submitFiltersDelay();
        });
        filterItem.addItemListener(e -> {
            submitFiltersDelay();
        });
        filterItem.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                // The mask is checked one typed character at a time; consuming the event drops
                // that character before it reaches the field.
                final String text = String.valueOf(e.getKeyChar());
                // Apply field mask
                if (!filterItem.mask(text)) {
                    // Remove key provided text
                    e.consume();
                }
                super.keyTyped(e);
            }
            @Override
            public void keyReleased(KeyEvent e) {
                // Enter submits at once, while other changes go through the delayed submit.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    submitFilters();
                }
                super.keyReleased(e);
            }

        });
        filterItem.addDocumentListener(new DocumentListener() {
            // Insert, remove and attribute changes all go to the same check.
            public void insertUpdate(DocumentEvent e) {  documentUpdate(e); }
            public void removeUpdate(DocumentEvent e) {  documentUpdate(e); }
            public void changedUpdate(DocumentEvent e) { documentUpdate(e); }
            // Pasted or programmatic text produces no keyTyped event, so this listener checks the
            // whole resulting document text with validate instead.
            public void documentUpdate(DocumentEvent e) {
                try {
                    // The full field content is read, not just the inserted or removed part, so
                    // validate always sees the complete value.
                    String text = e.getDocument().getText(0, e.getDocument().getLength());
                    // A delayed submit is requested only when the whole text validates, so
                    // incomplete input such as a half-typed range does not trigger a submit.
                    if (filterItem.validate(text)) {
                        submitFiltersDelay();
                    }
                } catch (BadLocationException e1) {
                }
            }
        });
    }

}
