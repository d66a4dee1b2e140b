/*
 * Each load bumps a session counter and queues its job on a single daemon thread. The counter
 * skips queued jobs that a newer load has made stale, and it drops results before the UI applies
 * them. Listeners hear loading true before each job runs and loading false after it.
 */
package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** Loads a Log window's data in the background, one load after another; a result is applied unless a newer load was asked for. */
public final class RepositoryLoader {
    public interface Job {
        InitializationResult run(Object session, ProgressMonitor monitor);
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor(Thread.ofPlatform().daemon().name("norterex-log")
        .factory());
    private final List<LoaderFilterListener> listeners = new CopyOnWriteArrayList<>();
    private final AtomicInteger session = new AtomicInteger();
    private final FileChangeSource changes;
    private volatile boolean disposed;

    public RepositoryLoader(LogContext context, LogContext focus, FileChangeSource changes) {
        this.changes = changes;
    }

    public void addListener(LoaderFilterListener listener) {
        listeners.add(listener);
    }

    public void load(Job job) {
        // This value becomes the load's session, which is also passed to the job. Example: loads 2
        // and 3 are asked for while 1 runs; 2 is skipped at start, the result of 1 is dropped, and
        // only the result of 3 is applied.
        final int current = session.incrementAndGet();
        executor.execute(() -> {
            if (disposed || current != session.get()) {
                return;
            }
            InitializationResult result;
            loading(true);
            try {
                result = job.run(current, ProgressMonitor.NONE);
            }
            catch (RuntimeException e) {
                // A failure becomes a result that reports the error, so it passes through the same
                // staleness check as a normal result.
                result = errorHandler -> errorHandler.handle(e);
            }
            // This runs after both the success and the failure branch, so listeners are not left
            // believing a load is busy.
            loading(false);
            final InitializationResult apply = result;
            Ui.asyncExec(() -> {
                // Checked again when the posted result runs, because a newer load or dispose may
                // arrive while it waits.
                if (!disposed && current == session.get()) {
                    apply.apply(changes.errorHandler);
                }
            });
        });
    }

    private void loading(boolean busy) {
        listeners.forEach(listener -> listener.loading(busy));
    }

    /** Runs the window's other tasks in the same thread, after the loads asked for before. */
    void execute(Runnable task) {
        executor.execute(task);
    }

    public void dispose() {
        disposed = true;
        // shutdown still runs the queued tasks, but the checks in each load see disposed and skip
        // their work.
        executor.shutdown();
    }
}
