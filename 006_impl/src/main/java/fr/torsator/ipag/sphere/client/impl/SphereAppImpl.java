package fr.torsator.ipag.sphere.client.impl;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.ui.ImagePanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;

public class SphereAppImpl extends SphereApp {
	private static final Dimension LOGO_DIMENSION = new Dimension(1000,18);
	private static final String    HEADER_IMAGE_FILE_NAME = "cobrex-header.png";
	private static final Color     BACKGROUND_COLOR = new Color(255,250,247);

	/**
	 * This pattern is used to specify the git versions of the SPHERE server and client.
	 */
	private static final String BUILD_FORMAT_PATTERN = "sphere@{0} / sphere-client@{1}";
	private static final MessageFormat BUILD_FORMAT = new MessageFormat(BUILD_FORMAT_PATTERN);

	public SphereAppImpl(String[] args) {
		super(args);
	}

	@Override
	protected ImagePanel getHeader() {

		return this.initLogo();
	}

	@Override
	protected String getCommitIds() {
		return getGitCommitInfos("id.abbrev");
	}

	/**
	 * This method is used to get git version of SPHERE server and client.
	 * @param infoType
	 * 		- id.abbrev for commit id
	 * 		- time for commit date
	 * @return "sphere@&lt;info&gt; / sphere-client@&lt;info&gt;" with the requested commit info of each bundle
	 */
	private String getGitCommitInfos(final String infoType) {
		final String completeInfoType = "git.commit." + infoType;
		final ResourceBundle bundle = ResourceBundle.getBundle("git");
		final ResourceBundle bundleSphereClientImpl = ResourceBundle.getBundle("sphere-client-impl-git");
		// A missing bundle or key throws MissingResourceException to the caller.
		String build = bundle.getString(completeInfoType);
		String buildSphereClientImpl = bundleSphereClientImpl.getString(completeInfoType);
		// For example, "a1b2c3d" and "e4f5g6h" give "sphere@a1b2c3d / sphere-client@e4f5g6h".
		return BUILD_FORMAT.format(new String[] { build, buildSphereClientImpl });
	}

	@Override
	protected String getCommitTimes() {
		return getGitCommitInfos("time");
	}

	@Override
	public LocalDateTime getUpdaterCommitTime() {
		final ResourceBundle bundleSphereClientImpl = ResourceBundle.getBundle("sphere-client-impl-git");
		String updaterGitCommitTime = bundleSphereClientImpl.getString("git.commit.time");
		// The value must be ISO-8601 local date-time, such as "2020-01-31T10:15:30"; a zone offset
		// or any other layout throws DateTimeParseException.
		return LocalDateTime.parse(updaterGitCommitTime);
	}


	private ImagePanel initLogo() {
		final ImagePanel logoPanel = new ImagePanel();
		try {
			// Equal preferred, minimum and maximum sizes keep layout managers from stretching or
			// shrinking the header.
			logoPanel.setPreferredSize(LOGO_DIMENSION);
			logoPanel.setMinimumSize(LOGO_DIMENSION);
			logoPanel.setMaximumSize(LOGO_DIMENSION);

			// A name without a leading slash resolves inside this class's package,
			// fr/torsator/ipag/sphere/client/impl.
			try (final InputStream logoStream = SphereAppImpl.class.getResourceAsStream(HEADER_IMAGE_FILE_NAME)) {
				final BufferedImage logoImage = ImageIO.read(logoStream);
				logoPanel.setImage(logoImage);
			}

		} catch (Exception e) {
			System.err.println("error: cannot load header image " + HEADER_IMAGE_FILE_NAME);
			e.printStackTrace();
		}
		return logoPanel;
	}
}
