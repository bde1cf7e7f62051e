/*
 * Editable, multi-select table of parameters whose names stay unique through the inherited add.
 * Both builder overloads catch IllegalArgumentException, whether it comes from the Parameter
 * constructor or from a duplicate name. They log it as a warning and leave the table unchanged.
 */
package fr.torsator.ipag.sphere.client.recipe.view;

import fr.torsator.ipag.sphere.client.recipe.model.Parameter;

import javafx.scene.control.SelectionMode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

public class ParameterTableView extends IdentifiableTableView<Parameter> implements DomTableView {

	private static final Logger LOG = LoggerFactory.getLogger(ParameterTableView.class);

	public ParameterTableView() {
		this.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		this.setEditable(true);
	}

	public void add(String name, String optional, String defaultValue, String type,
			String description) {
		try {
			Parameter parameter = new Parameter(name, optional, defaultValue, type, description);
			// A name already in the table makes this call throw, and the catch below turns that
			// into a warning.
			this.add(parameter);
		} catch (IllegalArgumentException e) {
			LOG.warn(e.getMessage());
		}
	}

	public void add(Element node) {
		try {
			// Errors from parsing the element are treated the same as a duplicate name.
			this.add(new Parameter(node));
		} catch (IllegalArgumentException e) {
			LOG.warn(e.getMessage());
		}
	}

}
