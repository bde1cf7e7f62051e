package fr.torsator.ipag.sphere.server;

import fr.torsator.ipag.sphere.common.util.RecipeFolderHandler;
import fr.torsator.ipag.sphere.jpa.entity.Recipe;
import fr.torsator.ipag.sphere.object.ScriptCode;
import fr.torsator.ipag.sphere.object.recipe.ExecutableRecipe;
import fr.torsator.ipag.sphere.object.recipe.RecipeFolder;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the data centre's REST server: the /process endpoints of the recipe editor:
 * a recipe's definition, its script folder, and each script read, added, copied, moved (renamed)
 * and deleted. Scripts are the recipe's script codes in the state, keyed by file name; paths are
 * "pipeline version/recipe name/file" as the client sends them.
 */
class RecipeScriptHandler implements SphereServer.Handler {

    private final State state;

    RecipeScriptHandler(State state) {
        this.state = state;
    }

    @Override
    public Object handle(SphereServer.Call c) throws Exception {
        switch (c.name) {
            case "get_recipe_definition":
                return definition(state.recipe(c.read(Recipe.class).getId()));
            case "browse_recipe_folder":
                ExecutableRecipe e = c.read(ExecutableRecipe.class);
                return folder(recipe(e.getSphere().getPipeline(), e.getRecipe().getName()));
            case "get_recipe_script":
                Path p = path(c.read(RecipeFolder.class), 0);
                ScriptCode code = recipe(p).getScriptCodes().get(p.getFileName().toString());
                if (code == null) {
                    throw new State.Fail(404, "fr.torsator.ipag.sphere.server.RecipeException: no script " + p);
                }
                return code;
            case "add_recipe_script":
            case "copy_recipe_script":
            case "move_recipe_script":
            case "delete_recipe_script":
                return change(c);
            default:
                throw new State.Fail(404, "no resource /process/" + c.name);
        }
    }

    /** The scripts changes: each answers the recipe folder as it is after the change. */
    private RecipeFolder change(SphereServer.Call c) throws Exception {
        state.check(c.user, "recipe", "update");
        RecipeFolder in = c.read(RecipeFolder.class);
        Path p = path(in, 0);
        Recipe r = recipe(p);
        String name = p.getFileName().toString();
        ScriptCode code = r.getScriptCodes().get(name);
        if (code == null && !c.name.equals("add_recipe_script")) {
            throw new State.Fail(404, "fr.torsator.ipag.sphere.server.RecipeException: no script " + p);
        }
        switch (c.name) {
            case "add_recipe_script":
                add(r, free(r, name), new ScriptCode(""));
                break;
            case "copy_recipe_script":
                add(r, free(r, name.replaceFirst("(\\.[^.]*)?$", "_copy$1")), new ScriptCode(code.getContent()));
                break;
            case "move_recipe_script":
                String to = path(in, 1).getFileName().toString();
                if (r.getScriptCodes().containsKey(to)) {
                    throw new State.Fail(409, "fr.torsator.ipag.sphere.server.RecipeException: script " + to + " already exists");
                }
                remove(r, name);
                add(r, to, code);
                break;
            default:
                remove(r, name);
        }
        return folder(r);
    }

    /** The stored definition, or a first one for a recipe run by its main script. */
    private ExecutableRecipe definition(Recipe r) {
        if (r.getExecutableRecipe() == null) {
            ExecutableRecipe e = new ExecutableRecipe();
            e.setSphere(new ExecutableRecipe.Sphere());
            e.getSphere().setPipeline(r.getPipelineId().getVersion());
            e.setRecipe(new ExecutableRecipe.Recipe());
            e.getRecipe().setName(r.getName());
            e.setExecutable(new ExecutableRecipe.Executable());
            e.getExecutable().setBinary(new ExecutableRecipe.Executable.Binary());
            e.getExecutable().getBinary().setValue("/usr/bin/python3");
            e.getExecutable().setScript(new ExecutableRecipe.Executable.Script());
            e.getExecutable().getScript().setValue(State.MAIN_SCRIPT);
            r.setExecutableRecipe(e);
        }
        return r.getExecutableRecipe();
    }

    private RecipeFolder folder(Recipe r) {
        RecipeFolder f = new RecipeFolder();
        f.setName(r.getName());
        r.getScriptCodes().keySet().stream().sorted().forEach(n -> RecipeFolderHandler.addFile(f, Path.of(n)));
        return f;
    }

    /** The index-th script path of the folders the client sends (version/name/file). */
    private static Path path(RecipeFolder f, int index) {
        List<Path> paths = new ArrayList<>(new RecipeFolderHandler().getFilePathes(f));
        if (paths.size() <= index || paths.get(index).getNameCount() < 3) {
            throw new State.Fail(400, "fr.torsator.ipag.sphere.server.RecipeException: no recipe script path in " + paths);
        }
        return paths.get(index);
    }

    private Recipe recipe(Path p) {
        return recipe(p.getName(p.getNameCount() - 3).toString(), p.getName(p.getNameCount() - 2).toString());
    }

    private Recipe recipe(String version, String name) {
        return state.recipes.values().stream().filter(r -> r.getName().equals(name) && r.getPipelineId().getVersion().equals(version))
                .findFirst().orElseThrow(() -> new State.Fail(404, "javax.persistence.EntityNotFoundException: recipe " + version + "/" + name + " not found"));
    }

    /** The name, or the first name with _1, _2 ... before the extension that no script has. */
    private static String free(Recipe r, String name) {
        String n = name;
        for (int i = 1; r.getScriptCodes().containsKey(n); i++) {
            n = name.replaceFirst("(\\.[^.]*)?$", "_" + i + "$1");
        }
        return n;
    }

    private void add(Recipe r, String name, ScriptCode code) {
        r.setScriptCode(name, code);
        String p = state.path(r, name);
        (state.removedPaths.remove(p) ? state.modifiedPaths : state.untrackedPaths).add(p);
    }

    private void remove(Recipe r, String name) {
        r.getScriptCodes().remove(name);
        String p = state.path(r, name);
        state.modifiedPaths.remove(p);
        if (!state.untrackedPaths.remove(p)) {
            state.removedPaths.add(p);
        }
    }
}
