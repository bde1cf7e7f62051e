/*
 * Swing panel that lists ESOREx recipes from the server and shows the details of one recipe on
 * demand. The constructor builds a desktop pane holding a read-only, sortable table, starts the
 * busy icon, and requests the list asynchronously. When that request succeeds, displayRecipesList
 * creates the columns and adds rows. Double-clicking a row passes its recipe and pipeline names to
 * displayRecipeAction, which requests that recipe's details. On success, displayRecipe opens a new
 * internal frame of collapsible task panes: details, description, one sub-table per non-null
 * parameter list, and the raw man page.
 */
package fr.torsator.ipag.sphere.client.ui;

import com.sun.jersey.api.client.ClientResponse;

import fr.jmmc.jmcs.gui.component.StatusBar;
import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.api.SphereLogger;
import fr.torsator.ipag.sphere.client.util.TableFactory;
import fr.torsator.ipag.sphere.client.util.TaskPaneFactory;
import fr.torsator.ipag.sphere.client.worker.ProcessWorker;
import fr.torsator.ipag.sphere.client.worker.SphereWorker;
import fr.torsator.ipag.sphere.common.util.SphereStringUtils;
import fr.torsator.ipag.sphere.object.RecipeBean;
import fr.torsator.ipag.sphere.object.RecipesBean;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.logging.Log;
import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.JXTaskPaneContainer;
import org.jdesktop.swingx.VerticalLayout;

/**
 * Display ESOREx recipes panel
 */
@SuppressWarnings("serial")
public class RecipesPanel extends SpherePanel {

    /**
     * Developer log. It receives the status and error body whenever a request does not return OK.
     */
    private static Log log = SphereLogger.getInstance().getLogDev();

    /**
     * Has no columns until the recipe list arrives. The double-click handler relies on this to
     * ignore clicks before loading.
     */
    private JTable tableRecipes;

    public RecipesPanel() {
        super();
        // Started here and stopped in the list worker's done(), whether or not the request
        // succeeds.
        startIconWorker(SphereApp.getIcon("table"));

        setLayout(new BorderLayout(0, 0));

        // Must exist before any internal frame is added. displayRecipe also relies on it for every
        // detail frame.
        desktopPane = new SphereDesktopPane();
        add(desktopPane, BorderLayout.CENTER);

        JInternalFrame internalFrameRecipes = desktopPane.addInternalFrame("ESOrex Recipes");
        internalFrameRecipes.setClosable(false);
        internalFrameRecipes.setBounds(6, 6, 800, 600);
        internalFrameRecipes.setFrameIcon(SphereApp.getIcon("table"));

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
        internalFrameRecipes.getContentPane().add(scrollPane, BorderLayout.CENTER);

        tableRecipes = new JTable();
        tableRecipes.setRowSelectionAllowed(false); // disable selection
        tableRecipes.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Acts only on a double-click, after the columns exist (the list is loaded), and
                // while a row is selected.
                if (2 == e.getClickCount() && tableRecipes.getColumnCount() > 0 && tableRecipes.getSelectedRow() >= 0) {
                    // Columns are looked up by identifier rather than fixed position.
                    // JTable.getValueAt takes view coordinates, so rows re-sorted by the user and
                    // moved columns still give the right cell.
                    int recipeColumnIndex = tableRecipes.getColumnModel().getColumnIndex("Recipe");
                    int pipelineColumnIndex = tableRecipes.getColumnModel().getColumnIndex("Pipeline");
                    displayRecipeAction(
                            (String) tableRecipes.getValueAt(tableRecipes.getSelectedRow(), recipeColumnIndex),
                            (String) tableRecipes.getValueAt(tableRecipes.getSelectedRow(), pipelineColumnIndex),
                            e);
                }
            }});
        // Overrides isCellEditable so double-clicks open details instead of starting a cell edit.
        tableRecipes.setModel(new DefaultTableModel() {
            @Override
            public boolean isCellEditable(int iRowIndex, int iColumnIndex) {
                return false; // all cells false
            }
        });
        tableRecipes.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tableRecipes.setFillsViewportHeight(true);
        // Sorting changes only the view order. The model keeps the order in which
        // displayRecipesList appended rows.
        tableRecipes.setAutoCreateRowSorter(true);
        scrollPane.setViewportView(tableRecipes);

        // Retrieve recipes from the API
        this.getRecipes();
    }

    /**
     * Display recipes list
     * @param recipesBean
     */
    public void displayRecipesList(RecipesBean recipesBean) {
        // Setting the identifiers creates the three columns. Rows are appended after whatever the
        // model already holds.
        DefaultTableModel model = (DefaultTableModel) tableRecipes.getModel();
        model.setColumnIdentifiers(new String[]{"Recipe", "Pipeline", "Description"});
        // Width limits can only be set after setColumnIdentifiers, because getColumn looks columns
        // up by these identifiers. Description has no limits and takes the remaining width.
        tableRecipes.getColumn("Recipe").setMaxWidth(500);
        tableRecipes.getColumn("Recipe").setMinWidth(100);
        tableRecipes.getColumn("Recipe").setPreferredWidth(250);
        tableRecipes.getColumn("Pipeline").setMaxWidth(500);
        tableRecipes.getColumn("Pipeline").setMinWidth(0);
        tableRecipes.getColumn("Pipeline").setPreferredWidth(100);

        // add data in the model
        for (RecipesBean.Recipe r : recipesBean.getRecipes()) {
            // One row per recipe, in the bean's list order.
            model.addRow(new String[]{ r.getName(), r.getPipeline(), r.getDescription() });
        }
    }

    /**
     * Fetch recipes list from API
     */
    private void getRecipes() {
        class LocalProcessWorker extends ProcessWorker {
            public void done() {
                stopIconWorker();
                if ( this.clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode() ) {
                    StatusBar.show("server not ok : " + this.clientResponse.getStatusInfo());
                    String message = this.clientResponse.getEntity(String.class);
                    StatusBar.show(message);
                    return;
                }
                StatusBar.show("Received recipes list");
                if (this.outputObjects.size() > 0 && outputObjects.get(0) instanceof RecipesBean) {
                    displayRecipesList((RecipesBean) this.outputObjects.get(0));
                }
            }
        }

        // Shown before the request starts. The worker's done() replaces it on success.
        StatusBar.show("Getting ESOrex recipes");
        // On an OK status, response holds the body read as RecipesBean (as requested by
        // getEntityAs), and the table is filled. Otherwise, only the status and error body are
        // logged, and the table stays without columns.
        class RecipesListWorker extends SphereWorker<Void, RecipesBean> {
            public void done() {
                stopIconWorker();
                if (this.clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode() ) {
                    StatusBar.show("Received recipes list");
                    displayRecipesList(this.response);
                } else {
                    log.debug(this.clientResponse.getStatusInfo().getStatusCode() + ": " + this.clientResponse.getStatusInfo());
                    log.debug(this.errorResponse);
                }
            }
        }
        RecipesListWorker workerRecipes = new RecipesListWorker();
        // Request URL is the "sphere.server.url.actual" preference followed by
        // "/process/esorex/recipes_db".
        workerRecipes
            .setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")+"/process/esorex/recipes_db")
            .getEntityAs(RecipesBean.class)
            .execute();
    }

    /**
     * Display a recipe details into new JTaskPane
     * @param recipeBean
     */
    public void displayRecipe(RecipeBean recipeBean) {

        // Each call opens a new frame. Its size is the panel size minus 200, but never below
        // 600x400. A 1000x700 panel gives 800x500; a 700x500 panel gives 600x400.
        JInternalFrame internalFrameRecipe = desktopPane.addInternalFrame(
                "Recipe detail " + recipeBean.getName(),
                SphereApp.getIcon("page_white_text"),
                Math.max(600, getWidth() - 200),
                Math.max(400, getHeight() - 200),
                true);

        JScrollPane taskPaneContainerScroll = new JScrollPane();
        taskPaneContainerScroll.setBorder(null);

        JXTaskPaneContainer taskPaneContainer = new JXTaskPaneContainer();
        taskPaneContainer.setBorder(new EmptyBorder(2, 2, 0, 2));
        ((VerticalLayout)taskPaneContainer.getLayout()).setGap(2);
        taskPaneContainerScroll.setViewportView(taskPaneContainer);

        internalFrameRecipe.getContentPane().add(taskPaneContainerScroll, BorderLayout.CENTER);

        // Details
        JXTaskPane taskPaneDet = new TaskPaneFactory()
            .title("Details")
            .icon(SphereApp.getIcon("information"))
            .collapsed(false)
            .labelWidth(120)
            .skipEmpty(true)
            .add("Name", recipeBean.getName() + " -- " + recipeBean.getShortDescription())
            .add("Synopsis", recipeBean.getSynopsis())
            .add("Version", recipeBean.getVersion())
            .createTaskPane();
        // Scrolling to the origin keeps the top of this pane in view once it is added.
        taskPaneDet.scrollRectToVisible(new Rectangle(0, 0, 0, 0));
        taskPaneContainer.add(taskPaneDet);

        // Description
        JXTaskPane taskPaneDesc = new TaskPaneFactory()
                .title("Description")
                .icon(SphereApp.getIcon("page_white_text"))
                .collapsed()
                .labelWidth(120)
                .skipEmpty(true)
                .add("Author", recipeBean.getFullAuthor().get("name") +
                        (
                            SphereStringUtils.hasText(recipeBean.getFullAuthor().get("email")) ? " <"+recipeBean.getFullAuthor().get("email")+">" :
                            ""
                        )
                )
                .add("Description", recipeBean.getDescription())
                .add("License", recipeBean.getLicense())
                .createTaskPane();
        // The Author row above shows the name, followed by the email in angle brackets only when
        // the email has text.
        taskPaneDesc.scrollRectToVisible(new Rectangle(0, 0, 0, 0));
        taskPaneContainer.add(taskPaneDesc);

        // Parameters
        TaskPaneFactory taskPaneParamFactory = new TaskPaneFactory()
                .title("Parameters")
                .icon(SphereApp.getIcon("table"))
                .collapsed();

        // Insertion order fixes the order of the sub-tables in the Parameters pane.
        LinkedHashMap<String, Object> recipeBeanMap = new LinkedHashMap<String, Object>();
        recipeBeanMap.put("Input Frames", recipeBean.getInputFrames());
        recipeBeanMap.put("Input Keywords", recipeBean.getInputKeywords());
        recipeBeanMap.put("Product Frames", recipeBean.getProductFrames());
        recipeBeanMap.put("Extra Product Frames", recipeBean.getExtraProductFrames());
        recipeBeanMap.put("Product Keywords", recipeBean.getProductKeywords());
        recipeBeanMap.put("Options", recipeBean.getOptions());

        for (Map.Entry<String, Object> recipeBeanEntry: recipeBeanMap.entrySet()) {
            // A null list gets no section at all. An empty list still gets a section, with a plain
            // JTable and no resize listener.
            if ( null == recipeBeanEntry.getValue() ) {
                continue;
            }
            // Unchecked cast: each getter placed in the map must return a List, or this throws
            // ClassCastException.
            List<Object> entryList = (List<Object>) recipeBeanEntry.getValue();
            JScrollPane tableParamScroll = new JScrollPane();
            JTable tableParam = new JTable();
            DefaultTableModel model = null;

            Boolean needResizeListener = false;
            if ( entryList.size() > 0 ) {
                // The first element's type selects the column layout. Every element is then cast
                // to that same type.
                Object item = ((List) recipeBeanEntry.getValue()).get(0);

                if (item instanceof RecipeBean.InputFrame) {
                    tableParam = new TableFactory()
                            .column("Tag", null, "-50,200", "top")
                            .column("Optional", null, "=60", "top")
                            .column("Min", null, "=50", "top")
                            .column("Max", null, "=50", "top")
                            .column("Description", null, "-0,500", "textarea")
                            .initScrollTable(tableParamScroll)
                            .createTable();
                    // Set only when a typed table was built. It is later passed to addScrollTable.
                    needResizeListener = true;
                    model = (DefaultTableModel) tableParam.getModel();

                    for (int i = 0 ; i < entryList.size(); i++) {
                        RecipeBean.InputFrame inputFrame = (RecipeBean.InputFrame)entryList.get(i);
                        // Optional is derived from Min: min 0 gives "true", any other value gives
                        // "false". A max of -1 shows "Any", so min 1 and max -1 gives "false",
                        // "1", "Any". A null min shows as "null".
                        model.addRow(new String[]{
                                inputFrame.getTag(),
                                (Integer.valueOf(0).equals(inputFrame.getMin())) ? "true" : "false",
                                "" + inputFrame.getMin(),
                                Integer.valueOf(-1).equals(inputFrame.getMax()) ? "Any" : "" + inputFrame.getMax(),
                                inputFrame.getDescription()
                        });
                    }

                } else if (item instanceof RecipeBean.InputKeyword) {
                    tableParam = new TableFactory()
                            .column("Keyword", null, "-100,200", "top")
                            .column("Type", null, "=50", "top")
                            .column("Optional", null, "=60", "top")
                            .column("Description", null, "-0,500", "textarea")
                            .initScrollTable(tableParamScroll)
                            .createTable();
                    needResizeListener = true;
                    model = (DefaultTableModel) tableParam.getModel();
                    for (int i = 0 ; i < entryList.size(); i++) {
                        RecipeBean.InputKeyword inputKeyword = (RecipeBean.InputKeyword)entryList.get(i);
                        model.addRow(new String[]{
                                inputKeyword.getKeyword(),
                                inputKeyword.getType(),
                                "" + inputKeyword.isOptional(),
                                inputKeyword.getDescription()
                        });
                    }

                } else if (item instanceof RecipeBean.ProductFrame) {
                    tableParam = new TableFactory()
                            .column("Tag", null, "-100,200", "top")
                            .column("Format", null, "-80,+200", "top")
                            .column("Description", null, "-0,500", "textarea")
                            .initScrollTable(tableParamScroll)
                            .createTable();
                    needResizeListener = true;
                    model = (DefaultTableModel) tableParam.getModel();

                    for (int i = 0 ; i < entryList.size(); i++) {
                        RecipeBean.ProductFrame productFrame = (RecipeBean.ProductFrame)entryList.get(i);
                        model.addRow(new String[]{
                                productFrame.getTag(),
                                productFrame.getFormat(),
                                productFrame.getDescription()
                        });
                    }

                } else if (item instanceof RecipeBean.ExtraProductFrame) {
                    // Same layout as product frames, applied to the extra product frames list.
                    tableParam = new TableFactory()
                            .column("Tag", null, "-100,200", "top")
                            .column("Format", null, "-80,+200", "top")
                            .column("Description", null, "-0,500", "textarea")
                            .initScrollTable(tableParamScroll)
                            .createTable();
                    needResizeListener = true;
                    model = (DefaultTableModel) tableParam.getModel();

                    for (int i = 0 ; i < entryList.size(); i++) {
                        RecipeBean.ExtraProductFrame extraProductFrame = (RecipeBean.ExtraProductFrame)entryList.get(i);
                        model.addRow(new String[]{
                                extraProductFrame.getTag(),
                                extraProductFrame.getFormat(),
                                extraProductFrame.getDescription()
                        });
                    }

                } else if (item instanceof RecipeBean.ProductKeyword) {
                    tableParam = new TableFactory()
                            .column("Keyword", null, "-100,200", "top")
                            .column("Frame", null, "-80,+200,150", "top")
                            .column("Type", null, "-80,+200", "top")
                            .column("Description", null, "-0,500", "textarea")
                            .initScrollTable(tableParamScroll)
                            .createTable();
                    needResizeListener = true;
                    model = (DefaultTableModel) tableParam.getModel();

                    for (int i = 0 ; i < entryList.size(); i++) {
                        RecipeBean.ProductKeyword productKeyword = (RecipeBean.ProductKeyword)entryList.get(i);
                        model.addRow(new String[]{
                                productKeyword.getKeyword(),
                                productKeyword.getFrame(),
                                productKeyword.getType(),
                                productKeyword.getDescription()
                        });
                    }

                } else if (item instanceof RecipeBean.Option) {
                    tableParam = new TableFactory()
                            .column("Name", null, "-100,200", "top")
                            .column("Type", null, "-50,+150,75", "top")
                            .column("Default value", null, "-100,200", "top")
                            .column("Description", null, "-0,400", "textarea")
                            .initScrollTable(tableParamScroll)
                            .createTable();
                    needResizeListener = true;
                    model = (DefaultTableModel) tableParam.getModel();

                    for (Object entryListItem: entryList) {
                        RecipeBean.Option option = (RecipeBean.Option)entryListItem;
                        // The suffix is removed only when the whole name matches. For example,
                        // "a.b.3.exec.infile" becomes "a.b". Names without that ending are kept
                        // unchanged.
                        String optionName = option.getName();
                        // strip the numbered exec suffix from option names
                        Matcher optionNameMatcher = Pattern.compile("^(.*)\\.\\d+\\.exec\\.(infile|outfilename)$")
                                .matcher(optionName);
                        if ( optionNameMatcher.matches() ) {
                            optionName = optionNameMatcher.group(1);
                        }
                        model.addRow(new String[]{
                                optionName,
                                option.getType(),
                                option.getDefaultValue(),
                                option.getDescription()
                        });
                    }

                }
            }

            // Height is 22 plus the larger of the table's minimum height and its current height.
            // For example, a minimum of 80 and a current height of 0 give 102.
            int tHeight = 22 + Math.max(
                    (int)tableParam.getMinimumSize().getHeight(),
                    tableParam.getHeight()
            );

            tableParamScroll.setAlignmentY(TOP_ALIGNMENT);
            // Minimum, preferred and maximum heights are the same, so the scroll pane keeps this
            // fixed height. The width stays free: minimum 0, maximum unbounded.
            tableParamScroll.setMinimumSize(new Dimension(0, tHeight));
            tableParamScroll.setMaximumSize(new Dimension(Integer.MAX_VALUE, tHeight));
            tableParamScroll.setPreferredSize(new Dimension(0, tHeight));
            // Each entry becomes a titled sub-table under the map key, such as "Input Frames".
            taskPaneParamFactory.addScrollTable(
                recipeBeanEntry.getKey(),
                tableParamScroll,
                needResizeListener
            );
        }

        // Built only after the loop, so it contains every non-null parameter list.
        JXTaskPane taskPaneParam = taskPaneParamFactory.createTaskPane();
        taskPaneParam.scrollRectToVisible(new Rectangle(0, 0, 0, 0));
        taskPaneContainer.add(taskPaneParam);

        // Raw man page
        JXTaskPane taskPaneLog = new TaskPaneFactory()
                .title("Raw man-page")
                .icon(SphereApp.getIcon("application_xp_terminal"))
                .collapsed()
                .addLogTextArea(null, new JTextArea(recipeBean.getManPage()))
                .createTaskPane();
        // The man page is shown in a plain text area.
        taskPaneContainer.add(taskPaneLog);
        taskPaneLog.scrollRectToVisible(new Rectangle(0, 0, 0, 0));


        taskPaneContainer.scrollRectToVisible(new Rectangle(0, 0, 0, 0));

    }

    /**
     * Does nothing for a null or empty recipe name. The pipeline is not checked. Both names are
     * inserted into the URL path exactly as read from the table.
     */
    private void displayRecipeAction(String recipe, String pipeline, MouseEvent e) {
        class LocalProcessWorker extends ProcessWorker {
            private String recipe;
            public LocalProcessWorker(String recipe) {
                super();
                this.recipe = recipe;
            }
            public void done() {
                if ( this.clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode() ) {
                    StatusBar.show("server not ok : " + this.clientResponse.getStatusInfo());
                    String message = this.clientResponse.getEntity(String.class);
                    StatusBar.show(message);
                    return;
                }
                StatusBar.show("Received recipe detail");
                if (this.outputObjects.size() > 0 && outputObjects.get(0) instanceof RecipeBean) {
                    displayRecipe((RecipeBean) this.outputObjects.get(0));
                }

            }
        }

        if ( null == recipe || recipe.isEmpty() ) {
            return;
        }
        // Unlike the list request, this one does not start or stop the busy icon.
        StatusBar.show("Fetching recipe detail");

        // On OK, opens a new detail frame. Double-clicking the same row again opens another frame.
        // Any other status is only logged.
        class RecipeWorker extends SphereWorker<Void, RecipeBean> {
            public void done() {
                if (this.clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode() ) {
                    StatusBar.show("Received recipe detail");
                    displayRecipe(this.response);
                } else {
                    log.debug(this.clientResponse.getStatusInfo().getStatusCode() + ": " + this.clientResponse.getStatusInfo());
                    log.debug(this.errorResponse);
                }
            }
        }
        RecipeWorker recipeWorker = new RecipeWorker();
        // URL form is base + "/process/esorex/detail_db/" + recipe + "/" + pipeline. For example,
        // recipe "r1" and pipeline "p1" end with "/detail_db/r1/p1".
        recipeWorker
            .setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")+"/process/esorex/detail_db/"+recipe+"/"+pipeline)
            .getEntityAs(RecipeBean.class)
            .execute();
    }
}
