package fr.torsator.ipag.sphere.client.ui.workspace.tree;

import fr.torsator.ipag.sphere.client.ui.workspace.SetMainAction;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.AbstractVisitableWorkspaceTreeModel;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.ProcessWorkspaceTreeModel;

import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * this class extends a JTree, populating it with the contents of the tree of a user's workspaces, 
 * via RESTFul service calls to the Cobrex persistence web service
 *
 */
public class BrowseProcessWorkspaceTree extends AbstractBrowseWorkspaceTree {

	private static final Logger LOG = LoggerFactory.getLogger(BrowseProcessWorkspaceTree.class);


	public BrowseProcessWorkspaceTree(String baseUrl, String session, JPanel parentPanel) {
		super(baseUrl, session, parentPanel);
	}

	@Override
	protected AbstractVisitableWorkspaceTreeModel initModel() {
		return new ProcessWorkspaceTreeModel();
	}

	@Override
	public String getInsertNewWorkspaceWebServiceUrl() {
		return getWorkspaceWebServiceUrl("insert_user_workspace_in_group");
	}

	@Override
	public String getName() {
		return "workspaces";
	}

	@Override
	void updateMain() {
		// Any failure from SetMainAction, including Errors, is logged at error level, so
		// updateMain never throws to its caller, the tree's double-click timer thread.
		try {
			SetMainAction.getInstance(this).updateMain();
		} catch (Throwable t) {
			LOG.error("unexpected error: " + t.getMessage(), t);
		}
	}

}
