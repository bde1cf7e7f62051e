/*
 * Contract for nodes that hold children: enumerate them, vet a candidate node, and look up a child
 * by identity.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree;

import fr.torsator.ipag.sphere.api.Indexed;

import java.util.Enumeration;

import javax.swing.tree.TreeNode;

public interface NodeContainer {
    public Enumeration<TreeNode> children();

    public boolean canContain(Object node);

    public boolean containsChild(Indexed id) ;
}
