package fr.torsator.ipag.sphere.client.ui.workspace.tree;

import fr.torsator.ipag.sphere.client.ui.workspace.FilterAction;
import fr.torsator.ipag.sphere.client.ui.workspace.SortAction;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.AbstractVisitableWorkspaceTreeModel;
import fr.torsator.ipag.sphere.common.util.CircularQueue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.EventObject;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * une {@link ProjectMutableTreeRenderer} se charge de rendre un projet sous forme de noeud d'un {@link AbstractBrowseWorkspaceTree}:</br>
 * - sous forme de boîtes contenant un label (nom du workspace), un bouton de tri et un bouton de filtre.</br> 
 *  
 *
 */
class ProjectMutableTreeRenderer 
extends Box
implements 		
	// to implement a tree cell renderer
	TreeCellRenderer, 
	// to implement a tree cell editor
	TreeCellEditor,
	// to implement the listener that will trigger the sorting and filtering of the nodes included
	ActionListener,
	// to implement the listener that will change the border of the sort button
	// when the mouse enters and exits the node bounds
	MouseListener
{
	
	
	// logging
	private static final Logger LOG = LoggerFactory.getLogger(ProjectMutableTreeRenderer.class);

	// icons
	private static final URL FILTER_ICON_URL = 		WorkspaceGroupMutableTreeRenderer.class.getResource("filter.png");
	/**
	 * The png files must sit beside WorkspaceGroupMutableTreeRenderer; a missing one gives a null
	 * URL and this class then fails to initialise.
	 */
	private static final URL PROJECT_CLOSED_ICON_URL = 	WorkspaceGroupMutableTreeRenderer.class.getResource("project_closed.png");
	private static final URL PROJECT_OPEN_ICON_URL = 	WorkspaceGroupMutableTreeRenderer.class.getResource("project_open.png");
	private static final Icon FILTER_ICON = 	new ImageIcon(FILTER_ICON_URL);
	private static final Icon PROJECT_CLOSED_ICON = 	new ImageIcon(PROJECT_CLOSED_ICON_URL);
	private static final Icon PROJECT_OPEN_ICON = 	new ImageIcon(PROJECT_OPEN_ICON_URL);
	
	private static final String SPAN_FORMAT = "<span style='color:%s;'>%s</span>";

	// button dimension
	private static final int BUTTON_WIDTH = 35;
	private static final int BUTTON_HEIGHT = 28;
	/**
	 * The same size is used as preferred, minimum and maximum, so the X_AXIS box never stretches
	 * or shrinks the buttons.
	 */
	private static final Dimension BUTTON_DIMENSION = new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT);

	private final JButton  sortButton;
	private final JToggleButton filterButton;
	/**
	 * le label affichant la "valeur" du node (soit le nom du workspace soit son info complète)
	 */
	private final JLabel label = new JLabel();
	
	private FilterAction filterAction;

	private SortAction sortAction;
	

	/**
	 * The label and sort icon come from the tree model's root and preferred sorter. The sort and
	 * filter actions may still be null here if the tree is not ready yet; rendering retries them.
	 */
	protected ProjectMutableTreeRenderer(AbstractBrowseWorkspaceTree tree) {
		
		// this() must run first, because it creates the label and buttons used below.
		this();
		AbstractVisitableWorkspaceTreeModel treeModel = tree.getTreeModel();
		String modelName = treeModel.getName();
		EntityMutableTreeNode root = (EntityMutableTreeNode) treeModel.getRoot();
		String rootName = root.getName();
		CircularQueue<SortAction.Sorter> sorters = treeModel.getSorters();
		
		// set the label text
		label.setText(rootName);
		// set the icon of the sortButton
		sortButton.setIcon(SortAction.Sorter.getPreferredSorter(sorters, modelName).getIcon());
		// initialize the sort & filter actions (if possible, may return null if
		// the tree is not fully initialized...)
		initSortAction(tree);
		initFilterAction(tree);
	}
	
	/**
	 * Builds the row left to right: label, then sort button, then filter button.
	 */
	private ProjectMutableTreeRenderer() {

		super(BoxLayout.X_AXIS);
		
		// set it transparent
		setOpaque(false);
		// and set a border to be able to add eat the components
		setBorder(RendererConstants.RENDERER_BORDER);
		// label
		add(label);
		
		// initialize the sort button
		sortButton= new JButton();
		// These command strings must match the cases in actionPerformed, or clicks only log a
		// warning.
		sortButton.setActionCommand("Sort");
		// initialize the filter button
		filterButton = new JToggleButton();
		filterButton.setActionCommand("Filter");
		filterButton.setIcon(FILTER_ICON);

		// This instance listens to its own buttons and, once the actions are set, to the sort and
		// filter actions too. actionPerformed tells them apart by the event source.
		sortButton.addActionListener(this);
		filterButton.addActionListener(this);

		// The sort button border stays hidden until the mouse enters the node.
		sortButton.setBorderPainted(false);
		// 'external' resizing since we lock it to specific values
		sortButton.setPreferredSize(BUTTON_DIMENSION);
		filterButton.setPreferredSize(BUTTON_DIMENSION);
		sortButton.setMaximumSize(BUTTON_DIMENSION);
		filterButton.setMaximumSize(BUTTON_DIMENSION);
		sortButton.setMinimumSize(BUTTON_DIMENSION);
		filterButton.setMinimumSize(BUTTON_DIMENSION);
		sortButton.setSize(BUTTON_DIMENSION);
		filterButton.setSize(BUTTON_DIMENSION);
		add(sortButton);
		add(filterButton);
		
	}
	
	/**
	 * With this constructor the sort and filter actions stay null until the first render sets
	 * them.
	 */
	protected ProjectMutableTreeRenderer(String modelName, String rootName, CircularQueue<SortAction.Sorter> sorters) {
		
		this();
		
		// set the label text
		label.setText(rootName);
		// set the icon of the sortButton
		sortButton.setIcon(SortAction.Sorter.getPreferredSorter(sorters, modelName).getIcon());
	}

	/**
	 * The same instance is returned for every project row. Only the open or closed icon changes
	 * per call; the label text is fixed at construction.
	 */
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

		// set the icon according to closed or
		// open status of the node
		setIcon(expanded? PROJECT_OPEN_ICON : PROJECT_CLOSED_ICON);

		// initialize the sort & filter actions (if possible, may return null if
		// the tree is not fully initialized...)
		initFilterAction((AbstractBrowseWorkspaceTree) tree);
		// Retried on every render because getInstance may return null early. Once an action is set
		// it is never replaced, so it is registered as a listener only once.
		initSortAction((AbstractBrowseWorkspaceTree) tree);

		// Re-lays out the box after the icon change.
		validate();
		return this;
	}
	
	/**
	 * sets the icon of the project node, for TreeCellRenderer use purpose
	 * @param icon
	 */
	private void setIcon(Icon icon) {
		label.setIcon(icon);
	}


	/**
	 * Only a click on a button triggers filtering or sorting. Events coming back from the actions
	 * just resync the button state, so they do not trigger the action again.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		String actionCommand = e.getActionCommand();
		if (actionCommand!=null) {
			
			switch (actionCommand) {
				case "Filter" : {
					// trigger the filtering
					// ... if the event was generated from the filterButton
					// (that means by user interaction => filterButton's value is not in
					// sync with treemodel value)
					if (e.getSource()==filterButton) {
						boolean selected = filterButton.isSelected();
						filter(selected);
					}
					// the tree data or filterbutton's selection state is not in sync, fix that.
					boolean filtering = filterAction!=null? filterAction.isActive() : false;
					// With no filter action yet, the toggle is forced back to unselected, so an
					// early click has no lasting effect.
					filterButton.setSelected(filtering);
					break;
				}
				case "Sort" : {
					
					// trigger the sorting
					// ... if the event was generated from the sortButton
					// (that means by user interaction and after the property sorter value was changed accordingly)
					// (that means sorter's value is not in sync with treemodel's order and sortAction's icon)
					if (e.getSource()==sortButton) 
						sort();
					// the tree data or sortButton's selection state is not in sync, fix that.
					if (sortAction!=null)
						sortButton.setIcon(sortAction.getSorter().getIcon());
					break;
				}
				default: 
					LOG.warn("unexpected action command: " + actionCommand);
			}
		}
		else
			LOG.warn("unexpected null action command");
		
		
	}

	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseClicked(MouseEvent e) {}
	
	
	/**
	 * Delegates to the node's own toString.
	 */
	public static String format(EntityMutableTreeNode node) {
		
		return node.toString();
	}


	/* ------------------------------------- INTERNAL METHODS -------------------------------------*/

	/**
	 * tente d'initialiser la {@link FilterAction}. ne fait rien si elle est indisponible ou déjà initialisée
	 * @param tree
	 */
	private void initFilterAction(AbstractBrowseWorkspaceTree tree) {
		// The first non-null instance is kept and later calls leave it unchanged.
		FilterAction tempFilterAction = FilterAction.getInstance(tree);
		// keep rolling on the need to init
		if (tempFilterAction != null && filterAction == null) {
			filterAction = tempFilterAction;
			filterAction.addActionListener(this);
		}
	}

	/**
	 * tente d'initialiser la {@link SortAction}. ne fait rien si elle est indisponible ou déjà initialisée
	 * @param tree
	 */
	private void initSortAction(AbstractBrowseWorkspaceTree tree) {
		SortAction tempSortAction = SortAction.getInstance(tree);
		// keep rolling on the need to init
		if (tempSortAction != null && sortAction == null) {
			sortAction = tempSortAction;
			sortAction.addActionListener(this);
		}
	}

	
	private void filter(boolean selected) {
		
		// The filter is applied to this renderer; the selected flag is not passed on, and the
		// action's own state decides the button's final state.
		if (filterAction!=null)
			filterAction.filter(this);
	}

	private void sort() {
		
		if (sortAction!=null)
			sortAction.sort();
	}
	

	/* --------------------------------------------------------------- MOUSELISTENER METHODS ---------*/

	@Override
	public void mousePressed(MouseEvent e) {}

	@Override
	public void mouseReleased(MouseEvent e) {}

	@Override
	public void mouseEntered(MouseEvent e) {

		// reactivate the sort button border
		sortButton.setBorderPainted(true);
		// Focus is enabled on entry but is not reset on exit.
		sortButton.setFocusable(true);

	}

	@Override
	public void mouseExited(MouseEvent e) {

		sortButton.setBorderPainted(false);
	}

	/* ------------------------------------- TRAVAIL EN CELLRENDERER&EDITOR ---------------------------*/

	/* (non-Javadoc)
	 * @see javax.swing.tree.TreeCellEditor#getTreeCellEditorComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int)
	 */
	/**
	 * returns itself, since it also implements the editor interface
	 */
	@Override
	public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf,
			int row) {

		// The editor is the renderer itself, so while editing the live buttons are on screen and
		// receive the clicks.
		return this;
	}

	/* (non-Javadoc)
	 * @see javax.swing.CellEditor#getCellEditorValue()
	 */
	/**
	 * returns null since the edited values are handled by sort & filter actions
	 */
	@Override
	public Object getCellEditorValue() {
		
		// Sort and filter change the model through their actions, so there is no value to write
		// back.
		return null;
	}

	/* (non-Javadoc)
	 * @see javax.swing.CellEditor#isCellEditable(java.util.EventObject)
	 */
	@Override
	public boolean isCellEditable(EventObject anEvent) {
		
		// Any event starts editing, which is what lets clicks reach the buttons inside the node.
		return true;
	}

	/* (non-Javadoc)
	 * @see javax.swing.CellEditor#shouldSelectCell(java.util.EventObject)
	 */
	@Override
	public boolean shouldSelectCell(EventObject anEvent) {
		return true;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.CellEditor#stopCellEditing()
	 */
	/**
	 * returns true, even if this type of node handles its changes on itself.
	 */
	@Override
	public boolean stopCellEditing() {

		return true;
	}

	/* (non-Javadoc)
	 * @see javax.swing.CellEditor#cancelCellEditing()
	 */
	/**
	 * does nothing since cancelling a node edition dont really make sens
	 */
	@Override
	public void cancelCellEditing() {}

	/* (non-Javadoc)
	 * @see javax.swing.CellEditor#addCellEditorListener(javax.swing.event.CellEditorListener)
	 */
	/**
	 * does nothing, since this editor does noting and does not need to be listened
	 */
	@Override
	public void addCellEditorListener(CellEditorListener l) {
	}


	/* (non-Javadoc)
	 * @see javax.swing.CellEditor#removeCellEditorListener(javax.swing.event.CellEditorListener)
	 */
	/**
	 * does nothing, since this editor does noting and does not need to be listened
	 */
	@Override
	public void removeCellEditorListener(CellEditorListener l) {}

}
