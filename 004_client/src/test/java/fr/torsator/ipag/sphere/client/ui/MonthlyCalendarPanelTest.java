package fr.torsator.ipag.sphere.client.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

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
            JScrollPane month = (JScrollPane) ((JSplitPane) new MonthlyCalendarPanel().getComponent(0)).getRightComponent();
            JSpinner spinner = (JSpinner) ((JPanel) month.getColumnHeader().getView()).getComponent(0);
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
}
