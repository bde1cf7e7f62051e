package fr.torsator.ipag.sphere.client.ui.workspace;

import com.sun.jersey.api.client.ClientResponse;

import fr.torsator.ipag.sphere.api.Visitable;
import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.AbstractBrowseWorkspaceTree;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.BrowseProcessWorkspaceTree;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.Decorator;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.DecoratorVisitor;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.GitStatusRecipeDecoratorVisitor;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.SaveStatusRecipeDecoratorVisitor;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.TreeWebServiceCaller;
import fr.torsator.ipag.sphere.jpa.util.GitStatus;
import fr.torsator.ipag.sphere.jpa.util.WorkspaceGroups;
import fr.torsator.ipag.sphere.object.SimpleBean;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.tree.TreeModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** singleton action refreshing the registered workspace trees.
 * 
 * the action requests the user workspace groups from the web service, updates
 * the registered trees with them, then decorates the trees with the recipes status.
 * 
 * @see BrowseProcessWorkspaceTree
 * @see BrowseUserWorkspaceGroupListWorker
 * 
 */
@SuppressWarnings("serial")
public class RefreshAction extends AbstractAction implements Decorator<AbstractBrowseWorkspaceTree>
{
	/** logger */
	private static final Logger LOG = LoggerFactory.getLogger(RefreshAction.class);

	/** the refresh action uses F5 on most window system. This is the default */
	private static final KeyStroke REFRESH_ACCELERATOR = KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0);
    
	/**
	 * Created lazily by getInstance(session) and shared by every registered tree. The session of
	 * later calls is ignored.
	 */
	private static RefreshAction REFRESH_INSTANCE; 

	/** returns the singleton action, if already created */
	public static RefreshAction getInstance()
	{
		// Returns null until getInstance(session) has run once.
		return REFRESH_INSTANCE;
	}

	/** factory method to get the singleton action */
	public static RefreshAction getInstance(
			final String session)
	{
		if (REFRESH_INSTANCE == null)
			REFRESH_INSTANCE = new RefreshAction(session);
		return REFRESH_INSTANCE;
	}

	/** factory method to get the registered singleton action for a given tree */
	public static RefreshAction getInstance(
			final WorkspaceUpdater tree, final String session)
	{
		// A tree without a registered Refresh action is added to the shared instance, so each tree
		// registers only once.
		AbstractAction action = tree.getRegisteredAction("Refresh");
		if (action == null)
		{
			action = getInstance(session);
			((RefreshAction)action).register(tree);
		}
		return (RefreshAction)action;
	}

	/** trees that will be refreshed */
	private final Collection<WorkspaceUpdater> trees;
	
	private final String session; 
	
	/** get the Root node (user/project root) for a different user, for users allowed to do so */ 
	private Long userId;
	
	private BrowseUserWorkspaceGroupListWorker refreshWorker;
	private GetRecipesGitStatusWorker decorateWorker;
	
	private String workspaceWebServiceUrl;
	private String recipeWebServiceUrl;
	/** other action listeners, notified after each decoration */
	private final Set<ActionListener> listeners;
	/**
	 * Lets the git status worker's Runnable call this action's one-argument decorate.
	 */
	private final RefreshAction instance = this;
	
	private void register(
			WorkspaceUpdater tree)
	{
    
        tree.getInputMap().put(REFRESH_ACCELERATOR, "Refresh");
        tree.getActionMap().put("Refresh", this);
		tree.registerAction("Refresh", this);
		
		// The service URLs come from the most recently registered tree and replace earlier values
		// for all trees.
		this.workspaceWebServiceUrl = tree.getWorkspaceWebServiceUrl("get_user_workspace_group_list");
		this.recipeWebServiceUrl = tree.getProcessWebServiceUrl("get_recipes_git_status");
		
		trees.add(tree);
	}
	/** constructor of the singleton action
	 * 
	 * @param session the website http session
	 */
	private RefreshAction(
			final String session)
	{
		super("Refresh");
        
        this.putValue(ACCELERATOR_KEY, REFRESH_ACCELERATOR);
       
        this.session = session;
        
        // A set, so a tree registered twice is refreshed once.
        this.trees = new HashSet<WorkspaceUpdater>();
        
        this.listeners = new HashSet<ActionListener>();
        // the application is notified of each decoration
        this.addActionListener(SphereApp.getInstance());
	}

	/** accepts the sender when the action is enabled */
	@Override
	public boolean accept(
			Object sender)
	{
		return super.accept(sender);
	}

	private Collection<WorkspaceUpdater> getTrees()
	{
		// A read-only view: workers iterate the registered trees but cannot change them.
		return Collections.unmodifiableCollection(this.trees);
	}
	
	@Override
	public void actionPerformed(
			ActionEvent event) 
	{
		this.refresh();
	}
	
	/** set up a query for getting user/projects for a different user, given its id */
	public void viewAsUser(
			final Long userId)
	{
		this.userId = userId;
	}
	/** forget about a different user reference */
	public void viewAsLoggedUser()
	{
		viewAsUser(null);
	}
	
	public void refresh()
	{
		refresh(false);
	}

	public void refresh(
			final boolean reload)
	{
		SimpleBean sBean = new SimpleBean();
		if (userId != null)
			// view the workspaces of a different user
			sBean.setString(userId.toString());
		// flush the server data when reloading
		Map<String, String> map = new HashMap<>();
		// The value sent is "true" or "false".
		map.put("flush", String.valueOf(reload));
		sBean.setMap(map);
		this.getUserWorkspacesList(sBean);
	}
	
	/** refresh the tree cache from the current response */
	public void refreshCache()
	{
		if (this.refreshWorker == null)
			throw new IllegalArgumentException("no workspace response from server available yet");

		this.refreshWorker.update();
	}
	
	/** refresh the tree cache from the current response and the given tree */
	public void refreshCache(
			WorkspaceUpdater tree)
	{
		if (this.refreshWorker == null)
			throw new IllegalArgumentException("no workspace response from server available yet");

		this.refreshWorker.update(tree);
	}

	/** sends a refresh (or flush/refresh) request to the website service */
	private void getUserWorkspacesList(
			final SimpleBean sBean)
	{
		// With no worker yet the state counts as PENDING, so the first call always sends a
		// request.
		SwingWorker.StateValue state = SwingWorker.StateValue.PENDING;
		if (this.refreshWorker != null)
			state = this.refreshWorker.getState();
		
		switch (state) {
		case PENDING:
		case DONE:
			// one task at a time
			this.refreshWorker = new BrowseUserWorkspaceGroupListWorker(workspaceWebServiceUrl, session, this);
			this.refreshWorker.setComponents(trees);
			this.refreshWorker.doPost(sBean).execute();
			break;
		// A refresh asked for while a request is running is dropped, not queued.
		case STARTED:
			break;
		default:
			LOG.warn(String.format("unexpected state %s for %s...", state, this));
			break;
		}
	}

	/** sends a decorate (with git status) request to the website service */
	private void decorate(
			final SimpleBean sBean)
	{
		SwingWorker.StateValue state = SwingWorker.StateValue.PENDING;
		if (this.decorateWorker != null)
			state = this.decorateWorker.getState();
		
		switch (state) {
		case PENDING:
		case DONE:
			// one task at a time
			this.decorateWorker = new GetRecipesGitStatusWorker(recipeWebServiceUrl, session);
			this.decorateWorker.doPost(sBean).execute();
			break;
		case STARTED:
			break;
		default:
			LOG.warn(String.format("unexpected state %s for %s...", state, this));
			break;
		}
	}
	
	public void addActionListener (
			final ActionListener l)
	{
		this.listeners.add(l);
	}

	public void removeActionListener (
			final ActionListener l)
	{
		this.listeners.remove(l);
	}

	@Override
	public void decorate(
			final AbstractBrowseWorkspaceTree tree)
	{
		// Git status is applied first, then local save status. Both visitors are shared statics,
		// so the status last set by a worker is the one drawn.
		TreeModel model = tree.getModel();
		GitStatusRecipeDecoratorVisitor gitDecorator = DecoratorVisitor.GIT_STATUS_RECIPE_DECORATOR;
		SaveStatusRecipeDecoratorVisitor localDecorator = DecoratorVisitor.LOCAL_STATUS_RECIPE_DECORATOR;
		((Visitable)model).accept(gitDecorator);
		((Visitable)model).accept(localDecorator);
		// --- update the display
		tree.validate();
		tree.repaint();
		
		// Listeners are notified once per decorated tree, after its repaint.
		ActionEvent decorateEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Decorate");
		for (ActionListener l: this.listeners)
			l.actionPerformed(decorateEvent);
	}

	@Override
	public String decorate(
			final String someHtmlText)
	{
		String decoratedText = null;
		// Same order as the tree decoration: git status first, then local status.
		decoratedText = DecoratorVisitor.GIT_STATUS_RECIPE_DECORATOR.decorate(someHtmlText);
		decoratedText = DecoratorVisitor.LOCAL_STATUS_RECIPE_DECORATOR.decorate(decoratedText);
		return decoratedText;
	}
	
	/**
	 * Requests the workspace groups of the user from the web service and updates
	 * the registered trees with the response. Null or transient database error
	 * responses are retried a limited number of times.
	 */
	private static class BrowseUserWorkspaceGroupListWorker extends TreeWebServiceCaller<SimpleBean, WorkspaceGroups>
	{
		/**
		 * At most 5 reloads are attempted after null or database error responses.
		 */
		private static final int MAX_TRY_COUNT = 5;
		
		private final String session;
		/**
		 * Static because every refresh creates a new worker, and an instance counter would restart
		 * at zero. It is reset only after a 200 response with a body.
		 */
		private static int tryCount = 0;
		private final RefreshAction action;
		
		@SuppressWarnings("unchecked")
		private BrowseUserWorkspaceGroupListWorker(
				final String url, final String session, final RefreshAction action)
		{
		    super();
		    this.session = session;
		    this.action = action;
	   		this.setUrl(url);
		    this.getEntityAs(WorkspaceGroups.class);
		    this.contentType("application/xml");
		    this.accept("application/xml");
		}

		@Override
		protected String getSession() 
		{
			String currentSession = this.session; 
			if (this.session == null)
				// fall back to the default session
				currentSession = super.getSession();
			return currentSession; 
		}
		
		@Override
		public void done() 
		{
			if (this.clientResponse != null)
			{
		    	if (this.clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode())
		    	{
					if (response != null)
					{
						update(this.clientResponse, response);
						tryCount = 0;
					}
					else
					{
						if (tryCount < MAX_TRY_COUNT)
						{
							// The increment happens while the log arguments are built, so it
							// counts even with warnings disabled. The messages run from "try #1/5"
							// to "try #5/5".
							LOG.warn("unexpected null response. Reloading (try #{}/{})...", ++tryCount, MAX_TRY_COUNT);
							this.action.refresh();
						}
					}
		    	}
			    else
			    {
			        LOG.warn("unexpected error when trying to connect to server at {}:\n {}:{}",
			        		url,
			        		this.clientResponse.getStatusInfo().getStatusCode(),
			        		this.clientResponse.getStatusInfo());
					LOG.debug("clientResponse = {}", this.clientResponse);
					LOG.debug("errorResponse = {}", errorResponse);
					// Only error bodies naming the persistence DatabaseException are retried;
					// other errors are only logged.
					if (tryCount < MAX_TRY_COUNT && this.errorResponse.contains("org.eclipse.persistence.exceptions.DatabaseException")) 
					{
						LOG.warn("Sounds like a transient communication trouble with database (timeout). Reloading (try #{}/{})...", ++tryCount, MAX_TRY_COUNT);
						this.action.refresh();
					}
			    }
			}
			else
				LOG.error("unexpected null response from server");
		}

		/** refreshes the tree data model cache (list of entities) 
		 * @param tree */
		private void update(
				WorkspaceUpdater tree)
		{
			if (this.clientResponse != null)
				this.update(tree, this.clientResponse, this.response);
			else
				throw new IllegalArgumentException("no workspace response from server available yet");
		}
		
		/** refreshes the tree data model cache (list of entities) */
		private void update()
		{
			if (this.clientResponse != null)
				this.update(this.clientResponse, this.response);
			else
				throw new IllegalArgumentException("no workspace response from server available yet");
		}
		
		/** centralises the model updating function: as the same generic API call + response allows to populate 2 trees  */
		private void update(
				final ClientResponse clientResponse, final WorkspaceGroups responseGroups)
		{			
			// Read once and applied to every tree. When no group id is set, workspace group 1 is
			// used.
			Long workspaceGroupId = SphereApp.getInstance().getWorkspaceGroupId();
			Long workspaceId = SphereApp.getInstance().getWorkspaceId();

			for (WorkspaceUpdater tree : this.action.getTrees())
			{
				this.update(tree, clientResponse, responseGroups);
				
				if (workspaceId != null)
					// set up the main workspace
					setMain(tree, workspaceId.intValue(), (workspaceGroupId == null) ? 1: workspaceGroupId.intValue());
			}

			ActionEvent refreshEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Refresh");

			// notify the application of the refresh
			SphereApp.getInstance().actionPerformed(refreshEvent);
		}
		
		/** attempt to select the main node (default choice) */
		private void setMain(
				final WorkspaceUpdater tree, final int workspaceId, final int workspaceGroupId)
		{
			// Only process trees get a main node; other trees are left as they are.
			if (tree instanceof BrowseProcessWorkspaceTree)
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						SetMainAction.getInstance((BrowseProcessWorkspaceTree)tree).setMain(workspaceId, workspaceGroupId);
					}
				});
		}
		
		/** refreshes the tree data model cache (list of entities) for a given tree, then requests its decoration
		 * @param tree the tree that listens to the worker completion */
		private void update(
				final WorkspaceUpdater tree, final ClientResponse clientResponse, final WorkspaceGroups responseGroups)
		{
			// The model update runs on the event thread. Decoration is requested afterwards so the
			// status reaches the new nodes. It reuses this worker's request bean, flush flag
			// included.
			SwingUtilities.invokeLater(new Runnable(){
		
				@Override
				public void run() 
				{
					tree.update(clientResponse, responseGroups);
					
					BrowseUserWorkspaceGroupListWorker.this.action.decorate(send);
				}
			});
		}
	    
	}

	private class GetRecipesGitStatusWorker extends TreeWebServiceCaller<SimpleBean, GitStatus>
	{
		private final String session;
		
		@SuppressWarnings("unchecked")
		private GetRecipesGitStatusWorker(
				final String url, final String session)
		{
		    super();
		    this.session = session;
	   		this.setUrl(url);
		    this.getEntityAs(GitStatus.class);
		    this.contentType("application/xml");
		    this.accept("application/xml");
		}

		@Override
		protected String getSession() 
		{
			String currentSession = this.session; 
			if (this.session == null)
				// fall back to the default session
				currentSession = super.getSession();
			return currentSession; 
		}
		
		@Override
		public void done() 
		{
			if (this.clientResponse != null)
			{
		    	if (this.clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode())
		    	{
					if (response != null)
						update(this.clientResponse, response);
					else
						LOG.warn("unexpected null response...");
		    	}
			    else
			    {
			        log.debug(clientResponse.getStatusInfo().getStatusCode()+": "+clientResponse.getStatusInfo());
			        log.debug(errorResponse);
			    }
			}
			else
				LOG.error("unexpected null response from server");
		}

		/** decorates every registered browse tree with the received status */
		private void update(
				final ClientResponse clientResponse, final GitStatus status)
		{			
			SphereApp.getInstance().getWorkspaceGroupId();
			SphereApp.getInstance().getWorkspaceId();

			// Only browse trees are decorated; other registered updaters are skipped.
			for (WorkspaceUpdater tree : getTrees())
				if (tree instanceof AbstractBrowseWorkspaceTree)
				{
					decorate((AbstractBrowseWorkspaceTree)tree, response);
				}
		}
		
		/** decorate the tree view, with a given status */
		private void decorate(
				final AbstractBrowseWorkspaceTree tree, final GitStatus status)
		{
			// The status is set on the shared decorator at once, before the queued repaint runs,
			// so a later response replaces it.
			DecoratorVisitor.GIT_STATUS_RECIPE_DECORATOR.setStatus(status);
			SwingUtilities.invokeLater(new Runnable(){
		
				@Override
				public void run() 
				{
					// decorate the tree model
					instance.decorate(tree);
				}
			});
		}
	    
	}
}
