/*
 * Builds a SwingX tree-table model of the current user's workspace groups, each group node holding
 * child nodes for its workspaces. The constructor creates the model with a fixed "Workspace
 * groups" root. getRootTree starts an asynchronous XML POST to the base server URL plus
 * "/workspace/get_user_workspace_group_list" and returns the model immediately. The model stays
 * empty until the worker's done() hangs the groups under that same root. The base URL is read from
 * the "sphere.server.url.actual" preference on each request.
 */
package fr.torsator.ipag.sphere.client.ui.workspace;

import com.sun.jersey.api.client.ClientResponse;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.worker.SphereWorker;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;
import fr.torsator.ipag.sphere.jpa.entity.WorkspaceGroup;
import fr.torsator.ipag.sphere.jpa.util.WorkspaceGroups;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.ws.rs.core.MediaType;

import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;
import org.jdesktop.swingx.treetable.DefaultTreeTableModel;
import org.jdesktop.swingx.treetable.TreeTableModel;

public class BrowseWorkspaceTreeTable {

    /**
     * This one model instance is handed to the worker, which fills its root in place; a caller
     * holding the returned model sees the groups only after the response is processed.
     */
    private TreeTableModel treeModel;

    private static String getBaseWebServiceUrl() {
        return Preferences.getInstance().getPreference("sphere.server.url.actual");
    }

    private static String getWorkspaceWebServiceUrl(String workspaceService) {
        return getWorkspaceWebServiceUrl(getBaseWebServiceUrl(), workspaceService);
    }

    private static String getWorkspaceWebServiceUrl(String baseWebServiceUrl, String workspaceService) {
        // For a base value B, the service "get_user_workspace_group_list" yields
        // B/workspace/get_user_workspace_group_list.
        return baseWebServiceUrl + "/workspace/" + workspaceService;
    }

    public BrowseWorkspaceTreeTable(){
        // The root's user object is a plain String, not a WorkspaceGroup.
        DefaultMutableTreeTableNode root = new DefaultMutableTreeTableNode("Workspace groups");
        treeModel = new DefaultTreeTableModel(root);
    }

    /**
     * Background request whose response, typed as WorkspaceGroups, is turned into group nodes
     * under the shared model's root.
     */
    private static class BrowseUserWorkspaceGroupListWorker extends SphereWorker<Void, WorkspaceGroups> {

        private final TreeTableModel treeModel;
        private final String session;

        private BrowseUserWorkspaceGroupListWorker(TreeTableModel treeModel, String session) {
            this.treeModel = treeModel;
            this.session = session;
        }

        @Override
        protected String getSession()
        {
            // A null session falls back to the application's current session, read when the
            // request needs it.
            String currentSession = session;
            if (session == null) {
                currentSession = SphereApp.getInstance().getSession();
            }
            return currentSession;
        }

        @Override
        protected String getWorkspace() {
            // The workspace sent with the request comes from the user's "sphere.user.workspace_id"
            // preference.
            return Preferences.getInstance().getPreference("sphere.user.workspace_id", true);
        }

        public void done() {
            // Only HTTP 200 builds the tree; any other status logs the status and error body at
            // debug level and leaves the root without children.
            if (this.clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                setWorkspaceTree(this.response);
            } else {
                log.debug(clientResponse.getStatusInfo().getStatusCode() + ": " + clientResponse.getStatusInfo());
                log.debug(errorResponse);
            }
        }

        /**
         * Groups may arrive in any order, so a child is attached only once its parent's node
         * exists. Each pass places root groups and groups whose parent is already placed, and
         * passes repeat until all are placed or a pass places none. If C's parent is B and B's parent is A, and C is
         * visited before B, C waits for a later pass.
         */
        private void setWorkspaceTree(WorkspaceGroups response) {
            Collection<WorkspaceGroup> workspaceGroups = response.getWorkspaceGroups();
            DefaultMutableTreeTableNode root = ((DefaultMutableTreeTableNode) this.treeModel.getRoot());
            // First, take root workspaceGroups
            // sort children
            Map<WorkspaceGroup,DefaultMutableTreeTableNode> sortedWorkspaceGroups = new HashMap<>();
            // Working copy of pending groups. Being a HashSet, it relies on WorkspaceGroup
            // equality, so equal groups collapse into one.
            Collection<WorkspaceGroup> unsortedWorkspaceGroups = new HashSet<>(workspaceGroups);
            while (!unsortedWorkspaceGroups.isEmpty()) {
                // Size before the pass, compared after it to detect a pass that placed nothing.
                int unsortedCount = unsortedWorkspaceGroups.size();
                // The loop iterates over a snapshot because it removes placed groups from the
                // pending set; removing from the set being iterated would throw
                // ConcurrentModificationException.
                Collection<WorkspaceGroup> workingWorkspaceGroups = new HashSet<>(unsortedWorkspaceGroups);
                for(WorkspaceGroup g : workingWorkspaceGroups) {
                    WorkspaceGroup parent = g.getParentId();
                    if (parent == null) {
                        DefaultMutableTreeTableNode node = new WorkspaceGroupMutableTreeNode(g);
                        sortedWorkspaceGroups.put(g, node);
                        unsortedWorkspaceGroups.remove(g);
                        root.add(node);
                    } else if (sortedWorkspaceGroups.keySet().contains(parent)) {
                        DefaultMutableTreeTableNode node = new WorkspaceGroupMutableTreeNode(g);
                        sortedWorkspaceGroups.get(parent).add(node);
                        sortedWorkspaceGroups.put(g, node);
                        unsortedWorkspaceGroups.remove(g);
                    }

                }
                // If nothing was placed in a pass, the remaining groups are dropped. Example: for
                // A, B (parent A) and X (parent Z, absent), A and B get placed, then a pass leaves
                // X pending with the count unchanged at 1, and the loop stops without X.
                if (unsortedWorkspaceGroups.size() == unsortedCount) {
                    break;
                }
            }
            ((DefaultTreeTableModel) this.treeModel).setRoot(root);
        }
    }

    /**
     * Returns before the worker finishes, so the model may still be empty.
     */
    public TreeTableModel getRootTree() {
        getUserWorkspacesList();
        return treeModel;
    }

    /**
     * Lets a caller choose the server URL and session instead of the preference and app session.
     */
    protected TreeTableModel getRootTree(String baseWebServiceUrl, String session) {
        getUserWorkspacesList(baseWebServiceUrl, session);
        return treeModel;
    }

    private void getUserWorkspacesList() {
        // Passing null for the session makes the worker use the application session.
        getUserWorkspacesList(getBaseWebServiceUrl(), null);
    }

    private void getUserWorkspacesList(String baseWebServiceUrl, String session) {
        // The builder calls configure the URL, the response type and XML in both directions before
        // doPost.
        SphereWorker<Void, WorkspaceGroups> w = new BrowseUserWorkspaceGroupListWorker(treeModel, session)
                .setUrl(getWorkspaceWebServiceUrl(baseWebServiceUrl, "get_user_workspace_group_list"))
                .getEntityAs(WorkspaceGroups.class)
                .contentType(MediaType.APPLICATION_XML).accept(MediaType.APPLICATION_XML)
                .doPost();
        // execute runs the request off the calling thread; done() then applies the result.
        w.execute();
    }

    private static class WorkspaceMutableTreeNode extends DefaultMutableTreeTableNode {

        public static WorkspaceMutableTreeNode getDefault() {
            // A placeholder node whose user object is the String "...".
            return new WorkspaceMutableTreeNode("...");
        }

        private static final String TO_STRING_PATTERN = "%s:%s";

        private WorkspaceMutableTreeNode(String o) {
            super(o);
        }

        protected WorkspaceMutableTreeNode(Workspace o) {
            super(o);
        }

        @Override
        public String toString() {
            // Renders as id:name, for example 7 and "raw" give "7:raw".
            Workspace w = (Workspace) getUserObject();
            return String.format(TO_STRING_PATTERN, w.getId(), w.getName());
        }
    }

    private static class WorkspaceGroupMutableTreeNode extends DefaultMutableTreeTableNode {
        private static final String TO_STRING_PATTERN = "%s:%s";

        WorkspaceGroupMutableTreeNode(WorkspaceGroup wg) {
            super(wg);
            // Group nodes can take both subgroup nodes and workspace nodes as children.
            setAllowsChildren(true);

            Collection<Workspace> workspaces = wg.getWorkspaceCollection();

            // A null workspace collection gives a group node with no workspace children.
            if (workspaces != null) {
                for (Workspace w : workspaces) {
                    this.add(new WorkspaceMutableTreeNode(w));
                }
            }
        }

        @Override
        public String toString() {
            WorkspaceGroup wg = (WorkspaceGroup) getUserObject();
            // Shown as id:name, like workspace nodes; group 3 named "obs" reads "3:obs".
            return String.format(TO_STRING_PATTERN, wg.getId(), wg.getName());
        }
    }

}
