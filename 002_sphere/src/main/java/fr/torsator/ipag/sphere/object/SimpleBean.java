/*
 * Carries a string list, a list of key/value rows, a single key/value row and a JSON payload,
 * bound to XML through JAXB annotations. Maps are flattened into Row objects of RowValue pairs on
 * the way in and rebuilt as LinkedHashMaps on the way out, so key order survives the round trip.
 * The Object variants of the setters store each value's toString. The single row also serves as a
 * small ordered dictionary through getEntry, setEntry and removeEntry, which scan it by key. The
 * JSON state is created lazily by getJson or json() and replaced as a whole by setJson.
 */
package fr.torsator.ipag.sphere.object;

import fr.torsator.ipag.sphere.common.util.SphereJson;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "bean")
public class SimpleBean {

    /**
     * One key/value pair written as two XML attributes; JAXB uses the no-arg constructor when
     * unmarshalling.
     */
    public static class RowValue {
        private String key, value;

        public RowValue() {
        }

        public RowValue(String key, String value) {
            setKey(key);
            setValue(value);
        }

        @XmlAttribute
        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        @XmlAttribute
        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
    /**
     * Ordered pairs standing for one map; values stays null until set, which is why the readers
     * below check it for null.
     */
    public static class Row {
        private List<RowValue> values;

        public Row() {
        }

        public Row(List<RowValue> values) {
            setValues(values);
        }

        public List<RowValue> getValues() {
            return values;
        }

        public void setValues(List<RowValue> values) {
            this.values = values;
        }
    }

    private List<String> list;
    private List<Row> rows;
    private String string;
    private SphereJson json;
    private Row row;

    /**
     * Replaces rows with one Row per input map, copying entries in the map's iteration order; a
     * null argument leaves the existing rows untouched rather than clearing them.
     */
    public void setMapList(List<Map<String, String>> rows) {
        if (rows == null) return;
        this.rows = new LinkedList<>();
        for (Map<String, String> map : rows) {
            Row row = new Row();
            row.setValues(new LinkedList<>());
            for (Map.Entry<String, String> entry : map.entrySet()) {
                row.getValues().add(new RowValue(entry.getKey(), entry.getValue()));
            }
            this.rows.add(row);
        }
    }

    /**
     * Same flattening as setMapList, but each value is stored as its toString; null values are
     * kept as pairs with a null value instead of being dropped.
     */
    public void setMapListObject(List<Map<String,Object>> rows) {
        if (rows == null) return;
        this.rows = new LinkedList<>();
        for (Map<String, Object> map : rows) {
            Row row = new Row();
            row.setValues(new LinkedList<>());
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                if (entry.getValue()==null) {
                    row.getValues().add(new RowValue(entry.getKey(), null));
                } else {
                    row.getValues().add(new RowValue(entry.getKey(), entry.getValue().toString()));
                }
            }
            this.rows.add(row);
        }
    }

    /**
     * Returns null when rows was never set. A duplicate key within one row keeps its last value,
     * e.g. pairs (a,1),(a,2) give {a=2}.
     */
    public List<HashMap<String, String>> getMapList() {
        List<HashMap<String, String>> ret = new LinkedList<>();
        if (rows == null) return null;
        for (Row row : rows) {
            HashMap<String, String> map = new LinkedHashMap<>();
            if (row.getValues()!=null) {
                for (RowValue value : row.getValues()) {
                    map.put(value.getKey(), value.getValue());
                }
            }
            ret.add(map);
        }
        return ret;
    }

    @XmlElementWrapper(name = "list")
    @XmlElement(name = "value")
    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    /**
     * Arrays.asList wraps the caller's array, so the stored list is fixed-size and writes through
     * to that array.
     */
    public void setList(String... list) {
        this.list = Arrays.asList(list);
    }

    /**
     * Builds a new LinkedList of each element's toString; a null element throws
     * NullPointerException.
     */
    public void setListObject(List<Object> list) {
        this.list = new LinkedList<>();
        for (Object o : list) {
            this.list.add(o.toString());
        }
    }
    /**
     * A single List argument is unwrapped, so setListObject(someList) stores its elements rather
     * than the list's own toString; e.g. ([a,b]) and (a,b) both store [a,b].
     */
    public void setListObject(Object... list) {
        if (list!=null && list.length==1 && list[0] instanceof List) {
            setListObject((List)list[0]);
        } else {
            setListObject(Arrays.asList(list));
        }
    }

    @XmlElementWrapper(name = "listmap")
    @XmlElement(name = "map")
    public List<Row> getRows() {
        return rows;
    }

    public void setRows(List<Row> rows) {
        this.rows = rows;
    }

    @XmlElement
    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }

    /**
     * Written as element maprows; this is the row behind getMap and the entry methods.
     */
    @XmlElement(name = "maprows")
    public Row getRow() {
        return row;
    }

    public void setRow(Row row) {
        this.row = row;
    }

    /**
     * Replaces the single row with the map's entries in iteration order; null leaves the current
     * row in place.
     */
    public void setMap(Map<String, String> map) {
        if (map == null) return;
        row = new Row();
        row.setValues(new LinkedList<>());

        for (Map.Entry<String, String> entry : map.entrySet()) {
            row.getValues().add(new RowValue(entry.getKey(), entry.getValue()));
        }
    }

    public void setMapObject(Map<String,Object> map) {
        if (map == null) return;
        row = new Row();
        row.setValues(new LinkedList<>());

        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (entry.getValue()!=null) row.getValues().add(new RowValue(entry.getKey(), entry.getValue().toString()));
            else row.getValues().add(new RowValue(entry.getKey(), null));
        }
    }

    /**
     * Returns null when no row exists, otherwise a new LinkedHashMap copy, so changing the result
     * does not change the row.
     */
    public Map<String, String> getMap() {
        if (row == null) return null;

        HashMap<String, String> map = new LinkedHashMap<>();
        if (row.getValues() != null) {
            for (RowValue value : row.getValues()) {
                map.put(value.getKey(), value.getValue());
            }
        }
        return map;
    }

    public String getEntry(String key) {
        return this.getEntry(key,null);
    }

    /**
     * Returns the first pair whose key matches; a stored null value comes back as null, because
     * only an absent key yields defaultValue.
     */
    public String getEntry(String key, String defaultValue) {
        if (row == null || row.getValues()==null) return defaultValue;
        for (RowValue value : row.getValues()) {
            if (value.getKey().equals(key)) return value.getValue();
        }

        return defaultValue;
    }

    /**
     * Converts the match through clazz's one-String constructor, e.g. Integer.class with "42"
     * gives 42. If that constructor is missing or throws, the raw string is returned cast to T.
     */
    public <T> T getEntry(String key, T defaultValue, Class clazz) {
        if (row == null || row.getValues()==null) return defaultValue;
        for (RowValue value : row.getValues()) {
            if (value.getKey().equals(key)) {
                try {
                    Constructor<T> constructor = clazz.getConstructor(String.class);
                    return constructor.newInstance(value.getValue());
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException e) {
                    return (T)value.getValue();
                }
            }
        }
        return defaultValue;
    }

    /**
     * Updates the first pair with this key in place, keeping its position, or appends a new pair;
     * the row is created on first use.
     */
    public void setEntry(String key, String value) {
        if (row == null) {
            row = new Row();
            row.setValues(new LinkedList<>());
        }
        for (int i=0;i<row.getValues().size();i++) {
            if (row.getValues().get(i).getKey().equals(key)) {
                row.getValues().get(i).setValue(value);
                return;
            }
        }
        row.getValues().add(new RowValue(key, value));
    }

    /**
     * Same lookup as the String overload; value is stored as its toString, or null when value is
     * null.
     */
    public void setEntry(String key, Object value) {
        if (row == null) {
            row = new Row();
            row.setValues(new LinkedList<>());
        }
        String stringValue;
        if (value==null) stringValue = null;
        else stringValue = value.toString();
        for (int i=0;i<row.getValues().size();i++) {
            if (row.getValues().get(i).getKey().equals(key)) {
                row.getValues().get(i).setValue(stringValue);
                return;
            }
        }
        row.getValues().add(new RowValue(key, stringValue));
    }

    /**
     * Removes only the first pair with the key; later duplicates remain.
     */
    public void removeEntry(String key) {
        if (row == null || row.getValues()==null || row.getValues().isEmpty()) return;
        RowValue toDelete = null;
        for (RowValue rowValue : row.getValues()) {
            if (rowValue.getKey().equals(key)) {
                toDelete = rowValue;
                break;
            }
        }
        if (toDelete!=null) row.getValues().remove(toDelete);
    }

    /**
     * Lazily creates an empty SphereJson so the result is never null; json() then returns that
     * same instance.
     */
    public String getJson() {
        if (json == null) json = new SphereJson();
        return json.toString();
    }

    /**
     * Parses into a new SphereJson, discarding the earlier object and any changes made through
     * json().
     */
    public void setJson(String json) {
        this.json = new SphereJson(json);
    }

    /**
     * Returns the live object, so edits made on it show up in getJson.
     */
    public SphereJson json() {
        if (json == null) json = new SphereJson();
        return json;
    }
}
