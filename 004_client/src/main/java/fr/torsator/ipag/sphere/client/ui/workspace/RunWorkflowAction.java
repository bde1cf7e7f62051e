/*
 * Opens a launch panel for the workflow selected in a workspace tree. Each tree gets one action,
 * created on first request and stored in the tree's action registry under the "Launch Worfklow"
 * key, so later lookups return the same object. The selection model drives whether the action is
 * enabled. Running it adds a "Launch Workflow" tab, fills the panel on a later event-dispatch
 * turn, and then forwards the event to the tree.
 */
package fr.torsator.ipag.sphere.client.ui.workspace;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.ui.LaunchWorkflowPanel;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.AbstractBrowseWorkspaceTree;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.WorkflowMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.BrowseWorkspaceTreeSelectionModel;
import fr.torsator.ipag.sphere.jpa.entity.Workflow;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class RunWorkflowAction extends AbstractAction {

  private final AbstractBrowseWorkspaceTree tree;
  private static RunWorkflowAction INSTANCE;
  private final String session;

  /**
   * Returns the action already registered on this tree, creating and registering one only on the
   * first call, so a session passed on later calls is ignored.
   */
  public static RunWorkflowAction getInstance(AbstractBrowseWorkspaceTree tree, String session) {
    AbstractAction registeredAction = tree.getRegisteredAction("Launch Worfklow");
    if (registeredAction == null) {
      registeredAction = new RunWorkflowAction(tree, session);
      tree.registerAction("Launch Worfklow", registeredAction);
    }
    return (RunWorkflowAction) registeredAction;
  }

  /**
   * Lookup only: returns null until the two-argument getInstance has registered an action on this
   * tree.
   */
  public static RunWorkflowAction getInstance(AbstractBrowseWorkspaceTree tree) {
    AbstractAction registeredAction = tree.getRegisteredAction("Launch Worfklow");
    return (RunWorkflowAction) registeredAction;
  }

  RunWorkflowAction(AbstractBrowseWorkspaceTree tree, String session) {
    super("Launch Worfklow");
    this.tree = tree;
    this.session = session;
    // Alt+W triggers the action wherever Swing routes this accelerator.
    putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.ALT_DOWN_MASK));
  }

  @Override
  public boolean accept(Object sender) {
    return super.accept(sender);
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    runWorkflow();
    // The tree is notified only after the tab has been added.
    tree.actionPerformed(event);
  }

  private void runWorkflow() {
    BrowseWorkspaceTreeSelectionModel target = (BrowseWorkspaceTreeSelectionModel) tree.getSelectionModel();


    // Assumes the lead selection is a WorkflowMutableTreeNode, which setEnabled checks for; with
    // nothing selected the lead path is null and this line throws.
    final WorkflowMutableTreeNode targetWorkflowNode = (WorkflowMutableTreeNode) target.getLeadSelectionPath().getLastPathComponent();
    final Workflow entity = targetWorkflowNode.getEntity();
    final LaunchWorkflowPanel launchWorkflowPanel = new LaunchWorkflowPanel();

    SphereApp.addTab("Launch Workflow", SphereApp.getIcon("cog_go"), launchWorkflowPanel, null, SphereApp.getMainPanel());      
    // Filling the panel is queued with invokeLater, so it runs after the current event has
    // finished and the new tab is in place.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        launchWorkflowPanel.displayBrowseDetailDir(targetWorkflowNode);
      }
    });  
  }

  /**
   * Enables the action only when exactly one WorkflowMutableTreeNode is selected, and returns that
   * state so the caller can reuse it.
   */
  public boolean setEnabled(BrowseWorkspaceTreeSelectionModel selectionModel) {
    boolean isEnabled = selectionModel.isSingleSelection(WorkflowMutableTreeNode.class);
    setEnabled(isEnabled);
    return isEnabled;
  }

}
