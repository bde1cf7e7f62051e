package fr.torsator.ipag.sphere.server;

import fr.torsator.ipag.sphere.jpa.entity.Instrument;
import fr.torsator.ipag.sphere.jpa.entity.Pipeline;
import fr.torsator.ipag.sphere.jpa.entity.Recipe;
import fr.torsator.ipag.sphere.jpa.entity.User;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;
import fr.torsator.ipag.sphere.jpa.util.GitCommitQuery;
import fr.torsator.ipag.sphere.jpa.util.GitStatus;
import fr.torsator.ipag.sphere.jpa.util.Recipes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for the data centre's REST server: the /process endpoints of the recipe tree (copy,
 * move, delete, save and commit recipes, git status of the recipe repository). The repository is
 * not real: the paths changed since the last commit are kept in the state.
 */
class ProcessHandler implements SphereServer.Handler {

    static final String DEFINITION = "ExecutableRecipe.xml";

    private final State state;

    ProcessHandler(State state) {
        this.state = state;
        this.runs = new ProcessRunHandler(state);
    }

    /** The endpoints of processes, launching and the recipe manual. */
    private final ProcessRunHandler runs;

    @Override
    public Object handle(SphereServer.Call c) throws Exception {
        User u = c.user;
        if (ProcessRunHandler.NAMES.contains(c.name)) {
            return runs.handle(c);
        }
        state.check(u, "recipe", "select");
        switch (c.name) {
            case "get_recipes_git_status":
                return status();
            case "copy_recipe":
                return copy(u, c.read(Recipes.class));
            case "move_recipe":
                return move(u, c.read(Recipes.class));
            case "delete_recipe":
                return delete(u, c.read(Recipes.class));
            case "modify_recipes":
                return save(u, c.read(Recipes.class));
            case "push_recipes":
                return commit(u, c.read(GitCommitQuery.class));
            default:
                return new RecipeScriptHandler(state).handle(c);
        }
    }

    private GitStatus status() {
        boolean clean = state.modifiedPaths.isEmpty() && state.untrackedPaths.isEmpty() && state.removedPaths.isEmpty();
        return new GitStatus().setModified(new TreeSet<>(state.modifiedPaths)).setUntracked(new TreeSet<>(state.untrackedPaths))
                .setRemoved(new TreeSet<>(state.removedPaths)).setClean(clean).setUncommittedChanges(!clean);
    }

    private void checkUnique(String name, Pipeline p, Recipe self) {
        if (name == null || name.isBlank() || state.recipes.values().stream()
                .anyMatch(r -> r != self && r.getName().equals(name) && Objects.equals(r.getPipelineId(), p))) {
            throw new State.Fail(409, "fr.torsator.ipag.sphere.server.RecipeException: recipe " + name + " already exists in pipeline "
                    + p.getVersion());
        }
    }

    private Workspace target(User u, Recipes in) {
        Workspace w = state.workspace(String.valueOf(in.getWorkspaceId()));
        state.checkOwner(u, w, "update");
        return w;
    }

    /** Copies a recipe (id 0: a new one) into the target pipeline and instrument, in the given workspace. */
    private Recipe copy(User u, Recipes in) {
        state.check(u, "recipe", "insert");
        Workspace w = target(u, in);
        Recipe src = in.getSourceRecipe();
        Recipe stored = src.getId() != null && src.getId() > 0 ? state.recipe(src.getId()) : null;
        Recipe to = in.getTargetRecipe();
        Pipeline p = to != null && to.getPipelineId() != null ? state.pipelines.get(to.getPipelineId().getId())
                : stored != null ? stored.getPipelineId() : state.pipelines.values().iterator().next();
        Instrument i = to != null && to.getInstrumentId() != null ? state.instruments.get(to.getInstrumentId().getId())
                : stored != null ? stored.getInstrumentId() : state.instruments.values().iterator().next();
        String name = to != null && to.getName() != null ? to.getName() : src.getName();
        if (stored != null && Objects.equals(stored.getPipelineId(), p) && name.equals(stored.getName())) {
            name = name + "_copy";
        }
        checkUnique(name, p, null);
        Recipe r = state.addRecipe(name, p, i, w);
        if (stored != null) {
            r.getScriptCodes().clear();
            r.setScriptCodes(new HashMap<>(stored.getScriptCodes()));
            r.setExecutableRecipe(stored.getExecutableRecipe());
        }
        state.untrackedPaths.add(state.path(r, DEFINITION));
        r.getScriptCodes().keySet().forEach(k -> state.untrackedPaths.add(state.path(r, k)));
        return r;
    }

    /** Renames a recipe, or moves it to another pipeline and instrument, and adds it to the given workspace. */
    private Recipe move(User u, Recipes in) {
        state.check(u, "recipe", "update");
        Workspace w = target(u, in);
        Recipe r = state.recipe(in.getSourceRecipe().getId());
        Recipe to = in.getTargetRecipe();
        Pipeline p = to.getPipelineId() != null ? state.pipelines.get(to.getPipelineId().getId()) : r.getPipelineId();
        String name = to.getName() != null ? to.getName() : r.getName();
        checkUnique(name, p, r);
        forget(r);
        r.setName(name);
        r.setPipelineId(p);
        if (to.getInstrumentId() != null) {
            r.setInstrumentId(state.instruments.get(to.getInstrumentId().getId()));
        }
        state.untrackedPaths.add(state.path(r, DEFINITION));
        r.getScriptCodes().keySet().forEach(k -> state.untrackedPaths.add(state.path(r, k)));
        if (w.getId() != Workspace.ALL_RECIPES_ID || !w.getRecipeCollection().contains(r)) {
            List<Recipe> rs = new ArrayList<>(w.getRecipeCollection());
            rs.add(r);
            state.setRecipes(w, rs);
        }
        return r;
    }

    /** The recipe's files leave the repository: committed ones show as removed, never committed ones vanish. */
    private void forget(Recipe r) {
        String prefix = state.path(r, "");
        if (!state.untrackedPaths.removeIf(s -> s.startsWith(prefix))) {
            state.removedPaths.add(prefix + DEFINITION);
        }
        state.modifiedPaths.removeIf(s -> s.startsWith(prefix));
    }

    private Recipes delete(User u, Recipes in) {
        state.check(u, "recipe", "delete");
        List<Recipe> out = new ArrayList<>();
        for (Recipe x : in.getRecipes()) {
            if (x == null) {
                continue;
            }
            Recipe r = state.recipe(x.getId());
            for (Workspace w : state.workspaces.values()) {
                if (w.getRecipeCollection().contains(r)) {
                    List<Recipe> rs = new ArrayList<>(w.getRecipeCollection());
                    rs.remove(r);
                    state.setRecipes(w, rs);
                }
            }
            state.presets.values().removeIf(p -> Objects.equals(r, p.getRecipeId()));
            state.recipes.remove(r.getId());
            forget(r);
            out.add(r);
        }
        return new Recipes(out);
    }

    /** Stores the scripts and the definition the editor sends. */
    private Recipes save(User u, Recipes in) {
        state.check(u, "recipe", "update");
        List<Recipe> out = new ArrayList<>();
        for (Recipe x : in.getRecipes()) {
            if (x == null) {
                continue;
            }
            Recipe r = state.recipe(x.getId());
            r.setScriptCodes(x.getScriptCodes());
            x.getScriptCodes().keySet().forEach(k -> changed(state.path(r, k)));
            if (x.getExecutableRecipe() != null) {
                r.setExecutableRecipe(x.getExecutableRecipe());
                changed(state.path(r, DEFINITION));
            }
            out.add(r);
        }
        return new Recipes(out);
    }

    private void changed(String path) {
        if (!state.untrackedPaths.contains(path)) {
            state.modifiedPaths.add(path);
        }
    }

    /** Records the commit of the paths under the given patterns, then answers the new status. */
    private GitStatus commit(User u, GitCommitQuery q) {
        state.check(u, "recipe", "update");
        // The commit id is the hexadecimal form of a Java String hash of the message, the patterns
        // and the journal size, so it has at most eight hex digits, unlike the 40-digit SHA-1 ids
        // that git gives commits; the same message and patterns at the same journal size give the
        // same id.
        String id = Integer.toHexString((q.getMessage() + q.getPatterns() + state.journal.size()).hashCode());
        for (String pattern : q.getPatterns()) {
            String prefix = pattern.replace('\\', '/');
            for (Set<String> s : List.of(state.modifiedPaths, state.untrackedPaths, state.removedPaths)) {
                s.removeIf(p -> p.startsWith(prefix));
            }
            state.recipes.values().stream().filter(r -> state.path(r, "").startsWith(prefix + "/")).forEach(r -> r.setGitCommitId(id));
        }
        state.journal.add("commit " + id + " by " + u.getLogin() + ": " + q.getMessage() + " " + q.getPatterns());
        return status();
    }
}
