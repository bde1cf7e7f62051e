/*
 * Sends edited workspaces and workspace groups to the web service and refreshes the tree
 * afterwards. The merge overloads funnel into one another: an entity is routed by type, the
 * instance forms supply this action's tree and session, and the static forms use the tree as both
 * cursor component and listener, with the tree's base URL. A single group is wrapped in a
 * WorkspaceGroups so both kinds end in one of two worker classes, whose doPost(...).execute()
 * performs the XML POST. Each worker's done() refreshes its components, then either notifies the
 * listener with the returned entity or logs the failure and shows a dialog.
 */
package fr.torsator.ipag.sphere.client.ui.workspace;

import com.sun.jersey.api.client.ClientResponse;

import fr.torsator.ipag.sphere.api.Identified;
import fr.torsator.ipag.sphere.api.Publiable;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.AbstractBrowseWorkspaceTree;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.TreeWebServiceCaller;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.AbstractVisitableWorkspaceTreeModel;
import fr.torsator.ipag.sphere.jpa.entity.SphereEntity;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;
import fr.torsator.ipag.sphere.jpa.entity.WorkspaceGroup;
import fr.torsator.ipag.sphere.jpa.util.WorkspaceGroups;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
public abstract class MergeToDatabaseAction extends AbstractAction {

    private static final Logger LOG = LoggerFactory.getLogger(MergeToDatabaseAction.class);

    /**
     * Tree whose selection, session and base URL the instance-level merges use, and which receives
     * fireActionPerformed events.
     */
    private final AbstractBrowseWorkspaceTree tree;
    /**
     * The constructor casts the tree's model, so the action can only be built for a tree whose
     * model is an AbstractVisitableWorkspaceTreeModel; any other model throws ClassCastException
     * there.
     */
    private final AbstractVisitableWorkspaceTreeModel treeModel;
    private final String session;
    /**
     * Last event handed to actionPerformed, recorded before any subclass work finishes through its
     * super call.
     */
    private ActionEvent event;

    MergeToDatabaseAction(String actionCommand, AbstractBrowseWorkspaceTree tree, String session) {
        super(actionCommand);
        this.treeModel = (AbstractVisitableWorkspaceTreeModel) tree.getModel();
        this.tree = tree;
        this.session = session;
    }

    @Override
    public boolean accept(Object sender) {
        return super.accept(sender);
    }

    final AbstractBrowseWorkspaceTree getTree() {
        return tree;
    }

    final AbstractVisitableWorkspaceTreeModel getTreeModel() {
        return treeModel;
    }

    final String getSession() {
        return session;
    }

    /**
     * Shallow refresh; same as refresh(components, false).
     */
    public static void refresh(final Collection<? extends CursorModifiable> components) {
        refresh(components, false);
    }

    /**
     * The global RefreshAction reloads first, then each component is validated so its layout
     * reflects the reloaded data; an empty collection just performs the reload.
     */
    public static void refresh(final Collection<? extends CursorModifiable> components, final boolean deep) {
        RefreshAction.getInstance().refresh(deep);
        for (CursorModifiable component : components) {
            component.validate();
        }
    }

    /**
     * Subclasses do their work and then call this, so the event is stored last.
     */
    public void actionPerformed(ActionEvent event) {
        this.event = event;
    }

    /**
     * Entry point for any entity: only Workspace and WorkspaceGroup are sent, anything else is
     * just logged at debug level and nothing is posted.
     */
    public void merge(SphereEntity item) throws MergeToDatabaseException {
        if (item instanceof Workspace) {
            merge((Workspace) item);
        } else if (item instanceof WorkspaceGroup) {
            merge((WorkspaceGroup) item);
        } else {
            LOG.debug("merge operation not supported for " + item.toString());
        }
    }

    protected void merge(WorkspaceGroup workspaceGroup) throws MergeToDatabaseException {
        merge(workspaceGroup, getTree(), getSession());
    }

    protected void merge(WorkspaceGroups workspaceGroups) throws MergeToDatabaseException {
        merge(workspaceGroups, getTree(), getSession());
    }

    /**
     * Uses the tree for both the cursor component and the result listener, so the tree itself
     * handles the "merge to database" event.
     */
    protected static void merge(WorkspaceGroup workspaceGroup, final AbstractBrowseWorkspaceTree tree, final String session) throws MergeToDatabaseException {
        merge(workspaceGroup, tree, tree, tree.getBaseWebServiceUrl(), session);
    }

    protected static void merge(WorkspaceGroups workspaceGroups, final AbstractBrowseWorkspaceTree tree, final String session) throws MergeToDatabaseException {
        merge(workspaceGroups, tree, tree, tree.getBaseWebServiceUrl(), session);
    }

    /**
     * Routes by runtime type; an Identified that is neither a group nor a workspace is silently
     * ignored.
     */
    protected static void merge(Identified identifiable, CursorModifiable component, ActionListener listener, String baseUrl, String session) throws MergeToDatabaseException {
        if (identifiable instanceof WorkspaceGroup) {
            merge((WorkspaceGroup) identifiable, component, listener, baseUrl, session);
        } else if (identifiable instanceof Workspace) {
            merge((Workspace) identifiable, component, listener, baseUrl, session);
        }
    }

    /**
     * Same routing as the Identified form, for Publiable values.
     */
    protected static void merge(Publiable publiable, CursorModifiable component, ActionListener listener, String baseUrl, String session) throws MergeToDatabaseException {
        if (publiable instanceof WorkspaceGroup) {
            merge((WorkspaceGroup) publiable, component, listener, baseUrl, session);
        } else if (publiable instanceof Workspace) {
            merge((Workspace) publiable, component, listener, baseUrl, session);
        }
    }

    /**
     * Wraps one group in a single-element WorkspaceGroups so groups always go through the bulk
     * endpoint.
     */
    protected static void merge(WorkspaceGroup workspaceGroup, CursorModifiable component, ActionListener listener, String baseUrl, String session) throws MergeToDatabaseException {
        Collection<WorkspaceGroup> modifiedGroups = Collections.singleton(workspaceGroup);
        WorkspaceGroups workspaceGroups = new WorkspaceGroups(modifiedGroups);
        merge(workspaceGroups, component, listener, baseUrl, session);
    }

    /**
     * Any Throwable raised while building the worker, posting or executing is logged at debug
     * level and rethrown as a MergeToDatabaseException whose message includes the groups.
     */
    protected static void merge(WorkspaceGroups workspaceGroups, CursorModifiable component, ActionListener listener, String baseUrl, String session) throws MergeToDatabaseException {
        try {
            new MergeWorkspaceGroupsToDatabaseWorker(component, listener, baseUrl, session).doPost(workspaceGroups).execute();
        } catch (Throwable e) {
            LOG.debug(e.getMessage());
            throw new MergeToDatabaseException("Cannot merge workspace groups " + workspaceGroups, e);
        }
    }

    protected void merge(Workspace workspace) throws MergeToDatabaseException {
        merge(workspace, getTree(), getSession());
    }

    protected static void merge(Workspace workspace, final AbstractBrowseWorkspaceTree tree, final String session) throws MergeToDatabaseException {
        merge(workspace, tree, tree, tree.getBaseWebServiceUrl(), session);
    }

    /**
     * Single-workspace counterpart of the groups path, using the modify_workspace endpoint and the
     * same exception wrapping.
     */
    protected static void merge(Workspace workspace, CursorModifiable component, ActionListener listener, String baseUrl, String session) throws MergeToDatabaseException {
        try {
            new MergeWorkspaceToDatabaseWorker(component, listener, baseUrl, session).doPost(workspace).execute();
        } catch (Throwable e) {
            LOG.debug(e.getMessage());
            throw new MergeToDatabaseException("Cannot merge workspace " + workspace, e);
        }
    }

    /**
     * Forwards to the tree, making the tree the listener for this action's events.
     */
    protected void fireActionPerformed(ActionEvent event) {
        tree.actionPerformed(event);
    }

    /**
     * Posts a WorkspaceGroups as XML and reads the reply back as WorkspaceGroups.
     */
    static class MergeWorkspaceGroupsToDatabaseWorker extends TreeWebServiceCaller<WorkspaceGroups, WorkspaceGroups> {

        private final String session;
        private final ActionListener listener;

        public MergeWorkspaceGroupsToDatabaseWorker(CursorModifiable component, ActionListener listener, final String baseUrl, final String session) {
            super(component);
            this.session = session;
            this.listener = listener;
            setUrl(baseUrl + "/workspace/modify_workspace_groups");
            getEntityAs(WorkspaceGroups.class);
            contentType("application/xml");
            accept("application/xml");
        }

        /**
         * A null session passed at construction falls back to the session supplied by the base
         * caller.
         */
        @Override
        protected String getSession() {
            String currentSession = session;
            if (session == null) {
                currentSession = super.getSession();
            }
            return currentSession;
        }

        /**
         * Components are refreshed before the status check, so the tree is reloaded whether or not
         * the server accepted the change.
         */
        @Override
        public void done() {
            refresh(components);
            // Only HTTP 200 counts as success; any other status, including other 2xx codes, takes
            // the error branch.
            if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                WorkspaceGroups result = response;
                // The listener receives the server's returned groups as the event source with
                // command "merge to database".
                listener.actionPerformed(new ActionEvent(result, ActionEvent.ACTION_PERFORMED, "merge to database"));
            } else {
                LOG.debug(clientResponse.getStatusInfo().getStatusCode() + ": " + clientResponse.getStatusInfo());
                LOG.debug(errorResponse);
                JOptionPane.showMessageDialog(null, "cannot update group");
            }
        }
    }

    /**
     * Same flow as the groups worker for a single Workspace sent to modify_workspace.
     */
    static class MergeWorkspaceToDatabaseWorker extends TreeWebServiceCaller<Workspace, Workspace> {

        private final String session;
        private final ActionListener listener;

        public MergeWorkspaceToDatabaseWorker(CursorModifiable component, ActionListener listener, final String baseUrl, final String session) {
            super(component);
            this.session = session;
            setUrl(baseUrl + "/workspace/modify_workspace");
            this.listener = listener;
            getEntityAs(Workspace.class);
            contentType("application/xml");
            accept("application/xml");
        }

        @Override
        protected String getSession() {
            String currentSession = session;
            if (session == null) {
                currentSession = super.getSession();
            }
            return currentSession;
        }

        @Override
        public void done() {
            // Refreshes before inspecting the status, as in the groups worker.
            refresh(components);
            if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                Workspace result = response;
                // On 200 the server's copy of the workspace becomes the event source for the
                // listener.
                listener.actionPerformed(new ActionEvent(result, ActionEvent.ACTION_PERFORMED, "merge to database"));
            } else {
                LOG.debug(clientResponse.getStatusInfo().getStatusCode() + ": " + clientResponse.getStatusInfo());
                LOG.debug(errorResponse);
                JOptionPane.showMessageDialog(null, "cannot update workspace");
            }
        }
    }
}
