/*
 * Watches one directory through a WatchService and passes batched change notifications to
 * listeners on a single scheduled thread. start() schedules run() at a fixed rate. Each run polls
 * without blocking, sorts the key's events into deleted, created and updated sets, calls every
 * listener with those sets and then clears them. shutdown() cancels the schedule, stops the
 * executor and closes the watch service.
 */
package fr.torsator.ipag.sphere.api.util;

import fr.torsator.ipag.sphere.api.FolderListener;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * a simple scheduler to watch for file change. The callback in case of new file
 * is not real time. Iteration period is user defined. events are stored.
 */
public class PathWatcher implements Runnable {

    private static final Logger LOG = LoggerFactory.getLogger(PathWatcher.class);
    private static final TimeUnit DEFAULT_POLL_PERIOD_TIME_UNIT = TimeUnit.MILLISECONDS;
    private final TimeUnit pollPeriodUnit;
    @SuppressWarnings("MagicNumber")
    private static final int DEFAULT_POLL_PERIOD = 100;
    private final int pollPeriod;

    /**
     * Absolute paths collected per event kind during one run; a path reported twice in a batch is
     * kept once.
     */
    private final Set<Path> created;
    private final Set<Path> updated;
    private final Set<Path> deleted;

    private ScheduledExecutorService executor;
    private final WatchService ws;
    private final Path dir;

    /**
     * A concurrent key set, so listeners can be added or removed from other threads while run() is
     * notifying.
     */
    private Collection<FolderListener> listeners;

    // periodic polling task, cancelled on shutdown
    private ScheduledFuture<?> schedule;

    public PathWatcher(Path dir, WatchEvent.Kind<?>... kinds) throws IOException {
        this(dir, DEFAULT_POLL_PERIOD, DEFAULT_POLL_PERIOD_TIME_UNIT, kinds);
    }
    public PathWatcher(Path dir, int pollPeriod, TimeUnit pollPeriodUnit, WatchEvent.Kind<?> ...kinds) throws IOException {
        this.dir = dir;
        this.pollPeriod = pollPeriod;
        this.pollPeriodUnit = pollPeriodUnit;

        created = new HashSet<>();
        updated = new HashSet<>();
        deleted = new HashSet<>();
        listeners = ConcurrentHashMap.newKeySet();
        // default listener : log
        listeners.add(PathWatcher::logEvents);
        // Registration happens last, after the sets and listeners exist; an IOException here fails
        // construction.
        this.ws = register(dir, kinds);
    }

    public void addListener(FolderListener listener) {
         listeners.add(listener);
    }

    public void removeListener(FolderListener listener) {
        listeners.remove(listener);
    }

    public void shutdown() {

        // Try-with-resources closes the watch service only after the executor is stopped; a close
        // failure is ignored.
        try (ws) {
            boolean cancelled = true;
            if (schedule != null) {
                cancelled = schedule.cancel(true);
                LOG.info("path watcher schedule cancelled {}", cancelled);
            }
            try {
                executor.shutdown();
                // Waits up to one second for a poll in progress before interrupting it.
                if (executor.awaitTermination(1L, TimeUnit.SECONDS)) {
                    LOG.info("path watcher execution terminated");
                } else {
                    executor.shutdownNow();
                    LOG.info("path watcher execution forced shutdown");
                }
            } catch (InterruptedException ex) {
                LOG.error("unexpected error while terminating {} path watcher: {}", dir, ex.getMessage());
            }
        } catch (IOException ioex) {
            // no op.
        }
        LOG.info("stopped {} path watcher with {} {} period", dir, pollPeriod, pollPeriodUnit);
    }

    public void start() {
        // Calling start() again stops the previous executor at once and replaces it.
        if (executor != null) {
            executor.shutdownNow();
        }
        executor = Executors.newSingleThreadScheduledExecutor();
        // With no initial delay, the first poll runs immediately; at a fixed rate, a slow run
        // delays the next one instead of overlapping it.
        schedule = executor.scheduleAtFixedRate(this, 0L, pollPeriod, pollPeriodUnit);
    }

    @Override
    public void run() {
        // remember who you are
        Thread.currentThread().setName("PathWatcher-" + dir);
        try {
            // non-blocking: null when no event is pending
            WatchKey wk = ws.poll();

            if (wk != null) {

                wk.pollEvents().forEach(event -> {
                    // OVERFLOW events carry no usable path, so they are skipped and the rest of
                    // the batch is handled.
                    if (event.kind() == StandardWatchEventKinds.OVERFLOW) {
                        return;
                    }
                    // The event context is relative to the watched directory, so resolving it
                    // gives the full path, e.g. /data with a.txt gives /data/a.txt.
                    Path parent = (Path) wk.watchable();
                    Path eventPath = (Path) event.context();

                    storeEvent(event.kind(), parent.resolve(eventPath));
                });
                // The key must be reset to queue further events; false means the key is no longer
                // valid.
                boolean valid = wk.reset();
                if (!valid) {
                    LOG.info("Check the path, dir may be deleted " + wk);
                }
                // Iterates over a copy so that listener changes made during notification do not
                // affect this loop.
                for (FolderListener listener : Set.copyOf(listeners)) {
                    listener.fileChange(deleted, created, updated);
                }
                // Listeners receive the live sets, so any reference they keep is empty after this
                // point.
                deleted.clear();
                created.clear();
                updated.clear();
            }
        } catch (Exception ex) {
            // Catching everything keeps one failing poll or listener from ending the schedule,
            // since an uncaught exception suppresses later fixed-rate executions.
            LOG.error("unexpected error {}", ex.getMessage(), ex);
        }
    }

    private WatchService register(Path dir, WatchEvent.Kind<?> ...kinds) throws IOException {
        WatchService ws = dir.getFileSystem().newWatchService();
        dir.register(ws, kinds);
        return ws;
    }

    @SuppressWarnings("unchecked")
    private void storeEvent(WatchEvent.Kind kind, Path path) {
        Set<Path> tempSet;
        if (kind == StandardWatchEventKinds.ENTRY_DELETE) {
            tempSet = deleted;
        } else if (kind == StandardWatchEventKinds.ENTRY_CREATE) {
            tempSet = created;
        } else {
            // Any kind other than delete or create, such as ENTRY_MODIFY, is counted as an update.
            tempSet = updated;
        }
        tempSet.add(path);
    }

    private static void logEvents(Set<Path> deleted, Set<Path> created, Set<Path> modified) {
        LOG.debug("  deleted {}", deleted);
        LOG.debug("  created {}", created);
        LOG.debug("  modified {}", modified);
    }

}
