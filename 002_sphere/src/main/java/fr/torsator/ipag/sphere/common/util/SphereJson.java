/*
 * Holds a JSON object as a mutable tree of maps and lists, and reads or writes values in it by a
 * path of steps, where a String step descends into a map and an Integer step into a list. The
 * constructors fill the tree by parsing text, a stream or a file, or adopt a caller's map, and
 * keep the parsed text. get walks a path read-only. update and remove walk it again and write each
 * container back from the leaf up to the root, with update creating missing ones; removePath and
 * the list, set and merge helpers are built on them. cast and the typed getters convert leaf
 * values leniently, and write, toString and getJson serialize the tree.
 */
package fr.torsator.ipag.sphere.common.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.math.BigInteger;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.SerializationUtils;
import org.kopitubruk.util.json.IndentPadding;
import org.kopitubruk.util.json.JSONConfig;
import org.kopitubruk.util.json.JSONParser;
import org.kopitubruk.util.json.JSONParserException;
import org.kopitubruk.util.json.JSONUtil;

public class SphereJson {
    /**
     * Root of the tree and start of every path. The Map constructor and setJsonMap assign the
     * caller's map itself, so later edits land in that map.
     */
    protected Map<String, Object> jsonMap = new LinkedHashMap<>();

    /**
     * Text the tree was parsed from; null when the tree came from a map or from null input, or
     * when reading a stream or file failed.
     */
    protected String raw;

    /**
     * Parses "{}", so jsonMap starts as an empty map and raw as "{}".
     */
    public SphereJson() {
        this("{}");
    }

    /**
     * The (Object) cast sends each typed overload to the Object constructor instead of back to
     * itself.
     */
    public SphereJson(String json) {
        this((Object) json);
    }

    public SphereJson(File json) {
        this((Object) json);
    }

    public SphereJson(InputStream json) {
        this((Object) json);
    }

    public SphereJson(Map json) {
        this((Object) json);
    }

    /**
     * A null flag counts as false there, so parse errors are thrown.
     */
    public SphereJson(Object json) {
        this(json, null);
    }

    /**
     * Dispatches on the runtime type of json. Null returns at once, keeping the empty default map
     * and a null raw; a type not listed below also leaves the empty map.
     */
    public SphereJson(Object json, Boolean ignoreErrors) {
        if (json == null) {
            return;
        }
        if (ignoreErrors == null) ignoreErrors = false;

        try {
            if (json instanceof String) {
                // An empty string is parsed as "{}" and also stored as raw.
                if (((String) json).isEmpty()) json = "{}";
                // If the parsed value is not a Map, this cast throws ClassCastException, which the
                // handler below does not catch.
                jsonMap = (Map<String, Object>) JSONParser.parseJSON((String) json);
                raw = (String) json;

            } else if (json instanceof Map) {
                jsonMap = (Map<String, Object>) json;

            } else if (json instanceof InputStream) {
                // readLine drops line terminators, so the joined text and raw lack the stream's
                // newlines. Closing the reader closes the stream; an IOException is printed and
                // leaves the empty map.
                try (BufferedReader br = new BufferedReader(new InputStreamReader((InputStream) json))) {
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    jsonMap = (Map<String, Object>) JSONParser.parseJSON(sb.toString());
                    raw = sb.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else if (json instanceof File) {
                // The file is read twice: parsed through a FileReader, then loaded whole by
                // Files.readString for raw; an IOException is printed and swallowed.
                try (FileReader fileReader = new FileReader((File) json)) {
                    jsonMap = (Map<String, Object>) JSONParser.parseJSON(fileReader);
                    raw = Files.readString(((File) json).toPath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONParserException e) {
            // With ignoreErrors the failure becomes data: the tree holds only an "error" entry
            // with the exception class and message, and raw keeps the bad string when the input
            // was a string.
            if (ignoreErrors) {
                e.printStackTrace();
                // Map.of gives an unmodifiable map; copying it into a LinkedHashMap keeps the tree
                // writable for later update calls.
                jsonMap = new LinkedHashMap<>(Map.of("error", e.getClass().getName() + ": " + e.getMessage()));
                raw = json instanceof String ? (String) json : raw;
            } else {
                // Without ignoreErrors the JSONParserException reaches the caller unchanged.
                throw e;
            }
        }
    }

    /**
     * Overwrites the file with the tree as JSON, with property name validation off so any key
     * string is written. Returns false for a null target or an IOException, and true otherwise.
     */
    public Boolean write(File to) {
        if (to == null) return false;
        try (FileWriter writer = new FileWriter(to)) {
            JSONConfig config = new JSONConfig();
            config.setValidatePropertyNames(false);
            JSONUtil.toJSON(jsonMap, config, writer);

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public Boolean write(Writer to) {
        if (to == null) return false;
        // Try-with-resources closes the caller's writer after the write, so it cannot be written
        // to again.
        try (to) {
            JSONConfig config = new JSONConfig();
            config.setValidatePropertyNames(false);
            JSONUtil.toJSON(jsonMap, config, to);

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Serializes with the same settings as write, without the indentation and date formatting that
     * getJson adds.
     */
    @Override
    public String toString() {
        JSONConfig config = new JSONConfig();
        config.setValidatePropertyNames(false);
        return JSONUtil.toJSON(jsonMap, config);
    }

    /**
     * Follows path from the root and returns the root itself for a null or empty path. A step
     * whose type does not match the current node is skipped, and the walk goes on from the same
     * node: get("a", 0) on {"a":{"0":1}} returns {"0":1}, because 0 is an Integer and the node is
     * a map.
     */
    public <T> T get(Object... path) {
        if (path == null || path.length == 0) {
            return (T) jsonMap;
        }
        Object j = jsonMap;
        for (Object p : path) {
            if (p instanceof String && j instanceof Map) {
                j = ((Map<String, Object>) j).get((String) p);
                // A missing key and a stored null both end the walk with null.
                if (j == null) {
                    return null;
                }
            } else if (p instanceof Integer && j instanceof List) {
                try {
                    // Out-of-range and negative indexes yield null through the caught exception.
                    j = ((List<Object>) j).get((Integer) p);
                } catch (IndexOutOfBoundsException e) {
                    return null;
                }
            }
        }
        if (j == null) return null;
        return (T) j;
    }

    /**
     * True for a missing value and for an empty string, list, set or map. Numbers and booleans,
     * even 0 and false, are never empty.
     */
    public Boolean isEmpty(Object... path) {
        Object j = get(path);
        if (j == null) {
            return true;
        } else if (j instanceof String) {
            return ((String) j).isEmpty();
        } else if (j instanceof List) {
            return ((List<Object>) j).isEmpty();
        } else if (j instanceof Set) {
            return ((Set<Object>) j).isEmpty();
        } else if (j instanceof Map) {
            return ((Map<Object, Object>) j).isEmpty();
        } else {
            return false;
        }
    }

    /**
     * Appends to the list at path, starting a LinkedList when none exists, then stores it back
     * with update so missing parents are created. A non-list value at path fails the cast.
     */
    public void listAdd(Object value, Object... path) {
        List<Object> list = (List<Object>) get(path);
        if (list == null) {
            list = new LinkedList<>();
        }
        list.add(value);
        update(list, path);
    }

    public void listAddAll(List values, Object... path) {
        List<Object> list = (List<Object>) get(path);
        if (list == null) {
            list = new LinkedList<>();
        }
        list.addAll(values);
        update(list, path);
    }

    /**
     * Same as listAdd but with a LinkedHashSet, which drops duplicates and keeps insertion order;
     * a List stored at path fails the cast to Set.
     */
    public void setAdd(Object value, Object... path) {
        Set<Object> set = (Set<Object>) get(path);
        if (set == null) {
            set = new LinkedHashSet<>();
        }
        set.add(value);
        update(set, path);
    }

    /**
     * Accepts the values as a List; duplicates among them and against the existing set collapse.
     */
    public void setAddAll(List values, Object... path) {
        Set<Object> set = (Set<Object>) get(path);
        if (set == null) {
            set = new LinkedHashSet<>();
        }
        set.addAll(values);
        update(set, path);
    }

    public void setAddAll(Set values, Object... path) {
        Set<Object> set = (Set<Object>) get(path);
        if (set == null) {
            set = new LinkedHashSet<>();
        }
        set.addAll(values);
        update(set, path);
    }

    /**
     * Works in two passes. The first walks down, recording each container (parents) and the child
     * it reached (values), and creates a missing child while steps remain. The second walks back
     * from the leaf, storing value in the last parent and each child in its own parent, which
     * links new containers in. Example on {} with update(5, "a", 0, "b"): "a" is missing and the
     * next step is an Integer, so it makes list L; L.get(0) fails and "b" follows, so it makes map
     * M; then M.put("b", 5), L.add(M) and root.put("a", L) give {"a":[{"b":5}]}. An empty path
     * stores nothing.
     */
    public void update(Object value, Object... path) {
        List<Object> parents = new LinkedList<>();
        List<Object> values = new LinkedList<>();
        Object j = jsonMap;
        for (int i = 0; i < path.length; i++) {
            Object p = path[i];
            parents.add(j);

            if (p instanceof String && j instanceof Map) {
                j = ((Map<String, Object>) j).get((String) p);
                // The kind of container created follows the next step: a map for a String, a list
                // for an Integer. The last step gets nothing, since the new value replaces it.
                if (j == null && i < path.length - 1) {
                    Object pp = path[i + 1];
                    if (pp instanceof String) {
                        j = new LinkedHashMap<String, Object>();
                    } else if (pp instanceof Integer) {
                        j = new LinkedList<Object>();
                    }
                }

            } else if (p instanceof Integer && j instanceof List) {
                try {
                    j = ((List<Object>) j).get((Integer) p);
                } catch (IndexOutOfBoundsException e) {
                    // An out-of-range index counts as a missing child, so a container can be
                    // created for it.
                    j = null;
                }
                if (j == null && i < path.length - 1) {
                    Object pp = path[i + 1];
                    if (pp instanceof String) {
                        j = new LinkedHashMap<String, Object>();
                    } else if (pp instanceof Integer) {
                        j = new LinkedList<Object>();
                    }
                }

            }
            values.add(j);
        }

        for (int i = parents.size() - 1; i >= 0; i--) {
            Object parent = parents.get(i);
            Object val = values.get(i);
            Object p = path[i];
            // Only the leaf takes the caller's value; the levels above re-store the child found or
            // created in the first pass.
            if (i == parents.size() - 1) {
                val = value;
            }
            // Putting an existing child back under its own key keeps a LinkedHashMap's order, so
            // the ancestors are written back without reordering.
            if (p instanceof String && parent instanceof Map) {
                ((Map) parent).put((String) p, val);

            } else if (p instanceof Integer && parent instanceof List) {
                // An index below the size replaces that element in place, and any index at or
                // beyond the size appends. So update(x, "l", 10) on a two-element list stores x at
                // index 2. Indexes must not be negative, since remove then throws.
                if ((Integer) p < ((List<Object>) parent).size()) {
                    ((List<Object>) parent).remove((int) (Integer) p);
                    ((List<Object>) parent).add((int) (Integer) p, val);
                } else {
                    ((List<Object>) parent).add(val);
                }

            }
        }
    }

    /**
     * Same as update.
     */
    public void put(Object value, Object... path) {
        update(value, path);
    }

    /**
     * Removes the leaf, then prunes ancestors left empty, from the deepest up, stopping at the
     * first one that still holds something. Example: on {"a":{"b":{"c":1}},"x":2},
     * removePath("a","b","c") removes c, then b and a as each becomes empty, and stops at the root
     * because "x" remains.
     */
    public void removePath(Object... path) {
        remove(path);
        LinkedList<Object> paths = new LinkedList<>(Arrays.asList(path));
        while (!paths.isEmpty()) {
            paths.removeLast();
            // Once every step is dropped, isEmpty gets an empty path and checks the root. remove
            // with an empty path does nothing, so the root itself is never removed.
            if (!isEmpty(paths.toArray())) {
                break;
            }
            remove(paths.toArray());
        }
    }

    /**
     * Walks down like update without creating anything, deletes the leaf from its parent, then
     * stores each non-null child back in its parent. A missing key or an out-of-range index
     * deletes nothing. Removing a list element shifts the later elements down by one.
     */
    public void remove(Object... path) {
        List<Object> parents = new LinkedList<>();
        List<Object> values = new LinkedList<>();
        Object j = jsonMap;
        for (Object p : path) {
            parents.add(j);
            if (p instanceof String && j instanceof Map) {
                j = ((Map<String, Object>) j).get((String) p);
            } else if (p instanceof Integer && j instanceof List) {
                try {
                    j = ((List<Object>) j).get((Integer) p);
                } catch (IndexOutOfBoundsException e) {
                    j = null;
                }
            }
            values.add(j);
        }

        for (int i = parents.size() - 1; i >= 0; i--) {
            Object parent = parents.get(i);
            Object value = values.get(i);
            Object p = path[i];
            // Only the last step deletes; the steps above re-store the same objects in place.
            if (i == parents.size() - 1) {
                if (p instanceof String && parent instanceof Map) {
                    ((Map<String, Object>) parent).remove((String) p);

                } else if (p instanceof Integer && parent instanceof List
                        && (Integer) p >= 0 && (Integer) p < ((List<Object>) parent).size()) {
                    ((List<Object>) parent).remove((int) (Integer) p);
                }

            } else if (p instanceof String && parent instanceof Map && value != null) {
                ((Map) parent).put((String) p, value);

            } else if (p instanceof Integer && parent instanceof List && value != null) {
                ((List<Object>) parent).remove((int) (Integer) p);
                ((List<Object>) parent).add((int) (Integer) p, value);
            }
        }
    }

    // merge
    public void merge(String json, Object... path) {
        // Null or empty text merges nothing. Otherwise the text must parse to a JSON object, and
        // parse errors propagate.
        if (json == null || json.isEmpty()) return;
        Map<String, Object> map = (Map<String, Object>) JSONParser.parseJSON(json);
        merge(map, path);
    }

    public void merge(SphereJson json, Object... path) {
        if (json == null) return;
        merge(json.getJsonMap(), path);
    }

    /**
     * Writes each top-level entry of map at path plus its key through update, so values replace
     * whole subtrees rather than merging into them: merging {"a":{"y":2}} into {"a":{"x":1}} gives
     * {"a":{"y":2}}. The values are stored as the same objects, not copies.
     */
    public void merge(Map<String, Object> map, Object... path) {
        if (map == null || map.isEmpty()) return;
        for (Map.Entry<String, Object> entry : new ArrayList<>(map.entrySet())) {
            List<Object> entryPath = new LinkedList<>();
            if (path != null && path.length > 0) {
                entryPath.addAll(Arrays.asList(path));
            }
            entryPath.add(entry.getKey());
            update(entry.getValue(), entryPath.toArray());
        }
    }

    // merge append
    public void mergeAppend(String json, Object... path) {
        if (json == null || json.isEmpty()) return;
        Map<String, Object> map = (Map<String, Object>) JSONParser.parseJSON(json);
        mergeAppend(map, path);
    }

    public void mergeAppend(SphereJson json, Object... path) {
        if (json == null) return;
        mergeAppend(json.getJsonMap(), path);
    }

    /**
     * Merges deeply: list entries are appended one element at a time with listAdd, set entries
     * with setAdd, maps recurse under their key, and anything else replaces the target. Example:
     * merging {"a":{"l":[2],"n":3}} into {"a":{"l":[1],"n":1}} gives {"a":{"l":[1,2],"n":3}}.
     */
    public void mergeAppend(Map<String, Object> map, Object... path) {
        if (map == null || map.isEmpty()) return;
        for (Map.Entry<String, Object> entry : new ArrayList<>(map.entrySet())) {
            List<Object> entryPath = new LinkedList<>();
            if (path != null && path.length > 0) {
                entryPath.addAll(Arrays.asList(path));
            }
            entryPath.add(entry.getKey());
            // The existing value at that key must be a list or absent, or listAdd fails its cast.
            if (entry.getValue() instanceof List) {
                for (Object v : (List) entry.getValue()) {
                    listAdd(v, entryPath.toArray());
                }
            } else if (entry.getValue() instanceof Set) {
                for (Object v : (Set) entry.getValue()) {
                    setAdd(v, entryPath.toArray());
                }
            } else if (entry.getValue() instanceof Map) {
                mergeAppend((Map) entry.getValue(), entryPath.toArray());
            } else {
                update(entry.getValue(), entryPath.toArray());
            }
        }
    }

    public <T> T safeGet(Object... path) {
        try {
            return get(path);
        } catch (ClassCastException e) {
            return null;
        }
    }

    /**
     * Falls back to defaultValue when the value is missing, null or the empty string. Other empty
     * values, such as an empty list, come back as they are.
     */
    public <T> T defaultGet(T defaultValue, Object... path) {
        T returnValue = safeGet(path);
        if (returnValue == null || "".equals(returnValue)) {
            returnValue = defaultValue;
        }
        return returnValue;
    }

    /**
     * Converts through cast and falls back to defaultValue on null or the empty string. A
     * ClassCastException yields null rather than the default, and conversion errors such as
     * NumberFormatException propagate.
     */
    public <T> T defaultCast(Class clazz, T defaultValue, Object... path) {
        try {
            T returnValue = (T) cast(clazz, path);
            // For Boolean, cast never returns null and turns a missing value into false, so get is
            // checked to tell missing from a stored false. defaultCast(Boolean.class, true,
            // "flag") gives true when flag is absent and false when it holds false.
            if (returnValue == null || "".equals(returnValue) || (clazz.equals(Boolean.class) && get(path) == null)) {
                returnValue = defaultValue;
            }
            return returnValue;
        } catch (ClassCastException e) {
            return null;
        }
    }

    /**
     * Converts the value at path to clazz by the rules in each branch. Any source type a branch
     * does not handle comes back unchanged, so the caller's cast decides whether it fits.
     */
    public <T> T cast(Class clazz, Object... path) {
        Object j = get(path);
        // Every value maps to a boolean. null, 0, 0L, 0.0, false and the strings "0", "false",
        // "FALSE", "F" and "" become false; anything else becomes true, including "False" and
        // "no".
        if (clazz == Boolean.class) {
            if (j == null) {
                j = false;
            } else if (j instanceof Integer && (j.equals(0))) {
                j = false;
            } else if (j instanceof Long && (j.equals(0L))) {
                j = false;
            } else if (j instanceof Double && (j.equals(0.0))) {
                j = false;
            } else if (j instanceof String && Arrays.asList("0", "false", "FALSE", "F", "").contains(j)) {
                j = false;
            } else if (Boolean.FALSE.equals(j)) {
                j = false;
            } else {
                j = true;
            }

        } else if (j == null) {
            // For every other target, a missing value stays null.
            return null;
        } else if (clazz == null) {
            // no conversion requested: return the raw value

        } else if (clazz == String.class) {
            // Uses toString, so a map or list gives Java's collection text, not JSON.
            return (T) j.toString();

        } else if (clazz == Date.class && j instanceof Long) {
            // A Long here counts seconds since the epoch, unlike getDateMillis. 0 gives null, and
            // 86400 gives one day after the epoch.
            if (((Long) j).equals(0L)) {
                j = null;
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(((Long) j) * 1000);
                j = calendar.getTime();
            }

        } else if (clazz == Date.class && j instanceof String) {
            if (((String) j).isEmpty()) {
                return null;
            }
            DateFormat dateFormat;
            // Only these four layouts are accepted; any other text, such as an ISO value with a
            // "T", returns null. Parsing uses the default time zone.
            if (((String) j).matches("^\\d{4}-\\d{2}-\\d{2}$")) {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            } else if (((String) j).matches("^\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}$")) {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            } else if (((String) j).matches("^\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}$")) {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            } else if (((String) j).matches("^\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}.\\d{3}$")) {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            } else {
                return null;
            }
            Calendar calendar = Calendar.getInstance();
            try {
                calendar.setTime(dateFormat.parse((String) j));
            } catch (ParseException e) {
                return null;
            }
            j = calendar.getTime();

        } else if (clazz == Integer.class) {
            // The "inf" words are an infinity convention shared by the Integer, Long and Double
            // branches: they map to the type's MAX_VALUE or MIN_VALUE, or to an infinite double.
            if (j instanceof String) {
                if (((String) j).isEmpty()) {
                    return null;
                } else if (List.of("inf", "+inf", "infinite", "+infinite", "infinity", "+infinity").contains(j)) {
                    j = Integer.MAX_VALUE;
                } else if (List.of("-inf", "-infinite", "-infinity").contains(j)) {
                    j = Integer.MIN_VALUE;
                } else {
                    // Any other text is parsed as a decimal int, so "1.5" or "abc" throws
                    // NumberFormatException.
                    j = Integer.valueOf((String) j);
                }
            } else if (j instanceof Long) {
                if (j.equals(Long.MAX_VALUE)) {
                    j = Integer.MAX_VALUE;
                } else if (j.equals(Long.MIN_VALUE)) {
                    j = Integer.MIN_VALUE;
                } else {
                    // Long.MAX_VALUE and Long.MIN_VALUE saturate above; any other long outside the
                    // int range throws ArithmeticException.
                    j = Math.toIntExact((Long) j);
                }
            } else if (j instanceof Double) {
                if (j.equals(Double.POSITIVE_INFINITY)) {
                    j = Integer.MAX_VALUE;
                } else if (j.equals(Double.NEGATIVE_INFINITY)) {
                    j = Integer.MIN_VALUE;
                } else {
                    // Narrowing truncates toward zero: 2.9 gives 2 and -2.9 gives -2.
                    j = ((Double) j).intValue();
                }
            }

        } else if (clazz == Long.class) {
            if (j instanceof String) {
                if (((String) j).isEmpty()) {
                    return null;
                } else if (List.of("inf", "+inf", "infinite", "+infinite", "infinity", "+infinity").contains(j)) {
                    j = Long.MAX_VALUE;
                } else if (List.of("-inf", "-infinite", "-infinity").contains(j)) {
                    j = Long.MIN_VALUE;
                } else {
                    j = Long.valueOf((String) j);
                }
            } else if (j instanceof Integer) {
                // Integer extremes are read as the infinity markers, so 2147483647 becomes
                // Long.MAX_VALUE, not the same number.
                if (j.equals(Integer.MAX_VALUE)) {
                    j = Long.MAX_VALUE;
                } else if (j.equals(Integer.MIN_VALUE)) {
                    j = Long.MIN_VALUE;
                } else {
                    j = Long.valueOf((Integer) j);
                }
            } else if (j instanceof Double) {
                if (j.equals(Double.POSITIVE_INFINITY)) {
                    j = Long.MAX_VALUE;
                } else if (j.equals(Double.NEGATIVE_INFINITY)) {
                    j = Long.MIN_VALUE;
                } else {
                    j = ((Double) j).longValue();
                }
            }

        } else if (clazz == Double.class) {
            if (j instanceof String) {
                if (((String) j).isEmpty()) {
                    return null;
                } else if (List.of("inf", "+inf", "infinite", "+infinite", "infinity", "+infinity").contains(j)) {
                    j = Double.POSITIVE_INFINITY;
                } else if (List.of("-inf", "-infinite", "-infinity").contains(j)) {
                    j = Double.NEGATIVE_INFINITY;
                } else {
                    j = Double.valueOf((String) j);
                }
            } else if (j instanceof Long) {
                // The extremes of Long and Integer become the infinite doubles, keeping the
                // convention. A stored Integer.MAX_VALUE, which is what "inf" becomes under
                // Integer, gives positive infinity here.
                if (j.equals(Long.MAX_VALUE)) {
                    j = Double.POSITIVE_INFINITY;
                } else if (j.equals(Long.MIN_VALUE)) {
                    j = Double.NEGATIVE_INFINITY;
                } else {
                    j = ((Long) j).doubleValue();
                }
            } else if (j instanceof Integer) {
                if (j.equals(Integer.MAX_VALUE)) {
                    j = Double.POSITIVE_INFINITY;
                } else if (j.equals(Integer.MIN_VALUE)) {
                    j = Double.NEGATIVE_INFINITY;
                } else {
                    j = Double.valueOf((Integer) j);
                }
            }

        } else if (clazz == BigInteger.class) {
            // Every source goes through a long, so numeric text outside the long range throws
            // NumberFormatException, and doubles are truncated.
            if (j instanceof String) {
                if (((String) j).isEmpty()) {
                    return null;
                } else {
                    j = BigInteger.valueOf(Long.valueOf((String) j));
                }
            } else if (j instanceof Long) {
                j = BigInteger.valueOf((Long) j);
            } else if (j instanceof Integer) {
                j = BigInteger.valueOf(Long.valueOf((Integer) j));
            } else if (j instanceof Double) {
                j = BigInteger.valueOf(((Double) j).longValue());
            }

        } else if (clazz == List.class) {
            if (j instanceof String) {
                if (((String) j).isEmpty()) {
                    return (T) new LinkedList<>();
                } else {
                    // Splits on commas without trimming, so "a, b" gives "a" and " b". The list
                    // from Arrays.asList is fixed-size.
                    j = Arrays.asList(((String) j).split(","));
                }
            } else if (j instanceof Set) {
                // A set is copied into a new list; an existing list is returned as the same
                // object.
                j = new LinkedList<>((Set) j);
            }

        } else if (clazz == Set.class) {
            // Works like the List branch: comma-split strings and copied lists become
            // insertion-ordered sets without duplicates.
            if (j instanceof String) {
                if (((String) j).isEmpty()) {
                    return (T) new LinkedHashSet<>();
                } else {
                    j = new LinkedHashSet<>(Arrays.asList(((String) j).split(",")));
                }
            } else if (j instanceof List) {
                j = new LinkedHashSet<>((List) j);
            }

        } else if (clazz == Map.class) {
            if (j instanceof String) {
                Map<String, String> m = new LinkedHashMap<>();
                if (((String) j).isEmpty()) {
                    return (T) m;
                } else {
                    // The key runs up to the first ":" or "=" and the value is the rest, so
                    // "k=a:b,n:1" gives {"k":"a:b","n":"1"}.
                    Pattern pattern = Pattern.compile("^([^:=]+)([:=])(.*)$");
                    for (String s : ((String) j).split(",")) {
                        Matcher matcher = pattern.matcher(s);
                        if (matcher.matches()) {
                            m.put(matcher.group(1), matcher.group(3));
                        } else {
                            // A piece with no separator stores the whole original string under
                            // "value": "a=1,x" gives {"a":"1","value":"a=1,x"}.
                            m.put("value", (String) j);
                        }
                    }
                    j = m;
                }
            } else if (j instanceof Long) {
                // A number becomes a one-entry map under "value".
                Map<String, Long> m = new LinkedHashMap<>();
                m.put("value", (Long) j);
                j = m;
            } else if (j instanceof Integer) {
                Map<String, Integer> m = new LinkedHashMap<>();
                m.put("value", (Integer) j);
                j = m;
            } else if (j instanceof Double) {
                Map<String, Double> m = new LinkedHashMap<>();
                m.put("value", (Double) j);
                j = m;
            }
        }
        return (T) j;
    }

    public String getString(Object... path) {
        return (String) cast(String.class, path);
    }

    public Long getLong(Object... path) {
        return (Long) cast(Long.class, path);
    }

    /**
     * Converts through BigInteger and returns its long value, so the result is a Long.
     */
    public Long getBigInteger(Object... path) {
        BigInteger value = cast(BigInteger.class, path);
        return value == null ? null : value.longValue();
    }

    public Double getDouble(Object... path) {
        return (Double) cast(Double.class, path);
    }

    public <T> List<T> getList(Object... path) {
        return (List<T>) cast(List.class, path);
    }

    public <T> Set<T> getSet(Object... path) {
        return (Set<T>) cast(Set.class, path);
    }

    /**
     * Gives 0 for a missing or empty value; otherwise counts getList's elements, so the string
     * "a,b,c" counts 3.
     */
    public Integer getListSize(Object... path) {
        if (isEmpty(path)) {
            return 0;
        } else {
            return getList(path).size();
        }
    }

    public <K, V> Map<K, V> getMap(Object... path) {
        return (Map<K, V>) cast(Map.class, path);
    }

    /**
     * Returns the map's live key view, so removing keys from it removes entries from the tree. A
     * missing value gives a new empty set.
     */
    public Set<String> getMapKeys(Object... path) {
        Map<String, Object> map = (Map<String, Object>) cast(Map.class, path);
        if (map == null) {
            return new HashSet<>();
        } else {
            return map.keySet();
        }
    }

    public Object getObject(Object... path) {
        return get(path);
    }

    public Integer getInteger(Object... path) {
        return (Integer) cast(Integer.class, path);
    }

    public Boolean getBool(Object... path) {
        return (Boolean) cast(Boolean.class, path);
    }

    public Date getDate(Object... path) {
        return (Date) cast(Date.class, path);
    }

    // from millis
    public Date getDateMillis(Object... path) {
        // Reads the number as milliseconds since the epoch, unlike cast to Date, which reads a
        // Long as seconds.
        Long l = getLong(path);
        if (l == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(l);
        return calendar.getTime();
    }

    public Date formatDate(Object... path) {
        return formatDateFormat(null, path);
    }

    /**
     * Parses the value's string form with format, defaulting to "yyyy-MM-dd HH:mm:ss", and returns
     * null for a missing, empty or unparseable value. DateFormat.parse reads from the start and
     * may ignore trailing text.
     */
    public Date formatDateFormat(String format, Object... path) {
        String s = getString(path);
        if (s == null || s.isEmpty()) {
            return null;
        } else {
            if (format == null) {
                format = "yyyy-MM-dd HH:mm:ss";
            }
            DateFormat dateFormat = new SimpleDateFormat(format);
            Date date;
            try {
                date = dateFormat.parse(s);
            } catch (ParseException e) {
                return null;
            }
            return date;
        }
    }

    public String getDateStr(Object... path) {
        return getDateStrFormat(null, path);
    }

    /**
     * Gets the Date through getDate, so it accepts Long seconds or one of cast's four string
     * layouts, then formats it with format or the same default pattern.
     */
    public String getDateStrFormat(String format, Object... path) {
        Date date = getDate(path);
        if (date == null) {
            return null;
        }

        if (format == null) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        DateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(date);
    }

    /**
     * Reads the value converted to the increment's class, counts a missing one as zero, adds,
     * stores the sum with update and returns it. Example: with "5" stored, increment(2, "n") casts
     * "5" to 5 and stores the Integer 7.
     */
    public <T> T increment(T increment, Object... path) {
        Object current = cast(increment.getClass(), path);
        if (current == null) {
            if (increment instanceof Integer) {
                current = 0;
            } else if (increment instanceof Double) {
                current = 0.0;
            } else if (increment instanceof Long) {
                current = 0L;
            } else if (increment instanceof BigInteger) {
                current = BigInteger.valueOf(0L);
            }
        }
        if (current instanceof Integer) {
            // The addend is re-parsed from its string form; int and long sums wrap on overflow.
            current = (Integer) current + Integer.parseInt(increment.toString());

        } else if (current instanceof Double) {
            current = (Double) current + Double.parseDouble(increment.toString());

        } else if (current instanceof Long) {
            current = (Long) current + Long.parseLong(increment.toString());

        } else if (current instanceof BigInteger) {
            current = ((BigInteger) current).add((BigInteger) increment);

        } else {
            // A current value of any other type, as with an increment of some other class, stores
            // nothing and returns null.
            return null;
        }
        update(current, path);
        return (T) current;
    }

    /**
     * Lists a map's keys in its iteration order, or a list's indexes from 0 to size-1, and returns
     * an empty list for anything else. The path takes only String steps, so it cannot pass through
     * lists.
     */
    public List getKeys(String... path) {
        List list = new LinkedList();
        Object object = get(path);
        if (object instanceof Map) {
            list.addAll(((Map) object).keySet());

        } else if (object instanceof List) {
            list = new LinkedList();
            for (int i = 0; i < ((List) object).size(); i++) {
                list.add(i);
            }
        }
        return list;
    }

    /**
     * Also true when setJsonMap left the root null.
     */
    public Boolean isEmpty() {
        return jsonMap == null || jsonMap.isEmpty();
    }

    public String getJson() {
        return getJson(false);
    }

    /**
     * Pretty-prints with two-space indentation and writes dates as "yyyy-MM-dd HH:mm:ss" strings,
     * then tidies the text with the regex passes below.
     */
    public String getJson(Boolean compact) {
        JSONConfig config = new JSONConfig();
        config.setValidatePropertyNames(false);
        config.setEncodeDatesAsStrings(true);
        config.setDateGenFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        config.setIndentPadding(new IndentPadding("  ", "\n"));
        String jsonStr = JSONUtil.toJSON(jsonMap, config);
        // A line break and indentation before "[" become one space, keeping an array's opening
        // bracket on its key's line.
        jsonStr = jsonStr.replaceAll("\\n\\s*\\[", " [");
        // A "]" followed by a line break and a comma is joined as "],".
        jsonStr = jsonStr.replaceAll("\\]\\n\\s*,", "],");
        // An array with only whitespace between its brackets becomes "[]".
        jsonStr = jsonStr.replaceAll("\\[\\n\\s*\\]", "[]");
        // Turns escaped slashes "\/" back into "/".
        jsonStr = jsonStr.replaceAll("\\\\/", "/");
        if (compact) {
            // Joins numeric items onto one line, so "1," then a line break, indentation and "2"
            // becomes "1,2". It acts on any line that ends in digits and a comma when the next
            // line starts with a digit.
            jsonStr = jsonStr.replaceAll("([\\d]+),\\n\\s+(?=\\d+)", "$1,");
        }
        return jsonStr;
    }

    /**
     * Wraps the map at path without copying, so edits through the result change this tree. A
     * missing value gives a detached empty instance. A string or number is first turned into a new
     * map by cast, so edits to that one do not reach this tree.
     */
    public SphereJson pointer(Object... path) {
        return new SphereJson(getMap(path));
    }

    /**
     * Returns a detached deep copy made by Java serialization, so every nested value must be
     * Serializable. The top level is copied into a HashMap first, so its key order is not kept. A
     * missing value gives an empty instance.
     */
    public SphereJson extract(Object... path) {
        Map<String, Object> map = getMap(path);
        if (map == null) {
            return new SphereJson(map);
        }
        return new SphereJson((Map<String, Object>) SerializationUtils.clone(new HashMap<String, Object>(map)));
    }

    /**
     * Returns the live root, not a copy.
     */
    public Map<String, Object> getJsonMap() {
        return jsonMap;
    }

    public Map<String, Object> asMap() {
        return getJsonMap();
    }

    /**
     * Replaces the root without touching raw, so raw may no longer match the tree.
     */
    public void setJsonMap(Map<String, Object> jsonMap) {
        this.jsonMap = jsonMap;
    }

    public String getRaw() {
        return raw;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }
}
