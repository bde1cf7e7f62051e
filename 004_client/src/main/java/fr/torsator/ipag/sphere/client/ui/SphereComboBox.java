/*
 * Provides a Swing combo box whose rows come from a server query, used either as a plain pick list
 * or as an editable autocompleter. Typed or pasted text restarts a shared timestamp and schedules
 * a delayed submit. Only the submit that fires a full delay after the last keystroke posts a
 * ComboBoxBean through a ComboBoxWorker. The worker's done hands the response to update, which
 * rebuilds the rows through setItems and decides whether to reopen the popup. The renderer and the
 * text-field listeners share one rule, getInfoMessages, to tell informational rows such as the
 * invite, the empty message and the default-value caption apart from real data.
 */
package fr.torsator.ipag.sphere.client.ui;

import com.sun.jersey.api.client.ClientResponse;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.api.SphereLogger;
import fr.torsator.ipag.sphere.client.util.SphereUtils;
import fr.torsator.ipag.sphere.client.worker.SphereWorker;
import fr.torsator.ipag.sphere.common.util.SphereStringUtils;
import fr.torsator.ipag.sphere.object.ComboBoxBean;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.IllegalComponentStateException;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.StringWriter;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.apache.commons.logging.Log;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SphereComboBox extends JComboBox<SphereComboBox.ComboBoxItem> {
	/**
	 * SLF4J logger
	 */
	private static final Logger LOG = LoggerFactory.getLogger(
			SphereComboBox.class);

	/**
	 *
	 * Apache Commons logger for development debugging
	 */
	private Log log = SphereLogger.getInstance().getLogDev();

	/**
	 * Serial for Serializable
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Display ComboBoxItem.getId().toString() value in front of ComboBoxItem.getLabel()
	 */
	private Boolean displayId = false;

	/**
	 * Characters allowed to be typed in the autocompleter's text field
	 */
	private String inputMask = "[A-ZÀ-ÿa-z0-9\\-_%+@ \\.]";

	/**
	 * Data type sent with the server query
	 */
	private String type;

	/**
	 * Additional parameters sent with the server query
	 */
	private Map<String, String> params = new LinkedHashMap<String, String>();

	/**
	 * JTextField of JComboBoxField
	 */
	private JTextField textField = null;

	/**
	 * Limit a typing speed, use 0 (zero) to disable speed limitation
	 */
	private Integer typeDelay = 3_50;

	/**
	 * Value to register time of last event of typing
	 */
	private Long lastKeyType = System.currentTimeMillis();


	/**
	 * Preferred height of ComboBox until resized
	 */
	private Integer preferredHeight = 26;



	/**
	 * Preferred width of ComboBox until resized
	 */
	private Integer preferredWidth = 3_50;


	/**
	 * Use autocompleter or combo
	 */
	private Boolean useAutocompleter = false;

	/**
	 * Selection invitation that will be shown in combobox's list and in autocompleter's text field
	 */
	private ComboBoxItem selectionInvite = null;

	/**
	 * Default item to select
	 */
	private ComboBoxItem defaultItem = null;

	/**
	 * Default selected index
	 */
	private Integer defaultIndex = null;

	/**
	 * Message to display in the list if no items were found
	 */
	private String emptyMessage = "no results";
	/**
	 * If no icon is assigned to ComboBoxItem.getIcon() then try to locate by ComboBoxItem.getLabel()
	 */
	private Boolean autoIcon = false;


	/**
	 * When true, opening the popup on an empty autocompleter, or submitting an empty query, asks
	 * the server for its default rows instead of leaving the list empty.
	 */
	private Boolean autoPopulate = true;

	/**
	 * One-shot flag: set when a populate request is sent, and consumed by update on the
	 * empty-query path to open the popup once the rows arrive.
	 */
	private Boolean showPopupMenuNext = false;

	/**
	 * Text captured by update at the moment rows arrive; the popup listener checks it to decide
	 * whether an auto-populate is still needed.
	 */
	private String queryText = "";



	/**
	 * Placeholder row shown while a populate request is in flight. It is built during field
	 * initialisation, while iconPath is still null, so its icon name is never prefixed.
	 */
	private ComboBoxItem loadingItem = new ComboBoxItem(-1L, "loading...", "loading_white");

	/**
	 * Path prefixed to item icon names
	 */
	private String iconPath;

	/**
	 * Class for managing possible items
	 * JComboBox<E> works with objects therefore
	 * we can't just simply put Strings there
	 * Points:
	 * 1. store associated Id of an Entity
	 * 2. if Entity has an Icon - store its path
	 *
	 */
	public class ComboBoxItem {
		/**
		 * Id of associated Entity (RequestResultEntity, etc...)
		 */
		protected Long id = null;

		/**
		 * Displayed label
		 */
		protected String label = null;

		/**
		 * Opaque extra value carried with the item; this class only stores it and never reads it.
		 */
		protected Object param = null;

		/**
		 * If RequestResultEntity has an Icon then store it's name
		 */
		protected String icon = null;

		public ComboBoxItem() {}

		public ComboBoxItem(String label) {
			this(null, label);
		}

		public ComboBoxItem(Long id, String label) {
			this(id, label, null);
		}

		public ComboBoxItem(Long id, String label, String icon) {
			this(id, label, icon, null);
		}

		/**
		 * If both the icon and the enclosing combo's iconPath have text, the icon is stored as
		 * path + "/" + name, e.g. "icons" and "star" give "icons/star". The path is read when the
		 * item is built, so changing iconPath later leaves existing items as they were.
		 */
		public ComboBoxItem(Long id, String label, String icon, Object param) {
			this.setId(id);
			this.setLabel(label);
			if (SphereStringUtils.hasText(icon) && SphereStringUtils.hasText(getIconPath())) {
				setIcon(getIconPath() + "/" + icon);
			}
			else {
				setIcon(icon);
			}
			this.setParam(param);
		}

		/**
		 * Override toString for proper text representation
		 */
		@Override
		public String toString() {
			// The id is shown only when displayId is on and the id is neither null nor -1. For
			// example, id 42 and label "Paris" give "42 - Paris", while info rows, built with id
			// -1, show only their label.
			StringWriter sw = new StringWriter();
			if (getDisplayId() && this.id != null && this.id != -1L) {
				sw.append(this.id.toString());
				sw.append(" - ");
			}
			sw.append(this.label);
			return sw.toString();
		}

		public Long getId() {
			return id;
		}

		public void setId(Long id) {
			this.id = id;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}


		public Object getParam() {
			return param;
		}

		public void setParam(Object param) {
			this.param = param;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		/**
		 * A non-null id decides equality by id alone, whatever the labels. Two items with null ids
		 * are compared by label. A null id against a non-null id is never equal. Objects that are
		 * not ComboBoxItem fall back to Object identity.
		 */
		@Override
		public boolean equals(Object anObject) {
			boolean isEqual = false;
			if (anObject != null && anObject instanceof ComboBoxItem) {
				Long id1 = ((ComboBoxItem) anObject).getId();
				
				if (this.id != null) {
					isEqual = this.id.equals(id1);
				}
				else if (this.id == null && id1 == null && this.label != null) {
					String label1 = ((ComboBoxItem) anObject).getLabel();
					isEqual = this.label.equals(label1);
				}
				else {
					isEqual = false;
				}
			}
			else {
				isEqual = super.equals(anObject);
			}
			return isEqual;
		}
	}

	/**
	 * Object to be used as ComboBoxCellRenderer
	 *
	 */
	protected class SphereComboBoxCellRenderer implements ListCellRenderer<ComboBoxItem> {

		@Override
		public Component getListCellRendererComponent(JList<? extends ComboBoxItem> list, ComboBoxItem value, int index, boolean isSelected, boolean cellHasFocus) {
			// A null value becomes an empty item with an empty label, so the toString and label
			// lookups below never see null.
			if (value == null) {
				value = new ComboBoxItem();
			}
			if (value.getLabel() == null) {
				value.setLabel("");
			}

			// The style sets are rebuilt on every render call. "information" marks the gray italic
			// rows, and "selected" copies the list's selection colors.
			List<String> infoMsgs = getInfoMessages();
			Map<String,SimpleAttributeSet> styles = new HashMap<String,SimpleAttributeSet>();
			SimpleAttributeSet sas = new SimpleAttributeSet();
			StyleConstants.setBold(sas, true);
			styles.put("bold", sas);

			sas = new SimpleAttributeSet();
			StyleConstants.setForeground(sas, list.getSelectionForeground());
			StyleConstants.setBackground(sas, list.getSelectionBackground());
			styles.put("selected", sas);

			sas = new SimpleAttributeSet();
			StyleConstants.setForeground(sas, Color.GRAY);
			StyleConstants.setItalic(sas, true);
			styles.put("information", sas);

			String bodyStyle = "white-space: nowrap;";

			//Selected value shown in the closed combo box
			if (index == -1) {
				// The closed combo, rendered at index -1, uses a plain JLabel. An explicit icon
				// wins over autoIcon, which looks the icon up by the label text.
				JLabel rendererLabel = new JLabel();
				rendererLabel.setBorder(new EmptyBorder(0, 4, 0, 0));
				rendererLabel.setText(value.toString());

				//AutoIcon
				if (value.getIcon() != null) {
					rendererLabel.setIcon(SphereApp.getIcon(value.getIcon()));
				}
				else if (getAutoIcon()) {
					rendererLabel.setIcon(SphereApp.getIcon(value.getLabel()));
				}

				rendererLabel.setPreferredSize(new Dimension(getPreferredWidth(), getPreferredHeight() - 4));

				// An info text shown as the current value is drawn gray and italic, like the info
				// rows in the open list.
				if (infoMsgs.contains(value.toString())) {
					rendererLabel.setFont(rendererLabel.getFont().deriveFont(Font.ITALIC));
					rendererLabel.setForeground(Color.GRAY);
				}

				return rendererLabel;
			}
			else {
				// Popup rows use an HTML text pane so that query words can be made bold and the
				// icon can be drawn as a CSS background.
				JTextPane renderer = new JTextPane();
				renderer.setContentType("text/html");
				renderer.setText(value.toString());
				renderer.setFont(list.getFont());
				renderer.setBorder(null);
				renderer.setPreferredSize(new Dimension(getPreferredWidth(), getPreferredHeight() - 6));

				//DocumentStyle: highlight the typed query words in bold
				if (getTextField() != null && SphereStringUtils.hasText(getTextField().getText()) && !infoMsgs.contains(getTextField().getText())) {
					String label = value.toString().toLowerCase();
					String normalizedLabel = Normalizer.normalize(label, Normalizer.Form.NFD);
					normalizedLabel = normalizedLabel.replaceAll("[^\\p{ASCII}]", "");

					for (String query : getTextField().getText().split(" ")) {
						if (!query.isEmpty()) {
							String queryValue = query.toLowerCase();
							String normalizedQueryValue = Normalizer.normalize(queryValue, Normalizer.Form.NFD);
							normalizedQueryValue = normalizedQueryValue.replaceAll("[^\\p{ASCII}]", "");

							Integer start = -1;
							Integer length = queryValue.length();
							Integer offset = 0;
							// Each pass searches from just past the previous match. For label "ab
							// ab" and query "ab", matches are found at 0 and then 3, and the
							// search from 5 returns -1 and ends the loop. The fallbacks try the
							// raw query, then the normalized query, then both normalized.
							do {
								if (start != -1) {
									offset = start + length;
								}
								if (label.contains(queryValue)) {
									start = label.indexOf(queryValue, offset);
								}
								else if (label.contains(normalizedQueryValue)) {
									start = label.indexOf(normalizedQueryValue, offset);
								}
								else if (normalizedLabel.contains(normalizedQueryValue)) {
									start = normalizedLabel.indexOf(normalizedQueryValue, offset);
								}
								else {
									start = -1;
								}
								if (start != -1) {
									// The bold run is applied one position after the found index,
									// and its length is that of the raw query word.
									renderer.getStyledDocument().setCharacterAttributes(start + 1, length, styles.get("bold"), false);
								}
							}
							while(start != -1);
						}
					}
				}

				//AutoIcon
				if (value.getIcon() != null || getAutoIcon()) {
					// The icon URL goes into the body style as a no-repeat background, with 20px
					// left padding so the text clears the icon. Rows without any icon get only 2px
					// of padding.
					String icon = null;
					if (value.getIcon() != null) {
						icon = value.getIcon();
					}
					else {
						icon = value.getLabel();
					}
					bodyStyle += "padding-left: 20px; background: url(" + SphereApp.getIconUrl(icon) + ") no-repeat; background-position: 2px 50%;";
				}
				else {
					bodyStyle += "padding-left: 2px;";
				}

				if (isSelected) {
					bodyStyle += " background-color: " + SphereUtils.colorToHexString(list.getSelectionBackground()) + ";";
				}

				// The pane's current text is wrapped again in an html body that carries the
				// accumulated inline style, including the selection background color when the row
				// is selected.
				renderer.setText("<html><body style=\"" + bodyStyle + "\">" + renderer.getText() + "</body></html>");

				//InfoMessages
				if (infoMsgs.contains(value.getLabel())) {
					// Rows whose label is an info message get gray italic styling, and selected
					// rows then get the list's selection colors on top.
					renderer.getStyledDocument().setParagraphAttributes(0, 1, styles.get("information"), true);
				}
				//isSelection
				if (isSelected) {
					renderer.getStyledDocument().setParagraphAttributes(0, 1, styles.get("selected"), false);
				}

				//Return
				return renderer;
			}
		}
	}

	private class ComboBoxWorker extends SphereWorker<ComboBoxBean, ComboBoxBean> {

		@Override
		public void done() {
			// Only HTTP 200 updates the rows. Any other status is written to the development log,
			// and the current list stays as it was.
			if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
				SphereComboBox.this.update(response);
			} else {
				log.debug(clientResponse.getStatusInfo().getStatusCode() + ": " + clientResponse.getStatusInfo());
				log.debug(errorResponse);
			}
		}

	}



	/**
	 * A null response is treated as an empty, non-populate result. In autocompleter mode this
	 * still shows the empty message.
	 */
	private void update(ComboBoxBean cBean) {
		Collection<ComboBoxBean.Item> items = Collections.emptyList();
		Boolean populate = false;
		if (cBean != null) {
			items = cBean.getItems();
			populate = cBean.getPopulate();
		}
		update(items, populate);
	}

	/**
	 * In autocompleter mode the typed query is read before setItems, which rebuilds the list and
	 * may change the selection and the editor text. The query is then written back, so the user's
	 * typing is not replaced by a row label.
	 */
	void update(Collection<ComboBoxBean.Item> items, boolean populate) {
		if (getUseAutocompleter()) {
			String query = getTextField().getText();
			setQueryText(query);
			setItems(items, populate);
			if (!query.isEmpty()) {
				repaint();
				// The popup opens for a non-empty query only when the query is not the default
				// item's label and defaultIndex does not point to an existing row. Exceptions from
				// showPopup, raised for a combo not on screen or in a headless environment, are
				// ignored so the update still completes.
				if ((getDefaultItem() == null || !query.equals(getDefaultItem().getLabel())) && (getDefaultIndex() == null || getDefaultIndex() >= getItemCount())) {
					if (!getInfoMessages().contains(query)) {
						try {
							showPopup();
						} catch (IllegalComponentStateException | HeadlessException e) {}
					}
					else {
						// When the text is an info string, the selection is cleared instead of
						// showing the popup.
						setSelectedItem(null);
					}
				}
				getTextField().setText(query);
			}
			else {
				// With an empty query, the popup opens only if a populate request set the one-shot
				// flag. This is how the default rows appear after the popup listener or submit
				// asked for them.
				if (getShowPopupMenuNext()) {
					setShowPopupMenuNext(false);
					try {
						showPopup();
					} catch (IllegalComponentStateException | HeadlessException e) {}
					setSelectedItem(null);
					//Restore the typed text after the list update
					getTextField().setText(query);
				}
			}
		}
		else {
			setItems(items, populate);
		}
	}

	void resetAllItems(boolean populate) {
	}

	/**
	 * Override setSelectedItem to access selectedItem to manipulate JTextField
	 */
	@Override
	public void setSelectedItem(Object item) {
		// The editor text mirrors every non-null selection except the invite item. The invite is
		// compared by reference, so only the stored invite instance is skipped. Super is called
		// last, so listeners see the text already updated.
		if (textField != null && item != null && item != getSelectionInvite()) {
			textField.setText(item.toString());
		}
		super.setSelectedItem(item);
	}


	/**
	 * @param type
	 * @param useAutocompleter
	 */
	public SphereComboBox(String type, Boolean useAutocompleter) {

		//Type
		this.setType(type);

		// A null flag is treated as false, so the combo is a plain, non-editable list.
		if (useAutocompleter == null) {
			useAutocompleter = false;
		}
		setUseAutocompleter(useAutocompleter);

		//CellRenderer
		this.setRenderer(new SphereComboBoxCellRenderer());

		//Preferred (minimum, maximum) size
		resetSize();

		//PopupMenuListener
		this.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				// Opening the popup on an autocompleter with no query text and no real rows
				// triggers a fetch. No real rows means the list is empty, or it holds only the
				// empty-message row with no default item. The loading row is added and the flag is
				// set so that update can reopen the popup when the rows arrive.
				if (getUseAutocompleter() && getAutoPopulate()) {
					if (!SphereStringUtils.hasText(getQueryText()) && (getItemCount() == 0 || (getDefaultItem() == null && getItemCount() == 1 && getItemAt(0).getLabel().equals(getEmptyMessage())))) {
						setShowPopupMenuNext(true);
						addItem(getLoadingItem());
						setSelectedItem(null);
						populate();
					}
				}
				//Show the loading item, then populate with data from the server
			}
			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				//Do nothing;
			}
			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
				//Do nothing
			}
		});

		//Interactions
		if (useAutocompleter) {

			//EnableTextArea
			this.setEditable(true);

			//SetTextField
			this.setTextField((JTextField) this.getEditor().getEditorComponent());

			//OnFocus Actions
			this.getEditor().getEditorComponent().addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent e) {
					JTextField field = (JTextField) e.getSource();

					//Automatically clear field
					if (getInfoMessages().contains(textField.getText())) {
						field.setText("");
					}

					super.focusGained(e);
				}
			});

			//Key Actions
			this.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {

				//Allow some characters
				@Override
				public void keyTyped(KeyEvent e) {
					String key = String.valueOf(e.getKeyChar());    //get our key
					int extendedKeyCode = e.getExtendedKeyCode();   //get keycode
					JTextField field = (JTextField) e.getSource();
					SphereComboBox combo = (SphereComboBox) field.getParent();


					//test if character is allowed and not backspace
					if (!key.matches(inputMask) && !(extendedKeyCode == 8 || extendedKeyCode == 127) ) {
						e.consume();        //remove it
					}
					super.keyTyped(e);
				}

				//Perform action for keyboard events from allowed list
				@Override
				public void keyReleased(KeyEvent e) {
					String key = String.valueOf(e.getKeyChar());    //get our key
					int extendedKeyCode = e.getExtendedKeyCode();	//get keycode
					JTextField field = (JTextField) e.getSource();
					SphereComboBox combo = (SphereComboBox) field.getParent();


					//test if character is allowed or backspace
					if (key.matches(inputMask) || (extendedKeyCode == 8 || extendedKeyCode == 127)) {
						lastKeyType = System.currentTimeMillis();
						//Timer with delay waits and activate POST method if no new typed characters within the delay
						final Timer typeTimer = new Timer(true);
						typeTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								try {
									submit();
								} finally {
									typeTimer.cancel();
								}
							}
						}, getTypeDelay());
					}
					super.keyReleased(e);
				}

			});

			//Paste Actions
			SphereUtils.pasteActionFactory(this.getTextField(), copyComplete -> {
				// A paste restamps the same lastKeyType and schedules a submit, so it is debounced
				// together with typing.
				lastKeyType = System.currentTimeMillis();
				//Timer with delay waits and activate POST method if no new typed characters within the delay
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						submit();
					}
				}, getTypeDelay());
			});

			//DocumentListener for changes tracking
			this.getTextField().getDocument().addDocumentListener(new DocumentListener() {
				protected JTextField field;

				// The anonymous listener has no constructor, so setTextField hands it the field
				// and returns the listener, which lets it be registered in the same expression.
				public DocumentListener setTextField(JTextField textField) {
					field = textField;
					return this;
				}
				//Style:
				//1. italic if value is one of infoMessages
				//2. normal if it isn't
				@Override
				public void changedUpdate(DocumentEvent e) {
				}
				@Override
				public void removeUpdate(DocumentEvent e) {
				}
				@Override
				public void insertUpdate(DocumentEvent e) {
					// Only insertions restyle the field. Text equal to an info message is shown
					// gray and italic, and any other text is shown plain and black.
					if (!getInfoMessages().contains(field.getText())) {
						field.setFont(field.getFont().deriveFont(Font.PLAIN));
						field.setForeground(Color.BLACK);
						field.setSelectedTextColor(Color.WHITE);
					}
					else {
						field.setFont(field.getFont().deriveFont(Font.ITALIC));
						field.setForeground(Color.GRAY);
					}
				}
			}.setTextField(this.getTextField()));
		}
	}

	private SphereComboBox submit() {
		String query = getTextField().getText();
		return submit(query);
	}

	/**
	 * Called from timer threads. The request is dropped when the last keystroke is more recent
	 * than typeDelay, or when no data type is set.
	 */
	private SphereComboBox submit(String query) {
		//Do nothing if we have to short time since last key up event
		if (getCurrentTypeDelay() < getTypeDelay()) {
			return this;
		}
		if (!SphereStringUtils.hasText(getType())) {
			return this;
		}

		//Perform post
		String type = getType();
		boolean populate = false;
		// An editable combo with an empty query and autoPopulate on asks for the defaults and sets
		// the popup flag. A non-editable combo sends no query at all.
		if (isEditable()) {
			//Request default items if the query is empty
			if (!SphereStringUtils.hasText(query) && autoPopulate) {
				populate = true;
				setShowPopupMenuNext(true);
			}
		}
		else {
			query = null;
		}

		return submit(query, type, populate, params);
	}

	/**
	 * @param query
	 * @param type
	 * @return
	 */
	SphereComboBox submit(String query, String type, boolean populate, Map<String, String> params) {
		//RequestBean instance
		ComboBoxBean bean = new ComboBoxBean();

		//DataType
		bean.setType(type);

		//ProcessAndReturnDefaults only if Query is empty
		bean.setPopulate(populate);

		//SetParams
		bean.setParamsMap(params);

		//Give query to process -> return results
		if (query != null) {
			// A null query leaves the bean's query unset, which is how populate-only requests are
			// sent.
			bean.setQuery(query);
		}

		//POST
		new ComboBoxWorker().
		setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/data/combobox_query").
		getEntityAs(ComboBoxBean.class).
		doPost(bean).
		execute();

		return this;
	}

	/**
	 * Sends a populate request with no query, at once. Unlike submit it ignores the typing delay,
	 * and it does not touch the popup flag, so callers such as the popup listener set that flag
	 * themselves.
	 */
	public SphereComboBox populate() {
		//Perform post
		if (!SphereStringUtils.hasText(getType())) {
			return this;
		}
		String type = getType();
		boolean populate = true;

		//RequestBean instance
		ComboBoxBean bean = new ComboBoxBean();

		//DataType
		bean.setType(type);

		//ProcessAndReturnDefaults only if Query is empty
		bean.setPopulate(populate);

		//SetParams
		bean.setParamsMap(params);

		//POST
		new ComboBoxWorker().
		setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/data/combobox_query").
		getEntityAs(ComboBoxBean.class).
		doPost(bean).
		execute();

		return this;
	}


	boolean setItems(Collection<ComboBoxBean.Item> items, boolean populate) {
		// Every call starts from an empty, hidden list. Nothing from the previous result is kept.
		hidePopup();
		removeAllItems();
		repaint();
		// With no rows in autocompleter mode and an empty message set, the list shows that message
		// as an id -1 "information" row. When a default item exists, the caption row is followed
		// by the default item itself. The method returns true, as it also does when items is null
		// in the other mode.
		if ((items == null || items.isEmpty()) && getUseAutocompleter() && SphereStringUtils.hasText(getEmptyMessage())) {
			if (getDefaultItem() != null) {
				addItem(-1L, getEmptyMessage() + ", default value:", "information");
				addItem(getDefaultItem());
			}
			else {
				addItem(-1L, getEmptyMessage(), "information");
			}
			setSelectedItem(null);
			return true;
		}

		if (items == null) {
			return true;
		}

		// Only the plain combo gets the invite as its first row. In autocompleter mode the invite
		// lives in the text field instead.
		if (getSelectionInvite() != null && !getUseAutocompleter()) {
			addItem(getSelectionInvite());
		}
		for (ComboBoxBean.Item item : items) {
			// Icon choice per row: the server's icon if given, else the label as icon name when
			// autoIcon is on, else none.
			if (item.getIcon() != null) {
				addItem(item.getId(), item.getLabel(), item.getIcon());
			}
			else if (getAutoIcon()) {
				addItem(item.getId(), item.getLabel(), item.getLabel());
			}
			else {
				addItem(item.getId(), item.getLabel());
			}
		}
		// For typed-query results in autocompleter mode nothing is selected, so the typed text
		// stays in the field.
		if (getUseAutocompleter() && !populate) {
			setSelectedItem(null);
		}
		else if (getDefaultItem() != null) {
			// A default item is matched by id first and then by label, and the first matching row
			// is selected. If a default item is set but no row matches, the later choices
			// (defaultIndex, invite) are not tried.
			for (int i = 0; i < getItemCount(); i++) {
				ComboBoxItem item = getItemAt(i);
				if (getDefaultItem().getId() != null && getDefaultItem().getId().equals(item.getId())) {
					setSelectedIndex(i);
					return false;
				}
				else if (getDefaultItem().getLabel() != null && getDefaultItem().getLabel().equals(item.getLabel())) {
					setSelectedIndex(i);
					return false;
				}
			}
		}
		else if (getDefaultIndex() != null && getDefaultIndex() < getItemCount()) {
			setSelectedIndex(getDefaultIndex());
		}
		else if (getSelectionInvite() != null) {
			setSelectedItem(getSelectionInvite());
		}
		else {
			setSelectedItem(null);
		}
		return false;
	}


	@Override
	public ComboBoxItem getSelectedItem() {
		// An index of -1 returns null. Text typed into the editor that matches no row is therefore
		// never returned as the selection, and the cast below only ever sees a list item.
		if (getSelectedIndex() == -1) {
			return null;
		}
		return (ComboBoxItem) super.getSelectedItem();
	}

	public SphereComboBox addItem(String label) {
		addItem(new ComboBoxItem(label));
		return this;
	}

	public SphereComboBox addItem(Long id, String label) {
		addItem(new ComboBoxItem(id, label));
		return this;
	}

	public SphereComboBox addItem(Long id, String label, String icon) {
		addItem(new ComboBoxItem(id, label, icon));
		return this;
	}

	public SphereComboBox addItem(Long id, String label, String icon, Object param) {
		addItem(new ComboBoxItem(id, label, icon, param));
		return this;
	}

	/**
	 * Fluent alias of setDisplayId. It affects how every item's toString reads from the next
	 * repaint on.
	 */
	public SphereComboBox displayIdLabel(Boolean displayId) {
		setDisplayId(displayId);
		return this;
	}


	public SphereComboBox useAutocompleter(Boolean useAutocompleter) {
		setUseAutocompleter(useAutocompleter);
		return this;
	}


	/**
	 * Add a first element in the list invites user to select an element
	 *
	 * ComboBox style behavior has been achived by setItems()
	 * 1. SelectioInvite -> at first row (index = 0) if is set
	 * 2. Rendering is done in ListCellRender magic
	 */
	public SphereComboBox setSelectionInvite(String selectionInviteLabel) {
		return setSelectionInvite(selectionInviteLabel, "information");
	}
	public SphereComboBox setSelectionInvite(String selectionInviteLabel, String icon) {
		// The invite gets id -1, so its text is never prefixed with an id. In autocompleter mode
		// an empty field shows the invite label at once.
		ComboBoxItem selectionInvite = new ComboBoxItem(-1L, selectionInviteLabel, icon);
		this.selectionInvite = selectionInvite;
		if (getUseAutocompleter() && getTextField() != null && getTextField().getText().isEmpty()) {
			getTextField().setText(selectionInviteLabel);
		}
		return this;
	}

	protected void resetSize() {
		// Preferred, maximum and minimum sizes are all set to the same dimension, so layouts keep
		// the combo at exactly this size. Each size setter calls this again.
		this.setPreferredSize(new Dimension(getPreferredWidth(), getPreferredHeight()));
		this.setMaximumSize(new Dimension(getPreferredWidth(), getPreferredHeight()));
		this.setMinimumSize(new Dimension(getPreferredWidth(), getPreferredHeight()));
	}

	public List<String> getInfoMessages() {
		// Built fresh on each call from the current invite and empty message. The third entry is
		// the same caption text that setItems writes before the default item.
		List<String> infoMsgs = new ArrayList<String>();
		if (getSelectionInvite() != null && SphereStringUtils.hasText(getSelectionInvite().getLabel())) {
			infoMsgs.add(getSelectionInvite().getLabel());
		}
		if (SphereStringUtils.hasText(getEmptyMessage())) {
			infoMsgs.add(getEmptyMessage());
			infoMsgs.add(getEmptyMessage() + ", default value:");
		}
		return infoMsgs;
	}

	public String getInputMask() {
		return inputMask;
	}

	public SphereComboBox setInputMask(String inputMask) {
		this.inputMask = inputMask;
		return this;
	}


	public String getType() {
		return type;
	}
	public SphereComboBox setType(String type) {
		this.type = type;
		return this;
	}

	private Map<String, String> getParams() {
		return params;
	}
	private SphereComboBox setParams(Map<String, String> params) {
		this.params = params;
		return this;
	}

	public SphereComboBox setParam(String key, String value) {
		// Adds to or overwrites an entry in the ordered map that every later request sends.
		this.params.put(key, value);
		return this;
	}


	public final JTextField getTextField() {
		return textField;
	}

	private void setTextField(JTextField textField) {
		this.textField = textField;
	}


	public Integer getPreferredHeight() {
		return preferredHeight;
	}

	public SphereComboBox setPreferredHeight(Integer preferredHeight) {
		this.preferredHeight = preferredHeight;
		resetSize();
		return this;
	}

	public Integer getPreferredWidth() {
		return preferredWidth;
	}

	public SphereComboBox setPreferredWidth(Integer preferredWidth) {
		this.preferredWidth = preferredWidth;
		resetSize();
		return this;
	}
	public SphereComboBox setWidth(Integer preferredWidth) {
		return this.setPreferredWidth(preferredWidth);
	}


	/**
	 * Milliseconds since the last accepted keystroke or paste; submit compares this with
	 * typeDelay.
	 */
	long getCurrentTypeDelay() {
		return System.currentTimeMillis() - lastKeyType;
	}

	public Integer getTypeDelay() {
		return typeDelay;
	}

	/**
	 * Zero lets every scheduled submit pass the delay check, because the elapsed time is never
	 * negative.
	 */
	public SphereComboBox setTypeDelay(Integer typeDelay) {
		this.typeDelay = typeDelay;
		return this;
	}


	public Boolean getUseAutocompleter() {
		return useAutocompleter;
	}

	public SphereComboBox setUseAutocompleter(Boolean useAutocompleter) {
		this.useAutocompleter = useAutocompleter;
		return this;
	}



	public Boolean getDisplayId() {
		return displayId;
	}

	public SphereComboBox setDisplayId(Boolean displayId) {
		this.displayId = displayId;
		return this;
	}

	public ComboBoxItem getSelectionInvite() {
		return selectionInvite;
	}

	public ComboBoxItem getDefaultItem() {
		return defaultItem;
	}
	public SphereComboBox setDefaultItem(ComboBoxItem defaultItem) {
		// An item with neither id nor label is ignored, and so is null, because it could never
		// match a row in setItems.
		if (defaultItem == null || (defaultItem.getId() == null && defaultItem.getLabel() == null)) {
			return this;
		}

		this.defaultItem = defaultItem;
		// In autocompleter mode with an empty field, the default is added and selected straight
		// away, which also writes its label into the field through setSelectedItem.
		if (getUseAutocompleter() && getTextField() != null && getTextField().getText().isEmpty()) {
			addItem(defaultItem);
			this.setSelectedItem(defaultItem);
		}
		return this;
	}
	public SphereComboBox setDefaultItem(Long id) {
		// With a null label this default can only be matched by id.
		setDefaultItem(new ComboBoxItem(id, null));
		return this;
	}
	public SphereComboBox setDefaultItem(String label) {
		// With a null id this default is matched by label in setItems, and by label in equals as
		// well.
		setDefaultItem(new ComboBoxItem(null, label));
		return this;
	}
	public SphereComboBox setDefaultItem(Long id, String label) {
		setDefaultItem(new ComboBoxItem(id, label));
		return this;
	}
	public SphereComboBox setDefaultItem(Long id, String label, String icon) {
		setDefaultItem(new ComboBoxItem(id, label, icon));
		return this;
	}


	public String getEmptyMessage() {
		return emptyMessage;
	}

	public SphereComboBox setEmptyMessage(String emptyMessage) {
		this.emptyMessage = emptyMessage;
		return this;
	}

	public Boolean getAutoIcon() {
		return autoIcon;
	}

	public SphereComboBox setAutoIcon(Boolean autoIcon) {
		this.autoIcon = autoIcon;
		return this;
	}
	public SphereComboBox setAutoIcon() {
		return this.setAutoIcon(true);
	}

	/**
	 * Used to start panel on completion after a query is populated and arrived from server
	 */
	protected Boolean getShowPopupMenuNext() {
		return showPopupMenuNext;
	}

	protected void setShowPopupMenuNext(Boolean showPopupMenuNext) {
		this.showPopupMenuNext = showPopupMenuNext;
	}

	protected String getQueryText() {
		return queryText;
	}
	protected void setQueryText(String queryText) {
		this.queryText = queryText;
	}

	public ComboBoxItem getLoadingItem() {
		return loadingItem;
	}

	public void setLoadingItem(ComboBoxItem loadingItem) {
		this.loadingItem = loadingItem;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public Boolean getAutoPopulate() {
		return autoPopulate;
	}
	public SphereComboBox setAutoPopulate() {
		return this.setAutoPopulate(true);
	}
	public SphereComboBox setAutoPopulate(Boolean autoPopulate) {
		// Null is treated as true, the field's initial value.
		if (autoPopulate == null) {
			autoPopulate = true;
		}
		this.autoPopulate = autoPopulate;
		return this;
	}

	public Integer getDefaultIndex() {
		return defaultIndex;
	}

	public void setDefaultIndex(Integer defaultIndex) {
		this.defaultIndex = defaultIndex;
	}

	@Override
	public void setCursor(final Cursor cursor) {
		// The editor field covers the combo's area in autocompleter mode, so it gets the same
		// cursor as the combo.
		if (textField != null) {
			textField.setCursor(cursor);
		}
		super.setCursor(cursor);
	}

}
