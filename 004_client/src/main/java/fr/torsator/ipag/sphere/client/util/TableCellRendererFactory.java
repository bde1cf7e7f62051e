/*
 * Builds Swing table cell renderers from short keyword lists, together with the renderer classes
 * they produce. create picks one renderer subclass by the first format keyword it finds, then
 * applies alignment keywords and the auto_tooltip option to it. Each subclass overrides setValue.
 * It first runs prepareValue, which, when auto_tooltip is set, splits a "text:tooltip" value
 * through autoToolTip, and then turns the result into display text, an icon from
 * SphereApp.getIcon, a tooltip, or a mix of these. Because one renderer instance draws many cells,
 * the null and fallback branches clear the icon and tooltip instead of leaving the previous cell's
 * ones.
 */
package fr.torsator.ipag.sphere.client.util;

import com.sun.jersey.core.util.Base64;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.ui.TextAreaRenderer;
import fr.torsator.ipag.sphere.common.util.SphereStringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class TableCellRendererFactory {

	// Splits a "text:tooltip" value, sets the tooltip and returns the text part (null if no match)
	public static String autoToolTip(SphereDefaultTableCellRenderer tcr, Object value) {

		// Without a renderer there is nowhere to put a tooltip, so the value is left for the
		// caller to use unchanged.
		if (tcr == null)
			return null;

		// A null value also clears the tooltip, so a tooltip from the previously rendered cell
		// does not carry over.
		if (value == null) {
			tcr.setToolTipText(null);
			return null;
		}

		String valueStr = value.toString();
		// The first group is greedy, so the split happens at the last colon: "a:b:c" gives text
		// "a:b" and tooltip "c". Since '.' does not match line terminators, a multi-line value
		// does not match.
		Matcher matcher = Pattern.compile("^(.*):([^:]*)$").matcher(valueStr);

		if (matcher.matches()) {
			String tcrText = matcher.group(1);
			String toolTip = matcher.group(2);
			// For "abc:", the tooltip part is empty, so when hasText rejects it the tooltip is
			// cleared, while "abc" is still returned as the text.
			if (SphereStringUtils.hasText(toolTip))
				tcr.setToolTipText(toolTip);
			else
				tcr.setToolTipText(null);
			return tcrText;
		} else {
			// A value with no colon returns null, and prepareValue then falls back to the
			// original, unsplit value.
			tcr.setToolTipText(null);
			return null;
		}
	}

	public static class SphereDefaultTableCellRenderer extends DefaultTableCellRenderer {

		/**
		 * Holds option flags set through setParam. Only "auto_tooltip" is read, and only a Boolean
		 * true enables it, because the check uses equals(true).
		 */
		protected Map<String, Object> params = new LinkedHashMap<String, Object>();
		/**
		 * Only create's fallback branch turns this on. The subclasses call prepareValue themselves
		 * in their own setValue.
		 */
		protected Boolean forcePrepare = false;

		@Override
		protected void setValue(Object value) {
			if (forcePrepare) {
				value = this.prepareValue(value);
			}
			super.setValue(value);
		}

		public Object prepareValue(Object value) {

			// With the flag unset, the value passes through untouched and the tooltip is never
			// touched here.
			if (params.getOrDefault("auto_tooltip", false).equals(true)) {
				String newValue = autoToolTip(this, value);
				// A null from autoToolTip means there was no split, so the original object is
				// kept, which may be a non-String.
				if (newValue != null)
					return newValue;
				else
					return value;
			} else {
				return value;
			}
		}

		public DefaultTableCellRenderer setParam(String key, Object value) {
			this.params.put(key, value);
			return this;
		}

		public DefaultTableCellRenderer setForcePrepare() {
			this.forcePrepare = true;
			return this;
		}

		public DefaultTableCellRenderer autoTooltip() {
			this.setParam("auto_tooltip", true);
			return this;
		}
	}

	public static class HumanReadableCellRenderer extends SphereDefaultTableCellRenderer {

		@Override
		protected void setValue(Object value) {
			// The prepared value is cast to String, and the formatting is whatever
			// SphereUtils.humanReadableFileSize produces.
			value = this.prepareValue(value);
			if (value != null)
				super.setValue(SphereUtils.humanReadableFileSize((String) value));
			else
				super.setValue(value);
		}
	}

	public static class SpacedNumberCellRenderer extends SphereDefaultTableCellRenderer {

		@Override
		protected void setValue(Object value) {
			// As with the human-readable renderer, the prepared value is handed to SphereUtils as
			// a String.
			value = this.prepareValue(value);
			if (value != null)
				super.setValue(SphereUtils.spacedNumber((String) value));
			else
				super.setValue(value);
		}
	}

	public static class IdCellRenderer extends SphereDefaultTableCellRenderer {

		@Override
		protected void setValue(Object value) {
			value = this.prepareValue(value);
			if (value != null) {
				if (value instanceof Long)
					super.setValue(value);
				else
					super.setValue(value);
			} else
				super.setValue(value);
		}
	}

	public static class DateCellRenderer extends SphereDefaultTableCellRenderer {

		@Override
		protected void setValue(Object value) {
			value = this.prepareValue(value);
			if (value != null) {
				// A new SimpleDateFormat is built on each call, so no formatter instance is shared
				// between calls.
				if (value instanceof Date) {
					DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					super.setValue(dateFormat.format((Date) value));
				} else {
					// A string starting in yyyy-MM-dd form is cut to its first 10 characters,
					// which drops any time or zone suffix after the date.
					if (value.toString().matches("^\\d{4}-\\d{2}-\\d{2}.*"))
						value = value.toString().substring(0, 10);
					super.setValue(value);
				}
			} else
				super.setValue(value);
		}
	}

	public static class DateTimeCellRenderer extends SphereDefaultTableCellRenderer {

		@Override
		protected void setValue(Object value) {
			value = this.prepareValue(value);
			if (value != null) {
				if (value instanceof Date) {
					DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					super.setValue(dateFormat.format((Date) value));
				} else {
					// The pattern has no trailing wildcard, so only strings of exactly this form
					// get the 'T' separator replaced by a space, while strings with fractions or
					// zones pass unchanged.
					if (value.toString().matches("^\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}"))
						value = value.toString().replaceAll("T", " ");
					super.setValue(value);
				}
			} else
				super.setValue(value);
		}
	}

	public static class DateTimeMnCellRenderer extends SphereDefaultTableCellRenderer {

		@Override
		protected void setValue(Object value) {
			value = this.prepareValue(value);
			if (value != null) {
				if (value instanceof Date) {
					DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					super.setValue(dateFormat.format((Date) value));
				} else {
					// For ISO strings, 'T' becomes a space and then a trailing ":ss" with an
					// optional fraction is removed, so "…T10:15:30.5" becomes "… 10:15". The
					// removal applies only when the seconds end the string.
					if (value.toString().matches("^\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}.*")) {
						value = value.toString().replaceAll("T", " ");
						value = value.toString().replaceAll(":\\d{2}(\\.\\d+)?$", "");
					} else if (value.toString().matches("^\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}.*"))
						value = value.toString().replaceAll(":\\d{2}(\\.\\d+)?$", "");
					super.setValue(value);
				}
			} else
				super.setValue(value);
		}
	}

	public static class TimeCellRenderer extends SphereDefaultTableCellRenderer {

		@Override
		protected void setValue(Object value) {
			value = this.prepareValue(value);
			if (value != null) {
				if (value instanceof Date) {
					super.setValue(SphereUtils.timeLabel((Date) value));
				} else {
					// Hours may have any number of digits, so durations such as "125:04:09" also
					// reach SphereUtils.timeLabel.
					if (value.toString().matches("^\\d*:\\d{2}:\\d{2}.*"))
						value = SphereUtils.timeLabel((String) value);
					super.setValue(value);
				}
			} else
				super.setValue(value);
		}
	}

	public static class SphereIconCellRenderer extends SphereDefaultTableCellRenderer {

		@Override
		protected void setValue(Object value) {
			value = this.prepareValue(value);
			// Null and the empty string both give a blank cell with no icon and no tooltip.
			if (value == null || "".equals(value)) {
				super.setValue("");
				super.setIcon(null);
				super.setToolTipText(null);
			} else {
				// An Icon value sets only the icon. The text and tooltip are not changed on this
				// path.
				if (value instanceof Icon)
					super.setIcon((Icon) value);
				else {
					String val = (String) value;
					String toolTip = SphereUtils.enumToLabel(val);
					// For a path-like key, the tooltip comes from the last segment, so
					// "status/running" is labelled from "running".
					if (val.contains("/")) {
						toolTip = SphereUtils.enumToLabel(val.substring(val.lastIndexOf("/") + 1));
					}
					// After a colon, the text becomes the tooltip and the part before it becomes
					// the icon key. For "status/running:Busy", the tooltip is first "Busy", then
					// is replaced by the label of "running" because the key contains '/'.
					if (val.contains(":")) {
						toolTip = val.substring(val.indexOf(":") + 1);
						val = val.substring(0, val.indexOf(":"));
						if (val.contains("/"))
							toolTip = SphereUtils.enumToLabel(val.substring(val.lastIndexOf("/") + 1));
						if (!SphereStringUtils.hasText(toolTip))
							toolTip = null;
					} else if ("blank".equals(value))
						toolTip = null;
					// The full key, including any path, is passed to SphereApp.getIcon.
					super.setIcon(SphereApp.getIcon(val));
					if (val.contains("/"))
						val = val.substring(val.lastIndexOf("/") + 1);
					super.setToolTipText(toolTip);
				}
			}
		}
	}

	public static class Base64IconCellRenderer extends SphereDefaultTableCellRenderer {

		@Override
		protected void setValue(Object value) {
			value = this.prepareValue(value);
			if (value == null) {
				super.setValue(new String());
				super.setIcon(null);
			} else {
				Icon icon = null;
				// The value is read as Base64 text, and the decoded bytes are given to ImageIcon
				// as image data. The text is left unchanged on this path.
				icon = new ImageIcon(Base64.decode((String) value));
				super.setIcon(icon);
			}
		}
	}

	public static class ProgressCellRenderer extends SphereDefaultTableCellRenderer {

		@Override
		protected void setValue(Object value) {
			value = this.prepareValue(value);
			{
				if (value != null) {
					// Floats and doubles are taken as fractions, so 0.756 becomes round(75.6) = 76
					// and then "76%".
					if (value instanceof Float) {
						value = Math.round((Float) value * 100) + "%";
						super.setValue(value);
					} else if (value instanceof Double) {
						value = Math.round((Double) value * 100) + "%";
						super.setValue(value);
					} else {
						if (value.toString().contains("/")) {
							// Spacing around a slash is normalised, so "3/10" and "3 /10" both
							// show as "3 / 10".
							value = value.toString().replaceAll("\\s*\\/\\s*", " / ");
						}
						super.setValue(value);
					}
				} else
					super.setValue(value);
			}
		}
	}

	public static class ProgressBarCellRenderer extends SphereDefaultTableCellRenderer {

		@Override
		protected void setValue(Object value) {
			value = this.prepareValue(value);
			if (value != null) {
				String numericValues = null;
				if (value instanceof Float) {
					value = (double) (Math.round((Float) value * 100));
				} else if (value instanceof Double) {
					value = (double) (Math.round((Double) value * 100));
				} else if (value.toString().contains("/")) {
					// The value is read as "done / total". Equal parts show as a single number in
					// the tooltip, and a zero total gives 0% when done is also zero, otherwise
					// 100%.
					String[] val = value.toString().split("/");
					val[0] = val[0].trim();
					val[1] = val[1].trim();
					if (val[0].equals(val[1]))
						numericValues = val[0];
					else
						numericValues = value.toString();
					if (Integer.valueOf(val[1]).equals(0)) {
						if (Integer.valueOf(val[0]).equals(0)) {
							value = 0D;
						} else {
							value = 100D;
						}
					} else
						value = (double) (Math.round(Integer.valueOf(val[0]).doubleValue()
								/ Integer.valueOf(val[1]).doubleValue() * 100));
				} else if (value instanceof String && SphereStringUtils.hasText((String) value)) {
					// A plain numeric string is a fraction like the Float case, so "0.5" becomes
					// 50.
					value = (double) (Math.round(Double.valueOf(value.toString()) * 100));
				} else {
					super.setValue(value);
					super.setIcon(null);
					super.setToolTipText(null);
					return;
				}

				// The text is cleared so the cell shows only the progress icon.
				super.setValue(null);
				// The icon index is the percentage over 10, rounded, and capped by the 110 limit
				// to 11. For "3 / 4", this gives 75 and round(7.5) = 8, so the key is
				// "progress/progress_icon_8" and the tooltip is "75% (3 / 4)".
				super.setIcon(SphereApp.getIcon("progress/progress_icon_"
						+ Math.round(Math.min((Double) value, (double) 110) / 10)));
				super.setToolTipText(Math.round((Double) value) + "%"
						+ (numericValues != null ? " (" + numericValues + ")" : ""));
			} else {
				super.setValue(value);
				super.setIcon(null);
				super.setToolTipText(null);
			}
		}
	}

	/**
	 * Parses values the same way as the progress bar renderer but uses the "progress_dot_" icon
	 * set and does not clear the text.
	 */
	public static class ProgressIconCellRenderer extends SphereDefaultTableCellRenderer {

		@Override
		protected void setValue(Object value) {
			value = this.prepareValue(value);
			if (value != null) {
				String numericValues = null;
				if (value instanceof Float) {
					value = (double) (Math.round((Float) value * 100));
				} else if (value instanceof Double) {
					value = (double) (Math.round((Double) value * 100));
				} else if (value.toString().contains("/")) {
					String[] val = value.toString().split("/");
					val[0] = val[0].trim();
					val[1] = val[1].trim();
					if (val[0].equals(val[1]))
						numericValues = val[0];
					else
						numericValues = value.toString();
					if (Integer.valueOf(val[1]).equals(0)) {
						if (Integer.valueOf(val[0]).equals(0)) {
							value = 0D;
						} else {
							value = 100D;
						}
					} else
						value = (double) (Math.round(Integer.valueOf(val[0]).doubleValue()
								/ Integer.valueOf(val[1]).doubleValue() * 100));

				} else if (value instanceof String && SphereStringUtils.hasText((String) value)) {
					value = (double) (Math.round(Double.valueOf(value.toString()) * 100));
				} else {
					super.setValue(value);
					super.setIcon(null);
					super.setToolTipText(null);
					return;
				}
				super.setIcon(SphereApp.getIcon("progress/progress_dot_"
						+ Math.round(Math.min((Double) value, (double) 110) / 10)));
				super.setToolTipText(Math.round((Double) value) + "%"
						+ (numericValues != null ? " (" + numericValues + ")" : ""));
			} else {
				super.setValue(value);
				super.setIcon(null);
				super.setToolTipText(null);
			}
		}
	}

	public static class PerformanceCellRenderer extends SphereDefaultTableCellRenderer {

		@Override
		protected void setValue(Object value) {
			value = this.prepareValue(value);
			if (value != null) {
				Double performanceRatio;
				if (value instanceof Float || value instanceof Double) {
					performanceRatio = ((Number) value).doubleValue();
				} else if (value instanceof String && SphereStringUtils.hasText((String) value)) {
					performanceRatio = Double.valueOf(value.toString());
				} else {
					super.setValue(value);
					super.setIcon(null);
					super.setToolTipText(null);
					return;
				}
				// The ratio is rounded to one decimal, so 0.46 becomes 0.5. The tooltip shows this
				// rounded value before clamping, so 1.7 still reads "1.7".
				performanceRatio = Math.round(performanceRatio * 10D) / 10D;
				super.setToolTipText(performanceRatio.toString());
				// Clamping to 0..1 keeps the icon index between 0 and 10. For example, 1.7 maps to
				// "performance_dot_10".
				if (performanceRatio < 0)
					performanceRatio = 0D;
				else if (performanceRatio > 1)
					performanceRatio = 1D;

				String performanceIcon = "progress/performance_dot_" + Math.round(performanceRatio * 10);
				super.setIcon(SphereApp.getIcon(performanceIcon));
			} else {
				super.setValue(value);
				super.setIcon(null);
				super.setToolTipText(null);
			}
		}
	}

	public static class CamelCaseRenderer extends SphereDefaultTableCellRenderer {

		@Override
		protected void setValue(Object value) {
			value = this.prepareValue(value);
			if (value != null) {

				// A space is put before each capital, and a leading space is removed when the
				// value starts with a capital. Then only the first letter is kept upper case, so
				// "RunningState" becomes "Running state".
				value = value.toString().replaceAll("([A-Z])", " $1").replaceAll("^ ", "");
				value = ((String) value).substring(0, 1).toUpperCase() + ((String) value).substring(1).toLowerCase();

				super.setValue(value);
				super.setIcon(null);
				super.setToolTipText(null);
			} else {
				super.setValue(value);
				super.setIcon(null);
				super.setToolTipText(null);
			}
		}
	}

	public static TableCellRenderer create(String... params) {
		// "textarea" returns a TextAreaRenderer at once, so none of the other keywords, including
		// alignment, are applied to it.
		if (Arrays.asList(params).contains("textarea")) {
			return new TextAreaRenderer();
		}
		SphereDefaultTableCellRenderer tcr = new SphereDefaultTableCellRenderer();

		// Only the first matching branch in this order is used, so params ("time", "date") give a
		// DateCellRenderer because "date" is checked before "time".
		if (Arrays.asList(params).contains("hr number")) {
			tcr = new HumanReadableCellRenderer();
		} else if (Arrays.asList(params).contains("spaced number")) {
			tcr = new SpacedNumberCellRenderer();
		} else if (Arrays.asList(params).contains("sphere icon")) {
			tcr = new SphereIconCellRenderer();
		} else if (Arrays.asList(params).contains("id")) {
			tcr = new IdCellRenderer();
		} else if (Arrays.asList(params).contains("base64 icon")) {
			tcr = new Base64IconCellRenderer();
		} else if (Arrays.asList(params).contains("date")) {
			tcr = new DateCellRenderer();
		} else if (Arrays.asList(params).contains("datetime")) {
			tcr = new DateTimeCellRenderer();
		} else if (Arrays.asList(params).contains("datetimemn")) {
			tcr = new DateTimeMnCellRenderer();
		} else if (Arrays.asList(params).contains("time")) {
			tcr = new TimeCellRenderer();
		} else if (Arrays.asList(params).contains("progress")) {
			tcr = new ProgressCellRenderer();
		} else if (Arrays.asList(params).contains("progress_bar")) {
			tcr = new ProgressBarCellRenderer();
		} else if (Arrays.asList(params).contains("progress_icon")) {
			tcr = new ProgressIconCellRenderer();
		} else if (Arrays.asList(params).contains("performance")) {
			tcr = new PerformanceCellRenderer();
		} else if (Arrays.asList(params).contains("camel_case")) {
			tcr = new CamelCaseRenderer();
		} else {
			// With no format keyword, the base renderer is used, and forcePrepare makes its
			// setValue run prepareValue so that auto_tooltip still takes effect.
			tcr.setForcePrepare();
		}

		// Keywords are applied in order, so a later alignment replaces an earlier one: ("left",
		// "right") ends right-aligned. Unknown words and nulls are ignored.
		for (String param : params) {
			if (param != null) {
				if (param.equals("top"))
					tcr.setVerticalAlignment(JLabel.TOP);
				else if (param.equals("middle"))
					tcr.setVerticalAlignment(JLabel.CENTER);
				else if (param.equals("bottom"))
					tcr.setVerticalAlignment(JLabel.BOTTOM);
				else if (param.equals("left"))
					tcr.setHorizontalAlignment(JLabel.LEFT);
				else if (param.equals("center"))
					tcr.setHorizontalAlignment(JLabel.CENTER);
				else if (param.equals("right"))
					tcr.setHorizontalAlignment(JLabel.RIGHT);
				else if (param.equals("auto_tooltip"))
					tcr.autoTooltip();
			}
		}
		return tcr;
	}
}
