/*
 * Switches the workspace tree between the logged-in user's view and another user's view. The
 * action keeps its state in its NAME. While the name is "View as...", running the action opens a
 * chooser area. Once a user's ComboBoxItem arrives, the name becomes "Stop View as", so the same
 * F4 key or menu entry then ends the view. Starting or stopping both clear the tree, point the
 * tree's RefreshAction at the chosen or logged user, reload, and notify the tree with the matching
 * command. One instance per tree is kept in the tree's registry.
 */
package fr.torsator.ipag.sphere.client.ui.workspace;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.ui.SphereComboBox;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.AbstractBrowseWorkspaceTree;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This action is opening a dialog for choosing a user whose view is to be adopted
 */
public class ViewAsAction extends AbstractAction {

    private static final Logger LOG = LoggerFactory.getLogger(ViewAsAction.class);

    private static final KeyStroke VIEW_AS_ACCELERATOR = KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0);

    private final AbstractBrowseWorkspaceTree tree;
    private final String session;

    /**
     * Fetched from SphereApp on first open and kept after close, so later opens show the same area
     * again.
     */
    private SphereApp.ViewAsDockable viewAsArea;

    /**
     * Returns the action registered on this tree under "View as...", creating and registering one
     * only when the lookup gives null.
     */
    public static ViewAsAction getInstance(final AbstractBrowseWorkspaceTree tree, final String session) {
        AbstractAction registeredAction = tree.getRegisteredAction("View as...");
        if (registeredAction == null) {
            registeredAction = new ViewAsAction(tree, session);
            tree.registerAction("View as...", registeredAction);
        }
        return (ViewAsAction) registeredAction;
    }

    // only one instance of this class can exist for one kind of tree, in order to avoid conflicting action names in the action map.
    ViewAsAction(final AbstractBrowseWorkspaceTree tree, final String session) {
        // Package-private. The action's NAME starts equal to VIEW_AS_ACTION_COMMAND, so a first F4
        // press, which carries no command, reaches the start branch.
        super("View as...");
        putValue(Action.ACCELERATOR_KEY, VIEW_AS_ACCELERATOR);
        tree.getInputMap().put(VIEW_AS_ACCELERATOR, "View as...");
        tree.getActionMap().put("View as...", this);
        this.tree = tree;
        this.session = session;
    }

    @Override
    public void actionPerformed(final ActionEvent event) {

        // The F4 key binding brings no action command: the current NAME then tells starting from
        // stopping, as it does for the menu item.
        final String actionCommand = event.getActionCommand() != null ? event.getActionCommand() : (String) getValue(Action.NAME);

        switch (actionCommand) {
            case WorkspaceActions.VIEW_AS_ACTION_COMMAND:
                try {
                    // A user choice is recognised by a ComboBoxItem source. Any other source, such
                    // as the tree when F4 fires, fails the cast, and the catch opens the chooser
                    // instead. An exception thrown inside viewAs also ends here and opens the
                    // chooser.
                    final SphereComboBox.ComboBoxItem user = (SphereComboBox.ComboBoxItem) event.getSource();
                    viewAs(user);
                } catch (Exception e) {
                    openDialog();
                }
                break;
            // Reached by F4 only after viewAs has set NAME to "Stop View as", which equals this
            // constant.
            case WorkspaceActions.STOP_VIEW_AS_ACTION_COMMAND:
                stopViewAs();
                closeDialog();
                break;
            default:
                // Any command that matches neither constant is only logged; nothing changes.
                LOG.error("unexpected action command: {}", actionCommand);
                break;
        }
    }

    private void viewAs(final SphereComboBox.ComboBoxItem user) {
        // This NAME equals STOP_VIEW_AS_ACTION_COMMAND, so the next F4 press without a command
        // goes to the stop branch.
        putValue(Action.NAME, "Stop View as");
        hideDialog();
        tree.getInputMap().put(VIEW_AS_ACCELERATOR, WorkspaceActions.STOP_VIEW_AS_ACTION_COMMAND);
        tree.getActionMap().put(WorkspaceActions.STOP_VIEW_AS_ACTION_COMMAND, this);
        // Clearing first leaves an empty model for the refresh to fill with the chosen user's id.
        tree.clearModel();
        final RefreshAction refreshAction = RefreshAction.getInstance(tree, this.session);
        refreshAction.viewAsUser(user.getId());
        refreshAction.refresh();
        // Tells the tree a view-as started, with the user's label as the event source.
        tree.actionPerformed(new ActionEvent(user.getLabel(), ActionEvent.ACTION_PERFORMED, WorkspaceActions.VIEW_AS_ACTION_COMMAND));
    }

    private void stopViewAs() {
        // Restoring this name sends the next command-less F4 press back to the start branch.
        putValue(Action.NAME, "View as...");
        tree.getInputMap().put(VIEW_AS_ACCELERATOR, WorkspaceActions.VIEW_AS_ACTION_COMMAND);
        tree.getActionMap().put(WorkspaceActions.VIEW_AS_ACTION_COMMAND, this);
        tree.clearModel();
        final RefreshAction refreshAction = RefreshAction.getInstance(tree, this.session);
        refreshAction.viewAsLoggedUser();
        refreshAction.refresh();
        tree.actionPerformed(new ActionEvent(WorkspaceActions.STOP_VIEW_AS_ACTION_COMMAND, ActionEvent.ACTION_PERFORMED,
                WorkspaceActions.STOP_VIEW_AS_ACTION_COMMAND));
    }

    private void openDialog() {
        // open the dialog on the event dispatch thread
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                doOpenDialog();
            }
        });
    }

    private void doOpenDialog() {
        if (viewAsArea == null) {
            viewAsArea = SphereApp.getInstance().getViewAsArea(this);
        }
        viewAsArea.setVisible(true);
        viewAsArea.toFront();
    }

    private void hideDialog() {
        // Sends the area behind other windows without closing it; before the first open there is
        // nothing to hide.
        if (viewAsArea != null) {
            viewAsArea.toBack();
        }
    }

    private void closeDialog() {
        // Does nothing if the area was never opened; the field keeps its reference after close.
        if (viewAsArea != null) {
            viewAsArea.close();
        }
    }

}
