/*
 * Hosts a JavaFX recipe editor inside a Swing internal frame, with Save, Refresh and Submit
 * buttons beneath it. The JavaFX content is built later on the JavaFX thread, so recipe and script
 * content passed in before it exists are held in fields and applied once the controller is
 * created. After a recipe is loaded, a background thread watches the recipe's folder under the
 * local project home and hands batched file changes to the controller. Submit saves the scripts,
 * then validates and uploads the recipe on the JavaFX thread; removing the tab stops the watcher.
 */
package fr.torsator.ipag.sphere.client.ui;

import fr.jmmc.jmcs.data.preference.MissingPreferenceException;
import fr.jmmc.jmcs.data.preference.PreferencesException;
import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.FolderListener;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.api.RemoteFileBrowser;
import fr.torsator.ipag.sphere.client.api.SphereLogger;
import fr.torsator.ipag.sphere.client.recipe.SphereFXController;
import fr.torsator.ipag.sphere.client.recipe.view.FXRecipePanel;
import fr.torsator.ipag.sphere.client.ui.workspace.EditRecipeAction;
import fr.torsator.ipag.sphere.client.ui.workspace.SaveAction;
import fr.torsator.ipag.sphere.common.process.language.RecipeLanguage;
import fr.torsator.ipag.sphere.common.util.SphereStringUtils;
import fr.torsator.ipag.sphere.jpa.entity.Recipe;
import fr.torsator.ipag.sphere.jpa.util.Recipes;
import fr.torsator.ipag.sphere.object.ScriptCode;
import fr.torsator.ipag.sphere.object.recipe.ExecutableRecipe;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.xml.bind.JAXBException;
import javax.xml.transform.TransformerException;

import org.apache.commons.logging.Log;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class EditRecipePanel extends SpherePanel
{

	private static final Logger LOG = LoggerFactory
			.getLogger(EditRecipePanel.class);

	/**
	 * Fallback local project root (user home plus "sphere-exec"), used by getProjectHome when the
	 * preference is missing or blank.
	 */
	public static Path DEFAULT_PROJECT_HOME;

	private static final boolean DEFAULT_NO_BROWSE = false;
	private static final Icon FRAME_ICON;
	private static final String FRAME_TITLE = "Recipe Edition";
	private static final int DEFAULT_FRAME_HEIGHT = 640;
	private static final int DEFAULT_FRAME_WIDTH = 1100;
	private static final Dimension DEFAULT_FRAME_DIMENSION;
	private static final boolean DEFAULT_FRAME_AUTO_BOUNDS = true;
	private static final boolean DEFAULT_FRAME_MAXIMISED = false;
	private static final boolean DEFAULT_FRAME_CLOSABLE = false;

	static
	{
		// keep the JavaFX runtime alive when its last window is closed
		Platform.setImplicitExit(false);
		// Computed once at class load, before any panel exists, so every editor shares the same
		// default root.
		DEFAULT_PROJECT_HOME =
				Path.of(System.getProperty("user.home")).resolve("sphere-exec");
		FRAME_ICON = SphereApp.getIcon("cog_go");
		DEFAULT_FRAME_DIMENSION =
				new Dimension(DEFAULT_FRAME_WIDTH, DEFAULT_FRAME_HEIGHT);
	}

	/** SPHERE logger */
	private Log log = SphereLogger.getInstance().getLogDev();

	// GUI elements

	/** recipe edition frame */
	private JInternalFrame browseFrame;

	/** recipe detail panel */
	private JFXPanel recipeDetailPanel;

	/**
	 * Null until the JavaFX task in the constructor has built the FXRecipePanel; the setters test
	 * it to decide whether to hold content or pass it straight on.
	 */
	private SphereFXController controller;

	/** submit button */
	private JButton submitButton;
	/** refresh button */
	private JButton refreshButton;
	/** save button */
	private JButton saveButton;

	/** source language */
	private RecipeLanguage codeLanguage = null;
	/**
	 * Script content, language and relative path held while the controller is still null, then
	 * applied by the constructor's JavaFX task.
	 */
	private ScriptCode scriptContent = null;
	private Path scriptRelativePath = null;

	/**
	 * Always this panel; passed to EditRecipeAction by reload.
	 */
	private final EditRecipePanel editor;

	/** recipe to edit */
	private Recipe recipe;

	/**
	 * Executable recipe held until the controller exists; editRecipe compares against this field,
	 * and setExecutableRecipe sets it to null when it loads directly.
	 */
	private ExecutableRecipe executableRecipe = null;

	private ExecutableRecipe lastSavedExecutableRecipe;

	private final LocalRecipePathWatcher localDirectoryWatcher;

	/**
	 * Volatile because it is written on the JavaFX thread in startLocalDirectoryWatching and read
	 * in removeTab.
	 */
	private volatile Thread localRecipePathWatcherThread;

	/**
	 * Builds the frame at the default 1100x640 size, not closable and not maximised, then records
	 * the recipe used by Save, Submit, Refresh and the folder watcher.
	 */
	public EditRecipePanel(final Recipe recipe)
	{
		this(FRAME_TITLE, FRAME_ICON, "launch_recipe");
		this.recipe = recipe;
	}

	private EditRecipePanel(String frameTitle, Icon frameIcon, String dataFilter)
	{
		this(null, dataFilter, null, DEFAULT_NO_BROWSE, frameTitle, frameIcon,
				DEFAULT_FRAME_DIMENSION, DEFAULT_FRAME_AUTO_BOUNDS,
				DEFAULT_FRAME_CLOSABLE, DEFAULT_FRAME_MAXIMISED);
	}

	/**
	 * Variant that can embed the frame in an existing desktop pane and choose whether it is
	 * closable, keeping the default title, icon and size.
	 */
	private EditRecipePanel(SphereDesktopPane delegatePane, String dataFilter,
	                        boolean noBrowse, boolean frameClosable)
	{
		this(delegatePane, dataFilter, null, noBrowse, FRAME_TITLE, FRAME_ICON,
				DEFAULT_FRAME_DIMENSION, DEFAULT_FRAME_AUTO_BOUNDS,
				frameClosable, DEFAULT_FRAME_MAXIMISED);
	}

	private EditRecipePanel(SphereDesktopPane delegatePane, String dataFilter,
	                      Object callbackObject, boolean noBrowse,
	                      String frameTitle, Icon frameIcon,
	                      Dimension frameDimension, boolean frameAutoBounds,
	                      boolean frameClosable, boolean frameMaximised)
	{
		this.editor = this;
		this.localDirectoryWatcher = new LocalRecipePathWatcher();
		this.setLayout(new BorderLayout(0, 0));

		// With no delegate pane, the panel creates its own desktop pane, fills its centre with it
		// and uses 6-pixel offsets.
		if (delegatePane != null)
		{
			this.desktopPane = delegatePane;
		}
		else
		{
			this.desktopPane = new SphereDesktopPane();
			this.add(this.desktopPane, BorderLayout.CENTER);
			this.desktopPane.setxOffset(6);
			this.desktopPane.setyOffset(6);
		}

		// Null title, icon or dimension fall back to the defaults.
		this.browseFrame = desktopPane
				.addInternalFrame((frameTitle != null ? frameTitle : "Recipe "
								+ "Edition"),
						(frameIcon != null ? frameIcon : FRAME_ICON),
						(frameDimension != null ? frameDimension.width : DEFAULT_FRAME_WIDTH),
						(frameDimension != null ? frameDimension.height : DEFAULT_FRAME_HEIGHT),
						frameAutoBounds);

		this.browseFrame.setVisible(true);
		// Wait cursor stays until the JavaFX task's finally block, or the outer catch, sets it
		// back to null.
		this.browseFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		this.browseFrame.setClosable(frameClosable);
		try
		{
			// A vetoable-change listener can refuse maximising; the refusal is only printed and
			// the frame keeps its size.
			this.browseFrame.setMaximum(frameMaximised);
		}
		catch (PropertyVetoException e)
		{
			e.printStackTrace();
		}

		final JPanel recipeDetailPanelButtons = new JPanel();
		recipeDetailPanelButtons.setLayout(new FlowLayout(FlowLayout.TRAILING));

		this.saveButton = new JButton("Save");
		this.saveButton.addActionListener(event -> save());
		// All three buttons start disabled because their actions call the controller, which does
		// not exist until the JavaFX task has run.
		this.saveButton.setEnabled(false);
		this.saveButton.setToolTipText(
				String.format("save the recipe scripts in the " + "local %s folder", getProjectHome()));

		this.refreshButton = new JButton("Refresh");
		this.refreshButton.addActionListener(event -> reload());
		this.refreshButton.setEnabled(false);
		this.refreshButton.setToolTipText("refresh the recipe scripts and " +
				"settings with the server version");

		this.submitButton = new JButton("Submit");
		this.submitButton.addActionListener(event -> submitRecipeSave(event));
		this.submitButton.setEnabled(false);
		this.submitButton.setToolTipText("install the recipe scripts and " +
				"settings on the server");

		recipeDetailPanelButtons.add(this.saveButton);
		recipeDetailPanelButtons.add(this.refreshButton);
		recipeDetailPanelButtons.add(this.submitButton);

		final JPanel recipeDetailWrapPanel = new JPanel();
		recipeDetailWrapPanel.setLayout(new BorderLayout());
		recipeDetailWrapPanel.add(recipeDetailPanelButtons, "South");
		this.browseFrame.getContentPane()
		                .add(recipeDetailWrapPanel, BorderLayout.CENTER);

		try
		{

			// Initialize JFXPanel to enable JavaFX classes
			this.recipeDetailPanel = new JFXPanel();

			// FXRecipePanel must be built on the JavaFX thread, so its creation is queued here and
			// the constructor returns before the editor exists.
			Platform.runLater(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// Replaces the placeholder JFXPanel created above; the cast below works
						// because the field now holds the FXRecipePanel.
						recipeDetailPanel = new FXRecipePanel(
								Preferences.getInstance());
						controller = ((FXRecipePanel) recipeDetailPanel)
								.getController();
						// Adding to a Swing container goes back to the event dispatch thread.
						SwingUtilities.invokeLater(() -> recipeDetailWrapPanel.add(recipeDetailPanel, BorderLayout.CENTER));
						// Applies a recipe set before the controller existed; a null workspace id
						// is sent as -1. Only then does the folder watcher start, with the new
						// controller as its listener.
						if (executableRecipe != null)
						{
							Long workspaceId =
									SphereApp.getInstance().getWorkspaceId();
							controller.load(SphereApp.getInstance().getSession(), workspaceId == null ? -1 : workspaceId, executableRecipe);
							startLocalDirectoryWatching(recipe);
						}
						// Applies script content set before the controller existed.
						if (scriptContent != null)
						{
							controller.setCode(scriptRelativePath, codeLanguage, scriptContent);
						}

					}
					catch (Throwable ex)
					{
						LOG.error("unexpected error when attempting to load " +
								"recipe " + "for " + "edition: " +
								"{}", ex.getMessage(), ex);
					}
					finally
					{
						// Runs even when loading failed, so the cursor is always reset and the
						// buttons are always enabled.
						SwingUtilities.invokeLater(() -> {
							browseFrame.validate();
							browseFrame.pack();
							browseFrame.setCursor(null);
							saveButton.setEnabled(true);
							refreshButton.setEnabled(true);
							submitButton.setEnabled(true);
						});
					}
				}
			});
		}
		catch (Throwable ex)
		{
			LOG.error("unexpected error when attempting to open recipe editor" +
					": {}", ex.getMessage(), ex);
			this.browseFrame.setCursor(null);
		}

	}

	/**
	 * True only when a recipe is held in executableRecipe and the given recipe has both its
	 * pipeline version and its name; for example the same name under another pipeline version
	 * gives false.
	 */
	public boolean editRecipe(Recipe recipe)
	{
		boolean editRecipe = false;
		if (this.executableRecipe != null && recipe != null)
		{
			editRecipe =
					recipe.getPipelineId().getVersion()
					      .equals(this.executableRecipe.getSphere().getPipeline()) &&
							recipe.getName().equals(this.executableRecipe.getRecipe().getName());
		}
		return editRecipe;
	}

	/**
	 * Stops at the first match; an empty collection gives false.
	 */
	public boolean editRecipeAmong(Recipes recipes) {
		boolean editRecipe = false;
		for (Recipe r : recipes.getRecipes()) {
			if (editRecipe(r)) {
				editRecipe = true;
				break;
			}
		}
		return editRecipe;
	}

	public SphereFXController getController()
	{
		return controller;
	}

	/**
	 * Before the controller exists, the recipe is stored for the JavaFX task; afterwards it is
	 * loaded at once on the calling thread, with -1 sent for a null workspace id.
	 */
	public void setExecutableRecipe(ExecutableRecipe executableRecipe) throws SAXException, IOException, TransformerException, JAXBException
	{
		if (controller == null)
		{
			this.executableRecipe = executableRecipe;
			this.lastSavedExecutableRecipe = executableRecipe;
		}
		else
		{
			this.executableRecipe = null;

			final Long workspaceId =
					SphereApp.getInstance().getWorkspaceId();

			controller.load(SphereApp.getInstance().getSession(), workspaceId == null ? -1 : workspaceId, executableRecipe);
		}
	}

	/**
	 * Reuses the language in codeLanguage, which is null unless an earlier call stored one while
	 * the controller was still null.
	 */
	public void setExecutableRecipeScriptContent(Path relativeRecipePath,
	                                             final ScriptCode scriptContent) throws SAXException, IOException, TransformerException, JAXBException
	{
		setExecutableRecipeScriptContent(relativeRecipePath, this.codeLanguage,
				scriptContent);
	}

	/**
	 * Derives the language from the binary's path before storing or applying the code.
	 */
	public void setExecutableRecipeScriptContent(Path relativeRecipePath,
	                                             final ExecutableRecipe.Executable.Binary binary,
	                                             final ScriptCode scriptContent) throws SAXException, IOException, TransformerException, JAXBException
	{
		final RecipeLanguage codeLanguage = getCodeLanguage(binary);
		setExecutableRecipeScriptContent(relativeRecipePath, codeLanguage,
				scriptContent);
	}

	/**
	 * Same hold-or-forward rule as setExecutableRecipe: stored while the controller is null,
	 * passed straight to it otherwise.
	 */
	private void setExecutableRecipeScriptContent(Path relativeRecipePath,
                                                      RecipeLanguage codeLanguage, final ScriptCode scriptContent) throws SAXException, IOException, TransformerException, JAXBException
	{
		if (this.controller == null)
		{
			this.codeLanguage = codeLanguage;
			this.scriptContent = scriptContent;
			this.scriptRelativePath = relativeRecipePath;
		}
		else
		{
			this.codeLanguage = null;
			this.scriptContent = null;

			controller.setCode(relativeRecipePath, codeLanguage,
					scriptContent);
		}
	}

	/**
	 * A null recipe starts no watcher.
	 */
	private void startLocalDirectoryWatching(final Recipe recipe)
	{
		if (recipe != null)
		{
			startLocalDirectoryWatching(recipe.getPath());
		}
	}

	/**
	 * Resolves the recipe's relative path against the project home and creates the folder if
	 * needed, because a directory must exist to be registered. The controller becomes the listener
	 * before the thread starts. On an IOException the error is logged and no thread is started.
	 */
	private void startLocalDirectoryWatching(final Path relativeRecipePath)
	{
		Path localAbsoluteRecipePath =
				getProjectHome().resolve(relativeRecipePath);

		try
		{
			this.localDirectoryWatcher.setListener(this.controller);
			if (!localAbsoluteRecipePath.toFile().exists())
			{
				localAbsoluteRecipePath = Files.createDirectories(localAbsoluteRecipePath);
			}
			this.localDirectoryWatcher.register(localAbsoluteRecipePath,
					StandardWatchEventKinds.ENTRY_CREATE,
					StandardWatchEventKinds.ENTRY_DELETE,
					StandardWatchEventKinds.ENTRY_MODIFY);
			this.localRecipePathWatcherThread =
					new Thread(this.localDirectoryWatcher);
			localRecipePathWatcherThread.start();
		}
		catch (IOException e)
		{
			LOG.error("cannot start {} local recipe path watcher: {}",
					localAbsoluteRecipePath, e.getMessage(), e);
		}
	}

	public final Recipe getRecipe()
	{
		return this.recipe;
	}

	/**
	 * Looks up the language from the binary's path value.
	 */
	private static RecipeLanguage getCodeLanguage(final ExecutableRecipe.Executable.Binary binary)
	{
		return RecipeLanguage.Language.getLanguageByBinaryPath(binary.getValue());
	}

	/**
	 * Setting the shutdown flag alone cannot wake a thread blocked in take(), so the thread is
	 * also interrupted, which ends its loop through InterruptedException.
	 */
	@Override
	public void removeTab()
	{
		this.localDirectoryWatcher.shutdown();
		if (this.localRecipePathWatcherThread != null)
		{
			this.localRecipePathWatcherThread.interrupt();
		}
		super.removeTab();
	}

	/**
	 * save() only queues saveScripts on the JavaFX thread. The validation and upload below are
	 * queued after it, so they run on the JavaFX thread once the scripts are saved.
	 */
	private void submitRecipeSave(ActionEvent e)
	{

		// Assumes recipe is non-null, as it is when built through the public constructor.
		LOG.info("submiting {}...", this.recipe.getName());

		save();

		Platform.runLater(() -> {
		try
		{
			// validate receives the submit button, whose tooltip then holds any form errors used
			// by the dialog below.
			controller.validate(submitButton);
			final Collection<? extends Path> localScriptPathes =
					controller.getLocalScriptPathes();
			final ExecutableRecipe editedExecutableRecipe =
					controller.getExecutableRecipe();
			// Copies the edited executable recipe and the local script paths into the Recipe
			// before SaveAction uploads it.
			this.recipe.setExecutableRecipe(editedExecutableRecipe);
			this.recipe.setScriptCodes(localScriptPathes);

			SaveAction.save(this.recipe);

		}
		catch (IOException | JAXBException | SAXException ex)
		{
			Path recipePath = null;
			if (this.recipe != null)
			{
				recipePath = this.recipe.getPath();
			}
			LOG.error("unexpected error when trying to save {}: {}",
					recipePath,
					ex.getMessage(), ex);
			// validate() leaves the form's errors in the tooltip; other failures show their message.
			final String message = SphereStringUtils.hasText(submitButton.getToolTipText()) ?
					submitButton.getToolTipText() : ex.getMessage();
			// This code runs on the JavaFX thread, so the Swing dialog is queued on the event
			// dispatch thread.
			SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(this,
					message,
					"Cannot save",
					JOptionPane.ERROR_MESSAGE));
		}
		});

	}

	/**
	 * Renames the recipe in place, then reloads the definition and code under the new name.
	 */
	public Recipe renameRecipe(String recipeName)
	{
		this.recipe.setName(recipeName);
		reload();
		return this.recipe;
	}

	@Override
	public void reload()
	{
		// Clears the recipe's executable recipe before EditRecipeAction reloads the definition and
		// then the code into this editor.
		this.recipe.setExecutableRecipe(null);
		EditRecipeAction.editRecipeDefinition(editor, recipe);
		EditRecipeAction.editCode(editor, recipe);
	}

	/**
	 * Returns at once; the scripts are written later on the JavaFX thread, so the controller must
	 * exist by then.
	 */
	public void save()
	{
		LOG.info("saving {}...", this.recipe.getName());
		Platform.runLater(() -> controller.saveScripts());
	}

	/**
	 * Reads the "sphere.local.recipe.project.home" preference. A non-blank value is used and also
	 * copied to RemoteFileBrowser.PROJECT_HOME. A missing preference is filled in with the
	 * default, and a blank one falls back to the default without being stored. Either way the
	 * directory is created, and a failure to create it is only logged at debug level.
	 */
	private Path getProjectHome()
	{
		Path recipeProjectHome = DEFAULT_PROJECT_HOME; //Path default
		try
		{
			final String recipeProjectHomePreference = Preferences.getInstance().getPreference("sphere.local" + "" + "." +
					"recipe.project.home");
			if (SphereStringUtils.hasText(recipeProjectHomePreference))
			{
				recipeProjectHome = Paths.get(recipeProjectHomePreference);
				RemoteFileBrowser.PROJECT_HOME = recipeProjectHome;
			}

		}
		catch (MissingPreferenceException ex)
		{
			try
			{
				Preferences.getInstance().setPreference("sphere.local" + "" + "." +
						"recipe.project.home", recipeProjectHome.toString());
			}
			catch (PreferencesException e)
			{
				LOG.warn(e.getMessage(), e);
			}
		}
		
		try {
			Files.createDirectories(recipeProjectHome);
		}
		catch (IOException e) {
			LOG.debug(e.getMessage(), e);
		}
		
		return recipeProjectHome;
	}

	/**
	 * Collects create, modify and delete events into three sets. It blocks in take() while nothing
	 * is pending and polls every 100 ms once events are pending. When a poll times out, the three
	 * sets go to the listener and are then cleared, so a burst is delivered once no new event
	 * arrives for 100 ms. The listener gets the live sets, so it must copy any it keeps.
	 */
	public static class LocalRecipePathWatcher implements Runnable
	{
		private final Set<Path> created = new LinkedHashSet<>();
		private final Set<Path> updated = new LinkedHashSet<>();
		private final Set<Path> deleted = new LinkedHashSet<>();
		/**
		 * Set from another thread by shutdown and checked only at the top of each loop.
		 */
		private volatile boolean appIsRunning = true;
		private final int pollmillis = 100; // poll timeout (milli sec)
		private WatchService ws;
		/**
		 * Default listener only logs, until setListener replaces it.
		 */
		private FolderListener listener = LocalRecipePathWatcher::logEvents;

		LocalRecipePathWatcher()
		{
		}

		public void setListener(FolderListener listener)
		{

			this.listener = listener;
		}

		public void shutdown()
		{
			this.appIsRunning = false;
		}

		@Override
		public void run()
		{
			// register must run first, because ws must be non-null; try-with-resources closes the
			// watch service when the loop ends.
			try (WatchService autoclose = this.ws)
			{
				while (appIsRunning)
				{
					final boolean hasPending =
							created.size() + updated.size() + deleted.size() > 0;
					final WatchKey watchKey = hasPending ?
							ws.poll(pollmillis, TimeUnit.MILLISECONDS) :
							ws.take();
					if (watchKey != null)
					{
						for (WatchEvent<?> event : watchKey.pollEvents())
						{
							// Overflow events name no path and are dropped.
							if (event.kind() == StandardWatchEventKinds.OVERFLOW)
							{
								continue;
							}
							// The watchable is the registered directory and the event context is a
							// name relative to it, so together they give the full path.
							final Path parent = (Path) watchKey.watchable();
							final Path eventPath = (Path) event.context();
							storeEvent(event.kind(), parent.resolve(eventPath));
						}
						// Without reset the key gets no further events; it reports invalid once
						// the directory is gone.
						final boolean valid = watchKey.reset();
						if (!valid)
						{
							LOG.debug("Check the path, dir may be deleted " + watchKey);
						}
					}
					if (watchKey == null && hasPending)
					{ // poll timeout and there are stored events
						listener.fileChange(deleted, created, updated);
						deleted.clear();
						created.clear();
						updated.clear();
					} // else wait indefinetely until watchKey != null
				}
			}
			catch (InterruptedException e)
			{
				// On interrupt, pending events are only logged, not sent to the listener.
				logEvents(deleted, created, updated);
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
		}

		/**
		 * The first call creates one watch service from that directory's file system; later
		 * directories share it.
		 */
		public void register(Path dir, WatchEvent.Kind<?>... kinds)
				throws IOException
		{
			if (ws == null)
			{
				ws = dir.getFileSystem().newWatchService();
			}
			dir.register(ws, kinds);
		}

		/**
		 * Folds events within one batch. A create of a path already in deleted counts as a modify.
		 * A modify of a path already in created stays a create. A delete removes the path from
		 * created and updated, so a create followed by a delete leaves only deleted.
		 */
		private void storeEvent(WatchEvent.Kind<?> kind, Path path)
		{
			boolean isCreate = false;
			boolean isModify = false;
			boolean isDelete =
					kind == StandardWatchEventKinds.ENTRY_DELETE;
			if (kind == StandardWatchEventKinds.ENTRY_CREATE)
			{
				isModify = deleted.contains(path);
				isCreate = !isModify;
			}
			else if (kind == StandardWatchEventKinds.ENTRY_MODIFY)
			{
				isCreate = created.contains(path);
				isModify = !isCreate;
			}
			addOrRemove(created, isCreate, path);
			addOrRemove(updated, isModify, path);
			addOrRemove(deleted, isDelete, path);
		}

		private static void addOrRemove(Set<Path> set, boolean add, Path path)
		{
			if (add)
				set.add(path);
			else
				set.remove(path);
		}

		/**
		 * Same argument order as FolderListener.fileChange (deleted, created, modified), so it can
		 * serve as the default listener.
		 */
		private static void logEvents(Set<Path> deleted, Set<Path> created,
		                              Set<Path> modified)
		{
			LOG.warn("fireEvents START");
			for (Path path : deleted)
				LOG.warn("  DELETED: " + path);
			for (Path path : created)
				LOG.warn("  CREATED: " + path);
			for (Path path : modified)
				LOG.warn("  UPDATED: " + path);
			LOG.warn("fireEvents END");
		}
	}
}
