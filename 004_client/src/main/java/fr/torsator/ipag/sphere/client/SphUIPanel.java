/*
 * Builds a tabbed Swing panel of trial views: a button that logs the second tab's width, an image
 * tab zoomed by the mouse wheel, a tab holding an internal frame with a table, a task-pane tab,
 * and a FITS image tab zoomed around the mouse pointer. The FITS view's wheel handler writes its
 * zoom percentage into the internal frame's title, so those two tabs share that frame. A tab whose
 * file fails to load has its exception printed and is left without an image. makeColorModel
 * separately builds a 256-entry colour palette that fades between two colours.
 */
package fr.torsator.ipag.sphere.client;

import edu.jhu.pha.sdss.fits.SlowFITSImage;

import fr.torsator.ipag.sphere.client.api.SphereLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.border.EmptyBorder;

import nom.tam.fits.Fits;
import nom.tam.fits.FitsFactory;

import org.apache.commons.logging.Log;
import org.jdesktop.swingx.JXImageView;
import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.JXTaskPaneContainer;
import org.jdesktop.swingx.VerticalLayout;
import org.jdesktop.swingx.painter.AbstractLayoutPainter;
import org.jdesktop.swingx.painter.ImagePainter;

public class SphUIPanel extends JPanel {

	private Log log = SphereLogger.getInstance().getLogDev();
	private JInternalFrame internalFrame;
	private JPanel test2Panel;
	private JTable table;
	/**
	 * Tab header made of the title label followed by a button that closes the tab it belongs to.
	 */
	private class JButtonTabComponent extends JPanel {

		public JButtonTabComponent(String title) {
			//unset default FlowLayout' gaps
			super(new FlowLayout(FlowLayout.LEFT, 0, 0));
			setOpaque(false);

			JLabel jLabelTitle = new JLabel(title);
			jLabelTitle.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));

			add(jLabelTitle);
			//tab button
			add(new JTabButton());
			setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		}

		private class JTabButton extends JButton {

			public JTabButton() {
				super(SphereApp.getIcon("image"));
				setFocusable(false);
				//Make the button look the same for all Laf's
				setContentAreaFilled(false);
				addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent event) {
						// Relies on the button sitting three containers below the tabbed pane;
						// indexOfTabComponent gives -1 when this header is not a tab's component,
						// and then nothing is removed.
						JTabbedPane tabPane = (JTabbedPane) getParent().getParent().getParent();
						int i = tabPane.indexOfTabComponent(JButtonTabComponent.this);
						if (i != -1) {
							tabPane.remove(i);
						}
					}
				});
			}
		}

	}
	/**
	 * Create the panel.
	 */
	public SphUIPanel() {

		JButton btnNewButton = new JButton("New button");
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reads test2Panel when the button is pressed; the field is assigned later in the
				// constructor, which has always finished before any click.
				log.debug("SphUIPanel.SphUIPanel: " + test2Panel.getWidth());
			}
		});

		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(
				groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
						.addContainerGap()
						.addComponent(btnNewButton)
						.addContainerGap(468, Short.MAX_VALUE))
						.addComponent(tabbedPane, GroupLayout.DEFAULT_SIZE, 564, Short.MAX_VALUE)
				);
		groupLayout.setVerticalGroup(
				groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
						.addContainerGap()
						.addComponent(btnNewButton)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(tabbedPane, GroupLayout.DEFAULT_SIZE, 369, Short.MAX_VALUE))
				);

		JXPanel panel = new JXPanel();
		panel.addMouseWheelListener(new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent e) {

				// The panel is taken from the event, not the enclosing variable, so the handler
				// works for whichever JXPanel it is attached to.
				JXPanel panel = (JXPanel) e.getComponent();
				ImagePainter imgP= (ImagePainter) panel.getBackgroundPainter();
				// No painter is set when the image file could not be read, so the wheel does
				// nothing then.
				if(imgP == null){
					return;
				}
				//e.getWheelRotation(): -1: away from user, 1 towards the user

				imgP.setImageScale(Math.max(0.01, imgP.getImageScale() * (e.getWheelRotation() == -1 ? 1.2 : 1/1.2)));

				// Each notch away from the user multiplies the scale by 1.2 and any other rotation
				// divides it by 1.2, never going below 0.01: 1.0 becomes 1.2 and then 1.44 going
				// in, or 0.833 going out.
				log.debug("SphUIPanel.SphUIPanel: " + imgP.getImageScale());
			}
		});
		try{
			BufferedImage img = ImageIO.read(new File("/tmp/test.jpg"));
			ImagePainter imgP = new ImagePainter(img);

			imgP.setHorizontalAlignment(AbstractLayoutPainter.HorizontalAlignment.LEFT);
			imgP.setVerticalAlignment(AbstractLayoutPainter.VerticalAlignment.TOP);
			panel.setBackgroundPainter(imgP);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		tabbedPane.addTab("Test 1", null, panel, null);

		test2Panel = new JPanel();

		tabbedPane.addTab("Test 2", null, test2Panel, null);

		// With no layout manager, the internal frame keeps the fixed bounds set on it, a 400 by
		// 400 frame whose corner is at 67, 49.
		test2Panel.setLayout(null);

		internalFrame = new JInternalFrame("New JInternalFrame");
		internalFrame.setResizable(true);
		internalFrame.setMaximizable(true);
		internalFrame.setClosable(true);
		internalFrame.setBounds(67, 49, 400, 400);
		test2Panel.add(internalFrame);
		internalFrame.getContentPane().setLayout(new BorderLayout(0, 0));

		JScrollPane scrollPane = new JScrollPane();
		internalFrame.getContentPane().add(scrollPane, BorderLayout.CENTER);

		table = new JTable();
		table.setFillsViewportHeight(true);
		scrollPane.setViewportView(table);
		internalFrame.setVisible(true);

		JPanel taskPanel = new JPanel();
		tabbedPane.addTab("Task", null, taskPanel, null);
		taskPanel.setLayout(new BorderLayout(0, 0));

		JXTaskPaneContainer taskPaneContainer = new JXTaskPaneContainer();
		final int taskPaneGap = 5;
		// The same gap of 5 is used for the container's border and for the spacing between panes;
		// the cast relies on JXTaskPaneContainer's default VerticalLayout.
		taskPaneContainer.setBorder(new EmptyBorder(taskPaneGap, taskPaneGap, taskPaneGap, taskPaneGap));
		((VerticalLayout)taskPaneContainer.getLayout()).setGap(taskPaneGap);
		taskPanel.add(taskPaneContainer);

		JXTaskPane taskPane = new JXTaskPane();
		taskPane.getContentPane().setLayout(new BorderLayout(0, 0));
		taskPaneContainer.add(taskPane);
		Box verticalBox = Box.createVerticalBox();
		taskPane.getContentPane().add(verticalBox, BorderLayout.CENTER);

		JLabel lblTaskLabel = new JLabel("task label");
		verticalBox.add(lblTaskLabel);

		JLabel lblNewLabel = new JLabel("New label");
		verticalBox.add(lblNewLabel);

		JXTaskPane gnitaskPane = new JXTaskPane();
		gnitaskPane.setTitle("Gnitask");
		taskPaneContainer.add(gnitaskPane, BorderLayout.NORTH);

		JLabel newLabel = new JLabel("New label");
		gnitaskPane.add(newLabel, BorderLayout.NORTH);

		JXPanel imagePanel = new JXPanel();
		tabbedPane.addTab("New tab", new ImageIcon(SphUIPanel.class.getResource("/fr/torsator/ipag/sphere/client/icons/image.png")), imagePanel, null);

		try{

			Fits fits = new Fits("/tmp/master_dark.fits");
			// The global factory setting is changed before the image is built from the file.
			FitsFactory.setUseHierarch(true);
			SlowFITSImage fitsImage;
			try{
				fitsImage = new SlowFITSImage(fits);
			}finally{
				// The finally block closes the file stream even when building the image throws.
				fits.getStream().close();
			}

			JXImageView imageView = new JXImageView();
			imageView.setImage(fitsImage);
			imageView.addMouseMotionListener(new MouseMotionAdapter() {
				public void mouseDragged(MouseEvent e) {
					if(e.isShiftDown()){
						log.debug("SphUIPanel.SphUIPanel: " + e.getPoint());
					}
				}
			});
			imageView.addMouseWheelListener(new MouseWheelListener() {
				@Override
				public void mouseWheelMoved(MouseWheelEvent e) {
					JXImageView imageView = (JXImageView) e.getComponent();
					//e.getWheelRotation(): -1: away from user, 1 towards the user
					double scale = imageView.getScale();
					double wheelRot = e.getWheelRotation();

					double zoomScale = 1.2;

					// Zooming that crosses 100% lands exactly on 1: from 0.83, zooming in gives 1
					// instead of 0.996, and from 1.2, zooming out gives 1 instead of 1.0.
					if(scale < 1 && scale > 0.75 && wheelRot == -1){
						scale = 1;
					}
					else if(scale > 1 && scale < 1.35 && wheelRot == 1){
						scale = 1;
					}
					else{
						// Rotations other than -1, such as 2 from a fast wheel, zoom out by a
						// single step.
						scale = Math.max(0.01, scale * (wheelRot == -1 ? zoomScale : 1/zoomScale));
					}

					if(null == imageView.getImageLocation()){ //location of the upper left corner
						// With no location set yet, the image's upper left corner is placed at the
						// centre of the view before the corner is moved.
						imageView.setImageLocation(new Point(imageView.getWidth()/2, imageView.getHeight()/2));
					}

					//DARK ZOOM-ON-MOUSE-POSITION MAGIC HERE 
					double cornerX = imageView.getImageLocation().getX();
					double cornerY = imageView.getImageLocation().getY();
					double mouseX = imageView.getMousePosition().getX();
					double mouseY = imageView.getMousePosition().getY();
					double div = 6;
					// Zooming in moves the corner by a fifth of its distance from the mouse, and
					// zooming out moves it back by a sixth. With cornerX 100 and mouseX 400, zooming in
					// gives 40 and zooming out gives 150. The location is set before the scale.
					if(wheelRot == -1){
						cornerX+=(cornerX - mouseX)/(div/zoomScale); //should be also scale dependent
						cornerY+=(cornerY - mouseY)/(div/zoomScale);
					}
					else if(wheelRot == 1){
						cornerX-=(cornerX - mouseX)/((div+1.2)/zoomScale);
						cornerY-=(cornerY - mouseY)/((div+1.2)/zoomScale);
					}
					// The int cast truncates, so the corner can drift by under a pixel each step.
					imageView.setImageLocation(new Point((int)cornerX, (int)cornerY));

					//END DARK MAGIC

					imageView.setScale(scale);

					String zoomLabel = "";
					// The label shows one decimal only when the percentage has a fraction: a scale
					// of 0.8333 gives 83.3, while 1 gives 100.
					if(scale*100 - Math.floor(scale*100) != 0){
						zoomLabel += "" + Math.round(imageView.getScale()*1000) / 10.0;
					}
					else{
						zoomLabel += "" + Math.round(imageView.getScale()*100);
					}
					// Only a title that already holds a bracketed percentage such as [100%] is
					// changed; any other title stays as it is.
					internalFrame.setTitle(
							internalFrame.getTitle().replaceFirst("\\[\\d+\\.?\\d*%\\]", "["+zoomLabel+"%]"));
				}
			});

			imagePanel.setLayout(new BorderLayout(0, 0));
			imagePanel.add(imageView, BorderLayout.CENTER);
		}catch(Exception e){
			e.printStackTrace();
		}

		// The GroupLayout set here lays out the button and the tabbed pane together.
		setLayout(groupLayout);
	}
	/**
	 * Interpolates hue, saturation and brightness linearly from one colour to the other over 256
	 * steps, so entry 0 is close to from and entry 255 close to to. Hue is interpolated as a plain
	 * number, not around the colour wheel, so red to blue goes through the green hues.
	 */
	public ColorModel makeColorModel(Color from, Color to){
		float[] hsb0 = Color.RGBtoHSB(from.getRed(), from.getGreen(), from.getBlue(), null);
		float[] hsb1 = Color.RGBtoHSB(to.getRed(), to.getGreen(), to.getBlue(), null);

		byte [] r = new byte[256];
		byte [] g = new byte[256];
		byte [] b = new byte[256];
		int value;
		for (int i=0; i<=255; i++) {
			float hat = (float)(i)/(float)(255.0);
			float newH =(hsb1[0] - hsb0[0])*hat + hsb0[0];
			float newS =(hsb1[1] - hsb0[1])*hat + hsb0[1];
			float newV =(hsb1[2] - hsb0[2])*hat + hsb0[2];

			Color c = Color.getHSBColor(newH, newS, newV);
			value =c.getRed();
			// Values from 128 to 255 are stored as value - 256, for example 200 becomes -56, which
			// is the same bit pattern as (byte) 200; IndexColorModel reads the bytes back as 0 to
			// 255.
			if(value>=0 && value<=127)
				r[i] = (byte) value;
			else
				r[i] = (byte)(value-256);

			value=c.getGreen();
			if(value>=0 && value<=127)
				g[i] = (byte)value;
			else
				g[i] = (byte)(value-256);

			value=c.getBlue();
			if(value>=0 && value<=127)
				b[i] = (byte)value;
			else
				b[i] = (byte)(value-256);
		}

		// An 8-bit opaque palette of 256 entries built from the three arrays.
		return new IndexColorModel(8, 256, r, g, b);
	}
}
