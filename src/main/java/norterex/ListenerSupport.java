package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/** Hands each update of one repository (e.g. from a file watcher) to its listeners. */
public final class ListenerSupport implements EventContext {
    private final List<RepositoryListenerBase> listeners = new CopyOnWriteArrayList<>();

    void add(@NotNull RepositoryListenerBase listener) {
        listeners.add(listener);
    }

    public void post(@NotNull UpdateEvent update) {
        listeners.forEach(listener -> listener.dispatch(update, this));
    }
}
