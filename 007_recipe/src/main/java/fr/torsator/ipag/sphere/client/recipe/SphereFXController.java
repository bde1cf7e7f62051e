/*
 * Backs a JavaFX form for editing an executable recipe: it fills the form from recipe XML, clears
 * it, attaches tooltips from a resource bundle, and keeps the script combo, the code editor tabs
 * and the script file tree in step. Loading turns XML, from a local file or from a remote recipe
 * marshalled to a string, into a DOM and walks it alongside the scene graph, matching element
 * names to node ids and sending each match to a setter chosen by control type. The three frame
 * tables report added and removed rows through onChanged, which keeps each frame type's related
 * frames current. Script actions arrive as events from the file tree through handle, and folder
 * changes arrive through fileChange; UI work on these paths is queued with Platform.runLater.
 * Saving checks the main script's docopt options against the parameter table, then writes the
 * recipe and every editor tab.
 */
package fr.torsator.ipag.sphere.client.recipe;

import fr.jmmc.jmcs.data.preference.Preferences;
import fr.torsator.ipag.sphere.client.api.FolderListener;
import fr.torsator.ipag.sphere.client.api.LocalSystemFileBrowser;
import fr.torsator.ipag.sphere.client.api.PathBrowser;
import fr.torsator.ipag.sphere.client.api.RemoteFileBrowser;
import fr.torsator.ipag.sphere.client.recipe.action.Actions;
import fr.torsator.ipag.sphere.client.recipe.action.DeleteScriptActionEvent;
import fr.torsator.ipag.sphere.client.recipe.action.NewScriptActionEvent;
import fr.torsator.ipag.sphere.client.recipe.model.AbstractFrame;
import fr.torsator.ipag.sphere.client.recipe.model.ExtraOutputFrame;
import fr.torsator.ipag.sphere.client.recipe.model.FrameType;
import fr.torsator.ipag.sphere.client.recipe.model.Include;
import fr.torsator.ipag.sphere.client.recipe.model.InputFrame;
import fr.torsator.ipag.sphere.client.recipe.model.OutputFrame;
import fr.torsator.ipag.sphere.client.recipe.model.Parameter;
import fr.torsator.ipag.sphere.client.recipe.view.CodeEditor;
import fr.torsator.ipag.sphere.client.recipe.view.CodeEditorTabPane;
import fr.torsator.ipag.sphere.client.recipe.view.DomTableView;
import fr.torsator.ipag.sphere.client.recipe.view.ExtraOutputFrameTableView;
import fr.torsator.ipag.sphere.client.recipe.view.FrameTypeTableView;
import fr.torsator.ipag.sphere.client.recipe.view.IncludeTableView;
import fr.torsator.ipag.sphere.client.recipe.view.InputFrameTableView;
import fr.torsator.ipag.sphere.client.recipe.view.OutputFrameTableView;
import fr.torsator.ipag.sphere.client.recipe.view.ParameterTableView;
import fr.torsator.ipag.sphere.client.recipe.view.ScriptFileTreeView;
import fr.torsator.ipag.sphere.common.process.language.RecipeLanguage;
import fr.torsator.ipag.sphere.common.util.ExecutableRecipeHandler;
import fr.torsator.ipag.sphere.object.ScriptCode;
import fr.torsator.ipag.sphere.object.recipe.ExecutableRecipe;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.Slider;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.Tooltip;
import javafx.scene.input.DragEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.util.Duration;

import javax.swing.JButton;
import javax.xml.bind.JAXBException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang3.StringUtils;
import org.docopt.Docopt;
import org.docopt.Option;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Acts as the FXML controller and as the listener for the language combo, the frame tables' item
 * lists, script events from the tree and folder changes. All of these listeners are registered in
 * initialize, so none of them fire before the FXML fields are injected.
 */
public class SphereFXController implements Initializable, ChangeListener<RecipeLanguage>,
    ListChangeListener<AbstractFrame>, EventHandler, FolderListener
{

  private static final Logger LOG = LoggerFactory.getLogger(SphereFXController.class);

  /** default duration to show tooltip in seconds */
  private static final int DEFAULT_TOOLTIP_DURATION_IN_SECONDS = 5;
  /**
   * Show time for every tooltip built in setHint(Control, String): the
   * recipe.editor.tooltip.duration preference, or 5 seconds when reading it throws.
   */
  private final Duration tooltipDuration;

  /**
   * When true, every TextInputControl under root is made editable after initialize; it is false
   * when the preference is missing or cannot be read.
   */
  private boolean allFieldsEditable;

  @FXML
  private VBox root;
  @FXML
  private TabPane tabPane;
  @FXML
  private Button saveButton;
  /**
   * Swing button supplied through validate(JButton) and kept, so that later validations started
   * from the FX form also update it; it is null until then.
   */
  private JButton outerSaveButton;
  @FXML
  private Button clearButton;
  @FXML
  private Button loadButton;
  @FXML
  private TextField binaryField;
  @FXML
  private ComboBox<RecipeLanguage> languageCombo;
  @FXML
  private ComboBox<Path> scriptField;
  @FXML
  private CodeEditorTabPane codeEditorTabs;
  @FXML
  private ScriptFileTreeView scriptFileTreeView;
  @FXML
  private IncludeTableView includeTableView;
  @FXML
  private TextField includeValueField;
  @FXML
  private TextField includeRegexField;
  @FXML
  private FrameTypeTableView frameTypeTableView;
  @FXML
  private TextField frameTypeNameField;
  @FXML
  private TextField frameTypeDescriptionField;
  @FXML
  private ParameterTableView parameterTableView;
  @FXML
  private TextField parameterNameField;
  @FXML
  private ComboBox parameterOptionalCombo;
  @FXML
  private TextField parameterDefaultValueField;
  @FXML
  private ComboBox parameterTypeCombo;
  @FXML
  private TextField parameterDescriptionField;
  @FXML
  private TextField prefixField;
  @FXML
  private InputFrameTableView inputFrameTableView;
  @FXML
  private TextField inputFrameMinField;
  @FXML
  private TextField inputFrameMaxField;
  @FXML
  private TextField inputFrameTypeField;
  @FXML
  private TextField inputFrameFilenameParameterField;
  @FXML
  private TextField inputFrameDescriptionField;
  @FXML
  private OutputFrameTableView outputFrameTableView;
  @FXML
  private TextField outputFrameTypeField;
  @FXML
  private TextField outputFrameDefaultNameField;
  @FXML
  private TextField outputFrameFilenameParameterField;
  @FXML
  private TextField outputFrameDescriptionField;
  @FXML
  private TextField outputFrameFormatField;
  @FXML
  private ExtraOutputFrameTableView extraOutputFrameTableView;
  @FXML
  private TextField extraOutputFrameTypeField;
  @FXML
  private TextField extraOutputFrameDescriptionField;
  @FXML
  private TextField extraOutputFrameFormatField;
  /**
   * Set by the input and mouse handlers and cleared only after a recipe file has been written
   * successfully.
   */
  private boolean isModified = true;
  /**
   * Becomes true at the first validation; from then on each input event revalidates, so the save
   * buttons follow the current form.
   */
  private boolean isSavePerformed = false;
  /**
   * Each chooser starts in the folder, and with the file name, last picked through it.
   */
  final FileChooser loadFileChooser;
  final FileChooser saveFileChooser;
  /**
   * Main script taken from the recipe's scriptField element or from setMainScript. validateCode
   * reads its docopt usage from this script, and updateScriptField falls back to it when the tree
   * has no main script.
   */
  private Path mainScriptPath;

  /**
   * Reads both preferences at construction. Any exception from either lookup falls back to a
   * default instead of failing. The FXML fields are still null at this point.
   */
  public SphereFXController(Preferences prefs)
  {

    int tooltipDurationInSeconds = DEFAULT_TOOLTIP_DURATION_IN_SECONDS;
    try
    {
      tooltipDurationInSeconds = prefs.getPreferenceAsInt("recipe.editor.tooltip.duration");
    } catch (Exception e)
    {
      LOG.warn(
          "unexpected error when retrieving {} preference: {}. Setting default value: {}",
          "recipe.editor.tooltip.duration", e.getMessage(),
          DEFAULT_TOOLTIP_DURATION_IN_SECONDS);
    }
    
    try
    {
      allFieldsEditable = prefs.getPreferenceAsBoolean("recipe.editor.editable");
    } catch (Exception e)
    {
      allFieldsEditable = false;
    }

    // The duration is built after the try, so a failed lookup keeps the 5-second default.
    tooltipDuration = Duration.seconds(tooltipDurationInSeconds);
    loadFileChooser = new FileChooser();
    saveFileChooser = new FileChooser();
  }

  /**
   * Runs after FXML injection. It fills the language combo with every RecipeLanguage.Language
   * value, queues the hint and editability passes, and wires the listeners: the script combo
   * selection feeds the input-frame table and the tree, the language combo feeds changed, and the
   * three frame tables feed onChanged.
   */
  @Override
  public void initialize(URL fxmlFileLocation, ResourceBundle resources)
  {
    for (RecipeLanguage.Language l : RecipeLanguage.Language.values())
    {
      languageCombo.getItems().add(l);
    }
    
    // Hints are looked up by control id. getBundle throws MissingResourceException when no such
    // bundle exists, and initialize then fails.
    ResourceBundle bundle = ResourceBundle.getBundle("ExecutableRecipe_Hint");
    setHint(bundle);
    // This only acts when the preference was true; otherwise the controls keep the editability set
    // in FXML.
    setEditable(allFieldsEditable);

    // Script events fired on the tree come back to handle, including those fired by
    // addLocalScriptFile and deleteLocalScriptFile.
    scriptFileTreeView.addEventHandler(Actions.SCRIPT_EVENT_TYPE, this);

    // Both the closed combo and its drop-down cells show only the file name of each Path.
    scriptField.setButtonCell(new ScriptFileListCell());
    scriptField.setCellFactory((listView) -> new ScriptFileListCell());
    
    scriptField.getSelectionModel().selectedItemProperty().addListener(inputFrameTableView);
    scriptField.getSelectionModel().selectedItemProperty().addListener(scriptFileTreeView);
    languageCombo.getSelectionModel().selectedItemProperty().addListener(this);
    
    inputFrameTableView.getItems().addListener(this);
    outputFrameTableView.getItems().addListener(this);
    extraOutputFrameTableView.getItems().addListener(this);
    
  }

  /**
   * Dispatches script events whose source is the affected script Path. Edit, new and rename open
   * an editor tab and forward its edit events to the tree. Delete closes the tab and detaches it.
   * Save writes one tab. Set-main records the main script. Open, delete and browse also rebuild
   * the script combo.
   */
  @Override
  public void handle(Event t)
  {
    EventType<? extends Event> eventType = t.getEventType();
    Object source = t.getSource();
    LOG.debug("received event type {} from {} source", eventType.getName(), source);

    if (eventType == Actions.EDIT_SCRIPT_EVENT_TYPE || eventType == Actions.NEW_SCRIPT_EVENT_TYPE
        || eventType == Actions.RENAME_SCRIPT_EVENT_TYPE)
    {
      try
      {
        // The cast expects a Path source; any other source throws ClassCastException here, before
        // the try can catch anything.
        CodeEditorTabPane.ScriptTab openTab = codeEditorTabs.openTab((Path) source);
        openTab.addEditionEventHandler(scriptFileTreeView);
        updateScriptField();
      } catch (IOException ex)
      {
        LOG.error("unexpected error: {}", ex.getMessage(), ex);
      }

    } else if (eventType == Actions.DELETE_SCRIPT_EVENT_TYPE)
    {
      CodeEditorTabPane.ScriptTab closeTab = codeEditorTabs.closeTab((Path) source);
      // When closeTab returns null there is no tab to detach, but the combo is still rebuilt.
      if (closeTab != null)
      {
        closeTab.removeEditionEventHandler(scriptFileTreeView);
      }
      updateScriptField();
    } else if (eventType == Actions.BROWSE_SCRIPT_EVENT_TYPE)
    {
      updateScriptField();

    } else if (eventType == Actions.SAVE_SCRIPT_EVENT_TYPE)
    {
      Path scriptPath = (Path) source;
      // Tabs are looked up by file name only; for example, scripts/a.py resolves to the tab named
      // a.py. A null tab makes saveCode throw NullPointerException, which the catch below logs.
      CodeEditorTabPane.ScriptTab saveTab = codeEditorTabs.getTab(scriptPath.getFileName()
          .toString());
      try
      {
        saveTab.saveCode();
      } catch (Exception ex)
      {
        LOG.error("unexpected error: {}", ex.getMessage(), ex);
      }
    } else if (eventType == Actions.SET_MAIN_SCRIPT_EVENT_TYPE)
    {
      setMainScript((Path) source);
    }
  }

  /**
   * Rebuilds the script combo on the FX thread from the tree's paths, sorted by Path natural
   * order, and then reselects the main script. The tree's main script wins. When the tree has
   * none, the controller's mainScriptPath, for example one read from recipe XML, is pushed into
   * the tree so that both agree.
   */
  private void updateScriptField()
  {
    Platform.runLater(new Runnable()
    {
      @Override
      public void run()
      {
        scriptField.getItems().clear();
        List<Path> pathes = Arrays.asList(scriptFileTreeView.getPathes());
        // The sort runs in place on the fixed-size list that wraps the array.
        Collections.sort(pathes);
        for (Path p : pathes)
        {
          scriptField.getItems().add(p);
        }
        Path scriptPath = scriptFileTreeView.getMainScript();
        if (scriptPath == null)
        {
          scriptPath = mainScriptPath;
          scriptFileTreeView.setMainScriptPath(mainScriptPath);
        }
        setMainScript(scriptPath);
      }
    });
  }

  /**
   * Any mouse action marks the form as modified and enables Save. The guard skips the button
   * update when the form is already marked as modified.
   */
  @FXML
  private void handleMouseAction()
  {
    if (!isModified)
    {
      isModified = true;
      saveButton.setDisable(!isModified);
    }
  }

  /**
   * Marks the form as modified but leaves the Save button alone; after the first validation, each
   * input also revalidates.
   */
  @FXML
  private void handleInputAction()
  {
    isModified = true;
    if (isSavePerformed)
    {
      validate();
    }
  }

  @FXML
  private void handleSaveButtonAction()
  {

    save();
  }

  /**
   * Any load failure is logged and shown to the user with the exception message as the dialog
   * text.
   */
  @FXML
  private void handleLoadButtonAction()
  {
    try
    {
      doLoad();
    } catch (Exception ex)
    {
      LOG.error(ex.getMessage(), ex);
      showErrorDialog("load error", "cannot load recipe", ex.getMessage());
    }
  }

  @FXML
  private void handleClearButtonAction()
  {
    doClear();
  }

  /**
   * Entering and leaving only consume the event. Acceptance is decided in handleDragOverAction.
   */
  @FXML
  private void handleDragEnteredAction(DragEvent event)
  {
    event.consume();

  }

  @FXML
  private void handleDragExitedAction(DragEvent event)
  {
    event.consume();
  }

  /**
   * Only drags that carry files are accepted, and only as links.
   */
  @FXML
  private void handleDragOverAction(DragEvent evt)
  {
    if (evt.getDragboard().hasFiles())
    {
      evt.acceptTransferModes(TransferMode.LINK);
    }
  }

  /**
   * Adds a row straight from the two fields without any check, so empty values and duplicate rows
   * are accepted.
   */
  @FXML
  private void addInclude()
  {
    ObservableList<Include> data = includeTableView.getItems();
    data.add(new Include(includeValueField.getText(), includeRegexField.getText()));
  }

  /**
   * Copies the selection first, because removing rows changes the live selected-items list that
   * would otherwise be iterated. The other remove handlers do the same.
   */
  @FXML
  private void removeInclude()
  {
    ObservableList<Include> data = includeTableView.getItems();
    Collection<Include> selectedRows = new ArrayList<>(includeTableView.getSelectionModel()
        .getSelectedItems());
    for (Include i : selectedRows)
    {
      data.remove(i);
    }
  }

  @FXML
  private void addFrameType()
  {
    frameTypeTableView.add(frameTypeNameField.getText(), frameTypeDescriptionField.getText());
  }

  /**
   * Types that are still referenced by a frame are kept, with one dialog per such type; the rest
   * of the selection is removed. For example, selecting RAW, used by 2 input frames, and DARK,
   * unused, removes DARK and shows one dialog for RAW.
   */
  @FXML
  private void removeFrameType()
  {
    ObservableList<FrameType> data = frameTypeTableView.getItems();
    Collection<FrameType> selectedRows = new ArrayList<>(frameTypeTableView.getSelectionModel()
        .getSelectedItems());
    for (FrameType t : selectedRows)
    {
      if (!t.hasRelatedFrames())
      {
        data.remove(t);
      } else
      {
        String errorHeader = String.format("cannot remove %s frame type", t.getName());
        String errorMessage = String.format("%s is related to %s frame(s): %s", t.getName(), t
            .getRelatedFrames().size(), t.getRelatedFrames());
        showErrorDialog("remove error", errorHeader, errorMessage);
      }
    }
  }

  /**
   * Uses an INFORMATION-type alert and blocks until the user closes it. showAndWait has to be
   * called on the FX application thread.
   */
  private void showErrorDialog(String title, String header, String message)
  {
    Alert alert = new Alert(Alert.AlertType.INFORMATION);
    alert.setTitle(title);
    alert.setHeaderText(header);
    alert.setContentText(message);
    alert.showAndWait();
  }

  /**
   * The two combos hold Label items. The label text is stored, or an empty string when nothing is
   * selected.
   */
  @FXML
  private void addParameter()
  {
    Label optionalLabel = (Label) parameterOptionalCombo.getSelectionModel().getSelectedItem();
    Label typeLabel = (Label) parameterTypeCombo.getSelectionModel().getSelectedItem();
    parameterTableView.add(parameterNameField.getText(), optionalLabel == null ? "" : optionalLabel
        .getText(), parameterDefaultValueField.getText(), typeLabel == null ? "" : typeLabel
        .getText(), parameterDescriptionField.getText());
  }

  @FXML
  private void removeParameter()
  {
    ObservableList<Parameter> data = parameterTableView.getItems();

    Collection<Parameter> selectedRows = new ArrayList<>(parameterTableView.getSelectionModel()
        .getSelectedItems());

    for (Parameter p : selectedRows)
    {
      data.remove(p);
    }
  }

  /**
   * Passes the raw field text, min and max included, to the table view without parsing it.
   */
  @FXML
  private void addInputFrame()
  {
    ObservableList<InputFrame> data = inputFrameTableView.getItems();
    inputFrameTableView.add(inputFrameMinField.getText(), inputFrameMaxField.getText(),
        inputFrameTypeField.getText(), inputFrameFilenameParameterField.getText(),
        inputFrameDescriptionField.getText());
  }

  @FXML
  private void removeInputFrame()
  {
    ObservableList<InputFrame> data = inputFrameTableView.getItems();
    Collection<InputFrame> selectedRows = new ArrayList<>(inputFrameTableView
        .getSelectionModel().getSelectedItems());
    for (InputFrame f : selectedRows)
    {
      data.remove(f);
    }
  }

  @FXML
  private void addOutputFrame()
  {
    ObservableList<OutputFrame> data = outputFrameTableView.getItems();
    outputFrameTableView.add(outputFrameTypeField.getText(), outputFrameDefaultNameField.getText(),
        outputFrameFilenameParameterField.getText(), outputFrameFormatField.getText(),
        outputFrameDescriptionField.getText());
  }

  /**
   * Called from onChanged for each frame added to any of the three frame tables. It finds the
   * frame type whose name equals the frame's type, creates one with an empty description when
   * there is none, and links the frame to it. Blank type names are ignored. For example, adding an
   * output frame of type FLAT when no FLAT row exists appends FLAT and links the frame.
   */
  private void addFrameType(AbstractFrame outputFrame)
  {
    ObservableList<FrameType> frameTypes = frameTypeTableView.getItems();
    String frameTypeName = outputFrame.getFrameType();
    if (StringUtils.isNotBlank(frameTypeName))
    {
      FrameType frameType = null;
      for (FrameType ft : frameTypes)
      {
        if (ft.getName().equals(frameTypeName))
        {
          frameType = ft;
          break;
        }
      }
      if (frameType == null)
      {
        frameType = new FrameType(frameTypeName, "");
        frameTypes.add(frameType);
      }
      frameType.add(outputFrame);
    }
  }

  /**
   * Unlinks a removed frame from the type with exactly that name. The type row stays even when it
   * has no frames left, and unknown or null names are ignored.
   */
  private void removeFrameType(AbstractFrame frame)
  {
    ObservableList<FrameType> frameTypes = frameTypeTableView.getItems();
    String frameTypeName = frame.getFrameType();
    FrameType frameType = null;
    for (FrameType ft : frameTypes)
    {
      if (ft.getName().equals(frameTypeName))
      {
        frameType = ft;
        break;
      }

    }
    if (frameType != null)
    {
      frameType.remove(frame);
    }
  }

  @FXML
  private void removeOutputFrame()
  {
    ObservableList<OutputFrame> data = outputFrameTableView.getItems();
    Collection<OutputFrame> selectedRows = new ArrayList<>(outputFrameTableView
        .getSelectionModel().getSelectedItems());
    for (OutputFrame f : selectedRows)
    {
      data.remove(f);
    }
  }

  @FXML
  private void addExtraOutputFrame()
  {
    ObservableList<ExtraOutputFrame> data = extraOutputFrameTableView.getItems();
    extraOutputFrameTableView.add(extraOutputFrameTypeField.getText(),
        extraOutputFrameFormatField.getText(), extraOutputFrameDescriptionField.getText());
  }

  @FXML
  private void removeExtraOutputFrame()
  {
    ObservableList<ExtraOutputFrame> data = extraOutputFrameTableView.getItems();
    Collection<ExtraOutputFrame> selectedRows = new ArrayList<>(extraOutputFrameTableView
        .getSelectionModel().getSelectedItems());
    for (ExtraOutputFrame f : selectedRows)
    {
      data.remove(f);
    }
  }

  /**
   * Validates, which updates the save buttons, asks for a file, writes the recipe there and then
   * saves every editor tab. The tabs are saved even when the dialog is cancelled or the write
   * fails, and isModified is cleared only after a successful write.
   */
  public void save()
  {
    DomExecutableRecipe recipe = validate();
    File recipeFile = saveFileChooser.showSaveDialog(null);
    if (recipeFile != null)
    {
      // Records the chosen location so that the next save dialog opens there.
      saveFileChooser.setInitialDirectory(recipeFile.getParentFile());
      saveFileChooser.setInitialFileName(recipeFile.getName());
      try
      {
        recipe.save(recipeFile);
        isModified = false;
      } catch (Exception ex)
      {
        LOG.error(ex.getMessage(), ex);
      }
    }
    saveScripts();
  }

  public void saveScripts()
  {
    codeEditorTabs.save();
  }

  /**
   * Validates against the FX save button and against the Swing button last passed to
   * validate(JButton), which may be null.
   */
  private DomExecutableRecipe validate()
  {
    return validate(saveButton, outerSaveButton);
  }

  /**
   * Sets isSavePerformed so that later input events revalidate. It builds a fresh recipe view of
   * the form from root, runs the docopt/parameter check, and then lets the recipe validate against
   * the given buttons.
   */
  private DomExecutableRecipe validate(Button saveButton, JButton outerSaveButton)
  {
    isSavePerformed = true;
    DomExecutableRecipe recipe = new DomExecutableRecipe(root);
    validateCode();
    recipe.validate(saveButton, outerSaveButton);
    return recipe;
  }

  /**
   * Entry point for an embedding Swing frame. It stores the frame's button so that later
   * validations started in the FX form also update it, and this call validates against that button
   * only.
   */
  public DomExecutableRecipe validate(JButton saveButton)
  {
    isSavePerformed = true;
    this.outerSaveButton = saveButton;
    DomExecutableRecipe recipe = new DomExecutableRecipe(root);
    validateCode();
    recipe.validate(saveButton);
    return recipe;
  }

  /**
   * Loads a recipe file picked by the user. It clears the form, points the tree and editor tabs at
   * the recipe's folder, converts the XML to element-only form and fills the form from that.
   * Cancelling the dialog changes nothing.
   */
  private void doLoad() throws SAXException, IOException, TransformerException,
      ParserConfigurationException
  {
    File recipeFile = loadFileChooser.showOpenDialog(null);

    if (recipeFile != null)
    {
      loadFileChooser.setInitialDirectory(recipeFile.getParentFile());
      loadFileChooser.setInitialFileName(recipeFile.getName());
      doClear();
      // The file is opened before the browsers are switched, so a missing or unreadable file stops
      // the load there, although the form is already cleared by then.
      try (InputStream recipeStream = new FileInputStream(recipeFile))
      {
        doLoadFiles(recipeFile);
        ToExecutableRecipeElementOnlyTransformer instance = ToExecutableRecipeElementOnlyTransformer.getInstance();
        // The transformer's output, not the raw file, is what gets parsed into the DOM.
        try (InputStream elementOnlyRecipeStream = instance.toElementOnly(recipeStream))
        {
          doLoad(elementOnlyRecipeStream);
        }
      }
    }
  }

  /**
   * Builds the recipe from the current state of the form, without validating or saving it.
   */
  public ExecutableRecipe getExecutableRecipe() throws JAXBException, SAXException, IOException
  {
    DomExecutableRecipe domRecipe = new DomExecutableRecipe(root);
    return domRecipe.toExecutableRecipe();
  }

  public Collection<? extends Path> getLocalScriptPathes() throws IOException
  {
    return codeEditorTabs.getLocalScriptPathes();
  }

  public Collection<Tab> getOpenEditorTabs()
  {
    return codeEditorTabs.getTabs();
  }

  /**
   * Can be called from any thread, since the work is queued on the FX thread. Selecting the
   * language triggers changed when the selection differs, which also updates the prefix, binary
   * and editor language. The code is then handed to the editor tabs.
   */
  public void setCode(final Path relativeRecipePath, final RecipeLanguage codeLanguage, final ScriptCode code)
  {
    Platform.runLater(new Runnable()
    {
      @Override
      public void run()
      {
        languageCombo.getSelectionModel().select(codeLanguage);
        codeEditorTabs.setCode(relativeRecipePath, codeLanguage, code);
      }
    });
  }

  /**
   * Parses a docopt usage text and returns the options it declares; it is static and
   * package-private, so no controller instance is needed.
   */
  static List<Option> parseDocopt(String code)
  {
    Docopt docopt = new Docopt(code);
    return docopt.getOptions();
  }

  /**
   * Compares the main script's docopt options with the parameter table. Each parameter that equals
   * some option removes both from their sets, and the result is true only when every parameter
   * matched; leftover options are only logged. For example, parameters {a, b} with options {a, c}
   * leave parameterSet {b} and return false. Any Throwable, such as from a missing main script or
   * an unparsable usage text, is caught and the result stays true.
   */
  boolean validateCode()
  {
    boolean valide = true;
    try
    {
      ScriptCode code = codeEditorTabs.getCode(mainScriptPath);
      List<Option> opts = parseDocopt(code.getContent());

      Set<Option> optionSet = new HashSet<>(opts);
      ObservableList<Parameter> items = parameterTableView.getItems();

      Set<Parameter> parameterSet = new HashSet<>(items.sorted());      

      for (Parameter parameter : items.sorted())
      {
        for (Option option : optionSet)
        {          
          // Matching uses Parameter.equals with an Option argument, so that method decides when a
          // parameter and an option correspond.
          if (parameter.equals(option))
          {
            optionSet.remove(option);
            parameterSet.remove(parameter);
            // optionSet is changed inside its own for-each loop; breaking out at once means its
            // iterator is never advanced after the change.
            break;
          }
        }
      }
      LOG.debug("undefined parameters in code: {}", parameterSet);
      LOG.debug("undefined options in table: {}", optionSet);
      valide = parameterSet.isEmpty();
    } catch (Throwable ex)
    {
    }
    return valide;
  }

  /**
   * Wraps the array in a list and delegates to the list overload.
   */
  static boolean checkDocopt(String code, String[] arguments)
  {
    return checkDocopt(code, Arrays.asList(arguments));
  }

  /**
   * Reports whether the arguments satisfy the usage text. withExit(false) and withHelp(false) keep
   * docopt from exiting or printing help, so a parse failure surfaces as an exception and turns
   * into false.
   */
  static boolean checkDocopt(String code, List<String> arguments)
  {
    Docopt docopt = new Docopt(code).withExit(false).withHelp(false);
    boolean test = true;
    try
    {
      docopt.parse(arguments);
    } catch (Exception ignored)
    {
      test = false;
    }
    return test;
  }

  /**
   * Can be called off the FX thread; a null language is logged and ignored. Selecting in the combo
   * can also trigger changed, which queues updateLanguage again, so the language fields may be set
   * twice with the same values.
   */
  public void setLanguage(final RecipeLanguage codeLanguage)
  {
    if (codeLanguage != null)
    {
      Platform.runLater(new Runnable()
      {
        @Override
        public void run()
        {
          languageCombo.getSelectionModel().select(codeLanguage);
        }
      });

      updateLanguage(codeLanguage);
    } else
    {
      LOG.debug("received null language");
    }
  }

  /**
   * Applies a language on the FX thread to the prefix and binary fields, to the editor tabs and to
   * the prefix set through the static Parameter.setPrefix.
   */
  private void updateLanguage(final RecipeLanguage codeLanguage)
  {
    Platform.runLater(new Runnable()
    {
      @Override
      public void run()
      {
        prefixField.setText(codeLanguage.getPrefix());
        binaryField.setText(codeLanguage.getEscapedBinaryPath());
        codeEditorTabs.setLanguage(codeLanguage);
        Parameter.setPrefix(codeLanguage.getPrefix());
      }
    });
  }

  /**
   * Replaces the form with a remote recipe on the FX thread. Errors are only logged, and the form
   * may be left cleared or partly filled.
   */
  public void load(final String session, final long workspaceId, final ExecutableRecipe recipe)
  {
    Platform.runLater(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          doClear();
          doLoad(session, workspaceId, recipe);
        } catch (Exception ex)
        {
          LOG.error("unexpected error: ", ex.getMessage(), ex);
        }
      }
    });
  }

  /**
   * Points the file tree and editor tabs at the folder that holds the recipe file, through a local
   * file browser; it always returns true.
   */
  private boolean doLoadFiles(File executableRecipeFile) throws IOException
  {
    Path recipeRoot = executableRecipeFile.toPath().getParent();
    PathBrowser browser = new LocalSystemFileBrowser(recipeRoot);
    scriptFileTreeView.setBrowser(browser);
    codeEditorTabs.setBrowser(browser);
    return true;
  }

  /**
   * Works like the file load, but the browser reads scripts from the remote workspace, and the
   * recipe is marshalled to an XML string before the element-only transform.
   */
  private boolean doLoad(String session, long workspaceId, ExecutableRecipe recipe)
      throws SAXException, IOException, TransformerException, JAXBException
  {
    ExecutableRecipeHandler handler = new ExecutableRecipeHandler();
    PathBrowser browser = new RemoteFileBrowser(session, workspaceId, recipe);
    codeEditorTabs.setBrowser(browser);
    scriptFileTreeView.setBrowser(browser);
    String marshal = handler.marshal(recipe);
    ToExecutableRecipeElementOnlyTransformer instance = ToExecutableRecipeElementOnlyTransformer.getInstance();
    String toElementOnly = instance.toElementOnly(marshal);
    doLoad(toElementOnly);
    return true;
  }

  /**
   * Fills the form from xml only when DomExecutableRecipe.doValidate accepts it.
   */
  private boolean load(String xml) throws SAXException, IOException, TransformerException
  {
    boolean loaded = false;
    if (DomExecutableRecipe.doValidate(xml))
    {
      doLoad(xml);
    }
    return loaded;
  }

  /**
   * Stream input goes through the DocumentBuilder-based parser in loadXMLFrom(InputStream).
   */
  private void doLoad(InputStream xml) throws SAXException, IOException, TransformerException,
      ParserConfigurationException
  {
    Document doc = loadXMLFrom(xml);
    doLoad(doc);
  }

  /**
   * String input goes through the identity-transform parser in loadXMLFrom(String).
   */
  private void doLoad(String xml) throws SAXException, IOException, TransformerException
  {
    Document doc = loadXMLFrom(xml);
    doLoad(doc);
  }

  /**
   * Starts the walk with the document element against root's direct children; the document element
   * is matched by name like any other node.
   */
  private void doLoad(Document doc) throws SAXException, IOException, TransformerException
  {
    Node parentNode = doc.getDocumentElement();
    ObservableList<javafx.scene.Node> children = root.getChildren();
    set(children, parentNode);
  }

  /**
   * Offers each DOM child, text and comment nodes included, to the same scene level. A whitespace
   * text node is named #text, matches no id, and only passes down through containers without an
   * id.
   */
  private void set(ObservableList<javafx.scene.Node> children, NodeList childNodes)
  {
    int childCount = childNodes.getLength();
    for (int i = 0; i < childCount; i++)
    {
      set(children, childNodes.item(i));
    }
  }

  /**
   * Searches one scene-graph level for controls whose id matches the DOM node's name. Containers
   * without an id are transparent: the search goes on inside them with the same DOM node, so
   * layout panes need no ids. Code editors are never entered, and every matching control gets the
   * node, not just the first.
   */
  private void set(ObservableList<javafx.scene.Node> children, Node node)
  {
    String nodeName = node.getNodeName();
    for (javafx.scene.Node c : children)
    {
      String id = c.getId();
      if (id == null)
      {
        if (c instanceof CodeEditor == false)
        {
          if (c instanceof Parent)
          {
            ObservableList<javafx.scene.Node> childrenUnmodifiable = ((Parent) c)
                .getChildrenUnmodifiable();
            set(childrenUnmodifiable, node);
          }
        }
      } else if (match(id, nodeName))
      {
        set(c, node);
      }
    }
  }

  /**
   * Ids normally equal element names. The table views are the exceptions; for example, id
   * parameterTableView receives each parameter element, so three parameter elements produce three
   * rows.
   */
  private boolean match(String componentId, String nodeName)
  {
    return componentId.equals(nodeName) || (componentId.equals("inputFrameTableView")
        && nodeName.equals("input_frame")) || (componentId.equals("parameterTableView") && nodeName
        .equals("parameter")) || (componentId.equals("includeTableView") && nodeName
        .equals("include")) || (componentId.equals("frameTypeTableView") && nodeName
        .equals("frame_type")) || (componentId.equals("outputFrameTableView") && nodeName
        .equals("output_frame")) || (componentId.equals("extraOutputFrameTableView") && nodeName
        .equals(
            "extra_output_frame"));
  }

  private void set(javafx.scene.Node component, Node node)
  {
    String nodeName = node.getNodeName();
    doSet(component, node);
  }

  /**
   * Picks a setter by control type, and the first matching type wins, in the order below. A
   * matched container with children descends into them with the element's children, so nested ids
   * are matched against nested elements. Code editors and other leaf nodes are ignored.
   */
  private void doSet(javafx.scene.Node component, Node node)
  {
    if (component instanceof TextInputControl)
    {
      setNodeValue((TextInputControl) component, node);
    } else if (component instanceof DatePicker)
    {
      setNodeValue((DatePicker) component, node);
    } else if (component instanceof Slider)
    {
      setNodeValue((Slider) component, node);
    } else if (component instanceof ComboBox)
    {
      setNodeValue((ComboBox) component, node);
    } else if (component instanceof DomTableView)
    {
      setNodeValue((DomTableView) component, node);
    } else if (component instanceof CodeEditor == false)
    {
      if (component instanceof Parent)
      {
        if (node.hasChildNodes())
        {
          NodeList childNodes = node.getChildNodes();
          ObservableList<javafx.scene.Node> childrenUnmodifiable = ((Parent) component)
              .getChildrenUnmodifiable();
          set(childrenUnmodifiable, childNodes);
        }
      }
    }
  }

  /**
   * Text controls take the element's full text content. Setting binaryField also infers the
   * language from the binary path and applies it through setLanguage, which only logs a null
   * result.
   */
  private void setNodeValue(TextInputControl component, Node node)
  {
    String nodeValue = ((Element) node).getTextContent();
    component.setText(nodeValue);
    if (component == binaryField)
    {
      RecipeLanguage languageByBinaryPath = RecipeLanguage.Language.getLanguageByBinaryPath(nodeValue);
      setLanguage(languageByBinaryPath);
    }
  }

  /**
   * The script combo selects nothing here. The element text only becomes mainScriptPath, which is
   * applied later when updateScriptField runs. Other combos hold Label items and select the first
   * one whose id equals the element text; when none matches, the selection is left unchanged.
   */
  private void setNodeValue(ComboBox component, Node node)
  {
    String nodeValue = ((Element) node).getTextContent();
    if (component == scriptField)
    {
      mainScriptPath = Path.of(nodeValue);
      return;
    }
    for (Object p : component.getItems())
    {
      Label l = (Label) p;
      String s = l.getId();
      if (s.equals(nodeValue))
      {
        component.getSelectionModel().select(p);
        break;
      }
    }
  }

  /**
   * The element text has to parse as a double, or NumberFormatException propagates. adjustValue
   * then keeps the value within the slider's min, max and tick snapping.
   */
  private void setNodeValue(Slider component, Node node)
  {
    String nodeValue = ((Element) node).getTextContent();
    double doubleValue = Double.parseDouble(nodeValue);

    component.adjustValue(doubleValue);
  }

  /**
   * The element text has to be an ISO date such as 2000-01-31, or DateTimeParseException
   * propagates.
   */
  private void setNodeValue(DatePicker component, Node node)
  {
    String nodeValue = ((Element) node).getTextContent();
    LocalDate localDate = LocalDate.parse(nodeValue);
    component.setValue(localDate);
  }

  /**
   * Each matching element becomes one row, built by the table view from the element.
   */
  private void setNodeValue(DomTableView component, Node node)
  {
    component.add((Element) node);
  }

  /**
   * Used for local files. setFeature throws ParserConfigurationException when the parser does not
   * support one of these features, and the caller then reports a load error.
   */
  private static Document loadXMLFrom(InputStream xml) throws SAXException, IOException,
      ParserConfigurationException
  {
    DocumentBuilderFactory factory = null;
    DocumentBuilder builder = null;
    Document ret = null;
    factory = DocumentBuilderFactory.newInstance();
    // do not resolve external entities or DTDs
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    factory.setExpandEntityReferences(false);
    builder = factory.newDocumentBuilder();
    ret = builder.parse(new InputSource(xml));
    return ret;
  }

  /**
   * Parses a string through an identity transform into a DOMResult. The remote load and
   * load(String) use this route.
   */
  private static Document loadXMLFrom(String xml) throws TransformerException
  {
    Source source = new StreamSource(new StringReader(xml));
    DOMResult result = new DOMResult();
    TransformerFactory.newInstance().newTransformer().transform(source, result);
    return (Document) result.getNode();
  }

  /**
   * Resets every control under root. Editable text fields and editable tables are emptied,
   * editable date pickers are set to today, combos are deselected except the language combo, which
   * goes to unknown, code editors are cleared, and sliders are left as they are. Read-only fields
   * and tables keep their content.
   */
  private void doClear()
  {
    ObservableList<javafx.scene.Node> children = root.getChildren();
    clear(children);
  }

  private void clear(ObservableList<javafx.scene.Node> children)
  {
    for (javafx.scene.Node c : children)
    {
      clear(c);
    }
  }

  /**
   * Unlike the load walk, this descends into every container, with or without an id. Tables are
   * caught before the Parent case, so their internal nodes are not walked.
   */
  private void clear(javafx.scene.Node component)
  {
    if (component instanceof TextInputControl)
    {
      clear((TextInputControl) component);
    } else if (component instanceof DatePicker)
    {
      clear((DatePicker) component);
    } else if (component instanceof Slider)
    {
      clear((Slider) component);
    } else if (component instanceof ComboBox)
    {
      clear((ComboBox) component);
    } else if (component instanceof TableView)
    {
      clear((TableView) component);
    } else if (component instanceof CodeEditor)
    {
      clear((CodeEditor) component);
    } else if (component instanceof Parent)
    {
      ObservableList<javafx.scene.Node> childrenUnmodifiable = ((Parent) component)
          .getChildrenUnmodifiable();
      clear(childrenUnmodifiable);
    }

  }

  private void clear(CodeEditor component)
  {
    component.clear();
  }

  private void clear(TextInputControl component)
  {
    if (component.isEditable())
    {
      component.clear();
    }
  }

  private void clear(DatePicker component)
  {
    if (component.isEditable())
    {
      component.setValue(LocalDate.now());
    }
  }

  private void clear(Slider component)
  {
  }

  private void clear(ComboBox component)
  {
    Object clearItem = null;
    // Selecting unknown triggers changed when the language differs, so updateLanguage then applies
    // unknown's prefix and binary path.
    if (component == languageCombo)
    {
      clearItem = RecipeLanguage.Language.unknown;
    }
    component.getSelectionModel().select(clearItem);
  }

  private void clear(TableView component)
  {
    if (component.isEditable())
    {
      component.getItems().clear();
    }
  }

  /**
   * Reacts only to a real change to a non-null language; a null selection leaves the language
   * fields as they were.
   */
  @Override
  public void changed(ObservableValue<? extends RecipeLanguage> selected,
      RecipeLanguage previousLanguage, RecipeLanguage selectedLanguage)
  {
    if (selectedLanguage != previousLanguage)
    {
      if (selectedLanguage != null)
      {
        updateLanguage(selectedLanguage);
      }
      
    }
  }

  /**
   * Shared by the input, output and extra-output tables. For each part of a change, added frames
   * are linked to their frame type, which is created when needed, and removed frames are unlinked.
   * A replaced range reports both, so the old frames are unlinked and the new ones linked.
   */
  @Override
  public void onChanged(ListChangeListener.Change<? extends AbstractFrame> change)
  {
    while (change.next())
    {
      if (change.wasAdded())
      {
        List<? extends AbstractFrame> addedSubList = change.getAddedSubList();
        for (AbstractFrame f : addedSubList)
        {
          addFrameType(f);
        }
      }
      if (change.wasRemoved())
      {
        List<? extends AbstractFrame> removedSubList = change.getRemoved();
        for (AbstractFrame f : removedSubList)
        {
          removeFrameType(f);
        }
      }
    }
    
  }

  /**
   * Only a true flag does anything. The walk is queued on the FX thread, as the hint walk is.
   */
  private void setEditable(final boolean allFieldsEditable)
  {
    if (allFieldsEditable)
    {
      Platform.runLater(new Runnable()
      {
        @Override
        public void run()
        {
          ObservableList<javafx.scene.Node> children = root.getChildren();
          setEditable(children);
        }
      });
    }
  }

  /**
   * Starts the tooltip walk at root with no inherited hint.
   */
  private void setHint(final ResourceBundle bundle)
  {
    Platform.runLater(new Runnable()
    {
      @Override
      public void run()
      {
        ObservableList<javafx.scene.Node> children = root.getChildren();
        setHint(children, bundle, null);
      }
    });
  }

  /**
   * Nodes without an id pass through with the inherited hint, except code editors, which are
   * skipped. Nodes with an id get their own bundle lookup.
   */
  private void setHint(ObservableList<javafx.scene.Node> children, ResourceBundle bundle, String defaultHint)
  {
    for (javafx.scene.Node c : children)
    {
      String id = c.getId();
      if (id == null)
      {
        if (!(c instanceof CodeEditor))
        {
          if (c instanceof Parent)
          {
            ObservableList<javafx.scene.Node> childrenUnmodifiable = ((Parent) c)
                .getChildrenUnmodifiable();
            setHint(childrenUnmodifiable, bundle, defaultHint);
          }
        }
      } else
      {
        setHint(c, bundle, defaultHint);
      }
    }
  }

  /**
   * Walks every node whether or not it has an id.
   */
  private void setEditable(ObservableList<javafx.scene.Node> children)
  {
    for (javafx.scene.Node c : children)
    {
      String id = c.getId();
      setEditable(c); 
    }
  }

  /**
   * Controls get a tooltip, and other containers only pass a hint down. Remaining leaf nodes get
   * no tooltip.
   */
  private void setHint(javafx.scene.Node component, ResourceBundle bundle, String defaultHint)
  {
    if (component instanceof Control)
    {
      setHint((Control) component, bundle, defaultHint);
    } else if (component instanceof Parent)
    {
      setHint((Parent) component, bundle, defaultHint);      
    } else
    {
      doSetHint(component, bundle);
    }
  }

  /**
   * Descends into every container, controls included, and makes each text input editable; other
   * controls are left as they are.
   */
  private void setEditable(javafx.scene.Node component)
  {
    if (component instanceof TextInputControl)
    {
      setEditable((TextInputControl) component);
    } else if (component instanceof Parent)
    {
      setEditable((Parent) component);      
    } 
  }

  /**
   * A container with its own bundle entry passes that text down as the default for its
   * descendants; otherwise it passes on the hint it inherited. For example, a pane with id
   * inputPane and a bundle entry inputPane gives that text to every control below it that has no
   * entry of its own.
   */
  private String setHint(Parent component, ResourceBundle bundle, String defaultHint)
  {
    String id = component.getId();
    String hint = defaultHint;
    try
    {
      hint = bundle.getString(id);
    } catch (MissingResourceException ex)
    {
    }
    setHint(component.getChildrenUnmodifiable(), bundle, hint);
    return hint;
  }

  private void setEditable(Parent component)
  {
    setEditable(component.getChildrenUnmodifiable());
  }

  /**
   * A control's own entry wins over the inherited hint. The control is then walked as a Parent, so
   * nodes inside its skin inherit its hint.
   */
  private void setHint(Control component, ResourceBundle bundle, String defaultHint)
  {
    String id = component.getId();
    String hint = null;
    try
    {
      hint = bundle.getString(id);
    } catch (MissingResourceException ex)
    {
      hint = defaultHint;
    }
    setHint(component, hint);
    setHint((Parent) component, bundle, hint);
  }

  /**
   * Null hints and invisible controls get no tooltip. Each tooltip wraps its text within 200
   * pixels.
   */
  private void setHint(Control component, String hint)
  {
    if (hint != null && component.isVisible())
    {
      Tooltip tooltip = new Tooltip(hint);
      tooltip.setShowDuration(tooltipDuration);
      tooltip.setMaxWidth(200);
      tooltip.setWrapText(true);
      component.setTooltip(tooltip);
    }   
  }

  private void setEditable(TextInputControl component)
  {
    component.setEditable(true);
  }

  private void doSetHint(javafx.scene.Node component, ResourceBundle bundle)
  {
    String id = component.getId();
    String hint = null;
    try
    {
      hint = bundle.getString(id);
    } catch (MissingResourceException ex)
    {
    }
  }

  /**
   * Converts a file name to a Path and records it as the main script.
   */
  private void setMainScript(String scriptFileName)
  {
    setMainScript(Path.of(scriptFileName));
  }
  
  /**
   * Records the full path as mainScriptPath, sets the combo value to the file name only, and then
   * selects the full path among the items. The selection change reaches the input-frame table and
   * the tree through their listeners. A null path clears the main script.
   */
  private void setMainScript(Path path)
  {
    Path relativePath = null;
    if (path != null)
    {
      relativePath = path.getFileName();
    }
    mainScriptPath = path;
    scriptField.setValue(relativePath);
    scriptField.getSelectionModel()
        .select(path);
  }

  /**
   * Fires a new-script event on the tree from the FX thread, so handle processes it as if the tree
   * had raised it.
   */
  private void addLocalScriptFile(final Path path)
  {
    Platform.runLater(new Runnable()
    {
      @Override
      public void run()
      {
        scriptFileTreeView.fireEvent(new NewScriptActionEvent(path, scriptFileTreeView));
      }
    });
  }

  /**
   * Fires a delete-script event on the tree from the FX thread, so handle closes the matching tab.
   */
  private void deleteLocalScriptFile(final Path path)
  {
    Platform.runLater(new Runnable()
    {
      @Override
      public void run()
      {
        scriptFileTreeView.fireEvent(new DeleteScriptActionEvent(path, scriptFileTreeView));
      }
    });
  }

  /**
   * Folder-watch callback that may arrive off the FX thread. It reloads the tree, refreshes tabs
   * for created and modified files, and closes the tabs of deleted ones. A failed tree reload is
   * logged, and the tab updates still run.
   */
  @Override
  public void fileChange(final Set<Path> deleted, final Set<Path> created, final Set<Path> modified)
  {
    Platform.runLater(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          scriptFileTreeView.load();
        } catch (IOException ex)
        {
          LOG.error("unexpected error when updating local folder: {}", ex.getMessage(), ex);
        }
        codeEditorTabs.updateTabs(created);
        codeEditorTabs.updateTabs(modified);
        codeEditorTabs.closeTabs(deleted);    
      }

    });
  }

  /**
   * Shows a Path by its file name only.
   */
  private class ScriptFileListCell extends ListCell<Path>
  {

    @Override
    protected void updateItem(Path item, boolean empty)
    {
      super.updateItem(item, empty);
      // Cells are reused, so empty or null cells have their text cleared to avoid showing a
      // previous path.
      if (empty || item == null)
      {
        setText(null);
      } else
      {
        setText(item.getFileName().toString());
      }
    }
  }
}
