/*
 * Draws processing data as a JGraphX graph, with two modes: a workflow's recipes laid out in one
 * row, or a batch of processes with their input files, output files and connecting edges. The
 * batch constructor registers named styles, then getBatchToDraw clears the graph and starts
 * BatchProcessListWorker, whose done() hands the returned process list to drawBatch. drawBatch
 * calls drawRawInput, drawReducedInput, drawOutput and drawEdge for each process, and they share
 * currentCoordY as the running vertical position. The static id builders give each file, process,
 * group and edge a predictable cell id, so later steps find existing cells by id instead of
 * drawing them twice. highLightEdge refreshes myComponent, so setMyComponent must be called before
 * it.
 */
package fr.torsator.ipag.sphere.client.ui.drawing;

import com.mxgraph.layout.mxPartitionLayout;
import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxGraphModel;
import com.mxgraph.model.mxIGraphModel;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.util.mxConstants;
import com.mxgraph.util.mxPoint;
import com.mxgraph.view.mxGraph;
import com.mxgraph.view.mxStylesheet;
import com.sun.jersey.api.client.ClientResponse;

import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.exception.InvalidStringException;
import fr.torsator.ipag.sphere.client.util.SphereUtils;
import fr.torsator.ipag.sphere.client.worker.SphereWorker;
import fr.torsator.ipag.sphere.object.ProcessBean;
import fr.torsator.ipag.sphere.object.SimpleBean;
import fr.torsator.ipag.sphere.object.WorkflowBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * In batch graphs each cell value is a ProcessBean or a ProcessBean.DataFile, which
 * convertValueToString turns into a label; workflow graphs use plain string labels.
 */
public class SphereGraph extends mxGraph {

    /**
     * Gives the x coordinate of the bend point that drawEdge adds to an edge: 200 for edges into a
     * process and 600 for edges out of it.
     */
    public enum FileDirection {
        OUTPUT(600),
        INPUT(200);

        private int coordX;

        private FileDirection(int coordX) {
            this.coordX = coordX;
        }

        /**
         * @return the coordX
         */
        public int getCoordX() {
            return coordX;
        }
    }

    /**
     * Holds workflow recipes keyed by recipe id, rebuilt from scratch by WorkflowGetterWorker
     * whenever a workflow response succeeds; stays null until then.
     */
    private Map <Long,WorkflowBean.WorkflowRecipe> mapRecipe;
    private mxGraphComponent myComponent;
    /**
     * Running y position for the next batch vertex: set to 50 by getBatchToDraw and moved down by
     * drawBatch, drawReducedInput and drawOutput as they place cells.
     */
    private Double currentCoordY;

    /**
     * Vertex styles are JGraphX style strings that name stylesheet entries separated by ";",
     * merged in order so later entries override earlier ones; every vertex style here starts from
     * this base.
     */
    private static String style = "defaultVertex";

    private static String defaultStyle = style + ";sphereDefault";
    /**
     * Group cells that hold file vertices use the swimlane shape, so they show a title bar and can
     * be folded.
     */
    private static String dataGroupStyle = defaultStyle + ";" + mxConstants.STYLE_SHAPE + "=" + mxConstants.SHAPE_SWIMLANE;

    private static String processErrorStyle = defaultStyle + ";processError";
    private static String processFinishedStyle = defaultStyle + ";processFinished";
    private static String processWaitingValidationStyle = defaultStyle + ";processWaitingValidation";
    private static String processWaitingParentStyle = defaultStyle + ";processWaitingParent";

    /**
     * Both edge style names refer to stylesheet entries registered in defineStyle(); highLightEdge
     * switches edges between them.
     */
    private static String edgeSelectedStyle = "defaultEdge;edgeSelectedStyle";
    private static String edgeStyle = "defaultEdge;edgeStyle";

    /**
     * Border width for the validation styles and line widths for normal and highlighted edges.
     */
    private static int processBorderWidth = 3;
    private static int strokeWidth = 1;
    private static int strokeSelectedWidth = 2;

    /**
     * X coordinate of process and output vertices; reprocess places its prepared copies 300
     * further right, at 600.
     */
    private static int xOffSetProcess = 300;

    /**
     * Vertex whose edges are currently highlighted; highLightEdge resets that vertex's edges
     * before it highlights the edges of a new one.
     */
    private mxCell selectedCell;

    public SphereGraph() {
        super();
    }

    /**
     * Starts an asynchronous workflow request; defineStyle() is not called here, so the
     * sphere-specific named styles are not registered for this graph.
     */
    public SphereGraph(String module, String version) {
        super();
        drawWorkFlow(module, version);
    }

    /**
     * Styles are registered before the fetch because every cell that drawBatch creates refers to
     * them by name.
     */
    public SphereGraph(Long batchId) {
        super();
        defineStyle();
        getBatchToDraw(batchId);
    }


    public SphereGraph(mxIGraphModel model, mxStylesheet stylesheet) {
        super(model, stylesheet);
    }

    public SphereGraph(mxIGraphModel model) {
        super(model);
    }

    public SphereGraph(mxStylesheet stylesheet) {
        super(stylesheet);
    }

    @Override
    public boolean isValidDropTarget(Object cell, Object[] cells) {
        return cell != null;
    }

    @Override
    public String validateCell(Object cell, Hashtable<Object, Object> context) {
        return "";
    }

    /**
     * A process shows as "step - recipe name", for example step 3 of a recipe named flat gives "3
     * - flat"; a data file shows its frame type; anything else falls back to the default label.
     */
    @Override
    public String convertValueToString(Object cell) {
        if (cell instanceof mxCell)
        {
            Object value = ((mxCell) cell).getValue();

            if (value instanceof ProcessBean) {
                return ((ProcessBean) value).getStep() + " - " + ((ProcessBean) value).getRecipeName();
            } else if (value instanceof ProcessBean.DataFile) {
                return ((ProcessBean.DataFile) value).getFrameType();
            }
        }

        return super.convertValueToString(cell);
    }

    /**
     * Only vertices are handled, and a call on an edge returns without changes. Styles are set
     * directly on the edge cells rather than through the model, which is why the component is
     * refreshed at the end; myComponent must be non-null.
     */
    public void highLightEdge(mxCell selectedCell) {

        if(!selectedCell.isVertex()) {
            return;
        }

        //reset previous selected edges:
        if (this.selectedCell != null) {
            for (int index = 0; index < this.selectedCell.getEdgeCount(); index++) {
                this.selectedCell.getEdgeAt(index).setStyle(edgeStyle);
            }
        }

        //define the new one
        List<Object> cells = new ArrayList<>();
        for (int index = 0; index < selectedCell.getEdgeCount(); index++) {
            selectedCell.getEdgeAt(index).setStyle(edgeSelectedStyle);
            cells.add(selectedCell.getEdgeAt(index));
        }
        // Brings the highlighted edges to the front so they are drawn above the other edges.
        orderCells(false, cells.toArray());
        this.selectedCell = selectedCell;

        myComponent.refresh();
    }

    /**
     * Adds a prepared copy next to the given process and next to every process at the same or a
     * later step. For example, if process 7 is at step 2 and the batch has processes at steps 1, 2
     * and 3, copies are added for steps 2 and 3. If the process id has no cell, or the cell holds
     * no ProcessBean, the method returns without changes. All inserts happen in one model update.
     */
    public void prepareReprocess(Long processId) {

        mxCell reprocessCell = (mxCell) ((mxGraphModel)getModel()).getCell(getGraphIdProcess(processId));
        if (reprocessCell == null) return;
        if (reprocessCell.getValue() == null) return;
        if (! (reprocessCell.getValue() instanceof ProcessBean)) return;

        getModel().beginUpdate();
        try {
            Integer beginStep = ((ProcessBean) reprocessCell.getValue()).getStep();

            List<Object> lstExistingCells = new ArrayList<>(((mxGraphModel)getModel()).getCells().values());
            //need to create a copy otherwise we have a concurent modification exception later.
            for (Object cell : lstExistingCells) {

                // The snapshot also holds groups, files, edges and the root cells, so only cells
                // whose value is a process are considered; copies inserted during the loop are not
                // in the snapshot and are not visited.
                if ((cell instanceof mxCell) && (((mxCell) cell).getValue() instanceof ProcessBean)) {

                    ProcessBean currentProcess = (ProcessBean) ((mxCell) cell).getValue();
                    // When the loop meets the target process, beginStep is set again to that
                    // process's step, the same value it was given before the loop.
                    if(Objects.equals(currentProcess.getId(), processId)) {
                        beginStep = currentProcess.getStep();
                    }
                    if(beginStep <= currentProcess.getStep()){
                        reprocess((mxCell)cell);
                    }
                }
            }
        } finally {
            getModel().endUpdate();
        }
    }


    /**
     * Registers the named styles used in the style strings. Execution-status entries set fill and
     * font colours, and validation entries set only the border colour and a width of 3. A process
     * style string therefore combines one of each without conflict. processtoReprocess and
     * processReprocessed get the same border colour.
     */
    private void defineStyle() {

        Map<String ,Object> map = new HashMap<>();

        //Default Style
        map.put(mxConstants.STYLE_FILLCOLOR, SphereUtils.colorToHexString(SphereColors.DEFAULT_FILL));
        map.put(mxConstants.STYLE_STROKECOLOR, SphereUtils.colorToHexString(SphereColors.DEFAULT_BORDER));
        map.put(mxConstants.STYLE_FONTCOLOR, SphereUtils.colorToHexString(SphereColors.DEFAULT_TEXT));
        stylesheet.putCellStyle("sphereDefault", map);

        //Error
        map = new HashMap<>();
        map.put(mxConstants.STYLE_FILLCOLOR, SphereUtils.colorToHexString(SphereColors.PROCESS_ERROR));
        map.put(mxConstants.STYLE_STROKECOLOR, SphereUtils.colorToHexString(SphereColors.PROCESS_ERROR_BORDER));
        map.put(mxConstants.STYLE_FONTCOLOR, SphereUtils.colorToHexString(SphereColors.LIGHT_TEXT));
        stylesheet.putCellStyle("processError", map);

        //Finished
        map = new HashMap<>();
        map.put(mxConstants.STYLE_FILLCOLOR, SphereUtils.colorToHexString(SphereColors.PROCESS_FINISHED));
        map.put(mxConstants.STYLE_FONTCOLOR, SphereUtils.colorToHexString(SphereColors.DEFAULT_TEXT));
        stylesheet.putCellStyle("processFinished", map);

        //Waiting validation
        map = new HashMap<>();
        map.put(mxConstants.STYLE_FILLCOLOR, SphereUtils.colorToHexString(SphereColors.PROCESS_WAITING_VALIDATION));
         map.put(mxConstants.STYLE_FONTCOLOR, SphereUtils.colorToHexString(SphereColors.DEFAULT_TEXT));
        stylesheet.putCellStyle("processWaitingValidation", map);

        //Waiting parent
        map = new HashMap<>();
        map.put(mxConstants.STYLE_FILLCOLOR, SphereUtils.colorToHexString(SphereColors.PROCESS_WAITING_PARENT));
        map.put(mxConstants.STYLE_FONTCOLOR, SphereUtils.colorToHexString(SphereColors.DEFAULT_TEXT));
        stylesheet.putCellStyle("processWaitingParent", map);

        //prepared
        map = new HashMap<>();
        map.put(mxConstants.STYLE_FILLCOLOR, SphereUtils.colorToHexString(SphereColors.PROCESS_PREPARED));
        map.put(mxConstants.STYLE_FONTCOLOR, SphereUtils.colorToHexString(SphereColors.DEFAULT_TEXT));
        stylesheet.putCellStyle("processPrepared", map);

        //Border color for validation status
        map = new HashMap<>();
        map.put(mxConstants.STYLE_STROKECOLOR, SphereUtils.colorToHexString(SphereColors.VALIDATION_NO_NEED));
        map.put(mxConstants.STYLE_STROKEWIDTH,processBorderWidth);
        stylesheet.putCellStyle("processNoNeedValidation", map);

        map = new HashMap<>();
        map.put(mxConstants.STYLE_STROKECOLOR, SphereUtils.colorToHexString(SphereColors.VALIDATION_TO_VALIDATE));
        map.put(mxConstants.STYLE_STROKEWIDTH,processBorderWidth);
        stylesheet.putCellStyle("processToValid", map);

        map = new HashMap<>();
        map.put(mxConstants.STYLE_STROKECOLOR, SphereUtils.colorToHexString(SphereColors.VALIDATION_VALIDATED));
        map.put(mxConstants.STYLE_STROKEWIDTH,processBorderWidth);
        stylesheet.putCellStyle("processValidated", map);

        map = new HashMap<>();
        map.put(mxConstants.STYLE_STROKECOLOR, SphereUtils.colorToHexString(SphereColors.VALIDATION_TO_REPROCESS));
        map.put(mxConstants.STYLE_STROKEWIDTH,processBorderWidth);
        stylesheet.putCellStyle("processtoReprocess", map);

        map = new HashMap<>();
        map.put(mxConstants.STYLE_STROKECOLOR, SphereUtils.colorToHexString(SphereColors.VALIDATION_TO_REPROCESS));
        map.put(mxConstants.STYLE_STROKEWIDTH,processBorderWidth);
        stylesheet.putCellStyle("processReprocessed", map);

        map = new HashMap<>();
        map.put(mxConstants.STYLE_STROKECOLOR, SphereUtils.colorToHexString(SphereColors.VALIDATION_REJECTED));
        map.put(mxConstants.STYLE_STROKEWIDTH,processBorderWidth);
        stylesheet.putCellStyle("processRejected", map);

        //selected edge style
        map = new HashMap<>();
        map.put(mxConstants.STYLE_STROKECOLOR, SphereUtils.colorToHexString(SphereColors.SELECTED_STROKE));
        map.put(mxConstants.STYLE_STROKEWIDTH,strokeSelectedWidth);
        // Both edge styles route side to side with rounded corners and differ only in colour and
        // width.
        map.put(mxConstants.STYLE_EDGE, "sideToSideEdgeStyle");
        map.put(mxConstants.STYLE_ROUNDED, true);
        stylesheet.putCellStyle("edgeSelectedStyle", map);

        map = new HashMap<>();
        map.put(mxConstants.STYLE_STROKECOLOR, SphereUtils.colorToHexString(SphereColors.DEFAULT_STROKE));
        map.put(mxConstants.STYLE_STROKEWIDTH,strokeWidth);
        map.put(mxConstants.STYLE_EDGE, "sideToSideEdgeStyle");
        map.put(mxConstants.STYLE_ROUNDED, true);
        stylesheet.putCellStyle("edgeStyle", map);

    }

    /**
     * Posts the module and version to the workflow endpoint; the recipe vertices are drawn later,
     * in WorkflowGetterWorker.done(), when the response arrives.
     */
    private void drawWorkFlow(String module, String version) {

        WorkflowBean sBean = new WorkflowBean();
        sBean.setName(module);
        sBean.setVersion(version);

        new WorkflowGetterWorker()
                .setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")
                        + "/process/get_workflow")
                .getEntityAs(WorkflowBean.class)
                .doPost(sBean)
                .execute();

        if (mapRecipe != null) {
        }

    }


    /**
     * Inserts a PREPARED copy of a process marked TO_REPROCESS at x 600 and at the original's y.
     * The copy uses only the processPrepared style, so it has no validation border. The parameter
     * list is copied into a new list, while the input and output lists are passed to the copy's
     * setters as they are.
     */
    private void reprocess(mxCell cell) {

        ProcessBean currentProcess = (ProcessBean) cell.getValue();
        Object parent = this.getDefaultParent();
        String styleProcess;

        //prepared again
        styleProcess = "processPrepared";

        ProcessBean preparedBean = new ProcessBean();
        // The id is negated so the copy's cell id cannot collide with the original's; for example,
        // process 42 becomes -42, with graph id "process_-42".
        preparedBean.setId(currentProcess.getId() * -1L);
        preparedBean.setIdProcessParent(currentProcess.getIdProcessParent());
        preparedBean.setIdTopProcessParent(currentProcess.getIdTopProcessParent());
        preparedBean.setPresetId(currentProcess.getPresetId());
        preparedBean.setRecipeId(currentProcess.getRecipeId());
        preparedBean.setRecipeName(currentProcess.getRecipeName());
        preparedBean.setRawDataInputs(currentProcess.getRawDataInputs());
        preparedBean.setReducedDataInputs(currentProcess.getReducedDataInputs());
        preparedBean.setReducedDataOutputs(currentProcess.getReducedDataOutputs());

        preparedBean.setExecutionStatus(ExecutionStatut.PREPARED.getEnumString());
        preparedBean.setValidationStatus(ValidationStatus.TO_REPROCESS.getEnumString());

        preparedBean.setParameters(new ArrayList<>(currentProcess.getParameters()));
        preparedBean.setStep(currentProcess.getStep());

        mxCell processCell = (mxCell) this.insertVertex(parent, getGraphIdProcess(preparedBean), preparedBean
                , xOffSetProcess + 300, cell.getGeometry().getY(), 200, 30 ,styleProcess);

    }


    /**
     * Selects every cell and removes the selection, which clears the graph. It then resets the
     * vertical position and requests the batch as ProcessBean.Batch from "<server
     * url>/process/get_batch/<id>"; drawing happens in BatchProcessListWorker.done().
     */
    public void getBatchToDraw(Long idBatch) {
        // clear data before redraw
        super.selectAll();
        super.removeCells();


        currentCoordY = new Double(50);

        new BatchProcessListWorker()
                .setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")
                        + "/process/get_batch/" + idBatch.toString())
                        .getEntityAs(ProcessBean.Batch.class)
                        .execute();

    }

    /**
     * Draws all processes inside one model update, so listeners see a single change. For each
     * process the order matters: input cells are created before the process and its input edges,
     * and outputs come after the process so they sit below it. Because an output cell has the same
     * id as the file's later use as input, drawReducedInput finds it and moves it into the next
     * process's group.
     */
    private void drawBatch (List<ProcessBean> lstProcess) {
         Object parent = this.getDefaultParent();
         this.getModel().beginUpdate();

         try {
             //clear data before redraw
             super.removeCells();

             //draw the Processes
             for (ProcessBean bean : lstProcess) {
                 try {
                     // The status conversion can throw InvalidStringException; the catch below
                     // then skips only this process, and the loop carries on with the next one.
                     if (ValidationStatus.convert(bean.getValidationStatus()).equals (ValidationStatus.REPROCESSED)) {
                         continue; //don't show if it was reprocessed
                     }

                     //draw raw inputs:
                     drawRawInput(bean);

                     //draw reduced inputs
                     drawReducedInput(bean);

                     //Define the correct style:
                     String styleProcess = defineStyle(bean);
                     //- draw the process
                     mxCell processCell = (mxCell) this.insertVertex(parent, getGraphIdProcess(bean), bean
                             , xOffSetProcess, currentCoordY, 200, 30 ,styleProcess);

                     //- increment the y
                     currentCoordY += 50;

                     //draw inputs edge:
                     for (ProcessBean.DataFile input : bean.getRawDataInputs()) {
                         drawEdge(input, processCell, FileDirection.INPUT);
                     }
                     for (ProcessBean.DataFile input : bean.getReducedDataInputs()) {
                         drawEdge(input, processCell, FileDirection.INPUT);
                     }

                     //draw output:
                     drawOutput(bean);

                     //draw edge:
                     for (ProcessBean.DataFile output : bean.getReducedDataOutputs()) {
                         drawEdge(output, processCell, FileDirection.OUTPUT);
                     }


                 } catch (InvalidStringException e) {
                     e.printStackTrace();
                 }

             }
             //collapse the raw cells
             List<Object> lstCellRaw = new ArrayList<>();
             // Raw-data groups are the cells whose ids end in "raw", as built in drawRawInput.
             // They are folded without recursing into children, and a partition layout then
             // repositions the top-level cells within the same update.
             for (Object cell : ((mxGraphModel)getModel()).getCells().values()) {
                 if ((cell instanceof mxCell) && (((mxCell) cell).getId().endsWith("raw"))) {
                     lstCellRaw.add(cell);
                 }
             }
             foldCells(true, false, lstCellRaw.toArray());
             new mxPartitionLayout(this).execute(this.getDefaultParent());
         }
         finally {
             this.getModel().endUpdate();
         }

    }

    /**
     * Creates one 220 by 100 swimlane group per process that has raw inputs, with an id such as
     * "7raw", at x 50 and the current y. Only files that have no cell yet are added. They go at y
     * 10 + paddingY * 40 starting from paddingY 1, so at 50, 90 and 130, and the group may end up
     * empty. This method neither resizes the group nor moves currentCoordY.
     */
    private void drawRawInput(ProcessBean bean){
        Object parent = this.getDefaultParent();

        int paddingY = 1;
        //Inputs:
        //draw data as raw data in first column 1 by process (group)
        //Insert vertex if and only if raw data doesn't already exist.
        if (bean.getRawDataInputs().size() > 0) {
            mxCell rawCell = (mxCell) this.insertVertex(parent, bean.getId() + "raw", "Raw Data", 50
                    , currentCoordY, 220, 100, dataGroupStyle);

            for (ProcessBean.DataFile input : bean.getRawDataInputs()) {
                if (((mxGraphModel)this.getModel()).getCell(getIdFile(input)) == null) {
                    this.insertVertex(rawCell, getIdFile(input), input
                            , 10, 10 + paddingY*40, 200, 30, defaultStyle);
                    paddingY++;
                }
            }
        }

    }

    /**
     * Places a process's reduced inputs in a "Reduced Data" swimlane at x 300. The group is
     * created lazily, only when a file needs a place in it. Files without a cell are created
     * inside the group, and files lying directly under the default parent, such as earlier
     * outputs, are moved into it. Files already inside another group stay where they are.
     */
    private void drawReducedInput(ProcessBean bean){

        Object parent = this.getDefaultParent();
        int paddingY;
        mxCell groupReducedCell = null;
        mxCell reducedDataCell;

        if (bean.getReducedDataInputs().size() > 0) {

            for (ProcessBean.DataFile input : bean.getReducedDataInputs()) {
                reducedDataCell = (mxCell) ((mxGraphModel)this.getModel()).getCell(getIdFile(input));
                if(reducedDataCell == null) {
                    //-if the cell doesn't exist => create group cell + cell
                    if (groupReducedCell == null) {
                        groupReducedCell = (mxCell) this.insertVertex(parent, getReducedGroupId(bean), "Reduced Data"
                                , 300, currentCoordY, 220, 10 + bean.getReducedDataInputs().size() * 60, dataGroupStyle);
                    }
                    // Each child goes 40 pixels below the previous one: with no children it lands
                    // at y 50, with one child at y 90.
                    paddingY = groupReducedCell.getChildCount();
                    this.insertVertex(groupReducedCell, getIdFile(input), input
                            , 10, 50 + paddingY * 40, 200, 30 , defaultStyle);


                } else {
                    //- if it exists directly under the default parent => move it into the group cell
                    if (reducedDataCell.getParent().equals(parent)) {
                        if (groupReducedCell == null) {
                            groupReducedCell = (mxCell) this.insertVertex(parent, getReducedGroupId(bean), "Reduced Data"
                                    , 300, currentCoordY, 220, 10 + bean.getReducedDataInputs().size() * 60, dataGroupStyle);
                        }
                        paddingY = groupReducedCell.getChildCount();
                        // mxCell.insert detaches the cell from the default parent and appends it
                        // to the group; its geometry is then reset to group-relative coordinates.
                        groupReducedCell.insert(reducedDataCell);
                        reducedDataCell.getGeometry().setX(10);
                        reducedDataCell.getGeometry().setY(50 + paddingY * 40);
                    }

                }

            }

            //update coordinate position after inserting all the reduced cell
            if (groupReducedCell != null) {
                // The group is resized to its real child count. For example, with 2 children the
                // height is 10 + 3 * 40 = 130, and currentCoordY then moves down by 150.
                groupReducedCell.getGeometry().setHeight(10 + (groupReducedCell.getChildCount() + 1) * 40);
                currentCoordY += Double.valueOf(groupReducedCell.getGeometry().getHeight()) + 20;
            }
        }

    }

    /**
     * Stacks each output file below the process at x 300, moving y down by 50 per file (30 of
     * height plus 20 of gap). The cell id comes from getIdFile, so a later process that takes this
     * file as input finds the cell.
     */
    private void drawOutput(ProcessBean bean) {
        Object parent = this.getDefaultParent();

        mxCell outputCell;
        for (ProcessBean.DataFile output : bean.getReducedDataOutputs()) {
            outputCell = (mxCell) this.insertVertex(parent, getIdFile(output), output, xOffSetProcess
                    , currentCoordY, 200, 30);
            currentCoordY += Double.valueOf(outputCell.getGeometry().getHeight()) + 20;
            outputCell.setStyle(defaultStyle);
        }

    }

    /**
     * Connects a file cell to a process cell and does nothing if the file has no cell. INPUT edges
     * go from file to process and OUTPUT edges from process to file. Each edge is inserted into
     * the file cell's parent and gets an id such as "i12_7" or "o12_7", which is then used to
     * fetch it back.
     */
    private void drawEdge(ProcessBean.DataFile file, mxCell processCell, FileDirection direction) {

        mxCell fileCell = (mxCell) ((mxGraphModel)this.getModel()).getCell(getIdFile(file));

        //create and draw edges
        mxCell edge = null;
        if (fileCell != null) {
            switch(direction) {
                case INPUT: {
                    insertEdge(fileCell.getParent(), getInputEdgeId((ProcessBean) processCell.getValue(), file)
                            , null, fileCell, processCell, edgeStyle);
                    edge = (mxCell) ((mxGraphModel)this.getModel()).getCell(getInputEdgeId((ProcessBean) processCell.getValue(), file));
                    break;
                }

                case OUTPUT: {
                    insertEdge(fileCell.getParent(), getoutputEdgeId((ProcessBean) processCell.getValue(), file)
                            , null, processCell, fileCell, edgeStyle);
                    edge = (mxCell) ((mxGraphModel)this.getModel()).getCell(getoutputEdgeId((ProcessBean) processCell.getValue(), file));
                    break;
                }

            }

            //define edge coordinate
            //Don't edit the coordinate of edge for individual raw input => this is gonna be collapsed anyway.
            if (!fileCell.getParent().getId().endsWith("raw")) {
                double ptCtrlY = 0;
                // A top-level file uses its own y. For example, a file at y 150 and a process at y
                // 100 give a bend at y 125.
                if (!fileCell.getGeometry().isRelative() && fileCell.getParent() == getDefaultParent()) {
                    ptCtrlY = (fileCell.getGeometry().getY() + processCell.getGeometry().getY()) / 2;
                } else {
                    // For relative geometry or a file inside a group the parent group's y is added
                    // to the file's y before averaging.
                    ptCtrlY = (fileCell.getParent().getGeometry().getY() + fileCell.getGeometry().getY() + processCell.getGeometry().getY()) / 2 ;
                }

                List<mxPoint> lstPtControl = new ArrayList<>();
                // A single bend point at the direction's column routes input edges through x 200
                // and output edges through x 600.
                lstPtControl.add(new mxPoint(direction.getCoordX(), ptCtrlY));
                edge.getGeometry().setPoints(lstPtControl);
            }
        }

    }

    /**
     * Builds a process's style string from two statuses. The execution status picks the fill
     * style, and any status not listed keeps the plain "defaultVertex" base. The validation status
     * then appends a border style. For example, FINISHED with TO_VALIDATE gives
     * "defaultVertex;sphereDefault;processFinished;processToValid". If a conversion throws, the
     * string built so far is returned.
     */
    private String defineStyle(ProcessBean bean) {
        String styleProcess = style;

        try {
            //Different cases:
            //-different Executions status:
            switch (ExecutionStatut.convert(bean.getExecutionStatus())) {
                case FINISHED : {
                    styleProcess = processFinishedStyle;
                    break;
                }
                case WAITING_VALIDATION : {
                    styleProcess = processWaitingValidationStyle;
                    break;
                }
                case ERROR : {
                    styleProcess = processErrorStyle;
                    break;
                }
                case WAITING_PARENT : {
                    styleProcess = processWaitingParentStyle;
                    break;
                }
            }

            //-different validation status:
            switch (ValidationStatus.convert(bean.getValidationStatus())) {
                case TO_VALIDATE: {
                    styleProcess +=  ";processToValid";
                    break;
                }
                case NO_NEED: {
                    styleProcess +=  ";processNoNeedValidation";
                    break;
                }

                case TO_REPROCESS: {
                    styleProcess += ";processtoReprocess";
                    break;
                }
                case REPROCESSED: {
                    styleProcess += ";processReprocessed";
                    break;
                }
                case REJECTED:
                case CALIBRATION_REJECTED: {
                    styleProcess += ";processRejected";
                    break;
                }

            }
        } catch (InvalidStringException e) {
            e.printStackTrace();
        }

        return styleProcess;
    }

    /**
     * These builders are the only source of cell ids, so drawing code and lookups agree. For
     * example, file 12 gets "file_12" and process 7 gets "process_7".
     */
    public static String getIdFile(ProcessBean.DataFile file) {
        return "file_" + file.getId();
    }

    public static String getGraphIdProcess(ProcessBean process) {
        return getGraphIdProcess(process.getId());
    }

    /**
     * Used directly by prepareReprocess, which only has the process id.
     */
    public static String getGraphIdProcess(Long processId) {
        return "process_" + processId;
    }

    /**
     * Group id for a process's reduced inputs, for example "reduced_7"; each process gets at most
     * one such group.
     */
    public static String getReducedGroupId(ProcessBean process) {
        return  "reduced_" + process.getId();
    }

    /**
     * Input edge ids put the file first: file 12 into process 7 gives "i12_7"; output edges use
     * the "o" prefix in the same form.
     */
    public static String getInputEdgeId(ProcessBean process, ProcessBean.DataFile file) {
        return "i" + file.getId() + "_" + process.getId();
    }

    public static String getoutputEdgeId(ProcessBean process, ProcessBean.DataFile file) {
        return "o" + file.getId() + "_" + process.getId();
    }

    /*ASYNC CLASSES */

    class WorkflowDetailWorker extends SphereWorker<WorkflowBean, SimpleBean> {

        @Override
        public void done() {
            if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                for (SimpleBean r : (List<SimpleBean>) (List<?>) responses) {
                    r.getRow();
                }

                mapRecipe = new HashMap<>();

                getModel().beginUpdate();
                try {
                } finally {
                    // Updates and refreshes the display
                    getModel().endUpdate();
                }

            } else {
                log.debug(clientResponse.getStatusInfo().getStatusCode() + ": " + clientResponse.getStatusInfo());
                log.debug(errorResponse);
            }
        }

    }


    class WorkflowGetterWorker extends SphereWorker<WorkflowBean, WorkflowBean> {

        /**
         * Lays the recipes out in one row at y 20, keyed by recipe id. Box x is step * 20 + 200 *
         * (step - 1), so step 1 starts at 20, step 2 at 240 and step 3 at 460, leaving a 20-pixel
         * gap between 200-wide boxes.
         */
        @Override
        public void done() {
            if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                double initialSpace = 20;
                double factor = 20;
                double sizeItem = 200;
                mapRecipe = new HashMap<>();
                Object parent = SphereGraph.this.getDefaultParent();

                SphereGraph.this.getModel().beginUpdate();
                try {
                    for (WorkflowBean.WorkflowRecipe recipe : response.getWorkflowRecipes()) {
                        SphereGraph.this.insertVertex(parent, recipe.getId().toString()
                                , recipe.getStep().toString() + " - " + recipe.getRecipeName()
                                , recipe.getStep() * factor + sizeItem * (recipe.getStep() - 1), initialSpace, sizeItem, 30);

                        // Every drawn recipe is also recorded by id, replacing any map left from
                        // an earlier response.
                        mapRecipe.put(recipe.getId(), recipe);
                    }

                } finally {
                    // Updates and refreshes the display
                    SphereGraph.this.getModel().endUpdate();
                }

            } else {
                log.debug(clientResponse.getStatusInfo().getStatusCode() + ": " + clientResponse.getStatusInfo());
                log.debug(errorResponse);
            }
        }

    }



    class BatchProcessListWorker extends SphereWorker<Void, ProcessBean.Batch> {

        /**
         * On an OK status the batch's process list is drawn; otherwise the status and error body
         * are only logged, and the graph stays as getBatchToDraw cleared it.
         */
        @Override
        public void done() {
            if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                drawBatch(response.getLstProcess());
            } else {
                log.debug(clientResponse.getStatusInfo().getStatusCode() + ": " + clientResponse.getStatusInfo());
                log.debug(errorResponse);
            }
        }

    }

    /*Getters and Setters */

    /**
     * @return the myComponent
     */
    public mxGraphComponent getMyComponent() {
        return myComponent;
    }

    /**
     * @param myComponent the myComponent to set
     */
    public void setMyComponent(mxGraphComponent myComponent) {
        // Must be set before highLightEdge is called, because that method refreshes this
        // component.
        this.myComponent = myComponent;
    }

    /**
     * @return the selectedCell
     */
    public mxCell getSelectedCell() {
        return selectedCell;
    }

    /**
     * @param selectedCell the selectedCell to set
     */
    public void setSelectedCell(mxCell selectedCell) {
        // Only stores the vertex; its edge styles are not changed until the next highLightEdge
        // call resets them.
        this.selectedCell = selectedCell;
    }
}
