/*
 * A tree node for one workspace that accepts no dropped nodes and is always deletable. It becomes
 * the user's main workspace only when it is not a recipe workspace, and then it saves its id, its
 * group's id and its name as preferences.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree;

import fr.torsator.ipag.sphere.api.Filter;
import fr.torsator.ipag.sphere.api.Indexed;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.ui.workspace.SortAction;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;

public class WorkspaceMutableTreeNode extends EntityMutableTreeNode<Workspace> implements TreeRenderable, NodeContainer {

	private final WorkspaceMutableTreeRenderer renderer;

	public WorkspaceMutableTreeNode(Workspace w, SortAction.Sorter sorter, Filter filter) {
		super(w, sorter, filter);
		renderer = new WorkspaceMutableTreeRenderer(toString());
	}
	
	public boolean isRecipeWorkspaceNode(){
	    return getEntity().isRecipeWorkspace();
	}

	@Override
	public DecorableTreeCellRenderer getTreeRenderer() {
		return renderer;
	}

	@Override
	public boolean canContain(Object node) {
		return false;
	}

	@Override
	public boolean canDelete() {
		boolean canDelete = true;
		return canDelete;
	}

	@Override
	public boolean containsChild(final Indexed id) {
		return false;
	}
	
	@Override
	public boolean setMain(boolean isMain){
	    // refuse if recipe workspace node
	    boolean setMain = ! getEntity().isRecipeWorkspace();
	    if(setMain){
	        try{
	            setMain = super.setMain(isMain);
	            // The parent is cast to Indexed, so a detached node or a non-indexed parent throws
	            // here; the error is logged and the superclass result already stored is returned.
	            Integer groupId = ((Indexed) getParent()).getId();
	            Preferences pref = Preferences.getInstance();
	            // Preferences are written only when the node becomes main; unsetting it leaves the
	            // stored values as they are.
	            if(isMain){
	                pref.setPreference("sphere.user.workspace_id", getId());
	                pref.setPreference("sphere.user.workspace_group", groupId);
	                pref.setPreference("sphere.user.workspace_name", getName());
	            }
	        }catch(Exception e){
	            LOG.error("unexpected error: {}", e.getMessage());
	        }
	        // The repaint runs even when saving preferences failed.
	        renderer.repaint();
	    }
	    return setMain;
	}
}
