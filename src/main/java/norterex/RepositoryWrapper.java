package norterex;

import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;

/** A JGit repository as the services read it. */
public final class RepositoryWrapper {
    @NotNull
    private final Repository repository;

    public RepositoryWrapper(@NotNull Repository repository) {
        this.repository = repository;
    }
}
