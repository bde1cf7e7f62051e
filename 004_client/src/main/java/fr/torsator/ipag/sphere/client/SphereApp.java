/*
 * Builds and runs the desktop client: main checks the runtime, sets the SSL and JAXB system
 * properties and passes the arguments to SphereAppFactory. After that, the hooks init, execute and
 * finish handle startup, display and shutdown. init upgrades stored preferences and, on the Swing
 * event thread, builds the frame and a tab pane holding the login tab, or the main tabs when a
 * bypass property is set. loginAction then moves the tab pane into a CControl dock, together with
 * the workspace tree, recipe tree, detail and view-as areas, and restores their layout from
 * preferences. Tabs are tracked in static registries shared by the static addTab, openTab and
 * removeTab helpers, and tabs are found by their decorated title text. Background workers fetch
 * the server's access rights and properties into VM-wide state, and finish logs out and saves the
 * dock layout and window geometry.
 */
package fr.torsator.ipag.sphere.client;

import bibliothek.gui.dock.common.CControl;
import bibliothek.gui.dock.common.CLocation;
import bibliothek.gui.dock.common.DefaultSingleCDockable;
import bibliothek.gui.dock.common.SingleCDockable;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import edu.jhu.pha.sdss.fits.imageio.FITSReaderSpi;

import fr.jmmc.jmcs.App;
import fr.jmmc.jmcs.data.preference.MissingPreferenceException;
import fr.jmmc.jmcs.data.preference.PreferencesException;
import fr.jmmc.jmcs.gui.action.ActionRegistrar;
import fr.jmmc.jmcs.gui.component.StatusBar;
import fr.torsator.ipag.sphere.client.action.CloseTabAction;
import fr.torsator.ipag.sphere.client.action.SampAction;
import fr.torsator.ipag.sphere.client.action.SphereActions;
import fr.torsator.ipag.sphere.client.action.SphereAutoUpdateCheckboxAction;
import fr.torsator.ipag.sphere.client.action.SphereBrowseInputFileAction;
import fr.torsator.ipag.sphere.client.action.SphereCheckMaintenanceModeAction;
import fr.torsator.ipag.sphere.client.action.SphereClientUpdaterAction;
import fr.torsator.ipag.sphere.client.action.SphereCustomServerAction;
import fr.torsator.ipag.sphere.client.action.SphereDataDetailAction;
import fr.torsator.ipag.sphere.client.action.SphereDefaultServerAction;
import fr.torsator.ipag.sphere.client.action.SphereDevelopmentServerAction;
import fr.torsator.ipag.sphere.client.action.SphereDownloadLogsAction;
import fr.torsator.ipag.sphere.client.action.SphereDownloadScriptAction;
import fr.torsator.ipag.sphere.client.action.SphereExportTableAction;
import fr.torsator.ipag.sphere.client.action.SphereFileDownloadAction;
import fr.torsator.ipag.sphere.client.action.SphereFzCheckboxAction;
import fr.torsator.ipag.sphere.client.action.SphereJS9DisplayAction;
import fr.torsator.ipag.sphere.client.action.SphereProcessDetailAction;
import fr.torsator.ipag.sphere.client.action.SphereProcessSofDownloadAction;
import fr.torsator.ipag.sphere.client.action.SphereRemoteXConfAction;
import fr.torsator.ipag.sphere.client.action.SphereRemoteXLaunchAction;
import fr.torsator.ipag.sphere.client.action.SphereRemoveInputFileAction;
import fr.torsator.ipag.sphere.client.action.SphereReplaceInputFileAction;
import fr.torsator.ipag.sphere.client.action.SphereResetWindowAction;
import fr.torsator.ipag.sphere.client.action.SphereSelectInputFileAction;
import fr.torsator.ipag.sphere.client.action.SphereUserManualAction;
import fr.torsator.ipag.sphere.client.action.SphereValidationProcessAction;
import fr.torsator.ipag.sphere.client.action.SphereZipScriptDownloadAction;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.api.SphereLogger;
import fr.torsator.ipag.sphere.client.ui.AdminPanel;
import fr.torsator.ipag.sphere.client.ui.DebugPanel;
import fr.torsator.ipag.sphere.client.ui.EditRecipePanel;
import fr.torsator.ipag.sphere.client.ui.ImagePanel;
import fr.torsator.ipag.sphere.client.ui.LoginPanel;
import fr.torsator.ipag.sphere.client.ui.MainPanel;
import fr.torsator.ipag.sphere.client.ui.SphereComboBox;
import fr.torsator.ipag.sphere.client.ui.SphereDesktopPane;
import fr.torsator.ipag.sphere.client.ui.SphereMenu;
import fr.torsator.ipag.sphere.client.ui.SphereMenuItem;
import fr.torsator.ipag.sphere.client.ui.SpherePanel;
import fr.torsator.ipag.sphere.client.ui.workspace.BrowseWorkspaceDetailPanel;
import fr.torsator.ipag.sphere.client.ui.workspace.RefreshAction;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.AbstractBrowseWorkspaceTree;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.BrowseProcessWorkspaceTree;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.BrowseRecipeWorkspaceTree;
import fr.torsator.ipag.sphere.client.util.SphereAccessRights;
import fr.torsator.ipag.sphere.client.util.SphereUtils;
import fr.torsator.ipag.sphere.client.worker.SphereWorker;
import fr.torsator.ipag.sphere.common.util.SphereFileUtils;
import fr.torsator.ipag.sphere.common.util.SphereStringUtils;
import fr.torsator.ipag.sphere.jpa.entity.Recipe;
import fr.torsator.ipag.sphere.jpa.entity.SphereEntity;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;
import fr.torsator.ipag.sphere.jpa.entity.WorkspaceGroup;
import fr.torsator.ipag.sphere.jpa.util.Recipes;
import fr.torsator.ipag.sphere.object.AccessRightsBean;
import fr.torsator.ipag.sphere.object.SimpleBean;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.URL;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.spi.IIORegistry;
import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.ws.rs.core.MediaType;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Serves as the shared application instance (see getSharedInstance) and as an ActionListener for
 * recipe deletion and refresh events; most tab and session state is held in static fields so that
 * static helpers can reach it without an instance.
 */
public class SphereApp extends App implements ActionListener {

    // Logger.
    private static final Logger LOG = LoggerFactory.getLogger(SphereApp.class);
    
    /**
     * Compared against java.specification.version parsed as a double, so a value such as "11" or
     * "17" passes, while "1.8" parses to 1.8 and fails.
     */
    private static final double MINIMAL_JAVA_VERSION = 11.0;
    
    /**
     * Each icon resource is resolved relative to this class's package and turned into an icon
     * once, during class initialisation.
     */
    private static final URL WORKSPACE_ICON_URL = SphereApp.class.getResource("icons/package.png");
    private static final Icon WORKSPACE_ICON = new ImageIcon(WORKSPACE_ICON_URL);
    
    private static final URL RECIPE_ICON_URL = SphereApp.class.getResource("icons/cog.png");
    private static final Icon RECIPE_ICON = new ImageIcon(RECIPE_ICON_URL);
    
    private static final URL DETAIL_ICON_URL = SphereApp.class.getResource("icons/information.png");
    private static final Icon DETAIL_ICON = new ImageIcon(DETAIL_ICON_URL);
    
    private static final URL USER_ICON_URL = SphereApp.class.getResource("icons/user.png");
    private static final Icon USER_ICON = new ImageIcon(USER_ICON_URL);

    // Application context
    private static final ApplicationContext context = new ClassPathXmlApplicationContext("applicationContext.xml");

    /**
     * Preference key for the dock layout, which finish stores as a hex string and loginAction
     * reads back; the bundled resource named on the next line is both the fallback and the source
     * used by resetDock.
     */
    private static final String DOCK_PREFERENCE_KEY = "dock";
    private static final String DOCK_PREFERENCES_FILE_NAME = "dock.pref";
    
    private static final String VIEW_AS_AREA_TITLE = "View as...";
    private static final String WORKSPACES_TREE_AREA_TITLE = "Workspaces";
    private static final String RECIPES_TREE_AREA_TITLE = "Recipes";
    
    /**
     * Developer log obtained from SphereLogger; it is static so that main and the static nested
     * workers can use it.
     */
    private static final Log log = SphereLogger.getInstance().getLogDev();

    /**
     * Created in prepareFrame; until then it is null, and every static tab helper that goes
     * through getTabbedPane would fail.
     */
    private static JTabbedPane tabbedPane;
    private static SphereMenu tabbedPaneMenu;
    /**
     * Maps a tab component to the component of the tab that opened it, so removeTab can reselect
     * the opener after closing the tab.
     */
    private static HashMap<Component, Component> tabSourceComponents = new HashMap<>();
    /**
     * Only tabs listed here get the close popup menu on a popup-trigger click over their header.
     */
    private static List<Component> closableTabs = new ArrayList<>();
    
    private static MainPanel mainPanel;

    private static LoginPanel loginPanel;

    private static DebugPanel debugPanel;

    private static AdminPanel adminPanel;

    /**
     * Local address resolved once, when the class loads, and returned by getIp.
     */
    private static InetAddress ip = SphereUtils.getLocalIp();

    /**
     * Session token set by loginAction; finish sends a logout request only when it has text, so it
     * also acts as the logged-in flag.
     */
    private static String session = null;
    
    /**
     * Temporary copy of the bundled keystore, created in main and deleted when the VM exits; the
     * SSL system properties point to its path.
     */
    private static File keystoreFile = null;

    /**
     * Starts empty and is replaced as a whole by the map returned from the server properties
     * request; getServerProperty falls back to a default for absent keys.
     */
    private static Map<String,String> serverProperties  = new LinkedHashMap<>();

    /**
     * Kept so loginAction can enable the window-reset action once the dock exists; registerActions
     * creates it disabled.
     */
    private static SphereResetWindowAction sphereResetWindowAction;
    
    private String appName;
    
    /**
     * Created only in loginAction, so before a login it is null: resetDock then does nothing, and
     * the dock save in finish ends in its catch.
     */
    private CControl dockControl;
    
    /**
     * Shared detail panel shown in the Details dockable and filled by the tree areas when a node
     * is selected.
     */
    private BrowseWorkspaceDetailPanel workspaceDetailPanel;
    
    /**
     * Keeps reference to client logo main frame header
     */
    private ImagePanel headerPanel;
    
    /**
     * Keeps reference to client main frame
     */
    private JFrame frame; 

    /**
     * Keeps reference to "view as..." dockable
     */
    private ViewAsDockable viewAsArea;
    
    /**
     * Keeps reference to workspace tree dockable
     */
    private DefaultSingleCDockable workspacesTreeArea;
    
    /**
     * Keeps reference to recipe tree dockable
     */
    private DefaultSingleCDockable recipesTreeArea;

    /**
     * Server base URL passed to the tree areas; the constructor reads it and loginAction reads it
     * again, after the active server may have changed.
     */
    private String webServiceBaseUrl;
    
    /**
     * Reads and logs the build information and registers the bundled monospace font; the frame
     * itself is built later, in init.
     */
    public SphereApp(String[] args) {
        super(args);

        this.webServiceBaseUrl = Preferences.getInstance().getPreference("sphere.server.url.actual");
        
        // Fallback labels used when the commit lookups throw; in this class both lookups return
        // empty strings, so the logged values are empty unless a subclass overrides them.
        String build = "<dev>";
        try {
            build = getCommitIds();
        } catch (Exception e) {
            log.debug("failed to retrieve commit.id from bundle resource. May be in dev mode...");
        }

        String buildTimes = LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
        try {
            buildTimes = getCommitTimes();
        } catch (Exception e) {
            log.debug("failed to retrieve commit.time from bundle resource. May be in dev mode...");
        }

        log.info("Build versions are (sphere / client-impl): " + build);
        log.info("Commit times are (sphere / client-impl): " + buildTimes);

        final Preferences preferences = Preferences.getInstance();

        // Load and register custom font
        Font font = null;
        // Registering the TrueType font with the local graphics environment makes its family
        // available to later Font lookups; a missing or malformed resource only prints a stack
        // trace.
        try {
            font = Font.createFont(Font.TRUETYPE_FONT, SphereApp.class.getResourceAsStream("icons/VeraMono.ttf"));
            GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(font);
        } catch (FontFormatException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Acts only under Java Web Start, and only when its version property starts with the shown
     * prefix. It then sets two class loaders on the event thread: the system event queue's private
     * classLoader field, and the event thread's own context class loader. Both get the context
     * loader of the thread that called it.
     */
    private static void quickFixForProblemWithWebStartInJava7u25() {
        if (null == System.getProperty("javawebstart.version")) {
            return;
        }

        if (!System.getProperty("javawebstart.version").startsWith("javaws-10.25.2")) {
            return;
        }

        System.out.println("==== QUICK FIX JAVA 7u25 LOADED =======================");

        // Captured on the calling thread before switching to the event thread, so the event thread
        // receives the caller's loader rather than its own.
        final ClassLoader cl = Thread.currentThread().getContextClassLoader();
        try {
            // invokeAndWait blocks until the event-thread work has finished, so the loaders are in
            // place before main goes on; failures at either level are only printed.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {

                        // Reflection is used because EventQueue has no public setter for this
                        // field; setAccessible or set may throw, which lands in the inner catch.
                        Field field = EventQueue.class.getDeclaredField("classLoader");
                        field.setAccessible(true);
                        EventQueue eq = Toolkit.getDefaultToolkit().getSystemEventQueue();
                        field.set(eq, cl);

                        Thread.currentThread().setContextClassLoader(cl);
                    } catch (Exception ex) {
                        ex.printStackTrace(System.err);
                        System.err.println("Unable to apply 'fix' for java 1.7u25");
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
            System.err.println("Unable to apply 'fix' for java 1.7u25");
        }
    }
    
    /**
     * Upgrades stored preferences when their version is lower than the current preferences version
     * number; otherwise nothing changes. The switch has no fall-through, so only the case matching
     * the target version runs, and the stored version is then set to the target even if no case
     * matched. Example: stored 2 and target 4 runs case 4 only, then stores 4.
     */
    protected void updatePreferences(){
       
        // Update preferences when version number is different.
        Integer currentVersion = Preferences.getInstance().getPreferenceAsInt("sphere.preferences.version");
        if (currentVersion < Preferences.getInstance().getPreferencesVersionNumber() ) {

            try {
                switch (Preferences.getInstance().getPreferencesVersionNumber()) {
                    case 3:
                        Preferences.getInstance().setPreference("sphere.server.compress_downloads", false);                        
                        
                        Preferences.getInstance().setPreference("sphere.server.url", "http://data-server.example:8080/sphere-server/webresources");
                        Preferences.getInstance().setPreference("sphere.server.url_dev", "http://data-server.example:8080/sphere-server-dev/webresources");
                        // The active server URL is reset to the default URL written on the line
                        // above.
                        Preferences.getInstance().setPreference("sphere.server.url.actual", Preferences.getInstance().getPreference("sphere.server.url") );
                        break;
                       
                    case 4:
                        Preferences.getInstance().setPreference("sphere.server.url_dev", "http://archive.example:8080/sphere-server-dev/webresources");
                        break;
                        
                    case 5:
                        Preferences.getInstance().setPreference("sphere.server.url", "http://archive.example:8080/sphere-server/webresources");
                        Preferences.getInstance().setPreference("sphere.server.url_dev", "http://archive-dev.example:8080/sphere-server-dev/webresources");
                        break;
                }
                
                Preferences.getInstance().setPreference("sphere.preferences.version", Preferences.getInstance().getPreferencesVersionNumber());
                
            } catch (PreferencesException e) {
                e.printStackTrace();
            }
            
        }
    }
    
    /**
     * Application initialization hook
     */
    protected void init() {
        // Delegates with a null argument; init(String[]) does not read its parameter.
        init(null);
    }

    /**
     * Application initialization hook
     *
     * @param args command line arguments
     */
    protected void init(final String[] args) {
        
        // Preferences are upgraded first, so every later read in this method, including those in
        // prepareFrame, sees the migrated keys.
        try {
            
            // Check preferences for updates.
            this.updatePreferences();
            
            // Application Name
            UIManager.put("TaskPane.animate", Preferences.getInstance().getPreferenceAsBoolean("taskpane.animate"));
            String projectName = Preferences.getInstance().getPreference("sphere.project.name");
            // The project name is upper-cased into the window title; for example, a name "abc"
            // gives "ABC client".
            this.appName = String.format("%s client", projectName.toUpperCase());
            
            try {
                // An empty active server URL is replaced by the configured default URL, so the
                // requests made later in prepareFrame start from the default server.
                if (!SphereStringUtils.hasText(Preferences.getInstance().getPreference("sphere.server.url.actual"))) {
                    Preferences.getInstance().setPreference("sphere.server.url.actual", Preferences.getInstance().getPreference("sphere.server.url"));
                }
            } catch (PreferencesException e) {
                e.printStackTrace();
            }

            // When an updater.path system property is given, the updater's log in that directory,
            // if present, is copied into the debug log.
            String updaterPath = System.getProperty("updater.path");
            if (SphereStringUtils.hasText(updaterPath)) {
                File updaterLog = new File(updaterPath + "/updater.log");
                if (updaterLog.exists()) {
                    try {
                        log.debug("Updater log:");
                        log.debug(FileUtils.readFileToString(updaterLog));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            
            // Frame construction has to run on the Swing event thread; invokeAndWait makes init
            // return only after the frame, tabs and login panel exist, which execute relies on.
            SwingUtilities.invokeAndWait(new Runnable() {
        
                @Override
                public void run() {
                    
                    
                    // Registering the FITS reader provider with the default ImageIO registry makes
                    // that format readable through ImageIO from here on.
                    IIORegistry.getDefaultInstance().registerServiceProvider(new FITSReaderSpi());     
                    
                    // Prepare swing frame.
                    prepareFrame();
                }
                
            });
            
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
  
    /**
     * Main frame display hook
     */
    protected void execute() {
        
        // Deferred to the event thread; it needs the frame and the loginPanel built during init.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                final JFrame frame = getFrame();

                // get shared preferences:
                final Preferences pref = Preferences.getInstance();
                
                // The platform picks the position unless both location.x and location.y have text,
                // in which case the saved position wins; width and height are always read from
                // preferences.
                frame.setLocationByPlatform(true);

                // keep the same location :
                // check if location are specified :
                if (SphereStringUtils.hasText(pref.getPreference("location.x")) && SphereStringUtils.hasText(pref.getPreference("location.y"))) {
                    frame.setLocation(
                            pref.getPreferenceAsInt("location.x"),
                            pref.getPreferenceAsInt("location.y")
                            );
                }
                frame.setSize(
                        pref.getPreferenceAsInt("location.width"),
                        pref.getPreferenceAsInt("location.height")
                        );

                // The login field can only take keyboard focus once the frame is visible.
                frame.setVisible(true);
                
                // Set initial focus.
                loginPanel.focusField();
            }
        });
    }

    /**
     * Parses java.specification.version as a double; a value that is not a number makes
     * parseDouble throw.
     */
    private static double getJavaVersion() {
        return Double.parseDouble(System.getProperty("java.specification.version"));
    }

    private static boolean checkJava(double version) {
        return version >= MINIMAL_JAVA_VERSION;
    }
    
    /**
     * Hooks for the build metadata logged by the constructor; a subclass can override them, and
     * any exception they throw is caught there.
     */
    protected String getCommitIds() {
        return "";
    }

    protected String getCommitTimes() {
        return "";
    }
    
    /**
     * The base implementation returns the current time, so each call gives a new value.
     */
    public LocalDateTime getUpdaterCommitTime() {
        // might be overriden by actual client hook
        return LocalDateTime.now();
    }
    
    /**
     * The order of startup steps matters. The Java version check and the remote X test can exit
     * before anything else. The keystore, SSL and JAXB system properties are set before
     * SphereAppFactory creates the application.
     */
    public static void main(final String[] args) {

        final double javaVersion = getJavaVersion();
        log.info("Current java version is " + javaVersion);
        // The process exits with status 0 even when the runtime is too old.
        if (! checkJava(javaVersion)) {
            System.out.println(String.format("Need java version >= %s to start...", MINIMAL_JAVA_VERSION));
            System.exit(0);
        } 
        
        quickFixForProblemWithWebStartInJava7u25();

        // Test remote_x configuration
        if (args.length > 0 && args[0].equals("test_remote_x")) {
            // Works as a display probe: if the dialog can be shown, the user sees it, and once it
            // is dismissed "allright" is printed to standard output before exiting.
            JOptionPane.showMessageDialog(null, "If the configuration is correct, you should be able to see this window.", "Remote X configuration test", JOptionPane.INFORMATION_MESSAGE);
            System.out.println("allright");
            System.exit(0);
        }
        
        // Write the java keystore to a file
        try (InputStream in = SphereApp.class.getResourceAsStream("keystore")) {
            // The keystore resource is copied into a temporary file because the SSL system
            // properties take a file path, not a classpath resource.
            keystoreFile = File.createTempFile("keystore", null);
            keystoreFile.deleteOnExit();
            SphereFileUtils.copy(in, keystoreFile.toPath());
        } catch (IOException e) {
            log.debug(e.getMessage(), e);
            log.warn(e.getClass().getSimpleName() + ": " + e.getMessage());
        }

        // The same temporary file serves as both trust store and key store.
        System.setProperty("javax.net.ssl.trustStore", keystoreFile.getAbsolutePath());
        System.setProperty("javax.net.ssl.keyStore", keystoreFile.getAbsolutePath());
        System.setProperty("javax.net.ssl.keyStorePassword", "<keystore-password>");
        
        System.setProperty("org.kopitubruk.util.json.useJNDI", "false");
        
        // Tell jaxb to use the JAXB-RI context factory
        System.setProperty("javax.xml.bind.JAXBContextFactory", "com.sun.xml.bind.v2.ContextFactory");

        // Developer role may be forced through a system property:
        if (null != System.getProperty("sphere.user.role")) {

            // Only the dev value has an effect: it forces the dev role and an unrestricted user
            // before login, and loginAction then keeps that role instead of the server's.
            // Enum.valueOf throws for a name that is not a UserRole constant.
            if (SphereAccessRights.UserRole.valueOf(System.getProperty("sphere.user.role")) == SphereAccessRights.UserRole.dev) {
                SphereAccessRights.getInstance().setUserRole(SphereAccessRights.UserRole.dev);
                SphereAccessRights.getInstance().setRestrictedUser(false);
            }
        }

        try {
            // A failed instantiation is logged as fatal, and main then returns normally.
            SphereAppFactory.instantiate(args);
        } catch (InstantiationException ex) {
            log.debug(ex.getMessage(), ex);
            log.fatal("unable to open SphereApp: " + ex.getMessage());
        }
    }

    /**
     * Builds the whole frame on the event thread: icon, look and feel, close handling, the tab
     * pane with its popup and wheel navigation, status bar and optional header. It then starts the
     * access-rights and server-properties requests, creates the login content, registers the
     * actions and runs the optional silent update check.
     */
    public void prepareFrame() {
        // Prepare frame
        // get swing frame defined in App class :
        frame = getFrame();

        // Created before any tree or detail area, so the DetailArea and TreeArea instances built
        // at login find it already set.
        workspaceDetailPanel = new BrowseWorkspaceDetailPanel();
        
        // Update frame icon.
        URL iconResource = getClass().getClassLoader().getResource("icon.png");
        // icon.png is looked up from the class loader root, not from this class's package like the
        // other icons.
        Image iconImage = Toolkit.getDefaultToolkit().getImage(iconResource);
        frame.setIconImage(iconImage);

        // Set user's preferred look and feel
        try {
            // The first installed look and feel whose display name equals the preference is
            // applied. Any exception, including one from a missing preference value, is swallowed
            // and leaves the current look and feel in place.
            String lookAndFeel = Preferences.getInstance().getPreference("java.lookandfeel");
            for (final UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if (lookAndFeel.equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    UIManager.getLookAndFeelDefaults().put("ScrollBar.minimumThumbSize", new Dimension(29, 35));
                    break;
                }
            }
        } catch (final Exception e) {
        }

        frame.setTitle(getAppName());
        // Window closing goes through WindowAdapter, which asks for confirmation;
        // DO_NOTHING_ON_CLOSE stops Swing from closing the frame on its own.
        frame.addWindowListener(new WindowAdapter());
        // don't handle close operation, exit is being managed in finish method
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        // Tabs
        tabbedPane = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.WRAP_TAB_LAYOUT);
        // The popup check runs on both press and release because platforms differ in which of the
        // two events reports isPopupTrigger.
        tabbedPane.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                doPopup(e);
            }

            public void mouseReleased(MouseEvent e) {
                doPopup(e);
            }

            public void doPopup(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    int tabCount = tabbedPane.getTabCount();
                    for (int i = 0; i < tabCount; i++) {
                        // Finds the tab header under the pointer; once a header matches, the loop
                        // returns whether or not that tab is closable, so at most one tab is
                        // handled.
                        if (tabbedPane.getBoundsAt(i).contains(e.getX(), e.getY())) {

                            // Only closable tabs get the popup menu
                            if (closableTabs.contains(tabbedPane.getComponentAt(i))) {
                                // The shared close action learns which tab to close through its
                                // "tab" value, set just before the menu is rebuilt.
                                ActionRegistrar.getInstance().get("fr.torsator.ipag.sphere.client.action.CloseTabAction", "close_tab").putValue("tab", tabbedPane.getComponentAt(i));

                                // The menu is rebuilt on every popup: the close entry first, then
                                // one entry for each internal frame found on the tab's desktop
                                // pane.
                                tabbedPaneMenu.removeAll();
                                tabbedPaneMenu.add(ActionRegistrar.getInstance().get("fr.torsator.ipag.sphere.client.action.CloseTabAction", "close_tab"));
                                if (tabbedPane.getComponentAt(i) instanceof SpherePanel) {
                                    SpherePanel spherePanel = (SpherePanel) tabbedPane.getComponentAt(i);
                                    // Internal frames are listed only when the tab is a
                                    // SpherePanel whose first child is a SphereDesktopPane.
                                    if ((spherePanel.getComponentCount() > 0) && (spherePanel.getComponent(0) instanceof SphereDesktopPane)) {
                                        SphereDesktopPane sphereDesktop = (SphereDesktopPane) spherePanel.getComponent(0);
                                        for (Component c : sphereDesktop.getComponents()) {
                                            if (c instanceof JInternalFrame) {
                                                JInternalFrame internalFrame = (JInternalFrame) c;
                                                String title = internalFrame.getTitle();
                                                // Titles of 50 characters or more are cut to 47
                                                // characters plus "..."; for example, a 60-character
                                                // title becomes exactly 50 characters.
                                                Integer titleMaxLength = 50;
                                                if (title.length() >= titleMaxLength) {
                                                    title = title.substring(0, titleMaxLength - 3) + "...";
                                                }
                                                // A frame without its own icon gets the
                                                // "application" icon, which is null if that resource
                                                // is absent.
                                                Icon icon = internalFrame.getFrameIcon() != null ? internalFrame.getFrameIcon() : getIcon("application");
                                                SphereMenuItem menuItem = new SphereMenuItem(title, icon);
                                                // The frame is stored on the menu item, so its
                                                // listener can select that frame when the entry is
                                                // chosen; a vetoed selection is ignored.
                                                menuItem.setProperty("internalFrame", internalFrame);
                                                menuItem.addActionListener(new ActionListener() {
                                                    @Override
                                                    public void actionPerformed(ActionEvent e) {
                                                        if (e.getSource() instanceof SphereMenuItem) {
                                                            SphereMenuItem menuItem = (SphereMenuItem) e.getSource();
                                                            if (menuItem.getProperty("internalFrame") != null) {
                                                                JInternalFrame internalFrame = (JInternalFrame) menuItem.getProperty("internalFrame");
                                                                try {
                                                                    internalFrame.setSelected(true);
                                                                } catch (PropertyVetoException e1) {
                                                                }
                                                            }
                                                        }
                                                    }
                                                });
                                                tabbedPaneMenu.add(menuItem);
                                            }
                                        }
                                    }
                                }
                                // The menu opens at the click point, in the coordinates of the
                                // clicked component.
                                tabbedPaneMenu.show(e.getComponent(), e.getX(), e.getY());
                            }
                            return;
                        }
                    }
                }
            }
        });
        // Scrolling over the tab header strip moves through the tabs and wraps around at both
        // ends.
        tabbedPane.addMouseWheelListener(new MouseWheelListener() {
            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                // With zero or one tab there is nothing to move to.
                if (1 >= tabbedPane.getTabCount()) {
                    return;
                }
                // The hit area is the pane's bounds cut down to the height of the first tab
                // header, so wheel movement over tab contents does not switch tabs.
                Rectangle tabbedPaneBounds = tabbedPane.getBounds();
                tabbedPaneBounds.height = tabbedPane.getBoundsAt(0).height;
                if (tabbedPaneBounds.contains(e.getX(), e.getY())) {
                    // Java's % keeps the sign of the dividend, so a negative result is shifted
                    // back into range. With 3 tabs, index 0 and rotation -1 give -1, then 2; index
                    // 2 and rotation 1 give 3 % 3 = 0.
                    int newIndex = (tabbedPane.getSelectedIndex() + e.getWheelRotation()) % tabbedPane.getTabCount();
                    if (newIndex < 0) {
                        // newIndex is negative
                        newIndex += tabbedPane.getTabCount();
                    }
                    tabbedPane.setSelectedIndex(newIndex);
                }
            }
        });
        // The tab pane starts in the centre of the frame panel; loginAction later adds it to a
        // dockable, which takes it out of this panel because a Swing component has only one
        // parent.
        getFramePanel().add(tabbedPane, BorderLayout.CENTER);

        // Status bar
        getFramePanel().add(new StatusBar(), BorderLayout.SOUTH);

        // Header
        headerPanel = getHeader();
        // getHeader returns null in this class, so the header row appears only when a subclass
        // supplies a panel.
        if (headerPanel != null) {
            getFramePanel().add(headerPanel, BorderLayout.NORTH);
        }

        // Query access rights and properties from server
        new AccessRightsWorker().setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/user/get_access_rights").getEntityAs(AccessRightsBean.class).doPost().execute();
        // Both this request and the one on the previous line are posted to the active server as
        // soon as the frame is built, before any login. Their done methods store the access rights
        // and server properties in VM-wide state only when the status is 200.
        new ServerPropertiesWorker().setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/user/get_properties").getEntityAs(SimpleBean.class).doPost().execute();

        createContent();
        
        // Actions are registered before the auto-update step, which invokes the
        // SphereClientUpdaterAction created there; the window-reset action starts out disabled.
        registerActions();

        // auto-update
        Boolean autoUpdate;
        // A missing auto_update preference counts as enabled.
        try {
            autoUpdate =  Preferences.getInstance().getPreferenceAsBoolean("sphere.server.auto_update");
        } catch(MissingPreferenceException ignored){
            autoUpdate = true;
        }
        if (autoUpdate) {
            AbstractAction updaterAction = ActionRegistrar.getInstance().get("fr.torsator.ipag.sphere.client.action.SphereClientUpdaterAction", "sphere_client_updater");
            updaterAction.putValue("silent", true);
            updaterAction.putValue("auto-update", true);
            // The updater action runs synchronously, with a null event, while flagged silent and
            // auto-update. Both flags are cleared right after, so later runs of the same shared
            // action by the user are not silent.
            updaterAction.actionPerformed(null);
            updaterAction.putValue("silent", false);
            updaterAction.putValue("auto-update", false);
        }

        // Created after the mouse listener that uses it, which only reads it on a later popup
        // click; it starts with just the close entry.
        tabbedPaneMenu = new SphereMenu();
        tabbedPaneMenu.setBorder(new EmptyBorder(2, 0, 2, 0));
        tabbedPaneMenu.setVisible(false);
        tabbedPaneMenu.add(ActionRegistrar.getInstance().get("fr.torsator.ipag.sphere.client.action.CloseTabAction", "close_tab"));
    }
    
    /**
     * Header hook; this class supplies no header panel.
     */
    protected ImagePanel getHeader() {
       return null;
    }

    /**
     * Always builds the login panel, filled in from the last login, the stored credentials, the
     * store-credentials flag and the client salt. The sphere.login.bypass property skips the login
     * tab and opens the main tabs at once.
     */
    private void createContent() {
        loginPanel = new LoginPanel(Preferences.getInstance().getPreference("sphere.user.last_login"), Preferences.getInstance().getPreference("sphere.user.credentials"), Preferences.getInstance().getPreferenceAsBoolean("sphere.user.store_credentials"), SphereAccessRights.getInstance().getClientSaltMd5());


        // If a login bypass is set through java properties using the -Dproperty=value syntax, just load the mainPanel without displaying the loginPanel first
        if (null != System.getProperty("sphere.login.bypass")) {
            // In bypass mode the Main tab is added and selected, and the Debug and Admin tabs only
            // for developers. The Debug icon depends on the dev_mode entry in the server
            // properties map as it is at that moment.
            mainPanel = new MainPanel(true);
            debugPanel = new DebugPanel();
            adminPanel = new AdminPanel();
            addTab("Main", getIcon("application_double"), mainPanel, null, null, false, true);
            if (isDev()) {
                addTab("Debug", getIcon(!isDevServer() ? "bug" : "bug_error"), debugPanel, null, null, false, false);
                addTab("Admin", getIcon("user_admin"), adminPanel, null, null, false, false);
            }
            // On this path the login panel was never added, so removeTab finds no tab for it and
            // only clears its registry entries.
            removeTab(loginPanel);

        // Else, display the loginPanel
        } else {
            // Without a bypass, the login tab is the only tab; it is selected and cannot be
            // closed.
            addTab("Login", getIcon("user"), loginPanel, null, null, false, true);
        }

    }
    
    /**
    * Sets the VM-wide state of the client after a successful login
    * and creates the panels
    * @param login
    * @param role
    * @param storeCredentials
    * @param storeMd5 
    * @param session
    * @param loginParams 
    */
    public void loginAction(String login, SphereAccessRights.UserRole role, Boolean storeCredentials, String storeMd5, String session, Map<String,String> loginParams) {
        // The dock control
        dockControl = new CControl(frame);
        // Expects prepareFrame to have run, so frame, tabbedPane and sphereResetWindowAction
        // exist; each call creates a new CControl over the frame.
        frame.add(dockControl.getContentArea());
        
        // Tab area
        DefaultSingleCDockable tabArea = createArea(tabbedPane, "work tabs", "Work", Color.YELLOW, null);
        // The work tab area has no title bar, stays inside the frame, can be maximised and does
        // not stack with other dockables.
        tabArea.setTitleShown(false); // Hide default blue title bar
        tabArea.setExternalizable(false);
        tabArea.setMaximizable(true);
        tabArea.setStackable(false);
        tabArea.setResizeLockedVertically(false);
        
        // Header area
        DefaultSingleCDockable headerArea = null;
        // The header gets a locked, non-minimisable area above the tabs only when a header panel
        // exists.
        if (headerPanel != null) {
            headerArea = createArea(headerPanel, "header", "Header", Color.YELLOW, null);
            headerArea.setTitleShown(false); // hide default blue title bar
            headerArea.setExternalizable(false);
            headerArea.setMaximizable(false);
            headerArea.setStackable(false);
            headerArea.setResizeLocked(true);
            headerArea.setMinimizable(false);
            headerArea.setResizeLockedVertically(true);
        }

        // Add dockables to the control
        dockControl.addDockable(tabArea);
        if (headerArea != null) {
            dockControl.addDockable(headerArea);
        }

        // Set the dock layout
        tabArea.setLocation(CLocation.base().normalEast(1));
        if (headerArea != null) {
            headerArea.setLocation(CLocation.base().normalNorth(1));
        }

        // Show the dockables
        tabArea.setVisible(true);
        if (headerArea != null) {
            headerArea.setVisible(true);
        }
        
        // set the application-wide logged user name for future use
        SphereAccessRights.getInstance().setLoggedUser(login);

        // If the user role is already forced to something different from "user" at the client level
        // (e.g. through VM arguments), the server-provided role is ignored and the client role is kept
        SphereAccessRights.UserRole userRole = SphereAccessRights.getInstance().getUserRole();
        // A role already forced on the client is kept: non-null, not user and different from the
        // server's role. Otherwise the server role is applied. Example: dev forced in main and
        // server role user leaves the role at dev.
        if (null != userRole && !userRole.equals(SphereAccessRights.UserRole.user) && !userRole.equals(role)) {
            log.info("SphereApp.loginAction: Forced role " + userRole + " instead of " + role);
        } else {
            SphereAccessRights.getInstance().setUserRole(role);
        }
        
        // workspace restriction data is handled here
        Boolean restricted = "true".equals(loginParams.get("restricted"));
        // Login parameters are strings; a missing value, or any value other than "true", for
        // restricted or public_login reads as false.
        List<Long> workspaceIds = SphereUtils.labelToIdList(loginParams.get("workspace_ids"));
        Boolean publicLogin = "true".equals(loginParams.get("public_login"));
        
        SphereAccessRights.getInstance().setRestrictedUser(restricted);

        // session is also static.
        setSession(session);

        // Public logins leave the saved login and credential preferences untouched.
        if (!publicLogin) {
            // Update preferences
            try {
                // if there is a different recorded saved login, erase workspace info
                if (!login.equals(Preferences.getInstance().getPreference("sphere.user.last_login"))) {
                    // Logging in under a different name clears the remembered workspace id and
                    // name before the new login is recorded.
                    getInstance().eraseWorkspaceInfo();
                }
                Preferences.getInstance().setPreference("sphere.user.last_login", login);
                Preferences.getInstance().setPreference("sphere.user.store_credentials", storeCredentials);
                // When storing is off, the credentials preference is blanked rather than removed.
                if (storeCredentials) {
                    Preferences.getInstance().setPreference("sphere.user.credentials", storeMd5);
                } else {
                    Preferences.getInstance().setPreference("sphere.user.credentials", "");
                }
            } catch (PreferencesException e) {
                e.printStackTrace();
            }
        }

        // instantiate panels
        if (mainPanel == null) {
            // Panels are created only if absent, so a bypass start or an earlier login reuses the
            // existing instances.
            mainPanel = new MainPanel();
        }

        // create the debug panel
        if (null == debugPanel) {
            debugPanel = new DebugPanel();
        }

        // create the admin panel
        if (null == adminPanel) {
            adminPanel = new AdminPanel();
        }
        
        // If user doesn't have the "selectAll" workspace right in its access rights,
        if (!SphereAccessRights.getInstance().hasAccessRight("workspace", SphereAccessRights.AccessRight.selectAll)) {
            // Check if the last selected workspace for this user is available (it can be set through the preference file)
            String workspaceIdPref = Preferences.getInstance().getPreference("sphere.user.workspace_id", true);
            // For users without the selectAll workspace right, a remembered workspace id is kept
            // only if it is among the ids sent at login. If it is not, the main panel clears the
            // workspace; otherwise the workspace is refreshed. A non-numeric stored id is only
            // logged.
            if (SphereStringUtils.hasText(workspaceIdPref)) {
                try {
                    Long workspaceId = Long.parseLong(workspaceIdPref);
                    if (!workspaceIds.contains(workspaceId)) {
                        mainPanel.clearWorkspace();
                    } else {
                        mainPanel.refreshWorkspace();
                    }
                    
                } catch (NumberFormatException e) {
                    log.warn("unexpected sphere.user.workspace_id preference value. Not integer: " + workspaceIdPref);
                }
            }
        }
        
        // Main is added before the login tab is removed, so the tab pane is never empty during the
        // switch.
        addTab("Main", getIcon("application_double"), mainPanel, null, null, false, true);

        if (isDev()) {
            // Here the Debug icon depends on whether the active URL contains /sphere-server-dev/,
            // whereas the bypass path uses the server's dev_mode property.
            Boolean isDebugServ = Preferences.getInstance().getPreference("sphere.server.url.actual").contains("/sphere-server-dev/");
            addTab("Debug", getIcon(!isDebugServ ? "bug" : "bug_error"), debugPanel, null, null, false, false);
        }

        // Here Admin is shown according to an access right, whereas the bypass path shows it to
        // developers.
        if (SphereAccessRights.getInstance().hasAccessRight("adminPanel", SphereAccessRights.AccessRight.select)) {
            addTab("Admin", getIcon("user_admin"), adminPanel, null, null, false, false);
        }

        removeTab(loginPanel);

        // Every refresh action re-decorates all tab titles through decorateTabs.
        RefreshAction.getInstance(session).addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                decorateTabs();
            }
        });
        
        // The base URL is read again so the trees built below use the server active at login time.
        webServiceBaseUrl = Preferences.getInstance().getPreference("sphere.server.url.actual");

        // Each tree area is created before its tree because the tree constructor receives the
        // area; setTree then registers the area as a listener and puts the tree in its scroll
        // pane.
        TreeArea browseProcessWorkspaceTreeArea = new TreeArea();
        AbstractBrowseWorkspaceTree browseProcessWorkspaceTree = new BrowseProcessWorkspaceTree(webServiceBaseUrl, session, browseProcessWorkspaceTreeArea);
        browseProcessWorkspaceTreeArea.setTree(browseProcessWorkspaceTree);
        workspacesTreeArea = createArea(browseProcessWorkspaceTreeArea, "workspace tree", WORKSPACES_TREE_AREA_TITLE, Color.YELLOW, WORKSPACE_ICON);
        
        // The detail dockable wraps the shared workspaceDetailPanel in a scroll pane.
        SingleCDockable detailArea = createArea(new DetailArea(), "details", "Details", Color.BLUE, DETAIL_ICON);
        
        TreeArea browseRecipeWorkspaceTreeArea = new TreeArea();
        AbstractBrowseWorkspaceTree browseRecipeWorkspaceTree = new BrowseRecipeWorkspaceTree(webServiceBaseUrl, session, browseRecipeWorkspaceTreeArea);
        browseRecipeWorkspaceTreeArea.setTree(browseRecipeWorkspaceTree);
        recipesTreeArea = createArea(browseRecipeWorkspaceTreeArea, "recipe tree", RECIPES_TREE_AREA_TITLE, Color.GREEN, RECIPE_ICON);

        // add dockables:
        dockControl.addDockable(workspacesTreeArea);
        dockControl.addDockable(recipesTreeArea);
        dockControl.addDockable(detailArea);

        // Set dock default location
        workspacesTreeArea.setLocation(CLocation.base().minimalWest(1));
        // By default the three areas sit on the minimised west side in slots 1 to 3; the view-as
        // area takes slot 4 when it is first requested.
        recipesTreeArea.setLocation(CLocation.base().minimalWest(2));
        detailArea.setLocation(CLocation.base().minimalWest(3));

        // Show dockables
        workspacesTreeArea.setVisible(true);
        recipesTreeArea.setVisible(true);
        detailArea.setVisible(true);
        
        StatusBar.show("Logged in");
        
        // Restore the dock layout from preferences, falling back to the bundled default layout
        DataInputStream dataInput;
        // The saved layout is decoded from the hex preference; a missing preference or bad hex
        // falls back to the bundled dock.pref resource.
        try {
            String dockPreference =  Preferences.getInstance().getPreference(DOCK_PREFERENCE_KEY);
            byte[] decodeHex = Hex.decodeHex(dockPreference);
            ByteArrayInputStream dockPrefInputStream = new ByteArrayInputStream(decodeHex);            
            dataInput = new DataInputStream(dockPrefInputStream);
        } catch(MissingPreferenceException | DecoderException ex){
            log.debug(ex.getMessage(), ex);
            dataInput = new DataInputStream(SphereApp.class.getResourceAsStream(DOCK_PREFERENCES_FILE_NAME));
        }
            
        // A failure while reading the layout is only logged; the dockables stay registered either
        // way.
        try (DataInputStream dockInput = dataInput) {
            dockControl.read(dockInput);
        } catch (Exception ex) {
            log.debug(ex.getMessage(), ex);
        }

        // Window reset is only available once the dock is set up.
        sphereResetWindowAction.setEnabled(true);
    }

    /**
     * Runs after every addTab and every refresh; each title is rewritten through RefreshAction's
     * decorate, and getTabIndex matches against those stored titles.
     */
    private static void decorateTabs() {
        for (int tabIndex = 0; tabIndex < getTabbedPane().getComponentCount(); tabIndex++) {
            String title = getTabbedPane().getTitleAt(tabIndex);
            String decoratedTitle = RefreshAction.getInstance(session).decorate(title);
            getTabbedPane().setTitleAt(tabIndex, decoratedTitle);
        }
    }

    /**
     * Reset the dock UI to its default configuration.
     */
    public void resetDock() {
        // Does nothing before the dock exists; otherwise the bundled default layout replaces the
        // current one, and read errors are only logged.
        if (dockControl != null) {
            try (DataInputStream dataInput = new DataInputStream(SphereApp.class.getResourceAsStream(DOCK_PREFERENCES_FILE_NAME))) {
                dockControl.read(dataInput);
            } catch (Exception ex) {
                log.debug(ex.getMessage(), ex);
            }
        }
    }

    /**
     * Changes only the in-memory preferences: a null login is stored as an empty string, a null
     * storeCredentials flag as an empty string, and the credentials are always cleared.
     */
    public void eraseLoginInfo(String login, Boolean storeCredentials) {
        // update preferences in memory
        try {
            Preferences.getInstance().setPreference("sphere.user.last_login", login != null ? login : "");
            Preferences.getInstance().setPreference("sphere.user.store_credentials", storeCredentials != null ? storeCredentials : "");
            Preferences.getInstance().setPreference("sphere.user.credentials", "");
        } catch (PreferencesException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Blanks rather than removes the remembered workspace id and name, which getWorkspaceId and
     * getWorkspaceName then report as null.
     */
    public void eraseWorkspaceInfo() {
        // update preferences in memory
        try {
            Preferences.getInstance().setPreference("sphere.user.workspace_id", "");
            Preferences.getInstance().setPreference("sphere.user.workspace_name", "");
        } catch (PreferencesException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no id is stored or the value is not a valid long: for example, "12" gives
     * 12, and "x" gives null after a debug log.
     */
    public Long getWorkspaceId() {
        String pref = Preferences.getInstance().getPreference("sphere.user.workspace_id", true);
        Long id = null;
        if (SphereStringUtils.hasText(pref)) {
            try {
                id = Long.valueOf(pref);
            } catch (NumberFormatException e) {
                log.debug("unexpected value preference sphere.user.workspace_id: " + e.getMessage());
            }
        }
        
        return id;
    }
    
    /**
     * Unlike getWorkspaceId, a missing or invalid group id gives -1 rather than null.
     */
    public Long getWorkspaceGroupId() {
        String pref = Preferences.getInstance().getPreference("sphere.user.workspace_group", true);
        Long id = -1L;
        if (SphereStringUtils.hasText(pref)) {
            try {
                id = Long.valueOf(pref);
            } catch (NumberFormatException e) {
                log.debug("unexpected value preference sphere.user.workspace_group: " + e.getMessage());
            }
        }
        
        return id;
    }
    
    /**
     * Return the name of WorkSpace last selected by the user (if any)
     * @return workspace name
     */
    public String getWorkspaceName() {
        // An empty preference, as left by eraseWorkspaceInfo, is reported as null.
        String pref = Preferences.getInstance().getPreference("sphere.user.workspace_name", true);
        if (!SphereStringUtils.hasText(pref)) {
            return null;
        }
        
        return pref;
    }
    
    public JTextArea getDebugArea() {
        // Requires the Debug tab to be present; otherwise indexOfComponent gives -1 and
        // getComponentAt throws.
        return ((DebugPanel) getTabbedPane().getComponentAt(getTabbedPane().indexOfComponent(debugPanel))).getArea();
    }

    /**
     * Needs a prior login, because the dockable is added to dockControl. The dockable is created
     * once. Each call registers the given listener on its panel, which keeps listeners in a set,
     * so registering the same listener twice has no extra effect.
     */
    public ViewAsDockable getViewAsArea(ActionListener actionListener) {
        if (viewAsArea == null) {
            viewAsArea = new ViewAsDockable("view as", "View as", Color.BLUE, USER_ICON);
            dockControl.addDockable(viewAsArea);
            viewAsArea.setLocation(CLocation.base().minimalWest(4));
            viewAsArea.setVisible(true);
        }

        viewAsArea.viewAsAreaPanel.addActionListener(actionListener);

        return viewAsArea;
    }
    
    /**
     * Dockable hosting the view-as panel; the user can neither close nor externalise it, and
     * bringing it forward first returns it to minimised west slot 4.
     */
    public static class ViewAsDockable extends DefaultSingleCDockable {
        private ViewAsArea viewAsAreaPanel;
        
        public ViewAsDockable(String id, String title, Color color, Icon icon) {
            // Set the dockable id and title
            super(id, icon, title);
            setTitleText(title);
            
            // User cannot close / externalize this dockable
            setCloseable(false);
            setExternalizable(false);
            
            // add panel
            viewAsAreaPanel = new ViewAsArea();
            viewAsAreaPanel.setOpaque(true);
            add(viewAsAreaPanel);
            
            setStackable(false);
        }
        
        /**
         * The location is changed while the dockable is hidden, then it is shown again in that
         * minimised west slot.
         */
        public void toBack() {
            // Moves the dockable back to its minimized location
            setVisible(false);
            setLocation(CLocation.base().minimalWest(4));
            setVisible(true);
        }

        @Override
        public void toFront() {
            // Resets the dockable to its minimised slot before bringing it forward.
            toBack();
            super.toFront();
        }

        /**
         * Hides the dockable instead of removing it, so getViewAsArea keeps returning the same
         * instance.
         */
        public void close() {
            setVisible(false);
        }
    }

    /**
     * Convenience method to get the Shared sphere client application
     *
     * @return sphere client application
     */
    public static SphereApp getSharedInstance() {
        // Assumes the framework's shared instance is a SphereApp; any other type makes the cast
        // throw ClassCastException.
        return (SphereApp)App.getSharedInstance();
    }
    
    /**
     * Register actions to the actions register
     */
    public static void registerActions() {
       // Creates one instance of each action and adds it to SphereActions under its simple class
       // name; prepareFrame calls it after the content is created.
       final SphereActions sphereActions = SphereActions.getInstance();
       sphereActions.add("SphereCustomServerAction", new SphereCustomServerAction());
       sphereActions.add("SphereDefaultServerAction", new SphereDefaultServerAction());
       sphereActions.add("SphereDevelopmentServerAction", new SphereDevelopmentServerAction());
       sphereActions.add("SampAction", new SampAction());
       sphereActions.add("CloseTabAction", new CloseTabAction());
       sphereActions.add("SphereRemoteXConfAction", new SphereRemoteXConfAction());
       sphereActions.add("SphereRemoteXLaunchAction", new SphereRemoteXLaunchAction());
       sphereActions.add("SphereProcessDetailAction", new SphereProcessDetailAction());
       sphereActions.add("SphereDataDetailAction", new SphereDataDetailAction());
       sphereActions.add("SphereFileDownloadAction", new SphereFileDownloadAction());
       sphereActions.add("SphereProcessSofDownloadAction", new SphereProcessSofDownloadAction());
       sphereActions.add("SphereZipScriptDownloadAction", new SphereZipScriptDownloadAction());
       sphereActions.add("SphereFzCheckboxAction", new SphereFzCheckboxAction());
       sphereActions.add("SphereDownloadScriptAction", new SphereDownloadScriptAction());
       sphereActions.add("SphereJS9DisplayAction", new SphereJS9DisplayAction());
       sphereActions.add("SphereDownloadLogsAction", new SphereDownloadLogsAction());
       sphereActions.add("SphereBrowseInputFileAction", new SphereBrowseInputFileAction());
       sphereActions.add("SphereSelectInputFileAction", new SphereSelectInputFileAction());
       sphereActions.add("SphereReplaceInputFileAction", new SphereReplaceInputFileAction());
       sphereActions.add("SphereRemoveInputFileAction", new SphereRemoveInputFileAction());
       sphereActions.add("SphereValidationProcessAction", new SphereValidationProcessAction());
       sphereActions.add("SphereCheckMaintenanceModeAction", new SphereCheckMaintenanceModeAction());
       sphereActions.add("SphereExportTableAction", new SphereExportTableAction());
       // Kept in a field and disabled until loginAction has built the dock this action resets.
       sphereResetWindowAction = new SphereResetWindowAction();
       // Enable only when login is granted.
       sphereResetWindowAction.setEnabled(false);
       sphereActions.add("SphereResetWindowAction", sphereResetWindowAction);
       sphereActions.add("SphereUserManualAction", new SphereUserManualAction());
       sphereActions.add("SphereClientUpdaterAction", new SphereClientUpdaterAction());
       sphereActions.add("SphereAutoUpdateCheckboxAction",new SphereAutoUpdateCheckboxAction());
    }
    
    public String getAppName() {
        return appName;
    }
    
    /**
     * Launched on application shutdown 
     */
    protected boolean finish() {

        // Shutdown hook: logs the user out, saves the dock layout, window geometry and extended
        // state, then writes preferences to file. Each stage has its own catch, so a failure in
        // one stage does not stop the next.
        log.info(String.format("SphereApp.finish: Closing %s.", getAppName()));
        
        // Update user prefs:
        final Preferences pref = Preferences.getInstance();

        /** log user out */
        try {
            // If the session is not empty, user is logged
            if (SphereStringUtils.hasText(getSession())) {

                // send logout POST request to server.
                SimpleBean sBean = new SimpleBean();
                // The logout body carries the logged user name; the session goes in a request
                // header.
                sBean.setString(SphereAccessRights.getInstance().getLoggedUser());
                WebResource sphereServer = null;

                // A new Jersey client posts to /user/logout on the active server and accepts XML;
                // the response is not examined, and errors are only logged.
                sphereServer = Client.create().resource(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/user/logout");
                WebResource.Builder sphereServerBuilder = sphereServer.accept(MediaType.APPLICATION_XML_TYPE).header("session", getSession());

                sphereServerBuilder.post(ClientResponse.class, sBean);
            }

        } catch (Exception ex) {
            log.debug(ex.getMessage(), ex);
        }

        /** Save current dock positions */
        try {
            
            // The layout is written to memory and stored hex-encoded under the key loginAction
            // reads. Before any login, dockControl is null, and the resulting exception just skips
            // this stage.
            ByteArrayOutputStream dockStream = new ByteArrayOutputStream();
            dockControl.write(new DataOutputStream(dockStream));
            byte[] dockBytes = dockStream.toByteArray();
            String encodeHexString = Hex.encodeHexString(dockBytes);            
            
            pref.setPreference("dock", encodeHexString);
            
        } catch (Exception ex) {
            log.debug(ex.getMessage(), ex);
        }

        /** Save current window position */
        try {
            // Bounds are saved only when the window is not maximised, so after a maximised session
            // the last normal bounds are kept for the next start, while extended.state records the
            // maximised state itself.
            if (getFrame().getExtendedState() != JFrame.MAXIMIZED_BOTH) {
                pref.setPreference("location.x", getFrame().getX());
                pref.setPreference("location.y", getFrame().getY());
                pref.setPreference("location.width", getFrame().getWidth());
                pref.setPreference("location.height", getFrame().getHeight());
            }
            // save extended frame state to recover the maximize state
            pref.setPreference("extended.state", getFrame().getExtendedState());

            // store all preferences into file
            pref.saveToFile();
        } catch (PreferencesException pe) {
            // ignore exception on save to file
            log.debug(pe.getMessage(), pe);
        }

        return true;
    }

    /** Inner class managing custom close through system window
     */
    private static final class WindowAdapter extends java.awt.event.WindowAdapter {
        /**
         * Closing the window asks for confirmation; only a Yes answer triggers the framework's
         * quit action.
         */
        @Override
        public void windowClosing(final WindowEvent e) {
            // ask for confirmation
            if (JOptionPane.showConfirmDialog(
                    null, 
                    String.format("Do you want to close the %s?", getInstance().getAppName()), 
                    "Closing application", 
                    JOptionPane.YES_NO_OPTION, 
                    JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                return;
            }
            // shutdown :
            quitAction().actionPerformed(null);
        }

        /**
         * When the window first opens, a saved extended state such as maximised is restored if the
         * preference has text.
         */
        public void windowOpened(WindowEvent e) {
            // recover extended frame state to the previous one (maximized/minimized/normal)
            if (SphereStringUtils.hasText(Preferences.getInstance().getPreference("extended.state"))) {
                getFrame().setExtendedState(Preferences.getInstance().getPreferenceAsInt("extended.state"));
            }
        }
    }

    /**
     * Return the icon resource associated to the icon name
     * @param icon name of the icon file ( without .png extension )
     * @return image icon
     */
    public static Icon getIcon(final String icon) {
        // Returns null for an empty name, or for a name with neither a .png nor a .gif file; for
        // example, "cog" resolves to icons/cog.png next to this class.
        URL url = getIconUrl(icon);
        if (url == null) {
            return null;
        }
        return new ImageIcon(getIconUrl(icon));
    }

    /**
     * Return the icon resource associated to the icon name
     * @param icon name of the icon file ( without .png extension )
     * @return icon url
     */
    public static URL getIconUrl(final String icon) {
        if (!SphereStringUtils.hasText(icon)) {
            return null;
        }

        // PNG is tried before GIF, so a name present in both formats gets the PNG.
        URL url = SphereApp.class.getResource("icons/" + icon + ".png");

        if (url == null) {
            url = SphereApp.class.getResource("icons/" + icon + ".gif");
        }

        return url;
    }

    /**
     * Central add: records the tab as closable and records its opener when one is given, selects
     * it if asked, then re-decorates every title.
     */
    private static void addTab(String title, Icon icon, Component c, String tip, Component sourceComponent, boolean closable, boolean autoSelect) {
        getTabbedPane().addTab(title, icon, c, tip);
        if (closable) {
            getClosableTabs().add(c);
        }
        if (null != sourceComponent) {
            getTabSourceComponents().put(c, sourceComponent);
        }
        if (autoSelect) {
            getTabbedPane().setSelectedComponent(c);
        }
        decorateTabs();
    }
    
    /**
     * Recipe editor tabs are titled with the recipe path and opened from the main panel, which is
     * reselected when the editor tab is removed.
     */
    private static void openTab(Recipe recipe, Component c) {
        final String title = recipe.getPath().toString();
        openTab(title, getIcon("cog"), c, null, getMainPanel());
    }
    
    /**
     * Add the tab, or refresh and select the existing one having the same title
     * @param title
     * @param icon
     * @param c
     * @param tip
     * @param sourceComponent 
     */
    public static void openTab(String title, Icon icon, Component c, String tip, Component sourceComponent) {
        // An existing tab with the same title is reselected and reloaded instead of a duplicate
        // being added; a new tab is closable and selected.
        String titleTrim = title.trim();
        int tabIndex = refreshTab(title);
        if (tabIndex < 0) {
            addTab(titleTrim, icon, c, tip, sourceComponent);
        }
    }

    /**
     * Get the index of the tab having the given title
     * @param title
     * @return 
     */
    private static int getTabIndex(String title) {
        // Returns the first tab whose stored title contains the trimmed title between '>' and '<',
        // or -1 if none does. A stored title such as "<b>Main</b>" matches "Main", while a stored
        // title without those delimiters, such as plain "Main", does not.
        int tabIndex = -1;
        int tabCount = getTabbedPane().getTabCount();
        String titleTrim = title.trim();
        for (int i = 0; i < tabCount; i++) {
            final String titleAt = getTabbedPane().getTitleAt(i).trim();
            if (titleAt.contains(">" + titleTrim + "<")) {
                tabIndex = i;
                break;
            }
        }
        return tabIndex;
    }

    /**
     * Refresh the content of the tab having the given title
     * @param title
     * @return tabIndex
     */
    public static int refreshTab(String title) {
        // The matching tab is cast to SpherePanel before reload, so every tab found by title has
        // to be one.
        int tabIndex = getTabIndex(title);
        if (tabIndex >= 0) {
            // we just refresh the tab and activate it.
            getTabbedPane().setSelectedIndex(tabIndex);
            SpherePanel selectedPanel = (SpherePanel) getTabbedPane().getSelectedComponent();
            selectedPanel.reload();
        }
        return tabIndex;
    }
    
    /**
     * Indicates if the given recipe is currently being edited
     * @param recipe the recipe its state is questionned
     * @return true when the recipe is opened in an editing tab
     */
    public static boolean isEditing(Recipe recipe) {
        // A recipe counts as being edited when a tab titled with its path exists.
        int tabIndex = getTabIndex(recipe.getPath().toString());
        return tabIndex >= 0;
    }

    /**
     * Finds the editor tab by the source recipe's path, retitles it with the target path and
     * renames the recipe inside the EditRecipePanel; the cast requires that tab to be an
     * EditRecipePanel.
     */
    private void renameRecipeTab(Recipes recipes) {
        final Recipe srcRecipe = recipes.getSourceRecipe();
        final Recipe trgRecipe = recipes.getTargetRecipe();

        LOG.debug("renaming {} to {}...", srcRecipe, trgRecipe);

        int tabIndex = getTabIndex(srcRecipe.getPath().toString());
        if (tabIndex >= 0) {
            // rename the tab and its recipe editor
            getTabbedPane().setTitleAt(tabIndex, trgRecipe.getPath().toString());
            EditRecipePanel editRecipePanel = (EditRecipePanel) getTabbedPane().getComponentAt(tabIndex);
            editRecipePanel.renameRecipe(trgRecipe.getName());
        }
        LOG.debug("renamed {} to {}", srcRecipe, trgRecipe);
    }

    /**
     * Reloads every tab that is a SpherePanel and leaves other tabs as they are.
     */
    public void refreshTabs() {
        int tabCount = getTabbedPane().getTabCount();
        for (int i = 0; i < tabCount; i++) {
            Component selectedPanel = getTabbedPane().getComponentAt(i);
            if (selectedPanel instanceof SpherePanel) {
                ((SpherePanel) selectedPanel).reload();
            }
        }
    }


    /**
     * Editors are collected first and removed afterwards, because removing tabs inside the index
     * loop would shift the remaining indices past tabCount.
     */
    public void removeTabs(Recipes deletedRecipes) {
        int tabCount = getTabbedPane().getTabCount();
        Set<EditRecipePanel> tempRecipeEditorPanels = new HashSet<>();
        for (int i = 0; i < tabCount; i++) {
            Component selectedPanel = getTabbedPane().getComponentAt(i);
            if (selectedPanel instanceof EditRecipePanel) {
                tempRecipeEditorPanels.add((EditRecipePanel) selectedPanel);
            }
        }
        // Each editor decides whether it edits one of the deleted recipes.
        for (EditRecipePanel editor : tempRecipeEditorPanels) {
            if (editor.editRecipeAmong(deletedRecipes)) {
                getTabbedPane().remove(editor);
            }
        }

        tempRecipeEditorPanels.clear();
    }

    /**
     * Add a tab
     * 
     * @param title Tab title
     * @param icon Tab icon, can be null
     * @param c Panel that will be added to tab
     * @param tip Tooltip
     * @param sourceComponent Some tabs opened from some other tab can be closed to activate their source tab
     * @param closable
     */
    public static void addTab(String title, Icon icon, Component c, String tip, Component sourceComponent, boolean closable) {
        // Tabs added through this overload are always selected.
        addTab(title, icon, c, tip, sourceComponent, closable, true);
    }

    /**
     * Add a tab
     * 
     * @param title Tab title
     * @param icon Tab icon, can be null
     * @param c Panel that will be added to tab
     * @param tip Tooltip
     * @param sourceComponent Some tabs opened from some other tab can be closed to activate their source tab
     */
    public static void addTab(String title, Icon icon, Component c, String tip, Component sourceComponent) {
        // Defaults to a closable tab.
        addTab(title, icon, c, tip, sourceComponent, true);
    }

    /**
     * Add a tab
     * 
     * @param title Tab title
     * @param icon Tab icon, can be null
     * @param c Panel that will be added to tab
     * @param tip Tooltip
     */
    public static void addTab(String title, Icon icon, Component c, String tip) {
        // With no source component, closing this tab reselects nothing in particular.
        addTab(title, icon, c, tip, null);
    }

    /**
     * Add a tab
     * 
     * @param title Tab title
     * @param c Panel that will be added to tab
     */
    public static void addTab(String title, Component c) {
        // Title-only form: no icon, tooltip or source; the tab is closable and selected.
        addTab(title, null, c, null);
    }

    /**
     * Add a tab
     * 
     * @param title Tab title
     * @param c Panel that will be added to tab
     * @param sourceComponent Some tabs opened from some other tab can be closed to activate their source tab
     */
    public static void addTab(String title, Component c, Component sourceComponent) {
        addTab(title, null, c, null, sourceComponent);
    }

    /**
     * Remove a specific tab
     * @param c Component to remove
     */
    public static void removeTab(Component c) {
        // Removes the tab if present, then selects the opener's tab if it is still open, and
        // finally drops both registry entries for the component.
        int i;
        i = getTabbedPane().indexOfComponent(c);
        if (i != -1) {
            getTabbedPane().remove(c);
        }
        i = getTabbedPane().indexOfComponent(getTabSourceComponents().get(c));
        if (i != -1) {
            getTabbedPane().setSelectedIndex(i);
        }
        getTabSourceComponents().remove(c);
        getClosableTabs().remove(c);
    }
    
    
    /**
     * On HTTP 200 the response bean replaces the client's access rights; otherwise the status and
     * error body are logged at debug level.
     */
    public static class AccessRightsWorker extends SphereWorker<Void,AccessRightsBean> {

        @Override
        public void done() {
            if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                SphereAccessRights.getInstance().setAccessRights(response);
                log.info("SphereApp.AccessRightsWorker: Fetched access rights from the server.");
            } else {
                log.debug(""+clientResponse.getStatusInfo().getStatusCode()+": "+clientResponse.getStatusInfo());
                log.debug(errorResponse);
            }
        }
    }
    
    
    /**
     * On HTTP 200 the returned map replaces the whole serverProperties map, which
     * getServerProperty and isDevServer read.
     */
    public static class ServerPropertiesWorker extends SphereWorker<Void,SimpleBean> {

        @Override
        public void done() {
            if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                setServerProperties(response.getMap());
                log.info("SphereApp.ServerPropertiesWorker: Fetched properties from the server.");
            } else {
                log.debug(""+clientResponse.getStatusInfo().getStatusCode()+": "+clientResponse.getStatusInfo());
                log.debug(errorResponse);
            }
        }
    }
    
    
    public static JTabbedPane getTabbedPane() {
        return tabbedPane;
    }

    public static SphereApp getInstance() {
        return getSharedInstance();
    }

    public static HashMap<Component, Component> getTabSourceComponents() {
        return tabSourceComponents;
    }

    public static List<Component> getClosableTabs() {
        return closableTabs;
    }

    /**
     * Developer status comes either from the dev role or from the full right on devAction.
     */
    public Boolean isDev() {
        return SphereAccessRights.getInstance().getUserRole() == SphereAccessRights.UserRole.dev || SphereAccessRights.getInstance().hasAccessRight("devAction", SphereAccessRights.AccessRight.full);
    }

    /**
     * True only when the server sent dev_mode "true"; until the properties arrive, or if the key
     * is absent, the default "false" applies.
     */
    public Boolean isDevServer() {
        return "true".equals(getServerProperty("dev_mode", "false"));
    }

    /**
     * The new internal frame goes onto the desktop of the currently selected tab.
     */
    public void addInternalFrame(SpherePanel panel) {
        JInternalFrame internal = new JInternalFrame();
        internal.add(panel);
        getDesktopPane().add(internal);
    }

    /**
     * Assumes the selected tab is a SpherePanel; any other component type makes the cast throw.
     */
    public SphereDesktopPane getDesktopPane() {
        return ((SpherePanel) getTabbedPane().getSelectedComponent()).getDesktopPane();
    }

    public static MainPanel getMainPanel() {
        return mainPanel;
    }

    public static void setMainPanel(MainPanel mainPanel) {
        SphereApp.mainPanel = mainPanel;
    }

    public InetAddress getIp() {
        return ip;
    }

    public String getSession() {
        return session;
    }
    
    protected void setSession(String session) {
        SphereApp.session = session;
    }

    public static Map<String, String> getServerProperties() {
        return serverProperties;
    }

    public static void setServerProperties(Map<String, String> serverProperties) {
        SphereApp.serverProperties = serverProperties;
    }
    
    /**
     * Returns defaultValue when the key is absent or mapped to null.
     */
    public static String getServerProperty(String key, String defaultValue) {
        String value = getServerProperties().get(key);
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

    
    
    /**
     * Call this method to create desired kind of area
     * @param area
     * @param id
     * @param title
     * @param color
     * @param icon
     * @return 
     */
    private DefaultSingleCDockable createArea(JComponent area, String id, String title, Color color, Icon icon) {
        
        // Areas built here can be neither closed nor externalised, and the content is made opaque
        // before being added.
        DefaultSingleCDockable dockable = new DefaultSingleCDockable(id, icon, title);
        // Set the dockable id and title
        dockable.setTitleText(title);
        
        // User cannot close / externalize this dockable
        dockable.setCloseable(false);
        dockable.setExternalizable(false);

        // add panel
        area.setOpaque(true);
        dockable.add(area);
        
        return dockable;
    }

    /**
     * Handle action
     * @param event 
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        // "Delete" events carry the deleted Recipes as their source and close the matching editor
        // tabs, and "Refresh" reloads all SpherePanel tabs. Other commands are ignored, and a null
        // command is logged.
        String actionCommand = event.getActionCommand();
        if (actionCommand != null) {
            switch (actionCommand) {
                case "Delete":
                    Recipes deletedRecipes = (Recipes) event.getSource();
                    removeTabs(deletedRecipes);
                    break;
                case "Refresh":
                    refreshTabs();
                    break;
                default:
                    break;
            }
        } else {
            log.warn("unexpected null action command for received event: " + event);

        }
    }
    
    /**
     * Defines a tree area of the main frame
     */
    private class TreeArea extends JPanel implements ActionListener, TreeExpansionListener, TreeWillExpandListener, TreeSelectionListener {
        
        /**
         * Title pattern for the view-as dockable: a source "x" gives "View as x".
         */
        private static final String VIEW_AS_AREA_TITLE_FORMAT = "View as %s";
        
        /**
         * Used as both minimum and preferred size, so the dock, not the tree's content, decides
         * the area's size.
         */
        private final Dimension MIN_SIZE = new Dimension(100, 100);
        
        JScrollPane scrollPane;
        
        AbstractBrowseWorkspaceTree tree;
        
        /**
         * Commands sent by the workspace tree; they match case labels in actionPerformed.
         */
        private static final String ACTION_COMMAND_SET_TREE_ACTIVE_WORKSPACE = "Set as active workspace";
        private static final String ACTION_COMMAND_CLEAR_TREE_ACTIVE_WORKSPACE = "Clear active workspace";

        /**
         * Keeps track of what Workspace or WorkspaceGroup is currently displayed
         * in the BrowseWorkspaceDetailPanel
         */
        private Object currentDisplay;
        
        /**
         * The scroll pane exists before any tree is set; setTree fills its viewport.
         */
        public TreeArea() {
            super(new BorderLayout());
            scrollPane = new JScrollPane();
            add(scrollPane, BorderLayout.CENTER);
        }
        
        /**
         * Registers this area for expansion, will-expand, selection and action events from the
         * tree, then shows the tree and revalidates the layout.
         */
        public void setTree(AbstractBrowseWorkspaceTree tree) {
            tree.addTreeExpansionListener(this);
            tree.addTreeWillExpandListener(this);
            tree.addTreeSelectionListener(this);
            tree.addActionListener(this);
            
            scrollPane.setViewportView(tree);
            validate();
        }
        
        /** Required override methods */
        
        @Override
        public Dimension getMinimumSize() {
            return MIN_SIZE;
        }   
        
        @Override
        public Dimension getPreferredSize() {
            return MIN_SIZE;
        }

        /** Event listeners */

        @Override
        public void treeWillExpand(TreeExpansionEvent e) throws ExpandVetoException { }
        
        @Override
        public void treeWillCollapse(TreeExpansionEvent e) { }

        @Override
        public void treeExpanded(TreeExpansionEvent e) { }

        @Override
        public void treeCollapsed(TreeExpansionEvent e) { }

        /**
         * A selection shows the node's user object in the shared detail panel, with the overload
         * chosen by type. Any other object is recorded in currentDisplay but not shown. Any
         * failure, such as a node that is not a DefaultMutableTreeNode, is only logged.
         */
        @Override
        public void valueChanged(TreeSelectionEvent event) {
            
            // get the source (the DefaultMutableTreeNode) and its path
            TreePath path = event.getPath();
            final Object lastPathComponent = path.getLastPathComponent();

            try {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)lastPathComponent;
                currentDisplay = node.getUserObject();
                if (currentDisplay instanceof Workspace) {
                    displayWorkspace((Workspace)currentDisplay);
                } else if (currentDisplay instanceof WorkspaceGroup) {
                    displayWorkspace((WorkspaceGroup)currentDisplay);
                } else if (currentDisplay instanceof SphereEntity) {
                    displayWorkspace((SphereEntity)currentDisplay);
                }
            } catch(Exception e) {
                log.debug("unexpected error: "+e.getMessage(), e);
                log.debug("unexpected error: "+e.getMessage());
            }
        }
        
        /**
         * Force refresh of the displayed workspace tree
         */
        private void refresh() {
            // Shows again only a Workspace or a WorkspaceGroup; a selected plain entity is not
            // redisplayed.
            if (currentDisplay instanceof Workspace) {
                displayWorkspace((Workspace)currentDisplay);
            } else if (currentDisplay instanceof WorkspaceGroup) {
                displayWorkspace((WorkspaceGroup)currentDisplay);
            }
            validate();
        }
        
        /**
         * Listen for action commands coming from workspace tree 
         * @param event 
         */
        @Override
        public void actionPerformed(ActionEvent event) {
            // Commands from the tree: "Refresh" and "Decorate" redisplay the current selection,
            // view-as commands retitle the view-as dockable, workspace commands go to the main
            // panel, and recipe commands open or rename editor tabs.
            String actionCommand = event.getActionCommand();
            LOG.debug("received {} command", actionCommand);
            if (actionCommand != null) {
                switch (actionCommand) {
                    case "Refresh":
                    case "Decorate":
                        refresh();
                        break;
                    case "View as...":
                        // The source is cast to String and placed in the view-as dockable's title.
                        String source = (String)event.getSource();
                        viewAsArea.setTitleText(String.format(VIEW_AS_AREA_TITLE_FORMAT, source));
                        break;
                    case "Stop View as":
                        viewAsArea.setTitleText(VIEW_AS_AREA_TITLE);
                        break;
                    // Only a Workspace source becomes the main panel's active workspace; other
                    // sources are ignored.
                    case ACTION_COMMAND_SET_TREE_ACTIVE_WORKSPACE:
                        Object eventSource = event.getSource();
                        
                        if (eventSource instanceof Workspace) {
                            Workspace mainWorkspace = (Workspace)eventSource;
                            getMainPanel().selectWorkspace(mainWorkspace);
                            log.debug("set main workspace " + event.getSource().toString());
                        }
                        break;
                    case ACTION_COMMAND_CLEAR_TREE_ACTIVE_WORKSPACE:
                        getMainPanel().clearWorkspace();
                        log.debug("clear active workspace " + event.getSource().toString());
                        break;
                    // The editor panel arrives as the event source; openTab reloads an existing
                    // tab for the same recipe path instead of adding a second one.
                    case "Edit Recipe":
                        eventSource = event.getSource();
                        if (eventSource instanceof EditRecipePanel) {
                            EditRecipePanel editRecipePanel = (EditRecipePanel) eventSource;
                            final Recipe recipe = editRecipePanel.getRecipe();
                            openTab(editRecipePanel.getRecipe(), editRecipePanel);
                            LOG.debug("editing {}", recipe);
                        }
                        break;
                    // A Recipes source carries both the old and the new recipe, used to retitle
                    // any open editor tab.
                    case "Rename...":
                        eventSource = event.getSource();
                        LOG.debug("renaming {}", eventSource);
                        if (eventSource instanceof Recipes) {
                            Recipes recipes = (Recipes) eventSource;
                            SphereApp.this.renameRecipeTab(recipes);
                        }
                        break;
                    default:
                        log.debug("received unmanaged action command " + actionCommand + " for event " + event);
                        break;
                }
            } else {
                log.warn("unexpected null action command for received event: " + event);
            }
        }
        
        /**
         * Display a Workspace into the WorkspaceDetailPanel
         * @param workspace 
         */
        private void displayWorkspace(Workspace workspace) {
            // Passes the server URL and session that SphereApp holds at the time of the call.
            SphereApp.this.workspaceDetailPanel.setBrowseDetailPanel(workspace, webServiceBaseUrl, session);
        }
        
        /**
         * Display a WorkspaceGroup into the WorkspaceDetailPanel
         * @param workspaceGroup
         */
        private void displayWorkspace(WorkspaceGroup workspaceGroup) {
            SphereApp.this.workspaceDetailPanel.setBrowseDetailPanel(workspaceGroup, webServiceBaseUrl, session);
        }
        
        /**
         * Display a SphereEntity into the WorkspaceDetailPanel
         * @param entity
         */
        private void displayWorkspace(SphereEntity entity) {
            SphereApp.this.workspaceDetailPanel.setBrowseDetailPanel(entity, webServiceBaseUrl, session);
        }
    }
    
    /**
     * Defines the detail area of the application, which displays details about
     * its currently selected object: Data, Recipe, Process, Log etc...
     */
    private class DetailArea extends JScrollPane {
        
        /**
         * Has to be built after prepareFrame has created workspaceDetailPanel; the preferred size
         * keeps the area small in the dock.
         */
        public DetailArea() {
            super(SphereApp.this.workspaceDetailPanel);
            setPreferredSize(new Dimension(200, 75));
            validate();
        }
    }

    /**
     * Defines the view as area.
     */
    private static class ViewAsArea extends JPanel implements java.awt.event.ActionListener {

        /**
         * Combo box populated for the key shown in initComponent; see actionPerformed for what
         * each button sends.
         */
        private SphereComboBox comboShareWithUsers;
        private JButton btnViewAsUser;
        private JButton btnStopViewAsUser;

        /**
         * Listeners are kept in a set, so a duplicate registration is ignored and the order of
         * notification is not fixed.
         */
        private final Set<ActionListener> listeners;

        ViewAsArea() {
            listeners = new HashSet<>();
            initComponent();
        }

        private void initComponent() {
            setBounds(60, 60, 400, 300);
            setLayout(new BorderLayout());

            /** main panel */
            final JPanel centerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            // The combo is 250 pixels wide, shows an invite text and is populated as soon as it is
            // built.
            comboShareWithUsers = new SphereComboBox("workspace_groups_view_as_user", true).setWidth(250).setSelectionInvite("find a user").populate();
            centerPanel.add(comboShareWithUsers);
            add(centerPanel, BorderLayout.CENTER);

            /** bottom buttons panel */
            final JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
            // The button labels also serve as action commands, since a JButton's default action
            // command is its text.
            btnViewAsUser = new JButton(VIEW_AS_AREA_TITLE);
            btnStopViewAsUser = new JButton("Stop View as");
            btnViewAsUser.setFocusPainted(true);
            btnViewAsUser.addActionListener(this);
            btnStopViewAsUser.addActionListener(this);
            southPanel.add(btnStopViewAsUser);
            southPanel.add(btnViewAsUser);

            add(southPanel, BorderLayout.SOUTH);
        }

        void addActionListener(final ActionListener l) {
            listeners.add(l);
        }

        void removeActionListener(final ActionListener l) {
            listeners.remove(l);
        }

        /**
         * Stop forwards the button's own event, whose command is "Stop View as". View as sends a
         * new event with the selected combo item as source and command "View as...", or sends
         * nothing when no item is selected.
         */
        public void actionPerformed(final java.awt.event.ActionEvent e) {
            ActionEvent actionEvent = null;
            if (e.getSource().equals(btnStopViewAsUser)) {
                actionEvent = e;
            } else {
                // forward the selected item as the event source:
                if (comboShareWithUsers.getSelectedItem() != null) {
                    final SphereComboBox.ComboBoxItem selectedItem = comboShareWithUsers.getSelectedItem();
                    actionEvent = new ActionEvent(selectedItem, ActionEvent.ACTION_PERFORMED, "View as...");
                }
            }

            if (actionEvent == null) {
                return;
            }
            // Every registered listener receives the same event.
            for (ActionListener listener : listeners) {
                listener.actionPerformed(actionEvent);
            }
        }
    }
}
