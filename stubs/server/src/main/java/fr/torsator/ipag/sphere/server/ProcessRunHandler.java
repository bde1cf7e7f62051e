package fr.torsator.ipag.sphere.server;

import fr.torsator.ipag.sphere.jpa.entity.Instrument;
import fr.torsator.ipag.sphere.jpa.entity.Preset;
import fr.torsator.ipag.sphere.jpa.entity.Recipe;
import fr.torsator.ipag.sphere.jpa.entity.User;
import fr.torsator.ipag.sphere.jpa.entity.Workflow;
import fr.torsator.ipag.sphere.jpa.entity.WorkflowRecipe;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;
import fr.torsator.ipag.sphere.object.BrowseProcessBean;
import fr.torsator.ipag.sphere.object.ProcessBean;
import fr.torsator.ipag.sphere.object.RecipesBean;
import fr.torsator.ipag.sphere.object.SimpleBean;
import fr.torsator.ipag.sphere.server.State.DataFile;
import fr.torsator.ipag.sphere.server.State.Proc;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;
import nom.tam.util.ArrayFuncs;
import nom.tam.util.BufferedFile;

/**
 * Stand-in for the data centre's REST server: the /process endpoints of processes (browse,
 * detail, changes, logs, monitor plots, calendar and batches), of launching recipes and
 * workflows, of remote X programs and of the recipe manual. Launched processes are recorded as
 * done: their outputs are written at once (the mean of their input images).
 */
class ProcessRunHandler implements SphereServer.Handler {

    static final Set<String> NAMES = Set.of("browse_process", "browse_process_data", "detail_process_data", "update_process", "delete_process",
            "kill_process", "download_logs", "download_sof", "monitor_plot", "live_monitor_plot", "detail_recipe_data", "optimize_recipe_inputs",
            "execute_recipe", "execute_workflow", "launch_remote_x_app", "get_week_process", "get_month_process", "get_batch", "esorex");

    private final State state;
    private final DataHandler data;

    ProcessRunHandler(State state) {
        this.state = state;
        this.data = new DataHandler(state);
    }

    @Override
    public Object handle(SphereServer.Call c) throws Exception {
        User u = c.user;
        state.check(u, "process", "select");
        switch (c.name) {
            case "browse_process":
                return tree(c, c.read(BrowseProcessBean.class));
            case "browse_process_data":
                BrowseProcessBean in = c.read(BrowseProcessBean.class);
                return DataHandler.page(selected(c, in).stream().map(this::row).collect(Collectors.toList()), in.getSort(), in.getLimit(), in.getOffset());
            case "detail_process_data":
                return detail(u, proc(u, c.bean().getString()));
            case "update_process":
                return update(u, proc(u, c.params.get(0)), c.bean().getMap());
            case "delete_process":
                return delete(u, proc(u, c.params.get(0)));
            case "kill_process":
                Proc k = proc(u, c.params.get(0));
                owner(u, k, "update");
                // No job is stopped here. A started or prepared process only gets the status
                // "error", keeping its validation, and an end time of now. Any other status is
                // left unchanged, and the call still answers with the process id.
                if (Set.of("started", "prepared").contains(k.status())) {
                    put(k, "error", k.validation());
                    info(k).put("end_time", DataHandler.format(DataHandler.TIME, new Date()));
                }
                state.journal.add("kill process " + k.id() + " by " + u.getLogin());
                return DataHandler.bean(String.valueOf(k.id()), null);
            case "download_logs":
                SphereServer.Parts logs = new SphereServer.Parts(DataHandler.bean(null, null, new ArrayList<>()));
                for (String id : c.params.get(0).split(",")) {
                    Proc p = proc(u, id);
                    ((SimpleBean) logs.get(0)).getList().add("process_" + p.id() + ".log");
                    logs.add(info(p).get("log").getBytes());
                }
                return logs;
            case "download_sof":
                return sof(u, proc(u, c.params.get(0)));
            case "monitor_plot":
                return new SphereServer.Parts(plot(proc(u, c.bean().getString())));
            case "live_monitor_plot":
                Proc live = proc(u, c.bean().getString());
                state.check(u, "processMonitor", "select");
                state.journal.add("live monitor of process " + live.id());
                return DataHandler.bean(String.valueOf(live.id()), null);
            case "detail_recipe_data":
                return recipeDetail(u, c.bean().getMap());
            case "optimize_recipe_inputs":
                return optimize(c, c.bean().getMapList());
            case "execute_recipe":
                state.check(u, "process", "insert");
                return DataHandler.bean(String.valueOf(execute(c, c.bean().getMapList(), null, null).id()), null);
            case "execute_workflow":
                return workflow(c, c.bean().getMapList().get(0));
            case "launch_remote_x_app":
                Map<String, String> x = c.bean().getMap();
                String display = x.get("display");
                state.journal.add("remote X for " + u.getLogin() + " on " + display + ": " + x.get("command"));
                // Nothing is launched. The call only writes a line to the journal and checks the
                // display against a host:number[.screen] form. For example, "node-1:0.0" answers
                // ok, while "node-1" or a missing display answers error.
                return display == null || !display.matches("[\\w.\\-]*:\\d+(\\.\\d+)?")
                        ? DataHandler.bean(null, Map.of("status", "error", "errors", "invalid display " + display))
                        : DataHandler.bean(null, Map.of("status", "ok", "errors", ""));
            case "get_week_process":
            case "get_month_process":
                return calendar(u, c.params, c.name.equals("get_week_process") ? Calendar.WEEK_OF_YEAR : Calendar.MONTH);
            case "get_batch":
                if (c.params.isEmpty()) {
                    // the Admin tab's "Get batch": the batch as rows
                    ProcessBean.Batch b = batch(u, c.bean().getEntry("id"));
                    SimpleBean out = DataHandler.rows(b.getLstProcess().stream().map(p -> row(state.processes.get(p.getId().intValue())))
                            .collect(Collectors.toList()), b.getLog());
                    out.setMap(Map.of("id", String.valueOf(b.getId()), "workflow_id", String.valueOf(b.getWorkflowId()), "status", b.getStatus()));
                    return out;
                }
                return batch(u, c.params.get(0));
            case "esorex":
                return c.params.get(0).equals("recipes_db") ? manual() : manual(c.params.get(1), c.params.get(2));
            default:
                throw new State.Fail(404, "no resource /process/" + c.name);
        }
    }

    // ------------------------------------------------------------------ processes

    Map<String, String> info(Proc p) {
        return state.procInfo.computeIfAbsent(p.id(), k -> {
            Map<String, String> m = new LinkedHashMap<>();
            // When no start time has been recorded, one is made up from the id: now minus (id mod
            // 24) hours. Process 30 thus seems to have started 6 hours before its first lookup. A
            // process that is not "started" also gets an end time 90 seconds after that start.
            Date start = new Date(System.currentTimeMillis() - 3600 * 1000L * (p.id() % 24));
            m.put("start_time", DataHandler.format(DataHandler.TIME, start));
            m.put("end_time", p.status().equals("started") ? null : DataHandler.format(DataHandler.TIME, new Date(start.getTime() + 90000)));
            m.put("reference", "");
            m.put("need_validation", String.valueOf(!p.validation().equals("no_need")));
            m.put("uuid", UUID.nameUUIDFromBytes(("process" + p.id()).getBytes()).toString());
            m.put("launcher", p.batchId() == null ? "user" : "workflow");
            m.put("grid_node", p.status().equals("started") ? "grid-node-1" : "local"); // runs recorded as done are local; kill is for grid ones
            m.put("log", "esorex " + recipe(p).getName() + " process_" + p.id() + ".sof\n");
            m.put("parameters", "");
            return m;
        });
    }

    Recipe recipe(Proc p) {
        return state.recipes.get(p.recipeId());
    }

    List<Proc> visible(User u) {
        return state.processes.values().stream().filter(p -> sees(u, p)).collect(Collectors.toList());
    }

    boolean sees(User u, Proc p) {
        return p.userId() == u.getId() || state.can(u.getRole(), "process", "selectAll")
                || state.workspacesOf(u).stream().anyMatch(w -> p.workspaces().contains(w.getId()));
    }

    Proc proc(User u, String id) {
        Proc p = id == null || !id.trim().matches("\\d+") ? null : state.processes.get(Integer.valueOf(id.trim()));
        if (p == null || !sees(u, p)) {
            throw new State.Fail(404, "javax.persistence.EntityNotFoundException: 404 process " + id + " not found");
        }
        return p;
    }

    /** A process changes only by its launcher or with the right on all processes. */
    void owner(User u, Proc p, String right) {
        state.check(u, "process", right);
        if (p.userId() != u.getId()) {
            state.check(u, "process", right + "All");
        }
    }

    Proc put(Proc p, String status, String validation) {
        Proc q = new Proc(p.id(), p.recipeId(), p.userId(), p.batchId(), status, validation, p.workspaces(), p.inputs(), p.outputs());
        state.processes.put(q.id(), q);
        return q;
    }

    /** Date of the first input's observation. */
    Date obs(Proc p) {
        return p.inputs().isEmpty() ? null : data.obsDate(state.files.get(p.inputs().get(0)));
    }

    Date start(Proc p) {
        try {
            return new SimpleDateFormat(DataHandler.TIME).parse(info(p).get("start_time"));
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    List<String[]> dim(SphereServer.Call c, String type, Proc p) {
        Recipe r = recipe(p);
        Instrument i = r.getInstrumentId();
        User owner = state.users.get(p.userId());
        Date obs = obs(p);
        switch (type) {
            case "INSTRUMENT":
                return DataHandler.one(DataHandler.v(i.getId(), i.getName()));
            case "PROCESS_DATE_YEAR_MONTH":
                return DataHandler.one(DataHandler.v(null, DataHandler.format("yyyy-MM", start(p))));
            case "PROCESS_DATE":
                return DataHandler.one(DataHandler.v(null, DataHandler.format(DataHandler.DAY, start(p))));
            case "PROCESS_STATUS":
                return DataHandler.one(DataHandler.v(null, p.status()));
            case "PROCESS_VALIDATION_STATUS":
                return DataHandler.one(DataHandler.v(null, p.validation()));
            case "RECIPE":
            case "RECIPE_NAME":
                return DataHandler.one(DataHandler.v(r.getId(), r.getName()));
            case "PIPELINE_VERSION":
            case "DATA_PIPELINE_VERSION":
                return DataHandler.one(DataHandler.v(r.getPipelineId().getId(), r.getPipelineId().getVersion()));
            case "WORKFLOW":
                return p.batchId() == null ? List.of() : DataHandler.one(DataHandler.v(state.batches.get(p.batchId()).workflowId(),
                        state.workflows.get(state.batches.get(p.batchId()).workflowId()).getName()));
            case "BATCH_ID":
                return p.batchId() == null ? List.of() : DataHandler.one(DataHandler.v(p.batchId(), p.batchId()));
            case "USER":
            case "USER_EMAIL":
                return DataHandler.one(DataHandler.v(owner.getId(), type.equals("USER") ? owner.getLabel() : owner.getLogin()));
            case "PROCESS_ID":
            case "ID":
                return DataHandler.one(DataHandler.v(p.id(), p.id()));
            case "STANDARD":
                return DataHandler.one(DataHandler.v(null, "true".equals(info(p).get("standard")) ? "Standard" : "Iteration"));
            case "PRESET":
                Preset preset = info(p).get("preset_id") == null ? null : state.presets.get(Integer.valueOf(info(p).get("preset_id")));
                return preset == null ? List.of() : DataHandler.one(DataHandler.v(preset.getId(), preset.getName()));
            case "LAUNCHER":
                return DataHandler.one(DataHandler.v(null, info(p).get("launcher")));
            case "RUN_SERVER":
                return DataHandler.one(DataHandler.v(null, info(p).get("grid_node")));
            case "OBS_NIGHT_DATE":
                return obs == null ? List.of() : DataHandler.one(DataHandler.v(null, DataHandler.format(DataHandler.DAY, DataHandler.night(obs))));
            case "OBS_NIGHT_DATE_YEAR_MONTH":
                return obs == null ? List.of() : DataHandler.one(DataHandler.v(null, DataHandler.format("yyyy-MM", DataHandler.night(obs))));
            case "OBSERVATION_DATE":
                return obs == null ? List.of() : DataHandler.one(DataHandler.v(null, DataHandler.format(DataHandler.TIME, obs)));
            case "WORKSPACE":
                return p.workspaces().stream().map(state.workspaces::get).filter(Objects::nonNull).map(w -> DataHandler.v(w.getId(), w.getName()))
                        .collect(Collectors.toList());
            case "CURRENT_WORKSPACE":
                Workspace w = c.workspace == null || c.workspace.isBlank() ? null : state.workspaces.get(Integer.valueOf(c.workspace.trim()));
                return w != null && p.workspaces().contains(w.getId()) ? DataHandler.one(DataHandler.v(w.getId(), w.getName())) : List.of();
            case "DATA_FILE_ID":
                return files(p).stream().map(f -> DataHandler.v(f.id(), f.id())).collect(Collectors.toList());
            case "DATA_FRAME_TYPE":
                return files(p).stream().map(f -> DataHandler.v(state.frameTypes.indexOf(f.frameType()) + 1, f.frameType())).collect(Collectors.toList());
            default:
                // the other filters read the inputs' data columns
                return p.inputs().stream().map(state.files::get).filter(Objects::nonNull).flatMap(f -> data.dim(c, type, f).stream())
                        .collect(Collectors.toList());
        }
    }

    List<DataFile> files(Proc p) {
        List<Integer> ids = new ArrayList<>(p.inputs());
        ids.addAll(p.outputs());
        return ids.stream().map(state.files::get).filter(Objects::nonNull).collect(Collectors.toList());
    }

    /** Processes at the path of the request's levels, after its filters (reprocessed ones left out, only those awaiting validation...). */
    List<Proc> selected(SphereServer.Call c, BrowseProcessBean in) {
        List<String> types = new ArrayList<>(in.getTreeType() == null ? List.of() : in.getTreeType());
        List<String> filters = new ArrayList<>(in.getTreeFilters() == null ? List.of() : in.getTreeFilters());
        types.stream().filter(t -> t.startsWith("FILTER_") || t.startsWith("SWITCH_")).forEach(filters::add);
        types.removeIf(t -> t.startsWith("FILTER_") || t.startsWith("SWITCH_"));
        return DataHandler.select(visible(c.user), types, DataHandler.segments(in.getExplorePath()), (t, p) -> dim(c, t, p)).stream()
                .filter(p -> !filters.contains("FILTER_PROCESS_EXCLUDE_REPROCESSED")
                        || state.procInfo.values().stream().noneMatch(m -> String.valueOf(p.id()).equals(m.get("parent_process_id"))))
                .filter(p -> !filters.contains("FILTER_PROCESS_NEED_VALIDATION") || p.validation().equals("to_validate"))
                .filter(p -> !filters.contains("FILTER_PIPELINE_CURRENT_VERSION") || "true".equals(recipe(p).getPipelineId().getIsCurrentVersion()))
                .sorted(Comparator.comparing(Proc::id).reversed()).collect(Collectors.toList());
    }

    private BrowseProcessBean tree(SphereServer.Call c, BrowseProcessBean in) {
        List<String> types = new ArrayList<>(in.getTreeType());
        types.removeIf(t -> t.startsWith("FILTER_") || t.startsWith("SWITCH_"));
        List<BrowseProcessBean.Item> items = new ArrayList<>();
        for (Object[] x : DataHandler.level(selected(c, in), types, DataHandler.segments(in.getExplorePath()).size(), (t, p) -> dim(c, t, p),
                "process")) {
            BrowseProcessBean.Item i = new BrowseProcessBean.Item();
            i.setId((Long) x[0]);
            i.setValue((String) x[1]);
            i.setLeaf((Boolean) x[2]);
            items.add(i);
        }
        BrowseProcessBean out = new BrowseProcessBean();
        out.setItemsList(items.isEmpty() ? null : items);
        return out;
    }

    /** One line of the process table. */
    Map<String, String> row(Proc p) {
        Recipe r = recipe(p);
        User owner = state.users.get(p.userId());
        Date obs = obs(p);
        Map<String, String> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(p.id()));
        m.put("batch_id", p.batchId() == null ? null : String.valueOf(p.batchId()));
        m.put("start_time", info(p).get("start_time"));
        m.put("end_time", info(p).get("end_time"));
        m.put("observation_date", DataHandler.format(DataHandler.TIME, obs));
        m.put("observation_night", obs == null ? null : DataHandler.format(DataHandler.DAY, DataHandler.night(obs)));
        m.put("recipe_name", r.getName());
        m.put("pipeline_version", r.getPipelineId().getVersion());
        m.put("workflow_name", p.batchId() == null ? null : state.workflows.get(state.batches.get(p.batchId()).workflowId()).getName());
        m.put("user_display", owner.getLabel());
        m.put("user_email", owner.getLogin());
        m.put("user_login", owner.getLogin());
        m.put("status", p.status());
        m.put("reference", info(p).get("reference"));
        m.put("validation_status", p.validation());
        m.put("is_standard", String.valueOf("true".equals(info(p).get("standard"))));
        m.put("output_status", p.outputs().isEmpty() ? "none" : "full");
        m.put("waiting_producer_validation", String.valueOf(producers(p).stream().anyMatch(x -> x.validation().equals("to_validate"))));
        return m;
    }

    /** Processes whose outputs this one reads, and those reading its outputs. */
    List<Proc> producers(Proc p) {
        return state.processes.values().stream().filter(x -> x.outputs().stream().anyMatch(p.inputs()::contains)).collect(Collectors.toList());
    }

    List<Proc> consumers(Proc p) {
        return state.processes.values().stream().filter(x -> x.inputs().stream().anyMatch(p.outputs()::contains)).collect(Collectors.toList());
    }

    private SphereServer.Parts detail(User u, Proc p) {
        Map<String, String> m = new LinkedHashMap<>(row(p));
        Map<String, String> i = info(p);
        User owner = state.users.get(p.userId());
        m.put("validation_status", p.validation());
        m.put("previous_status", i.get("previous_status"));
        m.put("previous_validation_status", i.get("previous_validation_status"));
        m.put("need_validation", i.get("need_validation"));
        Preset preset = i.get("preset_id") == null ? null : state.presets.get(Integer.valueOf(i.get("preset_id")));
        m.put("preset_name", preset == null ? "Default" : preset.getName());
        if (p.batchId() != null) {
            Workflow wf = state.workflows.get(state.batches.get(p.batchId()).workflowId());
            m.put("workflow_type", wf.getType());
        }
        m.put("parent_process_id", i.get("parent_process_id"));
        m.put("reprocess_ids", state.procInfo.entrySet().stream().filter(e -> String.valueOf(p.id()).equals(e.getValue().get("parent_process_id")))
                .map(e -> String.valueOf(e.getKey())).collect(Collectors.joining(",")));
        long seconds = i.get("end_time") == null ? 0 : (DataHandler.compare(i.get("end_time"), i.get("start_time")) < 0 ? 0
                : (parse(i.get("end_time")).getTime() - start(p).getTime()) / 1000);
        m.put("duration", String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
        m.put("uuid", i.get("uuid"));
        m.put("server_name", i.get("grid_node"));
        m.put("launcher_label", i.get("launcher"));
        m.put("is_grid_launcher", String.valueOf(!"local".equals(i.get("grid_node"))));
        m.put("consumers_nb", String.valueOf(consumers(p).size()));
        m.put("user_id", String.valueOf(owner.getId()));
        m.put("log", i.get("log"));
        m.put("batch_log", p.batchId() == null ? null : "batch " + p.batchId() + " " + state.batches.get(p.batchId()).status());
        List<Map<String, String>> params = new ArrayList<>();
        for (String[] o : options(recipe(p))) {
            params.add(Map.of("parameter_name", o[1], "value", parameters(p).getOrDefault(o[1], o[3]), "default_value", o[3]));
        }
        return new SphereServer.Parts(DataHandler.bean("info", m),
                DataHandler.rows(fileRows(p.inputs(), true), "raw_input"), DataHandler.rows(fileRows(p.inputs(), false), "reduced_input"),
                DataHandler.rows(fileRows(p.outputs(), false), "output"), DataHandler.rows(List.of(), "extra_output"),
                DataHandler.rows(params, "param"), DataHandler.rows(data.processRows(producers(p)), "producer_process"),
                DataHandler.rows(data.processRows(consumers(p)), "consumer_process"), DataHandler.rows(data.workspaceRows(u, p.workspaces()), "workspaces"));
    }

    static Date parse(String time) {
        try {
            return new SimpleDateFormat(DataHandler.TIME).parse(time);
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    Map<String, String> parameters(Proc p) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String line : info(p).get("parameters").split("\n")) {
            if (line.contains("=")) {
                out.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
            }
        }
        return out;
    }

    private List<Map<String, String>> fileRows(List<Integer> ids, boolean raw) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Integer id : ids) {
            DataFile f = state.files.get(id);
            if (f == null || f.raw() != raw) {
                continue;
            }
            Map<String, String> r = data.row(f, true);
            Map<String, String> m = new LinkedHashMap<>();
            m.put("file_id", r.get("id"));
            m.put("thumbnail", r.get("thumbnail"));
            for (String k : new String[] {"filename", "frame_type", "directory", "size", "extnb", "status"}) {
                m.put(k, r.get(k));
            }
            m.put("ra_value", r.get("coord_ra"));
            m.put("dec_value", r.get("coord_dec"));
            m.put("data_type", r.get("type"));
            m.put("data_date", r.get("obs_date"));
            m.put("frame_format", "FITS");
            out.add(m);
        }
        return out;
    }

    private SimpleBean update(User u, Proc p, Map<String, String> m) {
        owner(u, p, "update");
        if (m.get("reference") != null) {
            info(p).put("reference", m.get("reference"));
        }
        if (m.get("status") != null && !m.get("status").isBlank() && !m.get("status").equals(p.status())) {
            info(p).put("previous_status", p.status());
            p = put(p, m.get("status"), p.validation());
        }
        if (m.get("user") != null && m.get("user").matches("\\d+") && state.users.containsKey(Integer.valueOf(m.get("user")))) {
            state.processes.put(p.id(), new Proc(p.id(), p.recipeId(), Integer.parseInt(m.get("user")), p.batchId(), p.status(), p.validation(),
                    p.workspaces(), p.inputs(), p.outputs()));
        }
        return DataHandler.bean(String.valueOf(p.id()), null);
    }

    private SimpleBean delete(User u, Proc p) {
        owner(u, p, "delete");
        if (!consumers(p).isEmpty()) {
            throw new State.Fail(409, "fr.torsator.ipag.sphere.server.ProcessException: Cannot delete process " + p.id()
                    + ", its outputs are used by other processes.");
        }
        state.processes.remove(p.id());
        state.procInfo.remove(p.id());
        p.outputs().stream().map(state.files::remove).filter(Objects::nonNull).forEach(f -> data.path(f).delete());
        return DataHandler.bean(String.valueOf(p.id()), null);
    }

    private SphereServer.Parts sof(User u, Proc p) {
        state.check(u, "fileDownload", "select");
        String sof = p.inputs().stream().map(state.files::get).filter(Objects::nonNull).map(f -> data.path(f) + " " + f.frameType())
                .collect(Collectors.joining("\n", "", "\n"));
        String sh = "#!/bin/sh\nesorex " + recipe(p).getName() + " " + parameters(p).entrySet().stream().map(e -> "--" + e.getKey() + "=" + e.getValue())
                .collect(Collectors.joining(" ")) + " process_" + p.id() + ".sof\n";
        return new SphereServer.Parts(DataHandler.bean("process_" + p.id(), null), sof.getBytes(), sh.getBytes());
    }

    /** CPU and memory of the run, drawn over its duration. */
    private byte[] plot(Proc p) throws Exception {
        if (p.status().equals("prepared")) {
            throw new State.Fail(404, "404 no monitoring for process " + p.id());
        }
        BufferedImage img = new BufferedImage(300, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 300, 120);
        g.setColor(Color.BLACK);
        g.drawString("process " + p.id() + " " + recipe(p).getName(), 5, 12);
        int n = Math.max(2, p.inputs().size() + 2);
        for (int x = 0; x < 280; x++) {
            g.setColor(Color.BLUE);
            // Both curves are computed from the image position alone, not from any recorded CPU or
            // memory figure. The blue one is |sin| with n half-waves across 280 pixels, where n is
            // the input count plus 2, so 3 inputs give 5 humps. The red one is a ramp that reaches
            // its 80-pixel cap at x = 140.
            g.fillRect(10 + x, 110 - (int) (80 * Math.abs(Math.sin(x * n / 280.0 * Math.PI))), 1, 1);
            g.setColor(Color.RED);
            g.fillRect(10 + x, 110 - Math.min(80, x * 80 / 140), 1, 1);
        }
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    // ------------------------------------------------------------------ launching

    /** Input frame types of a recipe {frame type, min, max}, from its name. */
    List<Object[]> inputs(Recipe r) {
        String n = r.getName();
        // The accepted frame types come only from substrings of the recipe name: "dark" needs
        // DARK, "flat" needs FLAT plus an optional IRD_MASTER_DARK, and any other name needs
        // OBJECT. An esorex recipe, by contrast, declares its own input tags.
        return n.contains("dark") ? List.<Object[]>of(new Object[] {"DARK", 1, -1})
                : n.contains("flat") ? List.of(new Object[] {"FLAT", 1, -1}, new Object[] {"IRD_MASTER_DARK", 0, 1})
                : List.<Object[]>of(new Object[] {"OBJECT", 1, -1});
    }

    String output(Recipe r) {
        String n = r.getName();
        return n.contains("dark") ? "IRD_MASTER_DARK" : n.contains("flat") ? "IRD_FLAT_FIELD" : n.contains("wave") ? "IFS_WAVECALIB" : "OBJECT";
    }

    /** Options of a recipe: {id, name, type, default, description}. */
    List<String[]> options(Recipe r) {
        // Every recipe gets the same three options. Their ids are derived from the recipe id, so
        // recipe 7 gives 71, 72 and 73, and their names are prefixed with the recipe name. An
        // esorex recipe, by contrast, declares its own parameter set.
        return List.of(new String[] {String.valueOf(r.getId() * 10 + 1), r.getName() + ".coll_alg", "int", "0", "Collapse algorithm: 0 mean, 1 median"},
                new String[] {String.valueOf(r.getId() * 10 + 2), r.getName() + ".sigma", "float", "5.0", "Sigma clipping threshold"},
                new String[] {String.valueOf(r.getId() * 10 + 3), r.getName() + ".save_addprod", "bool", "false", "Save additional products"});
    }

    private SphereServer.Parts recipeDetail(User u, Map<String, String> m) {
        state.check(u, "recipe", "select");
        if (m.get("workflow_id") != null) {
            Workflow wf = state.workflows.get(Integer.valueOf(m.get("workflow_id")));
            if (wf == null) {
                throw new State.Fail(404, "404 workflow " + m.get("workflow_id") + " not found");
            }
            List<Map<String, String>> steps = wf.getWorkflowRecipeCollection().stream().sorted(Comparator.comparing(WorkflowRecipe::getStep))
                    .map(x -> Map.of("step", String.valueOf(x.getStep()), "name", x.getRecipeId().getName())).collect(Collectors.toList());
            return new SphereServer.Parts(DataHandler.bean("workflow_info", Map.of("id", String.valueOf(wf.getId()), "name", wf.getName(), "version",
                    wf.getPipelineId().getVersion(), "is_current_version", wf.getPipelineId().getIsCurrentVersion(), "workflow_presets", "")),
                    DataHandler.rows(steps, "workflow_recipes"));
        }
        Proc from = m.get("process_id") != null ? proc(u, m.get("process_id")) : null;
        Preset preset = m.get("recipe_preset") != null ? state.presets.get(Integer.valueOf(m.get("recipe_preset"))) : null;
        Recipe r = from != null ? recipe(from) : preset != null ? preset.getRecipeId() : state.recipe(Integer.valueOf(m.get("recipe_id")));
        Map<String, String> i = new LinkedHashMap<>();
        i.put("id", String.valueOf(r.getId()));
        i.put("name", r.getName());
        i.put("version", r.getPipelineId().getVersion());
        i.put("pipeline_type", r.getPipelineId().getType());
        i.put("current_pipeline", r.getPipelineId().getIsCurrentVersion());
        i.put("is_current_version", r.getPipelineId().getIsCurrentVersion());
        i.put("has_association_rules", "true");
        i.put("date", DataHandler.format(DataHandler.TIME, r.getDate()));
        i.put("short_description", r.getShortDescription());
        i.put("preset_nb", String.valueOf(r.getPresetCollection().size()));
        i.put("workflow_nb", String.valueOf(r.getWorkflowRecipeCollection().size()));
        i.put("synopsis", "esorex " + r.getName() + " [OPTIONS] SOF");
        i.put("description", r.getShortDescription());
        List<Map<String, String>> in = new ArrayList<>();
        for (Object[] x : inputs(r)) {
            in.add(Map.of("id", String.valueOf(state.frameTypes.indexOf(x[0]) + 1), "name", (String) x[0], "min_num", x[1].toString(),
                    "max_num", x[2].toString(), "is_optional", String.valueOf((Integer) x[1] == 0)));
        }
        List<Map<String, String>> presets = new ArrayList<>();
        for (Preset p : r.getPresetCollection()) {
            for (String[] o : options(r)) {
                presets.add(Map.of("preset_id", String.valueOf(p.getId()), "preset_name", p.getName(), "is_default", String.valueOf(p.getIsDefault()),
                        "parameter_id", o[0], "parameter_value", state.presetValues.getOrDefault(p.getId(), Map.of()).getOrDefault(o[0], o[3])));
            }
        }
        List<Map<String, String>> opts = options(r).stream().map(o -> Map.of("id", o[0], "name", o[1], "type", o[2], "default_value", o[3],
                "description", o[4])).collect(Collectors.toList());
        SphereServer.Parts parts = new SphereServer.Parts(DataHandler.bean("recipe_info", i), DataHandler.rows(in, "recipe_inputs"),
                DataHandler.rows(presets, "recipe_presets"), DataHandler.rows(opts, "recipe_options"));
        if (from != null) {
            List<Map<String, String>> values = new ArrayList<>();
            for (Object[] x : inputs(r)) {
                String ids = from.inputs().stream().map(state.files::get).filter(f -> f != null && f.frameType().equals(x[0]))
                        .map(f -> String.valueOf(f.id())).collect(Collectors.joining(","));
                if (!ids.isEmpty()) {
                    values.add(Map.of("frameType", (String) x[0], "id", ids));
                }
            }
            parts.add(DataHandler.rows(values, "recipe_inputs_values"));
            Map<String, String> params = new LinkedHashMap<>();
            params.put("reference", info(from).get("reference"));
            params.put("preset_id", info(from).get("preset_id"));
            if ("true".equals(m.get("reprocess"))) {
                params.put("parent_process_id", String.valueOf(from.id()));
                params.put("top_parent_process_id", info(from).getOrDefault("top_parent_process_id", String.valueOf(from.id())));
                parts.add(DataHandler.bean("reprocess_params", params));
            } else {
                params.put("need_validation", info(from).get("need_validation"));
                parts.add(DataHandler.bean("new_process_params", params));
            }
        }
        return parts;
    }

    /** Candidates in the active workspace for each input: those of the frame type closest in observation date to the frames chosen. */
    private SimpleBean optimize(SphereServer.Call c, List<java.util.HashMap<String, String>> forms) {
        Recipe r = state.recipe(Integer.valueOf(forms.get(0).get("recipe_id")));
        boolean force = "true".equals(forms.get(0).get("force_optimization"));
        Map<String, String> chosen = forms.size() > 1 ? forms.get(1) : Map.of();
        List<DataFile> pool = candidates(c);
        Date ref = chosen.values().stream().filter(Objects::nonNull).flatMap(s -> Arrays.stream(s.split(","))).filter(s -> s.trim().matches("\\d+"))
                .map(s -> state.files.get(Integer.valueOf(s.trim()))).filter(Objects::nonNull).map(data::obsDate).findFirst().orElse(null);
        List<Map<String, String>> rows = new ArrayList<>();
        for (Object[] x : inputs(r)) {
            String ftId = String.valueOf(state.frameTypes.indexOf(x[0]) + 1);
            String given = chosen.get("input_frame_" + ftId + "_file_ids");
            if (given != null && !given.isBlank()) {
                rows.add(Map.of("frameType", (String) x[0], "id", given, "optimization", "kept"));
                continue;
            }
            List<DataFile> match = pool.stream().filter(f -> f.frameType().equals(x[0]))
                    .sorted(Comparator.comparing(f -> ref == null ? 0 : Math.abs(data.obsDate(f).getTime() - ref.getTime()))).collect(Collectors.toList());
            int max = (Integer) x[2] < 0 ? match.size() : Math.min(match.size(), (Integer) x[2]);
            if (match.isEmpty() && (Integer) x[1] > 0 && !force) {
                throw new State.Fail(406, "fr.torsator.ipag.sphere.server.AssociationRuleOptimizationException: no " + x[0]
                        + " frame in the active workspace for " + r.getName());
            }
            rows.add(Map.of("frameType", (String) x[0], "id", match.subList(0, max).stream().map(f -> String.valueOf(f.id())).collect(Collectors.joining(",")),
                    "optimization", max + " " + x[0] + " found"));
        }
        SimpleBean out = DataHandler.rows(rows, null);
        r.getPresetCollection().stream().filter(p -> "true".equals(String.valueOf(p.getIsDefault()))).findFirst()
                .ifPresent(p -> out.setEntry("auto_preset", String.valueOf(p.getId())));
        return out;
    }

    /** Files the user sees in the active workspace (all visible files without one). */
    List<DataFile> candidates(SphereServer.Call c) {
        Workspace w = c.workspace == null || c.workspace.isBlank() ? null : state.workspaces.get(Integer.valueOf(c.workspace.trim()));
        return data.visible(c.user).stream().filter(f -> w == null || f.workspaces().contains(w.getId())).collect(Collectors.toList());
    }

    /** Records a run of the recipe on the given inputs as done: the process, its parameters and log, and its output file. */
    Proc execute(SphereServer.Call c, List<java.util.HashMap<String, String>> forms, Integer batchId, Map<String, String> batchParams) throws Exception {
        Map<String, String> form = forms.get(0);
        Recipe r = state.recipe(Integer.valueOf(form.get("recipe_id")));
        List<Integer> inputs = new ArrayList<>();
        if (forms.size() > 1) {
            forms.get(1).forEach((k, v) -> {
                if (k.matches("input_frame_\\d+_file_ids") && v != null) {
                    Arrays.stream(v.split(",")).filter(s -> s.trim().matches("\\d+")).forEach(s -> inputs.add(data.file(c.user, s).id()));
                }
            });
        }
        for (Object[] x : inputs(r)) {
            long n = inputs.stream().filter(i -> state.files.get(i).frameType().equals(x[0])).count();
            if (n < (Integer) x[1]) {
                throw new State.Fail(406, "fr.torsator.ipag.sphere.server.ProcessException: " + r.getName() + " needs at least " + x[1] + " " + x[0]
                        + " frame(s), got " + n + ".");
            }
        }
        Workspace w = c.workspace == null || c.workspace.isBlank() ? null : state.workspace(c.workspace);
        Set<Integer> in = new HashSet<>(w == null ? List.of() : List.of(w.getId()));
        DataFile out = new DataFile(state.newId(), r.getName() + "_" + DataHandler.format("yyyyMMdd'T'HHmmss", new Date()) + "_" + inputs.size() + ".fits",
                state.dataDir.getPath(), output(r), false, r.getInstrumentId().getName(), new Date(), new HashSet<>(in));
        out.workspaces().add(Workspace.ALL_WORKSPACES_ID);
        writeMean(inputs, data.path(out));
        state.files.put(out.id(), out);
        data.info(out).put("user_id", String.valueOf(c.user.getId()));
        boolean validation = "true".equals(form.get("need_validation"));
        Proc p = new Proc(state.newId(), r.getId(), c.user.getId(), batchId, "finished", validation ? "to_validate" : "no_need", in, inputs, List.of(out.id()));
        state.processes.put(p.id(), p);
        Map<String, String> i = info(p);
        Date now = new Date();
        i.put("start_time", DataHandler.format(DataHandler.TIME, now));
        i.put("end_time", DataHandler.format(DataHandler.TIME, new Date(now.getTime() + 2000)));
        i.put("reference", form.getOrDefault("reference", ""));
        i.put("need_validation", String.valueOf(validation));
        i.put("standard", String.valueOf(Boolean.parseBoolean(form.get("force_standard"))));
        i.put("grid_node", Boolean.parseBoolean(form.get("grid_use")) && form.get("grid_node") != null ? form.get("grid_node") : "local");
        i.put("launcher", batchId != null ? "workflow" : form.get("parent_process_id") != null ? "reprocess" : "user");
        i.put("parent_process_id", form.get("parent_process_id"));
        i.put("top_parent_process_id", form.get("top_parent_process_id"));
        r.getPresetCollection().stream().filter(x -> x.getName().equals(form.get("preset_name"))).findFirst()
                .ifPresent(x -> i.put("preset_id", String.valueOf(x.getId())));
        StringBuilder params = new StringBuilder();
        for (String[] o : options(r)) {
            String v = forms.size() > 2 && forms.get(2).get("parameter_" + o[0]) != null ? forms.get(2).get("parameter_" + o[0])
                    : batchParams != null ? batchParams.getOrDefault(o[0], o[3]) : o[3];
            params.append(o[1]).append('=').append(v).append('\n');
        }
        i.put("parameters", params.toString());
        i.put("log", "[" + i.get("start_time") + "] esorex " + r.getName() + " on " + i.get("grid_node") + "\n"
                + inputs.stream().map(x -> "  input " + state.files.get(x).name()).collect(Collectors.joining("\n")) + "\n  output " + out.name()
                + "\n[" + i.get("end_time") + "] done\n");
        state.journal.add("process " + p.id() + " " + r.getName() + " by " + c.user.getLogin());
        return p;
    }

    /** The output image: the mean of the input images. */
    void writeMean(List<Integer> inputs, File out) throws Exception {
        float[][] mean = new float[16][16];
        for (Integer id : inputs) {
            try (Fits fits = new Fits(data.path(state.files.get(id)))) {
                // Only the first HDU of each input is read, as a 2-D array, and only its top-left
                // 16 by 16 pixels count. The product is therefore always 16 by 16 whatever the
                // input size, and a smaller input leaves the remaining pixels without its share of
                // the mean.
                double[][] image = (double[][]) ArrayFuncs.convertArray(fits.getHDU(0).getKernel(), double.class, true);
                for (int y = 0; y < mean.length && y < image.length; y++) {
                    for (int x = 0; x < mean[y].length && x < image[y].length; x++) {
                        mean[y][x] += image[y][x] / inputs.size();
                    }
                }
            }
        }
        try (Fits fits = new Fits(); BufferedFile bf = new BufferedFile(out.getPath(), "rw")) {
            BasicHDU<?> hdu = Fits.makeHDU(mean);
            hdu.addValue("OBJECT", out.getName(), "product");
            hdu.addValue("NCOMBINE", inputs.size(), "number of frames combined");
            fits.addHDU(hdu);
            fits.write(bf);
        }
    }

    /** Launches the workflow's recipes in step order on the active workspace's frames, each step launched with the form's settings and its outputs feeding the next; a batch. */
    private SimpleBean workflow(SphereServer.Call c, Map<String, String> form) throws Exception {
        state.check(c.user, "workflow", "insert");
        Workflow wf = state.workflows.get(Integer.valueOf(form.get("workflow_id")));
        int min = form.get("min_step") == null || form.get("min_step").isBlank() ? 0 : Integer.parseInt(form.get("min_step"));
        int max = form.get("max_step") == null || form.get("max_step").isBlank() ? Integer.MAX_VALUE : Integer.parseInt(form.get("max_step"));
        String dates = form.get("workflow_data_date");
        List<DataFile> pool = candidates(c).stream().filter(f -> dates == null || dates.isBlank()
                || DataHandler.match(dates, null, DataHandler.format(DataHandler.DAY, DataHandler.night(data.obsDate(f))))).collect(Collectors.toList());
        State.BatchRun b = new State.BatchRun(state.newId(), wf.getId(), c.user.getId(), "done");
        List<String> done = new ArrayList<>();
        for (WorkflowRecipe step : wf.getWorkflowRecipeCollection().stream().sorted(Comparator.comparing(WorkflowRecipe::getStep))
                .collect(Collectors.toList())) {
            if (step.getStep() < min || step.getStep() > max) {
                continue;
            }
            Recipe r = step.getRecipeId();
            Map<String, String> ids = new HashMap<>();
            for (Object[] x : inputs(r)) {
                String list = pool.stream().filter(f -> f.frameType().equals(x[0])).map(f -> String.valueOf(f.id())).collect(Collectors.joining(","));
                ids.put("input_frame_" + (state.frameTypes.indexOf(x[0]) + 1) + "_file_ids", list);
            }
            java.util.HashMap<String, String> f0 = new java.util.HashMap<>(form);
            f0.putAll(Map.of("recipe_id", String.valueOf(r.getId()), "need_validation", "true", "reference", "batch " + b.id()));
            try {
                Proc p = execute(c, List.of(f0, new java.util.HashMap<>(ids)), b.id(), null);
                pool.add(state.files.get(p.outputs().get(0)));
                done.add(r.getName() + " (process " + p.id() + ")");
            } catch (State.Fail f) {
                done.add(r.getName() + " not launched: " + f.getMessage().replaceFirst("^[\\w.]+: ", ""));
            }
        }
        if (done.stream().noneMatch(s -> s.contains("(process"))) {
            return DataHandler.bean(null, Map.of("status", "error", "message", "Nothing launched: " + String.join("; ", done)));
        }
        state.batches.put(b.id(), b);
        return DataHandler.bean(null, Map.of("status", "ok", "batch_id", String.valueOf(b.id()), "message",
                "Workflow " + wf.getName() + " launched in batch " + b.id() + ":\n" + String.join("\n", done)));
    }

    /** Counts by key, as "{a=1, b=2}". */
    static <T> String counts(List<T> items, java.util.function.Function<T, String> key) {
        return items.stream().collect(Collectors.groupingBy(key, java.util.TreeMap::new, Collectors.counting())).toString();
    }

    static String size(long bytes) {
        return String.format("%.1f KB", bytes / 1024.0);
    }

    /** The /maintenance endpoints of the browse statistics and of presets saved from the launch form. */
    Object maintenance(SphereServer.Call c) throws Exception {
        User u = c.user;
        Map<String, String> m = new LinkedHashMap<>();
        if (c.name.equals("data_statistics")) {
            state.check(u, "dataStatistics", "select");
            List<DataFile> fs = data.selected(c, c.read(fr.torsator.ipag.sphere.object.BrowseBean.class));
            List<DataFile> raw = fs.stream().filter(DataFile::raw).collect(Collectors.toList());
            List<DataFile> unused = raw.stream().filter(f -> state.processes.values().stream().noneMatch(p -> p.inputs().contains(f.id())))
                    .collect(Collectors.toList());
            m.put("file_count", String.valueOf(fs.size()));
            m.put("total_file_size", size(fs.stream().mapToLong(f -> data.path(f).length()).sum()));
            m.put("total_file_fs_size", m.get("total_file_size"));
            m.put("raw_data_count", String.valueOf(raw.size()));
            m.put("raw_data_fs_size", size(raw.stream().mapToLong(f -> data.path(f).length()).sum()));
            m.put("unused_raw_data_count", String.valueOf(unused.size()));
            m.put("reduced_data_count", String.valueOf(fs.size() - raw.size()));
            m.put("extra_output_count", "0");
            m.put("temporary_count", "0");
            m.put("calibration_count", String.valueOf(fs.stream().filter(f -> data.info(f).get("data_type").equals("CALIBRATION")).count()));
            m.put("observation_count", String.valueOf(fs.stream().filter(f -> data.info(f).get("data_type").equals("OBSERVATION")).count()));
            m.put("file_status", fs.stream().collect(Collectors.groupingBy(f -> data.info(f).get("status"), java.util.TreeMap::new,
                    Collectors.counting())).toString());
            m.put("file_types", fs.stream().collect(Collectors.groupingBy(DataFile::frameType, java.util.TreeMap::new, Collectors.counting())).toString());
            m.put("free_space", size(state.dataDir.getUsableSpace()));
            return DataHandler.bean(null, m);
        }
        if (c.name.equals("process_statistics")) {
            state.check(u, "processStatistics", "select");
            List<Proc> ps = selected(c, c.read(BrowseProcessBean.class));
            List<DataFile> outs = ps.stream().flatMap(p -> p.outputs().stream()).map(state.files::get).filter(Objects::nonNull)
                    .collect(Collectors.toList());
            m.put("process_count", String.valueOf(ps.size()));
            m.put("used_process_count", String.valueOf(ps.stream().filter(p -> !consumers(p).isEmpty()).count()));
            m.put("temporary_process_count", "0");
            m.put("total_output_count", String.valueOf(outs.size()));
            m.put("total_output_size", size(outs.stream().mapToLong(f -> data.path(f).length()).sum()));
            m.put("total_output_fs_size", m.get("total_output_size"));
            m.put("output_count", m.get("total_output_count"));
            m.put("extra_output_count", "0");
            m.put("process_status", counts(ps, Proc::status));
            m.put("process_validation_status", counts(ps, Proc::validation));
            m.put("process_output_status", counts(ps, p -> row(p).get("output_status")));
            return DataHandler.bean(null, m);
        }
        SimpleBean in = c.bean();
        Recipe r = state.recipe(Integer.valueOf(in.getEntry("recipe_id")));
        String name = in.getEntry("preset_name");
        if (name == null || name.isBlank() || r.getPresetCollection().stream().anyMatch(p -> p.getName().equals(name))) {
            throw new State.Fail(409, "fr.torsator.ipag.sphere.server.PresetException: preset " + name + " already exists for " + r.getName());
        }
        Preset p = new Preset();
        p.setId(state.newId());
        p.setName(name);
        p.setIsDefault("false");
        p.setRecipeId(r);
        state.presets.put(p.getId(), p);
        r.getPresetCollection().add(p);
        Map<String, String> values = new LinkedHashMap<>();
        in.getMap().forEach((k, v) -> {
            if (k.startsWith("parameter_")) {
                values.put(k.substring("parameter_".length()), v);
            }
        });
        state.presetValues.put(p.getId(), values);
        return DataHandler.bean(name, null);
    }

    // ------------------------------------------------------------------ calendar and batches

    ProcessBean bean(Proc p) {
        ProcessBean b = new ProcessBean((long) p.id(), p.status(), p.validation(), info(p).get("previous_status"),
                info(p).get("previous_validation_status"));
        b.setBatchId(p.batchId() == null ? null : (long) p.batchId());
        b.setStartTime(start(p));
        b.setRecipeId((long) p.recipeId());
        b.setRecipeName(recipe(p).getName());
        b.setNeedValidation(info(p).get("need_validation"));
        b.setReference(info(p).get("reference"));
        b.setLog(info(p).get("log"));
        b.setUuid(info(p).get("uuid"));
        b.setLauncher(info(p).get("launcher"));
        b.setIdProcessParent(info(p).get("parent_process_id") == null ? null : Long.valueOf(info(p).get("parent_process_id")));
        b.setRawDataInputs(dataFiles(p.inputs(), true));
        b.setReducedDataInputs(dataFiles(p.inputs(), false));
        b.setReducedDataOutputs(dataFiles(p.outputs(), false));
        List<ProcessBean.Parameter> params = new ArrayList<>();
        for (String[] o : options(recipe(p))) {
            ProcessBean.Parameter x = new ProcessBean.Parameter();
            x.setId(Long.valueOf(o[0]));
            x.setName(o[1]);
            x.setDefaultValue(o[3]);
            x.setValue(parameters(p).getOrDefault(o[1], o[3]));
            params.add(x);
        }
        b.setParameters(params);
        return b;
    }

    List<ProcessBean.DataFile> dataFiles(List<Integer> ids, boolean raw) {
        return ids.stream().map(state.files::get).filter(f -> f != null && f.raw() == raw).map(f -> {
            ProcessBean.DataFile d = new ProcessBean.DataFile();
            d.setId((long) f.id());
            d.setName(f.name());
            d.setDirectory(f.directory());
            d.setFrameType(f.frameType());
            d.setStatus(data.info(f).get("status"));
            d.setType(f.raw() ? "raw" : "reduced");
            d.setSize(java.math.BigInteger.valueOf(data.path(f).length()));
            return d;
        }).collect(Collectors.toList());
    }

    /** Processes of an instrument started in the given week (or month, 1 to 12) of the year. */
    private ProcessBean.ProcessList calendar(User u, List<String> params, int field) {
        int instrument = Integer.parseInt(params.get(0));
        int year = Integer.parseInt(params.get(1));
        int value = Integer.parseInt(params.get(2)) - (field == Calendar.MONTH ? 1 : 0);
        Calendar cal = Calendar.getInstance();
        List<ProcessBean> out = new ArrayList<>();
        for (Proc p : visible(u)) {
            cal.setTime(start(p));
            if (recipe(p).getInstrumentId().getId() == instrument && cal.get(Calendar.YEAR) == year && cal.get(field) == value) {
                out.add(bean(p));
            }
        }
        ProcessBean.ProcessList list = new ProcessBean.ProcessList();
        list.setLstProcess(out);
        return list;
    }

    private ProcessBean.Batch batch(User u, String id) {
        State.BatchRun b = id != null && id.matches("\\d+") ? state.batches.get(Integer.valueOf(id)) : null;
        if (b == null) {
            throw new State.Fail(404, "404 batch " + id + " not found");
        }
        Workflow wf = state.workflows.get(b.workflowId());
        List<ProcessBean> procs = new ArrayList<>();
        for (Proc p : visible(u)) {
            if (Objects.equals(p.batchId(), b.id())) {
                ProcessBean x = bean(p);
                x.setStep(wf.getWorkflowRecipeCollection().stream().filter(s -> s.getRecipeId().getId().equals(p.recipeId()))
                        .map(s -> (int) s.getStep()).findFirst().orElse(0));
                procs.add(x);
            }
        }
        ProcessBean.Batch out = new ProcessBean.Batch();
        out.setId((long) b.id());
        out.setWorkflowId((long) b.workflowId());
        out.setStatus(b.status());
        out.setLstProcess(procs);
        out.setStartTime(procs.stream().map(ProcessBean::getStartTime).min(Date::compareTo).orElse(null));
        out.setLog("batch " + b.id() + " of workflow " + wf.getName() + ": " + procs.size() + " processes");
        return out;
    }

    // ------------------------------------------------------------------ recipe manual

    private RecipesBean manual() {
        RecipesBean out = new RecipesBean();
        for (Recipe r : state.recipes.values()) {
            RecipesBean.Recipe x = new RecipesBean.Recipe();
            x.setName(r.getName());
            x.setPipeline(r.getPipelineId().getVersion());
            x.setDescription(r.getShortDescription());
            out.getRecipes().add(x);
        }
        out.setRecipesNb(out.getRecipes().size());
        return out;
    }

    /** One recipe's manual page, written as the RecipeBean XML. */
    private String manual(String name, String pipeline) {
        Recipe r = state.recipes.values().stream().filter(x -> x.getName().equals(name) && x.getPipelineId().getVersion().equals(pipeline))
                .findFirst().orElseThrow(() -> new State.Fail(404, "404 recipe " + name + " " + pipeline + " not found"));
        StringBuilder xml = new StringBuilder("<recipe name=\"" + DataHandler.esc(r.getName()) + "\" version=\"" + DataHandler.esc(pipeline) + "\">");
        xml.append("<shortDescription>").append(DataHandler.esc(r.getShortDescription())).append("</shortDescription>");
        xml.append("<synopsis>esorex ").append(DataHandler.esc(r.getName())).append(" [OPTIONS] SOF</synopsis>");
        xml.append("<description>").append(DataHandler.esc(r.getShortDescription())).append("</description><license>GPL</license>");
        xml.append("<manPage>").append(DataHandler.esc(r.getRawManPage())).append("</manPage>");
        xml.append("<fullAuthor><entry><key>name</key><value>SPHERE consortium</value></entry><entry><key>email</key><value>")
                .append("sphere@localhost</value></entry></fullAuthor>");
        for (Object[] x : inputs(r)) {
            xml.append("<inputFrame tag=\"").append(x[0]).append("\" min=\"").append(x[1]).append("\" max=\"").append(x[2])
                    .append("\"><description>").append(x[0]).append(" frames</description></inputFrame>");
        }
        xml.append("<productFrame tag=\"").append(output(r)).append("\" format=\"FITS\"><description>product</description></productFrame>");
        for (String[] o : options(r)) {
            xml.append("<option name=\"").append(o[1]).append("\" type=\"").append(o[2]).append("\"><defaultValue>").append(o[3])
                    .append("</defaultValue><description>").append(DataHandler.esc(o[4])).append("</description></option>");
        }
        return xml.append("</recipe>").toString();
    }
}
