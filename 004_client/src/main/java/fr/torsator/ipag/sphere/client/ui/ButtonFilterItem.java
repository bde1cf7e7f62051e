/*
 * A filter item whose field is a push button rather than an input. It passes the item's label and
 * tooltip to a JButton and registers that button as the item's field with setField. Its only
 * behaviour is firing action listeners. It carries no text value, so clearing, validation and the
 * selected text do nothing.
 */
package fr.torsator.ipag.sphere.client.ui;

import fr.torsator.ipag.sphere.common.util.SphereStringUtils;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.util.function.Function;

import javax.swing.JButton;
import javax.swing.event.DocumentListener;

public class ButtonFilterItem extends FilterItem {

	private JButton button;


	/**
	 * The labelWidth argument is accepted but not used.
	 */
	ButtonFilterItem(String filterEntry, String value, String label,
			Width labelWidth, String tooltipText, Function onSubmit) {
		this(filterEntry, value, label, tooltipText, onSubmit);
	}
	
	ButtonFilterItem(String filterEntry, String value, String label, String tooltipText, Function onSubmit) {
		super(filterEntry, value, label, tooltipText);
		init(label, tooltipText);
		
		if (onSubmit != null) {
			// The Function is adapted to an ActionListener: each click passes the ActionEvent to
			// apply, and the returned value is dropped.
			button.addActionListener(e -> onSubmit.apply(e) );
		}
	}

	private void init(String label, String tooltipText) {
		button = new JButton(label);
		if (SphereStringUtils.hasText(tooltipText))
			button.setToolTipText("<html><body style=\"width: 200px;\"><span>"+tooltipText+"</span></body></html>");
		setField(button);
	}
	
	/**
	 * Key, item and document listeners are ignored, so only addActionListener can react to this
	 * item.
	 */
	@Override
	void addKeyListener(KeyListener kl) {
	}
	
	@Override
	void addActionListener(ActionListener al) {
		button.addActionListener(al);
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
		// A button holds no value, so the selected text is null and validate always accepts.
		return null;
	}
	@Override
	boolean validate(String s) {
		return true;
	}
}
