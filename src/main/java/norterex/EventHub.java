package norterex;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/** The event handlers registered for some events (e.g. the repositories that changed); fire offers them each set. */
public final class EventHub {
    private final List<AbstractEventHandler> handlers = new CopyOnWriteArrayList<>();

    void add(AbstractEventHandler handler) {
        handlers.add(handler);
    }

    void remove(AbstractEventHandler handler) {
        handlers.remove(handler);
    }

    /** Offers the events to each handler, on the calling thread. */
    void fire(Set<?> events) {
        handlers.forEach(handler -> handler.accepts(events));
    }
}
