package fr.torsator.ipag.sphere.client.recipe.view;

import fr.torsator.ipag.sphere.client.recipe.model.ExtraOutputFrame;

import javafx.scene.control.SelectionMode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * This class is a TableView to contain and display frames.
 *
 */
public class ExtraOutputFrameTableView extends FrameTypedTableView<ExtraOutputFrame> implements DomTableView {

    // Class implementation
    /**
     * Logger
     */
    private final static Logger LOG = LoggerFactory.getLogger(ExtraOutputFrameTableView.class);

    // Constructor
    public ExtraOutputFrameTableView() {
        // Rows can be multi-selected and their cells edited in place.
        getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        setEditable(true);

    }

    // Methods
    /*
[output_frame]
frame_type=
format=
description=
<xs:element name="output_frame">
    <xs:complexType>
        <xs:all>
            <xs:element ref="frame_type" />
            <xs:element ref="format" minOccurs="0" />
            <xs:element name="description" minOccurs="0" />
        </xs:all>
    </xs:complexType>
</xs:element>    
     */
    public void add(String frameType, String format, String description) {
        // Invalid values are logged as a warning and the frame is skipped, so a bad row never
        // aborts loading.
        try {
            ExtraOutputFrame frame = new ExtraOutputFrame(frameType, format, description);
            add(frame);
        } catch (IllegalArgumentException e) {
            LOG.warn(e.getMessage());
        }
    }

    @Override
    public void add(Element node) {
        // Unlike the string variant, exceptions from building the frame propagate to the caller.
        add(new ExtraOutputFrame(node));
    }

}
