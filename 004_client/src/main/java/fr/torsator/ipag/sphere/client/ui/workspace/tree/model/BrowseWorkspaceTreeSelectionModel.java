/*
 * A Swing tree selection model for the workspace browser that also records whether the current
 * selection is a plain selection or is marked for copy or cut. Type checks on the selected nodes
 * guard the accessors, which cast the lead path's last component to a recipe, instrument,
 * workspace, pipeline or group node. For a paste, the selection acting as target is asked for the
 * entities to persist, given a second model that holds the copied or cut nodes.
 * getModifiedWorkspaceGroups and getModifiedWorkspaces change those entities in place before
 * returning them. The markedFor field is the only extra state; it starts as SELECTION and changes
 * only through setMarkedFor.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree.model;

import fr.torsator.ipag.sphere.api.BreakableVisitor;
import fr.torsator.ipag.sphere.api.Container;
import fr.torsator.ipag.sphere.api.Visitable;
import fr.torsator.ipag.sphere.client.ui.workspace.NewWorkspaceGroupAction;
import fr.torsator.ipag.sphere.client.ui.workspace.RemoveFromGroupAction;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.InstrumentMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.NodeContainer;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.PipelineMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.RecipeContainerWorkspaceChildNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.RecipeMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.WorkspaceGroupMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.WorkspaceMutableTreeNode;
import fr.torsator.ipag.sphere.jpa.entity.Instrument;
import fr.torsator.ipag.sphere.jpa.entity.Pipeline;
import fr.torsator.ipag.sphere.jpa.entity.Recipe;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;
import fr.torsator.ipag.sphere.jpa.entity.WorkspaceGroup;
import fr.torsator.ipag.sphere.jpa.util.WorkspaceGroups;

import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * extended DefaultTreeSelectionModel to keep track of the source of 
 * the selection : copy, cut and selection.
 */
public class BrowseWorkspaceTreeSelectionModel extends DefaultTreeSelectionModel  implements Visitable<BreakableVisitor> {
    
    /** Class logger */
    protected static final Logger LOG = LoggerFactory.getLogger(BrowseWorkspaceTreeSelectionModel.class);
    
    /**
     * Where the selection came from; the paste methods read it on the copied selection, where CUT
     * prunes from the source and COPY clones groups.
     */
    public enum MarkedFor {
        COPY, CUT, SELECTION
    }
    
    /**
     * Replaced by SELECTION in the constructor, so it stays non-null unless setMarkedFor(null) is
     * called.
     */
    MarkedFor markedFor = null;

    public BrowseWorkspaceTreeSelectionModel() {
        super();
        markedFor = MarkedFor.SELECTION;
    }
    
    public void setMarkedFor(MarkedFor markedFor) {
        this.markedFor = markedFor;
    }

    /**
     * Identity comparison is enough for enum constants; a null argument matches only a null field.
     */
    public boolean isMarkedFor(MarkedFor markedFor) {
        return this.markedFor == markedFor;
    }
    
    /**
     * Counts the distinct runtime classes of the selected nodes, so two subclasses of a common
     * node type count as two; for example, a workspace node and a group node together give 2 and
     * return false.
     */
    public boolean isSingleTypeSelection() {
        boolean isSingleTypeSelection = false;
        
        Set<Class> selectedTypes = new HashSet<Class>();
        for (TreePath p : getSelectionPaths()) {
            selectedTypes.add(p.getLastPathComponent().getClass());
        }
        
        isSingleTypeSelection = (selectedTypes.size() < 2);

        return isSingleTypeSelection;
    }
    
    /**
     * 
     * @param singleType 
     * @return boolean 
     */
    public boolean isSingleTypeSelection(Class singleType) {
        // Stops at the first node that is not singleType or a subclass of it and returns false;
        // otherwise the exact classes must still number fewer than two, so two different
        // subclasses of singleType also give false.
        boolean isExpectedTypeSelection = true;
        boolean isSingleTypeSelection = false;
        
        Set<Class> selectedTypes = new HashSet<Class>();
        for (TreePath p : getSelectionPaths()) {
            Class<? extends Object> pClass = p.getLastPathComponent().getClass();
            if (!singleType.isAssignableFrom(pClass)) {
                isExpectedTypeSelection = false;
                break;
            }
            selectedTypes.add(pClass);
        }
        
        if (isExpectedTypeSelection) {
            isSingleTypeSelection = (selectedTypes.size() < 2);
        }

        return isSingleTypeSelection;
    }
    
    /**
     * 
     * @param expectedTypes 
     * @return boolean 
     */
    public boolean isSingleTypeSelection(Class... expectedTypes) {
        // Like the single-type overload, but each node may match any of expectedTypes; nodes
        // matching two different expected types still fail the distinct-class check, and with no
        // types passed any selected node fails.
        List<Class> expectedTypeList = Arrays.asList(expectedTypes);
         
        boolean isExpectedTypeSelection = true;
        boolean isSingleTypeSelection = false;
        
        Set<Class> selectedTypes = new HashSet<Class>();
        for (TreePath p : getSelectionPaths()) {
            Class<? extends Object> pClass = p.getLastPathComponent().getClass();
            if (!isAssignableFrom(expectedTypeList, pClass)) {
                isExpectedTypeSelection = false;
                break;
            }
            selectedTypes.add(pClass);
        }
        
        if (isExpectedTypeSelection) {
            isSingleTypeSelection = (selectedTypes.size() < 2);
        }

        return isSingleTypeSelection;
    }

    /**
     * test the types in the collection to see one of them isAssignableFrom the queriedType
     * @param expectedTypes
     * @param queriedType
     * @return true if one of the types in the collection is assignable from the queriedType
     */
    private static boolean isAssignableFrom(Collection<Class> expectedTypes, Class<? extends Object> queriedType) {
        // Linear scan that stops at the first type accepting queriedType; an empty collection
        // gives false.
        boolean isAssignableFrom = false;
        
        for (Class c : expectedTypes) {
            if (c.isAssignableFrom(queriedType)) {
                isAssignableFrom = true;
                break;
            }
        }
        
        return isAssignableFrom;
    }
    
    /**
     * 
     * @return boolean
     */
    public boolean isSingleSelection() {
        return getSelectionPaths().length == 1;
    }

    /**
     * 
     * @param expectedTypes 
     * @return boolean
     */
    public boolean isSingleSelection(Class... expectedTypes) {
        // With exactly one path the distinct-class count is always one, so this reduces to
        // checking that the single node is an instance of one of expectedTypes.
        return (isSingleSelection() && isSingleTypeSelection(expectedTypes));
    }

    public int getSelectionPathDepth() {
        // Depth of the deepest descendant below any selected node, counted from that node.
        return getPathDepth(Arrays.asList(getSelectionPaths()));
    }

    /**
     * 
     * @param paths 
     * @return int
     */
    protected int getPathDepth(Collection<TreePath> paths) {
        // The cutDepth of each path is its node count; deepest carries over from path to path, so
        // the result is the maximum over all selected subtrees. Example: a selected node with path
        // count 3 whose deepest descendant has path length 5 gives 2, and a childless node gives
        // 0. Each selected node must be a NodeContainer or the cast fails.
        int cutDepth = 0;
        int deepest = 0;
        
        for (TreePath p : paths) {
            cutDepth = p.getPathCount();
            NodeContainer lastPathComponent = (NodeContainer)p.getLastPathComponent();
            deepest = getPathDepth(lastPathComponent.children(), cutDepth, deepest);
        }
        return deepest;
    }
    
    /**
     * get the deepest depth of the given nodes and their descendants, relative to cutDepth
     * @param nodes
     * @return
     */
    @SuppressWarnings("unchecked")
    protected int getPathDepth(Enumeration<TreeNode> nodes, int cutDepth, int deepest) {
        // Recursive depth-first walk where each node's depth is its path length minus cutDepth;
        // every node reached must be a DefaultMutableTreeNode.
        int tempLength = 0;
        int tempDepth = 0;
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) nodes.nextElement();
            tempLength = n.getPath().length;
            tempDepth = tempLength - cutDepth;
            if (tempDepth > deepest) {
                deepest = tempDepth;
            }
            deepest = getPathDepth(n.children(), cutDepth, deepest);
        }
        
        return deepest;
    }

    @Override
    public void accept(BreakableVisitor v) {
        // Nota : the selected nodes do not fly (visitor of container), 
        // so we would rather visit the paths' nodes
        for (TreePath p : getSelectionPaths()) {
            // Checked before each visit, so a visitor that is already breaking visits nothing, and
            // one that breaks mid-way skips the remaining paths.
            if (v.canBreakVisit()) {
                break;
            }
            ((Visitable)p.getLastPathComponent()).accept(v);
        }
        
    }

    /**
     * 
     * @return Recipe
     */
    public Recipe getSelectedRecipe() {
        // Null unless exactly one recipe node is selected; with a single selection the lead path
        // is that path, so the cast matches the type check.
        Recipe selectedRecipe = null;
        if (isSingleSelection(RecipeMutableTreeNode.class)) {
            RecipeMutableTreeNode selectedRecipeNode = (RecipeMutableTreeNode)getLeadSelectionPath().getLastPathComponent();
            selectedRecipe = selectedRecipeNode.getEntity();
        }
        return selectedRecipe;
    }

    /**
     * 
     * @return Instrument
     */
    public Instrument getSelectedInstrument() {
        // Same pattern as getSelectedRecipe: null unless exactly one instrument node is selected.
        Instrument selectedInstrument = null;
        if (isSingleSelection(InstrumentMutableTreeNode.class)) {
            InstrumentMutableTreeNode selectedInstrumentNode = (InstrumentMutableTreeNode)getLeadSelectionPath().getLastPathComponent();
            selectedInstrument = selectedInstrumentNode.getEntity();
        }
        return selectedInstrument;
    }
    
    /**
     * 
     * @return Workspace
     */
    public Workspace getParentWorkspace() {
        // Walks the lead path from the root down and returns the entity of the first, outermost
        // workspace node on it, or null if the path has none.
        Workspace workspace = null;
        
        TreePath leadSelectionPath = getLeadSelectionPath();
        for (Object p : leadSelectionPath.getPath()) {
            if (p instanceof WorkspaceMutableTreeNode) {
                WorkspaceMutableTreeNode workspaceNode = (WorkspaceMutableTreeNode)p;
                workspace = workspaceNode.getEntity();
                break;
            }
        }
        
        return workspace;
    }
    
    /**
     * 
     * @return Pipeline
     */
    public Pipeline getParentPipeline() {
        // Walks the lead path from the root and returns the outermost pipeline node's entity, or
        // null if there is none.
        Pipeline pipeline = null;
        
        TreePath leadSelectionPath = getLeadSelectionPath();
        for (Object p : leadSelectionPath.getPath()) {
            if (p instanceof PipelineMutableTreeNode) {
                pipeline = ((PipelineMutableTreeNode)p).getEntity();
                break;
            }
        }
        return pipeline;
    }
    
    /**
     * Return the modified WorkspaceGroups to be persisted. According to the 
     * current selection : 
     * <li>the workspaces or groups in this BrowseWorkspaceTreeSelectionModel (the modified object will be the the group that contains the target workspace or group) 
     * are persisted as child elements (by adding the element to the parent)</li> 
     * @param copiedSelection 
     * @return WorkspaceGroups
     */
    public WorkspaceGroups getModifiedWorkspaceGroups(BrowseWorkspaceTreeSelectionModel copiedSelection) {
        Collection<WorkspaceGroup> modifiedGroups = new HashSet<WorkspaceGroup>();
        
        // This model is the paste target and only a single target is handled; any other selection
        // returns an empty WorkspaceGroups.
        if (this.isSingleSelection()) {
            WorkspaceGroup modifiedParent;
            // A workspace target means its parent path node is the group to modify, so the
            // workspace must sit directly under a group node; a group target is itself the group;
            // any other node leaves modifiedParent null.
            if (this.isSingleTypeSelection(WorkspaceMutableTreeNode.class)) {
                WorkspaceGroupMutableTreeNode modifiedParentNode = (WorkspaceGroupMutableTreeNode)getLeadSelectionPath().getParentPath().getLastPathComponent();
                modifiedParent = modifiedParentNode.getEntity();
            } else if (this.isSingleTypeSelection(WorkspaceGroupMutableTreeNode.class)) {
                WorkspaceGroupMutableTreeNode modifiedParentNode = (WorkspaceGroupMutableTreeNode)getLeadSelectionPath().getLastPathComponent();
                modifiedParent = modifiedParentNode.getEntity();
            } else {
                modifiedParent = null;
            }

            // Copied workspaces join the target group's collection, which is created when null;
            // the contains check keeps duplicates out.
            if (copiedSelection.isSingleTypeSelection(WorkspaceMutableTreeNode.class)) {
                Collection<Workspace> workspaceCollection = modifiedParent.getWorkspaceCollection();
                if (workspaceCollection == null) {
                    workspaceCollection = new HashSet<Workspace>();
                    modifiedParent.setWorkspaceCollection(workspaceCollection);
                }
                
                TreePath[] selectionPaths = copiedSelection.getSelectionPaths();
                for (TreePath p : selectionPaths) {
                    WorkspaceMutableTreeNode addedWorkspaceNode = (WorkspaceMutableTreeNode)p.getLastPathComponent();
                    Workspace addedWorkspace = addedWorkspaceNode.getEntity();
                    if (!workspaceCollection.contains(addedWorkspace)) {
                        workspaceCollection.add(addedWorkspace);
                    }
                }
                // For a cut, the groups that RemoveFromGroupAction reports as losing the
                // workspaces must be persisted as well.
                if (copiedSelection.isMarkedFor(MarkedFor.CUT)) {
                    Collection<WorkspaceGroup> prunedGroups = RemoveFromGroupAction.getModifiedGroups(selectionPaths);
                    modifiedGroups.removeAll(prunedGroups);
                    modifiedGroups.addAll(prunedGroups);
                }
                
                modifiedGroups.add(modifiedParent);
            } else if (copiedSelection.isSingleTypeSelection(WorkspaceGroupMutableTreeNode.class)) {
                // Cut groups are moved by re-parenting each under the target group and persisting
                // it; copied groups are duplicated through NewWorkspaceGroupAction and are not
                // added to the returned set.
                TreePath[] selectionPaths = copiedSelection.getSelectionPaths();
                
                if (copiedSelection.isMarkedFor(MarkedFor.CUT)) {
                    for (TreePath p : selectionPaths) {
                        WorkspaceGroupMutableTreeNode modifiedGroupNode = (WorkspaceGroupMutableTreeNode)p.getLastPathComponent();
                        WorkspaceGroup modifiedGroup = modifiedGroupNode.getEntity();
                        modifiedGroup.setParentId(modifiedParent);
                        modifiedGroups.add(modifiedGroup);
                    }
                } else if (copiedSelection.isMarkedFor(MarkedFor.COPY)) {
                    clone(modifiedParent, selectionPaths);
                }
            }
        }
       
        return new WorkspaceGroups(modifiedGroups);
    }
    
    /**
     * get the workspaces that are modified for the {@link #getModifiedWorkspaceGroups(BrowseWorkspaceTreeSelectionModel)} (only workspaces)
     * @param copiedSelection 
     * @return Workspaces
     */
    public Collection<Workspace> getModifiedWorkspaces(BrowseWorkspaceTreeSelectionModel copiedSelection) {
        // Pastes copied or cut recipes into a single selected workspace. Each recipe is linked
        // both ways, on the workspace and on the recipe. For a cut, the source workspace is
        // unlinked too, and it is returned along with the target. The result is empty unless the
        // target is one workspace node.
        Workspace sourceWorkspace = null;
        Workspace targetWorkspace = null;
        Set<Workspace> prunedWorkspaces = new HashSet<Workspace>();
        boolean cutRecipe = copiedSelection.isMarkedFor(MarkedFor.CUT);
        
        if (this.isSingleSelection()) {
            if (this.isSingleTypeSelection(WorkspaceMutableTreeNode.class)) {
                WorkspaceMutableTreeNode targetWorkspaceNode = (WorkspaceMutableTreeNode)getLeadSelectionPath().getLastPathComponent();
                targetWorkspace = targetWorkspaceNode.getEntity();
                
                if (copiedSelection.isSingleTypeSelection(RecipeContainerWorkspaceChildNode.class)) {
                    TreePath[] selectionPaths = copiedSelection.getSelectionPaths();
                    for (TreePath p : selectionPaths) {
                        // Each copied node is read as a recipe container, and getAllElements
                        // supplies every recipe it holds.
                        Container<Recipe> sourceRecipeNode = (Container)p.getLastPathComponent();
                        for (Recipe r : sourceRecipeNode.getAllElements()) {
                            Recipe sourceRecipe = r;
                            targetWorkspace.addRecipe(sourceRecipe);
                            sourceRecipe.addWorkspace(targetWorkspace);
                            if (cutRecipe) {
                                WorkspaceMutableTreeNode sourceWorkspaceNode =
                                        ((RecipeContainerWorkspaceChildNode)p.getLastPathComponent()).getParentWorkspaceNode();
                                if (sourceWorkspaceNode != null) {
                                    sourceWorkspace = sourceWorkspaceNode.getEntity();
                                    prunedWorkspaces.add(sourceWorkspace);
                                    // The source is recorded as pruned even when it equals the
                                    // target, but the recipe is unlinked only from a different
                                    // workspace, so cutting and pasting into the same workspace
                                    // keeps the recipe.
                                    if (!sourceWorkspace.equals(targetWorkspace)) {
                                        sourceWorkspace.getRecipeCollection().remove(sourceRecipe);
                                        sourceRecipe.removeWorkspace(sourceWorkspace);
                                    }
                                } else {
                                    // With no source workspace node the recipe stays linked to its
                                    // source and only a debug message is logged.
                                    LOG.debug(String.format("unexpected null workspace parent node for %s recipe node", p));
                                }
                            }
                            
                        }
                    }
                }
            } else {
                targetWorkspace = null;
            }    
           
        }
        
        Collection<Workspace> result = new HashSet<Workspace>();
        if (targetWorkspace != null) {
            result.add(targetWorkspace);
            result.addAll(prunedWorkspaces);
        }
        
        return result;
    }

    /**
     * @param targetParent
     * @param selectionPaths 
     * @return Collection<WorkspaceGroup>
     */
    private Collection<WorkspaceGroup> clone(WorkspaceGroup targetParent, TreePath[] selectionPaths) {
        // Gathers the group entities behind the selected paths and passes them to the collection
        // overload; every path must end in a group node.
        Collection<WorkspaceGroup> groups = new HashSet<WorkspaceGroup>();
        for (TreePath p : selectionPaths) {
            WorkspaceGroupMutableTreeNode toBeClonedNode = (WorkspaceGroupMutableTreeNode)p.getLastPathComponent();
            WorkspaceGroup g = toBeClonedNode.getEntity();
            groups.add(g);
        }
        
        return clone(targetParent, groups);
    }

    /**
     * @param targetParent
     * @param copiedGroups
     * @return Collection<WorkspaceGroup>
     */
    private Collection<WorkspaceGroup> clone(WorkspaceGroup targetParent, Collection<WorkspaceGroup> copiedGroups) {
        // Asks NewWorkspaceGroupAction to copy each group under the target's id, or under 0 when
        // there is no target; the returned collection holds the source groups, not the copies.
        Collection<WorkspaceGroup> cloned = new HashSet<WorkspaceGroup>();
        
        for (WorkspaceGroup g : copiedGroups) {
            Integer parentId = 0;
            if (targetParent != null ) {
                parentId = targetParent.getId();
            }
            NewWorkspaceGroupAction.getInstance().copyWorkspaceGroup(parentId, g.getId());
            cloned.add(g);
        }
        return cloned;
    }

    /**
	 * Is the specified <code>row</code> selected?
	 * 
	 * @param row
	 *            row to consider where row >= 0
	 * @return true if <code>row</code> is selected, false otherwise
	 */
    public boolean containsSelectedRow(int row) {
		// A null row array counts as not selected; binarySearch needs ascending order, hence the
		// sort before searching.
		boolean contains = false;
		int[] selectionRows = this.getSelectionRows();
		if (selectionRows != null) {
			Arrays.sort(selectionRows);
			contains = Arrays.binarySearch(selectionRows, row) >= 0;
		}
		return contains;
	}
    
}
