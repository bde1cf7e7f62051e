/*
 * Holds a list of recipes and a workspace id for XML binding, where position 0 is the source
 * recipe and position 1 the optional target. Constructors that take no id use workspace id 2. The
 * source and target accessors read and write those positions directly, so the list must already be
 * long enough, while add, remove and contains work on the whole list.
 */
package fr.torsator.ipag.sphere.jpa.util;

import fr.torsator.ipag.sphere.jpa.entity.Recipe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XmlRootElement(name = "recipes")
public class Recipes {

	private static final Logger LOG = LoggerFactory.getLogger(Recipes.class);

	public static final int SOURCE_INDEX = 0;
	public static final int TARGET_INDEX = 1;

	private final List<Recipe> recipes;
	
	@XmlElement(name = "workspaceId")
	private final Integer workspaceId;

	/**
	 * Starts with an empty list and workspace id 2.
	 */
	private Recipes() {
		this(new ArrayList<>());
	}
	
	private Recipes(int workspaceId, List<Recipe> recipes) {
		this.recipes = recipes;
		this.workspaceId = workspaceId;
	}

	public Recipes(List<Recipe> recipes) {
		this(2, recipes);
	}
	
	public Recipes(Recipe sourceRecipe) {
		// Stores null at the target position, so hasTargetRecipe is false and getTargetRecipe
		// returns null.
		this(sourceRecipe, null);
	}

	public Recipes(Recipe sourceRecipe, Recipe targetRecipe) {
		// The list is copied into an ArrayList, so add, remove and set all work.
		this(new ArrayList<>(Arrays.asList(sourceRecipe, targetRecipe)));
	}

	public Recipes(int workspaceId, Recipe sourceRecipe, Recipe targetRecipe) {
		this(workspaceId, new ArrayList<>(Arrays.asList(sourceRecipe, targetRecipe)));
	}

	public boolean add(Recipe r) {
		return recipes.add(r); 
	}

	public boolean contains(Recipe g) {
		return recipes.contains(g);		
	}
	
	public Integer getWorkspaceId() {
		return workspaceId;
	}

	@XmlElement(name = "recipe")
	public List<Recipe> getRecipes() {
		return recipes;
	}

	public boolean isEmpty() {
		return recipes.isEmpty();
	}

	public boolean remove(Recipe r) {
		return recipes.remove(r);
	}
	
	public Recipe get(int index) {
		return recipes.get(index);
	}

	public void setSourceRecipe(Recipe r) {
		// Replaces position 0, so it throws IndexOutOfBoundsException on an empty list; set never
		// grows the list.
		recipes.set(SOURCE_INDEX, r);
	}
	
	public void setTargetRecipe(Recipe r) {
		// Needs at least two entries: a one-recipe list throws here, while Recipes(source) already
		// has a null target slot to fill.
		recipes.set(TARGET_INDEX, r);
	}	

	@XmlTransient
	public Recipe getSourceRecipe() {
		return recipes.get(SOURCE_INDEX);
	}

	@XmlTransient
	public Recipe getTargetRecipe() {

		Recipe target = null;
		if (hasTargetRecipe()) {
			target = recipes.get(TARGET_INDEX);
		} 
		
		return target;
	}
	
	public boolean hasTargetRecipe() {
		// The size check keeps a one-entry list from throwing here; for such a list the result is
		// false.
		return recipes.size() > 1 && recipes.get(TARGET_INDEX) != null;
	}
	
	@Override
	public String toString() {
		return getRecipes().toString();
	}
}
