package norterex;

/** How a file changed (ADDED, MODIFIED, REMOVED), or ALL: a repository event that everything may have changed. */
public enum ChangeType {
    ADDED, MODIFIED, REMOVED, ALL
}
