/*
 * Provides an action that exports table data to a CSV, Excel-style CSV or TSV file through
 * SphereCSV. The caller puts a JTable under "table" and may add raw row maps ("data"), key column
 * names ("table_id", "data_id") and column filters as action values. A save dialog offers the
 * three formats and renames the preset file to match the chosen filter. The rows come from the
 * table or from the data list, narrowed when needed to the data rows that match the selected table
 * rows. Columns are then filtered, and the file is written.
 */
package fr.torsator.ipag.sphere.client.action;

import fr.jmmc.jmcs.gui.action.RegisteredAction;
import fr.torsator.ipag.sphere.client.util.SphereCSV;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.io.FilenameUtils;

/** 
 * A menu action to export a table.
 */
public final class SphereExportTableAction extends RegisteredAction {
    
    /** Serial version UID. */
    private static final long serialVersionUID = 1L;
    
    /* 
     * Action class and action name 
     */
    
    /** Action class name. */
    public static final String className = SphereExportTableAction.class.getName();
    
    /** Action name. */
    public static final String actionName = "sphere_export_table";
    
    /* 
     * Constructor
     */
    
    /** Constructor. */
    public SphereExportTableAction() {
        // Hands the class and action names to the base and sets the label Swing shows for this
        // action.
        super(className, actionName);
        putValue(Action.NAME, "Export table as...");
    }
    
    @Override
    public void actionPerformed(ActionEvent evt) {
        // The action needs a JTable under "table"; otherwise it does nothing.
        if (getValue("table") == null || !(getValue("table") instanceof JTable)) {
            return;
        }
        
        JTable table = (JTable) getValue("table");
        String tableId = getValue("table_id") != null ?
                         (String) getValue("table_id") : null;
        // The caller's list is copied into a new list, so the rows can be gathered without
        // changing the caller's list; the row maps themselves are shared.
        List<Map<String, Object>> data = getValue("data") != null ?
                                         new LinkedList<Map<String, Object>>(
                                             (List<Map<String, Object>>) getValue("data")
                                         ) : null;
        String dataId = getValue("data_id") != null ?
                        (String) getValue("data_id") : null;
        
        // Missing options take defaults: only selected rows, no column filter, base name "export"
        // and format "csv".
        Boolean selectedOnly = getValue("selected_only") != null ?
                               ((Boolean) getValue("selected_only")) : true;
        List<String> columns = getValue("columns") != null ?
                               (List<String>) getValue("columns") : null;
        List<String> excludeColumns = getValue("exclude_columns") != null ?
                                      (List<String>) getValue("exclude_columns") : null;
        String tableType = getValue("table_type") != null ?
                           (String) getValue("table_type") : "export";
        String exportType = getValue("export_type") != null ?
                            (String) getValue("export_type") : "csv";
        
        // "csv" and "excel" both use the ".csv" extension, so after the dialog the two are told
        // apart by the filter's description, not its extension.
        Map <String, FileNameExtensionFilter> fileFilters = new LinkedHashMap<>();
        fileFilters.put("csv", new FileNameExtensionFilter("CSV file", "csv"));
        fileFilters.put("excel", new FileNameExtensionFilter("Excel CSV file", "csv"));
        fileFilters.put("tsv", new FileNameExtensionFilter("TSV file", "tsv"));
        
        JFileChooser fc = new JFileChooser();
        // With the defaults this presets "export.csv".
        File selectedFile = new File(tableType + "." + exportType);
        fc.setSelectedFile(selectedFile);
        // When the user picks another filter, the preset file is renamed to the original base name
        // plus that filter's first extension; for example, choosing TSV turns "export.csv" into
        // "export.tsv". A name typed by the user is replaced the same way.
        fc.addPropertyChangeListener((PropertyChangeEvent event) -> {
            if (event.getPropertyName().equals("fileFilterChanged")) {
                if (fc.getFileFilter() instanceof FileNameExtensionFilter) {
                    String ext = ((FileNameExtensionFilter) fc.getFileFilter()).getExtensions()[0];
                    fc.setSelectedFile(
                        new File(FilenameUtils.getBaseName(selectedFile.getName()) + "." + ext)
                    );
                }
            }
        });
        for (FileFilter filter : fileFilters.values()) {
            fc.addChoosableFileFilter(filter);
        }
        // The filter matching exportType is selected at the start; this is done after the listener
        // is attached, so the preset name follows that filter's extension.
        fc.setFileFilter(fileFilters.get(exportType));

        int confirmSave = fc.showSaveDialog((Component) evt.getSource());
        if (confirmSave != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File csvFile = fc.getSelectedFile();
        // The filter chosen at the moment of saving, not exportType, decides the output format
        // below.
        FileFilter fileFilter = fc.getFileFilter();
        
        SphereCSV csv;
        
        // With only a table, the rows are read from the table itself, limited to the selection
        // when selectedOnly is true.
        if (table != null && data == null) {
            csv = new SphereCSV(table, selectedOnly);
        } else if (table == null && data != null) {
            csv = new SphereCSV(data);
        } else if (table == null) {
            return;
        } else {
            // from now, suppose table != null && data != null
            if (selectedOnly && tableId != null && dataId != null) {
                List<Map<String, Object>> selectedData = new LinkedList<>();
                
                List<Integer> rowIndexes = new LinkedList<>();
                for (int i : table.getSelectedRows()) {
                    rowIndexes.add(i);
                }
                
                for (Integer rowIndex : rowIndexes) {
                    Map<String, Object> rowMatches = new LinkedHashMap<>();
                    // The key is the model value of the selected row in the column whose
                    // identifier is tableId, turned into a String.
                    String tableKey = table.getModel().getValueAt(
                        rowIndex,
                        table.getColumn(tableId).getModelIndex()
                    ).toString();
                    // A data row matches when its dataId value equals that String, so a Long 42
                    // would not match the key "42". All matching rows are added, in selection
                    // order, so one table row can bring in several data rows.
                    List<Map<String, Object>> dataMatch = ListUtils.select(
                        data,
                        (Object dataRow) -> ((Map<String, Object>) dataRow).get(dataId)
                                            .equals(tableKey)
                    );
                    selectedData.addAll(dataMatch);
                }
                
                csv = new SphereCSV(selectedData);
            } else {
                csv = new SphereCSV(data);
            }
        }
        
        // adjust CSV format
        if (fileFilter.getDescription().equals("TSV file")) {
            csv.tsv();
        } else if (fileFilter.getDescription().equals("Excel CSV file")) {
            csv.excel();
        }
        
        // CSV columns
        if ((columns != null && !columns.isEmpty()) || (
                excludeColumns != null && !excludeColumns.isEmpty())
            ) {
            List<Map<String, Object>> csvValues = csv.getValues();
            for (int i = 0; i < csvValues.size(); i++) {
                Map<String, Object> value = csvValues.get(i);
                Map<String, Object> newValue = new LinkedHashMap<>();
                for (Map.Entry<String, Object> v : value.entrySet()) {
                    if (
                        !(columns != null && !columns.contains(v.getKey())) &&
                        !(excludeColumns != null && excludeColumns.contains(v.getKey()))
                    ) {
                        newValue.put(v.getKey(), v.getValue());
                    }
                }
                // Each row is replaced by its filtered copy, and the list is then handed back to
                // the CSV object.
                csvValues.set(i, newValue);
            }
            csv.setValues(csvValues);
        }
        
        // export
        csv.writeCSV(csvFile);
    }
}
