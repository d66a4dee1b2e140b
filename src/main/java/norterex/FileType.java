package norterex;

/** What a path is in a commit's tree. */
public enum FileType {
    FILE, OTHER, MISSING
}
