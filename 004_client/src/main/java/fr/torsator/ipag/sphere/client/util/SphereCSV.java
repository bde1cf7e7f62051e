package fr.torsator.ipag.sphere.client.util;

import fr.torsator.ipag.sphere.common.util.SphereJson;
import fr.torsator.ipag.sphere.common.util.SphereStringUtils;
import fr.torsator.ipag.sphere.object.SimpleBean;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

/**
 * Cette classe doit permettre de générer des fichiers CSV ou TSV.
 * 
 * TODO : 
 * 	- gérer les cas particuliers comme les groupes d'utilisateurs qui sont 
 *  des Sets ... booléen "compact" pour gérer les cas ?
 */
public class SphereCSV {
	
	/**
	 * Only a format equal to CSVFormat.EXCEL gets the "sep=" first line in writeCSV.
	 */
	CSVFormat format = CSVFormat.DEFAULT;
	
	/* Headers & values are handle via List, so all columns / ordre / etc 
	 * are preserved ;) */
	protected List<Map<String,Object>> values = new LinkedList<Map<String,Object>>();
	
	/**
	 * Built lazily from the first row's keys. getRecords emits each row in its own map's iteration
	 * order, not by header name, so rows must share the header's key order.
	 */
	protected List<String> header = new LinkedList<String>();

	/* Compact mode */
	private Boolean compact = true;
	
	/* Skip zero width columns (when in SphereCSV from JTable) */
	private Boolean skipZeroWidth = false;
	
	/**
	 * Basic constructor
	 */
	public SphereCSV() {
	}
	
	/**
	 * @param values must be a list of map, i.e a list of lines, where lines 
	 * are map with key "header" and associated values for each lines.
	 */
	public SphereCSV(List<Map<String,Object>> values) {
		setValues(values);
	}
	
	public SphereCSV(SphereJson json, String... path) {
		setValues(json, path);
	}
	
	public SphereCSV(SimpleBean sBean) {
		setValues(sBean);
	}
	
	public SphereCSV(JTable table, Boolean selectedOnly, String... columns) {
		setValues(table, selectedOnly, columns);
	}
	
	public void writeCSV(String path) {
		if(path == null || path.isEmpty()) {
			return;
		}
		writeCSV(new File(path));
	}

	/**
	 * Return CSV records as list of lines i.e. a list with values for each rows.
	 * 
	 * @return
	 */
	public List<List<Object>> getRecords() {
		// An empty list is returned when there are no values.
		List<List<Object>> records = new LinkedList<List<Object>>();
		if(values == null || values.isEmpty()) {
			return records;
		}
		for (Map<String, Object> valuesMap : values) {
			/* Keep references to insensible to types */
			List<Object> recordsLine = new LinkedList<Object>();
			// In compact mode a List becomes one comma-delimited string, and a Map becomes
			// "a:1,b:2"; an empty map becomes "".
			for(Object value : valuesMap.values()) {
				if(compact) {
					/* A list as arrayToCommaDelimited */
					if(value instanceof List) {
						value = SphereStringUtils.collectionToCommaDelimitedString((List<?>) value);
					
					/* A map as "key:value,key2:value2" */
					} else if(value instanceof Map) {
						StringBuilder stringBuilder = new StringBuilder();
						// Map keys are assumed to be Strings.
						for(Map.Entry<String, Object> entry : ((Map<String,Object>) value).entrySet()){
							stringBuilder.append(entry.getKey());
							stringBuilder.append(":");
							stringBuilder.append(entry.getValue());
							stringBuilder.append(",");
						}
						// Only the single trailing comma added by the loop is removed.
						value = stringBuilder.toString().replaceAll(",$", ""); // remove last comma
					}
				}
				recordsLine.add(value);
			}
			records.add(recordsLine);
		}
		return records;
	}
	
	public void writeCSV(File out) {
		if(out == null) {
			return;
		}
		
		// IO failures are printed, not thrown, so the caller gets no signal and the file may be
		// partly written.
		try (FileWriter writer = new FileWriter(out)) {
			/* Excel needs the separator declared on the first line */
			if(format.equals(CSVFormat.EXCEL)) {
				writer.write("sep=" + format.getDelimiter() + format.getRecordSeparator());
			}
			CSVPrinter printer = 
				format.withHeader(getHeaderArray()).print(writer);
			
			for(List<Object> record: getRecords()) {
				printer.printRecord(record);
			}
			printer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public String toString() {
		StringWriter out = new StringWriter();
		// Same output as writeCSV, but without the Excel "sep=" line.
		try(CSVPrinter printer = 
				format.withHeader(getHeaderArray()).print(out)) { 			
			for(List<Object> record: getRecords()) {
				printer.printRecord(record);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toString();
	}

	/**
	 * @return List
	 */
	public List<Map<String, Object>> getValues() {
		return values;
	}

	/**
	 * @param values must be a list of map, i.e a list of lines, where lines 
	 * are map with key "header" and associated values for each lines.
	 */
	public void setValues(List<Map<String, Object>> values) {
		this.values = values;
		// The header is cleared and rebuilt from the new rows, so call setHeader or header() after
		// setValues, not before.
		this.header = null;
		getHeader();
	}

	/**
	 * @param json
	 * @param path
	 */
	public void setValues(SphereJson json, String... path) {
		List<Map<String,Object>> values = new LinkedList<Map<String,Object>>();
		if(json == null || json.isEmpty()) {
			setValues(values);
			return;
		}
		else {
			/* root if path emtpy */
			if(path == null || path.length == 0) {
				// With no path, the first key of the JSON is used as the root.
				path = new String[] {json.getKeys().get(0).toString()};
			}
			Object jsonValues = json.getObject(path);
			if(jsonValues != null) {
				if(jsonValues instanceof List<?>) {
					// List elements are assumed to be maps; a value that is neither a List nor a
					// Map yields no rows.
					values = (List<Map<String, Object>>) jsonValues;
				}
				else if(jsonValues instanceof Map<?,?>) {
					values.add((Map<String, Object>) jsonValues);
				}
			}
			setValues(values);
		}
	}

	/**
	 * @param sBean
	 */
	public void setValues(SimpleBean sBean) {
		List<Map<String, Object>> values = new LinkedList<Map<String, Object>>();
		if(sBean == null) {
			setValues(values);
			return;
		}
		else if(!(sBean.getMapList() == null || sBean.getMapList().isEmpty())) {
			for(Map<String,String> map : sBean.getMapList()) {
				values.add(new LinkedHashMap<String, Object>(map));
			}
		}
		else if(!(sBean.getMap() == null || sBean.getMap().isEmpty())) {
			values.add(new LinkedHashMap<String, Object>(sBean.getMap()));
		}
		setValues(values);
	}

	/**
	 * @param table
	 * @param columns
	 */
	public void setValues(JTable table, Boolean selectedOnly, String... columns) {
		List<Map<String, Object>> values = new LinkedList<Map<String, Object>>();
		if(selectedOnly == null) {
			selectedOnly = false;
		}
		if(table == null) {
			setValues(values);
			return;
		}
		
		List<String> tableColumns = new LinkedList<String>();
		if(columns == null || columns.length == 0) {
			/* Whole represented in table	 */
			for(TableColumn column : 
					Collections.list(table.getColumnModel().getColumns())) {
				// The constructor reads skipZeroWidth immediately. To use skipZeroWidth(), call it
				// and then setValues(JTable...) again.
				if(skipZeroWidth && column.getWidth() == 0) {
					continue;
				}
				// The identifier is the row key and is looked up again through getColumn below.
				tableColumns.add(column.getIdentifier().toString());
			}
		}
		else {
			tableColumns = Arrays.asList(columns);
		}
		
		List<Integer> rowIndexes = new LinkedList<Integer>();
		if(selectedOnly) {
			for(int i : table.getSelectedRows()) {
				rowIndexes.add(i);
			}
		}
		else { //  All rows
			for(int i = 0; i < table.getRowCount(); i++) {
				rowIndexes.add(i);
			}
		}
		
		for(Integer rowIndex : rowIndexes) {
			Map<String, Object> lineValues = new LinkedHashMap<String, Object>();
			for(String column : tableColumns) {
				// Values are taken raw from the model, using each column's model index. getColumn
				// throws IllegalArgumentException if a name is not a column identifier.
				lineValues.put(column, table.getModel().getValueAt(
						table.convertRowIndexToModel(rowIndex), 
						table.getColumn(column).getModelIndex()));
			}
			values.add(lineValues);
		}
		setValues(values);
	}

	/**
	 * @return List<String>
	 */
	public List<String> getHeader() {
		// Rebuilt only when the header is empty and there are rows; an explicitly set non-empty
		// header is kept.
		if((header == null || header.isEmpty()) 
				&& (!(values == null || values.isEmpty()))) {
			header = new LinkedList<String>(values.get(0).keySet());
		}
		return header;
	}
	
	/**
	 * @return header
	 */
	public String[] getHeaderArray() {
		if(this.getHeader() == null) {
			// No header and no rows gives an empty array.
			return new String[0];
		}
		return header.toArray(new String[0]);
	}
	
	/**
	 * @param header
	 */
	public void setHeader(List<String> header) {
		this.header = header;
	}
	
	/**
	 * @param header
	 * @return
	 */
	public SphereCSV header(List<String> header) {
		setHeader(header);
		return this;
	}

	public Boolean getCompact() {
		return compact;
	}
	
	/**
	 * The no-argument setters and fluent methods always set the flag to true.
	 */
	public void setCompact() {
		this.compact = true;
	}

	/**
	 * @param compact
	 */
	public void setCompact(Boolean compact) {
		this.compact = compact;
	}
	
	public SphereCSV compact() {
		setCompact();
		return this;
	}
	
	/**
	 * @param compact
	 * @return
	 */
	public SphereCSV compact(Boolean compact) {
		setCompact(compact);
		return this;
	}
	
	public Boolean getSkipZeroWidth() {
		return skipZeroWidth;
	}
	
	public void setSkipZeroWidth() {
		this.skipZeroWidth = true;
	}

	/**
	 * @param skip
	 */
	public void setSkipZeroWidth(Boolean skip) {
		this.skipZeroWidth = skip;
	}
	
	public SphereCSV skipZeroWidth() {
		setSkipZeroWidth();
		return this;
	}
	
	/**
	 * @param skip
	 * @return
	 */
	public SphereCSV skipZeroWidth(Boolean skip) {
		setSkipZeroWidth(skip);
		return this;
	}
	
	public CSVFormat getFormat() {
		return format;
	}

	public void setFormat(CSVFormat format) {
		this.format = format;
	}
	
	/**
	 * @param format
	 * @return
	 */
	public SphereCSV format(CSVFormat format) {
		setFormat(format);
		return this;
	}
	
	public SphereCSV tsv() {
		setFormat(CSVFormat.MONGODB_TSV);
		return this;
	}

	public SphereCSV csv() {
		setFormat(CSVFormat.DEFAULT);
		return this;
	}

	public SphereCSV excel() {
		setFormat(CSVFormat.EXCEL);
		return this;
	}
}
