/*
 * Shows one day as a column of small tiles, one per process execution, each coloured by its
 * execution status and labelled with its start time. Processes that share a batch id are stacked
 * inside one batch box, and processes with no batch id get a tile of their own. The day registers
 * itself as mouse listener on itself, on each batch box and on each standalone tile, so
 * mouseClicked opens a validation tab for whatever was clicked. Only the String constructor builds
 * processPanel and the maps, so addProcess and removeAllProcess need a day made that way.
 */
package fr.torsator.ipag.sphere.client.ui;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.SphereLogger;
import fr.torsator.ipag.sphere.client.exception.InvalidStringException;
import fr.torsator.ipag.sphere.client.ui.drawing.ExecutionStatut;
import fr.torsator.ipag.sphere.client.ui.drawing.GraphicValidationPanel;
import fr.torsator.ipag.sphere.client.ui.drawing.SphereColors;
import fr.torsator.ipag.sphere.object.ProcessBean;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;

public class DayPanel extends JPanel implements MouseListener {

	
	private static final long serialVersionUID = -6425465045979207051L;
	private Log log = SphereLogger.getInstance().getLogDev();
	/**
	 * Shared by every PanelProcess of this day, since that class is an inner class using the
	 * enclosing instance's formatter.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
	/**
	 * Batch id to its box, so later processes of the same batch join the existing box instead of
	 * creating a new one.
	 */
	private Map<Long, PanelBatch> mapBatch;
	/**
	 * Standalone processes (no batch id), keyed by process id.
	 */
	private Map<Long, ProcessBean> mapProcess;
	private JPanel processPanel;

	/**
	 * Create the panel.
	 */
	public DayPanel(String date) {

		Dimension minimumDaySize = new Dimension(150, 650);
		this.setMinimumSize(minimumDaySize);
		this.setLayout(new BorderLayout());
		this.setBackground(SphereColors.DAY_BACKGROUND);
		
		JPanel title = new JPanel();
		JLabel lblNewLabel = new JLabel(date);
		title.setBackground(SphereColors.DAY_HEADER_BACKGROUND);
		title.add(lblNewLabel);
		 title.setPreferredSize(new Dimension(150, 20));
		this.add(title, BorderLayout.PAGE_START);
		
		processPanel = new JPanel();
		processPanel.setBackground(SphereColors.DAY_BACKGROUND);
		this.add(processPanel);
		// BoxLayout along Y stacks tiles and batch boxes vertically, each followed by a 5x5
		// spacer.
		processPanel.setLayout(new BoxLayout(processPanel, BoxLayout.Y_AXIS));
		
		mapBatch = new HashMap<Long, PanelBatch>();
		mapProcess = new HashMap<Long, ProcessBean>();
		
		this.addMouseListener(this);
	}
	public DayPanel(LayoutManager layout) {
		super(layout);
	}
	public DayPanel(boolean isDoubleBuffered) {
		super(isDoubleBuffered);
	}
	public DayPanel(LayoutManager layout, boolean isDoubleBuffered) {
		super(layout, isDoubleBuffered);
	}

	public void addProcess(ProcessBean p) {
		
		// Example: adding processes with batch ids 7, 7 and null gives one box holding two tiles,
		// then one standalone tile.
		if (p.getBatchId() != null) {
			if (mapBatch.get(p.getBatchId()) == null) {
				PanelBatch panel = new PanelBatch(this);
				// The spacer is added before the first process so the box has a top margin.
				panel.add(Box.createRigidArea(new Dimension(5, 5)));
				panel.addProcess(p);
				processPanel.add(panel);
				processPanel.add(Box.createRigidArea(new Dimension(5, 5)));
				mapBatch.put(p.getBatchId(), panel);
			} else {
				mapBatch.get(p.getBatchId()).addProcess(p);
			}
		} else {
			// Standalone tiles take this day so they register it as click listener; tiles inside a
			// batch use the one-argument constructor and register none, so a click on them is
			// handled as a click on the enclosing PanelBatch.
			processPanel.add(new PanelProcess(p, this));
			processPanel.add(Box.createRigidArea(new Dimension(5, 5)));
			mapProcess.put(p.getId(), p);
		}
	}
	
	public void removeAllProcess() {
		// The maps are replaced before the components are removed, so processes added afterwards
		// start new batch boxes.
		mapBatch = new HashMap<Long, DayPanel.PanelBatch>();
		mapProcess = new HashMap<Long, ProcessBean>();
		// getComponents returns an array, so removing inside the loop does not disturb iteration.
		// The rigid-area spacers are removed as well.
		for (Component c : processPanel.getComponents()) {
			if (c instanceof PanelProcess) {
				processPanel.remove(c);
			} else if (c instanceof PanelBatch) {
				processPanel.remove(c);
			} else if (c instanceof Box.Filler) {
				processPanel.remove(c);
			}		
		}
		// revalidate and repaint are needed after removal so the layout shrinks and the removed
		// tiles disappear from the screen.
		processPanel.revalidate();
		processPanel.repaint();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// A batch click opens the workflow view for the batch id, a standalone tile opens the
		// process view for its id, and a click on the day itself is only logged.
		if (e.getSource() instanceof PanelBatch)
			SphereApp.addTab("Workflow Validation", SphereApp.getIcon("monitor"), new GraphicValidationPanel(((PanelBatch)e.getSource()).getBatchId()), null, this);
		else if (e.getSource() instanceof PanelProcess) {
			SphereApp.addTab("Process Validation", SphereApp.getIcon("monitor"), new BrowseValidationPanel(((PanelProcess)e.getSource()).getProcessId()), null, this);
		}
		else
			log.debug("DayPanel.mouseClicked: Clicked obj is "+e.getSource().getClass().getName());
	}

	@Override
	public void mouseEntered(MouseEvent arg0) {
	}
	@Override
	public void mouseExited(MouseEvent arg0) {
		
	}
	@Override
	public void mousePressed(MouseEvent arg0) {
		
	}
	@Override
	public void mouseReleased(MouseEvent arg0) {
		
	}
	
	public class PanelProcess extends JPanel {
		
		private static final long serialVersionUID = 4084879418691108471L;
		private Long processId;
		private DayPanel myDay;
		public Long getProcessId() {
			return processId;
		}
		/**
		 * Only this constructor sets processId and attaches the click listener; tiles built with
		 * the other constructor have a null processId.
		 */
		public PanelProcess(ProcessBean p, DayPanel day) {
			this(p);
			this.processId = p.getId();
			myDay = day;
			this.addMouseListener(myDay);
		}
		
		public PanelProcess(ProcessBean p) {
			this.setPreferredSize(new Dimension(100, 20));
			this.setMaximumSize(new Dimension(100, 20));
			// Requires a start time that SimpleDateFormat can format, shown as e.g. "14:05:09".
			JLabel lblNewLabel = new JLabel(sdf.format(p.getStartTime()));
			lblNewLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
			this.add(lblNewLabel);
			
			ExecutionStatut currentStatut;
			try {
				// If the status string cannot be converted, the stack trace is printed and the
				// tile keeps its default background.
				currentStatut = ExecutionStatut.convert(p.getExecutionStatus());
				this.setBackground(currentStatut.getPreferedColor());
			} catch (InvalidStringException e) {
				e.printStackTrace();
			}
		}
	}
	
	public class PanelBatch extends JPanel {
		
		private static final long serialVersionUID = -6274592192981945021L;

		private Long batchId;
		private DayPanel myDay;
		
		public Long getBatchId() {
			return batchId;
		}
		
		public PanelBatch(DayPanel day) {
			this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
			this.setBackground(SphereColors.BATCH_BACKGROUND);
			// A batch box is capped at 120x80 within the day's vertical layout, however many
			// processes it holds.
			this.setMaximumSize(new Dimension(120, 80));
			this.myDay = day;
			this.addMouseListener(myDay);
		}
		
		public void addProcess(ProcessBean p) {
			// The batch id is taken from the first process added; addProcess in DayPanel routes
			// only processes with that same id here.
			if (batchId == null)
				batchId = p.getBatchId();
			
			this.add(new PanelProcess(p));
			this.add(Box.createRigidArea(new Dimension(5, 5)));
		}
	}
}
