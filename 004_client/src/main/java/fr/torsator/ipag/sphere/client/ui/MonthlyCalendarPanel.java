/*
 * Shows one month as a grid of day cells and fills it with the processes the server reports for
 * the chosen instrument. The left pane holds three mutually exclusive instrument toggles, and a
 * month spinner sits in the header of the right pane. A spinner change or an instrument click
 * calls drawMonth, which rebuilds the grid and the mapDay index. It then calls
 * selectMonthForInstrument, which starts a MonthViewWorker for the selected instrument and month
 * if an instrument is chosen. When the worker finishes, each returned process goes into the day
 * cell matching its start date. Only the most recently started worker is allowed to write into the
 * grid.
 */
package fr.torsator.ipag.sphere.client.ui;

import com.sun.jersey.api.client.ClientResponse;

import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.api.SphereLogger;
import fr.torsator.ipag.sphere.client.worker.SphereWorker;
import fr.torsator.ipag.sphere.object.ProcessBean;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.logging.Log;

public class MonthlyCalendarPanel extends JPanel {

    private Log log = SphereLogger.getInstance().getLogDev();

    /**
     * <code>serialVersionUID</code>
     */
    private static final long serialVersionUID = -5771861694811025705L;

    private JScrollPane controlPane;

    private JScrollPane monthScrollPane;

    private JPanel monthPanel;

    private JPanel instrumentPanel;

    private ButtonGroup instrumentGrp;

    private JSpinner spinnerDate;

    /**
     * Builds the mapDay keys for day cells and also looks up process start times, so both sides of
     * the map use the same day-level format and the time of day is ignored.
     */
    private SimpleDateFormat mapDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Maps each day of the displayed month to its cell. drawMonth replaces it, so only days of the
     * current grid can be found here.
     */
    private Map<String, DayPanel> mapDay;

    /**
     * Holds the last worker started. An older worker that finishes later sees it is no longer
     * current and drops its result.
     */
    private MonthViewWorker currentWorker;

    /**
     * Prefix of each toggle's action command. selectMonthForInstrument strips it to get the
     * numeric instrument id, so "instrument_" + "2" gives 2.
     */
    public static String PREF_INSTRUMENT = "instrument_";

    /**
     * Create the panel.
     */
    public MonthlyCalendarPanel() {

        Dimension minimumSize = new Dimension(100, 500);

        // Left panel with the control: list of instruments
        controlPane = new JScrollPane();
        controlPane.setMinimumSize(minimumSize);

        instrumentPanel = new JPanel();

        Dimension dimButton = new Dimension(100, 20);

        // IRDS button
        instrumentGrp = new ButtonGroup();
        JToggleButton tglIRDSButton = new JToggleButton("IRDS");
        tglIRDSButton.addActionListener(new MonthlyCalendarPanel.InstrumentListener());
        // One column and three rows, one row per instrument toggle.
        instrumentPanel.setLayout(new MigLayout("", "[81px]", "[26px][26px][26px]"));
        tglIRDSButton.setActionCommand(PREF_INSTRUMENT + "1");
        tglIRDSButton.setMinimumSize(dimButton);
        // The group lets only one toggle be on at a time. Its selection stays null until a toggle
        // is first clicked.
        instrumentGrp.add(tglIRDSButton);
        instrumentPanel.add(tglIRDSButton, "cell 0 0,alignx center,aligny center");

        // IFS button
        JToggleButton tglIFSButton = new JToggleButton("IFS");
        tglIFSButton.addActionListener(new MonthlyCalendarPanel.InstrumentListener());
        tglIFSButton.setMinimumSize(new Dimension(100, 20));
        tglIFSButton.setActionCommand(PREF_INSTRUMENT + "2");
        instrumentGrp.add(tglIFSButton);
        instrumentPanel.add(tglIFSButton, "cell 0 1,alignx center,aligny center");

        // Polarimeter button
        JToggleButton tglZPLButton = new JToggleButton("ZIMPOL");
        tglZPLButton.addActionListener(new MonthlyCalendarPanel.InstrumentListener());
        tglZPLButton.setMinimumSize(dimButton);
        tglZPLButton.setActionCommand(PREF_INSTRUMENT + "3");
        instrumentGrp.add(tglZPLButton);
        instrumentPanel.add(tglZPLButton, "cell 0 2,alignx center,aligny center");

        controlPane.setViewportView(instrumentPanel);

        // Right panel with the displayed month
        monthScrollPane = new JScrollPane();
        monthScrollPane.setViewportBorder(new LineBorder(new Color(0, 0, 0)));
        minimumSize = new Dimension(500, 500);
        monthScrollPane.setMinimumSize(minimumSize);

        // Global layout
        setLayout(new BorderLayout(0, 0));
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, controlPane, monthScrollPane);
        add(splitPane);

        // DateCtrlpanel header .
        // Allow to control the month to display on the right window (monthPanel).
        JPanel DateCtrlpanel = new JPanel();
        monthScrollPane.setColumnHeaderView(DateCtrlpanel);

        Calendar currentDay = Calendar.getInstance();

        // Month spinner
        spinnerDate = new JSpinner();
        // No lower or upper bound, and the arrows step by whole months starting from today. The
        // editor shows only month and year.
        spinnerDate.setModel(new SpinnerDateModel(currentDay.getTime(), null, null, Calendar.MONTH));
        spinnerDate.setEditor(new JSpinner.DateEditor(spinnerDate, "MM/yyyy"));
        spinnerDate.addChangeListener(new MonthlyCalendarPanel.ChangeDateListener());
        DateCtrlpanel.add(spinnerDate);

        try {
            // A parse failure here is ignored, and the spinner keeps its model date.
            spinnerDate.commitEdit();
        } catch (ParseException e) {
        }

        // Draws an empty grid only, because no instrument is selected yet and no request is made.
        drawMonth(currentDay.get(Calendar.MONTH), currentDay.get(Calendar.YEAR));
    }

    /**
     * The month is the zero-based Calendar value, as read from Calendar.MONTH. Each call builds a
     * new monthPanel and swaps it into the viewport, so cells and processes from the previous view
     * are dropped.
     */
    private void drawMonth(Integer month, Integer year) {

        // Date display

        monthPanel = new JPanel();
        monthPanel.setLayout(new MigLayout("", "[60px]", "[40px]"));
        monthPanel.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
        monthPanel.setSize(800, 600);
        monthScrollPane.setViewportView(monthPanel);

        Calendar currentDay = Calendar.getInstance();
        // Weeks run Monday to Sunday, the week of the 1st being week 1, as the grid's rows
        currentDay.setFirstDayOfWeek(Calendar.MONDAY);
        currentDay.setMinimalDaysInFirstWeek(1);
        // Start from the first day so a short month does not roll over into the next one
        currentDay.set(Calendar.DAY_OF_MONTH, 1);
        currentDay.set(Calendar.MONTH, month);
        currentDay.set(Calendar.YEAR, year);

        // A fresh map, so lookups can no longer reach cells of the grid that was just replaced.
        mapDay = new HashMap<String, DayPanel>();

        // Row 0 holds the weekday names, and day cells start at row 1.
        addDayName(0, 0, "Mon");
        addDayName(1, 0, "Tue");
        addDayName(2, 0, "Wed");
        addDayName(3, 0, "Thu");
        addDayName(4, 0, "Fri");
        addDayName(5, 0, "Sat");
        addDayName(6, 0, "Sun");

        // Add every day
        int maxDay = currentDay.getActualMaximum(Calendar.DAY_OF_MONTH);

        for (int day = 1; day <= maxDay; ++day) {
            currentDay.set(Calendar.DAY_OF_MONTH, day);
            addDay(currentDay);
        }

        monthPanel.repaint();
    }

    /**
     * Places one day: the column comes from the weekday and the row from the week of the month,
     * and the cell is stored under its formatted date.
     */
    private void addDay(Calendar currentJour) {

        // Add a day cell on the calendar.
        int coordX = (currentJour.get(Calendar.DAY_OF_WEEK) == 1) ? 6 : (currentJour.get(Calendar.DAY_OF_WEEK) - 2);
        // With Monday-first weeks and a one-day minimal first week, the 1st is always in week 1.
        // If the 1st is a Sunday, it sits in row 1 and Monday the 2nd starts row 2.
        int coordY = currentJour.get(Calendar.WEEK_OF_MONTH);

        mapDay.put(mapDateFormat.format(currentJour.getTime()),
                addDay(coordX, coordY, new Integer(currentJour.get(Calendar.DAY_OF_MONTH)).toString()));
    }

    private void addDayName(int coordX, int coordY, String dayName) {
        // Add the day name Monday, ....
        JPanel dayNamePanel = new JPanel();
        dayNamePanel.setBackground(new Color(220, 220, 220));

        JLabel lblNewLabel = new JLabel(dayName);
        dayNamePanel.add(lblNewLabel);
        // The width constraint is min 50, preferred 150, max 150, and it sets the grid's column
        // widths.
        monthPanel.add(dayNamePanel, "cell " + coordX + " " + coordY + ",alignx center,aligny center"
                + ", width 50:150:150");
    }

    /**
     * Returns the new cell so addDay(Calendar) can index it in mapDay.
     */
    private DayPanel addDay(int coordX, int coordY, String label) {

        // Add the day panel at the given cell
        DayPanel day = new DayPanel(label);
        monthPanel.add(day, "cell " + coordX + " " + coordY + ",alignx center,aligny center");
        return day;
    }

    /**
     * Does nothing until an instrument toggle is selected. Otherwise it requests that instrument's
     * processes for the spinner's month and year.
     */
    private void selectMonthForInstrument() {

        if (instrumentGrp.getSelection() == null)
            return;

        int instrumentId = Integer.valueOf(instrumentGrp.getSelection().getActionCommand()
                .substring(PREF_INSTRUMENT.length()));

        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTime(((SpinnerDateModel) spinnerDate.getModel()).getDate());

        // Recorded as current before it runs, so that any request still running is ignored when it
        // completes.
        MonthViewWorker worker = new MonthViewWorker();
        currentWorker = worker;
        // The path ends with instrument id, year and one-based month, since Calendar.MONTH is
        // zero-based. For instrument 2 and the third month it ends /2/<year>/3.
        worker.setUrl(
                Preferences.getInstance().getPreference("sphere.server.url.actual") + "/process/get_month_process/"
                        + instrumentId + '/' + selectedDate.get(selectedDate.YEAR) + '/'
                        + (selectedDate.get(selectedDate.MONTH) + 1)).getEntityAs(ProcessBean.ProcessList.class).doGet()
                .execute();
    }

    /**
     * Expects the process start date to be a day of the displayed month, because only those days
     * have entries in mapDay.
     */
    private void insertProcess(ProcessBean process) {

        // Get the day panel corresponding to the process start date.
        mapDay.get(mapDateFormat.format(process.getStartTime())).addProcess(process);
        // Re-lays out the cell so the newly added process is shown.
        mapDay.get(mapDateFormat.format(process.getStartTime())).validate();
    }

    /**
     * Redraws the grid for the new month first, which clears the old processes, and then requests
     * that month for the selected instrument.
     */
    public class ChangeDateListener implements ChangeListener {

        @Override
        public void stateChanged(ChangeEvent e) {

            Calendar currentDate = Calendar.getInstance();

            currentDate.setTime(((SpinnerDateModel) spinnerDate.getModel()).getDate());
            log.debug("MonthlyCalendarPanel.ChangeDateListener: Spinner is now "
                    + mapDateFormat.format(((SpinnerDateModel) spinnerDate.getModel()).getDate()));

            // Redrawing alone would leave the new grid empty; the fetch that follows fills it.
            drawMonth(currentDate.get(Calendar.MONTH), currentDate.get(Calendar.YEAR));

            selectMonthForInstrument();
        }

    }

    /**
     * Redraws the spinner's current month and then loads it for the newly chosen instrument, so
     * processes from another instrument never stay on screen.
     */
    public class InstrumentListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent event) {

            Calendar selectedDate = Calendar.getInstance();
            selectedDate.setTime(((SpinnerDateModel) spinnerDate.getModel()).getDate());
            drawMonth(selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.YEAR));

            selectMonthForInstrument();
        }
    }

    /**
     * Carries the month's process list. done() reads the inherited clientResponse, response and
     * errorResponse fields.
     */
    public class MonthViewWorker extends SphereWorker<Void, ProcessBean.ProcessList> {

        public void done() {

            // Stale result: a newer request has started since this one, and its grid may already
            // have replaced the one this worker was meant for.
            if (this != currentWorker)
                return;

            // Processes are inserted only on HTTP 200. Any other status is just logged at debug
            // level with the error body, leaving the grid empty.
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
     * Runs the panel alone in a frame, built on the Swing event thread.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JFrame fenetre = new JFrame();
                fenetre.getContentPane().add(new MonthlyCalendarPanel());
                fenetre.pack();
                fenetre.setVisible(true);
            }
        });
    }
}
