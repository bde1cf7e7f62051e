package fr.torsator.ipag.sphere.client.ui;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.util.SphereUtils;
import fr.torsator.ipag.sphere.common.util.SphereStringUtils;
import fr.torsator.ipag.sphere.object.BrowseProcessBean;
import fr.torsator.ipag.sphere.object.ProcessBean;
import fr.torsator.ipag.sphere.object.SimpleBean;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class BrowseProcessPanel extends SpherePanel {

    /**
     * Its label is what toString() returns, so that text is what a list or combo box shows.
     */
    private static class TreeType {

        public String       label;

        public List<String> treeType;
        public List<String> treeFilters;

        @Override
        public String toString() {
            return label;
        }
    }

    public class Leaf {
        public Long   id;
        public Object value;

        public Leaf(Object value) {
            this.value = value;
        }

        public Leaf(Long id, Object value) {
            this.id    = id;
            this.value = value;
        }

        @Override
        public String toString() {
            // A null value is shown as a single space, never as an empty label.
            if (value != null) {
                return value.toString();
            }
            return " ";
        }
    }


    private JTree                  browseTree;
    private DefaultMutableTreeNode browseNode;
    private DefaultTreeModel       browseModel;
    private List<TreePath>         expandedPaths    = new ArrayList<TreePath>();
    private JPanel                 browseProcessDetailPanel;
    private DefaultMutableTreeNode lastBrowsedNode;
    // for tree navigation
    private TreeType               currentTreeType;

    private String                 currentDisplayId = null;
    private ProcessDetail currentProcessDetail = null;



    private static class SimpleProcess extends ProcessBean {

        private static final Comparator COMPARATOR = new Comparator();
        private final String userName;

        SimpleProcess(String id, String userName, String status, String validation) {
            // A non-numeric id throws NumberFormatException from Long.valueOf.
            super(Long.valueOf(id), status, validation);
            this.userName = userName;
        }

        public String getUser() {
            return userName;
        }

        /**
         * The match is exact and case-sensitive, and a null argument gives false.
         */
        public boolean canModify(String userName) {
            return this.userName.equals(userName);
        }

        // Orders processes by id
        public static final class Comparator
                implements java.util.Comparator<SimpleProcess> {

            @Override
            public int compare(SimpleProcess o1, SimpleProcess o2) {
                return o1.getId().compareTo(o2.getId());
            }
        }
    }

    /**
     * A blank id does nothing and a null refresh counts as false. A normal display swaps the panel
     * content for a loading label, while a refresh leaves the current content in place.
     */
    private void displayBrowseDetailProcess(String processId, Boolean refresh) {
        if (!SphereStringUtils.hasText(processId))
            return;
        if (refresh == null) {
            refresh = false;
        }
        if (!refresh) {
            browseProcessDetailPanel.removeAll();
            browseProcessDetailPanel.add(new JLabel("Loading process ID " + processId, SphereApp.getIcon("loading_snake_grey"), JLabel.CENTER));
            browseProcessDetailPanel.revalidate();
        }

        SimpleBean sBean = new SimpleBean();
        sBean.setString(processId);

        new BrowseProcessDetailWorker()
                .setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")
                        + "/process/detail_process_data")
                .setParam(refresh)
                .getEntityAs(SimpleBean.class)
                .acceptMultipart().doPost(sBean)
                .execute();
    }

    /**
     * Offset 1 leaves out the root. For root "Process", a Leaf with id 12 and then a node "y", the
     * result is "/12/y".
     */
    public static String nodeToFilepath(DefaultMutableTreeNode node) {
        return nodeToFilepath(node, 1, "/");
    }
    public static String nodeToFilepath(DefaultMutableTreeNode node, int offset, String delimiter) {
        String path = "";
        if (node == null) {
            return path;
        }
        int pathIdx = 0;
        for (Object n : node.getUserObjectPath()) {
            if (pathIdx++ >= offset) {
                // A Leaf with an id adds its id and not its label; any other node adds its
                // toString().
                if (n instanceof Leaf && ((Leaf)n).id != null) {
                    path += delimiter + ((Leaf)n).id.toString();
                } else {
                    path += delimiter + n.toString();
                }
            }
        }
        return path;
    }

    /**
     * Builds a fresh tree and forgets expanded paths and the last browsed node. The "..." child
     * keeps the root expandable before it has loaded.
     */
    protected void initTree() {
        browseNode = new DefaultMutableTreeNode("Process");
        browseModel = new DefaultTreeModel(browseNode);
        browseTree.setModel(browseModel);
        // placeholder child until the node is explored
        browseModel.insertNodeInto(new DefaultMutableTreeNode(new Leaf("...")), browseNode, 0);
        expandedPaths.clear();
        lastBrowsedNode = null;
        // autoInitTree starts false, so no browse request is sent unless it is set; when it is
        // set, currentTreeType must not be null.
        if (autoInitTree) {
            BrowseProcessBean bBean = new BrowseProcessBean();
            bBean.setExplorePath("/");
            bBean.setTreeType(currentTreeType.treeType);
            bBean.setTreeFilters(currentTreeType.treeFilters);
            new BrowseProcessWorker(browseNode)
                    .setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")
                            + "/process/browse_process")
                    .getEntityAs(BrowseProcessBean.class)
                    .doPost(bBean)
                    .execute();
        }
    }

    private List<FilterItem> filterItems = new LinkedList<FilterItem>();
    private Long lastFilterSubmitTime = 0L;
    private Long filterSubmitDelay = 350L;
    private Boolean submitting = false;
    private Long refreshDelay = 10*1000L;
    private String lastSubmitType = "";
    private Object lastSubmitObject = null;
    private String sortOrder = "";

    protected void submitFiltersDelay() {
        lastFilterSubmitTime = System.currentTimeMillis();
        if (autoSubmitFilters) {
            // Every call starts its own java.util.Timer, whose task calls submitFilters() on the
            // timer thread rather than the Swing thread.
            Timer t = new Timer();
            t.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            submitFilters();
                        }
                    },
                    filterSubmitDelay);
        }
    }

    protected void submitFilters() {
        submitFilters(true);
    }

    protected void submitFilters(ActionEvent e) {
        submitFilters(e, true);
    }

    protected void submitFilters(Boolean force) {
        submitFilters(null, force);
    }

    protected void submitFilters(ActionEvent e, Boolean force) {
        // This guard makes the delayed submit a debounce: a newer keystroke moves
        // lastFilterSubmitTime forward, so only the timer scheduled after the last one, 350 ms
        // later, gets past it.
        if (System.currentTimeMillis() - lastFilterSubmitTime < filterSubmitDelay) {
            return;
        }
        if (submitting) {
            return;
        }
        // A null force counts as true, which clears lastSubmitObject so an unchanged path is still
        // sent.
        if (force == null) {
            force = true;
        }
        if (force) {
            lastSubmitObject = null;
        }
        lastBrowsedNode = null;
        submitting = true;
        filtering = true;
        lastSubmitType = "filters";
        String path = "";
        TreeType treeType = new TreeType();
        treeType.treeType = new LinkedList<String>();
        treeType.treeFilters = new LinkedList<String>();
        for (FilterItem filterItem : filterItems) {
            // plain items build the explore path, FILTER_/SWITCH_ items are boolean filters
            if (!filterItem.getBrowseType().startsWith("FILTER_") && !filterItem.getBrowseType().startsWith("SWITCH_")) {
                String value = filterItem.getSelectedText();
                if (SphereStringUtils.hasText(value)) {
                    path += "/" + value;
                    String browseType = filterItem.getBrowseType();
                    treeType.treeType.add(browseType);
                }
                continue;
            }
            String value = filterItem.getSelectedText();
            // matches() tests the whole text, so only these five exact spellings switch a filter
            // on; "Yes" or "on" do not.
            if (SphereStringUtils.hasText(value) && value.matches("(TRUE|true|1|yes|y)")) {
                treeType.treeFilters.add(filterItem.getBrowseType());
            }
        }
        if (path.isEmpty()) {
            path = "/";
        }
        // skip a submit identical to the previous one
        if (lastSubmitObject != null && lastSubmitObject instanceof String && path.equals((String) lastSubmitObject)) {
            submitting = false;
            return;
        }
        lastSubmitObject = path;
        BrowseProcessBean bBean = new BrowseProcessBean();
        bBean.setExplorePath(path);
        bBean.setTreeType(treeType.treeType);
        bBean.setTreeFilters(treeType.treeFilters);
        bBean = firstLoadRestrict(bBean);
        bBean.setSort(sortOrder);
        bBean.setLimit(tableMaxElements);
        bBean.setOffset(tableProcessOffset);
        new BrowseProcessDataWorker()
                .setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")
                        + "/process/browse_process_data")
                .getEntityAs(SimpleBean.class)
                .doPost(bBean)
                .execute();
    }

    public void clearFilters(ActionEvent e) {
        for (FilterItem filterItem : filterItems) {
            filterItem.clear();
        }
        submitFilters(e);
    }

    /**
     * Fires once, 10 s later, and reloads only while the detail panel is showing and still holds
     * the same process.
     */
    public void refreshProcessDetailTimer(
            Long processId) {
        Timer t = new Timer();
        t.schedule(
                new TimerTask() {

                    // The id is stored in the task when it is scheduled, because the method
                    // argument is not read at run time.
                    Long processId;
                    public TimerTask setParams(Long processId) {
                        this.processId = processId;
                        return this;
                    }

                    @Override
                    public void run() {
                        if (!browseProcessDetailPanel.isShowing()) {
                            return;
                        }
                        if (currentProcessDetail != null && currentProcessDetail.processId != null
                                && currentProcessDetail.processId.equals(processId)) {
                            reloadSoft(processId.toString());
                            return;
                        }
                    }
                }.setParams(processId),
                refreshDelay);
    }
    /**
     * Counts the duration up by one second per tick. Each tick schedules the next one through a
     * new Timer, until the field is blank or "00:00:00", or the shown process is no longer
     * "started".
     */
    public void updateDurationTimer(
            JTextComponent durationField,
            JTextComponent estimationField
            ) {
        if (durationField == null)
            return;
        String duration = durationField.getText();
        if (!SphereStringUtils.hasText(duration) || duration.equals("00:00:00")) {
            return;
        }
        if (currentProcessDetail != null && !"started".equals(currentProcessDetail.status))
            return;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(SphereUtils.timeLabelToDate(duration));
        Timer t = new Timer();
        t.schedule(
                new TimerTask() {
                    JTextComponent field;
                    JTextComponent estimationField;
                    Date duration;

                    public TimerTask setParams(
                            JTextComponent field,
                            JTextComponent estimationField,
                            Date duration) {
                        this.field           = field;
                        this.estimationField = estimationField;
                        this.duration        = duration;
                        return this;
                    }

                    @Override
                    public void run() {
                        if (currentProcessDetail != null && !"started".equals(currentProcessDetail.status))
                            return;
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(duration);
                        calendar.add(Calendar.SECOND, 1);
                        field.setText(SphereUtils.timeLabel(calendar.getTime()));
                        if (estimationField != null && SphereStringUtils.hasText(estimationField.getText())) {
                            String estimation = estimationField.getText();
                            // With an estimate of 1 h, an elapsed time of 45 min gives 15 min
                            // remaining and 70 min gives 10 min overtime; equal times give zero
                            // overtime, because only a strictly larger estimate counts as
                            // remaining.
                            Matcher matcher = Pattern.compile("(.*) \\((.*) (remaining|overtime)\\)").matcher(estimation);
                            if (matcher.matches()) {
                                Long remaining ;
                                Long estimatedTime = SphereUtils.timeLabelToMillis(matcher.group(1));
                                Long elapsedTime = SphereUtils.timeLabelToMillis(SphereUtils.timeLabel(field.getText()));
                                if (estimatedTime > elapsedTime) {
                                    remaining = estimatedTime-elapsedTime;
                                    estimation = matcher.group(1)+" ("+SphereUtils.timeLabel(remaining)+" remaining)";
                                } else {
                                    remaining = elapsedTime-estimatedTime;
                                    estimation = matcher.group(1)+" ("+SphereUtils.timeLabel(remaining)+" overtime)";
                                }
                                estimationField.setText(estimation);
                            }
                        }
                        // The next tick reads the text just written, so the field itself carries
                        // the running total.
                        updateDurationTimer(field, estimationField);
                    }
                }.setParams(durationField,
                        estimationField,
                        calendar.getTime()),
                1000);
    }

    private void launchUpdateProcess(String processId, Map<String, Component> infoFields,
            Map<String, Component> updateFields) {
        launchUpdateProcess(processId, infoFields, updateFields, null);
    }

    private void launchUpdateProcess(String processId, Map<String, Component> infoFields,
            Map<String, Component> updateFields, AdminPanel.LogTextArea logArea) {
        SimpleBean sBean = new SimpleBean();
        sBean.setMapObject(SphereUtils.updateFieldsToMap(updateFields));
        new UpdateProcessWorker(processId, logArea)
                .setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")
                        + "/process/update_process/" + processId)
                .getEntityAs(SimpleBean.class)
                .doPost(sBean)
                .setParams(new Object[]{infoFields, updateFields})
                .execute();
    }

    private void launchUpdateProcess(Collection<SimpleProcess> processes, Map<String, Component> infoFields,
            Map<String, Component> updateFields, AdminPanel.LogTextArea logArea) {
        // One separate request is issued per process, in the collection's iteration order, and
        // none waits for the previous one to finish.
        for (SimpleProcess process : processes) {
            launchUpdateProcess(process.getId().toString(), infoFields, updateFields, logArea);
        }
    }

    private void launchDeleteProcess(String processId) {
        launchDeleteProcess(processId, null);
    }

    private void launchDeleteProcess(String processId, AdminPanel.LogTextArea logArea) {
        SimpleBean sBean = new SimpleBean();
        new DeleteProcessWorker(processId, logArea)
                .setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")
                        + "/process/delete_process/" + processId)
                .getEntityAs(SimpleBean.class)
                .doPost(sBean)
                .execute();
    }

    /**
     * Works on a sorted copy, so the caller's collection is left unchanged, and the deletes are
     * issued in ascending id order.
     */
    private void launchDeleteProcess(Collection<SimpleProcess> processes, AdminPanel.LogTextArea logArea) {
        List<SimpleProcess> processList = new ArrayList<SimpleProcess>(processes);
        Collections.sort(processList, SimpleProcess.COMPARATOR);
        for (SimpleProcess process : processList) {
            launchDeleteProcess(process.getId().toString(), logArea);
        }
    }

    private void launchKillProcess(String processId) {
        launchKillProcess(processId, null);
    }

    private void launchKillProcess(String processId, AdminPanel.LogTextArea logArea) {
        SimpleBean sBean = new SimpleBean();
        sBean.setEntry("process_id", processId);
        new KillProcessWorker(processId, logArea)
                .setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")
                        + "/process/kill_process/" + processId)
                .getEntityAs(SimpleBean.class)
                .doPost(sBean)
                .execute();
    }

    private void launchKillProcess(Collection<SimpleProcess> processes, AdminPanel.LogTextArea logArea) {
        for (SimpleProcess process : processes) {
            launchKillProcess(process.getId().toString(), logArea);
        }
    }

    private void launchGridLogProcess(ActionEvent event, String processId, String type) {
        SimpleBean sBean = new SimpleBean();
        sBean.setEntry("process_id", processId);
        sBean.setEntry("log_type", type);
        new GridLogProcessWorker(processId, (JButton) event.getSource(), type)
                .setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")
                        + "/grid/process_std_log")
                .getEntityAs(SimpleBean.class)
                .doPost(sBean)
                .execute();
    }

    @Override
    public void reload() {
        relaunchBrowseDir();
        // With no process shown, currentDisplayId is null and no detail request is sent.
        displayBrowseDetailProcess(currentDisplayId, true);
    }

    public void reloadSoft(String displayId) {
        relaunchBrowseDirSoft();
        if (displayId == null) {
            displayId = currentDisplayId;
        }
        displayBrowseDetailProcess(displayId, true);
    }

    private Integer tableMaxElements = 1000;
    private Integer tableProcessOffset = 0;
    private Boolean filtering = false;
    private JLabel lblProcessesStats = null;
    private BrowseProcessBean lastBrowseProcessBean = null;
    private Boolean autoSubmitFilters = false;
    private boolean autoInitTree = false;

    private void processesStatistics(ActionEvent e) {
        lblProcessesStats.setText("");
        if (e.getSource() instanceof JButton) {
            ((JButton) e.getSource()).setEnabled(false);
        }
        // statistics cover all processes of the last browse, without paging
        BrowseProcessBean bBean = lastBrowseProcessBean;
        // This changes lastBrowseProcessBean itself, so any later use of that bean sees offset 0
        // and limit -1.
        bBean.setOffset(0);
        bBean.setLimit(-1);
        new ProcessesStatisticsWorker()
                .setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")
                        + "/maintenance/process_statistics")
                .getEntityAs(SimpleBean.class)
                .doPost(bBean)
                .setParam(e.getSource())
                .execute();
    }

}
