/*
 * A base class for filter fields that holds a section, browse type, label, tooltip and a character
 * mask, and leaves listeners, validation, clearing and text retrieval to subclasses. register
 * passes whatever component setField stored, together with the label, to TaskPaneFactory.add, so a
 * subclass sets its field before registering.
 */
package fr.torsator.ipag.sphere.client.ui;

import fr.torsator.ipag.sphere.client.util.TaskPaneFactory;
import fr.torsator.ipag.sphere.common.util.SphereStringUtils;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.util.regex.Pattern;

import javax.swing.event.DocumentListener;

public abstract class FilterItem
{
	static final int FIELD_HEIGHT = 26;
	static final int TOOL_TIP_WIDTH = 200;

	private final String section;
	private final String browseType;
	private final String label;
	private String toolTip;
	private Component field;
	private final FieldMask fieldMask;

	FilterItem(final String section, final String browseType,
		final String label, final FieldMask fieldMask)
	{
		this.section = section;
		this.browseType = browseType;
		this.label = label;
		this.fieldMask = fieldMask;
	}

	FilterItem(final String section, final String browseType,
		final String label, final String toolTip)
	{
		// Without an explicit mask the string mask applies, and its ".*" accepts any text without
		// line breaks.
		this(section, browseType, label, toolTip, FieldMask.string);
	}

	FilterItem(final String section, final String browseType,
		final String label, final String toolTip, final FieldMask fieldMask)
	{
		this(section, browseType, label, fieldMask);
		this.toolTip = toolTip;
		// The text before "::" stays as the main line and the text after it is wrapped in a
		// smaller-font span. Newlines then become <br/>, so "Main::Detail" ends as "Main<br/><span
		// ...>Detail</span>". Only the first two parts are used, and "Main::" gives an empty span
		// because of the -1 limit.
		if (SphereStringUtils.hasText(this.toolTip)) {
			if (this.toolTip.contains("::")) {
				final String[] t = this.toolTip.split("::", -1);
				this.toolTip =
					String.format("%s\n<span style=\"font-size: 0.8em;\">%s</span>", t[0], t[1]);
			}

			if (this.toolTip.contains("\n")) {
				this.toolTip = this.toolTip.replaceAll("\n", "<br/>");
			}
		}
	}

	abstract boolean validate(String paramValue);

	abstract void addKeyListener(KeyListener keyListener);

	abstract void addDocumentListener(DocumentListener documentListener);

	abstract void addItemListener(ItemListener itemListener);

	abstract void addActionListener(ActionListener actionListener);

	void register(final TaskPaneFactory taskPaneFactory)
	{
		taskPaneFactory.add(label, field);
	}

	boolean mask(final String text)
	{
		return fieldMask.mask(text);
	}

	final void setField(final Component field)
	{
		this.field = field;
	}

	String getBrowseType()
	{
		return browseType;
	}

	String getSection()
	{
		return section;
	}

	public enum FieldMask {
		/**
		 * Each of the first six patterns is a single character class, and mask uses matches(), so
		 * they test one character at a time: "5" passes id but "12" fails.
		 */
		id("[\\-0-9,<>=]"),
		idIncl("[\\-0-9,<>=!]"),
		integer("[\\-0-9e\\+<>to ]"),
		real("[\\-0-9\\.e\\+<>to ]"),
		date("[\\-0-9T<>to, ]"),
		bool("[0-1]"),
		string(".*");

		private final Pattern maskPattern;
		public final String mask;

		FieldMask(final String mask) {
			this.mask = mask;
			this.maskPattern = Pattern.compile(mask);
		}

		boolean mask(final String text)
		{
			return maskPattern.matcher(text).matches();
		}

	}

	public enum Width {
		/**
		 * The sizes run from 20 to 250 and are read through intValue.
		 */
		tiny(20), small(110), medium(150), large(200), full(250);

		private final int value;

		Width(final int value) {
			this.value = value;
		}

		public int intValue()
		{
			return value;
		}
	}

	abstract void clear();

	abstract String getSelectedText();

}
