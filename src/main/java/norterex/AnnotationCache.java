package norterex;

import org.jetbrains.annotations.NotNull;

/** What the blames of a window share. */
public final class AnnotationCache {
    private final RepositoryOpener repositories = new RepositoryOpener();

    @NotNull
    public RepositoryOpener getRepositoryCache() {
        return repositories;
    }
}
