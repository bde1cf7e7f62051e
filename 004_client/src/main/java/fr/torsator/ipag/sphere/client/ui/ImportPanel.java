/*
 * Provides a Swing panel for browsing a server-side import directory as a tree, inspecting the
 * FITS headers of a chosen file and posting selected files for import. Every server call runs
 * through a SphereWorker subclass, and its done method updates the shared tree model, the combos
 * or a new internal frame. The tree loads lazily: initTree fetches the root, and each first
 * expansion of a node, tracked in expandedPaths, fetches that directory. A single click on a file
 * asks the server to detect its data type and frame type, and a double click or the menu opens a
 * header window. The Import button first checks the server's maintenance mode, and only that
 * worker's reply calls importFiles, which posts to import_files.
 */
package fr.torsator.ipag.sphere.client.ui;

import com.sun.jersey.api.client.ClientResponse.Status;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.api.SphereLogger;
import fr.torsator.ipag.sphere.client.worker.SphereWorker;
import fr.torsator.ipag.sphere.object.ImportBean;
import fr.torsator.ipag.sphere.object.ImportBean.DataExtension;
import fr.torsator.ipag.sphere.object.ImportBean.DataFile;
import fr.torsator.ipag.sphere.object.ImportBean.DataHeader;
import fr.torsator.ipag.sphere.object.ImportBean.DataType;
import fr.torsator.ipag.sphere.object.ImportBean.FileType;
import fr.torsator.ipag.sphere.object.ImportBean.ImportStatus;
import fr.torsator.ipag.sphere.object.SimpleBean;

import static fr.torsator.ipag.sphere.client.SphereApp.getIcon;
import static fr.torsator.ipag.sphere.common.util.SphereStringUtils.collectionToDelimitedString;
import static fr.torsator.ipag.sphere.common.util.SphereStringUtils.countOccurrencesOf;
import static fr.torsator.ipag.sphere.common.util.SphereStringUtils.getClassShortName;
import static fr.torsator.ipag.sphere.common.util.SphereStringUtils.getFileName;
import static fr.torsator.ipag.sphere.common.util.SphereStringUtils.hasText;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.ws.rs.core.MediaType;

import org.apache.commons.logging.Log;

/**
 * Panel to browse the import directory and import data files
 * 
 */
public class ImportPanel extends SpherePanel {

	/** Class logger */
	private Log log = SphereLogger.getInstance().getLogDev();
	
	/** Main desktop */
	private final SphereDesktopPane desktopPane;
	
	/** Browse imports framed panel */
	private JInternalFrame browseFrame;
	
	/** Import tree view */
	private JTree browseTree;
	
	/** Import tree root node */
	private DefaultMutableTreeNode browseNode;
	
	/** Import tree model */
	private DefaultTreeModel browseModel;
	
	/** Expanded tree paths during session */
	private List<TreePath> expandedPaths = new ArrayList<TreePath>();
	
	/** Combo of frame types */
	private JComboBox<String> browseFrameTypeCombo;

	/** Combo of data types */
	private JComboBox<DataType> browseTypeCombo;

	/** Combo of file types */
	private JComboBox<FileType> browseFileTypeCombo;
	
	/** Import tree use filters */
	private String fileFilter = "\\.(fits|fz|dat)$";
	
	/** Import tree filters text field */
	JTextField filterTextField;

	/** Init items on the frame type combo box */
	private List<String> initFrameTypeComboItems = null;
	
	/** Import button */
	JButton btnImport;
	
	/**
	 * Worker runner to detect the frame type
	 * -> science if ESO DPR CATG is SCIENCE or RA > 0
	 */
	class DetectFrameTypeWorker extends SphereWorker<ImportBean, ImportBean> {
		
		/* (non-Javadoc)
		 * @see javax.swing.SwingWorker#done()
		 */
		@Override
		public void done() {
			// Only a 200 reply is interpreted; any other status is just logged at debug level and
			// both combos keep their current selection.
			if (clientResponse.getStatus() == Status.OK.getStatusCode()) {
				// Stays null unless a header proves the file is science, in which case the data
				// type combo is not touched.
				Boolean isScience = null;
				if (response.getDataHeaders() != null) {
					for (ImportBean.DataHeader header : response.getDataHeaders()) {
						// Header values may keep FITS quoting and padding, so a value such as
						// 'SCIENCE   ' with its quotes still matches the pattern below.
						if (header.getHeader() != null && header.getHeader().equals("ESO DPR CATG") && header.getValue() != null) {
							if (header.getValue().matches("'?\\s*SCIENCE\\s*'?")) {
								isScience = true;
								break;								
							}
						} else if (header.getHeader() != null && header.getHeader().equals("RA") && header.getValue() != null && hasText(header.getValue())) {
							try {
								// A value such as "83.8" parses to a positive float and marks the
								// file as science; an unparsable value is ignored and the loop
								// moves on to the next header.
								float coord = Float.parseFloat(header.getValue());
								if (coord > 0) {
									isScience = true;
									break;								
								}
							} catch (NumberFormatException e) {
								// do nothing
							}
						}
					}
				}
				if (isScience != null) {
					// Index 0 and 1 depend on the order in which the constructor added
					// DataType.values() to this combo.
					browseTypeCombo.setSelectedIndex(isScience ? 0 : 1);
				}

				
				// Maps the detected instrument to the prefix used in frame type names, so "IRDIS"
				// becomes "IRD" and "ZIMPOL" becomes "ZPL"; an unlisted name is kept unchanged as
				// its own prefix.
				String instrument = response.getDetectedInstrument();
				if (instrument != null) {
					if (instrument.equals("IRDIS")) {
						instrument = "IRD";
					} else if (instrument.equals("IFS")) {
						instrument = "IFS";
					} else if (instrument.equals("ZIMPOL")) {
						instrument = "ZPL";
					} else if (instrument.equals("SPHERE")) {
						instrument = "SPH";
					} else if (instrument.equals("GPI")) {
						instrument = "GPI";
					}
				}

				// Headings start with four spaces so the combo listener disables Import while one
				// is selected. For example, with prefix IRD and detected [IRD_A, SPH_B], the items
				// are the "Detected" heading, IRD_A, the "Compatible" heading, SPH_B, then the
				// "Choose another" heading, followed by all known types.
				if (response.getDetectedFrameTypes() != null && response.getDetectedFrameTypes().size() > 0) {
					List<String> newItems = new LinkedList<String>();
					if (instrument == null) {
						newItems.add("    Detected frame type" + (response.getDetectedFrameTypes().size() > 1 ? "s" : ""));
						newItems.addAll(response.getDetectedFrameTypes());
					} else {
						List<String> instFrameTypes = new LinkedList<String>();
						List<String> noInstFrameTypes = new LinkedList<String>();
						for (String ft: response.getDetectedFrameTypes()) {
							// A frame type counts as detected when its name begins with the
							// instrument prefix; every other detected type is listed as
							// compatible.
							if (ft.startsWith(instrument)) {
								instFrameTypes.add(ft);
							} else {
								noInstFrameTypes.add(ft);
							}
						}
						if (instFrameTypes.size() > 0) {
							newItems.add("    Detected frame type" + (instFrameTypes.size() > 1 ? "s" : ""));
							newItems.addAll(instFrameTypes);
						}
						if (noInstFrameTypes.size() > 0) {
							newItems.add("    Compatible frame type" + (noInstFrameTypes.size() > 1 ? "s" : ""));
							newItems.addAll(noInstFrameTypes);
						}
					}
					newItems.add("    Choose another frame type");
					initFrameTypeCombo(newItems);
					// Index 1 is the first frame type after the opening heading. At least one of
					// the two groups is non-empty here, so this entry is never a heading.
					browseFrameTypeCombo.setSelectedIndex(1);
				} else {
					// With no detected frame types the combo gets only a prompt heading, naming
					// the raw instrument when one was detected, followed by the known types.
					if (response.getDetectedInstrument() == null) {
						initFrameTypeCombo(Arrays.asList("    Choose a frame type"));
					} else {
						initFrameTypeCombo(Arrays.asList("    Choose a frame type (" + response.getDetectedInstrument() + ")"));						
					}
				}
			} else {
				log.debug(clientResponse.getStatusInfo().getStatusCode() 
						+ ": " + clientResponse.getStatusInfo());
				log.debug(errorResponse);
			}
		}
	}
	
	/**
	 * Worker runner to display Fits info
	 */
	class DetailImportWorker extends SphereWorker<ImportBean, ImportBean> {
		
		/* (non-Javadoc)
		 * @see javax.swing.SwingWorker#done()
		 */
		@Override
		public void done() {
			// Same status handling as the other workers: a non-200 reply is only logged and no
			// window opens.
			if (clientResponse.getStatus() == Status.OK.getStatusCode()) {
				List<DataExtension> dataExtensions = response.getDataExtensions();
				// With no extensions no window is created at all, even if headers were returned.
				if (null == dataExtensions || dataExtensions.isEmpty() ) {
					return;
				}
				// The window title uses the file name of the path that was posted.
				JInternalFrame internalFrameFits = desktopPane.addInternalFrame(
						"FITS headers " + getFileName(send.getDataBrowse()), 
						getIcon("table"), 600, 600, true);
				
				JPanel fitsPanel = new JPanel();
				fitsPanel.setLayout(new BoxLayout(fitsPanel, BoxLayout.Y_AXIS));
				fitsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
				
				if (response.getDetectedInstrument() != null) {
					JLabel fitsDetectedInstLabel = new JLabel("Detected instrument");
					fitsDetectedInstLabel.setFont(fitsDetectedInstLabel.getFont().deriveFont(Font.BOLD));
					fitsPanel.add(fitsDetectedInstLabel);
					fitsPanel.add(new JLabel(response.getDetectedInstrument()));
				}
				
				if (response.getDetectedFrameTypes() != null && response.getDetectedFrameTypes().size() > 0) {
					JLabel fitsDetectedTypeLabel = new JLabel(
							response.getDetectedFrameTypes().size() > 1 ? "Detected frame types" : "Detected frame type");
					fitsDetectedTypeLabel.setFont(fitsDetectedTypeLabel.getFont().deriveFont(Font.BOLD));
					fitsPanel.add(fitsDetectedTypeLabel);
					// Splits the detected frame types into instrument-prefixed and compatible
					// groups with the same mapping DetectFrameTypeWorker uses, so both views
					// agree.
					if (response.getDetectedInstrument() != null) {
						String instrument = response.getDetectedInstrument();
						if (instrument.equals("IRDIS")) {
							instrument = "IRD";
						} else if (instrument.equals("IFS")) {
							instrument = "IFS";
						} else if (instrument.equals("ZIMPOL")) {
							instrument = "ZPL";
						} else if (instrument.equals("SPHERE")) {
							instrument = "SPH";
						} else if (instrument.equals("GPI")) {
							instrument = "GPI";
						}
						List<String> instFrameTypes = new LinkedList<String>();
						List<String> noInstFrameTypes = new LinkedList<String>();
						for (String ft: response.getDetectedFrameTypes()) {
							if (ft.startsWith(instrument)) {
								instFrameTypes.add(ft);
							} else {
								noInstFrameTypes.add(ft);
							}
						}
						if (instFrameTypes.size() > 0) {
							fitsPanel.add(new JLabel(collectionToDelimitedString(instFrameTypes, ", ")));
						}
						if (noInstFrameTypes.size() > 0) {
							JLabel fitsDetectedTypeLabelNoi = new JLabel(
									noInstFrameTypes.size() > 1 ? "Compatible frame types" : "Compatible frame type");
							fitsDetectedTypeLabelNoi.setFont(fitsDetectedTypeLabelNoi.getFont().deriveFont(Font.BOLD));
							fitsPanel.add(fitsDetectedTypeLabelNoi);
							fitsPanel.add(new JLabel(collectionToDelimitedString(noInstFrameTypes, ", ")));
						}
					} else {
						// Without an instrument all detected types are shown on one
						// comma-separated line with no compatible section.
						fitsPanel.add(new JLabel(collectionToDelimitedString(response.getDetectedFrameTypes(), ", ")));
					}
				}

				// A null header list is treated as empty. Only the three ESO DPR keys are
				// summarized, with quotes stripped and the value trimmed, so 'FLAT,LAMP' is shown
				// as FLAT,LAMP.
				for (DataHeader head: response.getDataHeaders() != null ? response.getDataHeaders() : new ArrayList<DataHeader>()) {
					if (!hasText(head.getHeader()) || !hasText(head.getValue())) continue;
					if (head.getHeader().equals("ESO DPR TYPE")) {
						JLabel fitsObjectLabel = new JLabel("Type");
						fitsObjectLabel.setFont(fitsObjectLabel.getFont().deriveFont(Font.BOLD));
						fitsPanel.add(fitsObjectLabel);
						fitsPanel.add(new JLabel(head.getValue().replace("'", "").trim()));
					} else if (head.getHeader().equals("ESO DPR CATG")) {
						JLabel fitsObjectLabel = new JLabel("Categ");
						fitsObjectLabel.setFont(fitsObjectLabel.getFont().deriveFont(Font.BOLD));
						fitsPanel.add(fitsObjectLabel);
						fitsPanel.add(new JLabel(head.getValue().replace("'", "").trim()));
					} else if (head.getHeader().equals("ESO DPR TECH")) {
						JLabel fitsObjectLabel = new JLabel("Tech");
						fitsObjectLabel.setFont(fitsObjectLabel.getFont().deriveFont(Font.BOLD));
						fitsPanel.add(fitsObjectLabel);
						fitsPanel.add(new JLabel(head.getValue().replace("'", "").trim()));
					}
				}
				
				JLabel fitsExtLabel = new JLabel("Extensions");
				fitsExtLabel.setFont(fitsExtLabel.getFont().deriveFont(Font.BOLD));
				fitsPanel.add(fitsExtLabel);
				// Groups extension numbers by HDU class, in first-seen order thanks to the
				// LinkedHashMap. The short class name must contain "HDU", and the part before it
				// becomes the label. For example, ImageHDU 0, BinaryTableHDU 1 and ImageHDU 2 give
				// the lines "Images: 0, 2" and "BinaryTables: 1".
				HashMap<String, ArrayList<Integer>> fitsMap = new LinkedHashMap<String, ArrayList<Integer>>();
				for (DataExtension extension: response.getDataExtensions()) {
					String label = getClassShortName(extension.getExtClass());
					label = label.substring(0, label.indexOf("HDU"));
					if (!fitsMap.containsKey(label)) {
						fitsMap.put(label, new ArrayList<Integer>());
					}
					fitsMap.get(label).add(extension.getNumber());
				}
				for (Entry<String, ArrayList<Integer>> extClass:fitsMap.entrySet() ) {
					String label = extClass.getKey() + "s: ";
					label += collectionToDelimitedString(extClass.getValue(), ", ");
					fitsPanel.add(new JLabel(label));
				}
				for (DataExtension extension: response.getDataExtensions()) {
					// Extensions with neither a product category nor a type are skipped. Extension
					// 1 with category 'IRD_FLAT' and type 'IMAGE' gives "Extension 1: IRD_FLAT
					// (IMAGE)".
					if (!hasText(extension.getProductCat()) && !hasText(extension.getExtType())) continue;
					String label = "Extension " + extension.getNumber() + ": ";
					if (hasText(extension.getProductCat())) {
						label += extension.getProductCat().replace("'", "") + " ";
					}
					if (hasText(extension.getExtType())) {
						label += "(" + extension.getExtType().replace("'", "") + ")";
					}
					fitsPanel.add(new JLabel(label));
				}

				
				// The summary sits at the top, and the header table added below fills the centre
				// of the same frame.
				internalFrameFits.getContentPane().add(fitsPanel, BorderLayout.NORTH);

				List<DataHeader> dataHeaders = response.getDataHeaders();
				// With no headers the window keeps only the summary panel.
				if (null == dataHeaders || dataHeaders.isEmpty() ) {
					return;
				}

				JScrollPane scrollPane = new JScrollPane();
				scrollPane.setBorder(null);
				internalFrameFits.getContentPane().add(scrollPane, BorderLayout.CENTER);
				
				JTable tableHeaders = new JTable();
				tableHeaders.setFillsViewportHeight(true);
				tableHeaders.setAutoCreateRowSorter(true);
				// The anonymous model makes every cell read-only, while the row sorter set above
				// still allows sorting by clicking a column.
				tableHeaders.setModel(new DefaultTableModel() {
					@Override
					public boolean isCellEditable(int iRowIndex, int iColumnIndex) {
						return false;
					}
				});

				scrollPane.setViewportView(tableHeaders);
				DefaultTableModel model = (DefaultTableModel) tableHeaders.getModel();
				model.setColumnIdentifiers(new String[]{"Header", "Value", "Comment"});
				
				// Starting at -1 makes the first header always emit a separator row. A blank
				// spacer row is added only before extensions numbered above 1, so extensions 0 and
				// 1 sit back to back, and extension 2 gets a blank row before its separator.
				// One-element rows fill only the Header column.
				int currentExtNb = -1;
				for (DataHeader header: response.getDataHeaders()) {
					if (header.getExtNumber() != currentExtNb) {
						currentExtNb = header.getExtNumber();
						if (currentExtNb > 1) {
							model.addRow(new String[]{""});
						}
						model.addRow(new String[]{"    ----Extension " + header.getExtNumber() + "----"});
					}
					model.addRow(new String[]{
							header.getHeader(), 
							header.getValue(), 
							header.getComment()});
				}

			} else {
				log.debug(clientResponse.getStatusInfo().getStatusCode() 
						+ ": " + clientResponse.getStatusInfo());
				log.debug(errorResponse);
			}
		}
	}
	
	/**
	 * Worker runner to browse import dir
	 */
	class BrowseImportWorker extends SphereWorker<ImportBean, ImportBean> {
		
		/**
		 * Node that receives the browsed entries as new children and is expanded once they are
		 * inserted.
		 */
		private DefaultMutableTreeNode node;

		/**
		 * @param node tree node receiving the browsed entries
		 */
		public BrowseImportWorker(DefaultMutableTreeNode node) {
			super();
			this.node = node;
		}
		
		/* (non-Javadoc)
		 * @see javax.swing.SwingWorker#done()
		 */
		@Override
		public void done() {
			if (clientResponse.getStatus() == Status.OK.getStatusCode()) {
				// A null file list becomes one "(no match)" child and is then handled as an empty
				// list.
				if (null == response.getDataDirFiles()) {
					response.setDataDirFiles(new ArrayList<DataFile>());
					browseModel.insertNodeInto(new DefaultMutableTreeNode("(no match)"), node, node.getChildCount());
				}
				for (DataFile dataFile: response.getDataDirFiles()) {
					// Each directory gets a "..." placeholder child so the tree draws it as
					// expandable. Its real content is fetched only when the will-expand listener
					// fires for it.
					if (dataFile.isDirectory()) {
						browseModel.insertNodeInto(new DefaultMutableTreeNode(dataFile.getName()), node, node.getChildCount());
						browseModel.insertNodeInto(new DefaultMutableTreeNode("..."), 
								(DefaultMutableTreeNode) node.getChildAt(node.getChildCount() - 1), 0);
					} else {
						browseModel.insertNodeInto(new DefaultMutableTreeNode(dataFile.getName()), node, node.getChildCount());
					}
				}
				// Removes this node's own "..." placeholder. It is at index 0 because it was
				// inserted before the new entries, which were appended after it. The root never
				// has one.
				if (node.getChildCount() > 0 && node.getChildAt(0).toString().equals("...")) {
					browseModel.removeNodeFromParent((DefaultMutableTreeNode) node.getChildAt(0));
				}
				// For the root this path equals the tree's path, so the expansion below finds it
				// already listed and does not fetch again. Deeper nodes were listed by the
				// will-expand listener before their fetch started.
				TreePath path = new TreePath(node);
				expandedPaths.add(path);
				browseTree.expandPath(path);
				// The browse frame starts hidden, and the first successful browse reply shows it.
				if (! browseFrame.isVisible()) {
					browseFrame.setVisible(true);
				}
			} else {
				log.debug(clientResponse.getStatusInfo().getStatusCode() 
						+ ": " + clientResponse.getStatusInfo());
				log.debug(errorResponse);
			}
		}

	}
	
	/**
	 * Worker runner to clean dir metadata
	 */
	class CleanMetaDataWorker extends SphereWorker<SimpleBean, SimpleBean> {
		
		private DefaultMutableTreeNode node;

		public CleanMetaDataWorker() {
			super();
		}
		
		/* (non-Javadoc)
		 * @see javax.swing.SwingWorker#done()
		 */
		@Override
		public void done() {
			if (clientResponse.getStatus() == Status.OK.getStatusCode()) {
				// Only the server's returned string is logged; the tree is not refreshed after
				// cleaning.
				log.debug("Clean metadata response: " + response.getString());
			} else {
				log.debug(clientResponse.getStatusInfo().getStatusCode() 
						+ ": " + clientResponse.getStatusInfo());
				log.debug(errorResponse);
			}
		}

	}
	
	/**
	 * Worker runner to import sph files
	 */
	class ImportWorker extends SphereWorker<ImportBean, ImportBean> {
		
		/* (non-Javadoc)
		 * @see javax.swing.SwingWorker#done()
		 */
		@Override
		public void done() {
			((JButton)((ActionEvent) getParam()).getSource()).setEnabled(true);
			// Any reply re-enables the Import button first. The button is the source of the event
			// that importFiles passed to this worker with setParam.
			if (clientResponse.getStatus() == Status.OK.getStatusCode()) {
				// Each warning dialog is shown before the general import message, which follows on
				// every 200 reply.
				if (response.getImportStatus() == ImportStatus.WARNING_FILE_ERROR) {
					StringBuilder message = new StringBuilder();
					message.append("An error occured when importing data in the SPHERE datawarehouse :");
					message.append("\n" + response.getImportWarning());
					JOptionPane.showMessageDialog(
							SphereApp.getFrame(),
							message,
							"Import Error",
							JOptionPane.ERROR_MESSAGE);
				} else if (response.getImportStatus() == ImportStatus.WARNING_FILE_EXISTS) {
					StringBuilder message = new StringBuilder();
					// Singular or plural wording depends on the comma count in the import message,
					// while the listed names come from the warning text split on commas.
					if (countOccurrencesOf(response.getImportMessage(), ',') <= 1) {
						message.append("This file is already present in the SPHERE datawarehouse :");
						message.append("\n - " + response.getImportWarning());
					} else {
						message.append("These files are already present in the SPHERE datawarehouse :");
						for (String msg: response.getImportWarning().split(",")) {
							message.append("\n - " + msg);
						}
					}
					JOptionPane.showMessageDialog(
							SphereApp.getFrame(),
							message,
							"Import Warning",
							JOptionPane.WARNING_MESSAGE);
				} else if (response.getImportStatus() == ImportStatus.WARNING_FILE_WORKSPACE) {
					StringBuilder message = new StringBuilder();
					if (countOccurrencesOf(response.getImportMessage(), ',') <= 1) {
						message.append("This file is already present in the SPHERE datawarehouse, ");
						message.append("\n it was added to the current workspace :");
						message.append("\n - " + response.getImportWarning());
					} else {
						message.append("These files are already present in the SPHERE datawarehouse, ");
						message.append("\n some were added to the current workspace :");
						for (String msg: response.getImportWarning().split(",")) {
							message.append("\n - " + msg);
						}
					}
					JOptionPane.showMessageDialog(
							SphereApp.getFrame(),
							message,
							"Import Warning",
							JOptionPane.WARNING_MESSAGE);
				}
				// Shown after any warning dialog, so the user always sees the server's import
				// message when the reply is 200.
				JOptionPane.showMessageDialog(
						SphereApp.getFrame(),
						response.getImportMessage(),
						"Import",
						JOptionPane.INFORMATION_MESSAGE);
				log.debug(response.getImportStatus());
				log.debug(response.getImportWarning());
				log.debug(response.getImportMessage());
			} else {
				// Any non-200 status gets one generic error dialog, and the details go only to the
				// debug log.
				JOptionPane.showMessageDialog(
						SphereApp.getFrame(),
						"An error occured",
						"Error",
						JOptionPane.ERROR_MESSAGE);
				log.debug(clientResponse.getStatusInfo().getStatusCode() 
						+ ": " + clientResponse.getStatusInfo());
				log.debug(errorResponse);
			}
		}
	}
	
	/**
	 * Worker runner to get the available frame types
	 */
	class ImportFrameTypesWorker extends SphereWorker<Void, SimpleBean> {

		/* (non-Javadoc)
		 * @see javax.swing.SwingWorker#done()
		 */
		@Override
		public void done() {
			if (clientResponse.getStatus() == Status.OK.getStatusCode()) {
				// The stored list is appended after the headings on every later initFrameTypeCombo
				// call. Until this reply arrives the combo holds only headings.
				initFrameTypeComboItems = response.getList();
				initFrameTypeCombo(Arrays.asList("    Choose a frame type"));
			} else {
				log.debug(clientResponse.getStatusInfo().getStatusCode() 
						+ ": " + clientResponse.getStatusInfo());
				log.debug(errorResponse);
			}
		}
	}
	
	/**
	 * Worker runner to get maintenance mode from server
	 */
	class MaintenanceCheckWorker extends SphereWorker<SimpleBean, SimpleBean> {
		
		/**
		 * The Import button event, kept so importFiles and then ImportWorker can reach and
		 * re-enable the button that started the import.
		 */
		ActionEvent event;
		
		
		public MaintenanceCheckWorker(ActionEvent event) {
			super();
			this.event = event;
		}
		
		/* (non-Javadoc)
		 * @see javax.swing.SwingWorker#done()
		 */
		@Override
		public void done() {
			if (clientResponse.getStatus() == Status.OK.getStatusCode()) {
				// Compared exactly against "true", so a missing entry or any other value means
				// maintenance is off.
				Boolean maintenanceMode = "true".equals(response.getEntry("maintenance_mode"));
				String maintenanceValue = response.getEntry("maintenance_value");
				String[] range = null;
				if (hasText(maintenanceValue)) {
					// Expects a "start-end" value; for example "08:00-12:00" gives range[0]
					// "08:00" and range[1] "12:00" for the message.
					range = maintenanceValue.split("-");
				}
				if (maintenanceMode) {
					String message = "The server is in scheduled maintenance mode"; 
					if (range != null) {
						message += " between " + range[0] + " and " + range[1];
					}
					message += ".";
					message += "\nThe imports are not allowed during this time frame, unless notfied by your administrator.";
					message += "\n";
					message += "\nDo you still want to continue with the import ?";
					int confirm = JOptionPane.showConfirmDialog(
							SphereApp.getFrame(),
							message, 
							"Mainteance mode active",
							JOptionPane.YES_NO_CANCEL_OPTION,
							JOptionPane.WARNING_MESSAGE);
					// Anything but Yes, including No, Cancel or closing the dialog, abandons the
					// import without touching the button.
					if (confirm != JOptionPane.YES_OPTION) {
						return;
					}
				}
				// Reached when maintenance is off or the user confirmed, and it proceeds with the
				// stored Import button event.
				importFiles(event);
			} else if (clientResponse.getStatus() == Status.INTERNAL_SERVER_ERROR.getStatusCode()) {
				// A 500 reply stops the import with an error dialog; other failures are only
				// logged.
				JOptionPane.showMessageDialog(
						SphereApp.getFrame(),
						"Unexpected exception has been thrown by the server.",
						"File download",
						JOptionPane.ERROR_MESSAGE);
			} else {
				log.debug(clientResponse.getStatusInfo().getStatusCode() 
						+ ": " + clientResponse.getStatusInfo());
				log.debug(errorResponse);
			}
		}

	}

	/**
	 * Insert Sphere icons on rendered tree branches
	 */
	class ImportTreeCellRenderer extends DefaultTreeCellRenderer {

        /* (non-Javadoc)
         * @see javax.swing.tree.DefaultTreeCellRenderer#getIcon()
         */
        @Override
        public Icon getIcon() {
			// Grouping nodes from the server carry a "__TAG__" prefix that picks the icon. Names
			// made of four, two and two digits joined by dashes get a calendar icon. This method
			// reads the raw text from super, so the stripping in getText does not hide the tags.
			Icon icon = super.getIcon();
			String origText = super.getText();
			if (origText != null) {
				if (origText.startsWith("__INSTRUMENT__")) {
					icon = SphereApp.getIcon("folder_wrench");
				} else if (origText.startsWith("__FRAME_TYPE__")) {
					icon = SphereApp.getIcon("folder_image");
				} else if (origText.startsWith("__ALL__")) {
					icon = SphereApp.getIcon("folder");
				} else if (origText.startsWith("__UNDETECTED_INST__")) {
					icon = SphereApp.getIcon("folder_error");
				} else if (origText.startsWith("__UNDETECTED_FT__")) {
					icon = SphereApp.getIcon("folder_error");
				} else if (origText.matches("\\d{4}-\\d{2}-\\d{2}")) {
					icon = SphereApp.getIcon("calendar_month");
				}
			}
			return icon;
		}
        
        /* (non-Javadoc)
         * @see javax.swing.tree.DefaultTreeCellRenderer#getText()
         */
        @Override
        public String getText() {
			// Drops everything up to the last "__", so "__FRAME_TYPE__IRD_FLAT" is displayed as
			// "IRD_FLAT"; names without a leading "__" are shown unchanged.
			String text = super.getText();
			if (text != null && text.startsWith("__")) {
				text = text.substring(text.lastIndexOf("__") + 2);
			}
			return text;
		}
	}

	/**
	 * Construct the panel
	 */
	public ImportPanel() {
		setLayout(new BorderLayout(0, 0));
		
		desktopPane = new SphereDesktopPane();
		add(desktopPane, BorderLayout.CENTER);
		desktopPane.setxOffset(6);
		desktopPane.setyOffset(6);

		// The frame stays hidden until the first browse reply arrives, and it cannot be closed, so
		// the tree view cannot be lost.
		browseFrame = desktopPane.addInternalFrame("Browse imports", getIcon("database_add"), 900, 600, true);
		browseFrame.setVisible(false);
		browseFrame.setClosable(false);
		
		browseTree = new JTree();
		browseTree.addTreeWillExpandListener(new TreeWillExpandListener() {
			@Override
			public void treeWillExpand(TreeExpansionEvent e)
					throws ExpandVetoException {
				// Each path is fetched at most once per tree, because initTree clears this list
				// when it builds a new model. The path is recorded before posting, so a second
				// expansion during the fetch does not post again.
				if (expandedPaths.contains(e.getPath())) {
					return;
				} else {
					expandedPaths.add(e.getPath());					
				}
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();
				ImportBean iBean = new ImportBean();
				// The server path is the import root preference plus the node path without the
				// root. For example, node Import > a > b is sent as importpath + "/a/b", together
				// with the current filter turned into regexps.
				iBean.setDataBrowse(Preferences.getInstance().getPreference("sphere.importpath") + nodeToFilepath(node));
				iBean.setExtFilters(filterLabelToRegexpList(fileFilter));
				new BrowseImportWorker(node)
					.setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/data/browse_import")
					.getEntityAs(ImportBean.class)
					.doPost(iBean)
					.execute();
			}

			@Override
			public void treeWillCollapse(TreeExpansionEvent e)
					throws ExpandVetoException {
			}
		});
		
		browseTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				JTree tree = (JTree)e.getSource();
				// Takes the node of the row closest to the click, so a click beside a row still
				// targets that row.
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getClosestPathForLocation(e.getX(), e.getY()).getLastPathComponent();
				String nodeFilePath = nodeToFilepath(node);
				// Drop the virtual "__XXX__" grouping directory from the path
				Matcher m = Pattern.compile("(.*\\/)(__\\w+__[^\\/]*\\/)(.*)").matcher(nodeFilePath);
				// For example, "/a/__INSTRUMENT__IRDIS/f.fits" becomes "/a/f.fits". Because the
				// first group is greedy, only the last tagged segment is removed.
				if (m.matches()) {
					nodeFilePath = m.group(1) + m.group(3);
				}
				// Any node with children, including an unexpanded directory that holds only "...",
				// is treated as a directory, and a right click aims "Clean metadata" at it.
				if (node.getChildCount() > 0) {
					if(SwingUtilities.isRightMouseButton(e)) {
						getMenu("directory").findItem("Clean metadata")
							.setActionCommand(Preferences.getInstance().getPreference("sphere.importpath") + nodeFilePath);
						getMenu("directory").show(e);
					}
				} else {
					// Placeholder nodes are ignored. For a file, the menus are aimed at it before
					// any request below is sent.
					if (!node.toString().equals("...") && !node.toString().equals("(no match)")) {
						// The remote viewer gets the path under "/dwh/sphere-import" instead of
						// the import path preference.
						getAction("SphereRemoteXLaunchAction").putValue("commandParam",
								"/dwh/sphere-import" + nodeFilePath);
						getMenu("filePreview").findItem("Show FITS details")
							.setActionCommand(Preferences.getInstance().getPreference("sphere.importpath") + nodeFilePath);
						getMenu("filePreview").findItem("Show full FITS details")
							.setActionCommand(Preferences.getInstance().getPreference("sphere.importpath") + nodeFilePath);
						// Guesses the file type from the extension: ".fits" and ".txt" select
						// FITS, and anything else, ".fz" for example, selects OTHER. The requests
						// below send this choice.
						if (!nodeFilePath.endsWith(".fits") && !nodeFilePath.endsWith(".txt")) {
							browseFileTypeCombo.setSelectedItem(FileType.OTHER);
						} else {
							browseFileTypeCombo.setSelectedItem(FileType.FITS);
						}
						if(SwingUtilities.isRightMouseButton(e)) {
							getMenu("filePreview").show(e);
						} else if (e.getClickCount() == 1) {
							ImportBean iBean = new ImportBean();
							iBean.setDataBrowse(Preferences.getInstance().getPreference("sphere.importpath") + nodeFilePath);
							iBean.setFileType((FileType) browseFileTypeCombo.getSelectedItem());
							new DetectFrameTypeWorker()
								.setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/data/detail_fits_import")
								.getEntityAs(ImportBean.class)
								.doPost(iBean)
								.execute();
						} else if (e.getClickCount() == 2) {
							ImportBean iBean = new ImportBean();
							iBean.setDataBrowse(Preferences.getInstance().getPreference("sphere.importpath") + nodeFilePath);
							iBean.setFileType((FileType) browseFileTypeCombo.getSelectedItem());
							new DetailImportWorker()
								.setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/data/detail_fits_import")
								.getEntityAs(ImportBean.class)
								.doPost(iBean)
								.execute();
						}
					}
				}
			}
		});
		
		
		
		JScrollPane browseTreeScroll = new JScrollPane();
		browseTreeScroll.setViewportView(browseTree);
		
		browseFrame.getContentPane().add(browseTreeScroll, BorderLayout.CENTER);
		
		/* Add File Preview Menu*/
		addMenu("filePreview");
		
		JMenuItem remoteLaunchMenuItem = getMenu("filePreview").add(getAction("SphereRemoteXLaunchAction"));
		// The action command "ds9" is passed to the shared remote launch action, and the file path
		// comes from the action's commandParam value set on each click.
		remoteLaunchMenuItem.setActionCommand("ds9");
		remoteLaunchMenuItem.setIcon(getIcon("image"));
		remoteLaunchMenuItem.setText("Preview in remote DS9");
		
		JMenuItem fitsDetailMenuItem = new JMenuItem("Show FITS details");
		fitsDetailMenuItem.setIcon(getIcon("information"));
		fitsDetailMenuItem.addActionListener((ActionEvent e) -> {
			ImportBean iBean = new ImportBean();
			// The action command holds the path of the last clicked file, set by the mouse
			// listener.
			iBean.setDataBrowse(e.getActionCommand());
			iBean.setFileType((FileType) browseFileTypeCombo.getSelectedItem());
			new DetailImportWorker()
				.setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/data/detail_fits_import")
				.getEntityAs(ImportBean.class)
				.doPost(iBean)
				.execute();
		});
		getMenu("filePreview").add(fitsDetailMenuItem);

		JMenuItem fitsFullDetailMenuItem = new JMenuItem("Show full FITS details");
		fitsFullDetailMenuItem.addActionListener((ActionEvent e) -> {
			ImportBean iBean = new ImportBean();
			iBean.setDataBrowse(e.getActionCommand()); 
			// Differs from "Show FITS details" only in asking the server not to restrict the
			// returned keywords.
			iBean.setRestrictedFitsKeywords(false);
			iBean.setFileType((FileType) browseFileTypeCombo.getSelectedItem());
			new DetailImportWorker()
				.setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/data/detail_fits_import")
				.getEntityAs(ImportBean.class)
				.doPost(iBean)
				.execute();
		});
		getMenu("filePreview").add(fitsFullDetailMenuItem);


		/* Add Directory Menu*/
		addMenu("directory");
		
		JMenuItem cleanMetaDataMenuItem = new JMenuItem("Clean metadata");
		cleanMetaDataMenuItem.setIcon(getIcon("folder_database"));
		cleanMetaDataMenuItem.addActionListener((ActionEvent e) -> {
			SimpleBean sBean = new SimpleBean();
			// The action command holds the directory path set on the last right click of a
			// directory node.
			sBean.setString(e.getActionCommand());
			new CleanMetaDataWorker()
				.setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/data/clean_dir_metadata")
				.getEntityAs(SimpleBean.class)
				.doPost(sBean)
				.execute();
		});
		getMenu("directory").add(cleanMetaDataMenuItem);
		
		
		JPanel filterPanel  = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
		browseFrame.getContentPane().add(filterPanel, BorderLayout.NORTH);

		JLabel lblFilter = new JLabel("Filters");
		lblFilter.setFont(lblFilter.getFont().deriveFont(Font.BOLD));
		filterPanel.add(lblFilter);
		filterTextField = new JTextField(fileFilter);
		filterTextField.setMinimumSize(new Dimension(150, 26));
		filterTextField.setMaximumSize(new Dimension(150, 26));
		filterTextField.setPreferredSize(new Dimension(150, 26));
		filterPanel.add(filterTextField);
		
		filterTextField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Enter applies the filter only if the text changed, rebuilding the whole tree.
				// The event is consumed in both cases.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					if (!fileFilter.equals(filterTextField.getText())) {
						fileFilter = filterTextField.getText();
						initTree();
					}
					e.consume();
				}
			}
		});
		
		JButton btnApplyFilters = new JButton("Apply");
		btnApplyFilters.addActionListener((ActionEvent e) -> {
			// Same rule as the Enter key: an unchanged filter does not reload the tree.
			if (!fileFilter.equals(filterTextField.getText())) {
				fileFilter = filterTextField.getText();
				initTree();
			}
		});
		filterPanel.add(btnApplyFilters);
		
		
		/* Browse Panel */

		JPanel browsePanel  = new JPanel();
		browsePanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
		browseFrame.getContentPane().add(browsePanel, BorderLayout.SOUTH);
		
		browsePanel.add(new JLabel("Frame type"));
		
		browseFrameTypeCombo = new JComboBox<String>();
		browseFrameTypeCombo.setMinimumSize(new Dimension(350, 26));
		browseFrameTypeCombo.setMaximumSize(new Dimension(350, 26));
		browseFrameTypeCombo.setPreferredSize(new Dimension(350, 26));
		browsePanel.add(browseFrameTypeCombo);
		// Items starting with a space are section labels, not importable frame types
		browseFrameTypeCombo.addActionListener((ActionEvent e) -> {
			if (browseFrameTypeCombo.getSelectedItem() != null 
					&& ((String)browseFrameTypeCombo.getSelectedItem()).startsWith(" ")) {
				btnImport.setEnabled(false);
			} else {
				btnImport.setEnabled(true);
			}
		});
		
		/* Get existing Frame Types */
		new ImportFrameTypesWorker()
			.setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") 
				+ "/data/get_frame_types")
			.accept(MediaType.APPLICATION_XML)
			.getEntityAs(SimpleBean.class)
			.doPost()
			.execute();
		
		browsePanel.add(new JLabel("Type"));

		browseTypeCombo = new JComboBox<DataType>();
		// DetectFrameTypeWorker selects data types by index, so it relies on this insertion order.
		// The default data type is CALIBRATION.
		for (DataType type: DataType.values()) {
			browseTypeCombo.addItem(type);
		}
		browseTypeCombo.setSelectedItem(DataType.CALIBRATION);
		browsePanel.add(browseTypeCombo);
		
		browsePanel.add(new JLabel("File type"));
		
		browseFileTypeCombo = new JComboBox<FileType>();
		for (FileType fileType: FileType.values()) {
			browseFileTypeCombo.addItem(fileType);
		}
		browseFileTypeCombo.setSelectedItem(FileType.FITS);
		browseFileTypeCombo.addActionListener((ActionEvent e) -> {
			// Directory imports need neither a frame type nor a data type, so both combos are
			// disabled and Import is enabled. importFiles also skips the heading check for these
			// types.
			if (!browseFileTypeCombo.getSelectedItem().equals(FileType.DIRECTORY)
					&& !browseFileTypeCombo.getSelectedItem().equals(FileType.AUTO_DIRECTORY)) {
				browseFrameTypeCombo.setEnabled(true);
				browseTypeCombo.setEnabled(true);
			} else {
				browseFrameTypeCombo.setEnabled(false);
				browseTypeCombo.setEnabled(false);
				btnImport.setEnabled(true);
			}
		});
		browsePanel.add(browseFileTypeCombo);
		
		btnImport = new JButton("Import");
		// The click only starts the maintenance check, and the import itself runs from
		// MaintenanceCheckWorker.done once that reply is handled.
		btnImport.addActionListener(this::checkMaintenanceBeforeImport);
		browsePanel.add(btnImport);
		
		JButton btnRefresh = new JButton("");
		btnRefresh.setIcon(getIcon("refresh"));
		btnRefresh.setToolTipText("Refresh");
		btnRefresh.addActionListener((ActionEvent e) -> {
			initTree();
		});
		browsePanel.add(btnRefresh);
		
		/* Init view */
		initTree();		
	}
	
	/**
	 * Restore initialized frame type list
	 *
	 * @param prepend prepend some items if necessary
	 */
	public void initFrameTypeCombo(List<String> prepend) {
		// Rebuilds the list from scratch: headings first, then the frame types loaded by
		// ImportFrameTypesWorker. Those are only added once that worker has finished, since
		// initFrameTypeComboItems is null until then. Adding to the emptied combo selects the
		// first item, which is a heading whenever one is prepended.
		browseFrameTypeCombo.removeAllItems();
		if (null != prepend) {
			for (String item: prepend) {
				browseFrameTypeCombo.addItem(item);
			}
		}
		if (null != initFrameTypeComboItems) {
			for (String item: initFrameTypeComboItems) {
				browseFrameTypeCombo.addItem(item);
			}
		}
	}

	/**
	 * Returns a file path from a node, skipping the root node
	 * 
	 * @param node
	 * @return the file path
	 */
	public static String nodeToFilepath(DefaultMutableTreeNode node) {
		// Offset 1 skips the root "Import" node: Import > a > b.fits gives "/a/b.fits", and the
		// root alone gives "".
		return nodeToFilepath(node, 1, "/");
	}
	
	/**
	 * Returns a file path from a node, only get nodes from a starting <b>@param offset</b>
	 * 
	 * Javadoc from {@link TreeNode} : <i>Nodes can be traversed from parent to child 
	 * via the children method, or from child to parent via the getParent method.</i>
	 * @param node {@link DefaultMutableTreeNode} (assume TreeNode.getParent returns {@link DefaultMutableTreeNode})
	 * @param offset index of the first path node to keep
	 * @param delimiter e.g "/"
	 * @return the file path
	 */
	public static String nodeToFilepath(DefaultMutableTreeNode node, int offset, String delimiter) {
		String path = "";
		int pathIdx = 0;
		for (TreeNode n: node.getPath()) {
			String p = n.toString();
			// Only the text before the first tab of a node label is used, so a label
			// "name<TAB>extra" contributes "name".
			if (p.contains("\t")) {
				p = p.substring(0, p.indexOf("\t"));
			}
			// pathIdx counts from 0 at the root, so nodes at depth offset and deeper are appended,
			// each preceded by the delimiter.
			if (pathIdx++ >= offset) {
				path += (delimiter + p);
			}
		}
		return path;
	}
	
	/**
	 * Check if a workspace is selected in the preferences
	 */
	protected Boolean checkUserWorkspace() {
		String workspace = Preferences.getInstance().getPreference("sphere.user.workspace_name", true);
		// A non-empty workspace name passes directly. Otherwise the user must explicitly choose
		// Yes to import without one.
		if (hasText(workspace)) {
			return true;
		} else {
			if(JOptionPane.showConfirmDialog(this,
					"It is recommended to import new data in a workspace.\nDo you want to force the import without a workspace?",
					"No workspace selected",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Check if the maintenance mode has been activated on the server
	 */
	protected void checkMaintenanceBeforeImport(ActionEvent e) {
		// Posts a bean with an empty "time" entry; MaintenanceCheckWorker keeps the event so the
		// import can resume after the reply.
		SimpleBean sBean = new SimpleBean();
		sBean.setEntry("time", null);
		new MaintenanceCheckWorker(e)
			.setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") 
				+ "/maintenance/is_maintenance_mode")
			.getEntityAs(SimpleBean.class, SimpleBean.class)
			.doPost(sBean)
			.execute();
	}
	
	/**
	 * Import the selected files into the datawarehouse.
	 * 
	 * @param e the import button event
	 */
	protected void importFiles(ActionEvent e) {
		// Returns silently when no tree row is selected.
		if (null == browseTree.getSelectionPaths()) return;
		// For non-directory file types, compared by their display strings, a heading selected in
		// the frame type combo also stops the import silently.
		if (!Arrays.asList("Directory", "Auto directory").contains(browseFileTypeCombo.getSelectedItem().toString()) 
				&& ((String)browseFrameTypeCombo.getSelectedItem()).startsWith(" ")) return;

		if (!checkUserWorkspace()) return;
		
		((JButton)e.getSource()).setEnabled(false);
		ImportBean iBean = new ImportBean();
		iBean.setDataFiles(new LinkedList<DataFile>());
		iBean.setDataType((DataType) browseTypeCombo.getSelectedItem());
		iBean.setFileType((FileType) browseFileTypeCombo.getSelectedItem());
		for (TreePath path: browseTree.getSelectionPaths()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
			// Placeholder rows are skipped, so a selection made only of placeholders still posts
			// an empty file list.
			if (!node.toString().equals("...") && !node.toString().equals("(no match)")) {
				DataFile dataFile = new DataFile();
				String nodeFilePath = nodeToFilepath(node);
				Matcher m = Pattern.compile("(.*\\/)(__\\w+__[^\\/]*\\/)(.*)")
						.matcher(nodeFilePath);
				if (m.matches()) {
					// Removes the tagged grouping segment, as in the mouse listener, so the server
					// receives the real file path.
					nodeFilePath = m.group(1) + m.group(3);
				}
				dataFile.setName(Preferences.getInstance().getPreference("sphere.importpath") + nodeFilePath);
				// A node is sent as a directory whenever it has children, placeholders included.
				dataFile.setDirectory(node.getChildCount() > 0);
				// Every selected entry gets the same frame type and data type from the combos.
				dataFile.setFrameType((String) browseFrameTypeCombo.getSelectedItem());
				dataFile.setDataType((DataType) browseTypeCombo.getSelectedItem());
				iBean.getDataFiles().add(dataFile);
			}
		}
		new ImportWorker()
			.setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") 
				+ "/data/import_files")
			.setParam(e)
			.getEntityAs(ImportBean.class)
			.doPost(iBean)
			.execute();
	}
	
	/**
	 * Initialize the file tree view
	 */
	protected void initTree() {
		/* Init browseTree */
		browseNode = new DefaultMutableTreeNode("Import");
		// A fresh root and model replace the old tree, and clearing expandedPaths lets every path
		// of the new tree be fetched again.
		browseModel = new DefaultTreeModel(browseNode);
		browseTree.setModel(browseModel);
		browseTree.setCellRenderer(new ImportTreeCellRenderer());
		expandedPaths.clear();
		
		/* Fill treeNode  */
		ImportBean iBean = new ImportBean();
		iBean.setDataBrowse(Preferences.getInstance().getPreference("sphere.importpath"));
		// The root is browsed with the current filter, and the frame appears once this reply has
		// been handled.
		iBean.setExtFilters(filterLabelToRegexpList(fileFilter));
		new BrowseImportWorker(browseNode)
			.setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/data/browse_import")
			.getEntityAs(ImportBean.class)
			.doPost(iBean)
			.execute();		
	}
	
	/**
	 * This takes a String filter separated by comma "," and return a list of regexp String
	 * 
	 * @param filter comma separated filters
	 * @return the list of regexps
	 */
	protected List<String> filterLabelToRegexpList(String filter) {
		List<String> regexps = new LinkedList<String>();
		List<String> filters = null;
		// A comma always splits the text into separate filters, even when it appears inside a
		// regexp.
		if (filter.contains(",")) {
			filters = Arrays.asList(filter.split(","));
		} else {
			filters = Arrays.asList(filter);
		}
	
		for(String filt: filters) {
			filt = filt.trim();
			// A filter wrapped in slashes, such as "/ab+c/", is used unchanged without the
			// slashes: "ab+c".
			if (filt.indexOf("/") == 0 && filt.lastIndexOf("/") == filt.length()-1) {
				regexps.add(filt.substring(1, filt.length()-1));
			} else if (filt.startsWith("^") && !filt.endsWith(".*")) {
				// Anchored at the start: "^IRD" becomes "^IRD.*".
				regexps.add(filt + ".*");
			} else if (filt.endsWith("$") && !filt.startsWith(".*")) {
				// Anchored at the end: the default filter \.(fits|fz|dat)$ becomes
				// .*\.(fits|fz|dat)$.
				regexps.add(".*" + filt);
			} else {
				// Any other filter is treated as a glob. Dots are escaped before "*" becomes ".*",
				// so the inserted dots stay unescaped: "*.fits" becomes ".*.*\.fits.*".
				regexps.add(".*" + filt
					.replace(".", "\\.")
					.replace("*", ".*")
					.replace("?", ".?")
					.replace("+", "\\+")
					.replace("(", "\\(")
					.replace(")", "\\)")
					.replace("[", "\\[")
					.replace("]", "\\]")
					+ ".*");
			}
		}
		// Returns one regexp for each comma-separated filter, in input order.
		return regexps;
	}
	
}
