/*
 * Combines decorator support with Swing's tree cell renderer role in one type.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree;

import javax.swing.tree.TreeCellRenderer;

public interface DecorableTreeCellRenderer extends Decorable, TreeCellRenderer{
}
