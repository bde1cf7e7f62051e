/*
 * Holds a recipe list for JAXB: a recipesNb attribute and one recipe element per entry, each with
 * name and pipeline attributes and a description element.
 */
package fr.torsator.ipag.sphere.object;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A recipe list: name, pipeline and description of each recipe, and their number.
 */
@XmlRootElement(name = "recipes")
@XmlAccessorType(XmlAccessType.FIELD)
public class RecipesBean {

    /**
     * Kept apart from the list; nothing here ties it to getRecipes().size(), so the two can
     * differ.
     */
    @XmlAttribute
    private int recipesNb;
    @XmlElement(name = "recipe")
    private List<Recipe> recipes;

    /**
     * Creates the list on first call, so callers can add recipes to the bean directly.
     */
    public List<Recipe> getRecipes() {
        if (recipes == null) {
            recipes = new ArrayList<>();
        }
        return recipes;
    }

    public int getRecipesNb() {
        return recipesNb;
    }

    public void setRecipesNb(int recipesNb) {
        this.recipesNb = recipesNb;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Recipe {
        /**
         * Unlike the outer bean, Recipe has setters, so entries can be built in code before
         * marshalling.
         */
        @XmlAttribute
        private String name;
        @XmlAttribute
        private String pipeline;
        @XmlElement
        private String description;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPipeline() {
            return pipeline;
        }

        public void setPipeline(String pipeline) {
            this.pipeline = pipeline;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}
