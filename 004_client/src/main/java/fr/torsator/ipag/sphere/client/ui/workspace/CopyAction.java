package fr.torsator.ipag.sphere.client.ui.workspace;

import fr.torsator.ipag.sphere.client.ui.workspace.tree.AbstractBrowseWorkspaceTree;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.EntityMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.RecipeContainerWorkspaceChildNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.WorkspaceGroupMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.WorkspaceMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.BrowseWorkspaceTreeSelectionModel;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({"StringManipulation", "unused", "JavaDoc"})
public class CopyAction extends AbstractAction {

  private final static Logger LOG = LoggerFactory.getLogger(CopyAction.class);
  
  // Ctrl+C, used both as the action's accelerator and in the tree's input map.
  private static final KeyStroke ACCELERATOR = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);

  private final AbstractBrowseWorkspaceTree tree;
  private DefaultTreeModel treeModel;
  private final String session;

  /**
   * Lazy Instantiates the action
   * If an action instance for this ID has already been registered, retrieve it.
   * If not, create a new one and register it.
   *
   * @param tree the tree this action is made for
   * @param session the session, if needed
   * @return the action instance
   */
  public static CopyAction getInstance(AbstractBrowseWorkspaceTree tree, String session) {
    // The first call per tree creates and registers the action under "Copy"; later calls reuse it
    // and ignore the session argument.
    AbstractAction registeredAction = tree.getRegisteredAction("Copy");
    if (registeredAction == null) {
        registeredAction = new CopyAction(tree, session);
        tree.registerAction("Copy", registeredAction);
    }
    return (CopyAction) registeredAction;
  }

  /**
   * Creates the action.
   *
   * @param tree the tree on which the action is applied
   * @param session the current session (if any)
   */
  CopyAction(AbstractBrowseWorkspaceTree tree, String session) {
    super("Copy");
    treeModel = (DefaultTreeModel) tree.getModel();
    this.tree = tree;
    this.session = session;
    putValue(AbstractAction.ACCELERATOR_KEY, ACCELERATOR);
    // The input map and action map entries share the key "Copy"; renaming one breaks the keyboard
    // binding.
    tree.getInputMap().put(ACCELERATOR, "Copy");
    tree.getActionMap().put("Copy", this);
  }

  /**
   * Tell if the sender is accepted by this action or not.
   * @param sender the sender item
   * @return true if the sender is accepted
   */
  @Override
  public boolean accept(Object sender) {
    return super.accept(sender);
  }

  /**
   * The action to be performed
   * @param event the original event which triggered the call
   */
  @Override
  public void actionPerformed(ActionEvent event) {
    // Only marks the current selection in the tree for copying; nothing is copied here.
    tree.setSelectionForCopy();
  }

  /** Update action enabled status
  * @param selectionModel Tree selection model used to update action status
  */
  public boolean setEnabled(BrowseWorkspaceTreeSelectionModel selectionModel) {
    // After this check the action stays enabled only if a lead selection exists, its node is not
    // the tree root, and its id is not 1.
    boolean ret = selectionModel.isSingleTypeSelection(WorkspaceMutableTreeNode.class, WorkspaceGroupMutableTreeNode.class, RecipeContainerWorkspaceChildNode.class) ||
             selectionModel.isSingleSelection();
    if (ret) {
      TreePath leadSelectionPath = selectionModel.getLeadSelectionPath();
      if (leadSelectionPath != null) {
        // The cast assumes every selectable node is an EntityMutableTreeNode.
        EntityMutableTreeNode targetNode = (EntityMutableTreeNode) leadSelectionPath.getLastPathComponent();
        ret = tree.getRoot() != targetNode;
        ret &= targetNode.getId() != 1;
      } else {
        ret = false;
      }
    }
    setEnabled(ret);
    return ret;
  }
}
