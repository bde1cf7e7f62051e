/*
 * Entry point that builds one instance and runs project table initialization, which resets a
 * counter and then visits each name in the project list in array order. A separate static helper
 * turns an ISO date string into the start of that day in the machine's default time zone.
 */
package fr.torsator.ipag.sphere.jpa.main;

import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main {

    private static final Logger LOG = LoggerFactory.getLogger(Main.class);

    private static final String[] PROJECTS = {"sphere", "cobrex"};
    private static final String[] RESOURCES = {"icon.ico", "icon.png", "header.png", "logo.png"};
    private static final String RESOURCE_PATTERN = "{0}.{1}";
    private static final String COLUMN_PATTERN = "set_{0}_{1}";
    private static final MessageFormat RESOURCE_FORMAT = new MessageFormat(RESOURCE_PATTERN);
    private static final MessageFormat COLUMN_FORMAT = new MessageFormat(COLUMN_PATTERN);

    private Short index;

    public static void main(String[] args) {
        Main main = new Main();
        main.initProjectTable();

    }


    public void initProjectTable() {
        // Reset before the loop so every call starts from zero rather than from a value left by an
        // earlier run; the int literal is boxed into the Short field.
        index = 0;
        for (String project : PROJECTS) {
            initProjectTable(project);
        }
    }

    private void initProjectTable(String projectName) {
    }

    /**
     * ISO_DATE also accepts a trailing offset, but LocalDate.from keeps only the calendar date, so
     * the offset is dropped; text that is not a valid ISO date makes parse throw
     * DateTimeParseException. atStartOfDay gives the first valid instant of that day in the
     * default zone, which is not midnight when a daylight-saving gap starts then.
     */
    private static ZonedDateTime parseDate(String date$) {
        final java.time.format.DateTimeFormatter formatter = DateTimeFormatter.ISO_DATE;
        TemporalAccessor parsed = formatter.parse(date$);
        LocalDate date = LocalDate.from(parsed);

        return date.atStartOfDay(ZoneId.systemDefault());

    }
}
