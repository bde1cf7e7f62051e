/*
 * Stand-in for the jmcs library's ImageUtils: loads an icon from the classpath (root, then the project's icon
 * folder); never throws, gives null when the resource is missing. Written from the project's callers only.
 */
package fr.jmmc.jmcs.util;

import java.net.URL;

import javax.swing.ImageIcon;

public final class ImageUtils {

    private ImageUtils() {
    }

    public static ImageIcon loadResourceIcon(final String name) {
        URL url = ImageUtils.class.getResource("/" + name);
        if (url == null) {
            url = ImageUtils.class.getResource("/fr/torsator/ipag/sphere/client/icons/" + name);
        }
        return url == null ? null : new ImageIcon(url);
    }
}
