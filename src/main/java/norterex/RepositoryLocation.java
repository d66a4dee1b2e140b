package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/** Where a repository's working tree lies. */
public record RepositoryLocation(@NotNull File root) implements RepositoryHandle {
    @Override
    public @NotNull File getRoot() {
        return root;
    }
}
