/*
 * Base table for frames. Each added frame is appended, and the table listens to that frame's
 * property named frame_type, so a change of any frame's type redraws the whole table.
 */
package fr.torsator.ipag.sphere.client.recipe.view;

import fr.torsator.ipag.sphere.client.recipe.model.AbstractFrame;

import javafx.beans.property.ReadOnlyProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.scene.control.TableView;

public abstract class FrameTypedTableView<F extends AbstractFrame> extends TableView<F>
		implements ChangeListener {

	public void add(F frameType) {
		ObservableList<F> data = this.getItems();
		data.add(frameType);
		// Only properties whose name is exactly frame_type get the listener; the other properties
		// of the frame are ignored.
		for (ReadOnlyProperty p : frameType.getProperties()) {
			if (p.getName().equals("frame_type")) {
				p.addListener(this);
			}
		}
	}

	@Override
	public void changed(ObservableValue ov, Object o, Object n) {
		// The old and new values are ignored; a full refresh redraws every visible row.
		this.refresh();
	}

}
