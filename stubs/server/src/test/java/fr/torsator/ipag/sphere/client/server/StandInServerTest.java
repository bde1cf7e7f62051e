package fr.torsator.ipag.sphere.client.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;

import fr.torsator.ipag.sphere.client.api.worker.AbstractSphereWorker;
import fr.torsator.ipag.sphere.client.util.SphereAccessRights;
import fr.torsator.ipag.sphere.client.util.SphereAccessRights.AccessRight;
import fr.torsator.ipag.sphere.client.util.SphereAccessRights.UserRole;
import fr.torsator.ipag.sphere.jpa.entity.Recipe;
import fr.torsator.ipag.sphere.jpa.entity.User;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;
import fr.torsator.ipag.sphere.jpa.entity.WorkspaceGroup;
import fr.torsator.ipag.sphere.jpa.util.GitCommitQuery;
import fr.torsator.ipag.sphere.jpa.util.GitStatus;
import fr.torsator.ipag.sphere.jpa.util.Recipes;
import fr.torsator.ipag.sphere.jpa.util.WorkspaceGroups;
import fr.torsator.ipag.sphere.object.AccessRightsBean;
import fr.torsator.ipag.sphere.object.ComboBoxBean;
import fr.torsator.ipag.sphere.object.ScriptCode;
import fr.torsator.ipag.sphere.object.SimpleBean;
import fr.torsator.ipag.sphere.server.SphereServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ws.rs.core.MediaType;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The client's jobs from handshake to logout through its transport (AbstractSphereWorker, with the
 * headers, methods and parsing its workers use) against the stand-in server started here.
 */
class StandInServerTest {

    static SphereServer server;
    static String base;

    @BeforeAll
    static void start() throws Exception {
        server = SphereServer.start(0);
        base = "http://localhost:" + server.getPort() + "/sphere-server/webresources";
        // the client's settings: the login salt goes into SphereAccessRights, as at start-up
        new ClassPathXmlApplicationContext("applicationContext.xml").close();
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    /** A worker posting as the client's workers do, run in this thread. */
    static <R> AbstractSphereWorker<Object, R> post(String url, String session, Object body, boolean multipart, Class... types) {
        return send(url, session, null, body, false, multipart, types);
    }

    /** A worker as the client's workers send it (session and workspace headers), run in this thread. */
    static <R> AbstractSphereWorker<Object, R> send(String url, String session, String workspace, Object body, boolean get, boolean multipart,
            Class... types) {
        AbstractSphereWorker<Object, R> w = new AbstractSphereWorker<Object, R>(url) {
            protected String getSession() {
                return session;
            }

            protected String getWorkspace() {
                return workspace;
            }

            public void done() {
            }
        };
        w.setShowDialogOnAccessRightsError(false).getEntityAs(types).acceptMultipart(multipart);
        if (get) {
            w.doGet();
        } else if (body == null) {
            w.doPost();
        } else {
            w.doPost(body);
        }
        w.doInBackground();
        return w;
    }

    static <R> R ok(String path, String session, Object body, Class<R> type) {
        AbstractSphereWorker<Object, R> w = post(base + path, session, body, false, type);
        assertEquals(200, w.getClientResponse().getStatus(), w.getErrorResponse());
        return w.getResponse();
    }

    static SimpleBean bean(String string, Map<String, String> map) {
        SimpleBean b = new SimpleBean();
        b.setString(string);
        b.setMap(map);
        return b;
    }

    /** The hash LoginPanel sends: signed md5(password) plus the client salt md5. */
    static SimpleBean credentials(String login, String password) {
        BigInteger md5 = new BigInteger(DigestUtils.md5(password)).add(SphereAccessRights.getInstance().getClientSaltMd5());
        return bean(null, Map.of("login", login, "md5", Hex.encodeHexString(md5.toByteArray()), "ip", "127.0.0.1"));
    }

    static String login(String login, String password) {
        Map<String, String> m = ok("/user/login", null, credentials(login, password), SimpleBean.class).getMap();
        assertEquals("ok", m.get("status"));
        return m.get("session");
    }

    static WorkspaceGroups tree(String session, String viewAs) {
        return ok("/workspace/get_user_workspace_group_list", session, bean(viewAs, Map.of("flush", "false")), WorkspaceGroups.class);
    }

    /** The workspaces the user may open: those of the "default" group. */
    static Set<String> workspaceNames(WorkspaceGroups groups) {
        return group(groups, "default").getWorkspaceCollection().stream().map(Workspace::getName).collect(Collectors.toSet());
    }

    static WorkspaceGroup group(WorkspaceGroups groups, String name) {
        return groups.getWorkspaceGroups().stream().filter(g -> name.equals(g.getName())).findFirst().orElse(null);
    }

    @Test
    void handshakeGivesTheRightsTheClientChecks() throws IOException {
        AccessRightsBean rights = ok("/user/get_access_rights", null, null, AccessRightsBean.class);
        SphereAccessRights acl = SphereAccessRights.getInstance();
        acl.setAccessRights(rights);
        assertTrue(acl.checkACL(UserRole.admin, "adminPanel", AccessRight.select));
        assertTrue(acl.checkACL(UserRole.admin, "devAction", AccessRight.full));
        assertTrue(acl.checkACL(UserRole.user, "workspace", AccessRight.insert));
        assertFalse(acl.checkACL(UserRole.user, "workspace", AccessRight.deleteAll));
        assertFalse(acl.checkACL(UserRole.guest, "workspace", AccessRight.insert));
        assertEquals("false", ok("/user/get_properties", null, null, SimpleBean.class).getEntry("dev_mode"));
        // with no server listening, there is no answer and the worker keeps the reason for done()
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        AbstractSphereWorker<Object, AccessRightsBean> down = post("http://localhost:" + closedPort + "/sphere-server/webresources/user/get_access_rights",
                null, null, false, AccessRightsBean.class);
        assertNull(down.getClientResponse());
        assertTrue(down.getErrorResponse().contains("Connection refused"), down.getErrorResponse());
    }

    @Test
    void loginChecksTheSaltedHash() {
        SimpleBean admin = ok("/user/login", null, credentials("admin@sphere", "admin"), SimpleBean.class);
        assertEquals(UserRole.admin, UserRole.valueOf(admin.getEntry("role")));
        assertNotNull(admin.getEntry("session"));
        // the credential the client stores logs in again
        SimpleBean again = bean(null, Map.of("login", "admin@sphere", "md5", admin.getEntry("md5")));
        assertEquals("ok", ok("/user/login", null, again, SimpleBean.class).getEntry("status"));
        assertEquals("guest", ok("/user/login", null, credentials("public_user@sphere", "public_user"), SimpleBean.class).getEntry("role"));
        assertEquals("error", ok("/user/login", null, credentials("admin@sphere", "wrong"), SimpleBean.class).getEntry("status"));
    }

    @Test
    void accountRequestOnceForANewEmail() {
        SimpleBean request = bean(null, Map.of("email", "new@lab", "ident", "New", "md5", "00", "ip", "127.0.0.1", "description", "thesis"));
        assertEquals("ok", ok("/user/request_creation", null, request, SimpleBean.class).getString());
        assertEquals(406, post(base + "/user/request_creation", null, request, false, SimpleBean.class).getClientResponse().getStatus());
        request.setEntry("email", "user@sphere");
        assertEquals(409, post(base + "/user/request_creation", null, request, false, SimpleBean.class).getClientResponse().getStatus());
    }

    @Test
    void developmentServerUrlAnswersInDevMode() {
        String dev = base.replace("/sphere-server/", "/sphere-server-dev/");
        assertNotNull(post(dev + "/user/get_access_rights", null, null, false, AccessRightsBean.class).getResponse());
        assertEquals("true", ((SimpleBean) post(dev + "/user/get_properties", null, null, false, SimpleBean.class).getResponse()).getEntry("dev_mode"));
    }

    @Test
    void dashboardCountsWhatTheUserSees() {
        Map<String, String> m = ok("/user/get_user_dashboard", login("user@sphere", "user"), null, SimpleBean.class).getMap();
        assertEquals("3", m.get("user_nb"));
        assertEquals("1", m.get("process_nb"));
        assertEquals("1", m.get("running_nb"));
        assertEquals(403, post(base + "/user/get_user_dashboard", null, null, false, SimpleBean.class).getClientResponse().getStatus());
    }

    @Test
    void workspaceTabListsCreatesAndDeletes() {
        String session = login("user@sphere", "user");
        SimpleBean create = new SimpleBean();
        create.setMapList(List.of(Map.of("name", "Tab workspace", "comments", "", "group", "1")));
        Workspace w = ok("/workspace/insert_user_workspace_in_group", session, create, Workspace.class);
        List<String> names = ok("/workspace/get_user_workspace_list", session, null, SimpleBean.class).getMapList().stream()
                .map(r -> r.get("name")).collect(Collectors.toList());
        assertTrue(names.containsAll(List.of("Tab workspace", "My workspace", "Darks", "HR8799")));
        assertFalse(names.contains("Dev recipes"));
        assertEquals(w.getId().toString(), ok("/workspace/delete_user_workspace", session, bean(w.getId().toString(), null), SimpleBean.class).getString());
        assertFalse(workspaceNames(tree(session, null)).contains("Tab workspace"));
        // the public user may not create workspaces
        AbstractSphereWorker<Object, Workspace> refused = post(base + "/workspace/insert_user_workspace_in_group",
                login("public_user@sphere", "public_user"), create, false, Workspace.class);
        assertEquals(403, refused.getClientResponse().getStatus());
        assertTrue(refused.getErrorResponse().contains("insert not allowed on resource workspace"));
    }

    @Test
    void treesHoldGroupsWorkspacesAndRecipes() {
        String session = login("user@sphere", "user");
        WorkspaceGroups groups = tree(session, null);
        assertEquals(Set.of("Research", "Calibrations", "My group", "<ungrouped>", "default"),
                groups.getWorkspaceGroups().stream().map(WorkspaceGroup::getName).collect(Collectors.toSet()));
        assertEquals("Research", group(groups, "Calibrations").getParentId().getName());
        assertTrue(group(groups, "<ungrouped>").getWorkspaceCollection().stream().anyMatch(w -> w.getName().equals("Scratch")));
        assertTrue(groups.getRecursiveRecipes().stream().anyMatch(r -> r.getName().equals("sph_ifs_wave_calib")));
        assertTrue(ok("/process/get_recipes_git_status", session, bean(null, Map.of("flush", "false")), GitStatus.class).isClean());
    }

    @Test
    void adminViewsTheTreesAsAnotherUser() {
        String admin = login("admin@sphere", "admin");
        ComboBoxBean query = new ComboBoxBean();
        query.setType("workspace_groups_view_as_user");
        query.setQuery("plain");
        ComboBoxBean users = ok("/data/combobox_query", admin, query, ComboBoxBean.class);
        assertEquals(1, users.getItems().size());
        String userId = users.getItems().get(0).getId().toString();
        assertTrue(workspaceNames(tree(admin, null)).contains("Dev recipes"));
        assertFalse(workspaceNames(tree(admin, userId)).contains("Dev recipes"));
        assertEquals(403, post(base + "/workspace/get_user_workspace_group_list", login("user@sphere", "user"),
                bean(userId, Map.of("flush", "false")), false, WorkspaceGroups.class).getClientResponse().getStatus());
    }

    @Test
    void organiseWorkspacesAndGroups() {
        String session = login("user@sphere", "user");
        SimpleBean create = new SimpleBean();
        create.setMapList(List.of(Map.of("name", "Sorted", "comments", "new group", "group", "1")));
        WorkspaceGroup g = ok("/workspace/insert_user_workspace_group_in_group", session, create, WorkspaceGroup.class);
        create.setMapList(List.of(Map.of("name", "Inside", "comments", "", "group", g.getId().toString())));
        Workspace w = ok("/workspace/insert_user_workspace_in_group", session, create, Workspace.class);
        w.setName("Renamed");
        ok("/workspace/modify_workspace", session, w, Workspace.class);
        WorkspaceGroups groups = tree(session, null);
        WorkspaceGroup sorted = group(groups, "Sorted");
        assertEquals(Set.of("Renamed"), sorted.getWorkspaceCollection().stream().map(Workspace::getName).collect(Collectors.toSet()));
        // move the group under "My group"
        sorted.setParentId(group(groups, "My group"));
        ok("/workspace/modify_workspace_groups", session, new WorkspaceGroups(new ArrayList<>(List.of(sorted))), WorkspaceGroups.class);
        assertEquals("My group", group(tree(session, null), "Sorted").getParentId().getName());
        assertEquals(List.of(g.getId().toString(), group(groups, "My group").getId().toString()),
                ok("/workspace/delete_user_workspace_group", session, bean(g.getId().toString(), null), SimpleBean.class).getList());
        ok("/workspace/delete_user_workspace", session, bean(w.getId().toString(), null), SimpleBean.class);
        assertFalse(workspaceNames(tree(session, null)).contains("Renamed"));
        assertEquals(null, group(tree(session, null), "Sorted"));
    }

    @Test
    void detailsAndSharing() {
        String session = login("user@sphere", "user");
        Workspace mine = group(tree(session, null), "My group").getWorkspaceCollection().iterator().next();
        AbstractSphereWorker<Object, SimpleBean> detail = post(base + "/workspace/get_workspace_detail", session,
                bean(mine.getId().toString(), Map.of("limit", "100")), true, SimpleBean.class);
        Workspace shown = new Workspace(detail.getResponses().stream().map(o -> (SimpleBean) o).collect(Collectors.toList()));
        assertEquals("My workspace", shown.getName());
        assertTrue(shown.getUserCollection().isEmpty());
        mine.setUserCollection(Set.of(new User(102, "Public User")));
        ok("/workspace/modify_workspace", session, mine, Workspace.class);
        // sharing keeps the workspace's recipes
        assertEquals(1, group(tree(session, null), "My group").getWorkspaceCollection().iterator().next().getRecipeCollection().size());
        detail = post(base + "/workspace/get_workspace_detail", session, bean(mine.getId().toString(), null), true, SimpleBean.class);
        assertEquals("Public User", ((SimpleBean) detail.getResponses().get(1)).getMapList().get(0).get("user_label"));
        AbstractSphereWorker<Object, SimpleBean> unknown = post(base + "/workspace/get_workspace_detail", session,
                bean("9999", null), true, SimpleBean.class);
        assertEquals(400, unknown.getClientResponse().getStatus());
        assertTrue(unknown.getErrorResponse().contains("9999 workspace not found"));
    }

    @Test
    void recipesCopiedRenamedSavedCommittedDeleted() {
        String session = login("admin@sphere", "admin");
        WorkspaceGroups groups = tree(session, null);
        Workspace devRecipes = groups.getRecursiveWorkspaces(null).stream().filter(w -> w.getName().equals("Dev recipes")).findFirst().get();
        Recipe model = devRecipes.getRecipeCollection().iterator().next();
        Recipe target = new Recipe(model.getPipelineId(), model.getInstrumentId(), null);
        Recipe created = ok("/process/copy_recipe", session, new Recipes(devRecipes.getId(), new Recipe(0, "my_recipe", "false"), target), Recipe.class);
        String folder = model.getPipelineId().getVersion() + "/my_recipe/";
        GitStatus status = ok("/process/get_recipes_git_status", session, bean(null, null), GitStatus.class);
        assertTrue(status.getUntracked().contains(folder + "ExecutableRecipe.xml"));
        Recipe renamed = ok("/process/move_recipe", session,
                new Recipes(devRecipes.getId(), created, new Recipe(created.getPipelineId(), created.getInstrumentId(), "my_recipe2")), Recipe.class);
        assertEquals("my_recipe2", renamed.getName());
        ok("/process/push_recipes", session, new GitCommitQuery("first", Set.of(renamed)), GitStatus.class);
        renamed.setScriptCode("script.py", new ScriptCode("print(2)"));
        ok("/process/modify_recipes", session, new Recipes(List.of(renamed)), Recipes.class);
        status = ok("/process/get_recipes_git_status", session, bean(null, null), GitStatus.class);
        assertEquals(List.of(model.getPipelineId().getVersion() + "/my_recipe2/script.py"), new ArrayList<>(status.getModified()));
        assertTrue(ok("/process/push_recipes", session, new GitCommitQuery("second", Set.of(renamed)), GitStatus.class).isClean());
        ok("/process/delete_recipe", session, new Recipes(renamed), Recipes.class);
        assertTrue(ok("/process/push_recipes", session, new GitCommitQuery("third", Set.of(renamed)), GitStatus.class).isClean());
        assertFalse(tree(session, null).getRecursiveRecipes().stream().anyMatch(r -> r.getName().startsWith("my_recipe")));
    }

    @Test
    void maintenanceModeOffByDefault() {
        SimpleBean check = new SimpleBean();
        check.setEntry("time", (Object) null);
        SimpleBean answer = ok("/maintenance/is_maintenance_mode", login("user@sphere", "user"), check, SimpleBean.class);
        assertEquals("false", answer.getEntry("maintenance_mode"));
    }

    @Test
    void logoutEndsTheSession() {
        String session = login("user@sphere", "user");
        SimpleBean sBean = new SimpleBean();
        sBean.setString("user@sphere");
        // as SphereApp.finish does it
        ClientResponse r = Client.create().resource(base + "/user/logout").accept(MediaType.APPLICATION_XML_TYPE).header("session", session)
                .post(ClientResponse.class, sBean);
        assertEquals(200, r.getStatus());
        assertEquals(403, post(base + "/user/get_user_dashboard", session, null, false, SimpleBean.class).getClientResponse().getStatus());
    }
}
