package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/** A repository known by its directory. */
public interface RepoLocation {
    @NotNull
    File getDirectory();
}
