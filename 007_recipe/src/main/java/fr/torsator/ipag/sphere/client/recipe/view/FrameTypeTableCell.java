/*
 * Raw text-field table cell whose commitEdit passes the committed value straight to the standard
 * TextFieldTableCell behaviour.
 */
package fr.torsator.ipag.sphere.client.recipe.view;

import javafx.scene.control.cell.TextFieldTableCell;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FrameTypeTableCell extends TextFieldTableCell {

	private static final Logger LOG = LoggerFactory.getLogger(FrameTypeTableCell.class);

	@Override
	public void commitEdit(Object t) {
		super.commitEdit(t);
	}

}
