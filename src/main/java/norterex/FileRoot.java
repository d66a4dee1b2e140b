package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/** A repository directory that maps files to paths relative to it and back. */
public interface FileRoot extends RepositoryPath, RepositoryRef, ChangesUpdateListener {
    @NotNull
    File fromFile(@NotNull RelativePath path);

    @NotNull
    RelativePath resolveFile(@NotNull File file);
}
