package fr.torsator.ipag.sphere.client.ui;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.util.SphereAccessRights;
import fr.torsator.ipag.sphere.client.util.SphereUtils;
import fr.torsator.ipag.sphere.client.util.TaskPaneFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import org.jdesktop.swingx.JXTaskPaneContainer;

public class BrowseDataPanel extends SpherePanel {
    private Long currentWorkspaceId;
    private String currentWorkspaceName;

    private List<FilterItem> filterItems = new LinkedList<FilterItem>();
    private JLabel labelFilterLoading;
    private JButton btnSubmitFilters;
    JButton btnStatsFilters;
    private String frameTypeName = null;
    private Long frameTypeId = null;
    private JLabel lblDataStats;
    /**
     * Evaluated once when the panel is constructed, from the role held at that moment.
     */
    private Boolean isDataDistribution = SphereAccessRights.UserRole.data_distribution.equals(SphereAccessRights.getInstance().getUserRole());
    private JPanel extendedFiltersPanel = null;
    private JXTaskPaneContainer filtersTaskPaneContainer = null;


    /**
     * Describes one filter section. Its id must equal the section string given to the filter items
     * that belong in it.
     */
    public class FilterSection {
        String id;
        String label;
        String icon;
        Boolean collapsed;
        /**
         * Label column width for the section, 120 unless the five-argument constructor overrides
         * it.
         */
        Integer labelWidth = 120;

        FilterSection(String id, String label, String icon, Boolean collapsed) {
            this.id = id;
            this.label = label;
            this.icon = icon;
            this.collapsed = collapsed;
        }

        FilterSection(String id, String label, String icon, Boolean collapsed, Integer labelWidth) {
            this(id, label, icon, collapsed);
            this.labelWidth = labelWidth;
        }

    }


    /**
     * Builds every filter, groups them into collapsible sections, and adds Submit and Clear
     * buttons below them. Statistics controls are added only for users with that right.
     * currentWorkspaceId, currentWorkspaceName, frameTypeId and frameTypeName are read here, so
     * they must be set before the call to act as presets.
     */
    protected void initBrowseFilterPanel(final JPanel panel) {
        // Placeholder entry shown by combos that are given it.
        final String defaultSelectionInvite = "-all-";
        final String defaultSelectionInviteIcon = "blank";
        final Integer btnAddWidth = 26;
        final Integer comboWidth = 200;

        // Appended to the tooltips of date and range fields. The comparison signs are written as
        // HTML entities.
        final String rangeToolTipHelp = "::Use &lt; for inferior, &gt; for superior, 'to' for range.";

        final List<FilterSection> filterSections = new LinkedList<FilterSection>();


        filterSections.add(new FilterSection("gen", "General", "information", false));
        filterSections.add(new FilterSection("data", "Data", "database", false));
        filterSections.add(new FilterSection("obs", "Observation", "observation", false));
        filterSections.add(new FilterSection("obs_t", "Observation / Target", "observation", false));
        filterSections.add(new FilterSection("obs_p", "Observation / Parameters", "observation", false));
        filterSections.add(new FilterSection("file", "File", "page_white_database", false));
        filterSections.add(new FilterSection("proc", "Process", "cog", false));
        filterSections.add(new FilterSection("ext", "Extended filters", "image_add", false));


        // Insertion order is kept, so panes appear in the order of filterSections, with "ext"
        // last.
        Map<String, TaskPaneFactory> filterTaskPanes = new LinkedHashMap<String, TaskPaneFactory>();

        // Each call starts a fresh list, dropping items from any earlier call. The Add lambda
        // reads the field, so its items land in the current list.
        filterItems = new LinkedList<FilterItem>();

        // Users who may select all instruments get the generic combo. Everyone else gets
        // InstrumentComboBoxFilterItem.
        if (SphereAccessRights.getInstance().hasAccessRight("instrument", SphereAccessRights.AccessRight.selectAll)) {
            filterItems.add(new SphereComboBoxFilterItem("gen", "INSTRUMENT", "Instrument", FilterItem.Width.small, null,
                    "data_instrument", false, true, false, defaultSelectionInvite, null, null, null));
        } else {
            filterItems.add(new InstrumentComboBoxFilterItem("gen", "INSTRUMENT", "Instrument", FilterItem.Width.small, null,
                    "data_instrument", false, true, false, defaultSelectionInvite, null, null, null));
        }
        filterItems.add(new SphereComboBoxFilterItem("gen", "USER", "User", FilterItem.Width.full, null,
                "data_update_user", true, true, false, null, null, null, null));
        // The current workspace, if any, is passed in as the combo's preset.
        filterItems.add(new WorkspaceComboBoxFilterItem("gen", "WORKSPACE", "Workspace", FilterItem.Width.full, null,
                "data_workspace", true, true, false, null, null, currentWorkspaceId, currentWorkspaceName));
        filterItems.add(new WorkspaceGroupComboBoxFilterItem("gen", "WORKSPACE_GROUP", "Group", FilterItem.Width.full, null,
                "data_workspace_group", true, true, false, null, null, null, null));
        filterItems.add(new SphereComboBoxFilterItem("data", "DATA_TYPE", "Data type", FilterItem.Width.medium, null,
                "data_update_data_type", false, true, true, defaultSelectionInvite, defaultSelectionInviteIcon, null, null));
        filterItems.add(new SphereComboBoxFilterItem("data", "RAW_REDUCED", "Raw / reduced", FilterItem.Width.small, null,
                "data_table", false, true, true, defaultSelectionInvite, defaultSelectionInviteIcon, null, null));
        // The preselected frame type, if any, is passed in as the combo's preset.
        filterItems.add(new SphereComboBoxFilterItem("data", "FRAME_TYPE", "Frame type", FilterItem.Width.full, null,
                "data_update_frame_type", true, true, false, null, null, frameTypeId, frameTypeName));
        filterItems.add(new DateTextFieldFilterItem("data", "DATE", "Date", FilterItem.Width.full, "Data date" + rangeToolTipHelp, FilterItem.FieldMask.date));
        filterItems.add(new TextFieldFilterItem("data", "DATA_ID", "Data ID", FilterItem.Width.large, null, FilterItem.FieldMask.idIncl));
        // The fixed choice list is passed as a comma-separated string because this combo has no
        // lookup source.
        filterItems.add(new SphereComboBoxFilterItem("data", "STANDARD", "Standard", FilterItem.Width.small, "Standard reduction", null,
                false, false, false, defaultSelectionInvite, defaultSelectionInviteIcon, null, "Standard,Iteration"));
        // Same pattern: a comma-separated list of fixed choices with no lookup source.
        filterItems.add(new SphereComboBoxFilterItem("data", "REDUCTION_STATE", "Reduction state", FilterItem.Width.medium, "Standard reduction state", null,
                false, false, false, defaultSelectionInvite, defaultSelectionInviteIcon, null, "untreated,non_standard,standard"));
        filterItems.add(new DateTextFieldFilterItem("obs", "DATE_OBS", "Observation date", FilterItem.Width.full, "Date and time of a given observation" + rangeToolTipHelp, FilterItem.FieldMask.date));
        filterItems.add(new DateTextFieldFilterItem("obs", "DATE_OBS_NIGHT", "Observation night", FilterItem.Width.full, "Night during which the observation was acquired\n" +
                "e.g. : The night of 2020-02-10 starts at 20UTC on 2020-02-10 and ends at 20UTC on 2020-02-11\n" +
                "so includes the dates of all observations from a given night, as well as those of the associated\n" +
                "day-time calibrations" + rangeToolTipHelp, FilterItem.FieldMask.date));
        filterItems.add(new TextFieldFilterItem("obs", "OBS_ID", "Observation ID", FilterItem.Width.large, "ESO OBS ID"));
        filterItems.add(new TextFieldFilterItem("obs", "MJD_OBS", "Mod. Julian date", FilterItem.Width.medium, "Modified Julian date of observation", FilterItem.FieldMask.real));
        filterItems.add(new SphereComboBoxFilterItem("obs", "PROG_ID", "Program ID", FilterItem.Width.medium, null,
                "program_id", true, true, false, null, null, null, null));
        filterItems.add(new SphereComboBoxFilterItem("obs", "CONTAINER_ID", "Container ID", FilterItem.Width.medium, "Scheduling container ID",
                "container_id", true, true, false, null, null, null, null));
        filterItems.add(new SphereComboBoxFilterItem("obs", "PI_COI_NAME", "PI / CoI name", FilterItem.Width.large, null,
                "pi_coi_name", true, true, false, null, null, null, null));
        filterItems.add(new SphereComboBoxFilterItem("obs_t", "OBJECT", "Object", FilterItem.Width.large, "Refer to the ESO \"OBJECT\" keyword entered manually by the observer, " +
                "thus can be subject to typos. When possible, prefer \"TARGET\" filtering.",
                "object", true, false, false, null, null, null, null));
        filterItems.add(new SphereComboBoxFilterItem("obs_t", "TARGET_IDENTIFIER", "Target", FilterItem.Width.large,
                "Refer to the Simbad name of the target. Select by any alternative Simbad recognized name.",
                "data_target_identifier", true, false, false, null, null, null, null));
        filterItems.add(new TextFieldFilterItem("obs_t", "TARGET_NAME", "Target names", FilterItem.Width.large, "Target names list"));
        filterItems.add(new TextFieldFilterItem("obs_t", "COORD_RA", "RA", FilterItem.Width.medium, "RA coordinate (decimal)", FilterItem.FieldMask.real));
        filterItems.add(new TextFieldFilterItem("obs_t", "COORD_DEC", "DEC", FilterItem.Width.medium, "DEC coordinate (decimal)", FilterItem.FieldMask.real));

        // Simplified spectral type filter
        filterItems.add(new TextFieldFilterItem("obs_t", "STAR_SIMPLIFIED_SPECTRAL_TYPE", "Spectral type", FilterItem.Width.large
                , "<html><div>Choose one spectral type or a range. Range syntax is:</div>\n" +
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
                "</ul></html>"
                , FilterItem.FieldMask.string));
        filterItems.add(new SphereComboBoxFilterItem("obs_t", "STAR_SPECTRAL_TYPE", "Raw spectral type", FilterItem.Width.large, null,
                "ac:star_spectral_type", true, true, false, null, null, null, null));

        filterItems.add(new TextFieldFilterItem("obs_t", "STAR_MAG_G", "Mag. G", FilterItem.Width.medium, "Star magnitude G", FilterItem.FieldMask.real));
        filterItems.add(new TextFieldFilterItem("obs_t", "STAR_MAG_H", "Mag. H", FilterItem.Width.medium, "Star magnitude H", FilterItem.FieldMask.real));
        filterItems.add(new TextFieldFilterItem("obs_t", "STAR_MAG_K", "Mag. K", FilterItem.Width.medium, "Star magnitude K", FilterItem.FieldMask.real));
        filterItems.add(new TextFieldFilterItem("obs_t", "STAR_PARALLAX", "Parallax", FilterItem.Width.medium, "Star parallax", FilterItem.FieldMask.real));

        // Simplified Luminosity
        filterItems.add(new TextFieldFilterItem("obs_t", "STAR_LUMINOSITY", "Luminosity", FilterItem.Width.large
                , "<html><div>Choose one luminosity or a range. Range syntax is:</div>\n" +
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
                "</ul></html>"
                , FilterItem.FieldMask.string));

        filterItems.add(new TextFieldFilterItem("obs_p", "EXP_TIME", "Exposition time", FilterItem.Width.medium, null, FilterItem.FieldMask.real));
        filterItems.add(new SphereComboBoxFilterItem("obs_p", "INSTRUMENT_FILTER", "Filter", FilterItem.Width.medium, null, "instrument_filter", true, true, false, null, null, null, null));
        filterItems.add(new SphereComboBoxFilterItem("obs_p", "NEUTRAL_DENSITY", "Neutral density", FilterItem.Width.medium, null, "neutral_density", true, true, false, null, null, null, null));
        filterItems.add(new SphereComboBoxFilterItem("obs_p", "READOUT_MODE", "Readout mode", FilterItem.Width.medium, null, "readout_mode", true, true, false, null, null, null, null));
        filterItems.add(new SphereComboBoxFilterItem("obs_p", "CORONOGRAPHY", "Coronography", FilterItem.Width.medium, null, "coronography", true, true, false, null, null, null, null));
        filterItems.add(new SphereComboBoxFilterItem("obs_p", "DEROTATOR_MODE", "Derotator mode", FilterItem.Width.medium, "Derotator mode: - SKY: FIELD TRACKING\n - ELEV: PUPIL TRACKING", "derotator_mode", true, true, false, null, null, null, null));
        filterItems.add(new SphereComboBoxFilterItem("obs_p", "DPR_TYPE", "DPR type", FilterItem.Width.medium, null, "dpr_type", true, true, false, null, null, null, null));
        filterItems.add(new TextFieldFilterItem("file", "FILE_ID", "File ID", FilterItem.Width.large, null, FilterItem.FieldMask.idIncl));
        filterItems.add(new TextFieldFilterItem("file", "FILE_NAME", "File name", FilterItem.Width.full));
        filterItems.add(new DateTextFieldFilterItem("file", "FILE_DATE", "File date", FilterItem.Width.full, "File date" + rangeToolTipHelp, FilterItem.FieldMask.date));
        filterItems.add(new TextFieldFilterItem("file", "ESO_DP_ID", "ESO DP ID", FilterItem.Width.full));
        // File status defaults to "exists" when a frame type is preselected or the user has the
        // data distribution role. Otherwise there is no default.
        String defaultFileStatus = null;
        if ((frameTypeId != null) || isDataDistribution) {
            defaultFileStatus = "exists";
        }
        filterItems.add(new SphereComboBoxFilterItem("file", "FILE_STATUS", "File status", FilterItem.Width.medium, null,
                "data_update_file_status", false, true, true, defaultSelectionInvite, defaultSelectionInviteIcon, null, defaultFileStatus));
        filterItems.add(new SphereComboBoxFilterItem("file", "FILE_COMPRESSION", "File compression", FilterItem.Width.medium, null,
                "data_file_compression", false, true, true, defaultSelectionInvite, defaultSelectionInviteIcon, null, null));
        filterItems.add(new SphereComboBoxFilterItem("file", "STORAGE_FULL", "Storage", FilterItem.Width.large, "Storage full name",
                "storage_full", false, true, false, defaultSelectionInvite, defaultSelectionInviteIcon, null, null));
        filterItems.add(new SphereComboBoxFilterItem("file", "STORAGE_TYPE", "Storage type", FilterItem.Width.large, "Storage type",
                "storage_type", false, true, false, defaultSelectionInvite, defaultSelectionInviteIcon, null, null));
        filterItems.add(new TextFieldFilterItem("proc", "PROCESS_ID", "Process ID", FilterItem.Width.large, null, FilterItem.FieldMask.idIncl));
        // Only this field uses the id mask instead of idIncl.
        filterItems.add(new TextFieldFilterItem("proc", "PARENT_BATCH_ID_OR_RAW", "Parent batch ID", FilterItem.Width.large, "Warning: does not affect raw data", FilterItem.FieldMask.id));
        filterItems.add(new PipelineComboBoxFilterItem("proc", "PIPELINE_VERSION", "Pipeline", FilterItem.Width.medium, null, "recipe_pipeline", true, true, false, null, null, null, null));
        filterItems.add(new RecipeComboBoxFilterItem("proc", "RECIPE_NAME", "Recipe", FilterItem.Width.full, null, "process_recipe_name", true, true, false, null, null, null, null));
        filterItems.add(new SphereComboBoxFilterItem("proc", "IN_OUT", "In / out", FilterItem.Width.small, null, "data_in_out", false, true, false, defaultSelectionInvite, null, null, null));

        // Held in a final local so the Add button's lambda can read and change its selection.
        final SphereComboBoxFilterItem extendedFieldsCombo = new SphereComboBoxFilterItem("ext", "extended_fields", "Extended attributes", FilterItem.Width.full, null, "extended_fields", true, true, false, null, null, null, null);
        filterItems.add(extendedFieldsCombo);
        // Adds a filter for the selected extended attribute, typed from its "keyword [Type]" label
        filterItems.add(new ButtonFilterItem("ext", "extended_fields_button", "Add", FilterItem.Width.small
                , null, e -> {
            // Runs on click, after this method has finished, so filtersTaskPaneContainer and
            // extendedFiltersPanel are already set. With nothing selected, the click does nothing.
            SphereComboBox.ComboBoxItem comboBoxItem = extendedFieldsCombo.getSelectedItem();
            if (comboBoxItem == null) return null;
            // The chosen attribute leaves the combo, so the same attribute cannot be offered and
            // added a second time.
            extendedFieldsCombo.removeItem(comboBoxItem);

            String keyword = comboBoxItem.getLabel();
            String type = "String";
            // The label is split as "keyword [Type]": "airmass [Float]" gives keyword "airmass"
            // and type "Float". The first group is greedy, so "a [b] [Date]" gives keyword "a [b]"
            // and type "Date". A label without a bracketed suffix is kept whole and treated as
            // type String.
            Pattern p = Pattern.compile("^(.*) \\[(.*)\\]$");
            Matcher m = p.matcher(keyword);
            if (m.matches()) {
                keyword = m.group(1);
                type = m.group(2);
            }
            FilterItem extendedFilterItem;
            // String attributes become a combo, Float, Double and Integer a real-number text
            // field, and Date a date field. Any other type returns without adding a filter.
            if (type.equals("String")) {
                // The item name and the combo source both use the "EXTENDED_ATTRIBUTE:" prefix
                // followed by the keyword.
                extendedFilterItem = new SphereComboBoxFilterItem("ext", "EXTENDED_ATTRIBUTE:" + keyword, keyword,
                        FilterItem.Width.full, null, "EXTENDED_ATTRIBUTE:" + keyword, true, true, false, defaultSelectionInvite,
                        null, null, null);
            } else if (Arrays.asList("Float", "Double", "Integer").contains(type)) {
                extendedFilterItem = new TextFieldFilterItem("ext", "EXTENDED_ATTRIBUTE:" + keyword, keyword, FilterItem.Width.medium, null, FilterItem.FieldMask.real);
            } else if (Arrays.asList("Date").contains(type)) {
                extendedFilterItem = new DateTextFieldFilterItem("ext", "EXTENDED_ATTRIBUTE:" + keyword, keyword, FilterItem.Width.full, "Date" + rangeToolTipHelp);
            } else {
                return null;
            }

            // The new item joins filterItems and is placed in its section's factory before that
            // section's panel is regenerated.
            filterItems.add(extendedFilterItem);
            addFilterItem(extendedFilterItem, filterTaskPanes);
            TaskPaneFactory sectionTaskPaneFactory = filterTaskPanes.get(extendedFilterItem.getSection());
            // The extended section's panel is rebuilt from its factory and swapped in for the old
            // one. It is appended at the end of the container, which keeps it in place only
            // because "ext" is the last section added.
            filtersTaskPaneContainer.remove(extendedFiltersPanel);
            extendedFiltersPanel = sectionTaskPaneFactory.createTaskPanel();
            filtersTaskPaneContainer.add(extendedFiltersPanel);
            // The cast relies on the container being the view of the scroll pane made at line 285:
            // its parent is the viewport, whose parent is the JScrollPane.
            SphereUtils.scrollToBottom((JScrollPane) filtersTaskPaneContainer.getParent().getParent());
            // Refreshes the panel so the swapped section panel shows up.
            panel.updateUI();
            return null;
        }));

        // submit buttons
        JPanel filtersButtonsWrapperPanel = new JPanel(new BorderLayout(0, 0));
        // Buttons sit at the bottom of the panel, and the scrolling sections take the center at
        // line 286.
        panel.add(filtersButtonsWrapperPanel, BorderLayout.SOUTH);

        // Without the dataStatistics select right, btnStatsFilters and lblDataStats are never
        // created and stay null.
        if (SphereAccessRights.getInstance().hasAccessRight("dataStatistics", SphereAccessRights.AccessRight.select)) {
            JPanel filtersStatsPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
            filtersButtonsWrapperPanel.add(filtersStatsPanel, BorderLayout.WEST);
            btnStatsFilters = new JButton(SphereApp.getIcon("chart_bar"));
            btnStatsFilters.setToolTipText("Statistics on displayed files.");
            filtersStatsPanel.add(btnStatsFilters);
            btnStatsFilters.addActionListener(this::dataStatistics);
            lblDataStats = new JLabel();
            filtersStatsPanel.add(lblDataStats);
        }
        JPanel filtersButtonsPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        filtersButtonsWrapperPanel.add(filtersButtonsPanel, BorderLayout.EAST);

        labelFilterLoading = new JLabel(SphereApp.getIcon("blank"));
        filtersButtonsPanel.add(labelFilterLoading);
        btnSubmitFilters = new JButton("Submit", SphereApp.getIcon("check"));
        filtersButtonsPanel.add(btnSubmitFilters);
        btnSubmitFilters.addActionListener(this::submitFilters);
        JButton btnClearFilters = new JButton("Clear", SphereApp.getIcon("cross"));
        filtersButtonsPanel.add(btnClearFilters);
        btnClearFilters.addActionListener(this::clearFilters);

        filtersTaskPaneContainer = TaskPaneFactory.generateDefaultContainer();
        JScrollPane taskPaneContainerScroll = TaskPaneFactory.generateScrollableContainer(filtersTaskPaneContainer);
        panel.add(taskPaneContainerScroll, BorderLayout.CENTER);

        // One factory per section, created in list order.
        for (FilterSection filterSection : filterSections) {
            TaskPaneFactory taskPaneFactory = new TaskPaneFactory()
                    .title(filterSection.label)
                    .icon(filterSection.icon)
                    .labelWidth(filterSection.labelWidth)
                    .collapsed(filterSection.collapsed)
                    .skipEmpty()
                    .defaultRegion();
            filterTaskPanes.put(filterSection.id, taskPaneFactory);
        }

        // Items are routed only after every section factory exists, in list order, which also sets
        // their order inside each section.
        for (FilterItem filterItem : filterItems) {
            addFilterItem(filterItem, filterTaskPanes);
        }

        for (Map.Entry<String, TaskPaneFactory> taskPaneFactory : filterTaskPanes.entrySet()) {
            JPanel taskPanel = taskPaneFactory.getValue().createTaskPanel();
            // The extended section's panel is remembered so the Add button can replace it later.
            if (taskPaneFactory.getKey().equals("ext")) {
                extendedFiltersPanel = taskPanel;
            }
            filtersTaskPaneContainer.add(taskPanel);

        }
    }

}
