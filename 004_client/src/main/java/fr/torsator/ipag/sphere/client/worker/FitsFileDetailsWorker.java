/*
 * Builds a FITS details window after the inherited request finishes, but only for HTTP 200 with at
 * least one data extension. The top panel lists extension numbers grouped by extension class. It
 * then gives one line for each extension that has a product category or type. When headers were
 * returned, a read-only sortable table below shows every header, with a banner row each time the
 * extension number changes. Any other status is only logged at debug level and opens no window.
 */
package fr.torsator.ipag.sphere.client.worker;

import com.sun.jersey.api.client.ClientResponse;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.ui.SphereDesktopPane;
import fr.torsator.ipag.sphere.common.util.SphereStringUtils;
import fr.torsator.ipag.sphere.object.BrowseBean;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;

/**
 * Displays the extensions and headers of a FITS file in an internal frame.
 *
 * Response object: {@link fr.torsator.ipag.sphere.object.BrowseBean} <br/>
 */
public class FitsFileDetailsWorker extends SphereWorker<BrowseBean,BrowseBean> {

	@Override
	public void done() {
		
		if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
			List<BrowseBean.DataExtension> dataExtensions = response.getDataExtensions();
			// No window is created when there are no extensions, and the header list is not
			// checked first, so headers on their own are never shown.
			if (null == dataExtensions || dataExtensions.isEmpty()) {
				return;
			}
			
			// The cast assumes the worker was started from a SphereDesktopPane; any other source
			// component throws ClassCastException here.
			SphereDesktopPane desktopPane = (SphereDesktopPane)getSourceComponent();
			
			JInternalFrame internalFrameFits = desktopPane.addInternalFrame("FITS headers "+SphereStringUtils.getFileName(send.getDataBrowse()), SphereApp.getIcon("table"), 600, 400, true);

			JPanel fitsPanel = new JPanel();
			fitsPanel.setLayout(new BoxLayout(fitsPanel, BoxLayout.Y_AXIS));
			fitsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
			
			JLabel fitsExtLabel = new JLabel("Extensions");
			fitsExtLabel.setFont(fitsExtLabel.getFont().deriveFont(Font.BOLD));
			fitsPanel.add(fitsExtLabel);
			
			// group extension numbers by extension class
			HashMap<String, ArrayList<Integer>> fitsMap = new LinkedHashMap<>();
			// The LinkedHashMap keeps classes in first-seen order, so the summary follows the
			// server's extension order. Example: short names ImageHDU for extensions 0 and 2 and
			// BinaryTableHDU for 1 give the lines "Images: 0, 2" and "BinaryTables: 1".
			for (BrowseBean.DataExtension extension : response.getDataExtensions()) {
				String label = SphereStringUtils.getClassShortName(extension.getExtClass());
				label = label.replaceAll("HDU$", "");
				if (!fitsMap.containsKey(label)) {
					fitsMap.put(label, new ArrayList<Integer>());
				}
				fitsMap.get(label).add(extension.getNumber());
			}
			// list extensions 
			for (Map.Entry<String, ArrayList<Integer>> extClass: fitsMap.entrySet()) {
				String label = extClass.getKey()+"s: ";
				label+= SphereStringUtils.collectionToDelimitedString(extClass.getValue(), ", ");
				fitsPanel.add(new JLabel(label));
			}
			// list products
			for (BrowseBean.DataExtension extension : response.getDataExtensions()) {
				// Extensions with neither a product category nor a type get no line; single quotes
				// are stripped from whatever text is shown.
				if (!SphereStringUtils.hasText(extension.getProductCat())
						&& !SphereStringUtils.hasText(extension.getExtType())) {
					continue;
				} 
				String label = "Extension "+extension.getNumber()+": ";
				if (SphereStringUtils.hasText(extension.getProductCat())) {
					label+= extension.getProductCat().replace("'", "")+" ";
				}
				if (SphereStringUtils.hasText(extension.getExtType())) {
					label+= "("+extension.getExtType().replace("'", "")+")";
				}
				fitsPanel.add(new JLabel(label));
			}
			
			internalFrameFits.getContentPane().add(fitsPanel, BorderLayout.NORTH);

			List<BrowseBean.DataHeader> dataHeaders = response.getDataHeaders(); 
			// Without headers the frame keeps only the top panel, with nothing in the centre.
			if (null == dataHeaders || dataHeaders.isEmpty()) {
				return;
			}
			
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setBorder(null);
			internalFrameFits.getContentPane().add(scrollPane, BorderLayout.CENTER);

			JTable tableHeaders = new JTable();
			tableHeaders.setFillsViewportHeight(true);
			// Blank and banner rows are ordinary model rows, so sorting a column also moves them
			// in among the headers.
			tableHeaders.setAutoCreateRowSorter(true);
			// don't allow table editing
			tableHeaders.setModel(new DefaultTableModel() {
				public boolean isCellEditable(int iRowIndex, int iColumnIndex) {
					return false;
				}
			});
			scrollPane.setViewportView(tableHeaders);
			
			DefaultTableModel model = (DefaultTableModel)tableHeaders.getModel();
			model.setColumnIdentifiers(new String[]{"Header","Value","Comment"});
			
			int ext = -1;
			for (BrowseBean.DataHeader header : response.getDataHeaders()) {
				
				// A banner is added whenever the extension number differs from the previous
				// header's, so headers are expected grouped by extension; interleaved numbers
				// would repeat banners.
				if (header.getExtNumber() != ext) {
					ext = header.getExtNumber();
					// The blank spacer comes only before extensions numbered above 1: for headers
					// of extensions 0, 1 and 2 the rows read banner 0, banner 1, blank, banner 2.
					if (ext > 1) {
						// skip a line
						model.addRow(new String[]{""});
				}
					model.addRow(new String[]{"    ----Extension "+header.getExtNumber()+"----"});
				}
				
				model.addRow(new String[]{
						header.getHeader(),
						header.getValue(),
						header.getComment()
						});
				
			}
			
			
		} else {
			//client error
			log.debug(clientResponse.getStatusInfo().getStatusCode()+": "+clientResponse.getStatusInfo());
			log.debug(errorResponse);
		}

	}

}
