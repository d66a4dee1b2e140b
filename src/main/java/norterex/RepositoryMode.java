package norterex;

/** The name the bisect code uses for RepositoryState. */
public final class RepositoryMode {
    public static final RepositoryState BISECTING = RepositoryState.BISECTING;

    private RepositoryMode() {
    }
}
