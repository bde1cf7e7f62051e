/*
 * Table that keeps element names unique: add scans the current items one by one and throws
 * IllegalArgumentException before appending a second element with the same name.
 */
package fr.torsator.ipag.sphere.client.recipe.view;

import fr.torsator.ipag.sphere.api.Identified;

import javafx.collections.ObservableList;
import javafx.scene.control.TableView;

public class IdentifiableTableView<I extends Identified> extends TableView<I> {
	
	public void add(I frameType) {
		ObservableList<I> data = this.getItems();
		for (I p: data) {
			if (p.getName().equals(frameType.getName()))
				throw new IllegalArgumentException("Cannot have two elements with same name");
		}
		data.add(frameType);
	}
	
}
