/*
 * Checked error recording which parameter failed, the offending value and the allowed ensemble.
 * The three-argument constructor words the message from the ensemble's shape. Equality and hashing
 * use only the parameter name and the range, so an OutOfRangeExceptions set keeps one entry per
 * such pair.
 */
package fr.torsator.ipag.sphere.api;

import java.util.Objects;

public class OutOfRangeException extends Exception{

    private static final String MSG_PATTERN = "out of bounds %s not %s %s";

    private String parameterName;
    private Object value;
    private Ensemble range;

    public OutOfRangeException() {
    }

    public OutOfRangeException(String msg) {
        super(msg);
    }

    public OutOfRangeException(String msg, String parameterName, Object value, Ensemble range) {
        this(msg);
        this.parameterName = parameterName;
        this.value = value;
        this.range = range;
    }

    public OutOfRangeException(String parameterName, Object value, Ensemble range) {
        // Range must be non-null. A singleton gives "equal to", an enumeration gives "among", and
        // anything else gives "inside"; for ("gain", 5, r) where r prints as [0,1], the message is
        // "out of bounds gain not inside [0,1]".
        this(String.format(MSG_PATTERN,
            parameterName,
            range.isSingleton()? "equal to" : range.isEnumeration()? "among" : "inside",
            // TODO nice toString on range elements in an Enumeration
            range.toString()),
            parameterName,
            value,
            range);
    }

    public String getParameterName(){
        return parameterName;
    }

    public Object getValue(){
        return value;
    }

    public Object getRange(){
        return range;
    }

    /**
     * The base type has no default value; NullValueException stores and returns one.
     */
    public Object getDefaultValue() { return null; }

    /**
     * Do nothing. To be overriden. {@link NullValueException#setDefaultValue}.
     */
    public void setDefaultValue(Object defaultValue){}

    @Override
    public boolean equals(Object o){
        boolean equals = false;
        if(o!=null && (o instanceof OutOfRangeException))
            equals = equals((OutOfRangeException) o);
        return equals;
    }

    /**
     * The value and message are not compared, so the same parameter failing with two different
     * values counts as equal.
     */
    boolean equals(OutOfRangeException e){
        boolean equals =
            Objects.equals(getParameterName(),e.getParameterName()) &&
            Objects.equals(getRange(),e.getRange());
        return equals;
    }

    @Override
    public int hashCode(){
        // Hashes the same two fields that equals compares, keeping both consistent for HashSet
        // use.
        int hash = 3;
        hash = 19 * hash + Objects.hashCode(this.parameterName);
        hash = 19 * hash + Objects.hashCode(this.range);
        return hash;
    }
}
