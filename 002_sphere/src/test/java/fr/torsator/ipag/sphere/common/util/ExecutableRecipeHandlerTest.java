/*
 * Tests the handler that converts ExecutableRecipe objects to and from XML text. A round trip
 * keeps the pipeline, the recipe name, the binary and an added parameter. A document that is not a
 * complete executable_recipe fails with JAXBException.
 */
package fr.torsator.ipag.sphere.common.util;

import static org.junit.jupiter.api.Assertions.*;

import fr.torsator.ipag.sphere.common.process.language.RecipeLanguage;
import fr.torsator.ipag.sphere.object.recipe.ExecutableRecipe;
import fr.torsator.ipag.sphere.object.recipe.ObjectFactory;

import javax.xml.bind.JAXBException;

import org.junit.jupiter.api.Test;

class ExecutableRecipeHandlerTest {

    private final ExecutableRecipeHandler handler = new ExecutableRecipeHandler();

    @Test
    void recipeSurvivesXmlAndNamesItsLanguage() throws Exception {
        // The test starts from an empty template that has been marshalled and parsed again. This
        // checks that the template survives XML and still holds sphere, recipe and executable with
        // a binary, because the next lines call setters on these objects without null checks.
        ExecutableRecipe recipe = handler.unmarshal(handler.marshal(handler.getEmptyExecutableRecipe()));
        recipe.getSphere().setPipeline("irdis-1.0");
        recipe.getRecipe().setName("sky");
        recipe.getExecutable().getBinary().setValue(RecipeLanguage.Language.python3.getEscapedBinaryPath());
        ObjectFactory factory = new ObjectFactory();
        ExecutableRecipe.Parameters.Parameter parameter = factory.createExecutableRecipeParametersParameter();
        parameter.setName("gain");
        parameter.setOptional(true);
        recipe.setParameters(factory.createExecutableRecipeParameters());
        recipe.getParameters().getParameter().add(parameter);

        String xml = handler.marshal(recipe);
        assertTrue(xml.contains("<parameter name=\"gain\" optional=\"true\"/>"), xml);
        ExecutableRecipe back = handler.unmarshal(xml);
        assertEquals("irdis-1.0", back.getSphere().getPipeline());
        assertEquals("sky", back.getRecipe().getName());
        // The binary holds the escaped python3 path, and the language is looked up again by that
        // path after reading, so the path must survive writing and parsing unchanged.
        assertEquals(RecipeLanguage.Language.python3,
                RecipeLanguage.Language.getLanguageByBinaryPath(back.getExecutable().getBinary().getValue()));
        assertEquals("gain", back.getParameters().getParameter().get(0).getName());
    }

    @Test
    void errorPaths() {
        // A well-formed document with another root element is rejected, and so is an
        // executable_recipe element that is never closed.
        assertThrows(JAXBException.class, () -> handler.unmarshal("<recipe_folder name=\"x\"/>"));
        assertThrows(JAXBException.class, () -> handler.unmarshal("<executable_recipe>"));
    }
}
