package fr.torsator.ipag.sphere.jpa.api;

/**
 * This interface defines a validation query service
 */
public interface ValidationQuery {

    /**
     * Test the validation query
     *
     * @param testCreator test query creator
     * @throws IllegalArgumentException validation error if thrown
     */
    public void test(final TestQueryCreator testCreator) throws IllegalArgumentException;
}
