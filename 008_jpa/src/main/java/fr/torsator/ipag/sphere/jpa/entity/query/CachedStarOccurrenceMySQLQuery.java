/*
 * Caches star occurrence computations by recomputing a workspace only when its last computing time
 * is older than a configured freshness delay. The delays, units, time of day and policy come from
 * jpa-query.properties, with defaults for anything missing or invalid. updateStarOccurrences
 * filters out fresh workspaces and workspaces already held in the shared updating set, then hands
 * the rest to the configured AutoUpdatePolicy. The policy schedules one UpdateSchedule per
 * workspace on its own executor. Each scheduled run calls back into updateStarOccurrence, which
 * delegates to the superclass for that single workspace. stopAutoUpdate cancels every pending
 * schedule and shuts down the policy's executor.
 */
package fr.torsator.ipag.sphere.jpa.entity.query;

import fr.torsator.ipag.sphere.jpa.entity.StarOccurrence;
import fr.torsator.ipag.sphere.jpa.util.SphereJPA;

import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalUnit;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.persistence.NoResultException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CachedStarOccurrenceMySQLQuery extends StarOccurrenceMySQLQuery {
    private final static Logger LOG = LoggerFactory.getLogger(CachedStarOccurrenceMySQLQuery.class);

    private final static String FRESHNESS_DELAY_UNIT_KEY = "sphere.query.star.occurrence.freshness.delay.unit";

    /**
     * The value must match an AutoUpdatePolicy constant name exactly, because it is not
     * upper-cased before valueOf, unlike the unit properties.
     */
    private final static String AUTO_UPDATE_POLICY_KEY = "sphere.query.star.occurrence.auto.update.policy";
    private final static AutoUpdatePolicy DEFAULT_AUTO_UPDATE_POLICY = AutoUpdatePolicy.NO_AUTO_UPDATE;

    private final static String AUTO_UPDATE_DELAY_KEY = "sphere.query.star.occurrence.auto.update.delay";
    /**
     * With the default unit of minutes this gives a pause of 120,000 ms after each scheduled
     * update.
     */
    private final static long DEFAULT_AUTO_UPDATE_DELAY = 2;

    private final static String AUTO_UPDATE_DELAY_UNIT_KEY = "sphere.query.star.occurrence.auto.update.delay.unit";
    private final static TimeUnit DEFAULT_AUTO_UPDATE_DELAY_UNIT = TimeUnit.MINUTES;

    private final static String AUTO_UPDATE_TIME_KEY = "sphere.query.star.occurrence.auto.update.time";
    private final static LocalTime DEFAULT_AUTO_UPDATE_TIME = LocalTime.of(4, 0);

    private final static String FRESHNESS_DELAY_KEY = "sphere.query.star.occurrence.freshness.delay";
    /**
     * One unit of freshnessDelayUnit, whose default is DEFAULT_DELAY_UNIT, which this class does
     * not declare.
     */
    private final static long DEFAULT_FRESHNESS_DELAY = 1L;

    private final Properties config = new Properties();

    public final TemporalUnit freshnessDelayUnit;
    public final long freshnessDelay;

    private AutoUpdatePolicy autoUpdatePolicy;
    private long autoUpdateDelay;
    private TimeUnit autoUpdateDelayUnit;
    /**
     * Static, so each constructor call overwrites it, and every AutoUpdatePolicy constant reads
     * the value from the most recently constructed instance.
     */
    private static LocalTime autoUpdateTime;

    /**
     * Holds one entry per scheduled type/workspace pair. It is read and changed both by callers
     * and by executor threads, and the copy-on-write set lets stopAutoUpdate remove entries while
     * it iterates.
     */
    private volatile Set<UpdateSchedule> updating = new CopyOnWriteArraySet<>();

    /**
     * Reads the properties file through this() first and then overrides only the pause between
     * updates, so a value of 500 gives a 500 ms pause whatever the file says.
     */
    public CachedStarOccurrenceMySQLQuery(long autoUpdateDelayMs) {
        this();
        autoUpdateDelayUnit = TimeUnit.MILLISECONDS;
        autoUpdateDelay = autoUpdateDelayMs;
    }

    public CachedStarOccurrenceMySQLQuery() {
        // The relative name is resolved against this class's package. When the resource is absent,
        // every setting below keeps its default.
        try (InputStream in = getClass().getResourceAsStream("jpa-query.properties")) {
            if (in != null) {
                config.load(in);
            }
        } catch (IOException ex) {
            LOG.error(ex.getMessage());
        }

        autoUpdatePolicy = DEFAULT_AUTO_UPDATE_POLICY;
        String tempAutoUpdatePolicy = config.getProperty(AUTO_UPDATE_POLICY_KEY, DEFAULT_AUTO_UPDATE_POLICY.toString());
        try {
            autoUpdatePolicy = AutoUpdatePolicy.valueOf(tempAutoUpdatePolicy);
        } catch (Exception ex) {
            LOG.warn("unexpected {} property in {}: {}\nsetting to default value {}", AUTO_UPDATE_POLICY_KEY, "jpa-query.properties", ex.getMessage(), autoUpdatePolicy);
        }

        autoUpdateDelay = DEFAULT_AUTO_UPDATE_DELAY;
        String tempAutoUpdatePeriod = config.getProperty(AUTO_UPDATE_DELAY_KEY, String.valueOf(DEFAULT_AUTO_UPDATE_DELAY));
        try {
            autoUpdateDelay = Long.parseLong(tempAutoUpdatePeriod);
        } catch (Exception ex) {
            LOG.warn("unexpected {} property in {}: {}\nsetting to default value {}", AUTO_UPDATE_DELAY_KEY, "jpa-query.properties", ex.getMessage(), autoUpdateDelay);
        }

        autoUpdateDelayUnit = DEFAULT_AUTO_UPDATE_DELAY_UNIT;
        String tempAutoUpdatePeriodUnit = config.getProperty(AUTO_UPDATE_DELAY_UNIT_KEY, String.valueOf(DEFAULT_AUTO_UPDATE_DELAY_UNIT));
        try {
            // Upper-cased first, so "seconds" in the file becomes TimeUnit.SECONDS.
            autoUpdateDelayUnit = TimeUnit.valueOf(tempAutoUpdatePeriodUnit.toUpperCase());
        } catch (Exception ex) {
            LOG.warn("unexpected {} property in {}: {}\nsetting to default value {}", AUTO_UPDATE_DELAY_UNIT_KEY, "jpa-query.properties", ex.getMessage(), autoUpdateDelayUnit);
        }

        autoUpdateTime = DEFAULT_AUTO_UPDATE_TIME;
        String tempAutoUpdateTime = config.getProperty(AUTO_UPDATE_TIME_KEY, String.valueOf(DEFAULT_AUTO_UPDATE_TIME));
        try {
            // Expects ISO local time such as "04:00" or "04:00:30"; any parse failure keeps 04:00.
            autoUpdateTime = LocalTime.parse(tempAutoUpdateTime);
        } catch (Exception ex) {
            LOG.warn("unexpected {} property in {}: {}\nsetting to default value {}",
                    AUTO_UPDATE_TIME_KEY, "jpa-query.properties", ex.getMessage(), autoUpdateTime);
        }

        String delayUnitText = config.getProperty(FRESHNESS_DELAY_UNIT_KEY, DEFAULT_DELAY_UNIT.toString());
        TemporalUnit tempDelayUnit = DEFAULT_DELAY_UNIT;
        try {
            // Expects a ChronoUnit name in any case, such as "hours" or "DAYS".
            tempDelayUnit = ChronoUnit.valueOf(delayUnitText.toUpperCase());
        } catch (Exception ex) {
            LOG.warn("unexpected {} property in {}: {}", FRESHNESS_DELAY_UNIT_KEY, "jpa-query.properties", ex.getMessage());
        }
        freshnessDelayUnit = tempDelayUnit;
        LOG.info("set {} to {}", FRESHNESS_DELAY_UNIT_KEY, freshnessDelayUnit);

        String delayText = config.getProperty(FRESHNESS_DELAY_KEY, String.valueOf(DEFAULT_FRESHNESS_DELAY));
        long tempDelay = DEFAULT_FRESHNESS_DELAY;
        try {
            tempDelay = Long.parseLong(delayText);
        } catch (Exception ex) {
            LOG.warn("unexpected {} property in {}: {}", FRESHNESS_DELAY_KEY, "jpa-query.properties", ex.getMessage());
        }
        freshnessDelay = tempDelay;
        LOG.info("set {} to {}", FRESHNESS_DELAY_KEY, freshnessDelay);
    }

    @Override
    public int updateStarOccurrences(SphereJPA sphereJPA, StarOccurrence.OccurrenceType type, Set<Integer> workspaceIds) {
        LocalDateTime lastComputingTime;
        Set<Integer> toBeUpdatedWorkspaceIds = new HashSet<>();
        for (int workspaceId : workspaceIds) {
            // A workspace that already has a pending or periodic schedule is skipped, so repeated
            // calls never queue it twice.
            if (isUpdating(type, workspaceId)) {
                continue;
            }
            // Reset on every iteration so a missing result for this workspace cannot inherit the
            // previous workspace's time. LocalDateTime.MIN makes the elapsed time huge and forces
            // an update.
            lastComputingTime = LocalDateTime.MIN;
            try {
                Map<StarOccurrence.OccurrenceType, LocalDateTime> lastOccurrenceComputingTimes = StarOccurrence.QUERY.getLastComputingTimes(sphereJPA, workspaceId, type);
                lastComputingTime = lastOccurrenceComputingTimes.get(type);
            } catch (NoResultException ex) {
                LOG.warn("need to create {}/{} star occurrences", type, workspaceId);
            }
            // With freshnessDelay 1 in hours, a computation made 3 hours ago gives 3 > 1 and is
            // queued. One made exactly 1 hour ago gives 1, which is not greater, so it stays
            // cached.
            long until = lastComputingTime.until(LocalDateTime.now(), freshnessDelayUnit);
            if (until > freshnessDelay) {
                toBeUpdatedWorkspaceIds.add(workspaceId);
            }
        }
        int updateStarOccurrences = 0;
        if (!toBeUpdatedWorkspaceIds.isEmpty()) {
            updateStarOccurrences = doUpdateStarOccurrences(sphereJPA, type, toBeUpdatedWorkspaceIds);
        }
        return updateStarOccurrences;
    }

    boolean isUpdating(StarOccurrence.OccurrenceType type, int workspaceId) {
        // A throwaway key is built because equality depends only on type and workspace id, never
        // on the future.
        UpdateSchedule schedule = new UpdateSchedule(type, workspaceId);
        boolean isUpdating = updating.contains(schedule);
        return isUpdating;
    }

    private int doUpdateStarOccurrences(SphereJPA sphereJPA, StarOccurrence.OccurrenceType type, Set<Integer> workspaceIds) {
        return autoUpdatePolicy.updateStarOccurrences(sphereJPA, this, type, workspaceIds);
    }

    /**
     * Runs on executor threads. Catching Throwable keeps a failure from escaping the task, which
     * would stop any further executions of a fixed-rate schedule. A failure yields 0.
     */
    int updateStarOccurrence(SphereJPA sphereJPA, UpdateSchedule schedule) {
        int result = 0;
        try {
            result = super.updateStarOccurrences(sphereJPA, schedule.type, Set.of(schedule.workspaceId));
        } catch (Throwable t) {
            LOG.error("unexpected error: {}", t.getMessage(), t);
        }
        return result;
    }

    public int getScheduledUpdatesCount() {
        return updating.size();
    }

    /**
     * Interrupts each schedule's future and drops it from the set, then shuts down the policy
     * executor, waiting up to 2 seconds before forcing shutdown. It always returns true.
     */
    public boolean stopAutoUpdate() {
        boolean cancelled = true;
        for (UpdateSchedule schedule : updating) {
            schedule.cancel();
            updating.remove(schedule);
        }
        autoUpdatePolicy.cancel();
        LOG.info("stopped star occurrence auto update");
        return true;
    }

    /**
     * Each constant owns its own scheduled executor, created when the enum is initialized.
     * Parallel constants use a pool of 10 threads, and sequential ones use a single thread, so
     * their updates run one after another.
     */
    public enum AutoUpdatePolicy {

        NO_AUTO_UPDATE {
            @Override
            int updateStarOccurrences(SphereJPA sphereJPA, CachedStarOccurrenceMySQLQuery query, StarOccurrence.OccurrenceType type, Set<Integer> workspaceIds) {
                return 0;
            }
        },
        UPDATE_PARALLEL_AT_FIXED_TIME(10) {
            @Override
            int updateStarOccurrences(SphereJPA sphereJPA, CachedStarOccurrenceMySQLQuery query, StarOccurrence.OccurrenceType type, Set<Integer> workspaceIds) {
                // Uses the configured time of day, so a one-shot update waits for the next
                // occurrence of that time.
                return super.updateStarOccurrences(sphereJPA, query, type, workspaceIds, autoUpdateTime);
            }
        },
        UPDATE_SEQUENCIAL_AT_FIXED_TIME {
            @Override
            int updateStarOccurrences(SphereJPA sphereJPA, CachedStarOccurrenceMySQLQuery query, StarOccurrence.OccurrenceType type, Set<Integer> workspaceIds) {
                return super.updateStarOccurrences(sphereJPA, query, type, workspaceIds, autoUpdateTime);
            }
        },
        UPDATE_PARALLEL_NOW(10) {
            @Override
            int updateStarOccurrences(SphereJPA sphereJPA, CachedStarOccurrenceMySQLQuery query, StarOccurrence.OccurrenceType type, Set<Integer> workspaceIds) {
                // Passing null makes the shared method schedule with zero delay.
                return super.updateStarOccurrences(sphereJPA, query, type, workspaceIds, null);
            }
        },
        UPDATE_SEQUENCIAL_NOW {
            @Override
            int updateStarOccurrences(SphereJPA sphereJPA, CachedStarOccurrenceMySQLQuery query, StarOccurrence.OccurrenceType type, Set<Integer> workspaceIds) {
                return super.updateStarOccurrences(sphereJPA, query, type, workspaceIds, null);
            }
        },
        /**
         * Periodic constants reschedule each update every 24 hours and keep their entry in the
         * updating set, so later calls skip those workspaces for good.
         */
        PERIODIC_UPDATE_PARALLEL_AT_FIXED_TIME(true, 10) {
            @Override
            int updateStarOccurrences(SphereJPA sphereJPA, CachedStarOccurrenceMySQLQuery query, StarOccurrence.OccurrenceType type, Set<Integer> workspaceIds) {
                return super.updateStarOccurrences(sphereJPA, query, type, workspaceIds, autoUpdateTime);
            }
        },
        PERIODIC_UPDATE_SEQUENCIAL_AT_FIXED_TIME(true) {
            @Override
            int updateStarOccurrences(SphereJPA sphereJPA, CachedStarOccurrenceMySQLQuery query, StarOccurrence.OccurrenceType type, Set<Integer> workspaceIds) {
                return super.updateStarOccurrences(sphereJPA, query, type, workspaceIds, autoUpdateTime);
            }
        };

        private final ScheduledExecutorService updateScheduleThreadPool;
        private final String type;
        private final boolean periodic;

        private AutoUpdatePolicy() {
            this(false);
        }

        private AutoUpdatePolicy(int poolSize) {
            this(false, poolSize);
        }

        /**
         * The type string is only descriptive. Sequential constants get a one-thread executor,
         * parallel ones a pool of the given size.
         */
        private AutoUpdatePolicy(boolean periodic) {
            this("sequencial", periodic, Executors.newSingleThreadScheduledExecutor());
        }

        private AutoUpdatePolicy(boolean periodic, int poolSize) {
            this("parallel", periodic, Executors.newScheduledThreadPool(poolSize));
        }

        private AutoUpdatePolicy(String type, boolean periodic, ScheduledExecutorService updateScheduleThreadPool) {
            this.type = type;
            this.periodic = periodic;
            this.updateScheduleThreadPool = updateScheduleThreadPool;
        }

        /**
         * Base behaviour when a constant does not override it: nothing scheduled, 0 returned.
         */
        int updateStarOccurrences(SphereJPA sphereJPA, CachedStarOccurrenceMySQLQuery query, StarOccurrence.OccurrenceType type, Set<Integer> workspaceIds) {
            return 0;
        }

        /**
         * Synchronized on the constant, so concurrent callers compute delays and add schedules one
         * at a time. The workspace filtering in the caller is not covered by this lock.
         */
        synchronized int updateStarOccurrences(SphereJPA sphereJPA, CachedStarOccurrenceMySQLQuery query, StarOccurrence.OccurrenceType type, Set<Integer> workspaceIds, LocalTime updateTime) {
            int size = workspaceIds.size();
            LocalTime now = LocalTime.now();
            // A null updateTime means now, read here under the lock.
            if (updateTime == null) {
                updateTime = now;
            }
            // For example, at 10:00 with an update time of 04:00 this gives -21,600,000 ms. Adding
            // one day of 86,400,000 ms yields 64,800,000 ms, so the update starts in 18 hours.
            long delay = now.until(updateTime, TimeUnit.MILLISECONDS.toChronoUnit());
            // update time already passed today: schedule for the same time tomorrow
            if (delay < 0) {
                delay += TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);
            }
            LOG.debug("updating auto updates schedule at {} with {} new workspace update queries", updateTime, workspaceIds.size());
            startUpdating(sphereJPA, query, type, workspaceIds, delay);
            size = query.updating.size();
            return size;
        }

        /**
         * The set's add returns false for a pair that is already scheduled, so only new pairs get
         * a future. The returned set holds just those new schedules.
         */
        Set<UpdateSchedule> startUpdating(SphereJPA sphereJPA, CachedStarOccurrenceMySQLQuery query, StarOccurrence.OccurrenceType type, Set<Integer> workspaceIds, long delayMs) {
            Set<UpdateSchedule> newSchedules = new HashSet<>();
            for (int id : workspaceIds) {
                UpdateSchedule schedule = new UpdateSchedule(type, id);
                if (query.updating.add(schedule)) {
                    // The delay is shown in whole minutes by integer division. For example,
                    // 64,800,000 ms is logged as 1080 and 59,999 ms as 0.
                    LOG.debug("start {}scheduling new {} update starting in {}min: #total scheduled = {}", periodic ? "periodic " : "", type, (delayMs / 1000 / 60), query.updating.size());
                    Future<?> future = periodic
                            ? startPeriodicSchedule(sphereJPA, query, schedule, delayMs)
                            : startAperiodicSchedule(sphereJPA, query, schedule, delayMs);
                    // The future is attached after submission so that stopAutoUpdate and runUpdate
                    // can cancel the schedule later.
                    schedule.setFuture(future);
                    newSchedules.add(schedule);
                }
            }
            if (newSchedules.isEmpty()) {
                LOG.info("no new update scheduled: #total scheduled = {}", query.updating.size());
            } else {
                LOG.info("scheduled {} new updates starting in {}min: #total scheduled = {}", newSchedules.size(), (delayMs / 1000 / 60), query.updating.size());
            }
            return newSchedules;
        }

        private Future startAperiodicSchedule(SphereJPA sphereJPA, CachedStarOccurrenceMySQLQuery query, UpdateSchedule schedule, long delayMs) {
            // Runs once after the delay. The pause argument comes from the query instance at
            // scheduling time.
            return updateScheduleThreadPool.schedule(
                    () -> runUpdate(sphereJPA, query, schedule, query.autoUpdateDelayUnit.toMillis(query.autoUpdateDelay)),
                    delayMs, TimeUnit.MILLISECONDS);
        }

        private Future startPeriodicSchedule(SphereJPA sphereJPA, CachedStarOccurrenceMySQLQuery query, UpdateSchedule schedule, long delayMs) {
            // Repeats every 86,400,000 ms from the first run. Fixed rate means a run that overruns
            // delays the next one rather than overlapping it on the same task.
            return updateScheduleThreadPool.scheduleAtFixedRate(
                    () -> runUpdate(sphereJPA, query, schedule, query.autoUpdateDelayUnit.toMillis(query.autoUpdateDelay)),
                    delayMs, TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS), TimeUnit.MILLISECONDS);
        }

        /**
         * The thread is renamed to something like "<type>/<id> star occurrence update" for logs,
         * then the update is computed and the thread sleeps for the configured pause.
         */
        int runUpdate(SphereJPA sphereJPA, CachedStarOccurrenceMySQLQuery query, UpdateSchedule schedule, long delayMs) {
            int result = 0;
            try {
                Thread.currentThread().setName(String.format("%s star occurrence update", schedule));
                result = query.updateStarOccurrence(sphereJPA, schedule);
                // Sleeping inside the task keeps the executor thread busy, which spaces out queued
                // updates. With the single-thread executor, consecutive workspaces start at least
                // 2 minutes apart under the default settings.
                Thread.sleep(delayMs);
            } catch (InterruptedException t) {
                LOG.info("cancelled {} star occurrence update", schedule);
            } catch (Throwable t) {
                LOG.error("unexpected error: {}", t.getMessage(), t);
            } finally {
                // Only one-shot schedules leave the set after running, successful or not, which
                // lets a later stale check schedule the workspace again.
                if (!periodic) {
                    schedule.cancel();
                    query.updating.remove(schedule);
                }
            }
            return result;
        }

        /**
         * Stops new tasks, gives running ones 2 seconds, then interrupts them. An interrupt while
         * waiting also forces shutdown. It always returns true.
         */
        boolean cancel() {
            updateScheduleThreadPool.shutdown();
            try {
                if (updateScheduleThreadPool.awaitTermination(2, TimeUnit.SECONDS)) {
                    LOG.info("star occurrence auto update execution terminated");
                } else {
                    updateScheduleThreadPool.shutdownNow();
                    LOG.info("star occurrence auto update execution forced shutdown");
                }
            } catch (InterruptedException ex) {
                LOG.error("unexpected error while terminating star occurrence auto update: {}", ex.getMessage());
                updateScheduleThreadPool.shutdownNow();
                LOG.info("star occurrence auto update execution forced shutdown");
            }
            return true;
        }
    }

    /**
     * Identifies one pending update by occurrence type and workspace id, and carries the future
     * that can cancel it.
     */
    static class UpdateSchedule {

        private final StarOccurrence.OccurrenceType type;

        private final int workspaceId;

        private Future<?> future;

        UpdateSchedule(StarOccurrence.OccurrenceType type, int workspaceId) {
            this.type = type;
            this.workspaceId = workspaceId;
        }

        @Override
        public boolean equals(Object o) {
            boolean equals = false;
            if (o instanceof UpdateSchedule) {
                equals = equals((UpdateSchedule) o);
            }
            return equals;
        }

        public boolean equals(UpdateSchedule s) {
            // Equality compares the combined hash of type and workspace id, which is how the
            // updating set matches a new key against an existing schedule.
            boolean equals = hashCode() == s.hashCode();
            return equals;
        }

        @Override
        public int hashCode() {
            int hash = 7;
            // Combines the type's hash and the workspace id with the multiplier 71 from a seed of
            // 7. The future is left out, so the hash does not change when setFuture is called.
            hash = 71 * hash + Objects.hashCode(this.type);
            hash = 71 * hash + this.workspaceId;
            return hash;
        }

        void setFuture(Future future) {
            this.future = future;
        }

        /**
         * Returns true when no future is attached yet. Otherwise it returns the result of
         * future.cancel(true), which interrupts a running update.
         */
        boolean cancel() {
            boolean cancelled = true;
            if (future != null) {
                cancelled = future.cancel(true);
                LOG.info("{} star occurrence auto update schedule cancelled {}", this, cancelled);
            }
            return cancelled;
        }

        @Override
        public String toString() {
            // Produces "type/workspaceId", used in thread names and log lines.
            return String.format("%s/%s",type,workspaceId);
        }
    }
}
