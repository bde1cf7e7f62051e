package fr.torsator.ipag.sphere.client.ui;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * A panel painting an image at its top left corner; without an image it paints only its background.
 */
public class ImagePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private Image image;

	public ImagePanel() {
		super();
	}

	public void setImage(Image image) {
		this.image = image;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (image != null) {
			g.drawImage(image, 0, 0, this);
		}
	}
}
