package fr.torsator.ipag.sphere.jpa.api;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keep Alive Connection Scheduled Service with fixed period.
 */
public class KeepAliveConnectionService {

    /**
     * Class logger
     */
    private final static Logger LOG = LoggerFactory.getLogger(KeepAliveConnectionService.class);
    /**
     * wait for start connection test for 10s
     */
    private final static Duration START_DELAY = Duration.of(10, ChronoUnit.SECONDS);

    /**
     * Persistence Unit
     */
    private final PersistenceUnit pu;
    /**
     * scheduled task executor
     */
    private ScheduledExecutorService executor;
    /**
     * period used to call the task
     */
    private Duration period;
    /**
     * scheduled operation
     */
    private ScheduledFuture<?> schedule;

    /**
     * Constructor
     *
     * @param pu Persistence Unit
     */
    public KeepAliveConnectionService(final PersistenceUnit pu) {
        this.pu = pu;
        this.executor = Executors.newSingleThreadScheduledExecutor();
        // Zero period never equals a real period, so the first setPeriod call always starts the
        // schedule.
        this.period = Duration.ZERO;
    }

    /**
     * Start the keep alive schedule with given period
     *
     * @param period schedule period
     */
    public void start(final Duration period) {
        // Create a new executor service:
        this.executor = Executors.newSingleThreadScheduledExecutor();
        final Runnable validateConnectionTask = new KeepAliveConnectionThread();

        // start keep alive connection task
        schedule = executor.scheduleAtFixedRate(validateConnectionTask,
                                                START_DELAY.toSeconds(),
                                                period.toSeconds(),
                                                TimeUnit.SECONDS);
        LOG.info("(re)started keep alive {} database connection with {} period at url: {}",
                 pu.name(), period, pu.getJdbcUrl());
    }

    /**
     * Cancel the keep alive schedule and shut down its executor
     */
    public void stop() {
        boolean cancelled = true;
        // If previously defined:
        if (schedule != null) {
            // Passing true interrupts a validation that is currently running.
            cancelled = schedule.cancel(true);
            LOG.info("keep alive {} database connection schedule cancelled {}",
                     pu.name(), cancelled);
        }
        // Terminate any running task:
        executor.shutdown();
        try {
            if (executor.awaitTermination(5l, TimeUnit.SECONDS)) {
                LOG.info("keep alive database connection execution terminated");
            } else {
                executor.shutdownNow();
                LOG.info("keep alive database connection execution forced shutdown");
            }
        } catch (InterruptedException ex) {
            LOG.error("unexpected error while terminating keep alive {} database connection: {}",
                      pu.name(), ex.getMessage());
            executor.shutdownNow();
            LOG.info("keep alive database connection execution forced shutdown");
        }
        // Also called after shutdownNow; calling it again has no further effect.
        executor.shutdown();

        LOG.info("stopped keep alive {} database connection with {} period", pu.name(), period);
    }

    /**
     * Stop then restart the keep alive schedule with given period. Does nothing if the period parameter is the same as
     * the current period.
     *
     * @param period schedule period
     * @return true if the schedule was stopped and restarted with the new period value
     */
    public boolean setPeriod(final Duration period) {
        boolean restarted = false;

        // if different period, stop (then start) keep alive connection
        if (!this.period.equals(period)) {
            stop();

            // and start it again with new period:
            start(period);
            // Recorded only after start succeeds, so a failed start leaves the old period in
            // place.
            this.period = period;
            restarted = true;
        } else {
            final LocalDateTime now = LocalDateTime.now();
            // get remaining delay:
            final long delay = schedule.getDelay(TimeUnit.MILLISECONDS);
            LOG.debug("keeping same {} database keep alive connection schedule with {} period: next check will be {}...",
                      pu.name(), period, now.plus(delay, ChronoUnit.MILLIS));
        }
        return restarted;
    }

    /**
     * Task validating the database connection of the persistence unit.
     */
    private class KeepAliveConnectionThread extends Thread {

        /**
         * KeepAliveConnectionThread runner
         */
        private KeepAliveConnectionThread() {
            // The task is handed to the executor as a Runnable and never started as a thread, so
            // this name only labels the object.
            super(pu.name() + "-KeepAliveConnection");
        }

        @Override
        public void run() {
            // Name the executing thread after the persistence unit:
            Thread.currentThread().setName(pu.name() + "-KeepAliveConnection");

            try {
                // throws exception when error:
                pu.validateConnection();

            } catch (Exception ex) {
                LOG.error("unexpected error while validating {} database connection: {}",
                          pu.name(), ex.getMessage(), ex);
            }
        }
    }

}
