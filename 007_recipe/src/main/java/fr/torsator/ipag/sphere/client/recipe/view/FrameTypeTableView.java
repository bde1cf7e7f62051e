/*
 * Editable, multi-select table of frame types. Rows can be added from a name and a description,
 * from a FrameType, or from a DOM element. The string and element overloads both route through
 * add(FrameType), which rejects a frame type whose name is already in the table.
 */
package fr.torsator.ipag.sphere.client.recipe.view;

import fr.torsator.ipag.sphere.client.recipe.model.FrameType;

import javafx.collections.ObservableList;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

public class FrameTypeTableView extends TableView<FrameType> implements DomTableView {

	private static final Logger LOG = LoggerFactory.getLogger(FrameTypeTableView.class);

	public FrameTypeTableView() {
		this.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		this.setEditable(true);
	}


	public void edit(int i, TableColumn<FrameType, ?> tc) {
		super.edit(i, tc);
	}

	public void add(String frameTypeName, String frameTypeDescription) {
		try {
			FrameType frameType = new FrameType(frameTypeName, frameTypeDescription);
			// A duplicate name thrown here is caught below together with constructor errors, so
			// the row is not added and only a warning is logged.
			this.add(frameType);
		} catch (IllegalArgumentException e) {
			LOG.warn(e.getMessage());
		}
	}

	public void add(FrameType frameType) {
		ObservableList<FrameType> data = this.getItems();
		for (FrameType f: data) {
			// Names are compared exactly with equals, so names differing only in case count as
			// different.
			if (f.getName().equals(frameType.getName()))
				throw new IllegalArgumentException("Cannot have two frame types with same name");
		}
		data.add(frameType);
	}

	public void add(Element node) {
		try {
			// Errors from parsing the element and duplicate names both end as a logged warning
			// rather than an exception.
			this.add(new FrameType(node));
		} catch (IllegalArgumentException e) {
			LOG.warn(e.getMessage());
		}
	}

}
