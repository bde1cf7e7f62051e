/*
 * Workspace node that, after the base class places a recipe node, adds one preset node under it
 * for each of the recipe's presets that is not already there.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree;

import fr.torsator.ipag.sphere.api.Filter;
import fr.torsator.ipag.sphere.client.ui.workspace.SortAction;
import fr.torsator.ipag.sphere.jpa.entity.Preset;
import fr.torsator.ipag.sphere.jpa.entity.Recipe;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;

import java.util.Collection;

public class PresetRecipeWorkspaceMutableTreeNode extends RecipeWorkspaceMutableTreeNode {

    public PresetRecipeWorkspaceMutableTreeNode(Workspace workspace, SortAction.Sorter sorter, Filter filter) {
        super(workspace, sorter, filter);
    }
    
    @Override
    RecipeMutableTreeNode add(Recipe r, EntityMutableTreeNode parentNode) {
        // The base class supplies the recipe node, which must not be null because presets are
        // attached to it below.
        RecipeMutableTreeNode recipeNode = super.add(r, parentNode);
        Collection<Preset> presetCollection = r.getPresetCollection();
        // A null preset collection means the recipe node is returned unchanged.
        if (presetCollection != null) {
            for (Preset preset : presetCollection) {
                // The duplicate check lets the same recipe be added again without repeating its
                // presets.
                if (! recipeNode.containsChild(preset)) {
                    // insert preset node only if doesn't already exists
                    PresetMutableTreeNode presetNode = 
                            new PresetMutableTreeNode(preset, getSorter(), getFilter());
                    try {
                        recipeNode.insert(presetNode);
                    } catch (FilteredNodeException | IllegalArgumentException e) {
                    } catch (Exception ex) {
                        // Other failures are logged, and the remaining presets are still
                        // processed.
                        LOG.error(String.format("unexpected error when inserting preset node %s into %s: %s",
                                presetNode.getName(), recipeNode.getName(), ex.getMessage()), ex);
                    }
                }
            }
        }
        return recipeNode;
    }
    

}
