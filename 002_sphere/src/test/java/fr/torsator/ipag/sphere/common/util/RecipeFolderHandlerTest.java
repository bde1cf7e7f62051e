/*
 * Tests the handler that builds RecipeFolder trees, either from file paths or from a directory on
 * disk, and converts them to and from XML. instantiate turns the leading parts of each path into
 * nested folders and its last part into a file. getFilePathes flattens the tree back into those
 * paths, in the order they were given.
 */
package fr.torsator.ipag.sphere.common.util;

import static org.junit.jupiter.api.Assertions.*;

import fr.torsator.ipag.sphere.object.recipe.RecipeFolder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecipeFolderHandlerTest {

    private final RecipeFolderHandler handler = new RecipeFolderHandler();

    @Test
    void instantiatedFolderSurvivesXml() throws Exception {
        RecipeFolder folder = handler.instantiate(Path.of("pipe", "rec", "run.sh"));
        String xml = handler.marshal(folder);
        assertTrue(xml.contains("<folder name=\"pipe\">"), xml);
        assertEquals(List.of(Path.of("pipe", "rec", "run.sh")), List.copyOf(handler.getFilePathes(handler.unmarshal(xml))));
        assertEquals("", handler.getEmptyRecipeFolder().getName());
        // one and three folder levels keep each folder once
        RecipeFolder levels = handler.instantiate(Path.of("pipe", "run.sh"), Path.of("a", "b", "c", "x.py"));
        // A path with one folder level and one with three come back unchanged and in order. This
        // shows that each level is created once and the files land in the right folder.
        assertEquals(List.of(Path.of("pipe", "run.sh"), Path.of("a", "b", "c", "x.py")), List.copyOf(handler.getFilePathes(levels)));
    }

    @Test
    void browseSkipsExecutableRecipeAndFilters(@TempDir Path dir) throws Exception {
        for (String name : List.of("ExecutableRecipe.xml", "run.py", "lib.py", "notes.txt")) {
            Files.writeString(dir.resolve(name), "");
        }
        RecipeFolder folder = handler.browse(dir);
        // browse keeps all four files except ExecutableRecipe.xml, which gives three. The static
        // browse then keeps only the names that match the regex, so notes.txt drops out and the
        // two .py files remain, sorted here because listing order is not fixed.
        assertEquals(3, folder.getFiles().size());
        assertEquals(List.of("lib.py", "run.py"),
                RecipeFolderHandler.browse(folder, ".*\\.py").map(Path::toString).sorted().collect(Collectors.toList()));
    }

    @Test
    void errorPaths(@TempDir Path dir) {
        // A missing directory raises IOException, and a document with a foreign root element
        // raises JAXBException.
        assertThrows(java.io.IOException.class, () -> handler.browse(dir.resolve("missing")));
        assertThrows(JAXBException.class, () -> handler.unmarshal("<other/>"));
    }
}
