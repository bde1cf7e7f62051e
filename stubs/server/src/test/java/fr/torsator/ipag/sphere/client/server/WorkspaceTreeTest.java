package fr.torsator.ipag.sphere.client.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import fr.torsator.ipag.sphere.client.ui.workspace.tree.AbstractBrowseWorkspaceTree;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.BrowseProcessWorkspaceTree;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.EntityMutableTreeNode;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.RecipeWorkflowWorkspaceTreeModel;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;
import fr.torsator.ipag.sphere.jpa.entity.WorkspaceGroup;
import fr.torsator.ipag.sphere.jpa.util.WorkspaceGroups;
import fr.torsator.ipag.sphere.object.SimpleBean;
import fr.torsator.ipag.sphere.server.SphereServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JPanel;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/** The workspace trees and their organisation as the trees show them: the trees' own nodes and update applied to the stand-in's answers. */
class WorkspaceTreeTest {

    static SphereServer server;
    static String base;
    static String session;

    @BeforeAll
    static void start() throws Exception {
        server = SphereServer.start(0);
        base = "http://localhost:" + server.getPort() + "/sphere-server/webresources";
        new ClassPathXmlApplicationContext("applicationContext.xml").close();
        session = ok("/user/login", null, StandInServerTest.credentials("admin@sphere", "admin"), SimpleBean.class).getEntry("session");
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    static <R> R ok(String path, String session, Object body, Class<R> type) {
        return StandInServerTest.<R>post(base + path, session, body, false, type).getResponse();
    }

    static WorkspaceGroups answer(String session) {
        return ok("/workspace/get_user_workspace_group_list", session, StandInServerTest.bean(null, Map.of("flush", "false")), WorkspaceGroups.class);
    }

    /** The names of the children of the node at that path of names under the root. */
    static List<String> children(AbstractBrowseWorkspaceTree tree, String... path) {
        TreeNode node = (TreeNode) tree.getModel().getRoot();
        for (String name : path) {
            node = Collections.list(node.children()).stream().filter(n -> ((EntityMutableTreeNode) n).getName().equals(name)).findFirst().orElse(null);
            if (node == null) {
                return null;
            }
        }
        return Collections.list(node.children()).stream().map(n -> ((EntityMutableTreeNode) n).getName()).sorted().collect(Collectors.toList());
    }

    @Test
    void theTreeShowsTheGroupsAndFollowsMovesAndDeletions() {
        AbstractBrowseWorkspaceTree tree = new BrowseProcessWorkspaceTree(base, session, new JPanel());
        WorkspaceGroups groups = answer(session);
        tree.update(this, groups);
        assertEquals(List.of("<ungrouped>", "My group", "Research", "default"), children(tree));
        assertEquals(List.of("Calibrations", "Dev recipes", "HR8799"), children(tree, "Research"));
        assertEquals(List.of("Darks"), children(tree, "Research", "Calibrations"));

        // move "Calibrations" to the top, delete "My group", then refresh
        WorkspaceGroup calibrations = StandInServerTest.group(groups, "Calibrations");
        calibrations.setParentId(null);
        ok("/workspace/modify_workspace_groups", session, new WorkspaceGroups(new ArrayList<>(List.of(calibrations))), WorkspaceGroups.class);
        ok("/workspace/delete_user_workspace_group", session,
                StandInServerTest.bean(StandInServerTest.group(groups, "My group").getId().toString(), null), SimpleBean.class);
        tree.update(this, answer(session));
        assertEquals(List.of("<ungrouped>", "Calibrations", "Research", "default"), children(tree));
        assertEquals(List.of("Dev recipes", "HR8799"), children(tree, "Research"));
        assertEquals(List.of("Darks"), children(tree, "Calibrations"));
        assertNull(children(tree, "My group"));
    }

    @Test
    void theRecipeTreeShowsAWorkflowWithAllItsSteps() {
        Workspace all = answer(session).getRecursiveWorkspaces(null).stream().filter(w -> w.getName().equals("All recipes")).findFirst().get();
        // workspace, pipeline, instrument, then the workflow, shown only when it holds all its steps
        TreeNode workflow = new RecipeWorkflowWorkspaceTreeModel().createWorkspaceNode(null, all).getChildAt(0).getChildAt(0).getChildAt(0);
        assertEquals("IRDIS calibrations", ((EntityMutableTreeNode) workflow).getName());
        assertEquals(2, workflow.getChildCount());
    }
}
