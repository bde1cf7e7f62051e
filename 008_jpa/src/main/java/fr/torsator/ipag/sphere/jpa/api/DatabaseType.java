package fr.torsator.ipag.sphere.jpa.api;

import java.util.Collections;
import java.util.Map;

/**
 * Enumeration of database types
 */
public enum DatabaseType {

    mysql("MySQL"),
    postgresql("PostgreSQL"),
    derby("Derby") {
            @Override
            String formatOptionsJdbcUrl(String url) {
                return url;
            }

            @Override
            public Map<String, String> getProperties() {
                // Enable Derby database creation:
                return Map.of(PersistenceUnit.JDBC_SCHEMA_GENERATION_DATABASE_ACTION_PROPERTY_KEY, "create");
            }
        },
    composite("Composite") {
            @Override
            String formatOptionsJdbcUrl(String url) {
                return url;
            }
        };

    /**
     * String representation
     */
    private final String toString;

    /**
     * Default JDBC url options = basic MySQL support
     */
    final static String OPTIONS_JDBC_URL_PATTERN = "%s?autoReconnect=true&useUnicode=true&useJDBCCompliantTimezoneShift=true&useLegacyDatetimeCode=false&serverTimezone=UTC";

    /**
     * Constructor
     *
     * @param toString string representation
     */
    DatabaseType(final String toString) {
        this.toString = toString;
    }

    @Override
    public String toString() {
        return toString;
    }

    /**
     * Format the given jdbc url
     * <ul><li>MySQL, PostgreSQL = add default options</li>
     * <li>Derby, Composite = identity</li></ul>
     *
     * @param url jdbc url
     * @return well formatted url
     */
    String formatOptionsJdbcUrl(final String url) {
        return String.format(OPTIONS_JDBC_URL_PATTERN, url);
    }

    /**
     * Return database specific properties: default = empty map
     *
     * @return database specific properties
     */
    public Map<String, String> getProperties() {
        // default properties are empty
        return Collections.EMPTY_MAP;
    }
}
