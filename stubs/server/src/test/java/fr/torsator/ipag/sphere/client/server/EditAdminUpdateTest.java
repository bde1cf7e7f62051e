package fr.torsator.ipag.sphere.client.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.multipart.BodyPart;
import com.sun.jersey.multipart.MultiPart;

import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.api.RemoteFileBrowser;
import fr.torsator.ipag.sphere.client.api.worker.AbstractSphereWorker;
import fr.torsator.ipag.sphere.client.ui.AdminPanel;
import fr.torsator.ipag.sphere.client.updater.ClientUpdater;
import fr.torsator.ipag.sphere.client.worker.ProcessWorker;
import fr.torsator.ipag.sphere.common.util.RecipeFolderHandler;
import fr.torsator.ipag.sphere.common.util.SphereJson;
import fr.torsator.ipag.sphere.jpa.entity.Recipe;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;
import fr.torsator.ipag.sphere.jpa.util.Recipes;
import fr.torsator.ipag.sphere.jpa.util.WorkspaceGroups;
import fr.torsator.ipag.sphere.object.MyBean;
import fr.torsator.ipag.sphere.object.SimpleBean;
import fr.torsator.ipag.sphere.object.recipe.ExecutableRecipe;
import fr.torsator.ipag.sphere.server.SphereServer;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.ws.rs.core.MediaType;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Recipe editing over the server, the Admin tab, the Debug tab and the client
 * update) through the client's own classes against the stand-in server started here.
 */
class EditAdminUpdateTest {

    @TempDir
    static Path dir;
    static SphereServer server;
    static String base;

    @BeforeAll
    static void start() throws Exception {
        Files.writeString(Files.createDirectories(dir.resolve("dist/lib")).resolve("a.jar"), "new a");
        System.setProperty("sphere.server.client_dir", dir.resolve("dist").toString());
        server = SphereServer.start(0);
        base = "http://localhost:" + server.getPort() + "/sphere-server/webresources";
        Preferences.getInstance().setPreference("sphere.server.url.actual", base);
        RemoteFileBrowser.PROJECT_HOME = Files.createDirectories(dir.resolve("home"));
        new ClassPathXmlApplicationContext("applicationContext.xml").close();
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    static <R> AbstractSphereWorker<Object, R> post(String path, String session, Object body, Class<R> type) {
        return StandInServerTest.post(base + path, session, body, false, type);
    }

    static <R> R ok(String path, String session, Object body, Class<R> type) {
        AbstractSphereWorker<Object, R> w = post(path, session, body, type);
        assertEquals(200, w.getClientResponse().getStatus(), w.getErrorResponse());
        return w.getResponse();
    }

    static String login(String login, String password) {
        return ok("/user/login", null, StandInServerTest.credentials(login, password), SimpleBean.class).getEntry("session");
    }

    /** An action of the Admin tab as AdminPanel submits it: its params map posted by a LogWorker. */
    static AbstractSphereWorker<SimpleBean, SimpleBean> admin(String path, String session, Map<String, Object> params) {
        SimpleBean b = new SimpleBean();
        b.setMapObject(params);
        AbstractSphereWorker<SimpleBean, SimpleBean> w = new AdminPanel.LogWorker(path, AdminPanel.LogTextArea.NO_LOG) {
            protected String getSession() {
                return session;
            }
        }.setUrl(base + path).setShowDialogOnAccessRightsError(false).getEntityAs(SimpleBean.class).doPost(b);
        w.doInBackground();
        return w;
    }

    static SimpleBean adminOk(String path, String session, Map<String, Object> params) {
        AbstractSphereWorker<SimpleBean, SimpleBean> w = admin(path, session, params);
        assertEquals(200, w.getClientResponse().getStatus(), w.getErrorResponse());
        return w.getResponse();
    }

    static WorkspaceGroups tree(String session) {
        return ok("/workspace/get_user_workspace_group_list", session, StandInServerTest.bean(null, Map.of("flush", "false")), WorkspaceGroups.class);
    }

    static List<String> names(BlockingQueue<List<String>> listed) throws InterruptedException {
        List<String> names = listed.poll(20, TimeUnit.SECONDS);
        assertNotNull(names, "no folder listing");
        return names;
    }

    @Test
    void editScriptsAndSubmitTheDefinition() throws Exception {
        String session = login("admin@sphere", "admin");
        WorkspaceGroups groups = tree(session);
        Workspace dev = groups.getRecursiveWorkspaces(null).stream().filter(w -> w.getName().equals("Dev recipes")).findFirst().get();
        Recipe recipe = dev.getRecipeCollection().iterator().next();
        assertNotNull(recipe.getExecutableId(), "Edit Recipe is enabled only with an executable");
        // as EditRecipeAction's definition worker, then the editor's script browser
        ExecutableRecipe definition = ok("/process/get_recipe_definition", session, recipe, ExecutableRecipe.class);
        definition.getSphere().setPipeline(recipe.getPipelineId().getVersion());
        BlockingQueue<List<String>> listed = new LinkedBlockingQueue<>();
        RemoteFileBrowser browser = new RemoteFileBrowser(session, dev.getId(), definition);
        Files.createDirectories(RemoteFileBrowser.PROJECT_HOME.resolve(recipe.getPipelineId().getVersion()));
        browser.browse(paths -> listed.add(paths.map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList())));
        assertEquals(List.of("script.py"), names(listed));
        Path local = RemoteFileBrowser.PROJECT_HOME.resolve(recipe.getPath());
        BlockingQueue<Path> loaded = new LinkedBlockingQueue<>();
        browser.load(local.resolve("script.py"), (language, path) -> loaded.add(path));
        assertTrue(Files.readString(loaded.poll(20, TimeUnit.SECONDS)).contains(recipe.getName()));
        browser.create(local.resolve("new.py"), paths -> listed.add(paths.map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList())));
        assertTrue(names(listed).contains("script_1.py"));
        browser.copy(local.resolve("script.py"), paths -> listed.add(paths.map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList())));
        assertTrue(names(listed).contains("script_copy.py"));
        browser.move(local.resolve("script_copy.py"), local.resolve("tools.py"), paths -> listed.add(paths.map(p -> p.getFileName().toString())
                .sorted().collect(Collectors.toList())));
        assertFalse(names(listed).contains("script_copy.py"));
        // Submit: the definition and the scripts go back (modify_recipes), and a later read shows them
        definition.getRecipe().setName(recipe.getName());
        definition.getExecutable().getScript().setValue("tools.py");
        recipe.setExecutableRecipe(definition);
        ok("/process/modify_recipes", session, new Recipes(List.of(recipe)), Recipes.class);
        recipe.setExecutableRecipe(null);
        assertEquals("tools.py", ok("/process/get_recipe_definition", session, recipe, ExecutableRecipe.class).getExecutable().getScript().getValue());
    }

    @Test
    void scriptErrorsLeaveTheBrowserAsItWas() throws Exception {
        String session = login("admin@sphere", "admin");
        Recipe recipe = tree(session).getRecursiveRecipes().stream().filter(r -> r.getExecutableId() != null).findFirst().get();
        ExecutableRecipe definition = ok("/process/get_recipe_definition", session, recipe, ExecutableRecipe.class);
        definition.getSphere().setPipeline(recipe.getPipelineId().getVersion());
        BlockingQueue<String> listed = new LinkedBlockingQueue<>();
        new RemoteFileBrowser(session, 0, definition).copy(Path.of("missing.py"), paths -> listed.add("listed"));
        assertEquals(null, listed.poll(2, TimeUnit.SECONDS));
        assertEquals(404, post("/process/get_recipe_script", session, new RecipeFolderHandler().instantiate(recipe.getPath().resolve("missing.py")),
                SimpleBean.class).getClientResponse().getStatus());
        assertEquals(409, post("/process/move_recipe_script", session, new RecipeFolderHandler().instantiate(recipe.getPath().resolve("script.py"),
                recipe.getPath().resolve("script.py")), SimpleBean.class).getClientResponse().getStatus());
    }

    @Test
    void adminListsAndActionsOfEachKind() {
        String admin = login("admin@sphere", "admin");
        // a list from the state; an update changes the next list
        SimpleBean users = adminOk("/user/user_list", admin, Map.of());
        assertTrue(users.getList().contains("Login:login"));
        String userId = users.getMapList().stream().filter(r -> r.get("login").equals("user@sphere")).findFirst().get().get("id");
        adminOk("/user/update_user", admin, Map.of("id", userId, "display", "Renamed User", "role", ""));
        assertTrue(adminOk("/user/user_list", admin, Map.of()).getMapList().stream().anyMatch(r -> r.get("display").equals("Renamed User")));
        // a new key shows in the key list, and hashing it marks it
        String keyId = adminOk("/user/generate_user_key", admin, Map.of("id", userId, "alias", "ci", "type", "public")).getEntry("id");
        assertEquals("true", adminOk("/user/user_key_hash", admin, Map.of("id", keyId)).getEntry("hashed"));
        // a maintenance run is recorded and answered as done, and the server log shows it
        assertEquals("done", adminOk("/maintenance/system_maintenance", admin, Map.of("type", "clean_thumbs", "exec", "true")).getEntry("status"));
        assertTrue(adminOk("/admin/query_log", admin, Map.of("regexp", "clean_thumbs", "nb_lines", "10")).getString().contains("done"));
        // a simulation changes nothing
        String workflow = adminOk("/maintenance/workflow_list", admin, Map.of()).getMapList().get(0).get("id");
        adminOk("/maintenance/delete_workflow_step", admin, Map.of("id", workflow, "step", "1", "exec", "false"));
        assertTrue(adminOk("/maintenance/get_workflow", admin, Map.of("id", workflow)).getEntry("steps").startsWith("1:"));
    }

    @Test
    void adminErrorsGoToTheLog() {
        String user = login("user@sphere", "user");
        String admin = login("admin@sphere", "admin");
        assertEquals(403, admin("/user/user_list", user, Map.of()).getClientResponse().getStatus());
        assertEquals(404, admin("/maintenance/get_preset", admin, Map.of("id", "999999")).getClientResponse().getStatus());
        String id = adminOk("/user/user_list", admin, Map.of()).getMapList().get(0).get("id");
        assertEquals(400, admin("/user/update_user_password", admin, Map.of("id", id, "password", "a", "verification", "b"))
                .getClientResponse().getStatus());
    }

    @Test
    void debugTabButtons() throws Exception {
        // Launch process: GET /process, then its cleanup; a second cleanup finds nothing
        ProcessWorker launch = new ProcessWorker(base + "/process");
        launch.doInBackground();
        assertEquals(200, launch.clientResponse.getStatus());
        assertEquals(404, Client.create().resource(base + "/process/cleanup/" + launch.getProcessResponse().getEsorexUUID())
                .get(ClientResponse.class).getStatus());
        // Remote Hello World, as DebugPanel.performRemote posts it
        MyBean bean = new MyBean();
        bean.setParam("my param");
        MultiPart mp = new MultiPart().bodyPart(new BodyPart(bean, MediaType.APPLICATION_XML_TYPE))
                .bodyPart(new BodyPart(new byte[] {1, 2, 3}, MediaType.APPLICATION_OCTET_STREAM_TYPE));
        MultiPart answer = Client.create().resource(base).path("/hello").type("multipart/mixed").accept("multipart/mixed")
                .post(ClientResponse.class, mp).getEntity(MultiPart.class);
        assertEquals("hello my param", answer.getBodyParts().get(0).getEntityAs(MyBean.class).getParam());
        assertTrue(answer.getBodyParts().get(0).getEntityAs(MyBean.class).getAttrib().contains("3 bytes"));
        assertTrue(new String(answer.getBodyParts().get(1).getEntityAs(InputStream.class).readAllBytes()).startsWith("SIMPLE"));
        // thread pool: each request sees its own session
        String session = login("admin@sphere", "admin");
        assertEquals(session, adminOk("/maintenance/test_session_thread", session, Map.of("client_name", "x (1)")).getEntry("server_session"));
    }

    @Test
    void updateDownloadsWhatChangedAndRestarts() throws Exception {
        // where SphereClientUpdaterAction looks first: the server URL with /webresources -> /sphere-client
        String location = base.replace("/webresources", "/sphere-client") + "/";
        AbstractSphereWorker<Object, SphereJson> list = new AbstractSphereWorker<Object, SphereJson>(location + "linux/packages.json") {
            protected String getSession() {
                return null;
            }

            protected String getWorkspace() {
                return null;
            }

            public void done() {
            }
        };
        list.getEntityAs(SphereJson.class).json(false);
        list.doInBackground();
        assertEquals(DigestUtils.md5Hex("new a"), list.getResponse().getMap("packages").get("lib/a.jar"));
        AbstractSphereWorker<Object, InputStream> pkg = StandInServerTest.post(location + "linux/lib/a.jar", null, null, false, InputStream.class);
        Path updater = Files.createDirectories(dir.resolve("updater/lib"));
        Files.write(updater.resolve("a.jar"), pkg.getResponse().readAllBytes());
        assertEquals(404, StandInServerTest.post(location + "lib/none.jar", null, null, false, InputStream.class).getClientResponse().getStatus());
        // the updater jar, copied and run as the update action does, puts the file in place and starts the client again
        Path install = Files.createDirectories(dir.resolve("install/lib"));
        Files.writeString(install.resolve("a.jar"), "old a");
        Path jar = ClientUpdater.parseClassPath(ClientUpdater.class.getResource("ClientUpdater.class"), ClientUpdater.class.getName());
        Path client = Files.copy(jar, install.resolveSibling("client.jar"));
        Process p = new ProcessBuilder("java", "-jar", jar.toString(), "--main-classpath=jar:" + client.toUri() + "!/"
                + ClientUpdater.class.getName().replace('.', '/') + ".class", "--main-classname=" + ClientUpdater.class.getName(),
                "--updater-path=" + updater.getParent(), "--new-packages=lib/a.jar").start();
        assertEquals(0, p.waitFor());
        assertEquals("new a", Files.readString(install.resolve("a.jar")));
        assertTrue(Files.readString(updater.resolveSibling("updater.log")).contains("starting"));
    }
}
