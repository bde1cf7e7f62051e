/*
 * JAXB-mapped data holder for a workflow, read from or written to XML under a workflow root
 * element, with no logic beyond field access. No access type is declared, so JAXB uses its default
 * of mapping public getter/setter pairs, and the annotation on each getter decides whether that
 * property is an attribute or a child element. The workflow carries a list of WorkflowRecipe
 * entries, and each entry carries its own list of WorkflowRecipeParent entries, giving a
 * three-level tree. The boxed types and lists may be null; JAXB leaves a null attribute or list
 * out of the output.
 */
package fr.torsator.ipag.sphere.object;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Child names come from property names, so each list item is written as a repeated element named
 * after its property: for example, two recipes give two sibling workflowRecipes elements with no
 * wrapper element around them.
 */
@XmlRootElement(name="workflow")
public class WorkflowBean {
    
    /**
     * Being static with an implicit no-arg constructor lets JAXB create instances while
     * unmarshalling without any enclosing WorkflowBean.
     */
    public static class WorkflowRecipe {
        /**
         * These package-private fields are not public, so the default access type maps them only
         * through their public accessors and not a second time as fields.
         */
        Long id;
        Long workflowId;
        Long recipeId;
        Long customFrameTypeId;
        String recipeName;
        Integer step;
        List<WorkflowRecipeParent> parents;
        
        @XmlAttribute
        public Long getId() {
            return id;
        }
        public void setId(Long id) {
            this.id = id;
        }
        @XmlAttribute
        public Long getWorkflowId() {
            return workflowId;
        }
        public void setWorkflowId(Long workflowId) {
            this.workflowId = workflowId;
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
        @XmlAttribute
        public Long getCustomFrameTypeId() {
            return customFrameTypeId;
        }
        public void setCustomFrameTypeId(Long customFrameTypeId) {
            this.customFrameTypeId = customFrameTypeId;
        }
        @XmlAttribute
        public Integer getStep() {
            return step;
        }
        public void setStep(Integer step) {
            this.step = step;
        }
        
        /**
         * Each parent becomes a repeated parents element nested inside this recipe's element, with
         * its values held as attributes.
         */
        @XmlElement
        public List<WorkflowRecipeParent> getParents() {
            return parents;
        }
        public void setParents(List<WorkflowRecipeParent> parents) {
            this.parents = parents;
        }
    }
    
    /**
     * Each parent has only attributes and no children, so its element is always empty in the XML.
     */
    public static class WorkflowRecipeParent {
        Long workflowRecipeId;
        Long parentId;
        String workflowParentName;
        Integer workflowParentStep;
        
        @XmlAttribute
        public Long getWorkflowRecipeId() {
            return workflowRecipeId;
        }
        public void setWorkflowRecipeId(Long workflowRecipeId) {
            this.workflowRecipeId = workflowRecipeId;
        }
        @XmlAttribute
        public Long getParentId() {
            return parentId;
        }
        public void setParentId(Long parentId) {
            this.parentId = parentId;
        }
        @XmlAttribute
        public String getWorkflowParentName() {
            return workflowParentName;
        }
        public void setWorkflowParentName(String workflowParentName) {
            this.workflowParentName = workflowParentName;
        }
        @XmlAttribute
        public Integer getWorkflowParentStep() {
            return workflowParentStep;
        }
        public void setWorkflowParentStep(Integer workflowParentStep) {
            this.workflowParentStep = workflowParentStep;
        }
    }

    /**
     * Private fields, so they are mapped only through the annotated getters below.
     */
    private Long id;
    private Long pipelineId;
    private String name;
    private String version;
    private String type;
    private String multiplePass;
    private Boolean isCurrentVersion;
    private String comments;
    private List<WorkflowRecipe> workflowRecipes;
    
    @XmlAttribute
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    @XmlElement
    public List<WorkflowRecipe> getWorkflowRecipes() {
        return workflowRecipes;
    }
    
    public void setWorkflowRecipes(List<WorkflowRecipe> workflowRecipes) {
        this.workflowRecipes = workflowRecipes;
    }
    @XmlAttribute
    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    @XmlAttribute
    public String getVersion() {
        return version;
    }
    public void setVersion(String version) {
        this.version = version;
    }
    /**
     * JAXB drops the get prefix and lowercases the next letter, so this is the attribute
     * isCurrentVersion; a null value writes no attribute at all.
     */
    @XmlAttribute
    public Boolean getIsCurrentVersion() {
        return isCurrentVersion;
    }
    public void setIsCurrentVersion(Boolean isCurrentVersion) {
        this.isCurrentVersion = isCurrentVersion;
    }
    @XmlAttribute
    public Long getPipelineId() {
        return pipelineId;
    }
    public void setPipelineId(Long pipelineId) {
        this.pipelineId = pipelineId;
    }
    @XmlAttribute
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    @XmlAttribute
    public String getMultiplePass() {
        return multiplePass;
    }
    public void setMultiplePass(String multiplePass) {
        this.multiplePass = multiplePass;
    }
    @XmlAttribute
    public String getComments() {
        return comments;
    }
    public void setComments(String comments) {
        this.comments = comments;
    }
    
}
