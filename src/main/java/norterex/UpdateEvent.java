package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/** A change on disk in a repository: the file or folder that changed. */
public record UpdateEvent(@NotNull File file) {
}
