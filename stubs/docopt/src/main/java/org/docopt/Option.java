/*
 * Stand-in for the docopt library's Option: an option declared in a usage text (short and/or long name, whether it
 * takes an argument, its default value). Written from the project's callers only.
 */
package org.docopt;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Option {

    private static final Pattern DEFAULT = Pattern.compile("\\[default: (.*?)\\]", Pattern.CASE_INSENSITIVE);

    final String shortName;
    final String longName;
    final int argCount;
    final Object value;

    Option(final String shortName, final String longName, final int argCount, final Object value) {
        this.shortName = shortName;
        this.longName = longName;
        this.argCount = argCount;
        this.value = value;
    }

    /** Reads an option description such as "-g, --gain=<g>  Gain [default: 1]" */
    static Option parse(final String description) {
        final String[] parts = description.trim().split("  ", 2);
        String shortName = null;
        String longName = null;
        int argCount = 0;
        for (String token : parts[0].replace(',', ' ').replace('=', ' ').trim().split("\\s+")) {
            if (token.startsWith("--")) {
                longName = token;
            } else if (token.startsWith("-")) {
                shortName = token;
            } else {
                argCount = 1;
            }
        }
        Object value = Boolean.FALSE;
        if (argCount == 1) {
            final Matcher m = DEFAULT.matcher(parts.length > 1 ? parts[1] : "");
            value = m.find() ? m.group(1) : null;
        }
        return new Option(shortName, longName, argCount, value);
    }

    /** @return the long name with its leading dashes (e.g. "--gain"), or null */
    public String getLong() {
        return longName;
    }

    /** The name the option's value is stored under */
    String key() {
        return longName != null ? longName : shortName;
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof Option)) {
            return false;
        }
        final Option other = (Option) o;
        return Objects.equals(shortName, other.shortName) && Objects.equals(longName, other.longName)
                && argCount == other.argCount && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(shortName, longName, argCount, value);
    }

    @Override
    public String toString() {
        return "Option(" + shortName + ", " + longName + ", " + argCount + ", " + value + ")";
    }
}
