/*
 * Builds an admin console inside a desktop pane, with a tree of action categories on the left and,
 * on the right, an optional entity table, a parameter form, a log pane and Submit/Refresh buttons.
 * initTree fills the tree from a fixed catalogue of AdminCategory and AdminAction objects,
 * filtered by access rights. Picking an action runs displayAdminAction, which builds form
 * components into currentParams and, when the category changes, runs displayAdminCategory; that
 * method posts to the list URL through AdminListWorker, whose reply displayAdminList turns into a
 * table whose row selection fills the form. Submit reads the form with getParamsValues and posts
 * it through AdminWorker, which logs the reply and refreshes the category.
 */
package fr.torsator.ipag.sphere.client.ui;

import com.sun.jersey.api.client.ClientResponse;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.api.SphereLogger;
import fr.torsator.ipag.sphere.client.util.SphereAccessRights;
import fr.torsator.ipag.sphere.client.util.SphereTreeCellRenderer;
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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.JXTaskPaneContainer;
import org.jdesktop.swingx.VerticalLayout;

/**
 * Swing panel that keeps the current category, action, form components and table in fields shared
 * by the event handlers and the workers. The constructor builds every component first and calls
 * initTree last.
 */
public class AdminPanel extends SpherePanel {

    private Log log = SphereLogger.getInstance().getLogDev();

    /**
     * Internal frame holding the tree and detail split, or only the detail panel when browsing is
     * disabled.
     */
    private JInternalFrame  browseFrame;
    /**
     * Tree whose model is rebuilt by initTree, rooted at browseNode with one child per visible
     * category and one grandchild per action.
     */
    private JTree           browseTree;
    private DefaultMutableTreeNode    browseNode;
    private DefaultTreeModel    browseModel;

    /**
     * Shows the entity table of the current category; AdminListWorker.done empties it on each
     * reply, and displayAdminCategory empties it when the category has no list URL.
     */
    private JPanel          adminCategoriesPanel;
    /**
     * Emptied and refilled by displayAdminAction with the action, parameter and log task panes.
     */
    private JPanel          adminActionsPanel;

    private DefaultMutableTreeNode     lastBrowsedNode;
    /**
     * Node from the last single click, read by a later double click and by the Select button; null
     * until the first click.
     */
    private DefaultMutableTreeNode selectedNode = null;

    /**
     * Minimum and maximum visible row counts passed to tableDisplayLines for every entity table.
     */
    private static Integer tableMinHeight = 1;
    private static Integer tableMaxHeight = 12;
    /**
     * Label column width used by the Action and Parameters task panes.
     */
    protected static final Integer WIDTH_LABEL_INPUT_OPTION = 150;

    /**
     * Disabled until an action with a non-empty urlAction is displayed, and again while its
     * request runs.
     */
    private JButton btnSubmit;
    private JButton btnRefresh;
    /**
     * Hidden until an action of a category with a list URL is shown; while ticked, each finished
     * list request schedules another one after a delay.
     */
    private JCheckBox checkBoxAutoRefresh;
    /**
     * Category whose list is shown; set by displayAdminCategory before its request starts so that
     * refreshes and the auto-refresh timer reload the same category.
     */
    private AdminCategory currentAdminCategory = null;
    /**
     * Action whose form is shown; submit, the table selection listener and displayAdminList all
     * read it when they run, not when they were created.
     */
    private AdminAction currentAdminAction = null;
    private LogTextArea adminLogArea = null;
    /**
     * Log area of the displayed action; replaced on each displayAdminAction, so a request still
     * running writes into the area it was given at submit time.
     */
    private CallbackLogTextArea currentLogArea = null;
    private JXTaskPane currentLogTaskPane = null;
    private Integer currentLogAreaHeight = 300;
    /**
     * Maps each parameter name of the current action to its component, in declaration order;
     * getParamsValues and the table listener read it, and displayAdminAction replaces it with a
     * fresh map.
     */
    private Map<String, Component> currentParams = new LinkedHashMap<>();
    /**
     * Table factory of the current category list; null while a list request is pending or when the
     * category has none, which stops displayAdminAction from changing a stale table.
     */
    private TableFactory currentAdminListFactory = null;


    /**
     * User object of the category and action tree nodes; the tree shows its toString.
     */
    public class Leaf {
        public Long id;
        public Object value;
        public Leaf(Object value) {
            this.value = value;
        }
        public Leaf(Long id, Object value) {
            this.id = id;
            this.value = value;
        }
        /**
         * Categories and actions show their label, and any other value shows its own toString, so
         * value must not be null here.
         */
        public String toString() {
            if (value instanceof AdminCategory) {
                return ((AdminCategory)value).label;
            } else if (value instanceof   AdminAction) {
                return ((AdminAction)value).label;
            }
            return value.toString();
        }
    }
    /**
     * Combo entry pairing the submitted id with the shown label; getParamsValues submits id, not
     * label.
     */
    protected static class ComboItem {
        public String id;
        public String label;
        public ComboItem(String id, String label) {
            this.id = id;
            this.label = label;
            // An id of "_" becomes an empty string, so a description item such as "_ = none,"
            // submits an empty value.
            if ("_".equals(this.id)) {
                this.id = "";
            }
        }
        /**
         * Reads params[0] as id and params[1] as label, and leaves either null when too few values
         * are given; with no arguments toString returns null.
         */
        public ComboItem(String... params) {
            if (params.length > 1) {
                label = params[1];
            }
            if (params.length > 0) {
                id = params[0];
            }
            if ("_".equals(this.id)) {
                this.id = "";
            }
        }
        public String toString() {
            return label;
        }
    }
    /**
     * Tree branch grouping actions; accessRight decides whether initTree shows it, and a non-null
     * urlList makes displayAdminCategory fetch an entity list for it.
     */
    private class AdminCategory {
        public String label;
        public Icon icon;
        public String accessRight;
        public String urlList;
        /**
         * Posted with the list request: a Map goes in as the bean's map object, a List as its list
         * object, and anything else as its string.
         */
        public Object urlListParam;
        public List<AdminAction> adminActions = new LinkedList<>();
        public AdminCategory(String label, Icon icon, String accessRight, List<AdminAction> adminActions) {
            this.label = label;
            this.icon = icon;
            this.accessRight = accessRight;
            this.adminActions = adminActions;
        }
        /**
         * Variant for categories with an entity list; the four-argument constructor leaves urlList
         * null, so those categories show no table and no refresh controls.
         */
        public AdminCategory(String label, Icon icon, String accessRight, String urlList, Object urlListParam, List<AdminAction> adminActions) {
            this.label = label;
            this.icon = icon;
            this.accessRight = accessRight;
            this.urlList = urlList;
            this.urlListParam = urlListParam;
            this.adminActions = adminActions;
        }
    }
    /**
     * One form entry in the tree: urlAction is appended to the server URL at submit, and
     * allowMultiple picks single or multiple row selection in the category table.
     */
    protected static class AdminAction {
        public String label;
        public String urlAction;
        public String description;
        /**
         * Back link to the owning category, set by initTree while it builds the tree;
         * displayAdminAction reads it to decide whether the list must be reloaded.
         */
        public AdminCategory adminCategory;
        public Boolean allowMultiple = false;
        public List<AdminActionParam> adminActionParams = new LinkedList<>();
        public AdminAction(String label, String urlAction, String description, List<AdminActionParam> adminActionParams) {
            this.label = label;
            this.urlAction = urlAction;
            this.description = description;
            this.adminActionParams = adminActionParams;
        }
        public AdminAction(String label, String urlAction, String description, Boolean allowMultiple, List<AdminActionParam> adminActionParams) {
            this.label = label;
            this.urlAction = urlAction;
            this.description = description;
            this.allowMultiple = allowMultiple;
            this.adminActionParams = adminActionParams;
        }
        /**
         * Builds one component per parameter and records each in the caller's map under the
         * parameter name, so a repeated name keeps only the last component for submission while
         * both stay on screen.
         */
        protected TaskPaneFactory initComponents(Map<String, Component> currentParams) {
            TaskPaneFactory parametersFactory = new TaskPaneFactory()
                    .title("Parameters")
                    .icon(SphereApp.getIcon("folder_wrench"))
                    .collapsed(false)
                    .labelWidth(WIDTH_LABEL_INPUT_OPTION)
                    .skipEmpty();
            for(AdminActionParam adminActionParam : adminActionParams){
                Component actionParamComponent = initComponent(adminActionParam);
                currentParams.put(adminActionParam.name, actionParamComponent);
                // Hidden parameters get no label in the pane, but their components stay in the map
                // and are still submitted.
                if ("hidden".equals(adminActionParam.type)) {
                    parametersFactory.add(null, actionParamComponent);
                } else {
                    parametersFactory.add(adminActionParam.name, actionParamComponent);
                }
            }
            return parametersFactory;
        }
        /**
         * Single point where a parameter becomes a component; subclasses can override it to build
         * a different one.
         */
        protected Component initComponent(AdminActionParam adminActionParam) {
            return adminActionParam.getActionParamComponent();
        }
    }

    /**
     * Describes one form field: type selects the component, defaultValue fills it, description is
     * a tooltip or, for combos and some ints, the option list, and forceDefaultValue disables
     * editing.
     */
    protected static class AdminActionParam {
        public String type;
        public String name;
        public String defaultValue;
        public String description = null;
        public Boolean forceDefaultValue = false;
        public AdminActionParam(String type, String name) {
            setType(type);
            this.name = name;
        }
        public AdminActionParam(String type, String name, String defaultValue) {
            setType(type);
            this.name = name;
            this.defaultValue = defaultValue;
        }
        public AdminActionParam(String type, String name, String defaultValue, String description) {
            setType(type);
            this.name = name;
            this.defaultValue = defaultValue;
            this.description = description;
        }
        public AdminActionParam(String type, String name, String defaultValue, String description, Boolean forceDefaultValue) {
            setType(type);
            this.name = name;
            this.defaultValue = defaultValue;
            this.description = description;
            this.forceDefaultValue = forceDefaultValue;
        }

        /**
         * Checks the type against AdminParamType by upper-casing it, for example "combo_iv"
         * matches COMBO_IV; an unknown name throws at construction, so one bad catalogue entry
         * stops initTree.
         */
        public void setType(String type) {
            // A null type is kept and later gets a plain text field with no input filtering.
            if (type == null) {
                this.type = type;
                return;
            }
            try {
                AdminParamType.valueOf(type.toUpperCase());
            } catch (IllegalArgumentException e) {
                throw new RuntimeException("Unknown AdminActionParam type "+type+".");
            }
            this.type = type;
        }
        /**
         * Picks the component from the type in this order: checkbox, file button, string combo,
         * int combo, then a text component.
         */
        public Component getActionParamComponent() {
            Component optionComponent;
            Integer toolTipWidth = 200;
            // "bool" and "flag" become a checkbox that starts ticked only when defaultValue is
            // exactly "true".
            if ("bool".equals(type) || "flag".equals(type)) {
                JCheckBox optionValue = new JCheckBox();
                if (SphereStringUtils.hasText(description)) {
                    optionValue.setToolTipText("<html><body style=\"width: "+toolTipWidth+"px;\">"+description+"</body></html>");
                }
                if ("true".equals(defaultValue)) {
                    optionValue.setSelected(true);
                }
                optionComponent = optionValue;
            } else if ("file".equals(type)) {
                // File chooser button; its label starts as the default text or "File ..." and
                // shows the chosen file name after a pick.
                JButton optionValue = new JButton();
                if (SphereStringUtils.hasText(defaultValue)) {
                    optionValue.setText(defaultValue+" ...");
                } else {
                    optionValue.setText("File ...");
                }
                optionValue.addActionListener(e->{
                    JButton button = ((JButton) e.getSource());
                    JFileChooser fileChooser = new JFileChooser();
                    int fcRet = fileChooser.showOpenDialog(((Component) e.getSource()));
                    if ( fcRet == JFileChooser.APPROVE_OPTION && fileChooser.getSelectedFile() != null) {
                        // Stores the choice as "file::<path>" in the action command, which
                        // getParamsValues splits to read and encode the file; cancelling leaves
                        // the previous command.
                        button.setActionCommand("file::"+ fileChooser.getSelectedFile().getPath());
                        button.setText(fileChooser.getSelectedFile().getName()+" ...");
                    }
                });
                optionComponent = optionValue;
            } else if (List.of("combo", "combo_i", "combo_iv").contains(type) && SphereStringUtils.hasText(description)) {
                // Combo options come from the comma-separated description, so a combo type without
                // a description falls through to a text field.
                JComboBox<String> optionValue = new JComboBox<>(description.split(","));
                optionValue.setPreferredSize(new Dimension(250,26));
                optionValue.setMinimumSize(new Dimension(0,26));
                optionValue.setMaximumSize(new Dimension(250, Integer.MAX_VALUE));
                // The default is chosen by exact text match; when nothing matches, the combo keeps
                // its first item selected.
                if (SphereStringUtils.hasText(defaultValue)) {
                    for(int i = 0; i < optionValue.getItemCount(); ++i) {
                        if (optionValue.getItemAt(i).equals(defaultValue)) {
                            optionValue.setSelectedIndex(i);
                            break;
                        }
                    }
                } else {
                    // With no default, a blank first entry is added and selected, so nothing is
                    // sent unless the user picks a value.
                    optionValue.insertItemAt("", 0);
                    optionValue.setSelectedIndex(0);
                }

                // Icon combos: a value such as "control/auto" shows "auto" with the icon
                // "control/auto", and combo_iv adds a "validation/" prefix, so "validated" uses
                // "validation/validated".
                if (List.of("combo_i","combo_iv").contains(type)) {
                    optionValue.setRenderer((list, value, index, isSelected, cellHasFocus)->{
                        String iconValue = "";
                        if (!SphereStringUtils.hasText(value)) {
                            value = " "; // needed for non registered comboboxes, if ''
                        }
                        if (value.contains("/")) {
                            iconValue += value;
                            value = value.substring(value.lastIndexOf("/")+1);
                        } else {
                            iconValue += value;
                        }
                        if (type.equals("combo_iv")) {
                            iconValue = "validation/"+iconValue;
                        }
                        JLabel rendererLabel = new JLabel(value);
                        rendererLabel.setBorder(new EmptyBorder(0, 4,0,0));
                        rendererLabel.setIcon(SphereApp.getIcon(iconValue));
                        return rendererLabel;
                    });
                }
                optionComponent = optionValue;
            } else if ("int".equals(type) &&
                    (description != null && description.matches(".*(_|\\d+)\\s*(is|=)\\s*[^,\\.]*[,\\.].*"))) {
                // An int whose description lists choices such as "0 = off, 1 = on." becomes a
                // combo; the regex finds (0,"off") and (1,"on"), and each item needs a trailing
                // comma or period.
                LinkedList<ComboItem> comboItems = new LinkedList<>();

                Matcher m = Pattern.compile("(_|\\d+)\\s*(is|=)\\s*([^,\\.]*)[,\\.]").matcher(description);
                while (m.find()) {
                    comboItems.add(new ComboItem(m.group(1), m.group(3)));
                }

                // Items keep the order of the description; the full description also becomes the
                // tooltip.
                JComboBox<ComboItem> optionValue = new JComboBox<>(comboItems.toArray(new ComboItem[comboItems.size()]));
                if (SphereStringUtils.hasText(description)) {
                    optionValue.setToolTipText("<html><body style=\"width: "+toolTipWidth+"px;\">"+description+"</body></html>");
                }
                optionValue.setPreferredSize(new Dimension(250,26));
                optionValue.setMinimumSize(new Dimension(0,26));
                optionValue.setMaximumSize(new Dimension(250, Integer.MAX_VALUE));
                // The default is matched against the item id, not the label; no blank item is
                // added, so the first choice is selected otherwise.
                if (SphereStringUtils.hasText(defaultValue)) {
                    for(int i = 0; i < optionValue.getItemCount(); ++i) {
                        if (optionValue.getItemAt(i).id.equals(defaultValue)) {
                            optionValue.setSelectedIndex(i);
                            break;
                        }
                    }
                }
                optionComponent = optionValue;
            } else {
                // "passwd" gets a password field, "text" a wrapping three-row area, and every
                // other remaining type, including hidden and null, a one-line field.
                JTextComponent optionValue;
                if ("passwd".equals(type)) {
                    optionValue = new JPasswordField();
                } else if ("text".equals(type)) {
                    optionValue = new JTextArea();
                    ((JTextArea)optionValue).setLineWrap(true);
                    ((JTextArea)optionValue).setRows(3);
                } else {
                    optionValue = new JTextField();
                }
                // The hidden field stays in currentParams, so its default is still submitted.
                if ("hidden".equals(type)) {
                    optionValue.setVisible(false);
                }
                if (SphereStringUtils.hasText(description)) {
                    optionValue.setToolTipText("<html><body style=\"width: "+toolTipWidth+"px;\">"+description+"</body></html>");
                }
                if (SphereStringUtils.hasText(defaultValue)) {
                    optionValue.setText(defaultValue);
                }
                // Single-character patterns checked against each typed key; for example "int"
                // accepts digits, '-', 'e' and '+', and "dates" also accepts '<', '>', 't' and 'o'
                // for "a to b" ranges.
                Map<String, String> fieldMasks = new LinkedHashMap<String, String>();
                fieldMasks.put("id", "[\\-0-9e\\+\\,]");
                fieldMasks.put("int", "[\\-0-9e\\+]");
                fieldMasks.put("date", "[\\-0-9 :]");
                fieldMasks.put("dates", "[\\-0-9 :<>to]");
                fieldMasks.put("float", "[\\-0-9\\.e\\+]");
                fieldMasks.put("bool", "[0-1]");
                fieldMasks.put("string", ".*");
                fieldMasks.put("text", ".*");
                fieldMasks.put("passwd", ".*");
                fieldMasks.put("hidden", ".*");
                String fieldMask = fieldMasks.get(type);
                // Types missing from the table, such as null, get an empty mask, which the key
                // listener treats as no filter.
                if (fieldMask == null) {
                    fieldMask = "";
                }
                // Numeric and bool fields are 100 pixels wide and other one-line inputs 250; the
                // text area keeps its own size.
                if (type != null && List.of("id","int","float","bool").contains(type)) {
                    optionValue.setPreferredSize(new Dimension(100,26));
                    optionValue.setMinimumSize(new Dimension(0,26));
                    optionValue.setMaximumSize(new Dimension(100, Integer.MAX_VALUE));
                } else if (!(optionValue instanceof JTextArea)) {
                    optionValue.setPreferredSize(new Dimension(250,26));
                    optionValue.setMinimumSize(new Dimension(0,26));
                    optionValue.setMaximumSize(new Dimension(250, Integer.MAX_VALUE));
                }
                // The anonymous adapter carries its mask through a setter that returns itself, so
                // the mask is fixed when the listener is attached.
                optionValue.addKeyListener(new KeyAdapter() {
                    String regMask = "";
                    public KeyAdapter setRegMask(String regMask) {
                        this.regMask = regMask;
                        return this;
                    }
                    public void keyTyped(KeyEvent e) {
                        // Rejected keys are consumed; only typed characters are checked, so text
                        // set by code, such as defaults or values copied from the table, is never
                        // filtered.
                        if (SphereStringUtils.hasText(regMask)
                                && !Pattern.compile(regMask).matcher(String.valueOf(e.getKeyChar())).matches()) {
                            e.consume();
                        }
                        super.keyTyped(e);
                    }
                }.setRegMask(fieldMask));
                optionComponent = optionValue;
            }
            // A forced default disables the component, but getParamsValues does not check enabled
            // state, so the fixed value is still submitted.
            optionComponent.setEnabled(!forceDefaultValue);
            return optionComponent;
        }

    }
    /**
     * Accepted parameter type names; toString gives the lower-case form used in the catalogue and
     * compared by the form code.
     */
    public enum AdminParamType {
        ID,
        HIDDEN,
        BOOL,
        FLAG,
        FILE,
        COMBO,
        COMBO_I,
        COMBO_IV,
        INT,
        FLOAT,
        DATE,
        DATES,
        STRING,
        PASSWD,
        TEXT;
        public String toString() {
            return name().toLowerCase();
        }
    }

    /**
     * Column types accepted as the third field of a list column definition; displayAdminList
     * matches them by exact, case-sensitive name.
     */
    public enum ColType {
        Number,
        RightNumber,
        Float,
        RightFloat,
        HRNumber,
        String,
        WideString,
        MediumString,
        SmallString,
        Filename,
        Enum,
        Bool,
        Id,
        Date,
        DateTime,
        DateTimeSec,
        Time,
        Progress,
        ProgressIcon,
        ProgressBar,
        Icon,
        Default,
        Hidden
    }

    /**
     * Submit worker: after its request it re-enables the buttons, expands the log pane and reloads
     * the current category so the list shows the change.
     */
    private class AdminWorker extends LogWorker {
        public AdminWorker(String label, LogTextArea... logAreas) {
            super(label, List.of(logAreas));
        }
        protected void doAfter() {
            btnSubmit.setEnabled(true);
            btnRefresh.setEnabled(true);
            checkBoxAutoRefresh.setEnabled(true);
            currentLogTaskPane.setCollapsed(false);
            displayAdminCategory(currentAdminCategory);
        }
    }

    /**
     * Posts a request and writes a labelled result or error block into every given log area.
     */
    public static class LogWorker extends SphereWorker<SimpleBean, SimpleBean> {

        private final Collection<LogTextArea> logAreas;
        private final String label;

        /**
         * Constructor for the admin workers, log the results in given text areas.
         * @param label the worker label
         * @param logAreas the given text areas for logging
         */
        public LogWorker(String label, LogTextArea... logAreas) {
            // The varargs form wraps the areas in a list and delegates to the collection
            // constructor.
            this(label, List.of(logAreas));
        }

        /**
         * Constructor for the admin workers, log the results in given text areas.
         * @param label the worker label
         * @param logAreas the given text areas for logging
         */
        public LogWorker(String label, Collection<LogTextArea> logAreas) {
            super();
            // Copying into a HashSet means an area passed twice is written once, and the areas are
            // written in no fixed order.
            this.logAreas = new HashSet<>(logAreas);
            this.label = label;
        }

        /**
         * Called by the swing eventDispatchTreat when done.
         */
        public void done() {
            // Only status 200 counts as success; any other code is logged as an error with its
            // status and any error body.
            if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                for(LogTextArea logArea : logAreas) {
                    logArea.append(label+" result:\n");
                    // response is a bean, so this calls the bean overload of append, which lets a
                    // CallbackLogTextArea act on callback keys.
                    logArea.append(response);
                    logArea.append("\n");
                }
            } else {
                for(LogTextArea logArea : logAreas) {
                    logArea.append(label+" error:\n");
                    logArea.append(clientResponse.getStatusInfo().getStatusCode()+": "+clientResponse.getStatusInfo()+"\n");
                    if (SphereStringUtils.hasText(errorResponse)) {
                        logArea.append(errorResponse + "\n");
                    }
                    logArea.append("\n");
                }
                log.debug(clientResponse.getStatusInfo().getStatusCode()+": "+clientResponse.getStatusInfo());
                log.debug(errorResponse);
            }
        }

        /**
         * Empty by default; AdminWorker overrides it to restore the panel after a submit.
         */
        protected void doAfter() {

        }
    }

    /**
     * Loads the entity list of a category into adminCategoriesPanel.
     */
    private class AdminListWorker extends SphereWorker<SimpleBean, SimpleBean> {
        public void done() {
            // The panel is emptied before the status is checked, so a failed or empty reply leaves
            // no stale table.
            adminCategoriesPanel.removeAll();
            if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                // A table is built only when the reply holds a non-empty column list and a row
                // list; column derivation from rows in displayAdminList is never reached from
                // here.
                if ( response.getList() != null
                        && response.getMapList() != null
                        && !response.getList().isEmpty()) {
                    displayAdminList(response.getList(), response.getMapList());
                }
            } else {
                log.debug(clientResponse.getStatusInfo().getStatusCode()+": "+clientResponse.getStatusInfo());
                log.debug(errorResponse);
            }
        }
        /**
         * While auto-refresh is ticked the controls stay enabled so the user can untick it;
         * returning true lets the request proceed.
         */
        protected Boolean doBefore() {
            if (!checkBoxAutoRefresh.isSelected()) {
                btnRefresh.setEnabled(false);
                checkBoxAutoRefresh.setEnabled(false);
            }
            return true;
        }

        /**
         * Controls come back after every list request, whether or not it succeeded.
         */
        protected void doAfter() {
            btnRefresh.setEnabled(true);
            checkBoxAutoRefresh.setEnabled(true);
            if (checkBoxAutoRefresh.isSelected()) {
                // Schedules one reload after 4 seconds on the event thread; that reload's own
                // doAfter schedules the next, so the chain stops once the box is unticked when a
                // request ends.
                Timer timer = new Timer(4000, e -> displayAdminCategory(currentAdminCategory)); // milliseconds
                timer.setRepeats(false);
                timer.start();
            }
        }
    }

    private void init() {
    }

    /**
     * All nulls give the defaults: own desktop pane, browse tree shown, "Admin" title and icon,
     * 1300 by 640, auto bounds, not closable, not maximised.
     */
    public AdminPanel() {
        this(null, null, null, null, null, null, null, null, null, null);
    }

    /**
     * Create the admin panel dialog.
     *
     * @param delegatePane a SphereDesktopPane to delegate to instead of creating another one
     * @param dataFilter a dataFilter string, colon separated
     * @param callbackObject a callback object
     * @param noBrowse force to not display the browse section
     * @param frameTitle title for the panel window
     * @param frameIcon icon for the panel window
     * @param frameDimension frame dimensions
     * @param frameAutoBounds frame autoBound
     * @param frameClosable frame closable
     * @param frameMaximised frame maximized
     */
    public AdminPanel(SphereDesktopPane delegatePane, Object dataFilter,
                      Object callbackObject,
                      Boolean noBrowse,
                      String frameTitle,
                      Icon frameIcon,
                      Dimension frameDimension,
                      Boolean frameAutoBounds,
                      Boolean frameClosable,
                      Boolean frameMaximised) {

        init();

        setLayout(new BorderLayout(0, 0));

        // A null noBrowse counts as false, so the tree is shown.
        if (noBrowse == null) {
            noBrowse = false;
        }

        // A delegate pane is only used as the host, and this panel is not added to it; only a pane
        // built here is placed in the centre with the 6-pixel frame offsets.
        if (delegatePane != null) {
            desktopPane = delegatePane;
        } else {
            desktopPane = new SphereDesktopPane();
            add(desktopPane, BorderLayout.CENTER);
            desktopPane.setxOffset(6);
            desktopPane.setyOffset(6);
        }

        // full admin log
        JInternalFrame logFrame = new JInternalFrame("Full log");
        // Full log frame; adminLogArea receives every submitted action's result next to the
        // per-action log pane.
        logFrame.setFrameIcon(SphereApp.getIcon("application_xp_terminal"));
        logFrame.setResizable(true);
        logFrame.setMaximizable(true);
        logFrame.setIconifiable(true);
        logFrame.setBounds(10, 50, 1200, 640);
        logFrame.setVisible(true);
        desktopPane.add(logFrame);
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBorder(null);
        logFrame.getContentPane().add(scrollPane, BorderLayout.CENTER);
        // A plain LogTextArea, so callback keys in replies are shown here rather than applied to
        // the form.
        adminLogArea = new LogTextArea("");
        scrollPane.setViewportView(adminLogArea);
        adminLogArea.setEditable(false);
        adminLogArea.setLineWrap(true);
        adminLogArea.setWrapStyleWord(true);
        adminLogArea.setFont(new Font("Bitstream Vera Sans Mono", Font.PLAIN, 12));

        // admin dialog frame
        browseFrame = desktopPane.addInternalFrame(
                frameTitle != null ? frameTitle : "Admin",
                frameIcon != null ? frameIcon : SphereApp.getIcon("user_admin"),
                frameDimension != null ? frameDimension.width : 1300,
                frameDimension != null ? frameDimension.height : 640,
                frameAutoBounds != null ? frameAutoBounds : true
        );
        // Moves the frame to (50,10) while keeping the size that addInternalFrame chose.
        browseFrame.setBounds(50, 10, browseFrame.getWidth(), browseFrame.getHeight());
        browseFrame.setVisible(true);
        browseFrame.setClosable(frameClosable != null ? frameClosable : false);
        try {
            // A vetoed maximise is printed and the frame stays at normal size.
            browseFrame.setMaximum(frameMaximised != null ? frameMaximised : false);
        } catch (PropertyVetoException e) {
            e.printStackTrace();
        }

        // admin category & actions tree
        browseTree = new JTree();
        browseTree.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Each click records the closest node, even when the click is beside a row; the
                // first click of a double click sets selectedNode before the second opens it.
                if (e.getClickCount() == 1) {
                    JTree tree = (JTree)e.getSource();
                    TreePath path = tree.getClosestPathForLocation(e.getX(), e.getY());
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode)
                            path.getLastPathComponent();
                    selectedNode = node;
                }
                // Category and root nodes are ignored by displayAdminNode, so a double click only
                // opens action leaves.
                if (e.getClickCount() == 2) {
                    displayAdminNode(selectedNode);
                }
            }
        });
        JScrollPane browseTreeScroll = new JScrollPane();
        browseTreeScroll.setBorder(null);
        browseTreeScroll.setViewportView(browseTree);
        browseTreeScroll.setSize(new Dimension(300, 0));
        browseTreeScroll.setMinimumSize(new Dimension(100, 0));
        browseTreeScroll.setMaximumSize(new Dimension(300, Integer.MAX_VALUE));

        // buttons on bottom of admin tree
        JPanel browsePanelSelectButtons = new JPanel();
        browsePanelSelectButtons.setLayout(new FlowLayout(FlowLayout.RIGHT));
        browsePanelSelectButtons.setBackground(Color.WHITE);
        JButton btnSelect = new JButton("Select");
        // Does nothing until a node has been clicked.
        btnSelect.addActionListener(e-> {
            if (selectedNode != null) {
                displayAdminNode(selectedNode);
            }
        });
        browsePanelSelectButtons.add(btnSelect);
        JPanel browsePanelButtons = new JPanel();
        browsePanelButtons.setLayout(new FlowLayout(FlowLayout.RIGHT));
        browsePanelButtons.setBackground(Color.WHITE);
        browsePanelButtons.setLayout(new BorderLayout());
        browsePanelButtons.add(browsePanelSelectButtons, BorderLayout.NORTH);

        // admin action tree + admin categories & actions tabs
        JPanel browsePanel = new JPanel();
        browsePanel.setLayout(new BorderLayout());
        browsePanel.add(browseTreeScroll, BorderLayout.CENTER);
        browsePanel.add(browsePanelButtons, BorderLayout.SOUTH);

        // admin details tab
        adminCategoriesPanel = new JPanel();
        adminCategoriesPanel.setLayout(new BorderLayout());

        // admin details panel
        adminActionsPanel = new JPanel();
        adminActionsPanel.setLayout(new BorderLayout());

        // buttons on bottom of all tabs
        JPanel buttonsPanel = new JPanel();
        buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        // Ticking the box starts an immediate reload, which starts the timed refresh chain in
        // AdminListWorker.doAfter.
        checkBoxAutoRefresh = new JCheckBox();
        checkBoxAutoRefresh.setToolTipText("Auto");
        checkBoxAutoRefresh.setEnabled(false);
        checkBoxAutoRefresh.setVisible(false);
        checkBoxAutoRefresh.addActionListener(e-> {
            if (((JCheckBox) e.getSource()).isSelected()) {
                displayAdminCategory(currentAdminCategory);
            }
        });
        buttonsPanel.add(checkBoxAutoRefresh);
        // Reloads currentAdminCategory; it stays hidden and disabled until displayAdminAction
        // shows an action of a listed category.
        btnRefresh = new JButton(SphereApp.getIcon("refresh"));
        btnRefresh.setToolTipText("Refresh");
        btnRefresh.addActionListener(e -> displayAdminCategory(currentAdminCategory));
        btnRefresh.setEnabled(false);
        btnRefresh.setVisible(false);
        buttonsPanel.add(btnRefresh);
        btnSubmit = new JButton("Submit");
        btnSubmit.addActionListener(this::submitAdminAction);
        btnSubmit.setEnabled(false);
        buttonsPanel.add(btnSubmit);

        // Detail layout: entity table on top, action form in the centre, buttons at the bottom.
        JPanel detailWrapperPanel = new JPanel();
        detailWrapperPanel.setLayout(new BorderLayout());
        detailWrapperPanel.add(adminCategoriesPanel ,BorderLayout.NORTH);
        detailWrapperPanel.add(adminActionsPanel ,BorderLayout.CENTER);
        detailWrapperPanel.add(buttonsPanel ,BorderLayout.SOUTH);

        // add the split panel
        if (! noBrowse) {
            // left panel = admin tree, right panel = admin tabs content
            JSplitPane splitPane;
            // Tree of 300 pixels on the left and details on the right; with noBrowse the tree and
            // Select button are built but not shown, so actions are reached only through the
            // public display methods.
            splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            splitPane.setDividerLocation(300);
            splitPane.setLeftComponent(browsePanel);
            splitPane.setRightComponent(detailWrapperPanel);
            browseFrame.getContentPane().add(splitPane, BorderLayout.CENTER);
        } else {
            browseFrame.getContentPane().add(detailWrapperPanel, BorderLayout.CENTER);
        }

        if (dataFilter instanceof String && dataFilter != null && !((String)dataFilter).isEmpty()) {
            ((String)dataFilter).split(":");
        }

        // Runs last because initTree needs browseTree to exist.
        initTree();
    }

    /**
     * Submit currently selected admin action.
     * @param e the action event
     */
    protected void submitAdminAction(ActionEvent e) {
        // Nothing is posted until an action has been displayed.
        if (currentAdminAction == null) {
            return;
        }
        // Controls stay disabled until AdminWorker.doAfter enables them again after the reply.
        btnRefresh.setEnabled(false);
        checkBoxAutoRefresh.setEnabled(false);
        btnSubmit.setEnabled(false);
        // Clears the action log so that it shows only this submission.
        currentLogArea.setText("");
        SimpleBean sBean = new SimpleBean();
        // The whole form goes as the bean's map object, keyed by parameter name.
        sBean.setMapObject(getParamsValues());
        // URL is the server base preference followed by urlAction, such as base plus
        // "/admin/query_log"; the reply is logged in both the action log and the full log.
        new AdminWorker(currentAdminAction.label, currentLogArea, adminLogArea)
                .setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")+currentAdminAction.urlAction)
                .getEntityAs(SimpleBean.class)
                .doPost(sBean)
                .execute();
    }

    /**
     * Initialize the admin actions tree.
     */
    protected void initTree() {

        // init tree model
        browseNode = new DefaultMutableTreeNode("Admin");
        browseModel = new DefaultTreeModel(browseNode);
        browseTree.setModel(browseModel);
        // Leaves use the default cog icon; category labels get their own icon through the
        // customizers added below.
        SphereTreeCellRenderer treeCellRenderer = new SphereTreeCellRenderer();
        treeCellRenderer.setDefaultLeafIcon(SphereApp.getIcon("cog"));

        // Insertion order is kept, so categories appear in the order listed; the keys only name
        // entries.
        Map<String, AdminCategory> adminCategories = new LinkedHashMap<>();
        // The query log offset is hidden; a reply key "callback::offset" moves it forward through
        // CallbackLogTextArea, so repeated submits can page through the log.
        adminCategories.put("dev", new AdminCategory("Dev", SphereApp.getIcon("bug"), "devAction", List.of(
                new AdminAction("Query log", "/admin/query_log", "Query logs from the server.", List.of(
                        new AdminActionParam("combo", "type", "sphere-server-dev", "sphere-server-dev,sphere-server-dev-db,sphere-server-dev-proc,sphere-server,sphere-server-db,sphere-server-proc,tomcat"),
                        new AdminActionParam("string", "regexp"),
                        new AdminActionParam("int", "nb_lines", "100"),
                        new AdminActionParam("hidden", "offset")
                )),
                new AdminAction("Request grid API", "/grid/request_grid_api", "Send a HTTPS request through the grid API.", List.of(
                        new AdminActionParam("string", "path", null, "The requested api action path, or full URL to override OAR default API URL"),
                        new AdminActionParam("string", "post", null, "The post data."),
                        new AdminActionParam("combo", "type", null, "jsonString,jsonFile,file,delete"),
                        new AdminActionParam("combo", "accept", "json", "json,text,html,xml"),
                        new AdminActionParam("combo", "grid_type", "luke", "luke,dahu")
                )),
                new AdminAction("Run maintenance code", "/maintenance/run_code", "Run maintenance code as described in runCode method on the server.", List.of(
                        new AdminActionParam("string", "param1"),
                        new AdminActionParam("string", "param2"),
                        new AdminActionParam("string", "param3")
                )),
                new AdminAction("Restart process scheduler", "/maintenance/restart_scheduler",
                        "Launch a new process scheduler if the current one is stalled (ie. many processes in prepared state, process not finishing even without .sphere_lock in their workdir).\n\n"+
                                "WARNING: two instances could wreak havok on the server, use with extreme caution.", List.of(
                        new AdminActionParam("bool", "exec", "false")
                ))
        )));
        // A list URL gives this category an entity table, refresh controls and row-to-form
        // copying.
        adminCategories.put("progression", new AdminCategory("Progression", SphereApp.getIcon("time"), "progressionLog", "/maintenance/progression_list", null, List.of(
                new AdminAction("Progression log", "/maintenance/get_progression", "Query timer progression logs from the server.", List.of(
                        new AdminActionParam("string", "logfilename"),
                        new AdminActionParam("date", "date"),
                        new AdminActionParam("int", "number"),
                        new AdminActionParam("int", "max_lines", "1000"),
                        new AdminActionParam("bool", "extended_only", "true")
                )),
                new AdminAction("Purge progression logs", "/maintenance/system_maintenance", "Purge progression logs, deleting those older than 3 days. Keeps at least the 5 most recent ones.", List.of(
                        new AdminActionParam("hidden", "type", "purge_progression_logs"),
                        new AdminActionParam("hidden", "subtype", "72", "Hours of logs to keep (default 72hrs).")
                )),
                new AdminAction("Purge empty progression logs", "/maintenance/system_maintenance", "Purge progression logs, deleting those older than 3 days or empty logs. Keeps at least the 5 most recent ones.", List.of(
                        new AdminActionParam("hidden", "type", "purge_empty_progression_logs"),
                        new AdminActionParam("hidden", "subtype", "72", "Hours of logs to keep (default 72hrs).")
                )),
                new AdminAction("Stop maintenance", "/maintenance/stop_maintenance_control", "Try to use the maintenance control to stop the maintenance.\n\nAvailable only for some maintenance.", List.of(
                        new AdminActionParam("int", "mc_id")
                ))
        )));
        // The action posts to the same URL as the list, with the selected row's Id copied into its
        // field.
        adminCategories.put("database", new AdminCategory("Database", SphereApp.getIcon("database"), "database", "/maintenance/db_queries_list", null, List.of(
                new AdminAction("Database queries", "/maintenance/db_queries_list", "Database queries from the db server.", List.of(
                        new AdminActionParam("int", "Id")
                ))
        )));
        // Actions here pass null for allowMultiple; since the category has no list URL, no table
        // reads that flag.
        adminCategories.put("data", new AdminCategory("Data", SphereApp.getIcon("database"), "data", List.of(
                new AdminAction("Local data symlink creation", "/maintenance/fs_local_data_symlink", "Check and create local symlinks to datafiles on ext storage if needed.\nTo be used before local use of the files, ie. IDL recipe development.\n\nUse at least one of the filters.", null, List.of(
                        new AdminActionParam("id", "file_ids", null, "File id(s) to check."),
                        new AdminActionParam("string", "date", null, "Date filter, optionally prefixed with < or >, or as range separated by ' to '")
                )),
                new AdminAction("Reimport keywords", "/maintenance/reimport_keywords", "Reimport the keywords values stored in database from the FITS files.", null, List.of(
                        new AdminActionParam("id", "file_ids", null, "File id(s) to update, all files if empty."),
                        new AdminActionParam("string", "keywords", null, "FITS keyword(s) to update, all keywords if empty."),
                        new AdminActionParam("bool", "update_attribute_cache", "false", "Also update the file attribute cache."),
                        new AdminActionParam("bool", "structure_changed", "false", "FITS structure changed, slower updates.")
                )),
                new AdminAction("Update attribute cache", "/maintenance/update_attribute_cache", "Update the attribute_cache values by collecting data from the db tables. If file_id is empty, updates ALL files.\nRun dedicated 'Update star attribute cache' maintenance to update target and other star columns", null, List.of(
                        new AdminActionParam("id", "file_id", null, "File id(s) to update, all files if empty.")
                )),
                new UpdateStarAttributeCacheAction(),
                new AdminAction("Purge import metadata", "/maintenance/delete_import_metadata", "Removes all cached metadata from the import, to force re-checking import directories.\n\nTo be used after new imports developments, ie. new frame types detection.", null),
                new AdminAction("Purge public calibrations", "/workspace/purge_calibrations", "Removes all public calibrations from all workspaces. Can be useful if public workspaces changed, as the workspaces automatically get public calibration data.", null),
                new AdminAction("Integrity check", "/maintenance/fs_integrity_check", "Perform a filesystem and database integrity check on datafiles. Doesn't delete orphaned files.", null),
                new AdminAction("Integrity check advanced", "/maintenance/fs_integrity_check_adv", "Perform a filesystem integrity check on datafiles with additional options. Can delete orphaned files.", null, List.of(
                        new AdminActionParam("string", "date", null, "Date, optionally prefixed with < or >, or as range separated by ' to '"),
                        new AdminActionParam("int", "ext_nb", null, "External storage number."),
                        new AdminActionParam("combo", "type", "full", "full,from_db,deleted"),
                        new AdminActionParam("bool", "delete_orphan", "false", "Delete orphaned files: either non existing in database, or with the 'deleted' status.")
                )),
                new AdminAction("Send to TDB", "/tdb/to_tdb", "Send reductions to TDB in batch. Either by process ids list, or a full workspace. Only processes in 'finished' or 'waiting_validation' status are sent to the TDB.", null, List.of(
                        new AdminActionParam("id", "process_ids", null, "Process ids."),
                        new AdminActionParam("string", "workspace", null, "Workspace name."),
                        new AdminActionParam("bool", "all_reduction_levels", "true", "Automatically include all reduction levels (reduction, characterisation, validation WP2). Can be disabled only with process_ids list."),
                        new AdminActionParam("bool", "exec", "false")
                ))
        )));
        // Most actions default exec to false and stay dry runs until it is ticked; the daily
        // maintenance entries use forced defaults, so their type cannot be edited.
        adminCategories.put("maintenance", new AdminCategory("Maintenance", SphereApp.getIcon("wrench"), "maintenance", List.of(
                new AdminAction("Check stalled processes", "/maintenance/check_stalled_process", "Check the server for stalled processes by comparing the running process vs. the server threads.\nOptionally, unlock a process to force its finishing by the DC.", List.of(
                        new AdminActionParam("id", "unlock_process_ids", null, "Unlock those process ids. Call only on stalled processes."),
                        new AdminActionParam("bool", "force_prod", "false", "Check production launcher, even in development environment (for dev user only)."),
                        new AdminActionParam("bool", "exec", "false")
                )),
                new AdminAction("System maintenance", "/maintenance/system_maintenance", "Perform specified system maintenance.", List.of(
                        new AdminActionParam("string", "type"),
                        new AdminActionParam("string", "subtype"),
                        new AdminActionParam("bool", "exec",  "false"),
                        new AdminActionParam("bool", "verbose", "false")
                )),
                new AdminAction("System maintenance warn.", "/maintenance/system_maintenance", "Perform specified system maintenance. WARNING: Many of those maintenances are dangerous, please act carefully."+
                        "\n\nUseful maintenance:\n"+
                        "  - delete_data: clean_temporary_now\n"+
                        "  - delete_process: clean_rejected_now", List.of(
                        new AdminActionParam("combo", "type", "-select maintenance-", "-select maintenance-,delete_process,delete_batch,delete_data,delete_data_consumers,update_data_status,update_process_status,update_process_standard,archive_data_date,archive_data,archive_process_date,archive_process,archive_migrate_data,archive_migrate_process,archive_workspace_process,add_workspace_data,remove_workspace_data,add_workspace_process,remove_workspace_process,delete_process_outputs,delete_process_extra_outputs,hidden_recipes,process_validation_status,relaunch_process"),
                        new AdminActionParam("string", "subtype"),
                        new AdminActionParam("bool", "exec",  "false"),
                        new AdminActionParam("bool", "verbose", "false")
                )),
                new AdminAction("Grid maintenance", "/grid/system_maintenance", "Perform specified system maintenance on the grid.", List.of(
                        new AdminActionParam("combo", "type", "-select maintenance-", "-select maintenance-,node_status,kill_process,clean_log,clean_workdir,delete_file,clean_data,update_sphere_exec,idl_fix"),
                        new AdminActionParam("string", "subtype"),
                        new AdminActionParam("bool", "exec",  "false"),
                        new AdminActionParam("bool", "verbose", "false")
                )),
                new AdminAction("Consolidate download stats", "/maintenance/system_maintenance", "Consolidate single download logs statistics into daily download statistics.\r\nCalled daily in cron.", List.of(
                        new AdminActionParam("string", "type", "consolidate_download_statistics", null, true),
                        new AdminActionParam("string", "subtype", "server:all:date:d-1", "Syntax : all, or server:[sphere-dc,sphere-dc-dev,cobrex-dc,cobrex-dc-dev], or dates:<dates>, or both." )
                )),
                new AdminAction("Clean empty data dir", "/maintenance/system_maintenance", "Data directories maintenance: clean empty data directories.\r\nCalled daily in cron.", List.of(
                        new AdminActionParam("string", "type", "data_dir", null, Boolean.TRUE)
                )),
                new AdminAction("Clean thumbs", "/maintenance/system_maintenance", "Thumbnails maintenance: delete thumbnails which data does not exist anymore.\r\nCalled daily in cron.", List.of(
                        new AdminActionParam("string", "type", "clean_thumbs", null, true)
                ))
        )));
        // Reduced copies of the system and grid maintenance actions, shown to users who hold the
        // lower maintenance right.
        adminCategories.put("maintenance_light", new AdminCategory("Maintenance light", SphereApp.getIcon("wrench"), "maintenanceLow", List.of(
                new AdminAction("System maintenance light", "/maintenance/system_maintenance", "Perform specified system maintenance. WARNING: Many of those maintenances are dangerous, please act carefully.", List.of(
                        new AdminActionParam("combo", "type", "-select maintenance-", "-select maintenance-,update_process_standard,archive_data_date,archive_data,archive_process_date,archive_process,archive_migrate_data,archive_migrate_process,archive_workspace_process,add_workspace_data,remove_workspace_data,add_workspace_process,remove_workspace_process"),
                        new AdminActionParam("string", "subtype"),
                        new AdminActionParam("bool", "exec",  "false"),
                        new AdminActionParam("bool", "verbose", "false")
                    )),
                new AdminAction("Grid maintenance light", "/grid/system_maintenance", "Perform specified system maintenance on the grid.", List.of(
                        new AdminActionParam("combo", "type", "-select maintenance-", "-select maintenance-,node_status,update_sphere_exec,idl_fix"),
                        new AdminActionParam("string", "subtype"),
                        new AdminActionParam("bool", "exec",  "false"),
                        new AdminActionParam("bool", "verbose", "false")
                ))
        )));
        // Uses the same access right as the light maintenance category, so both appear together.
        adminCategories.put("science", new AdminCategory("Science", SphereApp.getIcon("image"), "maintenanceLow", List.of(
                new AdminAction("Data stack reduction level", "/data/data_stack_reduction_level", "Get the maximum standard reduction level by data stack.", List.of(
                        new AdminActionParam("dates", "date_range", null, "Date, optionally prefixed with < or >, or as range separated by ' to '"),
                        new AdminActionParam("id", "file_ids", null, "File ids."),
                        new AdminActionParam("id", "workflow_ids", null, "The workflow id, or ids list."),
                        new AdminActionParam("string", "workflow", null, "The exact workflow name."),
                        new AdminActionParam("string", "program_id", null, "The observation program ID."),
                        new AdminActionParam("string", "observation_id", null, "The observation ID.")
                ))
        )));
        // The two status fields use icon combos; validation icons are looked up under the
        // "validation/" prefix.
        adminCategories.put("process", new AdminCategory("Process", SphereApp.getIcon("cog"), "process", List.of(
                new AdminAction("Update process", "/process/update_process", "Updates a process informations.\n\n"+
                        "WARNING: This is an admin method and is to be used only for low-level modifications, ie. validation_status changes WILL NOT really impact the process validation status, only it's database value.", List.of(
                        new AdminActionParam("int", "process_id"),
                        new AdminActionParam("int", "user_id"),
                        new AdminActionParam("combo_i", "process_status", null, "prepared,submitted,waiting_parent,waiting_validation,started,finishing,finished,failed,error"),
                        new AdminActionParam("combo_iv", "validation_status", null, "no_need,to_validate,validated,to_reprocess,reprocessed,rejected,calibration_rejected,temporary")
                ))
        )));
        // The list request posts a map with limit 1000 as its map object.
        adminCategories.put("batch", new AdminCategory("Batch", SphereApp.getIcon("brick"), "batch", "/process/batch_list", SphereUtils.mapBuilder("limit", 1000), List.of(
                new AdminAction("Get batch", "/process/get_batch", "Get batch informations.", List.of(
                        new AdminActionParam("int", "id")
                )),
                new AdminAction("Update batch", "/process/update_batch", "Updates a batch informations.", List.of(
                        new AdminActionParam("int", "id"),
                        new AdminActionParam("int", "user_id"),
                        new AdminActionParam("combo_i", "status", null, "prepared,associating,started,finished,error"),
                        new AdminActionParam("combo_i", "control_status", null, "control/auto,control/pause,control/stop"),
                        new AdminActionParam("int", "step"),
                        new AdminActionParam("bool", "reset_step", "false", "Reset the associated files for specified step and later steps")
                )),
                new AdminAction("Launch batch night", "/process/launch_batch_date", "Force launch an obs. night in a batch serie. The night must exist in the original batch submitted date.", List.of(
                        new AdminActionParam("int", "id", null, "The batch id."),
                        new AdminActionParam("date", "obs_night"),
                        new AdminActionParam("int", "step", null, "Optional: step to which launch the batch from."),
                        new AdminActionParam("int", "time_range", null, "Optional: override the time range previously used by the batch and replace by this one.")
                )),
                new AdminAction("Pause batch", "/process/pause_batch", "Pause a batch, optionally all batches from the serie.\r\nCheck 'exec' to execute.", List.of(
                        new AdminActionParam("int", "id", null, "The batch id."),
                        new AdminActionParam("bool", "batch_serie", "false", "Affect all the batch in the serie."),
                        new AdminActionParam("bool", "exec", "false", "Execute the maintenance.")
                )),
                new AdminAction("Stop batch", "/process/stop_batch", "Stop a batch, optionally all batches from the serie.\r\nCheck 'exec' to execute.", List.of(
                        new AdminActionParam("int", "id", null, "The batch id."),
                        new AdminActionParam("bool", "batch_serie", "false", "Affect all the batch in the serie."),
                        new AdminActionParam("bool", "exec", "false", "Execute the maintenance.")
                ))
        )));
        // No parameters, so only the description and log panes are built.
        adminCategories.put("qc", new AdminCategory("QC", SphereApp.getIcon("table_multiple"), "qualityControl", List.of(
                new AdminAction("Generate QC reports", "/data/generate_qc_reports", "Generate the quality check reports (those are normally automatically generated each night).", null)
        )));
        // Listed category; selecting a row copies its columns into fields of the same name, such
        // as version.
        adminCategories.put("pipeline", new AdminCategory("Pipelines", SphereApp.getIcon("cog_go"), "pipeline", "/maintenance/pipeline_list", null, List.of(
                new AdminAction("Import ESORex recipes", "/admin/import_esorex_recipes", "Import ESOrex recipes from a new pipeline.", List.of(
                        new AdminActionParam("string", "version", null, "The pipeline version.")
                )),
                new AdminAction("Compare ESORex recipes", "/admin/compare_esorex_recipes", "Compare two ESOrex pipelines recipes, returning all differences found.", List.of(
                        new AdminActionParam("string", "version", null, "The pipeline version."),
                        new AdminActionParam("string", "compare_to", null, "The pipeline version to compare to.")
                )),
                new AdminAction("Patch ESORex recipes", "/admin/patch_esorex_recipes", "Patch ESOrex recipes with SPHERE DC specific outputs and extra-outputs definitions.", List.of(
                        new AdminActionParam("string", "version", null, "The pipeline version to patch."),
                        new AdminActionParam("bool", "exec", "false", "Execute patch, or run simulation only.")
                ))
        )));
        // The pipeline change action allows multiple selection, so the selected ids are joined
        // into one id field value.
        adminCategories.put("executable", new AdminCategory("Executables", SphereApp.getIcon("cog_edit"), "executableRecipe", "/maintenance/executable_list", null, List.of(
                new AdminAction("Import executable recipes", "/admin/import_executable_recipes", "Import executable recipes found in the sphere-import-exec directory, and described by a ExecutableRecipe.xml file.", null),
                new AdminAction("Get executable code", "/admin/get_executable_code", "Get an executable recipe code.", List.of(
                        new AdminActionParam("int", "id", null, "The executable recipe id."),
                        new AdminActionParam("string", "archive", null, "Optional archive name.")
                )),
                new AdminAction("Get executable archives", "/admin/get_executable_archives", "Get an executable recipe archived code versions.", List.of(
                        new AdminActionParam("int", "id", null, "The executable recipe id.")
                )),
                new AdminAction("Update executable code", "/admin/update_executable_code", "Get an executable recipe code.", List.of(
                        new AdminActionParam("int", "id", null, "The executable recipe id."),
                        new AdminActionParam("file", "script", "Choose script", "The new executable script.")
                )),
                new AdminAction("Rename executable recipe", "/admin/rename_executable_recipe", "Rename an executable recipe. Also rename the filesystem executable script and directories. Replace code occurences if needed.\n\n"+
                        "Warning:\n"+
                        "  - It is strongly advised to run a simulation at first.\n"+
                        "  - code_replacement 'none' may render IDL recipes invalid, as the script name need to be replaced in the code.\n"+
                        "  - Association rules for this recipe may be rendered inoperative after the renaming.", List.of(
                        new AdminActionParam("int", "id", null, "The executable recipe id."),
                        new AdminActionParam("string", "name", null, "The new executable recipe name."),
                        new AdminActionParam("combo", "code_replacement", "complete", "complete,minimal,none"),
                        new AdminActionParam("bool", "exec", null, "Execute operation, or run simulation only.")
                )),
                new AdminAction("Change executable(s) pipeline", "/admin/update_executable_pipeline", "Change an executable recipe, or multiple executable recipes, pipeline. By effectively moving it on the filesystem.", true, List.of(
                        new AdminActionParam("int", "id", null, "The executable recipe id."),
                        new AdminActionParam("string", "pipeline", null, "The new pipeline.")
                ))
        )));
        // Update user allows multiple selection; numeric columns of the selected rows are gathered
        // into one list per field.
        adminCategories.put("users", new AdminCategory("Users", SphereApp.getIcon("group"), "user", "/user/user_list", null, List.of(
                new AdminAction("Update user(s)", "/user/update_user", "Update a user, or multiple users at once.\n\nBe carefully when updating user role to not loose your own rights.", true, List.of(
                        new AdminActionParam("int", "id", null, "The user id."),
                        new AdminActionParam("string", "login", null, "The user login."),
                        new AdminActionParam("string", "ident", null, "The user ident (agalan if available)."),
                        new AdminActionParam("string", "email", null, "Email address."),
                        new AdminActionParam("string", "display", null, "How to display the user in the datacenter."),
                        new AdminActionParam("combo", "role", null, "user,admin,manager,producer,dev,sandbox,guest,data_distribution,workflow_producer"),
                        new AdminActionParam("bool", "restricted", null, "Restrict the user to its available workspaces."),
                        new AdminActionParam("bool", "deleted", null, "Flag the user as deleted, preventing login."),
                        new AdminActionParam("string", "projects", null, "User projects as comma-separated string.")
                )),
                new AdminAction("Update user password", "/user/update_user_password", "Set a new password for a user.\n\nBe careful with your own password.", List.of(
                        new AdminActionParam("int", "id", null, "The user id."),
                        new AdminActionParam("passwd", "password", null, "The new user password."),
                        new AdminActionParam("passwd", "verification", null, "Re-type the password for verification.")
                )),
                new AdminAction("Generate user key", "/user/generate_user_key", "Generate a security key, used to access the SPHERE datacenter by API after hashing.", List.of(
                        new AdminActionParam("int", "id", null, "The user id."),
                        new AdminActionParam("string", "alias", null, "The security key alias."),
                        new AdminActionParam("combo", "type", "public", "public,private")
                )),
                new AdminAction("List available workspaces", "/user/user_workspace_list", "Show an user available workspaces list.", List.of(
                        new AdminActionParam("int", "id", null, "The user key id.")
                ))
        )));
        // Hashing needs the key id, copied from the selected row's id column.
        adminCategories.put("user_keys", new AdminCategory("User keys", SphereApp.getIcon("textfield_key"), "userKey", "/user/user_key_list", null, List.of(
                new AdminAction("Hash user key", "/user/user_key_hash", "Hash a security key, to allow the use of SPHERE datacenter API.", List.of(
                        new AdminActionParam("int", "id", null, "The user key id.")
                ))
        )));
        // The description field is a three-row text area filled from the selected request row.
        adminCategories.put("request_users", new AdminCategory("Request users", SphereApp.getIcon("user"), "requestUser", "/user/request_user_list", null, List.of(
                new AdminAction("Create requested user", "/user/create_requested_user", "Create a requested user.", List.of(
                        new AdminActionParam("int", "id", null, "The request user id."),
                        new AdminActionParam("combo", "role", "user", "user,admin,manager,producer,dev,sandbox,guest,data_distribution,workflow_producer"),
                        new AdminActionParam("bool", "restricted", "true", "Restrict the user to its available workspaces."),
                        new AdminActionParam("text", "description", null, "Request specifics filled-in by the user (will not be saved)")
                ))
        )));
        // Shares its access right with the session statistics category below.
        adminCategories.put("sessions", new AdminCategory("Sessions", SphereApp.getIcon("user"), "accessRights", "/user/session_list", null, List.of(
                new AdminAction("Get session", "/user/get_session", "Show the session details.", List.of(
                        new AdminActionParam("int", "id", null, "The session id.")
                ))
        )));
        // Get, update and delete all take the preset id, so one selected row serves every action.
        adminCategories.put("presets", new AdminCategory("Presets", SphereApp.getIcon("table_gear"), "preset", "/maintenance/preset_list", null, List.of(
                new AdminAction("Get preset", "/maintenance/get_preset", "Show the preset parameters.", List.of(
                        new AdminActionParam("int", "id", null, "The preset id.")
                )),
                new AdminAction("Update preset", "/maintenance/update_preset", "Update a preset.", List.of(
                        new AdminActionParam("int", "id", null, "The preset id."),
                        new AdminActionParam("string", "name", null, "The preset name."),
                        new AdminActionParam("bool", "default", null, "Is the default recipe preset (one per recipe).")
                )),
                new AdminAction("Delete preset", "/maintenance/delete_preset", "Delete a preset.", List.of(
                        new AdminActionParam("int", "id", null, "The preset id.")
                ))
        )));
        // Workflow step actions default exec to null, so their checkbox starts unticked.
        adminCategories.put("workflows", new AdminCategory("Workflows", SphereApp.getIcon("table_relationship"), "workflow", "/maintenance/workflow_list", null, List.of(
                new AdminAction("Get workflow", "/maintenance/get_workflow", "Show the workflow details.", List.of(
                        new AdminActionParam("int", "id", null, "The workflow id.")
                )),
                new AdminAction("Copy workflow", "/maintenance/copy_workflow", "Copy a workflow inside the same pipeline.", List.of(
                        new AdminActionParam("string", "name", null, "The original workflow name."),
                        new AdminActionParam("string", "pipeline", null, "The pipeline version."),
                        new AdminActionParam("string", "new_name", null, "The new workflow name.")
                )),
                new AdminAction("Insert workflow step", "/maintenance/insert_workflow_step", "Insert a workflow step, or a recipe into an existing step.", List.of(
                        new AdminActionParam("int", "id", null, "Workflow ID"),
                        new AdminActionParam("int", "step", null, "Workflow step"),
                        new AdminActionParam("int", "recipe_id", null, "Recipe ID"),
                        new AdminActionParam("string", "custom_frame_type", null, "Custom main input frame type"),
                        new AdminActionParam("string", "preset_name", null, "Recipe preset name"),
                        new AdminActionParam("bool", "update_workflow_presets", "true", "Update the workflow existing preset(s)"),
                        new AdminActionParam("bool", "step_down", "true", "Insert the recipe in its own step, by moving the following steps down"),
                        new AdminActionParam("bool", "exec", null, "Execute the deletion")
                )),
                new AdminAction("Delete workflow step", "/maintenance/delete_workflow_step", "Delete a workflow step, or optionally a single recipe inside a step.", List.of(
                        new AdminActionParam("int", "id", null, "Workflow ID"),
                        new AdminActionParam("int", "step", null, "Workflow step"),
                        new AdminActionParam("int", "recipe_id", null, "Optional recipe ID (exclusive with step_up)"),
                        new AdminActionParam("bool", "step_up", null, "Move all the following steps up (exclusive with recipe_id)"),
                        new AdminActionParam("bool", "exec", null, "Execute the deletion")
                ))
        )));
        // Listed category whose only action takes a date field filtered to digits, '-', space and
        // ':'.
        adminCategories.put("stats", new AdminCategory("Stats", SphereApp.getIcon("server_chart"), "dataStatistics", "/maintenance/stat_list", null, List.of(
                new AdminAction("Get stat", "/maintenance/get_stat", "Show the stats details.", List.of(
                        new AdminActionParam("date", "date", null, "The stats date.")
                ))
        )));
        // The date default is the current year and month at the time the tree is built, formatted
        // as yyyy-MM.
        adminCategories.put("sessions_stats", new AdminCategory("Sessions stats", SphereApp.getIcon("user"), "accessRights", "/user/session_log_list", null, List.of(
                new AdminAction("Date stat", "/user/sessions_stats", "Get statistics on the logged sessions.", List.of(
                        new AdminActionParam("dates", "date", new SimpleDateFormat("yyyy-MM").format(Calendar.getInstance().getTime()), "The date query as &lt;year&gt;, or &lt;year-month&gt;, or dates range."),
                        new AdminActionParam("id", "user_id", null, "Restrict stats to specific user(s). (optional)"),
                        new AdminActionParam("string", "user_role", null, "Restrict stats to specific role(s). (optional)")
                ))
        )));

        // build categories and actions tree nodes
        for (Map.Entry<String, AdminCategory> adminCategory: adminCategories.entrySet()) {
            // A category is skipped when it names an access right that the user does not hold at
            // the updateAll level; a null right always shows it.
            if (adminCategory.getValue().accessRight != null && !SphereAccessRights.getInstance()
                    .hasAccessRight(adminCategory.getValue().accessRight, SphereAccessRights.AccessRight.updateAll)) {
                continue;
            }
            DefaultMutableTreeNode nodeCategory = new DefaultMutableTreeNode(new Leaf(adminCategory.getValue()));
            // Links the category label to its icon in the renderer.
            treeCellRenderer.addCustomizer(adminCategory.getValue().label, adminCategory.getValue().icon);
            // insertNodeInto appends at the end and tells the tree, so the order follows the map.
            browseModel.insertNodeInto(nodeCategory, browseNode, browseNode.getChildCount());
            for (AdminAction adminAction : adminCategory.getValue().adminActions) {
                // Sets the back link used by displayAdminAction; actions of skipped categories
                // never get one.
                adminAction.adminCategory = adminCategory.getValue();
                DefaultMutableTreeNode nodeAdmin = new DefaultMutableTreeNode(new Leaf(adminAction));
                browseModel.insertNodeInto(nodeAdmin, nodeCategory, nodeCategory.getChildCount());
            }
            // Each category starts expanded so its actions are visible at once.
            browseTree.expandPath(new TreePath(new Object[]{browseNode, nodeCategory}));
        }

        // expand nodes
        browseTree.setCellRenderer(treeCellRenderer);
        // The root is expanded after the renderer is set.
        browseTree.expandPath(new TreePath(browseNode));
    }

    /**
     * Display an admin leaf node.
     * @param node the leaf node to display
     */
    protected void displayAdminNode(DefaultMutableTreeNode node) {
        // The root holds a plain string, not a Leaf, so it is ignored.
        if (!(node.getUserObject() instanceof Leaf)) {
            // not a leaf but branch
            return;
        }
        Leaf leaf = (Leaf)node.getUserObject();
        if (leaf == null || leaf.value == null) {
            return;
        } else if (leaf.value instanceof AdminCategory) {
            // not a leaf but branch
            return;
        } else if (leaf.value instanceof AdminAction) {
            // Only action leaves open a form.
            displayAdminAction(((AdminAction)leaf.value));
        }
    }

    /**
     * Display an admin category entities listed.
     * @param columnDefinitions the admin category list columns definition
     * @param listValues the admin category list values
     */
    public void displayAdminList(List<String> columnDefinitions, List<HashMap<String, String>> listValues) {
        // With no rows nothing is drawn, and the panel stays as AdminListWorker left it.
        if (listValues == null || listValues.isEmpty()) {
            return;
        }
        if (columnDefinitions == null || columnDefinitions.isEmpty()) {
            // get columns definition from returned mapList
            columnDefinitions = new LinkedList<>();
            // Without column definitions, each key of the first row becomes "key:key", so the key
            // is also the label; the column order follows that row's map.
            for(Map.Entry<String,String> col : listValues.get(0).entrySet()) {
                columnDefinitions.add(col.getKey()+":"+col.getKey());
            }
        }
        // Width specs by column kind, passed unchanged to TableFactory.column.
        TableFactory adminListFactory = new TableFactory();
        Map<String, String> widths = new HashMap<>();
        widths.put("default", "-10,50,+1000");
        widths.put("hidden", "=0");
        widths.put("date", "-10,140,+140");
        widths.put("small_date", "-10,90,+90");
        widths.put("time", "-10,110,+110");
        widths.put("wide", "-10,200,+1000");
        widths.put("medium", "-10,100,+200");
        widths.put("small", "-10,50,+150");
        widths.put("id", "-10,70,+150");
        for (String columnDefinition: columnDefinitions) {
            // Colons with spaces around them split a definition; "size : Size : HRNumber :
            // auto_tooltip" gives key, label, type and parameters.
            List<String> col = List.of(columnDefinition.split("\\s*:\\s*"));
            // One part gives a column labelled by its key, two give key and label, three or four
            // add a type; definitions with more parts are skipped.
            switch (col.size()) {
                case 1:
                    adminListFactory.column(col.get(0), col.get(0), widths.get("default"));
                    break;
                case 2:
                    adminListFactory.column(col.get(0), col.get(1), widths.get("default"));
                    break;
                case 3:
                case 4:
                    ColType colType = ColType.Default;
                    String colTypeValue = col.get(2);
                    List<String> params = new LinkedList<>();
                    // The fourth part is a comma list; only "auto_tooltip" is recognised, and it
                    // is passed to the types that accept a tooltip.
                    if (col.size() == 4) {
                        params = List.of(col.get(3).split(","));
                    }
                    String autoTooltip = null;
                    if (params.contains("auto_tooltip")) {
                        autoTooltip = "auto_tooltip";
                    }
                    // Unknown or miscased types keep Default and get a plain default-width column.
                    try {
                        colType = ColType.valueOf(colTypeValue);
                    } catch (IllegalArgumentException e) {
                        // unknown type, keep the default column type
                    }
                    switch (colType) {
                        case Number:
                            adminListFactory.column(col.get(0), col.get(1), widths.get("default"), TableFactory.ColumnType.INTEGER, autoTooltip);
                            break;
                        case RightNumber:
                            adminListFactory.column(col.get(0), col.get(1), widths.get("default"), TableFactory.ColumnType.INTEGER, "right", "spaced number", autoTooltip);
                            break;
                        case Float:
                            adminListFactory.column(col.get(0), col.get(1), widths.get("default"), TableFactory.ColumnType.FLOAT, autoTooltip);
                            break;
                        case RightFloat:
                            adminListFactory.column(col.get(0), col.get(1), widths.get("default"), TableFactory.ColumnType.FLOAT, "right", autoTooltip);
                            break;
                        case HRNumber:
                            adminListFactory.column(col.get(0), col.get(1), widths.get("default"), TableFactory.ColumnType.FILESIZE, "hr number", "right", autoTooltip);
                            break;
                        case String:
                            adminListFactory.column(col.get(0), col.get(1), widths.get("default"), autoTooltip);
                            break;
                        case WideString:
                            adminListFactory.column(col.get(0), col.get(1), widths.get("wide"), autoTooltip);
                            break;
                        case MediumString:
                            adminListFactory.column(col.get(0), col.get(1), widths.get("medium"), autoTooltip);
                            break;
                        case SmallString:
                            adminListFactory.column(col.get(0), col.get(1), widths.get("small"), autoTooltip);
                            break;
                        case Filename:
                            adminListFactory.column(col.get(0), col.get(1), widths.get("wide"), TableFactory.ColumnType.FILENAME, autoTooltip);
                            break;
                        // Enum, Progress, ProgressBar, ProgressIcon and Hidden columns take no
                        // tooltip setting.
                        case Enum:
                            adminListFactory.column(col.get(0), col.get(1), widths.get("small"));
                            break;
                        case Bool:
                            adminListFactory.column(col.get(0), col.get(1), widths.get("small"), "sphere icon", "center");
                            break;
                        case Id:
                            adminListFactory.column(col.get(0), col.get(1), widths.get("id"), TableFactory.ColumnType.ID, "id", autoTooltip);
                            break;
                        case Date:
                            adminListFactory.column(col.get(0), col.get(1), widths.get("small_date"), "date", autoTooltip);
                            break;
                        case DateTime:
                            adminListFactory.column(col.get(0), col.get(1), widths.get("date"), "datetimemn", autoTooltip);
                            break;
                        case DateTimeSec:
                            adminListFactory.column(col.get(0), col.get(1), widths.get("date"), "datetime", autoTooltip);
                            break;
                        case Time:
                            adminListFactory.column(col.get(0), col.get(1), widths.get("time"), "time", "right", autoTooltip);
                            break;
                        case Progress:
                            adminListFactory.column(col.get(0), col.get(1), widths.get("id"), "progress", "right");
                            break;
                        case ProgressBar:
                            adminListFactory.column(col.get(0), col.get(1), widths.get("small"), "progress_bar", "center");
                            break;
                        case ProgressIcon:
                            adminListFactory.column(col.get(0), col.get(1), widths.get("small"), "progress_icon", "center");
                            break;
                        case Icon:
                            adminListFactory.column(col.get(0), col.get(1), widths.get("small"), "sphere icon", "center", autoTooltip);
                            break;
                        // Hidden columns still hold data, so their values can be copied into a
                        // form field of the same name.
                        case Hidden:
                            adminListFactory.column(col.get(0), col.get(1), widths.get("hidden"));
                            break;
                        default:
                            adminListFactory.column(col.get(0), col.get(1), widths.get("default"));
                            break;
                    }
                    break;
            }
        }
        // Selection mode follows the action current when the reply arrives; displayAdminAction
        // changes it later if another action of the same category is chosen.
        if (currentAdminAction.allowMultiple) {
            adminListFactory.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        } else {
            adminListFactory.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }
        // On each selection change, copies columns whose names match the current action's
        // parameters into their fields; it reads the current action, table and params at event
        // time.
        adminListFactory.addEventListener((ListSelectionListener) e -> {
            // ListSelectionListener to update the current admin action params with the selected category list entities
            if (currentAdminAction.adminActionParams == null || currentAdminAction.adminActionParams.isEmpty()) {
                return;
            }
            // The factory field is read instead of the local factory, so events always use the
            // table shown most recently.
            JTable table = currentAdminListFactory.getTable();
            Map<String, Object> paramValues = new LinkedHashMap<>();
            for(int r : table.getSelectedRows()) {
                for(AdminActionParam actionParam : currentAdminAction.adminActionParams) {
                    // Parameters without a component are skipped.
                    if (currentParams.get(actionParam.name) == null) {
                        continue;
                    }
                    Object value = currentAdminListFactory.getValue(r, actionParam.name);
                    // For id and combo types a value such as "12:label" is cut to "12" before the
                    // numeric test.
                    if (List.of("int", "id", "combo","combo_i","combo_iv").contains(actionParam.type)
                            && value != null && value.toString().matches("^.+:.*$")) {
                        value = value.toString().replaceAll(":.*$", "");
                    }
                    // All-digit values collect into a list across rows, so rows with ids 3 and 7
                    // give [3, 7] for that field.
                    if (value != null && value.toString().matches("^\\d+$")) {
                        if (paramValues.get(actionParam.name) != null) {
                            List<Long> ids = (List)paramValues.get(actionParam.name);
                            ids.add(new Long(value.toString()));
                            paramValues.put(actionParam.name, ids);
                        } else {
                            List<Long> ids = new LinkedList<>();
                            ids.add(new Long(value.toString()));
                            paramValues.put(actionParam.name, ids);
                        }
                    } else if (paramValues.get(actionParam.name) == null) {
                        // The first non-numeric value is kept as it is.
                        paramValues.put(actionParam.name, value);
                    } else if (!paramValues.get(actionParam.name).equals(value)) {
                        // When selected rows disagree on a non-numeric value, the field gets an
                        // empty string rather than one row's value.
                        paramValues.put(actionParam.name, "");
                    }
                }
            }
            // update admin actionParams params for compatible types
            for(Map.Entry<String, Object> paramValue : paramValues.entrySet()) {
                // Id lists are turned into one label string by idListToLabel before they are
                // written.
                if (paramValue.getValue() instanceof List) {
                    paramValue.setValue(SphereUtils.idListToLabel((List)paramValue.getValue()));
                }
                if (currentParams.get(paramValue.getKey()) != null) {
                    Object value = paramValue.getValue();
                    Component paramComponent = currentParams.get(paramValue.getKey());
                    setParamValue(paramComponent, value);
                }
            }
        });
        // Rows are loaded, then the visible height is bounded between 1 and 12 lines.
        adminListFactory
                .setData(listValues)
                .tableDisplayLines(tableMinHeight, tableMaxHeight);
        adminCategoriesPanel.add(adminListFactory.createScrollTable());
        // Stored after the table exists, for the selection listener and displayAdminAction.
        currentAdminListFactory = adminListFactory;
        adminCategoriesPanel.revalidate();
        adminCategoriesPanel.repaint();
    }

    /**
     * Display admin category, eventually the associated list of entities.
     * @param adminCategory the admin category to display
     */
    public void displayAdminCategory(AdminCategory adminCategory) {
        // Set before the request starts, so refreshes and auto-refresh reload this category.
        currentAdminCategory = adminCategory;
        // Cleared until the reply builds a new table, so no stale table is changed in between.
        currentAdminListFactory = null;
        if (adminCategory.urlList != null) {
            SimpleBean sBean = new SimpleBean();
            if (adminCategory.urlListParam != null) {
                if (adminCategory.urlListParam instanceof Map) {
                    Map<String, Object> map = (Map)adminCategory.urlListParam;
                    sBean.setMapObject(map);
                } else if (adminCategory.urlListParam instanceof List) {
                    List<Object> list = (List)adminCategory.urlListParam;
                    sBean.setListObject(list);
                } else {
                    sBean.setString(adminCategory.urlListParam.toString());
                }
            }
            // The request runs in the background; the panel is only changed in
            // AdminListWorker.done.
            new AdminListWorker()
               .setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")+adminCategory.urlList)
               .getEntityAs(SimpleBean.class)
               .doPost(sBean)
               .execute();
        } else {
            // A category without a list URL just clears the table area.
            adminCategoriesPanel.removeAll();
            adminCategoriesPanel.revalidate();
            adminCategoriesPanel.repaint();
        }
    }

    /**
     * Display an admin action.
     * @param adminAction the admin action to display
     */
    public void displayAdminAction(AdminAction adminAction) {
        AdminCategory adminCategory = adminAction.adminCategory;
        currentAdminAction = adminAction;
        // Fresh map and log area for each action; components and text from the previous form are
        // dropped.
        currentParams = new LinkedHashMap<>();
        currentLogArea = new CallbackLogTextArea("");

        if (adminCategory != null) {
            // Categories are compared by identity; a new category turns auto-refresh off and
            // reloads its list, while the same one only gets its selection mode updated.
            if (!adminCategory.equals(currentAdminCategory)) {
                checkBoxAutoRefresh.setSelected(false);
                displayAdminCategory(adminCategory);
            } else if (currentAdminListFactory != null) {
                // set list multi selection flag
                if (adminAction.allowMultiple) {
                    currentAdminListFactory.getTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                } else {
                    currentAdminListFactory.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                }
            }
        } else {
            // An action without a category clears every piece of category state and the table.
            checkBoxAutoRefresh.setSelected(false);
            currentAdminCategory = null;
            currentAdminListFactory = null;
            adminCategoriesPanel.removeAll();
            adminCategoriesPanel.repaint();
        }

        adminActionsPanel.removeAll();
        // Controls are enabled first, then Submit is turned off for actions without a URL.
        btnSubmit.setEnabled(true);
        btnRefresh.setEnabled(true);
        checkBoxAutoRefresh.setEnabled(true);
        if (!SphereStringUtils.hasText(adminAction.urlAction)) {
            btnSubmit.setEnabled(false);
        }
        // Refresh controls are shown only for listed categories; otherwise auto-refresh is also
        // unticked.
        if (adminAction.adminCategory.urlList != null) {
            btnRefresh.setVisible(true);
            checkBoxAutoRefresh.setVisible(true);
        } else {
            btnRefresh.setVisible(false);
            checkBoxAutoRefresh.setVisible(false);
            checkBoxAutoRefresh.setSelected(false);
        }

        // add a scrollable JXTaskPaneContainer
        JScrollPane taskPaneContainerScroll = new JScrollPane();
        taskPaneContainerScroll.setBorder(null);
        JXTaskPaneContainer taskPaneContainer = new JXTaskPaneContainer();
        taskPaneContainer.setBorder(new EmptyBorder(2,2,0,2));
        ((VerticalLayout)taskPaneContainer.getLayout()).setGap(2);
        taskPaneContainerScroll.setViewportView(taskPaneContainer);
        // Task panes stack vertically with 2-pixel gaps inside a scroll pane that fills the action
        // area.
        adminActionsPanel.add(taskPaneContainerScroll, BorderLayout.CENTER);

        // add the action description
        taskPaneContainer.add(
                new TaskPaneFactory()
                    .title("Action")
                    .icon(SphereApp.getIcon("information"))
                    .labelWidth(WIDTH_LABEL_INPUT_OPTION)
                    .collapsed(false)
                    .skipEmpty()
                    .add(null, () -> {
                        // The action label is shown in bold above a separator and the description.
                        JLabel label = new JLabel(adminAction.label);
                        label.setFont(label.getFont().deriveFont(Font.BOLD));
                        return label;
                    })
                    .addSeparator()
                    .add(null, adminAction.description)
                    .createTaskPane());

        // add the action parameters
        if (adminAction.adminActionParams != null && !adminAction.adminActionParams.isEmpty()) {
            // Filling currentParams here is what getParamsValues and the table listener use
            // afterwards.
            TaskPaneFactory parametersFactory = adminAction.initComponents(currentParams);
            taskPaneContainer.add(parametersFactory.createTaskPane());
        }

        // add the log pane, if an action url is defined
        if (SphereStringUtils.hasText(adminAction.urlAction)) {
            // The log pane starts collapsed and AdminWorker.doAfter expands it after a submit;
            // actions without a URL get no log pane.
            currentLogTaskPane = new TaskPaneFactory()
                .collapsed()
                .title("Log")
                .icon(SphereApp.getIcon("application_xp_terminal"))
                .addLogTextArea(null, currentLogArea)
                .createTaskPane();
            taskPaneContainer.add(currentLogTaskPane);
        }

        // update action panel
        adminActionsPanel.revalidate();
        // Revalidating is needed because the panel's children were replaced.
        adminActionsPanel.repaint();
    }

    // log text area that catches special callback keys prefixed by "callback"
    private class CallbackLogTextArea extends LogTextArea {
        CallbackLogTextArea(String text) {
            super(text);
        }
        /**
         * Log area of the displayed action: each reply key "callback::name" writes its value into
         * the field called name and is removed from the bean before the rest is shown; a null map
         * shows nothing.
         */
        void append(SimpleBean sBean, Map<String, String> map) {
            if (map != null) {
                for(Map.Entry<String, String> entry : map.entrySet()) {
                    // Callback keys are matched by prefix, so "callback::offset" targets the
                    // offset field.
                    if (entry.getKey().startsWith("callback::")) {
                        String callbackParam = entry.getKey().substring("callback::".length());
                        Object value = getParamsValues().get(callbackParam);
                        String newValue;
                        // An offset adds to the current field value, so current "100" plus
                        // returned "50" gives "150"; an empty field takes the returned value, and
                        // non-numeric text throws NumberFormatException.
                        if (callbackParam.equals("offset")) {
                            if (value != null && value instanceof String && !((String)value).isEmpty()) {
                                Long offset = Long.valueOf((String)value);
                                Long newOffset = Long.valueOf(entry.getValue());
                                newValue = Long.valueOf(offset + newOffset).toString();
                            } else {
                                newValue = entry.getValue();
                            }
                        } else {
                            newValue = entry.getValue();
                        }
                        // A callback for a parameter with no field is ignored by setParamValue.
                        setParamValue(currentParams.get(callbackParam), newValue);
                        sBean.removeEntry(entry.getKey());
                    }
                }
                // The remaining entries are shown by the plain map display.
                super.append(sBean, map);
            }
        }
        
    }

    // text area for log, catching append stuff and adding a date prefix
    public static class LogTextArea extends JTextArea {
        /**
         * Prefix stamped before each non-blank string line, such as the result labels written by
         * LogWorker.
         */
        private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
        /**
         * Shared inert area that drops all text given to it, for callers that need an area but no
         * output.
         */
        public static final LogTextArea NO_LOG = new LogTextArea("") {
            @Override
            public void insert(String str, int pos) {
            }
            @Override
            public void append(String text) {
            }
            @Override
            public void append(SimpleBean sBean) {
            }
        };

        LogTextArea(String text) {
            super(text);
        }

        public void append(String text) {
            // A null line is shown as "null" rather than failing.
            if (text == null) {
                text = "null";
            }
            // Blank lines get no timestamp, but every call still adds a newline, so blank text
            // leaves an empty line.
            if (! (text.isBlank() || text.isEmpty())) {
                super.append(LocalDateTime.now().format(FORMATTER) + "> ");
            }
            super.append(text);
            super.append("\n");
        }

        /**
         * A one-entry map uses the compact display and any other size the full display, each
         * followed by a newline.
         */
        void append(SimpleBean sBean, Map<String, String> map) {
            if (map != null) {
                if (map.size() == 1) {
                    super.append(SphereUtils.mapSimpleDisplay(map));
                } else {
                    super.append(SphereUtils.mapDisplay(map));
                }
                super.append("\n");
            }
        }

        /**
         * Writes the bean's parts in a fixed order: string, list, map, map list, then pretty JSON;
         * none of them gets a timestamp.
         */
        public void append(SimpleBean sBean) {
            if (sBean == null) {
                super.append("null");
                return;
            }
            if (sBean.getString() != null) {
                // A "base64::" string is decoded as UTF-8 and written back into the bean; text
                // that is not valid Base64 throws IllegalArgumentException.
                if (sBean.getString().startsWith("base64::")) {
                    sBean.setString( sBean.getString().substring("base64::".length()) );
                    try {
                        sBean.setString(new String(Base64.getDecoder().decode(sBean.getString().getBytes()), "UTF-8"));
                    } catch (UnsupportedEncodingException ignored) {}
                }
                super.append(sBean.getString());
                super.append("\n");
            }
            if (sBean.getList() != null) {
                super.append(sBean.getList().toString());
                super.append("\n");
            }
            Map<String, String> map = sBean.getMap();
            // Called through the overridable method, so a CallbackLogTextArea acts on callback
            // keys before the map is shown.
            append(sBean, map);
            if (sBean.getMapList() != null) {
                super.append(SphereUtils.mapListDisplay(sBean.getMapList()));
                super.append("\n");
            }
            // JSON content is appended pretty-printed only when the bean has some.
            if (!sBean.json().isEmpty()) {
                super.append(sBean.json().getJson(true));
                super.append("\n");
            }
        }
    }

    /**
     * Set param value to given component
     * @param component the component to set value to
     * @param value the value to set
     */
    protected void setParamValue(Component component, Object value) {
        // A null component, such as a parameter without a field, is ignored.
        if (component == null) {
            return;
        }
        String stringValue = value != null ? value.toString() : null;
        // Each component kind takes the value its own way: text fields set text, buttons set their
        // action command, combos select a matching item, and checkboxes tick only on "true".
        if (component instanceof JTextComponent) {
            ((JTextComponent)component).setText(stringValue);
        } else if (component instanceof JButton) {
            ((JButton)component).setActionCommand(stringValue);
        } else if (component instanceof JComboBox) {
            // A string that matches no item of a non-editable combo leaves the selection
            // unchanged, which is the case for int choice combos holding ComboItems.
            if (value != null) {
                ((JComboBox)component).setSelectedItem(value);
            }
        } else if (component instanceof JCheckBox) {
            // Only the string "true" ticks the box; a Boolean true value unticks it because it
            // does not equal the string.
            if (value != null) {
                ((JCheckBox)component).setSelected("true".equals(value));
            }
        }
    }

    /**
     * Get params values for the current admin actionParams params.
     * @return params values
     */
    protected Map<String, Object> getParamsValues() {
        // Builds a new map each call, keyed by parameter name in form order, for submission and
        // for callback offsets.
        Map<String, Object> paramsValues = new LinkedHashMap<>();
        if (currentParams == null) {
            return paramsValues;
        }
        for(Map.Entry<String, Component> param : currentParams.entrySet()) {
            // The password is checked before other text components because a password field is
            // also a text component.
            if (param.getValue() instanceof JPasswordField) {
                String passwd = new String(((JPasswordField) param.getValue()).getPassword());
                // The MD5 digest is read as a signed BigInteger and the client salt value is added
                // to it, and the result is sent as hex, so the typed password itself is never put
                // in the map.
                BigInteger passwdMd5 = new BigInteger(DigestUtils.md5(passwd));
                BigInteger checkMd5bi = passwdMd5.add(SphereAccessRights.getInstance().getClientSaltMd5());
                String passMd5Hex = Hex.encodeHexString(checkMd5bi.toByteArray());
                paramsValues.put(param.getKey(), passMd5Hex);
            } else if (param.getValue() instanceof JTextComponent) {
                paramsValues.put(param.getKey(), ((JTextComponent) param.getValue()).getText());
             } else if (param.getValue() instanceof JButton) {
                JButton button = (JButton) param.getValue();
                // File buttons with no chosen file are left out of the map entirely.
                if (!SphereStringUtils.hasText(button.getActionCommand())) {
                    continue;
                }
                List<String> actionCommands = List.of(button.getActionCommand().split("::"));
                if (actionCommands.size() < 2) {
                    continue;
                }
                String value = null;
                // Only the "file" prefix is handled: the file is read and Base64-encoded; a read
                // failure or any other prefix stores null under the key.
                switch (actionCommands.get(0)) {
                    case "file":
                        try {
                            value = Base64.getEncoder().encodeToString(
                                    FileUtils.readFileToByteArray(new File(actionCommands.get(1))));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                }
                paramsValues.put(param.getKey(), value);
            } else if (param.getValue() instanceof JComboBox) {
                String value;
                // Int choice combos submit the item id and string combos the item text; a blank
                // item gives an empty string.
                if (((JComboBox)param.getValue()).getSelectedItem() instanceof ComboItem) {
                    value = ((ComboItem)((JComboBox)param.getValue()).getSelectedItem()).id;
                } else {
                    value = ((JComboBox) param.getValue()).getSelectedItem().toString();
                }
                // Only the part after the last '/' is kept, so "control/pause" is sent as "pause".
                if (value.contains("/")) {
                    value = value.substring(value.lastIndexOf("/")+1);
                }
                paramsValues.put(param.getKey(), value);
            } else if (param.getValue() instanceof JCheckBox) {
                // Checkboxes always submit "true" or "false", including disabled ones with forced
                // defaults.
                paramsValues.put(param.getKey(), ((JCheckBox) param.getValue()).isSelected() ? "true" : "false");
            } else {
                // Any other component kind is submitted as its toString.
                paramsValues.put(param.getKey(), param.getValue().toString());
            }
        }
        return paramsValues;
    }
}
