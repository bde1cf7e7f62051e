/*
 * Tracks progress of a job over a known number of items: init records a start instant, each tick
 * adds finished items and recomputes elapsed, per-item, remaining and estimated total times from
 * the clock, and getLabel turns them into one line of text. The static timeLabel methods render
 * milliseconds as text such as 8s, 2m05s or 1d 1h00m00s, and timeLabelToDate parses that text back
 * into calendar fields. tick, skip and the variable map methods are synchronized on the instance;
 * getLabel and the getters are not.
 */
package fr.torsator.ipag.sphere.client.util;

import fr.torsator.ipag.sphere.client.api.SphereLogger;
import fr.torsator.ipag.sphere.common.util.SphereStringUtils;

import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.time.DurationFormatUtils;
import org.apache.commons.logging.Log;

@SuppressWarnings("unchecked")
public class SphereTimer {
	private static Log log = SphereLogger.getInstance().getLogDev();
	
	protected Integer totalItems;
	protected Integer finishedItems;
	protected Integer remainingItems;
	
	protected Long startTime;
	protected Long currentTime;

	protected Long timePerItem;
	protected Long estimatedTime;
	protected Long remainingTime;
	protected Long lastItemTime;
	protected Long elapsedTime;
	
	/**
	 * formatWithoutZeroes cuts this pattern at fixed offsets, so those offsets depend on this
	 * exact layout.
	 */
	protected static final String defaultDurationFormat = "HHH'h'mm'm'ss's'";
	protected String durationFormat = defaultDurationFormat; 
	protected Boolean removeLeadingZeroes = true;
	protected String itemLabel = "items";
	
	protected Map<String, Object> variables;  
	
	public SphereTimer() {
		init();
	}
	
	public SphereTimer(Integer totalItems) {
		this();
		setTotalItems(totalItems);
	}
	
	/**
	 * Restarts the clock and the finished count but keeps totalItems.
	 */
	public void init() {
		startTime = Calendar.getInstance().getTimeInMillis();
		currentTime = startTime;
		finishedItems = 0;
	}
	
	/**
	 * Needs totalItems set and a nonzero finishedItems after the increment, or unboxing null or
	 * the long division by zero throws. Example: 4 of 10 items done 8000 ms after init gives
	 * timePerItem 2000, estimatedTime 20000 and remainingTime 6 × 2000 = 12000.
	 */
	public synchronized void tick(Integer nbItems) {
		finishedItems += nbItems;
		remainingItems = totalItems - finishedItems;
		Long newTime = Calendar.getInstance().getTimeInMillis();
		// Measured from the previous tick (or from init), so it must be taken before currentTime
		// moves.
		lastItemTime = newTime - currentTime;
		currentTime = newTime;
		elapsedTime = currentTime - startTime;
		timePerItem = elapsedTime / finishedItems;
		estimatedTime = timePerItem * totalItems;
		remainingTime = timePerItem * remainingItems;
	}
	
	/**
	 * Before the first tick the time fields are null and render as empty text. The tick example
	 * reads 4/10 items done in 8s [+2s] (12s remaining, 20s total) when the last tick came 2000 ms
	 * earlier.
	 */
	public String getLabel(Boolean showTotalItems, Boolean showElapsedTime, Boolean showRemainingTime, Boolean showEstimatedTime) {
		StringWriter sw = new StringWriter();
		sw.append(finishedItems.toString());
		
		if (showTotalItems) sw.append("/" + totalItems);
		sw.append(" " + itemLabel + " done");
		
		if (showElapsedTime) {
			sw.append(" in " + timeLabel(elapsedTime));
			sw.append(" [+" + timeLabel(lastItemTime) + "]");
		}
		
		if (showRemainingTime || showEstimatedTime) {
			sw.append(" (");
			
			if (showRemainingTime) {
				sw.append(timeLabel(remainingTime) + " remaining");
			}
			
			if (showRemainingTime && showEstimatedTime) {
				sw.append(", ");
			}
			
			if (showEstimatedTime) {
				sw.append(timeLabel(estimatedTime) + " total");
			}
			
			sw.append(")");
		}
		return sw.toString();
	}
	
	public String getLabel() {
		return getLabel(true, true, true, true);
	}
	
	/**
	 * Keeps the tail of durationFormat that starts at the largest nonzero unit, keyed on whole
	 * seconds: with the default, 5000 ms keeps s's' (5s) and 125000 keeps m'm'ss's' (2m05s), while
	 * from 360000 s the full pattern stays. A .S added by showMillis stays at the end.
	 */
	protected String formatWithoutZeroes(Long durationMillis) {
		String format = durationFormat;
		Integer duration = Math.round(durationMillis / 1000);
		if (duration < 10) {
			format = format.substring(12);
		} else if (duration < 60) {
			format = format.substring(11);
		} else if (duration < 600) {
			format = format.substring(7);
		} else if (duration < 3600) {
			format = format.substring(6);
		} else if (duration < 36000) {
			format = format.substring(2);
		} else if (duration < 360000) {
			format = format.substring(2);
		}
		return format;
	}
	
	public String formatDuration(Long durationMillis) {
		if (durationMillis == null) return "";
		String format = durationFormat;
		if (removeLeadingZeroes) {
			format = formatWithoutZeroes(durationMillis);
		}
		return DurationFormatUtils.formatDuration(durationMillis, format, true);
	}
	
	/**
	 * Turns HH:mm:ss into unit letters and trims zeros: 00:00:08 becomes 00h00m08s, the loop drops
	 * the 00h and 00m groups to leave 08s, then the single leading zero goes, giving 8s. 00:00:00
	 * stops at 00s, since s follows, and ends as 0s.
	 */
	public static String timeLabel(String time) {
		if (!SphereStringUtils.hasText(time)) return time;
		
		String label = time.replaceAll("(\\d+):(\\d+):(\\d+)", "$1h$2m$3s");

		while (label.matches("^00[^s].*$")) {
			label = label.substring(3);
		}
		
		if (label.indexOf("0") == 0) label = label.substring(1);
		
		// Splits 24 hours or more into days: 25h00m00s gives days 1 and hours 1, so the label
		// becomes 1d 1h00m00s.
		Matcher matcher = Pattern.compile(".*\\b(\\d+)h.*").matcher(label);
		if (matcher.matches()) {
			Integer hours = new Integer(matcher.group(1));
			Long days = Math.round(Math.floor(hours / 24));
			hours = hours % 24;
			label = hours + label.substring(label.indexOf("h")); 
			if (days > 0) label = days + "d " + label;
		}
		
		return label;
	}
	
	public static String timeLabel(Long timeInMillis) {
		if (timeInMillis == null) return "";
		return timeLabel(new Date(timeInMillis));
	}
	
	/**
	 * The duration is read as an instant after the epoch, with fields taken in UTC. DAY_OF_YEAR
	 * minus one gives the whole days, which holds only below one year.
	 */
	public static String timeLabel(Date date) {
		if (date == null) return "";
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.setTime(date);
		DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		dateFormat.setTimeZone(calendar.getTimeZone());
		Integer days = calendar.get(Calendar.DAY_OF_YEAR) - 1;
		String time = dateFormat.format(calendar.getTime());
		// 90000000 ms lands on the second day at 01:00, so the hour 01 is replaced by 1 × 24 + 1
		// and the text becomes 25:00:00.
		if (days > 0) {
			time = time.substring(2);
			time =  Integer.toString(days * 24 + calendar.get(Calendar.HOUR_OF_DAY)) + time;
		}
		return timeLabel(time);
	}
	
	/**
	 * Unit letters become colons and the trailing s is dropped, so 1d 1h00m00s splits into four
	 * parts and 2m05s into two, and the part count picks the fields to set. A null label throws,
	 * and a part that is not an integer throws NumberFormatException.
	 */
	public static Date timeLabelToDate(String timeLabel) {
		timeLabel = timeLabel.replace("d ", ":").replace("h", ":").replace("m", ":").replace("s", "");
		String[] timeItems = timeLabel.split(":");
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.set(0, 0, 1, 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		if (timeItems.length == 4) { // compute days
			// DAY_OF_YEAR counts from 1, matching the minus one in timeLabel(Date).
			calendar.set(Calendar.DAY_OF_YEAR, new Integer(timeItems[0]) + 1 );
			calendar.set(Calendar.HOUR_OF_DAY, new Integer(timeItems[1]));
			calendar.set(Calendar.MINUTE, new Integer(timeItems[2]));
			calendar.set(Calendar.SECOND, new Integer(timeItems[3]));
		} else if (timeItems.length == 3) { // compute hours
			calendar.set(Calendar.HOUR_OF_DAY, new Integer(timeItems[0]));
			calendar.set(Calendar.MINUTE, new Integer(timeItems[1]));
			calendar.set(Calendar.SECOND, new Integer(timeItems[2]));
		} else if (timeItems.length == 2) { // compute minutes
			calendar.set(Calendar.MINUTE, new Integer(timeItems[0]));
			calendar.set(Calendar.SECOND, new Integer(timeItems[1]));
		} else if (timeItems.length == 1) { // compute seconds
			calendar.set(Calendar.SECOND, new Integer(timeItems[0]));
		}
		return calendar.getTime();
	}
	
	/**
	 * The check keeps repeated calls from adding the millisecond field twice.
	 */
	public void showMillis() {
		if (!durationFormat.endsWith("S")) {
			durationFormat += ".S";
		}
	}

	public synchronized void tick() {
		tick(1);
	}
	
	/**
	 * Stops at zero; remainingItems and the estimates change only at the next tick.
	 */
	public synchronized void skip() {
		if (totalItems != null && totalItems > 0) {
			totalItems--;
		}
	}
	
	public synchronized void setVariable(String name, Object variable) {
		if (variables == null) {
			variables = new LinkedHashMap<String, Object>();
		}
		variables.put(name, variable);
	}
	
	/**
	 * The cast is unchecked, so a wrong type shows up as a ClassCastException where the caller
	 * uses the result.
	 */
	public synchronized <T extends Object> T getVariable(String name) {
		if (variables == null) return null;
		return (T) variables.get(name);
	}
	
	public Integer getTotalItems() {
		return totalItems;
	}

	public void setTotalItems(Integer totalItems) {
		this.totalItems = totalItems;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public String getDurationFormat() {
		return durationFormat;
	}

	public void setDurationFormat(String durationFormat) {
		this.durationFormat = durationFormat;
	}

	public Boolean getRemoveLeadingZeroes() {
		return removeLeadingZeroes;
	}

	public void setRemoveLeadingZeroes(Boolean removeLeadingZeroes) {
		this.removeLeadingZeroes = removeLeadingZeroes;
	}

	public String getItemLabel() {
		return itemLabel;
	}

	public void setItemLabel(String itemLabel) {
		this.itemLabel = itemLabel;
	}

	public Integer getFinishedItems() {
		return finishedItems;
	}

	public Integer getRemainingItems() {
		return remainingItems;
	}

	public Long getCurrentTime() {
		return currentTime;
	}

	public Long getTimePerItem() {
		return timePerItem;
	}

	public Long getEstimatedTime() {
		return estimatedTime;
	}

	public Long getRemainingTime() {
		return remainingTime;
	}

	public Long getElapsedTime() {
		return elapsedTime;
	}

}
