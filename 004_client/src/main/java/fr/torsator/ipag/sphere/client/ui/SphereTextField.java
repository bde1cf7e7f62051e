/*
 * A text field with three optional rules. charMask is a regex that each typed character must
 * match, and other characters are dropped as they are typed. fieldMask is a regex the whole text
 * must match when checkMask is called. A Dimension fixes the preferred and maximum width. Setting
 * a dimension or a character mask applies it at once through applySize and addCharMask, and the
 * constructors rely on this.
 */
package fr.torsator.ipag.sphere.client.ui;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.common.util.SphereStringUtils;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class SphereTextField extends JTextField {

    protected String charMask = null;
    protected String fieldMask = null;
    protected Dimension dimension = null;

    /**
     * Static, so it is shared by every field. It applies when only a width is given.
     */
    protected static Integer defaultHeight = 26;
    /**
     * When true, empty text passes checkMask even if it does not match fieldMask.
     */
    public Boolean allowEmpty = true;

    //<editor-fold desc="Constructors">
    public SphereTextField() {
        // Without a width no size is applied.
        this(null, null, null, null, null);
    }

    public SphereTextField(String name, String charMask, String fieldMask) {
        this(null, name, charMask, fieldMask, null);
    }

    /**
     * Resolves to the four-String constructor, then to the private one with a null height, so the
     * default height is used.
     */
    public SphereTextField(Integer width) {
        this(width, null, null, null);
    }

    public SphereTextField(Integer width, String charMask) {
        this(width, null, charMask, null, null);
    }

    public SphereTextField(Integer width, String name, String charMask, String fieldMask) {
        this(width, name, charMask, fieldMask, null);
    }

    /**
     * Sets the dimension directly; a null dimension leaves sizing alone.
     */
    public SphereTextField(Dimension dimension, String name, String charMask, String fieldMask) {

        this.setCharMask(charMask);
        this.setDimension(dimension);
        this.setFieldMask(fieldMask);
        this.setName(name);
    }

    /**
     * A height is only used together with a width. A height without a width is ignored.
     */
    private SphereTextField(Integer width, String name, String charMask, String fieldMask, Integer height) {

        this.setCharMask(charMask);
        this.setFieldMask(fieldMask);
        this.setName(name);

        if (width != null && height != null) {
            this.setDimension(new Dimension(width, height));
        } else if (width != null) {
            this.setDimension(new Dimension(width, defaultHeight));
        }
    }
    //</editor-fold>

    public void applySize() {
        // Without a dimension, Swing's default sizing stays.
        if (this.dimension == null) {
            return;
        }

        Integer width = (int) this.dimension.getWidth();
        Integer height = (int) this.dimension.getHeight();

        // For 200x26: preferred 200x26, minimum 0x26, maximum 200 wide and unbounded in height.
        // The field can shrink in width but grow no wider than 200.
        this.setPreferredSize(this.dimension);
        this.setMinimumSize(new Dimension(0, height));
        this.setMaximumSize(new Dimension(width, Integer.MAX_VALUE));

    }

    protected void addCharMask() {

        // An empty mask adds no listener.
        if (!SphereStringUtils.hasText(this.charMask)) {
            return;
        }

        // Each setCharMask call with text adds another listener. They all read the current
        // charMask field, so they act the same. Only typed characters are checked; text set with
        // setText is not.
        this.addKeyListener(new KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent e) {
                // The mask is matched against one character: "[0-9]" lets "5" through and drops
                // "a".
                if (SphereStringUtils.hasText(charMask) && !Pattern.compile(charMask).matcher(String.valueOf(e.getKeyChar())).matches()) {
                    e.consume();
                }

                super.keyTyped(e);
            }
        });
    }

    /**
     * The text must match fieldMask as a whole: "\\d+" accepts "12" and rejects "12a". With no
     * field mask every text passes.
     */
    public Boolean checkMask(Boolean showMessage) {

        if (SphereStringUtils.hasText(this.fieldMask) && !this.getText().matches(this.fieldMask)) {

            // Empty text is only accepted after failing the mask, and only when allowEmpty is
            // true.
            if (this.allowEmpty && this.getText().isEmpty()) {
                return true;
            }

            // The error dialog names the field by its component name.
            if (showMessage) {
                JOptionPane.showMessageDialog(
                        SphereApp.getFrame(),
                        "The field [" + this.getName() + "] is invalid.",
                        "Field mask error",
                        JOptionPane.ERROR_MESSAGE
                );
            }
            return false;
        }

        return true;
    }

    //<editor-fold desc="Getters/Setters">
    public String getCharMask() {
        return charMask;
    }

    /**
     * Also installs the key filter, which is why the constructors set masks through this setter.
     */
    public void setCharMask(String charMask) {
        this.charMask = charMask;
        this.addCharMask();
    }

    public Dimension getDimension() {
        return dimension;
    }

    /**
     * Applies the size immediately.
     */
    public void setDimension(Dimension dimension) {
        this.dimension = dimension;
        this.applySize();
    }

    public String getFieldMask() {
        return fieldMask;
    }

    public void setFieldMask(String fieldMask) {
        this.fieldMask = fieldMask;
    }

    public Boolean getAllowEmpty() {
        return allowEmpty;
    }

    public void setAllowEmpty(Boolean allowEmpty) {
        this.allowEmpty = allowEmpty;
    }
//</editor-fold>


}
