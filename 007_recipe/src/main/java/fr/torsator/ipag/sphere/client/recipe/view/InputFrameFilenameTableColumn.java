/*
 * Makes the committed text of the column set the filename parameter of the InputFrame in the
 * edited row. Setting onEditCommit replaces the default handler, so only setFilenameParameter
 * updates the model.
 */
package fr.torsator.ipag.sphere.client.recipe.view;

import fr.torsator.ipag.sphere.client.recipe.model.InputFrame;

import javafx.scene.control.TableColumn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InputFrameFilenameTableColumn extends TableColumn<InputFrame, String> {

	private static final Logger LOG = LoggerFactory.getLogger(InputFrameFilenameTableColumn.class);

	public InputFrameFilenameTableColumn() {
		this.setOnEditCommit((TableColumn.CellEditEvent<InputFrame, String> event) -> {
			InputFrame i = event.getTableView().getItems().get(
					event.getTablePosition().getRow());
			i.setFilenameParameter(event.getNewValue());
		});
	}

}
