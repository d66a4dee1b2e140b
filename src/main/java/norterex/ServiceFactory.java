/*
 * Holds the RepositoryWrapper given to create and hands it out within the package, where
 * RepositoryServices runs its tasks with it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/** Makes the services that write to one repository. */
public final class ServiceFactory {
    @NotNull
    private final RepositoryWrapper repository;

    /**
     * Private, so instances come only from create.
     */
    private ServiceFactory(@NotNull RepositoryWrapper repository) {
        this.repository = repository;
    }

    @NotNull
    RepositoryWrapper getRepository() {
        return repository;
    }

    @NotNull
    public static ServiceFactory create(@NotNull RepositoryWrapper repository) {
        return new ServiceFactory(repository);
    }
}
