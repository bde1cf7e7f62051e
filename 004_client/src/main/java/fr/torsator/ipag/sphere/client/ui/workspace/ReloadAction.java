package fr.torsator.ipag.sphere.client.ui.workspace;

import fr.torsator.ipag.sphere.client.ui.workspace.tree.AbstractBrowseWorkspaceTree;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** handler to reload the workspace tree.
 * 
 * the action clears the tree model, requests the root workspaces again
 * and expands the project root.
 * 
 * @see RefreshAction
 * 
 */
@SuppressWarnings("serial")
public class ReloadAction extends AbstractAction
{
	/** logger */
	private static final Logger LOG = LoggerFactory.getLogger(ReloadAction.class);

	/** the reload action for Alt+F5 */
	private static final KeyStroke RELOAD_ACCELERATOR = KeyStroke.getKeyStroke(KeyEvent.VK_F5, InputEvent.ALT_DOWN_MASK);
    
	/** factory method to get the registered singleton action for a given tree */
	public static ReloadAction getInstance(
			final AbstractBrowseWorkspaceTree tree, final String session)
	{
		// One instance per tree, stored under the "Reload" key.
		ReloadAction action = (ReloadAction)tree.getRegisteredAction("Reload");
		if (action == null)
		{
			action = new ReloadAction(tree, session);
			tree.registerAction("Reload", action);
		}
		return action;
	}
	
	/** returns the action registered for a given tree, if any */
	public static ReloadAction getInstance(
			final AbstractBrowseWorkspaceTree tree)
	{
		// Returns null when no reload action was created for this tree.
		return (ReloadAction)tree.getRegisteredAction("Reload");
	}
	
	private final AbstractBrowseWorkspaceTree tree;
	
	private final String session;	
	/**
	 * Instantiate the action and register it in the tree input and action map
	 * 
	 * @param tree the tree to reload
	 * @param session the website http session
	 */
	ReloadAction(
			final AbstractBrowseWorkspaceTree tree, final String session)
	{
		super("Reload");
        
        this.putValue(ACCELERATOR_KEY, RELOAD_ACCELERATOR);

        tree.getInputMap().put(RELOAD_ACCELERATOR, "Reload");
        tree.getActionMap().put("Reload", this);
        
        this.tree = tree;
        this.session = session;
	}
	/** reloads the tree
	 * 
	 * @see #reload()
	 */
	@Override
	public void actionPerformed(
			final ActionEvent event)
	{
		this.reload();
	}
	
	/** Update the Tree with the root nodes, dropping all existing nodes in the model
	 * 
	 * always performs a hard refresh
	 */
	public void reload() 
	{
		// The model is cleared first, so the response fills an empty tree.
		tree.clearModel();
		

		// This also registers the tree with the shared refresh action if it is not registered yet.
		RefreshAction refreshAction = RefreshAction.getInstance(this.tree, this.session);

		// true sets the flush flag, so the server data is flushed before the reply.
		refreshAction.refresh(true);
		
		// The refresh runs in a worker, so this queued expansion may run before the response is
		// applied.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() 
			{
				// expand root node
				tree.expandProjectRoot();
			}
		});
	}	
	
	/** Update the Tree with the root nodes, dropping all existing nodes in the model
	 * 
	 * try to get the list from cache, else performs a hard refresh
	 */
	public void reloadCache() 
	{
		tree.clearModel();
		

		RefreshAction refreshAction = RefreshAction.getInstance(this.tree, this.session);
		try 
		{
			// This reuses the last response without a request. IllegalArgumentException means no
			// response exists yet, so it falls back to a flushing refresh.
			refreshAction.refreshCache(this.tree);
		} 
		catch (IllegalArgumentException e) 
		{
			refreshAction.refresh(true);
		}
		
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() 
			{
				// expand root node
				tree.expandProjectRoot();
			}
		});
	}	
}
