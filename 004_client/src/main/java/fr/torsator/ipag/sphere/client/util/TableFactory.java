/*
 * Builds a Swing JTable through chained configuration calls, then fills it from string maps and
 * reads rows back by column key. Columns, listeners, selection and header settings are only stored
 * until createTable runs; createTable builds the table once and caches it in the table field, so
 * later configuration reaches the table only after purgeTable drops the cache. Each column's title
 * is both the model column identifier and the lookup key for widths, renderers and sorting, while
 * its key names the map entry used by setData and getRow. initScrollTable wraps the cached table
 * and sizes the scroll pane from the configured line limits.
 */
package fr.torsator.ipag.sphere.client.util;

import fr.torsator.ipag.sphere.common.util.SphereStringUtils;

import java.awt.Dimension;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EventListener;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class TableFactory
{
	/**
	 * Chooses the sort comparator for a column; STRING and any type without a case below keep the
	 * sorter's default comparison.
	 */
	public enum ColumnType { STRING, INTEGER, SMART, FILENAME, FILESIZE, FLOAT, DOUBLE, LONG, ID }

	/**
	 * One column definition; a null width field means that width is left to the JTable default.
	 */
	public class Column
	{
		String title;
		String key;
		TableCellRenderer cellRenderer = null;
		Integer minWidth = null;
		Integer maxWidth = null;
		Integer width = null;
		Integer preferredWidth = null;
		ColumnType type = ColumnType.STRING;
	}

	/**
	 * Insertion order fixes the model column order, so a column's model index equals its position
	 * here.
	 */
	private List<Column> columns = new LinkedList<Column>();

	/**
	 * Cached result of createTable; null means the next createTable, setData or initScrollTable
	 * builds a new table.
	 */
	private JTable table = null;
	private boolean editable = false;
	private List<EventListener> listeners = new LinkedList<EventListener>();
	private Integer tableMinLines = 0;
	private Integer tableMaxLines = 10;
	/**
	 * Set by column when any column asks for the textarea renderer, and never reset; it adds 4
	 * pixels per visible line in initScrollTable.
	 */
	private Boolean hasTextAreaRenderer = false;
	private Boolean rowSelectionAllowed = false;
	private Integer selectionMode = ListSelectionModel.SINGLE_SELECTION;
	private Boolean showHeaders = true;

	public static final String ALIGN_TOP = "top";
	public static final String ALIGN_MIDDLE = "middle";
	public static final String ALIGN_BOTTOM = "bottom";
	public static final String ALIGN_LEFT = "left";
	public static final String ALIGN_CENTER = "center";
	public static final String ALIGN_RIGHT = "right";

	/**
	 * Renderer names meant for the cellRendererParams of column; this class itself only checks for
	 * the textarea value.
	 */
	public static final String AUTO_TOOLTIP = "auto_tooltip";
	public static final String RENDERER_TEXTAREA = "textarea";
	public static final String RENDERER_HR_NUMBER = "hr number";
	public static final String RENDERER_SPACED_NUMBER = "spaced number";
	public static final String RENDERER_SPHERE_ICON = "sphere icon";
	public static final String RENDERER_ID = "id";
	public static final String RENDERER_BASE64_ICON = "base64 icon";
	public static final String RENDERER_DATE = "date";
	public static final String RENDERER_DATETIME = "datetime";
	public static final String RENDERER_DATETIME_MN = "datetimemn";
	public static final String RENDERER_TIME = "time";
	public static final String RENDERER_PROGRESS = "progress";
	public static final String RENDERER_PROGRESS_BAR = "progress_bar";
	public static final String RENDERER_PROGRESS_ICON = "progress_icon";
	public static final String RENDERER_PERFORMANCE = "performance";
	public static final String RENDERER_CAMEL_CASE = "camel_case";

	public JTable createTable()
	{
		// Once built, the same table is returned and the settings below are not reapplied; only
		// editable is read live, because isCellEditable checks the field on every call.
		if (table != null)
		{
			return table;
		}

		table = new JTable();

		// The sorter set at the end of this method replaces the one created automatically here.
		table.setAutoCreateRowSorter(true);
		table.setRowSelectionAllowed(rowSelectionAllowed);
		table.setAlignmentY(JComponent.TOP_ALIGNMENT);
		table.setSelectionMode(selectionMode);

		// Cell editability follows the editable flag
		table.setModel(new DefaultTableModel()
		{
			@Override
			public boolean isCellEditable(int iRowIndex, int iColumnIndex)
			{
				return editable;
			}
		});

		// Add listeners
		if (listeners != null && listeners.size() > 0)
		{
			// Each listener is attached under the first interface it matches in this order, so one
			// implementing both MouseListener and MouseMotionListener gets only mouse events; a
			// listener matching none is ignored.
			for (EventListener listener : listeners)
			{
				if (listener instanceof MouseListener)
				{
					table.addMouseListener((MouseListener) listener);
				} else if (listener instanceof MouseMotionListener)
				{
					table.addMouseMotionListener((MouseMotionListener) listener);
				} else if (listener instanceof MouseWheelListener)
				{
					table.addMouseWheelListener((MouseWheelListener) listener);
				} else if (listener instanceof ListSelectionListener)
				{
					table.getSelectionModel().addListSelectionListener((ListSelectionListener) listener);
				}
			}
		}

		DefaultTableModel model = (DefaultTableModel) table.getModel();

		// With duplicate titles, every getColumn(title) lookup below resolves to the first
		// matching column.
		model.setColumnIdentifiers(getColumnIdentifiers());

		if (!showHeaders)
		{
			table.setTableHeader(null);
		}

		// apply widths and cellRenderer
		for (Column col : columns)
		{
			if (col.minWidth != null)
			{
				table.getColumn(col.title).setMinWidth(col.minWidth);
			}
			if (col.maxWidth != null)
			{
				table.getColumn(col.title).setMaxWidth(col.maxWidth);
			}

			if (col.width != null)
			{
				table.getColumn(col.title).setWidth(col.width);
			}

			if (col.preferredWidth != null)
			{
				table.getColumn(col.title).setPreferredWidth(col.preferredWidth);
			}

			// A null renderer is also applied, which leaves the table's default renderer in place.
			table.getColumn(col.title).setCellRenderer(col.cellRenderer);
		}

		// sorting comparators
		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(model);

		// The comparators take cells as strings, which is what setData stores; in every numeric
		// comparator an empty or null cell sorts after any non-empty one, so for "" against "7"
		// the result is 1.
		for (Column col : columns)
		{
			if (col.type == null)
				col.type = ColumnType.STRING;

			switch (col.type)
			{
				case INTEGER:
					sorter.setComparator(model.findColumn(col.title), (Comparator<String>) (o1, o2) -> {
						if ((o1 == null || o1.equals("")) && (o2 == null || o2.equals("")))
						{
							return 0;
						} else if ((o1 == null || o1.equals("")) && o2 != null)
						{
							return 1;
						} else if (o1 != null && (o2 == null || o2.equals("")))
						{
							return -1;
						} else if (o1 == null && o2 == null)
						{
							return 0;
						}

						// Text from the last colon onward is dropped, then the first run of digits
						// is parsed: "12:ab" gives "12", and "v42b7" parses as 42. A value with no
						// digits reaches parseInt unchanged and throws NumberFormatException.
						if (o1.contains(":"))
							o1 = o1.replaceAll(":[^:]*$", "");
						if (o2.contains(":"))
							o2 = o2.replaceAll(":[^:]*$", "");

						Integer n1 = Integer.parseInt(o1.replaceAll("^[^\\d]*(\\d+).*$", "$1"));
						Integer n2 = Integer.parseInt(o2.replaceAll("^[^\\d]*(\\d+).*$", "$1"));

						return n1.compareTo(n2);
					});
					break;

				// Same parsing and ordering as INTEGER.
				case ID:
					sorter.setComparator(model.findColumn(col.title), (Comparator<String>) (o1, o2) -> {
						if ((o1 == null || o1.equals("")) && (o2 == null || o2.equals("")))
						{
							return 0;
						} else if ((o1 == null || o1.equals("")) && o2 != null)
						{
							return 1;
						} else if (o1 != null && (o2 == null || o2.equals("")))
						{
							return -1;
						} else if (o1 == null && o2 == null)
						{
							return 0;
						}

						if (o1.contains(":"))
							o1 = o1.replaceAll(":[^:]*$", "");
						if (o2.contains(":"))
							o2 = o2.replaceAll(":[^:]*$", "");

						Integer n1 = Integer.parseInt(o1.replaceAll("^[^\\d]*(\\d+).*$", "$1"));
						Integer n2 = Integer.parseInt(o2.replaceAll("^[^\\d]*(\\d+).*$", "$1"));

						return n1.compareTo(n2);
					});
					break;

				// Same steps as INTEGER but parsed as long, so digit runs beyond the int range
				// still compare.
				case LONG:
					sorter.setComparator(model.findColumn(col.title), (Comparator<String>) (o1, o2) -> {
						if ((o1 == null || o1.equals("")) && (o2 == null || o2.equals("")))
						{
							return 0;
						} else if ((o1 == null || o1.equals("")) && o2 != null)
						{
							return 1;
						} else if (o1 != null && (o2 == null || o2.equals("")))
						{
							return -1;
						} else if (o1 == null && o2 == null)
						{
							return 0;
						}

						if (o1.contains(":"))
							o1 = o1.replaceAll(":[^:]*$", "");
						if (o2.contains(":"))
							o2 = o2.replaceAll(":[^:]*$", "");

						// Like the integer pattern, only the first run of digits is captured.
						Long n1 = Long.parseLong(o1.replaceAll("^[^\\d]*(\\d+).*$", "$1"));
						Long n2 = Long.parseLong(o2.replaceAll("^[^\\d]*(\\d+).*$", "$1"));

						return n1.compareTo(n2);
					});
					break;

				// Both labels are converted with SphereUtils.humanReadableLabelToFileSize and the
				// converted values compared; no colon stripping is done here.
				case FILESIZE:
					sorter.setComparator(model.findColumn(col.title), (Comparator<String>) (o1, o2) -> {
						if ((o1 == null || o1.equals("")) && (o2 == null || o2.equals("")))
						{
							return 0;
						} else if ((o1 == null || o1.equals("")) && o2 != null)
						{
							return 1;
						} else if (o1 != null && (o2 == null || o2.equals("")))
						{
							return -1;
						} else if (o1 == null && o2 == null)
						{
							return 0;
						}

						return
								SphereUtils.humanReadableLabelToFileSize(o1).compareTo(SphereUtils.humanReadableLabelToFileSize(o2));
					});
					break;

				// Both types share the compareFilename ordering from FilenameComparator.
				case FILENAME:
				case SMART:
					sorter.setComparator(model.findColumn(col.title), new FilenameComparator<String>()
					{
						@Override
						public int compare(String o1, String o2)
						{
							return compareFilename(o1, o2);
						}
					});
					break;

				case DOUBLE:
					sorter.setComparator(model.findColumn(col.title), (Comparator<String>) (o1, o2) -> {
						if ((o1 == null || o1.equals("")) && (o2 == null || o2.equals("")))
						{
							return 0;
						} else if ((o1 == null || o1.equals("")) && o2 != null)
						{
							return 1;
						} else if (o1 != null && (o2 == null || o2.equals("")))
						{
							return -1;
						} else if (o1 == null && o2 == null)
						{
							return 0;
						}

						if (o1.contains(":"))
							o1 = o1.replaceAll(":[^:]*$", "");
						if (o2.contains(":"))
							o2 = o2.replaceAll(":[^:]*$", "");

						// The captured run may include dots, so "v1.5x" parses as 1.5, while
						// "1.2.3" is captured whole and parseDouble throws NumberFormatException.
						Double n1 = Double.parseDouble(o1.replaceAll("^[^\\d]*([\\d.]+).*$", "$1"));
						Double n2 = Double.parseDouble(o2.replaceAll("^[^\\d]*([\\d.]+).*$", "$1"));

						return n1.compareTo(n2);
					});
					break;

				// Same extraction as DOUBLE, parsed at float precision.
				case FLOAT:
					sorter.setComparator(model.findColumn(col.title), (Comparator<String>) (o1, o2) -> {
						if ((o1 == null || o1.equals("")) && (o2 == null || o2.equals("")))
						{
							return 0;
						} else if ((o1 == null || o1.equals("")) && o2 != null)
						{
							return 1;
						} else if (o1 != null && (o2 == null || o2.equals("")))
						{
							return -1;
						} else if (o1 == null && o2 == null)
						{
							return 0;
						}

						if (o1.contains(":"))
							o1 = o1.replaceAll(":[^:]*$", "");
						if (o2.contains(":"))
							o2 = o2.replaceAll(":[^:]*$", "");

						Float n1 = Float.parseFloat(o1.replaceAll("^[^\\d]*([\\d.]+).*$", "$1"));
						Float n2 = Float.parseFloat(o2.replaceAll("^[^\\d]*([\\d.]+).*$", "$1"));

						return n1.compareTo(n2);
					});
					break;

				default:
					break;
			}
		}

		table.setRowSorter(sorter);

		return table;
	}

	public JScrollPane createScrollTable()
	{
		JScrollPane scroll = new JScrollPane();
		initScrollTable(scroll);

		return scroll;
	}

	public TableFactory initScrollTable(JScrollPane scroll)
	{
		table = createTable();

		DefaultTableModel model = (DefaultTableModel) table.getModel();

		// Padding rows have null in every cell, so they sort after filled rows under the numeric
		// comparators.
		if (tableMinLines > model.getRowCount())
		{
			model.setRowCount(tableMinLines);
		}

		// 22 pixels plus one row height per visible line, clamped between the min and max lines:
		// with row height 16, limits 0 and 10, and 25 rows, 22 + 16 * 10 = 182, or 222 with a
		// textarea column. The sizes use the row count at this call, so filling data later does
		// not resize the pane.
		int tHeight =
				22 + ((table.getRowHeight() +
						(hasTextAreaRenderer ? 4 : 0)) *
						Math.min(tableMaxLines, Math.max(tableMinLines, model.getRowCount())));

		scroll.setBorder(null);
		// The minimum height ignores the textarea padding used in tHeight.
		scroll.setMinimumSize(new Dimension(0, 22 + table.getRowHeight() * tableMinLines));
		scroll.setMaximumSize(new Dimension(Integer.MAX_VALUE, tHeight));
		scroll.setPreferredSize(new Dimension(0, tHeight));
		scroll.setViewportView(table);
		scroll.setAlignmentY(JComponent.TOP_ALIGNMENT);

		return this;
	}

	/**
	 * A null list leaves the table as it is; otherwise every existing row is removed before the
	 * new rows are appended.
	 */
	public TableFactory setData(List<HashMap<String, String>> data)
	{
		if (data == null)
			return this;

		// Convert data to table data
		table = createTable();
		DefaultTableModel model = (DefaultTableModel) table.getModel();

		model.setRowCount(0);
		for (HashMap<String, String> map : data)
		{
			// Get data
			model.setRowCount(model.getRowCount() + 1);
			// A column whose key is missing or null in the map leaves that cell null; map entries
			// matching no column key are ignored.
			for (Column col : columns)
			{
				if (map.get(col.key) != null)
				{
					model.setValueAt(map.get(col.key), model.getRowCount() - 1,
							table.getColumn(col.title).getModelIndex());
				}
			}
		}

		return this;
	}

	/**
	 * Builds a new JTable instead of refilling the cached one, so configuration changes made since
	 * take effect; a scroll pane built earlier still shows the old table until initScrollTable is
	 * called with it again.
	 */
	public TableFactory updateData(List<HashMap<String, String>> data)
	{
		purgeTable();

		return setData(data);
	}

	public TableFactory column(String title, String key, String widths)
	{
		return column(title, key, widths, null, new String[] {});
	}

	public TableFactory column(String title, String key, String widths, ColumnType type)
	{
		return column(title, key, widths, type, new String[] {});
	}

	public TableFactory column(String title, String key, String widths, String... cellRendererParams)
	{
		return column(title, key, widths, null, cellRendererParams);
	}

	/**
	 * Widths format: a single value such as "120" or "=120" fixes min, max and preferred width at
	 * 120; a comma list sets each by prefix, so "-50,+200,100" gives min 50, max 200, preferred
	 * 100 and "=80" inside a list sets width. Text that SphereStringUtils.hasText rejects sets no
	 * width, and a non-numeric part throws NumberFormatException.
	 */
	public TableFactory column(String title, String key, String widths, ColumnType type, String... cellRendererParams)
	{
		Column col = new Column();
		col.title = title;
		col.key = key;
		// A null type is turned into STRING when createTable runs.
		col.type = type;

		// process the width arguments
		if (SphereStringUtils.hasText(widths) == false)
		{
		} else if (widths.contains(",") == false)
		{
			Integer width;
			if (widths.indexOf("=") == 0)
			{
				width = Integer.valueOf(widths.substring(1));
			} else
			{
				width = Integer.valueOf(widths);
			}
			col.minWidth = width;
			col.maxWidth = width;
			col.preferredWidth = width;
		} else
		{
			for (String width : widths.split(","))
			{
				if (width.indexOf("-") == 0)
				{
					col.minWidth = Integer.valueOf(width.substring(1));
				} else if (width.indexOf("+") == 0)
				{
					col.maxWidth = Integer.valueOf(width.substring(1));
				} else if (width.indexOf("=") == 0)
				{
					col.width = Integer.valueOf(width.substring(1));
				} else
				{
					col.preferredWidth = Integer.valueOf(width);
				}
			}
		}

		// create renderer
		if (cellRendererParams != null && cellRendererParams.length > 0)
		{
			if (Arrays.asList(cellRendererParams).contains("textarea"))
			{
				hasTextAreaRenderer = true;
			}

			col.cellRenderer = TableCellRendererFactory.create(cellRendererParams);
		}

		columns.add(col);

		return this;
	}

	/**
	 * Listeners are only attached inside createTable, so ones added after the table exists reach
	 * it only after purgeTable and a rebuild.
	 */
	public TableFactory addMouseListener(MouseListener l)
	{
		listeners.add(l);
		return this;
	}

	public TableFactory addMouseWheelListener(MouseWheelListener l)
	{
		listeners.add(l);
		return this;
	}

	public TableFactory addMouseMotionListener(MouseMotionListener l)
	{
		listeners.add(l);
		return this;
	}

	/**
	 * Only listeners that are also mouse, mouse-motion, mouse-wheel or list-selection listeners
	 * are ever attached.
	 */
	public TableFactory addEventListener(EventListener l)
	{
		listeners.add(l);
		return this;
	}

	/**
	 * A null argument keeps the current limit, which is 0 and 10 by default.
	 */
	public TableFactory tableDisplayLines(Integer min, Integer max)
	{
		if (min != null)
			tableMinLines = min;
		if (max != null)
			tableMaxLines = max;

		return this;
	}

	// data

	protected String[] getColumnIdentifiers()
	{
		List<String> columnIdentifiers = new LinkedList<String>();
		for (Column col : columns)
		{
			columnIdentifiers.add(col.title);
		}

		return columnIdentifiers.toArray(new String[columnIdentifiers.size()]);
	}

	public TableFactory setEditable(boolean editable)
	{
		this.editable = editable;
		return this;
	}

	/**
	 * Null is treated as false.
	 */
	public TableFactory setRowSelectionAllowed(Boolean rowSelectionAllowed)
	{
		if (rowSelectionAllowed == null)
			rowSelectionAllowed = false;
		this.rowSelectionAllowed = rowSelectionAllowed;
		return this;
	}

	/**
	 * Null becomes 0, the value of ListSelectionModel.SINGLE_SELECTION; this also enables row
	 * selection, which a later setRowSelectionAllowed(false) turns off again.
	 */
	public TableFactory setSelectionMode(Integer selectionMode)
	{
		if (selectionMode == null)
			selectionMode = 0;
		setRowSelectionAllowed(true);
		this.selectionMode = selectionMode;
		return this;
	}

	public TableFactory setMultipleSelectionMode()
	{
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		return this;
	}

	public Boolean getShowHeaders()
	{
		return showHeaders;
	}

	public TableFactory setShowHeaders(Boolean showHeaders)
	{
		this.showHeaders = showHeaders;
		return this;
	}

	public TableFactory hideHeader()
	{
		setShowHeaders(false);
		return this;
	}

	// data purging

	public TableFactory purgeTable()
	{
		// Columns, listeners and settings stay, so the next build attaches them all again to a new
		// table.
		table = null;
		return this;
	}

	// Data getters

	public Map<String, Object> getRow(Integer rowIndex)
	{
		// Returns an empty map when no table has been built.
		Map<String, Object> row = new LinkedHashMap<String, Object>();

		if (table == null)
			return row;

		for (Column column : columns)
		{
			// The column found by title is mapped from its model index to its view index, so
			// columns dragged to a new position still yield the right key.
			row.put(column.key, table.getValueAt(rowIndex,
					table.convertColumnIndexToView(table.getColumn(column.title).getModelIndex())));
		}

		return row;
	}

	/**
	 * Returns null when no column uses this key; if several columns share a key, the value from
	 * the last of them wins.
	 */
	public Object getValue(Integer rowIndex, String key)
	{
		return getRow(rowIndex).get(key);
	}

	// getters

	public JTable getTable()
	{
		return table;
	}

	/**
	 * The given table becomes the cache that createTable returns as it is, and setData and
	 * initScrollTable then require its model to be a DefaultTableModel.
	 */
	protected void setTable(JTable table)
	{
		this.table = table;
	}

	/**
	 * Returns the live list, so changes to it affect every later table build.
	 */
	public List<Column> getColumns()
	{
		return columns;
	}
}
