/*
 * Makes the committed text of the column set the optional flag of the Parameter in the edited row.
 * The flag is passed on as the raw String typed in the cell.
 */
package fr.torsator.ipag.sphere.client.recipe.view;

import fr.torsator.ipag.sphere.client.recipe.model.Parameter;

import javafx.scene.control.TableColumn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParameterOptionalTableColumn extends TableColumn<Parameter, String> {

	private static final Logger LOG = LoggerFactory.getLogger(ParameterOptionalTableColumn.class);

	public ParameterOptionalTableColumn() {
		this.setOnEditCommit((TableColumn.CellEditEvent<Parameter, String> event) -> {
			Parameter p = event.getTableView().getItems().get(
					event.getTablePosition().getRow());
			p.setOptional(event.getNewValue());
		});
	}

}
