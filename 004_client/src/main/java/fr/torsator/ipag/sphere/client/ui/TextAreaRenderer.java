/*
 * Shows each table cell's value as word-wrapping text in the table's own font, using the selection
 * colours for selected cells. One instance serves every cell, so each call resets the colours,
 * font and text, and a null value shows as empty.
 */
package fr.torsator.ipag.sphere.client.ui;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

/**
 * Table cell renderer showing the value in a word-wrapping text area.
 */
public class TextAreaRenderer extends JTextArea implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	public TextAreaRenderer() {
		setLineWrap(true);
		setWrapStyleWord(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		setFont(table.getFont());
		setText(value == null ? "" : value.toString());
		return this;
	}
}
