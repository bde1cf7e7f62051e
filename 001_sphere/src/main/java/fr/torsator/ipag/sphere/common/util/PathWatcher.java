package fr.torsator.ipag.sphere.common.util;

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
 * starts a daemon that listens to a local directory see
 * {@link java.nio.file.WatchService}
 */
public class PathWatcher implements Runnable {

	private static final Logger LOG = LoggerFactory.getLogger(PathWatcher.class);
	private static final TimeUnit DEFAULT_POLL_PERIOD_TIME_UNIT = TimeUnit.MILLISECONDS;
	private final TimeUnit pollPeriodUnit;
	// 10 polls per second
	private static final int DEFAULT_POLL_PERIOD = 100;
	private final int pollPeriod;
	private final Set<Path> created;
	private final Set<Path> updated;
	private final Set<Path> deleted;
	private ScheduledExecutorService executor;
	private final WatchService ws;
	private final Path dir;
	private Collection<FolderListener> listeners;
	private ScheduledFuture<?> schedule;

	/**
	 * Watches directory dir for given kinds of event with default options
	 * @param dir
	 * @param kinds
	 * @throws IOException
	 */
	public PathWatcher(final Path dir, final WatchEvent.Kind<?>... kinds) throws IOException {
		this(dir, DEFAULT_POLL_PERIOD, DEFAULT_POLL_PERIOD_TIME_UNIT, kinds);
	}

	/**
	 * Watches directory dir for given kinds of event every pollPeriod (with pollUnit time unit - ms, sec ...)
	 * @param dir
	 * @param pollPeriod
	 * @param kinds
	 */
	public PathWatcher(final Path dir, final int pollPeriod, final TimeUnit pollPeriodUnit,
			final WatchEvent.Kind<?>... kinds) throws IOException {
		this.dir = dir;
		this.pollPeriod = pollPeriod;
		this.pollPeriodUnit = pollPeriodUnit;
		this.created = new HashSet<>();
		this.updated = new HashSet<>();
		this.deleted = new HashSet<>();
		this.listeners = ConcurrentHashMap.newKeySet();
		// Every watcher starts with a debug-logging listener, so each batch is logged even when no
		// other listener is registered.
		this.listeners.add(PathWatcher::logEvents);
		ws = register(dir, kinds);
	}

	/**
	 * Registers a listener to this {@link PathWatcher}.
	 * @param listener
	 */
	public void addListener(FolderListener listener) {
		this.listeners.add(listener);
	}
	
	/**
	 * Removes a listener from this {@link PathWatcher}.
	 * @param listener
	 */
	public void removeListener(FolderListener listener) {
		this.listeners.remove(listener);
	}

	/**
	 * Stops the path watcher and releases its attached resources (scheduler,
	 * watch service)
	 */
	public void shutdown() {
		// The watch service is closed when this block exits, whatever happens during termination;
		// a failure to close it is ignored.
		try (WatchService ws = this.ws) {
			boolean cancelled = true;
			if (this.schedule != null) {
				// Passing true interrupts a poll that is running. The schedule is null until
				// start() has run.
				cancelled = this.schedule.cancel(true);
				LOG.info("path watcher schedule cancelled {}", cancelled);
			}

			try {
				// Requires start() to have run, since executor is otherwise null. Waits up to one
				// second, then forces shutdownNow.
				executor.shutdown();
				if (executor.awaitTermination(1, TimeUnit.SECONDS)) {
					LOG.info("path watcher execution terminated");
				} else {
					executor.shutdownNow();
					LOG.info("path watcher execution forced shutdown");
				}

			} catch (InterruptedException ex) {
				LOG.error("unexpected error while terminating {} path watcher: {}", dir, ex.getMessage());
			}
		} catch (IOException e) {
			// nop closing the path watcher
		}

		LOG.info("stopped {} path watcher with {} {} period", dir, pollPeriod, pollPeriodUnit);
	}

	/**
	 * (Re-)starts the path watcher.
	 */
	public void start() {
		if (executor != null) {
			executor.shutdownNow();
		}
		executor = Executors.newSingleThreadScheduledExecutor();
		// Runs at a fixed rate with no initial delay; the default of 100 ms gives 10 polls per
		// second. There is one thread, so runs never overlap.
		schedule = executor.scheduleAtFixedRate(this, 0L, pollPeriod, pollPeriodUnit);
	}

	/**
	 * Periodically polls the dir for folder events and notifies listeners of
	 * created, updated and deleted paths.
	 */
	@Override
	public void run() {
		Thread.currentThread().setName("PathWatcher-" + dir);
		try {
			// poll() does not block. A null key means nothing happened, and this tick does
			// nothing.
			WatchKey wk = ws.poll();
			if (wk != null) {
				wk.pollEvents().forEach(event -> {
					if (event.kind() == StandardWatchEventKinds.OVERFLOW) {
						return;
					}
					Path parent = (Path) wk.watchable();
					// The context is relative to the watched dir, so it is resolved against it to
					// give a full path.
					Path eventPath = (Path) event.context();
					storeEvent(event.kind(), parent.resolve(eventPath));
				});

				// The key must be reset after its events are drained, or it is not queued again
				// and no further events arrive. It turns invalid once the dir is gone or the
				// service is closed.
				boolean valid = wk.reset();
				if (!valid) {
					LOG.info("Check the path, dir may be deleted " + wk);
				}

				// notifies the listeners
				for (FolderListener listener : Set.copyOf(listeners)) {
					// Listeners get the live sets, which are emptied right after this loop, so a
					// listener must copy anything it keeps.
					listener.fileChange(deleted, created, updated);
				}

				// clear event sets
				deleted.clear();
				created.clear();
				updated.clear();
			}

		} catch (Exception ex) {
			LOG.error("unexpected error {}", ex.getMessage(), ex);
		}
	}

	private WatchService register(Path dir, final WatchEvent.Kind<?>... kinds) throws IOException {
		WatchService ws = dir.getFileSystem().newWatchService();
		dir.register(ws, kinds);
		return ws;
	}

	/**
	 * Anything other than a delete or a create, such as a modify, counts as updated.
	 */
	private void storeEvent(final WatchEvent.Kind kind, final Path path) {
		Set<Path> tempSet;
		if (kind == StandardWatchEventKinds.ENTRY_DELETE) {
			tempSet = deleted;
		} else if (kind == StandardWatchEventKinds.ENTRY_CREATE) {
			tempSet = created;
		} else {
			tempSet = updated;
		}

		// Sets merge repeated events for one path within a batch, but the same path may land in
		// several sets.
		tempSet.add(path);
	}

	/**
	 * Default listener for logging the events
	 * @param deleted
	 * @param created
	 * @param modified
	 */
	private static void logEvents(final Set<Path> deleted, final Set<Path> created, final Set<Path> modified) {
		LOG.debug("  deleted {}", deleted);
		LOG.debug("  created {}", created);
		LOG.debug("  modified {}", modified);
	}
}
