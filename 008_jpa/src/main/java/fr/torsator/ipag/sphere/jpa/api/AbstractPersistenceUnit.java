package fr.torsator.ipag.sphere.jpa.api;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.Persistence;
import javax.persistence.TransactionRequiredException;
import javax.persistence.TypedQuery;

import org.eclipse.persistence.exceptions.DatabaseException;
import org.eclipse.persistence.internal.jpa.EntityManagerImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class manages a JPA unit: create/get entity manager, ...
 */
public abstract class AbstractPersistenceUnit implements PersistenceUnit {

    /**
     * Class logger
     */
    private final static Logger LOG = LoggerFactory.getLogger(AbstractPersistenceUnit.class);

    // persistence unit properties:
    /**
     * JDBC url pattern:
     * "jdbc:baseUrl:\\/\\/server:serverPort=\\/dbName\\?parameters"
     */
    private final static String URL_PATTERN = "jdbc:(?<type>\\w+):\\/\\/(?<server>[^:\\s]+)(:(?<port>\\d+)\\/(?<db>\\w+)\\S*)?";
    /**
     * Parsed JDBC URL_PATTERN pattern
     */
    private final static Pattern URL_REGEXP = Pattern.compile(URL_PATTERN);
    /**
     * default server timeout: 8H = MySQL default value
     */
    public final static Duration DEFAULT_WAIT_TIMEOUT = Duration.of(8, ChronoUnit.HOURS);
    /**
     * keep alive period = WAIT_TIMEOUT / 2
     */
    private final static Duration DEFAULT_KEEP_ALIVE_PERIOD = DEFAULT_WAIT_TIMEOUT.dividedBy(2);
    /**
     * current entity manager
     */
    private EntityManagerImpl em;
    /**
     * property map used for JPA provider nad JDBC driver
     */
    private final Map<String, String> properties;
    /**
     * Keep-Alive Connection executor
     */
    private final KeepAliveConnectionService keepAliveConnectionExecutor;
    /**
     * database user
     */
    private String user = null;
    /**
     * database password
     */
    private String pwd = null;
    /**
     * JDBC url
     */
    private String jdbcUrl;

    /**
     * Database type (derby, mysql, ...)
     */
    private final DatabaseType databaseType;

    /**
     * keep alive period
     */
    private final Duration keepAlivePeriod;

    /**
     * Number of insert/delete operations since the current entity manager was created
     */
    private int insertCount;
    /**
     * Maximum number of insert/delete operations before creating a new entity manager = 1'000'000 operations
     */
    private final static int MAX_INSERT_COUNT_BEFORE_NEW_ENTITY_MANAGER = 1000000;

    /**
     * Compute period to keep connection alive
     */
    private Duration computeKeepAlivePeriod() {
        // Defaults to half the wait timeout, 4 h, when the resource cannot be read or its value
        // does not parse.
        Duration tempKeepAlivePeriod = DEFAULT_KEEP_ALIVE_PERIOD;
        String keepAlivePeriodProperty = null;
        // The resource is looked up by the runtime subclass's simple name, relative to that
        // subclass's package, so each subclass can ship its own period.
        try (InputStream in = getClass().getResourceAsStream(getClass().getSimpleName() + ".properties")) {
            Properties p = new Properties();
            p.load(in);
            keepAlivePeriodProperty = p.getProperty("keep.alive.period");
            // Expects an ISO-8601 duration such as "PT4H".
            tempKeepAlivePeriod = Duration.parse(keepAlivePeriodProperty);
        } catch (IOException | NullPointerException ex) {
            LOG.warn("unexpected missing embedded resource: {}", ex.getMessage(), ex);
        } catch (DateTimeParseException ex) {
            LOG.warn("unexpected {} = {} period property: {}",
                     "keep.alive.period", keepAlivePeriodProperty, ex.getMessage());
        } finally {
            // Logs whichever period was finally kept, on both the success and the failure paths.
            LOG.info("set keep alive period to {}", tempKeepAlivePeriod);
        }
        return tempKeepAlivePeriod;
    }

    /**
     * Protected constructor - URL is not set and will be later on given
     *
     * @param databaseType database type
     */
    protected AbstractPersistenceUnit(final DatabaseType databaseType) {
        // Empty at this point, so the database type properties below are the starting values, and
        // later setProperty calls override them.
        this.properties = new HashMap<>();
        // Computed before the keep alive service is created; the period is only applied once an
        // entity manager is created.
        this.keepAlivePeriod = computeKeepAlivePeriod();
        // Service running the keep alive tasks:
        this.keepAliveConnectionExecutor = new KeepAliveConnectionService(this);
        // EclipseLink properties :
        this.databaseType = databaseType;
        // configure database specific properties (set or override)
        databaseType.getProperties().entrySet().stream()
                .map(e -> setProperty(e.getKey(), e.getValue()))
                .collect(Collectors.counting());
    }

    /**
     * Generic constructor where the constructor parameter is a JDBC URL_PATTERN. This will set properties needed by the
     * JPA provider.
     *
     * @param url the JDBC URL_PATTERN
     */
    public AbstractPersistenceUnit(final String url) {
        // Must be static because it runs before this instance exists; it picks the database type
        // from the URL.
        this(initUrl(url));
        // Initialize URL:
        this.jdbcUrl = databaseType.formatOptionsJdbcUrl(url);
    }

    /**
     * init JDBC url pattern
     *
     * @param url JDBC url
     * @return Database type
     */
    private static DatabaseType initUrl(final String url) {
        // Used when the URL does not match the pattern.
        DatabaseType databaseType = DatabaseType.derby;
        // parse URL_PATTERN:
        final Matcher matcher = URL_REGEXP.matcher(url);
        // If the URL_PATTERN is matched...
        if (matcher.matches()) {
            // Actually here all groups are necessary to match the URL.
            // However let's check if the group types could be useful later
            // (set derby database properties ?)
            final String databaseName = matcher.group("db");
            final String host = matcher.group("server");
            final String port$ = matcher.group("port");
            if (port$ != null) {
                final Integer port = Integer.parseInt(port$); // useful?
            }
            final String type = matcher.group("type");
            databaseType = DatabaseType.valueOf(type);
        }
        return databaseType;
    }

    @Override
    public void setCredentials(final String user, final String pwd) {
        this.user = user;
        this.pwd = pwd;
    }

    @Override
    public void setEntityManager(final EntityManagerImpl em) {
        this.em = em;
    }

    @Override
    public String setProperty(final String key, final String value) {
        return properties.put(key, value);
    }

    @Override
    public EntityManagerImpl getEntityManager() {
        return em;
    }

    @Override
    public final String getJdbcUrl() {
        return this.jdbcUrl;
    }

    @Override
    public DatabaseType getDatabaseType() {
        return this.databaseType;
    }

    /**
     * @return DEFAULT_WAIT_TIMEOUT
     */
    public final Duration getWaitTimeout() {
        return DEFAULT_WAIT_TIMEOUT;
    }

    @Override
    public boolean equals(final Object o) {
        boolean equals = false;
        if (o instanceof AbstractPersistenceUnit) {
            // Resolves to the private overload taking an AbstractPersistenceUnit, not back to this
            // method.
            equals = this.equals((AbstractPersistenceUnit) o);
        }
        return equals;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, name and JDBC url, so equal units hash alike.
        int hash = 7;
        hash = 19 * hash + Objects.hashCode(name());
        hash = 19 * hash + Objects.hashCode(getJdbcUrl());
        return hash;
    }

    /**
     * Return true if the given PersistenceUtil instance has the same parameters
     *
     * @param other Connection instance to compare
     * @return true if the given PersistenceUtil instance has the same parameters
     */
    private boolean equals(final AbstractPersistenceUnit other) {
        return name().equals(other.name()) && getJdbcUrl().equals(other.getJdbcUrl());
    }

    @Override
    public boolean validateConnection() {
        boolean validated = true;

        // Catches every Throwable so that a failure reports false instead of escaping; an
        // exception thrown from a fixed-rate task would cancel all its later runs.
        try {
            // Debug log message just for error case information:
            LOG.info("try to validate {} database connection pu={}\nem={}\nquery={}\n", this.name(), this, em, getValidationQuery());
            // throws exception when error:
            getValidationQuery().test(this);

        } catch (Throwable t) {
            LOG.error("unexpected error when validating {} database connection pu={}\nem={}\nquery={}\n: {}",
                      this.name(), this, em, getValidationQuery(), t.getMessage(), t);
            validated = false;
        }
        LOG.info("validated {} database connection: {}", this.name(), validated);

        return validated;
    }

    /**
     * Create the entity manager so and ensure the connection to database is valid (connect if necessary)
     *
     * @return a new EntityManagerImpl instance
     */
    @Override
    public EntityManagerImpl createEntityManager() {
        final EntityManagerImpl em = doCreateEntityManager();
        // Initialize the keep alive connection schedule:
        initKeepAlive(em);
        // A fresh manager restarts the insert count used to decide when to recreate it.
        insertCount = 0;
        return em;
    }

    /**
     * Create a new EntityManagerImpl instance (connected) using the current properties, credentials and JDBC url.
     *
     * @return EntityManagerImpl instance
     */
    private EntityManagerImpl doCreateEntityManager() {
        // Works on a copy so the credentials and URL added below never enter the shared property
        // map.
        final Map map = new HashMap(properties);

        // database credentials
        if (user != null) {
            map.put(JDBC_USER_PROPERTY_KEY, user);
        }
        if (pwd != null) {
            map.put(JDBC_PWD_PROPERTY_KEY, pwd);
        }

        final String jdbcURL = this.getJdbcUrl();
        map.put(JDBC_URL_PROPERTY_KEY, jdbcURL);

        // Create factory:
        EntityManagerFactory emf = null;
        try {
            // Each call builds a new factory from the persistence unit name and the merged map.
            emf = this.createEntityManagerFactory(map);
            LOG.debug("created entity manager for {}", this);
        } catch (Throwable t) {
            LOG.error(t.getMessage(), t);
            throw t;
        }

        // The same map is passed again so the manager sees the credentials and URL.
        final EntityManagerImpl em = (EntityManagerImpl) emf.createEntityManager(map);
        LOG.info("connected database {}", jdbcURL);

        // Clear temporary map:
        map.clear();

        return em;
    }

    /**
     * Create a new EntityManagerFactory instance wrapping the entity manager setup
     *
     * @param properties JPA properties
     * @return EntityManagerFactory instance
     * @throws javax.persistence.PersistenceException if the provider returned by the persistence provider resolver
     *                                                contract does not implement the EntityManagerFactory interface.
     * @throws IllegalArgumentException               if the properties contain a key or value that is not a String
     */
    private EntityManagerFactory createEntityManagerFactory(final Map properties) {
        LOG.debug("creating entity manager for {}...", this);
        return Persistence.createEntityManagerFactory(getPUName(), properties);
    }

    @Override
    public boolean flush() {
        return flush(em);
    }

    private boolean flush(EntityManagerImpl em) {
        boolean succeeded = false;
        final EntityTransaction transaction = em.getTransaction();
        try {
            // Begins a transaction only if none is active, so commit always has one to end.
            if (!transaction.isActive()) {
                transaction.begin();
            }
            em.flush();
            transaction.commit();
            succeeded = true;
        } catch (TransactionRequiredException | DatabaseException ex) {
            LOG.error("unexpected error while flushing: {}", ex.getMessage(), ex);
        }
        return succeeded;
    }

    @Override
    public KeepAliveConnectionService getKeepAliveConnectionExecutor() {
        return keepAliveConnectionExecutor;
    }

    @Override
    public void startKeepAlive(final Duration period) {
        getKeepAliveConnectionExecutor().start(period);
    }

    @Override
    public boolean setKeepAlivePeriod(final Duration period) {
        return getKeepAliveConnectionExecutor().setPeriod(period);
    }

    @Override
    public void stopKeepAlive() {
        getKeepAliveConnectionExecutor().stop();
    }

    /**
     * Create a TypedQuery instance for a Test query
     *
     * @param type      final class for entity
     * @param nameQuery query name
     * @return TypedQuery instance
     * @throws IllegalArgumentException if any query parameter or name error
     */
    @Override
    public TypedQuery createTestQuery(final Class type, final String nameQuery) {
        return createNamedQuery(type, nameQuery);
    }

    /**
     * Create a TypedQuery instance
     *
     * @param type      final class T for entity
     * @param nameQuery query name
     * @param <T>       type for entity
     * @return TypedQuery instance
     * @throws IllegalArgumentException if any query parameter or name error
     */
    public <T> TypedQuery<T> createNamedQuery(final Class<T> type, final String nameQuery) {
        TypedQuery<T> query = null;
        // The condition tryCount++ < 10 allows up to 11 attempts, about 10 s of sleeping in total,
        // before the last error is thrown.
        int tryCount = 0;
        IllegalArgumentException ex = new IllegalArgumentException("unable to create query");
        boolean force = false;
        do {
            try {
                query = doCreateNamedQuery(type, nameQuery, force);
            } catch (IllegalArgumentException ex1) {
                LOG.error(ex1.getMessage());
                // wait 1s and retry with a new entity manager
                try {
                    Thread.sleep(1000l);
                    // Every retry after a failure forces a new entity manager.
                    force = true;
                    ex = ex1;
                } catch (InterruptedException ex2) {
                    // An interrupt stops retrying at once and throws the last recorded error.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        } while (query == null && tryCount++ < 10);

        if (query == null) {
            throw ex;
        }
        return query;
    }

    /**
     * Create a TypedQuery instance
     *
     * @param type      final class T for entity
     * @param nameQuery query name
     * @param <T>       type for entity
     * @return TypedQuery instance
     * @throws IllegalArgumentException if any query parameter or name error
     */
    private <T> TypedQuery<T> doCreateNamedQuery(final Class<T> type, final String nameQuery, final boolean forceNew) {
        final EntityManagerImpl em = getEntityManager(forceNew);
        return em.createNamedQuery(nameQuery, type);
    }

    /**
     * Create a SelectQuery instance
     *
     * @param entityType class for entity
     * @param forceNew   flag to indicate necessity of forcing a new entity manager
     * @return SelectQuery instance
     * @throws IllegalArgumentException if any query parameter error
     */
    @Override
    public SelectQuery createSelectQuery(final Class entityType, final boolean forceNew) {
        final EntityManagerImpl em = getEntityManager(forceNew);
        return new SelectQuery(em, entityType);
    }

    /**
     * Create a new EntityManagerImpl instance (connected) or reuse an existing valid EntityManager (connected) if
     * parameter forceNew=false and em is opened (the provided properties like the jdbc url can not be changed whereas
     * the credentials can). An open EntityManager is considered valid ONLY if the JDBC url has not changed.
     *
     * @param forceNew flag to indicate necessity of forcing a new entity manager
     * @return EntityManagerImpl instance
     * @throws PersistenceException if the Database is not opened (JDBC error + ...)
     */
    @Override
    public EntityManagerImpl getEntityManager(final boolean forceNew) {
        final boolean doForceNew;

        if (!forceNew) {
            // The manager is recreated once more than 1,000,000 inserts were notified, i.e. on the
            // 1,000,001st.
            doForceNew = (insertCount > MAX_INSERT_COUNT_BEFORE_NEW_ENTITY_MANAGER);
        } else {
            doForceNew = forceNew;
        }
        return doGetEntityManager(doForceNew);
    }

    /**
     * Create a new EntityManagerImpl instance (connected) or reuse an existing valid EntityManager (connected) if
     * parameter forceNew=false and em is opened (the provided properties like the jdbc url can not be changed whereas
     * the credentials can). An open EntityManager is considered valid ONLY if the JDBC url has not changed.
     *
     * @param forceNew flag to indicate necessity of forcing a new entity manager
     * @return EntityManagerImpl instance
     * @throws PersistenceException if the Database is not opened (JDBC error + ...)
     */
    public EntityManagerImpl doGetEntityManager(final boolean forceNew) {

        // Create the entity manager so and ensure the connection to database is valid (connect if necessary):
        // Reuse the current connection by default:
        if (forceNew || em == null || !em.isOpen()) {
            // clean first:
            if (em != null) {
                // Pending changes are committed before closing, so replacing the manager does not
                // drop them.
                if (em.isOpen()) {
                    flush(em);
                    em.clear();
                    em.close();
                }
            }

            LOG.debug("Closed {} entity manager {}! creating new one...", this, em);

            // create entity manager:
            em = this.createEntityManager();
        }
        return em;
    }

    /**
     * Initialize the keep alive schedule for the given entity manager
     *
     * @param em EntityManager instance
     */
    private void initKeepAlive(final EntityManager em) {
        try {
            // Only restarts the schedule when the period differs from the current one; the first
            // call always does, since the service starts with a zero period.
            setKeepAlivePeriod(keepAlivePeriod);
        } catch (Throwable t) {
            // Keep alive problems are logged only, so they never stop the entity manager from
            // being returned.
            LOG.warn("unexpected error while setting keep alive schedule: {}", t.getMessage(), t);
        }
    }

    @Override
    public int notifyInsert() {
        // Pre-increment returns the new count, starting at 1 after each new entity manager.
        return ++insertCount;
    }

}
