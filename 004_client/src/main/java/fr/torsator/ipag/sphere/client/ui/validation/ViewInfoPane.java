/*
 * Shows details of a selected data file or process in a Swing panel whose CardLayout switches
 * between an empty card, a prompt card, a file card and a process card. draw() builds all cards
 * and keeps their text fields and tables in fields; viewFile, viewProcess and viewInfo fill the
 * matching card and then show it. viewFile also posts the file path to the server through the
 * inner FitsViewWorker, whose done() fills the FITS header table when the reply arrives.
 * viewProcess picks one of the two inner table models for the parameter table from the process's
 * execution and validation status, and hands the process to the button panel at the bottom of the
 * process card.
 */
package fr.torsator.ipag.sphere.client.ui.validation;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;
import com.sun.jersey.api.client.ClientResponse;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.exception.InvalidStringException;
import fr.torsator.ipag.sphere.client.ui.SphereDesktopPane;
import fr.torsator.ipag.sphere.client.ui.SpherePanel;
import fr.torsator.ipag.sphere.client.ui.drawing.ExecutionStatut;
import fr.torsator.ipag.sphere.client.ui.drawing.ValidationStatus;
import fr.torsator.ipag.sphere.client.worker.SphereWorker;
import fr.torsator.ipag.sphere.object.BrowseBean;
import fr.torsator.ipag.sphere.object.ProcessBean;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.table.DefaultTableModel;

/**
 * Pane containing file and process information to watch.
 */
public class ViewInfoPane extends JPanel
{

	private static final long	serialVersionUID	= -7210467934931028576L;

	/**
	 * Filled with the process batch id by viewProcess, but set invisible in drawProcessPanel, so
	 * the value is held without being displayed.
	 */
	private JTextPane			txtBatchId;
	private JTextField			txtProcessId;
	private JTextField			txtExecutionStatus;
	private JTextField			txtValidationStatus;
	private JTextField			txtStart;
	private JTextField			txtEnd;
	private JTextField			txtRecipeName;
	private JTextField			txtFileId;
	private JTextField			txtFileName;
	private JTextField			txtFrameType;
	private JTextField			txtDirectory;
	private JTextField			txtSize;
	private JTextField			txtStatus;
	private JTextArea			txtLog;
	/**
	 * Button panel at the bottom of the file card; viewFile gives it the id and the directory/name
	 * path of the file being shown.
	 */
	private FileManagementButtonPanel					btnFile;
	
	/**
	 * Button panel at the bottom of the process card; viewProcess hands it the shown process, and
	 * getBtnProcess exposes it to callers.
	 */
	private ProcessManagementButtonPanel splitButtonPanel;

	/**
	 * Passed as the source component of the FITS request built in viewFile.
	 */
	private SphereDesktopPane	sphereParent;

	/**
	 * FITS header table on the file card; its model is replaced by FitsViewWorker.done, not by
	 * viewFile itself.
	 */
	private JTable				tblFits;
	/**
	 * Owning panel, read by draw() to build both button panels; null when the protected
	 * no-argument constructor is used.
	 */
	private SpherePanel					validationPanel;
	/**
	 * Parameter table on the process card; viewProcess replaces its whole model on each call.
	 */
	private JTable				tblParameters;

	/**
	 * validationPanel must be stored before draw() runs, because draw() and drawProcessPanel pass
	 * it, or its desktop pane, to the two button panels.
	 */
	public ViewInfoPane(SpherePanel sphereParent)
	{
		this.validationPanel = sphereParent;
		this.setMaximumSize( new Dimension( 450, 600 ) );
		draw();
	}

	/**
	 * Default constructor.
	 */
	protected ViewInfoPane()
	{
		// Builds the cards with validationPanel still null, so both button panels are created with
		// a null argument.
		draw();
	}

	private void draw()
	{
		// CardLayout shows the first component added until show() is called, so the empty panel
		// added next is what appears before any view method runs.
		this.setLayout( new CardLayout( 0, 0 ) );

		// Empty panel
		JPanel panel = new JPanel();
		this.add( panel, "name_373868430270365" );
		panel.setLayout( new BorderLayout( 0, 0 ) );

		// Info panel
		JPanel infoPanel = new JPanel();
		// The card named "info" holds only a prompt label and is brought forward by viewInfo.
		this.add( infoPanel, "info" );

		JLabel lblSelectAProcess = new JLabel( "Select a process or a file to see informations" );
		infoPanel.add( lblSelectAProcess );

		// File panel
		JPanel filePanel = new JPanel();
		this.add( filePanel, "file" );
		filePanel.setLayout( new BorderLayout( 0, 0 ) );
		{
			JPanel titleFilePanel = new JPanel();
			titleFilePanel.setBorder( new BevelBorder( BevelBorder.RAISED, null, null, null, null ) );
			filePanel.add( titleFilePanel, BorderLayout.NORTH );
			{
				JLabel lblFileInformation = new JLabel( "File information" );
				titleFilePanel.add( lblFileInformation );
			}

			// Guarded because validationPanel is null when the no-argument constructor built this
			// pane.
			btnFile = new FileManagementButtonPanel(validationPanel != null ? validationPanel.getDesktopPane() : null);
			filePanel.add( btnFile, BorderLayout.SOUTH );

			JPanel fileViewPanel = new JPanel();
			filePanel.add( fileViewPanel, BorderLayout.CENTER );
			fileViewPanel.setLayout( new BorderLayout( 0, 0 ) );

			// File information Panel
			{
				JPanel informationFilePanel = new JPanel();
				informationFilePanel.setMinimumSize( new Dimension( 300, 200 ) );
				fileViewPanel.add( informationFilePanel, BorderLayout.CENTER );
				// Four columns (gap, label, gap, growing field) and six label rows separated by
				// gap rows, so labels go in column 2 and fields in column 4 on rows 2, 4 and so on
				// up to 12.
				informationFilePanel.setLayout( new FormLayout( new ColumnSpec[] {
						FormFactory.RELATED_GAP_COLSPEC,
						FormFactory.DEFAULT_COLSPEC,
						FormFactory.RELATED_GAP_COLSPEC,
						ColumnSpec.decode( "default:grow" ), }, new RowSpec[] {
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC, } ));
				{
					JLabel label = new JLabel( "File ID" );
					informationFilePanel.add( label, "2, 2, left, default" );
				}
				{ // File ID
					txtFileId = new JTextField();
					txtFileId.setEditable( false );
					informationFilePanel.add( txtFileId, "4, 2, fill, default" );
					txtFileId.setColumns( 5 );
				}
				{
					JLabel lblFileName = new JLabel( "File Name" );
					informationFilePanel.add( lblFileName, "2, 4, left, default" );
				}
				{ // File name
					txtFileName = new JTextField();
					txtFileName.setEditable( false );
					informationFilePanel.add( txtFileName, "4, 4, fill, default" );
					txtFileName.setColumns( 10 );
				}
				{
					JLabel lblFrametype = new JLabel( "Frame Type" );
					informationFilePanel.add( lblFrametype, "2, 6, left, default" );
				}
				{ // Frame type
					txtFrameType = new JTextField();
					txtFrameType.setEditable( false );
					informationFilePanel.add( txtFrameType, "4, 6, fill, default" );
					txtFrameType.setColumns( 10 );
				}
				{
					JLabel lblDirectory = new JLabel( "Directory" );
					informationFilePanel.add( lblDirectory, "2, 8, left, default" );
				}
				{ // Directory
					txtDirectory = new JTextField();
					txtDirectory.setEditable( false );
					informationFilePanel.add( txtDirectory, "4, 8, fill, default" );
					txtDirectory.setColumns( 10 );
				}
				{
					JLabel lblSize = new JLabel( "Size" );
					lblSize.setHorizontalAlignment( SwingConstants.LEFT );
					informationFilePanel.add( lblSize, "2, 10, left, default" );
				}
				{ // Size
					txtSize = new JTextField();
					txtSize.setEditable( false );
					informationFilePanel.add( txtSize, "4, 10, fill, default" );
					txtSize.setColumns( 10 );
				}
				{
					JLabel lblStatus = new JLabel( "Status" );
					informationFilePanel.add( lblStatus, "2, 12, left, default" );
				}
				{ // Status
					txtStatus = new JTextField();
					txtStatus.setEditable( false );
					informationFilePanel.add( txtStatus, "4, 12, fill, default" );
					txtStatus.setColumns( 10 );
				}
			}

			// The FITS header table sits below the information form, inside a scroll pane so long
			// header lists can be scrolled.
			JScrollPane viewFitsPane = new JScrollPane();
			fileViewPanel.add( viewFitsPane, BorderLayout.SOUTH );

			tblFits = new JTable();
			tblFits.setFillsViewportHeight( true );
			viewFitsPane.setViewportView( tblFits );
		}

		// Process panel
		this.add( drawProcessPanel(), "process" );
	}

	/**
	 * Create a new buffered JPanel with the specified layout manager
	 * 
	 * @param layout
	 *            the LayoutManager to use
	 */
	public ViewInfoPane( LayoutManager layout )
	{
		// Does not call draw(), so no cards or fields are built. The view methods cast the layout
		// to CardLayout and use those fields, and so rely on the SpherePanel constructor.
		super( layout );
	}

	/**
	 * Creates a new <code>JPanel</code> with <code>FlowLayout</code> and the specified buffering strategy. If
	 * <code>isDoubleBuffered</code> is true, the <code>JPanel</code> will use a double buffer.
	 * 
	 * @param isDoubleBuffered
	 *            a boolean, true for double-buffering, which uses additional memory space to achieve fast, flicker-free
	 *            updates
	 */
	public ViewInfoPane( boolean isDoubleBuffered )
	{
		super( isDoubleBuffered );
	}

	/**
	 * Creates a new <code>JPanel</code> with the specified layout manager and buffering strategy.
	 * 
	 * @param layout
	 *            the LayoutManager to use
	 * @param isDoubleBuffered
	 *            a boolean, true for double-buffering, which uses additional memory space to achieve fast, flicker-free
	 *            updates
	 */
	public ViewInfoPane( LayoutManager layout, boolean isDoubleBuffered )
	{
		super( layout, isDoubleBuffered );
	}

	/**
	 * Builds the "process" card: a title bar, a form of read-only fields with a Log/Parameters tab
	 * pane, and the process button panel at the bottom; it also assigns the process fields and
	 * splitButtonPanel, so draw() must call it before any view method is used.
	 */
	private JPanel drawProcessPanel()
	{
		JPanel processPanel = new JPanel();
		processPanel.setLayout( new BorderLayout( 0, 0 ) );

		// Title panel
		{
			JPanel titlePanel = new JPanel();
			titlePanel.setBorder( new BevelBorder( BevelBorder.RAISED, null, null, null, null ) );
			processPanel.add( titlePanel, BorderLayout.NORTH );
			{
				JLabel lblProcessInformation = new JLabel( "Process information" );
				titlePanel.add( lblProcessInformation );
			}
		}

		// Information panel
		{
			JPanel informationProcessPanel = new JPanel();
			processPanel.add( informationProcessPanel, BorderLayout.CENTER );
			// Eight columns give two label/field pairs per row: labels in columns 2 and 6, fields
			// in columns 4 and 8, with columns 2 and 8 taking extra width.
			informationProcessPanel.setLayout( new FormLayout( new ColumnSpec[] {
					FormFactory.RELATED_GAP_COLSPEC,
					ColumnSpec.decode( "default:grow" ),
					FormFactory.RELATED_GAP_COLSPEC,
					FormFactory.DEFAULT_COLSPEC,
					FormFactory.RELATED_GAP_COLSPEC,
					FormFactory.DEFAULT_COLSPEC,
					FormFactory.RELATED_GAP_COLSPEC,
					ColumnSpec.decode( "default:grow" ), }, new RowSpec[] {
					FormFactory.RELATED_GAP_ROWSPEC,
					RowSpec.decode( "default:grow" ),
					FormFactory.RELATED_GAP_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.RELATED_GAP_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.RELATED_GAP_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.RELATED_GAP_ROWSPEC,
					new RowSpec( RowSpec.CENTER, Sizes.bounded( Sizes.DEFAULT, Sizes.constant( "50dlu", false ), Sizes
							.constant( "300dlu", false ) ), 0 ),
					FormFactory.RELATED_GAP_ROWSPEC,
					RowSpec.decode( "default:grow" ),
					FormFactory.RELATED_GAP_ROWSPEC, }));
			JLabel lblProcessId = new JLabel( "Process ID" );
			informationProcessPanel.add( lblProcessId, "2, 2, left, default" );
			{ // Process ID
				txtProcessId = new JTextField();
				lblProcessId.setLabelFor( txtProcessId );
				txtProcessId.setEditable( false );
				informationProcessPanel.add( txtProcessId, "4, 2, fill, default" );
				txtProcessId.setColumns( 10 );
			}
			{ // Batch ID
				txtBatchId = new JTextPane();
				txtBatchId.setVisible( false );
				informationProcessPanel.add( txtBatchId, "8, 2, fill, fill" );
			}
			{
				JLabel lblExecutionStatus = new JLabel( "Execution status" );
				informationProcessPanel.add( lblExecutionStatus, "2, 4, left, default" );
			}
			{ // Execution status
				txtExecutionStatus = new JTextField();
				txtExecutionStatus.setEditable( false );
				informationProcessPanel.add( txtExecutionStatus, "4, 4, fill, default" );
				txtExecutionStatus.setColumns( 10 );
			}
			{
				JLabel lblValidationStatus = new JLabel( "Validation status" );
				informationProcessPanel.add( lblValidationStatus, "6, 4, left, default" );
			}
			{ // Validation status
				txtValidationStatus = new JTextField();
				txtValidationStatus.setEditable( false );
				informationProcessPanel.add( txtValidationStatus, "8, 4, fill, default" );
				txtValidationStatus.setColumns( 10 );
			}
			{
				JLabel lblStart = new JLabel( "Start" );
				informationProcessPanel.add( lblStart, "2, 6, left, default" );
			}
			{ // Start
				txtStart = new JTextField();
				txtStart.setEditable( false );
				informationProcessPanel.add( txtStart, "4, 6, fill, default" );
				txtStart.setColumns( 10 );
			}
			{
				JLabel lblEnd = new JLabel( "End" );
				informationProcessPanel.add( lblEnd, "6, 6, left, default" );
			}
			{ // End
				txtEnd = new JTextField();
				txtEnd.setEditable( false );
				informationProcessPanel.add( txtEnd, "8, 6, fill, default" );
				txtEnd.setColumns( 10 );
			}
			{
				JLabel lblRecipeName = new JLabel( "Recipe name" );
				informationProcessPanel.add( lblRecipeName, "2, 8, left, default" );
			}
			{ // Recipe name
				txtRecipeName = new JTextField();
				txtRecipeName.setEditable( false );
				informationProcessPanel.add( txtRecipeName, "4, 8, fill, default" );
				txtRecipeName.setColumns( 10 );
			}
			// Information tabs
			{
				JTabbedPane tabbedPane = new JTabbedPane( JTabbedPane.TOP );
				// Spans seven columns from column 2, so the tabs cover columns 2 to 8 of the
				// growing row 12.
				informationProcessPanel.add( tabbedPane, "2, 12, 7, 1, fill, fill" );
				{
					JScrollPane logScrollPane = new JScrollPane();
					txtLog = new JTextArea();
					txtLog.setRows( 10 );
					txtLog.setColumns( 10 );
					txtLog.setLineWrap( true );
					txtLog.setWrapStyleWord( true );
					txtLog.setEditable( false );
					logScrollPane.setViewportView( txtLog );
					tabbedPane.addTab( "Log  ", SphereApp.getIcon( "application_xp_terminal" ), logScrollPane, null );
				}
				{ // Parameters
					JScrollPane paramScrollPane = new JScrollPane();
					tblParameters = new JTable();
					tblParameters.setFillsViewportHeight( true );
					paramScrollPane.setViewportView( tblParameters );
					tabbedPane.addTab( "Parameters  ", SphereApp.getIcon( "table" ), paramScrollPane, null );
				}
			}
		}

		// Built after the form so it receives the same validationPanel reference that draw()
		// stored.
		splitButtonPanel = new ProcessManagementButtonPanel(validationPanel);
		processPanel.add( splitButtonPanel, BorderLayout.SOUTH );

		return processPanel;
	}

	/**
	 * Fills the file card from the given file, switches to it, then starts an asynchronous server
	 * request whose reply fills the FITS header table.
	 */
	public void viewFile( ProcessBean.DataFile file )
	{
		// The button panel gets the same directory + "/" + name path that is later posted to the
		// server; a directory "/raw" and name "a.fits" give "/raw/a.fits".
		btnFile.setFileIdToManage( file.getId() );
		btnFile.setFilePath( file.getDirectory() + "/" + file.getName() );
		
		CardLayout cl = (CardLayout) this.getLayout();

		txtFileId.setText( file.getId().toString() );
		txtFileName.setText( file.getName() );
		txtDirectory.setText( file.getDirectory() );
		// A missing size shows as an empty field rather than the text "null".
		if( file.getSize() != null ) {
			txtSize.setText( file.getSize().toString() );
		} else {
			txtSize.setText( "" );
		}
		txtStatus.setText( file.getStatus() );
		txtFrameType.setText( file.getFrameType() );

		// The card is shown before the FITS request is sent, so the header table keeps its
		// previous contents until FitsViewWorker.done replaces them.
		cl.show( this, "file" );
		BrowseBean bBean = new BrowseBean();
		bBean.setDataBrowse( file.getDirectory() + "/" + file.getName() );

		// The URL is the server base stored under the "sphere.server.url.actual" preference plus
		// "/data/detail_fits_data"; the BrowseBean carrying the path is POSTed and the reply is
		// read back as a BrowseBean.
		new FitsViewWorker().setUrl( Preferences.getInstance().getPreference( "sphere.server.url.actual" ) + "/data/detail_fits_data" ).setSourceComponent( sphereParent ).getEntityAs( BrowseBean.class ).doPost( bBean ).execute();
	}

	/**
	 * Fills every process field, rebuilds the parameter table and shows the "process" card; the
	 * card is shown even when the status conversion fails.
	 */
	public void viewProcess( ProcessBean process )
	{
		// Start and end times are printed as day/month/year and 24-hour time with seconds; a null
		// time leaves the field empty.
		SimpleDateFormat sdf = new SimpleDateFormat( "dd/MM/yyyy HH:mm:ss" );

		CardLayout cl = (CardLayout) this.getLayout();

		txtBatchId.setText( process.getBatchId().toString() );
		txtProcessId.setText( process.getId().toString() );
		
		// Keeps the process button panel bound to the same process the fields describe.
		splitButtonPanel.setProcess(process);
		

		txtExecutionStatus.setText( process.getExecutionStatus() );
		txtValidationStatus.setText( process.getValidationStatus() );
		if( process.getStartTime() != null ) {
			txtStart.setText( sdf.format( process.getStartTime() ) );
		} else {
			txtStart.setText( "" );
		}
		if( process.getEndTime() != null ) {
			txtEnd.setText( sdf.format( process.getEndTime() ) );
		} else {
			txtEnd.setText( "" );
		}
		txtRecipeName.setText( process.getRecipeName() );
		txtLog.setText( process.getLog() );

		// Showing Parameters
		try
		{
			DefaultTableModel model;
			// The && short-circuits, so the validation status is converted only when the execution
			// status is PREPARED; only a PREPARED process marked TO_REPROCESS gets the model whose
			// "Default value" column is editable.
			if( ExecutionStatut.convert(process.getExecutionStatus()).equals(ExecutionStatut.PREPARED) && ValidationStatus.convert(process.getValidationStatus()).equals(ValidationStatus.TO_REPROCESS) )
			{
				model = new PreparedProcessTableModel();
			}
			else
			{
				model = new ExecutedProcessTableModel();
			}

			model.setColumnIdentifiers( new String[] {
					"Name",
					"Value",
					"Default value" } );
			// One row per parameter, in the order getParameters returns them; with no parameters
			// the table shows only the three headers.
			for( ProcessBean.Parameter param : process.getParameters() )
			{
				model.addRow( new String[] {
						param.getName(),
						param.getValue(),
						param.getDefaultValue() } );
			}
			// Reached only when conversion succeeded; if InvalidStringException is thrown, the
			// table keeps the model from the previous call.
			tblParameters.setModel( model );
		}
		catch (InvalidStringException e)
		{
			// The dialog is modal with this pane as parent; after it closes, the method still
			// shows the process card.
			JOptionPane.showMessageDialog( this, "Unknown execution status " + process.getExecutionStatus() +" for this process", "Unknown status", JOptionPane.ERROR_MESSAGE );
		}

		cl.show( this, "process" );
	}

	/**
	 * Brings forward the prompt card; it needs the CardLayout set by draw(), like the other view
	 * methods.
	 */
	public void viewInfo()
	{
		CardLayout cl = (CardLayout) this.getLayout();

		cl.show( this, "info" );
	}

	/**
	 * Returns the button panel created in drawProcessPanel; null if this pane was built by a
	 * constructor that skips draw().
	 */
	public ProcessManagementButtonPanel getBtnProcess()
	{
		return splitButtonPanel;
	}

	/**
	 * Handles the reply to the FITS request sent by viewFile; response, clientResponse,
	 * errorResponse and log come from SphereWorker.
	 */
	public class FitsViewWorker extends SphereWorker<BrowseBean, BrowseBean>
	{

		@Override
		public void done()
		{
			DefaultTableModel model = new DefaultTableModel();
			// Only an HTTP 200 reply rebuilds the table; any other status is logged at debug level
			// and the table is left unchanged.
			if( this.clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode() )
			{
				List<BrowseBean.DataExtension> dataExtensions = response.getDataExtensions();
				// With no extensions the table is emptied, so no headers from another file remain.
				if( dataExtensions == null || dataExtensions.isEmpty() )
				{
					tblFits.setModel( model );
					return;
				}
				model.setColumnIdentifiers( new String[] {
						"Header",
						"Value",
						"Comment" } );
				// Starts at -1 so the first header always opens an extension marker row.
				int currentExtNb = -1;
				for( BrowseBean.DataHeader header : this.response.getDataHeaders() )
				{
					// Headers are grouped by extension number in the order they arrive; for
					// extension numbers 0, 0, 1, 2 the rows are marker 0, two headers, marker 1, a
					// header, a blank row, marker 2, a header.
					if( header.getExtNumber() != currentExtNb )
					{
						currentExtNb = header.getExtNumber();
						// A blank spacer row separates groups only from extension 2 onward, so
						// extensions 0 and 1 follow the previous row directly.
						if( currentExtNb > 1 )
						{
							model.addRow( new String[] {
									"" } );
						}
						// Marker and blank rows give only the first column; DefaultTableModel
						// fills the other columns of a shorter row with null.
						model.addRow( new String[] {
								"    ----Extension " + header.getExtNumber() + "----" } );
					}
					model.addRow( new String[] {
							header.getHeader(),
							header.getValue(),
							header.getComment() } );
				}

				tblFits.setModel( model );
			}
			else
			{
				log.debug( clientResponse.getStatusInfo().getStatusCode() + ": " + clientResponse.getStatusInfo() );
				log.debug( errorResponse );
			}
		}
	}

	/**
	 * Parameter model for every process that is not a PREPARED one marked TO_REPROCESS; no cell
	 * can be edited.
	 */
	public class ExecutedProcessTableModel extends DefaultTableModel
	{

		private static final long	serialVersionUID	= -6243798375892711320L;

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			return false;
		}
	}

	/**
	 * Parameter model for a PREPARED process marked TO_REPROCESS, chosen in viewProcess.
	 */
	public class PreparedProcessTableModel extends DefaultTableModel
	{

		private static final long	serialVersionUID	= 3961091286013958459L;

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			// Columns 0 ("Name") and 1 ("Value") stay read-only, so only column 2 ("Default
			// value") can be edited in the table.
			if( columnIndex <= 1 )
			{
				return false;
			}

			return true;
		}
	}
}
