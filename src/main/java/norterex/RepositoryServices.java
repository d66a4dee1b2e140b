package norterex;

import org.jetbrains.annotations.NotNull;

/** The services of one repository with the handle that serializes their writes. */
public final class RepositoryServices {
    @NotNull
    private final ServiceHandle handle;
    @NotNull
    private final ServiceFactory factory;

    public RepositoryServices(@NotNull ServiceHandle handle, @NotNull ServiceFactory factory) {
        this.handle = handle;
        this.factory = factory;
    }
}
