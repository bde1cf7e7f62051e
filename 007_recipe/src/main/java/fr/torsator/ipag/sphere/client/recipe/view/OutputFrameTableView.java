/*
 * Editable, multi-select table of output frames. Both add overloads build an OutputFrame and pass
 * it to the inherited add, which appends it and subscribes the table to its frame_type property.
 * No name uniqueness is enforced.
 */
package fr.torsator.ipag.sphere.client.recipe.view;

import fr.torsator.ipag.sphere.client.recipe.model.OutputFrame;

import javafx.scene.control.SelectionMode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

public class OutputFrameTableView extends FrameTypedTableView<OutputFrame> implements DomTableView {

	private static final Logger LOG = LoggerFactory.getLogger(OutputFrameTableView.class);

	public OutputFrameTableView() {
		this.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		this.setEditable(true);
	}

	public void add(String frameType, String defaultName, String filenameParameter, String format,
			String description) {
		try {
			OutputFrame frame = new OutputFrame(frameType, defaultName, filenameParameter, format,
					description);
			this.add(frame);
		} catch (IllegalArgumentException e) {
			// An invalid frame built from strings is dropped with only a warning logged.
			LOG.warn(e.getMessage());
		}
	}

	/**
	 * Any IllegalArgumentException from building the frame out of the element reaches the caller,
	 * unlike the string overload.
	 */
	public void add(Element node) {
		this.add(new OutputFrame(node));
	}

}
