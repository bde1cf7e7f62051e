/*
 * Builds the whole data set in the constructor through seed(): three users, role groups and their
 * grants, three instruments numbered 1 to 3, two pipelines, workspace groups and workspaces, three
 * recipes with default presets, a two-step workflow, four 16×16 FITS files written into dataDir,
 * one batch and three processes. Most other ids come from one counter starting at 100. Lookups and
 * access checks throw Fail carrying an HTTP status, which SphereServer sends back as a plain-text
 * answer. can() folds every matching grant in order, so a later "none" clears rights that earlier
 * grants gave.
 */
package fr.torsator.ipag.sphere.server;

import fr.torsator.ipag.sphere.jpa.entity.Executable;
import fr.torsator.ipag.sphere.jpa.entity.Instrument;
import fr.torsator.ipag.sphere.jpa.entity.Pipeline;
import fr.torsator.ipag.sphere.jpa.entity.Preset;
import fr.torsator.ipag.sphere.jpa.entity.Recipe;
import fr.torsator.ipag.sphere.jpa.entity.RequestUser;
import fr.torsator.ipag.sphere.jpa.entity.User;
import fr.torsator.ipag.sphere.jpa.entity.UserKey;
import fr.torsator.ipag.sphere.jpa.entity.Workflow;
import fr.torsator.ipag.sphere.jpa.entity.WorkflowRecipe;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;
import fr.torsator.ipag.sphere.jpa.entity.WorkspaceGroup;
import fr.torsator.ipag.sphere.object.ScriptCode;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;
import nom.tam.util.BufferedFile;

/**
 * Stand-in for the data centre's REST server: the in-memory state it answers from, seeded at
 * start. Users, access rights, instruments, pipelines, recipes, presets, workflows, workspace
 * groups, workspaces, data files (small FITS files written at start), processes and batches.
 * What would run on other machines is only recorded here.
 */
public class State {

    /** A data file written at start; raw or reduced, listed in workspaces. */
    record DataFile(int id, String name, String directory, String frameType, boolean raw, String instrument, Date date, Set<Integer> workspaces) {}

    /** A process (run of a recipe), recorded as done; validation as the server tracks it. */
    record Proc(int id, int recipeId, int userId, Integer batchId, String status, String validation, Set<Integer> workspaces, List<Integer> inputs, List<Integer> outputs) {}

    /** A batch (run of a workflow). */
    record BatchRun(int id, int workflowId, int userId, String status) {}

    /** Failure answered with a status and a text body. */
    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** The resources whose rights the client checks. */
    static final String[] RESOURCES = {"adminPanel", "dashboard_data", "dashboard_process", "data", "dataStatistics",
        "devAction", "devServer", "fileDirectDownload", "fileDownload", "fileDownloadOutputs", "grid", "import",
        "instrument", "process", "processMonitor", "processPerformance", "processProgression", "processStatistics",
        "recipe", "targetDatabase", "user", "validation", "validationForce", "workflow", "workspace", "workspacePublic",
        "progressionLog", "database", "maintenance", "maintenanceLow", "batch", "qualityControl", "pipeline",
        "executableRecipe", "userKey", "requestUser", "accessRights", "preset", "gridCustomize"};

    /** Groups of roles: group id to its roles. */
    final Map<String, List<String>> roleGroups = new LinkedHashMap<>();
    /** Grants: {resource, role or null, group or null, rights separated by commas}. */
    final List<String[]> grants = new ArrayList<>();

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, User> sessions = new LinkedHashMap<>();
    final List<RequestUser> requests = new ArrayList<>();
    final Map<Integer, Instrument> instruments = new LinkedHashMap<>();
    final Map<Integer, Pipeline> pipelines = new LinkedHashMap<>();
    final Map<Integer, Recipe> recipes = new LinkedHashMap<>();
    final Map<Integer, Preset> presets = new LinkedHashMap<>();
    final Map<Integer, Workflow> workflows = new LinkedHashMap<>();
    final Map<Integer, WorkspaceGroup> groups = new LinkedHashMap<>();
    final Map<Integer, Workspace> workspaces = new LinkedHashMap<>();
    final Map<Integer, DataFile> files = new LinkedHashMap<>();
    final Map<Integer, Proc> processes = new LinkedHashMap<>();
    final Map<Integer, BatchRun> batches = new LinkedHashMap<>();
    /** Recipe paths ("version/name/file") changed since the last commit, and those never committed. */
    final Set<String> modifiedPaths = new TreeSet<>();
    final Set<String> untrackedPaths = new TreeSet<>();
    final Set<String> removedPaths = new TreeSet<>();
    /** Commits and remote runs, recorded instead of carried out. */
    final List<String> journal = new ArrayList<>();

    final String clientSalt;
    final File dataDir;
    /** Daily maintenance window "HH:mm-HH:mm", or null. */
    String maintenanceWindow = System.getProperty("sphere.server.maintenance");
    private int nextId = 100;

    State(String clientSalt, File dataDir) {
        this.clientSalt = clientSalt;
        this.dataDir = dataDir;
        seed();
    }

    int newId() {
        return nextId++;
    }

    // ------------------------------------------------------------------ users and rights

    static String md5Hex(String text) {
        return md5Hex(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    static String md5Hex(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static BigInteger signed(String hex) {
        return new BigInteger(HexFormat.of().parseHex(hex));
    }

    /** The hash the client sends for a password: signed md5(password) + signed md5(client salt). */
    BigInteger saltedHash(User u) {
        return signed(u.getPassword()).add(signed(md5Hex(clientSalt)));
    }

    User userByLogin(String login) {
        return users.values().stream().filter(u -> login != null && (login.equals(u.getLogin()) || login.equals(u.getEmail())))
                .findFirst().orElse(null);
    }

    User user(int id) {
        User u = users.get(id);
        if (u == null) {
            throw new Fail(400, "javax.persistence.EntityNotFoundException: user " + id + " not found");
        }
        return u;
    }

    /** Same rule as the client's check: a grant to the role or to a group listing it; none resets, all, full. */
    boolean can(String role, String resource, String right) {
        boolean has = false;
        for (String[] g : grants) {
            if (!g[0].equals(resource) || !(role.equals(g[1]) || (g[2] != null && roleGroups.get(g[2]).contains(role)))) {
                continue;
            }
            for (String r : g[3].split(",")) {
                if (r.equals("none")) {
                    has = false;
                    break;
                }
                if (r.equals(right) || (r.equals("all") && !right.endsWith("All")) || r.equals("full")) {
                    has = true;
                }
            }
        }
        return has;
    }

    void check(User u, String resource, String right) {
        if (u == null) {
            throw new Fail(403, "fr.torsator.ipag.sphere.server.AccessRightsException: no session, login first.");
        }
        if (!can(u.getRole(), resource, right)) {
            throw new Fail(403, "fr.torsator.ipag.sphere.server.AccessRightsException: " + u.getRole() + " " + right
                    + " not allowed on resource " + resource + ".");
        }
    }

    // ------------------------------------------------------------------ what a user sees

    boolean owns(User u, Workspace w) {
        return Objects.equals(w.getUserId(), u);
    }

    boolean sees(User u, Workspace w) {
        return owns(u, w) || w.isPublic() || (w.getUserCollection() != null && w.getUserCollection().contains(u))
                || can(u.getRole(), "workspace", "selectAll");
    }

    boolean sees(User u, WorkspaceGroup g) {
        return Objects.equals(u, g.getAuthorId()) || g.getIsPublic() || (g.getUserCollection() != null && g.getUserCollection().contains(u))
                || can(u.getRole(), "workspace", "selectAll");
    }

    List<Workspace> workspacesOf(User u) {
        return workspaces.values().stream().filter(w -> sees(u, w)).collect(Collectors.toList());
    }

    Workspace workspace(String id) {
        Workspace w = id == null || id.isBlank() ? null : workspaces.get(Integer.valueOf(id.trim()));
        if (w == null) {
            throw new Fail(400, "javax.persistence.EntityNotFoundException: " + id + " workspace not found in database");
        }
        return w;
    }

    WorkspaceGroup group(String id) {
        WorkspaceGroup g = id == null || id.isBlank() ? null : groups.get(Integer.valueOf(id.trim()));
        if (g == null) {
            throw new Fail(400, "javax.persistence.EntityNotFoundException: " + id + " workspace group not found in database");
        }
        return g;
    }

    Recipe recipe(Integer id) {
        Recipe r = id == null ? null : recipes.get(id);
        if (r == null) {
            throw new Fail(400, "javax.persistence.EntityNotFoundException: recipe " + id + " not found");
        }
        return r;
    }

    /** A workspace changes only by its owner or with the right on all workspaces. */
    void checkOwner(User u, Workspace w, String right) {
        check(u, "workspace", right);
        if (!owns(u, w) && !can(u.getRole(), "workspace", right + "All")) {
            throw new Fail(403, "fr.torsator.ipag.sphere.server.AccessRightsException: " + u.getRole() + " " + right
                    + "All not allowed on resource workspace.");
        }
    }

    void checkOwner(User u, WorkspaceGroup g, String right) {
        check(u, "workspace", right);
        if (!Objects.equals(u, g.getAuthorId()) && !can(u.getRole(), "workspace", right + "All")) {
            throw new Fail(403, "fr.torsator.ipag.sphere.server.AccessRightsException: " + u.getRole() + " " + right
                    + "All not allowed on resource workspace.");
        }
    }

    long fileCount(Workspace w) {
        return files.values().stream().filter(f -> f.workspaces().contains(w.getId())).count();
    }

    long processCount(Workspace w) {
        return processes.values().stream().filter(p -> p.workspaces().contains(w.getId())).count();
    }

    // ------------------------------------------------------------------ building and linking

    Workspace addWorkspace(Integer id, String name, String comments, User owner, WorkspaceGroup group, boolean isPublic) {
        Workspace w = new Workspace();
        w.setId(id == null ? newId() : id);
        w.setName(name);
        w.setComments(comments);
        w.setCreationDate(new Date());
        w.setAutoImport("false");
        w.setIsPublic(String.valueOf(isPublic));
        w.setUserId(owner);
        w.setUserCollection(new HashSet<>());
        w.setRecipeCollection(new HashSet<>());
        workspaces.put(w.getId(), w);
        if (group != null) {
            link(group, w);
        }
        return w;
    }

    WorkspaceGroup addGroup(String name, String comments, User author, WorkspaceGroup parent) {
        WorkspaceGroup g = new WorkspaceGroup(newId(), name, new Date(), false, false);
        g.setComments(comments);
        g.setAuthorId(author);
        g.setParentId(parent);
        g.setUserCollection(new HashSet<>());
        g.setWorkspaceCollection(new HashSet<>());
        groups.put(g.getId(), g);
        return g;
    }

    void link(WorkspaceGroup g, Workspace w) {
        g.add(w);
        w.addParentWorkspaceGroup(g);
    }

    void unlink(WorkspaceGroup g, Workspace w) {
        g.remove(w);
        w.removeParentWorkspaceGroup(g);
    }

    /** Sets the recipes of a workspace on both sides. */
    void setRecipes(Workspace w, Collection<Recipe> rs) {
        for (Recipe r : recipes.values()) {
            if (rs.contains(r)) {
                r.addWorkspace(w);
            } else {
                r.removeWorkspace(w);
            }
        }
        w.setRecipeCollection(new HashSet<>(rs));
    }

    void removeWorkspace(Workspace w) {
        for (WorkspaceGroup g : groups.values()) {
            g.remove(w);
        }
        setRecipes(w, List.of());
        workspaces.remove(w.getId());
        files.values().forEach(f -> f.workspaces().remove(w.getId()));
        processes.values().forEach(p -> p.workspaces().remove(w.getId()));
    }

    Recipe addRecipe(String name, Pipeline p, Instrument i, Workspace... in) {
        Recipe r = new Recipe(newId(), p, name);
        r.setInstrumentId(i);
        r.setIsHidden("false");
        r.setDate(new Date());
        r.setShortDescription(name + " recipe of " + i.getName());
        r.setRawManPage("NAME\n    " + name + " -- " + r.getShortDescription() + "\n\nSYNOPSIS\n    esorex " + name + " [OPTIONS] SOF\n");
        r.setPresetCollection(new ArrayList<>());
        r.setWorkflowRecipeCollection(new ArrayList<>());
        r.setScriptCode(MAIN_SCRIPT, new ScriptCode("#!/usr/bin/env python\n# " + name + "\nprint('" + name + "')\n"));
        recipes.put(r.getId(), r);
        for (Workspace w : in) {
            List<Recipe> rs = new ArrayList<>(w.getRecipeCollection());
            rs.add(r);
            setRecipes(w, rs);
        }
        return r;
    }

    static final String MAIN_SCRIPT = "script.py";

    String path(Recipe r, String file) {
        return r.getPipelineId().getVersion() + "/" + r.getName() + "/" + file;
    }

    // ------------------------------------------------------------------ seed

    private User addUser(String login, String display, String password, String role, String restricted) {
        User u = new User();
        u.setId(newId());
        u.setLogin(login);
        u.setEmail(login);
        u.setDisplay(display);
        u.setIdent(display);
        u.setPassword(md5Hex(password));
        u.setRole(role);
        u.setRestricted(restricted);
        u.setDeleted("false");
        u.setCreationDate(new Date());
        users.put(u.getId(), u);
        return u;
    }

    private void grant(String group, String rights, String... resources) {
        for (String r : resources) {
            grants.add(new String[] {r, null, group, rights});
        }
    }

    private void seed() {
        roleGroups.put("superuser", List.of("admin", "dev"));
        roleGroups.put("poweruser", List.of("manager", "producer", "workflow_producer", "data_distribution"));
        roleGroups.put("mainuser", List.of("user", "sandbox"));
        roleGroups.put("user", List.of("admin", "dev", "manager", "producer", "workflow_producer", "data_distribution", "user", "sandbox"));
        roleGroups.put("everyone", List.of("admin", "dev", "manager", "producer", "workflow_producer", "data_distribution", "user", "sandbox", "guest"));
        roleGroups.put("publicuser", List.of("guest"));
        grant("superuser", "full", RESOURCES);
        grant("poweruser", "all,selectAll,updateAll", "process", "validation", "validationForce", "data", "workflow", "batch");
        grant("user", "all", "dashboard_data", "dashboard_process", "data", "process", "import", "workspace", "workflow",
                "fileDownload", "fileDownloadOutputs", "grid", "processMonitor", "processProgression", "validation", "recipe");
        grant("everyone", "select", "data", "process", "recipe", "workspace", "fileDownload", "dashboard_data", "instrument");
        grant("publicuser", "none", "import");

        User admin = addUser("admin@sphere", "Admin Dev", "admin", "admin", "false");
        User user = addUser("user@sphere", "Plain User", "user", "user", "false");
        User pub = addUser("public_user@sphere", "Public User", "public_user", "guest", "true");

        String[][] inst = {{"IRDIS", "Infra-Red Dual-beam Imager and Spectrograph", "DBI"}, {"IFS", "Integral Field Spectrograph", "YJ"},
            {"ZIMPOL", "Zurich Imaging Polarimeter", "P1"}};
        for (String[] s : inst) {
            Instrument i = new Instrument();
            i.setId(instruments.size() + 1); // the client's calendars name instruments 1, 2, 3
            i.setName(s[0]);
            i.setAcronym(s[0]);
            i.setMode(s[2]);
            instruments.put(i.getId(), i);
        }
        String[][] pipes = {{"0.36.0", "true"}, {"0.35.0", "false"}};
        for (String[] s : pipes) {
            Pipeline p = new Pipeline();
            p.setId(newId());
            p.setVersion(s[0]);
            p.setType("esorex");
            p.setIsCurrentVersion(s[1]);
            p.setDeprecated(false);
            p.setInstallDate(new Date());
            p.setDirectory("/pipelines/" + s[0]);
            pipelines.put(p.getId(), p);
        }

        WorkspaceGroup research = addGroup("Research", "team workspaces", admin, null);
        WorkspaceGroup calib = addGroup("Calibrations", "nested group", admin, research);
        WorkspaceGroup mine = addGroup("My group", "plain user group", user, null);
        research.setIsPublic(true);
        research.getUserCollection().add(user);
        calib.getUserCollection().add(user);

        Workspace allRecipes = addWorkspace(Workspace.ALL_RECIPES_ID, "All recipes", "every recipe", admin, null, true);
        addWorkspace(Workspace.ALL_WORKSPACES_ID, "All workspaces", "every file", admin, null, false);
        Workspace hr8799 = addWorkspace(null, "HR8799", "planets", admin, research, true);
        Workspace darks = addWorkspace(null, "Darks", "dark frames", admin, calib, false);
        Workspace own = addWorkspace(null, "My workspace", "plain user work", user, mine, false);
        addWorkspace(null, "Scratch", "not in a group", user, null, false);
        Workspace devRecipes = addWorkspace(null, "Dev recipes", "recipes being written", admin, research, false);
        darks.getUserCollection().add(user);

        Pipeline current = pipelines.values().iterator().next();
        Instrument irdis = instruments.values().iterator().next();
        Instrument ifs = new ArrayList<>(instruments.values()).get(1);
        Recipe dark = addRecipe("sph_ird_master_dark", current, irdis, allRecipes, devRecipes);
        Recipe flat = addRecipe("sph_ird_instrument_flat", current, irdis, allRecipes);
        Recipe wave = addRecipe("sph_ifs_wave_calib", current, ifs, allRecipes, own);
        for (Recipe r : List.of(dark, flat, wave)) {
            Preset p = new Preset();
            p.setId(newId());
            p.setName("default");
            p.setIsDefault("true");
            p.setRecipeId(r);
            presets.put(p.getId(), p);
            r.getPresetCollection().add(p);
        }
        Workflow wf = new Workflow();
        wf.setId(newId());
        wf.setName("IRDIS calibrations");
        wf.setType("standard");
        wf.setMultiplepass("false");
        wf.setPipelineId(current);
        wf.setWorkflowRecipeCollection(new ArrayList<>());
        workflows.put(wf.getId(), wf);
        short step = 1;
        for (Recipe r : List.of(dark, flat)) {
            WorkflowRecipe wr = new WorkflowRecipe();
            wr.setId(newId());
            wr.setStep(step++);
            wr.setWorkflowId(wf);
            wr.setRecipeId(r);
            wf.getWorkflowRecipeCollection().add(wr);
            r.getWorkflowRecipeCollection().add(wr);
        }

        dataDir.mkdirs();
        String[][] data = {{"SPHER.2015-01-01T01:00:00.000.fits", "DARK", "IRDIS"}, {"SPHER.2015-01-01T02:00:00.000.fits", "FLAT", "IRDIS"},
            {"SPHER.2015-01-02T01:00:00.000.fits", "OBJECT", "IFS"}, {"master_dark.fits", "IRD_MASTER_DARK", "IRDIS"}};
        for (String[] d : data) {
            DataFile f = new DataFile(newId(), d[0], dataDir.getPath(), d[1], !d[1].startsWith("IRD_"), d[2], new Date(),
                    new HashSet<>(List.of(Workspace.ALL_WORKSPACES_ID)));
            writeFits(f);
            files.put(f.id(), f);
        }
        List<DataFile> fl = new ArrayList<>(files.values());
        fl.get(0).workspaces().addAll(List.of(darks.getId(), hr8799.getId()));
        fl.get(1).workspaces().add(hr8799.getId());
        fl.get(2).workspaces().add(own.getId());
        fl.get(3).workspaces().add(darks.getId());

        BatchRun b = new BatchRun(newId(), wf.getId(), admin.getId(), "done");
        batches.put(b.id(), b);
        Proc p1 = new Proc(newId(), dark.getId(), admin.getId(), b.id(), "finished", "validated",
                new HashSet<>(List.of(darks.getId())), List.of(fl.get(0).id()), List.of(fl.get(3).id()));
        Proc p2 = new Proc(newId(), flat.getId(), admin.getId(), b.id(), "finished", "to_validate",
                new HashSet<>(List.of(hr8799.getId())), List.of(fl.get(1).id()), List.of());
        Proc p3 = new Proc(newId(), wave.getId(), user.getId(), null, "started", "no_need",
                new HashSet<>(List.of(own.getId())), List.of(fl.get(2).id()), List.of());
        for (Proc p : List.of(p1, p2, p3)) {
            processes.put(p.id(), p);
        }
        Arrays.asList(admin, user, pub).forEach(u -> u.setLastLoginDate(new Date()));
        seedAdmin(admin, devRecipes);
    }

    private void writeFits(DataFile f) {
        File out = new File(f.directory(), f.name());
        float[][] image = new float[16][16];
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                image[y][x] = f.id() + x * y;
            }
        }
        try (Fits fits = new Fits(); BufferedFile bf = new BufferedFile(out.getPath(), "rw")) {
            BasicHDU<?> hdu = Fits.makeHDU(image);
            hdu.addValue("INSTRUME", f.instrument(), "instrument");
            hdu.addValue("OBJECT", f.frameType(), "frame type");
            hdu.addValue("EXPTIME", 1.5, "exposure time");
            fits.addHDU(hdu);
            fits.write(bf);
        } catch (Exception e) {
            throw new IllegalStateException("cannot write " + out, e);
        }
    }

    static String newSession() {
        return UUID.randomUUID().toString();
    }

    // ------------------------------------------------------------------ data files and processes in detail

    /** Frame types the server knows; a frame type's id is its index plus one. */
    final List<String> frameTypes = new ArrayList<>(List.of("DARK", "FLAT", "OBJECT", "IRD_MASTER_DARK", "IRD_FLAT_FIELD", "IFS_WAVECALIB"));
    /** Columns of data files and processes beyond their records (status, owner, reference, times, log...), by id. */
    final Map<Integer, Map<String, String>> fileInfo = new LinkedHashMap<>();
    final Map<Integer, Map<String, String>> procInfo = new LinkedHashMap<>();
    /** Option values of saved presets (option id to value), by preset id. */
    final Map<Integer, Map<String, String>> presetValues = new LinkedHashMap<>();

    // ------------------------------------------------------------------ administration (Admin tab)

    /** Executables of the recipes run by a script (Admin "Executables"), and the users' API keys. */
    final Map<Integer, Executable> executables = new LinkedHashMap<>();
    final Map<Integer, UserKey> userKeys = new LinkedHashMap<>();

    /** The recipes of the given workspace are run by a script, each with its executable; the admin has a key. */
    private void seedAdmin(User admin, Workspace scripts) {
        for (Recipe r : scripts.getRecipeCollection()) {
            Executable x = new Executable();
            x.setId(newId());
            x.setName(r.getName());
            x.setUserId(admin);
            executables.put(x.getId(), x);
            r.setExecutableId(x);
        }
        UserKey k = new UserKey();
        k.setId(newId());
        k.setAlias("api");
        k.setType("private");
        k.setKey(UUID.randomUUID().toString());
        k.setDate(new Date());
        k.setUserId(admin);
        userKeys.put(k.getId(), k);
    }
}
