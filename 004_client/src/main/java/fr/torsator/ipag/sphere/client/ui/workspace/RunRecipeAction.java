package fr.torsator.ipag.sphere.client.ui.workspace;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.ui.LaunchRecipePanel;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.AbstractBrowseWorkspaceTree;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.RecipeMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.BrowseWorkspaceTreeSelectionModel;
import fr.torsator.ipag.sphere.jpa.entity.Recipe;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Action to run a recipe.
 * It opens a launch panel for the selected recipe in a new tab.
 */
public class RunRecipeAction extends AbstractAction {

    private final AbstractBrowseWorkspaceTree tree;
    private static RunRecipeAction INSTANCE;
    private final String session;

    /**
     * One instance per tree, looked up by name and created on first use.
     */
    public static RunRecipeAction getInstance(final AbstractBrowseWorkspaceTree tree, String session) {
        AbstractAction registeredAction = tree.getRegisteredAction("Launch Recipe");
        if (registeredAction == null) {
            registeredAction = new RunRecipeAction(tree, session);
            tree.registerAction("Launch Recipe", registeredAction);
        }

        return (RunRecipeAction) registeredAction;
    }

    /**
     * Never creates an instance: returns null if the two-argument form has not yet run for this
     * tree.
     */
    public static RunRecipeAction getInstance(final AbstractBrowseWorkspaceTree tree) {
        AbstractAction registeredAction = tree.getRegisteredAction("Launch Recipe");
        return (RunRecipeAction) registeredAction;
    }

    /**
     * Creates a new RunRecipeAction object.
     *
     * @param tree associated tree
     * @param session current session
     */
    RunRecipeAction(final AbstractBrowseWorkspaceTree tree, String session) {
        // Unlike the other actions, the Alt+R accelerator is only stored as a property here;
        // nothing binds it in the tree's input map.
        super("Launch Recipe");

        this.tree = tree;
        this.session = session;

        // configure accelerator
        this.putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.ALT_DOWN_MASK));

    }

    /**
     * This chooses which object will be casted to the action.
     *
     * @param sender the object casted by the user
     *
     * @return true if user policy is ok with casting, false if not.
     */
    @Override
    public boolean accept(final Object sender) {
        return super.accept(sender);
    }

    /**
     * This method does the action.
     *
     * It calls runRecipe and then call the tree actionPerformed
     *
     * @param event action event
     */
    @Override
    public void actionPerformed(final ActionEvent event) {

        // runRecipe only schedules the tab, so the tree handles the event before the panel exists.
        runRecipe();

        tree.actionPerformed(event);


    }

    /**
     * This method opens a {@link LaunchRecipePanel} tab for the selected recipe node.
     */
    private void runRecipe() {
        // As the action is enabled single recipe selection, then
        // target recipe is the lead selection path:
        final BrowseWorkspaceTreeSelectionModel target = (BrowseWorkspaceTreeSelectionModel) tree.getSelectionModel();
        // The lead node must be a recipe node; setEnabled allows only a single recipe selection.
        final RecipeMutableTreeNode targetRecipeNode =
                (RecipeMutableTreeNode) target.getLeadSelectionPath().getLastPathComponent();
        final Recipe recipe = targetRecipeNode.getEntity();

        // The node is captured now, so a selection change before the deferred run does not change
        // which recipe opens.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                final LaunchRecipePanel launchRecipePanel = new LaunchRecipePanel();
                SphereApp.addTab("Launch Recipe", SphereApp.getIcon("cog_go"), launchRecipePanel, null, SphereApp.getMainPanel());
                // The panel is added as a tab before its content is filled.
                launchRecipePanel.displayBrowseDetailDir(targetRecipeNode);
            }
        });
    }

    /**
     * Configure the node type to enable the action.
     *
     * The action is enabled for a single recipe selection only.
     *
     * @param selectionModel browse workspace tree selection model
     */
    public boolean setEnabled(final BrowseWorkspaceTreeSelectionModel selectionModel) {
        final boolean isEnabled = selectionModel.isSingleSelection(RecipeMutableTreeNode.class);

        // Calls the inherited AbstractAction.setEnabled directly, since this class has no other
        // enabling logic.
        this.setEnabled(isEnabled);
        return isEnabled;
    }

}
