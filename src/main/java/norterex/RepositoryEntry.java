package norterex;

public interface RepositoryEntry {
    /** Whether the entry differs from what it tracks. */
    boolean isDirty();
}
