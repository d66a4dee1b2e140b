package norterex;

/** How a listener is registered; PRIMARY is the only kind so far. */
public enum ListenerKind {
    PRIMARY
}
