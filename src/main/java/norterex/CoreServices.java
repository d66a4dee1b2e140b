package norterex;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.jetbrains.annotations.NotNull;

/**
 * The timer shared by the background services (trigger files, file watching, background fetch).
 * Their work is short or handed on to a task executor, so one daemon thread serves them all.
 */
public final class CoreServices {
    private static ScheduledExecutorService timer;


    public static void initialize() {
        timer();
    }

    @NotNull
    static synchronized ScheduledExecutorService timer() {
        if (timer == null) {
            timer = Executors.newSingleThreadScheduledExecutor(task -> Thread.ofPlatform().daemon().name("norterex-timer").unstarted(task));
        }
        return timer;
    }
}
