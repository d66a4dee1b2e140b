package norterex;

/** Whether the file on disk differs from its index entry. */
public enum IndexEntryState {
    UNCHANGED, MODIFIED
}
