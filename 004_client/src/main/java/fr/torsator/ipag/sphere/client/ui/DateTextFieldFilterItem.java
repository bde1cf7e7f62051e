/*
 * A text filter item that restricts input to date expressions. Each constructor passes straight to
 * TextFieldFilterItem, and only validate differs.
 */
package fr.torsator.ipag.sphere.client.ui;

public class DateTextFieldFilterItem extends TextFieldFilterItem {

	DateTextFieldFilterItem(String filterEntry, String value, String label, Width labelWidth, FieldMask fieldMask) {
		super(filterEntry, value, label, labelWidth, fieldMask);
	}

	DateTextFieldFilterItem(String filterEntry, String value, String label, Width labelWidth, String tooltipText) {
		super(filterEntry, value, label, labelWidth, tooltipText);
	}
	
	DateTextFieldFilterItem(String filterEntry, String value, String label, Width labelWidth, String tooltipText, FieldMask fieldMask) {
		super(filterEntry, value, label, labelWidth, tooltipText, fieldMask);
	}
	
	@Override
	boolean validate(String s) {
		// An empty string is always valid, meaning no date filter. A null s would throw here.
		if (!s.isEmpty()) {
			// Two forms are accepted, with each date written as YYYY, YYYY-MM or YYYY-MM-DD. The
			// first is an optional < or >, a date, then an optional "<>" or "to" and a second
			// date, e.g. "> 2020-01" or "2019 to 2020-06-30". The second is a comma-separated list
			// such as "2020-01-01, 2020-02". Only digit counts are checked.
			if (!(s.matches("^(<|>)?\\s*(\\d{4}(-\\d{2}(-\\d{2})?)?)\\s*(<>|to)?\\s*(\\d{4}(-\\d{2}(-\\d{2})?)?)?\\s*$") || s.matches("^(\\d{4}(-\\d{2}(-\\d{2})?)?)(\\s*,\\s*\\d{4}(-\\d{2}(-\\d{2})?)?)*$"))) {
				return false;
			}
		}
		return true;
	}
}
