/*
 * Builds the client's start screen as two cards in a CardLayout: a login form with public-access
 * and manual buttons, and a form for requesting a private account. Login, public login and account
 * requests each put string entries in a map, wrap it in a SimpleBean and post it to a path under
 * the server URL preference. Each post goes through an inner SphereWorker subclass whose done
 * method reacts to the HTTP status. Passwords are sent as their MD5 digest, read as a signed
 * BigInteger, plus the static client salt, hex-encoded. After a successful login the server's
 * returned hash is adjusted by the IP and day-of-year options and handed to SphereApp. A later
 * login reuses storedCredentials instead of the typed password until the password field is edited.
 */
package fr.torsator.ipag.sphere.client.ui;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.sun.jersey.api.client.ClientResponse;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.util.SphereAccessRights;
import fr.torsator.ipag.sphere.client.worker.SphereWorker;
import fr.torsator.ipag.sphere.common.util.SphereStringUtils;
import fr.torsator.ipag.sphere.object.SimpleBean;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class LoginPanel extends SpherePanel {

	/**
	 * Editing this field empties passwordField (listener below), and that edit in turn clears
	 * storedCredentials.
	 */
	private JTextField loginField;
	private JPasswordField passwordField;
	private JButton btnLogin;

	/**
	 * Hex value passed in as initPassword; while it has text, loginAction derives the hash from it
	 * instead of from passwordField. It is set to null by any edit of passwordField and by a
	 * refused login.
	 */
	private String storedCredentials;
	private JCheckBox chckbxRememberMe;
	
	/**
	 * Shared sizes: each login-card label is fixed at 80x28 and each field at 250x28, so both form
	 * columns line up.
	 */
	private static Integer lineHeight = 28;
	private static Dimension labelDimension = new Dimension(80, lineHeight);
	private static Dimension fieldDimension = new Dimension(250, lineHeight);
	
	/**
	 * Static, so the salt passed to the most recent constructor applies to every instance. It must
	 * be non-null before any login or request action runs, because BigInteger.add throws
	 * NullPointerException on null.
	 */
	private static BigInteger clientSaltMd5;
	/**
	 * Fields of the account request card, read only by requestAction.
	 */
	private JTextField rEmailField;
	private JTextField rIdentField;
	private JTextArea rDescriptionField;
	private JPasswordField rPasswordField;
	private JPasswordField rPasswordCheckField;
	
	/**
	 * initPassword is a stored hex credential, not a typed password: it is kept in
	 * storedCredentials and only shown as a placeholder. clientSalt replaces the shared static
	 * salt.
	 */
	public LoginPanel(String initLogin, String initPassword, Boolean initRememberMe, BigInteger clientSalt) {		
		
		super();
		this.setAlignmentX(Component.LEFT_ALIGNMENT);
		this.setAlignmentY(Component.TOP_ALIGNMENT);
		
		this.storedCredentials = initPassword;
		clientSaltMd5 = clientSalt;
		
		// Two named cards, login and request; helpAction and RequestWorker switch between them by
		// these names.
		setLayout(new CardLayout(0, 0));

		
		/* Login requiring panel */
		JPanel loginPanelCard = new JPanel();
		this.add(loginPanelCard, "login");
		loginPanelCard.setLayout(new BoxLayout(loginPanelCard, BoxLayout.X_AXIS));
		
		// Glue on both sides of the fixed 350-pixel-wide form keeps it centred horizontally as the
		// panel widens.
		Component horizontalGlueLeft = Box.createHorizontalGlue();
		loginPanelCard.add(horizontalGlueLeft);
		
			JPanel loginFormPanel = new JPanel();
			loginFormPanel.setBorder(new EmptyBorder(50, 0, 0, 0));
			loginFormPanel.setPreferredSize(new Dimension(350, 10));
			loginFormPanel.setMinimumSize(new Dimension(350, 10));
			loginFormPanel.setMaximumSize(new Dimension(350, 32767));
			loginPanelCard.add(loginFormPanel);
			// Thirteen default rows. Rows 1 to 4 hold nothing, so the first heading sits on row 5,
			// below the 50-pixel top border.
			loginFormPanel.setLayout(new FormLayout(new ColumnSpec[] {
					FormFactory.DEFAULT_COLSPEC,
					FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
					ColumnSpec.decode("default:grow"),},
				new RowSpec[] {
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,}));
			
			/* registered account */
			
			JLabel lblRegisteredUser = new JLabel("Registered users");
			lblRegisteredUser.setFont(new Font("SansSerif", Font.BOLD, 13));
			loginFormPanel.add(lblRegisteredUser, "1, 5, 3, 1, center, default");
			
			JLabel lblLogin = new JLabel("Login");
			loginFormPanel.add(lblLogin, "1, 6");
		lblLogin.setHorizontalTextPosition(JLabel.LEADING);
		lblLogin.setIcon(SphereApp.getIcon("user"));
			lblLogin.setHorizontalAlignment(SwingConstants.TRAILING);
			lblLogin.setAlignmentX(Component.RIGHT_ALIGNMENT);
			lblLogin.setPreferredSize(labelDimension);
			lblLogin.setMinimumSize(labelDimension);
			lblLogin.setMaximumSize(labelDimension);
			
			loginField = new JTextField(initLogin);
			loginFormPanel.add(this.loginField, "3, 6");
			loginField.setPreferredSize(fieldDimension);
			loginField.setMinimumSize(fieldDimension);
			loginField.setMaximumSize(fieldDimension);
			loginField.addActionListener(this::loginAction);
			// A changed login makes the current password meaningless, so the password field is
			// emptied. That edit fires the password listener, which also drops storedCredentials.
			loginField.getDocument().addDocumentListener(new DocumentListener() {
				
				@Override
				public void removeUpdate(DocumentEvent e) {
					changedUpdate(e);
				}
				
				@Override
				public void insertUpdate(DocumentEvent e) {
					changedUpdate(e);
				}
				
				@Override
				public void changedUpdate(DocumentEvent e) {
					LoginPanel.this.passwordField.setText("");
				}
			});
			
			JLabel lblPassword = new JLabel("Password");
			loginFormPanel.add(lblPassword, "1, 7");
		lblPassword.setHorizontalTextPosition(JLabel.LEADING);
		lblPassword.setIcon(SphereApp.getIcon("key"));
			lblPassword.setMaximumSize(labelDimension);
			lblPassword.setMinimumSize(labelDimension);
			lblPassword.setPreferredSize(labelDimension);
			lblPassword.setAlignmentX(Component.RIGHT_ALIGNMENT);
			lblPassword.setHorizontalAlignment(SwingConstants.TRAILING);
			
			// Only a six-asterisk placeholder is shown when a stored credential exists; the real
			// value stays in storedCredentials. The document listener is attached after this, so
			// the initial text does not clear it.
			passwordField = new JPasswordField(SphereStringUtils.hasText(initPassword) ? "******" : "");
			loginFormPanel.add(this.passwordField, "3, 7");
			passwordField.setPreferredSize(fieldDimension);
			passwordField.setMinimumSize(fieldDimension);
			passwordField.setMaximumSize(fieldDimension);
			passwordField.getDocument().addDocumentListener(new DocumentListener() {
				
				@Override
				public void removeUpdate(DocumentEvent e) {
					changedUpdate(e);
				}
				
				@Override
				public void insertUpdate(DocumentEvent e) {
					changedUpdate(e);
				}
				
				@Override
				public void changedUpdate(DocumentEvent e) {
					// Any typing, deletion or replacement means a new password is being entered,
					// so the stored one must no longer be used.
					LoginPanel.this.storedCredentials = null;
				}
			});
			// Enter in either field and the Login button all lead to loginAction.
			passwordField.addActionListener(this::loginAction);
			
			Box horizontalBox = Box.createHorizontalBox();
			loginFormPanel.add(horizontalBox, "3, 8, center, default");
			
			btnLogin = new JButton("Login");
			horizontalBox.add(btnLogin);
			btnLogin.addActionListener(this::loginAction);
			btnLogin.setAlignmentX(Component.CENTER_ALIGNMENT);
			
			chckbxRememberMe = new JCheckBox("Remember me", initRememberMe);
			horizontalBox.add(chckbxRememberMe);
			chckbxRememberMe.setAlignmentX(Component.CENTER_ALIGNMENT);
		
			Component horizontalStrut = Box.createHorizontalStrut(20);
			horizontalStrut.setPreferredSize(new Dimension(50, 0));
			horizontalStrut.setMinimumSize(new Dimension(50, 0));
			horizontalStrut.setMaximumSize(new Dimension(50, 32767));
			horizontalBox.add(horizontalStrut);
			
			// Not focusable, so clicking it never takes focus from the login fields. It opens the
			// dialog that can switch to the request card.
			final JButton btnHelp = new JButton("?");
			btnHelp.addActionListener(this::helpAction);
			btnHelp.setFocusable(false);
			horizontalBox.add(btnHelp);
			btnHelp.setFont(new Font("SansSerif", Font.PLAIN, 8));
			btnHelp.setMinimumSize(new Dimension(32, 20));
			btnHelp.setMaximumSize(new Dimension(32, 20));
			btnHelp.setPreferredSize(new Dimension(32, 20));
			
			
			/* Public data access */
			JLabel lblPublicLoginOr = new JLabel("Public access");
			loginFormPanel.add(lblPublicLoginOr, "1, 9, 3, 1, center, default");
			lblPublicLoginOr.setFont(new Font("SansSerif", Font.BOLD, 13));
			lblPublicLoginOr.setVerticalAlignment(SwingConstants.BOTTOM);
			// The 100-pixel preferred height with bottom alignment pushes this heading down,
			// leaving space above the public-access section.
			lblPublicLoginOr.setPreferredSize(new Dimension(90, 100));
			lblPublicLoginOr.setMinimumSize(new Dimension(0, 100));
			
			JButton btnPublicLogin = new JButton("Public login");
			loginFormPanel.add(btnPublicLogin, "1, 10, 3, 1, center, default");
			btnPublicLogin.addActionListener(this::publicLoginAction);
			
			JLabel lblPublicLogin = new JLabel("     To access public reduced data");
			loginFormPanel.add(lblPublicLogin, "1, 11, 3, 1, center, default");
			
			
			/* Documentation */
			
			JLabel lblDocumentation = new JLabel("Documentation");
			loginFormPanel.add(lblDocumentation, "1, 12, 3, 1, center, default");
			lblDocumentation.setFont(new Font("SansSerif", Font.BOLD, 13));
			lblDocumentation.setVerticalAlignment(SwingConstants.BOTTOM);
			lblDocumentation.setPreferredSize(new Dimension(98, 50));
			lblDocumentation.setMinimumSize(new Dimension(0, 50));

			JButton btnDocumentation = new JButton("SPHERE Manual");
			loginFormPanel.add(btnDocumentation, "1, 13, 3, 1, center, default");
			btnDocumentation.addActionListener(LoginPanel::browseDocumentation);

			
		
		Component horizontalGlueRight = Box.createHorizontalGlue();
		loginPanelCard.add(horizontalGlueRight);
		
		
		/* Request creation panel */
		JPanel requestPanelCard = new JPanel();
		// Second card, shown only after a Yes answer in helpAction.
		this.add(requestPanelCard, "request");
		requestPanelCard.setLayout(new BoxLayout(requestPanelCard, BoxLayout.X_AXIS));
		
		Component reqHorizontalGlueLeft = Box.createHorizontalGlue();
		requestPanelCard.add(reqHorizontalGlueLeft);
		
			JPanel requestFormPanel = new JPanel();
			requestFormPanel.setBorder(new EmptyBorder(50, 0, 0, 0));
			requestPanelCard.add(requestFormPanel);
			requestFormPanel.setPreferredSize(new Dimension(350, 10));
			requestFormPanel.setMinimumSize(new Dimension(350, 10));
			requestFormPanel.setMaximumSize(new Dimension(350, 32767));
			requestFormPanel.setLayout(new FormLayout(new ColumnSpec[] {
					FormFactory.DEFAULT_COLSPEC,
					FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
					ColumnSpec.decode("default:grow"),},
				new RowSpec[] {
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,}));
			
			JLabel lblEmail = new JLabel("Email");
		lblEmail.setIcon(SphereApp.getIcon("user"));
		lblEmail.setHorizontalTextPosition(JLabel.LEADING);
			lblEmail.setToolTipText("User email");
			requestFormPanel.add(lblEmail, "1, 1, right, default");
			
			rEmailField = new JTextField();
			requestFormPanel.add(rEmailField, "3, 1, fill, default");
			rEmailField.setColumns(10);
			
			JLabel lblIdent = new JLabel("Ident");
		lblIdent.setIcon(SphereApp.getIcon("visit_card"));
		lblIdent.setHorizontalTextPosition(JLabel.LEADING);
			lblIdent.setFont(lblIdent.getFont().deriveFont(Font.ITALIC));
			lblIdent.setToolTipText("Agalan identifier, optional");
			requestFormPanel.add(lblIdent, "1, 2, right, default");
			
			rIdentField = new JTextField();
			requestFormPanel.add(rIdentField, "3, 2, fill, default");
			rIdentField.setColumns(10);
			
			JLabel lblRequestPassword = new JLabel("Password");
		lblRequestPassword.setIcon(SphereApp.getIcon("key"));
		lblRequestPassword.setHorizontalTextPosition(JLabel.LEADING);
			lblRequestPassword.setToolTipText("User password for SPHERE");
			requestFormPanel.add(lblRequestPassword, "1, 3, right, default");
			
			rPasswordField = new JPasswordField();
			requestFormPanel.add(rPasswordField, "3, 3, fill, default");
			rPasswordField.setColumns(10);
			
			JLabel lblRetypePassword = new JLabel("Re-type Password");
		lblRetypePassword.setIcon(SphereApp.getIcon("textfield_key"));
		lblRetypePassword.setHorizontalTextPosition(JLabel.LEADING);
			lblRetypePassword.setToolTipText("Password confirmation");
			requestFormPanel.add(lblRetypePassword, "1, 4, right, default");
			
			rPasswordCheckField = new JPasswordField();
			// Enter in the confirmation field submits the request, like the Request button.
			rPasswordCheckField.addActionListener(this::requestAction);
			requestFormPanel.add(rPasswordCheckField, "3, 4, fill, default");
			rPasswordCheckField.setColumns(10);
			
			JLabel lblDescription = new JLabel("Request specifics");
		lblDescription.setIcon(SphereApp.getIcon("page_white_text"));
		lblDescription.setHorizontalTextPosition(JLabel.LEADING);
			lblDescription.setToolTipText("Specifics for your need for a private DC account");
			requestFormPanel.add(lblDescription, "1, 5, right, default");
			
			rDescriptionField = new JTextArea();
			rDescriptionField.setRows(3);
			rDescriptionField.setLineWrap(true);
			requestFormPanel.add(rDescriptionField, "3, 5, fill, default");
			rDescriptionField.setColumns(10);
			
			JButton btnRequest = new JButton("Request");
			btnRequest.addActionListener(this::requestAction);
			requestFormPanel.add(btnRequest, "3, 6, center, default");
		
		Component reqHorizontalGlueRight = Box.createHorizontalGlue();
		requestPanelCard.add(reqHorizontalGlueRight);
		
		
	}
	
	
	
	
	/**
	 * Moves focus to the first thing still to fill: the login if empty, else the password, else
	 * the Login button. The asterisk placeholder counts as a filled password.
	 */
	public void focusField(){
		if (this.loginField.getText().isEmpty()){
			this.loginField.requestFocusInWindow();
		} else if (this.passwordField.getPassword().length == 0){
			this.passwordField.requestFocusInWindow();
		} else {
			this.btnLogin.requestFocusInWindow();
		}
	}
	
	/**
	 * Validates the request form in a fixed order and stops at the first failure, showing an error
	 * dialog and focusing the offending field. The checks are email format, password match,
	 * non-empty password and non-empty description; ident is not checked. When all pass, a
	 * RequestWorker posts the form to /user/request_creation.
	 */
	public void requestAction(ActionEvent evt){
		
		if (!SphereStringUtils.isEmail(rEmailField.getText())) {
			JOptionPane.showMessageDialog(null, "The email address is not valid.", "Email error",
					JOptionPane.ERROR_MESSAGE, SphereApp.getIcon("user"));
			rEmailField.requestFocusInWindow();
			return;
		}

		if (!(new String(rPasswordField.getPassword()))
				.equals(new String(rPasswordCheckField.getPassword()))) {

			JOptionPane.showMessageDialog(null, "The password check does not match.", "Password error",
					JOptionPane.ERROR_MESSAGE, SphereApp.getIcon("textfield_key"));
			rPasswordCheckField.requestFocusInWindow();
			return;
		}

		// Reached only when both entries match, so this catches both being empty, which the match
		// check lets through.
		if ((new String(rPasswordField.getPassword())).isEmpty()) {

			JOptionPane.showMessageDialog(null, "You must enter a password.", "Password error",
					JOptionPane.ERROR_MESSAGE, SphereApp.getIcon("key"));
			rPasswordField.requestFocusInWindow();
			return;
		}

		if (!SphereStringUtils.hasText(rDescriptionField.getText())) {
			JOptionPane.showMessageDialog(null, "Please describe in details your need for a private DC account.", "Request error",
					JOptionPane.ERROR_MESSAGE, SphereApp.getIcon("user"));
			rDescriptionField.requestFocusInWindow();
			return;
		} 	
	
	
		// password MD5 shifted by the client salt
		String passwd = new String(rPasswordField.getPassword());
		// DigestUtils.md5 yields 16 bytes, read as a signed two's-complement number, so a first
		// byte of 0x80 or more gives a negative value. After the salt is added, toByteArray gives
		// the minimal signed encoding, so the hex length depends on the value rather than always
		// being 32 characters.
		BigInteger passwdMd5 = new BigInteger(DigestUtils.md5(passwd));
		BigInteger checkMd5bi = passwdMd5.add(clientSaltMd5);
		String passMd5Hex = new String(Hex.encodeHexString(checkMd5bi.toByteArray()));
	
	
		Map<String, String> requestMap = new HashMap<>();
		
		requestMap.put("email", rEmailField.getText());
		requestMap.put("ident", rIdentField.getText());
		requestMap.put("md5", passMd5Hex);
		requestMap.put("ip", SphereApp.getInstance().getIp().getHostAddress());
		requestMap.put("description", rDescriptionField.getText());
		
		// The worker posts this bean, and its done method turns the server's status into a dialog.
		SimpleBean sBean = new SimpleBean();
		sBean.setMap(requestMap);
		
		(new RequestWorker())
			.setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/user/request_creation")
			.getEntityAs(SimpleBean.class)
			.doPost(sBean)
			.execute();
	}
	
	/**
	 * Only Yes switches to the request card and focuses the email field. No, Cancel and closing
	 * the dialog, which returns CLOSED_OPTION and matches no case, leave the login card showing.
	 */
	public void helpAction(ActionEvent evt){
		
		String message = "Unless you have specific usage of the HC-DC you SHOULD NOT need to\n"
				+ "request the creation of a private DC account.\n\n"
				+ "The public data is available to anyone without private account using\n"
				+ "the public login : \"public_user@sphere\" and password : \"public_user\".\n\n"
				+ "If you really think you need a private DC account you can click on\n"
				+ "the \"Yes\" button below.";
		
		Integer choice = JOptionPane.showConfirmDialog(null,
				message, "User creation request", 
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, SphereApp.getIcon("user"));
		
		switch(choice){
		case JOptionPane.YES_OPTION:
			((CardLayout) this.getLayout()).show(this, "request");
			rEmailField.requestFocusInWindow();
			break;
		case JOptionPane.NO_OPTION:
			break;
		case JOptionPane.CANCEL_OPTION:
			break;
		}
		
	}	
	
	/**
	 * Builds the md5 value from storedCredentials when that has text, otherwise from passwordField
	 * plus the client salt. It then posts login, md5 and the client IP to /user/login through a
	 * LoginWorker marked as non-public.
	 */
	public void loginAction(ActionEvent evt){
		
		String checkMd5 = null;
		String storeMd5 = storedCredentials ;

		String ip = SphereApp.getInstance().getIp().getHostAddress();
		// Digest of the client's IP text, read as a signed BigInteger; used only when the IP
		// option is enabled.
		BigInteger md5ip = new BigInteger(DigestUtils.md5(ip));
			
		// stored credentials are turned back into the salted hash expected by the server
		if(SphereStringUtils.hasText(storeMd5)){
			try {	
				BigInteger md5stored = new BigInteger(Hex.decodeHex(storeMd5.toCharArray()));
				
				
				if (SphereAccessRights.getInstance().getUseIpInHash()) {
					md5stored = md5stored.subtract(md5ip);
				}

				// The two options apply independently of each other. The IP digest is subtracted,
				// and the current day of the year is added, so on 1 February (day 32) the value
				// grows by 32.
				if (SphereAccessRights.getInstance().getUseDayInHash()) {
					md5stored = md5stored
							.add(BigInteger
									.valueOf(Calendar.getInstance().get(
											Calendar.DAY_OF_YEAR)));
				}
				
				checkMd5 = Hex.encodeHexString(md5stored.toByteArray());
			} catch (DecoderException e) {
				e.printStackTrace();
			}
		} else {
			// Same computation as in requestAction and publicLoginAction: signed MD5 plus the
			// client salt, hex-encoded, with no IP or day adjustment.
			String passwd = new String(passwordField.getPassword());
			BigInteger passwdMd5 = new BigInteger(DigestUtils.md5(passwd));
			BigInteger checkMd5bi = passwdMd5.add(clientSaltMd5);
			checkMd5 = Hex.encodeHexString(checkMd5bi.toByteArray());
		}
		
		Map<String, String> loginMap = new HashMap<String, String>();
		
		loginMap.put("login", loginField.getText());
		loginMap.put("md5", checkMd5);
		loginMap.put("ip", SphereApp.getInstance().getIp().getHostAddress());
		
		// setParam(false) on the worker marks this as a private login; LoginWorker reads it back
		// to fill the public_login entry.
		SimpleBean sBean = new SimpleBean();
		sBean.setMap(loginMap);
		
		(new LoginWorker())
			.setParam(false)
			.setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/user/login")
			.getEntityAs(SimpleBean.class)
			.doPost(sBean)
			.execute();
	}
	
	/**
	 * Ignores the form fields and storedCredentials and logs in with the fixed public account,
	 * using only the salted digest without IP or day adjustments. setParam(true) marks the session
	 * as public.
	 */
	public void publicLoginAction(ActionEvent evt){
		
		String checkMd5 = null;
		
		String passwd = "public_user";
		BigInteger passwdMd5 = new BigInteger(DigestUtils.md5(passwd));
		BigInteger checkMd5bi = passwdMd5.add(clientSaltMd5);
		checkMd5 = Hex.encodeHexString(checkMd5bi.toByteArray());
		
		Map<String, String> loginMap = new HashMap<String, String>();
		
		loginMap.put("login", "public_user@sphere");
		loginMap.put("md5", checkMd5);
		loginMap.put("ip", SphereApp.getInstance().getIp().getHostAddress());
		
		SimpleBean sBean = new SimpleBean();
		sBean.setMap(loginMap);
		
		(new LoginWorker())
			.setParam(true)
			.setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/user/login")
			.getEntityAs(SimpleBean.class)
			.doPost(sBean)
			.execute();
	}
	
	/**
	 * Static, as it uses no panel state. Opens the manual URL from preferences in the system
	 * browser when the platform supports browsing, and otherwise does nothing. A malformed URL or
	 * a browser failure is only printed.
	 */
	public static void browseDocumentation(ActionEvent evt){
		
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			try {
				Desktop.getDesktop().browse(new URI(Preferences.getInstance().getPreference("sphere.doc_url", true)));
			} catch (IOException | URISyntaxException e) {
				e.printStackTrace();
			}
		    
		}
		
	}	

	/**
	 * Handles the reply to either login post. As an inner class, it can reach the panel's fields
	 * to read remember-me or clear the password.
	 */
	class LoginWorker extends SphereWorker<SimpleBean, SimpleBean> {
		
		@SuppressWarnings("unchecked")
		@Override
		public void done() {
			
			// A non-200 status is only logged: no dialog appears and the form keeps its contents.
			if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()){
				try {
					
					// The flag set through setParam: false from loginAction, true from
					// publicLoginAction.
					Boolean publicLogin = (Boolean) this.getParam();
					
					Map<String, String> loginMap = response.getMap();
					
					String login = loginMap.get("login");

					// A 200 status only means the call worked; whether the credentials were
					// accepted is carried by the status entry of the response map.
					Boolean loginOk = loginMap.get("status").equals("ok");

					if (loginOk) {
						
						// valueOf throws IllegalArgumentException if the role text matches no
						// UserRole constant.
						SphereAccessRights.UserRole role = SphereAccessRights.UserRole.valueOf(loginMap.get("role"));
						
						String md5 = loginMap.get("md5");
						// Hash returned by the server. The IP digest and the day of the year are
						// added under the same two access-right options that loginAction checks.
						// The hex result goes to SphereApp.loginAction together with the
						// remember-me choice.
						BigInteger md5pass = new BigInteger(Hex.decodeHex(md5.toCharArray()));
						
						String ip = SphereApp.getInstance().getIp().getHostAddress();
						BigInteger md5ip = new BigInteger(DigestUtils.md5(ip));
						
						if (SphereAccessRights.getInstance().getUseIpInHash()) {
							md5pass = md5pass.add(md5ip);
						}

						if (SphereAccessRights.getInstance().getUseDayInHash()) {
							md5pass = md5pass
									.add(BigInteger
											.valueOf(Calendar.getInstance().get(
													Calendar.DAY_OF_YEAR)));
						}

						String storeMd5 = Hex.encodeHexString(md5pass.toByteArray());
						
						
						String session = loginMap.get("session");
						
						// The response map gains a public_login entry holding the text true or
						// false before it is passed on as session parameters.
						Map<String, String> params = response.getMap();
						params.put("public_login", publicLogin.toString());
						
						SphereApp.getInstance().loginAction(login, role,
								chckbxRememberMe.isSelected(), storeMd5, session, params);
						
					} else {
						/* login refused */
						JOptionPane.showMessageDialog(null,  "Incorrect login / password.", "Login error",
								 JOptionPane.ERROR_MESSAGE, SphereApp.getIcon("key"));
						// A refused login clears both the typed and the stored password, so the
						// next attempt needs a newly typed one. SphereApp is also asked to erase
						// saved login and workspace information.
						passwordField.setText("");
						storedCredentials = null;
						SphereApp.getInstance().eraseLoginInfo(login, chckbxRememberMe.isSelected());
						SphereApp.getInstance().eraseWorkspaceInfo();

					}
				} catch (DecoderException e) {
					// If the server hash is not valid hex, the trace is printed and the login is
					// not completed.
					e.printStackTrace();
				}
			} else {
				log.debug(clientResponse.getStatusInfo().getStatusCode() + ": " + clientResponse.getStatusInfo());
				log.debug(errorResponse);
			}

		}
	}


	/**
	 * Turns the account-request reply into a dialog. A 200 status with body ok, a 409 or a 406
	 * each shows a message and returns to the login card. A 200 with any other body shows nothing
	 * and stays on the request card; any other status is only logged.
	 */
	class RequestWorker extends SphereWorker<SimpleBean, SimpleBean> {
		
		public void done(){

			if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
				
				if(response.getString().equals("ok")){
					JOptionPane.showMessageDialog(null, "The user request creation has been sent,\n"
							+ "you will be contacted by an administrator.\n"
							+ "Thank you.", "User creation request", JOptionPane.PLAIN_MESSAGE, SphereApp.getIcon("user"));
					((CardLayout) LoginPanel.this.getLayout()).show(LoginPanel.this, "login");
				}
			} else if(clientResponse.getStatus() == ClientResponse.Status.CONFLICT.getStatusCode()){
				
				JOptionPane.showMessageDialog(null, "The user request creation failed.\n"
						+ "This user already exists.", "User creation request failed", JOptionPane.PLAIN_MESSAGE, SphereApp.getIcon("user"));
				((CardLayout) LoginPanel.this.getLayout()).show(LoginPanel.this, "login");
				
			} else if(clientResponse.getStatus() == ClientResponse.Status.NOT_ACCEPTABLE.getStatusCode()){
				JOptionPane.showMessageDialog(null, "The user request creation for this user has already been sent.\n"
						+ "You will be contacted by an administrator.\nThank you.", "User creation request", JOptionPane.PLAIN_MESSAGE, SphereApp.getIcon("user"));
				((CardLayout) LoginPanel.this.getLayout()).show(LoginPanel.this, "login");
			} else {
				log.debug(clientResponse.getStatusInfo().getStatusCode() + ": " + clientResponse.getStatusInfo());
				log.debug(errorResponse);
			}
			
		}
	}
}
