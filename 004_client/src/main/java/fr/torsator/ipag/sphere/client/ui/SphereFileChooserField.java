/*
 * Turns a text field into a file picker. Clicking the field opens a file chooser, and an approved
 * selection is written back as the field's text. Several files are joined with commas. The
 * optional extensions restrict which files the chooser lists.
 */
package fr.torsator.ipag.sphere.client.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class SphereFileChooserField extends SphereTextField {

    protected JFileChooser fileChooser = new JFileChooser();

    public SphereFileChooserField(String... extensions) {
        super();

        // No filter is installed when extensions is null, empty or starts with null; the
        // no-argument constructor passes null.
        if (extensions != null && extensions.length > 0 && extensions[0] != null) {

            fileChooser.setFileFilter(new FileFilter() {
                @Override
                public boolean accept(File f) {
                    // Directories are always listed so the user can still navigate.
                    if (f.isDirectory()) {
                        return true;
                    }

                    for (String ext : extensions) {
                        // Extensions work with or without their dot: "fits" becomes ".fits" and
                        // matches "a.fits". The comparison is case-sensitive.
                        if (!ext.startsWith(".")) {
                            ext = "." + ext;
                        }
                        if (f.getName().endsWith(ext)) {
                            return true;
                        }
                    }
                    return false;
                }

                @Override
                public String getDescription() {
                    String filter = "";

                    // {"csv", ".txt"} gives "Filtered files: .csv .txt" once the trailing space is
                    // removed.
                    for (String ext : extensions) {
                        if (!ext.startsWith(".")) {
                            ext = "." + ext;
                        }
                        filter += ext + " ";
                    }

                    filter = filter.replaceAll(" $", "");
                    return "Filtered files: " + filter;
                }
            });
        }

        // Action on select file
        fileChooser.addActionListener(e -> {
            // Cancel and other commands leave the text as it is.
            if (!JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand())) {
                return;
            }
            // A non-empty multi-selection wins. Otherwise the single selected file is used.
            if (fileChooser.getSelectedFiles() != null && fileChooser.getSelectedFiles().length > 0) {

                String paths = "";
                for (File file : fileChooser.getSelectedFiles()) {
                    paths += file.getPath() + ",";
                }

                // Drops the last separator, so "/a,/b," becomes "/a,/b".
                paths = paths.replaceAll(",$", "");
                this.setText(paths);

            } else if (fileChooser.getSelectedFile() != null) {
                this.setText(fileChooser.getSelectedFile().getPath());
            }
        });

        // Action on field click
        this.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // The listener sits on this field, so the event source is the field itself and the
                // dialog is centred on it.
                fileChooser.showOpenDialog((SphereTextField) e.getSource());

                super.mouseClicked(e);
            }
        });
    }

    public SphereFileChooserField() {
        this(null);
    }

    //<editor-fold desc="getter/setter">
    public JFileChooser getFileChooser() {
        return fileChooser;
    }

    /**
     * The filter and action listener from the constructor stay on the previous chooser. The click
     * handler opens whichever chooser the field holds at the time.
     */
    public void setFileChooser(JFileChooser fileChooser) {
        this.fileChooser = fileChooser;
    }

//</editor-fold>
}
