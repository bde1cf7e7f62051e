/*
 * Lets the user pick which of a tree's available models it displays, and remembers that choice for
 * each tree in user preferences. Construction binds the action in the tree's action map and, when
 * more than one model is available, adds a combo box and a refresh button to the tree's parent
 * panel. This action listens to the combo, so choosing an item runs setModel. setModel swaps the
 * model, clears and reloads the cache through ReloadAction, expands the root, notifies the tree
 * and saves the model name. getPreferredModel reads that same preference key back to choose a
 * starting model.
 */
package fr.torsator.ipag.sphere.client.ui.workspace;

import fr.jmmc.jmcs.data.preference.MissingPreferenceException;
import fr.jmmc.jmcs.data.preference.PreferencesException;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.AbstractBrowseWorkspaceTree;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.AbstractVisitableWorkspaceTreeModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.tree.TreeModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Set model action: selects the active tree model.
 */
public class SetModelAction extends AbstractAction {

    /* static */
    private static final Logger LOG = LoggerFactory.getLogger(SetModelAction.class);
    /**
     * The combo and button dimensions share this height, so the two controls line up in the
     * selector row.
     */
    private static final int HEIGHT = 25;
    private static final Dimension MAX_COMBO_DIMENSION;
    private static final Dimension MIN_COMBO_DIMENSION;
    private static final Dimension BUTTON_DIMENSION;
    private static final URL REFRESH_ICON_URL;
    private static final Icon REFRESH_ICON;
    /**
     * Filled with the tree's name: a tree named "browse" gives "sphere.user.browse.model".
     * setModel writes this key and getPreferredModel reads it.
     */
    private static final String PREFERENCE_KEY_PATTERN = "sphere.user.%s.model";

    static {
        MAX_COMBO_DIMENSION = new Dimension(350, HEIGHT);
        MIN_COMBO_DIMENSION = new Dimension(260, HEIGHT);
        BUTTON_DIMENSION = new Dimension(40, HEIGHT);
        // Resolved relative to this class's package on the classpath.
        REFRESH_ICON_URL = SetModelAction.class.getResource("refresh.png");
        REFRESH_ICON = new ImageIcon(REFRESH_ICON_URL);
    }

    /* members */
    /** associated tree */
    private final AbstractBrowseWorkspaceTree tree;
    /**
     * Passed on to the ReloadAction and RefreshAction lookups.
     */
    private final String session;
    // model selector components
    private JComboBox modelSelectorCombo;
    /**
     * The button and the combo are only created by addModelSelector when the tree has more than
     * one model; otherwise both stay null.
     */
    private JButton modelUpdateButton;



    /**
     * Returns the action registered on the tree under "Set as active model", creating and
     * registering one on the first call. The session argument is only used when a new action is
     * created.
     */
    public static SetModelAction getInstance(
            final AbstractBrowseWorkspaceTree tree,
            final String session
    ) {
        AbstractAction action;
        action = tree.getRegisteredAction("Set as active model");

        if (action == null) {
            action = new SetModelAction(tree, session);

            tree.registerAction("Set as active model", action);
        }

        // The cast assumes that whatever the tree holds under this name is a SetModelAction.
        return (SetModelAction) action;
    }

    /**
     * Constructor
     *
     * @param tree the associated tree.
     * @param session the session.
     */
    SetModelAction(
            final AbstractBrowseWorkspaceTree tree,
            final String session
    ) {
        super("Set as active model");

        tree.getActionMap().put("Set as active model", this);

        this.tree = tree;
        this.session = session;

        // Runs last because it reads this.tree and this.session, which must already be assigned.
        this.addModelSelector();
    }

    /**
     * Invoked when an action occurs.
     *
     * @param actionEvent an action event.
     */
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        final String actionCommand = (String) this.getValue(AbstractAction.NAME);

        // Reached from every combo selection, because the constructor path registers this action
        // as the combo's listener.
        this.setModel();
    }

    private void setModel() {
        // Relies on the combo built by addModelSelector, which only exists when the tree offers
        // more than one model.
        final AbstractVisitableWorkspaceTreeModel model = (AbstractVisitableWorkspaceTreeModel) this.modelSelectorCombo.getSelectedItem();

        // The cache is cleared for the old model before the switch and again after it, so
        // reloadCache starts the new model from an empty cache.
        this.tree.clearModel(); // drop all previous cache

        // set model
        this.tree.setModel(model);

        // clear cache
        this.tree.clearModel();

        // reload => update cache
        final ReloadAction reloadAction = ReloadAction.getInstance(this.tree, this.session);
        // Repopulates the cache for the newly set model.
        reloadAction.reloadCache();

        // expand tree root
        this.tree.expandProjectRoot();

        // notify tree of the model change
        this.tree.actionPerformed(new ActionEvent(model, ActionEvent.ACTION_PERFORMED, "Set as active model"));

        // save preference
        String prefKey = "<unset preference key>";
        try {
            // Uses the same key pattern as getPreferredModel, so the next startup can restore this
            // choice.
            prefKey = String.format(PREFERENCE_KEY_PATTERN, this.tree.getName());
            Preferences.getInstance().setPreference(prefKey, model.getName());
        } catch (PreferencesException ex) {
            // A failed save is only logged; the model switch already done stays in effect.
            LOG.error(String.format("cannot save %s user tree model preference = %s: %s",
                    prefKey,
                    model.getName(), ex.getMessage()), ex);
        }
    }

    /**
     * From a collection of models, find preferred one or default.
     *
     * @param tree tree of models.
     * @param defaultModel used when no preferred model has been found.
     * @return a model.
     */
    public static AbstractVisitableWorkspaceTreeModel getPreferredModel(
            final AbstractBrowseWorkspaceTree tree,
            final AbstractVisitableWorkspaceTreeModel defaultModel
    ) {
        // Starts from defaultModel and replaces it with the first available model whose name
        // equals the saved preference. For example, with models A and X and a saved name of "X", X
        // is returned.
        final Collection<AbstractVisitableWorkspaceTreeModel> availableModels = tree.getAvailableModels();
        AbstractVisitableWorkspaceTreeModel prefModel = defaultModel;

        try {
            final String prefKey = String.format(PREFERENCE_KEY_PATTERN, tree.getName());
            // A missing key throws MissingPreferenceException, which is caught below, so
            // defaultModel is kept. A saved name that matches no available model also keeps the
            // default.
            String modelName = Preferences.getInstance().getPreference(prefKey);

            for (AbstractVisitableWorkspaceTreeModel m : availableModels) {
                if (m.getName().equals(modelName)) {
                    prefModel = m;
                    break;
                }
            }
        } catch (MissingPreferenceException ex) {
        }

        return prefModel;
    }

    /**
     * Add the model selector panel (combo and refresh button) when several models are available.
     */
    private void addModelSelector() {
        final Collection<AbstractVisitableWorkspaceTreeModel> availableModels = this.tree.getAvailableModels();
        // The model currently shown becomes the combo's initial selection.
        final TreeModel currentModel = this.tree.getModel();

        // With zero or one model there is nothing to choose, so no panel is added.
        if (availableModels.size() > 1) {
            final JPanel modelSelectorPanel = new JPanel(new FlowLayout());

            // refresh button
            this.modelUpdateButton = new JButton(REFRESH_ICON);

            final RefreshAction refreshAction = RefreshAction.getInstance(this.tree, this.session);
            // setAction copies the action's name and icon onto the button, so the text is cleared
            // and the icon set again afterwards.
            this.modelUpdateButton.setAction(refreshAction);
            this.modelUpdateButton.setText("");
            this.modelUpdateButton.setIcon(REFRESH_ICON);
            // All four size setters get the same dimension, which pins the button at 40 by 25 in
            // the flow layout.
            this.modelUpdateButton.setMaximumSize(BUTTON_DIMENSION);
            this.modelUpdateButton.setMinimumSize(BUTTON_DIMENSION);
            this.modelUpdateButton.setPreferredSize(BUTTON_DIMENSION);
            this.modelUpdateButton.setSize(BUTTON_DIMENSION);

            // combo
            this.modelSelectorCombo = new JComboBox<>();
            this.modelSelectorCombo.setMaximumSize(MAX_COMBO_DIMENSION);
            this.modelSelectorCombo.setMinimumSize(MIN_COMBO_DIMENSION);
            this.modelSelectorCombo.setPreferredSize(MIN_COMBO_DIMENSION);
            this.modelSelectorCombo.setSize(MIN_COMBO_DIMENSION);
            // Each user selection fires actionPerformed on this action.
            this.modelSelectorCombo.addActionListener(this);
            this.modelSelectorCombo.setRenderer(new ModelSelectorComboRenderer());

            final ComboBoxModel model = new ModelSelectorComboModel(availableModels, currentModel);
            this.modelSelectorCombo.setModel(model);

            // add
            modelSelectorPanel.add(this.modelSelectorCombo);
            modelSelectorPanel.add(this.modelUpdateButton);

            // The panel goes into the SOUTH region of the parent panel; validate and repaint make
            // the added component appear.
            this.tree.getParentPanel().add(modelSelectorPanel, BorderLayout.SOUTH);
            this.tree.getParentPanel().validate();
            this.tree.getParentPanel().repaint();
        }
    }

    /**
     * Combo model listing the available tree models.
     */
    private static class ModelSelectorComboModel extends DefaultComboBoxModel<AbstractVisitableWorkspaceTreeModel> {

        private ModelSelectorComboModel(
                final Collection<AbstractVisitableWorkspaceTreeModel> availableModels,
                final Object selectedModel
        ) {
            // Copies the models into an array in the collection's iteration order, which becomes
            // the combo's list order.
            super(availableModels.toArray(new AbstractVisitableWorkspaceTreeModel[0]));

            // Preselects the tree's current model. No listener is attached yet, so no event
            // reaches the action.
            this.setSelectedItem(selectedModel);
        }
    }

    /**
     * Renders a tree model by its string form.
     */
    private static class ModelSelectorComboRenderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
            // DefaultListCellRenderer is itself a JLabel, so this cast holds.
            final JLabel listCellRendererComponent = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            // Shows each model by its toString form.
            listCellRendererComponent.setText(value.toString());

            return listCellRendererComponent;
        }
    }

}
