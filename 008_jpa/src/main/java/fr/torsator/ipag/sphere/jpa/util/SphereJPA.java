/*
 * Wraps a PersistenceUnit with JPA insert, merge, refresh, remove, lookup, count and
 * query-building helpers, plus native table maintenance. Single-object writes open the manager's
 * transaction unless one is already active, commit, and on error roll back and close that manager
 * before rethrowing. The retry loops then ask the unit for a manager with forceNew set. A static
 * default WorkspaceGroup, loaded as id 1 and shared by every instance, is re-merged after
 * workspace and group inserts and after failed merges. Collection writes go through
 * CollectionPersistMode, and the retry helpers take query factories as functions so every attempt
 * builds its query again.
 */
package fr.torsator.ipag.sphere.jpa.util;

import fr.torsator.ipag.sphere.jpa.api.PersistenceUnit;
import fr.torsator.ipag.sphere.jpa.api.SelectQuery;
import fr.torsator.ipag.sphere.jpa.entity.File;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;
import fr.torsator.ipag.sphere.jpa.entity.WorkspaceGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.persistence.EntityExistsException;
import javax.persistence.EntityManager;
import javax.persistence.EntityNotFoundException;
import javax.persistence.EntityTransaction;
import javax.persistence.FlushModeType;
import javax.persistence.LockModeType;
import javax.persistence.NoResultException;
import javax.persistence.Parameter;
import javax.persistence.PersistenceException;
import javax.persistence.Query;
import javax.persistence.RollbackException;
import javax.persistence.Table;
import javax.persistence.TemporalType;
import javax.persistence.TransactionRequiredException;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaDelete;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.CriteriaUpdate;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.metamodel.Metamodel;

import org.eclipse.persistence.exceptions.DatabaseException;
import org.eclipse.persistence.internal.jpa.EntityManagerImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SphereJPA {

	private static final Logger LOG = LoggerFactory.getLogger(SphereJPA.class);

	public static final boolean FORCE_MERGE = true;

	/**
	 * Bounds the retry loops, which count it in two ways. Loops ending in tryCount++ <
	 * MAX_TRY_COUNT allow up to 11 attempts, because the check after attempt 11 compares 10 < 10.
	 * The retry helpers increment before each attempt and test tryCount < max, so they stop after
	 * exactly 10.
	 */
	public static final int MAX_TRY_COUNT = 10;

	/**
	 * Default for refreshAll(), which therefore evicts the cache through a forced manager.
	 */
	private static final boolean FORCE_NEW_EM = true;

	public static final String JDBC_TEST_URL_PROPERTY_KEY = "javax.persistence.jdbc.test.url";

	public static final String KEEP_ALIVE_PERIOD_PROPERTY_KEY = "keep.alive.period";

	/**
	 * Static, so one cached group is shared by all instances and all persistence units.
	 * getDefaultWorkspaceGroup fills it lazily, and refreshDefaultWorkspaceGroup replaces it with
	 * the managed copy that merge returns.
	 */
	private static WorkspaceGroup DEFAULT_WORKSPACE_GROUP;

	/**
	 * Pause in milliseconds between attempts of retry and retryForce; the query-creation and
	 * collection loops wait 1000 ms instead. The pause also follows the last failed attempt, so
	 * ten failures take about 20 s before the exception is thrown.
	 */
	public static final long TRY_SLEEP = 2000;//ms

	/**
	 * Formatted with the entity's simple name, so WorkspaceGroup gives the named query
	 * "WorkspaceGroup.findByName", which must declare a parameter called name.
	 */
	private static final String FIND_BY_NAME_QUERY_PATTERN = "%s.findByName";

	/**
	 * JPQL, so %s takes the entity name; the simple class name is used, e.g. "select count(f) FROM
	 * File f".
	 */
	private static final String COUNT_QUERY_PATTERN = "select count(f) FROM %s f";

	/**
	 * Static and independent of any instance: it only forwards to SpherePersistenceUnit.
	 */
	public static void killDatabaseConnection() {
		SpherePersistenceUnit.stopKeepAliveConnections();
	}

	private final PersistenceUnit pu;

	public SphereJPA(PersistenceUnit pu) {
		this.pu = pu;
	}

	/**
	 * The credentials are set on the passed unit object itself, so every holder of that same unit
	 * is affected, not just this wrapper.
	 */
	public SphereJPA(String user, String pwd, PersistenceUnit pu) {
		this(pu);
		pu.setCredentials(user, pwd);
	}

	public PersistenceUnit getPU() {
		return pu;
	}

	/**
	 * Goes through the shared single-object insert on the default manager. Returns false only for
	 * null; any failure is thrown after that manager has been closed.
	 */
	public boolean persist(File file) throws EntityExistsException, RollbackException, PersistenceException {
		boolean succeeded = persist(file, false);
		return succeeded;
	}


	/**
	 * Before the insert, the default group is added to the workspace's own group collection, so
	 * every stored workspace is linked to it. After the commit, the workspace, each of its groups
	 * and the object from getUserId are refreshed, being merged first if unmanaged. The finally
	 * block re-merges the cached default group whether or not the insert succeeded.
	 */
	public boolean persist(Workspace wp) throws EntityExistsException, RollbackException, PersistenceException {
		boolean succeeded = false;
		try {
			Collection<WorkspaceGroup> collection = wp.getWorkspaceGroupCollection();
			// Mutates the caller's collection in place before the insert, so the insert sees the
			// default group among the workspace's groups.
			collection.add(getDefaultWorkspaceGroup());
			succeeded = persist(wp, false);
			// refresh(Object) merges an unmanaged object before reloading it, so the caller's wp
			// may stay detached while a managed copy is refreshed.
			refresh(wp);
			for (WorkspaceGroup g : wp.getWorkspaceGroupCollection()) {
				refresh(g);
			}
			refresh(wp.getUserId());
		} catch (EntityExistsException | RollbackException ex) {
			throw ex;
		} catch (PersistenceException ex) {
			throw ex;
		} finally {
			// Runs on success and failure alike, so after this call the static group is always a
			// freshly merged copy.
			refreshDefaultWorkspaceGroup();
		}
		return succeeded;
	}

	/**
	 * Same single insert as persist(Object), plus the default-group re-merge in finally, which
	 * runs even when the insert throws.
	 */
	public boolean persist(WorkspaceGroup g) throws EntityExistsException, RollbackException, PersistenceException {
		boolean succeeded = false;
		try {
			succeeded = persist(g, false);
		} catch (EntityExistsException | RollbackException ex) {
			throw ex;
		} catch (PersistenceException ex) {
			throw ex;
		} finally {
			refreshDefaultWorkspaceGroup();
		}
		return succeeded;
	}


	public boolean persist(Object object) throws EntityExistsException, RollbackException, PersistenceException {
		boolean succeeded = persist(object, false);
		return succeeded;
	}

	/**
	 * Merges on the default manager in its own committed transaction, then asks the unit to flush;
	 * null input logs and returns null.
	 */
	public <T> T merge(T object) {
		T merged = merge(object, false);
		flush();
		return merged;
	}

	/**
	 * Replaces the static group with the managed copy from merge, loading it from id 1 first when
	 * nothing is cached. If this merge fails, merge(T, boolean) sees that the object is the
	 * default group itself and does not call back here, which prevents endless recursion.
	 */
	public void refreshDefaultWorkspaceGroup() {
		DEFAULT_WORKSPACE_GROUP = merge(getDefaultWorkspaceGroup());
	}

	/**
	 * Uses forceMerge, so an object the manager does not hold is merged, which commits its current
	 * field values, and the merged copy is reloaded instead. Returns false only for null.
	 */
	public boolean refresh(Object object) {
		boolean succeeded = refresh(object, true);
		return succeeded;
	}

	/**
	 * A CriteriaDelete with a root and no where clause, so executing it removes every row of the
	 * entity type.
	 */
	private <T> Query deleteAllEntitiesQuery(final Class<T> entityType, boolean forceNew) {
		final EntityManagerImpl em = getEntityManager(forceNew);
		CriteriaBuilder builder = em.getCriteriaBuilder();
		CriteriaDelete<T> query = builder.createCriteriaDelete(entityType);
		query.from(entityType);
		return em.createQuery(query);
	}

	/**
	 * Builds one equality predicate per map entry and joins them with AND. Keys are entity
	 * attribute names resolved through Root.get, which rejects an unknown name with
	 * IllegalArgumentException. For {"name": "a", "state": 2} the query selects rows with name =
	 * 'a' and state = 2. An empty map gives a conjunction of zero predicates, which JPA treats as
	 * true, so every row matches.
	 */
	public <T> TypedQuery<T> selectEqualsQuery(Class<T> entityClass, Map<String, Object> equals, boolean forceNew) {
		SelectQuery<T> selectQuery = getPU().createSelectQuery(entityClass, forceNew);
		CriteriaBuilder criteriaBuilder = selectQuery.getBuilder();
		Root<T> monitor = selectQuery.getMonitor();
		Predicate[] predicates = new Predicate[equals.size()];
		int p = 0;
		for (Map.Entry<String, Object> e : equals.entrySet()) {
			Predicate predicate = criteriaBuilder.equal(monitor.get(e.getKey()), e.getValue());
			predicates[p++] = predicate;
		}
		CriteriaQuery<T> selectCriteriaQuery = selectQuery.getCriteriaQuery();
		// where() replaces any restriction already on the SelectQuery's criteria query rather than
		// adding to it.
		CriteriaQuery<T> select = selectCriteriaQuery.where(criteriaBuilder.and(predicates));
		// createQuery retries creation on a forced manager if the default one rejects the query.
		return createQuery(select);
	}

	@SuppressWarnings("rawtypes")
	public <T> TypedQuery<T> selectInsQuery(Class<T> entityClass, Map<String, Collection> ins, boolean forceNew) {
		SelectQuery<T> selectQuery = getPU().createSelectQuery(entityClass, forceNew);
		Root<T> monitor = selectQuery.getMonitor();
		List<Predicate> predicates = new ArrayList<>();
		for (Map.Entry<String, Collection> e : ins.entrySet()) {
			Predicate predicate = monitor.get(e.getKey()).in(e.getValue());
			predicates.add(predicate);
		}
		return selectQuery(selectQuery, predicates);
	}

	/**
	 * Replaces any previous where clause with the AND of the given predicates; an empty list
	 * selects every row.
	 */
	public <T> TypedQuery<T> selectQuery(SelectQuery<T> selectQuery, List<Predicate> predicates) {
		CriteriaBuilder criteriaBuilder = selectQuery.getBuilder();
		CriteriaQuery<T> selectCriteriaQuery = selectQuery.getCriteriaQuery();
		CriteriaQuery<T> select = selectCriteriaQuery.where(criteriaBuilder.and(predicates.toArray(new Predicate[0])));
		return createQuery(select);
	}

	/**
	 * A criteria query with no restriction, so it returns every row of the entity type.
	 */
	private <T> TypedQuery<T> selectAllEntitiesQuery(final Class<T> entityType, boolean forceNew) {
		SelectQuery<T> select = getPU().createSelectQuery(entityType, forceNew);
		return createQuery(select.getCriteriaQuery());
	}

	/**
	 * Uses retryForce with two attempts: the first on the default manager, the second on a forced
	 * one 2 s later. Returns the deleted-row count from executeUpdate; after two failures it
	 * throws UnrecoveredEntityManagerException.
	 */
	public <T> int deleteAllEntities(final Class<T> entityType) {
		int result = 0;
		result = retryExecuteUpdateForce(f -> deleteAllEntitiesQuery(entityType, f),
			String.format("delete table %s",
			entityType.getCanonicalName()), 2);
		return result;
	}

	public <T> int dropTable(final Class<T> entityType) {
		int result = 0;
		result = retryExecuteUpdateForce(f -> dropTableQuery(entityType, f),
			String.format("drop table %s",
			entityType.getCanonicalName()), 2);
		return result;
	}

	/**
	 * Sets the table's AUTO_INCREMENT option to indexStart, bound as the positional parameter,
	 * with two attempts as for dropTable.
	 */
	public <T> int reinitIndex(final Class<T> entityType, int indexStart) {
		int result = 0;
		result = retryExecuteUpdateForce(f -> reinitIndexQuery(entityType, indexStart, f),
			String.format("reinit index table %s to %s",
			entityType.getCanonicalName(), indexStart), 2);
		return result;
	}

	private <T> Query reinitIndexQuery(final Class<T> entityType, int indexStart, boolean forceNew) {
		final EntityManagerImpl em = getEntityManager(forceNew);
		// The table name comes from @Table and is formatted into the SQL, because identifiers
		// cannot be bound as parameters.
		return em.createNativeQuery(String.format("alter table %s AUTO_INCREMENT = ?",
			entityType.getAnnotation(Table.class).name()
		)).setParameter(1, indexStart);
	}

	private <T> Query dropTableQuery(final Class<T> entityType, boolean forceNew) {
		final EntityManagerImpl em = getEntityManager(forceNew);
		return em.createNativeQuery(String.format("drop table %s",
			entityType.getAnnotation(Table.class).name()
		));
	}

	/**
	 * Up to MAX_TRY_COUNT attempts, the later ones on forced managers; the raw list is returned
	 * unchecked as List<T>.
	 */
	public <T> List<T> selectAllEntities(final Class<T> entityType) {
		return retryGetResultListForce(f -> selectAllEntitiesQuery(entityType, f),
			String.format("select table %s",
			entityType.getCanonicalName()));
	}

	/**
	 * The lambda receives the force flag that retry(Function, String) passes as a Boolean: false
	 * first, then true after a failure. Up to ten attempts are made, and NoResultException escapes
	 * at once. A String id would select the by-name overload instead, so string keys cannot be
	 * looked up by id through this method.
	 */
	public <T> T find(final Class<T> type, final Object id) {
		return retry(f -> doFind(type, id, (Boolean) f),
			String.format("find %s by id %s", type.getSimpleName(), id));
	}

	/**
	 * If a transaction is already active on the manager, it is joined and then committed here. An
	 * IllegalArgumentException from em.find is rethrown with the manager left open; any other
	 * failure closes the manager. If the failure came after the entity was loaded, for instance at
	 * commit, the loaded entity is returned instead of the error. A missing row gives null without
	 * an exception, so retry does not repeat the lookup.
	 */
	private <T> T doFind (final Class<T> type, final Object id, final Boolean forceNew) {
		final EntityManagerImpl em = getEntityManager(forceNew);
		T found = null;
		final EntityTransaction transaction = em.getTransaction();
		try {
			if (!transaction.isActive()) {
				transaction.begin();
			}
			found = em.find(type, id);
			transaction.commit();
		} catch (IllegalArgumentException ex) {
			throw ex;
		} catch(Exception ex) {
			em.close();
			if (found == null) {
				throw ex;
			}
		}
		return found;
	}

	/**
	 * Chosen whenever the second argument is typed String. Uses the entity's findByName named
	 * query. getSingleResult throws NoResultException when nothing matches, which retry rethrows
	 * at once; other errors, such as more than one match, are retried.
	 */
	public <T> T find(final Class<T> type, final String name) {
		return retry(f -> doFind(type, name, (Boolean) f),
			String.format("find %s by name %s", type.getSimpleName(), name));
	}

	private <T> T doFind (final Class<T> type, final String name, final Boolean forceNew) throws IllegalArgumentException {
		final EntityManagerImpl em = getEntityManager(forceNew);
		final String query = String.format(FIND_BY_NAME_QUERY_PATTERN, type.getSimpleName());
		final TypedQuery<T> namedQuery = em.createNamedQuery(query, type).setParameter("name", name);
		return namedQuery.getSingleResult();
	}

	/**
	 * Runs the JPQL pattern on the default manager with no transaction or retry; the result is
	 * cast from Object to Long.
	 */
	protected <T> Long count0(final Class<T> type) {
		final EntityManagerImpl em = getPU().getEntityManager();
		final String query = String.format(COUNT_QUERY_PATTERN, type.getSimpleName());
		final Query countQuery = em.createQuery(query);
		final Object countO = countQuery.getSingleResult();
		return (Long) countO;
	}

	/**
	 * Builds the same count as a criteria query, so no entity-name string is involved; a single
	 * attempt on the default manager.
	 */
	public <T> Long count(final Class<T> type) {
		final EntityManagerImpl em = getPU().getEntityManager();
		final CriteriaBuilder criteriaBuilder = em.getCriteriaBuilder();
		final CriteriaQuery<Long> countCriteriaQuery = criteriaBuilder.createQuery(Long.class);
		countCriteriaQuery.select(criteriaBuilder.count(countCriteriaQuery.from(type)));
		final TypedQuery<Long> countQuery = em.createQuery(countCriteriaQuery);
		return countQuery.getSingleResult();
	}

	/**
	 * A native count with recipeId bound positionally. The cast unboxes through Long, so the
	 * driver must return the count as a Long.
	 */
	public Long countRecipeProcesses(int recipeId) {
		final EntityManagerImpl em = getPU().getEntityManager();
		return (long) em.createNativeQuery("select count(1) from process where recipe_id = ?")
			.setParameter(1, recipeId).getSingleResult();
	}


	/**
	 * Begins the default manager's transaction; EntityTransaction.begin throws
	 * IllegalStateException if it is already active. The retry helpers call this on every attempt
	 * and commit or roll back what it returns.
	 */
	public EntityTransaction beginTransaction() {
		final EntityManagerImpl em = getPU().getEntityManager();
		EntityTransaction transaction = em.getTransaction();
		transaction.begin();
		return transaction;
	}

	public SelectQuery createSelectQuery(Class entityType, boolean forceNew) {
		return getPU().createSelectQuery(entityType, forceNew);
	}

	public <T> TypedQuery<T> createNamedQuery(Class<T> type, String nameQuery, boolean forceNew) {
		final EntityManagerImpl em = getEntityManager(forceNew);
		return em.createNamedQuery(nameQuery, type);
	}

	/**
	 * Tries the default manager first, then forced managers after each IllegalArgumentException,
	 * pausing 1 s each time, for up to MAX_TRY_COUNT + 1 attempts. When the attempts run out it
	 * throws the last attempt's error. An interrupt during the pause restores the interrupt flag
	 * and ends the loop, throwing the error kept from before that attempt.
	 */
	public <T> TypedQuery<T> createNamedQuery(Class<T> type, String nameQuery) {
		TypedQuery<T> query = null;
		int tryCount = 0;
		IllegalArgumentException ex = new IllegalArgumentException("unable to create query");
		boolean force = false;
		do {
			try {
				query = doCreateNamedQuery(type, nameQuery, force);
			} catch (IllegalArgumentException attemptError) {
				LOG.error(ex.getMessage());
				try {
					Thread.sleep(1000);
					force = true;
					ex = attemptError;
				} catch (InterruptedException interrupt) {
					Thread.currentThread().interrupt();
					break;
				}
			}
		} while (
			query == null &&
			tryCount++ < MAX_TRY_COUNT
			);
		if (query == null) {
			throw ex;
		}
		return query;
	}

	/**
	 * Returns the shared singleton, not a new object.
	 */
	public Query createDoNothingQuery() {
		return DoNothingQuery.DO_NOTHING_QUERY;
	}

	/**
	 * Same retry loop as createNamedQuery, for an untyped JPQL query.
	 */
	public Query createQuery(String jpqlQuery) {
		Query query = null;
		int tryCount = 0;
		IllegalArgumentException ex = new IllegalArgumentException("unable to create query");
		boolean force = false;
		do {
			try {
				query = doCreateQuery(jpqlQuery, force);
			} catch (IllegalArgumentException attemptError) {
				LOG.error(ex.getMessage());
				try {
					Thread.sleep(1000);
					force = true;
					ex = attemptError;
				} catch (InterruptedException interrupt) {
					Thread.currentThread().interrupt();
					break;
				}
			}
		} while (
			query == null &&
			tryCount++ < MAX_TRY_COUNT
			);
		if (query == null) {
			throw ex;
		}
		return query;
	}

	private Query doCreateQuery(String jpqlQuery, boolean forceNew) {
		final EntityManagerImpl em = getEntityManager(forceNew);
		return em.createQuery(jpqlQuery);
	}

	/**
	 * Delegates with forceNew false, so the first attempt uses the default manager.
	 */
	public Query createNativeQuery(String qlQuery) {
		return createNativeQuery(qlQuery, false);
	}

	/**
	 * forceNew is overwritten to true after the first failure, so later attempts always use forced
	 * managers, whatever was passed.
	 */
	public Query createNativeQuery(String qlQuery, boolean forceNew) {
		Query query = null;
		int tryCount = 0;
		IllegalArgumentException ex = new IllegalArgumentException("unable to create query");
		do {
			try {
				query = doCreateNativeQuery(qlQuery, forceNew);
			} catch (IllegalArgumentException attemptError) {
				LOG.error(ex.getMessage());
				try {
					Thread.sleep(1000);
					forceNew = true;
					ex = attemptError;
				} catch (InterruptedException interrupt) {
					Thread.currentThread().interrupt();
					break;
				}
			}
		} while (
			query == null &&
			tryCount++ < MAX_TRY_COUNT
			);
		if (query == null) {
			throw ex;
		}
		return query;
	}

	private <T> TypedQuery<T> doCreateNamedQuery(Class<T> type, String nameQuery, boolean forceNew) {
		final EntityManagerImpl em = getEntityManager(forceNew);
		return em.createNamedQuery(nameQuery, type);
	}

	private Query doCreateNativeQuery(String qlQuery, boolean forceNew) {
		final EntityManagerImpl em = getEntityManager(forceNew);
		return em.createNativeQuery(qlQuery);
	}



	/**
	 * Retry wrapper around the three-argument overload; the first attempt uses the default
	 * manager.
	 */
	public <T> TypedQuery<T> createQuery(Class<T> type, String jpqlQuery) {
		TypedQuery<T> query = null;
		int tryCount = 0;
		IllegalArgumentException ex = new IllegalArgumentException("unable to create query");
		boolean forceNew = false;
		do {
			try {
				query = createQuery(type, jpqlQuery, forceNew);
			} catch (IllegalArgumentException attemptError) {
				LOG.error(ex.getMessage());
				try {
					Thread.sleep(1000);
					forceNew = true;
					ex = attemptError;
				} catch (InterruptedException interrupt) {
					Thread.currentThread().interrupt();
					break;
				}
			}
		} while (
			query == null &&
			tryCount++ < MAX_TRY_COUNT
			);
		if (query == null) {
			throw ex;
		}
		return query;
	}
	
	/**
	 * A single attempt with no retry; it logs the JPQL and the manager at info level on every
	 * call.
	 */
	public <T> TypedQuery<T> createQuery(Class<T> type, String jpqlQuery, boolean forceNew) {
		final EntityManagerImpl em = getEntityManager(forceNew);
		final TypedQuery<T> nativeQuery = em.createQuery(jpqlQuery, type);
		LOG.info("created query {} with {} entity manager", jpqlQuery, em);
		return nativeQuery;
	}
	/**
	 * Same loop for a criteria select query; the select helpers above all end here.
	 */
	public <T> TypedQuery<T> createQuery(CriteriaQuery<T> criteriaQuery) {
		TypedQuery<T> query = null;
		int tryCount = 0;
		IllegalArgumentException ex = new IllegalArgumentException("unable to create query");
		boolean force = false;
		do {
			try {
				query = doCreateQuery(criteriaQuery, force);
			} catch (IllegalArgumentException attemptError) {
				LOG.error(ex.getMessage());
				try {
					Thread.sleep(1000);
					force = true;
					ex = attemptError;
				} catch (InterruptedException interrupt) {
					Thread.currentThread().interrupt();
					break;
				}
			}
		} while (
				query == null &&
				tryCount++ < MAX_TRY_COUNT
				);
		if (query == null) {
			throw ex;
		}
		return query;
	}

	private <T> TypedQuery<T> doCreateQuery(CriteriaQuery<T> query, boolean forceNew) {
		final EntityManagerImpl em = getEntityManager(forceNew);
		return em.createQuery(query);
	}
	/**
	 * Same loop for a criteria update.
	 */
	public <T> Query createQuery(CriteriaUpdate<T> criteriaUpdate) {
		Query query = null;
		int tryCount = 0;
		IllegalArgumentException ex = new IllegalArgumentException("unable to create query");
		boolean force = false;
		do {
			try {
				query = doCreateQuery(criteriaUpdate, force);
			} catch (IllegalArgumentException attemptError) {
				LOG.error(ex.getMessage());
				try {
					Thread.sleep(1000);
					force = true;
					ex = attemptError;
				} catch (InterruptedException interrupt) {
					Thread.currentThread().interrupt();
					break;
				}
			}
		} while (
				query == null &&
				tryCount++ < MAX_TRY_COUNT
				);
		if (query == null) {
			throw ex;
		}
		return query;
	}

	private <T> Query doCreateQuery(CriteriaUpdate<T> query, boolean forceNew) {
		final EntityManagerImpl em = getEntityManager(forceNew);
		return em.createQuery(query);
	}
	public CriteriaBuilder getCriteriaBuilder() {
		return getCriteriaBuilder(false);
	}

	/**
	 * The builder comes from the chosen manager; force asks the unit for a forced one.
	 */
	public CriteriaBuilder getCriteriaBuilder(boolean force) {
		final EntityManagerImpl em = getEntityManager(force);
		return em.getCriteriaBuilder();
	}


	/**
	 * true selects BATCH_ONLY and false selects ONE_BY_ONE; BATCH_WITH_ONE_BY_ONE_FALLBACK is
	 * reachable only through the mode overload.
	 */
	public boolean persist(Collection<? extends Object> objects, boolean batched) throws EntityExistsException, RollbackException, PersistenceException {
		return persist(objects, batched ? CollectionPersistMode.BATCH_ONLY : CollectionPersistMode.ONE_BY_ONE);
	}

	/**
	 * RollbackException ends the loop without retry, since the failed commit has already rolled
	 * back. Other failures are retried on a new entity manager, up to MAX_TRY_COUNT + 1 attempts.
	 * ONE_BY_ONE skips the objects that fail and reaches the retry only when none was stored. A
	 * normal return is always true; failure is thrown as PersistenceException with the last error
	 * as cause.
	 */
	public boolean persist(Collection<? extends Object> objects, CollectionPersistMode batchMode) throws EntityExistsException, RollbackException, PersistenceException {
		boolean persisted = false;
		final PersistenceException ex = new PersistenceException("unable to persist");
		boolean force = false;
		boolean success = false;
		Throwable lastError = null;
		int tryCount = 0;
		do {
			try {
				// The mode's method returns nothing, so success here means only that it did not
				// throw.
				batchMode.persist(this, objects, force);
				success = true;
			} catch (RollbackException rollbackEx) {
				LOG.error("unexpected persist rollback error when trying to persist {} entities:\n{}",
					objects.size(), rollbackEx.getMessage(), rollbackEx);
				lastError = rollbackEx;
				break;
			} catch (Throwable attemptError) {
				LOG.warn("failed to persist {} objects: try {}/{}",
					objects.size(), tryCount, MAX_TRY_COUNT);
				try {
					Thread.sleep(1000);
					force = true;
					lastError = attemptError;
				} catch (InterruptedException interrupt) {
					Thread.currentThread().interrupt();
					break;
				}
			}
		} while (
			!success &&
			tryCount++ < MAX_TRY_COUNT
			);
		if (!success) {
			// ex is created once per call, so initCause runs on it at most once.
			ex.initCause(lastError);
			throw ex;
		}
		return success;
	}

	public <T> Collection<T> merge(Collection<T> objects, boolean batched) throws EntityExistsException, RollbackException, PersistenceException {
		return merge(objects, batched ? CollectionPersistMode.BATCH_ONLY : CollectionPersistMode.ONE_BY_ONE);
	}

	/**
	 * Unlike persist, a RollbackException is retried like any other failure. The result holds
	 * managed copies from merge, not the caller's objects. With ONE_BY_ONE it can be shorter than
	 * the input, because objects whose merge failed are dropped.
	 */
	public <T> Collection<T> merge(Collection<T> objects, CollectionPersistMode batchMode) throws EntityExistsException, RollbackException, PersistenceException {
		Collection<T> mergedList = Collections.EMPTY_LIST;
		boolean persisted = false;
		final PersistenceException ex = new PersistenceException("unable to merge");
		boolean force = false;
		boolean success = false;
		Throwable lastError = null;
		int tryCount = 0;
		do {
			try {
				mergedList = batchMode.merge(this, objects, force);
				success = true;
			} catch (Throwable attemptError) {
				LOG.warn("failed to merge {} objects: try {}/{}",
					objects.size(), tryCount, MAX_TRY_COUNT);
				try {
					Thread.sleep(1000);
					force = true;
					lastError = attemptError;
				} catch (InterruptedException interrupt) {
					Thread.currentThread().interrupt();
					break;
				}
			}
		} while (
			!success &&
			tryCount++ < MAX_TRY_COUNT
			);
		if (!success) {
			ex.initCause(lastError);
			throw ex;
		}
		return mergedList;
	}


	/**
	 * Each object gets its own transaction, and failing objects are skipped; persist logs each
	 * failure. The result is true if at least one was inserted, and false for an empty
	 * collection. When none of a non-empty collection was stored, it throws PersistenceException.
	 */
	private boolean persistOneByOne(Collection<? extends Object> objects, boolean forceNew) throws EntityExistsException, RollbackException, PersistenceException {
		boolean persisted = false;
		int actualPersistCount = 0;
		long startTime = System.currentTimeMillis();
		for (Object o : objects) {
			try {
				// A null element makes persist return false, so it counts as not inserted rather
				// than as an error.
				boolean inserted = persist(o, forceNew);
				if (inserted) {
					actualPersistCount++;
				}
				persisted |= inserted;
			} catch (Exception e) {}
		}
		long endTime = System.currentTimeMillis();
		// The logged count is the collection size; actualPersistCount holds the number actually
		// inserted.
		LOG.info(String.format("%s objects stored in %d ms", objects.size(), endTime - startTime));
		if (!persisted && !objects.isEmpty()) {
			throw new PersistenceException(String.format("none of %s objects stored", objects.size()));
		}
		return persisted;
	}

	/**
	 * The per-object step of persistBatch, run inside the batch's open transaction; subclasses can
	 * override it.
	 */
	protected void persist(EntityManager em, Object o) {
		em.persist(o);
	}
	/**
	 * All objects share one transaction on one manager, so one failure rolls back the whole batch
	 * and none of it is stored. A null collection returns false and an empty one true, but
	 * CollectionPersistMode discards this value.
	 */
	private final boolean persistBatch(Collection<? extends Object> objects, boolean forceNew) throws EntityExistsException, RollbackException, PersistenceException {
		boolean succeeded = false;
		if (objects == null) {
			LOG.error("unexpected null object to be persisted");
			succeeded = false;
		} else if (!objects.isEmpty()) {
			final EntityManagerImpl em = getEntityManager(forceNew);
			long startTime = System.currentTimeMillis();
			final EntityTransaction transaction = em.getTransaction();
			Object temp = null;
			try {
				if (!transaction.isActive()) {
					transaction.begin();
				}
				for (Object o : objects) {
					// notifyInsert runs once per object before its persist, so a batch of 3
					// notifies 3 times even if it later rolls back.
					getPU().notifyInsert();
					// temp holds the object in progress so the error log names the one that
					// failed.
					temp = o;
					persist(em, o);
				}
				transaction.commit();
				succeeded = true;
			} catch (RollbackException ex) {
				// A failed commit has already rolled back, so only the manager is closed.
				LOG.error("unexpected persist rollback error when trying to persist {}:\n{}",
					temp, ex.getMessage(), ex);
				succeeded = false;
				em.close();
				throw ex;
			} catch (Throwable ex) {
				LOG.error("unexpected persist error when trying to persist {}:\n{}",
					temp, ex.getMessage(), ex);
				// Other errors leave the transaction active, so it is rolled back explicitly
				// before the manager is closed.
				transaction.rollback();
				em.close();
				succeeded = false;
				throw ex;
			}
			long endTime = System.currentTimeMillis();
			LOG.debug(String.format("%s objects stored in %d ms", objects.size(), endTime - startTime));
		} else {
			LOG.debug("no objects to be persisted");
			succeeded = true;
		}
		return succeeded;
	}

	/**
	 * Each object is merged in its own transaction through merge(T, boolean). A failed object is
	 * skipped, and a null element is merged to null and added as null. One flush follows the whole
	 * loop.
	 */
	private <T> Collection<T> mergeOneByOne(Collection<T> objects, boolean forceNew) throws EntityExistsException, RollbackException, PersistenceException {
		Collection<T> mergedList = new ArrayList<>();
		long startTime = System.currentTimeMillis();
		for (T o : objects) {
			try {
				T merged = merge(o, forceNew);
				mergedList.add(merged);
			} catch (Exception e) {}
		}
		flush();
		long endTime = System.currentTimeMillis();
		
		LOG.trace(String.format("%s objects merged in %d ms", mergedList.size(), endTime - startTime));
		return mergedList;
	}

	/**
	 * One transaction covers all merges, so any failure rolls back every merge in the batch and
	 * rethrows. Returns the managed copies in iteration order, and an empty list for null or empty
	 * input.
	 */
	private <T> Collection<T> mergeBatch(Collection<T> objects, boolean forceNew) throws EntityExistsException, RollbackException, PersistenceException {
		Collection<T> mergedList = new ArrayList<>();
		boolean succeeded = false;
		if (objects == null) {
			LOG.error("unexpected null objects to be merged");
			succeeded = false;
		} else if (!objects.isEmpty()) {
			final EntityManagerImpl em = getEntityManager(forceNew);
			long startTime = System.currentTimeMillis();
			final EntityTransaction transaction = em.getTransaction();
			Object temp = null;
			try {
				if (!transaction.isActive()) {
					transaction.begin();
				}
				for (T o : objects) {
					temp = o;
					T merged = em.merge(o);
					mergedList.add(merged);
				}
				transaction.commit();
				flush();
				succeeded = true;
			} catch (RollbackException ex) {
				LOG.error("unexpected persist rollback error when trying to merge {}:\n{}",
					temp, ex.getMessage(), ex);
				succeeded = false;
				em.close();
				throw ex;
			} catch (Throwable ex) {
				LOG.error("unexpected persist error when trying to merge {}:\n{}",
					temp, ex.getMessage(), ex);
				transaction.rollback();
				em.close();
				succeeded = false;
				throw ex;
			}
			long endTime = System.currentTimeMillis();
			LOG.debug(String.format("%s objects merged in %d ms", mergedList.size(), endTime - startTime));
		} else {
			LOG.debug("no objects to be merged");
			succeeded = true;
		}
		return mergedList;
	}


	/**
	 * The single-insert path behind the public persist overloads and persistOneByOne. If the
	 * manager's transaction is already active, this call joins it, and its commit also commits
	 * whatever else that transaction holds. notifyInsert runs before em.persist, so it fires even
	 * for inserts that then fail.
	 */
	private boolean persist(Object object, boolean forceNew) throws EntityExistsException, RollbackException, PersistenceException {
		boolean succeeded = false;
		if (object == null) {
			LOG.error("unexpected null object to be persisted");
			succeeded = false;
		} else {
			final EntityManagerImpl em = getEntityManager(forceNew);
			long startTime = System.currentTimeMillis();
			final EntityTransaction transaction = em.getTransaction();
			try {
				if (!transaction.isActive()) {
					transaction.begin();
				}
				getPU().notifyInsert();
				em.persist(object);
				transaction.commit();
				succeeded = true;
			} catch (RollbackException ex) {
				// The rollback has already happened inside commit, so the manager is only closed.
				LOG.error("unexpected persist rollback error " + ex.getMessage(), ex);
				succeeded = false;
				em.close();
				throw ex;
			} catch (Throwable ex) {
				LOG.error("unexpected persist error " + ex.getMessage(), ex);
				// The transaction is still active here, so it is rolled back before the manager is
				// closed and the error rethrown.
				transaction.rollback();
				em.close();
				succeeded = false;
				throw ex;
			}
			long endTime = System.currentTimeMillis();
			LOG.debug(String.format("1 object stored in %d ms", endTime - startTime));
		}
		return succeeded;
	}

	/**
	 * Uses the default manager, so the object must be managed by it. em.remove rejects a detached
	 * entity with IllegalArgumentException, which is rethrown after rollback and close. Null
	 * returns false.
	 */
	public boolean remove(Object object) throws IllegalArgumentException, TransactionRequiredException {
		boolean succeeded = false;
		if (object == null) {
			LOG.error("unexpected null object to be removed");
			succeeded = false;
		} else {
			final EntityManagerImpl em = getEntityManager();
			final EntityTransaction transaction = em.getTransaction();
			try {
				long startTime = System.currentTimeMillis();
				if (!transaction.isActive()) {
					transaction.begin();
				}
				em.remove(object);
				transaction.commit();
				succeeded = true;
				long endTime = System.currentTimeMillis();
				LOG.debug(String.format("%s removed in %d ms", object.toString(), endTime - startTime));
			} catch (IllegalArgumentException | TransactionRequiredException | DatabaseException ex) {
				transaction.rollback();
				em.close();
				LOG.error("unexpected remove error " + ex.getMessage(), ex);
				throw ex;
			}
		}
		return succeeded;
	}

	public boolean refreshAll() {
		return refreshAll(FORCE_NEW_EM);
	}

	/**
	 * Evicts everything from the factory's shared second-level cache; entities already held in a
	 * persistence context are not reloaded. Always returns true.
	 */
	public boolean refreshAll(boolean forceNew) {
		final long startTime = System.currentTimeMillis();
		final EntityManagerImpl em = getEntityManager(forceNew);
		em.getEntityManagerFactory().getCache().evictAll();
		final long endTime = System.currentTimeMillis();
		LOG.info("{} refreshed JPA cache in {} ms", (forceNew ? "deep " : ""), endTime - startTime);
		return true;
	}

	/**
	 * Makes at most two tries. A TimeoutEntityManagerException from the first leads, after 1 s, to
	 * one more try on a manager made by createEntityManager. A second timeout is rethrown as
	 * IllegalArgumentException, and other exceptions pass through from the first try.
	 */
	private boolean refresh(Object object, boolean forceMerge) throws IllegalArgumentException, TransactionRequiredException, EntityNotFoundException {
		boolean succeeded = false;
		EntityManagerImpl em = getPU().getEntityManager();
		try {
			succeeded = refresh(em, object, forceMerge);
		} catch (TimeoutEntityManagerException ex) {
			// retry once with a freshly created entity manager
			LOG.warn("catched timeout entity manager exception: {}", ex.getMessage(), ex);
			LOG.debug("trying to create new entity manager in 1 sec...");
			try {
				Thread.sleep(1000);
			} catch (InterruptedException interrupt) {
				LOG.error(interrupt.getMessage(), interrupt);
			}
			em = getPU().createEntityManager();
			LOG.debug("new entity manager ready...");
			try {
				LOG.debug("refreshing...");
				succeeded = refresh(em, object, forceMerge);
				LOG.debug("refresh successful");
			} catch (TimeoutEntityManagerException retryEx) {
				LOG.warn("catched fatal timeout entity manager exception thrown as illegal argument exception: {}", ex.getMessage(), ex);
				throw new IllegalArgumentException(retryEx.getMessage(), retryEx);
			}
		}

		return succeeded;
	}


	private boolean refresh(EntityManagerImpl em, Object object) throws IllegalArgumentException, TransactionRequiredException, EntityNotFoundException, TimeoutEntityManagerException {
		return refresh(em, object, false);
	}

	/**
	 * doRefresh returns false only when em.refresh threw IllegalArgumentException, which JPA does
	 * for an object that is not an entity or not managed. With forceMerge the object is then
	 * merged and committed, so its current field values are written to the database before the
	 * merged copy is reloaded.
	 */
	private boolean refresh(EntityManagerImpl em, Object object, boolean forceMerge) throws IllegalArgumentException, TransactionRequiredException, EntityNotFoundException, TimeoutEntityManagerException {
		boolean succeeded = false;
		if (object == null) {
			LOG.error("unexpected null object to be refresh");
			succeeded = false;
			return succeeded;
		}
		succeeded = doRefresh(em, object);
		if (!succeeded && forceMerge) {
			Object merged = merge(em, object);
			em.refresh(merged);
			succeeded = true;
			LOG.debug("...successfully refreshed {}", merged);
		}
		return succeeded;
	}


	/**
	 * Sorts failures from em.refresh three ways. IllegalArgumentException becomes false.
	 * TransactionRequiredException, EntityNotFoundException and the provider's DatabaseException
	 * are rethrown. Anything else is wrapped as TimeoutEntityManagerException, the signal
	 * refresh(Object, boolean) uses to retry on a new manager. Callers in this class filter out
	 * null before calling.
	 */
	private boolean doRefresh(EntityManagerImpl em, Object object) throws IllegalArgumentException, TransactionRequiredException, EntityNotFoundException, TimeoutEntityManagerException {
		boolean succeeded = false;
		if (object == null) {
			LOG.error("unexpected null object to be refresh");
			succeeded = false;
		}
		try {
			em.refresh(object);
			succeeded = true;
			LOG.debug("...successfully refreshed {}", object);
		} catch (IllegalArgumentException e) {
			succeeded = false;
		} catch (TransactionRequiredException | EntityNotFoundException | DatabaseException ex) {
			LOG.error("unexpected refresh error {}", ex.getMessage(), ex);
			throw ex;
		} catch (Throwable t) {
			String msg = String.format("seems a mysql server timeout exception occurred: %s. Creating new entity manager and restoring...", t.getMessage());
			LOG.debug(msg, t);
			throw new TimeoutEntityManagerException(msg, t);
		}
		return succeeded;
	}

	/**
	 * null returns null. On failure the manager is closed and, unless the default group itself was
	 * being merged, the default group re-merged, so the static cached group stays attached to a
	 * usable manager.
	 */
	public <T> T merge(T object, boolean forceNew) throws IllegalArgumentException, TransactionRequiredException, EntityNotFoundException, DatabaseException {
		T merge = null;
		if (object == null) {
			LOG.error("unexpected null object to be merged");
		} else {
			EntityManagerImpl em = getEntityManager(forceNew);
			try {
				// For these exceptions, merge(em, object) has already rolled back and closed the
				// manager. A RollbackException is not in this list, so it propagates without the
				// default-group re-merge.
				merge = merge(em, object);
			} catch (IllegalArgumentException | TransactionRequiredException | EntityNotFoundException | DatabaseException ex) {
				em.close();
				if (object != DEFAULT_WORKSPACE_GROUP) {
					refreshDefaultWorkspaceGroup();
				}
				throw ex;
			}
		}
		return merge;
	}


	/**
	 * Commits each merge in its own transaction unless one is already active, in which case that
	 * one is joined and committed. Returns the managed copy; the argument itself does not become
	 * managed.
	 */
	private <T> T merge(EntityManagerImpl em, T object) throws IllegalArgumentException, TransactionRequiredException, EntityNotFoundException, DatabaseException {
		T merge = null;
		if (object == null) {
			LOG.error("unexpected null object to be merged");
		} else {
			EntityTransaction transaction = em.getTransaction();
			try {
				if (!transaction.isActive()) {
					transaction.begin();
				}
				merge = em.merge(object);
				transaction.commit();
			} catch (IllegalArgumentException | TransactionRequiredException | EntityNotFoundException | DatabaseException ex) {
				transaction.rollback();
				em.close();
				LOG.error("unexpected merge error " + ex.getMessage(), ex);
				throw ex;
			} catch (RollbackException ex) {
				// commit has already rolled back on this exception, so only the manager is closed.
				LOG.error("unexpected merge rollback error " + ex.getMessage(), ex);
				em.close();
				throw ex;
			}
		}
		return merge;
	}

	public boolean flush() {
		return getPU().flush();
	}


	/**
	 * Reports only whether obtaining a forced manager threw; it runs no query.
	 */
	public boolean checkDatabaseConnection() {
		boolean connected = false;
		try {
			getEntityManager(true);
			connected = true;
		} catch (Throwable t) {
			connected = false;
		}
		return connected;
	}

	public EntityManagerImpl getEntityManager() {
		return getEntityManager(false);
	}


	public EntityManagerImpl getEntityManager(boolean forceNew) {
		EntityManagerImpl em;
		em = getPU().getEntityManager(forceNew);
		return em;
	}

	public Metamodel getMetamodel() {
		EntityManagerImpl em = getPU().getEntityManager();
		return em.getMetamodel();
	}

	/**
	 * Loaded by id 1 through find, with its retries. A missing row gives null, which leaves the
	 * cache empty, so every later call queries again.
	 */
	protected WorkspaceGroup getDefaultWorkspaceGroup() {
		if (DEFAULT_WORKSPACE_GROUP == null) {
			DEFAULT_WORKSPACE_GROUP = find(WorkspaceGroup.class, 1);
		}
		return DEFAULT_WORKSPACE_GROUP;
	}

	/**
	 * The factory receives this instance and builds the update; the Integer from executeUpdate is
	 * unboxed to int. Uses the default attempt bound.
	 */
	public int retryExecuteUpdate(Function<SphereJPA, Query> createUpdateQueryMethod, String msg) throws UnrecoveredEntityManagerException {
		return (int) retry(Query::executeUpdate, createUpdateQueryMethod, msg);
	}

	/**
	 * The factory receives the force flag: false for the first attempt and true for the rest.
	 */
	public int retryExecuteUpdateForce(Function<Boolean, Query> createUpdateQueryMethod, String msg) throws UnrecoveredEntityManagerException {
		return (int) retryForce(Query::executeUpdate, createUpdateQueryMethod, msg);
	}

	public int retryExecuteUpdateForce(Function<Boolean, Query> createUpdateQueryMethod, String msg, int tryMaxCount) throws UnrecoveredEntityManagerException {
		return (int) retryForce(Query::executeUpdate, createUpdateQueryMethod, msg, tryMaxCount);
	}

	/**
	 * Runs getResultList on each attempt's freshly built query and returns the raw list.
	 */
	public List retryGetResultList(Function<SphereJPA, Query> createSelectQueryMethod, String msg) throws UnrecoveredEntityManagerException {
		return retry(Query::getResultList, createSelectQueryMethod, msg);
	}

	public List retryGetResultListForce(Function<Boolean, Query> createSelectQueryMethod, String msg) throws UnrecoveredEntityManagerException {
		return retryGetResultListForce(createSelectQueryMethod, msg, MAX_TRY_COUNT);
	}

	public List retryGetResultListForce(Function<Boolean, Query> createSelectQueryMethod, String msg, int maxTryCount) throws UnrecoveredEntityManagerException {
		return retryForce(Query::getResultList, createSelectQueryMethod, msg, maxTryCount);
	}

	public Object retryGetSingleResult(Function<SphereJPA, Query> createSelectQueryMethod, String msg) throws UnrecoveredEntityManagerException {
		return retryGetSingleResult(createSelectQueryMethod, msg, MAX_TRY_COUNT);
	}

	public Object retryGetSingleResult(Function<SphereJPA, Query> createSelectQueryMethod, String msg, int maxTryCount) throws UnrecoveredEntityManagerException {
		return retry(Query::getSingleResult, createSelectQueryMethod, msg, maxTryCount);
	}

	public Object retryGetSingleResultForce(Function<Boolean, Query> createSelectQueryMethod, String msg, int maxTryCount) throws UnrecoveredEntityManagerException {
		return retryForce(Query::getSingleResult, createSelectQueryMethod, msg, maxTryCount);
	}

	public <T> T retry(Function<Query, T> executeMethod, Function<SphereJPA, Query> createQueryMethod, String msg) throws UnrecoveredEntityManagerException {
		return retry(executeMethod, createQueryMethod, msg, MAX_TRY_COUNT);
	}

	/**
	 * Each attempt builds the query, begins a transaction on the default manager through
	 * beginTransaction, executes, and commits if the transaction is still active. A failure rolls
	 * back an active transaction and waits TRY_SLEEP. Exactly maxTryCount attempts are made: with
	 * 2, the check after attempt 2 compares 2 < 2 and stops. A bound of zero or less still makes
	 * one attempt. Running out of attempts, or an interrupt, throws
	 * UnrecoveredEntityManagerException with the last error as cause.
	 */
	public <T> T retry(Function<Query, T> executeMethod, Function<SphereJPA, Query> createQueryMethod, String msg, int maxTryCount) throws UnrecoveredEntityManagerException {
		boolean success = false;
		T result = null;
		int tryCount = 0;
		Throwable lastError = null;
		EntityTransaction transaction = null;
		LOG.trace("starting to {} ({} tries)...", msg, maxTryCount);
		do {
			try {
				tryCount++;
				Query updateAttributeCachesQuery = createQueryMethod.apply(this);
				transaction = beginTransaction();
				result = executeMethod.apply(updateAttributeCachesQuery);
				if (transaction != null && transaction.isActive()) {
					transaction.commit();
				}
				success = true;
			} catch (Throwable t) {
				if (transaction != null && transaction.isActive()) {
					transaction.rollback();
				}
				LOG.warn("failed to {}: try {}/{}. retrying...", msg, tryCount, maxTryCount);
				try {
					Thread.sleep(TRY_SLEEP);
					lastError = t;
					success = false;
				} catch (InterruptedException ex2) {
					lastError = t;
					break;
				}
			}
		} while (
			!success &&
			tryCount < maxTryCount
			);
		if (!success) {
			String errorMsg = String.format("failed to %s: %s", msg, lastError.getMessage());
			throw new UnrecoveredEntityManagerException(errorMsg, lastError);
		} else {
			LOG.trace("succeeded to {} at {}/{} try", msg, tryCount, maxTryCount);
		}
		return result;
	}

	public <T> T retryForce(Function<Query, T> executeMethod, Function<Boolean, Query> createForcableQueryMethod, String msg) throws UnrecoveredEntityManagerException {
		return retryForce(executeMethod, createForcableQueryMethod, msg, MAX_TRY_COUNT);
	}

	/**
	 * Same loop as retry, but the factory receives false on the first attempt and true after any
	 * failure. deleteAllEntities, with a bound of 2, therefore runs once normally and once on a
	 * forced manager.
	 */
	public <T> T retryForce(Function<Query, T> executeMethod, Function<Boolean, Query> createForcableQueryMethod, String msg, int maxTryCount) throws UnrecoveredEntityManagerException {
		boolean success = false;
		T result = null;
		int tryCount = 0;
		Throwable lastError = null;
		EntityTransaction transaction = null;
		LOG.debug("starting to {} ({} tries)...", msg, maxTryCount);
		boolean force = false;
		do {
			try {
				tryCount++;
				Query updateAttributeCachesQuery = createForcableQueryMethod.apply(force);
				transaction = beginTransaction();
				result = executeMethod.apply(updateAttributeCachesQuery);
				if (transaction != null && transaction.isActive()) {
					transaction.commit();
				}
				success = true;
			} catch (Throwable t) {
				if (transaction != null && transaction.isActive()) {
					transaction.rollback();
				}
				LOG.warn("failed to {}: try {}/{}. retrying...", msg, tryCount, maxTryCount);
				try {
					Thread.sleep(TRY_SLEEP);
					lastError = t;
					success = false;
					force = true;
				} catch (InterruptedException ex2) {
					lastError = t;
					break;
				}
			}
		} while (
			!success &&
			tryCount < maxTryCount
			);
		if (!success) {
			String errorMsg = String.format("failed to %s: %s", msg, lastError.getMessage());
			throw new UnrecoveredEntityManagerException(errorMsg, lastError);
		} else {
			LOG.debug("succeeded to {} at {}/{} try", msg, tryCount, maxTryCount);
		}
		return result;
	}

	/**
	 * Calls the function itself with the force flag as its argument, with no transaction of its
	 * own, for up to MAX_TRY_COUNT attempts. NoResultException is rethrown at once without retry.
	 * Other errors are retried after TRY_SLEEP, and when the attempts run out it logs and throws
	 * UnrecoveredEntityManagerException.
	 */
	public <T> T retry(Function<Object, T> executeMethod, String msg) throws UnrecoveredEntityManagerException {
		boolean success = false;
		T result = null;
		int tryCount = 0;
		Throwable lastError = null;
		EntityTransaction transaction = null;
		LOG.debug("starting to {} ({} tries)...", msg, MAX_TRY_COUNT);
		boolean force = false;
		do {
			try {
				tryCount++;
				result = executeMethod.apply(force);
				success = true;
			} catch(NoResultException ex) {
				// A missing row reaches the caller unchanged instead of being wrapped or retried.
				throw ex;
			} catch (Throwable t) {
				if (transaction != null && transaction.isActive()) {
					transaction.rollback();
				}
				LOG.warn("failed to {}: try {}/{}. retrying...", msg, tryCount, MAX_TRY_COUNT);
				try {
					Thread.sleep(TRY_SLEEP);
					lastError = t;
					force = true;
					success = false;
				} catch (InterruptedException ex2) {
					lastError = t;
					break;
				}
			}
		} while (
			!success &&
			tryCount < MAX_TRY_COUNT
			);
		if (!success) {
			String errorMsg = String.format("failed to %s: %s", msg, lastError.getMessage());
			UnrecoveredEntityManagerException unrecoveredEntityManagerException = new UnrecoveredEntityManagerException(errorMsg, lastError);
			LOG.error("unrecovered entity manager: {}", unrecoveredEntityManagerException.getMessage(), unrecoveredEntityManagerException);
			throw unrecoveredEntityManagerException;
		} else {
			LOG.debug("succeeded to {} at {}/{} try", msg, tryCount, MAX_TRY_COUNT);
		}
		return result;
	}

	/**
	 * Checked and private: it only carries timeout-like refresh failures from doRefresh to
	 * refresh(Object, boolean), which retries once and turns a second one into
	 * IllegalArgumentException.
	 */
	private static class TimeoutEntityManagerException extends Exception {
		private TimeoutEntityManagerException(String msg, Throwable cause) {
			super(msg, cause);
		}
	}


	/**
	 * Unchecked, with a private constructor, so only this class creates it; the retry helpers
	 * throw it once their attempts run out, with the last error as cause.
	 */
	public static class UnrecoveredEntityManagerException extends RuntimeException {
		private UnrecoveredEntityManagerException(String msg, Throwable cause) {
			super(msg, cause);
		}
	}


	/**
	 * A Query that touches no database. Reads return an empty list or null, and executeUpdate
	 * reports 1. Setters ignore their values and return this. The parameter, flush-mode,
	 * lock-mode, first-result and unwrap getters throw UnsupportedOperationException. The
	 * constructor is private, so only the shared instance exists.
	 */
	public static class DoNothingQuery implements Query {
		public static final DoNothingQuery DO_NOTHING_QUERY = new DoNothingQuery();

		private DoNothingQuery() {}

		@Override
		public List getResultList() {
			return Collections.EMPTY_LIST;
		}

		@Override
		public Object getSingleResult() {
			return null;
		}

		@Override
		public int executeUpdate() {
			// Reports one affected row, so retryExecuteUpdate returns 1 for this query.
			return 1;
		}

		@Override
		public Query setMaxResults(int maxResults) {
			return this;
		}

		@Override
		public int getMaxResults() {
			// Always 1, whatever setMaxResults was given.
			return 1;
		}

		@Override
		public Query setFirstResult(int startPosition) {
			return this;
		}

		@Override
		public int getFirstResult() {
			throw new UnsupportedOperationException("Not supported yet.");
		}

		@Override
		public Query setHint(String hintName, Object value) {
			return this;
		}

		@Override
		public Map<String, Object> getHints() {
			return Collections.EMPTY_MAP;
		}

		@Override
		public <T> Query setParameter(Parameter<T> param, T value) {
			return this;
		}

		@Override
		public Query setParameter(Parameter<Calendar> param, Calendar value, TemporalType temporalType) {
			return this;
		}

		@Override
		public Query setParameter(Parameter<Date> param, Date value, TemporalType temporalType) {
			return this;
		}

		@Override
		public Query setParameter(String name, Object value) {
			return this;
		}

		@Override
		public Query setParameter(String name, Calendar value, TemporalType temporalType) {
			return this;
		}

		@Override
		public Query setParameter(String name, Date value, TemporalType temporalType) {
			return this;
		}

		@Override
		public Query setParameter(int position, Object value) {
			return this;
		}

		@Override
		public Query setParameter(int position, Calendar value, TemporalType temporalType) {
			return this;
		}

		@Override
		public Query setParameter(int position, Date value, TemporalType temporalType) {
			return this;
		}

		@Override
		public Set<Parameter<?>> getParameters() {
			throw new UnsupportedOperationException("Not supported.");
		}

		@Override
		public Parameter<?> getParameter(String name) {
			throw new UnsupportedOperationException("Not supported.");
		}

		@Override
		public <T> Parameter<T> getParameter(String name, Class<T> type) {
			throw new UnsupportedOperationException("Not supported.");
		}

		@Override
		public Parameter<?> getParameter(int position) {
			throw new UnsupportedOperationException("Not supported.");
		}

		@Override
		public <T> Parameter<T> getParameter(int position, Class<T> type) {
			throw new UnsupportedOperationException("Not supported.");
		}

		@Override
		public boolean isBound(Parameter<?> param) {
			throw new UnsupportedOperationException("Not supported.");
		}

		@Override
		public <T> T getParameterValue(Parameter<T> param) {
			throw new UnsupportedOperationException("Not supported.");
		}

		@Override
		public Object getParameterValue(String name) {
			throw new UnsupportedOperationException("Not supported.");
		}

		@Override
		public Object getParameterValue(int position) {
			throw new UnsupportedOperationException("Not supported.");
		}

		@Override
		public Query setFlushMode(FlushModeType flushMode) {
			return this;
		}

		@Override
		public FlushModeType getFlushMode() {
			throw new UnsupportedOperationException("Not supported.");
		}

		@Override
		public Query setLockMode(LockModeType lockMode) {
			return this;
		}

		@Override
		public LockModeType getLockMode() {
			throw new UnsupportedOperationException("Not supported.");
		}

		@Override
		public <T> T unwrap(Class<T> cls) {
			throw new UnsupportedOperationException("Not supported.");
		}
	}

	/**
	 * The enum-level methods do the batch work, so the BATCH_ONLY overrides only call them.
	 * ONE_BY_ONE goes object by object. BATCH_WITH_ONE_BY_ONE_FALLBACK tries the batch, and on any
	 * failure, including a RollbackException, repeats the whole collection one object at a time
	 * with the same forceNew flag. The private SphereJPA methods are reachable because the enum is
	 * nested in that class.
	 */
	public static enum CollectionPersistMode {
		BATCH_ONLY {
			@Override
			public void persist(SphereJPA jpa, Collection<? extends Object> objects, boolean forceNew) {
				super.persist(jpa, objects, forceNew);
			}
			@Override
			public <O> Collection<O> merge(SphereJPA jpa, Collection<O> objects, boolean forceNew) {
				return super.merge(jpa, objects, forceNew);
			}
		},
		ONE_BY_ONE {
			@Override
			public void persist(SphereJPA jpa, Collection<? extends Object> objects, boolean forceNew) {
				jpa.persistOneByOne(objects, forceNew);
			}
			@Override
			public <O> Collection<O> merge(SphereJPA jpa, Collection<O> objects, boolean forceNew) {
				return jpa.mergeOneByOne(objects, forceNew);
			}
		},
		BATCH_WITH_ONE_BY_ONE_FALLBACK {
			@Override
			public void persist(SphereJPA jpa, Collection<? extends Object> objects, boolean forceNew) {
				try {
					jpa.persistBatch(objects, forceNew);
				} catch (Throwable t) {
					// The failed batch was rolled back in full, so every object is inserted again,
					// each in its own transaction, and failures among them are skipped.
					jpa.persistOneByOne(objects, forceNew);
				}
			}
			@Override
			public <O> Collection<O> merge(SphereJPA jpa, Collection<O> objects, boolean forceNew) {
				Collection<O> merged = Collections.EMPTY_LIST;
				try {
					merged = jpa.mergeBatch(objects, forceNew);
				} catch (Throwable t) {
					// The failed batch merge was rolled back, so each object is merged again on
					// its own, and those that fail are left out of the result.
					merged = jpa.mergeOneByOne(objects, forceNew);
				}
				return merged;
			}
		};

		/**
		 * The boolean from persistBatch is discarded; only an exception tells the caller that the
		 * batch failed.
		 */
		public void persist(SphereJPA jpa, Collection<? extends Object> objects, boolean forceNew) {
			jpa.persistBatch(objects, forceNew);
		}
		
		public <O> Collection<O> merge(SphereJPA jpa, Collection<O> objects, boolean forceNew) {
			return jpa.mergeBatch(objects, forceNew);
		}
	};
}
