package fr.torsator.ipag.sphere.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.SAXException;

public class ValidationExceptions extends ArrayList<SAXException> {
    /**
     * Group 1 is the first quoted span after "cvc-type.3" and group 2 is the last quoted run of
     * non-whitespace. For example, "cvc-type.3.1.3: The value 'abc' of element 'age' is not
     * valid." gives age=abc.
     */
    private static final String FIELD_ERROR_MSG_REGEXP_FORMULA =
        "cvc-type\\.3.+\\'(.*)\\'.+\\'(\\S*)\\'";

    /**
     * FIELD_ERROR_MSG_REGEXP is used to build a regular expression from the
     * PATTERN defined above. It parses a SAX error message to pick up field_value
     * and a field_key values.
     */
    private static final Pattern FIELD_ERROR_MSG_REGEXP =
        Pattern.compile(FIELD_ERROR_MSG_REGEXP_FORMULA);

    /**
     * A convenience properties object to retain fieldKey=fieldValue association
     * that is likely to be not valid, as found in the collected validation
     * errors.
     */
    private final Properties erroneousFields;

    /**
     * Flag that indicates that the erroneousFields has not been computed yet,
     * or that the content of the collection may have changed since.
     */
    private boolean needsUpdate;

    ValidationExceptions() {
        erroneousFields = new Properties();
        needsUpdate = true;
    }

    @Override
    public boolean add(SAXException e) {
        needsUpdate = true;
        return (super.add(e));
    }

    @Override
    public boolean remove(Object o) {
        needsUpdate = true;
        return (super.remove(o));
    }

    @Override
    public void add(int index, SAXException e) {
        needsUpdate = true;
        super.add(index, e);
    }

    @Override
    public boolean addAll(Collection<? extends SAXException> c) {
        needsUpdate = true;
        return (super.addAll(c));
    }

    @Override
    public boolean addAll(int index, Collection<? extends SAXException> c) {
        needsUpdate = true;
        return (super.addAll(index, c));
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        needsUpdate = true;
        return (super.removeAll(c));
    }

    @Override
    public SAXException set(int index, SAXException e) {
        needsUpdate = true;
        return (super.set(index, e));
    }

    @Override
    public void clear() {
        needsUpdate = true;
        super.clear();
    }

    Properties getErroneousFields() {
        if (needsUpdate)
            computeErroneousFields();

        needsUpdate = false;
        // The same Properties instance is returned on every call. It is cleared and refilled in
        // place on recompute, so a caller holding it sees the new content.
        return (erroneousFields);
    }

    /**
     * Iterates over the collection and rebuilds the erroneous fields
     * properties from the error messages.
     */
    private void computeErroneousFields() {
        erroneousFields.clear();

        for (SAXException e : this) {
            String msg = e.getMessage();
            computeErroneousFields(erroneousFields, msg);
        }
    }

    /**
     * This method looks for known error patterns (see FIELD_ERROR_MSG_REGEXP_FORMULA)
     * in the specified error message string. It fills the properties with
     * the computed field_key=field_value entry.
     *
     * @param properties        The instance to fill
     * @param errorMessage      The SAX validation error message to parse
     */
    final static void computeErroneousFields(Properties properties,
        String errorMessage) {
        // Check if the error is due to a typed field
        Matcher m = FIELD_ERROR_MSG_REGEXP.matcher(errorMessage);

        if (m.find()) {
            // Only the first match in each message is used. A later message for the same key
            // replaces the earlier value.
            properties.put(m.group(2), m.group(1));
        }
    }
}
