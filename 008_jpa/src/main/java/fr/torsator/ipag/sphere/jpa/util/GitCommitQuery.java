/*
 * XML payload for a commit request: a commit message, the path patterns to include, and the
 * executable form of each committed recipe.
 */
package fr.torsator.ipag.sphere.jpa.util;

import fr.torsator.ipag.sphere.jpa.entity.Recipe;
import fr.torsator.ipag.sphere.object.recipe.ExecutableRecipe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XmlRootElement(name = "git_commit_query")
public class GitCommitQuery {

    @SuppressWarnings("unused")
    private static final Logger LOG = LoggerFactory.getLogger(GitCommitQuery.class);

    @XmlElement(name = "message")
    private final String message;

    @XmlElement(name = "patterns")
    private final List<String> patterns;

    @XmlElement(name = "executable_recipes")
    private final List<ExecutableRecipe> executableRecipes;

    /**
     * The no-argument constructor, which JAXB needs, gives an empty message and no patterns or
     * recipes.
     */
    public GitCommitQuery() {
        this("", Collections.<String>emptyList());
    }

    private GitCommitQuery(String message, Collection<String> patterns) {
        this.message = message;
        this.patterns = new ArrayList<>(patterns);
        executableRecipes = new ArrayList<>();
    }

    public GitCommitQuery(String message, Set<Recipe> commitingRecipes) {
        this.message = message;
        this.patterns = new ArrayList<>();
        this.executableRecipes = new ArrayList<>();
        // Patterns and executableRecipes are filled in step, so index i in both refers to the same
        // recipe, in the set's iteration order.
        for (Recipe r : commitingRecipes) {
            patterns.add(r.getPath().toString());
            executableRecipes.add(r.getExecutableRecipe());
        }
    }

    public String getMessage() {
        return message;
    }

    public List<String> getPatterns() {
        return patterns;
    }

    /**
     * Returns the live list of executable recipes, not ids and not a copy.
     */
    public List<ExecutableRecipe> getRecipeIds() {
        return executableRecipes;
    }
}
