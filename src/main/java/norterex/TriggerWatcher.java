package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import com.miratra.norterex.TriggerHandler;
import org.jetbrains.annotations.NotNull;

/**
 * Every second takes the trigger files (names starting with the prefix) out of a folder; the
 * handler resolves the repositories each names, on the task executor, and the listeners hear of them.
 */
public final class TriggerWatcher {
    private final List<Consumer<File>> listeners = new CopyOnWriteArrayList<>();


    @NotNull
    public static TriggerWatcher start(@NotNull File directory, @NotNull LogChannel log, @NotNull TriggerHandler handler,
                                       @NotNull String prefix, @NotNull TaskExecutor executor) {
        final TriggerWatcher watcher = new TriggerWatcher();
        CoreServices.timer().scheduleWithFixedDelay(() -> {
            final File[] files = directory.listFiles((dir, name) -> name.startsWith(prefix));
            for (File file : files != null ? files : new File[0]) {
                // a younger file may still be being written
                if (System.currentTimeMillis() - file.lastModified() < 500) {
                    continue;
                }
                try {
                    final List<String> lines = Files.readAllLines(file.toPath());
                    Files.delete(file.toPath());
                    log.info("trigger " + file.getName() + ": " + lines);
                    executor.execute(() -> handler.handle(lines).forEach(root -> watcher.listeners.forEach(listener -> listener.accept(root))));
                }
                catch (IOException ex) {
                    log.warn("cannot take trigger file " + file, ex);
                    file.delete();
                }
            }
        }, 1, 1, TimeUnit.SECONDS);
        return watcher;
    }

    /** Hears of each repository work tree that a trigger names. */
    public void addListener(@NotNull Consumer<File> listener) {
        listeners.add(listener);
    }
}
