package fr.torsator.ipag.sphere.client.ui.workspace.tree;

import fr.torsator.ipag.sphere.api.AutoImportable;
import fr.torsator.ipag.sphere.api.BreakableVisitor;
import fr.torsator.ipag.sphere.api.Deletable;
import fr.torsator.ipag.sphere.api.Filter;
import fr.torsator.ipag.sphere.api.Filterable;
import fr.torsator.ipag.sphere.api.Identifiable;
import fr.torsator.ipag.sphere.api.Indexed;
import fr.torsator.ipag.sphere.api.IndexedIdentifiable;
import fr.torsator.ipag.sphere.api.Publiable;
import fr.torsator.ipag.sphere.api.Visitable;
import fr.torsator.ipag.sphere.client.ui.workspace.MergeToDatabaseException;
import fr.torsator.ipag.sphere.client.ui.workspace.RenameAction;
import fr.torsator.ipag.sphere.client.ui.workspace.SortAction;
import fr.torsator.ipag.sphere.jpa.entity.SphereEntity;
import fr.torsator.ipag.sphere.object.SimpleBean;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract overlay to access SphereEntity attributes and extend the DefaultMutableTreeNode (renaming, hierarchy).
 *
 * @see DefaultMutableTreeNode
 * @param <O> SphereEntity type
 */
public abstract class EntityMutableTreeNode<O extends SphereEntity> extends DefaultMutableTreeNode
  implements IndexedIdentifiable, Publiable, AutoImportable, Deletable, Filterable, Visitable<BreakableVisitor>
{
  /**
   * Joined as prefix, separator, suffix.
   */
  private final static String PATH_PATTERN = "%s%s%s";
  /**
   * Zero-padded id, name, then hash code, e.g. id 42, name "a", hash 123 gives "00042:a#123".
   */
  private final static String DEFAULT_TO_STRING_PATTERN = "{0,number,00000}:{1}#{2}";
  private final static MessageFormat DEFAULT_TO_STRING_FORMAT = new MessageFormat(DEFAULT_TO_STRING_PATTERN, Locale.FRANCE);

  /** SLF4J Logger */
  protected static final Logger LOG = LoggerFactory.getLogger(EntityMutableTreeNode.class);

  private boolean isMain;

  /** function to sort the children */
  private SortAction.Sorter sorter;

  /** filter the children */
  private Filter filter;

  /**
   * Creates a new node embedding the given object and its filter and sorter.
   *
   * @param userObject entity
   * @param comparator sorter used to order the children
   * @param filter filter applied to the children
   */
  EntityMutableTreeNode(O userObject, SortAction.Sorter comparator, Filter filter) {
    super(userObject);
    this.sorter = comparator;
    this.filter = filter;
    isMain = false;
  }

  /**
   * Returns the embedded entity id.
   *
   * @return entity id
   */
  @Override
  public final Integer getId() {
    Indexed entity = getEntity();
    return entity.getId();
  }

  /**
   * Unchecked cast: the user object must be an O, and setUserObject only accepts a String or an
   * Identifiable.
   */
  public final O getEntity() {
    return(O) getUserObject();
  }

  /**
   * Pre-order visit: this node is always visited, and breaking is checked before each child, so a
   * break stops the remaining siblings at every level.
   */
  @Override
  public void accept(BreakableVisitor v) {
    v.visit(this, v.getArg());
    Enumeration<TreeNode> tempChildren = children();
    while (tempChildren.hasMoreElements() && !v.canBreakVisit()) {
      ((Visitable) tempChildren.nextElement()).accept(v);
    }

  }


  //<editor-fold desc="id path functions">

  public final String formatIdPath() {
    // Ids from root to this node, e.g. "[1, 7, 42]".
    return Arrays.asList(getIdPath()).toString();
  }

  /**
   * Every node on the path, root included, must be an EntityMutableTreeNode, or the cast fails.
   */
  public final Integer[] getIdPath() {
    TreeNode[] path = getPath();
    Integer[] idPath = new Integer[path.length];
    for (int i = 0; i < path.length; i++) {
      idPath[i] = ((EntityMutableTreeNode) path[i]).getId();
    }
    return idPath;
  }

  //</editor-fold>

  //<editor-fold desc="sort and filter">

  public final void setSorter(SortAction.Sorter sorter) {
    this.sorter = sorter;
  }

  public final SortAction.Sorter getSorter() {
    return sorter;
  }

  public final void setFilter(Filter<EntityMutableTreeNode> filter) {
    this.filter = filter;
  }

  public final Filter<EntityMutableTreeNode> getFilter() {
    return filter;
  }

  /**
   * True when this node passes its own filter.
   */
  boolean isFiltered() {
    return this.pass(this.filter);
  }

  /**
   * Allows to sort two nodes with the SortAction.Sorter instance currently used by this node.
   *
   * @param n2 other node for comparison
   * @return negative integer, zero, or a positive integer as this node is less than, equal to, or greater than n2
   */
  protected final int compare(EntityMutableTreeNode n2) {
    return compare(n2, this.sorter);
  }

  /**
   * This node is the first argument, so a negative result means this node sorts before n2.
   */
  protected int compare(EntityMutableTreeNode n2, java.util.Comparator comparator) {
    return comparator.compare(this, n2);
  }

  /**
   * Insert the given node in this node if it is not filtered using this node filter instance.
   * The method iterates over existing children to find the first compatible position according to the insertion
   * comparator. If a child is found greater than the newNode, it inserts it and takes the corresponding index.
   *
   * @param newNode tree node to add
   * @return the insertion index
   */
  public final int insert(EntityMutableTreeNode newNode) throws FilteredNodeException {
    return insert(newNode, this.sorter, this.filter);
  }

  /**
   * The given sorter and filter are stored before the filter check, so they replace this node's
   * own even when a FilteredNodeException is thrown.
   */
  public final int insert(EntityMutableTreeNode newNode, SortAction.Sorter sorter, Filter filter) throws FilteredNodeException {
    if (newNode == null) {
      throw new IllegalArgumentException("unexpected null node to be added to " + this);
    } else if (newNode.getParent() == this) {
      throw new IllegalArgumentException(String.format("%s node already child of %s", newNode, this));
    } else if (sorter == null) {
      throw new IllegalArgumentException(String.format("unexpected null comparator when trying to add %s into %s ", newNode, this));
    } else if (filter == null) {
      throw new IllegalArgumentException(String.format("unexpected null filter when trying to add %s into %s ", newNode, this));
    }
    // keep the given sorter and filter as the ones of this node
    this.sorter = sorter;
    this.filter = filter;
    int index = 0;
    // Non-leaf nodes always pass; only a leaf is checked against the filter.
    boolean filtered = newNode.pass(filter);
    if (!filtered) {
      throw new FilteredNodeException(newNode, this);
    }
    // Stops at the first child that sorts strictly after newNode, so equal nodes go after the
    // existing ones. For children ranked 1, 3, 3, 5, a new 3 gets index 3.
    Enumeration<TreeNode> children = children();
    while (children.hasMoreElements()) {
      EntityMutableTreeNode node = (EntityMutableTreeNode) children.nextElement();
      if (newNode.compare(node, sorter) < 0) {
        break;
      }
      index++;
    }
    // DefaultMutableTreeNode.insert first detaches newNode from any other parent.
    insert(newNode, index);
    return index;
  }

  //</editor-fold>

  //<editor-fold desc="edition">

  /**
   * If the given object is a String, it is used to rename the embedded entity and if it is an Identifiable,
   * it replaces the embedded entity.
   *
   * @param userObject any object
   */
  @Override
  public final void setUserObject(Object userObject) throws IllegalArgumentException {
    // A String is what JTree cell editing hands in: rename the entity, then merge it through
    // RenameAction.
    if (userObject instanceof String) {
      String previousName = getName();
      Identifiable renamed = doSetName((String) userObject);
      try {
        RenameAction.getInstance().rename(renamed);
      } catch (MergeToDatabaseException ex) {
        // restore the previous name
        renamed = doSetName(previousName);
        LOG.debug("unexpected error: " + ex.getMessage(), ex);
      }
    } else if(userObject instanceof Identifiable) {
      super.setUserObject(userObject);
    }
  }

  public boolean destroyIfOneOf(Collection<? extends Indexed> toBeRemovedEntities)
  {
    return false;
  }
  //</editor-fold>

  //<editor-fold desc="field edition">

  /**
   * Return the embedded entity name.
   *
   * @return embedded entity name
   */
  @Override
  public final String getName() {
    return getEntity().getName();
  }

  /**
   * Allows to rename the embedded entity.
   * This method must not trigger merge methods.
   *
   * @param name
   */
  public final void setName(String name) {
    doSetName(name);
  }

  public boolean setMain(boolean isMain) {
    this.isMain = isMain;
    return isMain;
  }

  /**
   * Returns whether this node is marked as main.
   */
  public boolean isMain() {
    return isMain;
  }

  /**
   * With no entity nothing is renamed, and null is returned.
   */
  private Identifiable doSetName(String name) {
    Identifiable id = getEntity();
    if (id != null) {
      id.setName(name);
    }
    return id;
  }

  //</editor-fold>

  //<editor-fold desc="equality and type casting">

  /**
   * Uses id and class differences to test the equality between the two nodes.
   *
   * @param node2 the node with which compares this node
   * @return true if id are the same and if classes are equal.
   */
  public final boolean equals(EntityMutableTreeNode node2) {
    boolean areEqual = false;
    try {
      // A null id or a null node2 throws on unboxing; it is caught and the result is false.
      int id1 = this.getId();
      int id2 = node2.getId();
      boolean isSameId = (id1 == id2);
      boolean isSameType = false;
      if (isSameId) {
        Class<? extends Object> class1 = this.getClass();
        Class<? extends Object> class2 = node2.getClass();
        // Exact class match: a subclass node with the same id is not equal.
        isSameType = class1 == class2;
      }
      areEqual = isSameType && isSameId;
    } catch (Exception e) {
      LOG.debug("unexpected exception: " + e.getMessage(), e);
    }
    return areEqual;
  }

  public boolean equals(Indexed node2) {
    boolean areEqual = false;
    if (node2 != null) {
      if (node2 instanceof EntityMutableTreeNode) {
        areEqual = equals((EntityMutableTreeNode) node2);
      } else {
        try {
          int id1 = this.getId();
          int id2 = node2.getId();
          boolean isSameId = (id1 == id2);
          boolean isSameType = false;
          // For a plain Indexed, the class of the embedded entity is compared with the class of
          // node2.
          if (isSameId) {
            Class<? extends Object> class1 = this.getEntity().getClass();
            Class<? extends Object> class2 = node2.getClass();
            isSameType = class1 == class2;
          }
          areEqual = isSameType && isSameId;
        } catch (Exception e) {
          LOG.debug("unexpected exception: " + e.getMessage(), e);
        }
      }
    }
    return areEqual;
  }

  /**
   * Equality here is equals(Indexed), so a node or an entity of the same id and class matches.
   */
  public boolean containsChild(Indexed id) {
    boolean contains = false;
    Enumeration<TreeNode> tempChildren = children();
    EntityMutableTreeNode child;
    while (tempChildren.hasMoreElements() && !contains) {
      child = (EntityMutableTreeNode) tempChildren.nextElement();
      contains = child.equals(id);
    }
    return contains;
  }

  public final EntityMutableTreeNode getChild(Indexed id) {
    boolean contains = false;
    Enumeration<TreeNode> tempChildren = children();
    EntityMutableTreeNode child = null;
    while (tempChildren.hasMoreElements() && !contains) {
      child = (EntityMutableTreeNode) tempChildren.nextElement();
      contains = child.equals(id);
    }
    return (contains) ? child : null;
  }

  /**
   * Only the first matching child is removed.
   */
  public final EntityMutableTreeNode removeChild(Indexed id) {
    boolean contains = false;
    Enumeration<TreeNode> tempChildren = children();
    EntityMutableTreeNode child = null;
    while (tempChildren.hasMoreElements() && !contains) {
      child = (EntityMutableTreeNode) tempChildren.nextElement();
      contains = child.equals(id);
    }
    if (contains && child != null) remove(child);
    return (contains) ? child : null;
  }
  //</editor-fold>

  //<editor-fold desc="public">

  @Override
  public final boolean isPublic() {
    // An entity that is not Publiable reads as not public, and setPublic does nothing to it.
    Object id = getEntity();
    boolean isPublic = false;
    if (id != null && id instanceof Publiable) {
      isPublic = ((Publiable) id).isPublic();
    }
    return isPublic;
  }

  @Override
  public final void setPublic(boolean isPublic) {
    Object id = getEntity();
    if (id != null && id instanceof Publiable) {
      ((Publiable) id).setPublic(isPublic);
    }
  }

  public boolean canPubly() {
    return true;
  }
  //</editor-fold>

  //<editor-fold desc="autoimport">

  @Override
  public final boolean isAutoImport() {
    // An entity that is not AutoImportable reads as false, and setAutoImport does nothing to it.
    Object id = getEntity();
    boolean isAutoImport = false;
    if (id != null && id instanceof AutoImportable) {
      isAutoImport = ((AutoImportable) id).isAutoImport();
    }
    return isAutoImport;
  }

  @Override
  public final void setAutoImport(boolean isAutoImport) {
    Object id = getEntity();
    if (id != null && id instanceof AutoImportable) {
      ((AutoImportable) id).setAutoImport(isAutoImport);
    }
  }

  public boolean canAutoImport() {
    return true;
  }
  //</editor-fold>

  //<editor-fold desc="filter">

  public boolean pass(Filter filter) {
    // A null filter lets every leaf pass.
    return (isLeaf()) ? ((filter == null) ? true : filter.filter(this)) : true;
  }

  //</editor-fold>

  //<editor-fold desc="renamable">

  public boolean isCellEditable() {
    return true;
  }

  //</editor-fold>

  //<editor-fold desc="toString">

  protected MessageFormat getToStringFormat() {
    return DEFAULT_TO_STRING_FORMAT;
  }

  @Override
  public final String toString() {
    IndexedIdentifiable p = getEntity();
    return getToStringFormat().format(new Object[]{p.getId(), p.getName(), hashCode()});
  }

  //</editor-fold>

  //<editor-fold desc="update">

  /**
   * Replaces the embedded entity with the given one.
   */

  public void update(O entity) {
    setUserObject(entity);
  }


  //</editor-fold>

  //<editor-fold desc=" bean ">
  //<editor-fold desc="path name">

  /**
   * Get the name of the resource of this node; the entity id by default.
   * @return the name of the resource for the node
   */
  String getPathName() {
    return getId().toString();
  }

  //</editor-fold>

  //<editor-fold desc="callback parameter name">

  /**
   * Name of the bean parameter identifying this node.
   * @return the parameter name, or an empty string if this node adds no parameter
   */
  String getBeanParamName() {
    return "";
  }

  //</editor-fold>

  //<editor-fold desc="update">

  /**
   * Sets the given bean parameters to the ones of this node.
   * @param sBean
   * @return the given bean updated with this node parameters
   */
  public final SimpleBean updateBean(SimpleBean sBean) {
    // The bean's map is replaced, not merged: it holds at most the one entry of this node, or
    // nothing when getBeanParamName is empty.
    Map<String, Object> params = new LinkedHashMap<>();
    params = updateBean(params);
    sBean.setMapObject(params);
    return sBean;
  }

  private Map<String, Object> updateBean(Map<String, Object> params) {
    String key = getBeanParamName();
    // An empty key means this node adds no parameter. Otherwise the value is getPathName, e.g.
    // "42" for entity id 42.
    if (!key.isEmpty()) {
      String value = getPathName();
      params.put(key, value);
    }
    return params;
  }
  //</editor-fold>
  //</editor-fold>

  public boolean isRunnable() {
    return false;
  }

  public boolean isValidable() {
    return false;
  }
}
