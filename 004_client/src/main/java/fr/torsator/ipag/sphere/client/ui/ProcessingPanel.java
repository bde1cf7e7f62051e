/*
 * Panel with two buttons, each of which opens a new application tab holding a FitsPanel for one
 * processing name under the "image" icon. "Master dark" uses "sph_ird_master_dark" and "Flat
 * field" uses "sph_ird_instrument_flat". A GroupLayout stacks the two buttons at the top left and
 * leaves the rest of the panel empty.
 */
package fr.torsator.ipag.sphere.client.ui;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.SphereLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.LayoutStyle;

import org.apache.commons.logging.Log;

public class ProcessingPanel extends SpherePanel {

    private Log log = SphereLogger.getInstance().getLogDev();

    public ProcessingPanel() {

        JButton btnMasterDark = new JButton("Master dark");
        btnMasterDark.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                masterDarkAction(e);
            }
        });

        JButton btnFlatField = new JButton("Flat field");
        btnFlatField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                flatFieldAction(e);
            }
        });

        GroupLayout groupLayout = new GroupLayout(this);
        // Both buttons share one left-aligned column. The trailing gap, at least 542 and able to
        // grow without limit, takes up any extra width.
        groupLayout.setHorizontalGroup(
                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(groupLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(btnMasterDark)
                                        .addComponent(btnFlatField))
                                .addContainerGap(542, Short.MAX_VALUE))
        );
        // Buttons are stacked with the platform's related spacing between them. The bottom gap, at
        // least 412 and able to grow, pushes them to the top.
        groupLayout.setVerticalGroup(
                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(groupLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(btnMasterDark)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(btnFlatField)
                                .addContainerGap(412, Short.MAX_VALUE))
        );
        setLayout(groupLayout);
    }

    /**
     * Builds a new FitsPanel on every click, so each press opens its own tab rather than reusing
     * an earlier one.
     */
    private void masterDarkAction(ActionEvent e) {
        SphereApp.addTab("Master Dark", SphereApp.getIcon("image"), new FitsPanel("sph_ird_master_dark"), null,
                this);

    }

    /**
     * Same as the master dark action, but for the instrument flat processing name.
     */
    private void flatFieldAction(ActionEvent e) {
        SphereApp.addTab("Flat field", SphereApp.getIcon("image"), new FitsPanel("sph_ird_instrument_flat"), null,
                this);

    }
}
