/*
 * Presents the scripts of one executable recipe as a file tree that merges a local folder under
 * the user's home with the script list held by the SPHERE server. Each remote operation (browse,
 * delete, create, copy, move, load) posts XML through its own inner worker started with execute()
 * and handles the reply in that worker's done(). The workers that get a recipe folder back pass it
 * to the private browse. That method lists the local folder, merges it with the remote names and
 * pushes the result to the UIPathBrowser. Loading prefers an existing local copy; a fetched script
 * is first written locally and then handed to the code editor on the Swing event dispatch thread.
 */
package fr.torsator.ipag.sphere.client.api;

import com.sun.jersey.api.client.ClientResponse;

import fr.torsator.ipag.sphere.client.api.view.UIPathBrowser;
import fr.torsator.ipag.sphere.client.api.worker.AbstractSphereWorker;
import fr.torsator.ipag.sphere.common.process.language.RecipeLanguage;
import fr.torsator.ipag.sphere.common.util.RecipeFolderHandler;
import fr.torsator.ipag.sphere.object.ScriptCode;
import fr.torsator.ipag.sphere.object.recipe.ExecutableRecipe;
import fr.torsator.ipag.sphere.object.recipe.RecipeFolder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server requests are started with execute() and return at once, so the UI browser or code editor
 * changes only later, from the matching worker's done().
 */
public class RemoteFileBrowser extends AbstractPathBrowser {
    
    /** Class logger */
    protected final static Logger LOG = LoggerFactory.getLogger(RemoteFileBrowser.class);
    
    /**
     * Local root for every recipe folder: with a user home of /home/u it is /home/u/sphere-exec.
     * It is public, static and not final, so reassigning it changes where merge, getProjectHome
     * and the move worker resolve paths for calls made after the change.
     */
    public static Path PROJECT_HOME = Path.of(System.getProperty("user.home"), "sphere-exec");

    /** user session */
    private final String session;
    /**
     * Workspace identifier handed to each worker, which gives it back as a decimal string from
     * getWorkspace.
     */
    private final long workspaceId;
    
    /**
     * Recipe whose scripts are shown; its pipeline and recipe name select both the local folder
     * and the relative script paths sent to the server.
     */
    private final ExecutableRecipe recipe;
    /**
     * Relative path pipeline/recipeName, e.g. pipeline p1 and recipe r1 give p1/r1; it is resolved
     * against PROJECT_HOME wherever an absolute local path is needed.
     */
    private final Path recipeRoot;
    
    /**
     * Session and workspace identifier are only stored here and passed on to every worker this
     * browser creates.
     */
    public RemoteFileBrowser(final String session, final long workspaceId, final ExecutableRecipe recipe) {
        this.session = session;
        this.workspaceId = workspaceId;
        
        this.recipe = recipe;
        // Computed once here, while load, listLocalScriptPathes and the workers rebuild the same
        // pipeline/recipe path from the recipe on each call.
        recipeRoot = Path.of(recipe.getSphere().getPipeline(), recipe.getRecipe().getName());
    }
    
    @Override
    public Path getProjectHome() {
        // listLocalScriptPathes resolves through this method rather than the field, so a subclass
        // overriding it changes where local scripts are listed but not where merge or the move
        // worker resolve paths.
        return PROJECT_HOME;
    }
    
    @Override
    public void browse(final UIPathBrowser uiBrowser) throws IOException {
        // Without a recipe nothing is posted and the UI browser keeps its current content.
        if (recipe == null) {
            return;
        }
        // execute() only starts the request; the browser is filled later, when done() receives an
        // OK reply with a recipe folder and calls the private browse, and a non-OK reply is only
        // logged.
        new BrowseRecipeScriptWorker(session, workspaceId, uiBrowser).doPost(recipe).execute();
    }

    /**
     * Show in the browser the local scripts merged with the remote scripts of the given recipe folder.
     */
    private void browse(final UIPathBrowser uiBrowser, final RecipeFolder recipeFolder) throws IOException {
        // build a set of remote script file names from recipe folder:
        Set<String> remoteScriptNames = RecipeFolderHandler.browse(recipeFolder).map(p -> p.getFileName().toString()).collect(Collectors.toSet());
                
        // build a set of local script path from recipe location:
        Collection<ScriptPath> localScriptPathes = listLocalScriptPathes();
        
        // merge both collection:
        // remove duplicates using primary key = script file name
        // mark local and remote scripts using primary key
        Collection<ScriptPath> merge = merge(localScriptPathes, remoteScriptNames);

        // The stream comes from a HashSet, so entries reach the UI browser in no order imposed
        // here.
        uiBrowser.browse(merge.stream());
    }
    
    /**
     * Marks local paths that also exist remotely and adds remote-only names as new remote
     * ScriptPaths: for local a.py, b.py and remote b.py, c.py the result holds a.py with remote
     * false, b.py with remote true and a new remote c.py. Matched names are removed from the
     * remote collection as a side effect, so the caller must not reuse it.
     */
    private Collection<ScriptPath> merge(final Collection<ScriptPath> localScriptPathes, final Collection<String> remoteScriptNames) {
        // Copying into a HashSet drops local entries that compare equal before any remote-only
        // entry is added.
        final Collection<ScriptPath> concat = new HashSet<>(localScriptPathes);
        
        for (ScriptPath p : localScriptPathes) {
            // Set.remove returns true only when the name was in the remote set, so the flag is set
            // and the name is consumed in one step; names left afterwards are exactly those with
            // no local file of that name.
            p.setRemote(remoteScriptNames.remove(p.getFileName().toString())); // mark only if file name is remote.
        }
        
        // Remote-only entries get a path inside the local recipe folder although no file exists
        // there yet, e.g. /home/u/sphere-exec/p1/r1/c.py.
        final Path absoluteRecipePath = PROJECT_HOME.resolve(recipeRoot);
        
        // add remainder Strings as ScriptPath: 
        for (String n : remoteScriptNames) {
            try {
                // The ScriptPath constructor can throw IOException; a failing name is logged and
                // skipped while the remaining remote names are still added.
                final ScriptPath p = new ScriptPath(absoluteRecipePath.resolve(n));
                p.setRemote(true);
                concat.add(p);
            } catch (IOException ex) {
                LOG.error("unexpected error: {}", ex.getMessage(), ex);
            }
        }
        return concat;
    }
    
    @Override
    public Path getRoot() {
        // The root is the relative pipeline/recipeName path, not the absolute local folder under
        // PROJECT_HOME.
        return recipeRoot;
    }

    @Override
    public void load(final Path path, final CodeEditable codeEditor) throws IOException {
        if (recipe == null) {
            return;
        }
        // Only the file name of the given path is kept, so a path from any folder maps to the
        // script of that name in this recipe.
        final String scriptFileName = path.getFileName().toString();
        // Same value as recipeRoot.resolve(scriptFileName); this relative form is what both the
        // local helpers and the load worker receive.
        final Path relativeScriptFilePath = Path.of(recipe.getSphere().getPipeline(), recipe.getRecipe().getName(), scriptFileName);
        
        // A local copy wins: an existing file is read and shown without any request, so the server
        // version is fetched only when no local file exists.
        if (existsLocalFile(relativeScriptFilePath)) {
            final ScriptCode code = readFromLocalFile(relativeScriptFilePath);
            editCode(codeEditor, recipe, relativeScriptFilePath, code);
        } else {
            // The fetched code reaches the same editCode from the worker's done(), so it is
            // written locally before being shown and later loads of this script take the local
            // branch.
            new LoadRecipeScriptWorker(session, workspaceId, codeEditor).doPost(recipe, relativeScriptFilePath).execute();
        }
    }
    
    /**
     * Writes the script to its local file, picks the language from the executable's binary path,
     * then shows that file in the editor; if writing fails the error is logged and the editor is
     * left unchanged.
     */
    private void editCode(final CodeEditable codeEditor, final ExecutableRecipe executableRecipe, final Path relativeScriptFilePath, final ScriptCode scriptContent) {
        try {
            // Writing first means the editor gets a file path that already holds this content,
            // also when the content was just read from that same file.
            final Path absoluteLocalScriptFilePath = writeToLocalFile(relativeScriptFilePath, scriptContent);
            
            final ExecutableRecipe.Executable.Binary binary = executableRecipe.getExecutable().getBinary();
            // Resolved on the calling thread so that only the editor update runs on the event
            // dispatch thread.
            final RecipeLanguage languageByBinaryPath = RecipeLanguage.Language.getLanguageByBinaryPath(binary.getValue());
            
            // Enqueue on dispatch thread:
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        // edit code in UI so set a codeEditor content and give the local script path (edited):
                        codeEditor.setCode(languageByBinaryPath, absoluteLocalScriptFilePath);
                    } catch (Exception ex) {
                        LOG.error("unexpected error: ", ex.getMessage(), ex);
                    }
                }
            });
        } catch (IOException ex) {
            LOG.error("unexpected error: {}", ex.getMessage(), ex);
        }
    }
    
    @Override
    public void remove(final Path path, final UIPathBrowser uiBrowser) throws IOException {
        // A null path is ignored; a plain Path that is not a ScriptPath also leads to no deletion,
        // since remote stays false and nothing is deleted locally.
        if (path == null) {
            return;
        }
        boolean remote = false;
        Path toBeRemovedPath = path;
        
        // Only a ScriptPath carries the local and remote flags set by merge, so those flags decide
        // which copies are deleted.
        if (path instanceof ScriptPath) {
            final ScriptPath scriptPath = (ScriptPath)path;
            toBeRemovedPath = scriptPath.getAbsolutePath();
            remote = scriptPath.isRemote();
            
            // remove local file:
            if (scriptPath.isLocal()) {
                try {
                    // A failed local delete is only logged; the remote delete below still runs, so
                    // the two copies can end up differing.
                    Files.delete(toBeRemovedPath);
                } catch (IOException ex) {
                    LOG.error("cannot delete local file {}: {}", path, ex.getMessage(), ex);
                }
            }
        }
        // remove remote file:
        if (remote) {
            // The worker sends only the file name of this absolute path, placed under
            // pipeline/recipeName, and redraws the browser from the folder the server returns.
            new DeleteRecipeScriptWorker(session, workspaceId, uiBrowser).doPost(recipe, toBeRemovedPath).execute();
        }
    }
    
    /**
     * Posts a one-entry RecipeFolder naming the script to delete to /process/delete_recipe_script
     * and, on an OK reply with a body, redraws the browser from the returned folder.
     */
    private class DeleteRecipeScriptWorker extends AbstractSphereWorker<RecipeFolder, RecipeFolder> {

        /** sphere user session identifier to use this client */
        private final String session;
        private final long workspaceId;
        /**
         * Browser redrawn from the server's folder once the delete succeeds.
         */
        private final UIPathBrowser uiBrowser;

        /**
         * Create this client for asynchronous POST web service
         *
         * @param session user session
         * @param workspaceId workspace identifier
         * @param uiBrowser file browser panel
         */
        DeleteRecipeScriptWorker(final String session, final long workspaceId, final UIPathBrowser uiBrowser) {
            super();

            this.session = session;
            this.workspaceId = workspaceId;
            this.uiBrowser = uiBrowser;

            // The base URL is read from Preferences each time a worker is built, so a changed
            // preference applies to the next operation; the service path is appended directly to
            // it.
            this.setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/process/delete_recipe_script");

            // The reply is decoded as a RecipeFolder, the second type argument, which update then
            // hands to the private browse.
            this.getEntityAs(RecipeFolder.class);

            this.contentType("application/xml");
            this.accept("application/xml");
        }

        @Override
        public void done() {
            // Only status 200 counts as success; any other status, including other 2xx codes, is
            // logged and leaves the browser unchanged.
            if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                if (response != null) {
                    update(response);
                } else {
                    LOG.warn("unexpected null response.");
                }
            } else {
                LOG.error("unexpected {} web service response error code {}: {}.",
                        getUrl(),
                        clientResponse.getStatusInfo().getStatusCode(),
                        clientResponse.getStatusInfo()
                );

                // log on client side:
                this.log.debug(clientResponse.getStatusInfo().getStatusCode() + ": " + clientResponse.getStatusInfo());
                this.log.debug(errorResponse);
            }
        }

        public AbstractSphereWorker<RecipeFolder, RecipeFolder> doPost(final ExecutableRecipe recipe, final Path scriptPath) {
            final Path relativeScriptFilePath = Path.of(recipe.getSphere().getPipeline(), recipe.getRecipe().getName()).resolve(scriptPath.getFileName());
            // instantiate an entity with parameter elements
            RecipeFolderHandler recipeFolderHandler = new RecipeFolderHandler();
            RecipeFolder recipeFolder = recipeFolderHandler.instantiate(relativeScriptFilePath);

            return super.doPost(recipeFolder);
        }

        private void update(final RecipeFolder recipeFolder) {
            // done() already filters a null response, so this branch only matters for direct
            // calls.
            if (recipeFolder == null) {
                log.debug("nothing removed");
            } else {
                try {
                    // update remote script path members:
                    browse(uiBrowser, recipeFolder);
                } catch (IOException ex) {
                    log.error(String.format("unexpected error when removing %s recipe script: %s", send, ex.getMessage()));
                }
            }
        }
        
        @Override
        protected String getSession() {
            return session;
        }
        
        @Override
        protected String getWorkspace() {
            // The workspace is sent as a decimal string, e.g. 42 becomes "42".
            return String.valueOf(workspaceId);
        }
    }
    
    @Override
    public Path create(final Path path, final UIPathBrowser uiBrowser) throws IOException {
        if (recipe == null) {
            return path;
        }
        // The new script is always named script.py whatever path was passed; the argument is
        // returned unchanged and the new entry appears only when the worker's done() redraws the
        // browser.
        new CreateRecipeScriptWorker(session, workspaceId, uiBrowser).doPost(recipe, "script.py").execute();
        return path;
    }
    
    /**
     * Same request and reply handling as the delete worker, against /process/add_recipe_script.
     */
    private class CreateRecipeScriptWorker extends AbstractSphereWorker<RecipeFolder, RecipeFolder> {

        /** sphere user session identifier to use this client */
        private final String session;
        private final long workspaceId;
        private final UIPathBrowser uiBrowser;

        /**
         * Create this client for asynchronous POST web service
         *
         * @param session user session
         * @param workspaceId workspace identifier
         * @param uiBrowser file browser panel
         */
        CreateRecipeScriptWorker(final String session, final long workspaceId, final UIPathBrowser uiBrowser) {
            super();

            this.session = session;
            this.workspaceId = workspaceId;
            this.uiBrowser = uiBrowser;

            this.setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/process/add_recipe_script");

            this.getEntityAs(RecipeFolder.class);

            this.contentType("application/xml");
            this.accept("application/xml");
        }

        @Override
        public void done() {
            // As in the other workers, a non-200 status is only logged, so a failed creation
            // leaves the browser as it was.
            if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                if (response != null) {
                    update(response);
                } else {
                    LOG.warn("unexpected null response.");
                }
            } else {
                LOG.error("unexpected {} web service response error code {}: {}.",
                        getUrl(),
                        clientResponse.getStatusInfo().getStatusCode(),
                        clientResponse.getStatusInfo()
                );

                // log on client side:
                this.log.debug(clientResponse.getStatusInfo().getStatusCode() + ": " + clientResponse.getStatusInfo());
                this.log.debug(errorResponse);
            }
        }

        public AbstractSphereWorker<RecipeFolder, RecipeFolder> doPost(final ExecutableRecipe recipe, final String scriptFileName) {
            // Built as pipeline/recipeName/scriptFileName, e.g. p1/r1/script.py.
            final Path relativeScriptFilePath = Path.of(recipe.getSphere().getPipeline(), recipe.getRecipe().getName(), scriptFileName);
            
            // instantiate an entity with parameter elements
            RecipeFolderHandler recipeFolderHandler = new RecipeFolderHandler();
            RecipeFolder recipeFolder = recipeFolderHandler.instantiate(relativeScriptFilePath);

            return super.doPost(recipeFolder);
        }

        private void update(final RecipeFolder recipeFolder) {
            if (recipeFolder == null) {
                log.debug("nothing added");
            } else {
                try {
                    // update remote script path members:
                    browse(uiBrowser, recipeFolder);
                } catch (IOException ex) {
                    log.error(String.format("unexpected error when creating %s recipe script: %s", send, ex.getMessage()));
                }
            }
        }
        
        @Override
        protected String getSession() {
            return session;
        }
        
        @Override
        protected String getWorkspace() {
            return String.valueOf(workspaceId);
        }
    }
    
    @Override
    public Path copy(final Path path, final UIPathBrowser uiBrowser) throws IOException {
        if (path == null) {
            // A null path returns null without any request.
            return path;
        }
        // Only the file name travels, e.g. p1/r1/a.py for any folder holding a.py; the request
        // carries no target name, and the given path is returned before the server has copied
        // anything.
        new CopyRecipeScriptWorker(session, workspaceId, uiBrowser).doPost(recipe, path.getFileName().toString()).execute();
        return path;
    }

    /**
     * Posts the name of a script to copy to /process/copy_recipe_script and redraws the browser
     * from the folder returned.
     */
    private class CopyRecipeScriptWorker extends AbstractSphereWorker<RecipeFolder, RecipeFolder> {

        /** sphere user session identifier to use this client */
        private final String session;
        private final long workspaceId;
        private final UIPathBrowser uiBrowser;

        /**
         * Create this client for asynchronous POST web service
         *
         * @param session user session
         * @param workspaceId workspace identifier
         * @param uiBrowser file browser panel
         */
        CopyRecipeScriptWorker(String session, final long workspaceId, final UIPathBrowser uiBrowser) {
            super();

            this.session = session;
            this.workspaceId = workspaceId;
            this.uiBrowser = uiBrowser;

            this.setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/process/copy_recipe_script");

            this.getEntityAs(RecipeFolder.class);

            this.contentType("application/xml");
            this.accept("application/xml");
        }

        @Override
        public void done() {
            if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                if (response != null) {
                    update(response);
                } else {
                    LOG.warn("unexpected null response.");
                }
            } else {
                LOG.error("unexpected {} web service response error code {}: {}.",
                        getUrl(),
                        clientResponse.getStatusInfo().getStatusCode(),
                        clientResponse.getStatusInfo()
                );

                // log on client side:
                this.log.debug(clientResponse.getStatusInfo().getStatusCode() + ": " + clientResponse.getStatusInfo());
                this.log.debug(errorResponse);
            }
        }

        public AbstractSphereWorker<RecipeFolder, RecipeFolder> doPost(final ExecutableRecipe recipe, final String scriptFileName) {
            final Path relativeScriptFilePath = Path.of(recipe.getSphere().getPipeline(), recipe.getRecipe().getName(), scriptFileName);
            // instantiate an entity with parameter elements
            RecipeFolderHandler recipeFolderHandler = new RecipeFolderHandler();
            RecipeFolder recipeFolder = recipeFolderHandler.instantiate(relativeScriptFilePath);

            return super.doPost(recipeFolder);
        }

        private void update(final RecipeFolder recipeFolder) {
            if (recipeFolder == null) {
                log.debug("nothing added");
            } else {
                try {
                    // update remote script path members:
                    browse(uiBrowser, recipeFolder);
                } catch (IOException ex) {
                    log.error(String.format("unexpected error when copying %s recipe script: %s", send, ex.getMessage()));
                }
            }
        }
        
        @Override
        protected String getSession() {
            return session;
        }
        
        @Override
        protected String getWorkspace() {
            return String.valueOf(workspaceId);
        }
    }
    
    @Override
    public Path move(final Path srcPath, final Path path, final UIPathBrowser uiBrowser) throws IOException {
        // A null source returns null without any request.
        if (srcPath == null) {
            return srcPath;
        }
        // The target is passed as is and must be an absolute path under PROJECT_HOME, because the
        // worker relativizes it against that folder without making it absolute first.
        new MoveRecipeScriptWorker(session, workspaceId, uiBrowser).doPost(srcPath, path).execute();
        // The target is returned before the server has moved anything; the browser changes only
        // when the worker's reply arrives.
        return path;
    }

    /**
     * Posts a two-entry RecipeFolder holding the source and target paths, both relative to
     * PROJECT_HOME, to /process/move_recipe_script.
     */
    private class MoveRecipeScriptWorker extends AbstractSphereWorker<RecipeFolder, RecipeFolder> {

        /** sphere user session identifier to use this client */
        private final String session;
        private final long workspaceId;
        private final UIPathBrowser uiBrowser;

        /**
         * Create this client for asynchronous POST web service
         *
         * @param session user session
         * @param workspaceId workspace identifier
         * @param uiBrowser file browser panel
         */
        MoveRecipeScriptWorker(String session, final long workspaceId, final UIPathBrowser uiBrowser) {
            super();

            this.session = session;
            this.workspaceId = workspaceId;
            this.uiBrowser = uiBrowser;

            this.setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/process/move_recipe_script");

            this.getEntityAs(RecipeFolder.class);

            this.contentType("application/xml");
            this.accept("application/xml");
        }

        @Override
        public void done() {
            if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                if (response != null) {
                    update(response);
                } else {
                    LOG.warn("unexpected null response.");
                }
            } else {
                LOG.error("unexpected {} web service response error code {}: {}.",
                        getUrl(),
                        clientResponse.getStatusInfo().getStatusCode(),
                        clientResponse.getStatusInfo()
                );

                // log on client side:
                this.log.debug(clientResponse.getStatusInfo().getStatusCode() + ": " + clientResponse.getStatusInfo());
                this.log.debug(errorResponse);
            }
        }
        
        public AbstractSphereWorker<RecipeFolder, RecipeFolder> doPost(final Path source, final Path target) {
            // The source is made absolute first, so a relative source is taken against the working
            // directory, not PROJECT_HOME; e.g. /home/u/sphere-exec/p1/r1/a.py gives p1/r1/a.py.
            final Path relativeSourcePath = PROJECT_HOME.relativize(source.toAbsolutePath());
            // Path.relativize throws IllegalArgumentException when one path is absolute and the
            // other relative, so a relative target fails here.
            final Path relativeTargetPath = PROJECT_HOME.relativize(target);
            // instantiate an entity with two parameter elements
            RecipeFolderHandler recipeFolderHandler = new RecipeFolderHandler();
            RecipeFolder recipeFolder = recipeFolderHandler.instantiate(relativeSourcePath, relativeTargetPath);

            return super.doPost(recipeFolder);
        }
        
        private void update(final RecipeFolder recipeFolder) {
            // Unlike the delete, create and copy workers there is no null check here; done()
            // passes only a non-null response.
            try {
                // update remote script path members:
                browse(uiBrowser, recipeFolder);
            } catch (IOException ex) {
                log.error(String.format("unexpected error when moving %s recipe script: %s", send, ex.getMessage()));
            }
        }
        
        @Override
        protected String getSession() {
            return session;
        }
        
        @Override
        protected String getWorkspace() {
            return String.valueOf(workspaceId);
        }
    }
    
    /**
     * Lists every entry directly in the local recipe folder, creating that folder if it is
     * missing. Files.createDirectories also creates any missing parent folders. On
     * an I/O error the error is logged and the entries gathered so far are returned.
     */
    private Collection<ScriptPath> listLocalScriptPathes(final Path relativeRecipeFolderPath) {
        final Collection<ScriptPath> absoluteLocalRecipeScriptPathes = new ArrayList<>();
        // Resolved through getProjectHome, so for p1/r1 and the default home this is
        // /home/u/sphere-exec/p1/r1.
        final Path absoluteLocalRecipeFolderPath = getProjectHome().resolve(relativeRecipeFolderPath);

        try {
            if (!absoluteLocalRecipeFolderPath.toFile().exists()) {
                Files.createDirectories(absoluteLocalRecipeFolderPath);
            }
            // File.list gives bare names, which are resolved back into absolute paths below so
            // each ScriptPath points inside the recipe folder.
            final String[] recipeScriptFileNames = absoluteLocalRecipeFolderPath.toFile().list();

            for (String fileName : recipeScriptFileNames) {
                final Path p = absoluteLocalRecipeFolderPath.resolve(fileName);
                absoluteLocalRecipeScriptPathes.add(new ScriptPath(p));
            }
        } catch (IOException ex) {
            LOG.warn("unexpected error: {}", ex.getMessage(), ex);
        }
        return absoluteLocalRecipeScriptPathes;
    }
    
    private Collection<ScriptPath> listLocalScriptPathes() throws IOException {
        // Same relative path as recipeRoot, rebuilt from the recipe on each call.
        final Path recipePath = Path.of(recipe.getSphere().getPipeline(), recipe.getRecipe().getName());
        return listLocalScriptPathes(recipePath);
    }
    
    @Override
    public Collection<? extends Path> listLocalPathes() throws IOException {
        // Listing here also creates the local recipe folder when it is missing.
        return listLocalScriptPathes();
    }
    
    /** 
     * Class responsible to send (POST) an executable recipe to the SPHERE server
     * and to show the scripts of the returned recipe folder in the browser.
     */
    private class BrowseRecipeScriptWorker extends AbstractSphereWorker<ExecutableRecipe, RecipeFolder> {

        /** sphere user session identifier to use this client */
        private final String session;
        private final long workspaceId;
        private final UIPathBrowser uiBrowser;

        /**
         * Create this client for asynchronous POST web service
         *
         * @param session user session
         * @param workspaceId workspace identifier
         * @param uiBrowser file browser panel
         */
        BrowseRecipeScriptWorker(String session, final long workspaceId, final UIPathBrowser uiBrowser) {
            super();

            this.session = session;
            this.workspaceId = workspaceId;
            this.uiBrowser = uiBrowser;

            // Unlike the other workers this one posts the ExecutableRecipe itself, its first type
            // argument, and gets back the whole recipe folder.
            this.setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/process/browse_recipe_folder");

            this.getEntityAs(RecipeFolder.class);

            this.contentType("application/xml");
            this.accept("application/xml");
        }

        @Override
        public void done() {
            if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                if (response != null) {
                    update(response);
                } else {
                    LOG.warn("unexpected null response.");
                }
            } else {
                LOG.error("unexpected {} web service response error code {}: {}.",
                        getUrl(),
                        clientResponse.getStatusInfo().getStatusCode(),
                        clientResponse.getStatusInfo()
                );

                // log on client side:
                this.log.debug(clientResponse.getStatusInfo().getStatusCode() + ": " + clientResponse.getStatusInfo());
                this.log.debug(errorResponse);
            }
        }

        private void update(final RecipeFolder recipeFolder) {
            try {
                // update remote script path members:
                browse(uiBrowser, recipeFolder);
            } catch (IOException ex) {
                // send is the posted ExecutableRecipe, so its pipeline and recipe name identify
                // the folder in the message.
                log.error(String.format("unexpected error when building %s/%s recipe folder: %s", send.getSphere().getPipeline(), send.getRecipe().getName(), ex.getMessage()));
            }
        }
        
        @Override
        protected String getSession() {
            return session;
        }
        
        @Override
        protected String getWorkspace() {
            return String.valueOf(workspaceId);
        }
    }  
    
    /** 
     * Class responsible to send (POST) a recipe script path to the SPHERE server
     * and to edit the returned script code in the code editor.
     */
    private class LoadRecipeScriptWorker extends AbstractSphereWorker<RecipeFolder, ScriptCode> {

        /** sphere user session identifier to use this client */
        private final String session;
        private final long workspaceId;
        private final CodeEditable codeEditor;
    
        /**
         * Captured by doPost and read in done(), so doPost must run before execute for update to
         * know which recipe and path the code belongs to.
         */
        private ExecutableRecipe recipe;
        private Path relativeScriptFilePath;

        /**
         * Create this client for asynchronous POST web service
         *
         * @param session user session
         * @param workspaceId workspace identifier
         * @param codeEditor code editor panel into which the script code will be edited.
         */
        LoadRecipeScriptWorker(String session, final long workspaceId, final CodeEditable codeEditor) {
            super();

            this.session = session;
            this.workspaceId = workspaceId;
            this.codeEditor = codeEditor;

            this.setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/process/get_recipe_script");

            // The reply is a ScriptCode rather than a folder, so this worker never redraws the
            // browser.
            this.getEntityAs(ScriptCode.class);

            this.contentType("application/xml");
            this.accept("application/xml");
        }

        public AbstractSphereWorker<RecipeFolder, ScriptCode> doPost(final ExecutableRecipe recipe, final Path relativeScriptFilePath) {
            this.recipe = recipe;
            this.relativeScriptFilePath = relativeScriptFilePath;
            // instantiate an entity with parameter elements
            RecipeFolderHandler recipeFolderHandler = new RecipeFolderHandler();
            RecipeFolder recipeFolder = recipeFolderHandler.instantiate(relativeScriptFilePath);

            return super.doPost(recipeFolder);
        }
        
        @Override
        public void done() {
            // A non-200 reply only logs the URL and status, plus the posted folder and error body
            // at debug level; the editor is not touched.
            if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                if (response != null) {
                    update(response);
                } else {
                    LOG.warn("unexpected null response.");
                }
            } else {
                LOG.error("unexpected {} web service response error code {}: {}.",
                        getUrl(),
                        clientResponse.getStatusInfo().getStatusCode(),
                        clientResponse.getStatusInfo()
                );
                // no log on client side:
                LOG.debug("send= {}\nerrorResponse= {}", send, errorResponse);
            }
        }

        private void update(final ScriptCode scriptContent) {
            // Reuses the local-first route of load: the fetched code is written locally through
            // editCode and then shown in the editor.
            editCode(codeEditor, recipe, relativeScriptFilePath, scriptContent);
        }
        
        @Override
        protected String getSession() {
            return session;
        }
        
        @Override
        protected String getWorkspace() {
            return String.valueOf(workspaceId);
        }
    }  
}
