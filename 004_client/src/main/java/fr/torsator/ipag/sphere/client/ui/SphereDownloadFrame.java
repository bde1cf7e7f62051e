/*
 * Shows an undecorated window holding a single progress bar. It can optionally stand in for a
 * modal dialog by disabling a parent component until close. The constructor, setProgress and close
 * all queue their Swing work with invokeLater, so they may be called from any thread. That work
 * runs on the event thread in call order, so the bar exists before any queued update touches it.
 * progressBar itself stays null until the queued build has run.
 */
package fr.torsator.ipag.sphere.client.ui;

import java.awt.Component;
import java.awt.Dialog;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class SphereDownloadFrame extends JFrame {

    public JProgressBar progressBar;
    public Component parent;

    public SphereDownloadFrame(Integer min, Integer max) {
        this(min, max, null, null, null);
    }

    public SphereDownloadFrame(Integer min, Integer max, Boolean showLabel) {
        this(min, max, showLabel, null, null);
    }

    public SphereDownloadFrame(Integer min, Integer max, Boolean showLabel, Component parent, Boolean modal) {

        // Only the parent is stored here; every other step waits for the event thread.
        super();
        this.parent = parent;
        SwingUtilities.invokeLater(() -> {
            // Title
            this.setTitle("Download");

            // Undecorated
            this.setUndecorated(true);
            // Other application-modal dialogs do not block this window.
            this.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);

            // Content pane
            JComponent contentPane = new JPanel();
            contentPane.setOpaque(true);
            this.setContentPane(contentPane);

            // ProgressBar
            progressBar = new JProgressBar(min, max != null ? max : 0);
            progressBar.setValue(min);
            progressBar.setStringPainted(showLabel != null ? showLabel : false);
            contentPane.add(progressBar);

            // Frame position & display
            this.pack();

            this.setLocationRelativeTo(parent);
            // Disabling the parent imitates modality; close turns it back on.
            if (parent != null && modal != null && modal) {
                parent.setEnabled(false);
            }
            this.setVisible(true);
            // Switching always-on-top on and then off brings the window to the front once without
            // keeping it above other windows.
            this.setAlwaysOnTop(true);
            this.toFront();
            this.requestFocus();
            this.setAlwaysOnTop(false);
        });
    }

    public void setProgress(Integer progress) {
        this.setProgress(progress, null);
    }

    /**
     * A null label keeps the previous string. The string is only drawn when the bar was created
     * with showLabel true.
     */
    public void setProgress(Integer progress, String label) {
        SwingUtilities.invokeLater(() -> {

            progressBar.setValue(progress);
            if (label != null) {
                progressBar.setString(label);
            }
        });
    }

    public void close() {
        SwingUtilities.invokeLater(() -> {
            // Re-enables the parent whenever one was given, whether or not the constructor
            // disabled it.
            if (parent != null) {
                parent.setEnabled(true);
            }
            this.setVisible(false);
            this.dispose();
        });
    }
}
