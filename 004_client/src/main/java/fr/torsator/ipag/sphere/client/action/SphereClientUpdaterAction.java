/*
 * Checks a remote distribution for a newer client, downloads the changed files and hands them to a
 * separate updater process before quitting the application. actionPerformed builds an ordered list
 * of update locations and starts UpdateWorker. That worker fetches packages.json, compares each
 * listed file's MD5 with the local install and lists jars under lib that the server no longer
 * lists. downloadPackages then chains one download worker per changed file, each trying the OS sub
 * directory before the generic location, and the last successful download calls launchUpdate,
 * which stages the files in a temp directory and starts the copied updater jar. The fields silent,
 * autoUpdate, newPackages and deletePackages carry state between these asynchronous steps.
 */
package fr.torsator.ipag.sphere.client.action;

import com.sun.jersey.api.client.ClientResponse;

import fr.jmmc.jmcs.gui.action.RegisteredAction;
import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.api.SphereLogger;
import fr.torsator.ipag.sphere.client.ui.SphereDownloadFrame;
import fr.torsator.ipag.sphere.client.updater.ClientUpdater;
import fr.torsator.ipag.sphere.client.worker.SphereWorker;
import fr.torsator.ipag.sphere.common.util.SphereJson;
import fr.torsator.ipag.sphere.common.util.SphereStringUtils;

import java.awt.event.ActionEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JOptionPane;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.logging.Log;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks for updates
 */
public final class SphereClientUpdaterAction extends RegisteredAction {

    /** Class name. */
    public static final String CLASS_NAME = SphereClientUpdaterAction.class.getName();

    /** Action name. */
    public static final String ACTION_NAME = "sphere_client_updater";

    /**
     * Set by downloadPackages from the UpdateWorker comparison and read by launchUpdate to build
     * the --new-packages and --delete-packages arguments; null until a comparison has found
     * something to change.
     */
    private Collection<String> newPackages;
    private Collection<String> deletePackages;
    /**
     * Copied from the action values "silent" and "auto-update" in actionPerformed and kept for
     * later calls; silent suppresses the informational and error dialogs, and autoUpdate switches
     * launchUpdate to an OK/Cancel notice.
     */
    private Boolean silent = false;
    private Boolean autoUpdate = false;

    /** Serial UID. */
    private static final long serialVersionUID = 1;

    /**
     * Most messages go through log; LOG is used for the warning when falling back to the next
     * update location.
     */
    private static final Log log = SphereLogger.getInstance().getLogDev();
    private static final Logger LOG = LoggerFactory.getLogger(SphereClientUpdaterAction.class);

    /**
     * UpdatePackageWorker, downloads the first package of the list into a temporary file, then continues with the next one
     */
    private class UpdatePackageWorker extends SphereWorker<Void, InputStream> {

        final String updaterLocation;
        final String downloadPackage;
        /**
         * Shared by every worker of one download chain: keys are temporary file paths, values are
         * package paths relative to the install, such as lib/a.jar; filled as each download
         * completes.
         */
        Map<String, String> packagesPaths;
        /**
         * The same list instance is passed along the chain and doUpdatePackage removes its head,
         * so the head is the package the current worker fetches.
         */
        final List<String> packages;

        /**
         * Requests updaterLocation followed by the first package path and asks for the body as a
         * raw stream, so done() can copy it to disk; OsUpdatePackageWorker replaces this URL
         * afterwards.
         */
        UpdatePackageWorker(String updaterLocation, List<String> packages, Map<String, String> packagesPaths) {
            super();
            this.updaterLocation = updaterLocation;
            this.packages = packages;
            this.downloadPackage = packages.get(0);
            this.getEntityAs(InputStream.class);
            this.setUrl(updaterLocation + downloadPackage);
            this.packagesPaths = packagesPaths;
        }

        /** On done : if status is OK, download the package in a background thread, otherwise log the error and retry */
        @Override
        public void done() {
            if (this.clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                log.debug(String.format("start download %s from %s (%s packages remaining) ...", downloadPackage, this.getUrl(), packages.size() - 1));
                // done() returns while the body is read on a new thread, which also starts the
                // next worker of the chain once the file is complete.
                Thread updateThread = new Thread(() -> {
                    File tempPackage;
                    try {
                        // The package path becomes part of the name with slashes turned into
                        // underscores, so lib/a.jar gives a file such as
                        // sphere-client-updater-<random>_lib_a.jar.tmp.
                        tempPackage = Files.createTempFile("sphere-client-updater-", "_" + downloadPackage.replace('/', '_') + ".tmp").toFile();
                    } catch (IOException e) {
                        log.error(String.format("unexpected error %s while creating sphere client updater temporary file", e.getMessage()), e);
                        // Returning here ends the chain: no later package is fetched and
                        // launchUpdate isn't reached.
                        return;
                    }
                    // Progress dialog ranging from 0 to the response's content length, advanced by
                    // the byte count read so far.
                    SphereDownloadFrame dl = new SphereDownloadFrame(0, contentLength, true, SphereApp.getFrame(), true);
                    try (BufferedInputStream in = new BufferedInputStream(response);
                         BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(tempPackage))) {
                        byte[] data = new byte[1024];
                        long downloadedFileSize = 0L;
                        int x = 0;
                        // read returns -1 at end of stream, ending the loop; each chunk of up to
                        // 1024 bytes is added to the running total before being written.
                        while ((x = in.read(data, 0, 1024)) >= 0) {
                            downloadedFileSize += x;
                            final int currentProgress = (int) downloadedFileSize;
                            dl.setProgress(currentProgress, downloadPackage);
                            out.write(data, 0, x);
                        }
                    } catch (IOException e) {
                        // A failed transfer closes the dialog and removes only this partial file;
                        // earlier downloads stay in packagesPaths and the chain stops without
                        // launching the update.
                        log.error(String.format("unexpected error when downloading %s: %s", downloadPackage, e.getMessage()), e);
                        dl.close();
                        tempPackage.delete();
                        return;
                    }
                    dl.close();
                    // Recorded only after try-with-resources has closed both streams, so the file
                    // is complete when launchUpdate moves it.
                    packagesPaths.put(tempPackage.getPath(), downloadPackage);

                    log.info(String.format("%s downloaded (stored as %s)", downloadPackage, tempPackage.getPath()));
                    doUpdatePackage(updaterLocation, packages, packagesPaths);
                });
                updateThread.start();

            } else {
                // Non-OK status: the status and any error body are logged, then retry() decides
                // whether another location is tried.
                log.debug(this.clientResponse.getStatusInfo().getStatusCode() + ": " + this.clientResponse.getStatusInfo());
                log.debug(errorResponse);
                log.debug(this.clientResponse.getStatusInfo().getStatusCode() + ": " + this.clientResponse.getStatusInfo());
                if (SphereStringUtils.hasText(errorResponse)) {
                    log.debug("\n");
                    log.debug(errorResponse);
                }
                log.debug("\n\n");
                retry();
            }
        }

        /** Called when the download failed; subclasses may retry from another location, here the update is aborted **/
        void retry() {
            // Every temporary file downloaded so far in this chain is deleted, then the user is
            // told unless silent.
            log.error(String.format("%s could not be downloaded from %s, update aborted", downloadPackage, this.getUrl()));
            for (String tempPath : packagesPaths.keySet()) {
                new File(tempPath).delete();
            }
            if (!silent)
                JOptionPane.showMessageDialog(SphereApp.getFrame(), String.format("%s could not be downloaded, update aborted.", downloadPackage), "Update Error", JOptionPane.ERROR_MESSAGE);
        }
    }

/**
 * Returns the OS specific sub directory of the update locations
 */
private static String getOsPath() {
    // Any OS that is neither Windows nor macOS maps to the linux sub directory.
    String osPath = "linux";
    if (SystemUtils.IS_OS_WINDOWS) {
        osPath = "windows";
    } else if (SystemUtils.IS_OS_MAC) {
        osPath = "macos";
    }
    return osPath;
}

/**
 * OsUpdatePackageWorker, downloads the package from the OS specific location, falling back to the generic location
 */
private class OsUpdatePackageWorker extends UpdatePackageWorker {

    private final String osUpdaterLocation;

    private OsUpdatePackageWorker(String updaterLocation, List<String> packages, Map<String, String> packagesPaths) {
        super(updaterLocation, packages, packagesPaths);
        // For location L/ on Windows this gives L/windows/, so lib/a.jar is requested as
        // L/windows/lib/a.jar.
        this.osUpdaterLocation = updaterLocation + getOsPath() + "/";
        this.setUrl(osUpdaterLocation + downloadPackage);
    }

    @Override
    void retry() {
        // A failure at the OS location falls back to a plain UpdatePackageWorker on the generic
        // location; if that also fails, its retry aborts the update.
        log.info(String.format("%s not found at %s os location. Retrying download from generic location...", downloadPackage, this.getUrl()));
        new UpdatePackageWorker(updaterLocation, packages, packagesPaths).execute();
    }
}

/**
 * UpdateWorker, retrieves the packages list from the update location and compares it with the current install
 */
private class UpdateWorker extends SphereWorker<Void, SphereJson> {

    /**
     * Ordered candidates; the head is the one being tried and is removed when it fails.
     */
    private final List<String> updateLocations;

    public UpdateWorker(List<String> updateLocations) {
        super();
        this.updateLocations = updateLocations;

        String osPath = getOsPath();

        // The first request includes the OS sub directory, e.g. L/linux/packages.json.
        String updateurl = updateLocations.get(0) + osPath + "/packages.json";
        log.debug(String.format("auto updating from %s...", updateurl));

        this.setUrl(updateurl);
        this.getEntityAs(SphereJson.class);
        this.json(false);
    }

    /** On done : if status is OK, find packages to update or delete, otherwise try the next update location */
    @Override
    public void done() {
        if (this.clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
            log.debug("Update from " + this.getUrl());

            log.debug(response.getJson());

            // packages gathers both lists so one emptiness test covers updates and deletions.
            List<String> packages = new ArrayList<>();
            List<String> newPackages = new ArrayList<>();
            List<String> deletePackages = new ArrayList<>();

            try {
                // get main classname
                final String mainClassName = "fr.torsator.ipag.sphere.client.impl.SphereAppImpl";

                // get main class path
                final Class<?> mainClass = Class.forName(mainClassName);
                // Locates the class file of the client entry point; parseClassPath turns its URL
                // into a path whose parent serves as the install root, against which package paths
                // such as lib/a.jar are resolved.
                final URL mainClassUrl = mainClass.getResource(mainClass.getSimpleName() + ".class");
                log.debug("parsing class path from main class url "+mainClassUrl);
                String osArch = System.getProperty("os.name").toLowerCase();
                log.debug("os is "+osArch);
                Path mainClassPath = ClientUpdater.parseClassPath(mainClassUrl, mainClassName);
                Path mainPath = mainClassPath.getParent();

                // check for new java path
                final String javaHomeProperty = System.getProperty("java.home");
                log.debug(String.format("... checking java.home = %s ", javaHomeProperty));
                // When the running JVM's home is a directory named java.new, its content is copied
                // over the java directory of the install.
                if (Path.of(javaHomeProperty).endsWith("java.new")) {
                    // transient java.new JVM
                    // => copy java.new directory to java directory
                    Path srcPath = mainPath.resolve("java.new");
                    Path destPath = mainPath.resolve("java");
                    log.debug(String.format("... copying transient %s java home to %s", srcPath, destPath));
                    ClientUpdater.copyDir(srcPath, destPath, true);
                    log.debug(String.format("... copy done: %s is up-to-date", destPath));
                }

                // retrieve packages md5 from server:
                final Map<String, String> packagesMd5 = response.getMap("packages");

                // check packages against local distribution to get packages needing to be downloaded
                for (Map.Entry<String, String> packageMd5 : packagesMd5.entrySet()) {
                    String packagePath = packageMd5.getKey();
                    Path localPackagePath = mainPath.resolve(packagePath);
                    log.debug(String.format("Checking %s...", localPackagePath));
                    File localPackageFile = localPackagePath.toFile();
                    // A missing local file and a file whose digest differs are both scheduled for
                    // download.
                    if (!localPackageFile.exists()) {
                        log.debug(String.format("... %s new package at server side missing in current install", packagePath));
                        packages.add(packagePath);
                        newPackages.add(packagePath);
                    } else {
                        try (InputStream is = Files.newInputStream(localPackagePath)) {
                            // md5Hex yields lowercase hex and equals is case sensitive, so server
                            // digests must be lowercase to match; an unreadable local file is
                            // logged and skipped, so it is neither downloaded nor deleted.
                            String md5 = DigestUtils.md5Hex(is);
                            if (!packageMd5.getValue().equals(md5)) {
                                log.debug(String.format("... %s package upgraded at server side need update in current install", packagePath));
                                packages.add(packagePath);
                                newPackages.add(packagePath);
                            } else {
                                log.debug(String.format("... %s up-to-date in current install.", packagePath));
                            }
                        } catch (IOException e) {
                            log.error(String.format("Unexpected error %s", e.getMessage()), e);
                        }
                    }
                }
                File mainLibDir = mainPath.resolve("lib").toFile();
                // local jars no longer listed at server side are to be deleted
                try {
                    for (File libFile : mainLibDir.listFiles((dir, name) -> name.endsWith(".jar"))) {
                        String pack = "lib/" + libFile.getName();
                        if (!packagesMd5.keySet().contains(pack)) {
                            log.debug(String.format("... %s package removed at server side need to be deleted in current install", pack));
                            packages.add(pack);
                            deletePackages.add(pack);
                        }
                    }
                } catch (Exception e) {
                    log.error("Unexpected exception in " + mainLibDir.getAbsolutePath());
                    log.debug("Unexpected exception", e);
                }

                log.debug("mainClassUrl=" + mainClassUrl);
                log.debug("mainClassName=" + mainClassName);
                log.debug("mainClassPath=" + mainClassPath);
                log.debug("packages=" + packages);
                log.debug("newPackages=" + newPackages);
                log.debug("deletePackages=" + deletePackages);

                // Downloads use only the first location, the one that just answered.
                if (!packages.isEmpty()) {
                    // found some packages to update, start update
                    downloadPackages(updateLocations.get(0), packages, newPackages, deletePackages);
                } else {
                    String msg = "No update found, you already have the last version.";
                    log.info(msg);
                    if(!silent)
                        JOptionPane.showMessageDialog(SphereApp.getFrame(), msg, "Updater", JOptionPane.INFORMATION_MESSAGE);
                }
            } catch (Exception e) {
                log.debug(String.format("unexpected error %s", e.getMessage()), e);
                if(!silent)
                    JOptionPane.showMessageDialog(SphereApp.getFrame(), e.getMessage(), "Update Error", JOptionPane.ERROR_MESSAGE);
            }
        } else {
            // The failed head is dropped and the next location is queried; its URL is the location
            // followed directly by packages.json, without the OS sub directory.
            if (updateLocations.size() > 1) {
                // more locations available, try next location
                updateLocations.remove(0);
                String nextUpdateLocation = updateLocations.get(0) + "packages.json";
                LOG.warn("Update location {} not found, trying next update location: {}...", this.getUrl(), nextUpdateLocation);
                // setUrl overrides the OS specific URL set by the constructor.
                new UpdateWorker(updateLocations).setUrl(nextUpdateLocation).execute();
            } else {
                // With no location left, nothing is shown to the user, even when not silent.
                log.debug("No valid update location found.");

                log.debug(this.clientResponse.getStatusInfo().getStatusCode() + ": " + this.clientResponse.getStatusInfo());
                log.debug(errorResponse);
                log.debug(this.clientResponse.getStatusInfo().getStatusCode() + ": " + this.clientResponse.getStatusInfo());
                if (SphereStringUtils.hasText(errorResponse)) {
                    log.debug("\n");
                    log.debug(errorResponse);
                }
                log.debug("\n\n");
            }
        }
    }

}

/**
 * Default constructor
 */
public SphereClientUpdaterAction() {
    // Registers under the class name and action id; the menu label is set through Action.NAME.
    super(CLASS_NAME, ACTION_NAME);
    super.putValue(Action.NAME, "Check for updates...");
}

/**
 * Stores the lists in fields for launchUpdate, then starts the download chain on a copy of
 * newPackages, so removals during the chain leave the field intact. When only deletions are
 * pending, it launches the update with no staged files.
 */
private void downloadPackages(String updaterLocation, List<String> packages, List<String> newPackages, List<String> deletePackages) {
    this.newPackages = newPackages;
    this.deletePackages = deletePackages;
    if (!newPackages.isEmpty()) {
        List<String> downloadPackages = new ArrayList<>(newPackages);
        Map<String, String> packagesPaths = new HashMap<>();
        new OsUpdatePackageWorker(updaterLocation, downloadPackages, packagesPaths).execute();
    } else {
        log.debug("found no new packages to download.");
        launchUpdate(new HashMap<>(), silent, autoUpdate);
    }
}

/**
 * Called from the download thread after each success: with [lib/a.jar, lib/b.jar], finishing a.jar
 * leaves [lib/b.jar] and starts its worker, and finishing b.jar launches the update with both temp
 * files in packagesPaths. Each next package starts again at the OS location.
 */
private void doUpdatePackage(String updaterLocation, List<String> packages, Map<String, String> packagesPaths) {

    if (packages.size() > 1) {
        packages.remove(0);
        new OsUpdatePackageWorker(updaterLocation, packages, packagesPaths).execute();
    } else {
        launchUpdate(packagesPaths, silent, autoUpdate);
    }
}

/**
 * Variant with neither silent nor auto-update behaviour.
 */
private void launchUpdate(Map<String, String> packagesTempPaths) {
    launchUpdate(packagesTempPaths, false, false);
}

/**
 * Stages the downloaded files, builds the updater command line, asks for confirmation where
 * required, then starts the updater process and quits the application.
 */
private void launchUpdate(Map<String, String> packagesTempPaths, Boolean silent, Boolean autoUpdate) {
    try {
        log.info(String.format("launching update with:\n new packages: %s\n deleted packages: %s\n", newPackages, deletePackages));

        // get main class path
        final String clientClassName = "fr.torsator.ipag.sphere.client.impl.SphereAppImpl";
        final Class<?> clientClass = Class.forName(clientClassName);
        final URL clientClassUrl = clientClass.getResource(clientClass.getSimpleName() + ".class");
        log.info(String.format("client class url is %s", clientClassUrl));
        final Path mainClassPath = ClientUpdater.parseClassPath(clientClassUrl, clientClassName);
        log.info(String.format("client updater main class path is %s", mainClassPath));

        // A fresh temp directory holds both the updater copy and the staged packages; its path is
        // passed as --updater-path.
        Path tempPath = Files.createTempDirectory("sphere-client-updater-");
        Path tempUpdaterJarPath = tempPath.resolve("sphere-client-updater.jar");
        final URL updaterUrl = ClientUpdater.class.getResource(ClientUpdater.class.getSimpleName() + ".class");
        Path updaterPath = ClientUpdater.parseClassPath(updaterUrl, ClientUpdater.class.getName() );
        log.info(String.format("copying client updater path %s to %s", updaterPath, tempPath));
        // The updater runs from this copy, not from the install.
        tempUpdaterJarPath = Files.copy(updaterPath, tempUpdaterJarPath, StandardCopyOption.REPLACE_EXISTING);

        List<String> args = new ArrayList<>();
        // Relative path resolved against the current working directory, pointing to the bundled
        // JVM; see the fallback at process start.
        String javaBinPath = "java/bin/java";

        args.add(javaBinPath);
        args.add("--add-opens");
        args.add("java.base/java.lang=ALL-UNNAMED");
        args.add("-jar");
        args.add(tempUpdaterJarPath.toString());
        // clientClassUrl is passed whole here and as its path part for --destination; package
        // lists are joined with ';', e.g. lib/a.jar;lib/b.jar.
        args.add("--main-classpath=" + clientClassUrl.toString());
        args.add("--main-classname=" + clientClassName);
        args.add("--updater-path=" + tempPath.toString());
        args.add("--destination=" + clientClassUrl.getPath());
        if (newPackages != null) {
            args.add("--new-packages=" + SphereStringUtils.collectionToDelimitedString(newPackages, ';'));
        }
        if (deletePackages != null) {
            args.add("--delete-packages=" + SphereStringUtils.collectionToDelimitedString(deletePackages, ';'));
        }

        log.debug(String.format("ready to run updater:\n %s", args.toString()));
        log.debug("\n");

        if (packagesTempPaths != null) {
            for (Map.Entry<String, String> p : packagesTempPaths.entrySet()) {
                Path srcPath = Path.of(p.getKey());
                // Each download is moved into the temp directory under its package path, e.g.
                // <temp>/lib/a.jar.
                Path destPath = tempPath.resolve(p.getValue());
                try{
                    try{
                        Files.createDirectories(destPath.getParent());
                    }
                    catch(FileAlreadyExistsException|DirectoryNotEmptyException e){
                        // ignore since the directory exists
                    }
                    Files.move(srcPath, destPath, StandardCopyOption.REPLACE_EXISTING);
                    log.debug(String.format("successfully moved %s to %s", srcPath, destPath));
                } catch (Throwable t) {
                    log.error(String.format("failed to move %s to %s because error %s: %s", srcPath, destPath, t.getClass().getName(), t.getMessage()), t);
                }
            }
        }

        // With autoUpdate the user can only confirm or cancel; otherwise silent skips the question
        // entirely and proceeds.
        if (autoUpdate) {
            int confirm = JOptionPane.showConfirmDialog(null,
                    String.format("An update is available, the %s will now update and restart.",
                            SphereApp.getInstance().getAppName()), "Update available",
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.INFORMATION_MESSAGE);
            // Declining returns before any process is started.
            if (confirm != JOptionPane.OK_OPTION) {
                for (Map.Entry<String, String> tempPackage : packagesTempPaths.entrySet()) {
                    File tempFile = new File(tempPackage.getKey());
                    log.debug("Cleaning temp file " + tempFile.getName());
                    tempFile.delete();
                }
                return;
            }

        } else {
            if (!silent) {
                int confirm = JOptionPane.showConfirmDialog(null,
                        String.format("An update is available, this will close and update the %s.\nDo you want to proceed with the update ?",
                                SphereApp.getInstance().getAppName()), "Updating application",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.INFORMATION_MESSAGE);
                if (confirm != JOptionPane.YES_OPTION) {
                    for (Map.Entry<String, String> tempPackage : packagesTempPaths.entrySet()) {
                        File tempFile = new File(tempPackage.getKey());
                        log.debug("Cleaning temp file " + tempFile.getName());
                        tempFile.delete();
                    }
                    return;
                }
            }
        }

        try {
            ProcessBuilder pb = new ProcessBuilder(args);

            Process p;
            try {
                p = pb.start();
            } catch (IOException ie) {
                // If the bundled java/bin/java can't be started, the command is retried with plain
                // java from the PATH; other IO errors propagate to the catch below.
                if (ie.getMessage().contains("java/bin/java")) {
                    args.set(0, "java");
                    pb = new ProcessBuilder(args);
                    p = pb.start();
                } else {
                    throw ie;
                }
            }

            // The application's quit action runs only after the updater process has started.
            SphereApp.quitAction().actionPerformed(null);

            // Waits for the updater to finish, then logs its standard output followed by its error
            // output.
            p.waitFor();
            StringWriter sw = new StringWriter();
            IOUtils.copy(p.getInputStream(), sw);
            IOUtils.copy(p.getErrorStream(), sw);
            log.debug(sw.toString());
            log.debug("\n");

        } catch (IOException | InterruptedException e) {
            log.error(String.format("unexpected error %s: %s", e.getClass().getName(), e.getMessage()), e);
        }
    } catch (Exception e) {
        // Failures before the process starts, such as the class lookup, temp directory or copy,
        // end here and are shown to the user unless silent.
        log.error(String.format("unexpected error %s: %s", e.getClass().getName(), e.getMessage()), e);
        if(!silent)
            JOptionPane.showMessageDialog(SphereApp.getFrame(), e.getMessage(), "Update Error", JOptionPane.ERROR_MESSAGE);
    }

}

/**
 * Check for updates asynchronously
 *
 * @param evt action event
 */
@Override
public void actionPerformed(final ActionEvent evt) {
    final Preferences prefs = Preferences.getInstance();
    // Values are put on the action by callers; only Boolean values are taken, and they persist in
    // the fields for later invocations.
    if (this.getValue("silent") != null && this.getValue("silent") instanceof Boolean) {
        silent = (Boolean) this.getValue("silent");
    }
    if (this.getValue("auto-update") != null && this.getValue("auto-update") instanceof Boolean) {
        autoUpdate = (Boolean) this.getValue("auto-update");
    }

    List<String> updateLocations = new ArrayList<>();
    // add client distribution server location first
    String sphereServerUrlActual = prefs.getPreference("sphere.server.url.actual");
    String sphereProjectName = prefs.getPreference("sphere.project.name");
    String sphereClientPath = String.format("/%s-client", sphereProjectName);
    // The distribution lives beside the web service: a URL ending in /webresources with project
    // name p becomes one ending in /p-client.
    String clientDistributionUrl = sphereServerUrlActual.replace("/webresources", sphereClientPath);
    updateLocations.add(clientDistributionUrl);

    // A trailing slash is needed because packages.json and package paths are appended by plain
    // concatenation.
    if (!updateLocations.get(0).endsWith("/")) {
        updateLocations.set(0, updateLocations.get(0) + "/");
    }

    SphereJson updaterJson = new SphereJson(SphereApp.class.getResourceAsStream("/updater.json"));
    // add dev update locations when using the dev server, otherwise the regular ones:
    if (prefs.getPreference("sphere.server.url.actual").contains("-dev/webresources")) {
        updateLocations.addAll(updaterJson.getList("dev_locations"));
    } else {
        updateLocations.addAll(updaterJson.getList("locations"));
    }

    // Runs asynchronously; everything after this is driven from the workers' done callbacks.
    new UpdateWorker(updateLocations).execute();

}

}
