/*
 * Makes the column's committed text rename the FrameType in the edited row. Setting onEditCommit
 * replaces the default handler, so the change reaches the model only through setName.
 */
package fr.torsator.ipag.sphere.client.recipe.view;

import fr.torsator.ipag.sphere.client.recipe.model.FrameType;

import javafx.scene.control.TableColumn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FrameTypeNameTableColumn extends TableColumn<FrameType, String> {

	private static final Logger LOG = LoggerFactory.getLogger(FrameTypeNameTableColumn.class);

	public FrameTypeNameTableColumn() {
		this.setOnEditCommit((TableColumn.CellEditEvent<FrameType, String> event) -> {
			// Any name check done by setName is not repeated against the table's other rows here.
			FrameType frameType = event.getTableView().getItems().get(
					event.getTablePosition().getRow());
			frameType.setName(event.getNewValue());
		});
	}

}
