package fr.torsator.ipag.sphere.server;

import fr.torsator.ipag.sphere.jpa.entity.Executable;
import fr.torsator.ipag.sphere.jpa.entity.Pipeline;
import fr.torsator.ipag.sphere.jpa.entity.Preset;
import fr.torsator.ipag.sphere.jpa.entity.Recipe;
import fr.torsator.ipag.sphere.jpa.entity.RequestUser;
import fr.torsator.ipag.sphere.jpa.entity.User;
import fr.torsator.ipag.sphere.jpa.entity.UserKey;
import fr.torsator.ipag.sphere.jpa.entity.Workflow;
import fr.torsator.ipag.sphere.jpa.entity.WorkflowRecipe;
import fr.torsator.ipag.sphere.object.MyBean;
import fr.torsator.ipag.sphere.object.ProcessRunnableBean;
import fr.torsator.ipag.sphere.object.ScriptCode;
import fr.torsator.ipag.sphere.object.SimpleBean;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBException;

/**
 * Stand-in for the data centre's REST server: the endpoints of the Admin tab (AdminPanel's lists
 * and actions under /admin, /maintenance, /user, /process, /data and /workspace; /grid and /tdb are the
 * validation handler's) and
 * of the Debug tab (/hello, GET /process and its cleanup, /maintenance/test_session_thread).
 * Lists and answers are computed from the state and updates change it; maintenance, grid and
 * import runs are recorded in the journal and answered as done (or as a simulation when their
 * "exec" parameter is false).
 */
class AdminHandler {

    interface Op {
        Object run(SphereServer.Call c, Map<String, String> p) throws Exception;
    }

    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

    private final State state;
    /** "group/name" (with a trailing "/" when path parameters follow) to the resource checked and the answer. */
    private final Map<String, String> rights = new HashMap<>();
    private final Map<String, Op> ops = new HashMap<>();

    /**
     * Puts the admin and debug endpoints in front of the other handlers, by group. The setting
     * sphere.server.session=LOGIN:SESSION opens a session for that user at start (for frames that
     * come with their own session, such as BrowseWorkspaceTreeDemo).
     */
    static void install(Map<String, SphereServer.Handler> handlers, State state) {
        String[] session = System.getProperty("sphere.server.session", "").split(":", 2);
        if (session.length == 2) {
            state.sessions.put(session[1], state.userByLogin(session[0]));
        }
        AdminHandler a = new AdminHandler(state);
        for (String g : List.of("admin", "hello", "user", "maintenance", "process", "data", "workspace")) {
            SphereServer.Handler h = handlers.get(g);
            handlers.put(g, c -> a.ops.containsKey(key(g, c)) || h == null ? a.handle(g, c) : h.handle(c));
        }
    }

    private static String key(String group, SphereServer.Call c) {
        return group + "/" + c.name + (c.params.isEmpty() ? "" : "/");
    }

    private Object handle(String group, SphereServer.Call c) throws Exception {
        Op op = ops.get(key(group, c));
        if (op == null) {
            throw new State.Fail(404, "no resource /" + group + "/" + c.name);
        }
        String right = rights.get(key(group, c));
        if (right != null) {
            state.check(c.user, right, "updateAll");
        }
        return op.run(c, group.equals("hello") || c.params.size() > 0 ? Map.of() : params(c));
    }

    private static Map<String, String> params(SphereServer.Call c) throws JAXBException {
        Map<String, String> m = c.bean().getMap();
        return m == null ? new HashMap<>() : m;
    }

    private void op(String right, Op op, String... keys) {
        for (String k : keys) {
            rights.put(k, right);
            ops.put(k, op);
        }
    }

    AdminHandler(State state) {
        this.state = state;
        Op done = this::done;
        op("devAction", this::queryLog, "admin/query_log");
        op("devAction", done, "maintenance/run_code", "maintenance/restart_scheduler");
        op("progressionLog", this::progressions, "maintenance/progression_list");
        op("progressionLog", this::progression, "maintenance/get_progression");
        op("progressionLog", done, "maintenance/stop_maintenance_control");
        op("maintenanceLow", done, "maintenance/system_maintenance", "data/data_stack_reduction_level");
        op("database", (c, p) -> list(List.of(), "Id:id:Number", "User:user", "Command:command"), "maintenance/db_queries_list");
        op("data", done, "maintenance/fs_local_data_symlink", "maintenance/reimport_keywords", "maintenance/update_attribute_cache",
                "maintenance/update_star_attribute_cache", "maintenance/delete_import_metadata", "workspace/purge_calibrations",
                "maintenance/fs_integrity_check", "maintenance/fs_integrity_check_adv");
        op("maintenance", done, "maintenance/check_stalled_process");
        op("qualityControl", done, "data/generate_qc_reports");
        op("process", this::updateProcess, "process/update_process");
        op("batch", (c, p) -> list(state.batches.values().stream().limit(Long.parseLong(p.getOrDefault("limit", "1000"))).map(this::row)
                .collect(Collectors.toList()), "Id:id:Number", "Workflow:workflow", "User:user", "Status:status", "Processes:processes:Number"),
                "process/batch_list");
        op("batch", (c, p) -> bean(null, row(batch(p.get("id")))), "process/get_batch");
        op("batch", this::updateBatch, "process/update_batch", "process/pause_batch", "process/stop_batch");
        op("batch", done, "process/launch_batch_date");
        op("pipeline", (c, p) -> list(state.pipelines.values().stream().map(this::row).collect(Collectors.toList()), "Id:id:Number",
                "Version:version", "Type:type", "Current:current", "Deprecated:deprecated", "Recipes:recipes:Number"), "maintenance/pipeline_list");
        op("pipeline", done, "admin/import_esorex_recipes", "admin/patch_esorex_recipes");
        op("pipeline", this::compareRecipes, "admin/compare_esorex_recipes");
        op("executableRecipe", (c, p) -> list(state.executables.values().stream().map(this::row).collect(Collectors.toList()),
                "Id:id:Number", "Name:name", "Pipeline:pipeline", "User:user", "Scripts:scripts"), "maintenance/executable_list");
        op("executableRecipe", done, "admin/import_executable_recipes");
        op("executableRecipe", this::executable, "admin/get_executable_code", "admin/get_executable_archives", "admin/update_executable_code",
                "admin/rename_executable_recipe", "admin/update_executable_pipeline");
        op("user", (c, p) -> list(state.users.values().stream().map(this::row).collect(Collectors.toList()), "Id:id:Number", "Login:login",
                "Ident:ident", "Email:email", "Display:display", "Role:role", "Restricted:restricted", "Deleted:deleted",
                "Last login:last_login:Date"), "user/user_list");
        op("user", this::updateUsers, "user/update_user", "user/update_user_password");
        op("user", (c, p) -> bean(String.valueOf(login(p.get("login")).getId()), null), "user/get_user_id");
        op("user", (c, p) -> list(state.workspacesOf(user(p.get("id"))).stream().map(w -> Map.of("id", String.valueOf(w.getId()),
                "name", w.getName())).collect(Collectors.toList()), "Id:id:Number", "Name:name"), "user/user_workspace_list");
        op("user", this::generateKey, "user/generate_user_key");
        op("userKey", (c, p) -> list(state.userKeys.values().stream().map(this::row).collect(Collectors.toList()), "Id:id:Number",
                "User:user", "Alias:alias", "Type:type", "Date:date:Date", "Hashed:hashed"), "user/user_key_list");
        op("userKey", (c, p) -> {
            UserKey k = key(first(p, "id", "user_key_id"));
            k.setKey(State.md5Hex(k.getKey() + state.clientSalt));
            k.setExpirationDate(new Date(System.currentTimeMillis() + 365L * 86400000L));
            return bean(k.getKey(), row(k));
        }, "user/user_key_hash");
        op("requestUser", (c, p) -> list(state.requests.stream().map(r -> Map.of("id", String.valueOf(r.getId()), "email", r.getEmail(),
                "ident", String.valueOf(r.getIdent()), "date", DAY.format(r.getRequestDate()))).collect(Collectors.toList()),
                "Id:id:Number", "Email:email", "Ident:ident", "Date:date:Date"), "user/request_user_list");
        op("requestUser", this::createRequested, "user/create_requested_user");
        op("accessRights", (c, p) -> list(state.sessions.entrySet().stream().map(e -> row(e.getKey(), e.getValue())).collect(Collectors.toList()),
                "Id:id:Number", "Login:login", "Role:role", "Session:session"), "user/session_list");
        op("accessRights", (c, p) -> bean(null, state.sessions.entrySet().stream().filter(e -> sid(e.getKey()).equals(p.get("id")))
                .map(e -> row(e.getKey(), e.getValue())).findFirst().orElseThrow(() -> new State.Fail(404, "no session " + p.get("id")))),
                "user/get_session");
        op("accessRights", (c, p) -> list(state.users.values().stream().filter(u -> u.getLastLoginDate() != null).map(this::loginRow)
                .collect(Collectors.toList()), "Login:login", "Role:role", "Date:date:Date", "Open sessions:sessions:Number"),
                "user/session_log_list");
        op("accessRights", this::sessionsStats, "user/sessions_stats");
        op("preset", (c, p) -> list(state.presets.values().stream().map(this::row).collect(Collectors.toList()), "Id:id:Number",
                "Name:name", "Recipe:recipe", "Default:default"), "maintenance/preset_list");
        op("preset", this::preset, "maintenance/get_preset", "maintenance/update_preset", "maintenance/delete_preset");
        op("workflow", (c, p) -> list(state.workflows.values().stream().map(this::row).collect(Collectors.toList()), "Id:id:Number",
                "Name:name", "Type:type", "Pipeline:pipeline", "Steps:steps"), "maintenance/workflow_list");
        op("workflow", this::workflow, "maintenance/get_workflow", "maintenance/copy_workflow", "maintenance/insert_workflow_step",
                "maintenance/delete_workflow_step");
        op("dataStatistics", (c, p) -> list(new ArrayList<>(stats().values()), "Date:date:Date", "Files:files:Number",
                "Processes:processes:Number"), "maintenance/stat_list");
        op("dataStatistics", (c, p) -> bean(null, Optional.ofNullable(stats().get(p.get("date")))
                .orElseThrow(() -> new State.Fail(404, "no stats for " + p.get("date")))), "maintenance/get_stat");
        op("devAction", this::sessionThread, "maintenance/test_session_thread");
        op(null, this::hello, "hello/");
        op(null, this::runProcess, "process/");
        op(null, this::cleanup, "process/cleanup/");
    }

    // ------------------------------------------------------------------ answers

    static SimpleBean bean(String string, Map<String, ?> map) {
        SimpleBean b = map == null ? new SimpleBean() : UserHandler.bean(map);
        b.setString(string);
        return b;
    }

    /** A category list: the column definitions "Label:key[:Type]" and the rows. */
    private static SimpleBean list(List<Map<String, String>> rows, String... columns) {
        SimpleBean b = new SimpleBean();
        b.setList(columns);
        b.setMapList(rows);
        return b;
    }

    private static Map<String, String> map(Object... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1] instanceof Date ? DAY.format(kv[i + 1]) : String.valueOf(kv[i + 1]));
        }
        return m;
    }

    private static String first(Map<String, String> p, String... names) {
        return Arrays.stream(names).map(p::get).filter(v -> v != null && !v.isBlank()).findFirst().orElse(null);
    }

    private static boolean exec(Map<String, String> p) {
        return !"false".equals(p.get("exec"));
    }

    /** Records the run, which would take place on the server or the grid, and answers it as done. */
    private SimpleBean done(SphereServer.Call c, Map<String, String> p) {
        String what = c.name + " " + new TreeMap<>(p);
        String status = exec(p) ? "done" : "simulation";
        state.journal.add(DAY.format(new Date()) + " " + (c.user == null ? "-" : c.user.getLogin()) + " " + status + ": " + what);
        return bean(what + ": " + status, map("status", status, "progression_log", state.journal.size()));
    }

    private SimpleBean queryLog(SphereServer.Call c, Map<String, String> p) {
        Pattern re = Pattern.compile(p.get("regexp") == null || p.get("regexp").isBlank() ? ".*" : ".*(" + p.get("regexp") + ").*");
        List<String> lines = state.journal.stream().filter(l -> re.matcher(l).matches()).collect(Collectors.toList());
        int n = p.get("nb_lines") == null || p.get("nb_lines").isBlank() ? 100 : Integer.parseInt(p.get("nb_lines"));
        return bean(String.join("\n", lines.subList(Math.max(0, lines.size() - n), lines.size())), null);
    }

    /** The progression logs are the recorded runs, numbered from 1. */
    private SimpleBean progressions(SphereServer.Call c, Map<String, String> p) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (int i = 0; i < state.journal.size(); i++) {
            rows.add(map("number", i + 1, "log", state.journal.get(i)));
        }
        return list(rows, "Number:number:Number", "Log:log");
    }

    private SimpleBean progression(SphereServer.Call c, Map<String, String> p) {
        String n = first(p, "number");
        List<String> lines = state.journal.stream().filter(l -> p.get("logfilename") == null || l.contains(p.get("logfilename")))
                .collect(Collectors.toList());
        if (n != null) {
            int i = Integer.parseInt(n);
            if (i < 1 || i > state.journal.size()) {
                throw new State.Fail(404, "no progression log " + n);
            }
            lines = List.of(state.journal.get(i - 1));
        }
        return bean(String.join("\n", lines), null);
    }

    // ------------------------------------------------------------------ rows

    private Map<String, String> row(State.BatchRun b) {
        Workflow w = state.workflows.get(b.workflowId());
        return map("id", b.id(), "workflow", w == null ? b.workflowId() : w.getName(), "user", state.user(b.userId()).getLogin(),
                "status", b.status(), "processes", state.processes.values().stream().filter(p -> Objects.equals(p.batchId(), b.id())).count());
    }

    private Map<String, String> row(Pipeline p) {
        return map("id", p.getId(), "version", p.getVersion(), "type", p.getType(), "current", p.getIsCurrentVersion(),
                "deprecated", p.getDeprecated(), "recipes", state.recipes.values().stream().filter(r -> p.equals(r.getPipelineId())).count());
    }

    private Map<String, String> row(Executable x) {
        Recipe r = recipeOf(x);
        return map("id", x.getId(), "name", x.getName(), "pipeline", r.getPipelineId().getVersion(), "user",
                x.getUserId() == null ? null : x.getUserId().getLogin(), "scripts", String.join(",", new TreeMap<>(r.getScriptCodes()).keySet()));
    }

    private Map<String, String> row(User u) {
        return map("id", u.getId(), "login", u.getLogin(), "ident", u.getIdent(), "email", u.getEmail(), "display", u.getDisplay(),
                "role", u.getRole(), "restricted", u.getRestricted(), "deleted", u.getDeleted(), "last_login", u.getLastLoginDate());
    }

    private Map<String, String> row(UserKey k) {
        return map("id", k.getId(), "user", k.getUserId().getLogin(), "alias", k.getAlias(), "type", k.getType(), "date", k.getDate(),
                "hashed", k.getExpirationDate() != null);
    }

    private static String sid(String session) {
        return Integer.toUnsignedString(session.hashCode());
    }

    private Map<String, String> row(String session, User u) {
        return map("id", sid(session), "login", u.getLogin(), "role", u.getRole(), "session", session);
    }

    private Map<String, String> loginRow(User u) {
        return map("login", u.getLogin(), "role", u.getRole(), "date", u.getLastLoginDate(),
                "sessions", state.sessions.values().stream().filter(u::equals).count());
    }

    private Map<String, String> row(Preset p) {
        return map("id", p.getId(), "name", p.getName(), "recipe", p.getRecipeId().getName(), "default", p.getIsDefault());
    }

    private Map<String, String> row(Workflow w) {
        return map("id", w.getId(), "name", w.getName(), "type", w.getType(), "pipeline", w.getPipelineId().getVersion(), "steps",
                w.getWorkflowRecipeCollection().stream().sorted((a, b) -> a.getStep() - b.getStep())
                        .map(s -> s.getStep() + ":" + s.getRecipeId().getName()).collect(Collectors.joining(", ")));
    }

    /** Files and processes by day. */
    private Map<String, Map<String, String>> stats() {
        Map<String, Map<String, String>> out = new TreeMap<>();
        state.files.values().forEach(f -> out.computeIfAbsent(DAY.format(f.date()), d -> map("date", d, "files", 0, "processes", 0))
                .merge("files", "1", (a, b) -> String.valueOf(Integer.parseInt(a) + 1)));
        state.processes.values().forEach(p -> state.files.values().stream().filter(f -> p.inputs().contains(f.id())).findFirst()
                .ifPresent(f -> out.get(DAY.format(f.date())).merge("processes", "1", (a, b) -> String.valueOf(Integer.parseInt(a) + 1))));
        return out;
    }

    // ------------------------------------------------------------------ lookups

    private static int id(String id) {
        if (id == null || !id.trim().matches("\\d+")) {
            throw new State.Fail(400, "java.lang.NumberFormatException: id \"" + id + "\"");
        }
        return Integer.parseInt(id.trim());
    }

    private static <T> T found(Map<Integer, T> m, String id, String what) {
        T t = m.get(id(id));
        if (t == null) {
            throw new State.Fail(404, "javax.persistence.EntityNotFoundException: " + what + " " + id + " not found");
        }
        return t;
    }

    private User user(String id) {
        return found(state.users, id, "user");
    }

    private User login(String login) {
        User u = state.userByLogin(login);
        if (u == null) {
            throw new State.Fail(404, "javax.persistence.EntityNotFoundException: user " + login + " not found");
        }
        return u;
    }

    private UserKey key(String id) {
        return found(state.userKeys, id, "user key");
    }

    private State.BatchRun batch(String id) {
        return found(state.batches, id, "batch");
    }

    private Recipe recipeOf(Executable x) {
        return state.recipes.values().stream().filter(r -> x.equals(r.getExecutableId())).findFirst()
                .orElseThrow(() -> new State.Fail(404, "no recipe for executable " + x.getId()));
    }

    /** The md5 of the password from the salted hash the client sends (as at login). */
    private String unsalt(String hex) {
        BigInteger md5 = State.signed(hex).subtract(State.signed(State.md5Hex(state.clientSalt)));
        return String.format("%032x", md5.and(BigInteger.ONE.shiftLeft(128).subtract(BigInteger.ONE)));
    }

    // ------------------------------------------------------------------ updates

    private SimpleBean updateUsers(SphereServer.Call c, Map<String, String> p) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (String id : String.valueOf(p.get("id")).split("\\s*,\\s*")) {
            User u = user(id);
            if (c.name.equals("update_user_password")) {
                if (p.get("password") == null || !p.get("password").equals(p.get("verification"))) {
                    throw new State.Fail(400, "the password and its verification differ");
                }
                u.setPassword(unsalt(p.get("password")));
            } else {
                set(p.get("login"), u::setLogin);
                set(p.get("ident"), u::setIdent);
                set(p.get("email"), u::setEmail);
                set(p.get("display"), u::setDisplay);
                set(p.get("role"), u::setRole);
                set(p.get("restricted"), u::setRestricted);
                set(p.get("deleted"), u::setDeleted);
            }
            rows.add(row(u));
        }
        SimpleBean b = bean(rows.size() + " user(s) updated", null);
        b.setMapList(rows);
        return b;
    }

    private static void set(String value, java.util.function.Consumer<String> setter) {
        if (value != null && !value.isBlank()) {
            setter.accept(value);
        }
    }

    private SimpleBean generateKey(SphereServer.Call c, Map<String, String> p) {
        UserKey k = new UserKey();
        k.setId(state.newId());
        k.setUserId(user(first(p, "id", "user_id")));
        k.setAlias(p.get("alias"));
        k.setType(p.getOrDefault("type", "public"));
        k.setKey(UUID.randomUUID().toString());
        k.setDate(new Date());
        state.userKeys.put(k.getId(), k);
        return bean(k.getKey(), row(k));
    }

    private SimpleBean createRequested(SphereServer.Call c, Map<String, String> p) {
        String id = first(p, "id", "request_user_id");
        RequestUser r = state.requests.stream().filter(x -> x.getId() == id(id)).findFirst()
                .orElseThrow(() -> new State.Fail(404, "javax.persistence.EntityNotFoundException: request user " + id + " not found"));
        if (state.userByLogin(r.getEmail()) != null) {
            throw new State.Fail(409, "user " + r.getEmail() + " already exists");
        }
        User u = new User();
        u.setId(state.newId());
        u.setLogin(r.getEmail());
        u.setEmail(r.getEmail());
        u.setIdent(r.getIdent());
        u.setDisplay(r.getIdent());
        u.setPassword(unsalt(r.getPassword()));
        u.setRole(first(p, "role") == null ? "user" : p.get("role"));
        u.setRestricted(first(p, "restricted") == null ? "true" : p.get("restricted"));
        u.setDeleted("false");
        u.setCreationDate(new Date());
        state.users.put(u.getId(), u);
        state.requests.remove(r);
        return bean("user " + u.getLogin() + " created", row(u));
    }

    private SimpleBean sessionsStats(SphereServer.Call c, Map<String, String> p) {
        String date = p.getOrDefault("date", "");
        List<String> roles = p.get("user_role") == null || p.get("user_role").isBlank() ? null : List.of(p.get("user_role").split("\\s*,\\s*"));
        List<String> ids = p.get("user_id") == null || p.get("user_id").isBlank() ? null : List.of(p.get("user_id").split("\\s*,\\s*"));
        Map<String, Long> byRole = state.users.values().stream().filter(u -> u.getLastLoginDate() != null
                && DAY.format(u.getLastLoginDate()).startsWith(date) && (roles == null || roles.contains(u.getRole()))
                && (ids == null || ids.contains(String.valueOf(u.getId())))).collect(Collectors.groupingBy(User::getRole, TreeMap::new, Collectors.counting()));
        return bean("users logged in " + (date.isEmpty() ? "at any date" : date) + ": " + byRole.values().stream().mapToLong(Long::longValue).sum(), byRole);
    }

    private SimpleBean preset(SphereServer.Call c, Map<String, String> p) {
        Preset preset = found(state.presets, p.get("id"), "preset");
        if (c.name.equals("delete_preset")) {
            state.presets.remove(preset.getId());
            preset.getRecipeId().getPresetCollection().remove(preset);
            return bean("preset " + preset.getId() + " deleted", row(preset));
        }
        if (c.name.equals("update_preset")) {
            set(p.get("name"), preset::setName);
            if ("true".equals(p.get("default"))) {
                preset.getRecipeId().getPresetCollection().forEach(x -> x.setIsDefault("false"));
            }
            set(p.get("default"), preset::setIsDefault);
        }
        return bean(null, row(preset));
    }

    private SimpleBean workflow(SphereServer.Call c, Map<String, String> p) {
        if (c.name.equals("copy_workflow")) {
            Workflow w = state.workflows.values().stream().filter(x -> x.getName().equals(p.get("name"))
                    && (first(p, "pipeline") == null || x.getPipelineId().getVersion().equals(p.get("pipeline")))).findFirst()
                    .orElseThrow(() -> new State.Fail(404, "no workflow " + p.get("name") + " in pipeline " + p.get("pipeline")));
            if (first(p, "new_name") == null || state.workflows.values().stream().anyMatch(x -> x.getName().equals(p.get("new_name"))
                    && x.getPipelineId().equals(w.getPipelineId()))) {
                throw new State.Fail(409, "workflow name \"" + p.get("new_name") + "\" missing or already used");
            }
            Workflow copy = new Workflow();
            copy.setId(state.newId());
            copy.setName(p.get("new_name"));
            copy.setType(w.getType());
            copy.setMultiplepass(w.getMultiplepass());
            copy.setPipelineId(w.getPipelineId());
            copy.setWorkflowRecipeCollection(new ArrayList<>());
            w.getWorkflowRecipeCollection().forEach(s -> step(copy, s.getStep(), s.getRecipeId()));
            state.workflows.put(copy.getId(), copy);
            return bean("workflow " + copy.getId() + " created", row(copy));
        }
        Workflow w = found(state.workflows, p.get("id"), "workflow");
        if (c.name.equals("get_workflow")) {
            return bean(null, row(w));
        }
        short step = (short) id(p.get("step"));
        Collection<WorkflowRecipe> steps = w.getWorkflowRecipeCollection();
        String recipe = first(p, "recipe_id");
        boolean exec = exec(p) && p.get("exec") != null;
        if (c.name.equals("insert_workflow_step")) {
            Recipe r = state.recipe(id(recipe));
            if (exec) {
                if ("true".equals(p.get("step_down"))) {
                    steps.stream().filter(s -> s.getStep() >= step).forEach(s -> s.setStep((short) (s.getStep() + 1)));
                }
                step(w, step, r);
            }
            return bean((exec ? "inserted " : "simulation: would insert ") + r.getName() + " at step " + step, row(w));
        }
        List<WorkflowRecipe> gone = steps.stream().filter(s -> s.getStep() == step && (recipe == null
                || String.valueOf(s.getRecipeId().getId()).equals(recipe))).collect(Collectors.toList());
        if (gone.isEmpty()) {
            throw new State.Fail(404, "no step " + step + (recipe == null ? "" : " with recipe " + recipe) + " in workflow " + w.getId());
        }
        if (exec) {
            steps.removeAll(gone);
            gone.forEach(s -> s.getRecipeId().getWorkflowRecipeCollection().remove(s));
            if ("true".equals(p.get("step_up")) && steps.stream().noneMatch(s -> s.getStep() == step)) {
                steps.stream().filter(s -> s.getStep() > step).forEach(s -> s.setStep((short) (s.getStep() - 1)));
            }
        }
        return bean((exec ? "deleted " : "simulation: would delete ") + gone.size() + " recipe(s) of step " + step, row(w));
    }

    private void step(Workflow w, short step, Recipe r) {
        WorkflowRecipe wr = new WorkflowRecipe();
        wr.setId(state.newId());
        wr.setStep(step);
        wr.setWorkflowId(w);
        wr.setRecipeId(r);
        w.getWorkflowRecipeCollection().add(wr);
        r.getWorkflowRecipeCollection().add(wr);
    }

    private SimpleBean updateProcess(SphereServer.Call c, Map<String, String> p) {
        State.Proc x = found(state.processes, p.get("process_id"), "process");
        State.Proc y = new State.Proc(x.id(), x.recipeId(), first(p, "user_id") == null ? x.userId() : user(p.get("user_id")).getId(),
                x.batchId(), p.getOrDefault("process_status", "").isBlank() ? x.status() : p.get("process_status"),
                p.getOrDefault("validation_status", "").isBlank() ? x.validation() : p.get("validation_status"), x.workspaces(), x.inputs(), x.outputs());
        state.processes.put(y.id(), y);
        return bean("process " + y.id() + " updated", map("id", y.id(), "user_id", y.userId(), "status", y.status(), "validation_status", y.validation()));
    }

    private SimpleBean updateBatch(SphereServer.Call c, Map<String, String> p) {
        State.BatchRun b = batch(p.get("id"));
        List<State.BatchRun> serie = "true".equals(p.get("batch_serie"))
                ? state.batches.values().stream().filter(x -> x.workflowId() == b.workflowId()).collect(Collectors.toList()) : List.of(b);
        boolean exec = c.name.equals("update_batch") || exec(p) && p.get("exec") != null;
        for (State.BatchRun x : serie) {
            String status = c.name.equals("pause_batch") ? "paused" : c.name.equals("stop_batch") ? "stopped"
                    : first(p, "status") != null ? p.get("status") : x.status();
            if (exec) {
                state.batches.put(x.id(), new State.BatchRun(x.id(), x.workflowId(), first(p, "user_id") == null ? x.userId()
                        : user(p.get("user_id")).getId(), status));
            }
        }
        return bean((exec ? "" : "simulation: ") + c.name + " of " + serie.size() + " batch(es)", row(state.batches.get(b.id())));
    }

    private SimpleBean compareRecipes(SphereServer.Call c, Map<String, String> p) {
        Function<String, List<String>> names = v -> state.recipes.values().stream().filter(r -> r.getPipelineId().getVersion().equals(v))
                .map(Recipe::getName).sorted().collect(Collectors.toList());
        List<String> a = names.apply(p.get("version"));
        List<String> b = names.apply(p.get("compare_to"));
        return bean(null, map("only_in_" + p.get("version"), a.stream().filter(n -> !b.contains(n)).collect(Collectors.joining(",")),
                "only_in_" + p.get("compare_to"), b.stream().filter(n -> !a.contains(n)).collect(Collectors.joining(",")),
                "in_both", a.stream().filter(b::contains).collect(Collectors.joining(","))));
    }

    /** The executable recipe actions; archives are the earlier main scripts, kept as "archive_N_<main script>". */
    private SimpleBean executable(SphereServer.Call c, Map<String, String> p) throws Exception {
        List<Recipe> rs = new ArrayList<>();
        for (String id : String.valueOf(p.get("id")).split("\\s*,\\s*")) {
            rs.add(recipeOf(found(state.executables, id, "executable recipe")));
        }
        Recipe r = rs.get(0);
        Map<String, ScriptCode> codes = r.getScriptCodes();
        List<String> archives = codes.keySet().stream().filter(k -> k.startsWith("archive_")).sorted().collect(Collectors.toList());
        switch (c.name) {
            case "get_executable_code":
                ScriptCode code = codes.get(first(p, "archive") == null ? State.MAIN_SCRIPT : p.get("archive"));
                if (code == null) {
                    throw new State.Fail(404, "no archive " + p.get("archive"));
                }
                return bean("base64::" + Base64.getEncoder().encodeToString(code.getContent().getBytes(StandardCharsets.UTF_8)), null);
            case "get_executable_archives":
                return bean(null, Map.of("archives", String.join(",", archives)));
            case "update_executable_code":
                if (first(p, "script") == null) {
                    throw new State.Fail(400, "no script given");
                }
                codes.put("archive_" + (archives.size() + 1) + "_" + State.MAIN_SCRIPT, codes.get(State.MAIN_SCRIPT));
                codes.put(State.MAIN_SCRIPT, new ScriptCode(new String(Base64.getDecoder().decode(p.get("script")), StandardCharsets.UTF_8)));
                state.modifiedPaths.add(state.path(r, State.MAIN_SCRIPT));
                return bean(state.path(r, State.MAIN_SCRIPT) + " updated", null);
            case "rename_executable_recipe":
                String name = first(p, "name");
                if (name == null || state.recipes.values().stream().anyMatch(x -> x.getName().equals(name) && x.getPipelineId().equals(r.getPipelineId()))) {
                    throw new State.Fail(409, "recipe name \"" + name + "\" missing or already used");
                }
                String mode = p.getOrDefault("code_replacement", "complete");
                List<String> files = codes.keySet().stream().filter(k -> mode.equals("complete") || mode.equals("minimal") && k.equals(State.MAIN_SCRIPT))
                        .collect(Collectors.toList());
                if (exec(p) && p.get("exec") != null) {
                    String old = r.getName();
                    files.forEach(k -> codes.put(k, new ScriptCode(codes.get(k).isSymbolicLink(), codes.get(k).getContent().replace(old, name))));
                    state.removedPaths.add(state.path(r, ProcessHandler.DEFINITION));
                    r.setName(name);
                    r.getExecutableId().setName(name);
                    r.setExecutableRecipe(null);
                    state.untrackedPaths.add(state.path(r, ProcessHandler.DEFINITION));
                    return bean("renamed to " + name + ", code replaced in " + files, row(r.getExecutableId()));
                }
                return bean("simulation: would rename " + r.getName() + " to " + name + ", replacing code in " + files, null);
            default:
                Pipeline to = state.pipelines.values().stream().filter(x -> x.getVersion().equals(p.get("pipeline"))).findFirst()
                        .orElseThrow(() -> new State.Fail(404, "no pipeline " + p.get("pipeline")));
                for (Recipe x : rs) {
                    x.setPipelineId(to);
                    x.setExecutableRecipe(null);
                }
                return bean(rs.size() + " executable recipe(s) moved to pipeline " + to.getVersion(), null);
        }
    }

    // ------------------------------------------------------------------ Debug tab

    /** Echoes the session as the server and its thread see it. */
    private SimpleBean sessionThread(SphereServer.Call c, Map<String, String> p) {
        String key = c.session == null ? "" : c.session.replaceFirst("-[^-]*$", "");
        return bean(null, map("client_name", p.get("client_name"), "server_session", c.session, "thread_session", c.session,
                "server_session_w/o_key", key, "thread_session_w/o_key", key));
    }

    /** The multipart hello: the bean is answered back with what was received, and a FITS file. */
    private Object hello(SphereServer.Call c, Map<String, String> p) throws Exception {
        List<byte[]> parts = new ArrayList<>();
        String body = new String(c.body, StandardCharsets.ISO_8859_1);
        String delimiter = body.substring(0, Math.max(0, body.indexOf("\r\n")));
        if (!delimiter.startsWith("--")) {
            throw new State.Fail(400, "a multipart/mixed body is expected");
        }
        for (String part : body.split(Pattern.quote(delimiter))) {
            int start = part.indexOf("\r\n\r\n");
            if (start >= 0) {
                parts.add(part.substring(start + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        MyBean in = (MyBean) SphereServer.context(MyBean.class).createUnmarshaller().unmarshal(new ByteArrayInputStream(parts.get(0)));
        MyBean out = new MyBean();
        out.setParam("hello " + in.getParam());
        out.setAttrib((parts.size() - 1) + " file(s) received, " + parts.stream().skip(1).mapToInt(b -> b.length).sum() + " bytes");
        State.DataFile f = state.files.values().stream().filter(x -> !x.raw()).findFirst().orElseThrow();
        return new SphereServer.Parts(out, Files.readAllBytes(Path.of(f.directory(), f.name())));
    }

    /** A local esorex run, recorded; its cleanup forgets it. */
    private ProcessRunnableBean runProcess(SphereServer.Call c, Map<String, String> p) {
        ProcessRunnableBean b = new ProcessRunnableBean();
        b.setId((long) state.newId());
        b.setName("esorex");
        b.setCommand(new String[] {"esorex", "--version"});
        b.setStatus(0);
        b.setEsorexUUID(UUID.randomUUID().toString());
        b.setOutput("recorded, not run: esorex --version");
        state.journal.add("process " + b.getEsorexUUID() + " " + b.getCommandLine());
        return b;
    }

    private SimpleBean cleanup(SphereServer.Call c, Map<String, String> p) {
        String uuid = c.params.get(0);
        if (!state.journal.removeIf(l -> l.startsWith("process " + uuid + " "))) {
            throw new State.Fail(404, "no process " + uuid);
        }
        state.journal.add("cleanup " + uuid);
        return bean("cleaned " + uuid, null);
    }
}
