/*
 * Makes the committed text of the column set the min of the InputFrame in the edited row. The
 * value arrives as a String; no conversion happens here before setMin.
 */
package fr.torsator.ipag.sphere.client.recipe.view;

import fr.torsator.ipag.sphere.client.recipe.model.InputFrame;

import javafx.scene.control.TableColumn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InputFrameMinTableColumn extends TableColumn<InputFrame, String> {

	private static final Logger LOG = LoggerFactory.getLogger(InputFrameMinTableColumn.class);

	public InputFrameMinTableColumn() {
		this.setOnEditCommit((TableColumn.CellEditEvent<InputFrame, String> event) -> {
			InputFrame i = event.getTableView().getItems().get(
					event.getTablePosition().getRow());
			i.setMin(event.getNewValue());
		});
	}

}
