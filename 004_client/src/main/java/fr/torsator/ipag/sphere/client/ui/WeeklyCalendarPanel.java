/*
 * Swing panel with a month navigator and month grid on the left and a seven-day week grid on the
 * right, both driven by the shared currentDate calendar. The year and month buttons and clicks on
 * a week row change currentDate, redraw the grids, then ask the server for the processes of the
 * selected instrument in that week. Each request gets a new WeekViewWorker stored in lastWorker;
 * when it finishes, each returned process is placed in the DayPanel whose yyyy-MM-dd key in mapDay
 * matches its start day. drawWeek must run before a request, because it rebuilds mapDay.
 */
package fr.torsator.ipag.sphere.client.ui;

import com.sun.jersey.api.client.ClientResponse;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.api.SphereLogger;
import fr.torsator.ipag.sphere.client.worker.SphereWorker;
import fr.torsator.ipag.sphere.object.ProcessBean;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.logging.Log;

/**
 * Shows a month calendar on the left and a weekly view on the right. Information is fetched from the server through
 * REST.
 */
public class WeeklyCalendarPanel extends JPanel
{

    private Log log = SphereLogger.getInstance().getLogDev();

    private static final long serialVersionUID = -5771861694811025705L;

    private JScrollPane controlPane;

    // calendar panel
    private JScrollPane weekScrollPanel;

    private JPanel weekPanel;

    private JPanel monthCalendarPanel;

    // instrument panel
    private JPanel instrumentPanel;

    private ButtonGroup instrumentGrp;

    private JPanel dateCtrlpanel;

    /**
     * Key format shared by the day cells and insertProcess, so both sides must use it. The time of
     * day is dropped, so every process started on a given day maps to that day's cell.
     */
    private SimpleDateFormat mapDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Rebuilt by each drawWeek and filled with exactly seven entries, Monday to Sunday, of the
     * week on display.
     */
    private Map<String, DayPanel> mapDay;

    /**
     * Worker of the latest request. Replies from earlier workers are ignored.
     */
    private WeekViewWorker lastWorker;

    /**
     * The selected toggle's action command, minus this prefix, is the instrument id sent to the
     * server.
     */
    public static String PREF_INSTRUMENT = "instrument_";

    public class DateButtonListener implements ActionListener
    {

        @Override
        public void actionPerformed(ActionEvent e) {
            // An unknown command leaves delta at 0, so the view is only redrawn for the unchanged
            // date.
            int delta = 0;
            if (e.getActionCommand().equalsIgnoreCase(PREVIOUS_MONTH_ACTION)
                || e.getActionCommand().equalsIgnoreCase(PREVIOUS_YEAR_ACTION)) {
                delta = -1;
            }
            if (e.getActionCommand().equalsIgnoreCase(NEXT_MONTH_ACTION)
                || e.getActionCommand().equalsIgnoreCase(NEXT_YEAR_ACTION)) {
                delta = 1;
            }
            if (e.getActionCommand().equalsIgnoreCase(PREVIOUS_MONTH_ACTION)
                || e.getActionCommand().equalsIgnoreCase(NEXT_MONTH_ACTION)) {
                // Calendar.add clamps the day, so the 31st plus one month lands on the last day of
                // a 30-day month rather than spilling over.
                currentDate.add(Calendar.MONTH, delta);
            }
            if (e.getActionCommand().equalsIgnoreCase(PREVIOUS_YEAR_ACTION)
                || e.getActionCommand().equalsIgnoreCase(NEXT_YEAR_ACTION)) {
                currentDate.add(Calendar.YEAR, delta);

            }
            // The week is redrawn first so mapDay holds the new day panels before the request
            // whose results fill them.
            drawWeek(currentDate.get(Calendar.WEEK_OF_YEAR), currentDate.getWeekYear());
            // The week number is passed so the month grid highlights the row containing
            // currentDate.
            drawMonth(currentDate.get(Calendar.WEEK_OF_YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.YEAR));
            selectWeekForInstrument();
        }

    }

    public static String PREVIOUS_MONTH_ACTION = "previous_month";

    public static String NEXT_MONTH_ACTION = "next_month";

    public static String PREVIOUS_YEAR_ACTION = "previous_year";

    public static String NEXT_YEAR_ACTION = "next_year";

    private WeekMonthPanel titleMonthpanel;

    private JPanel monthPanel;

    private JButton btnPrevMonth;

    private JLabel lblMonth;

    private JButton btnNextMonth;

    private Calendar currentDate;

    private JPanel centralizedMonthPanel;

    private JPanel datePanel;

    private JPanel yearPanel;

    private JButton btnPrevYear;

    private JLabel lblYear;

    private JButton btnNextYear;

    public WeeklyCalendarPanel() {

        controlPane = new JScrollPane();
        controlPane.setMinimumSize(new Dimension(200, 500));

        // instrument panel
        instrumentPanel = new JPanel();

        // Shared minimum size for the instrument toggles.
        Dimension dimButton = new Dimension(100, 20);
        instrumentGrp = new ButtonGroup();

        JToggleButton tglIRDSButton = new JToggleButton("IRDS");
        tglIRDSButton.addActionListener(new InstrumentListener());
        instrumentPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
        // The toggle sends "instrument_1", which is sent to the server as instrument id 1, as in MonthlyCalendarPanel.
        tglIRDSButton.setActionCommand(PREF_INSTRUMENT + "1");
        tglIRDSButton.setMinimumSize(dimButton);
        instrumentGrp.add(tglIRDSButton);
        instrumentPanel.add(tglIRDSButton);

        JToggleButton tglIFSButton = new JToggleButton("IFS");
        tglIFSButton.addActionListener(new InstrumentListener());
        tglIFSButton.setMinimumSize(new Dimension(100, 20));
        tglIFSButton.setActionCommand(PREF_INSTRUMENT + "2");
        instrumentGrp.add(tglIFSButton);
        instrumentPanel.add(tglIFSButton);

        JToggleButton tglZPLButton = new JToggleButton("ZIMPOL");
        tglZPLButton.addActionListener(new InstrumentListener());
        tglZPLButton.setMinimumSize(dimButton);
        tglZPLButton.setActionCommand(PREF_INSTRUMENT + "3");
        instrumentGrp.add(tglZPLButton);
        instrumentPanel.add(tglZPLButton);

        // week panel
        weekScrollPanel = new JScrollPane();
        weekScrollPanel.setMinimumSize(new Dimension(400, 500));
        weekScrollPanel.setColumnHeaderView(instrumentPanel);
        setLayout(new BorderLayout(0, 0));

        dateCtrlpanel = new JPanel();
        dateCtrlpanel.setMinimumSize(new Dimension(200, 40));
        dateCtrlpanel.setLayout(new BorderLayout(0, 0));

        dateCtrlpanel.setPreferredSize(new Dimension(300, 600));
        // Date controls on the left and the week view on the right, with the instrument toggles as
        // the week view's column header.
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, dateCtrlpanel, weekScrollPanel);
        add(splitPane);
        splitPane.setDividerLocation(250);
        // The current date stays the reference for all navigation. Its WEEK_OF_YEAR and week
        // year choose the drawn week; its WEEK_OF_YEAR and YEAR choose the request.
        currentDate = Calendar.getInstance();

        // Monday-first weeks make WEEK_OF_YEAR agree with the Monday-based loops in drawWeek and
        // drawMonth, which set the same first day.
        currentDate.setFirstDayOfWeek(Calendar.MONDAY);
        currentDate.getTime();

        centralizedMonthPanel = new JPanel();
        dateCtrlpanel.add(centralizedMonthPanel, BorderLayout.CENTER);

        datePanel = new JPanel();
        dateCtrlpanel.add(datePanel, BorderLayout.NORTH);
        datePanel.setLayout(new BoxLayout(datePanel, BoxLayout.Y_AXIS));

        // Panel Year
        yearPanel = new JPanel();
        yearPanel.setPreferredSize(new Dimension(200, 20));
        datePanel.add(yearPanel);
        yearPanel.setLayout(new BorderLayout(0, 0));

        btnPrevYear = new JButton("");
        btnPrevYear.setIcon(SphereApp.getIcon("resultset_previous"));
        btnPrevYear.setActionCommand(PREVIOUS_YEAR_ACTION);
        btnPrevYear.addActionListener(new DateButtonListener());
        yearPanel.add(btnPrevYear, BorderLayout.WEST);

        lblYear = new JLabel("");
        lblYear.setPreferredSize(new Dimension(100, 15));
        lblYear.setHorizontalAlignment(SwingConstants.CENTER);
        yearPanel.add(lblYear, BorderLayout.CENTER);

        btnNextYear = new JButton("");
        btnNextYear.setIcon(SphereApp.getIcon("resultset_next"));
        btnNextYear.setActionCommand(NEXT_YEAR_ACTION);
        btnNextYear.addActionListener(new DateButtonListener());
        yearPanel.add(btnNextYear, BorderLayout.EAST);

        // panel Month
        monthPanel = new JPanel();
        datePanel.add(monthPanel);
        monthPanel.setPreferredSize(new Dimension(200, 20));
        monthPanel.setMaximumSize(new Dimension(600, 20));
        monthPanel.setLayout(new BorderLayout(0, 0));

        btnPrevMonth = new JButton("");
        btnPrevMonth.setActionCommand(PREVIOUS_MONTH_ACTION);
        btnPrevMonth.setIcon(SphereApp.getIcon("resultset_previous"));
        btnPrevMonth.setHorizontalAlignment(SwingConstants.LEFT);
        btnPrevMonth.addActionListener(new DateButtonListener());

        lblMonth = new JLabel("");
        lblMonth.setPreferredSize(new Dimension(100, 10));
        lblMonth.setHorizontalAlignment(SwingConstants.CENTER);

        btnNextMonth = new JButton("");
        btnNextMonth.setActionCommand(NEXT_MONTH_ACTION);
        btnNextMonth.setIcon(SphereApp.getIcon("resultset_next"));
        btnNextMonth.addActionListener(new DateButtonListener());

        monthPanel.add(btnPrevMonth, BorderLayout.WEST);
        monthPanel.add(lblMonth, BorderLayout.CENTER);
        monthPanel.add(btnNextMonth, BorderLayout.EAST);

        // Initial draw only; no process request is sent until an instrument toggle is chosen.
        drawWeek(currentDate.get(Calendar.WEEK_OF_YEAR), currentDate.getWeekYear());
        drawMonth(currentDate.get(Calendar.WEEK_OF_YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.YEAR));
    }

    private void drawMonth(Integer week, Integer month, Integer year) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM", Locale.ENGLISH);
        Calendar currentDay = Calendar.getInstance();
        // After clear, setting only month and year leaves the day at 1, so getActualMaximum below
        // gives the length of that month.
        currentDay.clear();
        currentDay.setFirstDayOfWeek(Calendar.MONDAY);

        currentDay.set(Calendar.MONTH, month);
        currentDay.set(Calendar.YEAR, year);
        lblMonth.setText(sdf.format(currentDay.getTime()));
        lblYear.setText(new Integer(currentDay.get(Calendar.YEAR)).toString());

        // The previous month grid is removed before a new one is built, so grids never stack up.
        if (monthCalendarPanel != null) {
            centralizedMonthPanel.remove(monthCalendarPanel);
        }
        monthCalendarPanel = new JPanel();
        centralizedMonthPanel.add(monthCalendarPanel);
        monthCalendarPanel.setLayout(new BoxLayout(monthCalendarPanel, BoxLayout.Y_AXIS));
        titleMonthpanel = new WeekMonthPanel();
        titleMonthpanel.setPreferredSize(new Dimension(200, 20));
        monthCalendarPanel.add(titleMonthpanel);
        // Header columns 0 to 6 run Monday to Sunday, the same order addDay uses for the week
        // view.
        titleMonthpanel.addDayName("Mon", 0);
        titleMonthpanel.addDayName("Tue", 1);
        titleMonthpanel.addDayName("Wed", 2);
        titleMonthpanel.addDayName("Thu", 3);
        titleMonthpanel.addDayName("Fri", 4);
        titleMonthpanel.addDayName("Sat", 5);
        titleMonthpanel.addDayName("Sun", 6);

        monthCalendarPanel.validate();

        int maxDay = currentDay.getActualMaximum(Calendar.DAY_OF_MONTH);

        // Rows are created on demand while walking the days: a month whose days span five
        // Monday-based weeks yields five rows, one spanning six yields six.
        for (int day = 1; day <= maxDay; day++) {
            currentDay.set(Calendar.DAY_OF_MONTH, day);
            currentDay.add(Calendar.DAY_OF_MONTH, 0);

            // Only the first day that creates a row decides its highlight; every later day of that
            // row has the same week number anyway.
            boolean highlighted = currentDay.get(Calendar.WEEK_OF_YEAR) == week;

            int currentWeekOfYear = currentDay.get(Calendar.WEEK_OF_YEAR);
            WeekMonthPanel weekMonthpanel = searchWeek(currentWeekOfYear);
            if (weekMonthpanel == null) {
                weekMonthpanel = createWeek(currentWeekOfYear, highlighted);
            }
            weekMonthpanel.addDay(currentDay);

        }

    }

    /**
     * New rows are appended, so rows appear in the order their first day occurs in the month.
     */
    private WeekMonthPanel createWeek(Integer weekOfYear, boolean highlighted) {
        WeekMonthPanel weekMonthPanel = new WeekMonthPanel(weekOfYear, highlighted);
        weekMonthPanel.addMouseListener(new SelectWeekListener());
        monthCalendarPanel.add(weekMonthPanel);
        return weekMonthPanel;
    }

    /**
     * Linear scan of the month grid; the null check passes over components with no week number,
     * and null is returned when no row matches.
     */
    private WeekMonthPanel searchWeek(Integer weekOfYear) {
        Component[] components = monthCalendarPanel.getComponents();

        for (Component comp : components) {
            if (comp instanceof WeekMonthPanel && ((WeekMonthPanel) comp).getWeekOfYear() != null
                && ((WeekMonthPanel) comp).getWeekOfYear().equals(weekOfYear)) {
                return (WeekMonthPanel) comp;
            }
        }

        return null;
    }

    /**
     * Replaces the week view entirely; the previous panel and its day cells are dropped from the
     * viewport.
     */
    private void drawWeek(Integer week, Integer year) {
        weekPanel = new JPanel();
        weekPanel.setBorder(null);
        weekPanel.setSize(new Dimension(800, 600));
        weekScrollPanel.setViewportView(weekPanel);
        // Day cells go into row 1 of fixed 100px columns, below a 20px row 0.
        weekPanel.setLayout(new MigLayout("", "[100px]", "[20px][top]"));
        Calendar currentJour = Calendar.getInstance();
        currentJour.clear();
        currentJour.setFirstDayOfWeek(Calendar.MONDAY);

        // With all fields cleared, week and year fix a day inside the wanted week, not necessarily
        // its Monday.
        currentJour.set(Calendar.WEEK_OF_YEAR, week);
        currentJour.set(Calendar.YEAR, year);

        // Walks back to the Monday: a day resolved to a Thursday takes three steps back.
        while (currentJour.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            currentJour.add(Calendar.DAY_OF_MONTH, -1);
        }

        // A fresh map means processes can only reach cells of the week now shown.
        mapDay = new HashMap<String, DayPanel>();

        // Starting on a Monday and stopping at the next Monday gives exactly seven cells.
        do {
            addDay(currentJour);
            currentJour.add(Calendar.DAY_OF_MONTH, 1);

        } while (currentJour.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);

        weekPanel.repaint();

    }

    private void addDay(Calendar currentJour) {
        // Maps Calendar.DAY_OF_WEEK to a Monday-first column: MONDAY (2) gives 0, SATURDAY (7)
        // gives 5, and SUNDAY (1) is moved to 6.
        int coordX = currentJour.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 6 : currentJour.get(Calendar.DAY_OF_WEEK) - 2;
        // The cell is keyed by its full date and labelled with the day of the month.
        mapDay.put(mapDateFormat.format(currentJour.getTime()), addDay(coordX, 1, new Integer(currentJour.get(Calendar.DATE))
            .toString()));

    }

    /**
     * Places a new day cell in column coordX and row coordY of the MigLayout grid and returns it
     * for the map.
     */
    private DayPanel addDay(int coordX, int coordY, String label) {

        DayPanel day = new DayPanel(label);
        weekPanel.add(day, "cell " + coordX + " " + coordY + ",alignx center,aligny center");
        return day;
    }

    /**
     * Opens the panel alone in a frame, built on the Swing event thread.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JFrame fenetre = new JFrame();
                fenetre.getContentPane().add(new WeeklyCalendarPanel());

                fenetre.pack();
                fenetre.setVisible(true);
            }
        });

    }

    public class SelectWeekListener implements MouseListener
    {

        @Override
        public void mouseClicked(MouseEvent event) {

            // Moves to the first day of the displayed month that lies in the clicked week.
            int clickedWeek = ((WeekMonthPanel) event.getSource()).getWeekOfYear();
            // Moves currentDate to day 1 of its own month, then the loop steps forward a day at a
            // time until the week number matches the clicked row.
            currentDate.set(Calendar.DAY_OF_MONTH, 1);
            while (currentDate.get(Calendar.WEEK_OF_YEAR) != clickedWeek) {
                currentDate.add(Calendar.DAY_OF_MONTH, 1);
            }
            Component[] components = monthCalendarPanel.getComponents();

            // Borders are removed from every week row before the clicked one is highlighted, so
            // only one row shows as selected.
            for (Component comp : components) {
                if (comp instanceof WeekMonthPanel && ((WeekMonthPanel) comp).getWeekOfYear() != null) {
                    ((WeekMonthPanel) comp).setBorder(null);
                }

            }

            ((WeekMonthPanel) event.getSource()).highlight();
            // currentDate now lies in the clicked week, so the week view and the request both
            // follow it.
            drawWeek(currentDate.get(Calendar.WEEK_OF_YEAR), currentDate.getWeekYear());
            selectWeekForInstrument();
        }

        @Override
        public void mouseEntered(MouseEvent event) {
        }

        @Override
        public void mouseExited(MouseEvent event) {
        }

        @Override
        public void mousePressed(MouseEvent event) {
        }

        @Override
        public void mouseReleased(MouseEvent event) {
        }

    }

    /**
     * This method get and display the processes for the week and instrument selected
     */
    private void selectWeekForInstrument() {
        // Without a selected instrument there is nothing to ask for.
        if (instrumentGrp.getSelection() == null) {
            return;
        }

        // The id is the text after the prefix: "instrument_3" minus its 11 prefix characters gives
        // "3", parsed as 3.
        int instrumentId = Integer.valueOf(instrumentGrp.getSelection().getActionCommand().substring(PREF_INSTRUMENT.length()));

        // lastWorker is replaced before the request starts, so any worker still running from an
        // earlier request is ignored when it finishes.
        lastWorker = new WeekViewWorker();
        // The path is the configured server URL followed by /process/get_week_process/, then the
        // instrument id, the YEAR field and the WEEK_OF_YEAR field of currentDate.
        lastWorker.setUrl(
            Preferences.getInstance().getPreference("sphere.server.url.actual") + "/process/get_week_process/" + instrumentId + "/"
                + currentDate.get(Calendar.YEAR) + "/" + currentDate.get(Calendar.WEEK_OF_YEAR)).getEntityAs(
            ProcessBean.ProcessList.class).doGet().execute();

    }

    public class InstrumentListener implements ActionListener
    {

        @Override
        public void actionPerformed(ActionEvent event) {
            // Processes of the previous instrument are removed from the shown days before the new
            // request, so the two sets never mix in the same cells.
            for (DayPanel day : mapDay.values()) {
                day.removeAllProcess();
            }
            selectWeekForInstrument();

        }

    }

    public class WeekViewWorker extends SphereWorker<Void, ProcessBean.ProcessList>
    {

        @Override
        public void done() {

            // A reply to an earlier request does not belong to the current view.
            if (this != lastWorker) {
                return;
            }

            // On HTTP 200 each returned process is placed in its day; on any other status nothing
            // is drawn and the status and error body are logged at debug level.
            if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                for (ProcessBean r : response.getLstProcess()) {
                    insertProcess(r);
                }
            } else {

                log.debug(clientResponse.getStatusInfo().getStatusCode() + ": " + clientResponse.getStatusInfo());

                log.debug(errorResponse);

            }

        }

    }

    /**
     * Looks up the cell for the process's start day; a process starting outside the week on
     * display is dropped, and validate lays out the cell again after the process is added.
     */
    private void insertProcess(ProcessBean process) {
        DayPanel day = mapDay.get(mapDateFormat.format(process.getStartTime()));
        if (day == null) {
            return;
        }
        day.addProcess(process);
        day.validate();
    }
}
