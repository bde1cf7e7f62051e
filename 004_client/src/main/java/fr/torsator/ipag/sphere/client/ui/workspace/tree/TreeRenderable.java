/*
 * Lets a tree node supply the renderer that draws its own cell.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree;

interface TreeRenderable {

    DecorableTreeCellRenderer getTreeRenderer();

}
