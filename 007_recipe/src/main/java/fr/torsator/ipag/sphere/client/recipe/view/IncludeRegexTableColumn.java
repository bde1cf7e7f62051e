package fr.torsator.ipag.sphere.client.recipe.view;

import fr.torsator.ipag.sphere.client.recipe.model.Include;

import javafx.scene.control.TableColumn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IncludeRegexTableColumn extends TableColumn<Include, String> {

	private static final Logger LOG = LoggerFactory.getLogger(IncludeRegexTableColumn.class);

	public IncludeRegexTableColumn() {
		// Replaces the default commit handler, so the edited text reaches the item at the edited
		// row only through setRegex.
		this.setOnEditCommit((TableColumn.CellEditEvent<Include, String> event) -> {
			Include i = event.getTableView().getItems().get(
					event.getTablePosition().getRow());
			i.setRegex(event.getNewValue());
		});
	}

}
