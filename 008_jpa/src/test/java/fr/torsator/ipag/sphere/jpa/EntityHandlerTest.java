/*
 * Tests built only from in-memory objects, with no database. They cover EntityHandler's two XML
 * views of a workspace group (detailed keeps the workspace recipes, plain leaves them out) and
 * reading groups back from a string, a file and a stream. They also cover flags parsed from a
 * detail answer, recipe payloads and git path patterns made from pipeline version and recipe name,
 * and a JAXB round trip of GitStatus.
 */
package fr.torsator.ipag.sphere.jpa;

import static org.junit.jupiter.api.Assertions.*;

import fr.torsator.ipag.sphere.jpa.entity.Pipeline;
import fr.torsator.ipag.sphere.jpa.entity.Recipe;
import fr.torsator.ipag.sphere.jpa.entity.Workflow;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;
import fr.torsator.ipag.sphere.jpa.entity.WorkspaceGroup;
import fr.torsator.ipag.sphere.jpa.util.EntityHandler;
import fr.torsator.ipag.sphere.jpa.util.GitCommitQuery;
import fr.torsator.ipag.sphere.jpa.util.GitStatus;
import fr.torsator.ipag.sphere.jpa.util.Recipes;
import fr.torsator.ipag.sphere.object.SimpleBean;

import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXB;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EntityHandlerTest {

    private final EntityHandler handler = EntityHandler.getInstance();

    /**
     * Pipeline version "1.0" is what later shows up in the XML and in the "1.0/sph_ird_dark" git
     * pattern.
     */
    private static Recipe recipe(String name) {
        Pipeline pipeline = new Pipeline();
        pipeline.setVersion("1.0");
        return new Recipe(7, pipeline, name);
    }

    private static WorkspaceGroup groupWithRecipe() {
        Workspace workspace = new Workspace(5, "ws");
        workspace.addRecipe(recipe("sph_ird_dark"));
        WorkspaceGroup group = new WorkspaceGroup(4, "group");
        group.setWorkspaceCollection(List.of(workspace));
        return group;
    }

    @Test
    void filteredGroupLeavesOutTheRecipesOfItsWorkspaces() throws Exception {
        WorkspaceGroup group = groupWithRecipe();
        // The same group gives two strings: the detailed one must contain the recipe name, the
        // plain one must not.
        String detailed = handler.marshalDetailed(group);
        String filtered = handler.marshal(group);
        assertTrue(detailed.contains("sph_ird_dark"), detailed);
        assertTrue(filtered.contains("<name>ws</name>") && !filtered.contains("sph_ird_dark"), filtered);
    }

    @Test
    void groupReadsBackFromStringAndFile(@TempDir Path dir) throws Exception {
        String xml = handler.marshalDetailed(groupWithRecipe());
        assertEquals("group", handler.unmarshal(xml).getName());
        Path file = Files.writeString(dir.resolve("group.xml"), xml);
        assertEquals("group", handler.unmarshal(file.toFile()).getName());
        assertEquals("group", handler.unmarshal(Files.newInputStream(file)).getName());
    }

    @Test
    void groupAutoImportTravelsInItsXml() throws Exception {
        WorkspaceGroup group = new WorkspaceGroup(4, "group");
        group.setAutoImport(true);
        assertTrue(handler.unmarshal(handler.marshalDetailed(group)).getAutoImport());
    }

    @Test
    void detailAnswerGivesThePublicAndAutoImportFlags() {
        SimpleBean info = new SimpleBean();
        info.setString("info");
        info.setMap(Map.of("id", "5", "name", "ws", "is_public", "true", "auto_import", "true"));
        // The flags arrive as the text "true" in a string map and must come out as booleans.
        Workspace workspace = new Workspace(List.of(info));
        assertTrue(workspace.isPublic() && workspace.isAutoImport());
        WorkspaceGroup group = new WorkspaceGroup(List.of(info));
        assertTrue(group.isPublic() && group.isAutoImport());
    }

    @Test
    void recipePayloadsCarryPipelineAndGitPaths() throws Exception {
        Recipe source = recipe("sph_ird_dark");
        // Passing 3 and a second recipe sets a target recipe; the one-argument form below leaves
        // the target null.
        Recipes recipes = new Recipes(3, source, recipe("sph_ird_flat"));
        assertEquals("sph_ird_flat", recipes.getTargetRecipe().getName());
        assertNull(new Recipes(source).getTargetRecipe());

        assertTrue(handler.marshal(source).contains("<version>1.0</version>"));
        // The pattern is pipeline version, a slash, then recipe name: "1.0" + "/" +
        // "sph_ird_dark".
        assertEquals(List.of("1.0/sph_ird_dark"), new GitCommitQuery("msg", Set.of(source)).getPatterns());
        // A Workflow built with new never runs its post-load callback, so stepCount stays at 0.
        assertTrue(handler.marshal(new Workflow()).contains("<stepCount>0</stepCount>"));

        GitStatus status = new GitStatus().setAdded(Set.of("1.0/sph_ird_dark"));
        StringWriter xml = new StringWriter();
        JAXB.marshal(status, xml);
        // Uses the JAXB static helpers, not EntityHandler, to check that the added set survives a
        // write and a read.
        assertEquals(List.of("1.0/sph_ird_dark"), JAXB.unmarshal(new StringReader(xml.toString()), GitStatus.class).getAdded());
    }
}
