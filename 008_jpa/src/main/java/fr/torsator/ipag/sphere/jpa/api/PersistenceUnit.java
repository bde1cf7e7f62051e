package fr.torsator.ipag.sphere.jpa.api;

import java.time.Duration;

import org.eclipse.persistence.internal.jpa.EntityManagerImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This interface manages a JPA unit: create/get entity manager, ...
 */
public interface PersistenceUnit extends SelectQueryCreator, TestQueryCreator {
    /**
     * Class logger
     */
    public final static Logger LOG = LoggerFactory.getLogger(PersistenceUnit.class);

    // persistence unit properties:
    /**
     * default property name for user
     */
    public final static String JDBC_USER_PROPERTY_KEY = "javax.persistence.jdbc.user";
    /**
     * default property name for password
     */
    public final static String JDBC_PWD_PROPERTY_KEY = "javax.persistence.jdbc.password";
    /**
     * default property name for JDBC url pattern
     */
    public final static String JDBC_URL_PROPERTY_KEY = "javax.persistence.jdbc.url";
    /**
     * enable Derby database creation (schema generation)
     */
    public final static String JDBC_SCHEMA_GENERATION_DATABASE_ACTION_PROPERTY_KEY = "javax.persistence.schema-generation.database.action";
    /**
     * JDBC driver
     */
    public final static String JDBC_DRIVER_PROPERTY_KEY = "javax.persistence.jdbc.driver";

    /**
     * Sets the database credentials (user, password)
     *
     * @param user database user
     * @param pwd  database password
     */
    public void setCredentials(final String user, final String pwd);

    /**
     * Set the entity manager (reuse or not)
     *
     * @param em entity manager to cache
     */
    public void setEntityManager(final EntityManagerImpl em);

    /**
     * Sets a JPA property (key, value)
     *
     * @param key   JPA/JDBC property key
     * @param value JPA/JDBC value key
     * @return previous value or null
     */
    public String setProperty(final String key, final String value);

    /**
     * Return the persistent unit name
     *
     * @return persistent unit name
     */
    String getPUName();

    /**
     * @return Name used for display only
     */
    public String name();

    /**
     * Returns the validation query used for connection keep alive
     *
     * @return validation query used for connection keep alive
     */
    public ValidationQuery getValidationQuery();

    /**
     * @return the JDBC URL_PATTERN
     */
    public String getJdbcUrl();

    /**
     * Flush the current entity manager ie commit pending changes in transaction
     *
     * @return true if the flush succeeded, false otherwise
     */
    public boolean flush();

    /**
     * @return Validation service used for connection keep alive
     */
    public KeepAliveConnectionService getKeepAliveConnectionExecutor();

    /**
     * Validate the database connection ie check if the database connection using the connection test query
     *
     * @return true if the database connection is valid, false otherwise
     */
    public boolean validateConnection();

    /**
     * Start the keep alive schedule with given period
     *
     * @param period schedule period
     */
    public void startKeepAlive(final Duration period);

    /**
     * Stop then restart the keep alive schedule with given period. Does nothing if the period parameter is the same as
     * the current period.
     *
     * @param period schedule period
     * @return true if the schedule was stopped and restarted with the new period value
     */
    public boolean setKeepAlivePeriod(final Duration period);

    /**
     * Stop the keep alive schedule
     */
    public void stopKeepAlive();

    /**
     * Update the entity manager by checking its state
     *
     * @param forceNew force to create a new entity manager
     * @return entity manager
     */
    public EntityManagerImpl getEntityManager(final boolean forceNew);

    /**
     * Returns the entity manager
     *
     * @return entity manager
     */
    public EntityManagerImpl getEntityManager();

    /**
     * Create a new EntityManagerImpl instance and configure it (transaction statements...).
     *
     * @return EntityManagerImpl instance
     */
    public EntityManagerImpl createEntityManager();

    /**
     * Returns the database type used to define the ingester behavior
     *
     * @return database type
     */
    public DatabaseType getDatabaseType();

    /**
     * Notify a new insertion happened in database This allows to recreate the entity manager in case of many insert
     * operations
     *
     * @return the new insert counter
     */
    public int notifyInsert();
}
