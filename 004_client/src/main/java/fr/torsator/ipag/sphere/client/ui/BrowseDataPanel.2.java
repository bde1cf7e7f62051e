package fr.torsator.ipag.sphere.client.ui;

import com.sun.jersey.api.client.ClientResponse;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.SphereLogger;
import fr.torsator.ipag.sphere.client.util.ImageUtils;
import fr.torsator.ipag.sphere.client.util.SphereUtils;
import fr.torsator.ipag.sphere.client.worker.SphereWorker;
import fr.torsator.ipag.sphere.common.util.SphereStringUtils;
import fr.torsator.ipag.sphere.object.BrowseBean;
import fr.torsator.ipag.sphere.object.SimpleBean;
import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import org.apache.commons.logging.Log;

@SuppressWarnings("serial")
public class BrowseDataPanel extends SpherePanel {

	// Log
	private Log log = SphereLogger.getInstance().getLogDev();

	// frames and panels
	private JInternalFrame browseFrame;
	private JTable tableFiles;
	private JPanel browseFileDetailPanel;
	private DefaultMutableTreeNode lastBrowsedNode;
	
	/**
	 * Stays null until a thumbnail panel exists; the thumbnail worker checks for it.
	 */
	private JPanel dataFileThumb = null;
	
	// booleans
	private Boolean submitting = false;
	private Boolean submittingDetail = false;
	private Integer toggleSortIndex = null;
	/**
	 * Page size; a response of this many rows is treated as possibly partial.
	 */
	private Integer tableMaxElements = 1000;
	private Integer tableFilesOffset = 0;
	private Boolean keepOffset = false;
	private Boolean filtering = false;
	
	// beans
	private BrowseBean lastBrowseBean = null;
	
	// inner values
	private Integer maxThumbSize = 2048; // px
	
// workers
	class BrowseDirWorker extends SphereWorker<BrowseBean, SimpleBean> {
		public BrowseDirWorker() {}

		public Boolean doBefore() {
			
			// Keeps the request bean so a later refresh can repeat the same listing.
			lastBrowseBean = (BrowseBean) send;
			submitting = true;
			
			// initialize offset if it is not kept from previous request
			if (!keepOffset)
				tableFilesOffset = 0;
			
			setIsLoadingListDisplay(true);
			
			// Paging items are hidden while a listing loads. "Load all" may be absent from the
			// menu, so it is null-checked.
			if (getMenu("fileDetail") != null) {
				getMenu("fileDetail").findItem("Load previous").setVisible(false);
				getMenu("fileDetail").findItem("Load next").setVisible(false);
				if (getMenu("fileDetail").findItem("Load all") != null)
					getMenu("fileDetail").findItem("Load all").setVisible(false);
			}
			
			return true;
		}
		
		public void done() {

			if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
				
				setBrowseDetailList(((SimpleBean) response).getMapList());
				
				String title = browseFrame.getTitle();
				Integer nbItems = ((SimpleBean) response).getMapList().size();
				String nbItemsLabel = "";
				
				// A plain count is shown only for a first page that is not full. Otherwise a range
				// is shown, e.g. offset 1000 with 1000 items gives "1001-2000".
				if (tableFilesOffset <= 1 && nbItems < tableMaxElements)
					nbItemsLabel = nbItems.toString();
				else
					nbItemsLabel = (tableFilesOffset + 1)+"-"+(tableFilesOffset + nbItems);
				
				// Strips a count suffix left by an earlier request, e.g. "Raw (1-1000 / 5000)"
				// becomes "Raw", so counts do not pile up. Only titles without '/' before the
				// suffix match; others keep their suffix.
				Matcher m = Pattern.compile("^([^/]*) \\(([\\d+\\-]+)( / \\d+)?\\)$").matcher(title);
				if (m.matches()) title = m.group(1);
				
				// don't show number of results if there is only 1
				if (nbItems > 1) title += " ("+nbItemsLabel+")";
				
				// The total is added only when the page is full. Then nbItems is above 1, so the
				// title ends with ")" and the substring swaps it, e.g. "(1-1000)" becomes "(1-1000
				// / 5000)". matches() needs the whole string to be "count:<value>".
				if (SphereStringUtils.hasText(((SimpleBean) response).getString()) && nbItems >= tableMaxElements) {
	        		Matcher matcher = Pattern.compile("\\bcount:([^,]+)").matcher(((SimpleBean) response).getString());
	        		if (matcher.matches()) {
	            		Integer totalItems = new Integer(matcher.group(1));
	            		title = title.substring(0, title.length() - 1) + " / "+totalItems+")";
	        		}
				}
				
				if (!title.equals(browseFrame.getTitle()))
					browseFrame.setTitle(title);
				
				// sort by ascending order if sort needed
				if (toggleSortIndex != null && !filtering) {
					tableFiles.getRowSorter().toggleSortOrder(toggleSortIndex);
					toggleSortIndex = null;
				}
				
				// display menu links
				if (getMenu("fileDetail") == null) return;
				// A full page means more rows may exist, so the paging items hidden in doBefore
				// are shown again.
				if (nbItems >= tableMaxElements) {
					getMenu("fileDetail").findItem("Load next").setVisible(true);
					if (getMenu("fileDetail").findItem("Load all") != null)
						getMenu("fileDetail").findItem("Load all").setVisible(true);
				}
				if (tableFilesOffset > 0)
					getMenu("fileDetail").findItem("Load previous").setVisible(true);
				
			} else {
				
				log.debug(clientResponse.getStatusInfo().getStatusCode()+": "+clientResponse.getStatusInfo());
				log.debug(errorResponse);
			}
		}
		
		/**
		 * Resets the per-request flags, so the next listing starts at offset 0 unless keepOffset
		 * is set again.
		 */
		protected void doAfter() {
			setIsLoadingListDisplay(false);
			submitting = false;
			keepOffset = false;
			filtering = false;
		}
	}
	
	class SelectedFilesDetailsWorker extends SphereWorker<SimpleBean, SimpleBean> {
		
		public void done() {

			if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
				
				setSelectedFilesDetailList(((SimpleBean) response).getMapList());

			} else {
				log.debug(clientResponse.getStatusInfo().getStatusCode()+": "+clientResponse.getStatusInfo());
				log.debug(errorResponse);
			}
		}
	}
	
	class BrowseFileWorker extends SphereWorker<SimpleBean, SimpleBean> {
		
		/**
		 * Returns false while an earlier detail request has not reached doAfter, which clears
		 * submittingDetail.
		 */
		protected Boolean doBefore() {
			if (submittingDetail)
				return false;
			
			submittingDetail = true;
			return true;
		}

		public void done() {

			if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
				
				List<SimpleBean> resp = new LinkedList<SimpleBean>();
				for (Object r : responses) {
					resp.add((SimpleBean) r);
				}
				
				setBrowseDetailPanel(resp); 

			} else {
				// show log error when not canceled
				if (!isCancelled()) {
					log.debug(clientResponse.getStatusInfo().getStatusCode()+": "+clientResponse.getStatusInfo());
					log.debug(errorResponse);
				}
			}
		}
		
		protected void doAfter() {
			submittingDetail = false;
		}
	}
	
	class BrowseFileThumbWorker extends SphereWorker<SimpleBean, InputStream> {
		
		public void done() {

			if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
				
				try {
					for (Object r : responses) {
						BufferedImage bimg = ImageIO.read((InputStream) r);
						// converts in RGB image
						bimg = ImageUtils.convert( bimg, BufferedImage.TYPE_INT_RGB );
						// Images wider or taller than maxThumbSize are dropped, as are all images
						// when no thumbnail panel exists.
						if (dataFileThumb != null 
								&& bimg.getWidth() <= maxThumbSize 
								&& bimg.getHeight() <= maxThumbSize) {
							Integer dataFileThumbSize = dataFileThumb.getParent().getParent().getHeight();
			      
							Icon thumbIcon = new ImageIcon(bimg);
							dataFileThumb.removeAll();
							dataFileThumb.add(new JLabel(thumbIcon));
							
							// Toggling visibility makes Swing lay out and repaint the panel after
							// its label is replaced.
							dataFileThumb.setVisible(false);
							dataFileThumb.setVisible(true);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
	        } else if (clientResponse.getStatus() != ClientResponse.Status.NOT_FOUND.getStatusCode()) {
	        	log.debug("BrowseDataPanel.BrowseFileThumbWorker: "+clientResponse.getStatusInfo().getStatusCode()+": "+clientResponse.getStatusInfo());
	        	log.debug("BrowseDataPanel.BrowseFileThumbWorker: "+errorResponse);
	        }
			
		}
	}
	
	class UpdateDataFileWorker extends SphereWorker<SimpleBean, SimpleBean> {
		
		public void done() {

			if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {

				// lastBrowsedNode is cleared before the reload, so it differs from the node passed
				// in.
				DefaultMutableTreeNode node = lastBrowsedNode;
				lastBrowsedNode = null;
				displayBrowseDetailDir(node);
				
				
				// Param 0 holds the display labels and param 1 the edit fields, both keyed by
				// field name. Labels are refreshed only when both are given.
				if (getParam(0) != null && getParam(1) != null) {
					
					@SuppressWarnings("unchecked")
					Map<String, Component> infoFields = (Map<String, Component>) getParam(0);
					@SuppressWarnings("unchecked")
					Map<String, Component> updateFields = (Map<String, Component>) getParam(1);
					
					// refresh fields in current panel
					JLabel label = (JLabel) infoFields.get("filename");
					JTextField textField = (JTextField) updateFields.get("filename");
					if (textField.getText() != null)
						label.setText(textField.getText());
					
					// refresh filename if it differs from the returned one
					if (((SimpleBean) response).getMap().get("filename") != null &&
							! ((String) ((SimpleBean) response).getMap().get("filename")).equals(label.getText()))
						label.setText((String) ((SimpleBean) response).getMap().get("filename"));
					
					// refresh directory if directory changed
					label = (JLabel) infoFields.get("directory");
					if (((SimpleBean) response).getMap().get("directory") != null && 
							! ((String) ((SimpleBean) response).getMap().get("directory")).equals(label.getText()))
						label.setText((String) ((SimpleBean) response).getMap().get("directory"));
					
					label = (JLabel) infoFields.get("data_type");
					SphereComboBox combo = (SphereComboBox) updateFields.get("data_type");
					if (combo.getSelectedItem() != null) {
						// data_type and file_status labels go through enumToLabel; frame_type and
						// user show the raw label.
						label.setText(SphereUtils.enumToLabel(combo.getSelectedItem().getLabel()));
						if (combo.getSelectedItem().getIcon() != null) {
							label.setIcon(SphereApp.getIcon(combo.getSelectedItem().getIcon()));
						}
					}
					
					label = (JLabel) infoFields.get("data_date");
					textField = (JTextField) updateFields.get("data_date");
					if (textField.getText() != null)
						label.setText(textField.getText());
					
					label = (JLabel) infoFields.get("frame_type");
					combo = (SphereComboBox) updateFields.get("frame_type");
					if (combo.getSelectedItem() != null) {
						label.setText(combo.getSelectedItem().getLabel());
						if (combo.getSelectedItem().getIcon() != null) {
							label.setIcon(SphereApp.getIcon(combo.getSelectedItem().getIcon()));
						}
					}
					
					label = (JLabel) infoFields.get("file_status");
					combo = (SphereComboBox) updateFields.get("file_status");
					if (combo.getSelectedItem() != null) {
						label.setText(SphereUtils.enumToLabel(combo.getSelectedItem().getLabel()));
						if (combo.getSelectedItem().getIcon() != null) {
							label.setIcon(SphereApp.getIcon(combo.getSelectedItem().getIcon()));
						}
					}
					
					label = (JLabel) infoFields.get("user");
					combo = (SphereComboBox) updateFields.get("user");
					if (combo.getSelectedItem() != null) {
						label.setText(combo.getSelectedItem().getLabel());
						if (combo.getSelectedItem().getIcon() != null) {
							label.setIcon(SphereApp.getIcon(combo.getSelectedItem().getIcon()));
						}
					}
				}
				
			} else {
				JOptionPane.showMessageDialog(null, "An error occured when updating the data.\r\nPlease refresh the page.", 
						"Data file not modified", JOptionPane.ERROR_MESSAGE);
				log.debug(clientResponse.getStatusInfo().getStatusCode()+": "+clientResponse.getStatusInfo());
				log.debug(errorResponse);
			}
		}
	}
	
	class DeleteDataFileWorker extends SphereWorker<SimpleBean, SimpleBean> {
		
		public void done() {

			if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {

				displayBrowseDetailDir(lastBrowsedNode);
				browseFileDetailPanel.removeAll();
				JOptionPane.showMessageDialog(null, "The data was successfully deleted.", 
						"Data file deleted", JOptionPane.INFORMATION_MESSAGE);
				
			} else {
				// Only this server message gets a dialog; other delete errors are just logged.
				if (errorResponse.contains("Cannot delete"))
					JOptionPane.showMessageDialog(null, "You cannot delete this data file since it's\r\nalready used as input in at least a process.", 
							"Data file not deleted", JOptionPane.ERROR_MESSAGE);
				
				log.debug(clientResponse.getStatusInfo().getStatusCode()+": "+clientResponse.getStatusInfo());
				log.debug(errorResponse);
			}
		}
	}
	
	class CloneDataFileWorker extends SphereWorker<SimpleBean, SimpleBean> {
		
		public void done() {

			if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {

				displayBrowseDetailDir(lastBrowsedNode);
				browseFileDetailPanel.removeAll();
				JOptionPane.showMessageDialog(null, 
						"The data was successfully cloned. New"
						+" file id: "+((SimpleBean) response).getString()+".", 
						"Data file cloned", JOptionPane.INFORMATION_MESSAGE);
				
			} else {
				// Only this server message gets a dialog; other clone errors are just logged.
				if (errorResponse.contains("same frame type"))
					JOptionPane.showMessageDialog(null, "The cloned data must have a different\r\nframe type than the source data.", 
							"Data file not cloned", JOptionPane.ERROR_MESSAGE);
				
				log.debug(clientResponse.getStatusInfo().getStatusCode()+": "+clientResponse.getStatusInfo());
				log.debug(errorResponse);
			}
		}
	}
}
