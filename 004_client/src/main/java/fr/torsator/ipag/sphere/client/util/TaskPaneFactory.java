/*
 * Builds a SwingX collapsible task pane of labelled rows from a fluent sequence of entries. Each
 * builder call appends a Data record to an ordered list and stamps it with the layout region
 * current at that moment. createTaskPane then walks the list once, turning each record into a
 * horizontal Box: a fixed-width label followed by one component per value. It stacks the boxes in
 * a vertical panel per BorderLayout region. The components built for each record are kept in its
 * fields, so updateDataFields can later copy text and icons into them from another factory,
 * matched by identifier and position.
 */
package fr.torsator.ipag.sphere.client.util;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.ui.SphereMenu;
import fr.torsator.ipag.sphere.client.ui.SphereMenuItem;
import fr.torsator.ipag.sphere.common.util.SphereStringUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.JXTaskPaneContainer;
import org.jdesktop.swingx.VerticalLayout;

/**
 *
 * JXTaskPane factory.<br>
 * <br>
 *
 */
public class TaskPaneFactory {
	
	/**
	 * One queued row; info may be a single value or a List whose elements all land in the same
	 * row.
	 */
	public class Data {
		String ident = null;; 
		String label = null;
		Integer labelStyle = null; // one of Font.* (PLAIN, BOLD, etc)
		/**
		 * May be a String, a Swing component, an Icon, a Separator, a List or any object shown
		 * through toString; a null here is replaced by an empty string during a build when
		 * skipEmpty is off.
		 */
		Object info = null;
		/**
		 * Only read for JTable or JScrollPane values; for a JScrollPane the viewport's first child
		 * is cast to JTable when this is true.
		 */
		Boolean needResizeListener = false;
		/**
		 * Only read for JTextArea values.
		 */
		Boolean noScrollPane = false;
		/**
		 * Captured from currentLayoutRegion when the record is added, so later region() calls do
		 * not move it.
		 */
		String layoutRegion = BorderLayout.CENTER;
		/**
		 * Null until createTaskPane processes this record, recreated on every build, and left
		 * untouched for records the build skips.
		 */
		List<Component> fields; // the actual Java Swing components instances containing actual values
		
		/**
		 * optional : you can give this data a unique identifier
		 */
		public String getIdent() {
			return ident;
		}
		public void setIdent(String ident) {
			this.ident = ident;
		}
		
		public String getLabel() {
			return label;
		}
		public void setLabel(String label) {
			this.label = label;
		}
		public Integer getLabelStyle() {
			return labelStyle;
		}
		public void setLabelStyle(Integer labelStyle) {
			this.labelStyle = labelStyle;
		}
		public Object getInfo() {
			return info;
		}
		public void setInfo(Object info) {
			this.info = info;
		}
		public Boolean getNeedResizeListener() {
			return needResizeListener;
		}
		public void setNeedResizeListener(Boolean needResizeListener) {
			this.needResizeListener = needResizeListener;
		}
		public Boolean getNoScrollPane() {
			return noScrollPane;
		}
		public void setNoScrollPane(Boolean noScrollPane) {
			this.noScrollPane = noScrollPane;
		}
		public String getLayoutRegion() {
			return layoutRegion;
		}
		public void setLayoutRegion(String layoutRegion) {
			this.layoutRegion = layoutRegion;
		}
		
		public List<Component> getFields() {
			return fields;
		}

		public void setFields(List<Component> fields) {
			this.fields = fields;
		}
	}
	
	/**
	 * Marker value; having no Component type it falls to the generic branch, and its empty
	 * toString yields a blank text area under the optional label.
	 */
	public class Separator {
		@Override
		public String toString() {
			return "";
		}
	}
	
	/**
	 * Replaced on every createTaskPane call.
	 */
	private JXTaskPane taskPane = null;
	/**
	 * Cleared and refilled on each build; non-center panels are created only when some record uses
	 * that region.
	 */
	private Map<String, Container> taskPaneRegions = new HashMap<String, Container>(); // by default only ADD BorderLayout.CENTER
	private String title = null;
	private List<Data> datas = new LinkedList<Data>();
	
	/**
	 * Width in pixels of the label column; the height is 16, or 20 on rows holding a text field or
	 * combo box.
	 */
	private Integer labelWidth = 120;
	private Icon icon = null;
	private Boolean collapsed = false;
	private Boolean visible = true;
	private Boolean skipEmpty = false;
	/**
	 * One popup shared by all rows; it is also the client-property key that marks labels and text
	 * areas already given a copy listener, so rebuilding does not stack listeners.
	 */
	private SphereMenu copyMenu;
	private String currentLayoutRegion = BorderLayout.CENTER;
	
	public TaskPaneFactory() {
		init();
	}
	
	/**
	 * The Copy action reads the "value" property that the mouse listeners set just before showing
	 * the menu; when it is null nothing reaches the clipboard.
	 */
	protected void init() {
		copyMenu = new SphereMenu();
		SphereMenuItem copyMenuItem = new SphereMenuItem("Copy");
		copyMenuItem.addActionListener(e -> {
			SphereMenuItem item = (SphereMenuItem)e.getSource();
			if (item.getProperty("value") == null)
				return ;
			StringSelection stringSelection = new StringSelection(item.getProperty("value").toString());
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			clipboard.setContents(stringSelection , null);
		});
		copyMenu.add(copyMenuItem);
	}
	
	/**
	 * The cast relies on JXTaskPaneContainer using VerticalLayout by default.
	 */
	public static JXTaskPaneContainer generateDefaultContainer() {
		JXTaskPaneContainer taskPaneContainer = new JXTaskPaneContainer();
		taskPaneContainer.setBorder(new EmptyBorder(2, 2, 0, 2));
		((VerticalLayout)taskPaneContainer.getLayout()).setGap(2);
		return taskPaneContainer;
	}

	public static JScrollPane generateScrollableContainer(JXTaskPaneContainer taskPaneContainer) {
		JScrollPane taskPaneContainerScroll = new JScrollPane();
		taskPaneContainerScroll.setBorder(null);
		taskPaneContainerScroll.setViewportView(taskPaneContainer);
		return taskPaneContainerScroll;
	}
	
	public static JScrollPane generateDefaultScrollableContainer() {
		JScrollPane taskPaneContainerScroll = new JScrollPane();
		taskPaneContainerScroll.setBorder(null);
		taskPaneContainerScroll.setViewportView(generateDefaultContainer());
		return taskPaneContainerScroll;
	}
	
	/**
	 * Labels added this way are bold.
	 */
	public TaskPaneFactory add(String label, Object info) {
		return add(label, info, Font.BOLD);
	}
	
	/**
	 * The supplier is called immediately, not at build time.
	 */
	public TaskPaneFactory add(String label, Supplier<Object> supplier) {
		return add(label, supplier.get());
	}
	
	public TaskPaneFactory add(String label, Object info, Integer labelStyle) {
		Data data = new Data();
		data.label = label;
		data.labelStyle = labelStyle;
		data.info = info;
		data.layoutRegion = currentLayoutRegion;
		datas.add(data);
		return this;
	}
	
	/**
	 * A null condition counts as false.
	 */
	public TaskPaneFactory addConditionalSeparator(Boolean condition) {
		if (condition != null && condition) {
			return addSeparator(null);
		}
		return this;
	}
	
	public TaskPaneFactory addConditionalSeparator(Boolean condition, String label) {
		if (condition != null && condition) {
			return addSeparator(label);
		}
		return this;
	}
	
	public TaskPaneFactory addSeparator() {
		return addSeparator(null);
	}
	
	public TaskPaneFactory addSeparator(String label) {
		Data data = new Data();
		data.label = label;
		data.info = new Separator();
		data.layoutRegion = currentLayoutRegion;
		datas.add(data);
		return this;
	}
	
	public TaskPaneFactory addScrollTable(String label, JScrollPane table) {
		return addScrollTable(label, table, false);
	} 
	
	/**
	 * When needResizeListener is true, the scroll pane's viewport child must be a JTable, because
	 * the build casts it.
	 */
	public TaskPaneFactory addScrollTable(String label, JScrollPane table, Boolean needResizeListener) {
		Data data = new Data();
		data.label = label;
		data.info = table;
		data.needResizeListener = needResizeListener;
	    data.layoutRegion = currentLayoutRegion;
		datas.add(data);
		return this;
	}
	
	public TaskPaneFactory addLogTextArea(String label, JTextArea text) {
		return addLogTextArea(label, text, false);
	}

	/**
	 * Changes the caller's text area in place, making it read-only, word-wrapped and monospaced at
	 * 12pt before queuing it.
	 */
	public TaskPaneFactory addLogTextArea(String label, JTextArea text, Boolean noScrollPane) {
		text.setEditable(false);
		text.setWrapStyleWord(true);
		text.setLineWrap(true);
		text.setFont(new Font("Bitstream Vera Sans Mono", Font.PLAIN, 12));
		return addTextArea(label, text, noScrollPane);
	}
	
	public TaskPaneFactory addTextArea(String label, JTextArea text) {
		return addTextArea(label, text, false);
	}
	
 	public TaskPaneFactory addTextArea(String label, JTextArea text, Boolean noScrollPane) {
		Data data = new Data();
		data.label = label;
		data.info = text;
		data.noScrollPane = noScrollPane;
		data.layoutRegion = currentLayoutRegion;
		datas.add(data);
		return this;
	}
	
	/**
	 * Values other than the five BorderLayout constants are ignored; the region only affects
	 * records added afterwards, e.g. northRegion().add("A", x).centerRegion().add("B", y) puts A
	 * north and B center.
	 */
	public TaskPaneFactory region(String region) {
		if (!Arrays.asList(BorderLayout.NORTH, BorderLayout.SOUTH, BorderLayout.WEST, BorderLayout.EAST, BorderLayout.CENTER).contains(region)) {
			return this; // no change
		}
		currentLayoutRegion = region;
		return this;
	}
	
	public TaskPaneFactory northRegion() {
		return region(BorderLayout.NORTH);
	}
	public TaskPaneFactory southRegion() {
		return region(BorderLayout.SOUTH);
	}
	public TaskPaneFactory westRegion() {
		return region(BorderLayout.WEST);
	}
	public TaskPaneFactory eastRegion() {
		return region(BorderLayout.EAST);
	}	
	public TaskPaneFactory centerRegion() {
		return region(BorderLayout.CENTER);
	}
	public TaskPaneFactory defaultRegion() {
		return region(BorderLayout.CENTER);
	}
	
	/**
	 * May be called repeatedly; each call builds a new pane from the same records and overwrites
	 * their fields.
	 */
	public JXTaskPane createTaskPane() {
		taskPane = new JXTaskPane(title, icon);
		taskPane.setCollapsed(collapsed);
		taskPane.setVisible(visible);
		taskPane.getContentPane().setLayout(new BorderLayout());
		
		// initialize the main container for default region
		taskPaneRegions.clear();
		// The center panel is always added, even when no record targets it.
		taskPaneRegions.put(BorderLayout.CENTER, new JPanel(new VerticalLayout()));
		taskPane.getContentPane().add(taskPaneRegions.get(BorderLayout.CENTER), BorderLayout.CENTER);
		for (Data data : datas) {
			// With skipEmpty on, a record is skipped if its info is null or a blank string, a
			// JLabel with no text and no icon, or an invisible component; each clause repeats
			// skipEmpty because && binds tighter than ||.
			if (
					skipEmpty && (data.info == null || ((data.info instanceof String) && ((String)data.info).trim().isEmpty())) ||
					skipEmpty && ((data.info instanceof JLabel)) && !SphereStringUtils.hasText(((JLabel)data.info).getText()) && ((JLabel)data.info).getIcon() == null ||
					skipEmpty && ((data.info instanceof JComponent)) && !((JComponent)data.info).isVisible()
				)
				continue;

			// Writes back into the record, so later builds and lookups see the empty string.
			if(data.info == null)
				data.info = new String("");
			Box box = Box.createHorizontalBox();
			
			JLabel label = null;
			boolean isBigRow = false;
			
			// A row with no label whose info is empty is dropped entirely; add(null, null) ends up
			// the same because null was just turned into "".
			if (data.label != null) {
				label = new JLabel(data.label);
				if (data.labelStyle != null)
					label.setFont(label.getFont().deriveFont(data.labelStyle));
				// Preferred, minimum and maximum are all set so the box cannot stretch or squeeze
				// the label column.
				label.setPreferredSize(new Dimension(labelWidth, 16));
				label.setMinimumSize(new Dimension(labelWidth, 16));
				label.setMaximumSize(new Dimension(labelWidth, 16));
				label.setAlignmentY(JComponent.TOP_ALIGNMENT);
				box.add(label);
			} else if (data.info.equals("")){
				continue;
			}
			
			data.fields = new LinkedList<Component>();
			
			List<Object> infos = null;
			// Unchecked cast; a List is rendered element by element rather than through toString.
			if (data.info instanceof List<?>) {
				infos = (List<Object>)data.info;
			} else {
				infos = Arrays.asList(data.info);
			}
			for (Object info : infos) {
				if (info == null)
					continue;
				// Top alignment keeps the label and multi-line values lined up along the top of
				// the box.
				if (info instanceof JComponent)
					((JComponent)info).setAlignmentY(JComponent.TOP_ALIGNMENT);
				if (info instanceof JTable) {
					if (data.needResizeListener) {
						SphereUtils.taskPaneTablesResizeHandler(taskPane, (JTable)info);
					}
					box.add((Component)info);
					data.fields.add((Component)info);
				} else if (info instanceof JScrollPane) {
					if (data.needResizeListener) {
						SphereUtils.taskPaneTablesResizeHandler(taskPane, (JTable)((JScrollPane)info).getViewport().getComponent(0));
					}
					box.add((Component)info);
					data.fields.add((Component)info);
				} else if (info instanceof JTextArea) {
					// The client property, keyed by copyMenu, marks a text area already wired, so
					// a rebuild does not add a second listener.
					if (((JTextArea)info).getClientProperty(copyMenu) == null) {
					((JTextArea)info).putClientProperty(copyMenu, Boolean.TRUE);
					((JTextArea)info).addMouseListener(new MouseAdapter() {
						@Override
						public void mouseClicked(MouseEvent e) {
							super.mouseClicked(e);
							JTextArea textArea = (JTextArea)e.getSource();
							if (textArea == null)
								return ;
							
							if (SwingUtilities.isRightMouseButton(e)) {
								SphereMenuItem menuItem = (SphereMenuItem) copyMenu.findItem("Copy");
								// Copies the selection when there is one, otherwise the whole
								// text.
								String text = textArea.getSelectedText();
								if (!SphereStringUtils.hasText(text))
									text = textArea.getText();
								menuItem.setProperty("value", text);
								copyMenu.show(e);
							}
						}
					});
					}
					if (data.noScrollPane) {
						box.add((JTextArea)info);
					} else {
						JScrollPane scroll = new JScrollPane();
						scroll.setBorder(null);
						scroll.setViewportView((JTextArea)info);
						// Wheel scrolling is disabled and the event is re-dispatched to the
						// parent, so turning the wheel over the small viewport scrolls the
						// enclosing container instead.
						scroll.setWheelScrollingEnabled(false);
						// The huge minimum width makes the scroll pane take the rest of the row's
						// width.
						scroll.setMinimumSize(new Dimension(Integer.MAX_VALUE, 10));
						scroll.setAlignmentY(JComponent.TOP_ALIGNMENT);
						scroll.addMouseWheelListener(new MouseAdapter() {
							@Override
							public void mouseWheelMoved(MouseWheelEvent e) {
								e.getComponent().getParent().dispatchEvent(e);
							}
						});
						box.add(scroll);
					}
					// The text area itself is recorded, not its scroll pane, so updateDataFields
					// can set its text.
					data.fields.add((Component)info);
				} else if (info instanceof JTextField) {
					// Text fields and combo boxes are taller than a label, which later enlarges
					// this row's label.
					isBigRow = true;
					box.add((Component)info);
					data.fields.add((Component)info);
				} else if (info instanceof JComboBox) {
					isBigRow = true;
					box.add((Component)info);
					data.fields.add((Component)info);
				} else if (info instanceof Icon) {
					// The wrapping JLabel is what gets recorded, so updateDataFields sees a JLabel
					// here.
					JLabel icon = new JLabel((Icon)info);
					box.add(icon);
					data.fields.add(icon);
				} else if (info instanceof JLabel) {
					JLabel lbl = (JLabel)info;
					if (lbl.getClientProperty(copyMenu) == null) {
					lbl.putClientProperty(copyMenu, Boolean.TRUE);
					lbl.addMouseListener(new MouseAdapter() {
						@Override
						public void mouseClicked(MouseEvent e) {
							super.mouseClicked(e);
							JLabel label = (JLabel)e.getSource();
							if (label == null)
								return ;
							
							if (SwingUtilities.isRightMouseButton(e)) {
								SphereMenuItem menuItem = (SphereMenuItem) copyMenu.findItem("Copy");
								menuItem.setProperty("value", label.getText());
								copyMenu.show(e);
							}
						}
					});
					}
					box.add(lbl);
					data.fields.add((Component)info);
				} else if (info instanceof Component) {
					box.add((Component)info);
					data.fields.add((Component)info);
				} else {
					// Any other value is shown as its toString in a transparent, read-only,
					// wrapped text area; fields records the text area, not the scroll pane.
					JTextArea text = new JTextArea();
					text.setEditable(false);
					text.setWrapStyleWord(true);
					text.setLineWrap(true);
					text.setBorder(null);
					text.append(info.toString());
					text.setBackground(new Color(0, 0, 0, 0));
					text.setAlignmentY(JComponent.TOP_ALIGNMENT);
					JScrollPane scroll = new JScrollPane();
					scroll.setBorder(null);
					scroll.setViewportView(text);
					scroll.setWheelScrollingEnabled(false);
					scroll.setMinimumSize(new Dimension(Integer.MAX_VALUE, 10));
					scroll.setAlignmentY(JComponent.TOP_ALIGNMENT);
					scroll.addMouseWheelListener(new MouseAdapter() {
						@Override
						public void mouseWheelMoved(MouseWheelEvent e) {
							e.getComponent().getParent().dispatchEvent(e);
						}
					});
					box.add(scroll);
					data.fields.add((Component)text);
				}
			}

			// Tall rows get a 20px label with a 6px top inset so the text lines up with the
			// input's baseline.
			if (label != null && isBigRow) {
				label.setPreferredSize(new Dimension(labelWidth, 20));
				label.setMinimumSize(new Dimension(labelWidth, 20));
				label.setMaximumSize(new Dimension(labelWidth, 20));
				label.setBorder(new EmptyBorder(6, 0, 0, 0));
			}

			// A region panel is created the first time a record targets it within this build.
			if (taskPaneRegions.get(data.layoutRegion) == null) {
				taskPaneRegions.put(data.layoutRegion, new JPanel(new VerticalLayout()));
				taskPane.getContentPane().add(taskPaneRegions.get(data.layoutRegion), data.layoutRegion);
			}
			taskPaneRegions.get(data.layoutRegion).add(box);
		}
		return taskPane;
	}
	
	/**
	 * A JXTaskPane is a JPanel, so this simply returns the task pane.
	 */
	public JPanel createTaskPanel() {
		return createTaskPane();
	}
	
	public TaskPaneFactory labelWidth(Integer width) {
		this.labelWidth = width;
		return this;
	}
	
	/**
	 * A null name keeps the current icon; otherwise the icon is looked up through SphereApp.
	 */
	public TaskPaneFactory icon(String icon) {
		if (icon != null)
			this.icon = SphereApp.getIcon(icon);
		return this;
	}
	public TaskPaneFactory icon(Icon icon) {
		this.icon = icon;
		return this;
	}
	
	public TaskPaneFactory visible(Boolean visible) {
		this.visible = visible;
		return this;
	}
	
	public TaskPaneFactory collapsed(Boolean collapsed) {
		this.collapsed = collapsed;
		return this;
	}
	
	public TaskPaneFactory collapsed() {
		collapsed(true);
		return this;
	}
	
	public TaskPaneFactory skipEmpty(Boolean skipEmpty) {
		this.skipEmpty = skipEmpty;
		return this;
	}

	public TaskPaneFactory skipEmpty() {
		skipEmpty(true);
		return this;
	}
	
	public TaskPaneFactory title(String title) {
		this.title = title;
		return this;
	}
	
	/** Generate Label with set icon */
	public static JLabel iconLabelFactory(String icon) {
		JLabel label = new JLabel();
		if (!SphereStringUtils.hasText(icon))
			return label;
		String text = icon;
		if (text.contains("/"))
			text = text.substring(text.lastIndexOf("/")+1);
		text = SphereUtils.enumToLabel(text);
		return iconLabelFactory(icon, text);
	}
	/** Generate Label with set icon */
	public static JLabel iconLabelFactory(String icon, String labelText) {
		JLabel label = new JLabel();
		if (!SphereStringUtils.hasText(icon))
			return label;
		label.setIcon(SphereApp.getIcon(icon));
		label.setText(labelText);
		return label;
	}
	
	/** Find Data by its label */
	public Data findData(String label) {
		for (Data data : datas) {
			if (data.label != null && data.label.equals(label))
				return data;
		}
		return null;
	}
	
	/**
	 * Same first-match rule as findData, keyed by ident.
	 */
	public Data getData(String ident) {
		for (Data data : datas) {
			if (data.ident != null && data.ident.equals(ident))
				return data;
		}
		return null;
	}
	
	/**
	 * Tags the most recently added record, so it must follow the add call it names; it does
	 * nothing when no record exists yet.
	 */
	public TaskPaneFactory setIdent(String ident) {
		if (datas != null && !datas.isEmpty()) {
			datas.get(datas.size()-1).setIdent(ident);
		}
		return this;
	}
	
	/**
	 * Both factories must already have been built so their fields exist; only records with an
	 * ident found in the other factory are updated. Fields pair by index up to the shorter list,
	 * e.g. three fields here against two there updates the first two. Only JLabel, JTextField and
	 * JTextArea fields are copied; other components are left unchanged.
	 */
	public void updateDataFields(TaskPaneFactory taskPaneFactory) {
		if (taskPaneFactory == null)
			return ;
		for (Data data : getDatas()) {
			if (data != null && data.getFields() != null && !data.getFields().isEmpty() && 
					SphereStringUtils.hasText(data.getIdent()) &&
					taskPaneFactory.getData(data.getIdent()) != null &&
					taskPaneFactory.getData(data.getIdent()).getFields() != null) {
				int i = 0;
				for (i = 0; i < data.getFields().size(); i++) {
					if (taskPaneFactory.getData(data.getIdent()).getFields().size() > i) {
						Component field = data.getFields().get(i);
						Component newField = taskPaneFactory.getData(data.getIdent()).getFields().get(i);
						if (field instanceof JLabel)
						{
							((JLabel)field).setText(((JLabel)newField).getText());
							((JLabel)field).setIcon(((JLabel)newField).getIcon());
						}
						else if (field instanceof JTextField)
							((JTextField)field).setText(((JTextField)newField).getText());
						else if (field instanceof JTextArea)
							((JTextArea)field).setText(((JTextArea)newField).getText());
					}
				}
			}
		}
	}
	
	/**
	 * Returns the live list, so changes made by callers affect the next build.
	 */
	public List<Data> getDatas() {
		return datas;
	}
	protected void setDatas(List<Data> datas) {
		this.datas = datas;
	}
}
