package norterex;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Runs background tasks one after another, in the order submitted, on a daemon thread; a failure is logged. */
public final class BackgroundExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(
        task -> Thread.ofPlatform().daemon().name("norterex-background").unstarted(task));

    private BackgroundExecutor() {
    }

    public static Future<?> submit(NamedTask task) {
        return EXECUTOR.submit(() -> {
            try {
                task.run();
            }
            catch (RuntimeException e) {
                LogChannels.get("norterex.repository.backgroundTask").warn(task.getName() + " failed", e);
            }
        });
    }
}
