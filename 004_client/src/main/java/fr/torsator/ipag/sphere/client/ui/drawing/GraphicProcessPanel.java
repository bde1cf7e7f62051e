/*
 * Shows a batch's process graph inside an internal frame, with an info pane beside it describing
 * whatever is selected. The constructor wires everything in order: desktop pane, internal frame,
 * graph and listeners, graph component, then info pane. A selection listener routes vertex values
 * to file or process details and highlights the vertex's edges. A fold listener reorders the
 * folded cell's z-order. Optional frame settings fall back to defaults when null.
 */
package fr.torsator.ipag.sphere.client.ui.drawing;

import com.mxgraph.model.mxCell;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.util.mxEvent;
import com.mxgraph.util.mxEventObject;
import com.mxgraph.util.mxEventSource;
import com.mxgraph.view.mxGraphSelectionModel;

import fr.torsator.ipag.sphere.client.ui.SphereDesktopPane;
import fr.torsator.ipag.sphere.client.ui.SpherePanel;
import fr.torsator.ipag.sphere.client.ui.validation.ViewInfoPane;
import fr.torsator.ipag.sphere.object.ProcessBean;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JInternalFrame;

public class GraphicProcessPanel extends SpherePanel {

    private static final long serialVersionUID = 945101904439060237L;
    private SphereGraph graph;
    private JInternalFrame browseFrame;
    private ViewInfoPane viewInfo;

    public GraphicProcessPanel(Long batchId) {
        // Uses every frame default: own desktop pane, title "Process Browse", 1000x600, auto
        // bounds, not closable, maximised.
        this(batchId, null, null, null, null, null, null, null);
    }

    public GraphicProcessPanel(
            Long batchId,
            SphereDesktopPane delegatePane,
            String frameTitle,
            Icon frameIcon,
            Dimension frameDimension,
            Boolean frameAutoBounds,
            Boolean frameClosable,
            Boolean frameMaximised
        ) {
        super();

        setLayout(new BorderLayout(0, 0));

        // unless overridden with a specific delegatePane, we create a standard
        // sphere desktop pane
        if (delegatePane != null) {
            // A supplied pane is not added to this panel; the caller is responsible for placing
            // it.
            desktopPane = delegatePane;
        }
        else {
            desktopPane = new SphereDesktopPane();
            add(desktopPane, BorderLayout.CENTER);
            // Six-pixel offsets between frames on this desktop pane.
            desktopPane.setxOffset(6);
            desktopPane.setyOffset(6);
        }


        // Null arguments fall back to defaults; for example a null `frameDimension` gives a 1000
        // by 600 frame.
        browseFrame = desktopPane.addInternalFrame (
                frameTitle != null ? frameTitle : "Process Browse",
                frameIcon != null ? frameIcon : null,
                Integer.valueOf (frameDimension != null ? frameDimension.width : 1000),
                Integer.valueOf (frameDimension != null ? frameDimension.height : 600),
                Boolean.valueOf (frameAutoBounds != null ? frameAutoBounds : true)
                );

        // set some properties that depend on what we received aas parameters, so we can differentiate my mandatory parameters from the optionals
        browseFrame.setVisible(true);
        browseFrame.setClosable (frameClosable != null ? frameClosable : false);
        try {
            // A vetoed maximise only prints the stack trace; the frame stays at its normal size.
            browseFrame.setMaximum (frameMaximised != null ? frameMaximised : true);
        }
        catch (PropertyVetoException e) {
            e.printStackTrace();
        }

        graph = new SphereGraph(batchId);
        graph.setAllowDanglingEdges(false);
        // `viewInfo` is only created at the end of the constructor, so this listener relies on no
        // selection change happening during construction.
        graph.getSelectionModel().addListener(mxEvent.CHANGE, new mxEventSource.mxIEventListener() {
            
            @Override
            public void invoke(Object sender, mxEventObject evt) {
                if (((mxGraphSelectionModel) sender).getCell() instanceof mxCell) {
                    mxCell selectedCel = (mxCell) ((mxGraphSelectionModel) sender).getCell();
                    if (selectedCel.isVertex()) {
                        // A `DataFile` value is tested before `ProcessBean`; any other vertex
                        // value, and any edge, resets the pane to its general info view.
                        if (selectedCel.getValue() instanceof ProcessBean.DataFile) {
                            viewDetailFile((ProcessBean.DataFile) selectedCel.getValue() );
                        }
                        else if (selectedCel.getValue() instanceof ProcessBean) {
                            viewDetailProcess((ProcessBean) selectedCel.getValue());
                        }
                        else {
                            viewInfo.viewInfo();
                        }
                        // Highlights the edges attached to the selected vertex.
                        if (((mxCell) graph.getSelectionCell()).isVertex()) {
                            graph.highLightEdge((mxCell) graph.getSelectionCell());
                        }
                    }
                    else {
                        viewInfo.viewInfo();
                    }
                }

            }
        });


        // Reacts to folding only when `SphereGraph` reports a selected cell.
        graph.addListener(mxEvent.CELLS_FOLDED, new mxEventSource.mxIEventListener() {

            @Override
            public void invoke(Object sender, mxEventObject evt) {
                if (((SphereGraph) sender).getSelectedCell() == null) {
                    return;
                }
                List<Object> cells = new ArrayList<Object>();
                cells.add(((SphereGraph) sender).getSelectedCell());
                // With `mxGraph.orderCells`, true sends the cell to the back, so a collapsed cell
                // moves behind others and an expanded one comes to the front.
                graph.orderCells(((SphereGraph) sender).getSelectedCell().isCollapsed(), cells.toArray());

            }
        });

        mxGraphComponent comp = new mxGraphComponent(graph);
        comp.setGridVisible(true);
        comp.setDragEnabled(true);

        // Gives the graph a reference to the component that displays it.
        graph.setMyComponent(comp);

        browseFrame.getContentPane().add(comp, BorderLayout.CENTER);
        viewInfo = new ViewInfoPane(this);
        // Graph in the centre and details on the west, in the same frame.
        browseFrame.getContentPane().add(viewInfo, BorderLayout.WEST);
    }

    private void viewDetailProcess(ProcessBean process) {
        viewInfo.viewProcess(process);
    }

    private void viewDetailFile(ProcessBean.DataFile file) {
        viewInfo.viewFile(file);

    }
}
