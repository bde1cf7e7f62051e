/*
 * Extends the desktop pane to place new internal frames in a cascade. Each auto-placed frame moves
 * one step right and down from the previous one. When a frame would run past the pane's right or
 * bottom edge, the cascade restarts at the top, one column further right. internalFrameIdx holds
 * the current step and deltaInternalFrameIdx the next restart column. addInternalFrame reads both
 * through autoBounds and then advances the step.
 */
package fr.torsator.ipag.sphere.client.ui;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

public class SphereDesktopPane extends JDesktopPane {

    // Internal frames positions
    protected Point internalFrameIdx = new Point(0, 0);
    /**
     * Column index used for the next cascade restart; it grows by one at each restart.
     */
    protected int deltaInternalFrameIdx = 1;
    protected int xOffset = 65;
    protected int yOffset = 75;
    protected int horizontalSpace = 30;
    protected int verticalSpace = 30;

    /**
     * With autoBounds true, width and height must be non-null because autoBounds takes ints.
     * Without it, bounds are not set and the cascade index does not move.
     */
    public JInternalFrame addInternalFrame(String title, Icon icon, Integer width, Integer height, Boolean autoBounds) {
        JInternalFrame frame = new JInternalFrame(title);
        frame.setFrameIcon(icon);
        frame.setIconifiable(true);
        frame.setMaximizable(true);
        frame.setClosable(true);
        frame.setResizable(true);
        if (autoBounds) {
            frame.setBounds(autoBounds(width, height));
            // Advancing both axes after placing the frame makes the next frame appear one step
            // lower and further right.
            this.internalFrameIdx.x++;
            this.internalFrameIdx.y++;
        }
        this.add(frame);
        frame.setVisible(true);
        return frame;
    }

    /**
     * Sizes and cascades the frame automatically.
     */
    public JInternalFrame addInternalFrame(String title, Icon icon, Integer width, Integer height) {
        return this.addInternalFrame(title, icon, width, height, true);
    }

    /**
     * Leaves the bounds unset and the cascade untouched.
     */
    public JInternalFrame addInternalFrame(String title, Icon icon) {
        return this.addInternalFrame(title, icon, null, null, false);
    }

    public JInternalFrame addInternalFrame(String title) {
        return this.addInternalFrame(title, null, null, null, false);
    }

    /**
     * With the defaults, index (0,0) gives location (65,75) and index (1,1) gives (95,105). The
     * edge tests only apply to frames smaller than the pane. A pane with zero width or height, for
     * example one not yet laid out, therefore never triggers a restart.
     */
    public Rectangle autoBounds(int width, int height) {
        Rectangle bounds = new Rectangle(xOffset + this.internalFrameIdx.x * horizontalSpace, yOffset + this.internalFrameIdx.y * verticalSpace, width, height);
        // An overflow leaves the index at column delta, row 0, and increments delta, so successive
        // restarts move one step further right each time.
        if (bounds.getWidth() < this.getWidth() && bounds.getX() + bounds.getWidth() > this.getWidth()) {
            // Oversize frame width
            this.internalFrameIdx.x = deltaInternalFrameIdx++;
            this.internalFrameIdx.y = 0;
        } else if (bounds.getHeight() < this.getHeight() && bounds.getY() + bounds.getHeight() > this.getHeight()) {
            // Oversize frame height
            this.internalFrameIdx.x = deltaInternalFrameIdx++;
            this.internalFrameIdx.y = 0;
        }
        // On a restart the rectangle computed above is moved to the new column's top row. Its size
        // is kept.
        if (0 == this.internalFrameIdx.y) {
            // Restart the cascade on a new line
            bounds.setLocation(xOffset + this.internalFrameIdx.x * horizontalSpace, yOffset + this.internalFrameIdx.y * verticalSpace);
        }

        return bounds;
    }

    public int getxOffset() {
        return xOffset;
    }

    public void setxOffset(int xOffset) {
        this.xOffset = xOffset;
    }

    public int getyOffset() {
        return yOffset;
    }

    public void setyOffset(int yOffset) {
        this.yOffset = yOffset;
    }

    public int getHorizontalSpace() {
        return horizontalSpace;
    }

    public void setHorizontalSpace(int horizontalSpace) {
        this.horizontalSpace = horizontalSpace;
    }

    public int getVerticalSpace() {
        return verticalSpace;
    }

    public void setVerticalSpace(int verticalSpace) {
        this.verticalSpace = verticalSpace;
    }

    /**
     * Returns the live Point, so changing it moves the cascade.
     */
    public Point getInternalFrameIdx() {
        return internalFrameIdx;
    }

    public int getDeltaInternalFrameIdx() {
        return deltaInternalFrameIdx;
    }
}
