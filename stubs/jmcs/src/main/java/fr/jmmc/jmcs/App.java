/*
 * Stand-in for the jmcs library's App: the base class of a Swing application. Its constructor runs the whole
 * lifecycle: it sets the shared instance, creates the frame with a BorderLayout content pane on the EDT, calls
 * init() then execute() on the calling thread, and gives the frame a menu bar of the registered actions plus Quit.
 * Written from the project's callers only.
 */
package fr.jmmc.jmcs;

import fr.jmmc.jmcs.gui.action.ActionRegistrar;
import fr.jmmc.jmcs.gui.action.RegisteredAction;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public abstract class App {

    private static App sharedInstance;
    private static JFrame frame;
    private static JPanel framePanel;

    private static final Action QUIT_ACTION = new AbstractAction("Quit") {
        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(final ActionEvent e) {
            if (sharedInstance.finish()) {
                frame.dispose();
                System.exit(0);
            }
        }
    };

    protected App(final String[] args) {
        sharedInstance = this;
        runOnEdt(new Runnable() {
            public void run() {
                frame = new JFrame();
                framePanel = new JPanel(new BorderLayout());
                frame.setContentPane(framePanel);
            }
        });
        init();
        execute();
        // every action is registered by now (during init): list them in the menu bar
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                frame.setJMenuBar(createMenuBar());
                frame.revalidate();
            }
        });
    }

    /** Builds the GUI; called off the EDT, after the frame exists */
    protected abstract void init();

    /** Shows the GUI; called after init() */
    protected abstract void execute();

    /** Shutdown hook: the application quits only if it returns true */
    protected boolean finish() {
        return true;
    }

    public static App getSharedInstance() {
        return sharedInstance;
    }

    public static JFrame getFrame() {
        return frame;
    }

    public static JPanel getFramePanel() {
        return framePanel;
    }

    /** The quit action; accepts a null event */
    public static Action quitAction() {
        return QUIT_ACTION;
    }

    public static ApplicationDescription getSharedApplicationDataModel() {
        return new ApplicationDescription(sharedInstance.getClass().getSimpleName());
    }

    private static JMenuBar createMenuBar() {
        final JMenu menu = new JMenu("Actions");
        for (AbstractAction action : ActionRegistrar.getInstance().getActions()) {
            final JMenuItem item = action.getValue(Action.SELECTED_KEY) != null ? new JCheckBoxMenuItem(action) : new JMenuItem(action);
            if (action.getValue(Action.NAME) == null) {
                item.setText(((RegisteredAction) action).getActionName()); // an action without a display name shows its action name
            }
            menu.add(item);
        }
        menu.addSeparator();
        menu.add(new JMenuItem(QUIT_ACTION));
        final JMenuBar menuBar = new JMenuBar();
        menuBar.add(menu);
        return menuBar;
    }

    private static void runOnEdt(final Runnable task) {
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(task);
        } catch (InterruptedException | InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Description of the running application */
    public static final class ApplicationDescription {

        private final String programName;

        ApplicationDescription(final String programName) {
            this.programName = programName;
        }

        public String getProgramName() {
            return programName;
        }
    }
}
