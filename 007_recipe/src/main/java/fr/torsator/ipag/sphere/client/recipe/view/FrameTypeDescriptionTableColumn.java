/*
 * Makes the column's edited text update the description of the FrameType in the edited row.
 * Setting onEditCommit replaces the column's default commit handler, so the new value reaches the
 * model only through setDescription.
 */
package fr.torsator.ipag.sphere.client.recipe.view;

import fr.torsator.ipag.sphere.client.recipe.model.FrameType;

import javafx.scene.control.TableColumn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FrameTypeDescriptionTableColumn extends TableColumn<FrameType, String> {

	private static final Logger LOG = LoggerFactory.getLogger(FrameTypeDescriptionTableColumn.class);

	public FrameTypeDescriptionTableColumn() {
		this.setOnEditCommit((TableColumn.CellEditEvent<FrameType, String> event) -> {
			// The row index of the edit position picks the FrameType out of the table's own item
			// list.
			FrameType frameType = event.getTableView().getItems().get(
					event.getTablePosition().getRow());
			frameType.setDescription(event.getNewValue());
		});
	}

}
