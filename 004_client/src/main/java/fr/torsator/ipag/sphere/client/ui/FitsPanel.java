/*
 * Runs a server-side recipe when the panel is built and shows its log and output FITS files in a
 * desktop pane of internal frames. The constructor builds the log frame and then calls getFits,
 * whose ProcessWorker requests the recipe URL. Its done method appends the process output to the
 * log and adds one row per output file, with Headers, Display and SAMP buttons. Each FitsButton
 * carries its file path, plus a frame combo box when the file holds several image HDUs, and the
 * action methods read these back from the event source. Displayed images get a
 * ZoomMouseWheelListener that rescales them and rewrites the "[N%]" title suffix that
 * displayFrameAction adds.
 */
package fr.torsator.ipag.sphere.client.ui;

import com.sun.jersey.api.client.ClientResponse;

import edu.jhu.pha.sdss.fits.FITSImage;

import fr.jmmc.jmcs.gui.action.ActionRegistrar;
import fr.jmmc.jmcs.gui.component.StatusBar;
import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.action.SampAction;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.api.SphereLogger;
import fr.torsator.ipag.sphere.client.worker.ProcessWorker;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.HeaderCard;
import nom.tam.fits.ImageHDU;

import org.apache.commons.logging.Log;
import org.jdesktop.swingx.JXImageView;

public class FitsPanel extends SpherePanel {
	private Log log = SphereLogger.getInstance().getLogDev();
	private JTextArea textAreaLog;
	private SphereDesktopPane desktopPane;
	private String recipe;

	/**
	 * Multiplies the scale by 1.2 per wheel-up notch and divides it by 1.2 otherwise, with a floor
	 * of 0.01, but snaps to exactly 1 when a step would cross 100%. For example, 0.9 scrolled up
	 * gives 1 rather than 1.08, and 1.1 scrolled down gives 1 rather than about 0.917.
	 */
	private class ZoomMouseWheelListener implements MouseWheelListener {
		@Override
		public void mouseWheelMoved(MouseWheelEvent e) {
			JXImageView imageView = (JXImageView) e.getComponent();
			// The four getParent calls climb from the image view through the content pane, layered
			// pane and root pane to the internal frame, so the view must stay directly in the
			// frame's content pane or this cast fails.
			JInternalFrame internalFrame = (JInternalFrame) e.getComponent().getParent().getParent()
					.getParent().getParent();
			double scale = imageView.getScale();
			double zoomScale = 1.2;
			// The snap branches test for a rotation of exactly -1 or 1, and the else branch treats
			// any rotation other than -1 as zooming out.
			if(scale < 1 && scale > 0.8 && e.getWheelRotation() == -1) {
				scale = 1;
			} else if(scale > 1 && scale < 1.25 && e.getWheelRotation() == 1) {
				scale = 1;
			} else {
				scale = Math.max(0.01, scale * (e.getWheelRotation() == -1 ? zoomScale : 1 / zoomScale));
			}
			// The image location is null before the first zoom, so it starts at the centre of the
			// view.
			if(null == imageView.getImageLocation()) {
				imageView.setImageLocation(new Point(imageView.getWidth() / 2, imageView.getHeight() / 2));
			}
			double x = imageView.getImageLocation().getX();
			double y = imageView.getImageLocation().getY();
			double mx = imageView.getMousePosition().getX();
			double my = imageView.getMousePosition().getY();


			// Moves the image centre away from the pointer when zooming in and toward it when
			// zooming out, using effective divisors of 5 and 6. With x=300 and mx=200, zooming in
			// gives 300+100/5=320, and zooming out gives 300-100/6, which is truncated to 283.
			if(e.getWheelRotation() == -1) {
				x += (x - mx) / (6 / zoomScale);
				y += (y - my) / (6 / zoomScale);

			} else if(e.getWheelRotation() == 1) {
				x -= (x - mx) / (7.2 / zoomScale);
				y -= (y - my) / (7.2 / zoomScale);
			}
			imageView.setImageLocation(new Point((int)x, (int)y));


			imageView.setScale(scale);

			String zoomLabel = "";
			// Shows one decimal when scale*100 is not whole, for example 0.83333 gives "83.3", and
			// a whole number otherwise, for example 1 gives "100".
			if(scale * 100 - Math.floor(scale * 100) != 0) {
				zoomLabel = "" + ((Math.round(imageView.getScale() * 1000)) / 10.0);
			} else {
				zoomLabel = "" + Math.round(imageView.getScale() * 100);
			}
			// The regex matches suffixes such as "[120%]" or "[83.3%]", so the title must already
			// carry the suffix that displayFrameAction appends.
			internalFrame.setTitle(internalFrame
					.getTitle()
					.replaceFirst("\\[\\d+\\.?\\d*%\\]",
							"[" + zoomLabel + "%]"));
		}
	}

	/**
	 * @param recipe
	 *            to launch
	 */
	public FitsPanel(String recipe) {
		// The recipe is stored before getFits runs because the request URL is built from it.
		this.recipe = recipe;
		startIconWorker(SphereApp.getIcon("image"));
		setLayout(new BorderLayout(0, 0));

		desktopPane = new SphereDesktopPane();
		add(desktopPane, BorderLayout.CENTER);

		JInternalFrame internalFrameLog = desktopPane.addInternalFrame("ESOrex log", SphereApp.getIcon("page_white_text"));
		internalFrameLog.setBounds(20, 20, 600, 400);
		internalFrameLog.setClosable(false);
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBorder(null);
		internalFrameLog.getContentPane().add(scrollPane, BorderLayout.CENTER);

		textAreaLog = new JTextArea();
		textAreaLog.setEditable(false);
		textAreaLog.setFont(new Font("Bitstream Vera Sans Mono", Font.PLAIN, 12));
		scrollPane.setViewportView(textAreaLog);

		// Starts the request last, because the worker's done method writes into textAreaLog and
		// desktopPane, which must exist by then.
		getFits();
	}

	/**
	 * Default Constructor, without a recipe.
	 */
	public FitsPanel() {
		this(null);
	}

	private void getFits() {
		StatusBar.show("Launching ESOrex recipe");

		class LocalProcessWorker extends ProcessWorker {
			@Override
			public void done() {
				// Stop waiting cursor
				stopIconWorker();

				// On a non-OK status, the status and the response body go to the log and no
				// Products frame is created.
				if (clientResponse.getStatus() != ClientResponse.Status.OK.getStatusCode()) {
					StatusBar.show("Server error");
					textAreaLog.append("Server returned an error : "
							+ clientResponse.getStatusInfo().getStatusCode()
							+ ": " + clientResponse.getStatusInfo() + ".\n");
					textAreaLog.append("Message : "
							+ clientResponse.getEntity(String.class));
					return;
				}

				StatusBar.show("ESOrex recipe ended");
				textAreaLog.append(processResponse.getOutput() + "\n");

				// With no output files, only the log text is shown.
				if (outputFiles.size() == 0) {
					return;
				}
				JInternalFrame internalFrameProducts = desktopPane.addInternalFrame("Products", SphereApp.getIcon("images"));
				internalFrameProducts.setClosable(false);
				internalFrameProducts.setBounds(250, 50, 600, 300);
				internalFrameProducts.getContentPane().setLayout(new BoxLayout(internalFrameProducts.getContentPane(), BoxLayout.Y_AXIS));

				// Each output file gets one horizontal row: name, glue, then the buttons aligned
				// at the right.
				for(String outputFilePath : outputFiles) {
					File outputFile = new File(outputFilePath);


					Box horizontalBox = Box.createHorizontalBox();
					horizontalBox.setAlignmentX(Component.LEFT_ALIGNMENT);
					internalFrameProducts.getContentPane().add(horizontalBox);

					Component rigidArea = Box.createRigidArea(new Dimension(5, 5));
					horizontalBox.add(rigidArea);

					JLabel lblProduct = new JLabel(outputFile.getName());
					horizontalBox.add(lblProduct);

					Component horizontalGlue = Box.createHorizontalGlue();
					horizontalBox.add(horizontalGlue);

					FitsButton btnDisplayHeader = new FitsButton("Headers", outputFilePath);
					btnDisplayHeader.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							displayHeadersAction(e);
						}
					});
					horizontalBox.add(btnDisplayHeader);

					FitsButton btnDisplay = new FitsButton("Display", outputFilePath);
					btnDisplay.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							displayFrameAction(e);
						}
					});
					horizontalBox.add(btnDisplay);

					JComboBox comboBoxDisplayFrame = new JComboBox<String>();
					comboBoxDisplayFrame.setMinimumSize(new Dimension(100,26));
					comboBoxDisplayFrame.setPreferredSize(new Dimension(100,26));
					comboBoxDisplayFrame.setMaximumSize(new Dimension(100,26));
					// Reads every HDU to count the image HDUs and label them "Frame 1", "Frame 2"
					// and so on. A read error prints a stack trace and keeps the frames counted so
					// far.
					int nbFrames = 0;
					try {
						Fits fits = new Fits(outputFile);
						BasicHDU hdu;
						while(null != (hdu = fits.readHDU())) {
							if(hdu instanceof ImageHDU) {
								comboBoxDisplayFrame.addItem("Frame " + (++nbFrames));
							}
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
					// The combo box is attached only when there are at least two images. Otherwise
					// a 100-pixel spacer, the same width as the combo, keeps the SAMP buttons
					// aligned across rows.
					if(nbFrames > 1) {
						horizontalBox.add(comboBoxDisplayFrame);
						btnDisplay.setComboBox(comboBoxDisplayFrame);
					} else {
						Component rigidAreaFrames = Box.createRigidArea(new Dimension(100, 5));
						horizontalBox.add(rigidAreaFrames);
					}

					// Every row shares the one registered SampAction, so the listener below stores
					// this row's path in it.
					SampAction action = (SampAction) ActionRegistrar.getInstance().get(SampAction.className, "samp");
					FitsButton btnDisplaySamp = new FitsButton(action, "Send to SAMP", outputFilePath);
					btnDisplaySamp.setActionCommand("All Applications");
					btnDisplaySamp.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							((SampAction)((JButton)e.getSource()).getAction()).setFilename(((FitsButton)e.getSource()).getParam());
						}
					});

					horizontalBox.add(btnDisplaySamp);
				}
			}
		};

		(new LocalProcessWorker()).setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")
				+ "/process/recipe/" + recipe).acceptMultipart().execute();
	}
	/**
	 * Holds a file path in param and an optional frame combo box; displayFrameAction treats a null
	 * combo box as a single-image file.
	 */
	private class FitsButton extends JButton {
		private String param;
		private Component comboBox;

		public FitsButton(Action action, String text, String param, Component comboBox) {
			super(action);
			setText(text);
			this.param = param;
			this.comboBox = comboBox;
		}
		public FitsButton(String text, String param, Component comboBox) {
			super(text);
			this.param = param;
			this.comboBox = comboBox;
		}
		public FitsButton(Action action, String text, String param) {
			super(action);
			setText(text);
			this.param = param;
		}
		public FitsButton(String text, String param) {
			super(text);
			this.param = param;
		}
		public FitsButton(String text) {
			super(text);
		}
		public String getParam() {
			return param;
		}
		public Component getComboBox() {
			return comboBox;
		}
		public void setParam(String param) {
			this.param = param;
		}
		public void setComboBox(Component comboBox) {
			this.comboBox = comboBox;
		}
	}

	/**
	 * Builds a read-only, sortable table for every HDU in the file, inserting a "Frame N" row
	 * before each HDU's cards; N counts all HDUs, not only images.
	 */
	private void displayHeadersAction(ActionEvent e) {
		String outputFilePath = ((FitsButton)e.getSource()).getParam();

		try {
			File outputFile = new File(outputFilePath);
			Fits fits = new Fits(outputFile);
			JInternalFrame internalFrameHeaders = desktopPane.addInternalFrame("FITS Header (" + outputFile.getName() + ")", SphereApp.getIcon("table"),
					600, 400, true);
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setBorder(null);
			internalFrameHeaders.getContentPane().add(scrollPane, BorderLayout.CENTER);

			JTable tableHeaders = new JTable();
			tableHeaders.setFillsViewportHeight(true);
			tableHeaders.setAutoCreateRowSorter(true);
			tableHeaders.setModel(
					new DefaultTableModel(){
						@Override
						public boolean isCellEditable(int iRowIndex, int iColumnIndex){
							return false;
						}
					});
			scrollPane.setViewportView(tableHeaders);

			DefaultTableModel model = (DefaultTableModel) tableHeaders.getModel();
			model.setColumnIdentifiers(new String[] {"Header", "Value", "Comment"});

			HeaderCard hcard;
			BasicHDU hdu;
			int frameIdx = 1;
			while(null != (hdu = fits.readHDU())) {
				model.addRow(new String[]{
						"Frame " + (frameIdx++)
				});
				while(null != (hcard = hdu.getHeader().nextCard())) {
					// Valueless COMMENT cards fill only the first column.
					if(hcard.getKey().equals("COMMENT") && hcard.getValue() == null) {
						model.addRow(new String[]{
								hcard.getComment()
						});
					} else if(hcard.getKey().equals("HIERARCH") && hcard.getValue() == null)	{
						// A valueless HIERARCH card has its text split on "=" and then "/". For
						// example, "A B = 1 / note" becomes the key "A B ", the value " 1 " and
						// the comment " note".
						String[] items = hcard.getComment().split("=");
						if(items.length > 1) {
							String[] subItems = items[1].split("/");
							if(subItems.length > 1) {
								model.addRow(new String[]{
										items[0], subItems[0], subItems[1]
								});
							} else {
								model.addRow(items);
							}
						} else {
							model.addRow(items);
						}
					} else if(hcard.getKey().equals("END") && hcard.getValue() == null)	{
						continue;
					} else {
						model.addRow(new String[]{
								hcard.getKey(), hcard.getValue(), hcard.getComment()
						});
					}
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Frames in the combo box are numbered from 1, so the selected index is shifted by one; a null
	 * frame index passes the whole file to FITSImage.
	 */
	private void displayFrameAction(ActionEvent e) {
		String outputFilePath = ((FitsButton)e.getSource()).getParam();
		JComboBox comboBox = (JComboBox)((FitsButton)e.getSource()).getComboBox();

		@SuppressWarnings("rawtypes")
		class DisplayFrameWorker extends SwingWorker<Void, Void> {
			private String outputFilePath;
			private Integer frameIdx;
			private FITSImage fimg;
			private File outputFile;

			public DisplayFrameWorker(String outputFilePath) {
				this.outputFilePath = outputFilePath;
			}
			public DisplayFrameWorker(String outputFilePath, int frameIdx) {
				this.outputFilePath = outputFilePath;
				this.frameIdx = frameIdx;
			}

			public Void doInBackground() {
				try {
					outputFile = new File(outputFilePath);
					Fits fits = new Fits(outputFile);
					BasicHDU hdu;
					if(null != frameIdx) {
						int hduIdx = 0;
						int fitsFrameIdx = 1;
						// Deletes each image HDU before the chosen one from the in-memory Fits, so
						// the chosen image becomes the first image HDU left. The hduIdx-- offsets
						// the deletion: for frameIdx 2 with two images, the first is deleted at
						// index 0 and the second then matches.
						while(null != (hdu = fits.readHDU())) {
							if(hdu instanceof ImageHDU) {
								if(frameIdx == fitsFrameIdx) {
									break;
								} else {
									fits.deleteHDU(hduIdx--);
									fitsFrameIdx++;
								}
							}
							hduIdx++;
						}
					}
					fimg = new FITSImage(fits);
				} catch(Exception ex) {
					ex.printStackTrace();
				}
				return null;
			}

			public void done() {
				// The file could not be read or decoded; doInBackground printed why.
				if (null == fimg) {
					StatusBar.show("Cannot display " + outputFilePath);
					return;
				}
				// Fixes the image area at 500 pixels wide and derives the height from the aspect
				// ratio. A 1000x800 image gives a height of 800*500/1000+31=431 and a width of
				// 512.
				int frameWidth = 500;
				int frameHeight = 500;
				if(null != fimg && 0 != fimg.getWidth() && 0 != fimg.getHeight()) {
					frameHeight = Math.round(fimg.getHeight() * frameWidth / fimg.getWidth()) + 31;
					frameWidth += 12;
				}
				JInternalFrame internalFrameFits = desktopPane.addInternalFrame("FITS Display (" + outputFile.getName() + (null != frameIdx ? " frame " + frameIdx : "") + ")", SphereApp.getIcon("image"),
						frameWidth, frameHeight, true);

				JXImageView imageView = new JXImageView();
				internalFrameFits.getContentPane().add(imageView, BorderLayout.CENTER);
				imageView.addMouseWheelListener(new ZoomMouseWheelListener());

				imageView.setImage(fimg.getScaledInstance(fimg.getWidth(), fimg.getHeight(), Image.SCALE_DEFAULT));
				// Removes the same 31 pixels before fitting the image to the frame height. For the
				// 1000x800 example, a frame that keeps its requested height gives
				// (431-31)/800=0.5, which is shown as "[50%]".
				double scale = (double)(internalFrameFits.getHeight() - 31) / fimg.getHeight();
				imageView.setScale(scale);

				String zoomLabel = "";
				if(scale * 100 - Math.floor(scale * 100) != 0) {
					zoomLabel = "" + ((Math.round(imageView.getScale() * 1000)) / 10.0);
				} else {
					zoomLabel = "" + Math.round(imageView.getScale() * 100);
				}
				internalFrameFits.setTitle(internalFrameFits.getTitle() + " [" + zoomLabel + "%]");
			}
		};

		if(null == comboBox) {
			(new DisplayFrameWorker(outputFilePath)).execute();
		} else {
			(new DisplayFrameWorker(outputFilePath, comboBox.getSelectedIndex() + 1)).execute();
		}
	}
}
