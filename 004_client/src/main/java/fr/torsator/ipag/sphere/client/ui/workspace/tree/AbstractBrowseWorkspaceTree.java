/*
 * Provides an abstract Swing tree for browsing workspaces, workspace groups, recipes and projects,
 * on a model that each subclass supplies through initModel. The constructor builds that model,
 * picks its preferred sorter, installs the custom selection model, renderer, editor, one popup
 * menu per node kind and its own listeners, then loads the user's workspaces through
 * RefreshAction. Each later refresh arrives through update, which reapplies the stored filter and
 * sorter, brackets a TreeUpdater visit with preUpdate and postUpdate, and ends by sending a
 * "Refresh" event to the registered action listeners. Right clicks select rows and open the menu
 * that matches the lead node. Cut and copy keep a cloned selection model until the next cut or
 * copy.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree;

import fr.torsator.ipag.sphere.api.BreakableVisitor;
import fr.torsator.ipag.sphere.api.Filter;
import fr.torsator.ipag.sphere.api.Indexed;
import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.ui.workspace.RefreshAction;
import fr.torsator.ipag.sphere.client.ui.workspace.SetMainAction;
import fr.torsator.ipag.sphere.client.ui.workspace.SortAction;
import fr.torsator.ipag.sphere.client.ui.workspace.WorkspaceUpdater;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.AbstractVisitableWorkspaceTreeModel;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.BrowseWorkspaceTreeSelectionModel;
import fr.torsator.ipag.sphere.common.util.CircularQueue;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;
import fr.torsator.ipag.sphere.jpa.entity.WorkspaceGroup;
import fr.torsator.ipag.sphere.jpa.util.WorkspaceGroups;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses must supply the model (initModel) and the URL used to insert a new workspace; all
 * other behaviour is shared here.
 */
public abstract class AbstractBrowseWorkspaceTree extends JTree implements ActionListener, MouseListener,
        TreeExpansionListener, TreeWillExpandListener, TreeSelectionListener, TreeModelListener, WorkspaceUpdater {

    private static final Logger LOG = LoggerFactory
            .getLogger(AbstractBrowseWorkspaceTree.class);
    /**
     * Both arrow images are looked up next to WorkspaceMutableTreeRenderer's class, not this one,
     * so they must stay in that package's resources.
     */
    private static final URL TREE_COLLAPSED_ICON_URL = WorkspaceMutableTreeRenderer.class.getResource("arrow-right.png");
    private static final URL TREE_EXPANDED_ICON_URL  = WorkspaceMutableTreeRenderer.class.getResource("arrow-down.png");
    private static final Icon TREE_EXPANDED_ICON         = new ImageIcon(TREE_EXPANDED_ICON_URL);
    private static final Icon TREE_COLLAPSED_ICON        = new ImageIcon(TREE_COLLAPSED_ICON_URL);

    static {

        // UIManager defaults are global, so every tree whose UI is installed after this class
        // loads gets these arrows, not only browse trees.
        UIManager.put("Tree.collapsedIcon", TREE_COLLAPSED_ICON);
        UIManager.put("Tree.expandedIcon", TREE_EXPANDED_ICON);
    }

    public static final int MAX_GROUP_LEVEL = 3;

    /**
     * A non-daemon Timer thread (second argument false) keeps running until destroy cancels it.
     */
    private final Timer doubleClickTimer;
    /**
     * Holds this same instance so the constructor can pass it to the root renderer.
     */
    private final AbstractBrowseWorkspaceTree tree;
    private final JPanel parentPanel;
    private final Collection<ActionListener> actionListeners;
    private final JPopupMenu recipePopup;
    private final JPopupMenu workspacePopup;
    private final JPopupMenu groupPopup;
    private final JPopupMenu projectPopup;
    private final String baseWebServiceUrl;
    private final ProjectMutableTreeRenderer rootEditor;

    /**
     * Holds the selection snapshot taken by the last cut or copy. It starts as an empty model, so
     * it is never null.
     */
    private BrowseWorkspaceTreeSelectionModel copyModel;
    /**
     * Written by mouseClicked on the event thread and read and reset by the timer task on the
     * timer thread.
     */
    private int eventCnt;
    /**
     * Maps action commands to actions. A second registration under the same command replaces the
     * first.
     */
    private final Map<String, AbstractAction> actions;
    /**
     * The sorter and filter are kept here as well as in the model because update pushes them into
     * the model again before every refresh.
     */
    private SortAction.Sorter sorter;
    private Filter filter;

    public String getBaseWebServiceUrl() {
        return baseWebServiceUrl;
    }

    @Override
    public String getProcessWebServiceUrl(final String processService) {
        return getProcessWebServiceUrl(getBaseWebServiceUrl(), processService);
    }

    @Override
    public String getWorkspaceWebServiceUrl(final String workspaceService) {
        return getWorkspaceWebServiceUrl(getBaseWebServiceUrl(), workspaceService);
    }

    public String getWebServiceUrl(final String parentService,
            final String workspaceService) {
        return getWorkspaceWebServiceUrl(getBaseWebServiceUrl(), workspaceService);
    }

    public static String getWorkspaceWebServiceUrl(final String baseWebServiceUrl,
            final String workspaceService) {
        return getWebServicePath(baseWebServiceUrl, "workspace", workspaceService);
    }

    public static String getProcessWebServiceUrl(final String baseWebServiceUrl,
            final String processService) {
        return getWebServicePath(baseWebServiceUrl, "process", processService);
    }

    /**
     * Only joins the parts with "/", without trimming. For example, base "B", parent "workspace"
     * and service "list" give "B/workspace/list". A base that already ends in "/" therefore yields
     * "//".
     */
    public static String getWebServicePath(final String baseWebServiceUrl, final String parentService, final String service) {
        return baseWebServiceUrl + "/" + parentService + "/" + service;
    }

    public String getWebServicePath(final String parentService, final String service) {
        return getWebServicePath(getBaseWebServiceUrl(), parentService, service);
    }

    public abstract String getInsertNewWorkspaceWebServiceUrl();

    AbstractBrowseWorkspaceTree(final JPanel parentPanel) {
        // The base URL comes from the "sphere.server.url.actual" preference, and the session comes
        // from the application singleton.
        this(Preferences.getInstance().getPreference("sphere.server.url.actual"), SphereApp.getInstance().getSession(), parentPanel);
    }

    AbstractBrowseWorkspaceTree(final String baseWebServiceUrl, final JPanel parentPanel) {
        this(baseWebServiceUrl, SphereApp.getInstance().getSession(), parentPanel);
    }

    AbstractBrowseWorkspaceTree(final String baseWebServiceUrl, final String session, final JPanel parentPanel) {
        super();

        // A JTree shows per-node tooltips from its renderer only after it is registered with the
        // shared ToolTipManager.
        ToolTipManager.sharedInstance().registerComponent(this);

        this.parentPanel = parentPanel;
        this.actions = new HashMap<String, AbstractAction>();
        this.baseWebServiceUrl = baseWebServiceUrl;
        this.tree = this;
        this.doubleClickTimer = new Timer("doubleClickTimer", false);



        // "JTree.lineStyle" is a client property read by the Metal look and feel; "None" hides the
        // lines that connect nodes.
        this.putClientProperty("JTree.lineStyle", "None"); // TODO move to custom UI

        // initModel runs inside this constructor, before any subclass field initialisers, so
        // implementations must not rely on their own instance fields.
        final AbstractVisitableWorkspaceTreeModel treeModel = initModel();
        // sorter management
        final CircularQueue<SortAction.Sorter> sorters = treeModel.getSorters();
        final String modelName = treeModel.getName();
        // The sorter is chosen from the model's own queue of sorters, keyed by the model name, and
        // it stays in the field until setSorter or update uses it.
        this.sorter = SortAction.Sorter.getPreferredSorter(sorters, modelName);
        this.setModel(treeModel);
        // Later code casts the selection model to BrowseWorkspaceTreeSelectionModel (right click,
        // cut, copy), so it must be this type.
        this.setSelectionModel(new BrowseWorkspaceTreeSelectionModel());
        this.copyModel = new BrowseWorkspaceTreeSelectionModel();

        //pop up menu
        this.recipePopup = new RecipeTreeMenu(this, session);
        // Each kind of node gets its own menu, and showPopup picks among them by the lead node.
        // Every menu gets this tree and the session.
        this.workspacePopup = new WorkspaceTreeMenu(this, session);
        this.groupPopup = new WorkspaceGroupTreeMenu(this, session);
        this.projectPopup = new ProjectTreeMenu(this, session);
        this.rootEditor = new ProjectMutableTreeRenderer(tree);

        setCellRenderer(new BrowseWorkspaceTreeRenderer());

        setEditable(true);

	    // The editor casts the current renderer, so setCellRenderer must run first. Row 0 is
	    // edited through the project renderer, and other rows use the default editor.
	    final BrowseWorkspaceTreeCellEditor editor = new BrowseWorkspaceTreeCellEditor(this, (BrowseWorkspaceTreeRenderer)getCellRenderer(), rootEditor);
        setCellEditor(editor);

        // --- listeners
        this.actionListeners = new HashSet<ActionListener>();
        addTreeExpansionListener(this);
        addTreeWillExpandListener(this);
        addTreeSelectionListener(this);
        addMouseListener(this);

        // The first load uses the constructor's session; later loads through getRootTree pass a
        // null session.
        getUserWorkspacesList(session);

        validate();
    }

        /**
         * Cancelling the timer stops its thread and any pending click task. A cancelled Timer
         * throws IllegalStateException on schedule, so clicks must not reach mouseClicked after
         * this.
         */
        public void destroy() {
            actionListeners.clear();
            doubleClickTimer.cancel();
            clearModel();
        }


    public Collection<AbstractVisitableWorkspaceTreeModel> getAvailableModels() {
        final AbstractVisitableWorkspaceTreeModel treeModel = (AbstractVisitableWorkspaceTreeModel) getModel();
        return Collections.singleton(treeModel);
    }

    public JPanel getParentPanel() {
        return parentPanel;
    }

    final Filter getFilter() {
        return filter;
    }

    /**
     * Applies the filter to the model at once; update applies it again on every refresh.
     */
    public void setFilter(final Filter filter) {
        this.filter = filter;
        getTreeModel().setFilter(filter);
    }

    final SortAction.Sorter getSorter() {
        return sorter;
    }

    public void setSorter(final SortAction.Sorter sorter) {
        this.sorter = sorter;
        getTreeModel().setSorter(sorter);
    }

    public ProjectMutableTreeRenderer getProjectMutableTreeRenderer() {
        return rootEditor;
    }

    final AbstractVisitableWorkspaceTreeModel getTreeModel() {
        return (AbstractVisitableWorkspaceTreeModel) getModel();
    }

    protected abstract AbstractVisitableWorkspaceTreeModel initModel();

    final public void clearModel() {
        // Clearing the selection first stops selected paths from pointing at nodes that the model
        // is about to drop.
        clearSelection();
        getTreeModel().clear();
        invalidate();
    }

    /**
     * Finds the given node in the model and expands the path to it
     *
     * @param node the node to expand
     */
    public void expandPath(final EntityMutableTreeNode node) {
        // This overload takes a node rather than a TreePath. A visitor searches the model for
        // nodes matching it, and only the first match's path is expanded. If there is no match,
        // nothing happens.
        final AbstractVisitableWorkspaceTreeModel treeModel = (AbstractVisitableWorkspaceTreeModel) getModel();
        final SetMainAction.FindVisitor finder = new SetMainAction.FindVisitor(treeModel);
        new SetMainAction.FindPathVisitor(treeModel);
        final Collection<EntityMutableTreeNode> found = finder.find(node);

        if (!found.isEmpty()) {
            final TreeNode[] path = found.iterator().next().getPath();
            final TreePath treePath = new TreePath(path);

            expandPath(treePath);
        }
    }

    public void addActionListener(final ActionListener listener) {
        this.actionListeners.add(listener);
    }

    public void removeActionListener(final ActionListener listener) {
        this.actionListeners.remove(listener);
    }

    @Override
    public void treeExpanded(final TreeExpansionEvent event) {
    }

    @Override
    public void treeCollapsed(final TreeExpansionEvent event) {
    }

    @Override
    public void treeWillExpand(final TreeExpansionEvent event)
            throws ExpandVetoException {
    }

    @Override
    public void treeWillCollapse(final TreeExpansionEvent event)
            throws ExpandVetoException {
    }

    @Override
    public void valueChanged(final TreeSelectionEvent event) {
    }

    @Override
    public void mouseClicked(final MouseEvent e) {
        // Every click stores its count, but only the first click of a sequence schedules a check
        // 400 ms later. For example, with clicks at 0 ms and 250 ms, eventCnt is 2 when the task
        // runs, so updateMain is called and the count returns to 0. The task runs on the timer
        // thread, not the event dispatch thread.
        eventCnt = e.getClickCount();
        if (e.getClickCount() == 1) {
            doubleClickTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    if (eventCnt > 1) {
                        // double clicking operation
                        updateMain();
                    }
                    eventCnt = 0;
                }
            }, 400);
        }
    }

    void updateMain() {
        // this doesn't do anything!
    }

    @Override
    public void mousePressed(final MouseEvent event) {
        // update selected node if right click
        if (SwingUtilities.isRightMouseButton(event)) {
            // getRowForLocation returns -1 and getPathForLocation returns null when the click
            // misses every row, so the lead path can become null.
            final int selRow = getRowForLocation(event.getX(), event.getY());
            final TreePath selPath = getPathForLocation(event.getX(), event.getY());
            setLeadSelectionPath(selPath);
            // Keeps a multi-selection when the right click lands inside it, and replaces the
            // selection with the clicked row only when the row was not already selected.
            if (selRow > -1 && !((BrowseWorkspaceTreeSelectionModel) this.selectionModel).containsSelectedRow(selRow)) {
                setSelectionRow(selRow);
            }

        }

        // The popup trigger flag is set on press on some platforms and on release on others, so
        // both handlers check it.
        if (!selectionModel.isSelectionEmpty() && event.isPopupTrigger()) {
            showPopup(event);
        }

    }

    @Override
    public void mouseReleased(final MouseEvent event) {
        if (!selectionModel.isSelectionEmpty() && event.isPopupTrigger()) {
            showPopup(event);
        }
    }

    @Override
    public void mouseEntered(final MouseEvent event) {
        // nothing to do
    }

    @Override
    public void mouseExited(final MouseEvent event) {
        // nothing to do
    }

    @Override
    public void treeNodesChanged(final TreeModelEvent event) {
        final TreePath treePath = event.getTreePath();

        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void treeNodesInserted(final TreeModelEvent event) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void treeNodesRemoved(final TreeModelEvent event) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void treeStructureChanged(final TreeModelEvent event) {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    @Override
    public void actionPerformed(final ActionEvent event) {
        // Forwards to every registered listener. A HashSet gives no fixed order and holds each
        // listener once.
        for (ActionListener al : actionListeners) {
            al.actionPerformed(event);
        }
    }

    private void showPopup(final MouseEvent event) {
        JPopupMenu popup = workspacePopup;
        // Reached only when the selection is not empty; the menu follows the lead path's last
        // node, not every selected node.
        final TreePath leadSelectionPath = this.selectionModel.getLeadSelectionPath();
        final DefaultMutableTreeNode node = (DefaultMutableTreeNode) leadSelectionPath.getLastPathComponent();
        final Object userObject = node.getUserObject();
        // select the pop up according to the tree node
        // TODO: Maybe a more smart way is possible: a sort of object factory?
        if (userObject instanceof Workspace) {
            popup = workspacePopup;
        } else if (userObject instanceof WorkspaceGroup) {
            popup = groupPopup;
        } else if (node instanceof RecipeContainerWorkspaceChildNode) {
            popup = recipePopup;
        } else {
            popup = projectPopup;
        }

        // Revalidating lets the menu lay out any items that changed since it was last shown,
        // before it is displayed at the click point.
        popup.revalidate();
        popup.show((JComponent) event.getSource(), event.getX(), event.getY());
    }

    public void expandProject() {
        // The row count is taken once. Expanding a row inserts its children below it, so later
        // indices can fall on newly shown descendants rather than on the original rows.
        int rowCount = this.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            this.expandRow(i);
        }
    }

    public void expandProjectRoot() {
        final ProjectMutableTreeNode rootNode = getRoot();
        this.expandPath(new TreePath(rootNode.getPath()));
        this.validate();
        this.repaint();
    }

    /**
     * Expands depth first, each parent before its children. Every child must be an
     * EntityMutableTreeNode or the cast fails.
     */
    private void expand(final EntityMutableTreeNode node) {
        this.expandPath(new TreePath(node.getPath()));
        final Enumeration<TreeNode> children = node.children();
        while (children.hasMoreElements()) {
            final EntityMutableTreeNode childNode = (EntityMutableTreeNode) children.nextElement();
            expand(childNode);
        }
    }

    public void expandAll() {
        final ProjectMutableTreeNode rootNode = getRoot();
        rootNode.getChildCount();
        expand(rootNode);
        this.validate();
        this.repaint();
    }

    /**
     * Expands the given range, then repeats on the rows that the expansion added. For example,
     * rows 0 to 4 grow to 9 rows, so rows 5 to 8 are expanded next. It stops once a pass leaves
     * the row count unchanged.
     */
    private void expandAllNodes(final int startingIndex, final int rowCount) {
        for (int i = startingIndex; i < rowCount; i++) {
            this.expandRow(i);
        }

        if (this.getRowCount() != rowCount) {
            expandAllNodes(rowCount, this.getRowCount());
        }
    }

    public BrowseWorkspaceTreeSelectionModel getCopyModel() {
        return copyModel;
    }

    // cut & paste functionalities
    public void setSelectionForCopy() {
        try {
            // Cloning freezes the current selection, so later clicks do not change what will be
            // pasted. If cloning fails, the previous snapshot stays.
            this.copyModel = (BrowseWorkspaceTreeSelectionModel) ((BrowseWorkspaceTreeSelectionModel) this.selectionModel).clone();
            this.copyModel.setMarkedFor(BrowseWorkspaceTreeSelectionModel.MarkedFor.COPY);
        } catch (CloneNotSupportedException ex) {
            LOG.debug("unexpected error: " + ex.getMessage(), ex);
        }
    }

    /**
     * Same as setSelectionForCopy except that the snapshot is marked CUT.
     */
    public void setSelectionForCut() {
        try {
            this.copyModel = (BrowseWorkspaceTreeSelectionModel) ((BrowseWorkspaceTreeSelectionModel) this.selectionModel).clone();
            this.copyModel.setMarkedFor(BrowseWorkspaceTreeSelectionModel.MarkedFor.CUT);
        } catch (CloneNotSupportedException ex) {
            LOG.debug("unexpected error: " + ex.getMessage(), ex);
        }
    }

    public final ProjectMutableTreeNode getRoot() {
        return (ProjectMutableTreeNode) this.getModel().getRoot();
    }

    public TreeModel getRootTree() {
        // Reloads with a null session before returning the model.
        getUserWorkspacesList();
        return this.getModel();
    }

    private void getUserWorkspacesList() {
        getUserWorkspacesList(null);
    }

    private void getUserWorkspacesList(final String session) {

        final RefreshAction refreshAction = RefreshAction.getInstance(this, session);
        try {
            // refreshCache is tried first, and an IllegalArgumentException from it falls back to a
            // full refresh.
            refreshAction.refreshCache(this);
        } catch (IllegalArgumentException e) {
            refreshAction.refresh();
        }

    }

    private static boolean areEqual(final EntityMutableTreeNode node1, final EntityMutableTreeNode node2) {
        return node1.equals(node2);
    }

    /**
     * Non-node values are equal only with the same id and exactly the same class, so a subclass
     * instance with the same id does not match. Any exception, such as a null second argument, is
     * logged and gives false.
     */
    private static boolean areEqual(final Indexed node1, final Indexed node2) {
        if (node1 instanceof EntityMutableTreeNode) {
            return ((EntityMutableTreeNode) node1).equals(node2);
        } else {
            try {
                final int id1 = node1.getId();
                final int id2 = node2.getId();
                final boolean isSameId = id1 == id2;

                boolean isSameType = false;
                if (isSameId) {
                    final Class<? extends Object> class1 = node1.getClass();
                    final Class<? extends Object> class2 = node2.getClass();
                    isSameType = class1 == class2;
                }

                return isSameType && isSameId;
            } catch (Exception e) {
                LOG.debug("unexpected exception: " + e.getMessage(), e);
            }
        }

        return false;
    }

    @Override
    public AbstractAction getRegisteredAction(final String actionCommand) {
        // Returns null for a command that was never registered or was unregistered.
        return actions.get(actionCommand);
    }

    @Override
    public void registerAction(final String actionCommand, final AbstractAction action) {
        actions.put(actionCommand, action);
    }

    public void unregisterAction(final String actionCommand) {
        actions.remove(actionCommand);
    }

    // WorkspaceUpdater implementation
    @Override
    public void update(final Object clientResponse, final WorkspaceGroups responseGroups) {
        // The null check comes first so that a bad response leaves the model untouched.
        if (clientResponse == null) {
            throw new IllegalArgumentException("unexpected null client response");
        }
        final AbstractVisitableWorkspaceTreeModel model = getTreeModel();
        // set filter
        model.setFilter(this.filter);
        model.setSorter(this.sorter);
        model.preUpdate();

        // A fresh updater per call, so its group sets never carry over between refreshes.
        final TreeUpdater treeUpdater = new TreeUpdater(this);

        // actual update
        treeUpdater.update(clientResponse, responseGroups);
        model.postUpdate();
    }

    /**
     * Uses the project renderer for row 0 and the default text editor for other rows, and decides
     * editability from the clicked node.
     */
    private static class BrowseWorkspaceTreeCellEditor extends DefaultTreeCellEditor {

        private final ProjectMutableTreeRenderer rootEditor;

        public BrowseWorkspaceTreeCellEditor(final AbstractBrowseWorkspaceTree tree,
                BrowseWorkspaceTreeRenderer renderer, final ProjectMutableTreeRenderer rootEditor) {

            super(tree, renderer);
            this.rootEditor = rootEditor;
        }

        @Override
        public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded,
                boolean leaf, int row) {
            Component editorComponent = super.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);

            // Row 0 is the root row when the root is visible; its editor component replaces the
            // default one.
            if (row == 0) {
                editorComponent = rootEditor.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
            } else if (value instanceof DefaultMutableTreeNode) {
                value = ((EntityMutableTreeNode) value).getEntity().getName();
            }
            return editorComponent;
        }

        @Override
        public boolean isCellEditable(EventObject event) {

            boolean isCellEditable = false;
            // A null event, as sent when editing starts from code, is never editable here. Any
            // non-null event is assumed to be a MouseEvent.
            if (event != null) {
                final TreePath path = tree.getPathForLocation(((MouseEvent) event).getX(), ((MouseEvent) event).getY());
                if (path != null) {
                    final EntityMutableTreeNode node = (EntityMutableTreeNode) path.getLastPathComponent();
                    // The default editor's click rules and the node's own flag must both allow
                    // editing.
                    isCellEditable = super.isCellEditable(event);
                    if (node != null) {
                        isCellEditable &= node.isCellEditable();
                        // An id of 0 overrides both checks. For example, a node whose own flag is
                        // false but whose id is 0 is still editable.
                        if (node.getId() == 0) {
                            // nodes with id 0 are always editable
                            isCellEditable = true;
                        }
                    } else {
                        LOG.debug("unexpected null node");
                    }
                } else {
                    LOG.debug("unexpected null path");
                }
            }
            return isCellEditable;
        }

    }

    /**
     * A visitor that brings the group and workspace nodes in line with one server response.
     * modifiedGroups holds every group in the response, and workGroups starts as a copy from which
     * each group found in the tree is removed.
     */
    private static class TreeUpdater implements BreakableVisitor<EntityMutableTreeNode, Collection<WorkspaceGroup>> {

        private final Collection<WorkspaceGroup> modifiedGroups;
        private final Collection<WorkspaceGroup> workGroups;
        private final AbstractVisitableWorkspaceTreeModel treeModel;
        private final AbstractBrowseWorkspaceTree tree;

        private TreeUpdater(final AbstractBrowseWorkspaceTree tree) {
            this.modifiedGroups = new HashSet<WorkspaceGroup>();
            this.workGroups = new HashSet<WorkspaceGroup>();
            this.tree = tree;
            this.treeModel = tree.getTreeModel();
        }

        /**
         * Refreshes the tree nodes from the given response groups, then notifies
         * the tree action listeners with a "Refresh" event.
         *
         * @param clientResponse source of the refresh event
         * @param responseGroups groups to refresh, may be null
         */
        private void update(final Object clientResponse, final WorkspaceGroups responseGroups) {
            // Both sets are rebuilt on each call. A null response or group list leaves them empty.
            modifiedGroups.clear();
            if (responseGroups != null) {
                final Collection<WorkspaceGroup> wg = responseGroups.getWorkspaceGroups();
                if (wg != null) {
                    modifiedGroups.addAll(wg);
                }
            }
            workGroups.clear();
            workGroups.addAll(modifiedGroups);
            // visit the whole tree with the modified groups
            treeModel.accept(this);

            // The event's source is the raw client response, with id ACTION_FIRST and command
            // "Refresh".
            tree.actionPerformed(new ActionEvent(clientResponse, ActionEvent.ACTION_FIRST, "Refresh"));
        }

        /**
         * Handles two cases. If current is the group's parent, or the root for a group with no
         * parent, a missing group node is created. If current is the group itself, its data and
         * workspace children are brought in line with the response. Returns true only when a node
         * was created.
         */
        private boolean updateGroupNode(final EntityMutableTreeNode current, final WorkspaceGroup toBeRefreshedGroup) {
            boolean created = false;

            Indexed toBeRefreshedGroupParent = toBeRefreshedGroup.getParentId();
            if (toBeRefreshedGroupParent == null) {
                // A group without a parent belongs at top level, so it is matched against the root
                // node's entity.
                toBeRefreshedGroupParent = ((EntityMutableTreeNode) treeModel.getRoot()).getEntity();
            }

            if (current.equals(toBeRefreshedGroupParent)) {
                if (!((NodeContainer) current).containsChild(toBeRefreshedGroup)) {
                    // create a new child of the current node
                    final EntityMutableTreeNode parentNode = current;
                    try {
                        // create the node, visit its children, then insert it
                        final WorkspaceGroupMutableTreeNode newGroupNode = treeModel.createWorkspaceGroupNode(parentNode, toBeRefreshedGroup);
                        newGroupNode.accept(this);
                        treeModel.insertWorkspaceGroupNode(parentNode, newGroupNode);
                        created = true;
                    } catch (FilteredNodeException e) {
                         // ignored
                    }
                }

            } else if (current.equals((Indexed) toBeRefreshedGroup)) {
                // Marks the group as found in the tree.
                workGroups.remove(toBeRefreshedGroup);

                // update the node with the refreshed group
                current.update(toBeRefreshedGroup);

                // refresh workspaces into the toBeRefreshedGroup
                Collection<Workspace> toBeRefreshedWorkspaces = toBeRefreshedGroup.getWorkspaceCollection();
                // A null workspace collection is treated as an empty group, so every workspace
                // child node gets removed.
                if (toBeRefreshedWorkspaces == null) {
                    toBeRefreshedWorkspaces = Collections.EMPTY_SET;
                }

                // 1st step: insert workspaces not existing in the local tree model
                final Collection<Workspace> newWorkspaces = removeAll(toBeRefreshedWorkspaces, current.children());
                for (Workspace w: newWorkspaces) {
                    try {   // avoid exception in case of filter
                        treeModel.insertWorkspaceNode(current, w);
                    } catch (FilteredNodeException e) {
                    }
                }
                // 2nd step: remove nodes of workspaces no longer in the group
                final Collection<EntityMutableTreeNode> deletedWorkspaceNodes = removeAll(current.children(), toBeRefreshedWorkspaces);
                for (EntityMutableTreeNode deletedNode: deletedWorkspaceNodes) {
                    treeModel.removeNode(deletedNode);
                }

                // 3rd: update nodes
                final Enumeration<TreeNode> children = current.children();

                while (children.hasMoreElements()) {
                    // Each child gets its own copy of the set because updateNode removes the entry
                    // it matches.
                    updateNode((EntityMutableTreeNode) children.nextElement(), new HashSet<Workspace>(toBeRefreshedWorkspaces));
                }

                // detach the node from a parent that is no longer the group's parent
                final EntityMutableTreeNode currentParent = (EntityMutableTreeNode) current.getParent();
                // A group whose parent changed is removed from its old parent here. Its new parent
                // creates it again through the first branch when that parent is visited.
                if (currentParent != null && ((NodeContainer) currentParent).containsChild(toBeRefreshedGroup)
                        && !currentParent.equals(toBeRefreshedGroupParent)) {

                    treeModel.removeNode(currentParent, current);
                }
            }
            return created;
        }

        private Collection<? extends Indexed> remove(final Collection<? extends Indexed> container,
                final EntityMutableTreeNode node) {

            if (container != null) {
                // Iterating a copy allows removing from the original without a
                // ConcurrentModificationException. Only the first equal element is removed.
                for (Indexed id: new HashSet<Indexed>(container)) {
                    if (node.equals(id)) {
                        container.remove(id);
                        break;
                    }
                }
            }
            return container;
        }

        private Collection<EntityMutableTreeNode> remove(final Collection<EntityMutableTreeNode> container,
                final Indexed element) {

            if (container != null) {
                for (EntityMutableTreeNode id: new HashSet<EntityMutableTreeNode>(container)) {
                    if (id.equals(element)) {
                        container.remove(id);
                        break;
                    }
                }
            }
            return container;
        }

        @Override
        public void visit(final EntityMutableTreeNode current, final Collection toBeLoaded){
            // Loops over a snapshot, so changes to the argument collection during nested visits
            // cannot disturb this loop.
            final HashSet tempGroups = new HashSet<WorkspaceGroup>(toBeLoaded);
            for(Object o:tempGroups){
                final WorkspaceGroup toBeRefreshedGroup = (WorkspaceGroup)o;
                updateGroupNode(current, toBeRefreshedGroup);
            }
            current.destroyIfOneOf(modifiedGroups);
            try {
                // A failed refresh is logged and swallowed, so one bad node does not abort the
                // rest of the visit.
                treeModel.refreshNode(current);
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }
        }

        @Override
        public Collection<WorkspaceGroup> getArg() {
            return modifiedGroups;
        }

        @Override
        public boolean canBreakVisit() {
            // Returning false means the visit is never cut short.
            return false;
        }

        /**
         * Returns the workspaces that have no matching child node. A null collection gives an
         * empty result.
         */
        private Collection<Workspace> removeAll(Collection<Workspace> workspaceCollection,
                final Enumeration<javax.swing.tree.TreeNode> children) {

            Set<Workspace> retained = Collections.EMPTY_SET;
            if (workspaceCollection == null) {
                workspaceCollection = Collections.EMPTY_SET;
            }
            retained = new HashSet<Workspace>(workspaceCollection);

            while (children.hasMoreElements()) {
                final EntityMutableTreeNode node = (EntityMutableTreeNode) children.nextElement();
                remove(retained, node);
            }
            return retained;
        }

        /**
         * Returns the workspace child nodes that have no matching workspace. Non-workspace
         * children are left out from the start.
         */
        private Collection<EntityMutableTreeNode> removeAll(final Enumeration<javax.swing.tree.TreeNode> children,
                Collection<Workspace> workspaceCollection) {

            Set<EntityMutableTreeNode> retained = Collections.EMPTY_SET;
            if (workspaceCollection == null) {
                workspaceCollection = Collections.EMPTY_SET;
            }
            retained = new HashSet<EntityMutableTreeNode>();

            while (children.hasMoreElements()) {
                final TreeNode nextElement = children.nextElement();
                if (nextElement instanceof WorkspaceMutableTreeNode) {
                    retained.add((WorkspaceMutableTreeNode) nextElement);
                }
            }
            for (Workspace w: workspaceCollection) {
                remove(retained, w);
            }
            return retained;
        }

        private void updateNode(final EntityMutableTreeNode node, final Collection<Workspace> toBeRefreshedWorkspaces) {
            for (Workspace w : toBeRefreshedWorkspaces) {
                // The first matching workspace updates the node and is removed from the set. The
                // break comes right after the removal, so the loop never continues over a changed
                // set.
                if (node.equals((Indexed) w)) {
                    node.update(w);
                    toBeRefreshedWorkspaces.remove(w);
                    break;
                }
            }
        }
    }
}
