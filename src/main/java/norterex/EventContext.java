package norterex;

/** Where an update event comes from: the ListenerSupport that dispatches it. */
public interface EventContext {
}
