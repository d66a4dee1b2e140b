package norterex;

/** How an entry changed between two trees. */
public enum TreeChange {
    UNCHANGED,
    ADDED,
    REMOVED,
    MODIFIED
}
