package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;

/** The application-wide channel of repository updates, e.g. for windows to reload their repository. */
public final class RepositoryEvents {
    private static final List<BiConsumer<Repository, UpdateEvent>> LISTENERS = new CopyOnWriteArrayList<>();

    private RepositoryEvents() {
    }

    public static void addListener(@NotNull BiConsumer<Repository, UpdateEvent> listener) {
        LISTENERS.add(listener);
    }

    public static void removeListener(@NotNull BiConsumer<Repository, UpdateEvent> listener) {
        LISTENERS.remove(listener);
    }

    /** Calls the listeners on the calling thread. */
    public static void fire(@NotNull Repository repository, @NotNull UpdateEvent update) {
        LISTENERS.forEach(listener -> listener.accept(repository, update));
    }
}
