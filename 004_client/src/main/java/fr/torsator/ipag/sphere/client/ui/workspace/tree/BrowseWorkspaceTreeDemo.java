/*
 * Standalone window that docks a workspace tree above a workspace detail panel using a
 * DockingFrames CControl. TreeArea creates a BrowseProcessWorkspaceTree and listens to its
 * expansion, selection and action events; selecting a node whose user object is a Workspace or
 * WorkspaceGroup pushes it into the shared workspaceDetailPanel, which DetailArea wraps in a
 * scroll pane. currentDisplay remembers the last selected user object so a "Refresh" action can
 * redisplay it. main builds everything on the Swing event thread.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree;

import bibliothek.gui.dock.common.CControl;
import bibliothek.gui.dock.common.CLocation;
import bibliothek.gui.dock.common.DefaultSingleCDockable;
import bibliothek.gui.dock.common.SingleCDockable;

import fr.torsator.ipag.sphere.client.ui.workspace.BrowseWorkspaceDetailPanel;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;
import fr.torsator.ipag.sphere.jpa.entity.WorkspaceGroup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * stand-alone app for testing the common browse workspace tree component
 * 
 */

public class BrowseWorkspaceTreeDemo  {

	private static final Logger LOG = LoggerFactory.getLogger(BrowseWorkspaceTreeDemo.class);

	/**
	 * Read once when the class loads; the tree and every detail display use this same server URL.
	 */
	private static final String WEB_SERVICE_BASE_URL = fr.torsator.ipag.sphere.client.api.Preferences.getInstance().getPreference("sphere.server.url.actual");
	/**
	 * The same fixed session string is handed to both the tree and the detail panel.
	 */
	private static final String SESSION = "SESSION_ID_PLACEHOLDER";


	private TreeArea demoArea;
	private BrowseWorkspaceDetailPanel workspaceDetailPanel;



	final static String newline = "\n";


	/**
	 * Set by valueChanged and read by refresh; it may hold any user object, but only Workspace and
	 * WorkspaceGroup values are ever displayed.
	 */
	private Object currentDisplay;
	private JFrame frame;

	public BrowseWorkspaceTreeDemo() {
		frame = new JFrame("BrowseWorkspaceTreeDemo");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// Must exist before DetailArea is built, because DetailArea's constructor wraps this
		// panel.
		workspaceDetailPanel = new BrowseWorkspaceDetailPanel();

		// The CControl manages docking for this frame; its content area fills the frame's centre.
		CControl control = new CControl( frame );

		frame.add( control.getContentArea(), BorderLayout.CENTER );

		SingleCDockable treeArea = createArea(new TreeArea(), "workspace tree", "Workspaces", Color.YELLOW);
		SingleCDockable detailArea = createArea(new DetailArea(), "details", "Details", Color.BLUE);

		control.addDockable( treeArea  );
		control.addDockable( detailArea );

		// Tree dock sits above the detail dock.
		treeArea.setLocation( CLocation.base().normalNorth(1) );
		detailArea.setLocation( CLocation.base().normalSouth(1) );

		treeArea.setVisible(true);
		detailArea.setVisible(true);



		//Display the window.
		frame.pack();
		// Packing after the dockables are added lets the window size from their preferred sizes.
		frame.setVisible(true);
	}


	/**
	 * All event reports go through debug logging only, so nothing appears unless debug is enabled
	 * for this logger.
	 */
	void saySomething(String eventDescription, TreeExpansionEvent e) {
		saySomething(eventDescription
				, "path = " + e.getPath());
	}

	void saySomething(String eventDescription, String event) {
		LOG.debug(eventDescription + "; " + event);
	}

	private void displayWorkspace(final Workspace workspace) {
		workspaceDetailPanel.setBrowseDetailPanel(workspace, WEB_SERVICE_BASE_URL, SESSION);		
	}

	private void displayWorkspace(final WorkspaceGroup workspaceGroup) {
		workspaceDetailPanel.setBrowseDetailPanel(workspaceGroup, WEB_SERVICE_BASE_URL, SESSION);		


	}

	private class TreeArea extends JPanel
	implements ActionListener, TreeExpansionListener,
	TreeWillExpandListener, TreeSelectionListener {

		/**
		 * Returned as both minimum and preferred size, so the tree area asks for 100 by 100
		 * pixels.
		 */
		Dimension minSize = new Dimension(100, 100);
		JScrollPane scrollPane;
		AbstractBrowseWorkspaceTree tree;
		Object[] willExpandOptions = {
				"Cancel Expansion",
				"Expand"};
		String willExpandText = "A branch node is about to be expanded.\n"
				+ "Click \"Cancel Expansion\" to prevent it.";
		String willExpandTitle = "Tree Will Expand";



		public TreeArea() {

			super(new BorderLayout());

			scrollPane = new JScrollPane();


			// The tree is given this panel as its parent panel.
			tree = createTree(this);
			tree.addTreeExpansionListener(this);
			tree.addTreeWillExpandListener(this);
			tree.addTreeSelectionListener(this);
			tree.addActionListener(this);


			scrollPane.setViewportView(tree);


			add(scrollPane, BorderLayout.CENTER);



		}



		private AbstractBrowseWorkspaceTree createTree(JPanel parentPanel) {
			return new BrowseProcessWorkspaceTree(WEB_SERVICE_BASE_URL, SESSION, parentPanel);
		}


		@Override
		public Dimension getMinimumSize() {
			return minSize;
		}

		@Override
		public Dimension getPreferredSize() {
			return minSize;
		}



		//Required by TreeWillExpandListener interface.
		public void treeWillExpand(TreeExpansionEvent e)
				throws ExpandVetoException {
			// Nothing here throws ExpandVetoException, so every expansion proceeds; the update
			// below only logs the node.
			saySomething("Tree-will-expand event detected", e);

			Object lastPathComponent = e.getPath().getLastPathComponent();

			updateWorkspaceGroup(lastPathComponent);

		}

		//Required by TreeWillExpandListener interface.
		public void treeWillCollapse(TreeExpansionEvent e) {
			saySomething("Tree-will-collapse event detected", e);
		}

		//Required by TreeExpansionListener interface.
		public void treeExpanded(TreeExpansionEvent e) {
			saySomething("Tree-expanded event detected", e);
		}

		//Required by TreeExpansionListener interface.
		public void treeCollapsed(TreeExpansionEvent e) {
			saySomething("Tree-collapsed event detected", e);
		}

		private void updateWorkspaceGroup(Object lastPathComponent) {
			saySomething("will update ", lastPathComponent.toString());
		}

		@Override
		public void valueChanged(TreeSelectionEvent event) {
			TreePath path = event.getPath();
			Object lastPathComponent = path.getLastPathComponent();
			try {
				// A node that is not a DefaultMutableTreeNode raises ClassCastException, caught
				// below.
				DefaultMutableTreeNode node =  (DefaultMutableTreeNode) lastPathComponent;
				currentDisplay = node.getUserObject();
				if ( currentDisplay instanceof Workspace ) {
					displayWorkspace((Workspace) currentDisplay);
				} else if ( currentDisplay instanceof WorkspaceGroup ) {
					displayWorkspace((WorkspaceGroup) currentDisplay);
				}
			} catch (Exception e) {
				// The stack trace is logged only at debug, while the error level gets just the
				// message.
				LOG.debug("unexpected error: " + e.getMessage(), e);
				LOG.error("unexpected error: " + e.getMessage());
			}

		}

		/**
		 * Redisplays the remembered selection, then revalidates this panel so the layout catches
		 * up.
		 */
		private void refresh() {
			if ( currentDisplay instanceof Workspace ) {
				displayWorkspace((Workspace) currentDisplay);
			} else if ( currentDisplay instanceof WorkspaceGroup ) {
				displayWorkspace((WorkspaceGroup) currentDisplay);
			}
			validate();
		}

		/**
		 * Only "Refresh" changes anything on screen; "Paste", "New" and any other command are just
		 * logged, and a null command is logged as a warning.
		 */
		@Override
		public void actionPerformed(ActionEvent event) {

			String action = event.getActionCommand();
			if ( action != null ) {
				switch ( action ) {
				case "Paste":
					saySomething("will paste ", event.getSource().toString());
					break;
				case "New":
					saySomething("will create new workspace ", event.getSource().toString());
					break;
				case "Refresh":
					saySomething("refreshing... ", event.getSource().toString());
					refresh();
					saySomething("...refreshed", event.getSource().toString());
					break;
				default:
					saySomething("received action command ", action);
					break;
				}
			} else {
				LOG.warn("unexpected null action command for received event: " + event);
			}

		}

	}

	/**
	 * Create the GUI and show it.  For thread safety,
	 * this method should be invoked from the
	 * event-dispatching thread.
	 */
	private static void createAndShowGUI() {

		//Create and set up the window.
		BrowseWorkspaceTreeDemo demo = new BrowseWorkspaceTreeDemo();

	}

	/**
	 * Construction is deferred to the event dispatch thread, as Swing requires for creating
	 * components.
	 */
	public static void main(String[] args) {
		//Schedule a job for the event-dispatching thread:
		//creating and showing this application's GUI.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				createAndShowGUI();
			}
		});
	}

	/**
	 * Wraps an area in a non-closeable dockable; the id must be unique within the CControl, and
	 * the colour is the area's opaque background.
	 */
	private SingleCDockable createArea( JComponent area, String id, String title, Color color ){
		DefaultSingleCDockable dockable = new DefaultSingleCDockable( id, title );
		dockable.setTitleText( title );
		dockable.setCloseable( false );

		area.setOpaque( true );
		area.setBackground( color );
		dockable.add( area );

		return dockable;
	}

	/**
	 * Scroll pane around the shared workspaceDetailPanel, asking for 200 by 75 pixels.
	 */
	private class DetailArea extends JScrollPane {

		public DetailArea() {
			super(workspaceDetailPanel);
			setPreferredSize(new Dimension(200, 75));

			validate();
		}

	}

}
