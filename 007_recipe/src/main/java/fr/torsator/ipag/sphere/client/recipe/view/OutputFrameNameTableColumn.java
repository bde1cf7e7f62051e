/*
 * Makes the committed text of the column set the default name of the OutputFrame in the edited
 * row. Setting onEditCommit replaces the default handler, so only setDefaultName updates the
 * model.
 */
package fr.torsator.ipag.sphere.client.recipe.view;

import fr.torsator.ipag.sphere.client.recipe.model.OutputFrame;

import javafx.scene.control.TableColumn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OutputFrameNameTableColumn extends TableColumn<OutputFrame, String> {

	private static final Logger LOG = LoggerFactory.getLogger(OutputFrameNameTableColumn.class);

	public OutputFrameNameTableColumn() {
		this.setOnEditCommit((TableColumn.CellEditEvent<OutputFrame, String> event) -> {
			OutputFrame i = event.getTableView().getItems().get(
					event.getTablePosition().getRow());
			i.setDefaultName(event.getNewValue());
		});
	}

}
