/*
 * Lets the user view and change the server base URL kept in the preference
 * "sphere.server.url.actual". Each time the frame is shown, loadPreferences puts the stored URL
 * into the text field and shows the Dev button only if the user holds the "devServer" select
 * right. Every change to the field, whether typed or set by a button, runs checkField, which
 * enables OK only for an http or https URL that has a path. OK stores the text and starts an
 * AccessRightsWorker against the new server. Cancel and the window close button only hide the
 * frame.
 */
package fr.torsator.ipag.sphere.client.action;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import fr.jmmc.jmcs.data.preference.PreferencesException;
import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.api.SphereLogger;
import fr.torsator.ipag.sphere.client.util.SphereAccessRights;
import fr.torsator.ipag.sphere.object.AccessRightsBean;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.logging.Log;

public class SphereServerConfFrame extends JFrame {
    
    private static final long serialVersionUID = 1L;
    
    private Log log = SphereLogger.getInstance().getLogDev();

    private String title = new String("Server url configuration");
    
    private Dimension dimension = new Dimension(350, 150);
    
    /**
     * Built on the first getInstance call and returned again by later calls.
     */
    private static SphereServerConfFrame instance = null;
    
    private JPanel panel = null;
    
    private JButton btnOk;
    
    private JPanel formPanel;
    
    /**
     * Static, so every instance reads and writes the same preferences object.
     */
    private static Preferences pref = Preferences.getInstance();
    
    private JTextField fieldUrl;
    
    private JCheckBox chkbxSecure;

    private JButton btnDev;
    
    public SphereServerConfFrame() {
        super();
        this.initFrame();
        this.initContent();
        // Closing hides the frame instead of disposing it, so getInstance can show the same frame
        // again with its components intact.
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                setVisible(false);
            }
        });
        // Runs on every showing, so text left by Cancel is replaced by the stored URL the next
        // time the frame opens.
        this.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                loadPreferences();
                super.componentShown(e);
            }
        });

    }
    
    private void initFrame() {
        this.setTitle(title);
        this.setSize(new Dimension(450, 110));
        this.setLocationByPlatform(true);
        this.setResizable(false);
    }
    
    private void initContent() {
        
        panel = (JPanel)getContentPane();
        panel.setLayout(new BorderLayout());
        
        // buttons at south position
        JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING, 5,5));

        chkbxSecure = new JCheckBox("SSL");
        chkbxSecure.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (chkbxSecure.isSelected()) {
                    setField(fieldUrl.getText().replace("http://", "https://").replace(":8080", ":8443"));
                } else {
                    setField(fieldUrl.getText().replace("https://", "http://").replace(":8443", ":8080"));
                }
            }
        });
        buttonsPanel.add(chkbxSecure);

        JButton btnDefault = new JButton("Default");
        btnDefault.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                defaultUrlAction(e);
            }
        });
        buttonsPanel.add(btnDefault);

        btnDev = new JButton("Dev");
        btnDev.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                devUrlAction(e);
            }
        });
        // Stays hidden until loadPreferences finds the devServer access right.
        btnDev.setVisible(false);
        buttonsPanel.add(btnDev);

        btnOk = new JButton("OK", SphereApp.getIcon("accept"));
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okAction(e);
            }
        });
        buttonsPanel.add(btnOk);
        
        JButton btnCancel =new JButton("Cancel", SphereApp.getIcon("cross"));
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelAction(e);
            }
        });
        buttonsPanel.add(btnCancel);
        
        panel.add(buttonsPanel, BorderLayout.SOUTH);

        formPanel = new JPanel();
        getContentPane().add(formPanel, BorderLayout.CENTER);
        // The label sits at column 3, row 3. The field starts at column 5 and spans five columns,
        // from the default column through the 170dlu column to the min column.
        formPanel.setLayout(new FormLayout(new ColumnSpec[] {
                ColumnSpec.decode("1dlu"),
                FormFactory.RELATED_GAP_COLSPEC,
                ColumnSpec.decode("max(50dlu;default)"),
                FormFactory.RELATED_GAP_COLSPEC,
                FormFactory.DEFAULT_COLSPEC,
                FormFactory.RELATED_GAP_COLSPEC,
                ColumnSpec.decode("max(170dlu;default)"),
                FormFactory.RELATED_GAP_COLSPEC,
                FormFactory.MIN_COLSPEC,
                FormFactory.RELATED_GAP_COLSPEC,},
            new RowSpec[] {
            		RowSpec.decode("1dlu"),
                    FormFactory.RELATED_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,}));
        
        JLabel lblUrl = new JLabel("Server URL");
        formPanel.add(lblUrl, "3, 3");

        fieldUrl = new JTextField();
        // Every insert, removal or attribute change rechecks the text, so the OK button's state
        // always follows the field.
        fieldUrl.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                checkField();
            }
            @Override
            public void removeUpdate(DocumentEvent e) {
                checkField();
            }
            @Override
            public void changedUpdate(DocumentEvent e) {
                checkField();
            }
        });
        formPanel.add(fieldUrl, "5, 3, 5, 1, fill, default");
        fieldUrl.setColumns(30);

    }

    private void devUrlAction(ActionEvent e) {
        setField(pref.getPreference("sphere.server.url_dev"));
    }
    
    private void defaultUrlAction(ActionEvent e) {
        setField(pref.getPreference("sphere.server.url"));
    }
    
    /**
     * Builds the frame on the first call only; later calls return that same frame.
     */
    public static SphereServerConfFrame getInstance() {
        if (instance == null) {
            instance = new SphereServerConfFrame();
        }
        return instance;
    }
    
    private void okAction(ActionEvent e) {
        // The URL is saved before the frame hides. If saving fails, the frame still hides.
        this.savePreferences();
        setVisible(false);
    }

    private void cancelAction(ActionEvent e) {
        setVisible(false);
        btnOk.requestFocus();
    }

    private void savePreferences() {
    	try {
			// If this throws, the access-rights request below is not started and the error is only
			// printed.
			pref.setPreference("sphere.server.url.actual", fieldUrl.getText());
			// The URL is read back from the preferences just written, and
			// "/user/get_access_rights" is appended, so the request goes to the new server.
			new SphereApp.AccessRightsWorker()
			.setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")+"/user/get_access_rights")
			.getEntityAs(AccessRightsBean.class)
			.doPost()
			.execute();
		} catch (PreferencesException e) {
			e.printStackTrace();
		}
    }

    private void loadPreferences() {
        setField(pref.getPreference("sphere.server.url.actual"));

        if (SphereAccessRights.getInstance()
                .hasAccessRight("devServer", SphereAccessRights.AccessRight.select)) {
            btnDev.setVisible(true);
        } else {
            btnDev.setVisible(false);
        }

    }

    private void setField(String text) {
        fieldUrl.setText(text);
        // Moves the caret to the start with nothing selected, so a long URL shows from its scheme.
        fieldUrl.setSelectionStart(0);
        fieldUrl.setSelectionEnd(0);

        chkbxSecure.setSelected(fieldUrl.getText().startsWith("https"));
        
        checkField() ;
    }

    private void checkField() {
    	if(!Pattern.compile("^https?:\\/\\/[^:]+(:\\d+)?\\/.+$", Pattern.CASE_INSENSITIVE).matcher(fieldUrl.getText()).matches())
    		btnOk.setEnabled(false);
    	else
    		btnOk.setEnabled(true);
    }
}
