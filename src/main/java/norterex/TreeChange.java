package norterex;

/** How an entry changed between two trees. */
public enum Line {
    UNCHANGED,
    ADDED,
    REMOVED,
    MODIFIED
}
