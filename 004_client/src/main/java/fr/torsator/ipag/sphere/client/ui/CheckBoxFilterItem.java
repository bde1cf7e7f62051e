/*
 * A filter item backed by a checkbox whose value is the string "true" or "false". The item's label
 * is passed to the superclass, and the checkbox itself is built with empty text. Action and key
 * listeners are forwarded to the checkbox. Item and document listeners are not registered.
 * Validation accepts any string.
 */
package fr.torsator.ipag.sphere.client.ui;

import fr.torsator.ipag.sphere.common.util.SphereStringUtils;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;

import javax.swing.JCheckBox;
import javax.swing.event.DocumentListener;

public class CheckBoxFilterItem extends FilterItem {

	private JCheckBox checkBox;


	/**
	 * labelWidth is accepted but not used.
	 */
	CheckBoxFilterItem(String filterEntry, String value, String label, Width labelWidth, String tooltipText) {
		super(filterEntry, value, label, tooltipText);
		// An empty default value means the box starts unchecked, because init checks it only when
		// the value equals "true".
		init("", tooltipText);
	}
	CheckBoxFilterItem(String filterEntry, String value, String label, String tooltipText) {
		super(filterEntry, value, label, tooltipText);
		init("", tooltipText);
	}

	private void init(String defaultValue, String tooltipText) {
		// The empty text keeps the caption off the checkbox; any label comes from the superclass's
		// handling of label.
		checkBox = new JCheckBox("", "true".equals(defaultValue));
		if (SphereStringUtils.hasText(tooltipText))
			checkBox.setToolTipText("<html><body style=\"width: 200px;\"><span>"+tooltipText+"</span></body></html>");
		setField(checkBox);
	}
	
	@Override
	void addKeyListener(KeyListener kl) {
		checkBox.addKeyListener(kl);
	}
	
	@Override
	void addActionListener(ActionListener al) {
		checkBox.addActionListener(al);
	}
	
	@Override
	void addItemListener(ItemListener il) {
	}
	
	@Override
	void addDocumentListener(DocumentListener dl) {
	}
	
	@Override
	void clear() {
		
	}
	
	@Override
	String getSelectedText() {
		// The selection is mapped to an index, unchecked to 0 giving "false" and checked to 1
		// giving "true".
		String[] vals = {"false", "true"};
		return vals[checkBox.isSelected() ? 1 : 0];
	}
	@Override
	boolean validate(String s) {
		return true;
	}
}
