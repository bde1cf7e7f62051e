/*
 * Answers the /data calls from the shared State, which holds the file records, their extra info
 * map, processes, users and workspaces, and reads FITS headers and pixels straight from disk.
 * handle dispatches on the call name, and every call except combobox_query first needs the
 * data/select permission. Each file lookup goes through file(), which fails with 404 for an
 * unknown id or for a file the user cannot see. Tree and list calls keep the visible files whose
 * dim() values match each path segment for the level types, then level() or page() shapes the
 * answer. Edits, clones, deletions and imports change state.files and state.fileInfo and copy,
 * move or delete the file on disk along with them.
 */
package fr.torsator.ipag.sphere.server;

import fr.torsator.ipag.sphere.api.IndexedIdentified;
import fr.torsator.ipag.sphere.jpa.entity.Instrument;
import fr.torsator.ipag.sphere.jpa.entity.Recipe;
import fr.torsator.ipag.sphere.jpa.entity.User;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;
import fr.torsator.ipag.sphere.object.BrowseBean;
import fr.torsator.ipag.sphere.object.ComboBoxBean;
import fr.torsator.ipag.sphere.object.ImportBean;
import fr.torsator.ipag.sphere.object.SimpleBean;
import fr.torsator.ipag.sphere.server.State.DataFile;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.HeaderCard;
import nom.tam.fits.ImageHDU;
import nom.tam.image.compression.hdu.CompressedImageHDU;
import nom.tam.fits.header.Compression;
import nom.tam.util.ArrayFuncs;
import nom.tam.util.BufferedFile;
import nom.tam.util.Cursor;

/**
 * Stand-in for the data centre's REST server: the /data endpoints. Combo boxes, the data trees
 * and file lists (virtual and file system), one file's detail, FITS headers and thumbnail, its
 * changes, downloads and scripts, and the import folder. Data files are the FITS files the state
 * wrote at start; the import folder holds a few more written here.
 */
class DataHandler implements SphereServer.Handler {

    static final String DAY = "yyyy-MM-dd", TIME = "yyyy-MM-dd HH:mm:ss";
    static final Pattern DATE_IN_NAME = Pattern.compile(".*(\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d).*");

    static {
        nom.tam.fits.FitsFactory.setUseHierarch(true);
    }

    private final State state;
    final File importDir;

    DataHandler(State state) {
        this.state = state;
        importDir = new File(state.dataDir, "import");
        if (!importDir.exists()) {
            writeFits(new File(importDir, "2015-03-01/SPHER.2015-03-01T05:00:00.000.fits"), 7, "IRDIS", "SCIENCE", "OBJECT", 83.8);
            writeFits(new File(importDir, "2015-03-01/SPHER.2015-03-01T06:00:00.000.fits"), 8, "IRDIS", "CALIB", "DARK", 0);
            writeFits(new File(importDir, "SPHER.2015-03-02T01:00:00.000.fits"), 9, "IFS", "CALIB", "FLAT", 0);
        }
    }

    @Override
    public Object handle(SphereServer.Call c) throws Exception {
        User u = c.user;
        switch (c.name) {
            case "combobox_query":
                return combo(c, c.read(ComboBoxBean.class));
            default:
        }
        state.check(u, "data", "select");
        switch (c.name) {
            case "browse_data_virtual":
                return tree(c, c.read(BrowseBean.class));
            case "browse_data_dir_virtual":
                return list(c, c.read(BrowseBean.class));
            case "browse_data":
                return dir(c.read(BrowseBean.class).getDataBrowse(), state.dataDir, c.read(BrowseBean.class).getExtFilters());
            case "browse_data_dir":
                BrowseBean fs = c.read(BrowseBean.class);
                File d = resolve(fs.getDataBrowse(), state.dataDir);
                return page(visible(u).stream().filter(f -> new File(f.directory()).equals(d)).map(f -> row(f, true)).collect(Collectors.toList()),
                        fs.getSort(), fs.getLimit(), fs.getOffset());
            case "ids_file_detail":
                return rows(c.bean().getList().stream().map(id -> file(u, id)).map(f -> row(f, false)).collect(Collectors.toList()), null);
            case "detail_file_data":
                return detail(u, file(u, c.bean().getString()));
            case "thumb_file_data":
                return new SphereServer.Parts(png(path(file(u, c.bean().getString())), 64));
            case "detail_fits_data":
                BrowseBean q = c.read(BrowseBean.class);
                return headers(resolve(q.getDataBrowse(), state.dataDir), !Boolean.FALSE.equals(q.isRestrictedFitsKeywords()), new BrowseBean());
            case "update_data_file":
                return update(u, file(u, c.params.get(0)), c.bean().getMap(), false);
            case "clone_data_file":
                return update(u, file(u, c.params.get(0)), c.bean().getMap(), true);
            case "delete_data_file":
                return delete(u, file(u, c.params.get(0)));
            case "download":
                return download(u, c.params);
            case "download_script":
            case "download_zip_script":
                return script(u, c.bean(), c.name.equals("download_zip_script"));
            case "download_link":
                DataFile f = file(u, c.bean().getEntry("file_id"));
                state.check(u, "fileDownload", "select");
                return bean(null, Map.of("filename", f.name(), "url", link(f)));
            case "browse_import":
                state.check(u, "import", "select");
                ImportBean in = c.read(ImportBean.class);
                ImportBean out = new ImportBean();
                out.setDataDirFiles(dir(in.getDataBrowse(), importDir, in.getExtFilters()).getDataDirFiles().stream().map(x -> {
                    ImportBean.DataFile i = new ImportBean.DataFile();
                    i.setName(x.getName());
                    i.setDirectory(x.isDirectory());
                    return i;
                }).collect(Collectors.toList()));
                return out;
            case "detail_fits_import":
                state.check(u, "import", "select");
                return detectImport(c.read(ImportBean.class));
            case "get_frame_types":
                return bean(null, null, state.frameTypes);
            case "clean_dir_metadata":
                state.check(u, "import", "select");
                File dir = resolve(c.bean().getString(), importDir);
                state.journal.add("clean metadata of " + dir + " by " + u.getLogin());
                return bean("metadata cleaned in " + dir.getName(), null);
            case "import_files":
                state.check(u, "import", "select");
                return importFiles(c, c.read(ImportBean.class));
            default:
                throw new State.Fail(404, "no resource /data/" + c.name);
        }
    }

    // ------------------------------------------------------------------ helpers shared with the process endpoints

    static String format(String pattern, Date d) {
        return d == null ? null : new SimpleDateFormat(pattern).format(d);
    }

    static SimpleBean bean(String string, Map<String, String> map, List<String> list) {
        SimpleBean b = bean(string, map);
        b.setList(list);
        return b;
    }

    static SimpleBean bean(String string, Map<String, String> map) {
        SimpleBean b = new SimpleBean();
        b.setString(string);
        if (map != null) {
            b.setMap(map);
        }
        return b;
    }

    static SimpleBean rows(List<Map<String, String>> rows, String string) {
        SimpleBean b = bean(string, null);
        b.setMapList(rows);
        return b;
    }

    /** The path's segments: "/a/b" and "a/b" give [a, b]; "/" gives []. */
    static List<String> segments(String path) {
        return path == null ? List.of() : Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).collect(Collectors.toList());
    }

    /** A filter value against an item: ids or labels, comma lists, "!" to exclude, "<", ">", "a to b", "*" wildcards, ranges of ids. */
    static boolean match(String filter, String id, String label) {
        String v = filter.trim();
        if (v.contains(",")) {
            return Arrays.stream(v.split(",")).anyMatch(p -> match(p, id, label));
        }
        if (v.startsWith("!")) {
            return !match(v.substring(1), id, label);
        }
        if (label == null) {
            return false;
        }
        Matcher range = Pattern.compile("(\\d+)-(\\d+)").matcher(v);
        if (range.matches() && id != null && id.matches("\\d+")) {
            return Long.parseLong(id) >= Long.parseLong(range.group(1)) && Long.parseLong(id) <= Long.parseLong(range.group(2));
        }
        if (v.contains(" to ")) {
            String[] r = v.split(" to ");
            return compare(label, r[0].trim()) >= 0 && compare(label, r[1].trim()) <= 0;
        }
        for (String op : new String[] {">=", "<=", ">", "<"}) {
            if (v.startsWith(op)) {
                int cmp = compare(label, v.substring(op.length()).trim());
                return op.equals(">=") ? cmp >= 0 : op.equals("<=") ? cmp <= 0 : op.equals(">") ? cmp > 0 : cmp < 0;
            }
        }
        if (v.contains("*") || v.contains("%")) {
            return label.toLowerCase().matches(Pattern.quote(v.toLowerCase()).replaceAll("[*%]", "\\\\E.*\\\\Q"));
        }
        return v.equals(id) || v.equalsIgnoreCase(label) || (v.matches("\\d{4}-\\d\\d.*") && label.startsWith(v));
    }

    /** Numbers as numbers; other values (dates) compared on the bound's length. */
    static int compare(String value, String bound) {
        try {
            return Double.compare(Double.parseDouble(value), Double.parseDouble(bound));
        } catch (NumberFormatException e) {
            return value.substring(0, Math.min(value.length(), bound.length())).compareTo(bound);
        }
    }

    /** The items at the given path whose values match each path segment on the level types. */
    static <T> List<T> select(Collection<T> items, List<String> types, List<String> path, BiFunction<String, T, List<String[]>> dim) {
        List<T> out = new ArrayList<>();
        for (T t : items) {
            boolean ok = true;
            for (int i = 0; i < path.size() && i < types.size() && ok; i++) {
                String type = types.get(i);
                String v = path.get(i);
                ok = type.endsWith("_NUMBER") || dim.apply(type, t).stream().anyMatch(x -> match(v, x[0], x[1])
                        || (type.endsWith("_NAME") && x[1] != null && x[1].toLowerCase().contains(v.toLowerCase())));
            }
            if (ok) {
                out.add(t);
            }
        }
        return out;
    }

    /** The next level of a tree: distinct values {id, label, leaf} sorted by label, or a count leaf on *_NUMBER levels. */
    static <T> List<Object[]> level(List<T> items, List<String> types, int depth, BiFunction<String, T, List<String[]>> dim, String unit) {
        List<Object[]> out = new ArrayList<>();
        if (depth >= types.size() || items.isEmpty()) {
            return out;
        }
        String type = types.get(depth);
        boolean leaf = depth + 1 >= types.size();
        if (type.endsWith("_NUMBER")) {
            out.add(new Object[] {null, items.size() + " " + unit, true});
            return out;
        }
        Map<String, String[]> values = new TreeMap<>();
        items.forEach(t -> dim.apply(type, t).stream().filter(x -> x[1] != null).forEach(x -> values.putIfAbsent(x[1], x)));
        values.values().forEach(x -> out.add(new Object[] {x[0] == null ? null : Long.valueOf(x[0]), x[1], leaf}));
        return out;
    }

    /** Rows sorted ("key ASC|DESC") and paged, with the total as "count:N". */
    static SimpleBean page(List<Map<String, String>> rows, String sort, Integer limit, Integer offset) {
        if (sort != null && !sort.isBlank()) {
            String[] s = sort.trim().split("\\s+");
            Comparator<Map<String, String>> cmp = Comparator.comparing(m -> m.get(s[0]), Comparator.nullsFirst((a, b) -> compare(a, b)));
            rows.sort(s.length > 1 && s[1].equalsIgnoreCase("DESC") ? cmp.reversed() : cmp);
        }
        int from = Math.min(rows.size(), offset == null ? 0 : offset);
        int to = limit == null || limit < 0 ? rows.size() : Math.min(rows.size(), from + limit);
        return rows(new ArrayList<>(rows.subList(from, to)), "count:" + rows.size());
    }

    static File resolve(String path, File root) {
        if (path == null || path.isBlank()) {
            return root;
        }
        return path.startsWith(root.getPath()) ? new File(path) : new File(root, path);
    }

    // ------------------------------------------------------------------ data files

    List<DataFile> visible(User u) {
        return state.files.values().stream().filter(f -> sees(u, f)).collect(Collectors.toList());
    }

    boolean sees(User u, DataFile f) {
        return state.can(u.getRole(), "data", "selectAll") || Objects.equals(info(f).get("user_id"), String.valueOf(u.getId()))
                || state.workspacesOf(u).stream().anyMatch(w -> f.workspaces().contains(w.getId()));
    }

    DataFile file(User u, String id) {
        DataFile f = id == null || !id.trim().matches("\\d+") ? null : state.files.get(Integer.valueOf(id.trim()));
        if (f == null || !sees(u, f)) {
            throw new State.Fail(404, "javax.persistence.EntityNotFoundException: 404 data file " + id + " not found");
        }
        return f;
    }

    /** The file's columns beyond its record, with their defaults. */
    Map<String, String> info(DataFile f) {
        return state.fileInfo.computeIfAbsent(f.id(), k -> {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("status", "ok");
            m.put("data_type", f.frameType().matches(".*(DARK|FLAT|WAVE).*") ? "CALIBRATION" : "OBSERVATION");
            m.put("user_id", String.valueOf(state.users.keySet().iterator().next()));
            m.put("is_standard", "false");
            return m;
        });
    }

    File path(DataFile f) {
        return new File(f.directory(), f.name());
    }

    /** Observation date: from the file name of raw files, from the first input of the producing process for reduced ones. */
    Date obsDate(DataFile f) {
        Matcher m = DATE_IN_NAME.matcher(f.name());
        if (m.matches()) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(m.group(1));
            } catch (java.text.ParseException e) {
                throw new IllegalStateException(e);
            }
        }
        return state.processes.values().stream().filter(p -> p.outputs().contains(f.id()) && !p.inputs().isEmpty())
                .map(p -> obsDate(state.files.get(p.inputs().get(0)))).findFirst().orElse(f.date());
    }

    /** Night of an observation: the day it started, noon to noon. */
    static Date night(Date d) {
        return new Date(d.getTime() - 12 * 3600 * 1000L);
    }

    Instrument instrument(String name) {
        return state.instruments.values().stream().filter(i -> i.getName().equals(name)).findFirst().orElse(null);
    }

    static List<String[]> one(String[] value) {
        return java.util.Collections.singletonList(value);
    }

    static String[] v(Object id, Object label) {
        return new String[] {id == null ? null : id.toString(), label == null ? null : label.toString()};
    }

    /** The values of a file on one tree level or filter type. */
    List<String[]> dim(SphereServer.Call c, String type, DataFile f) {
        Map<String, String> k = keywords(path(f));
        Date obs = obsDate(f);
        User owner = state.users.get(Integer.valueOf(info(f).get("user_id")));
        List<State.Proc> procs = state.processes.values().stream().filter(p -> p.inputs().contains(f.id()) || p.outputs().contains(f.id()))
                .collect(Collectors.toList());
        switch (type.startsWith("EXTENDED_ATTRIBUTE:") ? "KEYWORD" : type) {
            case "INSTRUMENT":
                Instrument i = instrument(f.instrument());
                return one(v(i == null ? null : i.getId(), f.instrument()));
            case "DATE_OBS_NIGHT_YEAR_MONTH":
                return one(v(null, format("yyyy-MM", night(obs))));
            case "DATE_OBS_NIGHT":
                return one(v(null, format(DAY, night(obs))));
            case "DATE_OBS_YEAR_MONTH":
                return one(v(null, format("yyyy-MM", obs)));
            case "DATE_OBS":
            case "DATE":
                return one(v(null, format(TIME, f.raw() ? obs : f.date())));
            case "DATE_YEAR_MONTH":
                return one(v(null, format("yyyy-MM", f.raw() ? obs : f.date())));
            case "FILE_DATE":
                return one(v(null, format(TIME, f.date())));
            case "DATA_TYPE":
                return one(v(null, info(f).get("data_type")));
            case "RAW_REDUCED":
                return one(v(null, f.raw() ? "raw" : "reduced"));
            case "FRAME_TYPE":
                return one(v(state.frameTypes.indexOf(f.frameType()) + 1, f.frameType()));
            case "USER":
            case "USER_EMAIL":
                return one(v(owner.getId(), type.equals("USER") ? owner.getLabel() : owner.getLogin()));
            case "WORKSPACE":
                return f.workspaces().stream().map(state.workspaces::get).map(w -> v(w.getId(), w.getName())).collect(Collectors.toList());
            case "CURRENT_WORKSPACE":
                Workspace w = c.workspace == null || c.workspace.isBlank() ? null : state.workspaces.get(Integer.valueOf(c.workspace.trim()));
                return w != null && f.workspaces().contains(w.getId()) ? one(v(w.getId(), w.getName())) : List.of();
            case "WORKSPACE_GROUP":
                return state.groups.values().stream().filter(g -> g.getWorkspaceCollection().stream().anyMatch(x -> f.workspaces().contains(x.getId())))
                        .map(g -> v(g.getId(), g.getName())).collect(Collectors.toList());
            case "FILE_ID":
            case "DATA_ID":
                return one(v(f.id(), f.id()));
            case "FILE_NAME":
                return one(v(null, f.name()));
            case "FILE_STATUS":
                return one(v(null, info(f).get("status")));
            case "STANDARD":
                return one(v(null, info(f).get("is_standard")));
            case "OBJECT":
                return one(v(null, k.get("OBJECT")));
            case "EXP_TIME":
                return one(v(null, k.get("EXPTIME")));
            case "KEYWORD":
                return one(v(null, k.get(type.substring("EXTENDED_ATTRIBUTE:".length()))));
            case "PROCESS_ID":
                return procs.stream().map(p -> v(p.id(), p.id())).collect(Collectors.toList());
            case "IN_OUT":
                return procs.stream().map(p -> v(null, p.inputs().contains(f.id()) ? "in" : "out")).distinct().collect(Collectors.toList());
            case "RECIPE":
            case "RECIPE_NAME":
                return procs.stream().map(p -> state.recipes.get(p.recipeId())).filter(Objects::nonNull).map(r -> v(r.getId(), r.getName()))
                        .collect(Collectors.toList());
            case "PIPELINE_VERSION":
                return procs.stream().map(p -> state.recipes.get(p.recipeId())).filter(Objects::nonNull)
                        .map(r -> v(r.getPipelineId().getId(), r.getPipelineId().getVersion())).collect(Collectors.toList());
            case "WORKFLOW":
                return procs.stream().filter(p -> p.batchId() != null).map(p -> state.workflows.get(state.batches.get(p.batchId()).workflowId()))
                        .map(x -> v(x.getId(), x.getName())).collect(Collectors.toList());
            default:
                return List.of();
        }
    }

    /** Files at the path of the request's levels, after its file filters. */
    List<DataFile> selected(SphereServer.Call c, BrowseBean in) {
        List<String> filters = in.getTreeFilters() == null ? List.of() : in.getTreeFilters();
        return select(visible(c.user), in.getTreeType(), segments(in.getDataBrowse()), (t, f) -> dim(c, t, f)).stream()
                .filter(f -> !filters.contains("FILTER_FILE_NOT_ERROR") || !"error".equals(info(f).get("status")))
                .filter(f -> !filters.contains("FILTER_FILE_EXISTS") || path(f).exists()).collect(Collectors.toList());
    }

    private BrowseBean tree(SphereServer.Call c, BrowseBean in) {
        List<BrowseBean.Item> items = new ArrayList<>();
        for (Object[] x : level(selected(c, in), in.getTreeType(), segments(in.getDataBrowse()).size(), (t, f) -> dim(c, t, f), "files")) {
            BrowseBean.Item i = new BrowseBean.Item();
            i.setId((Long) x[0]);
            i.setValue((String) x[1]);
            i.setLeaf((Boolean) x[2]);
            items.add(i);
        }
        BrowseBean out = new BrowseBean();
        out.setItemsList(items.isEmpty() ? null : items);
        return out;
    }

    private SimpleBean list(SphereServer.Call c, BrowseBean in) {
        return page(selected(c, in).stream().map(f -> row(f, true)).collect(Collectors.toList()), in.getSort(), in.getLimit(), in.getOffset());
    }

    /** One line of the files table. */
    Map<String, String> row(DataFile f, boolean thumbnail) {
        Map<String, String> k = keywords(path(f));
        User owner = state.users.get(Integer.valueOf(info(f).get("user_id")));
        Map<String, String> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(f.id()));
        if (thumbnail) {
            m.put("thumbnail", Base64.getEncoder().encodeToString(png(path(f), 16)));
        }
        m.put("filename", f.name());
        m.put("size", String.valueOf(path(f).length()));
        m.put("frame_type", f.frameType());
        m.put("obs_date", format(TIME, obsDate(f)));
        m.put("obs_night", format(DAY, night(obsDate(f))));
        m.put("coord_ra", k.get("RA"));
        m.put("coord_dec", k.get("DEC"));
        m.put("exp_time", k.get("EXPTIME"));
        m.put("object", k.get("OBJECT"));
        m.put("user_display", owner.getLabel());
        m.put("user_email", owner.getLogin());
        m.put("directory", f.directory());
        m.put("extnb", String.valueOf(k.size() > 0 ? 1 : 0));
        m.put("type", info(f).get("data_type"));
        m.put("data_table", f.raw() ? "raw" : "reduced");
        m.put("is_standard", info(f).get("is_standard"));
        m.put("status", info(f).get("status"));
        return m;
    }

    private BrowseBean dir(String path, File root, List<String> extFilters) {
        File[] entries = resolve(path, root).listFiles();
        BrowseBean out = new BrowseBean();
        if (entries == null || entries.length == 0) {
            return out;
        }
        Arrays.sort(entries);
        List<BrowseBean.DataFile> files = new ArrayList<>();
        for (File e : entries) {
            if (e.isDirectory() || extFilters == null || extFilters.isEmpty() || extFilters.stream().anyMatch(r -> e.getName().matches(r))) {
                BrowseBean.DataFile d = new BrowseBean.DataFile();
                d.setName(e.getName());
                d.setDirectory(e.isDirectory());
                files.add(d);
            }
        }
        out.setDataDirFiles(files);
        return out;
    }

    // ------------------------------------------------------------------ one file

    private SphereServer.Parts detail(User u, DataFile f) {
        Map<String, String> i = new LinkedHashMap<>(row(f, false));
        User owner = state.users.get(Integer.valueOf(info(f).get("user_id")));
        List<State.Proc> in = state.processes.values().stream().filter(p -> p.inputs().contains(f.id())).collect(Collectors.toList());
        i.put("data_id", i.get("id"));
        i.put("processnb", String.valueOf(in.size()));
        i.put("file_date", format(TIME, f.date()));
        i.put("storage", "default");
        i.put("storage_type", "disk");
        i.put("compression", "none");
        i.put("data_type", info(f).get("data_type"));
        i.put("data_date_obs", format(TIME, obsDate(f)));
        i.put("data_date", format(TIME, f.raw() ? obsDate(f) : f.date()));
        i.put("frame_type_id", String.valueOf(state.frameTypes.indexOf(f.frameType()) + 1));
        i.put("user_id", String.valueOf(owner.getId()));
        i.put("user_login", owner.getLogin());
        i.put("reduction_state", f.raw() ? "untreated" : info(f).get("is_standard").equals("true") ? "standard" : "non_standard");
        i.put("obs_night", i.remove("obs_night"));
        keywords(path(f)).forEach((k, v) -> i.put("__KWD__" + k, v));
        List<Map<String, String>> attributes = new ArrayList<>();
        keywords(path(f)).forEach((k, v) -> attributes.add(Map.of("attribute", k, "value", v)));
        return new SphereServer.Parts(bean("info", i), rows(processRows(in), "input_process"),
                rows(processRows(state.processes.values().stream().filter(p -> p.outputs().contains(f.id())).collect(Collectors.toList())),
                        "output_process"),
                rows(attributes, "attribute_cache"), rows(workspaceRows(u, f.workspaces()), "workspaces"));
    }

    List<Map<String, String>> processRows(List<State.Proc> procs) {
        List<Map<String, String>> out = new ArrayList<>();
        for (State.Proc p : procs) {
            Recipe r = state.recipes.get(p.recipeId());
            Map<String, String> m = new LinkedHashMap<>();
            m.put("id", String.valueOf(p.id()));
            m.put("name", r.getName());
            m.put("version", r.getPipelineId().getVersion());
            m.put("status", p.status());
            Date obs = p.inputs().isEmpty() ? null : obsDate(state.files.get(p.inputs().get(0)));
            m.put("obs_date", format(TIME, obs));
            m.put("obs_night", obs == null ? null : format(DAY, night(obs)));
            m.put("start_time", new ProcessRunHandler(state).info(p).get("start_time"));
            m.put("is_standard", "false");
            out.add(m);
        }
        return out;
    }

    List<Map<String, String>> workspaceRows(User u, Collection<Integer> ids) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Integer id : ids) {
            Workspace w = state.workspaces.get(id);
            if (w == null || !state.sees(u, w)) {
                continue;
            }
            Map<String, String> m = new LinkedHashMap<>();
            m.put("id", String.valueOf(w.getId()));
            m.put("name", w.getName());
            m.put("creation_date", format(TIME, w.getCreationDate()));
            m.put("user_display", w.getUserId().getLabel());
            m.put("user_email", w.getUserId().getEmail());
            m.put("user_login", w.getUserId().getLogin());
            m.put("admin", String.valueOf(state.can(u.getRole(), "workspace", "updateAll")));
            m.put("shared_user_nb", String.valueOf(w.getUserCollection() == null ? 0 : w.getUserCollection().size()));
            m.put("comments", w.getComments());
            out.add(m);
        }
        return out;
    }

    /** Modifies a file, or clones it under another frame type into the same workspaces. */
    private SimpleBean update(User u, DataFile f, Map<String, String> m, boolean clone) throws Exception {
        state.check(u, "data", "update");
        String ft = m.get("frame_type");
        String frameType = ft == null || ft.isBlank() ? f.frameType() : ft.matches("\\d+") ? state.frameTypes.get(Integer.parseInt(ft) - 1) : ft;
        String name = m.get("filename") == null || m.get("filename").isBlank() ? f.name() : m.get("filename");
        if (clone && frameType.equals(f.frameType())) {
            throw new State.Fail(406, "fr.torsator.ipag.sphere.server.DataException: the clone must not have the same frame type as its source.");
        }
        if (clone && name.equals(f.name())) {
            name = name.replaceFirst("(\\.fits)?$", "_" + frameType.toLowerCase() + ".fits");
        }
        DataFile g = new DataFile(clone ? state.newId() : f.id(), name, f.directory(), frameType, f.raw(), f.instrument(), clone ? new Date() : f.date(),
                clone ? new HashSet<>(f.workspaces()) : f.workspaces());
        if (clone) {
            Files.copy(path(f).toPath(), path(g).toPath());
        } else if (!name.equals(f.name())) {
            Files.move(path(f).toPath(), path(g).toPath());
        }
        Map<String, String> i = new LinkedHashMap<>(info(f));
        for (String[] k : new String[][] {{"data_type", "data_type"}, {"file_status", "status"}, {"user", "user_id"}}) {
            if (m.get(k[0]) != null && !m.get(k[0]).isBlank()) {
                i.put(k[1], m.get(k[0]));
            }
        }
        state.files.put(g.id(), g);
        state.fileInfo.put(g.id(), i);
        return clone ? bean(String.valueOf(g.id()), null) : bean(null, Map.of("filename", g.name(), "directory", g.directory()));
    }

    private SimpleBean delete(User u, DataFile f) {
        if (!state.can(u.getRole(), "data", "delete") && !info(f).get("user_id").equals(String.valueOf(u.getId()))) {
            state.check(u, "data", "delete");
        }
        if (state.processes.values().stream().anyMatch(p -> p.inputs().contains(f.id()))) {
            throw new State.Fail(409, "fr.torsator.ipag.sphere.server.DataException: Cannot delete data file " + f.id() + ", it is used by a process.");
        }
        state.files.remove(f.id());
        state.fileInfo.remove(f.id());
        path(f).delete();
        return bean(String.valueOf(f.id()), null);
    }

    // ------------------------------------------------------------------ FITS

    /** Keywords of the primary header. */
    static Map<String, String> keywords(File file) {
        Map<String, String> out = new LinkedHashMap<>();
        headers(file, true, new BrowseBean()).getDataHeaders().stream().filter(h -> h.getExtNumber() == 0)
                .forEach(h -> out.put(h.getHeader(), h.getValue()));
        return out;
    }

    /** Extensions and header cards of a FITS file; restricted leaves out the structure keywords, comments and history. */
    static BrowseBean headers(File file, boolean restricted, BrowseBean out) {
        List<BrowseBean.DataHeader> headers = new ArrayList<>();
        List<BrowseBean.DataExtension> extensions = new ArrayList<>();
        try (Fits fits = new Fits(file)) {
            BasicHDU<?>[] hdus = fits.read();
            for (int n = 0; n < hdus.length; n++) {
                BrowseBean.DataExtension e = new BrowseBean.DataExtension();
                e.setNumber(n);
                e.setExtClass(hdus[n].getClass().getSimpleName());
                e.setExtType(n == 0 ? "PRIMARY" : hdus[n].getHeader().getStringValue("XTENSION"));
                extensions.add(e);
                Cursor<String, HeaderCard> it = hdus[n].getHeader().iterator();
                while (it.hasNext()) {
                    HeaderCard card = it.next();
                    String key = card.getKey().replaceFirst("^HIERARCH\\.", "").replace('.', ' ');
                    if (key.isBlank() || key.equals("END") || (restricted
                            && key.matches("SIMPLE|BITPIX|NAXIS\\d*|EXTEND|COMMENT|HISTORY|BZERO|BSCALE|PCOUNT|GCOUNT|XTENSION"))) {
                        continue;
                    }
                    BrowseBean.DataHeader h = new BrowseBean.DataHeader();
                    h.setExtNumber(n);
                    h.setHeader(key);
                    h.setValue(card.getValue());
                    h.setComment(card.getComment());
                    headers.add(h);
                }
            }
        } catch (Exception e) {
            throw new State.Fail(404, "fr.torsator.ipag.sphere.server.DataException: 404 cannot read FITS file " + file + ": " + e.getMessage());
        }
        out.setDataHeaders(headers);
        out.setDataExtensions(extensions);
        return out;
    }

    /** The primary image, grey levels from its minimum to its maximum, scaled to the given size, as PNG. */
    static byte[] png(File file, int size) {
        try (Fits fits = new Fits(file)) {
            double[][] image = (double[][]) ArrayFuncs.convertArray(fits.getHDU(0).getKernel(), double.class, true);
            double min = Arrays.stream(image).flatMapToDouble(Arrays::stream).min().orElse(0);
            double max = Arrays.stream(image).flatMapToDouble(Arrays::stream).max().orElse(1);
            BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_BYTE_GRAY);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    double v = image[y * image.length / size][x * image[0].length / size];
                    int grey = max > min ? (int) (255 * (v - min) / (max - min)) : 128;
                    img.getRaster().setSample(x, size - 1 - y, 0, grey);
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bytes);
            return bytes.toByteArray();
        } catch (Exception e) {
            throw new State.Fail(404, "no preview of " + file.getName() + ": " + e.getMessage());
        }
    }

    /** A small FITS image with the keywords the import detection reads. */
    static void writeFits(File out, int seed, String instrument, String category, String type, double ra) {
        out.getParentFile().mkdirs();
        float[][] image = new float[16][16];
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                image[y][x] = seed + (x - 8) * (x - 8) + (y - 8) * (y - 8);
            }
        }
        try (Fits fits = new Fits(); BufferedFile bf = new BufferedFile(out.getPath(), "rw")) {
            BasicHDU<?> hdu = Fits.makeHDU(image);
            hdu.addValue("INSTRUME", instrument, "instrument");
            hdu.addValue("OBJECT", type, "object");
            hdu.addValue("RA", ra, "right ascension");
            hdu.addValue("EXPTIME", 2.0, "exposure time");
            hdu.addValue("HIERARCH.ESO.DPR.CATG", category, "observation category");
            hdu.addValue("HIERARCH.ESO.DPR.TYPE", type, "observation type");
            fits.addHDU(hdu);
            fits.write(bf);
        } catch (Exception e) {
            throw new IllegalStateException("cannot write " + out, e);
        }
    }

    /** The file tile-compressed (.fz: GZIP tiles of one row). */
    static byte[] fz(File file) throws Exception {
        try (Fits in = new Fits(file); Fits out = new Fits()) {
            ImageHDU image = (ImageHDU) in.getHDU(0);
            CompressedImageHDU c = CompressedImageHDU.fromImageHDU(image, image.getAxes()[1], 1);
            c.setCompressAlgorithm(Compression.ZCMPTYPE_GZIP_1).compress();
            out.addHDU(BasicHDU.getDummyHDU());
            out.addHDU(c);
            File tmp = File.createTempFile("sphere", ".fz");
            try (BufferedFile bf = new BufferedFile(tmp.getPath(), "rw")) {
                out.write(bf);
            }
            byte[] bytes = Files.readAllBytes(tmp.toPath());
            tmp.delete();
            return bytes;
        }
    }

    // ------------------------------------------------------------------ downloads

    /** Files by id list, as fits or fz: [names, file...]; a process id list on /process/download_logs gives logs instead. */
    private SphereServer.Parts download(User u, List<String> params) throws Exception {
        state.check(u, "fileDownload", "select");
        boolean fz = params.size() > 1 && params.get(1).equals("fz");
        SphereServer.Parts parts = new SphereServer.Parts(bean(null, null, new ArrayList<>()));
        for (String id : params.get(0).split(",")) {
            DataFile f = file(u, id);
            ((SimpleBean) parts.get(0)).getList().add(fz ? f.name() + ".fz" : f.name());
            parts.add(fz ? fz(path(f)) : Files.readAllBytes(path(f).toPath()));
        }
        return parts;
    }

    String link(DataFile f) {
        return System.getProperty("sphere.server.download_url", "http://localhost:8080") + "/sphere-dl/" + f.id() + "/" + f.name();
    }

    /** A shell script fetching the files (data ids, or the files of process ids), and for zip scripts the list of files. */
    private SphereServer.Parts script(User u, SimpleBean in, boolean zip) {
        state.check(u, zip ? "import" : "fileDownload", "select");
        boolean processes = "process".equals(in.getEntry("type"));
        boolean outputsOnly = "true".equals(in.getEntry("outputs_only"));
        Set<DataFile> files = new java.util.LinkedHashSet<>();
        for (String id : in.getList()) {
            if (processes) {
                State.Proc p = state.processes.get(Integer.valueOf(id));
                if (p == null) {
                    throw new State.Fail(404, "process " + id + " not found");
                }
                (outputsOnly ? p.outputs() : java.util.stream.Stream.concat(p.inputs().stream(), p.outputs().stream()).collect(Collectors.toList()))
                        .forEach(i -> files.add(file(u, String.valueOf(i))));
            } else {
                files.add(file(u, id));
            }
        }
        StringBuilder sh = new StringBuilder("#!/bin/sh\n# " + files.size() + " files for " + u.getLogin() + "\n");
        files.forEach(f -> sh.append("wget -nc -O '").append(f.name()).append("' '").append(link(f)).append("'\n"));
        String list = files.stream().map(DataFile::name).collect(Collectors.joining("\n", "", "\n"));
        return zip ? new SphereServer.Parts(bean("files", null), list.getBytes(), (sh + "zip files.zip $(cat files.txt)\n").getBytes())
                : new SphereServer.Parts(bean("script", null), sh.toString().getBytes());
    }

    // ------------------------------------------------------------------ import

    private ImportBean detectImport(ImportBean in) {
        File file = resolve(in.getDataBrowse(), importDir);
        ImportBean out = new ImportBean();
        BrowseBean b = headers(file, !Boolean.FALSE.equals(in.isRestrictedFitsKeywords()), new BrowseBean());
        out.setDataHeaders(b.getDataHeaders().stream().map(h -> {
            ImportBean.DataHeader d = new ImportBean.DataHeader();
            d.setExtNumber(h.getExtNumber());
            d.setHeader(h.getHeader());
            d.setValue(h.getValue());
            d.setComment(h.getComment());
            return d;
        }).collect(Collectors.toList()));
        Map<String, String> k = keywords(file);
        out.setDetectedInstrument(k.get("INSTRUME"));
        String type = k.getOrDefault("ESO DPR TYPE", "");
        out.setDetectedFrameTypes(state.frameTypes.stream().filter(ft -> ft.equals(type)).collect(Collectors.toList()));
        return out;
    }

    /** Imports FITS files (or the FITS files of directories) of the import folder into the active workspace. */
    private ImportBean importFiles(SphereServer.Call c, ImportBean in) throws Exception {
        Workspace w = state.workspace(c.workspace == null || c.workspace.isBlank() ? String.valueOf(Workspace.ALL_WORKSPACES_ID) : c.workspace);
        if (w.getId() != Workspace.ALL_WORKSPACES_ID) {
            state.checkOwner(c.user, w, "update");
        }
        List<Long> ids = new ArrayList<>();
        List<String> existing = new ArrayList<>();
        for (ImportBean.DataFile d : in.getDataFiles()) {
            File src = resolve(d.getName(), importDir);
            File[] fits = src.isDirectory() ? src.listFiles((x, n) -> n.endsWith(".fits")) : new File[] {src};
            for (File s : fits) {
                DataFile known = state.files.values().stream().filter(f -> f.name().equals(s.getName())).findFirst().orElse(null);
                if (known != null) {
                    existing.add(s.getName());
                    known.workspaces().add(w.getId());
                    continue;
                }
                Map<String, String> k = keywords(s);
                String frameType = d.getFrameType() != null && state.frameTypes.contains(d.getFrameType().trim()) ? d.getFrameType().trim()
                        : k.getOrDefault("ESO DPR TYPE", "OBJECT");
                DataFile f = new DataFile(state.newId(), s.getName(), state.dataDir.getPath(), frameType, true, k.getOrDefault("INSTRUME", "IRDIS"),
                        new Date(), new HashSet<>(List.of(Workspace.ALL_WORKSPACES_ID, w.getId())));
                Files.copy(s.toPath(), path(f).toPath());
                state.files.put(f.id(), f);
                info(f).put("user_id", String.valueOf(c.user.getId()));
                if (d.getDataType() != null || in.getDataType() != null) {
                    info(f).put("data_type", (d.getDataType() != null ? d.getDataType() : in.getDataType()).name());
                }
                ids.add((long) f.id());
            }
        }
        ImportBean out = new ImportBean();
        out.setImportedFileIds(ids);
        out.setImportStatus(existing.isEmpty() ? ImportBean.ImportStatus.OK : ImportBean.ImportStatus.WARNING_FILE_EXISTS);
        out.setImportWarning(String.join(",", existing));
        out.setImportMessage(ids.size() + " files imported into workspace " + w.getName()
                + (existing.isEmpty() ? "" : ", already there: " + String.join(",", existing)));
        return out;
    }

    // ------------------------------------------------------------------ combo boxes

    /** Users matching the typed text: anyone for "View as" (admin), else those a workspace or group may still be shared with. */
    private Object combo(SphereServer.Call c, ComboBoxBean in) {
        User u = c.user;
        Map<String, String> params = in.getParamsMap();
        String id = params == null ? null : params.get("id");
        Set<User> excluded = new HashSet<>();
        switch (in.getType()) {
            case "workspace_groups_view_as_user":
                state.check(u, "adminPanel", "select");
                break;
            case "workspace_share_user":
                excluded.add(state.workspace(id).getUserId());
                excluded.addAll(state.workspace(id).getUserCollection());
                break;
            case "workspace_group_share_user":
                excluded.add(state.group(id).getAuthorId());
                excluded.addAll(state.group(id).getUserCollection());
                break;
            default:
                return values(c, in);
        }
        String query = in.getQuery() == null ? "" : in.getQuery().toLowerCase();
        ComboBoxBean out = new ComboBoxBean();
        out.setType(in.getType());
        out.setPopulate(Boolean.TRUE.equals(in.getPopulate()));
        Collection<User> users = state.users.values();
        for (User x : users) {
            if (!excluded.contains(x) && !"true".equals(x.getDeleted()) && (x.getLabel() + " " + x.getLogin()).toLowerCase().contains(query)) {
                out.getItems().add(new ComboBoxBean.Item(new IndexedIdentified() {
                    public Integer getId() {
                        return x.getId();
                    }

                    public String getName() {
                        return x.getLabel() + " (" + x.getLogin() + ")";
                    }
                }));
            }
        }
        return out;
    }

    /** Combo types of the data and process filters: the type of values they list, and the fixed lists of edit combos. */
    static final Map<String, String> COMBO_TYPES = Map.ofEntries(Map.entry("data_instrument", "INSTRUMENT"), Map.entry("data_update_user", "USER"),
            Map.entry("data_workspace", "WORKSPACE"), Map.entry("data_workspace_group", "WORKSPACE_GROUP"), Map.entry("data_table", "RAW_REDUCED"),
            Map.entry("object", "OBJECT"), Map.entry("recipe_pipeline", "PIPELINE_VERSION"), Map.entry("process_recipe_name", "RECIPE"),
            Map.entry("data_in_out", "IN_OUT"), Map.entry("workflow", "WORKFLOW"), Map.entry("process_recipe_preset", "PRESET"),
            Map.entry("process_status_filter", "PROCESS_STATUS"), Map.entry("process_validation_status", "PROCESS_VALIDATION_STATUS"));
    static final Map<String, List<String>> FIXED = Map.of("data_update_data_type", List.of("OBSERVATION", "CALIBRATION"),
            "data_update_file_status", List.of("ok", "error", "missing", "deleted"),
            "process_status", List.of("prepared", "waiting_parent", "waiting_validation", "started", "finished", "error"), "launcher", List.of("user", "workflow", "reprocess"),
            "grid_nodes", List.of("local", "grid-node-1", "grid-node-2"), "data_file_compression", List.of("none", "fz", "gz"),
            "storage_type", List.of("disk"), "storage_full", List.of("default"));

    /** The values found in the files (or processes) the user sees, or the fixed list, matching the typed text. */
    private String values(SphereServer.Call c, ComboBoxBean in) {
        String type = in.getType();
        Map<String, String[]> found = new TreeMap<>();
        if (type.equals("data_update_frame_type")) {
            state.frameTypes.forEach(ft -> found.put(ft, v(state.frameTypes.indexOf(ft) + 1, ft)));
        } else if (FIXED.containsKey(type)) {
            FIXED.get(type).forEach(x -> found.put(x, v(null, x)));
        } else {
            String dimension = COMBO_TYPES.getOrDefault(type, type.startsWith("EXTENDED_ATTRIBUTE:") ? type : type.toUpperCase());
            boolean process = type.startsWith("process_") || type.equals("workflow") || type.equals("launcher_type") || type.equals("run_server");
            if (process) {
                ProcessRunHandler runs = new ProcessRunHandler(state);
                runs.visible(c.user).forEach(p -> runs.dim(c, dimension, p).forEach(x -> found.putIfAbsent(x[1] == null ? "" : x[1], x)));
            } else {
                visible(c.user).forEach(f -> dim(c, dimension, f).forEach(x -> found.putIfAbsent(x[1] == null ? "" : x[1], x)));
            }
            found.remove("");
        }
        String query = in.getQuery() == null ? "" : in.getQuery().toLowerCase();
        StringBuilder xml = new StringBuilder("<combobox type=\"" + esc(type) + "\" populate=\"" + Boolean.TRUE.equals(in.getPopulate()) + "\">");
        found.values().stream().filter(x -> x[1].toLowerCase().contains(query)).forEach(x -> xml.append("<item ")
                .append(x[0] == null ? "" : "id=\"" + x[0] + "\" ").append("label=\"").append(esc(x[1])).append("\"/>"));
        return xml.append("</combobox>").toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
