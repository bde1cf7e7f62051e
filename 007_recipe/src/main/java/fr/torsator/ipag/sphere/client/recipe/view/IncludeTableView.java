/*
 * Editable, multi-select table of Include rows built from DOM elements. Each element becomes one
 * Include, appended without a duplicate check, and any exception from the Include constructor
 * reaches the caller.
 */
package fr.torsator.ipag.sphere.client.recipe.view;

import fr.torsator.ipag.sphere.client.recipe.model.Include;

import javafx.collections.ObservableList;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableView;

import org.w3c.dom.Element;

public class IncludeTableView extends TableView<Include> implements DomTableView {

	public IncludeTableView() {
		this.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		this.setEditable(true);
	}

	public void add(Element node) {
		ObservableList<Include> data = this.getItems();
		data.add(new Include(node));
	}

}
