/*
 * Editable, multi-select table of input frames. Both add overloads build an InputFrame and pass it
 * to the inherited add, which appends it and subscribes the table to its frame_type property. No
 * name uniqueness is enforced.
 */
package fr.torsator.ipag.sphere.client.recipe.view;

import fr.torsator.ipag.sphere.client.recipe.model.InputFrame;

import javafx.scene.control.SelectionMode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

public class InputFrameTableView extends FrameTypedTableView<InputFrame> implements DomTableView {

	private static final Logger LOG = LoggerFactory.getLogger(InputFrameTableView.class);

	public InputFrameTableView() {
		this.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		this.setEditable(true);
	}

	public void add(String min, String max, String frameType, String filenameParameter,
			String description) {
		try {
			InputFrame frame = new InputFrame(min, max, frameType, filenameParameter, description);
			this.add(frame);
		} catch (IllegalArgumentException e) {
			// An invalid frame built from strings is dropped with only a warning logged.
			LOG.warn(e.getMessage());
		}
	}

	/**
	 * Unlike the string overload, any IllegalArgumentException from building the frame out of the
	 * element reaches the caller.
	 */
	public void add(Element node) {
		this.add(new InputFrame(node));
	}

}
