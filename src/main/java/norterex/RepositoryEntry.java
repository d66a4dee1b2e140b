package norterex;

public interface RepositoryEntry {
    /** Whether the entry differs from what it tracks. */
    boolean isDirty();

    /** The name a list of repositories shows for the entry. */
    default String getDisplayName() {
        return toString();
    }
}
