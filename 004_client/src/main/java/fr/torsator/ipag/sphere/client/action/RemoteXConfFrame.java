/*
 * Window for editing the two remote X preferences, "sphere.remote_x.use" and
 * "sphere.remote_x.display", and for asking the server to test them. One shared frame comes from
 * getInstance. Each time it is shown, componentShown reloads the stored values, so edits that were
 * never confirmed are dropped. OK saves and hides, Cancel only hides, and Clear resets the widgets
 * without saving. The test button posts the display text and a fixed command to the server through
 * RemoteXTestConfWorker, whose done() reports the outcome in a dialog and re-enables the button.
 */
package fr.torsator.ipag.sphere.client.action;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.sun.jersey.api.client.ClientResponse;

import fr.jmmc.jmcs.data.preference.PreferencesException;
import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.api.SphereLogger;
import fr.torsator.ipag.sphere.client.worker.SphereWorker;
import fr.torsator.ipag.sphere.object.SimpleBean;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;

public class RemoteXConfFrame extends JFrame
{
	private static final long serialVersionUID = 1L;
	/**
	 * Used by the worker's done() to write non-OK HTTP replies at debug level.
	 */
	private Log log = SphereLogger.getInstance().getLogDev();
	private String title = new String("Remote X configuration");
	private Dimension dimension = new Dimension(350, 150);

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static RemoteXConfFrame instance = null;

	private JPanel panel = null;

	private JButton okBtn;

	private JPanel formPanel;
	/**
	 * Shared store: read each time the frame is shown and written only by okAction.
	 */
	private static Preferences pref = Preferences.getInstance();;
	private JTextField displayField;
	private JCheckBox useXCheck;
	private JButton btnTestConfiguration;
	private JButton btnHelp;
	
	public RemoteXConfFrame()
	{
		
		initFrame();
		initContent();
		
		// Closing the window only hides it, so the same instance and its widgets can be shown
		// again later.
		addWindowListener(new WindowAdapter() {
		    @Override
		    public void windowClosing(WindowEvent e) {
		    	setVisible(false);
		    }});
		// Reloading on every show means values left behind by Cancel or Clear are replaced by the
		// stored ones the next time the frame appears.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				loadPreferences();
				super.componentShown(e);
			}
		});
		
	}

	/**
	 * Runs the test request in the background. done() uses the clientResponse, response and
	 * errorResponse fields it inherits from SphereWorker. It re-enables the test button first,
	 * whatever the outcome. A dialog appears only for an OK status whose map has status "error"
	 * with an errors entry, or status "ok". Any other OK reply shows nothing.
	 */
	class RemoteXTestConfWorker extends SphereWorker<SimpleBean, SimpleBean> {
		public void done() {
			btnTestConfiguration.setEnabled(true);
            if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
            	if (response.getMap() != null) {
            		Map<String, String> rMap = response.getMap();
            		
            		if (rMap.get("status")!=null && rMap.get("status").equals("error")
            				&& rMap.get("errors") != null)
            		{
            			String errorMessage = rMap.get("errors");
            			// keep the text between the first colon and the end of the first line
            			int lineEnd = errorMessage.indexOf("\n");
            			if (lineEnd < 0) {
            				lineEnd = errorMessage.length();
            			}
            			errorMessage = errorMessage.substring(0, lineEnd);
            			errorMessage = errorMessage
            					.substring(errorMessage.indexOf(":")+1)
            					.trim();
            			JOptionPane.showMessageDialog(
	           					 null,
	           					 "The remote X returned the following errors:\n\n"+errorMessage,
	           					 "Remote X error",
	           					 JOptionPane.ERROR_MESSAGE
	           					 );
            		}
            		else if (rMap.get("status")!=null && rMap.get("status").equals("ok"))
            		{
            			// The message reads the field when the reply arrives, so it shows the
            			// current text even if that text was edited after the request was sent.
            			JOptionPane.showMessageDialog(
	           					 null,
	           					 "The remote X is correcly configured for "+ displayField.getText()+".",
	           					 "Remote X configuration test",
	           					 JOptionPane.INFORMATION_MESSAGE
	           					 );
            		}
            	}
            }
            else
            {
            	// Failed requests are only logged at debug level. The user sees no dialog, just
            	// the button enabled again.
            	log.debug(clientResponse.getStatusInfo().getStatusCode() + ": "
            			+ clientResponse.getStatusInfo());
            	
            	log.debug(errorResponse);
            }
		}
	}
	
	private void initFrame()
	{
		setTitle(title);
		// Fixed size of 350x150 pixels, not resizable, with the position chosen by the platform.
		setSize(dimension);
		setLocationByPlatform(true);
		setResizable(false);
	}

	private void initContent()
	{
		panel = (JPanel) getContentPane();
		
		panel.setLayout(new BorderLayout());
		// Buttons are added in the order OK, Cancel, Clear and are right-aligned with 5-pixel
		// gaps.
		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING, 5, 5));
		
        okBtn = new JButton("OK", SphereApp.getIcon("accept"));
        okBtn.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                okAction(e);
            }
        });
        buttonsPanel.add(okBtn);
        							
        final JButton cancelBtn = new JButton("Cancel", SphereApp.getIcon("cross"));
        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                cancelAction(e);
            }
        });
        buttonsPanel.add(cancelBtn);
        
        panel.add(buttonsPanel, BorderLayout.SOUTH);
        
        JButton clearBtn = new JButton("Clear");
        clearBtn.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                clearAction(e);
            }
        });
        buttonsPanel.add(clearBtn);
        
        formPanel = new JPanel();
        getContentPane().add(formPanel, BorderLayout.CENTER);
        // Ten columns and five rows, alternating content and gap. The constraint strings below
        // give 1-based "column, row" cells. Content sits in columns 3, 5, 7 and 9 and in rows 3
        // and 5.
        formPanel.setLayout(new FormLayout(new ColumnSpec[] {
        		ColumnSpec.decode("1dlu"),
        		FormFactory.RELATED_GAP_COLSPEC,
        		ColumnSpec.decode("max(49dlu;default)"),
        		FormFactory.RELATED_GAP_COLSPEC,
        		FormFactory.DEFAULT_COLSPEC,
        		FormFactory.RELATED_GAP_COLSPEC,
        		ColumnSpec.decode("max(100dlu;default)"),
        		FormFactory.RELATED_GAP_COLSPEC,
        		FormFactory.MIN_COLSPEC,
        		FormFactory.RELATED_GAP_COLSPEC,},
        	new RowSpec[] {
        		RowSpec.decode("1dlu"),
        		FormFactory.RELATED_GAP_ROWSPEC,
        		FormFactory.DEFAULT_ROWSPEC,
        		FormFactory.RELATED_GAP_ROWSPEC,
        		FormFactory.DEFAULT_ROWSPEC,}));
        
        JLabel useXLabel = new JLabel("Use remote X");
        formPanel.add(useXLabel, "3, 3");
        
        useXCheck = new JCheckBox("");
        // Toggling the box only enables or disables the test button and the display field. Nothing
        // is saved until OK.
        useXCheck.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
            	JCheckBox check = (JCheckBox)e.getSource();
                if(check.isSelected())
                {
                	enableFields(true);
                }
                else
                {
                	enableFields(false);
                }
            }
        });
        formPanel.add(useXCheck, "5, 3");
        
        btnTestConfiguration = new JButton("Test configuration", SphereApp.getIcon("cog"));
        btnTestConfiguration.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                testConfAction(e);
            }
        });
        formPanel.add(btnTestConfiguration, "7, 3, right, default");
        
        btnHelp= new JButton(SphereApp.getIcon("help"));
        btnHelp.setMinimumSize(new Dimension(28,28));
        btnHelp.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
            	helpAction(e);
            }
        });
        formPanel.add(btnHelp, "9, 3");
        
        JLabel displayLabel = new JLabel("Display variable");
        formPanel.add(displayLabel, "3, 5");
        
        displayField = new JTextField();
        // Starts at column 5 of row 5 and spans 5 columns, so it covers columns 5 to 9, under the
        // checkbox, test button and help button.
        formPanel.add(displayField, "5, 5, 5, 1, fill, default");
        displayField.setColumns(10);
	}
	
	/**
	 * A null argument counts as true. Only the test button and the JTextFields that sit directly
	 * in formPanel are affected. The checkbox and help button stay enabled, so the box can always
	 * be ticked again.
	 */
	private void enableFields(Boolean enable)
	{
		if (enable == null) {
			enable = true;
		}
		btnTestConfiguration.setEnabled(enable);
		
		for(Component c:formPanel.getComponents())
		{
			if (c instanceof JTextField) {
				c.setEnabled(enable);
			}
		}
	}
	
	public static RemoteXConfFrame getInstance() {
		if (instance == null) {
			instance = new RemoteXConfFrame();
		}
		return instance;
	}
	
	/**
	 * A failure to save is only printed. The frame is hidden anyway, so the next show reloads the
	 * old stored values.
	 */
	private void okAction(final ActionEvent e) {
		savePreferences();
		setVisible(false);
	}
	
	/**
	 * Nothing is saved. Because componentShown reloads, the edits are gone when the frame reopens.
	 */
	private void cancelAction(final ActionEvent e) {
		setVisible(false);
		okBtn.requestFocus();
	}

	/**
	 * Only resets the widgets. The stored preferences change only if OK is pressed afterwards.
	 */
	private void clearAction(final ActionEvent e) {
		useXCheck.setSelected(false);
		enableFields(false);
		displayField.setText("");
		okBtn.requestFocus();
	}
	
	/**
	 * Writes the checkbox state as a boolean and the display text as a string, under the same keys
	 * that loadPreferences reads.
	 */
	private void savePreferences()
	{
		try {
			pref.setPreference("sphere.remote_x.use", useXCheck.isSelected() );
			pref.setPreference("sphere.remote_x.display", displayField.getText());
		} catch (PreferencesException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Called from componentShown. It sets the checkbox and field from the store and then syncs the
	 * enabled state to match.
	 */
	private void loadPreferences()
	{
		useXCheck.setSelected(pref.getPreferenceAsBoolean("sphere.remote_x.use"));
		displayField.setText(pref.getPreference("sphere.remote_x.display"));
		// The display field and the test button both follow the stored flag here.
		enableFields(useXCheck.isSelected());
	}
	
	private void testConfAction(final ActionEvent e) {
		// Disabled while the request runs and re-enabled in the worker's done().
		btnTestConfiguration.setEnabled(false);
		final SimpleBean sBean = new SimpleBean();
		// LinkedHashMap keeps the entries in the order display, then command, in the posted bean.
		final Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("display", displayField.getText());
		map.put("command", "/usr/local/bin/test_remote_x.sh");
		sBean.setMapObject(map);
		
		// The URL is the server base URL preference plus the launch path. The chain sets the URL,
		// the reply type and the POST body, then execute() starts the worker.
		new RemoteXTestConfWorker().setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")+"/process/launch_remote_x_app")
			.getEntityAs(SimpleBean.class)
			.doPost(sBean)
			.execute();
	}
	
	private void helpAction(final ActionEvent e) {
		// The text is built line by line, with the application name filled in by String.format.
		StringWriter helpMessage = new StringWriter();
		
		helpMessage.append(String.format("To use the %s remote X application capabilities\n",
				SphereApp.getInstance().getAppName()));
		helpMessage.append("you must be able to log on the SPHERE server with ssh -XC, using\n");
		helpMessage.append("the remote user account that was given by your administrator.\n\n");
		helpMessage.append("Once logged use the command 'echo $DISPLAY' and paste the result\n");
		helpMessage.append("in the display variable field. You must leave the ssh connection\n");
		helpMessage.append("open as long as you use the remote X applications.\n\n");
		helpMessage.append("Test the remote X configuration by using the test button; you\n");
		helpMessage.append("should be able to see a message box on the server.");
		
		JOptionPane.showMessageDialog(null,
		    	helpMessage.toString(),
		    	"Remote X configuration help",
		    	JOptionPane.QUESTION_MESSAGE);
	}
}
