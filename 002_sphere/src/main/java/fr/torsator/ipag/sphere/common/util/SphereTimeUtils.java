package fr.torsator.ipag.sphere.common.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SphereTimeUtils {

	/**
	 * Gets a human readable time label (Xd XXhXXmXXsXXXX) from a SQL time
	 * (XX:XX:XX.XXXX) value (SQL format).
     * <br/>
     * --> Example: 28:35:51.86 gives 1d 4h35m51s86 
	 * 
	 * @param time the time to be translated into human readable format
	 * @return the human readable time corresponding to the given SQL time
	 */
	public static String timeLabel(String time) {

		// Null or text-less input is returned as is.
		if (!SphereStringUtils.hasText(time))
			return time;

		// "28:35:51.86" becomes "28h35m51s.86", then "28h35m51s86" once "s." is replaced.
		String label = time.replaceAll("(\\d+):(\\d+):(\\d+)(\\.\\d+)?", "$1h$2m$3s$4");
		
		//Remove 00h...
		label = label.replace("s.", "s");
		// Strips leading "00h" and "00m" groups but never "00s": "00:00:00" ends as "00s", then
		// "0s" once the single leading zero below is dropped; "05m03s" becomes "5m03s".
		while (label.matches("^00[^s].*$"))
			label = label.substring(3);
		
		//Remove first 0
		if (label.indexOf("0") == 0)
			label = label.substring(1);

		//Use days
		Pattern pattern = Pattern.compile(".*\\b(\\d+)h.*");
		// Hours above 23 move into days: 28h gives "1d 4h..."; with fewer than 24 hours no day
		// part is added.
		Matcher matcher = pattern.matcher(label);
		if (matcher.matches()) {

			Integer hours = new Integer(matcher.group(1));
			
			// hours/24 is already integer division, so floor and round change nothing.
			Long days = Math.round(Math.floor(hours/24));
			hours = hours % 24;
			
			label = hours + label.substring(label.indexOf("h"));
			if (days > 0) {
				label = days + "d " + label;			
			}
		}
		
		//TODO check everything is OK: 0d 245m
		//TODO RM everithing for days week etc
		return label;
	}

	/**
	 * Gets a time in milli seconds from a SQL timecode (XX:XX:XX.XXXX)
     * 
	 * @param timeStr the time to be translated into milli seconds
	 * @return the time in in milli seconds corresponding to the given SQL code
	 */
	public static Long sqlTimeToMillis(String timeStr) {

		// Returns 0 for blank input or anything not shaped H:M:S with an optional fraction.
		Long timeInMillis = 0L;
		
		if (!SphereStringUtils.hasText(timeStr))
			return timeInMillis;
		
		Pattern pattern = Pattern.compile("(\\d+):(\\d+):(\\d+)(\\.\\d+)?");
		Matcher matcher = pattern.matcher(timeStr);
		
		if (!matcher.matches())
			return timeInMillis;
		
		timeInMillis += Long.valueOf(matcher.group(1)) * 60 * 60 * 1000; //Hour
		timeInMillis += Long.valueOf(matcher.group(2)) * 60 * 1000; //Minutes
		timeInMillis += Long.valueOf(matcher.group(3)) * 1000; //Seconds
		if (SphereStringUtils.hasText(matcher.group(4))) {
			String ms = matcher.group(4).substring(1);
			
			// The fraction is read as tenths, hundredths or thousandths by its length; four or
			// more digits are ignored. "01:02:03.5" gives 3600000 + 120000 + 3000 + 500 = 3723500.
			if (ms.length() == 1)
				timeInMillis += Long.valueOf(ms) * 100;
			else if (ms.length() == 2)
				timeInMillis += Long.valueOf(ms) * 10;
			else if (ms.length() == 3)
				timeInMillis += Long.valueOf(ms);
		}
		
		return timeInMillis;
	}

	/**
	 * Gets a time in milli seconds from a time label Xd XXhXXmXXsXXX
     * 
	 * @param timeStr the time to be translated into milli seconds
	 * @return the time in in milli seconds corresponding to the given time label
	 */
	public static Long timeLabelToMillis(String timeStr) {

		Long timeInMillis = 0L;
		
		if (!SphereStringUtils.hasText(timeStr))
			return timeInMillis;
		
		// Reads the format produced by timeLabel(String): the seconds part is required and the
		// fraction follows "s" directly.
		Pattern pattern = Pattern.compile("(\\d+d )?(\\d+h)?(\\d+m)?(\\d+s)(\\d+)?");
		Matcher matcher = pattern.matcher(timeStr);
		
		if (!matcher.matches())
			return timeInMillis;
		
		if (SphereStringUtils.hasText(matcher.group(1))) //Days
			timeInMillis += Long.valueOf(matcher.group(1).replace("d ", "")) * 24 * 60 * 60 * 1000;
		if (SphereStringUtils.hasText(matcher.group(2))) //Hour
			timeInMillis += Long.valueOf(matcher.group(2).replace("h", "")) * 60 * 60 * 1000; 
		if (SphereStringUtils.hasText(matcher.group(3))) //Minutes
			timeInMillis += Long.valueOf(matcher.group(3).replace("m", "")) * 60 * 1000; 
		if (SphereStringUtils.hasText(matcher.group(4))) //Seconds
			timeInMillis += Long.valueOf(matcher.group(4).replace("s", "")) * 1000;
		// Same digit rule as sqlTimeToMillis: "1d 4h35m51s86" gives 86400000 + 14400000 + 2100000
		// + 51000 + 860 = 102951860.
		if (SphereStringUtils.hasText(matcher.group(5))) { //Milliseconds
			String ms = matcher.group(5);
			if (ms.length() == 1)
				timeInMillis += Long.valueOf(ms) * 100;
			else if (ms.length() == 2)
				timeInMillis += Long.valueOf(ms) * 10;
			else if (ms.length() == 3)
				timeInMillis += Long.valueOf(ms);
		}

		return timeInMillis;
	}
	
	/**
	 * Gets a human readable time label (XXhXXmXXs.XXXX) from a java time
	 * (XX:XX:XX.XXXX) value.
	 * 
	 * @param timeInMillis the time in milli seconds to be translated
	 * @return the human readable time corresponding to the given number
	 */
	public static String timeLabel(Long timeInMillis) {
		return timeLabel(timeInMillis, null);
	}

	/**
	 * Gets a human readable time label (XXhXXmXXs.XXXX) from a java time
	 * (XX:XX:XX.XXXX) value.
	 * 
	 * @param timeInMillis the time in milli seconds to be translated
	 * @param decimals     the amount of decimal numbers required for seconds
	 * @return the human readable time corresponding to the given number
	 */
	public static String timeLabel(Long timeInMillis, Integer decimals) {
		if (timeInMillis == null)
			return "";

		if (decimals == null)
			decimals = 0;

		// Milliseconds are kept aside before the value is cut down to whole seconds.
		Long millis = timeInMillis % 1000;

		String time = "";
		// Long division truncates: 1999 ms counts as 1 s plus 999 ms.
		timeInMillis = timeInMillis / 1000;
		time = "" + (timeInMillis % 60);
		if (time.length() == 1)
			time = "0" + time;

		timeInMillis = (long) Math.floor(timeInMillis / 60);
		time = (timeInMillis % 60) + ":" + time;
		// Pads single-digit minutes ("2:03" to "02:03") and then a single-digit hour; hours of two
		// or more digits are left as they are.
		if (time.length() == 4)
			time = "0" + time; 
		
		timeInMillis = (long) Math.floor(timeInMillis / 60);
		time = timeInMillis + ":" + time;
		if (time.length() == 7)
			time = "0" + time;

		// Millis are padded to three digits, then cut to the requested number of decimals; 3 or
		// more keep all three. 3723500 ms with decimals 1 gives "01:02:03.5", labelled
		// "1h02m03s5".
		if (decimals > 0) {
			String milliStr = millis.toString();
			if (milliStr.length() == 1)
				milliStr = "00" + milliStr;
			else if (milliStr.length() == 2)
				milliStr = "0" + milliStr;
			time += "." + milliStr;
			
			if (decimals.equals(1))
				time = time.substring(0, time.length() - 2);
			else if (decimals.equals(2))
				time = time.substring(0, time.length() - 1);
		}
		
		time = timeLabel(time);
		
		return time;
	}
	
	/**
	 * Gets a human readable time label (XXh XXm XXs.XXXX) from a java Date Object.
	 * 
	 * @param date the date corresponding to the UT
	 * @return the human readable UT corresponding to the given number (string)
	 */
	public static String timeLabel(Date date) {
		if (date == null)
			return "";
		
		// Uses the default time zone. Days come from DAY_OF_YEAR, so the year is ignored and 1
		// January counts as day 0.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		
		DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		
		Integer days = calendar.get(Calendar.DAY_OF_YEAR) - 1;
		String time = dateFormat.format(calendar.getTime());
		
		if (days > 0) {
			// Replaces the two-digit hour by the total hours: 2 January 03:04:05 gives "27:04:05",
			// labelled "1d 3h04m05s".
			time = time.substring(2);
			time = Integer.toString(days * 24 + calendar.get(Calendar.HOUR_OF_DAY)) + time;
		}
		
		time = timeLabel(time);
		
		return time;
	}
	
	/**
	 * Exception to be used when a {@link LocalDateTime} is supposed to be in a
	 * <i>night</i> but it is not instead. 
	 */
	public static class NotANightDateTimeException extends Exception {
		private static final String MSG_PATTERN = "%s is not at night"; 
		
		NotANightDateTimeException(LocalDateTime dateTime) {
			super(String.format(MSG_PATTERN, DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(dateTime)));
		}
	}
	
	/**
	 * Determines wether a {@link LocalDateTime} is at night or not (based on
	 * hours only (10:00 pm - 5:00 am).
	 * 
	 * @param dateTime the Night date time to be tested e.g. 2023-01-01T22:03:45.123
	 * @return true if the date time is at night (after 10:00 pm and before 5:00 am),
	 *         false otherwise
	 */
	public static boolean isNight(LocalDateTime dateTime) {
		int hour = dateTime.getHour();
		// Night covers 22:00 through 04:59; only the hour is checked.
		return hour >= 22 || hour < 5;
	}

	/**
	 * Computes the night date corresponding to the given {@link LocalDateTime}. The
	 * night date is the {@link LocalDate} of the corresponding <i>night</i>. As we
	 * set night to be consider from 10:00 pm to 5:00 am, if a time is before 5:00
	 * am then the night date is of the day before the corresponding
	 * {@link LocalDateTime}:
	 * <ul>
	 * <li>2023-01-01T22:03:45.123 ==> 2023-01-01</li>
	 * <li>2023-01-01T02:03:45.123 ==> 2022-12-31</li>
	 * </ul>
	 * 
	 * @param dateTime the Night date time to extract the equivalent night of is e.g. 2023-01-01T22:03:45.123 or 2023-01-01T02:03:45.123
	 * 
	 * @return the equivalent night date for the time of the given date time
	 * 
	 * @throws NotANightDateTimeException if the given {@link LocalDateTime} if not a night 
	 * according to {@link #isNight(LocalDateTime)}
	 */
	public static LocalDate getNightDate(LocalDateTime dateTime) throws NotANightDateTimeException {
		int hour = dateTime.getHour();
		
		if (!isNight(dateTime)) {
			throw new NotANightDateTimeException(dateTime);
		}

		
		LocalDate nightDate = dateTime.toLocalDate();
		// Past the night check, hour < 12 only holds from midnight to 04:59, which belongs to the
		// previous evening's night.
		if (hour < 12)
			nightDate = nightDate.minusDays(1);
		
		return nightDate;
	}
	
	/**
	 * Converts a time label (Xd XXhXXmXXs) into a {@link Date}.
	 * 
	 * @param timeLabel the time label to be converted
	 * @return the date corresponding to the given time label
	 */
	public static Date timeLabelToDate(String timeLabel) {
		// "1d 4h35m51s" becomes "1:4:35:51"; "5m03s" becomes "5:03" and is read as minutes and
		// seconds. A null label throws NullPointerException and a non-numeric part
		// NumberFormatException.
		timeLabel = timeLabel.replace("d ", ":").replace("h", ":").replace("m", ":").replace("s", "");

		String[] timeItems = timeLabel.split(":");

		Calendar calendar = Calendar.getInstance();
		calendar.set(0, 0, 1, 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		if (timeItems.length == 4) {
			// Day 0 maps to DAY_OF_YEAR 1, mirroring the minus one in timeLabel(Date).
			calendar.set(Calendar.DAY_OF_YEAR, new Integer(timeItems[0]) + 1);
			calendar.set(Calendar.HOUR_OF_DAY, new Integer(timeItems[1]));
			calendar.set(Calendar.MINUTE, new Integer(timeItems[2]));
			calendar.set(Calendar.SECOND, new Integer(timeItems[3]));
		}
		else if (timeItems.length == 3) {
			calendar.set(Calendar.HOUR_OF_DAY, new Integer(timeItems[0]));
			calendar.set(Calendar.MINUTE, new Integer(timeItems[1]));
			calendar.set(Calendar.SECOND, new Integer(timeItems[2]));
		} else if (timeItems.length == 2) {
			calendar.set(Calendar.MINUTE, new Integer(timeItems[0]));
			calendar.set(Calendar.SECOND, new Integer(timeItems[1]));
		} else if (timeItems.length == 1) {
			calendar.set(Calendar.SECOND, new Integer(timeItems[0]));
		}

		return calendar.getTime();
	}

}
