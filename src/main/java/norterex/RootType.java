package norterex;

/** The kind of a repository root. */
public enum RootType {
    NORMAL,
    BARE,
    /** A detached checkout; such a root carries no status. */
    DETACHED,
    /** Only the directory is known. */
    PARTIAL,
    /** The directory holds no readable repository. */
    INVALID,
    /** No kind: no root factory gives it. */
    NONE
}
