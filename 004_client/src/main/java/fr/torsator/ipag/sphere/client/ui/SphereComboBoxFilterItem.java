/*
 * Provides a filter row whose input is a combo box: the constructors build or receive the combo
 * and configure it, then register it with the base class through setField. Callers read the chosen
 * value as text through getSelectedText. The selection invite stands for "no choice" throughout:
 * getSelectedText turns it into an empty string, and clear falls back to it when no default item
 * exists. Only item and key listeners reach the combo; action and document listeners are ignored.
 */
package fr.torsator.ipag.sphere.client.ui;

import fr.torsator.ipag.sphere.common.util.SphereStringUtils;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.DocumentListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Filter row with a combobox field
 *
 */
public class SphereComboBoxFilterItem extends FilterItem {

    private static final Logger LOG = LoggerFactory.getLogger(SphereComboBoxFilterItem.class);


    final SphereComboBox comboBox;

    /**
     * Builds a new combo from comboBoxType and autocompleter, then delegates to the full
     * constructor.
     */
    SphereComboBoxFilterItem(String section, String type, String typeLabel, Width width, String tooltip,
                             String comboBoxType, Boolean autocompleter, Boolean autoPopulate, Boolean useIcon, String selectionInvite, String selectionInviteIcon, Long defaultItemId, String defaultItemTitle) {
        this(new SphereComboBox(comboBoxType, autocompleter), section, type, typeLabel, width, tooltip, comboBoxType, autocompleter, autoPopulate, useIcon, selectionInvite, selectionInviteIcon, defaultItemId, defaultItemTitle);
    }

    /**
     * Same as the full form with autoPopulate forced to true.
     */
    SphereComboBoxFilterItem(String section, String type, String typeLabel, Width width, String tooltip,
                             String comboBoxType, Boolean autocompleter, Boolean useIcon, String selectionInvite, String selectionInviteIcon, Long defaultItemId, String defaultItemTitle) {
        this(section, type, typeLabel, width, tooltip, comboBoxType, autocompleter, true, useIcon, selectionInvite, selectionInviteIcon, defaultItemId, defaultItemTitle);
    }

    /**
     * Reuses a combo supplied by the caller, with autoPopulate forced to true.
     */
    SphereComboBoxFilterItem(SphereComboBox comboBox, String section, String type, String typeLabel, Width width, String tooltip,
                             String comboBoxType, Boolean autocompleter, Boolean useIcon, String selectionInvite, String selectionInviteIcon, Long defaultItemId, String defaultItemTitle) {

        this(comboBox, section, type, typeLabel, width, tooltip, comboBoxType, autocompleter, true, useIcon, selectionInvite, selectionInviteIcon, defaultItemId, defaultItemTitle);
    }

    /**
     * type, autocompleter and useIcon must be non-null, since they are dereferenced or unboxed
     * below.
     */
    SphereComboBoxFilterItem(SphereComboBox comboBox, String section, String type, String typeLabel, Width width, String tooltip,
                             String comboBoxType, Boolean autocompleter, Boolean autoPopulate, Boolean useIcon, String selectionInvite, String selectionInviteIcon, Long defaultItemId, String defaultItemTitle) {
        super(section, type, typeLabel, tooltip);
        // The field holds whatever the last chained setter returns.
        this.comboBox = comboBox.setWidth(width.intValue()).setSelectionInvite(selectionInvite, selectionInviteIcon).setAutoPopulate(autoPopulate);
        if (SphereStringUtils.hasText(tooltip)) {
            // Wrapping the tooltip in HTML with a fixed body width makes long tooltips wrap at
            // about 200 pixels instead of forming one wide line.
            this.comboBox.setToolTipText("<html><body style=\"width: 200px;\"><span>" + tooltip + "</span></body></html>");
        }

        // A comma in the default title turns it into a fixed list, and defaultItemId is then
        // ignored: "A,B" adds the invite, then "A", then "B".
        if (SphereStringUtils.hasText(defaultItemTitle) && defaultItemTitle.contains(",")) {
            List<String> values = Arrays.asList(defaultItemTitle.split(","));
            this.comboBox.addItem(comboBox.getSelectionInvite());
            for (String value : values) {
                this.comboBox.addItem(value);
            }
        } else if (SphereStringUtils.hasText(defaultItemTitle)) {
            this.comboBox.setDefaultItem(defaultItemId, defaultItemTitle);
        }
        // Status rows of this one type use the icon set named "validation".
        if (type.equals("PROCESS_VALIDATION_STATUS")) {
            this.comboBox.setIconPath("validation");
        }

        // Only non-autocompleting combos are filled at construction.
        if (!autocompleter) {
            this.comboBox.populate();
        }

        if (useIcon) {
            this.comboBox.setAutoIcon();
        }
        setField(this.comboBox);

    }

    /**
     * Does nothing; this row reports changes only through its item and key listeners.
     */
    @Override
    void addActionListener(ActionListener actionListener) {
    }

    /**
     * Does nothing, because there is no document to listen to.
     */
    @Override
    void addDocumentListener(DocumentListener documentListener) {

    }

    @Override
    void addItemListener(ItemListener itemAdapter) {
        comboBox.addItemListener(itemAdapter);
    }

    /**
     * The listener is attached both to the editor's component and to the combo itself. This way
     * keys typed into the editable text part and keys sent to the combo both reach it.
     */
    @Override
    void addKeyListener(KeyListener filterKeyListener) {
        comboBox.getEditor().getEditorComponent().addKeyListener(filterKeyListener);
        comboBox.addKeyListener(filterKeyListener);
    }

    /**
     * Accepts every text, since values come from the combo's own items.
     */
    @Override
    boolean validate(String text) {
        return true;
    }

    /**
     * Prefers the id over the label: id 42 gives "42", and a null id with label "Foo" gives "Foo".
     * selectedItem must not be null.
     */
    String toString(SphereComboBox.ComboBoxItem selectedItem) {
        String value = "";
        if (selectedItem.getId() != null) {
            value = selectedItem.getId().toString();
        } else {
            value = selectedItem.getLabel();
        }
        return value;
    }

    SphereComboBox.ComboBoxItem getSelectedItem() {
        return comboBox.getSelectedItem();
    }

    void removeItem(SphereComboBox.ComboBoxItem item) {
        comboBox.removeItem(item);
    }

    /**
     * Returns "" when nothing is selected or when the invite is selected; otherwise it returns the
     * id or label from toString.
     */
    @Override
    String getSelectedText() {
        String value = "";
        SphereComboBox.ComboBoxItem selectedItem = getSelectedItem();
        if (selectedItem!=null && !selectedItem.equals(comboBox.getSelectionInvite())) {
            value = toString(selectedItem);
        }

        return value;
    }

    /**
     * Resets the combo to its default item, or to the selection invite when it has no default.
     */
    @Override
    void clear() {
        SphereComboBox.ComboBoxItem selectedItem = comboBox.getDefaultItem();
        if (selectedItem==null)
            selectedItem = comboBox.getSelectionInvite();
        comboBox.setSelectedItem(selectedItem);
    }
}
