package fr.torsator.ipag.sphere.client.util;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class ImageUtils {

	/**
	 * Copies an image into a new image of the given type (BufferedImage.TYPE_*).
	 */
	public static BufferedImage convert(BufferedImage src, int imageType) {
		BufferedImage dst = new BufferedImage(src.getWidth(), src.getHeight(), imageType);
		Graphics2D g = dst.createGraphics();
		g.drawImage(src, 0, 0, null);
		g.dispose();
		return dst;
	}
}
