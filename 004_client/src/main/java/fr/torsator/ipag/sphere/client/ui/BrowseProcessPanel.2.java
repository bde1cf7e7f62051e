package fr.torsator.ipag.sphere.client.ui;

import com.sun.jersey.api.client.ClientResponse.Status;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.SphereLogger;
import fr.torsator.ipag.sphere.client.util.ImageUtils;
import fr.torsator.ipag.sphere.client.util.SphereUtils;
import fr.torsator.ipag.sphere.client.worker.SphereWorker;
import fr.torsator.ipag.sphere.common.util.SphereStringUtils;
import fr.torsator.ipag.sphere.object.BrowseProcessBean;
import fr.torsator.ipag.sphere.object.SimpleBean;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import org.apache.commons.logging.Log;
import org.jdesktop.swingx.JXTaskPane;

public class BrowseProcessPanel extends SpherePanel {

	/** Log */
	private Log log = SphereLogger.getInstance().getLogDev();

	/** The Browser Frame (lower level than the "Settings" Panel */
	private JInternalFrame browseFrame;

	/** The processes table */
	private JTable tableProcess;

	/** The Table Loading Icon Label */
	private JLabel labelFilterLoading;

	/** The submit filters button (to be set unclick during loading) */
	private JButton btnSubmitFilters, btnStatsFilters;

	/** Flag to check if submitting request */
	private Boolean submitting = false;

	/** Flag to check if submitting request */
	private Boolean submittingDetail = false;

	/** ID for toggling sort icon on table header */
	private Integer toggleSortIndex = null;

	/** Max number of object to be loaded in the table */
	private Integer tableMaxElements = 1000;

	/** Process offset in the table */
	private Integer tableProcessOffset = 0;

	/** to keep offset params */
	private Boolean keepOffset = false;

	/** Flag to know if filtering is true */
	private Boolean filtering = false;

	/** Process Panel stats */
	private JLabel lblProcessesStats = null;

	/** Last process bean query */
	private BrowseProcessBean lastBrowseProcessBean = null;

	/** live process monitor plot panel */
	private JPanel processMonitorPlot = null;

	class ProcessesStatisticsWorker extends SphereWorker<BrowseProcessBean, SimpleBean> {

		@Override
		public void done()
		{
			if (this.clientResponse.getStatus() == Status.OK.getStatusCode())
			{
				// The short label holds only output count and disk size. The full breakdown goes
				// to the dialog.
				String statsLabel = "Outputs: "+this.response.getEntry("total_output_count") +
									", "+this.response.getEntry("total_output_fs_size");
				String message = this.response.getEntry("process_count")+" processes";
				// Counts are compared as strings, so only the exact text "0" hides the reused or
				// temporary part.
				if (!"0".equals(this.response.getEntry("used_process_count")))
					message+=" ("+this.response.getEntry("used_process_count")+" reused)";
				if (!"0".equals(this.response.getEntry("temporary_process_count")))
					message+=" ("+this.response.getEntry("temporary_process_count")+" temporary)";
				message+="\r\n";
				
				message += "\r\n" + this.response.getEntry("total_output_count") + " outputs total";
				message += "\r\n" + this.response.getEntry("total_output_size") + " data size";
				// Disk usage is added only when it is present and differs from the logical data
				// size.
				if (this.response.getEntry("total_output_fs_size")!=null && !this.response.getEntry("total_output_size").equals(this.response.getEntry("total_output_fs_size")))
					message +=", using "+this.response.getEntry("total_output_fs_size")+" disk space";
				if (this.response.getEntry("total_output_ext_size")!=null)
					message +=", of which "+this.response.getEntry("total_output_ext_size")+" archived";
				if (this.response.getEntry("total_output_del_size")!=null)
					message +="\r\n(ghost "+this.response.getEntry("total_output_del_size")+" deleted)";
				message += "\r\n";
				
				message += "\r\n" + this.response.getEntry("output_count") + " outputs";
				if (this.response.getEntry("output_fs_size")!=null)
					message+=", using "+this.response.getEntry("output_fs_size");
				if (this.response.getEntry("output_ext_size")!=null)
					message+=", archived "+this.response.getEntry("output_ext_size");
				
				// The extra outputs block, with its sizes, appears only when the extra count is
				// not "0".
				if (!"0".equals(this.response.getEntry("extra_output_count")))
				{
					message += "\r\n" + this.response.getEntry("extra_output_count") + " extra outputs";
					if (this.response.getEntry("extra_output_fs_size")!=null)
						message+=", using "+this.response.getEntry("extra_output_fs_size");
					if (this.response.getEntry("extra_output_ext_size")!=null)
						message+=", archived "+this.response.getEntry("extra_output_ext_size");
				}
				
				if (this.response.getEntry("temporary_fs_size")!=null)
					message +="\r\n"+this.response.getEntry("temporary_fs_size")+" temporary processes size";
				if (this.response.getEntry("temporary_ext_size")!=null)
					message +="\r\n"+this.response.getEntry("temporary_ext_size") +" archived temporary processes size";
				
				message += "\r\n";
				// Turn map strings like "{a_b=1, c=2}" into "1 a b, 2 c"
				message += "\r\nStatus: " + this.response.getEntry("process_status").replaceAll("(\\{|\\})", "").
						replaceAll("([^=\\s,]+)=(\\d+)", "$2 $1").replaceAll("_", " ");
				
				message += "\r\nValidation: " + this.response.getEntry("process_validation_status").replaceAll("(\\{|\\})", "").
						replaceAll("([^=\\s,]+)=(\\d+)", "$2 $1").replaceAll("_", " ");
				
				message += "\r\nOutputs: " + this.response.getEntry("process_output_status").replaceAll("(\\{|\\})", "").
						replaceAll("([^=\\s,]+)=(\\d+)", "$2 $1").replaceAll("_", " ");
				
				
				log.debug(this.response.getMap());
				BrowseProcessPanel.this.lblProcessesStats.setText(statsLabel);
				JOptionPane.showMessageDialog(null, message, "Processes statistics", JOptionPane.INFORMATION_MESSAGE);
			}
			else
			{
				log.debug(this.clientResponse.getStatusInfo().getStatusCode() + ": " + this.clientResponse.getStatusInfo());
				log.debug(this.errorResponse);
			}
			return;
		}


		@Override
		protected void doAfter() {
			// The stats button is passed as the parameter and disabled while the request runs. It
			// is re-enabled here.
			if (this.getParam() instanceof JButton)
			{
				((JButton)this.getParam()).setEnabled(true);
			}
		}

	}

	public class ToTDBProcessWorker extends SphereWorker<SimpleBean, SimpleBean> {
		public ToTDBProcessWorker() {
		}

		@Override
		public void done()
		{
			if (this.clientResponse.getStatus() == Status.OK.getStatusCode()) {
				JOptionPane.showMessageDialog(SphereApp.getFrame(), "Successfully added to TDB", "Validation info", JOptionPane.INFORMATION_MESSAGE);
			} else if (this.clientResponse.getStatus() == Status.INTERNAL_SERVER_ERROR.getStatusCode()) {
				JOptionPane.showMessageDialog(SphereApp.getFrame(), "Unexpected exception has been raised from the server", "Validation Error", JOptionPane.ERROR_MESSAGE);
			} else {
				log.debug(this.clientResponse.getStatusInfo().getStatusCode() + ": " + this.clientResponse.getStatusInfo());
				log.debug(this.errorResponse);
			}
		}
	}

	class BrowseProcessMonitorPlotWorker extends SphereWorker<SimpleBean, InputStream> {

		public void done() {
			if (this.clientResponse.getStatus() == Status.OK.getStatusCode())
			{
				try {
					for (InputStream r : this.responses)
					{
						BufferedImage bimg = ImageIO.read(r);

						// An undecodable stream ends processing, so later streams in the response
						// are skipped.
						if (bimg==null)
							return;

						bimg = ImageUtils.convert(bimg, BufferedImage.TYPE_INT_RGB);

						if (BrowseProcessPanel.this.processMonitorPlot!=null) {
							Integer panelHeight = BrowseProcessPanel.this.processMonitorPlot.getParent().getParent().getHeight();
							Icon monitorIcon = new ImageIcon(bimg);
							BrowseProcessPanel.this.processMonitorPlot.removeAll();
							BrowseProcessPanel.this.processMonitorPlot.add(new JLabel(monitorIcon));
							// Hiding and re-showing the panel makes it redraw with the new image
							// label.
							BrowseProcessPanel.this.processMonitorPlot.setVisible(false);
							BrowseProcessPanel.this.processMonitorPlot.setVisible(true);
							
							// Reveals the enclosing task pane, if one is found, so the plot
							// becomes visible.
							JXTaskPane monitorTaskPane = (JXTaskPane) SphereUtils.getContainerParent(BrowseProcessPanel.this.processMonitorPlot, JXTaskPane.class, 10, 0);
							if (monitorTaskPane != null)
								monitorTaskPane.setVisible(true);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else if (this.clientResponse.getStatus()!=Status.NOT_FOUND.getStatusCode())
			{
				log.debug("BrowseDataPanel.BrowseFileThumbWorker: "+this.clientResponse.getStatusInfo().getStatusCode() + ": " + this.clientResponse.getStatusInfo());
				log.debug("BrowseDataPanel.BrowseFileThumbWorker: "+this.errorResponse);
			}
			return;
		}
	}
	
	class LiveProcessMonitorPlotWorker extends SphereWorker<SimpleBean, SimpleBean> {
		@Override
		public void done() {
			if (this.clientResponse.getStatus()==Status.OK.getStatusCode())
			{
				// The plot image is fetched only after this request succeeds.
				fetchProcessMonitor();
			}
			else
			{
				log.debug("BrowseDataPanel.UpdateProcessMonitorPlotWorker: "+this.clientResponse.getStatusInfo().getStatusCode() + ": " + this.clientResponse.getStatusInfo());
				log.debug("BrowseDataPanel.UpdateProcessMonitorPlotWorker: "+this.errorResponse);
			}
		}
	}

	/**
	 * Does nothing for a null table. A null foreground makes the table inherit its colour again.
	 */
	protected void setTableGreyed(JTable table, Boolean greyed)
	{
		if (table==null)
			return;
		if (greyed)
			table.setForeground(Color.gray);
		else
			table.setForeground(null);
	}

	/**
	 * Every widget is null-checked, so this can be called before any of them are created.
	 */
	protected void setIsLoadingListDisplay(Boolean loading)
	{
		if (loading)
		{
			if (this.labelFilterLoading != null)
			{
				this.labelFilterLoading.setIcon(SphereApp.getIcon("loading_snake_grey"));
			}
			setTableGreyed(this.tableProcess, true);
			if (this.btnSubmitFilters!=null)
				btnSubmitFilters.setEnabled(false);
			if (this.btnStatsFilters!=null)
				this.btnStatsFilters.setEnabled(false);
		}
		else
		{
			if (this.btnSubmitFilters!=null)
				btnSubmitFilters.setEnabled(true);
			if (this.btnStatsFilters!=null)
				this.btnStatsFilters.setEnabled(true);
			if (this.labelFilterLoading != null)
			{
				this.labelFilterLoading.setIcon(SphereApp.getIcon("blank"));
			}
			setTableGreyed(this.tableProcess, false);
		}
	}

	class BrowseProcessDataWorker extends SphereWorker<BrowseProcessBean, SimpleBean> {

		public BrowseProcessDataWorker() {
			super();
		}

		@Override
		public Boolean doBefore() {
			BrowseProcessPanel.this.lastBrowseProcessBean = (BrowseProcessBean) this.send;
			BrowseProcessPanel.this.submitting = true;
			// The offset goes back to the first page unless the request is a paging one. doAfter
			// clears keepOffset, so it applies to a single request.
			if (!BrowseProcessPanel.this.keepOffset)
				BrowseProcessPanel.this.tableProcessOffset = 0;
			setIsLoadingListDisplay(true);
			// Paging entries stay hidden while loading. done() shows them again to match the new
			// result.
			if (getMenu("processDetail")!=null) {
				BrowseProcessPanel.this.getMenu("processDetail").findItem("Load previous").setVisible(false);
				BrowseProcessPanel.this.getMenu("processDetail").findItem("Load next").setVisible(false);
				if (BrowseProcessPanel.this.getMenu("processDetail").findItem("Load all")!=null)
					BrowseProcessPanel.this.getMenu("processDetail").findItem("Load all").setVisible(false);
			}

			return true;
		}

		@Override
		public void done() {
			if (this.clientResponse==null) {
				log.debug("unexpected null client response");
				log.debug("error response: " +this.errorResponse);
				return;
			}
			if (this.clientResponse.getStatus() == Status.OK.getStatusCode()) {
				setBrowseDetailList(this.response.getMapList());
				String title = BrowseProcessPanel.this.browseFrame.getTitle();
				Integer nbItems = this.response.getMapList().size();
				String nbItemsLabel = "";
				// A plain count is shown only for a first page that came back short, e.g. "12".
				// Otherwise the rows are shown as a 1-based range: offset 1000 with 1000 rows
				// gives "1001-2000".
				if (BrowseProcessPanel.this.tableProcessOffset<=1 && nbItems<BrowseProcessPanel.this.tableMaxElements)
					nbItemsLabel = nbItems.toString();
				else
					nbItemsLabel = (BrowseProcessPanel.this.tableProcessOffset+1) + "-" + (BrowseProcessPanel.this.tableProcessOffset+nbItems);
				// Strips a count suffix left by an earlier load, so suffixes never pile up.
				// "Processes (1001-2000 / 5400)" and "Processes (12)" both become "Processes". The
				// count part allows only digits, '+' and '-'.
				Matcher m = Pattern.compile("^([^/]*) \\(([\\d+\\-]+)( / \\d+)?\\)$").matcher(title);
				if (m.matches())
					title = m.group(1);
				if (nbItems > 1)
					title = title + " (" + nbItemsLabel + ")";
				// The total is looked up only when a full page came back, since only then can
				// there be more rows than shown.
				if (SphereStringUtils.hasText(this.response.getString()) && nbItems >= BrowseProcessPanel.this.tableMaxElements) {
					m = Pattern.compile("\\bcount:([^,]+)").matcher(this.response.getString());
					// matches() needs the whole response string to fit the pattern, so it must be
					// exactly "count:" followed by text with no comma.
					if (m.matches()) {
						Integer totalItems = new Integer(m.group(1));
						// Drops the closing ")" added above and appends the total, e.g.
						// "(1001-2000)" becomes "(1001-2000 / 5400)". new Integer throws
						// NumberFormatException if the captured text is not a whole integer.
						title = title.substring(0, title.length() - 1) + " / " + totalItems + ")";
					}
				}
				if (!title.equals(BrowseProcessPanel.this.browseFrame.getTitle()))
					BrowseProcessPanel.this.browseFrame.setTitle(title);
				// The pending sort toggle is applied once after a load, and not for filter
				// requests. It is then cleared so later loads do not toggle it again.
				if (BrowseProcessPanel.this.toggleSortIndex != null && !BrowseProcessPanel.this.filtering) {
					BrowseProcessPanel.this.tableProcess.getRowSorter().toggleSortOrder(BrowseProcessPanel.this.toggleSortIndex);
					BrowseProcessPanel.this.toggleSortIndex = null;
				}

				if (getMenu("processDetail")!=null) {
					// A full page may mean more rows exist, so "Load next" is offered.
					if (nbItems >= BrowseProcessPanel.this.tableMaxElements)
						BrowseProcessPanel.this.getMenu("processDetail").findItem("Load next").setVisible(true);
					if (BrowseProcessPanel.this.tableProcessOffset>0)
						BrowseProcessPanel.this.getMenu("processDetail").findItem("Load previous").setVisible(true);
					if (BrowseProcessPanel.this.getMenu("processDetail").findItem("Load all")!=null)
						BrowseProcessPanel.this.getMenu("processDetail").findItem("Load all").setVisible(true);
				}

			} else {
				log.debug(this.clientResponse.getStatusInfo().getStatusCode() + ": " + this.clientResponse.getStatusInfo());
				log.debug(this.errorResponse);
			}
		}

		@Override
		protected void doAfter() {
			// submitting, keepOffset and filtering each last for one request. They are reset here
			// after every data request.
			setIsLoadingListDisplay(false);
			BrowseProcessPanel.this.submitting = false;
			BrowseProcessPanel.this.keepOffset = false;
			BrowseProcessPanel.this.filtering = false;
		}
	}

	private class BrowseProcessDetailWorker extends SphereWorker<SimpleBean, SimpleBean> {

		@Override
		protected Boolean doBefore() {
			// Only one detail request runs at a time. A second one is refused by returning false
			// until doAfter clears the flag.
			if (BrowseProcessPanel.this.submittingDetail) {
				return false;
			} else {
				BrowseProcessPanel.this.submittingDetail = true;
			}

			return true;
		}

		@Override
		public void done() {
			if (this.clientResponse.getStatus() == Status.OK.getStatusCode()) {
				List<SimpleBean> resp = new LinkedList<SimpleBean>();
				for (SimpleBean r : this.responses) {
					resp.add(r);
				}

				Boolean refresh = false;
				// Optional first parameter. Only a Boolean is used as the refresh flag, and
				// anything else leaves it false.
				if (this.getParam(0) != null && this.getParam(0) instanceof Boolean)
					refresh = (Boolean) this.getParam(0);

				setBrowseDetailPanel(resp, refresh);
			} else if (!this.isCancelled()) {
				log.debug(this.clientResponse.getStatusInfo().getStatusCode() + ": " + this.clientResponse.getStatusInfo());
				log.debug(this.errorResponse);
			}
		}

		@Override
		protected void doAfter() {
			BrowseProcessPanel.this.submittingDetail = false;
		}
	}

}
