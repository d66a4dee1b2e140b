package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "git.location" names the git executable; without it, git is looked up on the PATH.
 */
public final class GitSettings {
    private final SettingsData data;
    private final CommandDefaults commandDefaults;

    public GitSettings(@NotNull SettingsData data) {
        this.data = data;
        this.commandDefaults = new CommandDefaults(this);
    }

    @Nullable
    public File getGitLocation() {
        return getExecutable(data, "git.location", "git");
    }

    @NotNull
    public CommandDefaults getCommandDefaults() {
        return commandDefaults;
    }

    /** The git commands' configuration (the Log window's name for the command defaults). */
    @NotNull
    public CommandDefaults getConfiguration(boolean unused, @Nullable ErrorHandler errorHandler) {
        return commandDefaults;
    }

    /** The configured executable if it is a file, else the first match of name on the PATH. */
    @Nullable
    static File getExecutable(@NotNull SettingsData data, @NotNull String key, @NotNull String name) {
        return data.get(key) instanceof String location && new File(location).isFile() ? new File(location) : findOnPath(name);
    }

    @Nullable
    static File findOnPath(@NotNull String name) {
        final String path = System.getenv("PATH");
        if (path == null) {
            return null;
        }
        for (String dir : path.split(File.pathSeparator)) {
            for (String candidate : new String[] {name, name + ".exe"}) {
                final File file = new File(dir, candidate);
                if (file.isFile() && file.canExecute()) {
                    return file;
                }
            }
        }
        return null;
    }
}
