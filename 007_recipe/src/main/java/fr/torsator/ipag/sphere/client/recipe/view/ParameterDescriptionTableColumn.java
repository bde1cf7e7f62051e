/*
 * Makes the committed text of the column set the description of the Parameter in the edited row.
 * Setting onEditCommit replaces the default handler, so only setDescription updates the model.
 */
package fr.torsator.ipag.sphere.client.recipe.view;

import fr.torsator.ipag.sphere.client.recipe.model.Parameter;

import javafx.scene.control.TableColumn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParameterDescriptionTableColumn extends TableColumn<Parameter, String> {

	private static final Logger LOG = LoggerFactory.getLogger(ParameterDescriptionTableColumn.class);

	public ParameterDescriptionTableColumn() {
		this.setOnEditCommit((TableColumn.CellEditEvent<Parameter, String> event) -> {
			Parameter p = event.getTableView().getItems().get(
					event.getTablePosition().getRow());
			p.setDescription(event.getNewValue());
		});
	}

}
