/*
 * Checked exception thrown when a node fails its target's filter during sorted insertion.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree;

public class FilteredNodeException extends Exception
{
  public FilteredNodeException(EntityMutableTreeNode newNode, EntityMutableTreeNode targetNode) {
    super(String.format("cannot insert %s filtered node into %s", newNode, targetNode));
  }
}
