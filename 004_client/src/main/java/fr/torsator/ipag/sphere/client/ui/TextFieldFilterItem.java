/*
 * Wraps one JTextField as a filter item. Every constructor funnels into the six-argument one,
 * which passes section, browse type, label and mask to FilterItem and then builds the field in
 * init. The defaults are FieldMask.string and an empty tooltip. Only document and key listeners
 * reach the field; action and item listeners are dropped, and validate accepts any text.
 */
package fr.torsator.ipag.sphere.client.ui;

import fr.torsator.ipag.sphere.common.util.SphereStringUtils;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.JTextField;
import javax.swing.event.DocumentListener;

public class TextFieldFilterItem extends FilterItem {

    private JTextField textField;

    TextFieldFilterItem(String section, String browseType, String label, Width width) {
        this(section, browseType, label, width, FieldMask.string);
    }

    TextFieldFilterItem(String section, String browseType, String label, Width width, FieldMask fieldMask) {
        this(section, browseType, label, width, "", fieldMask);
    }

    TextFieldFilterItem(String section, String browseType, String label, Width width, String toolTip) {
        this(section, browseType, label, width, toolTip, FieldMask.string);
    }

    TextFieldFilterItem(String section, String browseType, String label, Width width, String toolTip, FieldMask fieldMask) {
        super(section, browseType, label, fieldMask);
        init("", width, toolTip);
    }

    private void init(String selectionInvite, Width width, String toolTip) {
        textField = new javax.swing.JTextField(selectionInvite);
        if (width!=null) {
            // A non-null width pins the preferred, minimum and maximum size to width by
            // FIELD_HEIGHT, so the layout can neither stretch nor shrink the field; with a null
            // width Swing's default sizing applies.
            textField.setPreferredSize(new java.awt.Dimension(width.intValue(), FIELD_HEIGHT));
            textField.setMinimumSize(new java.awt.Dimension(width.intValue(), FIELD_HEIGHT));
            textField.setMaximumSize(new java.awt.Dimension(width.intValue(), FIELD_HEIGHT));
        }
        if (SphereStringUtils.hasText(toolTip)) {
            // The tooltip is wrapped in HTML with a 200px body so that long text wraps instead of
            // making one wide line; it is set only when hasText accepts the string.
            textField.setToolTipText("<html><body style=\"width: 200px;\"><span>"+toolTip+"</span></body></html>");
        }
        this.setField(textField);
    }

    @Override
    void addActionListener(ActionListener listener) {
        // noop
    }

    @Override
    void addDocumentListener(DocumentListener listener) {
        // Listeners attach to the field's document, so they also see the text changes that clear()
        // makes.
        textField.getDocument().addDocumentListener(listener);
    }

    @Override
    void addItemListener(ItemListener listener) {
        // noop
    }

    @Override
    void addKeyListener(java.awt.event.KeyListener listener) {
        textField.addKeyListener(listener);
    }

    @Override
    boolean validate(String text) {
        return true;
    }

    @Override
    void clear() {
        textField.setText("");
    }

    @Override
    String getSelectedText() {
        return textField.getText();
    }

}
