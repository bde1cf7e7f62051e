package fr.torsator.ipag.sphere.client.ui.workspace;

import fr.torsator.ipag.sphere.api.BreakableVisitor;
import fr.torsator.ipag.sphere.api.Filter;
import fr.torsator.ipag.sphere.api.Visitable;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.AbstractBrowseWorkspaceTree;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.EntityMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.AbstractVisitableWorkspaceTreeModel;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.BrowseWorkspaceTreeSelectionModel;
import fr.torsator.ipag.sphere.common.util.SphereStringUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Toggle action for a name filter on the workspace tree; its NAME alternates between "Filter" and
 * "Stop filter" and also serves as the command to run next.
 */
public class FilterAction extends AbstractAction implements Filter<EntityMutableTreeNode> {

    private static final Logger LOG = LoggerFactory.getLogger(FilterAction.class);

    /**
     * KeyStroke (accelerator) for this action
     */
    private static final KeyStroke ACCELERATOR = KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0);

    // NO_FILTER_PATTERN: a constant no filter pattern,
    private static final String NO_FILTER_GLOB_PATTERN = "*";
    /**
     * The regex derived from "*" marks "no filter"; isIdentity compares against this source
     * string.
     */
    private static final String NO_FILTER_REGEX_PATTERN = SphereStringUtils.convertGlobPatternToRegexPattern(NO_FILTER_GLOB_PATTERN);
    private static final Pattern NO_FILTER_REGEX = Pattern.compile(NO_FILTER_REGEX_PATTERN);

    /**
     * The Browse Workspace Tree Swing component
     */
    private final AbstractBrowseWorkspaceTree tree;
    /**
     * The filter panel
     */
    private FilterDialog filterDialog;
    private FilterEditor filterEditor;
    /**
     * The filter visitor
     */
    private final FilterVisitor filterVisitor;
    /**
     * This indicates whether this Filter is active or not.
     */
    private boolean isFilterActive;

    /**
     * Listeners notified each time the tree is filtered.
     */
    private final Collection<ActionListener> listeners;
    /**
     * Keeps the last applied pattern even after stopFilter, so the next "Filter" command reapplies
     * it.
     */
    private Pattern regexPattern;

    /**
     * Gets the filter action registered on the specified tree, creating and
     * registering it if needed.
     *
     * @param tree
     * @return the filter action of the tree
     */
    public static FilterAction getInstance(AbstractBrowseWorkspaceTree tree) {
        // Registration also binds F3 in the tree's input and action maps.
        AbstractAction registeredAction = tree.getRegisteredAction("Filter");
        if (registeredAction == null) {
            registeredAction = new FilterAction(tree);
            ((FilterAction) registeredAction).register(tree);
        }
        return (FilterAction) registeredAction;
    }

    private FilterAction(AbstractBrowseWorkspaceTree tree) {
        super("Filter");
        this.tree = tree;
        this.regexPattern = NO_FILTER_REGEX;
        isFilterActive = false;
        filterVisitor = new FilterVisitor();
        putValue(ACCELERATOR_KEY, ACCELERATOR);
        listeners = new HashSet<>();
    }

    private void register(AbstractBrowseWorkspaceTree tree) {
        tree.getInputMap().put(ACCELERATOR, "Filter");
        tree.getActionMap().put("Filter", this);
        tree.registerAction("Filter", this);
    }

    /**
     * Indicates whether this action is performable through the specified
     * sender.
     *
     * @param sender the one that pretends to perform this action; may be a
     * JMenuItem (see the usage)
     * @return the accept value, that indicates whether this action is
     * performable through the specified sender.
     */
    @Override
    public boolean accept(Object sender) {
        return super.accept(sender);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Container projectMutableTreeRenderer = tree.getProjectMutableTreeRenderer();
        filter(projectMutableTreeRenderer);
    }

    public void addActionListener(ActionListener listener) {
        listeners.add(listener);
    }

    public void deleteActionListener(ActionListener listener) {
        listeners.remove(listener);
    }

    public void filter(Container component) {
        // The current NAME decides whether this call starts or stops filtering.
        String actionCommand = (String) getValue(NAME);
        filter(component, actionCommand);
    }

    /**
     * Starts or stops filtering, depending on the specified filter state.
     * @param component
     * @param filterState 
     */
    public void filter(Container component, boolean filterState) {
        String actionCommand = filterState ? "Filter" : "Stop filter";
        filter(component, actionCommand);
    }

    /**
     * A null container uses the floating dialog; otherwise the editor is embedded in the
     * container.
     */
    private void filter(Container component, String actionCommand) {
        if (component == null) {
            filterDialog(actionCommand);
        } else {
            filterTree(actionCommand, component);
        }
    }

    private void filterTree(String actionCommand, Container component) {
        switch (actionCommand) 
        {
            case "Filter": {
                // The editor is added, then the current pattern is applied at once.
                openEditor(component);
                filter(regexPattern);
                break;
            }
            case "Stop filter":
            {
                closeEditor(component);
                stopFilter();
                break;
            }
            default : 
                LOG.error("unexpected action command: {}", actionCommand);
        }
    }

    private void filterDialog(String actionCommand) {
        switch (actionCommand) {
            case "Filter":
            {
                // The dialog opens later on the EDT, so filtering runs before it is shown.
                openDialog();          
                filter(regexPattern);
                break;
            }
            case "Stop filter":
            {
                stopFilter();     
                closeDialog();

                break;
            }
            default : 
                LOG.error("unexpected action command: {}", actionCommand);
        }
    }

    /**
     * Filter the tree nodes that correspond to filenames that match the
     * specified glob pattern, using the current case sensitivity.
     *
     * @param globPattern
     * @return true if this filter is active, indicating success of this
     * operation; false otherwise.
     */
    public boolean filter(String globPattern) {
        // The glob is converted with the current case sensitivity; changing sensitivity later does
        // not refilter.
        Pattern regexPattern = SphereStringUtils.convertGlobPatternToRegex(globPattern, isCaseSensitive());
        return filter(regexPattern);
    }

    /**
     * Filter the tree nodes that correspond to filenames that match the
     * specified regex pattern.
     *
     * @param regexPattern the regex pattern used to filter the tree.
     *
     * @return true if this filter is active, indicating success of this
     * operation; false otherwise.
     */
    public boolean filter(Pattern regexPattern) {
        this.regexPattern = regexPattern;
        // Flipping NAME makes the next toggle stop filtering.
        putValue(NAME, "Stop filter");
        isFilterActive = true;
        doFilter(tree, regexPattern);
        // The reload cache is refreshed after filtering only if a ReloadAction is registered on
        // the tree.
        ReloadAction reloadAction = ReloadAction.getInstance(tree);
        if (reloadAction != null) {
            reloadAction.reloadCache();
        }
        // Expansion is deferred so matching nodes are visible once the model has been updated.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                FilterAction.this.tree.expandAll();
            }
        });

        return this.isFilterActive;
    }

    private boolean doFilter(AbstractBrowseWorkspaceTree tree, Pattern regexPattern) {
        // The tree gets this filter before the visit; listeners are notified with "Filter" even
        // when stopping.
        tree.setFilter(this);
        AbstractVisitableWorkspaceTreeModel model = (AbstractVisitableWorkspaceTreeModel) tree.getModel();
        filterVisitor.filter(model, regexPattern);
        // Listeners sit in a HashSet: one added twice is called once, in no set order.
        for (ActionListener listener : listeners) {
            listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Filter"));
        }
        return true;
    }

    /**
     * Opens the filter dialog panel
     */
    private void openDialog() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                doOpenDialog();
            }
        });
    }

    /**
     * Opens the filter editor in the specified component
     */
    private void openEditor(Container component) {
        doOpenEditor(component);
    }

    private FilterDialog getFilterDialog() {
        if (filterDialog == null) {
            filterDialog = new FilterDialog();
        }
        return filterDialog;
    }

    /**
     * The dialog is built lazily and reused; pack and setVisible also redisplay it after dispose.
     */
    private void doOpenDialog() {
        if (filterDialog == null) {
            filterDialog = new FilterDialog();
        }
        filterDialog.pack();
        filterDialog.setVisible(true);
    }
    private void closeDialog(){
        if ( filterDialog != null ){
            filterDialog.setVisible( false );
        }
    }
    
    private void closeEditor(Container component){
        if ( filterEditor != null ){
            // The editor is removed only if it was ever created; the container is revalidated
            // regardless.
            component.remove(filterEditor);
        }
        component.validate();
        component.repaint();
    }
    private void doOpenEditor(Container component) {
        if (filterEditor == null) {
            filterEditor = new FilterEditor();
        }
        // The same editor instance is reused; AWT's add detaches it from any previous parent.
        component.add(filterEditor);
        component.validate();
        component.repaint();
    }

    /**
     * This stops this action from filtering the browse's workspace tree. Sets
     * the pattern to the NO_FILTER_REGEX constant and stops filtering the
     * browse workspace tree.
     */
    public boolean stopFilter() {
        // The visitor gets the match-all regex, but regexPattern is kept for the next "Filter".
        putValue(NAME, "Filter");
        isFilterActive = false;
        doFilter(tree, NO_FILTER_REGEX);
        ReloadAction reloadAction = ReloadAction.getInstance(tree);
        if (reloadAction != null) {
            reloadAction.reloadCache();
        }
        return isFilterActive;
    }

    public boolean isActive() {
        // A filter whose pattern is the "*" equivalent counts as inactive, e.g. after an empty
        // entry.
        return (isFilterActive && !isIdentity(regexPattern));
    }

    private static boolean isIdentity(Pattern regexPattern) {
        // Only the source string is compared, so another match-all regex still counts as active.
        return regexPattern.pattern().equals(NO_FILTER_REGEX_PATTERN);
    }

    public boolean setEnabled(BrowseWorkspaceTreeSelectionModel selectionModel) {
        // Always enabled, whatever the selection.
        boolean isEnabled = true;
        setEnabled(isEnabled);
        return isEnabled;
    }

    @Override
    public boolean filter(EntityMutableTreeNode node) {
        return filterVisitor.filter(node);
    }

    public boolean isCaseSensitive() {
        return filterVisitor.isCaseSensitive;
    }

    public void setCaseSensitive(boolean isCaseSensitive) {
        filterVisitor.setCaseSensitive(isCaseSensitive);
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + ":" + regexPattern.toString();
    }

    /**
     * FilterVisitor is a class that implements the BreakableVisitor interface
     * to visit a tree model. It is used to visit the Browse workspace tree
     * model in order to turn nodes on and off, depending on the Filter
     * applicability to the node.
     *
     */
    protected static class FilterVisitor implements BreakableVisitor, Filter<EntityMutableTreeNode> {

        private Pattern pattern;
        /**
         * Reused between runs: cleared at each filter call, and the returned collection is this
         * same live set.
         */
        private final Collection<EntityMutableTreeNode> foundNodes = new HashSet<>();
        private boolean isCaseSensitive;

        FilterVisitor() {
            this.pattern = NO_FILTER_REGEX;
            this.isCaseSensitive = false;
        }

        @Override
        public boolean filter(EntityMutableTreeNode f) {
            String currentName = f.getName();
            // matches() needs the whole name to match; the editor wraps typed text in '*', so
            // "cal" becomes "*cal*" and matches "mycal.xml".
            Matcher matcher = pattern.matcher(currentName);
            return matcher.matches();
        }

        /**
         * Filters the tree for the pattern specified as an argument and returns
         * the list of nodes of this tree filtered ( no real filtering, only
         * disabling the filter-flag for the corresponding nodes)
         *
         * @param treeModel
         * @param pattern
         * @return the list of nodes filtered
         */
        public Collection<EntityMutableTreeNode> filter(AbstractVisitableWorkspaceTreeModel treeModel, Pattern pattern) {
            this.pattern = pattern;
            foundNodes.clear();
            treeModel.accept(this);
            return foundNodes;
        }

        /**
         * This visitor method actually performs the visit.
         *
         * @param v
         * @param arg
         */
        @Override
        public void visit(Visitable v, Object arg) {
            EntityMutableTreeNode targetNode = (EntityMutableTreeNode) v;
            // The node decides through pass(this); nodes that pass are collected.
            boolean filtered = targetNode.pass(this);
            if (filtered) {
                foundNodes.add(targetNode);
            }
        }

        @Override
        public Object getArg() {
            return null;
        }

        @Override
        public boolean canBreakVisit() {
            // Never breaks, so the whole tree is always visited.
            return false;
        }

        public boolean isActive() {
            return true;
        }

        private boolean isCaseSensitive() {
            return this.isCaseSensitive;
        }

        private void setCaseSensitive(boolean isCaseSensitive) {
            this.isCaseSensitive = isCaseSensitive;
        }
    }

    /**
     * An editable combo box that filters the tree with the entered glob
     * pattern.
     *
     */
    private final class FilterEditor extends JComboBox implements ItemListener {

        /**
         * previousSelectedItem skips refiltering the same text; rollingItems blocks the item
         * events fired while the history is reordered.
         */
        private String previousSelectedItem;
        private boolean rollingItems;

        FilterEditor() {
            setEditable(true);
            this.addItemListener(this);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            Object item = getEditor().getItem();
            doFilter(item.toString());
            super.actionPerformed(e);
        }

        private void doFilter(String item) {
            if (!item.equals(previousSelectedItem) && !rollingItems) {
                previousSelectedItem = item;
                String globPattern = item;
                // Empty text means no filter and adds nothing to the history.
                if (globPattern.isEmpty()) {
                    globPattern = NO_FILTER_GLOB_PATTERN;
                } else {
                    rollingItems = true;
                    // Moves the entry to the top of the history without duplicating it.
                    removeItem(globPattern);
                    insertItemAt(globPattern, 0);
                    setSelectedItem(globPattern);
                    globPattern = '*' + globPattern + '*';
                    rollingItems = false;
                }
                FilterAction.this.filter(globPattern);
            }
            // via the EDT queue, trip the focus.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    getEditor().getEditorComponent().requestFocus();
                }
            });
        }

        @Override
        public void itemStateChanged(ItemEvent e) {
            int stateChange = e.getStateChange();
            // Only selections refilter; deselection events are ignored.
            if (stateChange == ItemEvent.SELECTED) {
                Object item = e.getItem();
                doFilter(item.toString());
            }
        }
    }

    private final class FilterDialog extends JDialog implements ActionListener {

        private final FilterEditor filterEditor;
        private final JButton filterButton;
        private final JButton stopFilterButton;

        FilterDialog() {
            this.setTitle("Filter");
            filterEditor = new FilterEditor();
            filterButton = new JButton("Filter");
            stopFilterButton = new JButton("Stop filter");
            initComponent();
        }

        private void initComponent() {

            JComponent contentPane = (JComponent) getContentPane();
            contentPane.setBounds(60, 60, 400, 300);
            contentPane.setLayout(new BorderLayout());

            // layout center
            JPanel centerPanel = new JPanel();
            centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.LINE_AXIS));
            centerPanel.add(this.filterEditor);
            contentPane.add(centerPanel, BorderLayout.CENTER);

            // layout south
            JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
            this.filterButton.setFocusPainted(true);
            filterButton.addActionListener(this);
            stopFilterButton.addActionListener(this);
            southPanel.add(this.stopFilterButton);
            southPanel.add(this.filterButton);
            contentPane.add(southPanel, BorderLayout.SOUTH);
        }

        @Override
        public void setVisible(boolean visible) {
            // whenever set visible(true) is called, the filterButton will be the filter action.
            getRootPane().setDefaultButton(filterButton);
            super.setVisible(visible);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Stop filters and disposes the dialog; the Filter button hands over to the editor,
            // which reads its current text.
            if (e.getSource().equals(stopFilterButton)) {
                FilterAction.this.stopFilter();
                dispose();
            } else {
                filterEditor.actionPerformed(e);
            }
        }
    }

}
