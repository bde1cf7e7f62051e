/*
 * Starts the whole client through SphereApp.main in this JVM against a loopback HTTP server that
 * answers 404 to every request and queues the body of each request whose path ends in /user/login.
 * Setup points the client's server port and home folder at test values before main runs, then
 * waits for the frame and its menu bar. Tests drive the Swing components on the EDT and inspect
 * the frame or the queued login body. All tests share the one started client, so what one test
 * types remains for the next. On a headless machine the class is skipped.
 */
package fr.torsator.ipag.sphere.client.impl;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.sun.net.httpserver.HttpServer;

import fr.jmmc.jmcs.App;
import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.ui.LoginPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The client started as its main does, against a local endpoint recording the login requests.
 * Needs a display: run under xvfb-run -a.
 */
class SphereAppImplTest {

    @TempDir
    static Path home;

    /**
     * Filled on the server's thread and read by the test thread with a timeout.
     */
    private static final BlockingQueue<String> logins = new LinkedBlockingQueue<>();

    @BeforeAll
    static void startClient() throws Exception {
        // A failed assumption marks the class as skipped rather than failed.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run -a)");
        // Port 0 takes any free port, which is then passed to the client.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().endsWith("/user/login")) {
                logins.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            // A length of -1 sends no body; login requests also get 404, since only their body is
            // checked.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        // Must be set before main, because Preferences builds its default server URLs from this
        // property, with 8080 when it is unset.
        System.setProperty("sphere.server.port", String.valueOf(server.getAddress().getPort()));
        System.setProperty("user.home", home.toString());
        SphereApp.main(new String[0]);
        // the frame is shown, then given its menu bar, on the EDT
        for (int i = 0; i < 100 && !onEdt(() -> App.getFrame().isShowing() && App.getFrame().getJMenuBar() != null); i++) {
            // At most 100 waits of 100 ms, about 10 s; if the frame is still not ready, the loop
            // just ends and the tests fail on their own checks.
            Thread.sleep(100);
        }
    }

    @Test
    void startsOnTheLoginTabWithTheRegisteredActionsInTheMenus() throws Exception {
        assertTrue(onEdt(() -> {
            // The first showing tabbed pane, found depth first.
            JTabbedPane tabs = find(App.getFrame(), JTabbedPane.class).get(0);
            // the title is decorated (html), the tab holds the login panel
            return tabs.getTitleAt(tabs.getSelectedIndex()).contains("Login") && tabs.getSelectedComponent() instanceof LoginPanel;
        }));
        // Texts are gathered from every menu level, so a nested item is found too.
        assertTrue(onEdt(() -> menuTexts(App.getFrame().getJMenuBar()).contains("Check for updates...")));
    }

    @Test
    void loginSendsThePasswordMd5ShiftedByTheClientSalt() throws Exception {
        // invokeAndWait keeps the typing and the click on the EDT, in this order.
        SwingUtilities.invokeAndWait(() -> {
            // typing a login clears the password field, so the login goes first
            for (JTextField field : find(App.getFrame(), JTextField.class)) {
                if (!(field instanceof JPasswordField)) {
                    // The first text field that is not a password field is taken as the login
                    // field.
                    field.setText("someone");
                    break;
                }
            }
            find(App.getFrame(), JPasswordField.class).get(0).setText("secret");
            for (AbstractButton button : find(App.getFrame(), AbstractButton.class)) {
                if ("Login".equals(button.getText())) {
                    button.doClick();
                    break;
                }
            }
        });
        // Waits up to 20 s for a login request; on timeout poll returns null and the next
        // assertion fails.
        String request = logins.poll(20, TimeUnit.SECONDS);
        assertNotNull(request);
        // the salt is the clientSalt set in applicationContext.xml
        BigInteger md5 = new BigInteger(DigestUtils.md5("secret")).add(new BigInteger(DigestUtils.md5("sphere-client")));
        // Each 16-byte digest is read as a signed two's-complement number and the two are added;
        // toByteArray gives the shortest signed form, so the hex length can vary.
        assertEquals(Hex.encodeHexString(md5.toByteArray()), value(request, "md5"));
        assertEquals("someone", value(request, "login"));
    }

    private static String value(String xml, String key) {
        // The key is put into the pattern as is, so it must hold no regex characters.
        Matcher m = Pattern.compile("key=\"" + key + "\" value=\"([^\"]*)\"").matcher(xml);
        // With no match the whole body is returned, so the failing assertion shows what was sent.
        return m.find() ? m.group(1) : xml;
    }

    private interface Check {
        boolean get();
    }

    private static boolean onEdt(Check check) throws Exception {
        // A one-element array, because the lambda cannot assign a local variable.
        boolean[] result = new boolean[1];
        // Exceptions thrown by the check come back wrapped in an InvocationTargetException.
        SwingUtilities.invokeAndWait(() -> result[0] = check.get());
        return result[0];
    }

    /** The showing components of that class, in depth-first order */
    private static <T> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            // Only showing components are kept, so components in tabs that are not selected are
            // left out.
            if (type.isInstance(child) && child.isShowing()) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                // The child is added before its descendants, which gives depth-first pre-order.
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    private static List<String> menuTexts(MenuElement menu) {
        List<String> texts = new ArrayList<>();
        for (MenuElement element : menu.getSubElements()) {
            if (element instanceof JMenuItem) {
                texts.add(((JMenuItem) element).getText());
            }
            // Recursion into every element reaches nested menus through their popup menus.
            texts.addAll(menuTexts(element));
        }
        return texts;
    }
}
