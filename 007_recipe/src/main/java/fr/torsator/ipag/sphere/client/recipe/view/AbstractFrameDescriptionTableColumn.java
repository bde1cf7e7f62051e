/*
 * Table column of frame descriptions whose edit-commit handler writes the newly typed text into
 * the edited row's frame.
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
public class AbstractFrameDescriptionTableColumn extends TableColumn<AbstractFrame, String> {

    // Class implementation
    /**
     * Logger
     */
    private final static Logger LOG = LoggerFactory.getLogger(AbstractFrameDescriptionTableColumn.class);

    // Constructor
    public AbstractFrameDescriptionTableColumn() {
        // The committed row index picks the frame out of the table's items list, and this handler
        // replaces the column's default commit handling.
        this.setOnEditCommit(event
                -> event.getTableView().getItems().get(
                        event.getTablePosition().getRow()).setDescription(
                        event.getNewValue()));
    }
}
