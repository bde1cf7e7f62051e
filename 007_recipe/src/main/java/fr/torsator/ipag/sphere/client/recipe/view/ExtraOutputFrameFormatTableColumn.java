/*
 * Table column of output frame formats that copies each committed cell edit into the matching
 * OutputFrame.
 */
package fr.torsator.ipag.sphere.client.recipe.view;

import fr.torsator.ipag.sphere.client.recipe.model.OutputFrame;

import javafx.scene.control.TableColumn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is a TableColumn to contain and display frames.
 *
 */
public class ExtraOutputFrameFormatTableColumn extends TableColumn<OutputFrame, String> {

    // Class implementation
    /**
     * Logger
     */
    private final static Logger LOG = LoggerFactory.getLogger(ExtraOutputFrameFormatTableColumn.class);

    // Constructor
    public ExtraOutputFrameFormatTableColumn() {
        // The commit's row index selects the frame from the items list. Because this replaces the
        // default handler, setFormat is the only place the edit is stored.
        this.setOnEditCommit(
                (TableColumn.CellEditEvent<OutputFrame, String> event)
                -> event.getTableView().getItems().get(
                        event.getTablePosition().getRow()
                ).setFormat(event.getNewValue())
        );
    }
}
