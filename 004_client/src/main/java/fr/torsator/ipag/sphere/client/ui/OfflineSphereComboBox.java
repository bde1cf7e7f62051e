/*
 * Combo box that can filter a preloaded item list locally instead of going through its parent's
 * submit and populate. Until setAllItems is called, allItems is the shared sentinel
 * INITIAL_EMPTY_ITEMS, and both calls defer to the parent. After that, each query starts an
 * AutoCompletionWorker that matches item labels against a glob built from the query off the event
 * thread. The worker hands the matches back through update when it is done. The sentinel is
 * checked by reference, so setting an empty collection still switches to local filtering.
 */
package fr.torsator.ipag.sphere.client.ui;

import fr.torsator.ipag.sphere.api.IndexedIdentified;
import fr.torsator.ipag.sphere.common.util.SphereStringUtils;
import fr.torsator.ipag.sphere.object.ComboBoxBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OfflineSphereComboBox<E extends IndexedIdentified> extends SphereComboBox {

    private static final Logger LOG = LoggerFactory.getLogger(OfflineSphereComboBox.class);

    /**
     * Sentinel meaning no list has been loaded, compared with == rather than by contents.
     */
    private static final Collection<ComboBoxBean.Item> INITIAL_EMPTY_ITEMS = new ArrayList<ComboBoxBean.Item>();

    private Collection<ComboBoxBean.Item> allItems;

    private final OfflineSphereComboBox combo = this;

    // -------------------------- CONSTRUCTOR --------------------------

    public OfflineSphereComboBox(final String type, final Boolean useAutocompleter) {
        super(type, useAutocompleter);
        allItems = INITIAL_EMPTY_ITEMS;
    }

    /**
     * Wraps each entity as a combo item and replaces the sentinel, which puts submit and populate
     * into local mode from now on.
     */
    void setAllItems(final Collection<E> items) {
        allItems = new ArrayList<ComboBoxBean.Item>();
        for (E id : items) {
            final ComboBoxBean.Item item = new ComboBoxBean.Item(id);
            allItems.add(item);
        }
    }

    /**
     * Without a loaded list it asks the parent; with one it filters in the background. It returns
     * at once in both cases, so the item list is updated later.
     */
    @Override
    SphereComboBox submit(final String query,
                          final String type,
                          final boolean populate,
                          final Map<String, String> params) {
        if (allItems == INITIAL_EMPTY_ITEMS) {
            super.submit(query, type, populate, params);
        } else {
            OfflineSphereComboBox<E>.AutoCompletionWorker autoCompletionWorker = new AutoCompletionWorker(allItems, query, populate);
            autoCompletionWorker.execute();
        }
        return this;
    }

    @Override
    public OfflineSphereComboBox populate() {
        if (allItems == INITIAL_EMPTY_ITEMS) {
            super.populate();
        } else {
            // An instance with no type text fills in nothing.
            if (!SphereStringUtils.hasText(getType())) {
                return this;
            }
            // An empty query becomes "*", so populate lists every known item.
            AutoCompletionWorker autoCompletionWorker = new AutoCompletionWorker(allItems, "", true);
            autoCompletionWorker.execute();
        }
        return this;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + ":" + getType();
    }

    /**
     * filter the known items to get the auto completion list to fill in the combo box
     */
    private class AutoCompletionWorker extends SwingWorker<Collection<ComboBoxBean.Item>, Object> {

        // ------------------------------ FIELDS ------------------------------

        private final String query;
        private final boolean populate;
        private final Collection<ComboBoxBean.Item> allItems;

        // -------------------------- CONSTRUCTORS --------------------------

        AutoCompletionWorker(final Collection<ComboBoxBean.Item> allItems, final String query, final boolean populate) {
            this.allItems = allItems;
            this.query = query;
            this.populate = populate;
        }

        // --------------------- OVERRIDING METHODS ----------------------

        @Override
        public void done() {
            try {
                // get() rethrows any failure from doInBackground. In that case the combo is left
                // unchanged and the error is logged at debug level.
                final Collection<ComboBoxBean.Item> items = get();
                OfflineSphereComboBox.this.update(items, populate);
                super.done();
            } catch (Exception ex) {
                LOG.debug(ex.getMessage(), ex);
            }
        }

        @Override
        protected Collection<ComboBoxBean.Item> doInBackground() throws Exception {
            // Replace all empty queries by "*" : they will match all items
            String tempQuery = query;
            if (tempQuery.isEmpty()) {
                tempQuery = "*";
            } else {
                tempQuery = "*" + tempQuery + "*";
            }
            final Pattern regexPattern = SphereStringUtils.convertGlobPatternToRegex(tempQuery, false);
            // If the known list is empty, update receives null rather than an empty collection.
            Collection<ComboBoxBean.Item> filteredItems = null;
            if (!allItems.isEmpty()) {
                filteredItems = new ArrayList<ComboBoxBean.Item>();
                for (final ComboBoxBean.Item item : allItems) {
                    if (regexPattern.matcher(item.getLabel()).matches()) {
                        filteredItems.add(item);
                    }
                }
            }
            return filteredItems;
        }
    }

    /**
     * Restores the full known list, unfiltered, or the sentinel if no list was loaded.
     */
    @Override
    void resetAllItems(boolean populate) {
        setItems(allItems, populate);
    }
}
