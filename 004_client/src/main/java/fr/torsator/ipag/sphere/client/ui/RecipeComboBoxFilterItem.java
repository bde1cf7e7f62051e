/*
 * Turns the recipes found in a workspace-group response into combo-box items and turns a selected
 * item back into a filter value. getItems empties and refills the recipeItems set, creating one
 * RecipeItem per distinct recipe name, so two recipes sharing a name show as a single entry.
 * toString then reads that same set: for the "RECIPE_NAME" browse type it looks up the entity by
 * item id, so getItems must have run on the current response before a selection is converted.
 */
package fr.torsator.ipag.sphere.client.ui;

import fr.torsator.ipag.sphere.api.IndexedIdentified;
import fr.torsator.ipag.sphere.jpa.entity.Recipe;
import fr.torsator.ipag.sphere.jpa.util.WorkspaceGroups;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecipeComboBoxFilterItem extends EntityComboBoxFilterItem {

  /* Static Fields */
  private static final Logger LOG = LoggerFactory.getLogger(RecipeComboBoxFilterItem.class);

  /* Instances Fields */
  // contains the list of recipes
  private final Set<RecipeItem> recipeItems = new HashSet<RecipeItem>();

  /**
   * Same as the full constructor, with autoPopulate fixed to true.
   */
  RecipeComboBoxFilterItem(String section, String browseType, String label, Width width, String toolTip, String comboBoxType,
                           Boolean autocompleter, Boolean useIcon, String selectionInvite, String selectionInviteIcon,
                           Long defaultValueId, String defaultValue){
    this(section, browseType, label, width, toolTip, comboBoxType, autocompleter, true, useIcon, selectionInvite, selectionInviteIcon, defaultValueId, defaultValue);
  }

  RecipeComboBoxFilterItem(String section, String browseType, String label, Width width, String toolTip, String comboBoxType,
                           Boolean autocompleter, Boolean autoPopulate, Boolean useIcon, String selectionInvite, String selectionInviteIcon, 
                           Long defaultValueId, String defaultValue){
    super(section, browseType, label, width, toolTip, comboBoxType, autocompleter, autoPopulate, useIcon, selectionInvite, selectionInviteIcon, defaultValueId, defaultValue);
  }
  
  /**
   * A null response gives an empty set. Otherwise the result is the groups' recursive recipe set,
   * returned as is.
   */
  static Collection<Recipe> getRecipesItems(WorkspaceGroups responseGroups) {
    Set<Recipe> recipes = Collections.EMPTY_SET;
    if (responseGroups != null){
      recipes = responseGroups.getRecursiveRecipes();
    }
    return recipes;
  }
  
  @Override
  Collection<? extends IndexedIdentified> getItems(WorkspaceGroups responseGroups) {
    Collection<Recipe> groups = Collections.EMPTY_SET;
    // Cleared before refilling, so items from an earlier response never remain. Name
    // de-duplication therefore applies only within one response.
    recipeItems.clear();
    if (responseGroups != null){
      groups = getRecipesItems(responseGroups);
    }
    // fill the set
    for (Recipe group : groups) {
      // The return value is not needed, because a new RecipeItem adds itself to recipeItems in its
      // constructor. A recipe whose name is already present adds nothing.
      RecipeItem.getInstance(group, recipeItems);
    }

    // Returns the live set, not a copy, so a later getItems call changes what an earlier caller
    // holds.
    return (Collection<? extends IndexedIdentified>) (Collection) recipeItems;
  }

  @Override
  String toString(SphereComboBox.ComboBoxItem selectedItem) {
    // The value depends on the browse type. For "RECIPE", id 42 gives "42". For "RECIPE_NAME", it
    // gives the name of the entity kept for item 42. Any other type gives the item's label.
    String value = "";
    String type = getBrowseType();
    Long id = selectedItem.getId();
    switch (type) {
      case "RECIPE":
        value = id.toString();
        break;
      case "RECIPE_NAME":
        // The Long id is narrowed to int, because getRecipe compares int values.
        value = getRecipe(id.intValue()).getName();
        break;
      default:
        value = selectedItem.getLabel();
        break;
    }

    return value;
  }

  /**
   * Linear scan of the current items that returns the first entity whose id matches, or null when
   * none does.
   */
  private Recipe getRecipe(int id) {
    Recipe recipe = null;
    for (RecipeItem r : recipeItems) {
      if (r.getId().intValue() == id) {
        recipe = r.entity;
        break;
      }
    }
    return recipe;
  }

  /**
   * One item per distinct recipe name. The first recipe seen with a name is the entity the item
   * keeps.
   */
  private static class RecipeItem extends EntityComboBoxFilterItem.AbstractEntityItem<Recipe> {

    // shared set of items, an item is reused for recipes with the same name
    private final Set<RecipeItem> recipeItems;

    /**
     * Returns the existing item whose entity has the same name, or creates one. For recipes A then
     * B, both named "x", only one item exists and it holds A.
     */
    static RecipeItem getInstance(Recipe recipe, Set<RecipeItem> recipeItems) {
      RecipeItem instance = null;
      for (RecipeItem r : recipeItems) {
        if (r.entity.getName().equals(recipe.getName())) {
          instance = r;
          break;
        }
      }
      if (instance == null) {
        instance = new RecipeItem(recipe, recipeItems);
      }
      return instance;
    }

    /**
     * Registering in the shared set happens here, before setName runs, so the set already holds
     * the item while it is being named.
     */
    private RecipeItem(Recipe recipe, Set<RecipeItem> recipeItems) {
      super(recipe);
      this.recipeItems = recipeItems;
      recipeItems.add(this);
      setName(recipe);
    }

    @Override
    String getSecondPatternArgument(Recipe entity) {
      // version of the recipe's pipeline
      return entity.getPipelineId().getVersion();
    }

    @Override
    Collection<RecipeItem> getItems() {
      return recipeItems;
    }
  }
}
