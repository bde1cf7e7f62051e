package fr.torsator.ipag.sphere.api.schema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * Collection that can extract onto the user of the message emitted the erroneous field
 */
public class ValidationExceptions extends ArrayList<SAXException> {

    private static final Logger LOG = LoggerFactory.getLogger(ValidationExceptions.class);

    private static final String TYPE_ERROR_MSG_REGEXP_FORMULA = "cvc-type\\.3.+\\'(.*)\\'.+\\'(\\S*)\\'";
    private static final String ATTRIBUTE_ERROR_MSG_REGEXP_FORMULA = "cvc-attribute\\.3.+\\'(.*)\\'.+\\'(.*)\\'.+\\'(.*)\\'.+\\'(\\S*)\\'";
    private static final Pattern TYPE_ERROR_MSG_REGEXP = Pattern.compile(TYPE_ERROR_MSG_REGEXP_FORMULA);
    private static final Pattern ATTRIBUTE_ERROR_MSG_REGEXP = Pattern.compile(ATTRIBUTE_ERROR_MSG_REGEXP_FORMULA);

    private final java.util.Properties erroneousFields = new java.util.Properties();
    /**
     * add, addAll, set, remove, removeAll and clear mark the map stale, and getErroneousFields
     * rebuilds it from every message on its next call.
     */
    private boolean needsUpdate = true;

    ValidationExceptions() {
    }

    @Override
    public boolean add(SAXException e) {
        needsUpdate = true;
        return super.add(e);
    }

    @Override
    public boolean remove(Object o) {
        needsUpdate = true;
        return super.remove(o);
    }

    @Override
    public void add(int index, SAXException e) {
        needsUpdate = true;
        super.add(index, e);
    }

    @Override
    public boolean addAll(Collection<? extends SAXException> c) {
        needsUpdate = true;
        return super.addAll(c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends SAXException> c) {
        needsUpdate = true;
        return super.addAll(index, c);
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        needsUpdate = true;
        return super.removeAll(c);
    }

    @Override
    public SAXException set(int index, SAXException e) {
        needsUpdate = true;
        return super.set(index, e);
    }

    @Override
    public void clear() {
        needsUpdate = true;
        super.clear();
    }

    java.util.Properties getErroneousFields() {
        if (needsUpdate) {
            computeErroneousFields();
        }
        needsUpdate = false;
        return erroneousFields;
    }

    private void computeErroneousFields() {
        this.erroneousFields.clear();
        for (SAXException e : this) {

            // Error format
            // cvc-type.3.1.1: Value 'estre' of element 'eso_sgf:tel_mbl' is not valid.
            final String msg = e.getMessage();
            computeErroneousFields(erroneousFields, msg);
        }
    }

    /**
     * For "cvc-type.3.1.1: Value 'estre' of element 'eso_sgf:tel_mbl' is not valid." the type
     * pattern captures estre and eso_sgf:tel_mbl, and the element maps to its own name, the key of
     * its user message. An attribute message needs four quoted values: the second and third become
     * keys mapped to the fourth. A repeated key keeps the last value, and a message matching neither
     * pattern adds nothing.
     */
    final static void computeErroneousFields(java.util.Properties properties, String errorMessage) {
        final Matcher typeMatcher = TYPE_ERROR_MSG_REGEXP.matcher(errorMessage);
        if (typeMatcher.find()) {
            for (int i = 0; i <= typeMatcher.groupCount(); i++) {
            }

            properties.put(typeMatcher.group(2), typeMatcher.group(2)); // WARNING: Cap matcher
        } else {
            final Matcher attributeMatcher = ATTRIBUTE_ERROR_MSG_REGEXP.matcher(errorMessage);
            if (attributeMatcher.find()) {
                for (int i = 0; i <= attributeMatcher.groupCount(); i++) {
                }

                properties.put(attributeMatcher.group(2), attributeMatcher.group(4)); // WARNING: Cap matcher
                properties.put(attributeMatcher.group(3), attributeMatcher.group(4)); // WARNING: Cap matcher
            }
        }
    }

}
