package fr.torsator.ipag.sphere.object.recipe;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and
 * Java element interface generated in the fr.torsator.ipag.sphere.object.recipe package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 */

@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package: fr.torsator.ipag.sphere.object.recipe
     */
    public ObjectFactory() {
        // used to register java objects with JAXB
    }

    /**
     * Create an instance of
     * {@link ExecutableRecipe}
     */
    public ExecutableRecipe createExecutableRecipe() {
        // JAXB registers the return type of each create method when a context is built from this
        // package. Each nested class of ExecutableRecipe therefore keeps a method here, and
        // dropping one can leave that class out of the context.
        return new ExecutableRecipe();
    }

    /**
     * Create an instance of
     * {@link ExecutableRecipe.Parameters }
     */
    public ExecutableRecipe.Parameters createExecutableRecipeParameters() {
        // Method names spell out the full nesting path because several nested types share a simple
        // name, such as Description, FrameType and FilenameParameter.
        return new ExecutableRecipe.Parameters();
    }

    /**
     * Create an instance of
     * {@link ExecutableRecipe.Parameters.Parameter }
     */
    public ExecutableRecipe.Parameters.Parameter createExecutableRecipeParametersParameter() {
        // Each call returns a new, unshared and unfilled instance. Callers set its values and
        // attach it to its parent themselves.
        return new ExecutableRecipe.Parameters.Parameter();
    }

    /**
     * Create an instance of {@link ExecutableRecipe.Outputs }
     */
    public ExecutableRecipe.Outputs createExecutableRecipeOutputs() {
        return new ExecutableRecipe.Outputs();
    }

    /**
     * Create an instance of
     * {@link ExecutableRecipe.Outputs.ExtraOutputFrame }
     */
    public ExecutableRecipe.Outputs.ExtraOutputFrame createExecutableRecipeOutputsExtraOutputFrame() {
        // ExtraOutputFrame and OutputFrame are separate classes with their own FrameType and
        // Description types. An instance of one does not fit where the other is expected.
        return new ExecutableRecipe.Outputs.ExtraOutputFrame();
    }

    /**
     * Create an instance of {@link ExecutableRecipe.Outputs.OutputFrame }
     */
    public ExecutableRecipe.Outputs.OutputFrame createExecutableRecipeOutputsOutputFrame() {
        return new ExecutableRecipe.Outputs.OutputFrame();
    }

    /**
     * Create an instance of {@link ExecutableRecipe.Inputs }
     */
    public ExecutableRecipe.Inputs createExecutableRecipeInputs() {
        return new ExecutableRecipe.Inputs();
    }

    /**
     * Create an instance of {@link ExecutableRecipe.Inputs.InputFrame }
     */
    public ExecutableRecipe.Inputs.InputFrame createExecutableRecipeInputsInputFrame() {
        return new ExecutableRecipe.Inputs.InputFrame();
    }

    /**
     * Create an instance of {@link ExecutableRecipe.Executable }
     */
    public ExecutableRecipe.Executable createExecutableRecipeExecutable() {
        return new ExecutableRecipe.Executable();
    }

    /**
     * Create an instance of
     * {@link ExecutableRecipe.Executable.Includes }
     */
    public ExecutableRecipe.Executable.Includes createExecutableRecipeExecutableIncludes() {
        return new ExecutableRecipe.Executable.Includes();
    }

    /**
     * Create an instance of {@link ExecutableRecipe.Recipe }
     */
    public ExecutableRecipe.Recipe createExecutableRecipeRecipe() {
        return new ExecutableRecipe.Recipe();
    }

    /**
     * Create an instance of {@link ExecutableRecipe.FrameTypes }
     */
    public ExecutableRecipe.FrameTypes createExecutableRecipeFrameTypes() {
        return new ExecutableRecipe.FrameTypes();
    }

    /**
     * Create an instance of {@link ExecutableRecipe.Sphere }
     */
    public ExecutableRecipe.Sphere createExecutableRecipeSphere() {
        return new ExecutableRecipe.Sphere();
    }

    /**
     * Create an instance of
     * {@link ExecutableRecipe.Parameters.Parameter.DefaultValue }
     */
    public ExecutableRecipe.Parameters.Parameter.DefaultValue createExecutableRecipeParametersParameterDefaultValue() {
        // These three are children of Parameter. Their Description is distinct from the ones under
        // Recipe, OutputFrame, ExtraOutputFrame and InputFrame.
        return new ExecutableRecipe.Parameters.Parameter.DefaultValue();
    }

    /**
     * Create an instance of
     * {@link ExecutableRecipe.Parameters.Parameter.Type }
     */
    public ExecutableRecipe.Parameters.Parameter.Type createExecutableRecipeParametersParameterType() {
        return new ExecutableRecipe.Parameters.Parameter.Type();
    }

    /**
     * Create an instance of
     * {@link ExecutableRecipe.Parameters.Parameter.Description }
     */
    public ExecutableRecipe.Parameters.Parameter.Description createExecutableRecipeParametersParameterDescription() {
        return new ExecutableRecipe.Parameters.Parameter.Description();
    }

    /**
     * Create an instance of
     * {@link ExecutableRecipe.Outputs.ExtraOutputFrame.FrameType }
     */
    public ExecutableRecipe.Outputs.ExtraOutputFrame.FrameType createExecutableRecipeOutputsExtraOutputFrameFrameType() {
        // This FrameType and those under OutputFrame, InputFrame and FrameTypes are four unrelated
        // classes. Use the create method that matches the parent the value goes into.
        return new ExecutableRecipe.Outputs.ExtraOutputFrame.FrameType();
    }

    /**
     * Create an instance of
     * {@link ExecutableRecipe.Outputs.ExtraOutputFrame.Description }
     */
    public ExecutableRecipe.Outputs.ExtraOutputFrame.Description createExecutableRecipeOutputsExtraOutputFrameDescription() {
        return new ExecutableRecipe.Outputs.ExtraOutputFrame.Description();
    }

    /**
     * Create an instance of
     * {@link ExecutableRecipe.Outputs.OutputFrame.FrameType }
     */
    public ExecutableRecipe.Outputs.OutputFrame.FrameType createExecutableRecipeOutputsOutputFrameFrameType() {
        return new ExecutableRecipe.Outputs.OutputFrame.FrameType();
    }

    /**
     * Create an instance of
     * {@link ExecutableRecipe.Outputs.OutputFrame.DefaultName }
     */
    public ExecutableRecipe.Outputs.OutputFrame.DefaultName createExecutableRecipeOutputsOutputFrameDefaultName() {
        return new ExecutableRecipe.Outputs.OutputFrame.DefaultName();
    }

    /**
     * Create an instance of
     * {@link ExecutableRecipe.Outputs.OutputFrame.FilenameParameter }
     */
    public ExecutableRecipe.Outputs.OutputFrame.FilenameParameter createExecutableRecipeOutputsOutputFrameFilenameParameter() {
        // This is not interchangeable with InputFrame.FilenameParameter further down, despite the
        // shared simple name.
        return new ExecutableRecipe.Outputs.OutputFrame.FilenameParameter();
    }

    /**
     * Create an instance of
     * {@link ExecutableRecipe.Outputs.OutputFrame.Description }
     */
    public ExecutableRecipe.Outputs.OutputFrame.Description createExecutableRecipeOutputsOutputFrameDescription() {
        return new ExecutableRecipe.Outputs.OutputFrame.Description();
    }

    /**
     * Create an instance of
     * {@link ExecutableRecipe.Inputs.InputFrame.FrameType }
     */
    public ExecutableRecipe.Inputs.InputFrame.FrameType createExecutableRecipeInputsInputFrameFrameType() {
        return new ExecutableRecipe.Inputs.InputFrame.FrameType();
    }

    /**
     * Create an instance of
     * {@link ExecutableRecipe.Inputs.InputFrame.FilenameParameter }
     */
    public ExecutableRecipe.Inputs.InputFrame.FilenameParameter createExecutableRecipeInputsInputFrameFilenameParameter() {
        return new ExecutableRecipe.Inputs.InputFrame.FilenameParameter();
    }

    /**
     * Create an instance of
     * {@link ExecutableRecipe.Inputs.InputFrame.Description }
     */
    public ExecutableRecipe.Inputs.InputFrame.Description createExecutableRecipeInputsInputFrameDescription() {
        return new ExecutableRecipe.Inputs.InputFrame.Description();
    }

    /**
     * Create an instance of
     * {@link ExecutableRecipe.Executable.Binary }
     */
    public ExecutableRecipe.Executable.Binary createExecutableRecipeExecutableBinary() {
        return new ExecutableRecipe.Executable.Binary();
    }

    /**
     * Create an instance of
     * {@link ExecutableRecipe.Executable.Script }
     */
    public ExecutableRecipe.Executable.Script createExecutableRecipeExecutableScript() {
        return new ExecutableRecipe.Executable.Script();
    }

    /**
     * Create an instance of
     * {@link ExecutableRecipe.Executable.Includes.Include }
     */
    public ExecutableRecipe.Executable.Includes.Include createExecutableRecipeExecutableIncludesInclude() {
        return new ExecutableRecipe.Executable.Includes.Include();
    }

    /**
     * Create an instance of
     * {@link ExecutableRecipe.Recipe.Synopsis }
     */
    public ExecutableRecipe.Recipe.Synopsis createExecutableRecipeRecipeSynopsis() {
        // Recipe.Description is yet another class, separate from the frame and parameter
        // descriptions, and only fits under Recipe.
        return new ExecutableRecipe.Recipe.Synopsis();
    }

    /**
     * Create an instance of
     * {@link ExecutableRecipe.Recipe.Description }
     */
    public ExecutableRecipe.Recipe.Description createExecutableRecipeRecipeDescription() {
        return new ExecutableRecipe.Recipe.Description();
    }

    /**
     * Create an instance of {@link ExecutableRecipe.Recipe.Author }
     */
    public ExecutableRecipe.Recipe.Author createExecutableRecipeRecipeAuthor() {
        return new ExecutableRecipe.Recipe.Author();
    }

    /**
     * Create an instance of
     * {@link ExecutableRecipe.Recipe.License }
     */
    public ExecutableRecipe.Recipe.License createExecutableRecipeRecipeLicense() {
        return new ExecutableRecipe.Recipe.License();
    }

    /**
     * Create an instance of {@link ExecutableRecipe.FrameTypes.FrameType }
     */
    public ExecutableRecipe.FrameTypes.FrameType createExecutableRecipeFrameTypesFrameType() {
        // Distinct from the three FrameType classes under the frame types, even though all four
        // share the simple name.
        return new ExecutableRecipe.FrameTypes.FrameType();
    }

}
