package norterex;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The application-wide channel of repository updates, e.g. for windows to reload their repository. */
public final class RepositoryEvents {
    private static final List<BiConsumer<Repository, UpdateEvent>> LISTENERS = new CopyOnWriteArrayList<>();
    private static final Set<File> CHANGED = ConcurrentHashMap.newKeySet();

    private RepositoryEvents() {
    }

    public static void addListener(@NotNull BiConsumer<Repository, UpdateEvent> listener) {
        LISTENERS.add(listener);
    }

    public static void removeListener(@NotNull BiConsumer<Repository, UpdateEvent> listener) {
        LISTENERS.remove(listener);
    }

    /** Calls the listeners on the calling thread; a null repository is any that shows the update's directory. */
    public static void fire(@Nullable Repository repository, @NotNull UpdateEvent update) {
        LISTENERS.forEach(listener -> listener.accept(repository, update));
    }

    /** Notes that the repository in the directory changed (ALL: anything); flush() reports it. */
    public static void fire(@NotNull File directory, @NotNull ChangeType type) {
        CHANGED.add(directory);
    }

    /** Reports each noted directory once, with no owner: whoever shows it refreshes it. */
    public static void flush() {
        for (File directory : CHANGED) {
            CHANGED.remove(directory);
            fire(null, new UpdateEvent(directory));
        }
    }
}
