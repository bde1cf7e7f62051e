/*
 * Builds the calendar panels and reaches their spinner, month buttons and grids by component
 * index, so any change to the panels' layout order breaks these tests. Each test sets the default
 * locale to US and restores it in finally, so later tests are not affected.
 */
package fr.torsator.ipag.sphere.client.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;

import net.miginfocom.swing.MigLayout;

import org.junit.jupiter.api.Test;

/** The month grid of the validation calendar: row 0 holds the day names, the weeks follow. */
class MonthlyCalendarPanelTest {

    @Test
    void aSundayFirstEndsTheFirstWeekRow() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.US); // weeks start on Sunday
        try {
            // Path to the month grid: the right side of the split pane, with the date spinner in
            // the scroll pane's column header.
            JScrollPane month = (JScrollPane) ((JSplitPane) new MonthlyCalendarPanel().getComponent(0)).getRightComponent();
            JSpinner spinner = (JSpinner) ((JPanel) month.getColumnHeader().getView()).getComponent(0);
            // Choosing a month whose 1st is a Sunday; the assertions read the grid that the panel
            // lays out for it.
            spinner.setValue(new GregorianCalendar(2026, Calendar.NOVEMBER, 1).getTime());
            JPanel grid = (JPanel) month.getViewport().getView();
            MigLayout layout = (MigLayout) grid.getLayout();
            // after the 7 day names: Sunday the 1st, then Monday the 2nd
            assertTrue(layout.getComponentConstraints(grid.getComponent(7)).toString().startsWith("cell 6 1,"));
            assertTrue(layout.getComponentConstraints(grid.getComponent(8)).toString().startsWith("cell 0 2,"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    void aDecemberRowOfWeekOneShowsThatDecemberWeek() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.US); // week 1 holds the 1st of January
        try {
            WeeklyCalendarPanel panel = new WeeklyCalendarPanel();
            JSplitPane split = (JSplitPane) panel.getComponent(0);
            JPanel controls = (JPanel) split.getLeftComponent();
            JPanel months = (JPanel) ((JPanel) controls.getComponent(1)).getComponent(1);
            Calendar now = Calendar.getInstance();
            // Number of months between now and the target month. A negative count clicks the
            // button at index 0 and a positive count the one at index 2; for example, three months
            // past the target gives -3 and three clicks on index 0.
            int steps = (2025 - now.get(Calendar.YEAR)) * 12 + Calendar.DECEMBER - now.get(Calendar.MONTH);
            for (int i = 0; i < Math.abs(steps); i++) {
                ((AbstractButton) months.getComponent(steps < 0 ? 0 : 2)).doClick(0); // to December 2025
            }
            JPanel grid = (JPanel) ((JPanel) controls.getComponent(0)).getComponent(0);
            WeekMonthPanel lastRow = (WeekMonthPanel) grid.getComponent(grid.getComponentCount() - 1);
            // Under US rules week 1 is the week holding the 1st of January, so a December row can
            // report week 1.
            assertEquals(1, (int) lastRow.getWeekOfYear()); // 29 to 31 December 2025
            // Listeners are called directly, so the click is handled at once on the test thread.
            for (MouseListener l : lastRow.getMouseListeners()) {
                l.mouseClicked(new MouseEvent(lastRow, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
            }
            JPanel week = (JPanel) ((JScrollPane) split.getRightComponent()).getViewport().getView();
            DayPanel monday = (DayPanel) week.getComponent(0);
            assertEquals("29", ((JLabel) ((JPanel) monday.getComponent(0)).getComponent(0)).getText());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
