package fr.torsator.ipag.sphere.client.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.torsator.ipag.sphere.client.api.worker.AbstractSphereWorker;
import fr.torsator.ipag.sphere.client.ui.drawing.ExecutionStatut;
import fr.torsator.ipag.sphere.client.ui.drawing.ValidationStatus;
import fr.torsator.ipag.sphere.object.BrowseBean;
import fr.torsator.ipag.sphere.object.BrowseProcessBean;
import fr.torsator.ipag.sphere.object.ComboBoxBean;
import fr.torsator.ipag.sphere.object.ImportBean;
import fr.torsator.ipag.sphere.object.MessageStatusBean;
import fr.torsator.ipag.sphere.object.ProcessBean;
import fr.torsator.ipag.sphere.object.RecipeBean;
import fr.torsator.ipag.sphere.object.RecipesBean;
import fr.torsator.ipag.sphere.object.SimpleBean;
import fr.torsator.ipag.sphere.server.SphereServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import nom.tam.fits.Fits;
import nom.tam.image.compression.hdu.CompressedImageHDU;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The data, import, process, launch and validation jobs through the client's
 * transport, with the beans, headers and parsing its workers and panels use, against the
 * stand-in server started here.
 */
class DataProcessServerTest {

    static SphereServer server;
    static String base;

    @BeforeAll
    static void settings() {
        new ClassPathXmlApplicationContext("applicationContext.xml").close();
    }

    /** Each job starts from the seeded state. */
    @BeforeEach
    void start() throws Exception {
        server = SphereServer.start(0);
        base = "http://localhost:" + server.getPort() + "/sphere-server/webresources";
        StandInServerTest.base = base;
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /** A worker as the client's workers send it (session and workspace headers), run in this thread. */
    static <R> AbstractSphereWorker<Object, R> call(String path, String session, String workspace, Object body, boolean get, Class... types) {
        return call(path, session, workspace, body, get, types.length > 1 || types[0] == InputStream.class, types);
    }

    static <R> AbstractSphereWorker<Object, R> call(String path, String session, String workspace, Object body, boolean get, boolean multipart,
            Class... types) {
        return StandInServerTest.send(base + path, session, workspace, body, get, multipart, types);
    }

    static <R> R ok(String path, String session, String workspace, Object body, Class<R> type) {
        AbstractSphereWorker<Object, R> w = call(path, session, workspace, body, false, type);
        assertEquals(200, w.getClientResponse().getStatus(), w.getErrorResponse());
        return w.getResponse();
    }

    static List<Object> parts(String path, String session, Object body, boolean get, Class... types) {
        AbstractSphereWorker<Object, Object> w = call(path, session, null, body, get, true, types);
        assertEquals(200, w.getClientResponse().getStatus(), w.getErrorResponse());
        return w.getResponses();
    }

    static SimpleBean bean(String string, Map<String, String> map) {
        return StandInServerTest.bean(string, map);
    }

    static String login(String user) {
        return StandInServerTest.login(user + "@sphere", user);
    }

    static BrowseBean browse(String path, String... types) {
        BrowseBean b = new BrowseBean();
        b.setTreeType(List.of(types));
        b.setTreeFilters(List.of("FILTER_FILE_NOT_ERROR"));
        b.setDataBrowse(path);
        b.setLimit(1000);
        b.setOffset(0);
        b.setSort("id ASC");
        return b;
    }

    static List<HashMap<String, String>> files(String session, String workspace, String path, String... types) {
        return ok("/data/browse_data_dir_virtual", session, workspace, browse(path, types), SimpleBean.class).getMapList();
    }

    static BrowseProcessBean processes(String path, String... types) {
        BrowseProcessBean b = new BrowseProcessBean();
        b.setTreeType(List.of(types));
        b.setTreeFilters(List.of("FILTER_PROCESS_EXCLUDE_REPROCESSED"));
        b.setExplorePath(path);
        b.setSort("id DESC");
        b.setLimit(1000);
        b.setOffset(0);
        return b;
    }

    static String id(List<HashMap<String, String>> rows, String key, String value) {
        return rows.stream().filter(r -> value.equals(r.get(key))).findFirst().get().get("id");
    }

    /** The id of a workspace the given user sees, by name. */
    static String workspace(String session, String name) {
        return id(ok("/workspace/get_user_workspace_list", session, null, null, SimpleBean.class).getMapList(), "name", name);
    }

    @Test
    void browseDataByTreesFiltersAndCombos() {
        String admin = login("admin");
        String[] layout = {"INSTRUMENT", "DATE_OBS_NIGHT_YEAR_MONTH", "DATE_OBS_NIGHT", "DATA_TYPE", "FILE_NUMBER"};
        List<BrowseBean.Item> instruments = ok("/data/browse_data_virtual", admin, null, browse("/", layout), BrowseBean.class).getItemsList();
        assertEquals(List.of("IFS", "IRDIS"), instruments.stream().map(BrowseBean.Item::getValue).collect(Collectors.toList()));
        String irdis = instruments.get(1).getId().toString();
        List<BrowseBean.Item> months = ok("/data/browse_data_virtual", admin, null, browse("/" + irdis, layout), BrowseBean.class).getItemsList();
        assertEquals("2014-12", months.get(0).getValue());
        assertFalse(months.get(0).isLeaf());
        BrowseBean count = browse("/" + irdis + "/2014-12/2014-12-31/CALIBRATION", layout);
        assertEquals("3 files", ok("/data/browse_data_virtual", admin, null, count, BrowseBean.class).getItemsList().get(0).getValue());
        // the Filters tab: frame type and file date
        assertEquals(List.of("SPHER.2015-01-01T01:00:00.000.fits"),
                files(admin, null, "/DARK/> 2000-01-01", "FRAME_TYPE", "FILE_DATE").stream().map(r -> r.get("filename")).collect(Collectors.toList()));
        // paging: a full page tells the total
        BrowseBean page = browse("/", "INSTRUMENT");
        page.setLimit(1);
        SimpleBean first = ok("/data/browse_data_dir_virtual", admin, null, page, SimpleBean.class);
        assertEquals(1, first.getMapList().size());
        assertEquals("count:4", first.getString());
        // the public user sees only the files of public workspaces
        assertEquals(2, files(login("public_user"), null, "/", "INSTRUMENT").size());
        SimpleBean stats = ok("/maintenance/data_statistics", admin, null, browse("/", "INSTRUMENT"), SimpleBean.class);
        assertEquals(List.of("4", "3", "1"), List.of(stats.getEntry("file_count"), stats.getEntry("raw_data_count"), stats.getEntry("reduced_data_count")));
        ComboBoxBean combo = new ComboBoxBean();
        combo.setType("data_update_frame_type");
        combo.setQuery("dark");
        assertEquals(List.of("DARK", "IRD_MASTER_DARK"), ok("/data/combobox_query", admin, null, combo, ComboBoxBean.class).getItems().stream()
                .map(ComboBoxBean.Item::getLabel).collect(Collectors.toList()));
    }

    @Test
    void oneFileDetailHeadersThumbnailAndChanges() throws Exception {
        String admin = login("admin");
        List<HashMap<String, String>> rows = files(admin, null, "/", "INSTRUMENT");
        String flat = id(rows, "frame_type", "FLAT");
        List<Object> detail = parts("/data/detail_file_data", admin, bean(flat, null), false, SimpleBean.class);
        Map<String, String> info = ((SimpleBean) detail.get(0)).getMap();
        assertEquals("info", ((SimpleBean) detail.get(0)).getString());
        assertEquals("IRDIS", info.get("__KWD__INSTRUME"));
        assertEquals("1", info.get("processnb"));
        assertTrue(((SimpleBean) detail.get(4)).getMapList().stream().anyMatch(w -> w.get("name").equals("HR8799")));
        InputStream thumb = (InputStream) parts("/data/thumb_file_data", admin, bean(flat, null), false, InputStream.class).get(0);
        assertEquals(64, ImageIO.read(thumb).getWidth());
        BrowseBean fits = new BrowseBean();
        fits.setDataBrowse(info.get("directory") + "/" + info.get("filename"));
        fits.setRestrictedFitsKeywords(true);
        BrowseBean headers = ok("/data/detail_fits_data", admin, null, fits, BrowseBean.class);
        assertTrue(headers.getDataHeaders().stream().anyMatch(h -> h.getHeader().equals("EXPTIME") && h.getValue().equals("1.5")));
        assertFalse(headers.getDataHeaders().stream().anyMatch(h -> h.getHeader().equals("BITPIX")));
        // modify, clone (another frame type only), delete (not while a process reads it)
        SimpleBean change = new SimpleBean();
        change.setMapObject(Map.of("filename", "flat_renamed.fits", "frame_type", 5L, "file_status", "ok"));
        assertEquals("flat_renamed.fits", ok("/data/update_data_file/" + flat, admin, null, change, SimpleBean.class).getEntry("filename"));
        assertEquals("IRD_FLAT_FIELD", files(admin, null, "/flat_renamed", "FILE_NAME").get(0).get("frame_type"));
        AbstractSphereWorker<Object, SimpleBean> same = call("/data/clone_data_file/" + flat, admin, null, change, false, SimpleBean.class);
        assertTrue(same.getErrorResponse().contains("same frame type"));
        change.setMapObject(Map.of("frame_type", "FLAT"));
        String clone = ok("/data/clone_data_file/" + flat, admin, null, change, SimpleBean.class).getString();
        assertTrue(call("/data/delete_data_file/" + flat, admin, null, new SimpleBean(), false, SimpleBean.class).getErrorResponse().contains("Cannot delete"));
        ok("/data/delete_data_file/" + clone, admin, null, new SimpleBean(), SimpleBean.class);
        assertEquals(404, call("/data/detail_file_data", admin, null, bean(clone, null), false, true, SimpleBean.class).getClientResponse().getStatus());
    }

    @Test
    void downloadsPlainCompressedAndScripts() throws Exception {
        String admin = login("admin");
        List<HashMap<String, String>> rows = files(admin, null, "/", "INSTRUMENT");
        String ids = rows.get(0).get("id") + "," + rows.get(1).get("id");
        List<Object> plain = parts("/data/download/" + ids + "/fits", admin, null, true, SimpleBean.class, InputStream.class);
        assertEquals(List.of(rows.get(0).get("filename"), rows.get(1).get("filename")), ((SimpleBean) plain.get(0)).getList());
        assertEquals(3, plain.size());
        List<Object> fz = parts("/data/download/" + rows.get(0).get("id") + "/fz", admin, null, true, SimpleBean.class, InputStream.class);
        assertTrue(((SimpleBean) fz.get(0)).getList().get(0).endsWith(".fits.fz"));
        try (Fits f = new Fits(new ByteArrayInputStream(((InputStream) fz.get(1)).readAllBytes()))) {
            float[][] image = (float[][]) ((CompressedImageHDU) f.getHDU(1)).asImageHDU().getKernel();
            assertEquals(16, image.length);
        }
        SimpleBean script = bean(null, Map.of("type", "data", "outputs_only", "false", "no_dirs", "false", "source", "script"));
        script.setList(List.of(rows.get(0).get("id")));
        String sh = new String(((InputStream) parts("/data/download_script", admin, script, false, SimpleBean.class, InputStream.class).get(1))
                .readAllBytes());
        assertTrue(sh.contains("/sphere-dl/" + rows.get(0).get("id") + "/"));
        List<Object> zip = parts("/data/download_zip_script", admin, script, false, SimpleBean.class, InputStream.class);
        assertEquals(rows.get(0).get("filename") + "\n", new String(((InputStream) zip.get(1)).readAllBytes()));
        String process = processList(admin).get(0).get("id");
        List<Object> sof = parts("/process/download_sof/" + process, admin, null, true, SimpleBean.class, InputStream.class);
        assertEquals(3, sof.size());
        List<Object> logs = parts("/process/download_logs/" + process, admin, null, true, SimpleBean.class, InputStream.class);
        assertTrue(new String(((InputStream) logs.get(1)).readAllBytes()).contains("esorex"));
    }

    @Test
    void viewersAreRecordedForTheUserDisplay() {
        String user = login("user");
        String file = files(user, null, "/", "INSTRUMENT").get(0).get("id");
        SimpleBean link = ok("/data/download_link", user, null, bean(null, Map.of("file_id", file, "source", "js9")), SimpleBean.class);
        assertTrue(link.getEntry("url").contains("/sphere-dl/") && link.getEntry("filename").endsWith(".fits"));
        SimpleBean ds9 = bean(null, Map.of("display", "mypc:0", "command", "ds9 -mecube /data/x.fits"));
        assertEquals("ok", ok("/process/launch_remote_x_app", user, null, ds9, SimpleBean.class).getEntry("status"));
        SimpleBean test = bean(null, Map.of("display", "", "command", "/usr/local/bin/test_remote_x.sh"));
        assertEquals("error", ok("/process/launch_remote_x_app", user, null, test, SimpleBean.class).getEntry("status"));
    }

    @Test
    void importIntoTheActiveWorkspace() {
        String user = login("user");
        String ws = workspace(user, "Scratch");
        ImportBean root = new ImportBean();
        root.setDataBrowse("");
        List<ImportBean.DataFile> top = ok("/data/browse_import", user, ws, root, ImportBean.class).getDataDirFiles();
        assertTrue(top.get(0).isDirectory());
        ImportBean detect = new ImportBean();
        detect.setDataBrowse("/2015-03-01/SPHER.2015-03-01T06:00:00.000.fits");
        detect.setFileType(ImportBean.FileType.FITS);
        detect.setRestrictedFitsKeywords(true);
        ImportBean detected = ok("/data/detail_fits_import", user, ws, detect, ImportBean.class);
        assertEquals("IRDIS", detected.getDetectedInstrument());
        assertEquals(List.of("DARK"), detected.getDetectedFrameTypes());
        ImportBean in = new ImportBean();
        in.setDataType(ImportBean.DataType.CALIBRATION);
        in.setFileType(ImportBean.FileType.DIRECTORY);
        ImportBean.DataFile dir = new ImportBean.DataFile();
        dir.setName("/" + top.get(0).getName());
        dir.setDirectory(true);
        in.setDataFiles(new ArrayList<>(List.of(dir)));
        ImportBean done = ok("/data/import_files", user, ws, in, ImportBean.class);
        assertEquals(ImportBean.ImportStatus.OK, done.getImportStatus());
        assertEquals(2, files(user, ws, "/" + ws, "CURRENT_WORKSPACE").size());
        assertEquals(ImportBean.ImportStatus.WARNING_FILE_EXISTS, ok("/data/import_files", user, ws, in, ImportBean.class).getImportStatus());
        // the public user may not import
        assertEquals(403, call("/data/import_files", login("public_user"), ws, in, false, ImportBean.class).getClientResponse().getStatus());
    }

    static List<HashMap<String, String>> processList(String session) {
        return ok("/process/browse_process_data", session, null, processes("/", "INSTRUMENT", "PROCESS_NUMBER"), SimpleBean.class).getMapList();
    }

    @Test
    void browseProcessesByTreeAndFilters() {
        String user = login("user");
        List<BrowseProcessBean.Item> items = ok("/process/browse_process", user, null, processes("/", "INSTRUMENT", "PROCESS_STATUS",
                "PROCESS_NUMBER"), BrowseProcessBean.class).getItemsList();
        assertEquals(List.of("IFS", "IRDIS"), items.stream().map(BrowseProcessBean.Item::getValue).collect(Collectors.toList()));
        BrowseProcessBean statuses = processes("/" + items.get(1).getId(), "INSTRUMENT", "PROCESS_STATUS", "PROCESS_NUMBER");
        assertEquals("finished", ok("/process/browse_process", user, null, statuses, BrowseProcessBean.class).getItemsList().get(0).getValue());
        assertEquals(List.of("to_validate", "validated"), ok("/process/browse_process_data", user, null,
                processes("/" + items.get(1).getId(), "INSTRUMENT"), SimpleBean.class).getMapList().stream().map(r -> r.get("validation_status"))
                .sorted().collect(Collectors.toList()));
        // the forced filter of "Process information" frames: processId:<id>
        String running = id(processList(user), "status", "started");
        assertEquals(1, ok("/process/browse_process_data", user, null, processes(running, "PROCESS_ID"), SimpleBean.class).getMapList().size());
        ComboBoxBean combo = new ComboBoxBean();
        combo.setType("process_validation_status");
        assertEquals(3, ok("/data/combobox_query", user, null, combo, ComboBoxBean.class).getItems().size());
    }

    @Test
    void oneProcessDetailChangesLogsAndPlots() throws Exception {
        String admin = login("admin");
        List<HashMap<String, String>> rows = processList(admin);
        String dark = id(rows, "recipe_name", "sph_ird_master_dark");
        List<Object> detail = parts("/process/detail_process_data", admin, bean(dark, null), false, SimpleBean.class);
        Map<String, String> info = ((SimpleBean) detail.get(0)).getMap();
        assertEquals("IRDIS calibrations", info.get("workflow_name"));
        assertEquals("IRD_MASTER_DARK", ((SimpleBean) detail.get(3)).getMapList().get(0).get("frame_type"));
        assertEquals(3, ((SimpleBean) detail.get(5)).getMapList().size());
        SimpleBean change = new SimpleBean();
        change.setMapObject(Map.of("reference", "night check"));
        ok("/process/update_process/" + dark, admin, null, change, SimpleBean.class);
        assertEquals("night check", processList(admin).stream().filter(r -> r.get("id").equals(dark)).findFirst().get().get("reference"));
        assertNotNull(ImageIO.read((InputStream) parts("/process/monitor_plot", admin, bean(dark, null), false, InputStream.class).get(0)));
        // a process run locally has no grid log
        AbstractSphereWorker<Object, SimpleBean> grid = call("/grid/process_std_log", admin, null,
                bean(null, Map.of("process_id", dark, "log_type", "stdout")), false, SimpleBean.class);
        assertTrue(grid.getErrorResponse().contains("404"));
        String running = id(rows, "status", "started");
        ok("/process/kill_process/" + running, admin, null, bean(null, Map.of("process_id", running)), SimpleBean.class);
        assertEquals("error", processList(admin).stream().filter(r -> r.get("id").equals(running)).findFirst().get().get("status"));
        assertEquals(200, call("/tdb/to_tdb", admin, null, bean(null, Map.of("process_id", dark)), false, SimpleBean.class).getClientResponse()
                .getStatus());
    }

    @Test
    void launchARecipeOnChosenInputs() {
        String admin = login("admin");
        String darks = workspace(admin, "Darks");
        String recipe = id(ok("/process/browse_process_data", admin, null, processes("/", "INSTRUMENT"), SimpleBean.class).getMapList(),
                "recipe_name", "sph_ird_master_dark");
        List<Object> form = parts("/process/detail_recipe_data", admin, bean(null, Map.of("process_id", recipe, "reprocess", "false")), false,
                SimpleBean.class);
        Map<String, String> info = ((SimpleBean) form.get(0)).getMap();
        HashMap<String, String> input = ((SimpleBean) form.get(1)).getMapList().get(0);
        assertEquals("DARK", input.get("name"));
        SimpleBean launch = new SimpleBean();
        List<Map<String, Object>> forms = new ArrayList<>();
        forms.add(Map.of("form_type", "recipe", "recipe_id", info.get("id"), "need_validation", true, "reference", "my dark"));
        forms.add(Map.of("input_frame_" + input.get("id") + "_file_ids", ""));
        forms.add(Map.of());
        launch.setMapListObject(forms);
        SimpleBean optimized = ok("/process/optimize_recipe_inputs", admin, darks, launch, SimpleBean.class);
        String dark = optimized.getMapList().get(0).get("id");
        assertFalse(dark.isEmpty());
        forms.set(1, Map.of("input_frame_" + input.get("id") + "_file_ids", dark));
        launch.setMapListObject(forms);
        String process = ok("/process/execute_recipe", admin, darks, launch, SimpleBean.class).getString();
        HashMap<String, String> row = ok("/process/browse_process_data", admin, darks, processes(process, "PROCESS_ID"), SimpleBean.class)
                .getMapList().get(0);
        assertEquals("to_validate", row.get("validation_status"));
        assertEquals("my dark", row.get("reference"));
        assertEquals(3, files(admin, darks, "/" + darks, "CURRENT_WORKSPACE").size());
        // a preset saved from the form is offered with its values
        String option = ((SimpleBean) form.get(3)).getMapList().get(0).get("id");
        SimpleBean preset = bean(null, Map.of("parameter_" + option, "1", "preset_name", "median", "recipe_id", info.get("id")));
        assertEquals("median", ok("/maintenance/save_preset", admin, null, preset, SimpleBean.class).getString());
        List<Object> again = parts("/process/detail_recipe_data", admin, bean(null, Map.of("recipe_id", info.get("id"))), false, SimpleBean.class);
        assertTrue(((SimpleBean) again.get(2)).getMapList().stream().anyMatch(r -> r.get("preset_name").equals("median")
                && r.get("parameter_id").equals(option) && r.get("parameter_value").equals("1")));
        // an input missing is refused
        forms.set(1, Map.of());
        launch.setMapListObject(forms);
        assertEquals(406, call("/process/execute_recipe", admin, darks, launch, false, SimpleBean.class).getClientResponse().getStatus());
    }

    @Test
    void launchAWorkflowMakesABatch() {
        String admin = login("admin");
        String hr = workspace(admin, "HR8799");
        SimpleBean launch = new SimpleBean();
        launch.setMapListObject(List.of(Map.of("form_type", "workflow", "workflow_id", workflowId(admin), "workflow_data_date", "")));
        SimpleBean done = ok("/process/execute_workflow", admin, hr, launch, SimpleBean.class);
        assertEquals("ok", done.getEntry("status"), done.getEntry("message"));
        ProcessBean.Batch batch = (ProcessBean.Batch) call("/process/get_batch/" + done.getEntry("batch_id"), admin, null, null, true,
                ProcessBean.Batch.class).getResponse();
        assertEquals(List.of(1, 2), batch.getLstProcess().stream().map(ProcessBean::getStep).sorted().collect(Collectors.toList()));
        // the flat of step 2 reads the master dark of step 1
        ProcessBean flat = batch.getLstProcess().stream().filter(p -> p.getStep() == 2).findFirst().get();
        assertEquals("IRD_MASTER_DARK", flat.getReducedDataInputs().get(0).getFrameType());
    }

    static String workflowId(String session) {
        ComboBoxBean combo = new ComboBoxBean();
        combo.setType("workflow");
        return ok("/data/combobox_query", session, null, combo, ComboBoxBean.class).getItems().get(0).getId().toString();
    }

    @Test
    void validateRejectAndUndo() {
        String admin = login("admin");
        String flat = id(processList(admin), "validation_status", "to_validate");
        SimpleBean accept = bean(null, Map.of("processId", flat, "validationStatus", "validated", "previousValidationStatus", "to_validate",
                "forceChange", "false"));
        assertNull(ok("/validation/change", admin, null, accept, MessageStatusBean.class).getMessage());
        // a change from a stale view is refused with a warning
        accept.setEntry("validationStatus", "rejected");
        assertNotNull(ok("/validation/change", admin, null, accept, MessageStatusBean.class).getMessage());
        assertNull(ok("/validation/undo", admin, null, bean(null, Map.of("processId", flat)), MessageStatusBean.class).getMessage());
        assertEquals("to_validate", processList(admin).stream().filter(r -> r.get("id").equals(flat)).findFirst().get().get("validation_status"));
        // a plain user may not validate others' processes
        assertEquals(403, call("/validation/change", login("user"), null, accept, false, MessageStatusBean.class).getClientResponse().getStatus());
    }

    /** The validation buttons, calendar colours and workflow graph read the statuses with the client's own enums. */
    @Test
    void processStatusesAreTheClientsWords() throws Exception {
        for (HashMap<String, String> row : processList(login("admin"))) {
            assertNotNull(ExecutionStatut.convert(row.get("status")));
            assertNotNull(ValidationStatus.convert(row.get("validation_status")));
        }
    }

    @Test
    void calendarWeekOfAnInstrument() {
        String admin = login("admin");
        HashMap<String, String> row = processList(admin).get(0);
        Calendar day = Calendar.getInstance();
        String instrument = ok("/process/browse_process", admin, null, processes("/", "INSTRUMENT"), BrowseProcessBean.class).getItemsList().stream()
                .filter(i -> i.getValue().equals("IRDIS")).findFirst().get().getId().toString();
        ProcessBean.ProcessList week = (ProcessBean.ProcessList) call("/process/get_week_process/" + instrument + "/" + day.get(Calendar.YEAR) + "/"
                + day.get(Calendar.WEEK_OF_YEAR), admin, null, null, true, ProcessBean.ProcessList.class).getResponse();
        assertFalse(week.getLstProcess().isEmpty());
        assertTrue(week.getLstProcess().stream().allMatch(p -> p.getStartTime() != null));
        assertNotNull(row);
    }

    @Test
    void recipeManual() {
        String user = login("user");
        RecipesBean all = (RecipesBean) call("/process/esorex/recipes_db", user, null, null, true, RecipesBean.class).getResponse();
        RecipesBean.Recipe first = all.getRecipes().get(0);
        RecipeBean page = (RecipeBean) call("/process/esorex/detail_db/" + first.getName() + "/" + first.getPipeline(), user, null, null, true,
                RecipeBean.class).getResponse();
        assertEquals(first.getName(), page.getName());
        assertEquals("DARK", page.getInputFrames().get(0).getTag());
        assertEquals(3, page.getOptions().size());
    }

    @Test
    void errorPathsTheClientChecks() {
        String user = login("user");
        // an empty filter result: no items, shown as "(no data)"
        assertNull(ok("/data/browse_data_virtual", user, null, browse("/NOSUCH", "OBJECT", "FILE_NUMBER"), BrowseBean.class).getItemsList());
        assertTrue(files(user, null, "/NOSUCH", "OBJECT").isEmpty());
        // a refused right: the guest may not change data
        SimpleBean change = new SimpleBean();
        change.setMapObject(Map.of("filename", "x.fits"));
        String file = files(login("public_user"), null, "/", "INSTRUMENT").get(0).get("id");
        assertEquals(403, call("/data/update_data_file/" + file, login("public_user"), null, change, false, SimpleBean.class).getClientResponse()
                .getStatus());
        // a process that is not there
        AbstractSphereWorker<Object, SimpleBean> missing = call("/process/detail_process_data", user, null, bean("99999", null), false,
                true, SimpleBean.class);
        assertEquals(404, missing.getClientResponse().getStatus());
        assertTrue(missing.getErrorResponse().contains("99999"));
    }
}
