/*
 * Static text helpers: blank checks, joining collections or arrays with a delimiter, glob-to-regex
 * conversion, short-name extraction, email checks, id extraction from labels and timestamp
 * formatting. Only the static final fields hold anything, and the compiled patterns and the date
 * formatter in them are built once and shared by every call.
 */
package fr.torsator.ipag.sphere.common.util;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * String helpers shared by every module.
 */
public final class SphereStringUtils {

    /**
     * Needs a dot after the @ and a final part of two or more letters, so a.b@c is rejected.
     */
    private static final Pattern EMAIL_REGEX = Pattern.compile("^[\\w.%+\\-]+@[\\w\\-]+(?:\\.[\\w\\-]+)*\\.[A-Za-z]{2,}$");
    private static final Pattern ID_REGEX = Pattern.compile("\\d+");
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private SphereStringUtils() {
    }

    /**
     * @return false for null, empty or whitespace-only text
     */
    public static boolean hasText(String text) {
        return text != null && !text.isBlank();
    }

    public static String collectionToDelimitedString(Collection<?> collection, String delimiter) {
        if (collection == null) {
            return "";
        }
        // A null collection gives an empty string; a null element is written as the text null
        // through String.valueOf.
        return collection.stream().map(String::valueOf).collect(Collectors.joining(delimiter));
    }

    public static String collectionToDelimitedString(Collection<?> collection, char delimiter) {
        return collectionToDelimitedString(collection, String.valueOf(delimiter));
    }

    public static String collectionToCommaDelimitedString(Collection<?> collection) {
        return collectionToDelimitedString(collection, ",");
    }

    public static String arrayToDelimitedString(Object[] array, String delimiter) {
        // A null array gives an empty string instead of reaching Arrays.asList.
        return array == null ? "" : collectionToDelimitedString(Arrays.asList(array), delimiter);
    }

    public static String arrayToCommaDelimitedString(Object[] array) {
        return arrayToDelimitedString(array, ",");
    }

    /**
     * Upper-cases the first character only: "auto directory" gives "Auto directory".
     */
    public static String capitalize(String text) {
        if (!hasText(text)) {
            // Null, empty and blank text come back as they are.
            return text;
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    public static int countOccurrencesOf(String text, char c) {
        // Null text counts zero occurrences.
        return text == null ? 0 : (int) text.chars().filter(ch -> ch == c).count();
    }

    /**
     * Regex source of a whole-string glob: '*' is any text, '?' one character, the rest literal.
     */
    public static String convertGlobPatternToRegexPattern(String glob) {
        StringBuilder regex = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        // A null glob throws NullPointerException here.
        for (char c : glob.toCharArray()) {
            if (c == '*' || c == '?') {
                if (literal.length() > 0) {
                    // A literal run is quoted whole, so '.' and other regex signs match only
                    // themselves: *ab?.c* gives .*\Qab\E.\Q.c\E.* as the regex.
                    regex.append(Pattern.quote(literal.toString()));
                    literal.setLength(0);
                }
                regex.append(c == '*' ? ".*" : ".");
            } else {
                literal.append(c);
            }
        }
        if (literal.length() > 0) {
            regex.append(Pattern.quote(literal.toString()));
        }
        return regex.toString();
    }

    public static Pattern convertGlobPatternToRegex(String glob, boolean caseSensitive) {
        // UNICODE_CASE is added so letters beyond ASCII also match in either case.
        int flags = caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
        return Pattern.compile(convertGlobPatternToRegexPattern(glob), flags);
    }

    /**
     * "pkg.ImageHDU" gives "ImageHDU".
     */
    public static String getClassShortName(String className) {
        // Without a dot lastIndexOf gives -1, so the whole name is returned.
        return className == null ? null : className.substring(className.lastIndexOf('.') + 1);
    }

    /**
     * The last element of a '/' separated path.
     */
    public static String getFileName(String path) {
        // A path ending in '/' gives an empty name.
        return path == null ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public static boolean isEmail(String text) {
        // Surrounding blanks are trimmed before matching.
        return hasText(text) && EMAIL_REGEX.matcher(text.trim()).matches();
    }

    /**
     * The ids, in order, of a label such as "12,13,15" or "[12, 13]".
     */
    public static List<Long> labelToIdList(String label) {
        List<Long> ids = new ArrayList<>();
        if (label != null) {
            Matcher matcher = ID_REGEX.matcher(label);
            // Each run of digits becomes one id, so signs and separators are skipped: -3 gives 3;
            // a run too long for a long throws NumberFormatException.
            while (matcher.find()) {
                ids.add(Long.valueOf(matcher.group()));
            }
        }
        return ids;
    }

    /**
     * Formats epoch seconds as "yyyy-MM-dd HH:mm:ss" at the given offset in seconds from UTC.
     */
    public static String timestampToDateStr(Long epochSeconds, int offsetSeconds) {
        // A null epochSeconds throws on unboxing, and an offset beyond 18 hours either way throws
        // DateTimeException; 0 with 7200 gives 1970-01-01 02:00:00.
        return Instant.ofEpochSecond(epochSeconds).atOffset(ZoneOffset.ofTotalSeconds(offsetSeconds)).format(DATE_FORMATTER);
    }
}
