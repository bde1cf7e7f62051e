/*
 * Lays out one calendar week as a single MigLayout row of seven 20px centered columns, with Monday
 * in column 0 through Sunday in column 6. Day-number and day-name labels are placed by cell
 * coordinates. weekOfYear is only stored and returned for callers.
 */
package fr.torsator.ipag.sphere.client.ui;

import java.awt.LayoutManager;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

/**
 * Week row (container with 7 days) for the date picker calendar.
 */
public class WeekMonthPanel extends JPanel {

    private static final long serialVersionUID = 148292389658338844L;

    private Integer weekOfYear;

    public Integer getWeekOfYear() {
        return weekOfYear;
    }

    public void setWeekOfYear(Integer weekOfYear) {
        this.weekOfYear = weekOfYear;
    }

    public WeekMonthPanel() {
        super();
        // Borderless by default; highlight() swaps in the look-and-feel focus border to mark a
        // week.
        setBorder(null);
        setLayout(new MigLayout("", "[20px,center][20px,center][20px,center][20px,center][20px,center][20px,center][20px,center]", "[10px]"));
    }

    public WeekMonthPanel(Integer myWeekOfYear, boolean highlighted) {
        super();
        this.weekOfYear = myWeekOfYear;

        setBorder(null);
        setLayout(new MigLayout("", "[20px,center][20px,center][20px,center][20px,center][20px,center][20px,center][20px,center]", "[10px]"));
        if (highlighted) {
            highlight();
        }
    }

    /**
     * This constructor sets neither the seven-column MigLayout nor the border, while addDay and
     * addDayName still pass MigLayout cell constraints.
     */
    public WeekMonthPanel(LayoutManager layout) {
        super(layout);
    }

    public void addDay(Calendar calTime) {
        // Stays -1 only if DAY_OF_WEEK matches none of the seven cases, outside the 1 to 7 range
        // Calendar uses.
        Integer coordX = -1;
        JLabel lblDayName = new JLabel(new Integer(calTime.get(Calendar.DAY_OF_MONTH)).toString());
        // Style 1 is bold, at 8 points.
        lblDayName.setFont(new java.awt.Font("Dialog", 1, 8));
        // weeks start on Monday (column 0) and end on Sunday (column 6)
        // => day number within the week. Sunday: 1 ... Saturday : 7
        switch (calTime.get(Calendar.DAY_OF_WEEK)) {
            // For example, a Sunday has DAY_OF_WEEK 1 and lands in column 6, and a Wednesday has 4
            // and lands in column 2.
            case Calendar.MONDAY:
                coordX = 0;
                break;
            case Calendar.TUESDAY:
                coordX = 1;
                break;
            case Calendar.WEDNESDAY:
                coordX = 2;
                break;
            case Calendar.THURSDAY:
                coordX = 3;
                break;
            case Calendar.FRIDAY:
                coordX = 4;
                break;
            case Calendar.SATURDAY:
                coordX = 5;
                break;
            case Calendar.SUNDAY:
                coordX = 6;
                break;

        }
        add(lblDayName, "cell " + coordX + " 0,alignx center,aligny center");
    }

    public void addDayName(String dayName, Integer coordX) {
        JLabel lblDay = new JLabel(dayName);
        lblDay.setFont(new java.awt.Font("Dialog", 1, 8));
        // Day-name headers use the caller's column directly and align top-left, unlike day
        // numbers, which are centered.
        add(lblDay, "cell " + coordX + " 0,alignx left,aligny top");
    }

    public void highlight() {
        setBorder(UIManager.getBorder("List.focusCellHighlightBorder"));
    }

}
