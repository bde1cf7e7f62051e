/*
 * Marks one workspace node of a process tree as the active workspace and remembers it, so the
 * previous active node can be cleared. A node can come from the tree's lead selection (Enter key
 * or menu), from workspace and group ids, or directly. Id lookups use FindVisitor, which walks the
 * whole tree model and collects every node whose id and entity type match. After a change the tree
 * receives an ActionEvent ("Set as active workspace" or "Clear active workspace") and is
 * repainted. Each process tree gets one registered action, and every action created is also kept
 * in the static INSTANCES set. FindPathVisitor further narrows matches to nodes whose entity path
 * overlaps that of a given node.
 */
package fr.torsator.ipag.sphere.client.ui.workspace;

import fr.jmmc.jmcs.data.preference.PreferencesException;
import fr.torsator.ipag.sphere.api.BreakableVisitor;
import fr.torsator.ipag.sphere.api.Identifiable;
import fr.torsator.ipag.sphere.api.Indexed;
import fr.torsator.ipag.sphere.api.Visitable;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.AbstractBrowseWorkspaceTree;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.BrowseProcessWorkspaceTree;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.EntityMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.WorkspaceMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.AbstractVisitableWorkspaceTreeModel;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.BrowseWorkspaceTreeSelectionModel;
import fr.torsator.ipag.sphere.jpa.entity.SphereEntity;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.tree.TreeNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Marks the selected workspace node of the process tree as the active
 * workspace.
 */
public class SetMainAction extends AbstractAction {
  private static final Logger LOG = LoggerFactory.getLogger(SetMainAction.class);


  /**
   * Enter with no modifier; the constructor binds it in the tree's input map, so pressing Enter in
   * the tree runs this action.
   */
  private static final KeyStroke ACCELERATOR = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
  private final BrowseProcessWorkspaceTree tree;

  /**
   * The node this action last marked as main; only this node is unmarked when another one is set.
   */
  private EntityMutableTreeNode previousMainNode;

  /**
   * Static and only added to, so it holds the action of every tree that went through getInstance.
   */
  private static Set<SetMainAction> INSTANCES = new HashSet<SetMainAction>();

  public static Set<SetMainAction> getInstances() {
    return INSTANCES;
  }

  /**
   * Returns null for any tree that is not a BrowseProcessWorkspaceTree.
   */
  public static SetMainAction getInstance(AbstractBrowseWorkspaceTree tree) {
    SetMainAction action = null;
    if (tree instanceof BrowseProcessWorkspaceTree) {
      action = getInstance((BrowseProcessWorkspaceTree) tree);
    }
    return action;
  }

  public static SetMainAction getInstance(BrowseProcessWorkspaceTree tree) {
    AbstractAction registeredAction = tree.getRegisteredAction("Set as active workspace");
    if (registeredAction == null) {
      registeredAction = new SetMainAction(tree);
      tree.registerAction("Set as active workspace", registeredAction);
      // Added only when newly created, so the set holds one action per tree.
      INSTANCES.add((SetMainAction) registeredAction);
    }
    return (SetMainAction) registeredAction;
  }

  SetMainAction(BrowseProcessWorkspaceTree tree) {
    super("Set as active workspace");
    this.tree = tree;
    putValue(ACCELERATOR_KEY, ACCELERATOR);
    // The input-map key matches the action-map key on the next line; both are needed for Enter to
    // reach this action.
    tree.getInputMap().put(ACCELERATOR, "Set as active workspace");
    tree.getActionMap().put("Set as active workspace", this);
  }

  @Override
  public boolean accept(Object sender) {
    return super.accept(sender);
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    updateMain();
  }
  
  public void updateMain() {
    BrowseWorkspaceTreeSelectionModel target = (BrowseWorkspaceTreeSelectionModel) tree.getSelectionModel();
    // Throwable is caught so that a null lead path (nothing selected) or a non-entity node is only
    // logged at debug level and nothing changes.
    try {
        EntityMutableTreeNode targetPathTreeNode = (EntityMutableTreeNode) target.getLeadSelectionPath().getLastPathComponent();
        setMain(targetPathTreeNode);
    } catch (Throwable t) {
        // getLeadSelectionPath is null when nothing is selected
        LOG.debug("unexpected error: " + t.getMessage(), t);
    }    
  }

  /**
   * Both strings must parse as decimal ints: "12" and "3" call setMain(12, 3), while "abc" logs a
   * warning and returns false.
   */
  public boolean setMain(String workspaceId, String workspaceGroupId) {
    boolean isSetMain = false;
    try {
      Integer id = Integer.valueOf(workspaceId);
      Integer groupId = Integer.valueOf(workspaceGroupId);
      isSetMain = setMain(id.intValue(), groupId.intValue());
    } catch (NumberFormatException e) {
      LOG.warn("unexpected workspace not integer id or group id: " + workspaceId + ", " + workspaceGroupId);
    }
    return isSetMain;
  }
  
  protected boolean setMain(int workspaceId) {
    // Passes -1 as the group, so no parent is likely to match; the choice then falls back to the
    // last node iterated.
    return setMain(workspaceId, -1);
  }
  
  protected boolean setMain(int workspaceId, int groupId) {
      boolean isSetMain = false;
      // The search key is a Workspace with this id. FindVisitor matches nodes with the same id
      // whose user object class equals Workspace or is one of its supertypes.
      final Indexed toBeFound = new Workspace(Integer.valueOf(workspaceId));
      final AbstractVisitableWorkspaceTreeModel model = (AbstractVisitableWorkspaceTreeModel) tree.getModel();
      Object root = model.getRoot();
      // An empty tree returns false without a warning.
      int childCount = model.getChildCount(root);
      if (childCount > 0) {

          final FindVisitor findVisitor = new FindVisitor(model);

          Collection<EntityMutableTreeNode> foundNodes = findVisitor.find(toBeFound);
          if (!foundNodes.isEmpty()) {
              EntityMutableTreeNode lastNode = null;
              // Takes the first node whose parent id equals groupId. Example: if workspace 12 sits
              // under groups 3 and 5, groupId 5 picks the node under 5. Without such a parent, the
              // last node in the set's unspecified iteration order is used.
              for (EntityMutableTreeNode n : foundNodes) {
                  lastNode = n;
                  final TreeNode parent = n.getParent();
                  // The parent must implement Indexed; groupId is boxed to compare by value
                  // through equals.
                  if (parent != null && ((Indexed) parent).getId().equals(groupId)) {
                      break;
                  }
              }
              isSetMain = setMain(lastNode);
              return isSetMain;
          }

          LOG.warn("not found workspace with id: " + workspaceId);
      }
      return isSetMain;
  }  
  
  public boolean setMain(EntityMutableTreeNode node) {
    boolean isSetMain = false;
    
    if (node!=null) {
      // node.setMain reports whether the mark took effect; only then is the remembered node
      // unmarked and replaced.
      isSetMain = node.setMain(true);
      if (isSetMain) {
        if (previousMainNode != null) {
          previousMainNode.setMain(false);
        }
        previousMainNode = node;
      }

      // notify that the active workspace changed
      Identifiable userObject = node.getEntity();
      tree.actionPerformed(new ActionEvent(userObject, ActionEvent.ACTION_PERFORMED, 
              "Set as active workspace"));        
      // The notification and repaint happen for any non-null node, even when setMain(true)
      // returned false.
      tree.repaint();
    }
    return isSetMain;
  }
  
  /**
   * Empties both workspace preferences, then unmarks the remembered node. It always returns false.
   * A preference failure is only logged, and the node is still cleared.
   */
  public boolean unsetMain() {
    boolean isSetMain = false;
    final Preferences pref = Preferences.getInstance();
    try {
      pref.setPreference("sphere.user.workspace_id", "");
      pref.setPreference("sphere.user.workspace_name", "");
    } catch (PreferencesException ex) {
      LOG.error("unexpected error: " + ex.getMessage());
    }

    if (previousMainNode != null) {
      previousMainNode.setMain(false);
      previousMainNode = null;
      
      // The tree is notified only when a remembered node existed.
      tree.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, 
              "Clear active workspace"));        
      tree.repaint();
    }
    return isSetMain;
  }

  public boolean setEnabled(BrowseWorkspaceTreeSelectionModel selectionModel) {
    // Enabled only for exactly one selected workspace node, and the next check also excludes
    // recipe workspaces.
    boolean isEnabled = selectionModel.isSingleTypeSelection(WorkspaceMutableTreeNode.class) && selectionModel.isSingleSelection();
    if (isEnabled) {
      WorkspaceMutableTreeNode node = (WorkspaceMutableTreeNode) selectionModel.getSelectionPath().getLastPathComponent();
      isEnabled = !node.getEntity().isRecipeWorkspace();
    }
    setEnabled(isEnabled);
    return isEnabled;
  }

  /**
   * Collects every matching node: canBreakVisit is false, so the whole model is visited. The
   * result set belongs to the visitor and is cleared by the next find, so callers must copy it to
   * keep it.
   */
  public static class FindVisitor implements BreakableVisitor<EntityMutableTreeNode, Object> {

      private final Visitable treeModel;
      private Indexed toBeFound;
      private final Collection<EntityMutableTreeNode> foundNodes;

      public FindVisitor(Visitable treeModel) {
          this.treeModel = treeModel;
          this.foundNodes = new HashSet<EntityMutableTreeNode>();
      }
      
      boolean isToBeFoundNode(EntityMutableTreeNode v) {
          int currentId = v.getId();
          // The key's id must be non-null, since intValue is called on it.
          boolean isSameId = (currentId == toBeFound.getId().intValue());
          boolean isSameType = false;
          if (isSameId) {
              Class<? extends Object> currentObjectClass = v.getUserObject().getClass();
              // True when the node's user object class equals, or is a supertype of, the search
              // key's class (the user object's class when the key is a tree node).
              final Object key = (toBeFound instanceof EntityMutableTreeNode)
                      ? ((EntityMutableTreeNode) toBeFound).getUserObject() : toBeFound;
              isSameType = currentObjectClass.isAssignableFrom(key.getClass());
          }
          return isSameType && isSameId;
      }

      public Collection<EntityMutableTreeNode> find(Indexed toBeFound) {
          this.toBeFound = toBeFound;
          foundNodes.clear();
          treeModel.accept(this);
          return foundNodes;
      }

      @Override
      public void visit(EntityMutableTreeNode v, Object arg) {
          if (isToBeFoundNode(v)) {
              final EntityMutableTreeNode targetNode = v;
              foundNodes.add(targetNode);
          }
      }

      @Override
      public Object getArg() {
          return null;
      }

      @Override
      public boolean canBreakVisit() {
          return false;
      }
  }

  /**
   * Accepts a candidate only when it passes the id and type test and its root-to-node entity set
   * contains, or is contained in, the key node's set.
   */
  public static class FindPathVisitor extends FindVisitor {
    private Set<SphereEntity> toBeFoundEntityPath;

    public FindPathVisitor(Visitable treeModel) {
      super(treeModel);
    }

    @Override
    boolean isToBeFoundNode(EntityMutableTreeNode v) {
        boolean toBeFoundNode = super.isToBeFoundNode(v);
        if (toBeFoundNode) {
          final EntityMutableTreeNode candidateNode = v;
          toBeFoundNode = checkPath(candidateNode);
        }
        return toBeFoundNode;
    }

    @Override
    public Collection<EntityMutableTreeNode> find(Indexed toBeFound) {
      // find here must be given an EntityMutableTreeNode; any other Indexed fails this cast.
      final EntityMutableTreeNode toBeFoundNode = (EntityMutableTreeNode) toBeFound;
      toBeFoundEntityPath = buildEntityPath(toBeFoundNode);
      return super.find(toBeFound);
    }

    private Set<SphereEntity> buildEntityPath(EntityMutableTreeNode candidateNode) {
      final Set<SphereEntity> entityPath = new HashSet<SphereEntity>();
      // getPath runs from the root to the node, and every node on it, root included, must be an
      // EntityMutableTreeNode.
      final TreeNode[] path = candidateNode.getPath();
      for (TreeNode n : path) {
        EntityMutableTreeNode tempEntityNode = (EntityMutableTreeNode) n;
        SphereEntity tempEntity = tempEntityNode.getEntity();
        entityPath.add(tempEntity);
      }
      return entityPath;
    }

    private boolean checkPath(EntityMutableTreeNode candidateNode) {
        boolean isSimilarPath = false;
        final Set<SphereEntity> entityPath = buildEntityPath(candidateNode);

        // Example: a key path {root, A, W} matches a candidate path {root, A, W}, but not {root,
        // B, W}, because neither set contains the other.
        isSimilarPath = toBeFoundEntityPath.containsAll(entityPath);
        if (!isSimilarPath) {
            isSimilarPath = entityPath.containsAll(toBeFoundEntityPath);                        
        }

        return isSimilarPath;
    }
  }

}
