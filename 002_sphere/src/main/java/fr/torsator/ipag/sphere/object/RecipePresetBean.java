/*
 * Describes a named recipe preset for XML: the preset name, recipe id and recipe name as
 * attributes, plus a list of per-parameter values. Each RecipePresetParameter also puts its id,
 * name and value in attributes. A preset therefore marshals as attribute-only entries under the
 * recipe_preset root.
 */
package fr.torsator.ipag.sphere.object;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="recipe_preset")
public class RecipePresetBean {
	public static class RecipePresetParameter {
		private Long parameterId;
		private String parameterName;
		private String value;
		
		@XmlAttribute
		public Long getParameterId() {
			return parameterId;
		}

		public void setParameterId(Long parameterId) {
			this.parameterId = parameterId;
		}

		@XmlAttribute
		public String getParameterName() {
			return parameterName;
		}

		public void setParameterName(String parameterName) {
			this.parameterName = parameterName;
		}

		@XmlAttribute
		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
	
	private String name;
	private Long recipeId;
	private String recipeName;
	private List<RecipePresetParameter> presetParameters;
	
	@XmlAttribute
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	@XmlAttribute
	public Long getRecipeId() {
		return recipeId;
	}
	public void setRecipeId(Long recipeId) {
		this.recipeId = recipeId;
	}
	
	@XmlAttribute
	public String getRecipeName() {
		return recipeName;
	}
	public void setRecipeName(String recipeName) {
		this.recipeName = recipeName;
	}
	
	/**
	 * With no wrapper annotation, each list item is written as its own repeated presetParameters
	 * element, and a null list writes none.
	 */
	@XmlElement
	public List<RecipePresetParameter> getPresetParameters() {
		return presetParameters;
	}
	
	public void setPresetParameters(List<RecipePresetParameter> presetParameters) {
		this.presetParameters = presetParameters;
	}
}
