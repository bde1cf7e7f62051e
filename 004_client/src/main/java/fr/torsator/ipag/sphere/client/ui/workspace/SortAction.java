package fr.torsator.ipag.sphere.client.ui.workspace;

import fr.jmmc.jmcs.data.preference.MissingPreferenceException;
import fr.jmmc.jmcs.data.preference.PreferencesException;
import fr.torsator.ipag.sphere.api.Identified;
import fr.torsator.ipag.sphere.api.Indexed;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.AbstractBrowseWorkspaceTree;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.AbstractVisitableWorkspaceTreeModel;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.BrowseWorkspaceTreeSelectionModel;
import fr.torsator.ipag.sphere.common.util.CircularQueue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sort action.
 */
public class SortAction extends AbstractAction {

    /* static */
    /** logger */
    private static final Logger LOG = LoggerFactory.getLogger(SortAction.class);
    /**
     * Keyed by model name. A model "files" stores its sorter name, such as
     * "sort_alpha_descending", under "sphere.user.files.sorter".
     */
    private static final String PREFERENCE_KEY_PATTERN = "sphere.user.%s.sorter";
    /** Accelerator */
    private static final KeyStroke ACCELERATOR = KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0);

    private static final Comparator TYPE_COMPARATOR;
    private static final Comparator ID_COMPARATOR;
    private static final Comparator ALPHA_COMPARATOR;

    /* references */
    private static final Set<AbstractBrowseWorkspaceTree> TREES;

    static {
        TYPE_COMPARATOR = new TypeComparator();
        ID_COMPARATOR = new Indexed.Comparator();
        ALPHA_COMPARATOR = new Identified.Comparator();
        // Every tree given a sort action is added to this shared set, weakly held so a closed tree can be collected.
        TREES = Collections.newSetFromMap(new WeakHashMap<AbstractBrowseWorkspaceTree, Boolean>());
    }


    /* members */
    private final CircularQueue<Sorter> sorters;
    /**
     * Starts as the preferred sorter, and each sort moves on to the queue's next entry.
     */
    private Sorter sorter;
    private final AbstractBrowseWorkspaceTree tree;
    /**
     * Adding the same listener twice has no effect, and notification order is unspecified.
     */
    private final Collection<ActionListener> listeners;

    /**
     * Static accessor to ensure singleton action.
     *
     * @param tree tree model to manage.
     * @return ui action
     */
    public static SortAction getInstance(final AbstractBrowseWorkspaceTree tree) {
        // Created once per tree. register binds F2, the action map and the tree's registry in one
        // go.
        AbstractAction action = tree.getRegisteredAction("Sort");

        if (action == null) {
            action = new SortAction(tree);

            ((SortAction) action).register(tree);
        }

        return (SortAction) action;
    }

    /**
     * Constructor.
     *
     * @param tree tree model to manage.
     */
    SortAction(final AbstractBrowseWorkspaceTree tree) {
        super("Sort");

        this.tree = tree;
        // The tree model must already provide its sorters when the action is built.
        final AbstractVisitableWorkspaceTreeModel model = (AbstractVisitableWorkspaceTreeModel) tree.getModel();
        this.sorters = model.getSorters();
        this.sorter = Sorter.getPreferredSorter(model);

        this.putValue(AbstractAction.ACCELERATOR_KEY, ACCELERATOR);
        this.putValue(AbstractAction.ACTION_COMMAND_KEY, "Sort");

        this.listeners = new HashSet<>();
    }

    /**
     * Register sort action.
     *
     * @param tree tree model to be managed.
     */
    private void register(final AbstractBrowseWorkspaceTree tree) {
        tree.getInputMap().put(ACCELERATOR, "Sort");
        tree.getActionMap().put("Sort", this);
        tree.registerAction("Sort", this);

        TREES.add(tree);
    }

    /**
     * Discover if sender should be bound with this action or not
     *
     * @param sender object that should be bound with this action
     * @return true is action should be bound with sender.
     */
    public boolean accept(final Object sender) {
        return super.accept(sender);
    }

    /**
     * Invoked when an action occurs.
     *
     * @param actionEvent an action event.
     */
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        // 1/ sort
        this.sort();

        // 2/ notify all listeners
        for (ActionListener listener : this.listeners) {
            // Listeners get the original event after sort returns, whether or not a sort actually
            // happened.
            final ActionEvent menuEvent = actionEvent;
            listener.actionPerformed(menuEvent);
        }
    }

    /**
     * Add an action listener to be notified of action processing.
     *
     * @param listener action listener.
     */
    public void addActionListener(final ActionListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Remove an action listener.
     *
     * @param listener action listener.
     */
    public void deleteActionListener(final ActionListener listener) {
        this.listeners.remove(listener);
    }

    public Sorter getSorter() {
        return this.sorter;
    }


    public void sort() {
        final ReloadAction reloadAction = ReloadAction.getInstance(tree);

        // Without a reload action nothing changes: the sorter is not advanced and no preference is
        // saved.
        if (reloadAction != null) {
            this.sorter = this.sorters.next();

            // save preference
            String prefKey = "<unset preference key>";
            try {
                final AbstractVisitableWorkspaceTreeModel model = (AbstractVisitableWorkspaceTreeModel) tree.getModel();
                prefKey = String.format(PREFERENCE_KEY_PATTERN, model.getName());
                // A failed save is only logged, and the new sorter is still applied.
                Preferences.getInstance().setPreference(prefKey, this.sorter.toString());
            } catch (PreferencesException ex) {
                LOG.error(String.format("cannot save %s user tree sorter preference = %s: %s",
                        prefKey,
                        this.sorter.toString(), ex.getMessage()), ex);
            }

            // update tree model
            this.tree.setSorter(this.sorter);

            // The tree gets the new sorter before the reload, so the rebuilt cache uses it.
            reloadAction.reloadCache();
        }
    }

    public boolean setEnabled(final BrowseWorkspaceTreeSelectionModel selectionModel) {
        // Sorting is available whatever the selection.
        final boolean isEnabled = true;
        this.setEnabled(isEnabled);

        return isEnabled;
    }

    /**
     * Updates a comparator.
     */
    private interface ComparatorUpdater {

        /**
         * SortType accepts a null comparator here and then returns its own.
         */
        Comparator update(final Comparator comparator);
    }

    /**
     * Sort direction.
     */
    private enum SortDirection implements ComparatorUpdater {
        ASCENDING, // ascending is the comparator state.
        /**
         * Descending reverses the whole comparator it is given, while ascending returns it
         * unchanged.
         */
        DESCENDING { // reverse
            @Override
            public Comparator update(final Comparator comparator) {
                return comparator.reversed();
            }
        };

        private final String name;

        SortDirection() {
            // The constant names are lower-cased to "ascending" and "descending", which appear in
            // sorter and icon file names.
            this.name = this.name().toLowerCase();
        }

        SortDirection(final String name) {
            this.name = name;
        }

        @Override
        public Comparator update(final Comparator comparator) {
            return comparator;
        }
    }

    /**
     * Type of sort.
     */
    public enum SortType implements ComparatorUpdater {
        /**
         * These short names appear in sorter names, e.g. "sort_num_ascending".
         */
        BY_ID("num", ID_COMPARATOR) {},
        BY_NAME("alpha", ALPHA_COMPARATOR);

        private final String name;
        private final Comparator comparator;

        SortType(final String name, final Comparator comparator) {
            this.name = name;
            this.comparator = comparator;
        }

        @Override
        public Comparator update(final Comparator comparator) {
            Comparator updatedComparator = this.comparator;

            // With no comparator the type's own one is used. Otherwise it only breaks ties left by
            // the given one.
            if (comparator != null) {
                updatedComparator = comparator.thenComparing(updatedComparator);
            }

            return updatedComparator;
        }
    }

    /**
     * Sort composition : type then direction.
     */
    public static class Sorter implements ComparatorUpdater, Comparator {

        private static final String SORTER_NAME_FORMAT = "sort_%s_%s";

        private final SortType sortType;
        private final SortDirection sortDirection;

        private Icon icon;

        /**
         * Constructor.
         *
         * @param sortType sort type.
         * @param sortDirection sort direction.
         */
        private Sorter(
                final SortType sortType,
                final SortDirection sortDirection
        ) {
            this.sortType = sortType;
            this.sortDirection = sortDirection;
        }

        /**
         * Sorter's comparator: by object type first, then by sort type and direction.
         *
         * @return a comparator.
         */
        public Comparator getComparator() {
            // Objects are grouped by class first, and the direction reverses only the id or name
            // order. Descending therefore keeps class groups in the same order.
            return TYPE_COMPARATOR.thenComparing(this.sortDirection.update(this.sortType.update(null)));
        }

        public SortType getType() {
            return this.sortType;
        }

        /**
         * Update sort comparator.
         *
         * @param comparator sort comparator to be updated.
         * @return comparator.
         */
        @Override
        public Comparator update(final Comparator comparator) {
            // Unlike getComparator, the reversal here also covers the incoming comparator, because
            // the type comparator is chained onto it before the direction applies.
            return this.sortDirection.update(this.sortType.update(comparator));
        }

        /**
         * Get a sorter from model.
         *
         * @param treeModel must be previously initialized with sorters!
         * @return a sorter.
         */
        private static Sorter getPreferredSorter(final AbstractVisitableWorkspaceTreeModel treeModel) {
            final CircularQueue<Sorter> sorters = treeModel.getSorters();
            final String modelName = treeModel.getName();

            return Sorter.getPreferredSorter(sorters, modelName);
        }

        public static Sorter getPreferredSorter(final String modelName) {
            final CircularQueue<Sorter> sorters = Sorter.getSorters();

            return Sorter.getPreferredSorter(sorters, modelName);
        }


        public static Sorter getPreferredSorter(
                final CircularQueue<Sorter> sorters,
                final String modelName
        ) {
            final Iterator<Sorter> iterator = sorters.iterator();
            // The queue must not be empty. The first sorter stands when the preference is missing
            // or names no sorter in this queue.
            Sorter sorter = iterator.next(); // take first one by default.

            try {
                final String prefKey = String.format(PREFERENCE_KEY_PATTERN, modelName);
                final String preferredSorterName = Preferences.getInstance().getPreference(prefKey);
                sorter = Sorter.getSorter(sorters, preferredSorterName);
            } catch (IllegalArgumentException | MissingPreferenceException ex) {
            }

            return sorter;
        }

        /**
         * Get a sorter from its name.
         *
         * @param sorterName name of sorter to be retrieved.
         * @return a sorter.
         * @throws IllegalArgumentException if sorter is not from known ones.
         */
        private static Sorter getSorter(final String sorterName) throws MissingPreferenceException {
            final CircularQueue<Sorter> sorters = Sorter.getSorters();

            return Sorter.getSorter(sorters, sorterName);
        }


        /**
         * Get sorter from circular queue.
         *
         * @param sorters circular queue to pick sorter in.
         * @param sorterName name of sorter to pick.
         * @return a sorter.
         * @throws IllegalArgumentException if sorter is not from known ones.
         */
        private static Sorter getSorter(
                final CircularQueue<Sorter> sorters,
                final String sorterName
        ) throws IllegalArgumentException {
            final Iterator<Sorter> iterator = sorters.iterator();
            Sorter sorter = null;

            // eligible sorter!
            if (sorterName != null) {
                while (iterator.hasNext()) {
                    final Sorter tempSorter = iterator.next();

                    // There is no break, so the last matching name wins. Each type and direction
                    // pair yields a distinct name anyway.
                    if (tempSorter.toString().equals(sorterName)) {
                        sorter = tempSorter;
                    }
                }
            }

            // nothing eligible found
            if (sorter == null) {
                // A null name also ends here.
                throw new IllegalArgumentException(String.format("undefined %s sorter", sorterName));
            }

            return sorter;
        }

        public static CircularQueue<Sorter> getSorters() {
            return getSorters(SortType.values());
        }

        public static CircularQueue<Sorter> getAlphabeticalSorters() {
            return getSorters(new SortType[]{SortType.BY_NAME});
        }

        private static CircularQueue<Sorter> getSorters(final SortType[] types) {
            final CircularQueue<Sorter> sorters = new CircularQueue<>();

            // Ordered by type, then direction. The full set is num ascending, num descending,
            // alpha ascending, alpha descending; the alphabetical set has only the last two.
            for (SortType sortType : types) {
                for (SortDirection sortDirection : SortDirection.values()) {
                    sorters.add(new Sorter(sortType, sortDirection));
                }
            }

            return sorters;
        }

        public Icon getIcon() {
            if (this.icon == null) {
                // The icon file is named after toString, e.g. "sort_num_descending.png" beside
                // SortAction. It is loaded once and cached, and a missing file makes ImageIcon
                // throw.
                final URL sortIconUrl = SortAction.class.getResource(this.toString() + ".png");
                this.icon = new ImageIcon(sortIconUrl);
            }

            return this.icon;
        }

        @Override
        public String toString() {
            return String.format(SORTER_NAME_FORMAT, this.sortType.name, this.sortDirection.name);
        }

        @Override
        public int compare(Object o1, Object o2) {
            // A fresh comparator chain is built on every comparison.
            return this.getComparator().compare(o1, o2);
        }
    }

    /**
     * Compare objects by type.
     */
    private final static class TypeComparator implements Comparator<Object> {

        @Override
        public int compare(final Object o1, final Object o2) {
            // Orders by fully qualified class name. Both classes need a canonical name; anonymous
            // and local classes get null from getCanonicalName.
            return o1.getClass().getCanonicalName().compareTo(o2.getClass().getCanonicalName());
        }
    }
}
