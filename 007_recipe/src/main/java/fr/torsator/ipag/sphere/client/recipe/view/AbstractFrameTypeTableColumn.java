/*
 * Table column of frame types that pushes each committed cell edit into the edited row's frame.
 */
package fr.torsator.ipag.sphere.client.recipe.view;

import fr.torsator.ipag.sphere.client.recipe.model.AbstractFrame;

import javafx.scene.control.TableColumn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is a TableColumn to contain and display frames.
 *
 */
public class AbstractFrameTypeTableColumn extends TableColumn<AbstractFrame, String> {

    // Class implementation
    /**
     * Logger
     */
    private final static Logger LOG = LoggerFactory.getLogger(AbstractFrameTypeTableColumn.class);

    // Constructor
    public AbstractFrameTypeTableColumn() {
        // The frame is found by the committed row index in the items list, and setFrameType is the
        // only place the edit is stored, since this handler replaces the default one.
        this.setOnEditCommit(
                (TableColumn.CellEditEvent<AbstractFrame, String> event)
                -> event.getTableView().getItems().get(
                        event.getTablePosition().getRow()
                ).setFrameType(event.getNewValue())
        );
    }
}
