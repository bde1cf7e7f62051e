package fr.torsator.ipag.sphere.client.ui;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.Preferences;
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
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;
import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.JXTaskPaneContainer;
import org.jdesktop.swingx.VerticalLayout;

/**
 * Panel that shows the details of one data file. The detail area is rebuilt from scratch on each
 * call to setBrowseDetailPanel.
 */
public class BrowseDataPanel extends SpherePanel {
    
    private JPanel browseFileDetailPanel;
    private JPanel browseFileDetailButtons;
    
    private String currentDisplayId = null;
    
    private JPanel dataFileThumb = null;
    private Long frameTypeId = null;
    
    /**
     * Rebuilds the detail panel from a server response. Each bean is dispatched on getString():
     * "info", "input_process", "attribute_cache", "output_process" or "workspaces". Other values
     * are ignored. Panes appear in response order, except Image Preview, which is always appended
     * last. An empty response leaves an empty container, with the buttons still enabled and
     * currentDisplayId null.
     */
    protected void setBrowseDetailPanel(java.util.List<SimpleBean> response) {
        
        // Reset
        browseFileDetailPanel.removeAll();
        // Cleared so that a response without an "info" bean leaves no stale file id.
        currentDisplayId = null;
        
        // Enable buttons
        for (java.awt.Component c : browseFileDetailButtons.getComponents()) {
            // Only JButtons are re-enabled; other components in the button bar keep their state.
            if (c instanceof JButton) {
                c.setEnabled(true);
            }
        }
        
        // Task pane container
        JScrollPane taskPaneContainerScroll = new JScrollPane();
        taskPaneContainerScroll.setBorder(null);
        
        JXTaskPaneContainer taskPaneContainer = new JXTaskPaneContainer();
        taskPaneContainer.setBorder(new EmptyBorder(2, 2, 0, 2));
        ((VerticalLayout) taskPaneContainer.getLayout()).setGap(2);
        
        taskPaneContainerScroll.setViewportView(taskPaneContainer);
        
        browseFileDetailPanel.add(taskPaneContainerScroll, BorderLayout.CENTER);
        
        // Mouse listener for process tables
        MouseListener processMouseListener = new MouseAdapter() {
            
            @Override
            public void mouseClicked(MouseEvent e) {
                
                JTable table = (JTable) e.getSource();
                
                // Input and output process tables share this listener, so both must define an "ID"
                // column. getColumn throws IllegalArgumentException otherwise.
                Object processId = table.getValueAt(table.rowAtPoint(e.getPoint()), table.getColumn("ID").getModelIndex());
                // The id is stored on the action before branching, so the context menu and the
                // double-click both act on the clicked row.
                getAction("SphereProcessDetailAction").putValue("process_id", processId);
                
                if (SwingUtilities.isRightMouseButton(e)) {
                    getMenu("processDetail").show(e);
                    
                } else if (e.getClickCount() == 2) {
                    // The action is invoked with a null event; it relies only on the stored
                    // "process_id".
                    getAction("SphereProcessDetailAction").actionPerformed(null);
                }
                
            }
        };
        
        // TaskPane for the thumb (filled later by the thumb worker)
        JXTaskPane dataFileThumbTaskPane = null;
        
        // Build a taskPane for each result type
        for (SimpleBean sBean : response) {
            
            // General infos for the data file
            if (sBean.getString().equals("info")) {
                
                // Save current data file ID
                currentDisplayId = (String) sBean.getMap().get("id");
                // Points the display action at the file now shown.
                getAction("SphereJS9DisplayAction").putValue("file_id", currentDisplayId);
                
                // Number of times this file has been used
                Integer nbPprocess = 0;
                // A missing "processnb" counts as 0. A non-numeric value makes Integer.valueOf
                // throw NumberFormatException.
                if (sBean.getMap().get("processnb") != null) {
                    nbPprocess = Integer.valueOf((String) sBean.getMap().get("processnb"));
                }
                
                // Both labels stay empty unless data_table is exactly "raw" or "reduced".
                String dateLabel = "";
                String dataIdLabel = "";
                if (sBean.getMap().get("data_table") != null) {
                    
                    if (((String) sBean.getMap().get("data_table")).equals("raw")) {
                        dateLabel = "Observation date";
                        dataIdLabel = "Raw data ID";
                        
                    } else if (((String) sBean.getMap().get("data_table")).equals("reduced")) {
                        dateLabel = "Process date";
                        dataIdLabel = "Reduced data ID";
                    }
                }
                
                // A new thumb panel replaces the field before the worker is started, so the worker
                // fills the panel that belongs to this file.
                dataFileThumb = new JPanel();
                dataFileThumb.setBorder(new EmptyBorder(0, 0, 0, 0));
                
                SimpleBean tBean = new SimpleBean();
                tBean.setString((String) sBean.getMap().get("id"));
                
                // Posts the file id (the bean string) to the server's thumb endpoint and reads the
                // reply as a stream.
                new BrowseFileThumbWorker().setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/data/thumb_file_data") //
                        .acceptMultipart() //
                        .getEntityAs(InputStream.class) //
                        .doPost(tBean) //
                        .execute();
                
                // Prefers the display name, then the email. User stays null when neither has text.
                String user = null;
                if (SphereStringUtils.hasText((String) sBean.getMap().get("user_display"))) {
                    user = (String) sBean.getMap().get("user_display");
                    
                } else if (SphereStringUtils.hasText((String) sBean.getMap().get("user_email"))) {
                    user = (String) sBean.getMap().get("user_email");
                }
                
                String archiveLabel = "";
                // A missing "storage" value is not "default", so it also takes this branch.
                if (!"default".equals(sBean.getMap().get("storage"))) {
                    
                    archiveLabel = "Archived in " + (String) sBean.getMap().get("storage_type") + " storage " + (String) sBean.getMap().get("storage");
                    
                    // The substorage number is appended only above 1. For example, "3" gives "
                    // n°3", while "1" adds nothing.
                    if (sBean.getMap().get("substorage") != null && //
                            Integer.valueOf((String) sBean.getMap().get("substorage")) > 1) {
                        archiveLabel += " n\u00b0" + (String) sBean.getMap().get("substorage");
                    }
                    
                    archiveLabel += ", method " + (String) sBean.getMap().get("archive_state") + //
                            ", on " + (String) sBean.getMap().get("archive_date");
                }
                
                String compressionLabel = (String) sBean.getMap().get("compression");
                // An empty value and "none" are both treated as no compression.
                if ("".equals(compressionLabel) || "none".equals(compressionLabel)) {
                    compressionLabel = null;
                }
                
                // Rows are shown in the order they are added here.
                TaskPaneFactory infoTaskPaneFactory = new TaskPaneFactory() //
                        .title("Info") //
                        .icon(SphereApp.getIcon("information")) //
                        .labelWidth(150) //
                        .collapsed(false) //
                        .skipEmpty() //
                        .defaultRegion() //
                        .add("File ID", new JLabel((String) sBean.getMap().get("id"))) //
                        .add(dataIdLabel, new JLabel((String) sBean.getMap().get("data_id"))) //
                        .add("Filename", new JLabel((String) sBean.getMap().get("filename"))) //
                        .add("File size", new JLabel(SphereUtils.humanReadableFileSize((String) sBean.getMap().get("size")))) //
                        .add("Directory", new JLabel((String) sBean.getMap().get("directory"))) //
                        .add("File creation date", new JLabel((String) sBean.getMap().get("file_date"))) //
                        .add("Standard", "true".equals(sBean.getMap().get("is_standard")) ? "This is a standard reduction" : "") //
                        .add("Archive", archiveLabel) //
                        .addSeparator() //
                        .add("Data type", TaskPaneFactory.iconLabelFactory((String) sBean.getMap().get("data_type"))) //
                        .add("Raw / reduced", TaskPaneFactory.iconLabelFactory((String) sBean.getMap().get("data_table"))) //
                        .add("Observation night", new JLabel((String) sBean.getMap().get("obs_night")));
                
                // Observation date takes only sense for reduced data
                if ("reduced".equals(sBean.getMap().get("data_table"))) {
                    infoTaskPaneFactory //
                            .add("Observation date", new JLabel((String) sBean.getMap().get("data_date_obs")));
                }
                
                infoTaskPaneFactory //
                        .add(dateLabel, new JLabel((String) sBean.getMap().get("data_date"))) //
                        .add("Observation ID", ((sBean.getMap().get("obs_id") != null) ? new JLabel((String) sBean.getMap().get("obs_id")) : null)) //
                        .add("Frame type", new JLabel((String) sBean.getMap().get("frame_type"))) //
                        .add("FITS extensions", new JLabel((String) sBean.getMap().get("extnb"))) //
                        .add("Processed", new JLabel((String) sBean.getMap().get("processnb") + " time" + (nbPprocess > 1 ? "s" : ""))) //
                        .add("Status", TaskPaneFactory.iconLabelFactory((String) sBean.getMap().get("status"))) //
                        .add("Compression", TaskPaneFactory.iconLabelFactory(compressionLabel)) //
                        .add("Reduction state", new JLabel((String) sBean.getMap().get("reduction_state"))) //
                        .add("User", new JLabel(user));
                
                // Info labels that the modify and clone handlers receive. Keys match those of
                // updateFields, so the two maps pair up by key. Each lookup must find a row added
                // above, and each row must hold a JLabel for the cast.
                Map<String, java.awt.Component> infoFields = new LinkedHashMap<String, java.awt.Component>();
                infoFields.put("filename", (JLabel) infoTaskPaneFactory.findData("Filename").getInfo());
                infoFields.put("directory", (JLabel) infoTaskPaneFactory.findData("Directory").getInfo());
                infoFields.put("data_type", (JLabel) infoTaskPaneFactory.findData("Data type").getInfo());
                infoFields.put("data_date", (JLabel) infoTaskPaneFactory.findData(dateLabel).getInfo());
                infoFields.put("frame_type", (JLabel) infoTaskPaneFactory.findData("Frame type").getInfo());
                infoFields.put("file_status", (JLabel) infoTaskPaneFactory.findData("Status").getInfo());
                infoFields.put("file_compression", (JLabel) infoTaskPaneFactory.findData("Compression").getInfo());
                infoFields.put("user", (JLabel) infoTaskPaneFactory.findData("User").getInfo());
                
                // Editable fields for the admin pane
                Map<String, java.awt.Component> updateFields = new LinkedHashMap<String, java.awt.Component>();
                
                // Preferred, minimum and maximum are all set so the field stays exactly 450x26 in
                // any layout.
                updateFields.put("filename", new JTextField((String) sBean.getMap().get("filename")));
                updateFields.get("filename").setPreferredSize(new Dimension(450, 26));
                updateFields.get("filename").setMinimumSize(new Dimension(450, 26));
                updateFields.get("filename").setMaximumSize(new Dimension(450, 26));
                
                updateFields.put("data_type", new SphereComboBox("data_update_data_type", false) //
                        .setWidth(150) //
                        .setDefaultItem((String) sBean.getMap().get("data_type")) //
                        .setAutoIcon() //
                        .populate());
                
                // Same fixed-size rule as the filename field, at 150 px.
                updateFields.put("data_date", new JTextField((String) sBean.getMap().get("data_date")));
                updateFields.get("data_date").setPreferredSize(new Dimension(150, 26));
                updateFields.get("data_date").setMinimumSize(new Dimension(150, 26));
                updateFields.get("data_date").setMaximumSize(new Dimension(150, 26));
                // A right click opens the "updateDate" menu, which receives this field as its
                // "textField" property.
                updateFields.get("data_date").addMouseListener(new MouseAdapter() {
                    
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        
                        JTextField field = (JTextField) e.getSource();
                        
                        if (SwingUtilities.isRightMouseButton(e)) {
                            getMenu("updateDate").setProperty("textField", field);
                            getMenu("updateDate").show(e);
                        }
                    }
                });
                
                // Local value taken from this bean. It is null when blank, and a non-numeric value
                // throws NumberFormatException.
                Long frameTypeId = (SphereStringUtils.hasText((String) sBean.getMap().get("frame_type_id"))) ? Long.valueOf((String) sBean.getMap().get("frame_type_id")) : null;
                updateFields.put("frame_type", new SphereComboBox("data_update_frame_type", true) //
                        .setDefaultItem(frameTypeId, (String) sBean.getMap().get("frame_type")));
                
                updateFields.put("file_status", new SphereComboBox("data_update_file_status", false) //
                        .setWidth(120) //
                        .setDefaultItem((String) sBean.getMap().get("status")) //
                        .setAutoIcon() //
                        .populate());
                
                // Same parsing rule as frame_type_id.
                Long userId = (SphereStringUtils.hasText((String) sBean.getMap().get("user_id"))) ? Long.valueOf((String) sBean.getMap().get("user_id")) : null;
                updateFields.put("user", new SphereComboBox("data_update_user", true) //
                        .setDefaultItem(userId, user) //
                        .populate());
                
                // Collapsed by default. It is added to the container only when the access check
                // further down passes.
                TaskPaneFactory updateInfoTaskPaneFactory = new TaskPaneFactory() //
                        .title("Admin") //
                        .icon(SphereApp.getIcon("database_edit")) //
                        .labelWidth(150) //
                        .collapsed(true) //
                        .skipEmpty() //
                        .defaultRegion() //
                        .add("Filename", updateFields.get("filename")) //
                        .add("Data type", updateFields.get("data_type")) //
                        .add(dateLabel, updateFields.get("data_date")) //
                        .add("Frame type", updateFields.get("frame_type")) //
                        .add("Status", updateFields.get("file_status")) //
                        .add("User", updateFields.get("user"));
                        
                // Pre-seeding with null fixes the display order of these keywords. Server values
                // fill them in place, and any other keywords follow in arrival order. Seeds that
                // stay null are skipped when rendering.
                Map<String, String> additionalInfos = new LinkedHashMap<String, String>();
                additionalInfos.put("OBJECT", null);
                additionalInfos.put("TARGET ID", null);
                additionalInfos.put("EXPTIME", null);
                additionalInfos.put("ESO DET SEQ1 DIT", null);
                additionalInfos.put("ESO INS COMB IFLT", null);
                additionalInfos.put("ESO INS2 COMB IFS", null);
                additionalInfos.put("ESO INS COMB ICOR", null);
                additionalInfos.put("ESO INS4 COMB IND", null);
                additionalInfos.put("ESO INS4 FILT2 NAME", null);
                additionalInfos.put("ESO INS3 OPTI5 NAME", null);
                additionalInfos.put("ESO INS3 OPTI6 NAME", null);
                additionalInfos.put("ESO DET READ CURNAME", null);
                additionalInfos.put("ESO DPR TYPE", null);
                additionalInfos.put("ESO DPR TECH", null);
                additionalInfos.put("ESO PRO TECH", null);
                additionalInfos.put("ESO OBS PROG ID", null);
                additionalInfos.put("ESO OBS PI-COI NAME", null);
                
                // Keyword entries have the form "__KWD__<keyword>" or
                // "__KWD__<prefix>::<keyword>". For example, "__KWD__all::EXPTIME" splits into
                // ["all", "EXPTIME"].
                for (Map.Entry<String, String> entry : sBean.getMap().entrySet()) {
                    
                    // Only FITS keyword entries are kept
                    if (!entry.getKey().startsWith("__KWD__")) {
                        continue;
                    }
                    
                    if (entry.getKey().contains("::")) {
                        
                        String[] infoSplit = entry.getKey().substring("__KWD__".length()).split("::");
                        
                        String frameType = null;
                        // The frame type prefix is the text before the first "_", so "A_B" gives
                        // "A". The value is expected to contain "_"; without one, substring throws
                        // StringIndexOutOfBoundsException.
                        if (sBean.getMap().get("frame_type") != null) {
                            frameType = ((String) sBean.getMap().get("frame_type")).substring(0, //
                                    ((String) sBean.getMap().get("frame_type")).indexOf("_"));
                        }
                        
                        // Discard OPEN filter values
                        if ("ESO INS4 FILT2 NAME".equals(infoSplit[1]) && entry.getValue() != null && //
                                entry.getValue().contains("OPEN")) {
                            continue;
                        }
                        
                        // "all" entries are always kept; prefixed ones only when the prefix
                        // matches this file's frame type. A later entry for the same keyword
                        // overwrites an earlier one.
                        if (infoSplit[0].equals("all") || infoSplit[0].equals(frameType)) {
                            additionalInfos.put(infoSplit[1], entry.getValue());
                        }
                        
                    } else {
                        
                        // Unprefixed keywords are kept for every frame type.
                        String keyword = entry.getKey().substring("__KWD__".length());
                        additionalInfos.put(keyword, entry.getValue());
                    }
                }
                
                // If we have additional infos, add them to the info pane
                if (!additionalInfos.isEmpty()) {
                    
                    infoTaskPaneFactory.addSeparator();
                    infoTaskPaneFactory.add("Specific FITS Keywords", "\u00A0");
                    
                    for (Map.Entry<String, String> entry : additionalInfos.entrySet()) {
                        
                        String kwValue = entry.getValue();
                        // Skips seeded keywords that the server did not send, plus those with
                        // blank values.
                        if (!SphereStringUtils.hasText(entry.getValue())) {
                            continue;
                        }
                        
                        // Remove unwanted ' on some values
                        if (kwValue.indexOf("'") == 0) {
                            kwValue = kwValue.replace("'", "");
                        }
                        
                        kwValue = kwValue.trim();
                        infoTaskPaneFactory.add(entry.getKey(), kwValue);
                    }
                }
                
                // The info pane goes first, so the admin pane always appears below it.
                taskPaneContainer.add(infoTaskPaneFactory.createTaskPane());
                
                // Add Admin panel only for users allowed to update or delete, or for the owner
                if (SphereAccessRights.getInstance().hasAccessRight("data", SphereAccessRights.AccessRight.update) || //
                        SphereAccessRights.getInstance().hasAccessRight("data", SphereAccessRights.AccessRight.delete) || //
                        SphereAccessRights.getInstance().getLoggedUser().equals(sBean.getMap().get("user_login"))) {
                    
                    List<Object> adminButtons = new LinkedList<Object>();
                    
                    if (SphereAccessRights.getInstance().hasAccessRight("data", SphereAccessRights.AccessRight.update)) {
                        
                        JButton btnModifyData = new JButton("Modify data");
                        btnModifyData.setIcon(SphereApp.getIcon("database_edit"));
                        btnModifyData.setActionCommand("update_display");
                        // setParams copies this file's values into the listener and returns it, so
                        // the listener can be built and registered in one expression.
                        btnModifyData.addActionListener(new ActionListener() {
                            
                            String fileId;
                            Map<String, java.awt.Component> infoFields;
                            Map<String, java.awt.Component> updateFields;
                            Integer nbProcess;
                            
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                
                                // Confirmation if processed
                                if (nbProcess > 0) {
                                    
                                    String message = "Are you sure you want to modify this file?";
                                    message += "\r\nIt is used by " + nbProcess + (nbProcess > 1 ? " processes" : " process");
                                    message += ", which can be" + "rendered inconsitent by the modification.";
                                    
                                    if (JOptionPane.showConfirmDialog(null, message, "Modify data file", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.CANCEL_OPTION) {
                                        return;
                                    }
                                }
                                
                                // Now modify data
                                launchUpdateData(fileId, infoFields, updateFields);
                            }
                            
                            public ActionListener setParams(String fileId, Map<String, java.awt.Component> infoFields, Map<String, java.awt.Component> updateFields, Integer nbProcess) {
                                
                                this.fileId = fileId;
                                this.infoFields = infoFields;
                                this.updateFields = updateFields;
                                this.nbProcess = nbProcess;
                                
                                return this;
                            }
                            
                        }.setParams((String) sBean.getMap().get("id"), infoFields, updateFields, nbPprocess));
                        adminButtons.add(btnModifyData);
                        
                        // Add clone button (only with the update right)
                        JButton btnCloneData = new JButton("Clone data");
                        btnCloneData.setIcon(SphereApp.getIcon("database_add"));
                        btnCloneData.setActionCommand("update_display");
                        btnCloneData.addActionListener(new ActionListener() {
                            
                            String fileId;
                            Map<String, java.awt.Component> infoFields;
                            Map<String, java.awt.Component> updateFields;
                            Integer nbProcess;
                            
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                launchCloneData(fileId, infoFields, updateFields);
                            }
                            
                            public ActionListener setParams(String fileId, Map<String, java.awt.Component> infoFields, Map<String, java.awt.Component> updateFields, Integer nbProcess) {
                                
                                this.fileId = fileId;
                                this.infoFields = infoFields;
                                this.updateFields = updateFields;
                                this.nbProcess = nbProcess;
                                
                                return this;
                            }
                            
                        }.setParams((String) sBean.getMap().get("id"), infoFields, updateFields, nbPprocess));
                        adminButtons.add(btnCloneData);
                    }
                    
                    // Delete requires the delete right or ownership of the file.
                    if (SphereAccessRights.getInstance().hasAccessRight("data", SphereAccessRights.AccessRight.delete) || //
                            SphereAccessRights.getInstance().getLoggedUser().equals(sBean.getMap().get("user_login"))) {
                        
                        JButton btnDeleteData = new JButton("Delete data");
                        btnDeleteData.setIcon(SphereApp.getIcon("delete"));
                        btnDeleteData.setActionCommand("update_display");
                        
                        // A processed file keeps a visible but disabled delete button, with the
                        // reason in its tooltip. The re-enable loop at the top only touches the
                        // button bar, not these buttons.
                        if (nbPprocess > 0) {
                            btnDeleteData.setToolTipText("Cannot delete a data already processed.");
                            btnDeleteData.setEnabled(false);
                        }
                        
                        btnDeleteData.addActionListener(new ActionListener() {
                            
                            String fileId;
                            
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                
                                // Deletion runs only on OK. Cancel and closing the dialog both
                                // leave the file untouched.
                                if (JOptionPane.showConfirmDialog(null, //
                                        "Are you sure you want to delete this file?\r\nThis action CANNOT be undone.", //
                                        "Delete data file", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION) {
                                    
                                    launchDeleteData(fileId);
                                }
                            }
                            
                            public ActionListener setParams(String fileId) {
                                this.fileId = fileId;
                                return this;
                            }
                            
                        }.setParams((String) sBean.getMap().get("id")));
                        
                        adminButtons.add(btnDeleteData);
                    }
                    
                    // Admin buttons form the last row, with an empty label, under a separator.
                    updateInfoTaskPaneFactory.addSeparator().add("", adminButtons);
                    taskPaneContainer.add(updateInfoTaskPaneFactory.createTaskPane());
                }
                
                // image preview panel
                dataFileThumbTaskPane = new TaskPaneFactory() //
                        .title("Image Preview") //
                        .icon(SphereApp.getIcon("image")) //
                        .labelWidth(0) //
                        .collapsed(false) //
                        .skipEmpty() //
                        .add(null, dataFileThumb) //
                        .createTaskPane();
                
            } else if (sBean.getString().equals("input_process")) {
                
                // A null or empty list adds no pane.
                if (sBean.getMapList() != null && sBean.getMapList().size() > 0) {
                    
                    // Uses the same columns and click listener as the output table, which the
                    // shared listener's "ID" lookup relies on.
                    taskPaneContainer.add(new TaskPaneFactory() //
                            .title("Input of recipe processes") //
                            .icon(SphereApp.getIcon("server_go")) //
                            .addScrollTable(null, //
                                    new TableFactory() //
                                            .column("ID", "id", "-60,+100,60", TableFactory.ColumnType.INTEGER) //
                                            .column("Recipe", "name", "-100,150") //
                                            .column("Version", "version", "-10,+200,90", TableFactory.ColumnType.SMART) //
                                            .column("Status", "status", "=45", "sphere icon", "center") //
                                            .column("Observation date", "obs_date", "=0") //
                                            .column("Obs. night", "obs_night", "-10,+90,90") //
                                            .column("Process date", "start_time", "-10,+120,120", "datetimemn") //
                                            .column("Standard", "is_standard", "=45", "sphere icon", "center") //
                                            .addMouseListener(processMouseListener) //
                                            .tableDisplayLines(0, 10) //
                                            .setData(sBean.getMapList()) //
                                            .createScrollTable()) //
                            .createTaskPane());
                }
                
            } else if (sBean.getString().equals("attribute_cache")) {
                
                if (sBean.getMapList() != null && sBean.getMapList().size() > 0) {
                    
                    // Collapsed by default, unlike the process tables.
                    taskPaneContainer.add(new TaskPaneFactory() //
                            .title("Attribute cache") //
                            .icon(SphereApp.getIcon("table_go")) //
                            .collapsed(true) //
                            .addScrollTable(null, //
                                    new TableFactory() //
                                            .column("Attribute", "attribute", "-60,+150,150", "camel_case") //
                                            .column("Value", "value", "-100,150") //
                                            .tableDisplayLines(0, 10) //
                                            .setData(sBean.getMapList()) //
                                            .createScrollTable()) //
                            .createTaskPane());
                }
                
            } else if (sBean.getString().equals("output_process")) {
                
                if (sBean.getMapList() != null && sBean.getMapList().size() > 0) {
                    
                    taskPaneContainer.add(new TaskPaneFactory() //
                            .title("Output of recipe processes") //
                            .icon(SphereApp.getIcon("server_database")) //
                            .addScrollTable(null, //
                                    new TableFactory() //
                                            .column("ID", "id", "-60,+100,60", TableFactory.ColumnType.INTEGER) //
                                            .column("Recipe", "name", "-100,150") //
                                            .column("Version", "version", "-10,+200,90", TableFactory.ColumnType.SMART) //
                                            .column("Status", "status", "=45", "sphere icon", "center") //
                                            .column("Observation date", "obs_date", "=0") //
                                            .column("Obs. night", "obs_night", "-10,+90,90") //
                                            .column("Process date", "start_time", "-10,+120,120", "datetimemn") //
                                            .column("Standard", "is_standard", "=45", "sphere icon", "center") //
                                            .addMouseListener(processMouseListener) //
                                            .tableDisplayLines(0, 10) //
                                            .setData(sBean.getMapList()) //
                                            .createScrollTable()) //
                            .createTaskPane());
                }
                
            } else if (sBean.getString().equals("workspaces")) {
                
                if (sBean.getMapList() != null && sBean.getMapList().size() > 0) {
                    
                    JScrollPane workspaceScrollTable = new JScrollPane();
                    // Columns have no data keys, so rows are added by hand below. The row array
                    // order must match this column order.
                    JTable workspaceTable = new TableFactory() //
                            .column("ID", null, "-10,+70", TableFactory.ColumnType.LONG) //
                            .column("Name", null, "-50,150") //
                            .column("Date", null, "-50,+90,90", "date") //
                            .column("", null, "=16", "sphere icon", "center") //
                            .column("User", null, "-50,150") //
                            .column("Comments", null, "-10,50") //
                            .tableDisplayLines(0, 10) //
                            .initScrollTable(workspaceScrollTable) //
                            .createTable();
                    
                    taskPaneContainer.add(new TaskPaneFactory() //
                            .title("Workspaces containing this data") //
                            .icon(SphereApp.getIcon("package_green")) //
                            .addScrollTable(null, workspaceScrollTable) //
                            .createTaskPane());
                    
                    // A DefaultTableModel is expected here, since rows are appended directly to
                    // it.
                    DefaultTableModel model = (DefaultTableModel) workspaceTable.getModel();
                    
                    for (HashMap<String, String> m : sBean.getMapList()) {
                        
                        // Falls back to the email only when the display name is absent, not when
                        // it is blank.
                        String userDisplay = (m.get("user_display") != null) ? m.get("user_display") : m.get("user_email");
                        Integer sharedSize = (m.get("shared_user_nb") != null) ? Integer.valueOf(m.get("shared_user_nb")) : 0;
                        
                        String sharedIcon = "";
                        
                        // If not owner
                        if (!SphereAccessRights.getInstance().getLoggedUser().equals(m.get("user_login"))) {
                            
                            // For a workspace shared with admin
                            if ("true".equals(m.get("admin"))) {
                                sharedIcon = "user_admin";
                                
                            } else {
                                sharedIcon = "group_link";
                            }
                            
                        } else if (sharedSize > 0) {
                            sharedIcon = "group";
                        }
                        
                        // Values stay strings, including the id.
                        model.addRow(new String[] { //
                                m.get("id"), //
                                        m.get("name"), //
                                        m.get("creation_date"), //
                                        sharedIcon, //
                                        userDisplay, //
                                        m.get("comments") //
                                });
                        
                    }
                    
                    // Enforce table size
                    int tHeight = 22 + workspaceTable.getRowHeight() * Math.min(10, model.getRowCount());
                    // A zero minimum and an unbounded maximum width let the table stretch
                    // horizontally while its height stays fixed.
                    workspaceScrollTable.setMinimumSize(new Dimension(0, 0));
                    workspaceScrollTable.setMaximumSize(new Dimension(Integer.MAX_VALUE, tHeight));
                    workspaceScrollTable.setPreferredSize(new Dimension(0, tHeight));
                    
                }
            }
        }
        
        // Add the image preview panel at the end
        if (dataFileThumbTaskPane != null) {
            // Null when the response had no "info" bean, so no preview pane is shown.
            taskPaneContainer.add(dataFileThumbTaskPane);
        }
        
        // Needed after removeAll and add so the layout picks up the new children.
        browseFileDetailPanel.revalidate();
    }

}
