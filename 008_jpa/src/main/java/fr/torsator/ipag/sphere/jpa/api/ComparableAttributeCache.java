package fr.torsator.ipag.sphere.jpa.api;

/**
 * This interface contains all caching attributes used to discriminate ENTITY DataModel and help finding equal reference.
 */
public interface ComparableAttributeCache {

    /**
     * Right ascension center coordinate in degrees
     *
     * @return right ascension (deg)
     */
    public Double getCoordRA();

    /**
     * Declination center coordinate in degrees
     *
     * @return declination (deg)
     */
    public Double getCoordDEC();

    /**
     * object name
     *
     * @return object name
     */
    public String getObject();

    /**
     * target name
     *
     * @return target name
     */
    public String getTarget();
}
