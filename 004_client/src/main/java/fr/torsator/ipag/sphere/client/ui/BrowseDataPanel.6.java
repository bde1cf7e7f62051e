package fr.torsator.ipag.sphere.client.ui;

import fr.torsator.ipag.sphere.client.util.SphereUtils;
import fr.torsator.ipag.sphere.common.util.SphereStringUtils;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import org.apache.commons.lang3.ObjectUtils;

public class BrowseDataPanel extends SpherePanel {

    private JTable tableSelectedFiles = null;


    /**
     * Select a given row from a table
     *
     * @param table The table in which to select the row.
     * @param rowId The row to select.
     * @return If the row was selected or not.
     */
    protected Boolean doSelectRow(JTable table, Integer rowId) {
        // no row under the pointer
        if (rowId < 0) {
            // rowAtPoint gives -1 when the pointer is below the last row.
            return false;
        }

        Object fileId = table.getValueAt(rowId, table.getColumn("ID").getModelIndex());

        if (
                fileId == null
                || "".equals(fileId)
        ) {
            return false;
        }

        // the table must have rows and its first row must hold an ID
        if (
                fileId != null && (
                        (table.getRowCount() == 0)
                        || (table.getRowCount() > 0
                            && table.getValueAt(0, table.getColumn("ID").getModelIndex()) == null))
        ) {
            return false;
        }

        // store the selected IDs
        List<Long> selectedIds = new ArrayList<>();
        for (int i: table.getSelectedRows()) {
            Integer sel = i;
            // Every selected row's ID must parse as a long, or the whole selection fails with
            // NumberFormatException.
            selectedIds.add(new Long(table.getValueAt(sel, table.getColumn("ID").getModelIndex()).toString()));
        }



        String selection = SphereUtils.idListToLabel(selectedIds);
        // The path is the directory and file name joined with "/".
        String filePath = table.getValueAt(rowId, table.getColumn("Directory").getModelIndex()) + "/" + table.getValueAt(rowId, table.getColumn("File name").getModelIndex());
        String fileName = (String) table.getValueAt(rowId, table.getColumn("File name").getModelIndex());
        String fileSize = (String) table.getValueAt(rowId, table.getColumn("Size").getModelIndex());
        Boolean fileExists = table.getValueAt(rowId, table.getColumn("Status").getModelIndex()).toString().equals("exists");
        Boolean fileBad = table.getValueAt(rowId, table.getColumn("Status").getModelIndex()).toString().equals("bad");
        Boolean fileError = table.getValueAt(rowId, table.getColumn("Status").getModelIndex()).toString().equals("error");
        // The extension number decides whether the file is opened as a data cube. For example, "3"
        // parses to 3.0, which is at least 2, so the command becomes "-mecube dir/name".
        // Non-numeric text throws NumberFormatException.
        Double extNb = Double.parseDouble(table.getValueAt(rowId, table.getColumn("Ext. n\u00b0").getModelIndex()).toString());
        Boolean dataCube = extNb >= 2.0;


        // Only a row with a size text fills the actions and menus. Otherwise they are cleared to
        // null or "", so nothing from a previously selected file remains.
        if (SphereStringUtils.hasText(fileSize)) {
            this.getAction("SphereRemoteXLaunchAction").putValue("commandParam", (dataCube ? "-mecube " : "") + filePath);
            this.getAction("SphereFileDownloadAction").putValue("file_id", fileId);
            this.getAction("SphereFileDownloadAction").putValue("file_name", fileName);
            this.getAction("SphereJS9DisplayAction").putValue("file_id", fileId);
            this.getAction("SphereJS9DisplayAction").putValue("file_size", fileSize);
            this.getMenu("fileDetail").findItem("Show FITS details").setActionCommand(filePath);
            this.getMenu("fileDetail").findItem("Show FITS full details").setActionCommand(filePath);
            this.getMenu("selectedFileDetail").findItem("Show FITS details").setActionCommand(filePath);
            this.getMenu("selectedFileDetail").findItem("Show FITS full details").setActionCommand(filePath);
        } else {
            this.getAction("SphereRemoteXLaunchAction").putValue("commandParam", null);
            this.getAction("SphereFileDownloadAction").putValue("file_id", null);
            this.getAction("SphereFileDownloadAction").putValue("file_name", null);
            this.getAction("SphereJS9DisplayAction").putValue("file_id", null);
            this.getAction("SphereJS9DisplayAction").putValue("file_size", null);
            this.getMenu("fileDetail").findItem("Show FITS details").setActionCommand("");
            this.getMenu("fileDetail").findItem("Show FITS full details").setActionCommand("");
            this.getMenu("selectedFileDetail").findItem("Show FITS details").setActionCommand("");
            this.getMenu("selectedFileDetail").findItem("Show FITS full details").setActionCommand("");
        }

        // The selections map is keyed by this panel's identity string, so each panel instance
        // keeps its own entry and several panels can share one action. The action's "selections"
        // value must already be a Map.
        Action selectInputFileAction = this.getAction("SphereSelectInputFileAction");
        ((Map) selectInputFileAction.getValue("selections")).put(ObjectUtils.identityToString(this), selection);

        Action replaceInputFileAction = this.getAction("SphereReplaceInputFileAction");
        ((Map) replaceInputFileAction.getValue("selections")).put(ObjectUtils.identityToString(this), selection);

        Action removeInputFileAction = this.getAction("SphereRemoveInputFileAction");
        ((Map) removeInputFileAction.getValue("selections")).put(ObjectUtils.identityToString(this), selection);

        return true;
    }


    /**
     * The mouse listener for the files tables.
     * A release after a drag is handled like a click.
     */
    protected MouseAdapter filesMouseListener = new MouseAdapter() {

        // Set by mouseDragged and cleared on every release.
        Boolean dragging = false;

        /**
         * Called when the mouse is clicked on the row.
         * If the row cannot be selected, the event is consumed.
         * If the click is a left click, open the detail panel of the selected item.
         * If the click is a right click, show the file menu.
         *
         * @param e A mouse event
         */
        @Override
        public void mouseClicked(MouseEvent e) {

                    JTable table = (JTable) e.getSource();
                    int row = table.rowAtPoint(e.getPoint());

                    // Consuming the event stops a row that cannot be selected from opening details
                    // or a menu.
                    if (!doSelectRow(table, row)) {
                        e.consume();
                        return;
                    }

                    if (SwingUtilities.isLeftMouseButton(e)) displayBrowseDetailFileEvent(e);
                    if (SwingUtilities.isRightMouseButton(e)) {
                        // The right-click menu depends on which table was clicked.
                        if (table.equals(tableSelectedFiles)) {
                            if (getMenu("selectedFileDetail") != null) getMenu("selectedFileDetail").show(e);
                        } else {
                            if (getMenu("fileDetail") != null) getMenu("fileDetail").show(e);
                        }
                    }

        }

        @Override
        public void mouseDragged(MouseEvent e) {
            dragging = true;
            super.mouseDragged(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // A drag ends without a click event, so the release is replayed as a click. This
            // selects the row under the release point. The flag is reset afterwards so a plain
            // release does nothing extra.
            if (dragging) mouseClicked(e);
            dragging = false;
            super.mouseReleased(e);
        }

    };


}
