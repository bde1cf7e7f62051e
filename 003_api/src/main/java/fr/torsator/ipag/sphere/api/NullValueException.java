/*
 * Out-of-range error for a missing value, which can carry the default value substituted for it;
 * its message always appends that default.
 */
package fr.torsator.ipag.sphere.api;

/**
 * Specific exception for null value in a parameter. This is a special type of
 * OutOfRangeException
 */
public class NullValueException extends OutOfRangeException {

    private static final String MSG_NULL_PATTERN = "missing %s";
    private static final String DETAILED_MSG_PATTERN = "%s (set to default value = %s)";

    private Object defaultValue;

    public NullValueException() {
    }

    public NullValueException(String msg) {
        super(msg);
    }

    /**
     * The message becomes, for example, "missing gain", and the range is the empty ensemble.
     */
    public NullValueException(String parameterName, Object value) {
        super(String.format(MSG_NULL_PATTERN, parameterName), parameterName, value, Ensemble.EMPTY_ENSEMBLE);
    }

    @Override
    public Object getDefaultValue() {
        return defaultValue;
    }
    
    @Override
    public void setDefaultValue(Object defaultValue){
        this.defaultValue = defaultValue;
    }
            
    @Override
    public String getMessage() {
        // With parameter "gain" and default 1 this yields "missing gain (set to default value =
        // 1)"; if no default was set it prints null.
        return String.format(DETAILED_MSG_PATTERN, super.getMessage(), getDefaultValue());
    }
}
