/*
 * Binds Ctrl+X on a workspace tree to an action that hands the current selection to the tree's cut
 * handling. One instance per tree is kept in the tree's action registry under the name "Cut", so
 * getInstance should be used instead of the constructor. The caller passes the tree's selection
 * model to setEnabled(BrowseWorkspaceTreeSelectionModel), which works out and applies the enabled
 * state before the action fires.
 */
package fr.torsator.ipag.sphere.client.ui.workspace;

import fr.torsator.ipag.sphere.client.ui.workspace.tree.AbstractBrowseWorkspaceTree;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.EntityMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.WorkspaceGroupMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.WorkspaceMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.BrowseWorkspaceTreeSelectionModel;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.tree.TreePath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action to cut selected workspace tree nodes.
 * 
 */
public class CutAction extends AbstractAction {

	private static final Logger LOG =
		LoggerFactory.getLogger(CutAction.class);
	
	/**
	 * The same keystroke serves as the accelerator shown in menus and as the key bound in the
	 * tree's input map.
	 */
	private static final KeyStroke ACCELERATOR =
		KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK);

	/*------------
	 * attributes
	 */
	private final AbstractBrowseWorkspaceTree tree;
	
	/*-------------
	 * constructor
	 */
	/**
	 * <p>Allows to create registered actions across classes.</p>
	 * 
	 * @param tree
	 * @return a shareable instance
	 */
	public static CutAction getInstance(AbstractBrowseWorkspaceTree tree) {
		// Looks up the action registered under "Cut" and creates and registers one only when none
		// exists, so all callers share one instance per tree; the cast assumes that whatever is
		// registered under "Cut" is a CutAction.
		AbstractAction instance = tree.getRegisteredAction("Cut");
		
		if (instance==null) {
			instance = new CutAction(tree);
			tree.registerAction("Cut", instance);
		}
		
		return (CutAction) instance;
	}
	
	CutAction(AbstractBrowseWorkspaceTree tree) {
		super("Cut");
		
		this.tree = tree;
		putValue(ACCELERATOR_KEY, ACCELERATOR);
		// The keystroke is mapped to the "Cut" key, and that key is mapped to this action, so the
		// binding works only while both maps agree on the name.
		tree.getInputMap().put(ACCELERATOR, "Cut");
		tree.getActionMap().put("Cut", this);		
	}
	
	@Override
	public boolean accept(Object sender) {
		return super.accept(sender);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		tree.setSelectionForCut();
	}
	
	/**
	 * Requires either a single-type selection of workspace or workspace-group nodes, or a single
	 * selection, and then a lead path with a parent; for example, a lead node with id 5 under a
	 * parent with id 1 ends up disabled.
	 */
	public boolean setEnabled(BrowseWorkspaceTreeSelectionModel selectionModel) {
		boolean isEnabled = false;
		
		isEnabled = selectionModel.isSingleTypeSelection(
			WorkspaceMutableTreeNode.class,
			WorkspaceGroupMutableTreeNode.class
		) || selectionModel.isSingleSelection();
		
		if (isEnabled) {
			TreePath leadPath = selectionModel.getLeadSelectionPath();
			
			if (leadPath != null) {
				TreePath parentPath = leadPath.getParentPath();
				
				if (parentPath != null) {
					EntityMutableTreeNode target =
						(EntityMutableTreeNode) leadPath.getLastPathComponent();
					EntityMutableTreeNode parent =
						(EntityMutableTreeNode) parentPath.getLastPathComponent();
					
					// neither the node nor its parent may have id 1
					isEnabled = target.getId().intValue() != 1;
					
					isEnabled &= (parent.getId().intValue() != 1);
					
				} else {
					isEnabled = false;
				}
				
			} else {
				isEnabled = false;
			}
		}
		
		// Calls the inherited boolean overload, which fires the enabled property change to any
		// bound buttons or menu items.
		setEnabled(isEnabled);
		
		return isEnabled;
	}
}
