/*
 * Turns a JavaFX form into an XML DOM and checks it against the recipe schema. The constructor
 * walks the node tree once through the overloaded addElement methods. Container ids become nesting
 * elements, and input control ids become leaf elements holding the control's current value. Each
 * input control is also recorded by id in inputFields. Serialisation through writeTo, toString and
 * save first passes the DOM through ToExecutableRecipeTransformer. The validate methods serialise,
 * run schema validation, and mark the recorded controls and the given save buttons with style
 * classes and tooltips. The DOM is only filled during construction, so later edits in the form are
 * not reflected.
 */
package fr.torsator.ipag.sphere.client.recipe;

import fr.torsator.ipag.sphere.api.schema.ForgivingErrorHandler;
import fr.torsator.ipag.sphere.api.schema.SchemaValidator;
import fr.torsator.ipag.sphere.client.recipe.model.DocumentContributor;
import fr.torsator.ipag.sphere.common.util.ExecutableRecipeHandler;
import fr.torsator.ipag.sphere.object.recipe.ExecutableRecipe;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Slider;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import javax.swing.JButton;
import javax.xml.bind.JAXBException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/** 
 * Encapsulate the DOM interaction with ExecutableRecipe
 *
 */
public class DomExecutableRecipe {

    private static final Logger LOG = LoggerFactory.getLogger(DomExecutableRecipe.class);
    
    /**
     * Format for one line of the save-button tooltip: control id, a colon, the localised message,
     * then a line break; for example, id name with message Required gives name:Required on its own
     * line.
     */
    private static final String USER_ERROR_PATTERN = "%s:%s\n";
    
    /**
     * Loaded once at class initialisation with the default locale; decorate uses each schema error
     * value as a key here to get the text shown to the user.
     */
    private static final ResourceBundle ERROR_MESSAGES = ResourceBundle.getBundle("ErrorMessages");
    
    /**
     * Maps a control id to every control that produced an element with that id, and is filled only
     * while the constructor walks the form; tables, labels and buttons are never recorded, so
     * decorate and undecorate never touch them.
     */
    private final Map<String,Collection<Control>> inputFields = new HashMap<String,Collection<Control>>();

    /**
     * Created by the field initialiser, so it already exists when the constructor body passes it
     * as the root parent; it is null if no parser could be configured.
     */
    private final Document document = this.createDocument();

    private boolean isModified;

    public DomExecutableRecipe() {
        super();
    }
    
    /**
     * create a root DOM object with an existing node.
     * @param root 
     */
    public DomExecutableRecipe(Node root) {
        this();
        // The document is passed twice because it is both the element factory and the parent node,
        // so the first element appended becomes the root; a form whose top level yields more than
        // one element makes appendChild throw a DOMException, since a document holds a single root
        // element.
        this.addElement(document, this.document,root);
    }

    /**
     * Builds an empty DOM with the default parser factory; on a configuration failure it logs the
     * error and returns null.
     */
    private Document createDocument() {
        Document doc = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        javax.xml.parsers.DocumentBuilder builder;
        try {
            builder = factory.newDocumentBuilder();

            doc = builder.newDocument();
        } catch (ParserConfigurationException ex) {
            LOG.debug(ex.getMessage(),ex);
            LOG.error(ex.getMessage());
        }
        return doc;
    }

    /**
     * Picks the handler by runtime type, and the order matters: VBox and HBox are Panes, so they
     * must be tested before Pane, while TextInputControl covers both text fields and text areas.
     * Labels, buttons, any other type and a null node add nothing. Every branch returns the same
     * doc.
     */
    private Document addElement(Document doc, org.w3c.dom.Node parent, Node node) {
        if (node instanceof VBox) {
            addElement(doc, parent, (VBox) node);
        } else if (node instanceof HBox) {
            addElement(doc, parent, (HBox) node);
        } else if (node instanceof Pane) {
            addElement(doc, parent, (Pane) node);
        } else if (node instanceof TextInputControl) {
            addElement(doc, parent, (TextInputControl) node);
        } else if (node instanceof DatePicker) {
            addElement(doc, parent, (DatePicker) node);
        } else if (node instanceof Slider) {
            addElement(doc, parent, (Slider) node);
        } else if (node instanceof ComboBox) {
            addElement(doc, parent, (ComboBox) node);
        } else if (node instanceof TabPane) {
            addElement(doc, parent, (TabPane) node);
        } else if (node instanceof TitledPane) {
            addElement(doc, parent, (TitledPane) node);
        } else if (node instanceof ScrollPane) {
            addElement(doc, parent, (ScrollPane) node);
        } else if (node instanceof TableView) {
            addElement(doc, parent, (TableView) node);
        } else if (node instanceof Label) {

        } else if (node instanceof Button) {

        }
        return doc;
    }

    /**
     * Writes one element named after the field id, containing the field's text, and records the
     * field for decoration; a field without an id is neither written nor decorated.
     */
    private Document addElement(Document doc, org.w3c.dom.Node parent, TextInputControl field) {
        Object id = field.getId();
        if (id != null) {
            String fieldName = id.toString();
            this.mapInputField(fieldName, field);
            Element fieldElement = doc.createElement(fieldName);
            parent.appendChild(fieldElement);
            String text = this.getContent(field);
            fieldElement.setTextContent(text);
        }

        return doc;
    }

    /**
     * For the field with id script, backslashes become forward slashes, so C:\data\run.sh is
     * written as C:/data/run.sh; all other fields are copied unchanged.
     */
    private String getContent(TextInputControl field) {
        String content = field.getText();
        
        //hack to have linux paths : backslashes are turned into slashes
        if (containsPath(field)) {
            content = content.replace('\\', '/');
        }
        return content;
    }

    /**
     * Only called after the caller has checked that the id is non-null, so getId() cannot be null
     * here; the match is exact and case-sensitive.
     */
    private static boolean containsPath(TextInputControl field) {
        return field.getId().equals("script");
    }

    /**
     * A table needs an id to be included, yet no element is created for it. Each row that is a
     * DocumentContributor appends its own content directly to parent, and other rows are skipped.
     * The table is not recorded in inputFields, so validation marks never appear on it.
     */
    private Document addElement(Document doc, org.w3c.dom.Node parent, TableView field) {
        Object id = field.getId();
        if (id != null) {
            ObservableList items = field.getItems();
            for (Object o : items) {
                if (o instanceof DocumentContributor) {
                    ((DocumentContributor) o).appendDocument(doc, parent);
                }
            }
        }

        return doc;
    }

    private Document addElement(Document doc, org.w3c.dom.Node parent, DatePicker field) {
        Object id = field.getId();
        if (id != null) {
            String fieldName = id.toString();
            this.mapInputField(fieldName, field);
            Element fieldElement = doc.createElement(fieldName);
            parent.appendChild(fieldElement);

            // An unset date produces an empty element; a set date is written in ISO year-month-day
            // form.
            LocalDate value = field.getValue();
            String text = "";
            if (value != null) {
                text = value.format(DateTimeFormatter.ISO_DATE);
            }
            fieldElement.setTextContent(text);
        }

        return doc;
    }

    private Document addElement(Document doc, org.w3c.dom.Node parent, Slider field) {
        Object id = field.getId();
        if (id != null) {
            String fieldName = id.toString();
            this.mapInputField(fieldName, field);
            Element fieldElement = doc.createElement(id.toString());
            parent.appendChild(fieldElement);

            double value = field.getValue();
            // Rounds half up to a whole number, so 12.5 gives 13 and 12.4 gives 12; fractional
            // slider positions are never written.
            long intValue = Math.round(value);
            String text = "";
            try {
                text = String.valueOf(intValue);
            } catch (Exception ex) {
                LOG.error(String.format("failed to set %s to %s : %s", value, id.toString(), ex.getMessage()));
            }
            fieldElement.setTextContent(text);
        }

        return doc;
    }

    private Document addElement(Document doc, org.w3c.dom.Node parent, ComboBox field) {
        Object id = field.getId();
        
        //HACK we do not save the language field
        if(id != null && !id.equals("language")) {
            String fieldName = id.toString();
            this.mapInputField(fieldName, field);
            Element fieldElement = doc.createElement(fieldName);
            parent.appendChild(fieldElement);


            Object value = field.getValue();
            String text = "";
            try {
                // The text defaults to the value's string form, and a null selection becomes the
                // text null. A Label value is replaced by its id, and a Path by its last name
                // element, so /recipes/run.xml gives run.xml.
                text = String.valueOf(value);
                if (value instanceof Label) {
                    Object labelUserData = ((Label) value).getId();
                    text = labelUserData.toString();
                }
                if (value instanceof Path) {
                    Object labelUserData = ((Path) value).getFileName();
                    text = labelUserData.toString();
                }
                fieldElement.setTextContent(text);
            } catch (Exception ex) {
                LOG.error(String.format("failed to set %s to %s : %s", value, id.toString(), ex.getMessage()));
            }
            // Set again after the try so the element gets text even when the try failed before its
            // own call.
            fieldElement.setTextContent(text);
        }

        return doc;
    }

    /**
     * All three branches do the same thing: a VBox's children go straight into parent, and its id
     * never creates an element, unlike a plain Pane. The result is whatever the last child
     * returned, which is always doc.
     */
    private Document addElement(Document doc, org.w3c.dom.Node parent, VBox box) {
        Document result = doc;
        String id = box.getId();
        ObservableList<Node> children = box.getChildren();

        if (id == null && children.size() > 1) {
            for (Node child : children) {
                result = addElement(doc, parent, child);
            }
        } else if (id != null && children.size() > 1) {
            for (Node child : children) {
                result = addElement(doc, parent, child);
            }
        } else {
            for (Node child : children) {
                result = addElement(doc, parent, child);
            }
        }
        return result;
    }

    private Document addElement(Document doc, org.w3c.dom.Node parent, Pane pane) {
        // be careful, HBox and VBox extends Pane
        Object id = pane.getId();
        // Reached only for panes that are neither VBox nor HBox. With an id, the pane becomes an
        // element and its children nest inside it; without one, its children are added straight to
        // parent.
        org.w3c.dom.Node paneElement = parent;
        if (id != null) {
            paneElement = doc.createElement(id.toString());
            parent.appendChild(paneElement);
        }
        ObservableList<Node> children = pane.getChildren();

        for (Node n : children) {
            addElement(doc, paneElement, n);
        }

        return doc;
    }

    /**
     * HBox lands here through the dispatcher, so nothing inside an HBox is written or recorded,
     * including any input controls it contains.
     */
    private Document addElement(Document doc, org.w3c.dom.Node parent, HBox pane) {
        return doc;
    }

    private Document addElement(Document doc, org.w3c.dom.Node parent, ScrollPane pane) {

        // The scroll pane is transparent in the output: its id is read but not used, and its
        // content goes straight into parent; a null content adds nothing.
        Object id = pane.getId();
        Node content = pane.getContent();
        addElement(doc, parent, content);
        return doc;
    }

    /**
     * Same nesting rule as for a Pane, applied to the single content node.
     */
    private Document addElement(Document doc, org.w3c.dom.Node parent, TitledPane pane) {

        Object id = pane.getId();
        org.w3c.dom.Node paneElement = parent;
        if (id != null) {
            paneElement = doc.createElement(id.toString());
            parent.appendChild(paneElement);
        }

        Node content = pane.getContent();
        addElement(doc, paneElement, content);
        return doc;
    }

    /**
     * An id makes an element that wraps every tab's content in tab order; the element with id
     * executable_recipe also gets an xsi:noNamespaceSchemaLocation attribute naming
     * ExecutableRecipeElementOnly.xsd.
     */
    private Document addElement(Document doc, org.w3c.dom.Node parent, TabPane pane) {
        Object id = pane.getId();
        org.w3c.dom.Node paneElement = parent;
        if (id != null) {
            paneElement = doc.createElement(id.toString());
            if (id.toString().equals("executable_recipe")) {
                ((Element) paneElement).setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "noNamespaceSchemaLocation", "ExecutableRecipeElementOnly.xsd");
            }
            parent.appendChild(paneElement);
        }

        ObservableList<Tab> children = pane.getTabs();

        for (Tab n : children) {
            addElement(doc, paneElement, n);
        }

        return doc;
    }

    /**
     * Tabs add no element of their own; only their content is written, under the tab pane's
     * element or its parent.
     */
    private Document addElement(Document doc, org.w3c.dom.Node parent, Tab tab) {
        Node content = tab.getContent();
        addElement(doc, parent, content);
        return doc;
    }
    
    /**
     * Groups controls by id in a HashSet, so several controls sharing an id are all decorated
     * together, and recording the same control twice keeps one entry.
     */
    private void mapInputField(String name, Control field) {
        Collection<Control> fields = inputFields.get(name);
        if(fields == null) {
            fields = new HashSet<>();
            inputFields.put(name, fields);
        }
        fields.add(field);
    }
    
    /**
     * Serialises the DOM built at construction, validates that text, and marks the outcome on the
     * form and the given button.
     */
    public void validate(Button saveButton) {
        String xml = this.toString();
        this.validate(xml, saveButton);
    }
    
    public void validate(JButton saveButton) {
        String xml = this.toString();
        this.validate(xml, saveButton);
    }
    
    public void validate(Button saveButton,JButton outerSaveButton) {
        String xml = this.toString();
        this.validate(xml, saveButton, outerSaveButton);
    }
    
    /**
     * Returns null when validation returns false, and exceptions from validation or unmarshalling
     * reach the caller. The XML is the transformed output of writeTo, not the raw DOM.
     */
    public ExecutableRecipe toExecutableRecipe() throws JAXBException, SAXException, IOException {
        String xml = this.toString();
        ExecutableRecipe recipe = null;
        if(doValidate(xml) == true) {
            ExecutableRecipeHandler handler = new ExecutableRecipeHandler();
            recipe = handler.unmarshal(xml);
        }
        
        return recipe;
    }
    
    /**
     * The relative schema name resolves in SphereFXController's package, here
     * fr/torsator/ipag/sphere/client/recipe/ExecutableRecipe.xsd. A fresh schema stream is opened on
     * every call.
     */
    public static boolean doValidate(InputStream xml) throws SAXException, IOException {
        StreamSource text = new StreamSource(xml);
        InputStream xsdAsStream = SphereFXController.class.getResourceAsStream(SwingProto.SCHEMA_RESOURCE_NAME);
        StreamSource xsdSource = new StreamSource(xsdAsStream);
        SchemaValidator validator = new SchemaValidator();
        boolean validate = validator.validate(xsdSource, text, true);
        return validate;
    }
    
    /**
     * Same as the stream overload, but reads the XML from a string; a fresh schema stream is again
     * opened on each call.
     */
    public static boolean doValidate(String xml) throws SAXException, IOException {
        StreamSource text = new StreamSource(new StringReader(xml));
        InputStream xsdAsStream = SphereFXController.class.getResourceAsStream(SwingProto.SCHEMA_RESOURCE_NAME);
        StreamSource xsdSource = new StreamSource(xsdAsStream);
        SchemaValidator validator = new SchemaValidator();
        boolean validate = validator.validate(xsdSource, text, true);
        return validate;
    }

    private void validate(String xml, Button saveButton) {
        
        // Clears the marks left by the previous run before validating, so only current problems
        // show.
        this.undecorate();
        this.undecorate(saveButton);
        
        try {
            // The boolean result is not used. A ForgivingErrorHandler carries per-field findings
            // and is caught before the general SAXException, which only sets the button tooltip.
            // An IOException leaves everything cleared.
            doValidate(xml);
        } catch(ForgivingErrorHandler ex) {
         
            StringBuffer userErrorBuffer = decorate(ex);
            this.decorate(saveButton, userErrorBuffer.toString());
        } catch(SAXException ex) {
            this.decorate(saveButton, ex.getMessage());
            
        } catch (IOException ex) {
            
        }
        
    }
    
     /**
      * Swing variant of the same flow; the button's error state is shown through its background
      * and tooltip text.
      */
     public void validate(String xml, JButton saveButton) {
        
        this.undecorate();
        this.undecorate(saveButton);
        
        try {
            doValidate(xml);
        } catch(ForgivingErrorHandler ex) {
         
            StringBuffer userErrorBuffer = decorate(ex);
            this.decorate(saveButton, userErrorBuffer.toString());
        } catch(SAXException ex) {
            this.decorate(saveButton, ex.getMessage());
            
        } catch (IOException ex) {
            
        }
    }
    
    /**
     * Gives both the JavaFX and the Swing save button the same message text, so the two stay in
     * step.
     */
    public void validate(String xml, Button saveButton,JButton outerSaveButton) {
        
        this.undecorate();
        this.undecorate(saveButton);
        this.undecorate(outerSaveButton);
        
        try {
            doValidate(xml);
        } catch(ForgivingErrorHandler ex) {
         
            StringBuffer userErrorBuffer = decorate(ex);
            String errorMessages = userErrorBuffer.toString();
            this.decorate(saveButton, errorMessages);
            this.decorate(outerSaveButton, errorMessages);
            
        } catch(SAXException ex) {
            this.decorate(saveButton, ex.getMessage());
            this.decorate(outerSaveButton, ex.getMessage());
        } catch (IOException ex) {
            
        }
    }
    
    /**
     * Removes the warning and error style classes and the tooltip from every recorded control,
     * marked or not.
     */
    private void undecorate() {
        for(Collection<Control> nodes:this.inputFields.values()) {
            
            for(Control n:nodes) {
                ObservableList<String> styles = n.getStyleClass();
                styles.remove("warning");
                styles.remove("error");
                n.setTooltip(null);
            }
        }
    }
    
    /**
     * Decorate target nodes
     * @param ex 
     */
    private StringBuffer decorate(ForgivingErrorHandler ex) {
        // Warning fields only get the warning style class and add no text. Error fields get the
        // error class, a tooltip, and one buffer line per control. Field names that are not in
        // inputFields are skipped.
        StringBuffer userErrorBuffer = new StringBuffer();
        for(Object warningFieldName:ex.getWarningFields().keySet()) {
            if(this.inputFields.containsKey(warningFieldName.toString())) {
                for(Control n:this.inputFields.get(warningFieldName.toString())) {
                    ObservableList<String> styles = n.getStyleClass();
                    styles.add("warning");
                }
            }
        }
        
        for(Object errorFieldName:ex.getErrorFields().keySet()) {
            if(this.inputFields.containsKey(errorFieldName.toString())) {
                for(Control n:this.inputFields.get(errorFieldName.toString())) {
                    ObservableList<String> styles = n.getStyleClass();
                    styles.add("error");

                    Object errorMessage = ex.getErrorFields().get(errorFieldName.toString());
                    
                    // The error value is the key into ErrorMessages; a key absent from the bundle
                    // makes getString throw MissingResourceException, which escapes the validate
                    // methods.
                    String userErrorMessage = ERROR_MESSAGES.getString(errorMessage.toString());
                    userErrorBuffer.append(String.format(USER_ERROR_PATTERN,n.getId(),userErrorMessage));
                    n.setTooltip(new Tooltip(userErrorMessage));
                } 
            }
        }
        
        return userErrorBuffer;
    }
    
    /**
     * Adds the error style class and puts all the messages in the button's tooltip; a null button
     * is ignored.
     */
    private static void decorate(Button saveButton,String errorMessages) {
        if(saveButton != null) {
            Tooltip tip = new Tooltip(errorMessages);
            ObservableList<String> styles = saveButton.getStyleClass();
            styles.add("error");
            saveButton.setTooltip(tip);
        }
    }
    
    /**
     * Swing buttons have no style classes, so the error is shown by an opaque gray background and
     * the tooltip text; a null button is ignored.
     */
    private static void decorate(JButton saveButton,String errorMessages) {
        if(saveButton != null) {
            saveButton.setOpaque(true);
            saveButton.setBackground(Color.gray);
            saveButton.setToolTipText(errorMessages);
        }
    }
    
    /**
     * Removes warning as well as error, although the decorate method for buttons only adds error.
     */
    private static void undecorate(Button saveButton) {
        if(saveButton != null) {
            
            ObservableList<String> styles = saveButton.getStyleClass();
            styles.remove("warning");
            styles.remove("error");
            saveButton.setTooltip(null);
        }
    }
    
    private static void undecorate(JButton saveButton) {
        if(saveButton != null) {
            // Turns opacity back off and clears the background and tooltip; with a null background
            // the button takes its background from its parent.
            saveButton.setOpaque(false);
            saveButton.setBackground(null);
            saveButton.setToolTipText(null);
        }
    }
    
    /**
     * save the xml on tmp directory

     */
    private void save() {

        // Writes to a new file named sphere…xml in the system temp directory, which is removed
        // when the JVM exits; failures are only logged.
        try {
            File targetTemporaryFile = File.createTempFile("sphere", ".xml");
            targetTemporaryFile.deleteOnExit();
            this.save(targetTemporaryFile);
            
        } catch (Exception ex) {
            LOG.debug(ex.getMessage(),ex);
            LOG.error(ex.getMessage());
        }
    }
    
    /**
     * Save the xml to target file
     * @param targetFile 
     * @throws IOException 
     * @throws javax.xml.transform.TransformerException 
     */
    public void save(File targetFile) throws IOException, TransformerException {
        // try-with-resources closes the file even if the transformation fails, which can leave a
        // partly written file.
        try (Writer writer = new BufferedWriter(new FileWriter(targetFile))) {
            writeTo(writer);
        }
    }
    
    /**
     * write xml to writer
     * @param writer
     * @throws TransformerException 
     */
    public void writeTo(Writer writer) throws TransformerException {
        // The DOM is first run through ToExecutableRecipeTransformer, and a Transformer with no
        // stylesheet then copies that result unchanged to the writer. The output is therefore the
        // transformed recipe, not the raw form tree.
        DOMSource domSource = new DOMSource(this.document);
        StreamResult result = new StreamResult(writer);
        TransformerFactory tf = TransformerFactory.newInstance();

        ToExecutableRecipeTransformer toExecutableRecipeTransformer = ToExecutableRecipeTransformer.getInstance();
        Source executableRecipeSource = toExecutableRecipeTransformer.toExecutableRecipe(domSource);

        Transformer transformer = tf.newTransformer();

        transformer.transform(executableRecipeSource, result);
        
    }
    
    @Override
    public String toString() {
        StringWriter writer = new StringWriter();
        String toString = "";
        try {
            this.writeTo(writer);
            toString = writer.toString();
            writer.close();
        } catch (Exception ex) {
            // On any failure the exception message is returned instead of XML, so validate and
            // toExecutableRecipe then validate that message text.
            toString = ex.getMessage();
            LOG.debug(toString, ex);
            LOG.error(toString);
        }
        return toString;
    }

}
