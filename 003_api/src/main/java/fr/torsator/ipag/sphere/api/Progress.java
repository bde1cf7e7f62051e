package fr.torsator.ipag.sphere.api;

/**
 * Absolute updates carry text; relative increments return the new value.
 */
public interface Progress {

    /**
     * Use to publish an absolute progression
     * @param value
     * @param text
     */    
    void progress(int value, String text);
    
    /**
     * Use to declare an increase of progression
     * @param relativeInc
     * @return new value
     */
    int increment(int relativeInc);
}
