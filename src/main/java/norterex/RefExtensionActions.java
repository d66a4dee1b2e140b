package norterex;

public final class RefExtensionActions {
    /** The extensions' entry for a ref: LogExtensions offers none for refs yet. */
    public static MenuAction create(RepositoryRoot root, RefSpec ref, LogExtensions extensions) {
        return null;
    }
}
