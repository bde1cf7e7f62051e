package fr.torsator.ipag.sphere.client;

import fr.jmmc.jmcs.gui.component.StatusBar;
import fr.torsator.ipag.sphere.client.jmcs.App;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class SphJMCS extends App {

	/**
	 * The constructor only passes the arguments on to App.
	 */
	public SphJMCS(String[] args) {
		super(args);
	}

	/**
	 * Automatically call init(null)
	 */
	@Override
	protected void init() {
		init(null);
	}

	/**
	 * Init method executed outside of the EDT. It also runs task using SwingUtils.invokeAndWait(). It is the application
	 * initialisation
	 */
	protected void init(final String[] args) {
		try {
			// invokeAndWait blocks until the frame is fully prepared on the EDT. init therefore
			// returns with the frame ready, and it must not itself run on the EDT.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {

					prepareFrame(getFrame());

				}

			});
		}
		catch (InterruptedException ie) {
			ie.printStackTrace();
			Thread.currentThread().interrupt();
		}
		catch (InvocationTargetException ite) {
			ite.printStackTrace();
			throw new IllegalStateException("Unable to prepare the application frame", ite.getCause());
		}
	}

	@Override
	protected void execute() {

		// The frame is shown later on the EDT, only after init has prepared it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				getFrame().setVisible(true);
			}
		});
	}

	// The Swing application entry point
	public static void main(String[] args) {
		new SphJMCS(args);
	}

	private void prepareFrame(final JFrame frame) {
		// Set the application name as frame title
		frame.setTitle(getSharedApplicationDataModel().getProgramName());

		// Adapt size to screen size
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int appWidth = 950;
		// Screens at least 864 px tall get an 800 px minimum height, smaller ones 700 px. For
		// example, a 768 px screen gives a 950x700 minimum.
		int appHeight = screenSize.getHeight() >= 864 ? 800 : 700;
		Dimension dim = new Dimension(appWidth, appHeight);
		frame.setMinimumSize(dim);

		// Associate Window listener
		frame.addWindowListener(new CloseFrameAdapter());

		// Disable exit operation on closing window, it is handled by a listener
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		// Define main content
		createContent();

		// Register keyboard actions:
		registerActions();

		// Attach a status bar to the frame panel (south):
		getFramePanel().add(new StatusBar(), BorderLayout.SOUTH);
		StatusBar.show("application started.");
	}

	private void createContent() {
	}

	private void registerActions() {
	}

	private static final class CloseFrameAdapter extends WindowAdapter {
		CloseFrameAdapter() {
			super();
		}

		@Override
		public void windowClosing(final WindowEvent e) {
			// The default close operation does nothing, so closing the window goes through the
			// quit action, with a null event.
			App.quitAction().actionPerformed(null);
		}
	}

}
