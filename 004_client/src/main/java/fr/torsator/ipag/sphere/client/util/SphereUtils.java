/*
 * Static, stateless helpers for the client UI. They convert comma-separated labels to and from id
 * and date lists, format enums, sizes, numbers, colours and maps for display, and read FITS header
 * cards with HIERARCH keywords merged into one key form. They also supply small Swing utilities
 * for menus, pasting, resizing, scrolling and finding a parent. The label converters come in pairs
 * that read each other's output, so changing one side means keeping the other able to parse it.
 * Some failures are logged and swallowed, while number parsing errors reach the caller.
 */
package fr.torsator.ipag.sphere.client.util;

import fr.torsator.ipag.sphere.client.ui.SphereComboBox;
import fr.torsator.ipag.sphere.common.util.SphereTimeUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.HeaderCard;
import nom.tam.util.Cursor;

import org.apache.commons.logging.Log;
import org.jdesktop.swingx.JXTaskPane;

/**
 * Static helpers of the client: id and date labels, display labels, maps, FITS headers and Swing helpers.
 */
public class SphereUtils {

	/**
	 * Used by getLocalIp, labelToDateList and openWebpage, which log their failures instead of
	 * throwing them.
	 */
	private static final Log log = fr.torsator.ipag.sphere.client.api.SphereLogger.getInstance().getLogDev();

	/**
	 * Day precision only. Each date method builds its own SimpleDateFormat from this pattern on
	 * every call, because that class keeps mutable state and is not safe to share across threads.
	 */
	private static final String DATE_PATTERN = "yyyy-MM-dd";
	/**
	 * The index is the power of 1024 for that unit: index 2, "MB", means 1024^2 bytes. Both size
	 * methods rely on this order.
	 */
	private static final String[] SIZE_UNITS = { "B", "KB", "MB", "GB", "TB", "PB" };
	/**
	 * Group 1 is the number with an optional fraction and group 2 the optional unit. Matching
	 * ignores case, so "1.5 kb" matches. Only '.' is accepted as the decimal point, which is what
	 * humanReadableFileSize writes.
	 */
	private static final Pattern SIZE_LABEL = Pattern.compile("\\s*([0-9]+(?:\\.[0-9]+)?)\\s*([KMGTP]?B)?\\s*", Pattern.CASE_INSENSITIVE);

	/**
	 * @return the first IPv4 address of an active network interface other than loopback, else the loopback address
	 */
	public static InetAddress getLocalIp() {
		// Any exception while listing interfaces falls through to the loopback address. Interfaces
		// are scanned in the order the platform returns them.
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (ni.isUp() && !ni.isLoopback()) {
					for (InetAddress address : Collections.list(ni.getInetAddresses())) {
						// IPv6 addresses are skipped, so an active interface with only IPv6
						// addresses gives nothing and the search moves on.
						if (address instanceof Inet4Address) {
							return address;
						}
					}
				}
			}
		} catch (Exception e) {
			log.debug(e.getMessage(), e);
		}
		return InetAddress.getLoopbackAddress();
	}

	/**
	 * "1,2,3" gives [1, 2, 3]; a null or blank label gives an empty (mutable) list.
	 */
	public static List<Long> labelToIdList(String label) {
		// Blank items are skipped, so " 1, ,2 " gives [1, 2]. A non-numeric item throws
		// NumberFormatException to the caller.
		List<Long> ids = new ArrayList<>();
		if (label == null) {
			return ids;
		}
		for (String id : label.split(",")) {
			if (!id.isBlank()) {
				ids.add(Long.valueOf(id.trim()));
			}
		}
		return ids;
	}

	/**
	 * [1, 2, 3] gives "1,2,3".
	 */
	public static String idListToLabel(List<Long> ids) {
		StringBuilder label = new StringBuilder();
		// An empty list gives an empty string, which labelToIdList turns back into an empty list.
		for (Object id : ids) {
			if (label.length() > 0) {
				label.append(",");
			}
			label.append(id);
		}
		return label.toString();
	}

	/**
	 * Dates separated by ',' with 'to' for ranges (both ends included):
	 * "2020-01-30 to 2020-02-01,2020-03-01" gives 4 dates.
	 */
	public static List<Date> labelToDateList(String label) {
		List<Date> dates = new ArrayList<>();
		// Non-lenient parsing rejects impossible dates such as month 13 instead of rolling them
		// over. A rejected item is logged and skipped, and the other items are kept.
		SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
		format.setLenient(false);
		for (String item : label.split(",")) {
			if (item.isBlank()) {
				continue;
			}
			// A single date gives a one-element array, so start and end are the same day. A
			// reversed range adds nothing in the loop below.
			String[] range = item.split("to");
			try {
				Calendar day = Calendar.getInstance();
				day.setTime(format.parse(range[0].trim()));
				Date end = format.parse(range[range.length - 1].trim());
				// The loop steps one calendar day at a time through Calendar, so ranges cross
				// month and year ends.
				while (!day.getTime().after(end)) {
					dates.add(day.getTime());
					day.add(Calendar.DAY_OF_MONTH, 1);
				}
			} catch (ParseException e) {
				log.debug(e.getMessage(), e);
			}
		}
		return dates;
	}

	/**
	 * Sorted dates to a label, consecutive days as ranges: the inverse of labelToDateList.
	 */
	public static String dateListToLabel(Collection<Date> dates) {
		SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
		List<String> items = new ArrayList<>();
		Date first = null;
		Date last = null;
		for (Date date : dates) {
			if (first != null) {
				Calendar next = Calendar.getInstance();
				next.setTime(last);
				next.add(Calendar.DAY_OF_MONTH, 1);
				// Days are compared by their formatted text, so a time of day does not break a
				// run. A repeated date is not the next day, so it starts a new item and appears
				// twice. An empty collection gives "".
				if (format.format(next.getTime()).equals(format.format(date))) {
					last = date;
					continue;
				}
				// Reference equality is enough here, because last is the same object as first only
				// while the run holds one date.
				items.add(first == last ? format.format(first) : format.format(first) + " to " + format.format(last));
			}
			first = date;
			last = date;
		}
		if (first != null) {
			items.add(first == last ? format.format(first) : format.format(first) + " to " + format.format(last));
		}
		return String.join(",", items);
	}

	/**
	 * Bounds of an input's frame count; max -1 means no upper limit.
	 */
	public static String minMaxFrameToLabel(Integer min, Integer max) {
		// The test for -1 comes before the equality test, so (1, -1) gives "at least 1 frame(s)".
		// A null max fails on unboxing.
		if (max < 0) {
			return String.format("at least %d frame(s)", min);
		}
		// This uses equals rather than ==, because boxed Integers outside the small cached range
		// are distinct objects.
		if (min.equals(max)) {
			return String.format("exactly %d frame(s)", min);
		}
		return String.format("from %d to %d frames", min, max);
	}

	/**
	 * "waiting_validation" gives "Waiting validation".
	 */
	public static String enumToLabel(String value) {
		return enumToLabel(value, true, true, "_");
	}

	/**
	 * Replaces the separator by spaces, then lower-cases the text and capitalizes its first letter when asked.
	 */
	public static String enumToLabel(String value, boolean capitalize, boolean lowerCase, String separator) {
		// Null and empty values come back unchanged, which also keeps substring(0, 1) from failing
		// on an empty string.
		if (value == null || value.isEmpty()) {
			return value;
		}
		// The separator is replaced literally, not as a regular expression.
		String label = value.replace(separator, " ");
		// Lower-casing runs before capitalizing, so "WAITING_VALIDATION" also gives "Waiting
		// validation".
		if (lowerCase) {
			label = label.toLowerCase();
		}
		if (capitalize) {
			label = label.substring(0, 1).toUpperCase() + label.substring(1);
		}
		return label;
	}

	/**
	 * These time helpers only forward; formats and null handling belong to SphereTimer and
	 * SphereTimeUtils.
	 */
	public static String timeLabel(String time) {
		return SphereTimer.timeLabel(time);
	}

	public static String timeLabel(Date date) {
		return SphereTimer.timeLabel(date);
	}

	public static String timeLabel(Long timeInMillis) {
		return SphereTimer.timeLabel(timeInMillis);
	}

	public static Date timeLabelToDate(String timeLabel) {
		return SphereTimer.timeLabelToDate(timeLabel);
	}

	public static Long sqlTimeToMillis(String time) {
		return SphereTimeUtils.sqlTimeToMillis(time);
	}

	public static Long timeLabelToMillis(String timeLabel) {
		return SphereTimeUtils.timeLabelToMillis(timeLabel);
	}

	/**
	 * @return "#rrggbb"
	 */
	public static String colorToHexString(Color color) {
		// Alpha is dropped. Each channel becomes two lower-case hex digits, so pure red gives
		// "#ff0000".
		return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
	}

	/**
	 * 1536 gives "1.5 KB".
	 */
	public static String humanReadableFileSize(Long size) {
		if (size == null) {
			return null;
		}
		// The value is divided by 1024 until it is below 1024 or the largest unit is reached. 1536
		// stops at 1.5 with unit 1, and anything beyond petabytes stays in PB.
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		// Plain bytes show as the exact integer. Larger units get one decimal with Locale.ROOT, so
		// the separator is always '.'.
		return unit == 0 ? size + " B" : String.format(java.util.Locale.ROOT, "%.1f %s", value, SIZE_UNITS[unit]);
	}

	public static String humanReadableFileSize(String size) {
		if (size == null || size.isBlank()) {
			return size;
		}
		// Blank text is returned as it is; other non-numeric text throws NumberFormatException.
		return humanReadableFileSize(Long.valueOf(size.trim()));
	}

	/**
	 * The inverse of humanReadableFileSize: "1.5 KB" gives 1536, a plain number is a size in bytes.
	 */
	public static Long humanReadableLabelToFileSize(String label) {
		Matcher matcher = SIZE_LABEL.matcher(label);
		// A label the pattern rejects, such as "abc" or "-1 KB", gives 0 rather than an error.
		if (!matcher.matches()) {
			return 0L;
		}
		double value = Double.parseDouble(matcher.group(1));
		if (matcher.group(2) != null) {
			for (int unit = 0; unit < SIZE_UNITS.length; unit++) {
				if (SIZE_UNITS[unit].equalsIgnoreCase(matcher.group(2))) {
					// Unit names are distinct, so only one unit multiplies: "1.5 KB" is 1.5 × 1024
					// = 1536. Rounding to whole bytes means a shown label maps back to an
					// approximate size.
					value *= Math.pow(1024, unit);
				}
			}
		}
		return Math.round(value);
	}

	/**
	 * "1234567" gives "1 234 567".
	 */
	public static String spacedNumber(String number) {
		if (number == null) {
			return null;
		}
		// Only the integer part is grouped. The fraction and a leading minus are kept aside
		// unchanged.
		int end = number.indexOf('.') < 0 ? number.length() : number.indexOf('.');
		int start = number.startsWith("-") ? 1 : 0;
		StringBuilder spaced = new StringBuilder(number.substring(end));
		// The loop steps back three digits at a time, with a space before each group that has
		// digits left of it. For "-1234.5", end is 5 and start is 1, the groups are "234" then
		// "1", and the result is "-1 234.5".
		for (int i = end; i > start; i -= 3) {
			spaced.insert(0, number.substring(Math.max(start, i - 3), i));
			if (i - 3 > start) {
				spaced.insert(0, ' ');
			}
		}
		return number.substring(0, start) + spaced;
	}

	/**
	 * @return the first item of the menu (or of its sub-menus) with this text
	 */
	public static JMenuItem findMenuItem(JPopupMenu menu, String text) {
		return findMenuItem(menu.getComponents(), text);
	}

	private static JMenuItem findMenuItem(Component[] components, String text) {
		for (Component c : components) {
			// A JMenu is itself a JMenuItem, so a sub-menu whose own text matches is returned
			// before its content is searched.
			if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
				return (JMenuItem) c;
			}
			if (c instanceof JMenu) {
				// Sub-menu items live in the menu's popup, which is why getMenuComponents is used.
				// The search is depth-first and returns the first match.
				JMenuItem item = findMenuItem(((JMenu) c).getMenuComponents(), text);
				if (item != null) {
					return item;
				}
			}
		}
		return null;
	}

	public static String getKeyByValue(Map<String, Object> map, Object value) {
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			// The identity test covers a null value, and the first match in the map's iteration
			// order wins.
			if (entry.getValue() == value || (entry.getValue() != null && entry.getValue().equals(value))) {
				return entry.getKey();
			}
		}
		return null;
	}

	/**
	 * Header keywords to values, keys normalised by hierarchKeyword.
	 */
	public static Map<String, String> hduHeadersToValuesMap(BasicHDU<?> hdu) {
		// Insertion order keeps the header's card order. A repeated keyword keeps its first
		// position but takes the last card's value, and comments are dropped.
		Map<String, String> values = new LinkedHashMap<>();
		Cursor<String, HeaderCard> cursor = hdu.getHeader().iterator();
		while (cursor.hasNext()) {
			HeaderCard card = cursor.next();
			Map<String, String> keyword = hierarchKeyword(card.getKey(), card.getValue(), card.getComment());
			values.put(keyword.get("key"), keyword.get("value"));
		}
		return values;
	}

	/**
	 * Splits a keyword into "key", "value" and "comment". A HIERARCH keyword whose name is in its value
	 * ("HIERARCH" / "ESO DET DIT = 1.5") and the dotted form ("HIERARCH.ESO.DET.DIT") both give the key
	 * "HIERARCH ESO DET DIT".
	 */
	public static Map<String, String> hierarchKeyword(String key, String value, String comment) {
		// Only a bare HIERARCH key is split, at the first '=' of its value. "ESO DET DIT = 1.5"
		// gives value "1.5".
		if ("HIERARCH".equals(key) && value != null && value.contains("=")) {
			key = key + " " + value.substring(0, value.indexOf('=')).trim();
			value = value.substring(value.indexOf('=') + 1).trim();
		}
		if (key != null && key.startsWith("HIERARCH")) {
			// Every dot in a HIERARCH key becomes a space, so both forms give the same key.
			key = key.replace('.', ' ');
		}
		Map<String, String> keyword = new HashMap<>();
		keyword.put("key", key);
		keyword.put("value", value);
		keyword.put("comment", comment);
		return keyword;
	}

	/**
	 * ("a", 1, "b", 2) gives {a=1, b=2}.
	 */
	@SuppressWarnings("unchecked")
	public static <V> Map<String, V> mapBuilder(Object... keyValuePairs) {
		Map<String, V> map = new LinkedHashMap<>();
		// Entries are read two at a time, and a trailing key without a value is ignored. A
		// repeated key keeps its first position with the later value. The cast is unchecked, so a
		// value of the wrong type fails only where the caller reads it.
		for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
			map.put(String.valueOf(keyValuePairs[i]), (V) keyValuePairs[i + 1]);
		}
		return map;
	}

	/**
	 * One line: "key: value, key: value".
	 */
	public static String mapSimpleDisplay(Map<String, String> map) {
		List<String> items = new ArrayList<>();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			items.add(entry.getKey() + ": " + entry.getValue());
		}
		return String.join(", ", items);
	}

	/**
	 * One "key: value" line per entry.
	 */
	public static String mapDisplay(Map<String, String> map) {
		StringBuilder display = new StringBuilder();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			display.append(entry.getKey()).append(": ").append(entry.getValue()).append("\n");
		}
		return display.toString();
	}

	/**
	 * One line per map.
	 */
	public static String mapListDisplay(List<HashMap<String, String>> maps) {
		StringBuilder display = new StringBuilder();
		for (Map<String, String> map : maps) {
			display.append(mapSimpleDisplay(map)).append("\n");
		}
		return display.toString();
	}

	/**
	 * Fields' values by name: text of text fields, id (or label) of the selected combo box item, state of check boxes.
	 */
	public static Map<String, Object> updateFieldsToMap(Map<String, Component> fields) {
		Map<String, Object> values = new LinkedHashMap<>();
		for (Map.Entry<String, Component> field : fields.entrySet()) {
			Component c = field.getValue();
			// A combo box with no selection adds no key, and other component types are skipped, so
			// the map can have fewer entries than fields.
			if (c instanceof JTextComponent) {
				values.put(field.getKey(), ((JTextComponent) c).getText());
			} else if (c instanceof SphereComboBox) {
				SphereComboBox.ComboBoxItem item = ((SphereComboBox) c).getSelectedItem();
				if (item != null) {
					values.put(field.getKey(), item.getId() != null ? item.getId() : item.getLabel());
				}
			} else if (c instanceof JCheckBox) {
				// Stored as a Boolean, not as text.
				values.put(field.getKey(), ((JCheckBox) c).isSelected());
			}
		}
		return values;
	}

	public static void openWebpage(String url) {
		try {
			// Failures such as a platform without desktop support or a malformed URL are logged
			// with their message and not thrown.
			Desktop.getDesktop().browse(new URI(url));
		} catch (Exception e) {
			log.error("Cannot open " + url + ": " + e.getMessage());
		}
	}

	public static void writeJpeg(BufferedImage image, File file, float quality) throws IOException {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		// setCompressionQuality is only allowed in explicit mode. Quality runs from 0, the
		// smallest file, to 1, the best image.
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionQuality(quality);
		try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
			writer.setOutput(out);
			writer.write(null, new IIOImage(image, null, null), param);
		} finally {
			// The writer is disposed even when writing fails; try-with-resources closes the
			// stream.
			writer.dispose();
		}
	}

	/**
	 * Makes the field's paste action call afterPaste once the text is pasted.
	 */
	public static void pasteActionFactory(JTextField field, Consumer<ActionEvent> afterPaste) {
		// The original action is captured before it is replaced. The wrapper runs it first, so
		// afterPaste sees the pasted text. Calling this twice on one field chains both callbacks.
		final Action paste = field.getActionMap().get(DefaultEditorKit.pasteAction);
		field.getActionMap().put(DefaultEditorKit.pasteAction, new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				paste.actionPerformed(e);
				afterPaste.accept(e);
			}
		});
	}

	/**
	 * Keeps the table as wide as the task pane's content when the task pane is resized.
	 */
	public static void taskPaneTablesResizeHandler(JXTaskPane taskPane, JTable table) {
		taskPane.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				Container content = taskPane.getContentPane();
				// Insets are subtracted so the table fits inside the content's border. Only the
				// width follows the pane, and the preferred height is kept.
				int width = content.getWidth() - content.getInsets().left - content.getInsets().right;
				table.setPreferredScrollableViewportSize(new Dimension(width, table.getPreferredScrollableViewportSize().height));
				table.revalidate();
			}
		});
	}

	/**
	 * @return the nearest ancestor of the given class, at most maxDepth levels above, or null
	 */
	public static Container getContainerParent(Component component, Class<?> parentClass, int maxDepth, int depth) {
		// depth counts the levels already climbed: with depth 0 and maxDepth 3, up to three
		// ancestors are checked. A missing parent ends the search, because the next call gets
		// null.
		if (component == null || depth >= maxDepth) {
			return null;
		}
		Container parent = component.getParent();
		if (parentClass.isInstance(parent)) {
			return parent;
		}
		return getContainerParent(parent, parentClass, maxDepth, depth + 1);
	}

	public static void scrollToBottom(JScrollPane scrollPane) {
		// The scroll is queued on the event thread, so it runs after pending layout work that may
		// still raise the scroll bar's maximum.
		SwingUtilities.invokeLater(() -> {
			JScrollBar bar = scrollPane.getVerticalScrollBar();
			bar.setValue(bar.getMaximum());
		});
	}
}
