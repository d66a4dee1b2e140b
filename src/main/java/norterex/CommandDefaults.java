package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What git commands run with unless told otherwise: the git executable of the settings, read on
 * every call so a changed setting applies to the next command.
 */
public final class CommandDefaults {
    private final GitSettings settings;

    CommandDefaults(@NotNull GitSettings settings) {
        this.settings = settings;
    }

    @Nullable
    public File getGitExecutable() {
        return settings.getGitLocation();
    }
}
